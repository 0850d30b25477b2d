package glnk.media;

import glnk.Camera;

/*
 * Stand-in for the camera SDK's cloud recording stream: plays one of the device's cloud files
 * (glnk.Camera "cloud") from its start and reports onEnds(source, 0) at its end, or
 * onEnds(source, -1) at once when there is no such file.
 */
public class AliOSSDataSource extends BaseDataSource {
	private String gid, name;
	private volatile Camera.Rec file;
	private volatile AliOSSDataSourceListener listener;
	private volatile int gen;

	public interface AliOSSDataSourceListener {
		void onEnds(AliOSSDataSource source, int result);
	}

	public int setMetaData(String comId, String gid, String file) {
		this.gid = gid;
		this.name = file;
		return gid == null || file == null ? -1 : 0;
	}

	public void setAliOSSDataSourceListener(AliOSSDataSourceListener l) {
		listener = l;
	}

	public void stop() {
		close();
	}

	public void release() {
		close();
	}

	@Override
	void open() {
		final GlnkPlayer p = player;
		final int g = ++gen;
		Camera.post(new Runnable() {
			public void run() {
				if (g != gen) {
					return;
				}
				Camera c = Camera.get(gid);
				file = c == null || name == null ? null : c.find(c.cloud, name);
				if (file == null) {
					ended(-1);
				} else {
					p.play(0);
				}
			}
		}, 0);
	}

	@Override
	void close() {
		gen++;
		stopRecordVideo();
		if (player != null) {
			player.halt();
		}
	}

	@Override
	String gid() {
		return gid;
	}

	@Override
	String text(long pos) {
		Camera.Rec f = file;
		return f == null ? "" : Camera.clock(f.start + pos);
	}

	@Override
	long end() {
		Camera.Rec f = file;
		return f == null ? 0 : f.end - f.start;
	}

	@Override
	void ended() {
		ended(0);
	}

	private void ended(int result) {
		AliOSSDataSourceListener l = listener;
		if (l != null) {
			l.onEnds(this, result);
		}
	}
}
