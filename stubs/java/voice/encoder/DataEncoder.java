package voice.encoder;

import java.nio.charset.StandardCharsets;

import glnk.Camera;

/*
 * Stand-in for the sound-wave SDK's encoder: network settings as the hex text VoicePlayer plays:
 * type 01, the SSID, a 00 byte, the password.
 */
public class DataEncoder {
	public static String encodeSSIDWiFi(String ssid, String password) {
		byte[] a = (ssid == null ? "" : ssid).getBytes(StandardCharsets.UTF_8);
		byte[] b = (password == null ? "" : password).getBytes(StandardCharsets.UTF_8);
		return "01" + Camera.hex(a) + "00" + Camera.hex(b);
	}
}
