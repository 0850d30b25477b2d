package com.pritevo.anycam.activity.video;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pritevo.anycam.AppTest;
import com.pritevo.anycam.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

/** The live-view screen as a user reaches it: logged in, a tab of the device list, a tap on the device's row. */
public abstract class PlayScreenTest extends AppTest {

	/** logs in and opens the device from the list under the tab, then waits until its video plays */
	protected GlnkPlayActivity open(String tab, String gid) {
		startLoggedIn();
		return openFromList(tab, gid);
	}

	protected GlnkPlayActivity openFromList(String tab, String gid) {
		if (tab != null) {
			tap(find(view(R.id.tabs), tab));
		}
		for (ListView list : lists(front().getWindow().getDecorView())) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (AppHost.visibleTexts(row).contains(gid) && onCurrentPage(list)) {
					int position = list.getFirstVisiblePosition() + i;
					list.performItemClick(row, position, list.getItemIdAtPosition(position));
					host.settle(300, 3000);
					return (GlnkPlayActivity) front();
				}
			}
		}
		throw new AssertionError("no row of " + gid + " under " + tab + " on " + front());
	}

	protected void awaitPlaying() {
		waitFor("the video plays", () -> video().isPlaying() && video().getFrame() != null
				&& !view(R.id.progressBar1).isShown() && view(R.id.ima_capture).isEnabled());
	}

	protected MultiVideoView video() {
		return view(R.id.video_window0);
	}

	/** a tap as the user makes it: only on a view that is shown and enabled */
	protected void tap(View v) {
		assertTrue("not shown: " + v, v.isShown());
		assertTrue("not enabled: " + v, v.isEnabled());
		v.performClick();
		host.settle(300, 3000);
	}

	protected void tap(int id) {
		tap(view(id));
	}

	/** the list is on the page of the device list that its tab selected */
	private static boolean onCurrentPage(View v) {
		View page = v;
		while (page.getParent() instanceof View && !(page.getParent() instanceof ViewPager)) {
			page = (View) page.getParent();
		}
		if (!(page.getParent() instanceof ViewPager)) {
			return v.isShown();
		}
		ViewPager pager = (ViewPager) page.getParent();
		return page.getLeft() == pager.getCurrentItem() * pager.getWidth();
	}

	private static List<ListView> lists(View v) {
		List<ListView> found = new ArrayList<>();
		if (v instanceof ListView) {
			found.add((ListView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				found.addAll(lists(((ViewGroup) v).getChildAt(i)));
			}
		}
		return found;
	}

	protected static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		return v != null && v.isShown();
	}

	/** the phone turned: the screen's configuration changes, which the play screens handle themselves */
	protected void rotate(int orientation, String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		Configuration c = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		c.orientation = orientation;
		host.front().configurationChange(c);
		host.settle(300, 1000);
	}
}
