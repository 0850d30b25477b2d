/*
 * Reads the result as a little-endian short from the first two bytes; resever is not filled by
 * this method.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _GLNK_V_RenewUnlockPWDResponse {

	public byte[] resever = new byte[2];
	public short result;

	public void deserilize(byte[] data) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		result = byteBuffer.getShort();
	}
}
