/*
 * Exercises the live-view screen (GlnkPlayActivity) for a single camera and for a multi-channel
 * camera. It covers connecting, a wrong password, paging channels in one- and four-window layouts,
 * full screen and rotation, lens buttons, snapshots and recordings with the local file list, and
 * listen, talk and stream quality. Tests set the glnk.Camera objects and the test server, then
 * read the screen through the MultiVideoView that video() returns. Touch helpers dispatch
 * MotionEvents 20 px inside the video's top-left corner and wait between gestures so the screen's
 * 300 ms double-tap window cannot join them. Each action ends with host.settle so queued UI work
 * runs before the asserts.
 */
package com.pritevo.anycam.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.localfile.LocalFileActivity;
import com.pritevo.anycam.activity.message.ImageShower;
import com.pritevo.anycam.views.DeviceChannelsView;
import com.pritevo.protocol.OWSP_StreamType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import glnk.Camera;
import host.AppHost;

public class LiveViewTest extends PlayScreenTest {

	static final String FRONT_DOOR = "tt01c60b7b", GARAGE = "mc5b2d7e01";

	@Test
	public void cameraOpenedFromTheListConnectsAndPlays() {
		GlnkPlayActivity play = open(null, FRONT_DOOR);
		awaitPlaying();
		assertTrue(texts().contains("Front door"));
		Bitmap frame = video().getFrame();
		// The camera's frames are 640 px wide, and the screen's current frame keeps that width.
		assertEquals(640, frame.getWidth());
		assertTrue(view(R.id.ima_capture).isEnabled());
		// the screen asked the camera about its storage card: playback is offered
		waitFor("playback offered", () -> view(R.id.history).isEnabled());
		assertEquals(FRONT_DOOR, play.gid);
	}

	@Test
	public void wrongDevicePasswordShowsTheMessageAndNoVideo() {
		Camera.get(FRONT_DOOR).password = "changed-on-the-device";
		open(null, FRONT_DOOR);
		waitFor("the message", () -> texts().contains(string(R.string.user_pswd_wrong)));
		// A failed login leaves no frame, and the capture and record buttons stay disabled.
		assertNull("no picture", video().getFrame());
		assertFalse(view(R.id.ima_capture).isEnabled());
		assertFalse(view(R.id.ima_record).isEnabled());
	}

	@Test
	public void channelsOfAMultiChannelCameraPageThroughOneAndFourWindows() {
		Camera.get(GARAGE).channels = 6; // the device reports more channels than the server knew
		open(null, GARAGE);
		DeviceChannelsView channels = view(R.id.ll_channel);
		// One channel button per channel reported by the device: 6, although the server knew
		// fewer.
		waitFor("six channel buttons", () -> channels.getChildCount() == 6);
		waitFor("the server learns the count", () -> "6".equals(server.device(GARAGE).channels));
		// Four-window mode plays up to four channels per page; with 6 channels, page one holds 0–3
		// and page two holds 4 and 5.
		waitFor("first page in four windows", () -> playing().equals(Set.of(0, 1, 2, 3)));
		assertTrue(((CheckBox) view(R.id.btn_change_view)).isChecked());
		// The channel buttons show which channels play: 3 is checked on page one and 4 is not.
		assertTrue(((CheckBox) channels.getChildAt(3)).isChecked());
		assertFalse(((CheckBox) channels.getChildAt(4)).isChecked());

		// A negative dx swipes left to the next page; swipe(200) goes back.
		swipe(-200);
		waitFor("second page", () -> playing().equals(Set.of(4, 5)));
		assertTrue(((CheckBox) channels.getChildAt(5)).isChecked());
		swipe(200);
		waitFor("first page again", () -> playing().equals(Set.of(0, 1, 2, 3)));

		// A double tap leaves four-window mode, and the focused window then fills the whole video
		// area.
		doubleTap();
		assertFalse(((CheckBox) view(R.id.btn_change_view)).isChecked());
		assertEquals(video().getWidth(), video().mFocusVideo.getWidth());
		// turned to landscape and upright again, "4 views" and "Play all" stand apart
		rotate(Configuration.ORIENTATION_LANDSCAPE, "+land");
		rotate(Configuration.ORIENTATION_PORTRAIT, "+port");
		// Hit rects in parent coordinates; overlapping buttons would mean the portrait layout was
		// not restored after the turn.
		Rect four = new Rect(), all = new Rect();
		view(R.id.btn_change_view).getHitRect(four);
		view(R.id.btn_play_all).getHitRect(all);
		assertFalse(four + " " + all, Rect.intersects(four, all));
		tap(R.id.btn_change_view);
		assertTrue(((CheckBox) view(R.id.btn_change_view)).isChecked());
		// Back in four windows, each window is half the video's width.
		assertEquals(video().getWidth() / 2, video().mFocusVideo.getWidth());
	}

	@Test
	public void eachPageOfFourWindowsPlaysItsOwnChannels() {
		// With 12 channels there are three full pages of four, and each swipe must move to the
		// next group of four with no overlap.
		Camera.get(GARAGE).channels = 12;
		open(null, GARAGE);
		waitFor("first page", () -> playing().equals(Set.of(0, 1, 2, 3)));
		swipe(-200);
		waitFor("second page", () -> playing().equals(Set.of(4, 5, 6, 7)));
		swipe(-200);
		waitFor("third page", () -> playing().equals(Set.of(8, 9, 10, 11)));
	}

	@Test
	public void fullScreenTurnsToLandscapeAndBack() {
		// the settings' full-screen single view is on: the picture is stretched to the whole window
		startLoggedIn();
		menu(R.id.settings);
		click(R.id.tgbtn_isfull);
		front().finish();
		host.settle();
		GlnkPlayActivity play = openFromList(null, FRONT_DOOR);
		awaitPlaying();
		// Tapping the landscape button only requests landscape; rotate then applies the
		// configuration change the way the phone would.
		tap(R.id.ima_switch_land);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
		rotate(Configuration.ORIENTATION_LANDSCAPE, "+land");
		View window = video().mFocusVideo;
		// Draws the focused window into a bitmap to see what is actually on screen.
		Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shown));
		// Compares the frame's top-left pixel with a pixel 2 px below the window's top edge, at
		// its centre; a title or bar drawn there would give a different colour.
		assertEquals("no bar above the picture", video().getFrame().getPixel(0, 0), shown.getPixel(window.getWidth() / 2, 2));
		assertFalse(view(R.id.titlebar).isShown());
		// The window must carry the FLAG_FULLSCREEN bit, which the test reads out of the flags
		// with a mask.
		assertTrue((play.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(video().isPlaying());
		host.settle(3500, 5000); // the controls hide after a while and come back on a touch
		assertFalse(view(R.id.test_ptz_p).isShown());
		touchVideo(MotionEvent.ACTION_DOWN);
		assertTrue(view(R.id.test_ptz_p).isShown());

		// back turns the screen upright before it leaves
		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back from landscape only asks for portrait; the screen stays open.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
		rotate(Configuration.ORIENTATION_PORTRAIT, "+port");
		assertTrue(view(R.id.titlebar).isShown());
		assertEquals(0, play.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void zoomFocusAndIrisMoveTheLensAndStop() {
		open(null, FRONT_DOOR);
		awaitPlaying();
		Camera cam = Camera.get(FRONT_DOOR);
		// Each pair holds a button id and the ptz value the camera must receive on a click.
		int[][] buttons = { { R.id.iv_zoom_inc, 6 }, { R.id.iv_zoom_dec, 5 }, { R.id.iv_focus_increase, 7 },
				{ R.id.iv_focus_decrease, 8 }, { R.id.iv_iris_inc, 13 }, { R.id.iv_iris_dec, 14 } };
		for (int[] b : buttons) {
			view(b[0]).performClick();
			// The resource entry name labels the failure with the button that sent the wrong
			// value.
			assertEquals(front().getResources().getResourceEntryName(b[0]), b[1], cam.ptz);
			// After a pause the screen must send 0 to stop the lens.
			host.settle(1500, 3000);
			assertEquals("stopped", 0, cam.ptz);
		}
	}

	@Test
	public void snapshotAndRecordingAreSavedAsFilesAndListedInTheLocalFiles() throws Exception {
		startLoggedIn();
		menu(R.id.storage);
		assertEquals(LocalFileActivity.class, front().getClass());
		assertTrue("nothing saved yet", shown(front(), R.id.local_file_empty));
		tap(R.id.title_back);

		openFromList(null, FRONT_DOOR);
		awaitPlaying();
		tap(R.id.ima_capture);
		File[] pictures = dir("snapshot").listFiles();
		assertEquals(1, pictures.length);
		// The snapshot name starts with the device's display name and an underscore and ends in
		// .png.
		assertTrue(pictures[0].getName().startsWith("Front door_") && pictures[0].getName().endsWith(".png"));
		assertEquals(640, BitmapFactory.decodeFile(pictures[0].getPath()).getWidth());

		tap(R.id.ima_record);
		assertTrue(video().mFocusVideo.getSource().isRecordingVideo());
		assertTrue(texts().contains("REC"));
		// Recording starts a file at once; it grows as frames arrive, hence the wait for more than
		// 200 bytes.
		File record = dir("record").listFiles()[0];
		assertTrue(record.getName().endsWith(".mp4"));
		waitFor("frames recorded", () -> record.length() > 200);
		tap(R.id.ima_record);
		assertFalse(video().mFocusVideo.getSource().isRecordingVideo());
		assertFalse(texts().contains("REC"));
		long size = record.length();
		// If recording went on after the stop, this pause would give a frame time to arrive and
		// grow the file.
		Thread.sleep(1200); // the camera sends a frame a second, in real time
		assertEquals("no more frames after stop", size, record.length());
		// Recorded files begin with a header naming the device id.
		assertTrue(new String(Files.readAllBytes(record.toPath())).startsWith("GLNK record " + FRONT_DOOR));

		// back on the main screen, the menu's local files list both and open them
		tap(R.id.title_back);
		menu(R.id.storage);
		assertFalse(shown(front(), R.id.local_file_empty));
		ListView list = view(R.id.local_file_list);
		assertEquals(2, list.getCount());
		String names = AppHost.visibleTexts(list);
		assertTrue(names, names.contains(".png") && names.contains(".mp4") && names.contains("Front door_"));

		// Works out which list row is the picture from the order of the names in the list's
		// visible text, so the test does not rely on a sort order.
		int picture = names.indexOf(".png") < names.indexOf(".mp4") ? 0 : 1;
		list.performItemClick(list.getChildAt(picture), picture, picture);
		host.settle(300, 2000);
		assertEquals(ImageShower.class, front().getClass());
		ImageView image = (ImageView) ((ViewGroup) front().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
		// The shower activity closes on a tap and returns to the local files list.
		tap(image); // a tap closes the picture
		assertEquals(LocalFileActivity.class, front().getClass());

		// Fetched again because the list is looked up in the activity now in front.
		list = view(R.id.local_file_list);
		list.performItemClick(list.getChildAt(1 - picture), 1 - picture, 1 - picture);
		// The video row does not play inside the app: it hands a content URI to another player
		// through ACTION_VIEW.
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/*", player.getType());
		assertEquals("content", player.getData().getScheme());
		assertNotNull(front().getContentResolver().getType(player.getData()));
	}

	@Test
	public void listenTalkAndStreamSwitch() {
		open(null, FRONT_DOOR);
		awaitPlaying();
		tap(R.id.ima_audio);
		// Tapping the audio button turns on listening, seen as isTracking on the source.
		assertTrue(video().getSource().isTracking());

		tap(R.id.ima_talk);
		waitFor("talking", () -> video().getSource().isTalking() && shown(front(), R.id.rela_talk));
		glnk.media.GlnkPlayer player = video().getFocusPlayer();
		// In talk mode the phone's speaker is on and its microphone muted until the hold button is
		// pressed.
		assertFalse(player.speakerMute);
		assertTrue(player.microphoneMute);
		View hold = view(R.id.img_audio_online);
		// While the button is held the two swap, so the phone does not play its own voice back.
		touch(hold, MotionEvent.ACTION_DOWN);
		assertTrue(player.speakerMute);
		assertFalse(player.microphoneMute);
		touch(hold, MotionEvent.ACTION_UP);
		// After release the state returns only after a delay, so the test settles 2.5 to 3 s
		// before checking.
		host.settle(2500, 3000);
		assertFalse(player.speakerMute);
		assertTrue(player.microphoneMute);
		tap(R.id.ima_talk);
		assertFalse(video().getSource().isTalking());
		assertFalse(shown(front(), R.id.rela_talk));

		// The stream checkbox toggles between HD (checked) and SD (unchecked) on the camera.
		tap(R.id.ima_straam);
		waitFor("HD", () -> Camera.get(FRONT_DOOR).streamMode == OWSP_StreamType.OWSP_VIEWMODE_HD);
		assertTrue(((CheckBox) view(R.id.ima_straam)).isChecked());
		tap(R.id.ima_straam);
		waitFor("SD", () -> Camera.get(FRONT_DOOR).streamMode == OWSP_StreamType.OWSP_VIEWMODE_SD);
		assertFalse(((CheckBox) view(R.id.ima_straam)).isChecked());
	}

	// ------------------------------------------------------------------ helpers

	private File dir(String kind) {
		// Files are saved under jaldezo/<userName>/<kind> on external storage, with kind
		// "snapshot" or "record".
		return new File(Environment.getExternalStorageDirectory(), "jaldezo/" + Constants.userName + "/" + kind);
	}

	private Set<Integer> playing() {
		// A TreeSet of the channels now playing; Set.equals compares only the members, so it can
		// be checked against Set.of.
		Set<Integer> channels = new TreeSet<>();
		for (SingleVideoView v : video().mAllVideoViews) {
			if (v.isPlaying()) {
				channels.add(v.getPlayingInfos().channel);
			}
		}
		return channels;
	}

	private int[] videoCorner() {
		int[] at = new int[2];
		video().getLocationOnScreen(at);
		// A point 20 px inside the video's top-left corner, in screen coordinates.
		return new int[] { at[0] + 20, at[1] + 20 };
	}

	/** the screen takes two touches within 300 ms (its own clock) as a double tap: a new gesture waits that out */
	private static void pause() {
		try {
			// 350 ms is longer than the 300 ms window, so the next gesture is not read as the
			// second tap of a double tap.
			Thread.sleep(350);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private void swipe(int dx) {
		pause();
		int[] p = videoCorner();
		// A left swipe (dx = -200) starts 250 px in and moves to +150 then +50; a right swipe (dx
		// = 200) starts at the corner and moves to +100 then +200.
		int x = dx < 0 ? p[0] + 250 : p[0];
		long t = SystemClock.uptimeMillis();
		video().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, p[1], 0));
		video().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, p[1], 0));
		video().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, p[1], 0));
		host.settle(300, 3000);
	}

	private void doubleTap() {
		pause();
		int[] p = videoCorner();
		// Two down/up pairs sent back to back, each 50 ms long, so both fall inside the 300 ms
		// window.
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			video().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
			video().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
		}
		host.settle(300, 3000);
	}

	private void touchVideo(int action) {
		int[] p = videoCorner();
		long t = SystemClock.uptimeMillis();
		video().dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0], p[1], 0));
		// A short settle is enough for a single touch to show or hide the controls.
		host.settle(100, 100);
	}

	private void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Touches 5 px inside the view's own top-left corner, in its local coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
		host.settle(100, 100);
	}
}
