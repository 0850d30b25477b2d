package com.pritevo.anycam.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordFormActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import glnk.Camera;

/** Cloud recordings (GlnkCloudRecordPlayActivity) from a camera's play screen, against the server and the cloud stand-in. */
public class CloudRecordPlayTest extends PlaybackTests {

	static final String DOOR = "tt01c60b7b", GARAGE = "mc5b2d7e01";

	private void openCloudRecordings() {
		click(R.id.id_img_cloud_record);
		assertEquals(GlnkCloudRecordPlayActivity.class, front().getClass());
	}

	@Test
	public void theSubscriptionAndTheDaysCloudFilePlayAndReorderLeadsToThePlans() {
		Camera.Rec file = Camera.get(GARAGE).cloud.get(0);
		openCamera(GARAGE);
		// the play screen asks the server for the device's cloud storage
		waitFor("the cloud storage plan", () -> field("mRentId") != null);
		openCloudRecordings();
		waitPlaying(file.name, 0);
		assertEquals("7-day loop recording", ((TextView) view(R.id.txt_combo_content)).getText().toString());
		String until = ((TextView) view(R.id.txt_invailable_time_content)).getText().toString();
		assertTrue(until, until.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		click(R.id.txt_reorder);
		assertEquals(CloudRecordFormActivity.class, front().getClass());
		assertEquals("2", front().getIntent().getStringExtra("flag"));
		assertEquals(GARAGE, front().getIntent().getStringExtra("gid"));
		assertEquals("1", front().getIntent().getStringExtra("rentid"));
	}

	@Test
	public void anotherDayShowsOnlyThatDaysFiles() {
		Camera.Rec old = new Camera.Rec();
		old.start = Camera.day(System.currentTimeMillis()) - 15 * 3600000L;
		old.end = old.start + 30000;
		old.type = "NORMAL";
		String s = Camera.stamp().format(new Date(old.start));
		old.name = DOOR + "/" + s + "/" + Camera.stamp().format(new Date(old.end)) + "/NORMAL/" + s + ".owsp";
		Camera.get(DOOR).cloud.add(old);
		openCamera(DOOR);
		openCloudRecordings();
		waitFor("today's files", () -> panel().getCurrentFile() != null && position() >= 0);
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
	}
}
