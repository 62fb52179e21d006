/*
 * Stand-in for the DAM process 2984: serves the RSA key pair that RSAKeyGenerator wrote into its
 * folder (rsapublic.key, and rsaprivate.key decrypted with the AES helper's fixed key).
 */
package stubs.peers;

import com.huawei.commextend.security.AsnGetRsaKeyReq;
import com.huawei.commextend.security.AsnGetRsaKeyRsp;
import com.huawei.commextend.security.AsnRsaKey;
import com.swimap.external.cbb.baseutil.AESCipher;
import com.swimap.external.dsf.cbb.serverutil.ExternalUtil;

import java.io.File;
import java.math.BigInteger;
import java.util.Properties;

public class RsaKeyDamPeer extends PeerProcess
{
    public static final char PROC_ID = 2984;

    /** result when the key files cannot be read */
    public static final int ERR_NO_KEY = 1;

    static final int CMD_GET_RSAKEY = 4193199;

    private final File keyFolder;

    public RsaKeyDamPeer(File keyFolder)
    {
        super(PROC_ID);
        this.keyFolder = keyFolder;
        answer(CMD_GET_RSAKEY, AsnGetRsaKeyReq::new, req -> keys());
    }

    private AsnGetRsaKeyRsp keys()
    {
        AsnGetRsaKeyRsp rsp = new AsnGetRsaKeyRsp();
        try
        {
            Properties pub = load(new File(keyFolder, "rsapublic.key").getPath());
            Properties pri = load(new File(keyFolder, "rsaprivate.key").getPath());
            rsp.publicKey = key(pub.getProperty("modulus"), pub.getProperty("exponent"));
            rsp.privateKey = key(decrypt(pri.getProperty("modulus")), decrypt(pri.getProperty("exponent")));
            rsp.result = BigInteger.ZERO;
        }
        catch (Exception e)
        {
            rsp.publicKey = key("", "");
            rsp.privateKey = key("", "");
            rsp.result = BigInteger.valueOf(ERR_NO_KEY);
        }
        return rsp;
    }

    private static String decrypt(String sealed) throws Exception
    {
        return new String(AESCipher.decrypt(sealed.toCharArray(), ExternalUtil.getFixedKey()));
    }

    private static AsnRsaKey key(String modulus, String exponent)
    {
        AsnRsaKey key = new AsnRsaKey();
        key.modulus = modulus.getBytes();
        key.exponent = exponent.getBytes();
        return key;
    }
}
