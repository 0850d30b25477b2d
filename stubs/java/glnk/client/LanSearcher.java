package glnk.client;

import glnk.Camera;

/*
 * Stand-in for the camera SDK's LAN searcher: each start() is one round that reports the data
 * file's devices that are on the LAN ("lan") through onSearched, then onSearchFinish.
 */
public class LanSearcher extends Camera.LanSearch {
	public LanSearcher(GlnkClient client, OnLanSearchListener listener) {
		super(listener, false);
	}

	public void release() {
		stop();
	}
}
