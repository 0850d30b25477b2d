package com.pritevo.anycam;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.utils.RC4_Base64_encode_decode;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import glnk.Camera;

/** Steps a user takes on the gadget screens (sensors, plugs, scenes): taps on texts and dialogs, swipes, waits. */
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

	/** the shown view with exactly this text in the screen in front or its dialogs, or null */
	protected View shown(String text) {
		View v = null;
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; v == null && i >= 0; i--) {
			if (dialogs.get(i).isShowing()) {
				v = find(dialogs.get(i).getWindow().getDecorView(), text);
			}
		}
		return v != null ? v : find(front().getWindow().getDecorView(), text);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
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

	/** a view of the dialog in front */
	protected View dialogView(int id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
				return dialogs.get(i).findViewById(id);
			}
		}
		throw new AssertionError("no dialog shows " + front().getResources().getResourceEntryName(id));
	}

	protected void clickInDialog(int id) {
		dialogView(id).performClick();
		host.settle();
	}

	protected void untilShown(String text) {
		waitFor(() -> shown(text) != null);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** swipes the list row holding the text to the left and taps the menu item at index */
	protected void swipeMenu(String text, int index) {
		View v = shown(text);
		View row = v;
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		int[] at = new int[2];
		row.getLocationInWindow(at);
		int[] listAt = new int[2];
		list.getLocationInWindow(listAt);
		float y = at[1] - listAt[1] + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 60 * i, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 300, y, 0));
		host.settle();
		ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(1);
		menu.getChildAt(index).performClick();
		host.settle();
	}
}
