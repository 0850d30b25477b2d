/*
 * Static pass-throughs to java.util.Base64 for byte arrays.
 */
package com.pritevo.anycam.utils;

/**
 * Base64 编解码（标准字母表，不换行）
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		// The MIME decoder skips line breaks and characters outside the alphabet.
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
