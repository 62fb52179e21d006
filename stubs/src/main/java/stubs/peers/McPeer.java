/*
 * Stand-in for the management centre (MC, process 3001): database settings per logical name from
 * its settings file, ping of IP literals (loopback only: this workplace allows no other traffic),
 * and the NE coordinator, which keeps the notices it gets.
 */
package stubs.peers;

import com.huawei.communicate.asn1.AsnDevIDListOfNEMgr;
import com.huawei.communicate.asn1.AsnFrameProcID;
import com.huawei.communicate.asn1.AsnNameList;
import com.huawei.communicate.asn1.AsnNameValue;
import com.huawei.communicate.asn1.AsnProcMoudleNode;
import com.huawei.communicate.util.asn.AsnCoder;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

public class McPeer extends PeerProcess
{
    public static final char PROC_ID = 3001;

    static final int CMD_GET_DBINFO = 4193200;

    static final int CMD_PING = 4193201;

    static final int CMD_NEMGR_STARTUP = 2256900;

    static final int[] CMD_NE_NOTICES = {1134594, 2256903, 2256904};

    private static final Pattern LOOPBACK = Pattern.compile("127(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}");

    /** a notice to the coordinator: its command and what it carried */
    public static class Notice
    {
        public final int cmdCode;

        public final AsnDevIDListOfNEMgr devIDs;

        public final AsnFrameProcID startedProc;

        Notice(int cmdCode, AsnDevIDListOfNEMgr devIDs, AsnFrameProcID startedProc)
        {
            this.cmdCode = cmdCode;
            this.devIDs = devIDs;
            this.startedProc = startedProc;
        }
    }

    private final Properties dbSettings;

    private final BlockingQueue<Notice> notices = new LinkedBlockingQueue<Notice>();

    /** dbSettingsFile: NAME.type, NAME.serverName, NAME.serverPort, NAME.user, NAME.password, NAME.serviceName */
    public McPeer(String dbSettingsFile)
    {
        super(PROC_ID);
        dbSettings = load(dbSettingsFile);
        answer(CMD_GET_DBINFO, AsnNameValue::new, this::dbInfo);
        answer(CMD_PING, AsnProcMoudleNode::new, McPeer::ping);
        listen(CMD_NEMGR_STARTUP, packet -> {
            AsnFrameProcID proc = new AsnFrameProcID();
            if (AsnCoder.deserialize(packet.getData(), proc))
            {
                notices.add(new Notice(CMD_NEMGR_STARTUP, null, proc));
            }
        });
        for (int cmdCode : CMD_NE_NOTICES)
        {
            listen(cmdCode, packet -> {
                AsnDevIDListOfNEMgr list = new AsnDevIDListOfNEMgr();
                if (AsnCoder.deserialize(packet.getData(), list))
                {
                    notices.add(new Notice(cmdCode, list, null));
                }
            });
        }
    }

    /** the notices in the order they came */
    public BlockingQueue<Notice> notices()
    {
        return notices;
    }

    private AsnNameList dbInfo(AsnNameValue req)
    {
        String prefix = new String(req.name) + ".";
        AsnNameList rsp = new AsnNameList();
        rsp.add(item("result", "0"));
        for (String key : dbSettings.stringPropertyNames())
        {
            if (key.startsWith(prefix))
            {
                rsp.add(item(key.substring(prefix.length()), dbSettings.getProperty(key)));
            }
        }
        if (rsp.size() == 1)
        {
            rsp.get(0).value = "1".getBytes();
        }
        return rsp;
    }

    private static AsnProcMoudleNode ping(AsnProcMoudleNode req)
    {
        AsnProcMoudleNode rsp = new AsnProcMoudleNode();
        for (byte[] ip : req.cMoudlelist)
        {
            String addr = new String(ip);
            try
            {
                if (LOOPBACK.matcher(addr).matches() && InetAddress.getByName(addr).isReachable(req.procType))
                {
                    rsp.cMoudlelist.add(ip);
                }
            }
            catch (IOException e)
            {
                // not reachable
            }
        }
        return rsp;
    }
}
