/*
 * Shows a device's alarm history for the past year as a paged list, 10 records at a time, and
 * fetches each alarm's pictures to local storage. MyHandler runs the flow on the main thread. A
 * count query on the thread pool leads to page queries, and their files are grouped by alarm id
 * into video and picture maps for AlarmAdapter. Device-stored pictures are pulled one at a time
 * over a GlnkChannel and cloud pictures one at a time through AliOSSSource, each finished download
 * queuing the next. isLording keeps refresh and load-more from overlapping, and the title bar can
 * delete the device's messages and the local picture folder.
 */
package com.pritevo.anycam.activity.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.presenter.PresnenterCallBack;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.pritevo.anycam.api.bean.alarm._TLV_V_DownloadRecordRequest;
import com.pritevo.anycam.api.bean.alarm._TLV_V_DownloadRecordResponse;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.presenter.impl.DelAlarmMsgPresenter;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.views.refreshlistview.XListView;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;
import com.lidroid.xutils.BitmapUtils;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.cloud.AliOSSSource;
import glnk.cloud.AliOSSSourceCB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Receives XListView's pull callbacks: onRefresh restarts paging from the count query, and
 * onLoadMore asks for the next page.
 */
public class DeviceAlarmMessageActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private static final String TAG = DeviceAlarmMessageActivity.class
			.getSimpleName();
	private BitmapUtils bitmapUtils;
	private XListView mXListView;
	private TextView tvnonewdata;

	/**
	 * mGid, mDevPwd and mDevUser come from the launching intent; the channel metadata and the
	 * local picture folder path both use them.
	 */
	private String mGid;
	private String mDevPwd;
	private String mDevUser;
	/**
	 * The last parsed download response; a length of 0 makes the TLV_T_FILEDATA branch grow the
	 * buffer chunk by chunk instead of filling a fixed one.
	 */
	private _TLV_V_DownloadRecordResponse downResp = null;
	private MyHandler handler = new MyHandler(this);
	/**
	 * Set true on the pool thread once a channel has started; while true, connectTo reuses the
	 * channel and sends the next request at once.
	 */
	private boolean isConnting;

	private AlarmAdapter mAlarmAdapter;

	/**
	 * Picture names whose location is 0, walked in order by startDownloadPng; it is rebuilt for
	 * each page and then reversed.
	 */
	private ArrayList<String> mFileInDeviceLocal = new ArrayList<String>();
	/**
	 * Picture paths keyed by the alarm id as a string; a fresh map is built per page and merged
	 * into the adapter.
	 */
	private HashMap<String, ArrayList<String>> mAlarmPicLocalFileMap = new HashMap<String, ArrayList<String>>();
	private HashMap<String, ArrayList<String>> mAlarmPicCloudFileMap = new HashMap<String, ArrayList<String>>();
	private GlnkChannel mChannel;
	private int lastAlarmInfoIndex = 0;

	/**
	 * Still null when the adapter is built, so the adapter starts with no video map until the
	 * first setVideoFilesPath.
	 */
	private HashMap<String, ArrayList<String>> mAlarmVideoFileMap;

	/**
	 * Set together with mRequestEndtime by getHistoryAlarmCount, and reused for every page so all
	 * pages query the same window.
	 */
	private String mRequestStarttime;

	/**
	 * The same list object is handed to AlarmAdapter, so rows appear as soon as this list changes
	 * and the adapter is notified.
	 */
	private ArrayList<AlarmInfo> mAlarmInfos = new ArrayList<AlarmInfo>();
	/**
	 * Holds one entry per alarm record fetched so far; its size is the paging cursor. Pool threads
	 * append to it, so every access synchronizes on it.
	 */
	private ArrayList<String> mAlarmTimeList = new ArrayList<String>();

	private String mRequestEndtime;
	private boolean isCloudRecordEnable;

	/**
	 * Type codes passed to GlnkChannel.sendData and matched in MySettingDataSource.onIOCtrl.
	 */
	final int TLV_T_DOWNLOAD_RECORD_REQ = 338;
	final int TLV_T_FILEDATA = 456;
	final int TLV_T_DOWNLOAD_FILE_EOF = 471;
	final int TLV_T_DOWNLOAD_RECORD_RSP = 339;

	/**
	 * Total from the count query; getHistoryAlarmInfo stops paging once mAlarmTimeList reaches it.
	 */
	private int mAllAlarmCount = 0;

	private HashMap<String, ArrayList<FileInfo>> mAlarmFilesInfoMap;
	private HashMap<String, ArrayList<FileInfo>> mAlarmCloudFilesInfoMap;

	/**
	 * The cloud download in progress; it is stopped before a new one starts and again in
	 * onDestroy.
	 */
	private AliOSSSource cloudPngDownload;
	/**
	 * Kept so onDestroy can close a file stream the callback still has open.
	 */
	private MyAliDataSource mAliDataSource;
	/**
	 * Created on first use and appended to by every page; getHistroyCloudPngUrl walks it one file
	 * at a time.
	 */
	private ArrayList<String> mFileInCloud;
	/**
	 * Counts full passes over mFileInDeviceLocal; it is reset per page, and after more than 2
	 * passes the device download chain stops.
	 */
	private int mMaxTryDown = 0;
	/**
	 * True while a refresh or page load is in flight. Each finishing path of getHistoryAlarmInfo
	 * clears it, and so does CODE_NO_MORE_NEWS.
	 */
	private boolean isLording = false;
	/**
	 * The device file currently requested; its name is used when saving, and its position in
	 * mFileInDeviceLocal sets where the next search starts.
	 */
	private String mDownLoadingFile;
	private int index;
	/**
	 * The cloud counterparts of mDownLoadingFile and mMaxTryDown, used only by
	 * getHistroyCloudPngUrl.
	 */
	private String mDownloadingCloudFile = null;
	private int mMaxTryCloud = 0;
	/**
	 * Collects the bytes of the current device download. Null means no download is open, and data
	 * arriving then just moves on to the next file.
	 */
	private ByteBuffer bufall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicealarm_message);
		// The Glnk SDK is initialised before connectTo can build a GlnkChannel.
		SDKinitUtil.initGlnkSDK();
		initTitleBar();
		bitmapUtils = new BitmapUtils(this.getApplicationContext());
		mGid = this.getIntent().getStringExtra("gid");
		mDevPwd = this.getIntent().getStringExtra("pwd");
		mDevUser = this.getIntent().getStringExtra("user");
		isCloudRecordEnable = this.getIntent().getBooleanExtra(
				"isCloudRecordEnable", false);
		tvnonewdata = (TextView) this.findViewById(R.id.tvno_newdata);
		initListView();

		// Loaded before the first page arrives, because getView indexes into this list.
		triggerTypes = getTriggerType();

		// Starts the chain: count query, then the first page, then the picture downloads.
		handler.sendEmptyMessage(handler.CODE_GET_ALARM_COUNT);
	}

	private List<String> triggerTypes;

	@Override
	protected void initListener() {

	}

	private void initListView() {
		mXListView = (XListView) findViewById(R.id.refreListView);
		mXListView.setPullLoadEnable(true);
		// Shows the loading footer while the first count query runs.
		mXListView.startLoadMore();
		mXListView.setPullRefreshEnable(true);
		mXListView.setXListViewListener(this);

		// mAlarmVideoFileMap is still null here; the real maps arrive later through the setters.
		mAlarmAdapter = new AlarmAdapter(mAlarmVideoFileMap, mAlarmInfos);
		mXListView.setAdapter(mAlarmAdapter);
	}

	@Override
	public void onRefresh() {
		// A load is already running, so only the refresh header is closed.
		if (isLording) {
			handler.sendEmptyMessageDelayed(handler.CODE_STOP_REFRESH, 0);
		} else {
			// Stops the device channel before the lists are cleared, so a running download does
			// not keep filling a list that is being reset.
			handler.sendEmptyMessage(handler.CODE_STOP_CONNECt);
			isLording = true;

			// Emptying the fetched list resets the paging cursor, so the next page is counted from
			// the newest end again.
			synchronized (mAlarmTimeList) {
				mAlarmTimeList.clear();
			}
			mAlarmPicLocalFileMap.clear();
			mAlarmInfos.clear();
			mAlarmAdapter.notifyDataSetChanged();

			// Day of month and 12-hour time, used only for the header's last-refresh label.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("dd hh:mm:ss",
					Locale.getDefault());

			mXListView.setRefreshTime(sDateFormat.format(Calendar.getInstance()
					.getTime()));

			handler.sendEmptyMessage(handler.CODE_GET_ALARM_COUNT);
		}
	}

	@Override
	public void onLoadMore() {
		if (isLording) {
			handler.sendEmptyMessageDelayed(handler.CODE_STOP_LOAMORE, 0);
		} else {
			// Clears the device queue before the next page rebuilds it.
			mFileInDeviceLocal.clear();
			isLording = true;
			SimpleDateFormat sDateFormat = new SimpleDateFormat("dd hh:mm:ss",
					Locale.getDefault());
			mXListView.setRefreshTime(sDateFormat.format(Calendar.getInstance()
					.getTime()));

			int size;
			synchronized (mAlarmTimeList) {
				size = mAlarmTimeList.size();
			}
			// The current size goes in arg1; the handler uses a non-zero arg1 only to schedule
			// hiding the footer, since getHistoryAlarmInfo computes its own start.
			handler.sendMessage(handler.obtainMessage(
					handler.CODE_GET_ALARM_FILES, size, 0));

			// Hides the footer after 3 s even if the page never returns.
			handler.sendEmptyMessageDelayed(handler.CODE_STOP_LOAMORE, 3 * 1000);
		}
	}

	/**
	 * A static handler that holds only a weak reference, so queued messages do not keep a closed
	 * activity alive; messages that arrive after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<DeviceAlarmMessageActivity> mActivity;
		/**
		 * Values for Message.what; every message is handled on the main thread.
		 */
		final int CODE_DOWN_PNG = 0x01;
		final int CODE_GET_ALARM_COUNT = 0x02;
		final int CODE_GET_ALARM_FILES = 0x03;
		final int CODE_NO_MORE_NEWS = 0x04;
		final int CODE_ON_LOADING = 0x05;
		final int CODE_STOP_LOAMORE = 0x06;
		final int CODE_STOP_REFRESH = 0x07;
		final int CODE_SEND_DOWN = 0x08;
		final int CODE_CONNECT = 0x09;
		final int CODE_DOWN_CLOUD_PNG = 0x0a;
		final int CODE_STOP_CONNECt = 0x0b;

		public MyHandler(DeviceAlarmMessageActivity activity) {
			mActivity = new WeakReference<DeviceAlarmMessageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DeviceAlarmMessageActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case CODE_DOWN_PNG:
					activity.startDownloadPng();
					break;
				case CODE_GET_ALARM_COUNT: {
					activity.tvnonewdata.setVisibility(View.GONE);
					activity.getHistoryAlarmCount();
					// The refresh header always closes 3 s after the count query starts, whatever
					// its result.
					sendEmptyMessageDelayed(CODE_STOP_REFRESH, 3000);
				}

					break;
				case CODE_GET_ALARM_FILES:
					activity.getHistoryAlarmInfo(msg.arg1);
					// arg1 is 0 for the first page sent from the count query.
					if (msg.arg1 != 0) {
						sendEmptyMessageDelayed(CODE_STOP_LOAMORE, 3000);
					}
					break;
				case CODE_NO_MORE_NEWS: {
					// No alarms at all: load-more is switched off and the empty-state text is
					// shown.
					activity.isLording = false;
					activity.mXListView.setPullLoadEnable(false);
					Toast.makeText(activity, R.string.no_newdata,
							Toast.LENGTH_LONG).show();
					activity.tvnonewdata.setVisibility(View.VISIBLE);
				}

					break;
				case CODE_ON_LOADING:
					Toast.makeText(activity, R.string.onload,
							Toast.LENGTH_LONG).show();
					break;
				case CODE_STOP_LOAMORE:
					activity.mXListView.stopLoadMore();
					break;
				case CODE_STOP_REFRESH:
					activity.mXListView.stopRefresh();
					break;
				case CODE_SEND_DOWN:
					// Asks the open channel for the file chosen by startDownloadPng.
					activity.sendname(activity.mDownLoadingFile);
					break;

				case CODE_CONNECT:
					activity.connectTo();
					break;
				case CODE_DOWN_CLOUD_PNG:
					// Starts the next cloud download and refreshes the list, so pictures saved in
					// the meantime show up.
					activity.getHistroyCloudPngUrl();
					activity.mAlarmAdapter.notifyDataSetChanged();
					break;
				case CODE_STOP_CONNECt:
					activity.stop();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * If a channel is open, the request goes out at once. Otherwise a new channel starts on the
	 * pool thread, and onAuthorized sends the request once the result is 1.
	 */
	private void connectTo() {

		if (isConnting) {
			handler.sendEmptyMessage(handler.CODE_SEND_DOWN);
		} else {
			// Only logged; the channel is still built with whatever values are present.
			if (mDevPwd == null || mDevUser == null || mGid == null) {
				Log.e(TAG, "gid or pwd or user is null");
			}
			Log.d(TAG, "gid = " + mGid);

			MyThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// Closes any previous channel before replacing it.
					stop();
					mChannel = new GlnkChannel(new MySettingDataSource());

					mChannel.setMetaData(mGid, mDevUser, mDevPwd, 0, 3, 0);
					if (mChannel != null) {
						mChannel.start();
						isConnting = true;
					}
				}
			});

		}
	}

	/**
	 * Called from the main thread through the handler and from the pool thread in connectTo;
	 * clearing isConnting makes the next connectTo open a new channel.
	 */
	private void stop() {
		if (mChannel != null) {
			mChannel.stop();
			if (mChannel != null) {
			}
			mChannel = null;
			isConnting = false;
		}
	}

	/**
	 * Serializes the file name into a download request and sends it with the request type code;
	 * the reply arrives in onIOCtrl.
	 */
	public void sendname(String filename) {
		if (mChannel != null && filename != null) {
			// Stays 1 if serialization throws; the result is only logged.
			int rs = 1;
			try {
				rs = mChannel.sendData(TLV_T_DOWNLOAD_RECORD_REQ,
						new _TLV_V_DownloadRecordRequest().serialize(filename));
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.v("test", "rs---------------------------->" + rs);

		}

	}

	/**
	 * Channel callbacks with two receive paths, onDownloadResp/Data/EOF and onIOCtrl with TLV
	 * types. Both fill bufall and at the end save the picture under the last path segment of
	 * mDownLoadingFile, then queue CODE_DOWN_PNG.
	 */
	class MySettingDataSource extends DataSourceListener2 {
		/**
		 * Running byte count for a download of unknown size; it is reset on each response and at
		 * EOF.
		 */
		private int length;

		@Override
		public void onAuthorized(int result) {
			super.onAuthorized(result);
			Log.v("test", result + "---onAuthorized------>");
			try {
				// Any result other than 1 only shows a fixed toast; 1 sends the download request
				// through the handler.
				if (result != 1) {
					Toast.makeText(getApplicationContext(),
							"\u9a8c\u8bc1\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6\u6570\u636e",
							Toast.LENGTH_SHORT).show();
				} else if (result == 1) {
					handler.sendEmptyMessage(handler.CODE_SEND_DOWN);
				}
			} catch (Exception e) {

			}

		}

		@Override
		protected void onDownloadResp(int result, int filesize) {
			// A failed response skips to the next file; a good one allocates a buffer of exactly
			// the announced size.
			if (result != 1) {
				Log.v(TAG, "onDownloadResp");
				handler.sendEmptyMessage(handler.CODE_DOWN_PNG);

			} else {
				if (filesize > 300 * 1024) {
					bufall = ByteBuffer.allocate(filesize);
				} else {
					bufall = ByteBuffer.allocate(filesize);
				}
			}
		}

		@Override
		protected void onDownloadData(byte[] data) {
			Log.v(TAG, "onDownloadData");

			if (bufall == null) {
				handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
				return;
			}
			try {
				// ByteBuffer.put throws without writing when the chunk exceeds the remaining
				// capacity, and the empty catch drops that chunk.
				bufall.put(data);
			} catch (java.lang.Exception e) {

			}

		}

		@Override
		protected void onDownloadEOF(int finalsize) {

			if (bufall != null) {
				if (bufall != null) {
					Log.v(TAG, "onDownloadEOF");

					// The whole backing array is decoded; Bytes2Bimap gives null for an empty
					// array.
					saveBitmaptoPng.savePicFile(getApplicationContext(),
							Bytes2Bimap(bufall.array()),
							getFileNameNoEx(mDownLoadingFile), Constants.userName, mGid);
				}

				bufall.clear();
				bufall = null;
				// This path closes the channel after each file and opens a new one for the next
				// file 500 ms later.
				handler.sendEmptyMessage(handler.CODE_STOP_CONNECt);
				handler.sendEmptyMessageDelayed(handler.CODE_DOWN_PNG, 500);

			}

		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			Log.v("test", "-------> onConnected");

		}

		@Override
		public void onReConnecting() {
			Log.v("test", "-------> onReConnecting");
		}

		public void onRecvDevRecVersion(int version, int devVersion) {
		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {

		}

		@Override
		public void onPermision(int permission) {

		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			Log.v("test", "in the onIOCtrl");
			switch (type) {
			// Parses the reply to sendname; a result other than 1 moves on to the next file.
			case TLV_T_DOWNLOAD_RECORD_RSP:
				length = 0;
				Log.v("filt test",
						"filt test in the TLV_T_DOWNLOAD_RECORD_RSP------>");
				try {
					downResp = _TLV_V_DownloadRecordResponse.deserialize(data,
							0);
				} catch (IOException e) {

					e.printStackTrace();
				}

				Log.v(TAG, "downResp.result------>" + downResp.result);
				Log.v(TAG, "downResp.length------>" + downResp.length);
				if (downResp.result != 1) {
					Log.v("test",
							"i am in the downResp.result != 1 afterr the getstarted");
					handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
					return;
				}
				System.out.println("downResp.length " + downResp.length);
				// A length of 0 gives an empty buffer that the TLV_T_FILEDATA branch grows; any
				// other length gives a fixed buffer.
				if (downResp.length > 300 * 1024) {
					Log.v(TAG, "downResp.length------>more than 100k");
					bufall = ByteBuffer.allocate(downResp.length);
				} else if (downResp.length == 0) {
					bufall = ByteBuffer.allocate(downResp.length);
				} else {
					bufall = ByteBuffer.allocate(downResp.length);
				}
				break;
			case TLV_T_FILEDATA:
				Log.v("filt test",
						"filt test in the TLV_T_FILEDATA------> date.length"
								+ data.length);
				if (bufall == null) {
					handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
					return;
				}
				try {
					// Example with unknown size: chunks of 1000 then 500 bytes give buffers of
					// 1000 and then 1500 bytes, each time copying the old array and appending the
					// chunk. Past 300 * 1024 = 307200 bytes the file is abandoned.
					if (downResp.length == 0) {
						// Size unknown: grow the buffer chunk by chunk, up to 300 KB
						length = length + data.length;
						if (length > 300 * 1024) {
							handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
							return;
						}
						ByteBuffer bufalltemp = ByteBuffer.allocate(length);
						bufalltemp.put(bufall.array());
						bufalltemp.put(data);
						bufall = ByteBuffer.allocate(length);
						bufall.put(bufalltemp.array());
						bufalltemp.clear();
						bufalltemp = null;
					} else {
						// With a known length, chunks go straight in, and any overflow is dropped
						// by the empty catch.
						bufall.put(data);
					}
				} catch (java.lang.Exception e) {
				}
				break;
			case TLV_T_DOWNLOAD_FILE_EOF:
				length = 0;
				Log.v("filt test",
						"filt test in the TLV_T_DOWNLOAD_FILE_EOF----before the savebitmap-->");
				if (bufall == null) {
					return;
				}
				if (bufall != null) {
					// Saves the collected bytes under the last path segment of the requested name.
					saveBitmaptoPng.savePicFile(getApplicationContext(),
							Bytes2Bimap(bufall.array()),
							getFileNameNoEx(mDownLoadingFile), Constants.userName, mGid);
				}
				bufall.clear();
				bufall = null;
				Log.v("filt test",
						"filt test in the TLV_T_DOWNLOAD_FILE_EOF------>");
				// Unlike onDownloadEOF, the channel stays open here, so connectTo finds isConnting
				// true and reuses it for the next file.
				handler.sendEmptyMessageDelayed(handler.CODE_DOWN_PNG, 300);
				break;

			}

			// The base class still sees every message after the local handling.
			super.onIOCtrl(type, data);
		}

		@Override
		public void onDisconnected(int errcode) {
		}

		@Override
		public void onConnecting() {
		}

	}

	/**
	 * Queries the number of alarms of the past year.
	 */
	private void getHistoryAlarmCount() {
		// Restarts paging from nothing each time the count is taken.
		synchronized (mAlarmTimeList) {
			mAlarmTimeList.clear();
		}
		if (mGid == null) {
			Log.e(TAG, "mGid == null");
			return;
		}

		// The window ends now and starts at the same moment one calendar year earlier, formatted
		// with the English locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		Calendar calendar = Calendar.getInstance();
		mRequestEndtime = dateFormat.format(calendar.getTime());
		calendar.add(Calendar.YEAR, -1);
		mRequestStarttime = dateFormat.format(calendar.getTime());
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Network call, made on the pool thread.
				mAllAlarmCount = returnCodeResolve.getHistoryAlarmCount(1,
						mGid, mRequestStarttime, mRequestEndtime,
						DeviceAlarmMessageActivity.this);

				if (mAllAlarmCount < 1) {
					handler.sendEmptyMessage(handler.CODE_NO_MORE_NEWS);
					mMaxTryDown = 0;
				} else {
					// Here the 0 becomes the message object, so arg1 keeps its default of 0 and
					// this counts as the first page.
					handler.sendMessage(handler.obtainMessage(
							handler.CODE_GET_ALARM_FILES, 0));
				}
			}
		});
	}

	/**
	 * Loads the next page (up to 10) of alarm records and their files.
	 * 
	 * @param startIndex
	 */
	private void getHistoryAlarmInfo(int startIndex) {
		final int alarmtimeSize;
		synchronized (mAlarmTimeList) {
			alarmtimeSize = mAlarmTimeList.size();
		}

		// Everything is fetched: loading ends and load-more is switched off.
		if (alarmtimeSize >= mAllAlarmCount) {
			isLording = false;
			Toast.makeText(getApplicationContext(), R.string.no_more_his_data,
					Toast.LENGTH_SHORT).show();
			mXListView.setPullLoadEnable(false);
			handler.sendEmptyMessage(handler.CODE_STOP_LOAMORE);
		} else {
			int limit = 0;
			if (mAllAlarmCount - alarmtimeSize > 10) {
				limit = 10;
			} else {
				limit = mAllAlarmCount - alarmtimeSize;
			}
			// Pages are counted back from the total. Example with 25 alarms: first start 15, limit
			// 10; then start 5, limit 10; then start 0, limit 5.
			final int startIndexTmp = mAllAlarmCount - alarmtimeSize - limit;
			final int limitTmp = limit;

			MyThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					ArrayList<AlarmInfo> AlarmInfos = returnCodeResolve
							.getHistoryAlarmInfos(1, mGid, mRequestStarttime,
									mRequestEndtime, startIndexTmp, limitTmp);
					// A null reply ends the load silently; the footer is hidden by the delayed
					// message.
					if (AlarmInfos == null) {
						isLording = false;
						return;
					} else {
						ArrayList<Long> allAlarmIds = new ArrayList<Long>();
						synchronized (mAlarmTimeList) {
							// Times are added before any file lookup, so the cursor moves even if
							// the file query later fails.
							for (int i = 0; i < AlarmInfos.size(); i++) {
								allAlarmIds.add(AlarmInfos.get(i).getAlarmId());
								mAlarmTimeList.add(""
										+ AlarmInfos.get(i).getAlarmTime());
							}
						}

						if (allAlarmIds.size() < 1) {
							isLording = false;
							return;
						}

						// Newest alarms first
						try {
							// Newest first: a later time compares as smaller. A parse failure
							// counts the pair as equal.
							Collections.sort(AlarmInfos,
									new Comparator<AlarmInfo>() {
										@Override
										public int compare(AlarmInfo a1,
												AlarmInfo a2) {
											String lhs = a1.getAlarmTime();
											String rhs = a2.getAlarmTime();
											SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss",
													Locale.getDefault());
											int i;
											try {
												Date date1 = simpleDateFormat
														.parse(lhs);
												Date date2 = simpleDateFormat
														.parse(rhs);
												long dis = date2.getTime()
														- date1.getTime();

												if (dis > 0) {
													i = 1;
												} else if (dis == 0) {
													i = 0;
												} else {
													i = -1;
												}

											} catch (ParseException e) {
												e.printStackTrace();
												i = 0;
											}

											return i;
										}
									});
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}

						// One call fetches the files for every id on the page.
						ArrayList<FileInfo> allFileInfos = returnCodeResolve
								.getHistoryAlarmFiles(1, allAlarmIds);
						if (allFileInfos == null) {
							isLording = false;
							return;
						}

						// Fresh maps each page; the adapter keeps the first maps it is given and
						// merges later pages into them.
						mAlarmVideoFileMap = new HashMap<String, ArrayList<String>>();
						mAlarmPicLocalFileMap = new HashMap<String, ArrayList<String>>();
						mAlarmPicCloudFileMap = new HashMap<String, ArrayList<String>>();
						mFileInDeviceLocal = new ArrayList<String>();

						// Walks alarms and files from the end. Each alarm ends with the trigger
						// type of its matching file nearest the start of allFileInfos.
						for (int i = AlarmInfos.size() - 1; i >= 0; i--) {
							AlarmInfo alarmInfo = AlarmInfos.get(i);
							Long alarmId = alarmInfo.getAlarmId();

							ArrayList<FileInfo> itemFiles = new ArrayList<FileInfo>();
							final ArrayList<String> itemVideoFiles = new ArrayList<String>();
							ArrayList<String> itemPicLocalFiles = new ArrayList<String>();
							ArrayList<String> itemPicCloudFiles = new ArrayList<String>();

							for (int j = allFileInfos.size() - 1; j >= 0; j--) {
								FileInfo fileItem = allFileInfos.get(j);
								if (fileItem.getAlarmId() == alarmId) {

									alarmInfo.setTriggerType(fileItem
											.getTriggerType());

									itemFiles.add(fileItem);
									String fileName = fileItem.getFileName();

									// File type 1 goes to the video list, with the leading slash
									// removed from cloud-extension names. Every other type is a
									// picture.
									if (fileItem.getFileType() == 1) {
										if (fileName
												.contains(TestSplit.CLOUD_FILE_EX)
												&& fileName.startsWith("/")) {
											fileName = fileName.substring(1);
										}
										itemVideoFiles.add(fileName);
									} else {

										// Location 0 queues the picture for the device channel;
										// any other location queues it for the cloud source.
										if (fileItem.getLocation() == 0) {
											Log.d(TAG, "file is in local");
											mFileInDeviceLocal.add(fileName);
										} else {
											Log.d(TAG, "file is in cloud");

											if (mFileInCloud == null) {
												mFileInCloud = new ArrayList<String>();
											}
											mFileInCloud.add(fileName);
										}

										// Pictures are always listed by their expected local path,
										// whether or not they are downloaded yet.
										String path = Environment
												.getExternalStorageDirectory()
												+ "/jaldezo/testalarm/"
												+ Constants.userName
												+ "/"
												+ mGid
												+ "/"
												+ getFileNameNoEx(fileName);
										itemPicLocalFiles.add(path);
									}
								}
							}

							// Only non-empty lists are stored, so a missing key means the alarm
							// has no files of that kind.
							if (itemPicLocalFiles.size() != 0)
								mAlarmPicLocalFileMap.put(""
										+ alarmInfo.getAlarmId(),
										itemPicLocalFiles);
							if (itemVideoFiles.size() != 0)
								mAlarmVideoFileMap.put(""
										+ alarmInfo.getAlarmId(),
										itemVideoFiles);
						}

						// List and adapter changes happen on the main thread, because ListView
						// requires its adapter data to change there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessage(handler.CODE_STOP_LOAMORE);
								isLording = false;
								mAlarmAdapter
										.setVideoFilesPath(mAlarmVideoFileMap);
								mAlarmAdapter
										.setPicFilesPath(mAlarmPicLocalFileMap);
								mAlarmInfos.addAll(AlarmInfos);
								mAlarmAdapter.notifyDataSetChanged();
							}
						});

						mMaxTryDown = 0;
						// Undoes the backwards walk above, so the queue follows the sorted alarm
						// order.
						Collections.reverse(mFileInDeviceLocal);

						// Starts the device and cloud download chains side by side.
						handler.sendEmptyMessage(handler.CODE_DOWN_PNG);
						handler.sendEmptyMessage(handler.CODE_DOWN_CLOUD_PNG);
					}
				}
			});
		}
	}

	private void startDownloadPng() {

		// Refreshes rows so pictures saved since the last pass appear.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAlarmAdapter.notifyDataSetChanged();
			}
		});

		if (mFileInDeviceLocal == null) {
			Log.d(TAG, "first down test  ");
		} else if (mFileInDeviceLocal.isEmpty()) {
			return;
		} else {
			if (mDownLoadingFile != null) {
				// Finds the last requested file again; indexOf gives -1 when the queue was rebuilt
				// without it.
				index = mFileInDeviceLocal.indexOf(mDownLoadingFile);
			}
			// Example: with 3 files and the last one just requested, the search restarts at 0 and
			// the pass count becomes 1. The third wrap stops the channel.
			if (index == mFileInDeviceLocal.size() - 1) {
				index = 0;

				Log.e(TAG, "check file");
				// Start another pass over the list, at most a few times
				mMaxTryDown++;

				if (mMaxTryDown > 2) {
					handler.sendEmptyMessage(handler.CODE_STOP_CONNECt);
					Log.d(TAG, "end download file");
					return;
				}

			} else {
				if (mDownLoadingFile != null) {
					index++;
				}
			}
			if (index == -1) {
				index = 0;
			}
			// Files already on disk are skipped. The first missing one becomes the current file
			// and a connect is queued after 1 s. If none is missing, nothing is queued and the
			// chain pauses until the next CODE_DOWN_PNG.
			for (int i = index; i < mFileInDeviceLocal.size(); i++) {
				String filename = mFileInDeviceLocal.get(i);
				if (isExistInStorge(filename)) {
					Log.d(TAG, "file exist " + filename);
					continue;
				}
				Log.d(TAG, "star download file " + filename);
				mDownLoadingFile = filename;

				handler.sendEmptyMessageDelayed(handler.CODE_CONNECT, 1 * 1000);

				break;
			}
		}
	}

	/**
	 * Uses the same cursor scheme as startDownloadPng, without a channel. With no previous file,
	 * downIndex goes from -1 to 0.
	 */
	private void getHistroyCloudPngUrl() {
		if (mFileInCloud == null || mFileInCloud.size() < 1) {
			return;
		}

		int downIndex = -1;
		if (mDownloadingCloudFile != null) {
			downIndex = mFileInCloud.indexOf(mDownloadingCloudFile);
		}

		if (downIndex == mFileInCloud.size() - 1) {
			downIndex = 0;
			mMaxTryCloud++;
			// Stops the chain after the third wrap over the list.
			if (mMaxTryCloud > 2) {
				return;
			}
		} else {
			downIndex++;
		}

		Log.d(TAG, "start download cloud ");
		for (int i = downIndex; i < mFileInCloud.size(); i++) {
			mDownloadingCloudFile = mFileInCloud.get(i);

			if (isExistInStorge(mDownloadingCloudFile)) {
				Log.v(TAG, "exist file " + mDownloadingCloudFile);
				continue;
			}

			// The device's comid is needed in the cloud metadata; without a stored device the
			// chain stops.
			DeviceInfo deviceInfo = Constants
					.queryDevice(true, mGid);
			if (deviceInfo == null) {
				Log.d(TAG, "device == null");
				return;
			}
			String comId = deviceInfo.getComid();

			// Only one cloud download runs at a time; the old one is stopped first.
			if (cloudPngDownload != null) {
				cloudPngDownload.stop();
				cloudPngDownload = null;
			}
			mAliDataSource = new MyAliDataSource();
			cloudPngDownload = new AliOSSSource(mAliDataSource);

			String file = mDownloadingCloudFile;
			if (mDownloadingCloudFile.startsWith("/")) {
				file = mDownloadingCloudFile.substring(1);
			}
			// The object key is "alarmpic/", the gid, "/", then the file name without a leading
			// slash.
			cloudPngDownload.setMetaData(comId, mGid, "alarmpic/" + mGid + "/"
					+ file, true);
			cloudPngDownload.start();

			Log.d(TAG, "start download cloud = " + file);
			break;
		}
	}

	/**
	 * Streams one cloud file straight to disk under the last path segment of
	 * mDownloadingCloudFile.
	 */
	class MyAliDataSource extends AliOSSSourceCB {
		FileOutputStream out = null;

		@Override
		public void onFileLength(int length) {
			Log.d(TAG, "onFileLength " + length);

			// Closes a stream left open by an earlier length callback before opening a new one.
			if (out != null) {
				try {
					out.close();
					out = null;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			// Only a positive length opens a file; otherwise no stream exists and later data is
			// dropped.
			if (length > 0) {

				String path = Environment.getExternalStorageDirectory()
						+ "/jaldezo/testalarm/" + Constants.userName
						+ "/" + mGid;
				File dir = new File(path);

				try {
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(dir.getPath().toString()
							+ File.separator
							+ getFileNameNoEx(mDownloadingCloudFile));
					// Overwrites any earlier partial file of the same name.
					out = new FileOutputStream(file, false);

				} catch (IOException e) {
					e.printStackTrace();
					out = null;
				}
			} else {
				Log.e(TAG, "file length < 0");
			}

			super.onFileLength(length);
		}

		@Override
		public void onFileData(byte[] data) {
			Log.d(TAG, "onFile Data");
			if (out != null) {
				try {
					out.write(data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			super.onFileData(data);
		}

		@Override
		public void onEnds(int result) {
			Log.d(TAG, "on ends " + result);
			if (out != null) {
				try {
					out.close();
					out = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Queues the next cloud file 100 ms later, whether or not this one succeeded.
			handler.sendEmptyMessageDelayed(handler.CODE_DOWN_CLOUD_PNG,
					100);

			super.onEnds(result);
		}
	}

	/**
	 * Returns null when external storage is not mounted; the adapter's click handler checks for
	 * that null.
	 */
	private String getRealPathInStorage(String filename) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			return null;
		} else {
			String fileNameNoEx = getFileNameNoEx(filename);
			return Environment.getExternalStorageDirectory()
					+ "/jaldezo/testalarm/" + Constants.userName
					+ "/" + mGid + "/"
					+ fileNameNoEx;
		}
	}

	/**
	 * A file counts as present only if its name matches case-insensitively and it holds more than
	 * 10 bytes.
	 */
	private boolean isExistInStorge(String filename) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			return false;
		} else {
			String fileNameNoEx = getFileNameNoEx(filename);
			String filePathDir = Environment.getExternalStorageDirectory()
					+ "/jaldezo/testalarm/" + Constants.userName
					+ "/" + mGid;
			File file = new File(filePathDir);
			if (file.exists() && file.isDirectory()) {
				File[] tempList = file.listFiles();
				for (File tFile : tempList) {
					// Files of 10 bytes or less count as failed downloads
					if (tFile.getName().equalsIgnoreCase(fileNameNoEx)
							&& tFile.length() > 10) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Binds alarm rows. It keeps the activity's mAlarmInfos and the first video and picture maps
	 * it receives, and merges later maps into them.
	 */
	class AlarmAdapter extends BaseAdapter {
		public AlarmAdapter(
				HashMap<String, ArrayList<String>> videoFiles2,
				ArrayList<AlarmInfo> mAlarmInfos2) {
			videoFiles = videoFiles2;
			this.mAlarmInfos = mAlarmInfos2;
		}

		private HashMap<String, ArrayList<String>> videoFiles;
		private HashMap<String, ArrayList<String>> picFiles;
		private ArrayList<AlarmInfo> mAlarmInfos;
		private BitmapUtils bitmapUtils;

		public void setPicFilesPath(
				HashMap<String, ArrayList<String>> hashMap) {
			// The first map is kept by reference; later maps are merged with putAll, so their keys
			// overwrite earlier ones.
			if (picFiles == null) {
				picFiles = hashMap;
			} else {
				picFiles.putAll(hashMap);
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});

		}

		public void setVideoFilesPath(
				HashMap<String, ArrayList<String>> hashMap) {
			if (videoFiles == null) {
				videoFiles = hashMap;
			} else {
				videoFiles.putAll(hashMap);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}

		public void clearCacle(String path) {
			// Only works once getView has created this adapter's own BitmapUtils.
			if (bitmapUtils != null) {
				bitmapUtils.clearCache(path);
			}

		}

		@Override
		public int getCount() {
			return mAlarmInfos == null ? 0 : mAlarmInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read mAlarmInfos directly, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView time;
			TextView triggerType;
			ImageView devicepic;
			ImageView pic1;
			ImageView pic2;
			ImageView pic3;

			View history_mv;
			LinearLayout pic_layout;

			public void setPicFilePath(
					ArrayList<String> picList) {
				if (null == pic_layout || null == picList) {
					return;
				}

			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates and caches the views once per recycled row.
			if (convertView == null) {
				convertView = android.view.View.inflate(
						DeviceAlarmMessageActivity.this,
						R.layout.alarmitem_view, null);
				viewHolder = new ViewHolder();

				viewHolder.time = (TextView) convertView
						.findViewById(R.id.time_alarm);
				viewHolder.triggerType = (TextView) convertView
						.findViewById(R.id.triggerType);

				viewHolder.devicepic = (ImageView) convertView
						.findViewById(R.id.alarm_devicepic);
				viewHolder.pic1 = (ImageView) convertView
						.findViewById(R.id.alarm_pic1);
				viewHolder.pic2 = (ImageView) convertView
						.findViewById(R.id.alarm_pic2);
				viewHolder.pic3 = (ImageView) convertView
						.findViewById(R.id.alarm_pic3);

				viewHolder.history_mv = (View) convertView
						.findViewById(R.id.his_mv);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (mAlarmInfos.get(position) != null) {
				AlarmInfo alarmInfo = mAlarmInfos.get(position);
				String alarmTime = alarmInfo.getAlarmTime();
				final String alarmId = "" + alarmInfo.getAlarmId();

				String triggerType = alarmInfo.getTriggerType();
				viewHolder.triggerType.setVisibility(View.VISIBLE);
				// Each trigger code selects an entry of the triggerTypeText array. Codes 0 to 22
				// use the same index, and later codes map to following indices. An unlisted code
				// hides the label.
				switch (triggerType) {
				case "0":
					viewHolder.triggerType.setText(triggerTypes.get(0));
					break;
				case "1":
					viewHolder.triggerType.setText(triggerTypes.get(1));
					break;
				case "2":
					viewHolder.triggerType.setText(triggerTypes.get(2));
					break;
				case "3":
					viewHolder.triggerType.setText(triggerTypes.get(3));
					break;
				case "4":
					viewHolder.triggerType.setText(triggerTypes.get(4));
					break;
				case "5":
					viewHolder.triggerType.setText(triggerTypes.get(5));
					break;
				case "6":
					viewHolder.triggerType.setText(triggerTypes.get(6));
					break;
				case "7":
					viewHolder.triggerType.setText(triggerTypes.get(7));
					break;
				case "8":
					viewHolder.triggerType.setText(triggerTypes.get(8));
					break;
				case "9":
					viewHolder.triggerType.setText(triggerTypes.get(9));
					break;
				case "10":
					viewHolder.triggerType.setText(triggerTypes.get(10));
					break;
				case "11":
					viewHolder.triggerType.setText(triggerTypes.get(11));
					break;
				case "12":
					viewHolder.triggerType.setText(triggerTypes.get(12));
					break;
				case "13":
					viewHolder.triggerType.setText(triggerTypes.get(13));
					break;
				case "14":
					viewHolder.triggerType.setText(triggerTypes.get(14));
					break;
				case "15":
					viewHolder.triggerType.setText(triggerTypes.get(15));
					break;
				case "16":
					viewHolder.triggerType.setText(triggerTypes.get(16));
					break;
				case "17":
					viewHolder.triggerType.setText(triggerTypes.get(17));
					break;
				case "18":
					viewHolder.triggerType.setText(triggerTypes.get(18));
					break;
				case "19":
					viewHolder.triggerType.setText(triggerTypes.get(19));
					break;
				case "20":
					viewHolder.triggerType.setText(triggerTypes.get(20));
					break;
				case "21":
					viewHolder.triggerType.setText(triggerTypes.get(21));
					break;
				case "22":
					viewHolder.triggerType.setText(triggerTypes.get(22));
					break;
				case "25":
					viewHolder.triggerType.setText(triggerTypes.get(23));
					break;
				case "26":
					viewHolder.triggerType.setText(triggerTypes.get(24));
					break;
				case "27":
					viewHolder.triggerType.setText(triggerTypes.get(25));
					break;
				case "28":
					viewHolder.triggerType.setText(triggerTypes.get(26));
					break;
				case "100":
					viewHolder.triggerType.setText(triggerTypes.get(27));
					break;
				case "65802":
					viewHolder.triggerType.setText(triggerTypes.get(28));
					break;
				case "65807":
					viewHolder.triggerType.setText(triggerTypes.get(29));
					break;
				case "66569":
					viewHolder.triggerType.setText(triggerTypes.get(30));
					break;
				case "66829":
					viewHolder.triggerType.setText(triggerTypes.get(31));
					break;
				case "66831":
					viewHolder.triggerType.setText(triggerTypes.get(32));
					break;
				case "67079":
					viewHolder.triggerType.setText(triggerTypes.get(33));
					break;
				case "67083":
					viewHolder.triggerType.setText(triggerTypes.get(34));
					break;
				case "67086":
					viewHolder.triggerType.setText(triggerTypes.get(35));
					break;
				case "67087":
					viewHolder.triggerType.setText(triggerTypes.get(36));
					break;
				case "67336":
					viewHolder.triggerType.setText(triggerTypes.get(37));
					break;
				case "67343":
					viewHolder.triggerType.setText(triggerTypes.get(38));
					break;
				case "67586":
					viewHolder.triggerType.setText(triggerTypes.get(39));
					break;
				case "67599":
					viewHolder.triggerType.setText(triggerTypes.get(40));
					break;
				case "67848":
					viewHolder.triggerType.setText(triggerTypes.get(41));
					break;
				case "67855":
					viewHolder.triggerType.setText(triggerTypes.get(42));
					break;
				case "68609":
					viewHolder.triggerType.setText(triggerTypes.get(43));
					break;
				case "68610":
					viewHolder.triggerType.setText(triggerTypes.get(44));
					break;
				case "68612":
					viewHolder.triggerType.setText(triggerTypes.get(45));
					break;
				case "68623":
					viewHolder.triggerType.setText(triggerTypes.get(46));
					break;
				case "66053":
					viewHolder.triggerType.setText(triggerTypes.get(47));
					break;
				case "66063":
					viewHolder.triggerType.setText(triggerTypes.get(48));
					break;
				case "66575":
					viewHolder.triggerType.setText(triggerTypes.get(50));
					break;
				case "69635":
					viewHolder.triggerType.setText(triggerTypes.get(53));
					break;
				case "69643":
					viewHolder.triggerType.setText(triggerTypes.get(54));
					break;
				case "69647":
					viewHolder.triggerType.setText(triggerTypes.get(55));
					break;
				default:
					viewHolder.triggerType.setVisibility(View.GONE);
					break;
				}

				viewHolder.time.setText(alarmTime);
				// The play button is enabled only when the alarm's first video name contains
				// neither "null" nor the cloud extension.
				if (videoFiles == null) {
					viewHolder.history_mv.setEnabled(false);
				} else {
					if (videoFiles.get("" + alarmId) == null) {
						viewHolder.history_mv.setEnabled(false);
						viewHolder.history_mv.setVisibility(View.INVISIBLE);
					} else {

						if (videoFiles.get("" + alarmId).size() < 1) {
							viewHolder.history_mv.setEnabled(false);
							viewHolder.history_mv.setVisibility(View.INVISIBLE);
						} else if (videoFiles.get("" + alarmId).get(0)
								.contains("null")) {
							viewHolder.history_mv.setEnabled(false);
							viewHolder.history_mv.setVisibility(View.INVISIBLE);
						} else if (videoFiles.get("" + alarmId).get(0)
								.contains(TestSplit.CLOUD_FILE_EX)) {
							viewHolder.history_mv.setEnabled(false);
							viewHolder.history_mv.setVisibility(View.INVISIBLE);
						} else {
							viewHolder.history_mv.setEnabled(true);
							viewHolder.history_mv.setVisibility(View.VISIBLE);
						}
					}
				}

				// The listener is set again on every bind, so it always captures this row's alarm
				// id.
				viewHolder.history_mv
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										DeviceAlarmMessageActivity.this,
										AlarmMediaPlay.class);

								if (videoFiles.get("" + alarmId).size() > 0) {
									intent.putExtra("alarmmedia", videoFiles
											.get("" + alarmId).get(0));
									intent.putExtra("gid", mGid);
									intent.putStringArrayListExtra(
											"allfilename",
											videoFiles.get("" + alarmId));
									startActivity(intent);
								}
							}
						});

				ImageView[] imgs = new ImageView[] { viewHolder.pic1,
						viewHolder.pic2, viewHolder.pic3 };
				if (picFiles != null) {
					ArrayList<String> picPaths = picFiles.get("" + alarmId);
					if (picPaths == null) {
						viewHolder.pic1.setVisibility(View.GONE);
						viewHolder.pic2.setVisibility(View.GONE);
						viewHolder.pic3.setVisibility(View.GONE);
					} else {
						// One path shows pic1, two or more show pic1 and pic2, and pic3 stays
						// hidden. An empty list keeps pic1's space but hides it.
						if (picPaths.size() == 1) {
							viewHolder.pic1.setVisibility(View.VISIBLE);
							viewHolder.pic2.setVisibility(View.GONE);
							viewHolder.pic3.setVisibility(View.GONE);
						} else if (picPaths.size() >= 2) {
							viewHolder.pic1.setVisibility(View.VISIBLE);
							viewHolder.pic2.setVisibility(View.VISIBLE);
							viewHolder.pic3.setVisibility(View.GONE);
						} else {
							viewHolder.pic1.setVisibility(View.INVISIBLE);
							viewHolder.pic2.setVisibility(View.GONE);
							viewHolder.pic3.setVisibility(View.GONE);
						}

						// Loads at most three paths, by index, into pic1 to pic3.
						for (int i = 0; i < (picPaths.size() > 3 ? 3
								: picPaths.size()); i++) {
							// Created on first use with a placeholder for loading and for failure.
							if (bitmapUtils == null) {
								bitmapUtils = new BitmapUtils(
										viewHolder.history_mv.getContext());

								bitmapUtils
										.configDefaultLoadingImage(R.drawable.testlist);
								bitmapUtils
										.configDefaultLoadFailedImage(R.drawable.testlist);

							}

							final String picUrl = picPaths.get(i);
							// The stored path is mapped again to the storage folder by its last
							// segment; null when storage is not mounted.
							final String realPath = getRealPathInStorage(picUrl);
							bitmapUtils.display(imgs[i], realPath);

							imgs[i].setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (realPath != null) {
										Intent intent = new Intent(
												DeviceAlarmMessageActivity.this,
												ImageShower.class);
										intent.putExtra("url", realPath);
										startActivity(intent);
									}
								}
							});
						}
					}
				}
			}
			return convertView;
		}
	}

	private void initTitleBar() {
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setRightText(getResources().getString(R.string.clear));
		titlebar.setRightTextColor(getResources().getColor(
				R.color.background_white));
		titlebar.setTitle(R.string.notification);

		// The presenter reports its result in result[0]; 0 means the server deleted the messages.
		presenter = new DelAlarmMsgPresenter(this, new PresnenterCallBack() {
			@Override
			public void onAcivityResult(final Object[] result) {
				DeviceAlarmMessageActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int ints = (Integer) result[0];
						if (ints == 0) {
							// Removes the local pictures, then empties the list and shows the
							// empty state with load-more off.
							deleteCurrentDir();
							if (mAlarmInfos != null) {
								mAlarmInfos.clear();
								mAlarmAdapter.notifyDataSetChanged();
							}
							mFileInDeviceLocal.clear();

							mXListView.setPullLoadEnable(false);
							tvnonewdata.setVisibility(View.VISIBLE);
						} else {
							showToast(R.string.deletefail);
						}
					}
				});

			}
		});

		// Right action asks before deleting; left action closes the screen.
		titlebar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {
				showDeleteFileDialog();
			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});
	}

	private DelAlarmMsgPresenter presenter;

	/**
	 * Asks for confirmation before deleting the device's alarm messages.
	 */
	private void showDeleteFileDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_system_tip)
				.setMessage(R.string.dialog_delete_singlecache)
				.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						presenter.delMsgByDev(mGid);
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Deletes recursively, clearing each file's bitmap cache entry first so deleted pictures do
	 * not keep showing.
	 */
	private void delete(File file) {
		if (file.isFile()) {
			bitmapUtils.clearCache(file.getPath().toString());
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			file.delete();
		}
	}

	/**
	 * Deletes this user's folder for this device only when external storage is mounted.
	 */
	private void deleteCurrentDir() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			String filePath = Environment.getExternalStorageDirectory()
					+ "/jaldezo/testalarm/" + Constants.userName
					+ "/" + mGid;
			File dir = new File(filePath);
			if (null == dir || !dir.exists()) {
				return;
			}
			if (dir.isDirectory()) {
				delete(dir);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The stop goes through the handler, so the channel closes after this method returns.
		handler.sendEmptyMessage(handler.CODE_STOP_CONNECt);
		mFileInCloud = null;
		if (cloudPngDownload != null) {
			cloudPngDownload.stop();
			cloudPngDownload = null;
		}
		// Closes a file a cloud download may still be writing.
		if (mAliDataSource != null && mAliDataSource.out != null) {
			try {
				mAliDataSource.out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mAliDataSource.out = null;
		}
	}

	/**
	 * Returns null for an empty array, and also when BitmapFactory cannot decode the bytes.
	 */
	public Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * Keeps the text after the last '/', extension included; "a/b/c.jpg" gives "c.jpg". Null or
	 * empty input comes back unchanged.
	 */
	private String getFileNameNoEx(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int index = filename.lastIndexOf("/");
			filename = filename.substring(index + 1);
		}
		return filename;
	}

	/**
	 * Loads the display texts of the alarm trigger types.
	 */
	private List<String> getTriggerType() {
		// The order of this resource array fixes the indices used by the switch in getView.
		String[] data = getResources().getStringArray(R.array.triggerTypeText);
		List<String> triggerTypes = new ArrayList<String>();
		for (String s : data) {
			triggerTypes.add(s);
		}
		return triggerTypes;
	}
}
