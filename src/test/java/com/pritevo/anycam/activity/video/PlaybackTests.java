package com.pritevo.anycam.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pritevo.anycam.AppTest;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.views.timeline.ScalePanel;

import java.lang.reflect.Field;

import glnk.media.GlnkPlayer;

/** What the playback tests share: the way to a camera's play screen, waiting in real time, the timeline and player. */
public abstract class PlaybackTests extends AppTest {

	/** logged in, the main screen's camera list tapped at that camera: its play screen */
	protected void openCamera(String gid) {
		startLoggedIn();
		waitFor("the main screen", () -> front() instanceof MainActivity);
		ListView list = view(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (gid.equals(((DeviceInfo) list.getAdapter().getItem(i)).getDevno())) {
				list.performItemClick(null, i, i);
				host.settle();
				assertEquals(GlnkPlayActivity.class, front().getClass());
				return;
			}
		}
		fail("no " + gid + " in the camera list");
	}

	/** a field of the screen in front */
	protected Object field(String name) {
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
		throw new AssertionError("no field " + name);
	}

	/** the player of the screen's video window (the camera stand-in's stream), or null */
	protected GlnkPlayer player() {
		VideoWindow w = (VideoWindow) field("vwin");
		return w == null ? null : w.getPlayer();
	}

	protected long position() {
		GlnkPlayer p = player();
		return p == null || !p.isPlaying() ? -1 : p.getCurrentPosition();
	}

	protected ScalePanel panel() {
		return view(R.id.scalepanel);
	}

	/** waits until the timeline's file is playing, at least from position min (ms) */
	protected void waitPlaying(String fileName, long min) {
		waitFor(fileName + " playing", () -> panel().getCurrentFile() != null
				&& fileName.equals(panel().getCurrentFile().fileName) && position() >= min);
	}

	/** drags the timeline with one finger so that its red line moves to time t */
	protected void dragTimelineTo(long t) {
		ScalePanel p = panel();
		float pxPerHour = 100 * p.getResources().getDisplayMetrics().density;
		float dx = (p.mCalendar.getTimeInMillis() - t) / 3600000f * pxPerHour;
		float x = p.getWidth() / 2f, y = p.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		touch(p, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		touch(p, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		touch(p, MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	private static void touch(View v, MotionEvent e) {
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
