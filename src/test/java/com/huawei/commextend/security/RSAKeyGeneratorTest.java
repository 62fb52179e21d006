/*
 * Runs RSAKeyGenerator.main into a temporary folder and reads back both property files. The public
 * file holds the modulus and exponent in hex. The private file holds the modulus, primes and
 * exponent encrypted with AESCipher under ExternalUtil's fixed key, each of which decrypts to hex.
 * The test checks that the modulus is 2048 bits long, that the private modulus equals both the
 * public one and the product of the two primes, and that the two exponents undo each other.
 */
package com.huawei.commextend.security;

import static org.junit.Assert.assertEquals;

import com.swimap.external.cbb.baseutil.AESCipher;
import com.swimap.external.dsf.cbb.serverutil.ExternalUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command writes a public key in hex and a private key whose parts are encrypted.
 */
public class RSAKeyGeneratorTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    
    private static Properties load(File file) throws Exception
    {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file))
        {
            props.load(in);
        }
        return props;
    }
    
    private static BigInteger decrypt(Properties props, String name) throws Exception
    {
        // The property value is decrypted as chars under the fixed key, and the result is read as
        // a hex number.
        return new BigInteger(new String(AESCipher.decrypt(props.getProperty(name).toCharArray(), ExternalUtil.getFixedKey())), 16);
    }
    
    @Test
    public void writesUsableKeyPair() throws Exception
    {
        RSAKeyGenerator.main(new String[] {folder.getRoot().getPath() + File.separator});
        
        Properties pub = load(new File(folder.getRoot(), "rsapublic.key"));
        Properties pri = load(new File(folder.getRoot(), "rsaprivate.key"));
        BigInteger modulus = new BigInteger(pub.getProperty("modulus"), 16);
        BigInteger exponent = new BigInteger(pub.getProperty("exponent"), 16);
        assertEquals(2048, modulus.bitLength());
        assertEquals(modulus, decrypt(pri, "modulus"));
        assertEquals(modulus, decrypt(pri, "primeP").multiply(decrypt(pri, "primeQ")));
        
        BigInteger message = BigInteger.valueOf(123456789);
        // 123456789 is smaller than the modulus, so raising it to the public exponent and then the
        // private one mod n gives it back only if the two exponents are inverses.
        assertEquals(message, message.modPow(exponent, modulus).modPow(decrypt(pri, "exponent"), modulus));
    }
}
