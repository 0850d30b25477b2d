package glnk.client;

import android.content.Context;

import glnk.Camera;

/*
 * Stand-in for the camera SDK's client: the process-wide entry point. Devices added with addGID
 * have their online state (glnk.Camera) reported to the status listener: 2 online, -1 offline.
 */
public class GlnkClient {
	private static GlnkClient instance;

	public static synchronized GlnkClient getInstance() {
		if (instance == null) {
			instance = new GlnkClient();
		}
		return instance;
	}

	public static boolean supported() {
		return true;
	}

	public int init(Context context, String vendor, String date, String key, int a, int b) {
		return 0;
	}

	public void setStatusAutoUpdate(boolean auto) {
	}

	public void setAppKey(String key) {
	}

	public int start() {
		return 0;
	}

	public int addGID(String gid) {
		if (gid == null || gid.trim().length() == 0) {
			return -1;
		}
		Camera.watch(gid.trim());
		return 0;
	}

	public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener l) {
		Camera.statusListener(l);
	}

	/** Forgets the added devices and the status listener. */
	public void release() {
		Camera.unwatchAll();
	}
}
