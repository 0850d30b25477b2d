/*
 * Maps a 16-byte little-endian video format record to fields and back. The constructor reads and
 * serialize writes the fields in the same order and sizes, so serialize output passed to the
 * constructor gives back the same values. GetStructSize reports the same 16.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OWSP_VideoDataFormat {

	public int codec; 			// 编码格式，值参考OWSP_VideoCodec, 4
	public int bitrate; 		// 码率kbps 4
	public short width; 		// 宽 2
	public short height; 		// 高 2
	public byte framerate; 		// 帧率 1 
	public byte colorDepth; 	// 24 1
	public byte frameInterval; 	// 2-25 1
	public byte reserve; 		// 保留 1

	public byte[] serialize() {
		// 4 + 4 + 2 + 2 + 1 + 1 + 1 + 1 = 16 bytes. A new field must change this size, the read
		// order and GetStructSize together.
		ByteBuffer buffer = ByteBuffer.allocate(16);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(codec);
		buffer.putInt(bitrate);
		buffer.putShort(width);
		buffer.putShort(height);
		buffer.put(framerate);
		buffer.put(colorDepth);
		buffer.put(frameInterval);
		buffer.put(reserve);
		return buffer.array();
	}
	
	/**
	 * Input shorter than 16 bytes makes ByteBuffer throw BufferUnderflowException. Bytes after the
	 * sixteenth are ignored.
	 */
	public OWSP_VideoDataFormat(byte[] data) {
		// deserialize
		ByteBuffer buffer = ByteBuffer.wrap(data);			
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		codec = buffer.getInt();
		bitrate = buffer.getInt();
		width = buffer.getShort();
		height = buffer.getShort();
		framerate = buffer.get();
		colorDepth = buffer.get();
		frameInterval = buffer.get();
		reserve = buffer.get();
	}

	public static int GetStructSize(){
		return 16;//4+4+2+2+1+1+1+1;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("codec  = " + codec).append("/t");
		sb.append("bitrate = " + bitrate).append("/t");
		sb.append("width = " + width).append("/t");
		sb.append("height = " + height).append("/t");
		sb.append("framerate = " + framerate).append("/t");
		sb.append("colorDepth = " + colorDepth).append("/t");
		sb.append("frameInterval = " + frameInterval).append("/t");
		sb.append("reserve = " + reserve).append("/t");
		return sb.toString();
	}

}
