/*
 * Builds the fixed-size body of a download-record request for a file name: a zero int, a 260-byte
 * name field, then four single bytes.
 */
package com.pritevo.anycam.api.bean.alarm;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class _TLV_V_DownloadRecordRequest {
	
	public _TLV_V_DownloadRecordRequest() {
		super();
	}
	
	public byte[] serialize(String filename)throws IOException {
		final int DOWNLOADPICTURELEN = 256+32+4;
		ByteBuffer buf;
		// 296 bytes are allocated but only 268 are written; the last 28 stay zero from allocation
		// and are still returned by array().
		buf = ByteBuffer.allocate(DOWNLOADPICTURELEN+4);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(0);
		byte[] file = filename.getBytes();
		// file name field is 260 bytes, truncated or zero padded
		if(file.length >= (DOWNLOADPICTURELEN-32)){
			buf.put(file,0,DOWNLOADPICTURELEN-32);
		}
		else{
			buf.put(file);
			buf.put((byte) 0);
			byte b = 0;
			byte[] reserve = new byte[(DOWNLOADPICTURELEN - 32) - 1 - file.length];
			for (int i = 0; i < reserve.length; i++) {
				reserve[i] = b;
			}
			buf.put(reserve);
		}
		buf.put((byte) 0);
		buf.put((byte) 1);
		buf.put((byte) 1);
		buf.put((byte) 0);
		return buf.array();
	}


	
}
