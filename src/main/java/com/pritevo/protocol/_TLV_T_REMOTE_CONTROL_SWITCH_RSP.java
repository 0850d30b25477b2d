/*
 * Reads an 8-byte switch reply of two ints, result then reserve, after skipping iReadBefore bytes
 * of data.
 */
package com.pritevo.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class _TLV_T_REMOTE_CONTROL_SWITCH_RSP {
	public int result;
	public int reserve;

	public _TLV_T_REMOTE_CONTROL_SWITCH_RSP() {
	}

	public static int GetStructSize() {
		return 8;
	}

	public static _TLV_T_REMOTE_CONTROL_SWITCH_RSP deserialize(byte[] data,
			int iReadBefore) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		_TLV_T_REMOTE_CONTROL_SWITCH_RSP daHead = new _TLV_T_REMOTE_CONTROL_SWITCH_RSP();
		MyUtil m_util = new MyUtil();

		// skip the bytes already consumed before this structure
		dis.read(data, 0, iReadBefore);
		byte[] testbyte = new byte[4];

		// testbyte is reused for both fields, and each full four-byte read overwrites it before
		// MyUtil.bytes2int converts it.
		dis.read(testbyte, 0, 4);
		daHead.result = m_util.bytes2int(testbyte);

		dis.read(testbyte, 0, 4);
		daHead.reserve = m_util.bytes2int(testbyte);
		
		bais.close();
		dis.close();

		return daHead;
	}

}
