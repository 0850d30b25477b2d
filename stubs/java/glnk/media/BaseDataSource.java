package glnk.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * Stand-in for the camera SDK's base of what a GlnkPlayer plays: a device stream
 * (GlnkDataSource) or a cloud file (AliOSSDataSource). Either records what it plays to a file.
 */
public abstract class BaseDataSource {
	GlnkPlayer player;
	private FileOutputStream rec;

	/** The player started with this source. */
	abstract void open();

	/** The player stopped. */
	abstract void close();

	abstract String gid();

	/** The time written on the frame at play position pos. */
	abstract String text(long pos);

	/** The play position the stream ends at, or -1. */
	long end() {
		return -1;
	}

	void ended() {
	}

	synchronized void frame(String text) {
		if (rec != null) {
			try {
				rec.write((text + "\n").getBytes());
			} catch (IOException e) {
				stopRecordVideo();
			}
		}
	}

	public synchronized int startRecordVideo(int type, String path) {
		if (player == null || !player.isPlaying() || rec != null) {
			return -1;
		}
		try {
			File f = new File(path);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			rec = new FileOutputStream(f);
			rec.write(("GLNK record " + gid() + " type " + type + "\n").getBytes());
			return 0;
		} catch (IOException e) {
			rec = null;
			return -1;
		}
	}

	public synchronized void stopRecordVideo() {
		if (rec != null) {
			try {
				rec.close();
			} catch (IOException e) {
				// nothing to keep
			}
			rec = null;
		}
	}

	public synchronized boolean isRecordingVideo() {
		return rec != null;
	}
}
