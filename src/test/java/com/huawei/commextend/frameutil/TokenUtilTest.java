/*
 * Checks token validation: the token is encrypted with this process's RSA cipher and checked
 * against the client IP and the tokens the security peer knows. A valid token is cached
 * afterwards. The set-up generates a key pair into a temporary folder, serves it through the DAM
 * peer, and then starts the security peer.
 */
package com.huawei.commextend.frameutil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.commextend.TestHost;
import com.huawei.commextend.security.RSACipherMgr;
import com.huawei.commextend.security.RSAKeyGenerator;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.peers.RsaKeyDamPeer;
import stubs.peers.SecurityPeer;

/**
 * An RSA-encrypted 7-field token whose 3rd field is the client IP, checked by the security
 * process.
 */
public class TokenUtilTest
{
    private static final String TOKEN = "admin;1;127.0.0.5;session42;0;1700000000;x";
    
    @ClassRule
    public static TemporaryFolder keys = new TemporaryFolder();
    
    @BeforeClass
    public static void peers()
    {
        TestHost.start();
        // Key files are written into the temporary folder; the trailing separator is needed
        // because the path is used as a directory prefix.
        RSAKeyGenerator.main(new String[] {keys.getRoot().getPath() + File.separator});
        new RsaKeyDamPeer(keys.getRoot());
        // The security peer knows the full token and one six-field token.
        new SecurityPeer(TOKEN, "admin;1;127.0.0.5;session43;0;1700000000");
    }
    
    private static String encrypt(String token)
    {
        // Encrypts with the cipher that RSACipherMgr loads from the keys served by the DAM peer.
        return RSACipherMgr.getInstance().getCipherOper().encrypt(token.getBytes());
    }
    
    @Test
    public void knownTokenIsValidThenCached()
    {
        assertFalse(TokenUtil.isTokenInCache(TOKEN, "127.0.0.5"));
        assertTrue(TokenUtil.isValid(encrypt(TOKEN), "127.0.0.5"));
        // The token is in the cache only after a successful isValid.
        assertTrue(TokenUtil.isTokenInCache(TOKEN, "127.0.0.5"));
    }
    
    @Test
    public void wrongIpShortOrUnknownTokenIsInvalid()
    {
        // The right token from a different IP is refused.
        assertFalse(TokenUtil.isValid(encrypt(TOKEN), "127.0.0.6"));
        // The peer knows this token, but it has only six fields, so it is refused.
        assertFalse(TokenUtil.isValid(encrypt("admin;1;127.0.0.5;session43;0;1700000000"), "127.0.0.5"));
        // Seven fields, but the peer does not know this token.
        assertFalse(TokenUtil.isValid(encrypt("admin;1;127.0.0.5;session44;0;1700000000;x"), "127.0.0.5"));
        assertFalse(TokenUtil.isValid(null, "127.0.0.5"));
    }
}
