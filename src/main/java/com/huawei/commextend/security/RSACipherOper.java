package com.huawei.commextend.security;

import com.huawei.commextend.frameutil.StrUtil;

import java.util.Arrays;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RSA加解密
 */
public class RSACipherOper  implements IRSACipherOper{
	/**
	 * PKCS#1 v1.5 padding limits plaintext to the key length minus 11 bytes. For a 2048-bit key
	 * that is 256 - 11 = 245, so 240-byte slices fit.
	 */
	private static String RSA_Cipher_ALGORITHM = "RSA/ECB/PKCS1Padding";
	
	private static Logger logger = LoggerFactory.getLogger(RSACipherOper.class.getName());

	/**
	 * 每段加密的明文长度（字节）
	 */
	private static final int SLICE_ENCRYPT_LENGTH = 240;
	/**
	 * 512 hex characters are 256 bytes, exactly one ciphertext block for a 2048-bit key.
	 */
	private static final int MAX_DECRY_LEN = 512;
	/**
	 * Returns the hex ciphertext of each slice concatenated in order. For example, 500 bytes
	 * become slices of 240, 240 and 20, giving three blocks. Null input, or a slice that fails to
	 * encrypt, returns null, and an empty array returns "".
	 */
	public String encrypt(byte[] plainBytes) {

		if (plainBytes == null) {
			logger.info("plainBytes is null");
			return null;
		}
		StringBuilder encryptStr = new StringBuilder();
		int encryCounts = plainBytes.length / SLICE_ENCRYPT_LENGTH;

		for (int i = 0;i < encryCounts; i++) {
			byte[] subBytes = Arrays.copyOfRange(plainBytes, i*SLICE_ENCRYPT_LENGTH, i*SLICE_ENCRYPT_LENGTH + SLICE_ENCRYPT_LENGTH);
			String subEncrypt = encryptOne(subBytes);
			if (null == subEncrypt) {
				return null;
			}
			encryptStr.append(subEncrypt);
		}
		//最后不足一段的部分
		if (plainBytes.length > encryCounts*SLICE_ENCRYPT_LENGTH) {
			byte[] subBytes = Arrays.copyOfRange(plainBytes, encryCounts*SLICE_ENCRYPT_LENGTH,  plainBytes.length);
			String subEncrypt = encryptOne(subBytes);
			if (null == subEncrypt) {
				return null;
			}
			encryptStr.append(subEncrypt);
		}
		return encryptStr.toString();
	}
	
	private String encryptOne(byte[] plainBytes){
		try{
			Cipher cipher = Cipher.getInstance(RSA_Cipher_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE,RSACipherMgr.getInstance().getPubKey());
			byte[] cipherBytes = cipher.doFinal(plainBytes);
			if(null == cipherBytes){
				return null;
			}
			return StrUtil.byteArrayToHexString(cipherBytes);
		}catch(Exception e){
			logger.info("encrypt message fail",e);
			return null;
		}
	}


	public byte[] decrypt(String decryHexBytes) {
		// Input up to 512 hex characters is decrypted as a single block. Longer input is cut into
		// 512-character chunks, the last one possibly shorter; for example, 1024 characters give
		// two chunks. A chunk that fails to decrypt makes the whole result null.
		if (decryHexBytes.length() > MAX_DECRY_LEN) {
			int decryptCounts = decryHexBytes.length()/MAX_DECRY_LEN;
			if (decryHexBytes.length() > (decryptCounts*MAX_DECRY_LEN)) {
				decryptCounts = decryptCounts + 1;
			}
			byte[][] subPlainBytes = new byte[decryptCounts][];
			int plainByteLen = 0;
			for (int i = 0;i < decryptCounts;i++) {
				String subDecryHex = decryHexBytes.substring(i*MAX_DECRY_LEN,Math.min(i*MAX_DECRY_LEN+MAX_DECRY_LEN, decryHexBytes.length()));
				subPlainBytes[i] = decryptOne(subDecryHex);
				if (null == subPlainBytes[i]) {
					return null;
				}
				plainByteLen += subPlainBytes[i].length;
			}
			// Chunk results are joined in input order into one array sized to their total length.
			byte[] plainByte = new byte[plainByteLen];
			int copyPos = 0;
			for (int i = 0;i < decryptCounts;i++) {
				System.arraycopy(subPlainBytes[i], 0, plainByte, copyPos, subPlainBytes[i].length);
				copyPos += subPlainBytes[i].length;
			}
			return plainByte;
		} else {
			return decryptOne(decryHexBytes);
		}
	}
	
    byte[] decryptOne(String decryHexBytes) {
	    try{

			Cipher dcipher = Cipher.getInstance(RSA_Cipher_ALGORITHM);
			// The private key is fetched through the manager, which may trigger a key load. Any
			// failure is logged and yields null.
			dcipher.init(Cipher.DECRYPT_MODE,RSACipherMgr.getInstance().getPrivateKey());
			byte[] decryBytes = StrUtil.hexStringToByteArray(decryHexBytes);
			return dcipher.doFinal(decryBytes);
		}catch(Exception e){
			logger.info("decrypt fail",e);
			return null;
		}
	}





}
