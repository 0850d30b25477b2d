/*
 * Decodes result from the first four little-endian bytes of the body and ignores any bytes after
 * them.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 停止升级应答 (1227)：result 4，1 为成功
 */
public class _TLV_V_StopUpdataResponse {
	public int result;

	public void deserilize(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// A body shorter than four bytes throws BufferUnderflowException.
		result = buffer.getInt();
	}
}
