/*
 * Screen that lists nearby devices under a single tab, with a left sliding menu. onCreate builds
 * the menu, then passes itself to AroundPresenter as both context and view and asks it to load
 * data. The presenter answers through the IAroundView callbacks: a device list goes to initPager,
 * and a message becomes a short toast. The pager and its adapter are only created once a result
 * arrives, so until then the screen shows just the menu and layout.
 */
package com.pritevo.anycam.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.astuetz.viewpager.extensions.sample.PagerSlidingTabStrip;
import com.pritevo.anycam.IView.IAroundView;
import com.pritevo.anycam.MyPagerAdatper;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.AroundDeviceInfo;
import com.pritevo.anycam.presenter.IAroundPresenter;
import com.pritevo.anycam.presenter.impl.AroundPresenter;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class AroundDeviceListActivity extends BaseActivity implements  IAroundView{

	private SlidingMenu menu;
	private View slidemenuleftview;
	ArrayList<String> titles;
	private MyPagerAdatper adapter;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around_device_list);
		findViewById(R.id.icon_category).setVisibility(View.GONE);

		initSlidingMenu();
		IAroundPresenter presenter = new AroundPresenter(this, this);
		presenter.loadArundData();
	}

	/**
	 * The drawer opens only from a drag that starts at the screen margin, and its content is
	 * inflated from slidingmenuview.
	 */
	private void initSlidingMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		// 设置触摸屏幕的模式
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setFadeDegree(0.35f);
		/**
		 * SLIDING_WINDOW will include the Title/ActionBar in the content
		 * section of the SlidingMenu, while SLIDING_CONTENT does not.
		 */
		slidemenuleftview = LayoutInflater.from(this).inflate(
				R.layout.slidingmenuview, null);
		// set view to slidingmenu
		menu.setMenu(slidemenuleftview);
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Measured from the live display so the drawer width scales with the device.
		int screenWidth = dm.widthPixels;
		// 设置抽屉的宽度
		menu.setBehindOffset((int) (screenWidth * 0.382));
		// The behind offset is the strip of content still visible when the drawer is open: on a
		// 1080 px wide screen, 1080 * 0.382 = 412.56 truncates to 412, leaving 668 px for the
		// menu.
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
	}

	private void initPager(ArrayList<AroundDeviceInfo> deviceInfos){
		// Skipped while the activity is finishing, so a late result builds no views on a closing
		// screen.
		if (!isFinishing()) {
			tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			titles = new ArrayList<String>();
			titles.add(getString(R.string.title_around));

			tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			pager = (ViewPager) findViewById(R.id.noscroll_pager);
			// The one-entry title list and the device list are both handed to the adapter.
			adapter = new MyPagerAdatper(getSupportFragmentManager(),
					titles, this,deviceInfos);
			pager.setAdapter(adapter);
			pager.requestDisallowInterceptTouchEvent(true);
			tabs.setIndicatorColor(getResources().getColor(R.color.indicator_color_2));
			tabs.setViewPager(pager);
		}

	}

	@Override
	protected void initListener() {

	}

	@Override
	public void showLoadingAroundData() {
		
	}

	@Override
	public void showAroundResult(ArrayList list) {
		// The raw list from the presenter is passed on unchecked as AroundDeviceInfo entries, and
		// each call builds a fresh adapter.
		initPager(list);
	}

	@Override
	public void showLoadingAroundResult(String res) {
		// The application context keeps the toast from holding a reference to this activity.
		Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showLoadingAroundResult(int resId) {
		Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}
}
