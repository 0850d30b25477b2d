/*
 * Parses a time-sync response made of four 2-byte shorts, starting iReadBefore bytes into data.
 * The first is result; the next three go into reserve16 in order.
 */
package com.pritevo.anycam.api.bean.setting;

import com.pritevo.anycam.utils.Utilforsync;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class TLV_T_TIMESYNRSP {

	public short result;
	/**
	 * Fixed at three entries to match the three reserved reads in deserialize.
	 */
	public short[] reserve16 = new short[3];

	public static TLV_T_TIMESYNRSP deserialize(byte[] data,
			int iReadBefore) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data,
				iReadBefore, data.length - iReadBefore);
		// 包装成DataInputStream
		DataInputStream dis = new DataInputStream(bais);
		TLV_T_TIMESYNRSP daHead = new TLV_T_TIMESYNRSP();
		Utilforsync m_util = new Utilforsync();
		// Each read overwrites only the first two bytes before bytes2short converts the buffer.
		byte[] testbyte = new byte[8];
		
		dis.read(testbyte, 0, 2); // short
		daHead.result = m_util.bytes2short(testbyte);
		
		dis.read(testbyte, 0, 2); // short
		daHead.reserve16[0] = m_util.bytes2short(testbyte);
		
		dis.read(testbyte, 0, 2); // short
		daHead.reserve16[1] = m_util.bytes2short(testbyte);
		
		dis.read(testbyte, 0, 2); // short
		daHead.reserve16[2] = m_util.bytes2short(testbyte);
		
		bais.close();
		dis.close();
		return daHead;
	}
}
