package glnk.cloud;

import java.util.Arrays;

import glnk.Camera;

/*
 * Stand-in for the camera SDK's cloud file download (alarm pictures): a picture of the device
 * (glnk.Camera) with the file name on it, as JPEG: onFileLength, onFileData, onEnds(0); an unknown
 * device gives onFileLength(0) and onEnds(-1).
 */
public class AliOSSSource {
	private final AliOSSSourceCB cb;
	private String gid, path;
	private volatile int gen;

	public AliOSSSource(AliOSSSourceCB cb) {
		this.cb = cb;
	}

	public int setMetaData(String comId, String gid, String path, boolean encrypted) {
		this.gid = gid;
		this.path = path;
		return 0;
	}

	public int start() {
		final int g = ++gen;
		Camera.post(new Runnable() {
			public void run() {
				if (Camera.get(gid) == null || path == null) {
					cb.onFileLength(0);
					cb.onEnds(-1);
					return;
				}
				byte[] jpg = Camera.jpeg(gid, path.substring(path.lastIndexOf('/') + 1));
				cb.onFileLength(jpg.length);
				for (int i = 0; i < jpg.length && g == gen; i += 8192) {
					cb.onFileData(Arrays.copyOfRange(jpg, i, Math.min(jpg.length, i + 8192)));
				}
				if (g == gen) {
					cb.onEnds(0);
				}
			}
		}, 0);
		return 0;
	}

	public void stop() {
		gen++;
	}
}
