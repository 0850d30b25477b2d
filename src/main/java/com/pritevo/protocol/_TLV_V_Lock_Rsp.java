/*
 * Reads the first four bytes of a response body as a little-endian result.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 开锁应答：result 4，1 为成功
 */
public class _TLV_V_Lock_Rsp {
	public int result;

	public void deserialize(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		// A body under four bytes makes getInt throw BufferUnderflowException.
		result = buffer.getInt();
	}
}
