/*
 * Keeps one shared list of Activities so the app can finish them all at once. Screens register
 * through add, and exit calls finish on each one that is not already finishing.
 */
package com.pritevo.anycam.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 间接接管Android中 activity的容器对象
 */
public class ExitApplication {

	// 间接接管context
	private List<Activity> list = new LinkedList<Activity>();

	private static ExitApplication ea = null;

	public static ExitApplication getInstance() {
		if (ea == null) {
			ea = new ExitApplication();
		}
		return ea;
	}

	private ExitApplication() {
		super();
	}

	/**
	 * 
	 * 保存存储Activity
	 * 
	 * 
	 * @to do 需要注意存储的与推出的是同一个Activity对象，不能进行list.clear(); 只能对里面的每个单独进行操作
	 */
	public void add(Activity act) {
		// Dropping null or finishing entries before appending keeps closed screens from piling up.
		// This is the only place entries leave the list.
		for (Iterator<Activity> it = list.iterator(); it.hasNext();) {
			Activity a = it.next();
			if (a == null || a.isFinishing()) {
				it.remove();
			}
		}
		list.add(act);
	}

	/**
	 * 
	 * 退出应用程序
	 * 
	 * 
	 */
	public void exit() {
		// The list is not emptied here; finished entries are pruned on the next add.
		if (list.size() != 0) {
			for (Activity a : list) {
				if (a != null && !a.isFinishing()) {
					a.finish();
				}
			}
			for (Activity a : list) {
				if (a != null && !a.isFinishing()) {
					a.finish();
				}
			}
		}
	}
}
