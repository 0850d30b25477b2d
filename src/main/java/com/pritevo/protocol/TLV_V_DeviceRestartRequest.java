/*
 * Serializes the single reserve field into a 4-byte request body.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 设备重启请求 (465)，4 字节保留
 */
public class TLV_V_DeviceRestartRequest {
	public int reserve;

	public byte[] serialize() {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		// Little-endian, e.g. reserve 1 gives bytes 01 00 00 00.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(reserve);
		return buffer.array();
	}
}
