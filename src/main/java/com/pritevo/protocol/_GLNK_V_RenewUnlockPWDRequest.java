/*
 * Builds a 66-byte request of old password (32 bytes), new password (32) and 2 reserved bytes.
 * Each setter copies the string's default-charset bytes, truncating at 32.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _GLNK_V_RenewUnlockPWDRequest {
	public byte[] oldpwd = new byte[32];
	public byte[] newpwd = new byte[32];
	public byte[] resever = new byte[2];

	public void setOldpwd(String oldPass) {
		byte[] temp = oldPass.getBytes();
		int length = Math.min(temp.length, oldpwd.length);

		for (int i = 0; i < length; i++) {
			oldpwd[i] = temp[i];
		}
		// A shorter value gets a zero terminator. "abc" fills bytes 0–2 and sets byte 3 to 0, and
		// bytes past that keep whatever an earlier value left. A full 32-byte value has no
		// terminator.
		if (length < oldpwd.length) oldpwd[length] = 0;
	}

	public void setNewpwd(String pwd) {
		byte[] temp = pwd.getBytes();
		int length = Math.min(temp.length, newpwd.length);

		for (int i = 0; i < length; i++) {
			newpwd[i] = temp[i];
		}
		if (length < newpwd.length) newpwd[length] = 0;
	}

	public _GLNK_V_RenewUnlockPWDRequest() {

	}

	public byte[] serialize() {
		// 32 + 32 + 2 = 66. Only byte arrays are written, so the byte order set below has no
		// effect on the result.
		ByteBuffer buffer = ByteBuffer.allocate(66);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		buffer.put(oldpwd, 0, 32);
		buffer.put(newpwd, 0, 32);
		buffer.put(resever, 0, 2);

		return buffer.array();
	}
}
