/*
 * Stand-in for the platform's AES helper (not served by any registry): AES-GCM under a key
 * derived from the given key text, printed as Base64 of IV and cipher text.
 */
package com.swimap.external.cbb.baseutil;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AESCipher
{
    private static final int IV_LENGTH = 12;

    private static final int TAG_BITS = 128;

    private AESCipher()
    {
    }

    public static char[] encrypt(char[] plain, String key) throws Exception
    {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secret(key), new GCMParameterSpec(TAG_BITS, iv));
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(plain));
        byte[] sealed = cipher.doFinal(Arrays.copyOf(bytes.array(), bytes.limit()));
        byte[] out = ByteBuffer.allocate(IV_LENGTH + sealed.length).put(iv).put(sealed).array();
        return Base64.getEncoder().encodeToString(out).toCharArray();
    }

    public static char[] decrypt(char[] sealed, String key) throws Exception
    {
        byte[] in = Base64.getDecoder().decode(new String(sealed));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secret(key), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8).toCharArray();
    }

    private static SecretKeySpec secret(String key) throws Exception
    {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
