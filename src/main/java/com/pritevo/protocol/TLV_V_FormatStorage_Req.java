/*
 * Packs StorageID and then reserve into an 8-byte little-endian request body.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 格式化存储请求，8 字节：StorageID 4，reserve 4
 * 应答见 TLV_V_FormatStorage_Rsp
 */
public class TLV_V_FormatStorage_Req {
	public int StorageID;
	public int reserve;

	public byte[] seriealize() {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// Write order sets the layout: StorageID fills bytes 0–3 and reserve fills bytes 4–7.
		buffer.putInt(StorageID);
		buffer.putInt(reserve);
		return buffer.array();
	}
}
