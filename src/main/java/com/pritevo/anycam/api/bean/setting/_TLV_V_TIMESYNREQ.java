/*
 * Builds a 20-byte time-sync request: the istwelve byte, three reserve bytes, then zone, dst, sec
 * and usec as 4-byte values. Each of those four passes through int2bytes and then ChangeByteOrder.
 */
package com.pritevo.anycam.api.bean.setting;

import com.pritevo.anycam.utils.Utilforsync;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class _TLV_V_TIMESYNREQ {
	public byte istwelve;
	/**
	 * Must hold at least three bytes, because serialize writes reserve8[0..2].
	 */
	public byte[] reserve8 = new byte[3];
	public int zone = 0;
	public int dst = 0;// 表示是否处于夏令时
	public int sec;
	public int usec;

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		DataOutputStream dos = new DataOutputStream(baos);

		do {
			// 填充message参数
			Utilforsync m_util = new Utilforsync();
			dos.writeByte(istwelve);
			dos.write(reserve8, 0, 3);
			dos.write(m_util.ChangeByteOrder(m_util.int2bytes(zone), 4), 0, 4);
			dos.write(m_util.ChangeByteOrder(m_util.int2bytes(dst), 4), 0, 4);

			dos.write(m_util.ChangeByteOrder(m_util.int2bytes(sec), 4), 0, 4);
			dos.write(m_util.ChangeByteOrder(m_util.int2bytes(usec), 4), 0, 4);

		} while (false);

		// DataOutputStream has no buffer of its own, so every byte is already in baos before the
		// streams are closed and read.
		baos.close();
		dos.close();

		return baos.toByteArray();
	}
}
