package com.huawei.commextend.security;

/**
 * RSA加解密接口
 */
public interface IRSACipherOper{

	/**
	 * 加密
	 * 
	 * @param plainBytes 明文
	 * @return 十六进制密文
	 */
	String encrypt(byte[] plainBytes);

	/**
	 * 解密
	 * 
	 * @param decryHexBytes 十六进制密文
	 * @return 明文
	 */
	byte[] decrypt(String decryHexBytes);
}
