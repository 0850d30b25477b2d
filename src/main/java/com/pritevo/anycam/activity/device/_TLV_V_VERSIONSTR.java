/*
 * Reads a fixed 256-byte version field from a packet after skipping a given number of leading
 * bytes.
 */
package com.pritevo.anycam.activity.device;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class _TLV_V_VERSIONSTR {
	

	byte[] Versionbuf = new byte[256];
		
	public static _TLV_V_VERSIONSTR deserialize(byte[] packetbuf,int iReadBefore) throws IOException 
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(packetbuf);
		DataInputStream dis = new DataInputStream(bais);
		
		_TLV_V_VERSIONSTR daHead = new _TLV_V_VERSIONSTR();

		int nRecLen = 0;
		
		// Moves the stream past the first iReadBefore bytes, copying them over the same positions
		// of packetbuf.
		dis.read(packetbuf, 0, iReadBefore);
		
				
		{				
			nRecLen = 256;
			// Takes at most 256 bytes; if fewer remain, the rest of Versionbuf stays zero.
			dis.read(daHead.Versionbuf, 0, nRecLen);
		}
		
		bais.close();
		dis.close();
		return daHead;
	}
}
