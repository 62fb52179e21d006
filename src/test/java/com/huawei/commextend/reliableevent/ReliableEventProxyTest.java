/*
 * Sets up a receiving process, type 140 handle 1, with its own task dispatcher, plus a sender
 * process. Subscriptions for five event IDs go into MCDB..tbl_SubscribEvent, and a state callback
 * is registered on the sender. Each test subscribes a RecordingHandler that answers a fixed code
 * and sends a ReliableEvent wrapping an AsnGeneralEvent. It then checks what the handler received
 * and how many rows for that event ID remain in MCDB..tbl_EventBuffer. The tests cover whole
 * delivery of large content, the retry limit, interrupt and resume, events flagged general, and
 * null or filtered events.
 */
package com.huawei.commextend.reliableevent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.huawei.commextend.TestHost;
import com.huawei.commextend.dbpool.TestDatabase;
import com.huawei.commextend.reliableevent.asn.AsnGeneralEvent;
import com.huawei.commextend.taskmgr.TaskDispatcherMgr;
import com.huawei.communicate.core.info.ProcessInfo;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reliable events stored in MCDB and handled by the subscribing process, and general events.
 */
public class ReliableEventProxyTest
{
    /**
     * This process matches the 140 and 1 values in the subscription rows and in RecvProcID.
     */
    private static final ProcessInfo RECEIVER = new ProcessInfo((char)140, (char)1);
    
    private static final int RELIABLE = 7001;
    
    private static final int GENERAL = 7002;
    
    private static final int FILTERED = 7003;
    
    private static final int RETRIED = 7004;
    
    private static final int INTERRUPTED = 7005;
    
    private static ReliableEventProxy sender;
    
    private static ReliableEventProxy receiver;
    
    @BeforeClass
    public static void processes() throws Exception
    {
        TestHost.start();
        // Stale subscriptions for IDs 7001 to 7005 and stale buffered events for receiver 140 are
        // cleared before the inserts.
        TestDatabase.update("delete from MCDB..tbl_SubscribEvent where iEventID between ? and ?", new Object[] {7001, 7005});
        TestDatabase.update("delete from MCDB..tbl_EventBuffer where RecvProcID = ?", new Object[] {140});
        // The rows differ only in their last two columns: GENERAL has 1 in the last column and
        // FILTERED has 1 in the one before it. The tests for those two IDs show how each flag
        // behaves.
        TestDatabase.update("insert into MCDB..tbl_SubscribEvent values (?, ?, ?, ?, ?, ?)",
            new Object[] {RELIABLE, 140, 1, 1, 0, 0}, new Object[] {GENERAL, 140, 1, 1, 0, 1},
            new Object[] {FILTERED, 140, 1, 1, 1, 0}, new Object[] {RETRIED, 140, 1, 1, 0, 0},
            new Object[] {INTERRUPTED, 140, 1, 1, 0, 0});
        // The receiver's task dispatcher is initialised from conf/taskmgr.xml before its proxy is
        // created.
        TaskDispatcherMgr.getInstance(RECEIVER).init("conf/taskmgr.xml");
        receiver = ReliableEventProxy.getInstance(RECEIVER);
        sender = ReliableEventProxy.getInstance(TestHost.SELF);
        // The callback returns state 4 for FILTERED and 0 for every other event.
        // nullOrFilteredEventIsNotSent expects a FILTERED event to be accepted with 0 and yet
        // never delivered or stored.
        sender.registerEventState((eventID, context) -> eventID == FILTERED ? 4 : 0);
    }
    
    private static RecordingHandler subscribe(int eventID, int answer)
    {
        RecordingHandler handler = new RecordingHandler(answer);
        // The handler is subscribed on the receiver's proxy, which is where the sent events
        // arrive.
        receiver.subscribeEvent(handler, eventID, 1);
        return handler;
    }
    
    private static ReliableEvent event(int eventID, byte[] content)
    {
        AsnGeneralEvent context = new AsnGeneralEvent();
        context.eventID = BigInteger.valueOf(eventID);
        // Tunnel and state are fixed at zero, so only the ID and the content vary between tests.
        context.tunnelID = BigInteger.ZERO;
        context.eventState = BigInteger.ZERO;
        context.eventContent = content;
        return new ReliableEvent(eventID, context);
    }
    
    /**
     * Polls up to 100 times, 20 ms apart (about two seconds), until no buffer row remains. On the
     * last try it returns whatever count it reads, so a row that stays shows up as a non-zero
     * result.
     */
    private static int pending(int eventID) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            String count = TestDatabase.query("select count(*) from MCDB..tbl_EventBuffer where EventID = ?", eventID).get(0);
            if ("0".equals(count) || i == 99)
            {
                return Integer.parseInt(count);
            }
            Thread.sleep(20);
        }
        return -1;
    }
    
    @Test
    public void reliableEventIsHandledOnceWholeAndDone() throws Exception
    {
        RecordingHandler handler = subscribe(RELIABLE, EventConstants.EVENT_DEAL_SUCCEED);
        // 5000 bytes of content check that the event arrives whole, not cut short.
        byte[] content = new byte[5000];
        Arrays.fill(content, (byte)'r');
        assertEquals(0, sender.send(event(RELIABLE, content)));
        
        ReliableEventParam param = handler.received.poll(10, TimeUnit.SECONDS);
        AsnGeneralEvent context = new AsnGeneralEvent();
        assertEquals(0, param.getAsnEvent(context));
        assertArrayEquals(content, context.eventContent);
        // Once the handler succeeds, the buffer row is gone and there is no second delivery within
        // 300 ms.
        assertEquals(0, pending(RELIABLE));
        assertNull(handler.received.poll(300, TimeUnit.MILLISECONDS));
    }
    
    @Test
    public void retriedTenTimesThenDiscarded() throws Exception
    {
        RecordingHandler handler = subscribe(RETRIED, EventConstants.EVENT_DEAL_RETRY);
        assertEquals(0, sender.send(event(RETRIED, "again".getBytes())));
        // An answer of EVENT_DEAL_RETRY makes the event come back MAX_EVENT_FAIL_RETRY_COUNT
        // times. After that its row is removed and it is not delivered again.
        for (int i = 0; i < EventConstants.MAX_EVENT_FAIL_RETRY_COUNT; i++)
        {
            assertNotNull(handler.received.poll(10, TimeUnit.SECONDS));
        }
        assertEquals(0, pending(RETRIED));
        assertNull(handler.received.poll(300, TimeUnit.MILLISECONDS));
    }
    
    @Test
    public void nothingIsHandledWhileInterrupted() throws Exception
    {
        RecordingHandler handler = subscribe(INTERRUPTED, EventConstants.EVENT_DEAL_SUCCEED);
        // While reception is interrupted, the event waits as one buffered row. After resume it is
        // delivered and its row is removed.
        receiver.interruptEventRcv();
        assertEquals(0, sender.send(event(INTERRUPTED, "held".getBytes())));
        assertNull(handler.received.poll(500, TimeUnit.MILLISECONDS));
        assertEquals(1, pending(INTERRUPTED));
        receiver.resumeEventRcv();
        assertNotNull(handler.received.poll(10, TimeUnit.SECONDS));
        assertEquals(0, pending(INTERRUPTED));
    }
    
    @Test
    public void generalEventGoesStraightToTheHandler() throws Exception
    {
        RecordingHandler handler = subscribe(GENERAL, EventConstants.EVENT_DEAL_SUCCEED);
        // An event whose subscription row has the last flag set reaches the handler with its
        // content and leaves no buffered row.
        assertEquals(0, sender.send(event(GENERAL, "now".getBytes())));
        AsnGeneralEvent context = new AsnGeneralEvent();
        assertEquals(0, handler.received.poll(10, TimeUnit.SECONDS).getAsnEvent(context));
        assertArrayEquals("now".getBytes(), context.eventContent);
        assertEquals(0, pending(GENERAL));
    }
    
    @Test
    public void nullOrFilteredEventIsNotSent() throws Exception
    {
        RecordingHandler handler = subscribe(FILTERED, EventConstants.EVENT_DEAL_SUCCEED);
        // A null event gets SEND_RELIABKE_EVENT_FAIL back instead of 0.
        assertEquals(EventConstants.SEND_RELIABKE_EVENT_FAIL, sender.send(null));
        assertEquals(0, sender.send(event(FILTERED, "state 4".getBytes())));
        assertNull(handler.received.poll(500, TimeUnit.MILLISECONDS));
        // The filtered event leaves no buffered row, so nothing waits to be sent later.
        assertEquals(0, pending(FILTERED));
    }
}
