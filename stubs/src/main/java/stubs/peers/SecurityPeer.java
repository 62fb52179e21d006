/*
 * Stand-in for the security process 52, a plain sign-in stand-in: a token is valid when it is one
 * of the tokens this stand-in was given.
 */
package stubs.peers;

import com.huawei.commextend.frameutil.asn.AsniMapRightCheckReq;
import com.huawei.commextend.frameutil.asn.AsniMapRightCheckRsp;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SecurityPeer extends PeerProcess
{
    public static final char PROC_ID = 52;

    /** result for a token it does not know */
    public static final int ERR_INVALID_TOKEN = 1;

    static final int CMD_IS_TOKEN_VALID = 1163;

    public SecurityPeer(String... tokens)
    {
        super(PROC_ID);
        Set<String> known = new HashSet<String>(Arrays.asList(tokens));
        answer(CMD_IS_TOKEN_VALID, AsniMapRightCheckReq::new, req -> {
            AsniMapRightCheckRsp rsp = new AsniMapRightCheckRsp();
            rsp.result = BigInteger.valueOf(known.contains(new String(req.token)) ? 0 : ERR_INVALID_TOKEN);
            return rsp;
        });
    }
}
