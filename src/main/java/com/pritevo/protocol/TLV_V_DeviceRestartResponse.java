/*
 * Reads a restart reply that begins iReadBefore bytes into data. Only its first two bytes are read
 * into reserve.
 */
package com.pritevo.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class TLV_V_DeviceRestartResponse {
	public int reserve;

	public static int GetStructSize() {
		return 32;
	}

	public static TLV_V_DeviceRestartResponse deserialize(byte[] data,
			int iReadBefore) throws IOException {
		TLV_V_DeviceRestartResponse rsp = new TLV_V_DeviceRestartResponse();
		// The stream starts at offset iReadBefore, so bytes already consumed by the caller are
		// skipped.
		ByteArrayInputStream bais = new ByteArrayInputStream(data,
				iReadBefore, data.length - iReadBefore);
		DataInputStream dis = new DataInputStream(bais);
		MyUtil m_util = new MyUtil();

		byte[] testbyte = new byte[4];

		// Two bytes fill the start of a four-byte array whose other two bytes stay zero, and
		// MyUtil.bytes2int turns it into an int.
		dis.read(testbyte, 0, 2);
		rsp.reserve = m_util.bytes2int(testbyte);

		dis.close();
		bais.close();

		return rsp;
	}
}
