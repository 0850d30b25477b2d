/*
 * Opens a camera's play screen and its message list. Checks that the server's alarms come ten to a
 * page, newest first, that pictures from the camera land in a cache per user and per camera and
 * open in ImageShower, and that clearing empties the server, the list and the cache. The list has
 * a header and a footer, so alarm counts are read from the wrapped adapter and the first alarm row
 * is child 1.
 */
package com.pritevo.anycam.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.PlayScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A camera's alarm history, opened from its play screen: pages by time, pictures from the camera, clear. */
public class AlarmHistoryTest extends PlayScreenTest {

	static final String GID = "tt01c60b7b";

	/** logs in, opens the camera (Front door) and taps its messages */
	void openHistory() {
		// Opens the play screen for GID through PlayScreenTest.
		open(null, GID);
		click(R.id.share);
		host.settle(3000, 30000);
		assertEquals(DeviceAlarmMessageActivity.class, front().getClass());
	}

	ListView rows() {
		return view(R.id.refreListView);
	}

	int alarmsShown() {
		// The adapter's own count would include the header and footer, so the wrapped adapter
		// gives the number of alarm rows.
		return ((HeaderViewListAdapter) rows().getAdapter()).getWrappedAdapter().getCount();
	}

	File picture(String name) {
		// For example, picture("tt01c60b7b_alarm2.jpg") is under
		// jaldezo/testalarm/<USER>/tt01c60b7b/; picture("") is that camera directory itself.
		return new File(Environment.getExternalStorageDirectory(), "jaldezo/testalarm/" + USER + "/" + GID + "/" + name);
	}

	@Test
	public void messagesListTheCamerasAlarmsNewestFirstByPagesWithPicturesFromTheCamera() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		long now = System.currentTimeMillis();
		// The alarms are dated 300 to 310 minutes ago.
		for (int i = 0; i < 11; i++) { // older than the two the camera has: 13 in all
			server.addAlarm(GID, f.format(new Date(now - (300 + i) * 60000L)), "1");
		}
		// After the additions, the server's list holds at index 1 the alarm the screen should show
		// first and at 12 the last one.
		String newest = server.device(GID).alarms.get(1).get("alarmTime").getAsString();
		String oldest = server.device(GID).alarms.get(12).get("alarmTime").getAsString();
		openHistory();
		// The first page holds 10 of the 13 alarms.
		assertEquals(10, alarmsShown());
		// Child 0 is the list's header, so child 1 is the first alarm row.
		View first = rows().getChildAt(1);
		assertEquals(newest, ((TextView) first.findViewById(R.id.time_alarm)).getText().toString());

		// the newest pictures come from the camera into the alarm cache and show in their rows
		waitFor(() -> picture("tt01c60b7b_alarm2.jpg").exists() && picture("tt01c60b7b_alarm1.jpg").exists());
		host.settle();
		ImageView pic = rows().getChildAt(1).findViewById(R.id.alarm_pic1);
		assertTrue(pic.getDrawable() instanceof BitmapDrawable);
		pic.performClick();
		host.settle();
		assertEquals(ImageShower.class, front().getClass());
		// ImageShower receives the cached file's path in the "url" extra.
		assertEquals(picture("tt01c60b7b_alarm2.jpg").getPath(), front().getIntent().getStringExtra("url"));
		front().finish();
		host.settle();

		// "Load more" brings the older page, down to the oldest
		loadMore();
		// The second page adds the 3 older alarms: 10 + 3 = 13.
		assertEquals(13, alarmsShown());
		// Scrolling to the end lays out the oldest row, so its time becomes visible text.
		rows().setSelection(13);
		host.settle();
		assertTrue(texts().contains(oldest));
		loadMore();
		// A third tap finds nothing left and shows the no-more-data toast.
		assertEquals(front().getString(R.string.no_more_his_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearDeletesTheCamerasAlarmsOnTheServerAndTheirPictures() {
		openHistory();
		waitFor(() -> picture("tt01c60b7b_alarm2.jpg").exists());
		click(R.id.titleview_right);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle(2000, 20000);
		assertTrue(server.device(GID).alarms.isEmpty());
		assertEquals(0, alarmsShown());
		// Checks that the camera's whole cache directory was removed.
		assertFalse(picture("").exists());
		assertTrue(view(R.id.tvno_newdata).isShown());
	}

	@Test
	public void aCameraWithoutAlarmsSaysSo() {
		server.device(GID).alarms.clear();
		openHistory();
		assertEquals(0, alarmsShown());
		assertTrue(view(R.id.tvno_newdata).isShown());
		assertEquals(front().getString(R.string.no_newdata), ShadowToast.getTextOfLatestToast());
	}

	/** taps the list's footer ("Load more") */
	void loadMore() {
		ListView rows = rows();
		// The footer is the adapter's last item, and getView for that position returns the footer
		// view.
		View footer = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		assertEquals(front().getString(R.string.xlistview_footer_hint_normal), ((TextView) ((android.view.ViewGroup) footer).getChildAt(0)).getText().toString());
		footer.performClick();
		host.settle(3000, 20000);
	}
}
