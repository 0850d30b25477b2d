/*
 * Checks the byte layout of the time-sync request and the parsing of the time-sync reply.
 */
package com.pritevo.anycam.api.bean.setting;

import static org.junit.Assert.assertEquals;

import com.pritevo.anycam.utils.Utilforsync;

import org.junit.Test;

import java.util.Arrays;

public class TimeSyncStructTest {

	@Test
	public void timeSyncRequestReadsBackFieldForField() throws Exception {
		_TLV_V_TIMESYNREQ req = new _TLV_V_TIMESYNREQ();
		req.istwelve = 1;
		req.zone = -18000;
		req.dst = 1;
		req.sec = 1765966496;
		req.usec = 250000;
		byte[] b = req.serialize();
		// Five four-byte fields: istwelve, then zone, dst, sec and usec at offsets 4, 8, 12 and
		// 16; only byte 0 of the first is checked.
		assertEquals(20, b.length);
		Utilforsync u = new Utilforsync();
		assertEquals(1, b[0]);
		assertEquals(-18000, u.bytes2int(Arrays.copyOfRange(b, 4, 8)));
		assertEquals(1, u.bytes2int(Arrays.copyOfRange(b, 8, 12)));
		assertEquals(1765966496, u.bytes2int(Arrays.copyOfRange(b, 12, 16)));
		assertEquals(250000, u.bytes2int(Arrays.copyOfRange(b, 16, 20)));
	}

	@Test
	public void timeSyncReplyParsesLittleEndianShorts() throws Exception {
		// Offset 2 skips the two leading 9s; bytes 1,0 read little-endian give result 1, and bytes
		// 2,1 give 2 + 1·256 = 258.
		TLV_T_TIMESYNRSP rsp = TLV_T_TIMESYNRSP.deserialize(new byte[] { 9, 9, 1, 0, 2, 1, 0, 0, 0, 0 }, 2);
		assertEquals(1, rsp.result);
		assertEquals(258, rsp.reserve16[0]);
	}
}
