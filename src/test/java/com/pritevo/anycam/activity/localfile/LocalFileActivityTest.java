package com.pritevo.anycam.activity.localfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.message.ImageShower;
import com.pritevo.anycam.activity.video.PlayScreenTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocalFileActivityTest extends PlayScreenTest {

	@Test
	public void savedSnapshotAndRecordingAreListedAndOpened() {
		startLoggedIn();
		openLocalFiles();
		assertTrue("nothing saved yet", shown(front(), R.id.local_file_empty));
		tap(R.id.title_back);

		openFromList(null, "tt01c60b7b");
		awaitPlaying();
		tap(R.id.ima_capture);
		tap(R.id.ima_record);
		host.settle(2000, 2000);
		tap(R.id.ima_record);
		tap(R.id.title_back);

		openLocalFiles();
		assertFalse(shown(front(), R.id.local_file_empty));
		ListView list = view(R.id.local_file_list);
		assertEquals(2, list.getCount());
		String names = text(list);
		assertTrue(names, names.contains(".png") && names.contains(".mp4") && names.contains("Front door_"));

		int picture = names.indexOf(".png") < names.indexOf(".mp4") ? 0 : 1;
		list.performItemClick(list.getChildAt(picture), picture, picture);
		host.settle(300, 2000);
		assertEquals(ImageShower.class, front().getClass());
		ImageView image = (ImageView) ((ViewGroup) front().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
		tap(image); // a tap closes the picture
		assertEquals(LocalFileActivity.class, front().getClass());

		list = view(R.id.local_file_list);
		list.performItemClick(list.getChildAt(1 - picture), 1 - picture, 1 - picture);
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/*", player.getType());
		assertEquals("content", player.getData().getScheme());
		assertNotNull(front().getContentResolver().getType(player.getData()));
	}

	/** the main menu's local files */
	private void openLocalFiles() {
		if (!shown(front(), R.id.storage)) {
			tap(R.id.title_back); // the main screen's left title button opens the menu
		}
		tap(R.id.storage);
		assertEquals(LocalFileActivity.class, front().getClass());
	}
}
