/*
 * Writes channel, reserve and mode into an 8-byte little-endian body: two shorts, then one int.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 码流切换请求 (431)，8 字节：channel 2，reserve 2，mode 4
 */
public class _TLV_V_VideoModeRequest {
	public short channel;
	public short reserve;
	public int mode;	// OWSP_StreamType.OWSP_VIEWMODE_*

	public byte[] serialize() {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// The two shorts take bytes 0–1 and 2–3, so mode starts at byte 4.
		buffer.putShort(channel);
		buffer.putShort(reserve);
		buffer.putInt(mode);
		return buffer.array();
	}
}
