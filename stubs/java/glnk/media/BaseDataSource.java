package glnk.media;

/*
 * Stand-in for the camera SDK's base of what a GlnkPlayer plays: a device stream
 * (GlnkDataSource) or a cloud file (AliOSSDataSource).
 */
public abstract class BaseDataSource {
	GlnkPlayer player;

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

	void frame(String text) {
	}
}
