package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 固件升级进度 (1221)：type 4，Lenth 已传字节 4，Size 总字节 4
 * type 1/2 传输中，3 完成，5 已是最新，6 设备版本更新，7 版本错误
 */
public class _TLV_V_VERSIONSTR_PROGRESS {
	public int type;
	public int Lenth;
	public int Size;

	public void deserilize(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		type = buffer.getInt();
		Lenth = buffer.getInt();
		Size = buffer.getInt();
	}
}
