/*
 * Checks RC4 against a fixed expected output, and that each encode/decode pair of the API codec
 * returns its input.
 */
package com.pritevo.anycam.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RC4Base64Test {

	@Test
	public void rc4GivesThePublishedTestVector() {
		byte[] out = RC4Test.RC4("Plaintext".getBytes(), "Key");
		StringBuilder hex = new StringBuilder();
		for (byte b : out) {
			// Each byte becomes two upper-case hex digits, so the nine output bytes make 18
			// characters.
			hex.append(String.format("%02X", b));
		}
		assertEquals("BBF316E8D940AF0AD3", hex.toString());
	}

	@Test
	public void apiMessageEncodedThenDecodedIsTheInput() {
		RC4_Base64_encode_decode codec = new RC4_Base64_encode_decode();
		String json = "{\"ua\":\"demo@example.com\",\"up\":\"demo123\",\"plang\":\"2\"}";
		String body = codec.encode(json);
		assertEquals(json, codec.decode(body));
		assertEquals(json, codec.decode2(codec.encode2(json)));
		// The third pair takes the same key string on both sides.
		assertEquals(json, codec.decode3(codec.encode3(json, "GLOPTtt01c60b7b"), "GLOPTtt01c60b7b"));
	}
}
