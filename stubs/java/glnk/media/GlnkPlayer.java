package glnk.media;

import glnk.Camera;

/*
 * Stand-in for the camera SDK's player: once its source streams, it shows one plain frame a
 * second on its AViewRenderer and keeps the play position (ms) until stopped or the source ends.
 * It counts as playing from start() (while it connects) until stopped or the source ends.
 * No sound; it keeps whether the app muted its speaker and microphone.
 */
public class GlnkPlayer {
	private BaseDataSource source;
	private AViewRenderer display;
	volatile boolean playing;
	private volatile boolean started, paused;
	private volatile long base, anchor;
	private volatile int gen;
	public volatile boolean speakerMute, microphoneMute;

	public void prepare() {
	}

	public void setDataSource(BaseDataSource source) {
		this.source = source;
	}

	public BaseDataSource getDataSource() {
		return source;
	}

	public void setDisplay(VideoRenderer renderer) {
		display = renderer instanceof AViewRenderer ? (AViewRenderer) renderer : null;
	}

	public void start() {
		if (source == null) {
			throw new IllegalStateException("no data source");
		}
		halt();
		started = true;
		source.player = this;
		source.open();
	}

	public void stop() {
		halt();
		if (source != null && source.player == this) {
			source.close();
		}
	}

	public void release() {
		stop();
	}

	public void pause() {
		if (playing && !paused) {
			base = position();
			paused = true;
		}
	}

	public void resume() {
		if (paused) {
			anchor = System.currentTimeMillis();
			paused = false;
		}
	}

	public boolean isPlaying() {
		return started;
	}

	public long getCurrentPosition() {
		return position();
	}

	public void LocalFileStop() {
	}

	public void setSpeakerMute(boolean mute) {
		speakerMute = mute;
	}

	public void setMicrophoneMute(boolean mute) {
		microphoneMute = mute;
	}

	/** The source streams from position pos on. */
	void play(long pos) {
		base = pos;
		anchor = System.currentTimeMillis();
		paused = false;
		playing = started = true;
		final int g = ++gen;
		Camera.post(new Runnable() {
			public void run() {
				if (g != gen || !playing) {
					return;
				}
				long pos = position();
				long end = source.end();
				if (end >= 0 && pos >= end) {
					playing = started = false;
					source.ended();
					return;
				}
				String text = source.text(pos);
				if (display != null) {
					display.draw(source.gid(), text);
				}
				source.frame(text);
				Camera.post(this, 1000);
			}
		}, 0);
	}

	void seek(long pos) {
		base = pos;
		anchor = System.currentTimeMillis();
	}

	void halt() {
		gen++;
		if (playing) {
			base = position();
		}
		playing = started = false;
	}

	private long position() {
		return paused || !playing ? base : base + System.currentTimeMillis() - anchor;
	}
}
