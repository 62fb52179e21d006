/*
 * Runs a posting process (100) and a handling process (200) inside one JVM and drives one plain
 * event and one reliable event from the first to the second. main first writes RSA key files to a
 * temporary directory and starts the peers, then loads database settings and gives each process
 * identity its own task manager. It writes the subscription rows, registers both handlers and
 * sends both events. The shared HANDLED latch lets main wait until both handlers have run. It ends
 * by checking an RSA-encrypted token from two client addresses, closing the pool and exiting.
 */
package example;

import com.huawei.commextend.dbpool.DBConfiguration;
import com.huawei.commextend.dbpool.DBPool;
import com.huawei.commextend.eventmgr.EventTask;
import com.huawei.commextend.eventmgr.EventUtil;
import com.huawei.commextend.frameutil.DBInfoQuery;
import com.huawei.commextend.frameutil.TokenUtil;
import com.huawei.commextend.reliableevent.EventConstants;
import com.huawei.commextend.reliableevent.ReliableEvent;
import com.huawei.commextend.reliableevent.ReliableEventProxy;
import com.huawei.commextend.reliableevent.asn.AsnGeneralEvent;
import com.huawei.commextend.security.RSACipherMgr;
import com.huawei.commextend.security.RSAKeyGenerator;
import com.huawei.commextend.taskmgr.TaskDispatcherMgr;
import com.huawei.communicate.core.Configuration;
import com.huawei.communicate.core.info.ProcessInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.peers.McPeer;
import stubs.peers.RsaKeyDamPeer;
import stubs.peers.SecurityPeer;

/**
 * The host's part for two processes of one JVM that load the library: process 100 posts events,
 * process 200 handles them; the peers and the database are the stand-ins of stubs/.
 */
public final class BackEndExample
{
    /**
     * Identity of the sending side; main also sets it as the default process info.
     */
    private static final ProcessInfo POSTER = new ProcessInfo((char)100, (char)1);
    
    private static final ProcessInfo HANDLER = new ProcessInfo((char)200, (char)1);
    
    private static final int EVENT_ID = 8001;
    
    private static final int RELIABLE_EVENT_ID = 8002;
    
    private static final String TOKEN = "admin;1;127.0.0.1;session1;0;1700000000;web";
    
    /**
     * Counts two arrivals, one from onEvent and one from the reliable handler lambda; await in
     * main returns true only if both count down within 10 seconds.
     */
    private static final CountDownLatch HANDLED = new CountDownLatch(2);
    
    /** process 200's handler of the events process 100 posts */
    public static class EventHandlers
    {
        /**
         * The eventID here must equal the row inserted into tbl_EventSubscibe for process 200.
         * Otherwise the posted event has no subscriber to reach this method.
         */
        @EventTask(eventID = EVENT_ID, handlerID = 1)
        public void onEvent(AsnGeneralEvent event)
        {
            System.out.println("process 200 got event " + EVENT_ID + ": " + new String(event.eventContent));
            HANDLED.countDown();
        }
    }
    
    public static void main(String[] args) throws Exception
    {
        // the peer processes and this process's identity
        File keys = Files.createTempDirectory("rsakeys").toFile();
        // The key files must exist before RsaKeyDamPeer is built on the same directory. The path
        // is passed with a trailing separator, so file names can be appended to it directly.
        RSAKeyGenerator.main(new String[] {keys.getPath() + File.separator});
        new McPeer("stubs/peers/mc.properties");
        new RsaKeyDamPeer(keys);
        new SecurityPeer(TOKEN);
        Configuration.getInstance().setDefaultProcessInfo(POSTER);
        
        // database settings from the MC, task managers from the settings file
        DBConfiguration.getInstance().initDBConf(DBInfoQuery.getDBProperties("MCDB"));
        System.out.println("MCDB from the MC: " + DBInfoQuery.getDBConnURL(DBInfoQuery.getDBConfInfo("MCDB")));
        // getInstance is keyed by process identity, so each process gets its own dispatcher. Both
        // are initialised from the same file before any event is posted.
        TaskDispatcherMgr.getInstance(POSTER).init("conf/taskmgr.xml");
        TaskDispatcherMgr.getInstance(HANDLER).init("conf/taskmgr.xml");
        
        // the subscriptions a deployment would hold: process 200 gets both events
        execute("delete from MCDB..tbl_EventSubscibe where iEventID = ?", EVENT_ID);
        // Deleting first keeps a rerun from adding a second subscription row for the same event;
        // 200 is the handler's process number.
        execute("insert into MCDB..tbl_EventSubscibe values (?, ?, ?, ?, ?, ?)", EVENT_ID, 200, 1, 1, 0, 0);
        // The reliable event is subscribed in a different table, tbl_SubscribEvent, than the plain
        // event.
        execute("delete from MCDB..tbl_SubscribEvent where iEventID = ?", RELIABLE_EVENT_ID);
        execute("insert into MCDB..tbl_SubscribEvent values (?, ?, ?, ?, ?, ?)", RELIABLE_EVENT_ID, 200, 1, 1, 0, 0);
        
        // Registration happens before the post, so the annotated handler exists when process 100's
        // event arrives.
        EventUtil.getEventUtil(HANDLER).registerEvent(EventHandlers.class);
        int ret = EventUtil.getEventUtil(POSTER).postEvent(EVENT_ID, event("NE 7 is up"));
        System.out.println("process 100 posted event " + EVENT_ID + ", result " + ret);
        
        // The lambda decodes the parameter into a fresh AsnGeneralEvent, counts the latch down and
        // returns EVENT_DEAL_SUCCEED, which marks the event as dealt with rather than retried or
        // discarded.
        ReliableEventProxy.getInstance(HANDLER).subscribeEvent((eventID, param) -> {
            AsnGeneralEvent context = new AsnGeneralEvent();
            param.getAsnEvent(context);
            System.out.println("process 200 got reliable event " + eventID + ": " + new String(context.eventContent));
            HANDLED.countDown();
            return EventConstants.EVENT_DEAL_SUCCEED;
        }, RELIABLE_EVENT_ID, 1);
        ret = ReliableEventProxy.getInstance(POSTER).send(new ReliableEvent(RELIABLE_EVENT_ID, event("NE 7 configured")));
        System.out.println("process 100 sent reliable event " + RELIABLE_EVENT_ID + ", result " + ret);
        // Prints false if either handler has not run within 10 seconds, instead of blocking
        // forever.
        System.out.println("both events handled: " + HANDLED.await(10, TimeUnit.SECONDS));
        
        // The two checks below use the same encrypted token and differ only in the client address
        // passed in.
        String token = RSACipherMgr.getInstance().getCipherOper().encrypt(TOKEN.getBytes());
        System.out.println("token valid from 127.0.0.1: " + TokenUtil.isValid(token, "127.0.0.1"));
        System.out.println("token valid from 127.0.0.2: " + TokenUtil.isValid(token, "127.0.0.2"));
        
        DBPool.getInstance().closeDataSource();
        // Exits explicitly after the pool is closed, so threads still running in the library do
        // not keep the JVM alive.
        System.exit(0);
    }
    
    /**
     * Builds the payload for both sends with eventID 1, tunnelID 0 and eventState 0; the text is
     * encoded with the platform default charset.
     */
    private static AsnGeneralEvent event(String text)
    {
        AsnGeneralEvent event = new AsnGeneralEvent();
        event.eventID = BigInteger.ONE;
        event.tunnelID = BigInteger.ZERO;
        event.eventState = BigInteger.ZERO;
        event.eventContent = text.getBytes();
        return event;
    }
    
    /**
     * Binds values to the 1-based placeholders in argument order. try-with-resources closes the
     * statement and the connection even when executeUpdate throws.
     */
    private static void execute(String sql, Object... values) throws Exception
    {
        try (Connection conn = DBPool.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
            {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }
}
