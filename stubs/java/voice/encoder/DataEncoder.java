package voice.encoder;

import java.nio.charset.StandardCharsets;

/*
 * Stand-in for the sound-wave SDK's encoder: network settings as the hex text VoicePlayer plays:
 * type 01, the SSID, a 00 byte, the password.
 */
public class DataEncoder {
	public static String encodeSSIDWiFi(String ssid, String password) {
		StringBuilder s = new StringBuilder("01");
		byte[] a = (ssid == null ? "" : ssid).getBytes(StandardCharsets.UTF_8);
		byte[] b = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
		for (byte x : a) {
			s.append(String.format("%02x", x & 0xff));
		}
		s.append("00");
		for (byte x : b) {
			s.append(String.format("%02x", x & 0xff));
		}
		return s.toString();
	}
}
