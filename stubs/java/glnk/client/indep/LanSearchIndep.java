package glnk.client.indep;

import android.content.Context;

import glnk.Camera;
import glnk.client.OnLanSearchListener;

/*
 * Stand-in for the camera SDK's client-independent LAN search: each start() is one round that
 * reports the devices on the LAN through onSearched2, then onSearchFinish.
 */
public class LanSearchIndep {
	private final OnLanSearchListener listener;
	private Runnable cancel;

	public LanSearchIndep(Context context, OnLanSearchListener listener) {
		this.listener = listener;
	}

	public int start() {
		stop();
		cancel = Camera.lanSearch(listener, true);
		return 0;
	}

	public void stop() {
		if (cancel != null) {
			cancel.run();
			cancel = null;
		}
	}
}
