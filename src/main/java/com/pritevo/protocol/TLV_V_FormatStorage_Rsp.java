/*
 * Parses a format-storage reply as two little-endian ints, result then reserve. At least 8 bytes
 * are needed or getInt throws.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TLV_V_FormatStorage_Rsp {
	public int resuslt;
	public int reserve;
	
	public void deserialize(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		resuslt = buffer.getInt();
		reserve = buffer.getInt();
	}
}
