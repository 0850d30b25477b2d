/*
 * Reads one little-endian int result code from the first four bytes of a reply; any further bytes
 * are ignored.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TLV_Control_Stream_Rsp {
	public int resuslt;

	public void deserialize(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		resuslt = buffer.getInt();
	}
}
