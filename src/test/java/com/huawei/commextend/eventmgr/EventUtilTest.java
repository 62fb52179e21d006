/*
 * Checks that an event posted by this process reaches the handlers that another process, id 120,
 * registered, as listed in MCDB..tbl_EventSubscibe. The set-up writes the subscription rows before
 * the receiver registers its handler class, and the rows are removed again after the class.
 * Handlers report through the shared RECEIVED queue.
 */
package com.huawei.commextend.eventmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.commextend.TestHost;
import com.huawei.commextend.dbpool.TestDatabase;
import com.huawei.commextend.reliableevent.asn.AsnGeneralEvent;
import com.huawei.communicate.core.info.ProcessInfo;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An event posted by one process reaches the handlers that another process subscribed in
 * MCDB..tbl_EventSubscibe.
 */
public class EventUtilTest
{
    /**
     * Process 120 matches the second column of each inserted subscription row.
     */
    private static final ProcessInfo RECEIVER = new ProcessInfo((char)120, (char)1);
    
    /**
     * Handlers add "handlerID:content" tokens here, for example "1:NE up".
     */
    static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<String>();
    
    public static class Handlers
    {
        @EventTask(eventID = 6001, handlerID = 1)
        public void first(AsnGeneralEvent event)
        {
            RECEIVED.add("1:" + new String(event.eventContent));
        }
        
        @EventTask(eventID = 6001, handlerID = 2)
        public void second(AsnGeneralEvent event)
        {
            RECEIVED.add("2:" + new String(event.eventContent));
        }
        
        /** its subscription row is a bad one */
        @EventTask(eventID = 6001, handlerID = 0)
        public void discarded(AsnGeneralEvent event)
        {
            RECEIVED.add("0:" + new String(event.eventContent));
        }
    }
    
    @BeforeClass
    public static void processes() throws Exception
    {
        TestHost.start();
        TestDatabase.update("delete from MCDB..tbl_EventSubscibe where iEventID = ?", new Object[] {6001});
        // Three rows for event 6001, for handlers 1, 2 and 0. The row for handler 0 is the bad
        // one, and the test expects that handler never to run.
        TestDatabase.update("insert into MCDB..tbl_EventSubscibe values (?, ?, ?, ?, ?, ?)",
            new Object[] {6001, 120, 1, 1, 0, 0}, new Object[] {6001, 120, 1, 2, 0, 0}, new Object[] {6001, 120, 1, 0, 0, 0});
        // The handler class is registered after the rows exist, so the receiver sees them.
        EventUtil.getEventUtil(RECEIVER).registerEvent(Handlers.class);
    }
    
    @AfterClass
    public static void dropRows() throws Exception
    {
        TestDatabase.update("delete from MCDB..tbl_EventSubscibe where iEventID = ?", new Object[] {6001});
    }
    
    @Test
    public void postedEventReachesEachSubscribedHandler() throws Exception
    {
        AsnGeneralEvent event = new AsnGeneralEvent();
        event.eventID = BigInteger.valueOf(6001);
        event.tunnelID = BigInteger.ZERO;
        event.eventState = BigInteger.ZERO;
        event.eventContent = "NE up".getBytes();
        // postEvent returns EMGR_OK when the event is sent.
        assertEquals(EventUtil.EMGR_OK, EventUtil.getEventUtil(TestHost.SELF).postEvent(6001, event));
        
        // A set is used because the two handlers may report in either order.
        HashSet<String> got = new HashSet<String>();
        got.add(RECEIVED.poll(10, TimeUnit.SECONDS));
        got.add(RECEIVED.poll(10, TimeUnit.SECONDS));
        assertEquals(new HashSet<String>(Arrays.asList("1:NE up", "2:NE up")), got);
        // No third token arrives, so the handler 0 row delivered nothing.
        assertNull(RECEIVED.poll(300, TimeUnit.MILLISECONDS));
    }
    
    @Test
    public void nullEventFails()
    {
        // A null event is refused with EMGR_FAIL.
        assertEquals(EventUtil.EMGR_FAIL, EventUtil.getEventUtil(TestHost.SELF).postEvent(6001, null));
    }
}
