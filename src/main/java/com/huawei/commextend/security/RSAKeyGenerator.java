/*
 * Command-line tool that generates a 2048-bit RSA key pair and writes it to two properties files.
 * The public file holds the modulus and exponent as plain hex text. The private file holds the
 * modulus, both exponents, both primes, the prime exponents and the CRT coefficient. Each of these
 * is written as hex text run through AESCipher.encrypt with the key from ExternalUtil.getFixedKey.
 * The optional first argument is a prefix joined directly to the file names. Any exception prints
 * the failure message and stack trace instead of the success line.
 */
package com.huawei.commextend.security;

import com.swimap.external.cbb.baseutil.AESCipher;
import com.swimap.external.dsf.cbb.serverutil.ExternalUtil;

import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Properties;

/**
 * 生成RSA密钥
 */
public class RSAKeyGenerator {
    public static void main(String[] args){
        System.out.println("Generator RSA KeyPair start...");
        try{
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);

            KeyPair kp = kpg.genKeyPair();
            RSAPublicKey pbkey = (RSAPublicKey) kp.getPublic();
            RSAPrivateCrtKey prkey=(RSAPrivateCrtKey)kp.getPrivate();
            // With no argument, the prefix is empty and both files go to the working directory.
            String filePath = "";
            if (args.length > 0) {
                filePath = args[0];
            }
            System.out.println("key path is " + filePath );
            // The prefix is concatenated without a separator. For example, the argument "/keys/"
            // gives "/keys/rsapublic.key", while "/keys" gives "/keysrsapublic.key".
            saveToFile(filePath + "rsapublic.key",pbkey.getModulus().toString(16), pbkey.getPublicExponent().toString(16));
            saveToPrivateFile(filePath + "rsaprivate.key",prkey);
            
            
        }catch(Exception e){
            System.out.println("Generator RSA KeyPair fail...");
            e.printStackTrace(System.out);
            return ;
        }
        
        System.out.println("Generator RSA KeyPair success...");
    }
    
    private static void saveToFile(String fileName,String modStr, String expStr) throws Exception{
        Properties res = new Properties();
        res.setProperty("modulus", modStr);
        res.setProperty("exponent", expStr);
        // try-with-resources closes the stream even if store throws, and the exception then passes
        // up to main.
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            // With a null comment, Properties.store writes only its timestamp header line before
            // the key=value lines.
            res.store(out,null);
        }
    }
    
    private static void saveToPrivateFile(String fileName,RSAPrivateCrtKey prkey) throws Exception{
        Properties res = new Properties();
        
        // Every component is converted to hex first and then encrypted, so a reader must decrypt
        // each value before parsing it in base 16.
        res.setProperty("modulus", encrypt(prkey.getModulus().toString(16)));
        res.setProperty("exponent", encrypt(prkey.getPrivateExponent().toString(16)));
        res.setProperty("publicExponent", encrypt(prkey.getPublicExponent().toString(16))); 
        res.setProperty("primeP", encrypt(prkey.getPrimeP().toString(16)));
        res.setProperty("primeQ", encrypt(prkey.getPrimeQ().toString(16)));
        res.setProperty("primeExponentP", encrypt(prkey.getPrimeExponentP().toString(16)));
        res.setProperty("primeExponentQ", encrypt(prkey.getPrimeExponentQ().toString(16)));
        res.setProperty("crtCoefficient", encrypt(prkey.getCrtCoefficient().toString(16)));

        try (FileOutputStream out = new FileOutputStream(fileName)) {
            res.store(out,null);
        }
    }
    
    private static String encrypt(String plainStr) throws Exception{
        // The character array and the key from ExternalUtil.getFixedKey go to AESCipher.encrypt,
        // and its result is wrapped in a new String.
        return new String(AESCipher.encrypt(plainStr.toCharArray(), ExternalUtil.getFixedKey()));
    }
    
    
}
