/*
 * Decodes a little-endian count, then that many 128-byte SSID slots, into a new list, cutting each
 * slot at its first zero byte.
 */
package com.pritevo.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备搜索到的 wifi 列表 (0x1B2)：数目 4 字节，之后每项 ssid 128 字节（以 0 结尾）
 */
public class _TLV_V_WifiSearchResponse {
	public List<_TLV_V_WifiInfo> WifiinfoList;

	public class _TLV_V_WifiInfo {
		public String ssid;
	}

	public void deserilize(byte[] data) {
		// The list is replaced on each call, so earlier results are dropped.
		WifiinfoList = new ArrayList<_TLV_V_WifiInfo>();
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		int WifiInfoNum = buffer.getInt();

		byte[] ssid = new byte[128];
		for (int i = 0; i < WifiInfoNum; i++) {
			// A count larger than the remaining slots throws BufferUnderflowException partway
			// through.
			buffer.get(ssid);
			int len = 0;
			while (len < ssid.length && ssid[len] != 0) {
				len++;
			}
			_TLV_V_WifiInfo info = new _TLV_V_WifiInfo();
			// The String copies the bytes before the next get overwrites the shared buffer. E.g.
			// "home" followed by zeros gives len 4.
			info.ssid = new String(ssid, 0, len);
			WifiinfoList.add(info);
		}
	}
}
