/*
 * Serializes a single int field into the four bytes of a version request, least significant byte
 * first.
 */
package com.pritevo.anycam.activity.device;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class _TLV_V_VERSIONRequest {
	
	
	int reverse;					
		
	public byte[] serialize() throws IOException 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		//reverse
		{
			byte[] b = new byte[4];
			for(int i = 0; i < 4; i++) {
				// Fills b most significant byte first; the next loop reverses it, so reverse = 1
				// gives {1, 0, 0, 0}.
				b[i] = (byte)(reverse >>> 24 - i * 8);
			}
			byte[] bTest = new byte[4];
			for(int i = 0; i < 4; i++) {
				bTest[i] = b[4 - i - 1];
			}
			dos.write(bTest, 0, 4);
		}
		baos.close();
		dos.close();
		return baos.toByteArray();
	}
}
