/*
 * Drives a camera's settings screens from the app's start through openSettings and checks each
 * change in two places: the toast the app shows and the state held by glnk Camera.get for the
 * camera. Most tests change a setting through the UI, check the saved value on the camera, then
 * reopen the screen to see the value read back. Several tests then change the camera's state
 * directly so the next save or login is refused. pickTime turns the wheels of the time dialog, and
 * summer builds a zone with daylight saving in force so the time sync can be checked.
 */
package com.pritevo.anycam.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.customview.timepicker.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import glnk.Camera;

public class CameraSettingsTest extends CameraTest {

	@Test
	public void imageFlipIsReadChangedAndReadBack() {
		openSettings("Camera", "Front door");
		// Row layout5 leads to the image settings; the wait holds until the screen is up and
		// left_layout shows, the state before the flip is on.
		click(R.id.layout5);
		waitFor("the image settings", () -> front() instanceof DeviceVideoSetActivity && view(R.id.left_layout).isShown());
		// Pressing left_layout switches the flip on; apply saves it and returns to the settings
		// list with the Settings saved toast.
		click(R.id.left_layout);
		click(R.id.apply);
		waitFor("the settings again", () -> front() instanceof DeviceSettingActivity);
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		assertTrue(Camera.get(CAM).image.optBoolean("HorizontalRotation"));
		click(R.id.layout5);
		// Reopened, the screen reads the flip back from the camera: right_layout now shows and
		// left_layout is hidden.
		waitFor("the flip read back", () -> front() instanceof DeviceVideoSetActivity && view(R.id.right_layout).isShown());
		assertFalse(view(R.id.left_layout).isShown());
	}

	@Test
	public void motionDetectionIsSwitchedOnWithSensitivityAndWeeklyTimes() throws Exception {
		openSettings("Camera", "Front door");
		click(R.id.layout2);
		untilLoaded(DeviceMotion_detecUpActivity.class);
		// The camera starts at sensitivity 3.
		assertEquals("3", this.<TextView>view(R.id.sensitive).getText().toString());
		click(R.id.left_layout);
		click(R.id.sensitive);
		// Item 3 of the sensitivity list is saved as Sensitivity 4, so the list's first item
		// stands for 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		// Hour 8 with the minute wheel untouched is stored as StartTime 080000; the end of 18:30
		// is stored as 183059, its seconds filled with 59.
		pickTime(R.id.start_mon_time, 8, -1);
		pickTime(R.id.end_mon_time, 18, 30);
		// Unticking Sunday clears IsEnable of ArmTime entry 0, while Monday's times land in entry
		// 1, so the week in ArmTime starts on Sunday.
		click(R.id.cb_sun);
		click(R.id.apply);
		waitFor("the settings again", () -> front() instanceof DeviceSettingActivity);
		assertEquals("Device configured", ShadowToast.getTextOfLatestToast());
		// The saved motion settings sit in the first entry of the camera's motion array.
		JSONObject m = Camera.get(CAM).motion.getJSONObject(0);
		assertTrue(m.getBoolean("ChannelOpen"));
		assertEquals(4, m.getInt("Sensitivity"));
		JSONArray week = m.getJSONArray("ArmTime");
		assertFalse(week.getJSONObject(0).getBoolean("IsEnable"));
		assertEquals("080000", week.getJSONObject(1).getString("StartTime"));
		assertEquals("183059", week.getJSONObject(1).getString("EndTime"));

		click(R.id.layout2);
		untilLoaded(DeviceMotion_detecUpActivity.class);
		assertTrue(view(R.id.right_layout).isShown());
		assertEquals("4", this.<TextView>view(R.id.sensitive).getText().toString());
		// Read back, the stored 080000 is shown as 08:00:00.
		assertEquals("08:00:00", this.<TextView>view(R.id.start_mon_time).getText().toString());
		assertFalse(this.<CheckBox>view(R.id.cb_sun).isChecked());

		// a camera that has lost its channel's entry refuses the settings: the screen stays for another try
		Camera.get(CAM).motion = new JSONArray();
		click(R.id.apply);
		waitFor("the refusal", () -> "Could not save the settings".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(front() instanceof DeviceMotion_detecUpActivity);
	}

	@Test
	public void timePickerStartsAtTheFieldsTimeAndKeepsTheEndAfterTheStart() {
		openSettings("Camera", "Front door");
		click(R.id.layout2);
		untilLoaded(DeviceMotion_detecUpActivity.class);
		pickTime(R.id.start_mon_time, 8, -1);
		// Only the minute wheel is turned: Tuesday's start keeps hour 0 from its own field, not
		// the 8 just picked for Monday, giving 00:30:00.
		pickTime(R.id.start_tue_time, -1, 30);
		assertEquals("00:30:00", this.<TextView>view(R.id.start_tue_time).getText().toString());
		// an end before its start: the code warns and takes the start time
		pickTime(R.id.end_time_tue, 0, 10);
		assertEquals("The end time must be after the start time", ShadowToast.getTextOfLatestToast());
		assertEquals("00:30:00", this.<TextView>view(R.id.end_time_tue).getText().toString());
	}

	@Test
	public void recordingPlanIsSwitchedOnWithSubStreamAndWeeklyTimes() throws Exception {
		openSettings("Camera", "Front door");
		click(R.id.layout3);
		untilLoaded(DevicePlaned_recordUpActivity.class);
		click(R.id.left_layout);
		// sub_stream_ll picks the sub stream, saved as StreamLvl 1.
		click(R.id.sub_stream_ll);
		// With Sunday as entry 0, Friday's start lands in entry 5 as 080000 and Saturday's 00:15
		// in entry 6 as 001500; unticking Thursday clears entry 4.
		pickTime(R.id.start_time_fri, 8, -1);
		pickTime(R.id.start_time_sat, -1, 15);
		click(R.id.cb_thu);
		click(R.id.apply);
		waitFor("the settings again", () -> front() instanceof DeviceSettingActivity);
		assertEquals("Device configured", ShadowToast.getTextOfLatestToast());
		JSONObject r = Camera.get(CAM).record.getJSONObject(0);
		assertTrue(r.getBoolean("ChannelOpen"));
		assertEquals(1, r.getInt("StreamLvl"));
		JSONArray week = r.getJSONArray("ArmTime");
		assertFalse(week.getJSONObject(4).getBoolean("IsEnable"));
		assertEquals("080000", week.getJSONObject(5).getString("StartTime"));
		assertEquals("001500", week.getJSONObject(6).getString("StartTime"));

		click(R.id.layout3);
		untilLoaded(DevicePlaned_recordUpActivity.class);
		assertTrue(view(R.id.right_layout).isShown());
		assertEquals("08:00:00", this.<TextView>view(R.id.start_time_fri).getText().toString());
		assertFalse(this.<CheckBox>view(R.id.cb_thu).isChecked());

		// An empty record array makes the camera refuse the save, as with motion detection, and
		// the plan screen stays open.
		Camera.get(CAM).record = new JSONArray();
		click(R.id.apply);
		waitFor("the refusal", () -> "Could not save the settings".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(front() instanceof DevicePlaned_recordUpActivity);
	}

	@Test
	public void sdCardShowsItsSpaceAndIsFormatted() {
		openSettings("Camera", "Front door");
		click(R.id.layout7);
		// find searches the whole window for the capacity text, so the wait ends once the card's
		// figures have reached the list row.
		waitFor("the card", () -> front() instanceof SDcardActivity && find(front().getWindow().getDecorView(),
				"Free: 12872MB, total: 30436MB") != null);
		ListView list = view(R.id.lv_sd);
		// The format button of the card's first row starts the format.
		list.getChildAt(0).findViewById(R.id.bt_SD).performClick();
		waitFor("the format", () -> "SD card formatted".equals(ShadowToast.getTextOfLatestToast()));
		// settle lets the list redraw after the toast before its row is read.
		host.settle();
		assertEquals("Free: 30436MB, total: 30436MB",
				((TextView) list.getChildAt(0).findViewById(R.id.tv_SD_capacity)).getText().toString());
		// After formatting, the free figure equals the total of 30436; the camera holds the same
		// value in sdcard[2] and has no recordings left.
		assertEquals(30436, Camera.get(CAM).sdcard[2]);
		assertTrue(Camera.get(CAM).records.isEmpty());
	}

	@Test
	public void timeSyncSendsThePhonesTimeAndZoneAfterTheConfirmation() {
		// The default zone is global to the JVM, so it is saved here and restored in finally for
		// the tests that follow.
		TimeZone phone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(summer());
			openSettings("Camera", "Front door");
			click(R.id.layout4);
			// Declining the confirmation sends nothing: the camera's zone stays 0.
			dialog().findViewById(R.id.no).performClick();
			host.settle();
			assertEquals(0, Camera.get(CAM).zone);
			click(R.id.layout4);
			dialog().findViewById(R.id.yes).performClick();
			waitFor("the sync", () -> "Settings saved".equals(ShadowToast.getTextOfLatestToast()));
			Camera c = Camera.get(CAM);
			// summer has a raw offset of 3600000 ms, one hour, plus one hour of daylight saving,
			// so zone and dst together are 3600 + 3600 = 7200 seconds, however the camera splits
			// them.
			assertEquals("the phone's offset, daylight saving in", 7200, c.zone + c.dst);
			assertEquals(0, c.clockOffset);

			// the older protection screen, which nothing starts, syncs the same way
			c.zone = 0;
			host.start(new Intent(front(), ProtectionActivity.class).putExtra("gid", CAM).putExtra("user", "admin")
					.putExtra("pswd", "123456"), -1);
			// The wait holds until the sync button is enabled before it is pressed.
			waitFor("the protection settings", () -> view(R.id.sync).isEnabled());
			click(R.id.sync);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor("the sync", () -> c.zone != 0);
			assertEquals(7200, c.zone + c.dst);
		} finally {
			TimeZone.setDefault(phone);
		}
	}

	@Test
	public void rebootAndFactoryResetAskFirst() throws Exception {
		openSettings("Camera", "Front door");
		click(R.id.layout6);
		// The toast count taken before reboot lets the No answer be checked by no new toast
		// appearing.
		int toasts = ShadowToast.shownToastCount();
		click(R.id.reboot_tv);
		dialog().findViewById(R.id.no).performClick();
		host.settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		click(R.id.reboot_tv);
		dialog().findViewById(R.id.yes).performClick();
		waitFor("the restart", () -> "Restarting…".equals(ShadowToast.getTextOfLatestToast()));

		// Setting the flip first gives the factory reset something visible to clear.
		Camera.get(CAM).image.put("HorizontalRotation", true);
		click(R.id.refactory_tv);
		dialog().findViewById(R.id.yes).performClick();
		waitFor("the reset", () -> "Resetting to factory settings…".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Camera.get(CAM).image.optBoolean("HorizontalRotation"));
	}

	@Test
	public void settingsScreensTellWhatTheCameraLacksOrRefuses() {
		openSettings("Camera", "Gateway");
		click(R.id.layout7);
		// The gateway has no card: the screen shows tv_no_sdcare along with a toast.
		waitFor("no card", () -> front() instanceof SDcardActivity && view(R.id.tv_no_sdcare).isShown());
		assertEquals("No SD card in the device", ShadowToast.getTextOfLatestToast());
		// Finishing the card screen returns to the settings list for the next row.
		front().finish();
		host.settle();

		// Changing the password held by the camera makes the app's login to it fail, so the time
		// sync is refused and the zone stays 0.
		Camera.get("gw3c9e1a44").password = "changed";
		click(R.id.layout4);
		dialog().findViewById(R.id.yes).performClick();
		waitFor("the refusal", () -> "Wrong device user name or password".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Camera.get("gw3c9e1a44").zone);
	}

	/** opens the time picker of a field, turns the hour and minute wheels (-1: left as they are), confirms */
	private void pickTime(int field, int hour, int minute) {
		click(field);
		Dialog d = dialog();
		// A negative hour or minute leaves that wheel where the dialog opened it, at the field's
		// current time.
		if (hour >= 0) {
			((WheelView) d.findViewById(R.id.hour_wheel)).setCurrentItem(hour);
		}
		if (minute >= 0) {
			((WheelView) d.findViewById(R.id.minute_wheel)).setCurrentItem(minute);
		}
		d.findViewById(R.id.yes).performClick();
		// settle lets the dialog's result reach the field before the caller reads it.
		host.settle();
	}

	/** a zone one hour east of UTC whose daylight saving (one hour more) is in force these weeks */
	private static TimeZone summer() {
		// Daylight saving starts 20 days before today and ends 20 days after, so it is in force on
		// the day the test runs.
		Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -20);
		to.add(Calendar.DAY_OF_MONTH, 20);
		// With 0 as the day of week, SimpleTimeZone takes each day as an exact day of the month,
		// with both changes at midnight (time 0); the saving is the class's default of one hour.
		return new SimpleTimeZone(3600000, "Test/Summer", from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH), 0, 0,
				to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH), 0, 0);
	}
}
