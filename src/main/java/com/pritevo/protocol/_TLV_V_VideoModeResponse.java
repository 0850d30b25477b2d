/*
 * Decodes an 8-byte little-endian response in the constructor and gives a readable toString of its
 * three fields.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 码流切换应答 (432)，与请求同样 8 字节：channel 2，result 2，mode 4
 */
public class _TLV_V_VideoModeResponse {
	public short channel;
	public short result;
	public int mode;

	public _TLV_V_VideoModeResponse(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// Reads in the request's layout: two shorts, then an int at byte 4. A body under 8 bytes
		// throws BufferUnderflowException.
		channel = buffer.getShort();
		result = buffer.getShort();
		mode = buffer.getInt();
	}

	@Override
	public String toString() {
		return "channel = " + channel + " result = " + result + " mode = " + mode;
	}
}
