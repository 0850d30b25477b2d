package glnk.cloud;

/*
 * Stand-in for the camera SDK's cloud download callback: length, data, then the end (0 ok).
 */
public class AliOSSSourceCB {
	public void onFileLength(int length) {
	}

	public void onFileData(byte[] data) {
	}

	public void onEnds(int result) {
	}
}
