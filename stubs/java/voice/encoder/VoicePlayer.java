package voice.encoder;

import java.nio.charset.StandardCharsets;

import glnk.Camera;

/*
 * Stand-in for the sound-wave SDK's player. No sound: the pairable cameras (glnk.Camera) "hear"
 * the network settings in the text, join that network and answer with their gid.
 */
public class VoicePlayer {
	public void setFreqs(int[] freqs) {
	}

	public void play(String text, int times, int interval) {
		if (text == null || !text.startsWith("01")) {
			return;
		}
		int end = 2;
		while (end + 2 <= text.length() && !text.startsWith("00", end)) {
			end += 2;
		}
		byte[] ssid = new byte[(end - 2) / 2];
		for (int i = 0; i < ssid.length; i++) {
			ssid[i] = (byte) Integer.parseInt(text.substring(2 + 2 * i, 4 + 2 * i), 16);
		}
		Camera.pair(new String(ssid, StandardCharsets.UTF_8), true);
	}
}
