package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 开关请求 (0x0427)，8 字节：Switch_Type 4，Switch_Value 4
 * 应答见 _TLV_T_REMOTE_CONTROL_SWITCH_RSP
 */
public class _TLV_V_RCSwitchRequest {
	public int Switch_Type;		// 1 音乐 2 喂食 3 鱼眼
	public int Switch_Value;	// 1 开 0 关，鱼眼为显示模式

	public byte[] getRawByte() {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(Switch_Type);
		buffer.putInt(Switch_Value);
		return buffer.array();
	}
}
