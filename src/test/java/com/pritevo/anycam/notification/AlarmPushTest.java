/*
 * Sends alarm pushes through PushCloud.deliver after a log-in and checks which screen takes them:
 * the alarm screen with a playing tone, a dialog over the play screen when that is in front, or no
 * screen for a malformed message. It also checks the push device id sent as the account token and
 * the server's per-device alarm flags across log-in and log-out. Every MediaPlayer the app creates
 * is collected in players, and the last one is taken as the alarm tone's.
 */
package com.pritevo.anycam.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.AppTest;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.message.MessageActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.AppHost;
import pushcloud.PushCloud;

/** An alarm pushed to the phone: the alarm screen with its sound, the play screen, and on to the camera. */
public class AlarmPushTest extends AppTest {

	/**
	 * The tests read these bracketed fields back: the device name, 1, the alarm kind, a
	 * yyyyMMddHHmmss time shown as 2024-01-02  03:04:05 with two spaces, Alarm, and the camera id
	 * that the play screen gets as gid.
	 */
	static final String ALARM = "[Front door][1][Motion][20240102030405][Alarm][tt01c60b7b]";

	final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void phoneCanPlayTheAlarmTone() {
		// the phone's media player knows only the app's raw/alarm tone
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.pritevo.anycam/" + R.raw.alarm),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Runs before each test, so players holds every player created during that test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	Activity typedLogIn() {
		guide();
		click(R.id.login);
		type(R.id.username, USER);
		type(R.id.password, PASSWORD);
		click(R.id.userlogin);
		return mainScreen();
	}

	void push(String message) {
		PushCloud.deliver(RuntimeEnvironment.getApplication(), message);
		// Settles so that the screen or dialog the push opens is in front before the caller
		// asserts.
		host.settle();
	}

	@Test
	public void alarmRingsOnTheAlarmScreenAndViewOpensTheCamera() {
		typedLogIn();
		push(ALARM);
		assertEquals(MessageActivity.class, front().getClass());
		String shown = texts();
		assertTrue(shown, shown.contains("Motion") && shown.contains("2024-01-02  03:04:05") && shown.contains("Front door"));
		assertTrue(players.get(players.size() - 1).isPlaying());

		click(R.id.seeJB);
		assertEquals(GlnkPlayActivity.class, front().getClass());
		assertEquals("tt01c60b7b", ((GlnkPlayActivity) front()).gid);
		// Opening the camera stops the tone.
		assertFalse(players.get(players.size() - 1).isPlaying());
	}

	@Test
	public void alarmOfThePlayingCameraShowsOnThePlayScreen() {
		typedLogIn();
		ListView list = view(R.id.listView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.settle();
		assertEquals(GlnkPlayActivity.class, front().getClass());
		push(ALARM);
		// A push while the play screen is in front leaves that screen in place and shows a dialog
		// instead.
		assertEquals(GlnkPlayActivity.class, front().getClass());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		String shown = AppHost.visibleTexts(d.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Motion") && shown.contains("Front door"));
	}

	@Test
	public void theAutomaticLogInGivesTheServerThePushDeviceId() {
		startLoggedIn();
		assertEquals(PushCloud.getDeviceId(RuntimeEnvironment.getApplication()), server.account(USER).token);
	}

	/** the five cameras and the gateway's four 433 sensors */
	static boolean all(Map<String, String> flags, String flag) {
		// A null map, a map of another size or any differing value gives false, so the waits below
		// are met only once the server holds all nine flags with the wanted value.
		return flags != null && flags.size() == 9 && flags.values().stream().allMatch(flag::equals);
	}

	@Test
	public void logInRegistersTheDevicesForAlarmsWithThePushServerAndLogOutClosesThem() {
		typedLogIn();
		String id = PushCloud.getDeviceId(RuntimeEnvironment.getApplication());
		waitFor(() -> all(server.alarmPush(id), "1"));
		assertEquals("Log out", ((TextView) view(R.id.logout)).getText().toString());
		menu(R.id.logout);
		waitFor(() -> all(server.alarmPush(id), "0"));
	}

	@Test
	public void aMalformedPushIsDroppedAndAlarmsQueueOnTheAlarmScreen() {
		startLoggedIn();
		push("[Front door][1][Motion]"); // too few fields
		assertEquals(MainActivity.class, front().getClass());

		// A message of four fields behind an x|tt01c60b7b prefix still opens the alarm screen.
		push("x|tt01c60b7b[Front door][1][Motion][20240102030405]");
		assertEquals(MessageActivity.class, front().getClass());
		assertTrue(texts().contains("2024-01-02  03:04:05"));
		push("[Gateway][1][Door open][20240102030510][Alarm][gw3c9e1a44]");
		assertEquals(MessageActivity.class, front().getClass());
		assertTrue(texts(), texts().contains("Door open") && texts().contains("Gateway"));
		// The newer alarm shows first; each caneJB click drops the shown alarm and reveals the
		// earlier one, and the last click returns to the main screen.
		click(R.id.caneJB);
		assertEquals(MessageActivity.class, front().getClass());
		assertTrue(texts(), texts().contains("Front door") && !texts().contains("Gateway"));
		click(R.id.caneJB);
		assertEquals(MainActivity.class, front().getClass());
	}
}
