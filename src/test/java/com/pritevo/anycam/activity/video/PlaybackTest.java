/*
 * Plays recordings on the timeline screens reached from a camera's play screen: the SD-card
 * history, the cloud recordings with their plan details, and an alarm's clips. Each test opens a
 * screen, moves the ScalePanel timeline with synthetic drags, and polls through waitPlaying until
 * the timeline's current file and the player's position match. The helpers read private fields of
 * the screen in front by reflection (vwin for the player, mVideoFiles, mRentId), so renaming those
 * fields breaks the tests. Snapshot and record files are checked under the user's folder on
 * external storage, and comparing a record file's size across a pause shows that recording
 * stopped.
 */
package com.pritevo.anycam.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordFormActivity;
import com.pritevo.anycam.activity.message.AlarmMediaPlay;
import com.pritevo.anycam.activity.message.DeviceAlarmMessageActivity;
import com.pritevo.anycam.views.timeline.ScalePanel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import glnk.Camera;
import glnk.media.GlnkPlayer;

/**
 * Recordings played back from a camera's play screen on the timeline: the SD-card history (GlnkVodSearchActivity)
 * against the camera stand-in, cloud recordings (GlnkCloudRecordPlayActivity) against the server and the cloud
 * stand-in, and an alarm's clips (AlarmMediaPlay) from the alarm messages.
 */
public class PlaybackTest extends PlayScreenTest {

	static final String DOOR = "tt01c60b7b", GARAGE = "mc5b2d7e01";

	/** the play screen's history button, once the camera's storage card answered */
	private void openHistory(String gid) {
		open(null, gid);
		// The history button is enabled only after the camera's storage card answered, so it is
		// awaited before the click.
		waitFor("the history button", () -> view(R.id.history).isEnabled());
		click(R.id.history);
		assertEquals(GlnkVodSearchActivity.class, front().getClass());
	}

	private static Camera.Rec rec(String gid, int i) {
		// The camera's recordings in list order; tests use 0 and 1.
		return Camera.get(gid).records.get(i);
	}

	private static String day(int back) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -back);
		// The date "back" days before today, formatted as yyyy-MM-dd, the way the screen's date
		// label shows it.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
	}

	private static File[] files(String kind) {
		File[] f = new File(Environment.getExternalStorageDirectory(), "jaldezo/" + USER + "/" + kind).listFiles();
		// listFiles returns null when the folder does not exist yet, so an empty array keeps the
		// length checks from failing with an exception.
		return f == null ? new File[0] : f;
	}

	@Test
	public void todaysRecordingsPlayUnderTheCursorSeekPauseSnapAndRecord() throws Exception {
		Camera.Rec first = rec(DOOR, 0), second = rec(DOOR, 1);
		openHistory(DOOR);
		// position() is -1 until a player is playing, so this waits for real playback.
		waitFor("a recording playing", () -> panel().getCurrentFile() != null && position() >= 0);
		assertEquals(day(0), ((TextView) view(R.id.textviewtime)).getText().toString());
		// Type 0 is the search by name that this camera uses; the recver = 1 test expects 1.
		assertEquals(0, VersionManager.getInstance().getVersionType());
		String playing = panel().getCurrentFile().fileName;
		assertTrue(playing, playing.equals(first.name) || playing.equals(second.name));

		// dragged to five minutes into the first recording: that one plays from there
		dragTimelineTo(first.start + 300000);
		// The upper bound in the next line shows that playback started near the five-minute mark
		// rather than running on from earlier.
		waitPlaying(first.name, 300000);
		assertTrue("position " + position(), position() < 330000);
		// dragged on within it: it seeks there
		dragTimelineTo(first.start + 480000);
		waitPlaying(first.name, 480000);
		assertTrue("position " + position(), position() < 510000);

		click(R.id.play_pause);
		long paused = position();
		// While paused, the position must not move over 1.2 s; after resuming it must pass the
		// paused point by more than 500 ms.
		Thread.sleep(1200);
		assertEquals(paused, position());
		click(R.id.play_pause);
		waitFor("playing on", () -> position() > paused + 500);

		click(R.id.ima_1);
		assertEquals(1, files("snapshot").length);
		assertTrue(files("snapshot")[0].getName().startsWith("Front door_"));

		click(R.id.ima_2);
		assertEquals(view(R.id.ima_2).getContext().getString(R.string.start_record), ShadowToast.getTextOfLatestToast());
		// Frames are written one per line, so three lines show the recording is running.
		waitFor("frames recorded", () -> files("record").length == 1 && lines(files("record")[0]) >= 3);
		click(R.id.ima_2);
		long size = files("record")[0].length();
		Thread.sleep(1200);
		assertEquals(size, files("record")[0].length());
		// Recorded from playback, the file keeps the .BareStream extension rather than .mp4.
		assertTrue(files("record")[0].getName().endsWith(".BareStream"));
		assertTrue(Files.readAllLines(files("record")[0].toPath()).get(0).startsWith("GLNK record " + DOOR));
	}

	private static int lines(File f) {
		try {
			// Any read error counts as 0 lines, so waitFor keeps polling until the file exists and
			// has content.
			return Files.readAllLines(f.toPath()).size();
		} catch (Exception e) {
			return 0;
		}
	}

	@Test
	public void aChannelAndDayArePickedBeforeTheSearchAndADayWithoutRecordingsIsTold() {
		openHistory(GARAGE);
		// The search options dialog opens along with the history screen.
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) options.findViewById(R.id.spn_channel)).setSelection(2);
		host.settle();
		options.findViewById(R.id.btn_sch).performClick();
		waitPlaying(rec(GARAGE, 1).name, 0);
		assertEquals("Channel 3 " + day(0), ((TextView) view(R.id.textviewtime)).getText().toString());
		// Only one recording is listed for that channel and day.
		assertEquals(1, ((ArrayList<?>) field("mVideoFiles")).size());

		click(R.id.textviewtime);
		options = (AlertDialog) ShadowDialog.getLatestDialog();
		// Choosing a date opens a DatePickerDialog; its positive button returns to the options
		// dialog, and the search runs from there.
		options.findViewById(R.id.txt_select_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -2);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		options.findViewById(R.id.btn_sch).performClick();
		String none = front().getString(R.string.fileisnull);
		waitFor("no recordings told", () -> none.equals(ShadowToast.getTextOfLatestToast()));
		// The label still names the day searched even when no file was found.
		assertEquals("Channel 1 " + day(2), ((TextView) view(R.id.textviewtime)).getText().toString());
	}

	@Test
	public void aCameraOfPlaybackVersionOneIsSearchedAndPlayedByTime() {
		Camera.get(DOOR).recver = 1;
		Camera.Rec first = rec(DOOR, 0);
		openHistory(DOOR);
		// version 1 items carry no names: the search numbers them; the first is played from its time of day
		waitPlaying("1", first.start - Camera.day(first.start));
		assertEquals(1, VersionManager.getInstance().getVersionType());
		// The timeline file's start time in milliseconds must equal the recording's own start.
		assertEquals(first.start, panel().getCurrentFile().getStartTimeInMills());
	}

	// ------------------------------------------------------------------ cloud recordings

	private void openCloudRecordings() {
		click(R.id.id_img_cloud_record);
		assertEquals(GlnkCloudRecordPlayActivity.class, front().getClass());
	}

	@Test
	public void theSubscriptionAndTheDaysCloudFilePlayAndReorderLeadsToThePlans() {
		Camera.Rec file = Camera.get(GARAGE).cloud.get(0);
		open(null, GARAGE);
		// the play screen asks the server for the device's cloud storage
		waitFor("the cloud storage plan", () -> field("mRentId") != null);
		openCloudRecordings();
		waitPlaying(file.name, 0);
		assertEquals("7-day loop recording", ((TextView) view(R.id.txt_combo_content)).getText().toString());
		String until = ((TextView) view(R.id.txt_invailable_time_content)).getText().toString();
		// The expiry is shown as date and time in yyyy-MM-dd HH:mm:ss form.
		assertTrue(until, until.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		click(R.id.txt_reorder);
		assertEquals(CloudRecordFormActivity.class, front().getClass());
		// The reorder screen receives flag "2", the gid and the plan's rentid "1" as string
		// extras.
		assertEquals("2", front().getIntent().getStringExtra("flag"));
		assertEquals(GARAGE, front().getIntent().getStringExtra("gid"));
		assertEquals("1", front().getIntent().getStringExtra("rentid"));
	}

	@Test
	public void anotherDayShowsOnlyThatDaysFiles() {
		Camera.Rec old = new Camera.Rec();
		// A 30-second file 15 hours before Camera.day(now); the dates are read back through
		// Calendar and set in the picker.
		old.start = Camera.day(System.currentTimeMillis()) - 15 * 3600000L;
		old.end = old.start + 30000;
		old.type = "NORMAL";
		String s = Camera.stamp().format(new Date(old.start));
		// The name is built from the gid, the start and end stamps, the NORMAL type and the start
		// stamp again with .owsp.
		old.name = DOOR + "/" + s + "/" + Camera.stamp().format(new Date(old.end)) + "/NORMAL/" + s + ".owsp";
		Camera.get(DOOR).cloud.add(old);
		open(null, DOOR);
		openCloudRecordings();
		waitFor("today's files", () -> panel().getCurrentFile() != null && position() >= 0);
		// Today lists two cloud files; after the date change only the added file is listed.
		assertEquals(2, ((GlnkCloudRecordPlayActivity) front()).mVideoFiles.size());

		click(R.id.textviewtime);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(old.start);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitPlaying(old.name, 0);
		ArrayList<?> files = ((GlnkCloudRecordPlayActivity) front()).mVideoFiles;
		assertEquals(1, files.size());

		// the full screen's record button records the cloud file that plays
		click(R.id.ima_fullscreen);
		// Full screen needs the landscape configuration applied before its record button is shown.
		rotate(Configuration.ORIENTATION_LANDSCAPE, "+land");
		click(R.id.record);
		waitFor("frames recorded", () -> files("record").length == 1 && lines(files("record")[0]) >= 3);
		click(R.id.record);
		// Cloud recordings are saved as .mp4, unlike the SD-card playback recording.
		assertTrue(files("record")[0].getName().endsWith(".mp4"));
	}

	// ------------------------------------------------------------------ alarm clips

	@Test
	public void theAlarmsClipsPlayOnTheTimeline() {
		// the latest alarm also recorded two clips on the camera's SD card
		Camera.Rec first = Camera.get(DOOR).records.get(0), second = Camera.get(DOOR).records.get(1);
		// The clips are added to the "file" array of the server's alarm at index 1, each with
		// fileType 1.
		JsonArray files = server.device(DOOR).alarms.get(1).getAsJsonArray("file");
		for (Camera.Rec r : new Camera.Rec[] { first, second }) {
			JsonObject f = new JsonObject();
			f.addProperty("fileName", r.name);
			f.addProperty("fileType", 1);
			files.add(f);
		}
		open(null, DOOR);
		click(R.id.share);
		assertEquals(DeviceAlarmMessageActivity.class, front().getClass());
		// The clip button appears once the alarm list has loaded a row whose clip button is shown
		// and enabled.
		waitFor("the alarm with clips", () -> clipButton() != null);
		clipButton().performClick();
		host.settle();
		assertEquals(AlarmMediaPlay.class, front().getClass());
		// The alarm player starts on the second clip and must be past 1000 ms before the drag.
		waitPlaying(second.name, 1000);

		// on the timeline, the other clip plays once dragged to
		dragTimelineTo(first.start + 60000);
		waitPlaying(first.name, 0);
	}

	private View clipButton() {
		ListView list = view(R.id.refreListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Returns the first row's clip button that is shown and enabled, or null so that
			// waitFor keeps polling.
			View v = list.getChildAt(i).findViewById(R.id.his_mv);
			if (v != null && v.isShown() && v.isEnabled()) {
				return v;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ the timeline and its player

	/** a field of the screen in front */
	private Object field(String name) {
		// Walks up from the activity's class to its superclasses, because some screens inherit the
		// field.
		for (Class<?> c = front().getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(front());
			} catch (NoSuchFieldException e) {
				// the superclass may have it
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new AssertionError("no field " + name);
	}

	/** the player of the screen's video window (the camera stand-in's stream), or null */
	private GlnkPlayer player() {
		VideoWindow w = (VideoWindow) field("vwin");
		// vwin is null until the screen has created its video window.
		return w == null ? null : w.getPlayer();
	}

	private long position() {
		GlnkPlayer p = player();
		// -1 means there is no player or it is not playing; otherwise the player's position in
		// milliseconds.
		return p == null || !p.isPlaying() ? -1 : p.getCurrentPosition();
	}

	private ScalePanel panel() {
		return view(R.id.scalepanel);
	}

	/** waits until the timeline's file is playing, at least from position min (ms) */
	private void waitPlaying(String fileName, long min) {
		// Both the file name and the minimum position must hold at the same time.
		waitFor(fileName + " playing", () -> panel().getCurrentFile() != null
				&& fileName.equals(panel().getCurrentFile().fileName) && position() >= min);
	}

	/** drags the timeline with one finger so that its red line moves to time t */
	private void dragTimelineTo(long t) {
		ScalePanel p = panel();
		// The timeline is laid out at 100 dp per hour; with density 2 that is 200 px per hour.
		float pxPerHour = 100 * p.getResources().getDisplayMetrics().density;
		// A later target gives a negative dx, a leftward drag: 30 minutes after the panel's time
		// at density 1 gives dx = -50 px.
		float dx = (p.mCalendar.getTimeInMillis() - t) / 3600000f * pxPerHour;
		float x = p.getWidth() / 2f, y = p.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down in the panel's centre, then a move and an up at the same offset, 50 ms apart.
		touch(p, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		touch(p, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		touch(p, MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	private static void touch(View v, MotionEvent e) {
		v.dispatchTouchEvent(e);
		// Each event is recycled after dispatch because MotionEvent.obtain takes it from a shared
		// pool.
		e.recycle();
	}
}
