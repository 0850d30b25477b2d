package voice.decoder;

import glnk.Camera;

/*
 * Stand-in for the sound-wave SDK's recogniser. No microphone: while started it hears what the
 * simulated cameras (glnk.Camera) answer over sound, on the "glnk" thread.
 */
public class VoiceRecognizer {
	private VoiceRecognizerListener listener;
	private final Camera.Ear ear = new Camera.Ear() {
		public void hear(String hex) {
			VoiceRecognizerListener l = listener;
			if (l != null) {
				l.onRecognizeStart(0f);
				l.onRecognizeEnd(1f, 0, hex);
			}
		}
	};

	public VoiceRecognizer(int sampleRate) {
	}

	public void setFreqs(int[] freqs) {
	}

	public void setListener(VoiceRecognizerListener l) {
		listener = l;
	}

	public void start() {
		Camera.listen(ear, true);
	}

	public void stop() {
		Camera.listen(ear, false);
	}
}
