/*
 * Parses a download-record response. Starting iReadBefore bytes into data, it reads a 4-byte
 * result and then a 4-byte length, each converted by Utilforsync.bytes2int.
 */
package com.pritevo.anycam.api.bean.alarm;

import com.pritevo.anycam.utils.Utilforsync;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class _TLV_V_DownloadRecordResponse {

	public int result;
	public int length;

	public static _TLV_V_DownloadRecordResponse deserialize(byte[] data,
			int iReadBefore) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data,
				iReadBefore, data.length - iReadBefore);
		// 包装成DataInputStream
		DataInputStream dis = new DataInputStream(bais);
		_TLV_V_DownloadRecordResponse daHead = new _TLV_V_DownloadRecordResponse();
		Utilforsync m_util = new Utilforsync();
		// Eight bytes are allocated, but each read overwrites only the first four before the
		// buffer is converted.
		byte[] testbyte = new byte[8];
		dis.read(testbyte, 0, 4); // int
		daHead.result = m_util.bytes2int(testbyte);
		dis.read(testbyte, 0, 4);
		daHead.length = m_util.bytes2int(testbyte);
		bais.close();
		dis.close();
		return daHead;
	}
}
