/*
 * Holds the three fields as byte arrays that callers fill in place. serialize joins them in field
 * order into one byte array.
 */
package com.pritevo.anycam.activity.device;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wi-Fi config request (0x1B3): name 32, ssid 128, password 32 bytes, each NUL-terminated, 192
 * bytes in all.
 */
public class TLV_V_WifiConfigRequest {

	public byte[] name = new byte[32];
	public byte[] ssid = new byte[128];
	public byte[] password = new byte[32];

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// The lengths are fixed. A field replaced by a shorter array makes write throw
		// IndexOutOfBoundsException, and only the first bytes of a longer array are written.
		dos.write(name, 0, 32);
		dos.write(ssid, 0, 128);
		dos.write(password, 0, 32);

		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
