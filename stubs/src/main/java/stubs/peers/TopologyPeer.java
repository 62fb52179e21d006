/*
 * Stand-in for the topology process ('3', module 1): stores the charset of each device it is told
 * of; a charset that Java does not know is refused.
 */
package stubs.peers;

import com.huawei.commextend.frameutil.asn.AsnEmsIfUpdateDevReq;
import com.huawei.commextend.frameutil.asn.AsnTopoRespMsg;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TopologyPeer extends PeerProcess
{
    public static final char PROC_ID = '3';

    /** result for a charset it does not know */
    public static final int ERR_UNKNOWN_CHARSET = 1;

    static final int CMD_UPDATE_CHARSET = 0x13;

    private final Map<Integer, String> charsets = new ConcurrentHashMap<Integer, String>();

    public TopologyPeer()
    {
        super(PROC_ID);
        answer(CMD_UPDATE_CHARSET, AsnEmsIfUpdateDevReq::new, req -> {
            String charset = new String(req.strCodeSet);
            AsnTopoRespMsg rsp = new AsnTopoRespMsg();
            rsp.iReturnCode = BigInteger.valueOf(Charset.isSupported(charset) ? 0 : ERR_UNKNOWN_CHARSET);
            if (Charset.isSupported(charset))
            {
                charsets.put(req.iDevID.intValue(), charset);
            }
            return rsp;
        });
    }

    public String charsetOf(int devID)
    {
        return charsets.get(devID);
    }
}
