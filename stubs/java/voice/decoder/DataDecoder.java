package voice.decoder;

import java.nio.charset.StandardCharsets;

/*
 * Stand-in for the sound-wave SDK's decoder of heard data (hex text as bytes): the first byte is
 * the kind of information (3: a device id), the rest its text.
 */
public class DataDecoder {
	public static int decodeInfoType(byte[] hexText) {
		try {
			return Integer.parseInt(new String(hexText, 0, 2, StandardCharsets.US_ASCII), 16);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public static String decodeString(int result, byte[] hexText) {
		if (result != 0 || hexText == null || hexText.length < 2) {
			return null;
		}
		byte[] b = new byte[(hexText.length - 2) / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(new String(hexText, 2 + 2 * i, 2, StandardCharsets.US_ASCII), 16);
		}
		return new String(b, StandardCharsets.UTF_8);
	}
}
