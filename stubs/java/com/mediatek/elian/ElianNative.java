package com.mediatek.elian;

import glnk.Camera;

/*
 * Stand-in for the MediaTek smart-connection library. No radio: the pairable cameras
 * (glnk.Camera) take the SSID the start call carries and join that network.
 */
public class ElianNative {
	public static boolean LoadLib() {
		return true;
	}

	public int InitSmartConnection(String target, int sendV1, int sendV4) {
		return 0;
	}

	public int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
		Camera.pair(ssid, false);
		return 0;
	}

	public int StopSmartConnection() {
		return 0;
	}
}
