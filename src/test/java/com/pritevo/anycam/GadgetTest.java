package com.pritevo.anycam;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;

import glnk.Camera;

/** Steps a user takes on the gadget screens (sensors, plugs, scenes): taps on texts, waits. */
public abstract class GadgetTest extends AppTest {

	public static final String GATEWAY = "gw3c9e1a44";

	/** logs in, opens the gateway's live view and its sensor list (the 433 icon), as the user does */
	protected void openSensorList(String user, String password) {
		startLoggedIn(user, password);
		tap("Gateway");
		waitFor(() -> front().getSharedPreferences("status", Context.MODE_PRIVATE).getInt(GATEWAY, -1) > 0);
		click(R.id.id_img_cloud_record);
		untilShown("Hall motion");
	}

	/** the sensor list the gateway was last given over its channel */
	protected static String gatewayList() {
		return new RC4_Base64_encode_decode().decode(Camera.get(GATEWAY).code433);
	}

	/** the gateway's sensor of that name on the server, or null */
	protected JsonObject sensor(String name) {
		for (JsonObject s : server.device(GATEWAY).sensors) {
			if (name.equals(s.get("senname").getAsString())) {
				return s;
			}
		}
		return null;
	}

	/** taps the text: a list row holding it is clicked as a row, anything else as itself */
	protected void tap(String text) {
		View v = shown(text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on " + front() + ":\n" + texts());
		}
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int position = list.getPositionForView(c);
				list.performItemClick(c, position, list.getItemIdAtPosition(position));
				host.settle();
				return;
			}
		}
		v.performClick();
		host.settle();
	}

	protected void untilShown(String text) {
		waitFor(() -> shown(text) != null);
	}
}
