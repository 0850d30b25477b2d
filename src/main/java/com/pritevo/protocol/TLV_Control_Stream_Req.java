package com.pritevo.protocol;

/**
 * 音视频流控制 (1071)，2 字节：audio 1，video 1
 * 应答 (0x0430) 见 TLV_Control_Stream_Rsp
 */
public class TLV_Control_Stream_Req {
	public int audio;
	public int video;

	public byte[] seriealize() {
		return new byte[] { (byte) audio, (byte) video };
	}
}
