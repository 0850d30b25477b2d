/*
 * Byte-array integer conversions that keep no state, so any instance works.
 */
package com.pritevo.anycam.utils;

/**
 * 同步时间等结构体的字节转换：读取为小端，int2bytes 为大端，配合 ChangeByteOrder 得到小端
 */
public class Utilforsync {

	public Utilforsync() {
	}

	// 小端读取前 4 个字节
	public int bytes2int(byte[] b) {
		// b needs at least 4 bytes: {1,0,0,0} gives 1, and {0,1,0,0} gives 256.
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	// 小端读取前 2 个字节
	public short bytes2short(byte[] b) {
		// {0x34,0x12} gives 0x1234.
		return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
	}

	// 高位在前
	public byte[] int2bytes(int num) {
		// int2bytes(1) gives {0,0,0,1}, which ChangeByteOrder with len 4 turns into {1,0,0,0},
		// which bytes2int reads back as 1.
		return new byte[] { (byte) (num >>> 24), (byte) (num >>> 16), (byte) (num >>> 8), (byte) num };
	}

	// 反转前 len 个字节
	public byte[] ChangeByteOrder(byte[] b, int len) {
		byte[] r = new byte[len];
		for (int i = 0; i < len; i++) {
			// len must not exceed b.length.
			r[i] = b[len - 1 - i];
		}
		return r;
	}
}
