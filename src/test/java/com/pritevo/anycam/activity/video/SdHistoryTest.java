package com.pritevo.anycam.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritevo.anycam.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import glnk.Camera;

/** SD-card history (GlnkVodSearchActivity) against the camera stand-in's recordings. */
public class SdHistoryTest extends PlaybackTests {

	static final String DOOR = "tt01c60b7b", GARAGE = "mc5b2d7e01";

	/** what the play screen's history button starts for that camera */
	/** the play screen's history button, once the camera's storage card answered */
	private void openHistory(String gid) {
		openCamera(gid);
		waitFor("the history button", () -> view(R.id.history).isEnabled());
		click(R.id.history);
		assertEquals(GlnkVodSearchActivity.class, front().getClass());
	}

	private static Camera.Rec rec(String gid, int i) {
		return Camera.get(gid).records.get(i);
	}

	private static String day(int back) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -back);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
	}

	private static File[] files(String kind) {
		File[] f = new File(Environment.getExternalStorageDirectory(), "jaldezo/" + USER + "/" + kind).listFiles();
		return f == null ? new File[0] : f;
	}

	@Test
	public void todaysRecordingsPlayUnderTheCursorSeekPauseSnapAndRecord() throws Exception {
		Camera.Rec first = rec(DOOR, 0), second = rec(DOOR, 1);
		openHistory(DOOR);
		waitFor("a recording playing", () -> panel().getCurrentFile() != null && position() >= 0);
		assertEquals(day(0), ((TextView) view(R.id.textviewtime)).getText().toString());
		assertEquals(0, VersionManager.getInstance().getVersionType());
		String playing = panel().getCurrentFile().fileName;
		assertTrue(playing, playing.equals(first.name) || playing.equals(second.name));

		// dragged to five minutes into the first recording: that one plays from there
		dragTimelineTo(first.start + 300000);
		waitPlaying(first.name, 300000);
		assertTrue("position " + position(), position() < 330000);
		// dragged on within it: it seeks there
		dragTimelineTo(first.start + 480000);
		waitPlaying(first.name, 480000);
		assertTrue("position " + position(), position() < 510000);

		click(R.id.play_pause);
		long paused = position();
		Thread.sleep(1200);
		assertEquals(paused, position());
		click(R.id.play_pause);
		waitFor("playing on", () -> position() > paused + 500);

		click(R.id.ima_1);
		assertEquals(1, files("snapshot").length);
		assertTrue(files("snapshot")[0].getName().startsWith("Front door_"));

		click(R.id.ima_2);
		assertEquals(view(R.id.ima_2).getContext().getString(R.string.start_record), ShadowToast.getTextOfLatestToast());
		waitFor("frames recorded", () -> files("record").length == 1 && lines(files("record")[0]) >= 3);
		click(R.id.ima_2);
		long size = files("record")[0].length();
		Thread.sleep(1200);
		assertEquals(size, files("record")[0].length());
		assertTrue(files("record")[0].getName().endsWith(".BareStream"));
		assertTrue(Files.readAllLines(files("record")[0].toPath()).get(0).startsWith("GLNK record " + DOOR));
	}

	private static int lines(File f) {
		try {
			return Files.readAllLines(f.toPath()).size();
		} catch (Exception e) {
			return 0;
		}
	}

	@Test
	public void aChannelAndDayArePickedBeforeTheSearchAndADayWithoutRecordingsIsTold() {
		openHistory(GARAGE);
		AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
		((Spinner) options.findViewById(R.id.spn_channel)).setSelection(2);
		host.settle();
		options.findViewById(R.id.btn_sch).performClick();
		waitPlaying(rec(GARAGE, 1).name, 0);
		assertEquals("Channel 3 " + day(0), ((TextView) view(R.id.textviewtime)).getText().toString());
		assertEquals(1, ((ArrayList<?>) field("mVideoFiles")).size());

		click(R.id.textviewtime);
		options = (AlertDialog) ShadowDialog.getLatestDialog();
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
		assertEquals(first.start, panel().getCurrentFile().getStartTimeInMills());
	}
}
