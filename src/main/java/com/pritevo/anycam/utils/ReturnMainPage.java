/*
 * Keeps a shared list of Activities so they can be finished together; getInstance creates the
 * holder and list as a pair, and killAllActivity finishes each one and resets both, so the next
 * getInstance starts empty.
 */
package com.pritevo.anycam.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ReturnMainPage {

	private static List<Activity> list = null;
	public static ReturnMainPage rmg = null;

	public static ReturnMainPage getInstance() {
		if (rmg == null && list == null) {
			rmg = new ReturnMainPage();
			list = new ArrayList<Activity>();
		}
		return rmg;
	}

	public void addActivity(Activity act) {
		if (!list.contains(act)) {
			list.add(act);
		}

	}

	public void killAllActivity() {
		for (Activity act : list) {
			if (act != null) {
				act.finish();
			}
		}
		rmg = null;
		list = null;
	}

}
