package voice.encoder;

import java.nio.charset.StandardCharsets;

import glnk.Camera;
import voice.decoder.DataDecoder;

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
		Camera.pair(DataDecoder.decodeString(0, text.substring(0, end).getBytes(StandardCharsets.US_ASCII)), true);
	}
}
