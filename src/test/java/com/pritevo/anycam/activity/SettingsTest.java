/*
 * Opens the settings from a logged-in main screen and checks three of them. The alarm-push toggle
 * sets one flag per device on the push server and Constants.isNotify. The alert type and vibrate
 * switches are checked through an alarm delivered by PushCloud.deliver, using the shadow vibrator
 * and the created media players. Clearing the alarm cache removes the pictures on external storage
 * and the AlarmInfo and FileInfo rows. Helpers reopen the settings, flip a toggle and come back,
 * so each change is seen on the next alarm.
 */
package com.pritevo.anycam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Vibrator;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.DbUtils;
import com.pritevo.anycam.AppTest;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.message.MessageActivity;
import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pushcloud.PushCloud;

/** The settings screen, from the main screen's menu. */
public class SettingsTest extends AppTest {

	Context app() {
		return RuntimeEnvironment.getApplication();
	}

	void openSettings() {
		startLoggedIn();
		menu(R.id.settings);
		assertEquals(SettingActivity.class, front().getClass());
	}

	@Test
	public void alarmPushTurnsOffAndOnForAllDevicesWithThePushServer() {
		openSettings();
		assertTrue(((ToggleButton) view(R.id.togglebutton)).isChecked());
		click(R.id.togglebutton);
		// Flags for this phone's IMEI, one per device. The same map is read again after the second
		// click without being fetched anew.
		Map<String, String> flags = server.alarmPush(GlnkApplication.IMEI);
		assertEquals(5, flags.size());
		// Off clears Constants.isNotify and sets each of the five flags to 0.
		assertFalse(Constants.isNotify);
		assertTrue(flags.toString(), flags.values().stream().allMatch("0"::equals));
		click(R.id.togglebutton);
		assertEquals(5, flags.size());
		assertTrue(flags.toString(), flags.values().stream().allMatch("1"::equals));
	}

	/** the settings from the main screen, a toggle switched there, and back */
	void switchInSettings(int toggle) {
		menu(R.id.settings);
		click(toggle);
		front().finish();
		host.settle();
	}

	void alarm() {
		// Delivers an alarm for device tt01c60b7b as the push service would. The alarm screen must
		// then come to the front.
		PushCloud.deliver(app(), "[Front door][1][Motion][20240102030405][Alarm][tt01c60b7b]");
		host.settle();
		assertEquals(MessageActivity.class, front().getClass());
	}

	@Test
	public void theAlertTypeAndTheVibrateSwitchHoldFromTheNextAlarmOn() {
		// ShadowMediaPlayer needs media info registered for the alarm sound's resource URI before
		// a player can load it; here it lasts 1000 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.pritevo.anycam/" + R.raw.alarm),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Records each created player, so the newest one tells whether the last alarm rang.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		openSettings();
		// Sound is the default alert type, and flipping the toggle selects vibration instead.
		assertFalse(((ToggleButton) view(R.id.tgbtn_notify_type)).isChecked());
		click(R.id.tgbtn_notify_type);
		front().finish();
		host.settle();
		alarm();
		Vibrator vibrator = app().getSystemService(Vibrator.class);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals("[100, 400, 100, 400, 100, 400]", Arrays.toString(shadowOf(vibrator).getPattern()));
		// In vibrate mode the alarm creates no player. caneJB dismisses the alarm and stops the
		// vibration.
		assertTrue(players.isEmpty());
		click(R.id.caneJB);
		assertFalse(shadowOf(vibrator).isVibrating());

		// back to the sound: the next alarm rings and does not vibrate
		switchInSettings(R.id.tgbtn_notify_type);
		alarm();
		assertTrue(players.get(players.size() - 1).isPlaying());
		assertFalse(shadowOf(vibrator).isVibrating());
		click(R.id.caneJB);

		// the Vibrate switch: the next alarm rings and vibrates until it is dismissed
		switchInSettings(R.id.button_vibrator);
		alarm();
		assertTrue(players.get(players.size() - 1).isPlaying());
		assertTrue(shadowOf(vibrator).isVibrating());
		click(R.id.caneJB);
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void clearingTheAlarmCacheRemovesItsPicturesAndRecords() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "jaldezo/testalarm/" + USER + "/tt01c60b7b");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "tt01c60b7b_alarm1.jpg"))) {
			// 2048 bytes, which the settings show as 2048 / 1024 = 2.00KB.
			out.write(new byte[2048]);
		}
		DbUtils db = DbUtils.create(app());
		// An alarm record and the record of its picture file, both under id 213001, for the
		// clearing to remove.
		db.save(new AlarmInfo(213001, "tt01c60b7b", "2024-01-02 03:04:05"));
		db.save(new FileInfo(213001, "tt01c60b7b_alarm1.jpg", 2, "1", 1, "", 0));
		db.close();

		openSettings();
		TextView size = view(R.id.tv_cache_amount);
		assertEquals("2.00KB", size.getText().toString());
		click(R.id.tv_cache_amount);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("0MB", size.getText().toString());
		assertFalse(dir.exists());
		db = DbUtils.create(app());
		// findAll may give null or an empty list when no rows remain, so both count as cleared.
		assertTrue(db.findAll(AlarmInfo.class) == null || db.findAll(AlarmInfo.class).isEmpty());
		assertTrue(db.findAll(FileInfo.class) == null || db.findAll(FileInfo.class).isEmpty());
		db.close();
	}
}
