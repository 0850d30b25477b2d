/*
 * Shows the device IDs handed in through the devicelist extra, lets the user search again and add
 * one that is not yet registered. A refresh runs a DeviceDPLearnSearch when the dp extra is set,
 * and otherwise starts the LanSearcher through the Handler; LAN hits collect in the set list1 and
 * are copied into list when the search finishes. The adapter holds the same list object, so
 * changes to list show after updateStatus notifies it. Rows whose ID is already in
 * Constants.listServer have no add button; add on another row returns the ID to the caller or
 * opens DeviceAddActivity, depending on the whichfrom extra.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener,OnLanSearchListener {
	LansearchItemAdapter adapter;

	ListView listview;

	TitleBarView titlebar;

	TextView tv_count;

	private Intent intent;
	/**
	 * From the whichfrom extra; false makes the add button return the ID as an activity result,
	 * true starts DeviceAddActivity.
	 */
	boolean whichflag = false;

	private LanSearcher lanSearcher = null;

	private static final int REFRESH = 5;

	private static final int RESEARCH = 6;

	private static final int SETCOUNT = 7;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ExitApplication.getInstance().add(this);
		ReturnMainPage.getInstance().addActivity(this);
		setContentView(R.layout.layout_devicelist);
		SDKinitUtil.initGlnkSDK();
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.title_adddevice);
		initListener();
		intent = getIntent();

		// Replaces the empty list from the field initializer; the adapter below is built on this
		// same object, so later clear and add calls change what it shows.
		list = intent.getStringArrayListExtra("devicelist");
		whichflag = intent.getBooleanExtra("whichfrom", false);
		tv_count = (TextView) findViewById(R.id.device_count);
		tv_count.setText("" + list.size());
		listview = (ListView) findViewById(R.id.searchitem_listview);
		adapter = new LansearchItemAdapter(list, whichflag);
		listview.setAdapter(adapter);
		Log.v("test", list.toString());
		// The activity is the listener, so this searcher's hits and its finish come back to
		// onSearched, onSearched2 and onSearchFinish.
		lanSearcher = new LanSearcher(GlnkClient.getInstance(), this);
	}

	private void reFresh() {
		boolean dpFlag = intent.getBooleanExtra("dp", false);
		if (dpFlag) {
			list.clear();
			updateStatus();
			DeviceDPLearnSearch search = new DeviceDPLearnSearch();
			DialogUtil.instance().showLoadingDialog(this, getString(R.string.searching));
			if (list != null) {
				list.clear();
			}
			search.start();
			search.setSearchResultListener(new DeviceDPLearnSearch.OnSearchResultListener() {
				@Override
				public void SearchDPFinish(ArrayList<String> gidList) {
                    list.clear();
					for (String gid : gidList) {
						list.add(gid);
					}
					updateStatus();
					tv_count.setText("" + gidList.size());
					DialogUtil.dismissDialog();
				}
			});
		}else {
			// Both collections are emptied so a new LAN search keeps no IDs from the previous one.
			list1.clear();
			list.clear();
			updateStatus();
			// reFresh runs on the main thread, so this message is handled after count is reset
			// below and the label shows 0.
			handler.sendEmptyMessage(SETCOUNT);
			count = 0;
			// Going through the Handler starts the searcher only after the reset above has
			// finished.
			handler.sendEmptyMessage(RESEARCH);
	        DialogUtil.instance().showLoadingDialog(this, R.string.searching);
			DialogUtil.instance().showDialog();
			// The loading dialog closes after 3000 ms even if the search has not finished; REFRESH
			// also closes it.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					DialogUtil.dismissDialog();
				}
			}, 3000);
		}
	}
	
	boolean flag=false;

	int i=0;
	/**
	 * A set, so an ID reported several times, or by both onSearched and onSearched2, is kept once.
	 */
	Set<String>list1=new HashSet<String>();
	
	ArrayList<String> list=new ArrayList<String>();

	int count=0;


	/**
	 * 返回搜索完成事件
	 */
	public void onSearchFinish() {
		// Results are merged in handleMessage, so list and the adapter are only
		// changed through this activity's Handler.
		handler.sendEmptyMessage(REFRESH);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
		
			case REFRESH:
				
				// Both collections were cleared at the start of the LAN refresh, so list ends with
				// one entry per distinct ID: hits A, B, A give a count of 2.
				Iterator it = list1.iterator();
				while (it.hasNext()) {
					list.add(it.next().toString());
				}
				count = list.size();
				DialogUtil.dismissDialog();
				updateStatus();
				break;
			case SETCOUNT:
				tv_count.setText("" + count);
				break;
			case RESEARCH:
				lanSearcher.start();
				break;
			default:
				break;
			}
		}
	};

	public void onSearched(String gid, String ip) {
		
		list1.add(gid);
	}
	public void onSearched2(String gid, String ip) {
		list1.add(gid);
	}

	/**
	 * The searcher is stopped whenever the activity stops; onDestroy later releases it.
	 */
	@Override
	protected void onStop() {
		lanSearcher.stop();
		super.onStop();
	}

	protected void onDestroy() {
		lanSearcher.release();
		lanSearcher = null;
		super.onDestroy();
	}

	/**
	 * Queues a label update from count and redraws the rows from the shared list.
	 */
	private void updateStatus() {
		handler.sendEmptyMessage(SETCOUNT);
		adapter.notifyDataSetChanged();
	}
	/**
	 * 根据GID查询出设备的名称
	 */
	public String getgidname(String gid) {
		// The match ignores case; the first match's devname is returned, and the gid itself when
		// nothing matches or listServer is null.
		if (Constants.listServer != null) {
			int n = Constants.listServer.size();
			for (int i = 0; i < n; i++) {
				if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {

					gid = Constants.listServer.get(i).getDevname();
					return gid;

				}

			}
			return gid;

		}

		return gid;

	}
	/**
	 * 判断要添加的GID是否存在已有的列表里
	 */
	public boolean gidHaveAdded(String gid) {
		// Same case-insensitive match as getgidname; a null listServer counts as not added.
		if (Constants.listServer != null) {
			int n = Constants.listServer.size();
			for (int i = 0; i < n; i++) {
				if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {
					return true;
				}

			}
			return false;

		}
		return false;
	}
	
	@Override
	protected void initListener() {
			findViewById(R.id.refresh).setOnClickListener(this);
			findViewById(R.id.refreshImg).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.refreshImg:
			reFresh();
			break;
		case R.id.refresh:
			reFresh();
			break;

		default:
			break;
		}
	}

	/**
	 * 搜索到的设备适配器
	 */
	public class LansearchItemAdapter extends BaseAdapter {
		private ArrayList<String> gidlist = null;

		private boolean which = false;

		public LansearchItemAdapter(ArrayList<String> list, boolean whichfrom) {
			gidlist = list;
			which = whichfrom;
		}

		public int getCount() {
			return gidlist == null ? 0 : gidlist.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.lansearch_item_view, null);
				viewHolder = new ViewHolder(convertView);
			}
			viewHolder = (ViewHolder) convertView.getTag();
			final String gid = gidlist.get(position);
			boolean have = gidHaveAdded(gid);
			String devname = getgidname(gid);
			// Unregistered IDs get green text and an add button; registered ones get white text
			// and no button.
			if (!gidHaveAdded(gid)) {
				viewHolder.gid.setText(gid);
				viewHolder.gid.setTextColor(getResources().getColor(
						R.color.GREEN));
				viewHolder.add.setImageResource(R.drawable.add_device);
				viewHolder.add.setVisibility(View.VISIBLE);
				viewHolder.add.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// In the result case finish() hands lansearchresult back to the caller;
						// otherwise DeviceAddActivity starts with gidadd and this screen closes.
						if (!which) {
							Intent intent = new Intent();
							Log.v("test", gid);
							intent.putExtra("lansearchresult", gid);
							intent.setClass(getApplicationContext(),DeviceAddActivity.class);
							setResult(RESULT_OK, intent);
							finish();
						} else if (which) {
							Intent configintent = new Intent();
							configintent.putExtra("gidadd", gid);
							configintent.setClass(DeviceListActivity.this,
									DeviceAddActivity.class);
							startActivity(configintent);
							finish();
						}
					}
				});

			} else {

				viewHolder.gid.setText(gid);
				viewHolder.gid.setTextColor(getResources().getColor(
						R.color.background_white));
				viewHolder.add.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView iv_icon;
			TextView gid;
			ImageView add;

			public ViewHolder(View view) {
				this.iv_icon = (ImageView) view.findViewById(R.id.lefticon);
				this.gid = (TextView) view.findViewById(R.id.text);
				this.add = (ImageView) view.findViewById(R.id.righticon);
				view.setTag(this);
			}
		}
	}
}
