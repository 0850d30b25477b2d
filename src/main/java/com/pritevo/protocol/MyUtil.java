package com.pritevo.protocol;

/**
 * 结构体字节转换工具
 * int2bytes 按高位在前输出，配合 ChangeByteOrder(b,4) 得到设备要的小端字节
 */
public class MyUtil {

	public MyUtil() {
	}

	// 高位在前
	public byte[] int2bytes(int num) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) (num >>> (24 - i * 8));
		}
		return b;
	}

	// 小端读取前 4 个字节
	public int bytes2int(byte[] b) {
		int num = 0;
		for (int i = 3; i >= 0; i--) {
			num = (num << 8) | (b[i] & 0xff);
		}
		return num;
	}

	// 反转前 len 个字节
	public byte[] ChangeByteOrder(byte[] b, int len) {
		byte[] r = new byte[len];
		for (int i = 0; i < len; i++) {
			r[i] = b[len - 1 - i];
		}
		return r;
	}

	// 字符串放进定长 len 字节，不足补 0
	public byte[] char2bytes(String s, int len) {
		byte[] r = new byte[len];
		byte[] temp = s.getBytes();
		int n = temp.length > len ? len : temp.length;
		System.arraycopy(temp, 0, r, 0, n);
		return r;
	}
}
