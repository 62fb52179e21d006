/*
 * Stand-in for the DAM process 3000: the FTP / SFTP server of an NE from its settings file, and
 * the port-trunk ACL rules, kept per NE address.
 */
package stubs.peers;

import com.huawei.commextend.frameutil.asn.AsnPortTrunkReq;
import com.huawei.commextend.frameutil.asn.AsnPortTrunkRsp;
import com.huawei.communicate.asn1.AsnNameList;
import com.huawei.communicate.asn1.AsnNameValue;

import java.math.BigInteger;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class DamPeer extends PeerProcess
{
    public static final char PROC_ID = 3000;

    /** result of a lookup or removal that finds nothing */
    public static final int ERR_NOT_FOUND = 2;

    static final int CMD_GET_FTPINFO = 4193197;

    static final int CMD_ADD_ACL = 4193203;

    static final int CMD_DEL_ACL = 4193204;

    private static final String[] FTP_FIELDS = {"user", "password", "path", "ip", "location", "port", "state"};

    private final Properties ftpSettings;

    private final Map<String, String> aclRules = new ConcurrentHashMap<String, String>();

    /** ftpSettingsFile: ftp.TYPE.NEIP=user,password,path,ip,location,port,state (TYPE 1 FTP, 2 SFTP) */
    public DamPeer(String ftpSettingsFile)
    {
        super(PROC_ID);
        ftpSettings = load(ftpSettingsFile);
        answer(CMD_GET_FTPINFO, AsnNameList::new, this::ftpInfo);
        answer(CMD_ADD_ACL, AsnPortTrunkReq::new, req -> {
            aclRules.put(new String(req.ip), null == req.portList ? "" : new String(req.portList));
            return result(0);
        });
        answer(CMD_DEL_ACL, AsnPortTrunkReq::new, req -> result(null == aclRules.remove(new String(req.ip)) ? ERR_NOT_FOUND : 0));
    }

    private AsnNameList ftpInfo(AsnNameList req)
    {
        Properties fields = new Properties();
        for (AsnNameValue field : req)
        {
            fields.setProperty(new String(field.name), new String(field.value));
        }
        String setting = ftpSettings.getProperty("ftp." + fields.getProperty("ftptype") + "." + fields.getProperty("neip"));
        String[] values = null == setting ? new String[0] : setting.split(",", -1);
        AsnNameList rsp = new AsnNameList();
        rsp.add(item("result", values.length == FTP_FIELDS.length ? "0" : String.valueOf(ERR_NOT_FOUND)));
        for (int i = 0; i < values.length && values.length == FTP_FIELDS.length; i++)
        {
            rsp.add(item(FTP_FIELDS[i], values[i]));
        }
        return rsp;
    }

    private static AsnPortTrunkRsp result(int code)
    {
        AsnPortTrunkRsp rsp = new AsnPortTrunkRsp();
        rsp.result = BigInteger.valueOf(code);
        return rsp;
    }
}
