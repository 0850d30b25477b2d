/*
 * Holds a 42-byte lock request: device id, 32-byte password, channel, action (default 1), delay
 * time and 2 reserved bytes, with 4 + 32 + 1 + 1 + 2 + 2 = 42. serialize writes channel and action
 * before delayTime, while getRawData writes delayTime before them, so the two methods produce
 * different byte layouts.
 */
package com.pritevo.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_Lock_Req {
	public int deviceId;
	public byte[] lockPwd = new byte[32];
	public byte channel;
	public byte action = 1;
	public short delayTime;
	// reserve
	byte[] reverse = new byte[2];

	public static int GetStructSize() {
		return 42;
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil m_util = new MyUtil();

		dos.write(m_util.ChangeByteOrder(m_util.int2bytes(deviceId), 4), 0, 4);
		dos.write(lockPwd, 0, 32);
		dos.writeByte(channel);
		dos.writeByte(action);
		// DataOutputStream writes big-endian, so swapping first leaves the short little-endian on
		// the wire. For example 0x0102 is written as 02 01.
		dos.writeShort(Short.reverseBytes(delayTime));
		dos.write(reverse);

		// Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
		// everything written.
		baos.close();
		dos.close();

		return baos.toByteArray();
	}

	public byte[] getRawData() {
		ByteBuffer buffer = ByteBuffer.allocate(42);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(deviceId);
		buffer.put(lockPwd);
		buffer.putShort(delayTime);
		buffer.put(channel);
		buffer.put(action);
		buffer.put(reverse);

		return buffer.array();
	}
}
