/*
 * Extends Utilforsync with a helper that writes a string into a fixed-length, zero-padded byte
 * field.
 */
package com.pritevo.protocol;

import com.pritevo.anycam.utils.Utilforsync;

/**
 * 结构体字节转换工具：int2bytes/bytes2int/ChangeByteOrder 同 Utilforsync，另加定长字符串
 */
public class MyUtil extends Utilforsync {

	// 字符串放进定长 len 字节，不足补 0
	public byte[] char2bytes(String s, int len) {
		byte[] r = new byte[len];
		byte[] temp = s.getBytes();
		// Longer strings are cut, e.g. "abcdef" with len 4 keeps "abcd"; shorter ones leave the
		// array's trailing zeros.
		int n = temp.length > len ? len : temp.length;
		System.arraycopy(temp, 0, r, 0, n);
		return r;
	}
}
