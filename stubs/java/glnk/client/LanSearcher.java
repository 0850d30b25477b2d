package glnk.client;

import glnk.Camera;

/*
 * Stand-in for the camera SDK's LAN searcher: each start() is one round that reports the data
 * file's devices that are on the LAN ("lan") through onSearched, then onSearchFinish.
 */
public class LanSearcher {
	private final OnLanSearchListener listener;
	private Runnable cancel;

	public LanSearcher(GlnkClient client, OnLanSearchListener listener) {
		this.listener = listener;
	}

	public int start() {
		stop();
		cancel = Camera.lanSearch(listener, false);
		return 0;
	}

	public void stop() {
		if (cancel != null) {
			cancel.run();
			cancel = null;
		}
	}

	public void release() {
		stop();
	}
}
