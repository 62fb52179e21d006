/*
 * Generates a key pair into a temporary folder, serves it through the RsaKeyDamPeer stub and
 * checks RSACipherMgr against it. The manager's public modulus must equal the hex modulus in
 * rsapublic.key. Short and 500-byte texts must come back unchanged after encrypt and decrypt,
 * while a string that is not cipher text must decrypt to null.
 */
package com.huawei.commextend.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.commextend.TestHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.peers.RsaKeyDamPeer;

/**
 * The key pair RSAKeyGenerator wrote, served by the DAM, encrypts and decrypts.
 */
public class RSACipherMgrTest
{
    @Rule
    public TemporaryFolder keys = new TemporaryFolder();
    
    @Test
    public void servedKeysEncryptAndDecrypt() throws Exception
    {
        TestHost.start();
        // The folder path is passed with a trailing separator, and the key files are then read
        // back from that folder by name.
        RSAKeyGenerator.main(new String[] {keys.getRoot().getPath() + File.separator});
        new RsaKeyDamPeer(keys.getRoot());
        
        Properties pub = new Properties();
        try (InputStream in = new FileInputStream(new File(keys.getRoot(), "rsapublic.key")))
        {
            pub.load(in);
        }
        // The modulus is stored in hex, so it is parsed with radix 16.
        assertEquals(new BigInteger(pub.getProperty("modulus"), 16), RSACipherMgr.getInstance().getPubKeySpec().getModulus());
        
        IRSACipherOper oper = RSACipherMgr.getInstance().getCipherOper();
        byte[] shortText = "hello".getBytes();
        assertArrayEquals(shortText, oper.decrypt(oper.encrypt(shortText)));
        // 500 bytes is more than one block of a 2048-bit RSA key (256 bytes) can hold, so this
        // round trip covers text spread over several chunks.
        byte[] longText = new byte[500];
        Arrays.fill(longText, (byte)'z');
        assertArrayEquals(longText, oper.decrypt(oper.encrypt(longText)));
        // a chunk that does not decrypt gives no plain text
        char[] notCipher = new char[1024];
        Arrays.fill(notCipher, '0');
        assertNull(oper.decrypt(new String(notCipher)));
    }
}
