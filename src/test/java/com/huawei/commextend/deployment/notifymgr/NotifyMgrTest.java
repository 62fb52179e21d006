/*
 * Drives the deployment-notice path from start to end. A deployer process sends a
 * QAsnDeploymentNotify with CMDCODE_DEPLOYMENT_NOTIFY to this process, and NotifyMgr passes it to
 * each registered listener. After a finish-add-instance notice, the event and reliable-event
 * senders of this process pick up subscription rows that were added after they loaded theirs.
 * RECEIVED is the one queue that the receiver's handlers and the notice listener write to; tests
 * read it with timeouts. Set-up must clear old rows, start the receiver, and create the
 * sender-side objects before the test inserts the new rows.
 */
package com.huawei.commextend.deployment.notifymgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.commextend.TestHost;
import com.huawei.commextend.dbpool.TestDatabase;
import com.huawei.commextend.deployment.notifymgr.asn.QAsnDeploymentNotify;
import com.huawei.commextend.eventmgr.EventTask;
import com.huawei.commextend.eventmgr.EventUtil;
import com.huawei.commextend.reliableevent.EventConstants;
import com.huawei.commextend.reliableevent.ReliableEvent;
import com.huawei.commextend.reliableevent.ReliableEventHandler;
import com.huawei.commextend.reliableevent.ReliableEventParam;
import com.huawei.commextend.reliableevent.ReliableEventProxy;
import com.huawei.commextend.reliableevent.asn.AsnGeneralEvent;
import com.huawei.commextend.taskmgr.TaskDispatcherMgr;
import com.huawei.communicate.core.MSGPacketExt;
import com.huawei.communicate.core.info.ProcessInfo;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;

import java.math.BigInteger;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A deployment notice sent over the bus reaches every NotifyHandler; an added instance makes
 * EventUtil and ReliableEventProxy reload their subscriptions.
 */
public class NotifyMgrTest
{
    /**
     * Process 130 is the id used in the subscription rows and the event-buffer clean-up below.
     */
    private static final ProcessInfo RECEIVER = new ProcessInfo((char)130, (char)1);
    
    /**
     * A separate process id, so the notice reaches this process as a bus message and not as a
     * local call.
     */
    private static final ProcessInfo DEPLOYER = new ProcessInfo((char)131, (char)1);
    
    /**
     * Each handler and the notice listener add one token here; tests take them in arrival order.
     */
    static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<String>();
    
    public static class Handlers
    {
        /**
         * Matches the row (6101, 130, 1, 1, 0, 0) that the test inserts later; no such row exists
         * during set-up.
         */
        @EventTask(eventID = 6101, handlerID = 1)
        public void onEvent(AsnGeneralEvent event)
        {
            RECEIVED.add("event");
        }
    }
    
    @BeforeClass
    public static void processes() throws Exception
    {
        TestHost.start();
        // Rows from earlier runs are removed so that the senders load no subscription for 6101 to
        // 6103.
        TestDatabase.update("delete from MCDB..tbl_EventSubscibe where iEventID = ?", new Object[] {6101});
        TestDatabase.update("delete from MCDB..tbl_SubscribEvent where iEventID between ? and ?", new Object[] {6102, 6103});
        // Events still buffered for process 130 are cleared so that they cannot be delivered
        // during this run and add stray tokens.
        TestDatabase.update("delete from MCDB..tbl_EventBuffer where RecvProcID = ?", new Object[] {130});
        // The receiver's task dispatcher is started before handlers are registered on it.
        TaskDispatcherMgr.getInstance(RECEIVER).init("conf/taskmgr.xml");
        EventUtil.getEventUtil(RECEIVER).registerEvent(Handlers.class);
        ReliableEventProxy.getInstance(RECEIVER).subscribeEvent(new ReliableEventHandler()
        {
            public int process(int eventID, ReliableEventParam param)
            {
                RECEIVED.add("general");
                return EventConstants.EVENT_DEAL_SUCCEED;
            }
        }, 6102, 1);
        ReliableEventProxy.getInstance(RECEIVER).subscribeEvent(new ReliableEventHandler()
        {
            public int process(int eventID, ReliableEventParam param)
            {
                RECEIVED.add("reliable");
                return EventConstants.EVENT_DEAL_SUCCEED;
            }
        }, 6103, 1);
        // Creating the sender-side objects now makes them load their subscriptions while the
        // tables hold none of the test rows. The first post in the test then shows that only the
        // notice makes them reload.
        EventUtil.getEventUtil(TestHost.SELF);
        ReliableEventProxy.getInstance(TestHost.SELF);
        // A listener that throws is registered first. The test still expects the second listener
        // to get each notice, so a failing listener must not stop the others.
        NotifyMgr.registerNotifyListener(notify -> {
            throw new IllegalStateException("a failing handler");
        });
        // The listener adds the notice's action as text, which is compared with the Constants
        // action string.
        NotifyMgr.registerNotifyListener(notify -> RECEIVED.add(new String(notify.action)));
    }
    
    /**
     * The event id in the body is 1; postEvent and ReliableEvent take the id to route on
     * separately. eventContent is left null.
     */
    private static AsnGeneralEvent event()
    {
        AsnGeneralEvent event = new AsnGeneralEvent();
        event.eventID = BigInteger.ONE;
        event.tunnelID = BigInteger.ZERO;
        event.eventState = BigInteger.ZERO;
        return event;
    }
    
    /**
     * Only the action changes between notices; the id, source IP and path are fixed. The message
     * is sent without waiting and with no callback.
     */
    private static void deploy(String action)
    {
        QAsnDeploymentNotify notify = new QAsnDeploymentNotify();
        notify.action = action.getBytes();
        notify.id = "instance-2".getBytes();
        notify.sourceip = "127.0.0.1".getBytes();
        notify.path = "/opt/nms".getBytes();
        MsgProxy.getProxyService(DEPLOYER).sendAsyncMessage(
            MSGHeadBuilder.buildMSGHead(Constants.CMDCODE_DEPLOYMENT_NOTIFY, TestHost.SELF), notify, null);
    }
    
    @Test
    public void addedInstanceReloadsSubscriptions() throws Exception
    {
        // subscriptions added after both processes loaded theirs
        TestDatabase.update("insert into MCDB..tbl_EventSubscibe values (?, ?, ?, ?, ?, ?)", new Object[] {6101, 130, 1, 1, 0, 0});
        TestDatabase.update("insert into MCDB..tbl_SubscribEvent values (?, ?, ?, ?, ?, ?)", new Object[] {6102, 130, 1, 1, 0, 1},
            new Object[] {6103, 130, 1, 1, 0, 0});
        EventUtil.getEventUtil(TestHost.SELF).postEvent(6101, event());
        ReliableEventProxy.getInstance(TestHost.SELF).send(new ReliableEvent(6102, event()));
        // Both senders still hold the subscriptions loaded in set-up, so neither post is delivered
        // within 300 ms.
        assertNull(RECEIVED.poll(300, TimeUnit.MILLISECONDS));
        
        deploy(Constants.ACTION_FINISH_ADD_INSTANCE);
        // The listener's token is waited for first, for up to 10 seconds.
        assertEquals(Constants.ACTION_FINISH_ADD_INSTANCE, RECEIVED.poll(10, TimeUnit.SECONDS));
        EventUtil.getEventUtil(TestHost.SELF).postEvent(6101, event());
        // After the notice, the plain event reaches handler 1 of process 130.
        assertEquals("event", RECEIVED.poll(10, TimeUnit.SECONDS));
        ReliableEventProxy.getInstance(TestHost.SELF).send(new ReliableEvent(6102, event()));
        // The reliable event 6102 now reaches the "general" handler.
        assertEquals("general", RECEIVED.poll(10, TimeUnit.SECONDS));
        // the receiver's task manager 1 had no reliable subscription before the notice
        ReliableEventProxy.getInstance(TestHost.SELF).send(new ReliableEvent(6103, event()));
        // Event 6103 is delivered as well, although the receiver had no reliable subscription when
        // set-up ran.
        assertEquals("reliable", RECEIVED.poll(10, TimeUnit.SECONDS));
    }
    
    @Test
    public void undecodableNoticeIsDropped() throws Exception
    {
        // Three bytes that do not decode as a notice, sent under the notice command code.
        MSGPacketExt garbage = new MSGPacketExt(MSGHeadBuilder.buildMSGHead(Constants.CMDCODE_DEPLOYMENT_NOTIFY, TestHost.SELF), new byte[] {1, 2, 3});
        MsgProxy.getCommService(DEPLOYER).sendAsyncMessage(garbage, null);
        // A valid notice follows, so the test can tell when the bad packet has been handled.
        deploy(Constants.ACTION_BEGIN_TO_ADD_NODE);
        assertEquals(Constants.ACTION_BEGIN_TO_ADD_NODE, RECEIVED.poll(10, TimeUnit.SECONDS));
        // Nothing else arrives: the bad packet produced no token, and the throwing listener adds
        // none.
        assertNull(RECEIVED.poll(300, TimeUnit.MILLISECONDS));
    }
}
