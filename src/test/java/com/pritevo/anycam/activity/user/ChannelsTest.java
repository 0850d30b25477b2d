/*
 * Tests the tab editor, which holds two grids: the user's channels and the others. A tap moves a
 * channel to the other grid, and a long press with a move and release reorders the user's grid.
 * Texts are read through AppHost.visibleTexts and joined by commas, so a grid or the tab strip
 * compares as one string. The checks cover the main screen's tabs after leaving and the grids on
 * reopening.
 */
package com.pritevo.anycam.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pritevo.anycam.AppTest;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import host.AppHost;

/** The main screen's tab editor (its tabs follow), and the side menu's feedback page; the experience page. */
public class ChannelsTest extends AppTest {

	private static List<String> texts(View v) {
		// visibleTexts gives one line per text, and an index in this list is used as a grid child
		// index, which holds while each cell shows one text.
		return Arrays.asList(AppHost.visibleTexts(v).split("\n"));
	}

	private String tabs() {
		return AppHost.visibleTexts(view(R.id.tabs)).replace('\n', ',');
	}

	private String grid(int id) {
		return AppHost.visibleTexts(view(id)).replace('\n', ',');
	}

	/** a tap on a channel; it flies to the other grid */
	private void tap(int gridId, String name) {
		GridView grid = view(gridId);
		int i = texts(grid).indexOf(name);
		// The index serves as both the position and the id of the click.
		grid.performItemClick(grid.getChildAt(i), i, i);
		host.settle(300, 3000);
	}

	private void touch(View v, int action, View at) {
		long now = SystemClock.uptimeMillis();
		// The event is placed at the centre of the target; getLeft and getTop are relative to the
		// grid, which receives the event.
		MotionEvent e = MotionEvent.obtain(now, now, action, at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** a long press on one of my channels, then it is dragged onto another place and let go */
	private void drag(String name, int to) {
		GridView grid = view(R.id.userGridView);
		View from = grid.getChildAt(texts(grid).indexOf(name));
		touch(grid, MotionEvent.ACTION_DOWN, from);
		// Idling the main looper for 1 s lets the long-press delay pass before the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(to));
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(to));
		host.settle(300, 3000);
	}

	/** the texts of the main screen's page under the tab shown */
	private String page() {
		ViewPager pager = view(R.id.noscroll_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			// The page on screen is the child whose left edge equals the current item times the
			// pager's width: item 1 at width 1080 sits at 1080.
			if (p.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return AppHost.visibleTexts(p).replace('\n', ',');
			}
		}
		return "";
	}

	@Test
	public void myChannelsMoveAndReorderAndTheMainTabsFollow() {
		startLoggedIn();
		assertEquals("Camera,Doorbell,Baby,Pet,Fisheye,Smart Item,Scene", tabs());
		click(R.id.icon_category);
		assertEquals(ChannelActivity.class, front().getClass());

		tap(R.id.userGridView, "Doorbell");
		// Doorbell has moved from the user's grid to the others.
		assertEquals("Camera,Baby,Pet,Fisheye,Smart Item,Scene", grid(R.id.userGridView));
		assertEquals("Doorbell", grid(R.id.otherGridView));
		// Baby, second after Doorbell left, is dragged onto cell 0.
		drag("Baby", 0);
		assertEquals("Baby,Camera,Pet,Fisheye,Smart Item,Scene", grid(R.id.userGridView));

		front().onBackPressed();
		host.settle();
		assertEquals(MainActivity.class, front().getClass());
		assertEquals("Baby,Camera,Pet,Fisheye,Smart Item,Scene", tabs());
		// The first tab is now Baby, so its page lists the Nursery camera.
		assertTrue(page(), page().contains("Nursery"));
		ViewGroup strip = (ViewGroup) ((ViewGroup) view(R.id.tabs)).getChildAt(0);
		// The second tab is now Camera.
		strip.getChildAt(1).performClick();
		host.settle();
		assertTrue(page(), page().contains("Front door") && !page().contains("Nursery"));
	}

	@Test
	public void theLastChannelStaysAndTheChoiceIsKept() {
		startLoggedIn();
		click(R.id.icon_category);
		// Every channel is tapped, but the last one left, Scene, stays.
		for (String name : new String[] { "Camera", "Doorbell", "Baby", "Pet", "Fisheye", "Smart Item", "Scene" }) {
			tap(R.id.userGridView, name);
		}
		assertEquals("Scene", grid(R.id.userGridView));
		assertEquals("Camera,Doorbell,Baby,Pet,Fisheye,Smart Item", grid(R.id.otherGridView));
		// A channel taken from the others joins the end of the user's grid.
		tap(R.id.otherGridView, "Pet");
		assertEquals("Scene,Pet", grid(R.id.userGridView));
		click(R.id.title_back);
		assertEquals("Scene,Pet", tabs());

		// Reopening the editor shows the choice was kept.
		click(R.id.icon_category);
		assertEquals("Scene,Pet", grid(R.id.userGridView));
		assertEquals("Camera,Doorbell,Baby,Fisheye,Smart Item", grid(R.id.otherGridView));
	}

	@Test
	public void theMenusFeedbackPageLeadsBackAndTheExperiencePageCloses() {
		startLoggedIn();
		menu(R.id.feekback);
		assertEquals(FeedBackActivity.class, front().getClass());
		// texts() here reads the whole feedback screen.
		assertEquals("Feedback\nSend feedback to the support team of your camera vendor.", texts());
		click(R.id.title_back);
		assertEquals(MainActivity.class, front().getClass());

		// The experience page is opened directly with an intent.
		host.start(new Intent(RuntimeEnvironment.getApplication(), ExperienceActivity.class), -1);
		assertTrue(texts(), texts().startsWith("Demo\n"));
		click(R.id.title_back);
		assertEquals(MainActivity.class, front().getClass());
	}
}
