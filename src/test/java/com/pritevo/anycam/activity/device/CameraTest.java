package com.pritevo.anycam.activity.device;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.DeviceScreens;
import com.pritevo.anycam.utils.DialogUtil;

/** The way from the start to a camera's edit and settings screens, and the waiting their channel answers need. */
abstract class CameraTest extends DeviceScreens {

	static final String CAM = "tt01c60b7b";

	/** from the start to the named camera's edit screen: its row under the tab swiped open, then Edit */
	Activity openEdit(String tab, String name) {
		startLoggedIn();
		tab(tab);
		swipeMenu(name, EDIT);
		assertEquals(DeviceEditActivity.class, front().getClass());
		return front();
	}

	/** from the start to the named camera's settings: its row swiped open, Edit, then Settings */
	Activity openSettings(String tab, String name) {
		openEdit(tab, name);
		click(R.id.bt_setting);
		waitFor("the device's settings", () -> front() instanceof DeviceSettingActivity);
		return front();
	}

	void untilLoaded(Class<? extends Activity> screen) {
		waitFor("the camera's settings", () -> screen.isInstance(front()) && !DialogUtil.instance().getIsShowing());
	}
}
