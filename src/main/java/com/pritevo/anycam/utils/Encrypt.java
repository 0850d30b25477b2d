/*
 * Hashes a password string in one call, taking its bytes in the platform default charset.
 */
package com.pritevo.anycam.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 设备密码的加密形式：密码的 MD5 摘要（16 字节）
 */
public class Encrypt {

	public static byte[] getEncryPwdByte(String pwd) {
		try {
			return MessageDigest.getInstance("MD5").digest(pwd.getBytes());
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected.
			throw new IllegalStateException(e);
		}
	}
}
