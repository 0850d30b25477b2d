package glnk.client.indep;

import android.content.Context;

import glnk.Camera;
import glnk.client.OnLanSearchListener;

/*
 * Stand-in for the camera SDK's client-independent LAN search: each start() is one round that
 * reports the devices on the LAN through onSearched2, then onSearchFinish.
 */
public class LanSearchIndep extends Camera.LanSearch {
	public LanSearchIndep(Context context, OnLanSearchListener listener) {
		super(listener, true);
	}
}
