/*
 * Plays one device's cloud-stored recordings for a chosen day and lets the user scrub them on a
 * time scale. onCreate reads the device id from the Intent and finds its name and company id in
 * Constants.listServer. It then queues a layout pass, a first play attempt and a file search on
 * MyHandler, which runs them on the main thread. The search callback MyAliOSSMgrCb gathers file
 * names page by page into list and hands each page to the handler, which rebuilds mVideoFiles and
 * feeds ScalePanel. Picking a file on the scale, or reaching the end of the current one, goes
 * through sendPlayMsgToHandler to play(String), which rebuilds the VideoWindow and its
 * AliOSSDataSource; stop() and onDestroy release the window, sources and search.
 */
package com.pritevo.anycam.activity.video;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordDevice;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordFormActivity;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.FourIconHandler;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.Log;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.FourIconView;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.views.timeline.ScalePanel;
import com.pritevo.anycam.views.timeline.TVideoFile;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.cloud.AliOSSMgrCb;
import glnk.cloud.GlnkAliOSSMgr;
import glnk.media.AliOSSDataSource;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.VideoRenderer;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 远程回放
 *
 */
@SuppressLint("SimpleDateFormat")
public class GlnkCloudRecordPlayActivity extends BaseActivity implements VideoRenderer.OnVideoSizeChangedListener, GlnkDataSourceListener, View.OnClickListener, NumberPicker.OnValueChangeListener, NumberPicker.Formatter,
																		 NumberPicker.OnScrollListener, AliOSSDataSource.AliOSSDataSourceListener {

	FourIconView fourIconView; 
	TitleBarView titlebar;
	private LinearLayout lin = null;
	private RelativeLayout layout = null;
	/**
	 * Reused on every layout pass; initVideoWindowLayout overwrites all four edges before handing
	 * it to the window.
	 */
	private Rect rect = new Rect();
	ImageView captureButton;// 拍照
	ImageView recordButton;// 录制
	ImageView listenButton;// 对讲监听
	ImageView ima_fullscreen;
	TextView time;// - 显示日期时间
	NumberPicker datepicker;
	/**
	 * Day to search. It is held as yyyy-MM-dd when set by onCreate or the date dialog, and the
	 * SEARCH message rewrites it without dashes before the request.
	 */
	String endTime;// 查询时间
	/**
	 * One map per file name received so far for the current day, keyed "fileName" and "gid". Pages
	 * accumulate here, so each VODFILE rebuild of mVideoFiles covers every page; only a new date
	 * choice clears it.
	 */
	private ArrayList<HashMap<String, Object>> list0 = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set once any file-list page has been processed, even one that yields no entries.
	 */
	boolean haveDate = false;
	/**
	 * Time-scale entries parsed from list0 and sorted by start; null until the first page arrives,
	 * which play(int) checks.
	 */
	ArrayList<TVideoFile> mVideoFiles;
	String dname;
	Bitmap bitmap_capture = null;
	boolean volume = false;
	boolean recording = false;
	private VideoWindow vwin;
	private GlnkChannel vodChannel;
	GlnkDataSource source;
	private String mCompany_ID = ""; //公司 ID
	private MyHandler handler = new MyHandler(this); // 及时响应Activity的操作
	private final String TAG = "GlnkCloudRecordPlayActivity";
	ScalePanel mScalePanel;  //时标刻度尺
	/**
	 * 1 for landscape (full screen, title bar hidden), 2 for portrait; set by changeLayout and
	 * read by initVideoWindowLayout.
	 */
	int screenMode = 1;
	String devicegid;
	String deviceaccount;
	String devicepswd;

	View cloud_combo_info;

	/**
	 * Source for the file now playing; play(String) rebuilds it and stopAliSource releases it.
	 */
	private AliOSSDataSource mAliOSSDataSource;
	/**
	 * Current file-list search. Each SEARCH message releases the old one before creating a new
	 * one, and sendPlayMsgToHandler asks it for further pages.
	 */
	private GlnkAliOSSMgr mAliOSSSearchFile;
	/**
	 * Raw cloud file names in arrival order, appended one page at a time by MyAliOSSMgrCb.
	 * play(int) reads names by index, and sendPlayMsgToHandler uses it to tell how close the
	 * chosen file is to the end of the loaded pages.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	// 通过弱引用持有 Activity
	@SuppressLint("HandlerLeak")
	private static class MyHandler extends Handler {
		/**
		 * Message codes shared by every sender in the activity, read through the handler instance,
		 * e.g. handler.SEARCH.
		 */
		final int CLOSE = 3;
		final int SHOW_TEXT = 5;
		final int SEARCH = 7;
		final int UPDATE = 8;
		final int VODFILE = 9;
		final int LAYOUT_INIT = 10;
		final int VIDEO_PLAY = 11;
		final int VOD_PLAY = 12;
		final int VOD_COUNT_ZERO = 14;
		final int JUMP_CHECK = 15;
		final int REQUEST_NEWDAY = 16;
		final int FRESH_PROGRESS = 17;
		final int DIMISS_CTRL_ICON = 18;
		
		/**
		 * Held weakly so queued or delayed messages do not keep a finished activity alive; once it
		 * is collected, handleMessage drops each message.
		 */
		WeakReference<GlnkCloudRecordPlayActivity> mActivity = null;

		public MyHandler(GlnkCloudRecordPlayActivity activity) {
			mActivity = new WeakReference<GlnkCloudRecordPlayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			GlnkCloudRecordPlayActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				// Stops and releases any VOD channel; when the date changes it is queued just
				// ahead of SEARCH.
				case CLOSE:
					if (activity.vodChannel != null) {
						activity.vodChannel.stop();
						activity.vodChannel.release();
						activity.vodChannel = null;
					}
					break;
				case UPDATE:
					break;
				case SEARCH:
					// A yyyy-MM-dd value becomes yyyyMMdd here, trimmed, before it is passed to
					// requestFileList.
					if (activity.endTime != null) {
						activity.endTime = activity.endTime.replaceAll("-", "").trim();
					}
					Log.e("endtime", activity.endTime);
					
					// Releases any earlier search first, so only the newest GlnkAliOSSMgr and its
					// callback are held.
					activity.stopAliSearch();
					activity.mAliOSSSearchFile =  new GlnkAliOSSMgr(activity.new MyAliOSSMgrCb());

					// A negative result only produces a toast; no retry is made.
					int rs = activity.mAliOSSSearchFile.requestFileList(activity.mCompany_ID, activity.devicegid, activity.endTime, 400);
					Log.d(activity.TAG, "cloud search result " + rs + "gid=" + activity.devicegid + "comId = " + activity.mCompany_ID);

					if (rs < 0) {
						Toast.makeText(activity, R.string.searching_fail, Toast.LENGTH_SHORT).show();
					}
					break;
				case VODFILE:
					// obj is the page copy sent by MyAliOSSMgrCb.onFileListItem; the page size
					// also travels in arg1 but is not read here.
					if (msg.obj != null) {
						ArrayList<String> get_list = (ArrayList<String>) msg.obj;
						for (int i = 0; i < get_list.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("fileName", get_list.get(i));
							map.put("gid", activity.devicegid);
							activity.list0.add(map);
						}
						// Parsed from all of list0, not only this page: a second page of 20 names
						// after a first page of 20 means all 40 names are parsed again.
						activity.mVideoFiles = TestSplit.getTimeVideo_CloudFile(activity.list0, "-");
						// With no entries the scale keeps its previous calendar and data.
						if (!activity.mVideoFiles.isEmpty()) {
							Collections.sort(activity.mVideoFiles);
							activity.mScalePanel.setCalendar(activity.mVideoFiles.get(0).getStartTimeInMills()); //设定时间尺初始位置
							activity.mScalePanel.setTimeData(activity.mVideoFiles);
						}
						// Records the entry count after each page.
						GlnkCloudRecordPlayActivity.timeListSize = activity.mVideoFiles.size();
						activity.haveDate = true;
						// Rotation stays locked to portrait from onCreate until the first page is
						// handled. After that the sensor decides, which also satisfies the
						// full-screen toggles that test for SENSOR.
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); //由传感器决定屏幕方向
					} else {
						Log.e("GlnkCloudRecordPlayActivity", "file == null");
					}
					break;
				case LAYOUT_INIT:
					activity.initVideoWindowLayout();
					
					break;
				case VIDEO_PLAY:
					activity.play(0);
					
					break;
				// Sent by sendPlayMsgToHandler. The capture, listen and record buttons, disabled
				// in onCreate, are enabled here once a file play is requested.
				case VOD_PLAY:
					activity.play((String) msg.obj);
					activity.captureButton.setEnabled(true);
					activity.listenButton.setEnabled(true);
					activity.recordButton.setEnabled(true);
					activity.fourIconView.setSomeEnable();
					break;
				case VOD_COUNT_ZERO:
					Toast.makeText(activity, "Vod file is null", Toast.LENGTH_SHORT).show();
					break;
				// Posted 1.5 s after play(int) starts, so the scale's playing marker reflects
				// whether the window really began playing.
				case FRESH_PROGRESS:
					if(activity.mScalePanel != null){
						if(activity.vwin != null){
							activity.mScalePanel.freshPlayingProgress(activity.vwin.isPlaying());
						}else{
							activity.mScalePanel.freshPlayingProgress(false);
						}
					}
					break;
				// Posted 5 s after switching to landscape. It is removed on return to portrait and
				// by every four-icon action, so using a control cancels the auto-hide.
				case DIMISS_CTRL_ICON:
					activity.mScalePanel.setVisibility(View.GONE);
					activity.fourIconView.setVisibility(View.GONE);
					break;

				}
			}
		}
	}

	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		Log.v(TAG, "oncreat");

		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		setContentView(R.layout.layout_history_cloud);
		// Runs before GlnkClient.getInstance() is used to build the data source below.
		SDKinitUtil.initGlnkSDK();
		
		// Locked to portrait until the first file list arrives; the VODFILE handler then hands
		// rotation to the sensor.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// ========== 四个功能模块========//
		fourIconView = (FourIconView) findViewById(R.id.four_icon);
		// The icon actions stay partly disabled until VOD_PLAY calls setSomeEnable.
		fourIconView.setSomeUnEnable();
		fourIconView.setFourIconClickListener(new FourIconHandler() {
			@Override
			public void takephoto() {
				// Each action first cancels the pending auto-hide of the landscape controls. A
				// captured frame is saved under the device name and user, then recycled and
				// cleared so no bitmap is held between captures.
				handler.removeMessages(handler.DIMISS_CTRL_ICON);
				bitmap_capture = vwin.getFrame();
				if(bitmap_capture != null){
					
					saveBitmaptoPng.save(getApplicationContext(), bitmap_capture, dname,Constants.userName);
					if (bitmap_capture != null && !bitmap_capture.isRecycled()) {
						bitmap_capture.recycle();
					}
					bitmap_capture = null;
				}else{
					Toast.makeText(getApplicationContext(), R.string.screenshot_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void record() {
				handler.removeMessages(handler.DIMISS_CTRL_ICON);

				// Flips the recording flag and swaps the record icon in both the four-icon bar and
				// the ima_2 button, so the two stay in step.
				if (recording) {
					fourIconView.setrecordImage(R.drawable.video_small_grey);
					
					ImageView ima_2 = (ImageView) findViewById(R.id.ima_2);
					ima_2.setImageResource(R.drawable.video_small_grey);
					
					Toast.makeText(getApplicationContext(), R.string.stop_record, Toast.LENGTH_SHORT).show();
					recording = false;
				} else {
					fourIconView.setrecordImage(R.drawable.video_small_grey_off);
					
					ImageView ima_2 = (ImageView) findViewById(R.id.ima_2);
					ima_2.setImageResource(R.drawable.video_small_grey_off);
					
					Toast.makeText(getApplicationContext(), R.string.start_record, Toast.LENGTH_SHORT).show();
					recording = true;
				}
				// With no cloud source the flag and icons still change but nothing is written;
				// stopping likewise only reaches an existing source.
				if (recording) {
					String filename = saveBitmaptoPng.getName(getApplicationContext(), dname, Constants.userName);
					if (filename != "" && mAliOSSDataSource != null) {
						// Recording writes the playing cloud file to the generated name with ".mp4" appended.
						mAliOSSDataSource.startRecordVideo(2, filename + ".mp4");
					}
				} else if (mAliOSSDataSource != null) {
					mAliOSSDataSource.stopRecordVideo();
				}

			}

			@Override
			public void listen() {
				handler.removeMessages(handler.DIMISS_CTRL_ICON);

				// Toggles audio on the GlnkDataSource built in onCreate. Turning it on calls
				// startTracking only when the source is not already talking, and the return code
				// is only printed.
				if (volume) {
					fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
					
					ImageView ima_3 = (ImageView) findViewById(R.id.ima_3);
					ima_3.setImageResource(R.drawable.volume_small_grey_off);
					
					volume = false;
				} else {
					fourIconView.setlistenImage(R.drawable.volume_small_grey_on);
					
					ImageView ima_3 = (ImageView) findViewById(R.id.ima_3);
					ima_3.setImageResource(R.drawable.volume_small_grey_on);
					
					volume = true;
				}
				if (volume) {
					// 对讲监听
					if (source.isTalking()) {
						System.out.println("tracking or talking");
					} else {
						int rs = source.startTracking();
						System.out.println("startTracking: " + rs);
					}
				} else {
					source.stopTracking();
				}
			}

			@Override
			public void fullscreen() {
				// Leaves full screen by forcing portrait, but only from a landscape or sensor
				// request; in portrait it does nothing.
				boolean canLeaveFullScreen = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				if (canLeaveFullScreen) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}

			}
		});

		// ========================添加控件头部================================//
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.title_history);
		titlebar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {

			}

			@Override
			public void ClickLeft() {
				// Releases playback, sources and searches before the activity closes.
				stop();
				if (vodChannel != null) {
					vodChannel.stop();
					vodChannel.release();
				}
				finish();
			}
		});

		// ========= Timescale initialize ===========
		initTimeScaleTable();
		
		// Runs before vwin exists; the LAYOUT_INIT it posts is handled after onCreate returns,
		// when the window built below is in place.
		changeLayout(getResources().getConfiguration());
		// ============= Initialize video window ==========================
		lin = (LinearLayout) findViewById(R.id.linall);
		layout = (RelativeLayout) lin.findViewById(R.id.video_window1);
		// Builds the window into the video_window1 container; play(String) later replaces this
		// object with a new one in the same container.
		vwin = new VideoWindow(this, 0, layout, 2);
		vwin.setOnVideoSizeChangedListener(this);

		source = new GlnkDataSource(GlnkClient.getInstance());
		Intent intent = getIntent();
		devicegid = intent.getStringExtra("gid");
		deviceaccount = intent.getStringExtra("user");
		devicepswd = intent.getStringExtra("pswd");

		// Without a server list nothing below runs: no date label, search, play or button setup.
		if (Constants.listServer == null) {
			dname = "";
		} else {
			for (int i = 0; i < Constants.listServer.size(); i++) {

				// Matching entries supply the display name used for captures and recordings and
				// the company id that every cloud call passes.
				if (devicegid.equals(Constants.listServer.get(i).getDevno())) {
					dname = Constants.listServer.get(i).getDevname();
					mCompany_ID = Constants.listServer.get(i).getComid();
					
					// finish() only schedules the close, so with a missing or blank company id the
					// loop and the setup below still run.
					if(mCompany_ID == null){
						finish();
					}
					
					else if(mCompany_ID.trim().length() < 1){
						finish();
					}
				}
			}
			// The search day defaults to today in the device's time zone.
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
			String dateNowStr = sdf.format(d);
			datepicker = (NumberPicker) findViewById(R.id.datepicker);
			time = (TextView) findViewById(R.id.textviewtime);
			time.setText(dateNowStr);
			endTime = dateNowStr.toString();
			time.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("SimpleDateFormat")
				public void onClick(View v) {
					DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), 
							android.R.style.Theme_Holo_Light_Panel, 
							new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							// The chosen day is set at midnight, and only its date part is
							// formatted into endTime.
							Calendar ca = Calendar.getInstance();
							ca.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd",java.util.Locale.getDefault());
							endTime = sdf1.format(ca.getTime());
							time.setText(endTime);
							
							Log.v("test", "endTime:------------->" + endTime);
							
							// Clears the previous day's lists so the next VODFILE rebuild starts
							// empty. CLOSE is queued ahead of SEARCH, and the handler runs them in
							// that order.
							list0.clear();
							list.clear();
							if (mVideoFiles != null) {
								mVideoFiles.clear();
							}

							handler.sendEmptyMessage(handler.CLOSE);
							Message m = handler.obtainMessage(handler.SEARCH);
							handler.sendMessage(m);
						}
					}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
					datePickerDialog.show();
				}

			});
			

			// Handled in queue order: layout, then play(0), then the search. play(0) acts only if
			// mVideoFiles already exists and list holds a name, both of which the search fills
			// later.
			handler.sendEmptyMessage(handler.LAYOUT_INIT);
			handler.sendEmptyMessageDelayed(handler.VIDEO_PLAY, 0);

			list0.clear();
			Message m = handler.obtainMessage(handler.SEARCH);
			handler.sendMessage(m);
			Toast.makeText(getApplicationContext(), R.string.searching_file, Toast.LENGTH_SHORT).show();

			initListener();
			
			captureButton = (ImageView) findViewById(R.id.ima_1);
			listenButton = (ImageView) findViewById(R.id.ima_3);
			ima_fullscreen = (ImageView) findViewById(R.id.ima_fullscreen);
			recordButton = (ImageView) findViewById(R.id.ima_2);

			// Kept disabled until VOD_PLAY enables them.
			captureButton.setEnabled(false);
			listenButton.setEnabled(false);
			recordButton.setEnabled(false);
			
			// Shows the plan details stored in the local database and refreshes them in the
			// background.
			initCloudComboInfo();
		}
	}

    // 统一屏幕和日历刻度尺
	private void initTimeScaleTable() {
		// Only file selections matter here; the other two scale callbacks are empty.
		mScalePanel = (ScalePanel) findViewById(R.id.scalepanel);
		mScalePanel.setValueChangeListener(new ScalePanel.OnPannelValueChangeListener(){

			@Override
			public void onValueChangeEnd(Calendar mCalendar) {
			}
			@Override
			public void onValueChange(float value) {
				
			}
			@Override
			public void onValueChangeAndGetFileName(String fileName) {		
				sendPlayMsgToHandler(fileName);
				Log.v("GlnkCloudRecordPlayActivity", "fileName="+ fileName);
			}
		});
	}

	/**
	 * Switches to a chosen file. It stops the current player, queues VOD_PLAY, and loads the next
	 * page when the file lies among the last four names of list. Example: with 20 names, index 16
	 * gives 20 - 16 = 4, below 5, so nextList is called; index 15 gives 5 and no request. A name
	 * missing from list (index -1) requests nothing.
	 */
	private void sendPlayMsgToHandler(String fileName){
		// 切换文件时必须停止当先播放
		if (vwin != null && vwin.isPlaying()) {
			vwin.getPlayer().stop();
		}
		
		// The actual switch happens in play(String) when the handler runs this message.
		Message msg = handler.obtainMessage(handler.VOD_PLAY, fileName);
		handler.sendMessage(msg);
		
		if(mAliOSSSearchFile != null && !list.isEmpty()){
			int index = list.indexOf(fileName);
			if(index != -1){
				//向居后搜索
				if(list.size() - index < 5){
					mAliOSSSearchFile.nextList();//刷新下一页
				}
			}
			
		}
	}
	
	/**
	 * Called from onEnds when the current cloud file finishes. It moves the scale to the finished
	 * file's end time, then plays the entry after it in mVideoFiles. With 3 files and the current
	 * one at index 2, or with no current file on the scale, nothing further is queued.
	 */
	private void playNextVideoFile(){
		
		if(mVideoFiles == null || mVideoFiles == null || mVideoFiles.isEmpty()){
			return ;
		}
		
		final TVideoFile current = mScalePanel.getCurrentFile();
		
		if(current != null) {
			mScalePanel.setCalendar(current.getEndTimeTnMills());
			int index = mVideoFiles.indexOf(current); //获得当前文件的index
			
			if(index >= 0 && index < mVideoFiles.size() -1){
				//获取下一个文件，并准备播放
				TVideoFile current1 = mVideoFiles.get(index + 1);
				mScalePanel.setCurrentFile(current1);
				Log.e(TAG, " onEnds play next file = " + current1.fileName);
				sendPlayMsgToHandler(current1.fileName);
			}
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
		changeLayout(newConfig);
	}
	
	/**
	 * Landscape (mode 1) hides the title bar, shows the controls and schedules their auto-hide;
	 * portrait (mode 2) does the reverse and cancels it. Any other orientation value changes
	 * neither mode nor bars but still triggers a relayout.
	 */
	private void changeLayout(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenMode = 1;
			titlebar.setVisibility(View.GONE);
			fourIconView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON, 5 * 1000);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenMode = 2;
			titlebar.setVisibility(View.VISIBLE);
			fourIconView.setVisibility(View.GONE);
			handler.removeMessages(handler.DIMISS_CTRL_ICON);
		}
		handler.sendEmptyMessage(handler.LAYOUT_INIT);
		relocateTimeScale(newConfig.orientation);
	}

	/**
	 * Landscape pins the time scale's container to the top; portrait pins it to the bottom and
	 * makes the scale visible again, since landscape may have hidden it.
	 */
	private void relocateTimeScale(int orientation){
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}else{
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mScalePanel.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.paintView_rela).setLayoutParams(layoutParams);
	}
	
	/**
	 * Every block null-checks and then nulls its object, so the repeated calls from the back key,
	 * the title bar and onDestroy release each resource once.
	 */
	private void stop() {
		Log.v(TAG, "Stop");

		if (vwin != null) {
			vwin.stop();
			vwin.release();
			vwin = null;
		}
		if (source != null) {
			source.stop();
			source.release();
			source = null;
		}
		if (vodChannel != null) {
			vodChannel.stop();
			vodChannel.release();
			vodChannel = null;
		}
		stopAliSearch();
		stopAliSource();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 退出
		case KeyEvent.KEYCODE_BACK:
			// Releases playback here; super then handles the key, which by default finishes the
			// activity.
			stop();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued and delayed messages first, so none runs against the scale panel or players
		// released below.
		handler.removeCallbacksAndMessages(null);
		mScalePanel.freshPlayingProgress(false);
		mScalePanel = null;
		if (mVideoFiles != null) {
			mVideoFiles.clear();
			mVideoFiles = null;
		}
		// Runs after mScalePanel is nulled; stop() does not touch the scale.
		stop();
		System.gc();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onAuthorized(int authorizedResult) {
	}

	@Override
	public void onPermision(int permision) {
	}

	@Override
	public void onConnected(int connectResult, String deviceId, int channel) {

	}

	@Override
	public void onConnecting() {
	}

	@Override
	public void onDataRate(int dataRate) {

	}

	@Override
	public void onDisconnected(int reason) {

	}

	@Override
	public void onIOCtrl(int ioType, byte[] data) {

	}

	@Override
	public void onModeChanged(int mode, String deviceId, int channel) {

	}

	@Override
	public void onReConnecting() {

	}

	@Override
	public void onIOCtrlByManu(byte[] data) {
	}

	@Override
	public void onRemoteFileEOF() {

	}

	@Override
	public void onEndOfFileCtrl(int endType) {

	}

	@Override
	public void onLocalFileOpenResp(int result, int position) {

	}

	public void onLocalFileOpenResp(int result) {

	}

	@Override
	public void onLocalFilePlayingStamp(int stamp) {

	}

	@Override
	public void onLocalFileEOF() {

	}

	@Override
	public void onOpenVideoProcess(int progress) {
	}

	@Override
	public void onVideoFrameRate(int frameRate) {

	}
	
	@Override
	public void onAppVideoFrameRate(int frameRate) {
	   
	}

	public void onRecvDevRecVersion(int recver, int pointver) {

	}

	@Override
	public void onRemoteFileResp(int arg0, int arg1, int arg2) {

	}

	@Override
	public void onTalkingResp(int arg0) {

	}

	// ============ play==========================
	private void play(int position) {
		// Only reached through VIDEO_PLAY with 0. It needs both a parsed file list and at least
		// one raw name, otherwise it returns silently. It plays list.get(position) but marks
		// mVideoFiles.get(0) on the scale.
		if (mVideoFiles != null && devicegid != null) {
			if (vwin == null) {
				vwin = new VideoWindow(this, 0, layout, 2);
				vwin.setOnVideoSizeChangedListener(this);
				handler.sendEmptyMessage(handler.LAYOUT_INIT);
			}
			
			if(list.size() >= 1){
				if(mAliOSSDataSource == null){
					mAliOSSDataSource = new AliOSSDataSource();
				}else{
					// An existing source is stopped and reused with new metadata rather than
					// released.
					mAliOSSDataSource.stop();
				}
				System.out.println("gid: play(int) " + devicegid + ", fileName: " + list.get(0));
				mAliOSSDataSource.setMetaData(mCompany_ID, devicegid, "" + list.get(position)); //fileName
				mAliOSSDataSource.setAliOSSDataSourceListener(this);
				
				vwin.setDataSource(mAliOSSDataSource);
				vwin.setViewTouchListener(new WindowTouchListener(null));
				
				boolean playing = vwin.start();
				if (mScalePanel != null) {
					mScalePanel.setCurrentFile(mVideoFiles.get(0)); //设置playDOT位置
					mScalePanel.freshPlayingProgress(playing);
				}
				// The playing state right after start() may not be settled, so the scale is
				// refreshed again 1.5 s later.
				handler.sendEmptyMessageDelayed(handler.FRESH_PROGRESS, 1500); //不可直接获取vwin是否播放
			}
		}
	}

	/**
	 * Each call that finds at least one name in list stops and releases the old window, builds a
	 * new one and posts LAYOUT_INIT to size it, then plays filename from a new source.
	 * stopAliSource leaves the field null, so the branch below runs on every such call.
	 */
	private void play(String filename) {
		if (devicegid != null && list.size() >= 1) {
			// 切换文件时必须停止当先播放
			if (vwin != null) {
				vwin.stop();
				vwin.release();
				if (mScalePanel != null) {
					mScalePanel.freshPlayingProgress(false);
				}
			}

			vwin = new VideoWindow(this, 0, layout, 2);
			vwin.setOnVideoSizeChangedListener(this);
			handler.sendEmptyMessage(handler.LAYOUT_INIT);
			
			stopAliSource();
			if(mAliOSSDataSource == null){
				mAliOSSDataSource = new AliOSSDataSource();
				System.out.println("gid: play(string) " + devicegid + ", fileName: " + filename);
				mAliOSSDataSource.setMetaData(mCompany_ID, devicegid, filename);
				mAliOSSDataSource.setAliOSSDataSourceListener(this);
				
				vwin.setDataSource(mAliOSSDataSource);
				vwin.setViewTouchListener(new WindowTouchListener(null));
				final boolean playing = vwin.start(); // 点击播放下一个文件，应该手动更改时标刻度尺
				
				// The scale refresh is posted to the UI thread, with the start result captured in
				// a final local.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mScalePanel != null) {
							mScalePanel.freshPlayingProgress(playing);
						}
					}
				});
			}
		}
	}

	/**
	 * Stops and releases the cloud source and clears the field, so later null checks see no
	 * source.
	 */
	private void stopAliSource(){
		if(mAliOSSDataSource != null){
			mAliOSSDataSource.stop();
			mAliOSSDataSource.release();
			mAliOSSDataSource = null;
		}
	}

	/**
	 * Same pattern for the search: stop the request, release it, clear the field.
	 */
	private void stopAliSearch(){
		if(mAliOSSSearchFile != null){
			mAliOSSSearchFile.stopFileListReq();
			mAliOSSSearchFile.release();
			mAliOSSSearchFile = null;
		}
	}
	
	
	/**
	 * Last measured display size in pixels, updated on each layout pass.
	 */
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Gives the video area the full width and a height scaled by width/height in portrait or
	 * height/width in landscape. Example on a 1080 x 1920 screen: portrait gives 1080 x 607 (1080
	 * * 0.5625); landscape, measured as 1920 x 1080, gives 1920 x 1080 and fills the screen. The
	 * full-screen flag is set for mode 1 and cleared for mode 2.
	 */
	private void initVideoWindowLayout() {

		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		if (screenMode == 1) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		if (screenMode == 2) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		float times = 0;
		if (screenMode == 2) {
			times = (float) screenWidth / screenHeight;
		}
		if (screenMode == 1) {
			times = (float) screenHeight / screenWidth;
		}

		rect.left = 0;
		rect.top = 0;
		rect.right = screenWidth;
		rect.bottom = (int) (screenWidth * times);
		
		if (vwin != null) {
			vwin.setLayoutParams(rect, 0);
		}
		

	}



	@Override
	public void onVideoSizeChanged(VideoRenderer arg0, int videoWidth, int videoHeight) {
		// A window that was never laid out gets its rect from initVideoWindowLayout first; then it
		// is fitted to the reported video size.
		if (vwin != null) {
			if (vwin.rect == null) {
				initVideoWindowLayout();
			}
			vwin.winSizeReset(videoWidth, videoHeight);

		}
	}
	
	
	@Override
	protected void initListener() {
		findViewById(R.id.ima_1).setOnClickListener(this);
		findViewById(R.id.ima_3).setOnClickListener(this);
		findViewById(R.id.ima_fullscreen).setOnClickListener(this);
		findViewById(R.id.ima_2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// ==========================顶部标题布局里面的控件=================================//
		case R.id.ima_1:// 拍照
			
			break;
		case R.id.ima_2://录制视频
			
			break;
		case R.id.ima_3://音频
			
			break;	
		// 全屏
		case R.id.ima_fullscreen:
			System.out.println("getRequestedOrientation():" + getRequestedOrientation());
			// Enters full screen by requesting landscape, only from a portrait or sensor request;
			// the four-icon fullscreen action reverses it.
			boolean canEnterFullScreen = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			if (canEnterFullScreen) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		
			break;
			
		// Opens the cloud plan form with flag "2", this device id and the rentid this activity
		// received in its Intent.
		case R.id.txt_reorder:{
			Intent intent = new Intent(this, CloudRecordFormActivity.class);
			intent.putExtra("flag", "2");
			intent.putExtra("gid", devicegid);
			String rentid = getIntent().getStringExtra("rentid");
			intent.putExtra("rentid", rentid);
			startActivity(intent);
			break;
		}
		}
	}
	
	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		// Every state change schedules, on a fresh Handler, hiding the date picker 2 s later, so
		// several changes queue several hides.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				datepicker.setVisibility(View.GONE);
			}
		}, 2000);
		switch (scrollState) {
		case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:
		case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
			break;
		}
	}

	/**
	 * Pads single digits for picker display: 7 becomes "07", while 12 stays "12".
	 */
	@Override
	public String format(int value) {
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}
	
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	}

	/**
	 * Touch handling on the video. A one-finger swipe of 100 px sends one direction command per
	 * gesture, lifting the finger stops it, and a short tap in landscape toggles the controls.
	 * Draggable or zoomed-in windows skip the swipe logic.
	 */
	private class WindowTouchListener extends ViewTouchListener {
		int x1,y1,x2,y2;
		int[] point1 = { 0, 0 };
		boolean isSendConnand = false;

		public WindowTouchListener(VideoWindow[] vw) {
			super(vw);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onActionDown(View v, MotionEvent event) {
			super.onActionDown(v, event);
	    	// x1 and y1 keep the press point for the tap test in onActionUp; point1 is the swipe
	    	// origin, set only when the window is neither draggable nor zoomed in.
	    	x1 = (int) event.getX();
	    	y1 = (int) event.getY();
			VideoWindow win = (VideoWindow) v.getTag();
			if(!win.isDragable() && !hasZoomIn()){
				point1[0] = (int) event.getX();
				point1[1] = (int) event.getY();
			}
		}

		@Override
		protected void onActionPointerDown(View v, MotionEvent event) {
			super.onActionPointerDown(v, event);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onActionMove(View v, MotionEvent event) {

			super.onActionMove(v, event);
			VideoWindow win = (VideoWindow) v.getTag();
			if(!win.isDragable()&&!hasZoomIn()){
				// Only single-finger moves count, and isSendConnand limits each gesture to one
				// command until onActionUp clears it.
				if (event.getPointerCount() == 1) {
					if(isSendConnand){
						return;
					}
					int x = (int) event.getX();
					int y = (int) event.getY();
					int xDistance = Math.abs(x - point1[0]);
					int yDistance = Math.abs(y - point1[1]);
					// The larger axis picks the direction. Example: press at (200, 300), move to
					// (330, 340): x moved 130 and y moved 40, so x wins, and since x grew the
					// right-hand code 11 is sent.
					if (xDistance >= 100 || yDistance >= 100) {
						if (xDistance > yDistance) {
							if(x > point1[0]){
								// 右
								changeImage(win, 11);
							}else{
								// 左
								changeImage(win, 12);
							}
						} else {
								if(y > point1[1]){
									//下
									changeImage(win,9);
								}else{
									//上
									changeImage(win,10);
								}
							
						}
						// Moves the origin to this point once the command is sent.
						point1[0] = x;
						point1[1] = y;
						isSendConnand = true;
					}
				}
			}
		}

		@Override
		protected void onActionPointerUp(View v, MotionEvent event) {
			super.onActionPointerUp(v, event);
		}

		@Override
		protected void onActionUp(View v, MotionEvent event) {
			super.onActionUp(v, event);
			x2 = (int) event.getX();
			y2 = (int) event.getY();
			
			// Ends the movement started by the swipe once the finger lifts.
			if(isSendConnand){
				// 发送停止指令
				VideoWindow win = (VideoWindow) v.getTag();
				win.stopPTZ();
				isSendConnand = false;
			}

			// A tap is a lift within 9 px of the press on both axes, e.g. press at (100, 100) and
			// lift at (105, 108); it toggles the controls only in landscape.
			if(Math.abs(x2-x1) < 10 && Math.abs(y2-y1) < 10 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				toggleIconOnSingleClick();
			}
		}

		/**
		 * Sends the direction code to the window with a fixed second argument of 4.
		 */
		private void changeImage(VideoWindow win, final int cmd) {
					win.ptz(cmd, 4);
		}
	}


	
	/**
	 * Wires the reorder link, shows the stored plan for this device and starts a background
	 * refresh of its cloud storage info. Database errors are printed, and the DbUtils handle is
	 * closed in finally either way.
	 */
	private void initCloudComboInfo() {
		
		findViewById(R.id.txt_reorder).setOnClickListener(this);
		
		cloud_combo_info = findViewById(R.id.id_combo_info);
		
		DbUtils dbUtils = DbUtils.create(getApplicationContext());
		try {
			// This local list shadows the file-name field of the same name and is only used for
			// the logged count.
			ArrayList<CloudRecordDevice> list = (ArrayList<CloudRecordDevice>) dbUtils.findAll(CloudRecordDevice.class);
			
			Log.d("tag", "" +  list.size());
			
			// Looks up the first stored device whose devno equals this gid; a null result hides
			// the plan panel.
			CloudRecordDevice device = dbUtils.findFirst(Selector.from(CloudRecordDevice.class).where("devno", "=", devicegid));
			
			freshCloudRecordInfos(device);
			
			// The network query runs on the shared thread pool, off the main thread.
			MyThreadPool.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					returnCodeResolve.queryDeviceCloudStorageInfo(devicegid);
				}
			});
			
			
		} catch (DbException e) {
			e.printStackTrace();
		}finally{
			dbUtils.close();
		}
		
	}
	
    /**
     * Fills the plan panel with the registration and expiry times, converted to local time, and
     * the storage name; with no record the panel is hidden.
     */
    private void freshCloudRecordInfos(CloudRecordDevice cldDev){
		
		if(cldDev == null){
			findViewById(R.id.id_combo_info).setVisibility(View.GONE);
		}else{
			findViewById(R.id.id_combo_info).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txt_available_time_content)).setText(convertToLocalTime(cldDev.getRegtime()));
			((TextView)findViewById(R.id.txt_invailable_time_content)).setText(convertToLocalTime(cldDev.getExptimeString()));
			((TextView)findViewById(R.id.txt_combo_content)).setText(cldDev.getStorageName());
			
		}
	}
    
    /**
     * Shows or hides the controls and the time scale together; a view in any other state, such as
     * INVISIBLE, is left as it is.
     */
    private void toggleIconOnSingleClick(){
		if(fourIconView.getVisibility() == View.VISIBLE){
			fourIconView.setVisibility(View.GONE);
			if(mScalePanel != null){
				mScalePanel.setVisibility(View.GONE);
			}
		}else if(fourIconView.getVisibility() == View.GONE){
			fourIconView.setVisibility(View.VISIBLE);
			if(mScalePanel != null){
				mScalePanel.setVisibility(View.VISIBLE);
			}
		}
    }
    
	/**
	 * Reads a yyyy-MM-dd HH:mm:ss string as GMT+8 and reformats it in the device's time zone.
	 * Example: 12:00:00 in GMT+8 shows as 04:00:00 on a device set to UTC, and the date rolls back
	 * when needed. Null or blank input returns an empty string; text that fails to parse is
	 * returned unchanged after its stack trace is printed.
	 */
	private String convertToLocalTime(String inputTime){
		
		if(inputTime == null){
			inputTime = "";
		}else{
			if(inputTime.trim().length() < 1){
				inputTime = "";
			}else{
				TimeZone strTimeZone = TimeZone.getTimeZone("GMT+8");
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				formatter.setTimeZone(strTimeZone);
				SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				

				DateFormat.setTimeZone(Calendar.getInstance()
						.getTimeZone());

					Date date;
					try {
						date = formatter.parse(inputTime);
						inputTime = DateFormat.format(date);
					
					} catch (ParseException e) {
						e.printStackTrace();
					}

			}
			
		}
		return inputTime;
	}
	
	/**
	 * Entry count from the latest VODFILE rebuild.
	 */
	static int timeListSize = 0;

	/**
	 * Fired when the playing cloud file ends; advances to the next file on the scale.
	 */
	@Override
	public void onEnds(AliOSSDataSource arg0, int arg1) {
		playNextVideoFile();
		
	}

	// 云存储文件列表回调，收齐一页后交给 handler 处理
	class MyAliOSSMgrCb extends AliOSSMgrCb {
		/**
		 * Buffer for the current page; created on the first item and cleared by each successful
		 * list response.
		 */
		private ArrayList<String> listSource;
		/**
		 * Expected page size from the last successful onFileListResp; items are forwarded only
		 * when the buffer reaches exactly this count.
		 */
		int fileCount = 0;

		@Override
		public void onFileListItem(String fileName, int fileSize) {
			Log.d(TAG, "onFileListItem = " + fileSize);
			if (listSource == null) {
				listSource = new ArrayList<String>();
			}
			listSource.add(fileName);
			// Example: after a response announcing 3 items, the third item completes the page,
			// which is appended to list and sent to the handler.
			if (listSource.size() == fileCount) {
				Log.v("handler", "i am in the onRemoteFileSearchItem handler----------------->");
				list.addAll(listSource);
				// The message carries a copy of this page only; fileCount goes in arg1.
				Message m = handler.obtainMessage(handler.VODFILE, fileCount, 0, new ArrayList<String>(listSource));
				handler.sendMessage(m);
			}
		}

		@Override
		public void onFileListResp(int result, int listSize, String msg) {
			Log.d(TAG, "onFileListResp = " + result + " listSize = "+ listSize);
			// Only a 200 result with items starts a page; anything else shows the "Vod file is
			// null" toast through VOD_COUNT_ZERO.
			if (result == 200 && listSize > 0) {
				fileCount = listSize;
				if (listSource != null) {
					listSource.clear();
				}
			} else {
				handler.sendEmptyMessage(handler.VOD_COUNT_ZERO);
				System.out.println("result: " + result + ", msg: " + msg);
			}
		}
	}
}
