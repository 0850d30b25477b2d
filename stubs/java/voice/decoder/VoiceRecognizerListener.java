package voice.decoder;

/*
 * Stand-in for the sound-wave SDK's recogniser listener: result 0 with the heard data as hex
 * text (read with DataDecoder).
 */
public interface VoiceRecognizerListener {
	void onRecognizeStart(float soundTime);

	void onRecognizeEnd(float soundTime, int result, String hexData);
}
