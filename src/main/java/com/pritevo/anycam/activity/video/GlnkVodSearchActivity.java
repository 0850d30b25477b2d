/*
 * Browses and plays back the recordings a remote camera stored for one chosen day and channel. A
 * short-lived search connection (vodChannel with MyGlnkVodSearchDataSource) authorizes, asks for
 * the playback protocol version, and searches the day. Each file it reports becomes a text line in
 * the shared list, and MyHandler turns that list into sorted TVideoFile entries on the ScalePanel
 * timeline. Playback runs on a separate GlnkDataSource drawn in a VideoWindow; its onAuthorized
 * picks a file and posts VOD_PLAY, which requests that file by name (version 0) or by start time
 * (version 1). A 5-second timer moves the timeline to the play position, dragging the timeline
 * seeks or switches file, and end-of-file or disconnection moves to the next file. Cross-thread
 * work is mostly routed through MyHandler messages so views change on the main thread.
 */
package com.pritevo.anycam.activity.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.handle.FourIconHandler;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.FourIconView;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.views.timeline.ScalePanel;
import com.pritevo.anycam.views.timeline.TVideoFile;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;
import glnk.utils.DateUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This Activity For GLnk History Module
 */
public class GlnkVodSearchActivity extends BaseActivity implements glnk.media.VideoRenderer.OnVideoSizeChangedListener,
		GlnkDataSourceListener, OnClickListener, NumberPicker.OnValueChangeListener, NumberPicker.Formatter, NumberPicker.OnScrollListener {
	/**
	 * Playback protocol version: with 0, files are requested by name and seeked by percentage;
	 * with 1, requests and seeks use packed date and time values. It is static, so it is shared by
	 * all instances, and onDevRecVersion overwrites it once the device reports its version.
	 */
	private static int nVersion = VersionManager.getInstance().getVersionType();
	/**
	 * Number of timeline files after the latest VODFILE delivery; it is only written when that
	 * delivery produced at least one file.
	 */
	static int timeListSize = 0;
	String devicegid, deviceaccount, devicepswd;
	private LinearLayout lin = null;
	private RelativeLayout layout = null;
	private VideoWindow vwin;
	private Rect rect = new Rect();
	/**
	 * Scratch list of maps with "fileName" and "gid" keys, built from the raw search lines and
	 * handed to TestSplit; VODFILE clears it right after each conversion.
	 */
	private ArrayList<HashMap<String, Object>> list0 = new ArrayList<HashMap<String, Object>>();

	String dname, endTime;
	boolean haveDate = false;
	Bitmap bitmap_capture = null;
	boolean volume = false;
	boolean recording = false;

	TitleBarView titlebar;
	ImageView v1, v2, v3, v4;
	FourIconView fourIconView;
	/**
	 * Any value other than 0 makes playRemoteFile tear down and rebuild the playback connection,
	 * which retries the request.
	 */
	static int result_vodfile_request = -99;     //向服务器请求指定录像文件的播放结果(0:成功)
	private String localpath;
	private GlnkChannel vodChannel;
	private MyGlnkVodSearchDataSource vodSource;
	private final String TAG = GlnkVodSearchActivity.class.getSimpleName();
	private String mCurrentPlayFile = null;
	/**
	 * Null until the first VODFILE delivery and again after onDestroy; VODFILE sorts it, so the
	 * timeline lookups below can walk it in start-time order.
	 */
	private ArrayList<TVideoFile> mVideoFiles;//Timeline Data
	private Calendar mCalendar, startCalendar;
	private TVideoFile playFile;    //为版本0使用，记录当前播放的TVideoFile
	ScalePanel mScalePanel;
	private boolean change;
	/**
	 * Created as a field on the main thread, so its messages run there; it holds the activity only
	 * weakly.
	 */
	private MyHandler handler = new MyHandler(this);
	private GlnkPlayer player;
	private boolean isPlayingCurFile = false;
	private String fileName = "";
	private int totaltime;
	/**
	 * Percentage (0 to 100) of playFile already elapsed at the chosen timeline point; version 0
	 * uses it for Play_Ctrl_SeekTo, and playNextVideoFile resets it to 0 so the next file starts
	 * at its beginning.
	 */
	private int needseek;
	/**
	 * Start time in epoch milliseconds that a version-1 request asks for; onAuthorized sets it to
	 * a file start or to the timeline position.
	 */
	private long mPlayStartime;
	private String totalminandsec;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Null until initVideoWindowLayout adds it on a layout pass where change is false; VOD_PLAY,
	 * VOD_COUNT_ZERO and a search disconnection hide it.
	 */
	public View progressBar;
	/**
	 * Besides end-of-file callbacks, SEARCH also sets it; filechange and REPLAYREAY clear it.
	 */
	private boolean isEnd;    //此变量是为了区分此次onValueChange是由播放一个结束引起的还是由拖动引起的
	//只有当isEnd为true时进入onValueChange方法才播放新文件
	TextView tv_connect_status;
	boolean haveNext;       //标记是否有下一个视频文件
	/**
	 * False until the first SEARCH runs; while false, the search connection asks for the playback
	 * version before searching.
	 */
	private boolean isGetVersion = false;
	/**
	 * Set when a finger lands on the timeline and cleared 3 seconds after it lifts, or by
	 * filechange; while set, the progress timer leaves the timeline where the user put it.
	 */
	private boolean isTouching = false;
	private int channelCount;
	GlnkDataSource source;
	/**
	 * Date of the current version-1 request or seek; starTimer combines it with the player
	 * position to place the timeline, so these stay null until a version-1 request or seek has
	 * run.
	 */
	private Integer nStartYear, nStartMonth, nStartDay;
	/**
	 * Set after a version-0 end-of-file and cleared by onRemoteFileResp; while set, a playback
	 * disconnection moves on to the next file instead of reconnecting to the same one.
	 */
	private boolean hasRemoteEoF = false;
	int lastPosition;
	/**
	 * Running counter used as the name field of version-1 search items; reset when a version-1
	 * search response arrives and when the last item has arrived.
	 */
	private int Count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		mCalendar = Calendar.getInstance();
		//隐藏掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		// Comes after requestWindowFeature, because Android rejects window feature requests once
		// content is set.
		setContentView(R.layout.layout_history);
		SDKinitUtil.initGlnkSDK();
		//竖屏显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		tv_connect_status = (TextView) findViewById(R.id.tv_connect_status);
		fourIconView = (FourIconView) findViewById(R.id.four_icon);
		// The overlay icons stay partly disabled until playRemoteFile gets a successful request
		// and calls setSomeEnable.
		fourIconView.setSomeUnEnable();
		// Landscape overlay actions. Each toggle updates both the overlay icon and the matching
		// ima_ view, so the two sets of controls show the same state as onClick.
		fourIconView.setFourIconClickListener(new FourIconHandler() {
			@Override
			public void takephoto() {
				handler.removeMessages(handler.DIMISS_CTRL_ICON);
				// The captured frame is saved as PNG under the device name and then recycled; when
				// no frame is available a toast reports the failure.
				bitmap_capture = vwin.getFrame();
				if (bitmap_capture != null) {
					saveBitmaptoPng.save(getApplication(), bitmap_capture, dname, Constants.userName);
					if (null != bitmap_capture) {
						if (!bitmap_capture.isRecycled())
							bitmap_capture.recycle();
					}
					bitmap_capture = null;
				} else {
					Toast.makeText(getApplicationContext(), R.string.screenshot_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void record() {
				handler.removeMessages(handler.DIMISS_CTRL_ICON);
				// Flips the recording flag and icons first, then starts writing the stream to a
				// ".BareStream" file or stops the recording on the field source.
				if (recording == true) {
					fourIconView.setrecordImage(R.drawable.video_small_grey);
					((ImageView) findViewById(R.id.ima_2)).setImageResource(R.drawable.video_small_grey);
					Toast.makeText(getApplicationContext(), R.string.stop_record, Toast.LENGTH_SHORT).show();
					recording = false;
				} else {
					fourIconView.setrecordImage(R.drawable.video_small_grey_off);
					((ImageView) findViewById(R.id.ima_2)).setImageResource(R.drawable.video_small_grey_off);
					Toast.makeText(getApplicationContext(), R.string.start_record, Toast.LENGTH_SHORT).show();
					recording = true;
				}

				if (recording) {
					String filename = saveBitmaptoPng.getName(getApplicationContext(), dname, Constants.userName);
					if (filename != "") {
						source.startRecordVideo(3, filename + ".BareStream");
					}
				} else {
					source.stopRecordVideo();
				}
			}

			@Override
			public void listen() {
				handler.removeMessages(handler.DIMISS_CTRL_ICON);
				if (volume == true) {
					fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
					((ImageView) findViewById(R.id.ima_3)).setImageResource(R.drawable.volume_small_grey_off);
					volume = false;
				} else {
					fourIconView.setlistenImage(R.drawable.volume_small_grey_on);
					((ImageView) findViewById(R.id.ima_3)).setImageResource(R.drawable.volume_small_grey_on);
					volume = true;
				}

				// Listening starts only when the source is not already talking; turning it off
				// always calls stopTracking.
				if (volume) {
					if (source.isTalking()) {
						System.out.println("tracking or talking");
						return;
					}

					int rs = source.startTracking();
					System.out.println("startTracking: " + rs);
				} else {
					source.stopTracking();
				}
			}

			@Override
			public void fullscreen() {
				// Only leaves landscape or sensor mode for portrait; in portrait it does nothing.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE |
						getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
					GlnkVodSearchActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.device_record);
		// When the stored "language" preference equals "10", an alternate title resource replaces
		// the default one.
		if (getSharedPreferences("share_file", MODE_PRIVATE).getString("language", "2").equals("10")) {
			titlebar.setTitle(R.string.device_record_);
		}
		titlebar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {
			}

			@Override
			public void ClickLeft() {
				// stop releases the window, the playback source and the search channel, so nothing
				// keeps streaming after finish.
				stop();
				if (null != vodChannel) {
					vodChannel.stop();
					vodChannel.release();
				}
				finish();
			}

		});

		// Must run before changeLayout, which reaches mScalePanel through relocateTimeScale;
		// titlebar and fourIconView are also found before it for the same reason.
		initTimeScaleTable();
		changeLayout(getResources().getConfiguration());
		lin = (LinearLayout) findViewById(R.id.linall);
		layout = (RelativeLayout) lin.findViewById(R.id.video_window1);
		// Messages queued during onCreate only run after it returns, so the LAYOUT_INIT handlers
		// already see this window and layout.
		vwin = new VideoWindow(this, 0, layout, 2);
		vwin.setOnVideoSizeChangedListener(this);
		// Created without connection data; play() sets the device id and credentials later.
		source = new GlnkDataSource(GlnkClient.getInstance());


		Intent extra = this.getIntent();
		devicegid = extra.getStringExtra("gid");
		deviceaccount = extra.getStringExtra("user");
		devicepswd = extra.getStringExtra("pswd");
		localpath = extra.getStringExtra("localpath");
		v1 = (ImageView) findViewById(R.id.ima_1);
		v3 = (ImageView) findViewById(R.id.ima_3);
		v4 = (ImageView) findViewById(R.id.ima_4);
		v2 = (ImageView) findViewById(R.id.ima_2);
		// Everything else in this method, including the first connect, runs only when a server
		// list is loaded.
		if (Constants.listServer == null) {
			dname = "";
		} else {
			// dname ends up as the name of the last matching entry and stays null when nothing
			// matches.
			for (int i = 0; i < Constants.listServer.size(); i++) {
				if (devicegid.equals(Constants.listServer.get(i).getDevno())) {
					dname = Constants.listServer.get(i).getDevname();
				}
			}
			Date d = new Date();
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			String dateNowStr = sdf2.format(d);

			datepicker = (NumberPicker) findViewById(R.id.datepicker);
			endTime = dateNowStr.toString();
			time = (TextView) findViewById(R.id.textviewtime);
			time.setText(endTime);

			channelCount = getDeviceChannelCount(devicegid);
			time.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With more than two channels the date label opens the combined date and
					// channel dialog; otherwise it opens a plain date picker that reconnects at
					// once.
					if (channelCount > 2) {
						showSelectOptionDialog();
					} else {

						DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), android.R.style.Theme_Holo_Light_Panel, new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// Resets everything tied to the previous day: isSetTime so the
								// next delivery repositions the timeline, the raw list under its
								// lock (shared with the search callbacks and timer2), list0, the
								// timeline files and the progress timer.
								isSetTime = false;
								synchronized (list) {
									list.clear();
								}
								Calendar ca = Calendar.getInstance();
								ca.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
								endTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(ca.getTime());
								time.setText(endTime);
								Log.v("test", "endTime:------------->" + endTime);
								list0.clear();
								if (mVideoFiles != null) {
									mVideoFiles.clear();
								}
								if (null != timer) {
									timer.cancel();
									timer = null;
								}
								// CLOSE is queued ahead of CONNECT, so the old search channel is
								// released before connectTo opens a new one for the chosen day.
								handler.sendEmptyMessage(handler.CLOSE);
								Message m = handler.obtainMessage(handler.CONNECT);
								handler.sendMessage(m);
								// Moves the timeline to midnight of the chosen day, matching the
								// endTime that SEARCH will use.
								ca.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
								mScalePanel.setCalendar(ca);
							}
						}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
						datePickerDialog.show();
					}
				}
			});
			v1.setEnabled(false);
			v3.setEnabled(false);
			v4.setEnabled(false);
			v2.setEnabled(false);

			// changeLayout already queued a LAYOUT_INIT with change set to true, so that first
			// pass only clears the flag and this second pass adds the progress bar.
			handler.sendEmptyMessage(handler.LAYOUT_INIT);  //layout_init
			list0.clear();
			//设置监听
			initListener();
			// With several channels the user picks one first and that dialog's Search button
			// connects; a single-channel device connects straight away.
			if (channelCount > 1) {
				showSelectOptionDialog();
			} else {
				Message m = handler.obtainMessage(handler.CONNECT);
				handler.sendMessage(m);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Spinner centred over the video area; it stays there until a play or search outcome hides it.
	 */
	private void AddProgressBar() {
		android.widget.RelativeLayout.LayoutParams viewParams = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
				android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
		viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		viewParams.leftMargin = 0;
		viewParams.topMargin = 0;
		progressBar = new ProgressBar(this);
		layout.addView(progressBar, viewParams);
	}

	private void initTimeScaleTable() {
		mScalePanel = (ScalePanel) findViewById(R.id.scalepanel);
		// Returns false so the ScalePanel still handles the gesture itself; the delayed
		// TOUCH_CANCLE keeps isTouching true for 3 seconds after the finger lifts.
		mScalePanel.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeMessages(handler.TOUCH_CANCLE);
						isTouching = true;
						break;
					case MotionEvent.ACTION_UP:
						handler.removeMessages(handler.TOUCH_CANCLE);
						handler.sendEmptyMessageDelayed(handler.TOUCH_CANCLE, 3000);
						break;
				}
				return false;
			}
		});
		//移动ScalePanel 时间轴
		mScalePanel.setValueChangeListener(new ScalePanel.OnPannelValueChangeListener() {
			@Override
			public void onValueChange(float value) {
			}

			@Override
			public void onValueChangeEnd(final Calendar mCalendar) {
				if (mVideoFiles == null || mVideoFiles.size() == 0 || !isTouching) {
					return;
				}

				//更新视频播放位置
				TVideoFile nowFile = null;
				boolean isInTiem = false;
				long timeInMillis = mCalendar.getTimeInMillis();

				for (final TVideoFile mVideoFile : mVideoFiles) {
					if (mVideoFile.getStartTimeInMills() <= timeInMillis && timeInMillis <= mVideoFile.getEndTimeTnMills()) {
						isInTiem = true;
						nowFile = mVideoFile;
						break;
					} else if (timeInMillis < mVideoFile.getStartTimeInMills()) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mScalePanel.setCalendar(mVideoFile.getStartTimeInMills());
							}
						}, 500);
						// Moves the working calendar to the file start, so if the file is already
						// playing the seek below goes to 0 percent.
						mCalendar.setTimeInMillis(mVideoFile.getStartTimeInMills());
						if (!mVideoFile.fileName.equals(fileName)) {
							filechange(mVideoFile.fileName);
						} else {
							isInTiem = true;
							nowFile = mVideoFile;
						}
						break;
					}
				}
				//查找到当前播放视频，并更新到对应的时间
				if (isInTiem) {
					Log.d(TAG, "mCalendar.getTimeInMillis()" + mCalendar.getTimeInMillis());
					//版本0不可以跨文件seek
					if (nVersion == 0 && playFile != null) {
						//不为选中文件不处理
						if (playFile.equals(nowFile)) {
							long totaltime = playFile.getEndTimeTnMills()
									- playFile.getStartTimeInMills();
							long playtime = totaltime
									- (playFile.getEndTimeTnMills() - mCalendar
									.getTimeInMillis());
							needseek = (int) (((double) playtime / totaltime) * 100);

							if (100 >= needseek && needseek >= 0) {
								if (null != source) {
									source.getGlnkChannel().remoteFileCtrlRequest(
											RecPlayCtrl.Play_Ctrl_SeekTo, needseek, 0, 0);
								}
							}
						}
					} else if (nVersion == 1) {
						//NPC版本需要seek时间
						Date date = new Date(mCalendar.getTimeInMillis());
						SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
						String sStartTime = sdf1.format(date);
						String[] arrStartTime = sStartTime.split(":");
						// Storing the date fields also rebases starTimer, which reads them to
						// place the timeline.
						nStartYear = Integer.valueOf(arrStartTime[0]);
						nStartMonth = Integer.valueOf(arrStartTime[1]);
						nStartDay = Integer.valueOf(arrStartTime[2]);
						int nStartHour = Integer.valueOf(arrStartTime[3]);
						int nStartMinth = Integer.valueOf(arrStartTime[4]);
						int nStartSec = Integer.valueOf(arrStartTime[5]);

						int nDate, nTime;

						nDate = (nStartYear & 0xffff) << 16;
						nDate |= (nStartMonth & 0xff) << 8;
						nDate |= (nStartDay & 0xff);
						nTime = (nStartHour & 0xffff) << 16;
						nTime |= (nStartMinth & 0xff) << 8;
						nTime |= (nStartSec & 0xff);

						source.getGlnkChannel().remoteFileCtrlRequest2(
								RecPlayCtrl.Play_Ctrl_SeekTo, 0, nDate, nTime);
					}
				}
			}

			@Override
			public void onValueChangeAndGetFileName(String fileName) {
				// The panel reports the name of the file under the pointer; filechange decides
				// whether that starts a switch.
				filechange(fileName);
			}
		});
	}


	//视频文件改变（两个作用 第一：拖动引起的文件改变 第二：播放完成自动播放下一个文件更改文件）
	private void filechange(String fileName) {

		// Acts only when the name differs from the current file and the change came from an
		// end-of-file (isEnd) or a drag (isTouching). The mCalendar updates around here only time
		// the steps for the log.
		if (!this.fileName.equals(fileName)) {
			Log.e(TAG, "结束画轴" + (System.currentTimeMillis() - mCalendar.getTimeInMillis()) + "毫秒");
			mCalendar.setTimeInMillis(System.currentTimeMillis());
			//isEnd为true代表文件播放完成自动播放下一个文件，isTouching为true代表拖动时间轴
			if (isEnd || isTouching) {
				isEnd = false;
				// Stops the progress timer so it does not pull the timeline back during the
				// switch; play() starts a new one when the first frame is drawn.
				if (null != timer) {
					timer.cancel();
				}

				for (final TVideoFile mVideoFile : mVideoFiles) {
					if (mVideoFile.fileName.equals(fileName)) {
						playFile = mVideoFile;
						break;
					}
				}
				//重置播放位置
				if (playFile != null) {
					long totaltime = playFile.getEndTimeTnMills()
							- playFile.getStartTimeInMills();
					long playtime = totaltime
							- (playFile.getEndTimeTnMills() - mScalePanel
							.mCalendar.getTimeInMillis());
					needseek = (int) (((double) playtime / totaltime) * 100);

				}

				this.fileName = fileName;

				//NPC版本可能进入此函数两次，用ifFristPlay保证只播放第一次
				if (nVersion == 1) {
					if (ifFristPlay) {
						return;
					}
					ifFristPlay = true;
				}
				Log.d(TAG, "onValueChange --> " + fileName);
				if (mVideoFiles == null || mVideoFiles.isEmpty()) {
					return;
				}
				// The previous REPLAY is removed first, so several quick changes within one second
				// cause a single reconnect.
				isTouching = false;
				handler.removeMessages(handler.REPLAY);
				handler.sendEmptyMessageDelayed(handler.REPLAY, 1000);
			}
		}
	}

	/**
	 * Thin wrapper over String.split, so regex is a regular expression, not a literal separator.
	 */
	public static String[] mySplit(String str, String regex) {
		String[] result = str.split(regex);
		return result;
	}

	/**
	 * Whatever name is passed, this rebuilds the playback connection; the file to play is chosen
	 * later in onAuthorized once the new source authorizes.
	 */
	private void sendPlayMsgToHandler(String fileName) {
		if (vwin != null && vwin.isPlaying()) {
		}
		reConnectPlay();
	}


	/**
	 * Tears down the window and source and builds a fresh window. play() then creates a new source
	 * because this one is null. Clearing isPlayingCurFile means a disconnection before the next
	 * successful request retries again. Removing VIDEO_PLAY first leaves only one play pending.
	 */
	private void reConnectPlay() {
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
		isPlayingCurFile = false;

		initVWindow();
		handler.sendEmptyMessage(handler.LAYOUT_INIT);//layout_init
		handler.removeMessages(handler.VIDEO_PLAY);
		handler.sendEmptyMessageDelayed(handler.VIDEO_PLAY, 500);//video_play
	}

	private void initVWindow() {
		vwin = new VideoWindow(this, 0, layout, 2);
		vwin.setOnVideoSizeChangedListener(this);
	}

	private boolean ifFristPlay = false;//NPC版本标志播放的是进入历史回放还是拖动，引起历史回放,为了避免播放两次，值为true时只播放第一次

	/**
	 * Reapplies the portrait or landscape layout when the orientation changes while the activity
	 * is running.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	// 1: 横屏全屏, 2: 竖屏
	int layoutMode = 1;

	/**
	 * Landscape hides the title bar, shows the overlay icons and hides them again after 5 seconds;
	 * portrait does the reverse and cancels that timeout. Setting change stops the layout pass it
	 * queues from adding a second progress bar.
	 */
	private void changeLayout(Configuration newConfig) {
		change = true;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutMode = 1;
			titlebar.setVisibility(View.GONE);
			fourIconView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON, 5000);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutMode = 2;
			titlebar.setVisibility(View.VISIBLE);
			fourIconView.setVisibility(View.GONE);
			handler.removeMessages(handler.DIMISS_CTRL_ICON);
		}
		relocateTimeScale(newConfig.orientation);
		handler.sendEmptyMessage(handler.LAYOUT_INIT);
	}

	/**
	 * 水平方向放置ScalePanel竖直方向改为上方，否者恢复原状
	 *
	 * @param orientation 设备放置的表现形式
	 */
	private void relocateTimeScale(int orientation) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Any value other than landscape, including an undefined orientation, takes the bottom
		// placement; only that branch forces the timeline visible.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mScalePanel.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.paintView_rela).setLayoutParams(layoutParams);
	}


	/**
	 * Releases the window, then its data source, then the search channel; each is nulled, so a
	 * second call skips what is already gone.
	 */
	private void stop() {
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
	}

	/**
	 * Cancelling both timers and removing every queued message keeps timer ticks and delayed
	 * messages from reaching the destroyed activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "on onDestroy");
		stop();

		if (mVideoFiles != null) {
			mVideoFiles.clear();
			mVideoFiles = null;
		}

		if (timer != null) {
			timer.cancel();
		}


		if (null != timer2) {
			timer2.cancel();
		}

		handler.removeCallbacksAndMessages(null);
		System.gc();
	}

	protected void onStop() {
		Log.d(TAG, "on stop");
		super.onStop();
	}

	@Override
	protected void onResume() {

		Log.d(TAG, "onResume");

		super.onResume();
	}

	/**
	 * Each call replaces the search channel and its listener; the new channel starts connecting at
	 * once and reports back through MyGlnkVodSearchDataSource.
	 */
	private void connectTo(String gid, String deviceuser, String devicepswd) {
		if (null != vodChannel) {
			vodChannel.stop();
			vodChannel.release();
		}
		vodSource = new MyGlnkVodSearchDataSource();
		vodChannel = new GlnkChannel(vodSource);
		vodChannel.setMetaData(gid, deviceuser, devicepswd, 0, 2, 0);
		vodChannel.start();
	}

	/**
	 * Depends on player, which only the progress timer assigns.
	 */
	private void stopPlayLocal() {
		player.LocalFileStop();
		if (vwin != null) {
			vwin.stop();
			vwin.release();
			vwin = null;
		}
	}

	/**
	 * Creates the source when reConnectPlay has dropped it and points it at the device. SDK
	 * reconnection is turned off so a lost link reaches onDisconnected, where this class decides
	 * whether to retry or advance.
	 */
	private void play() {
		int mode = 2;
		int nStartTimeOffset = 0;

		if (source == null) {
			source = new GlnkDataSource(GlnkClient.getInstance());
		}
		source.setMetaData(devicegid + "", deviceaccount + "", devicepswd + "", nStartTimeOffset, mode, 2);
		source.getGlnkChannel().setReconnectable(false);
		source.setGlnkDataSourceListener(this);
		if (vwin != null) {
			// One-shot callback for the first drawn frame: it starts the progress timer and turns
			// listening back on when it was enabled, then unregisters itself.
			vwin.setInvalidateCallBack(new VideoWindow.ViewInvalidateImgCallback() {
				@Override
				public void imgCallback() {
					Log.e(TAG, "出图" + (System.currentTimeMillis() - mCalendar.getTimeInMillis()) + "毫秒");
					mCalendar.setTimeInMillis(System.currentTimeMillis());
					starTimer();

					if (volume) {
						if (source.isTalking()) {
							System.out.println("tracking or talking");
							return;
						}
						int rs = source.startTracking();
						System.out.println("startTracking: " + rs);
					}
					vwin.setInvalidateCallBack(null);
				}
			});
			vwin.setDataSource(source);
			vwin.setViewTouchListener(new WindowTouchListener(null));
			vwin.start();
		}
	}


	/**
	 * Shows or hides the overlay icons and the timeline together.
	 */
	private void toggleIconOnSingleClick() {
		if (fourIconView.getVisibility() == View.VISIBLE) {
			fourIconView.setVisibility(View.GONE);
			if (null != mScalePanel)
				mScalePanel.setVisibility(View.GONE);
		} else if (fourIconView.getVisibility() == View.GONE) {
			fourIconView.setVisibility(View.VISIBLE);
			if (null != mScalePanel)
				mScalePanel.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Portrait gives the video the full width and 3/8 of the height, for example 720 px on a
	 * 1080x1920 screen. In landscape scale is height/width, so bottom = width * scale gives about
	 * the full height, for example 1920 * 0.5625 = 1080.
	 */
	private void initVideoWindowLayout() {
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		if (layoutMode == 1) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN); // 去掉信息栏
		}
		if (layoutMode == 2) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		float scale = 0;
		if (layoutMode == 2) {
			scale = (float) screenWidth / (float) screenHeight;
		}
		if (layoutMode == 1) {
			scale = (float) screenHeight / (float) screenWidth;
		}
		rect.left = 0;
		rect.top = 0;
		rect.right = screenWidth;
		if (layoutMode == 2) {
			rect.bottom = screenHeight * 3 / 8;
		} else {
			rect.bottom = (int) (screenWidth * scale);
		}

		if (vwin != null) {
			vwin.setLayoutParams(rect, 0);
		}

		// A layout pass right after changeLayout only clears change; any other pass adds another
		// progress bar.
		if (!change)
			AddProgressBar();
		else {
			change = false;
		}

	}


	/**
	 * Does nothing if reConnectPlay has cleared the source. Version 0 asks for the file by name,
	 * bases the progress timer on the file start (startCalendar) and seeks to needseek. Version 1
	 * asks by the date and time in mPlayStartime. Success enables the controls; a failed request
	 * rebuilds the connection, which leads through onAuthorized to another VOD_PLAY.
	 */
	private void playRemoteFile(String fileName) {
		if (null != source) {
			for (final TVideoFile mVideoFile : mVideoFiles) {
				if (mVideoFile.fileName.equals(fileName)) {
					playFile = mVideoFile;
					break;
				}
			}
			//版本0向服务器发请求播放指定录像文件，以及调整当前播放录像开始播放位置
			if (nVersion == 0) {
				result_vodfile_request = source.remoteFileRequest(fileName);

				if (nVersion == 0) {
					startCalendar = Calendar.getInstance();
					startCalendar.setTimeInMillis(playFile.getStartTimeInMills());
				}
				if (100 >= needseek && needseek >= 0) {
					if (null == source) {
						return;
					}
					source.getGlnkChannel().remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_SeekTo, needseek, 0, 0);
				}
				//版本1向服务器发请求播放指定录像文件(seektime)
			} else if (nVersion == 1) {
				mCurrentPlayFile = fileName;
				Date date = new Date(mPlayStartime);
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
				String[] arrStartTime = sdf1.format(date).split(":");

				nStartYear = Integer.valueOf(arrStartTime[0]);
				nStartMonth = Integer.valueOf(arrStartTime[1]);
				nStartDay = Integer.valueOf(arrStartTime[2]);
				int nStartHour = Integer.valueOf(arrStartTime[3]);
				int nStartMinth = Integer.valueOf(arrStartTime[4]);
				int nStartSec = Integer.valueOf(arrStartTime[5]);

				result_vodfile_request = source.remoteFileRequest2(nStartYear, nStartMonth, nStartDay,
						nStartHour, nStartMinth, nStartSec);
			}
			Log.v("test", "result_vodfile_request = " + result_vodfile_request + " " + fileName);
			mCurrentPlayFile = fileName;
			if (result_vodfile_request == 0) {
				v1.setEnabled(true);
				v3.setEnabled(true);
				v4.setEnabled(true);
				v2.setEnabled(true);
				fourIconView.setSomeEnable();
				isPlayingCurFile = true;
			} else {
				reConnectPlay();
			}

		}


	}

	//自己定义的计时器
	private Timer timer;

	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so a new Timer replaces it. The task
	 * runs at once and then every 5 seconds on the timer thread, and it reads vwin once into a
	 * local. Version 0 adds whole elapsed seconds to the file start: 10:00:00 with a position of
	 * 125400 ms gives 10:02:05.
	 */
	private void starTimer() {
		if (null == timer) {
			timer = new Timer();
		} else {
			timer.cancel();
			timer = new Timer();
		}

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				final VideoWindow w = vwin;
				if (w != null && w.isPlaying() && !isTouching) {
					player = w.getPlayer();
					if (nVersion == 0) {
						long currentPosition = 0;
						if (player.getCurrentPosition() > 0) {
							currentPosition = player.getCurrentPosition();
						}
						long nSec = currentPosition / 1000;
						Calendar newCalendar = Calendar.getInstance();
						newCalendar.setTime(startCalendar.getTime());
						newCalendar.add(Calendar.SECOND, (int) nSec);
						final long nLastPlayLocation = newCalendar.getTimeInMillis();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (null != mScalePanel && !isDestroyed()) {
									mScalePanel.setCalendar(nLastPlayLocation);
								}
							}
						});
					} else {
						// Version 1 treats the player position as a time of day on the stored
						// date: 45296000 ms gives 12:34:56.
						long position = 0;
						if (player.getCurrentPosition() > 0) {
							position = player.getCurrentPosition();
						}
						long nHour = position / (60 * 60 * 1000);
						long nMinth = (position / (60 * 1000)) % 60;
						long nSec = (position / (1000)) % 60;

						final Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, nStartYear);
						calendar.set(Calendar.MONTH, nStartMonth - 1);
						calendar.set(Calendar.DAY_OF_MONTH, nStartDay);
						calendar.set(Calendar.HOUR_OF_DAY, (int) nHour);
						calendar.set(Calendar.MINUTE, (int) nMinth);
						calendar.set(Calendar.SECOND, (int) nSec);

						Log.e(TAG, nHour + ":" + nMinth + ":" + nSec);
						final long nLastPlayLocation = calendar.getTimeInMillis();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mScalePanel.setCalendar(nLastPlayLocation);
							}
						});
					}

				}
			}
		}, 0, 5000);

	}

	/**
	 * From 3 seconds after SEARCH and then every 3 seconds, pushes the raw list to VODFILE if it
	 * is not empty. Partial results reach the timeline even when the announced count never
	 * arrives. The message carries the list object itself.
	 */
	private void TimertoRun() {
		timer2.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				synchronized (list) {
					if (list.size() > 0) {
						Message m = handler.obtainMessage(handler.VODFILE, fileCount, 0, list);
						handler.sendMessage(m);
					}
				}
			}
		}, 3000, 3000);
	}

	/**
	 * Posted 3 seconds after the finger lifts from the timeline.
	 */
	private void TouchCancel() {
		isTouching = false;
	}

	/**
	 * The next file comes from the panel's current file; at the last file, or when the panel has
	 * none, nothing happens. needseek = 0 makes a version-0 request start at the beginning.
	 */
	private void playNextVideoFile() {
		if (mVideoFiles == null || mVideoFiles.isEmpty()) {
			return;
		}

		TVideoFile current = mScalePanel.getCurrentFile();
		if (null != current) {
			int index = mVideoFiles.indexOf(current);
			if (index >= 0 && index < mVideoFiles.size() - 1) {
				TVideoFile nextFile = mVideoFiles.get(index + 1);
				mScalePanel.setCurrentFile(nextFile);
				Log.e(TAG, " onRemoteFileEOF play next file = " + nextFile.fileName);
				mCurrentPlayFile = nextFile.fileName;
				this.needseek = 0;
				Message msg = handler.obtainMessage(handler.VOD_PLAY, mCurrentPlayFile);
				handler.sendMessage(msg);
			}
		}
	}

	//历史录像列表
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * File count announced by the latest search response; the item callbacks and the search
	 * disconnect compare the list size with it.
	 */
	private int fileCount = 0;

	/**
	 * Runs when the playback source authorizes. If the current name equals the last requested
	 * file, playback advances to the next file, and the last file wraps to the first: with 3 files
	 * and index 2, file 0 plays next.
	 */
	@Override
	public void onAuthorized(int result) {
		if (result == 1 && mScalePanel != null
				&& mScalePanel.getCurrentFile() != null && mVideoFiles != null
				&& mVideoFiles.size() >= 1) {
			String fileName = this.fileName;
			int index = 0;
			if (fileName.equalsIgnoreCase(mCurrentPlayFile)) {
				index = mVideoFiles.indexOf(mScalePanel.getCurrentFile());
				if (index == mVideoFiles.size() - 1) {
					mScalePanel.setCurrentFile(mVideoFiles.get(0));
					fileName = mVideoFiles.get(0).fileName;
					mPlayStartime = mVideoFiles.get(0).getStartTimeInMills();
					mScalePanel.setCalendar(mPlayStartime);
				} else {
					mScalePanel.setCurrentFile(mVideoFiles.get(index + 1));
					fileName = mVideoFiles.get(index + 1).fileName;
					mPlayStartime = mVideoFiles.get(index + 1).getStartTimeInMills();
					mScalePanel.setCalendar(mPlayStartime);
				}
			}
			// For version 1, the first authorization after a date change in the option dialog
			// starts the panel's file at its start time; later ones start at the timeline's
			// current position. The last file again wraps to the first.
			if (isinit) {
				isinit = false;
				if (nVersion == 1) {
					index = mVideoFiles.indexOf(mScalePanel.getCurrentFile());
					if (index == mVideoFiles.size() - 1) {
						mScalePanel.setCurrentFile(mVideoFiles.get(0));
						fileName = mVideoFiles.get(0).fileName;
						mPlayStartime = mVideoFiles.get(0).getStartTimeInMills();
					} else {
						mScalePanel.setCurrentFile(mVideoFiles.get(index));
						fileName = mVideoFiles.get(index).fileName;
						mPlayStartime = mVideoFiles.get(index).getStartTimeInMills();
					}
				}
			} else {
				if (nVersion == 1) {
					index = mVideoFiles.indexOf(mScalePanel.getCurrentFile());
					if (index == mVideoFiles.size() - 1) {
						mScalePanel.setCurrentFile(mVideoFiles.get(0));
						fileName = mVideoFiles.get(0).fileName;
						mPlayStartime = mScalePanel.mCalendar.getTimeInMillis();
					} else {
						mScalePanel.setCurrentFile(mVideoFiles.get(index));
						fileName = mVideoFiles.get(index).fileName;
						mPlayStartime = mScalePanel.mCalendar.getTimeInMillis();
					}
				}
			}

			Message msg = handler.obtainMessage(handler.VOD_PLAY, fileName);
			handler.sendMessage(msg);
		}
	}


	@Override
	public void onPermision(int result) {

	}

	/**
	 * The delayed empty FRESH_UPDATE_CONNECT has arg1 0, so the status text clears after one
	 * second.
	 */
	@Override
	public void onConnected(int arg0, String arg1, int arg2) {
		handler.sendMessage(handler.obtainMessage(handler.FRESH_UPDATE_CONNECT, R.string.onConnected, 0));
		handler.sendEmptyMessageDelayed(handler.FRESH_UPDATE_CONNECT, 1000);
	}

	@Override
	public void onConnecting() {
		handler.sendMessage(handler.obtainMessage(handler.FRESH_UPDATE_CONNECT, R.string.onConnecting, 0));
	}

	@Override
	public void onDataRate(int arg0) {

	}

	/**
	 * Two specific codes choose the message and any other keeps no_network. Before the current
	 * file has played it reconnects; after a version-0 end-of-file it moves to the next file;
	 * otherwise it only updates the status text.
	 */
	@Override
	public void onDisconnected(int errcode) {
		int id = R.string.no_network;
		if (errcode == -5400) {
			id = R.string.no_network;
		} else if (errcode == -2) {
			id = R.string.offine;
		}
		handler.sendMessage(handler.obtainMessage(handler.FRESH_UPDATE_CONNECT, id, 0));
		if (!isPlayingCurFile) {
			sendPlayMsgToHandler(mScalePanel.getCurrentFile().fileName);
		} else {
			//播放完一个文件断线重连，播放下一个文件。
			if (hasRemoteEoF) {
				playNextVideoFile();
			}
		}
	}

	@Override
	public void onModeChanged(int arg0, String arg1, int arg2) {
	}

	@Override
	public void onReConnecting() {
		handler.sendMessage(handler.obtainMessage(handler.FRESH_UPDATE_CONNECT, R.string.on_re_Connecting, 0));
	}

	/**
	 * Only logs the two recognised types; other types are ignored.
	 */
	@Override
	public void onIOCtrl(int type, byte[] pByte) {
		if (type == 1002) {
			Log.e(TAG, "debug 1002");
		} else if (type == 48 || type == 49) {
			Log.e(TAG, "heart");
		}
	}

	@Override
	public void onIOCtrlByManu(byte[] data) {

	}

	/**
	 * Only version 0 reacts. isEnd is set first so the following file change is treated as
	 * automatic, and hasRemoteEoF then lets a disconnection advance.
	 */
	@Override
	public void onRemoteFileEOF() {
		if (nVersion != 1) {
			System.out.println("onRemoteFileEOF");
			isEnd = true;
			playNextVideoFile();
			hasRemoteEoF = true;
		}
	}

	/**
	 * Marks the change as automatic and rebuilds the connection; onAuthorized then advances
	 * because the current name matches the last requested file.
	 */
	@Override
	public void onEndOfFileCtrl(int arg0) {
		if (mVideoFiles == null || mVideoFiles.isEmpty()) {
			return;
		}

		isEnd = true;
		if (fileName != null) {
			sendPlayMsgToHandler(fileName);
		} else {
			sendPlayMsgToHandler(mScalePanel.getCurrentFile().fileName);
		}

	}

	@Override
	public void onLocalFileOpenResp(int arg0, int arg1) {

	}

	@Override
	public void onLocalFilePlayingStamp(int arg0) {

	}

	@Override
	public void onLocalFileEOF() {

	}

	@Override
	public void onOpenVideoProcess(int arg0) {

	}

	@Override
	public void onVideoFrameRate(int arg0) {

	}

	@Override
	public void onAppVideoFrameRate(int arg0) {

	}

	/**
	 * A new remote file response clears both end-of-file flags.
	 */
	@Override
	public void onRemoteFileResp(int arg0, int arg1, int arg2) {
		haveNext = false;
		hasRemoteEoF = false;
	}

	@Override
	public void onTalkingResp(int arg0) {

	}

	@Override
	public void onVideoSizeChanged(VideoRenderer arg0, int arg1, int arg2) {
		if (null != vwin) {
			vwin.winSizeReset(arg1, arg2);
		}
	}

	/**
	 * Hook from BaseActivity; all these views route to onClick below.
	 */
	@Override
	protected void initListener() {
		//截屏按钮事件
		findViewById(R.id.ima_1).setOnClickListener(this);
		//监听按钮事件
		findViewById(R.id.ima_3).setOnClickListener(this);
		//全屏幕按钮事件
		findViewById(R.id.ima_4).setOnClickListener(this);
		findViewById(R.id.ima_2).setOnClickListener(this);
		findViewById(R.id.play_pause).setOnClickListener(this);

	}


	/**
	 * Works only while a video window exists; the local source is the window's own data source and
	 * hides the field of the same name.
	 */
	@Override
	public void onClick(View v) {
		if (null != vwin) {
			GlnkDataSource source = (GlnkDataSource) vwin.getDataSource();
			switch (v.getId()) {
				//截屏
				case R.id.ima_1:
					bitmap_capture = vwin.getFrame();
					if (bitmap_capture != null) {
						saveBitmaptoPng.save(getApplication(), bitmap_capture, dname, Constants.userName);
						if (null != bitmap_capture) {
							if (!bitmap_capture.isRecycled())
								bitmap_capture.recycle();
						}
						bitmap_capture = null;
					}
					break;
				//录像
				case R.id.ima_2:
					ImageView view2 = (ImageView) findViewById(R.id.ima_2);
					if (recording == true) {
						view2.setImageResource(R.drawable.video_small_grey);
						fourIconView.setrecordImage(R.drawable.video_small_grey);
						Toast.makeText(getApplicationContext(), R.string.stop_record, Toast.LENGTH_SHORT).show();
						recording = false;
					} else {
						view2.setImageResource(R.drawable.video_small_grey_off);
						fourIconView.setrecordImage(R.drawable.video_small_grey_off);
						Toast.makeText(getApplicationContext(), R.string.start_record, Toast.LENGTH_SHORT).show();
						recording = true;
					}

					if (recording) {
						String filename = saveBitmaptoPng.getName(getApplicationContext(), dname, Constants.userName);
						if (filename != "") {
							source.startRecordVideo(3, filename + ".BareStream");
						}
					} else {
						source.stopRecordVideo();
					}
					break;
				//监听
				case R.id.ima_3:
					ImageView view3 = (ImageView) findViewById(R.id.ima_3);
					if (volume == true) {
						view3.setImageResource(R.drawable.volume_small_grey_off);
						fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
						volume = false;
					} else {
						view3.setImageResource(R.drawable.volume_small_grey_on);
						fourIconView.setlistenImage(R.drawable.volume_small_grey_on);
						volume = true;
					}

					if (volume) {
						if (null != source) {
							if (source.isTalking()) {
								System.out.println("tracking or talking");
							} else {
								int rs = source.startTracking();
								System.out.println("startTracking: " + rs);
							}
						}

					} else {
						source.stopTracking();
					}
					break;
				//横竖屏转换
				case R.id.ima_4:
					if (progressBar != null)
						if (progressBar.getVisibility() == View.VISIBLE) {
							break;
						}
					System.out.println("getRequestedOrientation():" + getRequestedOrientation());
					if ((getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT |
							getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR)) {
						GlnkVodSearchActivity.this
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					break;
				//暂停 继续
				case R.id.play_pause:
					if (null != source) {
						int result = -1;
						if (!isPause) {
							vwin.player.pause();
							isPause = true;
							Log.d(TAG, "pause result =" + result);
						} else {
							vwin.player.resume();
							isPause = false;
							Log.d(TAG, "resume result =" + result);
						}
					}
					break;

			}
		}
	}

	boolean isPause = false;

	/**
	 * Every scroll state change schedules the date picker to hide 2 seconds later through a new
	 * Handler.
	 */
	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				datepicker.setVisibility(View.GONE);

			}
		}, 2000); // 2秒后调用 Runnable
		switch (scrollState) {
			case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:
				break;
			case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
				break;
			case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
		}

	}

	/**
	 * Pads values below 10 with one leading zero: 7 becomes "07", 12 stays "12".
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
	 * In the video window, a one-finger swipe of 100 px or more along either axis, made while the
	 * window is not draggable and not zoomed in, sends one direction code per gesture. Lifting the
	 * finger stops PTZ. A tap that moves less than 10 px in both axes toggles the overlay in
	 * landscape.
	 */
	private class WindowTouchListener extends ViewTouchListener {
		int x1, y1, x2, y2;
		int point1[] = {0, 0};
		boolean isSendConnand = false;

		public WindowTouchListener(VideoWindow[] vw) {
			super(vw);
		}

		@Override
		protected void onActionDown(View v, MotionEvent event) {
			super.onActionDown(v, event);
			x1 = (int) event.getX();
			y1 = (int) event.getY();
			VideoWindow win = (VideoWindow) v.getTag();
			if (!win.isDragable() && !hasZoomIn()) {
				point1[0] = (int) event.getX();
				point1[1] = (int) event.getY();
			}
		}

		@Override
		protected void onActionPointerDown(View v, MotionEvent event) {
			super.onActionPointerDown(v, event);
		}

		@Override
		protected void onActionMove(View v, MotionEvent event) {
			super.onActionMove(v, event);
			VideoWindow win = (VideoWindow) v.getTag();
			if (!win.isDragable() && !hasZoomIn()) {
				// isSendConnand limits each gesture to one direction code until the finger lifts.
				if (event.getPointerCount() == 1 && !isSendConnand) {
					int xDistance, yDistance;
					int point2[] = {(int) event.getX(), (int) event.getY()};
					xDistance = Math.abs(point2[0] - point1[0]);
					yDistance = Math.abs(point2[1] - point1[1]);
					if (xDistance >= 100 || yDistance >= 100) {
						if (xDistance > yDistance) {
							if (point2[0] > point1[0]) {
								changeImage(win, 11);
							} else {
								changeImage(win, 12);
							}
						} else {
							if (point2[1] > point1[1]) {
								changeImage(win, 9);
							} else {
								changeImage(win, 10);
							}

						}
						point1[0] = point2[0];
						point1[1] = point2[1];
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
			if (isSendConnand) {
				VideoWindow win = (VideoWindow) v.getTag();
				win.stopPTZ();
				isSendConnand = false;
			}
			if (Math.abs(x2 - x1) < 10 && Math.abs(y2 - y1) < 10) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					toggleIconOnSingleClick();
			}
		}

		private void changeImage(VideoWindow win, int cmd) {
		}
	}

	/**
	 * Holds the activity weakly so queued or delayed messages do not keep it alive; onDestroy
	 * removes them all.
	 */
	private static class MyHandler extends Handler {
		/**
		 * Message codes used by the activity and its listeners; what holds each message's payload
		 * (arg1 or obj) depends on the case below.
		 */
		final int CONNECT = 0x0002,
				CLOSE = 0x0003,
				SHOW_TEXT = 0x0005,
				SEARCH = 7,
				UPDATE = 8,
				VODFILE = 9,
				LAYOUT_INIT = 10,
				VIDEO_PLAY = 11,
				VOD_PLAY = 12,
				VOD_COUNT_ZERO = 14,
				NEXTVOD_TURE = 15,
				FRESH_PROGRESS = 16,
				FRESH_UPDATE_CONNECT = 17,
				DIMISS_CTRL_ICON = 18,
				TOUCH_CANCLE = 19,
				REPLAY = 20,
				REPLAYREAY = 21;
		WeakReference<GlnkVodSearchActivity> mActivity;

		public MyHandler(GlnkVodSearchActivity activity) {
			mActivity = new WeakReference<>(activity);

		}

		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GlnkVodSearchActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
					case CONNECT:
						activity.connectTo(activity.devicegid, activity.deviceaccount,
								activity.devicepswd);
						break;
					case CLOSE:
						if (activity.vodChannel != null) {
							activity.vodChannel.stop();
							activity.vodChannel.release();
							activity.vodChannel = null;
						}
						break;
					// A new timer2 is needed because a cancelled Timer cannot be scheduled again.
					// d1 and d2 are the same day, so the search covers the whole of that day,
					// 00:00:00 to 23:59:59. The channel mask is 255 for channel -1 and 1 <<
					// channel otherwise: channel 2 gives 4. A negative result shows a toast.
					case SEARCH:
						activity.isEnd = true;
						if (activity.vodChannel != null) {
							if (null == activity.timer2) {
								activity.timer2 = new Timer();
							} else {
								activity.timer2.cancel();
								activity.timer2 = new Timer();
							}
							activity.isSetTime = false;
							activity.TimertoRun();
							activity.ifFristPlay = false;
							activity.list = new ArrayList<String>();
							if (activity.list.size() != 0) {
								activity.list.clear();
							}
							activity.isGetVersion = true;
							Date d1 = DateUtil.getDateFromString(activity.endTime, "yyyy-MM-dd");
							Date d2 = DateUtil.getDateFromString(activity.endTime, "yyyy-MM-dd");
							Calendar c1 = Calendar.getInstance();
							c1.setTime(d1);
							Calendar c2 = Calendar.getInstance();
							c2.setTime(d2);
							int channel = activity.selectChannel;
							int rs = 0;
							Log.d(activity.TAG, "channel = " + channel + " result = " + (1 << channel & 0xff));
							if (nVersion == 0) {
								if (activity.vodChannel != null) {
									rs = activity.vodChannel.searchRemoteFile(channel == -1 ? 255 : (1 << channel), 255,
											c1.get(Calendar.YEAR), c1.get(Calendar.MONTH) + 1, c1.get(Calendar.DAY_OF_MONTH), 0,
											c2.get(Calendar.YEAR), c2.get(Calendar.MONTH) + 1, c2.get(Calendar.DAY_OF_MONTH), 23);
								}
							} else if (nVersion == 1) {
								rs = activity.vodChannel.searchRemoteFile2(channel == -1 ? 255 : (1 << channel), 255,
										c1.get(Calendar.YEAR), c1.get(Calendar.MONTH) + 1, c1.get(Calendar.DAY_OF_MONTH), 0, 0, 0,
										c2.get(Calendar.YEAR), c2.get(Calendar.MONTH) + 1, c2.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
							}

							if (rs < 0) {
								Toast.makeText(activity, R.string.searching_fail, Toast.LENGTH_SHORT).show();
							}
						}
						break;
					// Every delivery carries the whole list collected so far, so mVideoFiles is
					// rebuilt in full from it with "_" as the split separator. An empty conversion
					// result shows a format-error toast.
					case VODFILE:
						if (msg.obj != null) {
							ArrayList<String> get_list = (ArrayList<String>) msg.obj;
							synchronized (get_list) {
								for (int i = 0; i < get_list.size(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("fileName", get_list.get(i));
									map.put("gid", activity.devicegid);
									activity.list0.add(map);
								}
							}
							activity.mVideoFiles = TestSplit.getTimeVideo_File(activity.list0, "_");
							activity.list0.clear();

							if (!activity.mVideoFiles.isEmpty()) {
								// The first axis placement happens only on the first
								// delivery. isSetTime goes back to false whenever a new date or
								// search starts.
								Collections.sort(activity.mVideoFiles);
								if (!activity.isSetTime) {
									activity.isSetTime = true;
									if (nVersion == 1)
										activity.mScalePanel.setCalendar(activity.mVideoFiles.get(0).getStartTimeInMills());
								}
								activity.mScalePanel.setTimeData(activity.mVideoFiles);

								if (activity.mVideoFiles.size() > 0) {
									timeListSize = activity.mVideoFiles.size();
									activity.haveDate = true;
								}
								// Once every announced recording has arrived the search channel is
								// dropped, and rotation is unlocked to follow the sensor.
								if (null != activity.vodChannel && get_list.size() >= activity.fileCount) {
									activity.vodChannel.stop();
									activity.vodChannel.release();
									activity.vodChannel = null;
								}
								// Reached after any delivery that produced files, even while more
								// are still expected.
								activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
							} else {
								Toast.makeText(activity, "录像文件名格式错误", Toast.LENGTH_SHORT).show();
							}
						}
						break;
					case LAYOUT_INIT:
						activity.initVideoWindowLayout();
						break;
					case VIDEO_PLAY:
						activity.play();
						break;
					// Hides the spinner before requesting the file.
					case VOD_PLAY:
						activity.progressBar.setVisibility(View.GONE);
						activity.playRemoteFile((String) msg.obj);
						break;
					case VOD_COUNT_ZERO:
						Toast.makeText(activity, R.string.fileisnull, Toast.LENGTH_SHORT).show();
						activity.progressBar.setVisibility(View.GONE);
						break;
					case NEXTVOD_TURE:
						activity.haveNext = false;
						break;
					// arg1 0 clears the status line; any other value is a string resource id.
					case FRESH_UPDATE_CONNECT:
						if (msg.arg1 == 0) {
							activity.tv_connect_status.setText("");
						} else {
							activity.tv_connect_status.setText(msg.arg1);
						}
						break;
					// Queued 5 seconds after entering landscape; hides the overlay icons and the
					// timeline together.
					case DIMISS_CTRL_ICON:
						activity.fourIconView.setVisibility(View.GONE);
						activity.mScalePanel.setVisibility(View.GONE);
						break;
					case TOUCH_CANCLE:
						activity.TouchCancel();
						break;
					// The name is empty because sendPlayMsgToHandler ignores it.
					case REPLAY:
						activity.sendPlayMsgToHandler("");
						break;
					// Tells the panel whether the window is playing; without a window it reports
					// false.
					case FRESH_PROGRESS:
						if (null != activity.mScalePanel) {
							if (activity.vwin != null) {
								activity.mScalePanel.freshPlayingProgress(activity.vwin.isPlaying());
							} else {
								activity.mScalePanel.freshPlayingProgress(false);
							}
						}
						break;
					case REPLAYREAY:
						activity.isEnd = false;
						break;
				}
			}
		}
	}


	/**
	 * Listener for the search connection. After authorization it asks for the version or searches,
	 * then collects one text line per reported file until the announced count is reached.
	 */
	class MyGlnkVodSearchDataSource extends DataSourceListener2 {

		@Override
		public void onPermision(int arg0) {

		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			String s = "onConnected:  mode: " + mode + ", ip: " + ip + ", port: " + port;
			Message m = handler.obtainMessage(handler.SHOW_TEXT, 0, 0, s);
			handler.sendMessage(m);
		}

		/**
		 * A disconnect with only some of the announced files still delivers them, with arg1 set to
		 * the number actually received.
		 */
		@Override
		public void onDisconnected(int errcode) {
			progressBar.setVisibility(View.GONE);
			String s = "\nonDisconnected: " + errcode;
			Message m = handler.obtainMessage(handler.SHOW_TEXT, 0, 0, s);
			handler.sendMessage(m);
			if (fileCount != list.size() && (list.size() != 0)) {
				Log.d(TAG, "file size = " + list.size());
				Message msg = handler.obtainMessage(handler.VODFILE, list.size(), 0, list);
				handler.sendMessage(msg);
			}
		}

		/**
		 * The first time, the playback version is requested and SEARCH waits 3 seconds for the
		 * answer; once a search has run, SEARCH follows after 10 ms. A failed authorization
		 * releases the channel.
		 */
		@Override
		public void onAuthorized(int result) {
			if (result == 1) {
				Log.e(TAG, "连接成功" + (System.currentTimeMillis() - mCalendar.getTimeInMillis()) + "毫秒");
				mCalendar.setTimeInMillis(System.currentTimeMillis());
				if (isGetVersion) {
					handler.sendEmptyMessageDelayed(handler.SEARCH, 10);
				} else {
					vodChannel.getPlayBackVersion();
					handler.sendEmptyMessageDelayed(handler.SEARCH, 3000);
				}
			} else {
				handler.sendEmptyMessage(handler.CLOSE);
			}
		}

		/**
		 * count becomes the target for the item callbacks; zero shows the no-files toast and hides
		 * the spinner.
		 */
		@Override
		public void onRemoteFileSearchResp(int result, int count) {
			System.out.println("onRemoteFileSearchResp: " + result + ", count: " + count);
			fileCount = count;
			if (count == 0) {
				handler.sendEmptyMessage(handler.VOD_COUNT_ZERO);
			}

		}

		/**
		 * Version-1 variant; it also restarts the counter used as the item name.
		 */
		public void onRemoteFileSearchResp2(int result, int count) {
			Thread t = Thread.currentThread();
			String name = t.getName();
			Log.d(TAG, "onRemoteFileSearchResp2: " + result + ", count: " + count + "ThreadName==========" + name);
			Count = 0;
			fileCount = count;
			if (count == 0) {
				handler.sendEmptyMessage(handler.VOD_COUNT_ZERO);
			}

		}

		/**
		 * Each item becomes "name,type,start,end" with unpadded fields, such as "x,1,2-3-4
		 * 9:5:3,…". When the list reaches exactly fileCount, timer2 stops and the full list is
		 * delivered.
		 */
		@Override
		public void onRemoteFileSearchItem(String framename, int recordType, int startYear, int startMonth, int startDay,
										   int startHour, int startMinute, int startSecond, int startMs, int endYear, int endMonth,
										   int endDay, int endHour, int endMinute, int endSecond, int endMs) {

			String fitem = String.format(Locale.getDefault(), "%s,%d,%d-%d-%d %d:%d:%d,%d-%d-%d %d:%d:%d", framename, recordType,
					startYear, startMonth, startDay, startHour, startMinute, startSecond,
					endYear, endMonth, endDay, endHour, endMinute, endSecond);
			synchronized (list) {
				list.add(fitem);
			}
			if (list.size() == fileCount) {
				Log.e(TAG, "开始画轴" + (System.currentTimeMillis() - mCalendar.getTimeInMillis()) + "毫秒");
				mCalendar.setTimeInMillis(System.currentTimeMillis());
				timer2.cancel();
				Log.v("handler", "i am in the onRemoteFileSearchItem handler----------------->");
				Message msg = handler.obtainMessage(handler.VODFILE, fileCount, 0, list);
				handler.sendMessage(msg);
			}
		}

		/**
		 * Version-1 items carry no name, so the running Count (1, 2, 3, …) fills that field. The
		 * 200 ms sleep runs on the callback thread for every item.
		 */
		@Override
		protected void onRemoteFileSearchItem2(int recordType, int startYear, int startMonth, int startDay, int startHour,
											   int startMinute, int startSecond, int startMs, int endYear, int endMonth, int endDay,
											   int endHour, int endMinute, int endSecond, int endMs) {
			super.onRemoteFileSearchItem2(recordType, startYear, startMonth, startDay, startHour, startMinute,
					startSecond, startMs, endYear, endMonth, endDay, endHour, endMinute, endSecond, endMs);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Count++;
			String fitem = String.format(Locale.getDefault(), "%s,%d,%d-%d-%d %d:%d:%d,%d-%d-%d %d:%d:%d", Count + "", recordType,
					startYear, startMonth, startDay, startHour, startMinute, startSecond,
					endYear, endMonth, endDay, endHour, endMinute, endSecond);
			Thread t = Thread.currentThread();
			String name = t.getName();
			Log.d(TAG, "list.size()=========" + list.size() + "fileCount=======" + fileCount + "ThreadName======" + name);

			synchronized (list) {
				list.add(fitem);
			}
			if (list.size() == fileCount) {
				Log.e(TAG, "开始画轴" + (System.currentTimeMillis() - mCalendar.getTimeInMillis()) + "毫秒");
				mCalendar.setTimeInMillis(System.currentTimeMillis());
				timer2.cancel();
				Count = 0;
				Log.v("handler", "i am in the onRemoteFileSearchItem2 handler----------------->");
				Message msg = handler.obtainMessage(handler.VODFILE, fileCount, 0, list);
				handler.sendMessage(msg);
			}
		}

		/**
		 * The parameter hides the static field of the same name. For version 1 the pending SEARCH
		 * is replaced with one 100 ms away, so the search starts sooner than the 3-second default;
		 * other versions keep that default.
		 */
		@Override
		protected void onDevRecVersion(int nVersion, int nReverse) {
			super.onDevRecVersion(nVersion, nReverse);
			Log.e("", nVersion + "   ++++++++++++++++++");
			GlnkVodSearchActivity.nVersion = nVersion;
			if (nVersion == 1) {
				VersionManager.getInstance().setVersionType(1);
				handler.removeMessages(handler.SEARCH);
				handler.sendEmptyMessageDelayed(handler.SEARCH, 100);
			} else {
				VersionManager.getInstance().setVersionType(0);
			}
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {

		}

		public void onRecvDevRecVersion(int version, int other) {

		}
	}

	NumberPicker datepicker;
	TextView time;
	private boolean isSetTime;//变量 这个变量初始化时为false,在作用是所有客户端都确定历史时 第一次初始化时间轴滑轨位置为第一个视频文件的起始时间

	/**
	 * Created for each SEARCH, cancelled once every announced file has arrived, and cancelled in
	 * onDestroy.
	 */
	private Timer timer2;

	/**
	 * Dialog for picking a date and a channel. Changing the date only resets state and releases
	 * the search channel; the Search button is what stops playback and reconnects.
	 */
	private void showSelectOptionDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.title_search).create();
		View view = LayoutInflater.from(this).inflate(R.layout.layout_select_option_dialog, null);
		final TextView text = (TextView) view.findViewById(R.id.txt_select_date);
		Spinner spnChannel = (Spinner) view.findViewById(R.id.spn_channel);
		Button btnSearch = (Button) view.findViewById(R.id.btn_sch);
		text.setText(endTime);

		int count = getDeviceChannelCount(devicegid);
		String[] channels = new String[count];
		for (int i = 0; i < count; i++) {
			channels[i] = getString(R.string.label_channel_item, i + 1);
		}
		ArrayAdapter<String> adapterChannel = new ArrayAdapter<String>(this, R.layout.layout_channel_item, channels);
		spnChannel.setAdapter(adapterChannel);
		spnChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// selectChannel is the 0-based spinner position and becomes the bit shift of the
				// search mask.
				selectChannel = position;
				Log.d(TAG, "select position " + selectChannel);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				selectChannel = -1;
			}
		});

		text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), android.R.style.Theme_Holo_Light_Panel, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// isinit makes the next version-1 authorization start the chosen file at
						// its start time.
						isinit = true;
						isSetTime = false;
						synchronized (list) {
							list.clear();
						}
						Calendar ca = Calendar.getInstance();
						// The panel goes to midnight of the chosen day, as does endTime.
						ca.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
						mScalePanel.setCalendar(ca);
						ca.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
						endTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(ca.getTime());
						text.setText(endTime);
						Log.v("test", "endTime:------------->" + endTime);
						list0.clear();
						if (mVideoFiles != null) {
							mVideoFiles.clear();
						}
						if (null != timer) {
							timer.cancel();
							timer = null;
						}
						handler.sendEmptyMessage(handler.CLOSE);
					}
				}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The label shows the channel 1-based, matching the spinner items.
				if (selectChannel != -1) {
					time.setText(getString(R.string.label_channel_item, selectChannel + 1) + " " + endTime);
				} else {
					time.setText(endTime);
				}
				stop();
				Message m = handler.obtainMessage(handler.CONNECT);
				handler.sendMessage(m);
				isSend = true;
				dialog.dismiss();
			}
		});
		dialog.setView(view);
		dialog.show();
	}

	int selectChannel = -1;
	boolean isSend = false;

	private boolean isinit;

	/**
	 * Looks up devicegid and returns 1 when the device is unknown or its channel field is blank; a
	 * non-numeric value makes Integer.valueOf throw NumberFormatException.
	 */
	private int getDeviceChannelCount(String gid){
		int i = 1;
		DeviceInfo deviceInfo = Constants.queryDevice(true, devicegid);
		if (deviceInfo != null) {
			String channelTotal = deviceInfo.getChanums();
			if (channelTotal.trim().length() > 0) {
				i = Integer.valueOf(channelTotal);
			}
		}
		return i;
	}
}
