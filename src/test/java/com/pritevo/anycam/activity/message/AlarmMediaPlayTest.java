package com.pritevo.anycam.activity.message;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.PlaybackTests;

import org.junit.Test;

import glnk.Camera;

/** Alarm clips (AlarmMediaPlay) from an alarm message of a camera, against the alarm server and the camera stand-in. */
public class AlarmMediaPlayTest extends PlaybackTests {

	static final String DOOR = "tt01c60b7b";

	@Test
	public void theAlarmsClipsPlayOnTheTimeline() {
		// the latest alarm also recorded two clips on the camera's SD card
		Camera.Rec first = Camera.get(DOOR).records.get(0), second = Camera.get(DOOR).records.get(1);
		JsonArray files = server.device(DOOR).alarms.get(1).getAsJsonArray("file");
		for (Camera.Rec r : new Camera.Rec[] { first, second }) {
			JsonObject f = new JsonObject();
			f.addProperty("fileName", r.name);
			f.addProperty("fileType", 1);
			files.add(f);
		}
		openCamera(DOOR);
		click(R.id.share);
		assertEquals(DeviceAlarmMessageActivity.class, front().getClass());
		waitFor("the alarm with clips", () -> clipButton() != null);
		clipButton().performClick();
		host.settle();
		assertEquals(AlarmMediaPlay.class, front().getClass());
		waitPlaying(second.name, 1000);

		// on the timeline, the other clip plays once dragged to
		dragTimelineTo(first.start + 60000);
		waitPlaying(first.name, 0);
	}

	private View clipButton() {
		ListView list = view(R.id.refreListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(R.id.his_mv);
			if (v != null && v.isShown() && v.isEnabled()) {
				return v;
			}
		}
		return null;
	}
}
