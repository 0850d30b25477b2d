package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.AppTest;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.utils.DialogUtil;

import org.robolectric.shadows.ShadowDialog;


/** The way from the start to a camera's edit and settings screens, and the waiting their channel answers need. */
abstract class CameraTest extends AppTest {

	static final String CAM = "tt01c60b7b";

	/** from the start to the named camera's edit screen: its row (in whichever tab lists it) swiped open, then Edit */
	Activity openEdit(String name) {
		startLoggedIn();
		waitFor("the device list", () -> front() instanceof MainActivity && row(front().getWindow().getDecorView(), name) != null);
		View row = row(front().getWindow().getDecorView(), name);
		ListView list = (ListView) row.getParent();
		float y = row.getTop() + row.getHeight() / 2f, w = list.getWidth();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
		((View) withText(row, "Edit").getParent()).performClick();
		waitFor("the device's edit screen", () -> front() instanceof DeviceEditActivity);
		return front();
	}

	/** from the start to the named camera's settings: its row swiped open, Edit, then Settings */
	Activity openSettings(String name) {
		openEdit(name);
		click(R.id.bt_setting);
		waitFor("the device's settings", () -> front() instanceof DeviceSettingActivity);
		return front();
	}

	/** the list row showing the name */
	static View row(View v, String name) {
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = ((ViewGroup) v).getChildAt(i);
			View r = v instanceof ListView ? (withText(c, name) != null ? c : null) : row(c, name);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	static TextView withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = withText(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	void untilLoaded(Class<? extends Activity> screen) {
		waitFor("the camera's settings", () -> screen.isInstance(front()) && !DialogUtil.instance().getIsShowing());
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
}
