/*
 * Pager adapter for the nearby-devices screen. The size of the titles list sets the page count,
 * and each page gets its title from the same list.
 */
package com.pritevo.anycam;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pritevo.anycam.api.bean.AroundDeviceInfo;
import com.pritevo.anycam.views.AroundFragment;

import java.util.ArrayList;

/**
 * 周边设备页：每个标题一页 AroundFragment，都显示同一份设备列表
 */
public class MyPagerAdatper extends FragmentPagerAdapter {

	private ArrayList<String> titles;
	private Context context;
	private ArrayList<AroundDeviceInfo> deviceInfos;

	public MyPagerAdatper(FragmentManager fm, ArrayList<String> titles, Context context,
			ArrayList<AroundDeviceInfo> deviceInfos) {
		super(fm);
		this.titles = titles;
		this.context = context;
		this.deviceInfos = deviceInfos;
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment with the same deviceInfos reference for every position.
		// FragmentPagerAdapter calls this only when the FragmentManager does not already hold the
		// fragment for that position.
		return AroundFragment.newInstance(titles.get(position), context, deviceInfos);
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
