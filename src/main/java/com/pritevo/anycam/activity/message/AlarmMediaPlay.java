/*
 * Plays one alarm recording for a device and lets the user move to other recordings on a
 * ScalePanel timeline. A local file is played from the device through GlnkDataSource remote-file
 * requests. A cloud file (name containing TestSplit.CLOUD_FILE_EX) is played through
 * AliOSSDataSource. Control passes through MyHandler messages: PLAY_FROM_TIME rebuilds the window
 * and queues LAYOUT_INIT and VIDEO_PLAY; play() connects; onAuthorized queues VOD_PLAY with the
 * file name; onRemoteFileResp queues START_PLAY with the play id. End of file and most
 * disconnections advance the timeline. Capture, record, listen and rotate exist both as portrait
 * image buttons (onClick) and as the landscape FourIconView, which share the recording and volume
 * flags.
 */
package com.pritevo.anycam.activity.message;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.video.VideoWindow;
import com.pritevo.anycam.activity.video.ViewTouchListener;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.handle.FourIconHandler;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.FourIconView;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.views.timeline.ScalePanel;
import com.pritevo.anycam.views.timeline.TVideoFile;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;

import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;
import glnk.media.AView;
import glnk.media.AViewRenderer;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AlarmMediaPlay extends BaseActivity implements VideoRenderer.OnVideoSizeChangedListener, GlnkDataSourceListener, AliOSSDataSource.AliOSSDataSourceListener, View.OnClickListener {

	/**
	 * Holds video_window1; both are looked up only when the device is found in onCreate.
	 */
	private LinearLayout lin = null;
	private RelativeLayout layout = null;
	/**
	 * Reused by initVideoWindowLayout to pass the window bounds to the VideoWindow.
	 */
	private Rect rect = new Rect();
	/**
	 * Starts at 1 and is overwritten by changeLayout from the current orientation.
	 */
	int screenMode = 1;
	/**
	 * Always replaced by the "gid" intent extra in onCreate; account and password keep these
	 * defaults only when no device matches.
	 */
	String devicegid = "tt01c60b7b";
	String deviceaccount = "admin";
	String devicepswd = "admin";
	/**
	 * First argument to AliOSSDataSource.setMetaData when a cloud file is played.
	 */
	String mDeviceComid = "";

	FourIconView fourIconView;
	TitleBarView titlebar;

	GlnkDataSource source;
	private VideoWindow vwin;

	/**
	 * Name of the file being played; local names are parsed by parseLocalFileName, cloud names go
	 * to playCloudFile.
	 */
	String mFileName = null;
	List<String> allfilename = null;
	/**
	 * Frame grabbed for a screenshot; recycled right after saving, or in onPause if still held.
	 */
	Bitmap bitmap_capture = null;
	/**
	 * Shared by listen() and the ima_3 button so both control sets show and act on the same state.
	 */
	boolean volume = false;
	/**
	 * Shared by record() and the ima_2 button in the same way.
	 */
	boolean recording = false;
	/**
	 * One map per name from allfilename, with "fileName" and "gid" keys, as input for TestSplit.
	 */
	private ArrayList<HashMap<String, Object>> list0 = new ArrayList<HashMap<String, Object>>();
	/**
	 * Timeline entries, sorted, handed to mScalePanel.
	 */
	private ArrayList<TVideoFile> mVIdeoFiles = new ArrayList<TVideoFile>();
	private final String TAG = AlarmMediaPlay.class.getSimpleName();

	private AliOSSDataSource mAliOSSDataSource = null;
	/**
	 * Holds the activity only through a WeakReference; its pending messages are cleared in
	 * onDestroy.
	 */
	private MyHandler handler = new MyHandler(this);
	private ScalePanel mScalePanel;
	private int screenWidth;
	private int screenHeight;
	String dname;
	/**
	 * First character of the fourth underscore field of a local file name; VOD_PLAY uses it to
	 * pick the request kind.
	 */
	public String Tpye;
	/**
	 * These six start-time fields come from the second underscore field and feed
	 * remoteFileRequest2.
	 */
	private Integer nStartYear;
	private Integer nStartMonth;
	private Integer nStartDay;
	private Integer nStartHour;
	private Integer nStartMinth;
	private Integer nStartSec;
	ImageView captureButton;
	ImageView recordButton;
	ImageView volumeButton;
	ImageView rotateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since a window feature cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		setContentView(R.layout.layout_alarmmedia);
		// The SDK is initialised before any GlnkDataSource is built from GlnkClient.getInstance().
		SDKinitUtil.initGlnkSDK();
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.notification);
		fourIconView = (FourIconView) findViewById(R.id.four_icon);
		// Paired with setSomeEnable, which is called only once a request is sent in VOD_PLAY or in
		// playCloudFile.
		fourIconView.setSomeUnEnable();
		// set four icon listener
		fourIconView.setFourIconClickListener(new FourIconHandler() {
			@Override
			public void takephoto() {
				// Grabs the current frame, saves it as a PNG under the device name and user, then
				// recycles it so the bitmap is not held.
				bitmap_capture = vwin.getFrame();
				if (bitmap_capture != null) {
					saveBitmaptoPng.save(getApplicationContext(), bitmap_capture, dname, Constants.userName);
					if (bitmap_capture != null && !bitmap_capture.isRecycled()) {
						bitmap_capture.recycle();
					}
					bitmap_capture = null;
				} else {
					Toast.makeText(getApplicationContext(), R.string.screenshot_fail, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void record() {
				if (recording) {
					fourIconView.setrecordImage(R.drawable.video_small_grey);
					((ImageView)findViewById(R.id.ima_2)).setImageResource(R.drawable.video_small_grey);
					Toast.makeText(getApplicationContext(), R.string.stop_record, Toast.LENGTH_SHORT).show();
					recording = false;
				} else {
					fourIconView.setrecordImage(R.drawable.video_small_grey_off);
					((ImageView)findViewById(R.id.ima_2)).setImageResource(R.drawable.video_small_grey_off);
					Toast.makeText(getApplicationContext(), R.string.start_record, Toast.LENGTH_SHORT).show();
					recording = true;
				}
				// Recording runs only on the Glnk source; after playCloudFile, stop() has nulled
				// source, so nothing is recorded for cloud files. This path writes ".BareStream",
				// the portrait button writes ".mp4".
				if (recording) {
					String filename = saveBitmaptoPng.getName(getApplicationContext(), dname, Constants.userName);
					if (filename != "" && source != null) {
						source.startRecordVideo(3, filename + ".BareStream");
					}
				} else if (source != null) {
					source.stopRecordVideo();
				}
			}
			@Override
			public void listen() {
				if (volume) {
					fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
					((ImageView)findViewById(R.id.ima_3)).setImageResource(R.drawable.volume_small_grey_off);
					volume = false;
				} else {
					fourIconView.setlistenImage(R.drawable.volume_small_grey_on);
					((ImageView)findViewById(R.id.ima_3)).setImageResource(R.drawable.volume_small_grey_on);
					volume = true;
				}

				// Audio for local files is switched with startTracking/stopTracking; for cloud
				// files only the icon changes.
				if (!mFileName.contains(TestSplit.CLOUD_FILE_EX)) {
					if (volume) {
						// A running talk session is left alone instead of starting tracking on top
						// of it.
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
			}
			@Override
			public void fullscreen() {
				// set the requested orientation of this activity
				if ((getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) |
						(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR)) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});
		Intent intent = getIntent();
		// The intent must carry this extra, since the next line calls contains on it.
		mFileName = intent.getStringExtra("alarmmedia");
		Log.e(TAG, "onCreate mfileName = " + mFileName);
		// Parsing here makes Tpye and the start fields ready before any VOD_PLAY message reads
		// them.
		if (!mFileName.contains(TestSplit.CLOUD_FILE_EX)) {
			parseLocalFileName(mFileName);
		}

		devicegid = intent.getStringExtra("gid");
		// If no device matches, only dname is set. The timeline, button listeners and the four buttons are
		// then never initialised.
		DeviceInfo deviceInfo = getDeviceInfoByGid(devicegid);
		if (deviceInfo == null) {
			dname = "";
		} else {
			dname = deviceInfo.getDevname();
			deviceaccount = deviceInfo.getDevuser();
			devicepswd = deviceInfo.getDevpwd();
			mDeviceComid = deviceInfo.getComid();
			initTimeScaleTable();
			// changeLayout only queues LAYOUT_INIT, so the window is built after onCreate returns,
			// once layout below has been assigned.
			changeLayout(getResources().getConfiguration());
			allfilename = intent.getStringArrayListExtra("allfilename");

			lin = (LinearLayout) findViewById(R.id.linall);
			layout = (RelativeLayout) lin.findViewById(R.id.video_window1);
			initListener();
			captureButton = (ImageView)findViewById(R.id.ima_1);
			recordButton = (ImageView)findViewById(R.id.ima_2);
			volumeButton = (ImageView)findViewById(R.id.ima_3);
			rotateButton = (ImageView)findViewById(R.id.ima_4);
			captureButton.setEnabled(false);
			recordButton.setEnabled(false);
			volumeButton.setEnabled(false);

			// Needs allfilename, so the intent must also carry the "allfilename" list.
			getVideoTimeDataAndDraw();
		}
	}

	/**
	 * Splits on "_": field 1 must hold at least 14 digits as yyyyMMddHHmmss and field 3 gives the
	 * type. For "a_YYYYMMDDhhmmss_b_1x" Tpye is "1" and year is digits 0-3. Fewer than four fields
	 * or a shorter field 1 throws.
	 */
	private void parseLocalFileName(String name) {
		String[] file = name.split("_");
		Tpye = file[3].substring(0, 1);
		String mDate = file[1];
		nStartYear = Integer.valueOf(mDate.substring(0, 4));
		nStartMonth = Integer.valueOf(mDate.substring(4, 6));
		nStartDay = Integer.valueOf(mDate.substring(6, 8));
		nStartHour = Integer.valueOf(mDate.substring(8, 10));
		nStartMinth = Integer.valueOf(mDate.substring(10, 12));
		nStartSec = Integer.valueOf(mDate.substring(12, 14));
	}

	private void initTimeScaleTable() {
		mScalePanel = (ScalePanel) findViewById(R.id.scalepanel);
		mScalePanel.setValueChangeListener(new ScalePanel.OnPannelValueChangeListener() {
			@Override
			public void onValueChangeEnd(Calendar mCalendar) {

			}

			@Override
			public void onValueChange(float value) {

			}

			@Override
			public void onValueChangeAndGetFileName(String fileName) {
				Log.e(TAG, "from  value change " + fileName);
				// Cloud files skip name parsing; the handler tears down and starts the cloud
				// player.
				if (fileName.contains(TestSplit.CLOUD_FILE_EX)) {
					mFileName = fileName;
					handler.sendEmptyMessage(handler.PLAY_CLOUD_FILE);
				} else {
					// The name, type and start time are stored before the message is sent, so the
					// VOD_PLAY request later in this chain asks for the newly chosen file.
					Message msg = handler.obtainMessage(handler.PLAY_FROM_TIME, fileName);
					mFileName = fileName;
					parseLocalFileName(fileName);
					handler.sendMessage(msg);
				}
			}
		});
		// Takes the text after the first "_" and cuts it at the first "-" or, failing that, the
		// next "_". For "a_<14 digits>_b" this leaves the 14 digits, parsed as yyyyMMddHHmmss.
		if (mFileName != null) {
			String filename = mFileName.substring(mFileName.indexOf("_") + 1);
			if (filename.contains("-")) {
				filename = filename.substring(0, filename.indexOf("-"));
			} else if (filename.contains("_")) {
				filename = filename.substring(0, filename.indexOf("_"));
			}

			final Calendar calendar = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
			try {
				Log.d(TAG, filename);
				calendar.setTime(dateFormat.parse(filename));
				// The panel is moved to that time 500 ms later rather than at once.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mScalePanel.setCalendar(calendar);
					}
				}, 500);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Converts every name into a map, lets TestSplit build TVideoFile entries split on "_", sorts
	 * them and marks the current file. An empty result leaves the panel without data.
	 */
	private void getVideoTimeDataAndDraw() {
		int index = 0;
		for (index = 0; index < allfilename.size(); index++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("fileName", allfilename.get(index));
			map.put("gid", devicegid);
			list0.add(map);
		}
		mVIdeoFiles = TestSplit.getTimeVideo_FileBothLocalAndCloud(list0, "_");
		if (!mVIdeoFiles.isEmpty()) {
			Collections.sort(mVIdeoFiles);
			int N = mVIdeoFiles.size();
			for (index = 0; index < N; index++) {
				// Case-insensitive match; the first match centres the panel on that file and marks
				// it current. With no match the data is still set.
				if (mFileName.equalsIgnoreCase(mVIdeoFiles.get(index).fileName)) {

					mScalePanel.setCalendar(mVIdeoFiles.get(index).getStartTimeInMills());
					mScalePanel.setCurrentFile(mVIdeoFiles.get(index));
					break;
				}
			}
			mScalePanel.setTimeData(mVIdeoFiles);
		}
		Log.d(TAG, "size = " + mVIdeoFiles.size());
	}

	/**
	 * Creates the window only once; stop() nulls vwin, so the next call builds a fresh one.
	 */
	private void initVwin() {
		if (vwin == null) {
			vwin = new VideoWindow(this, 0, layout, 2);
			vwin.setOnVideoSizeChangedListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs when the system delivers a configuration change to this activity instead of recreating
	 * it.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		changeLayout(newConfig);
	}

	private void changeLayout(Configuration newConfig) {
		// Orientation 2 is landscape and 1 is portrait. screenMode records the choice for
		// initVideoWindowLayout: 1 means landscape and full screen, 2 means portrait with the
		// title bar.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fourIconView.setVisibility(View.VISIBLE);
			titlebar.setVisibility(View.GONE);
			screenMode = 1;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			fourIconView.setVisibility(View.GONE);
			titlebar.setVisibility(View.VISIBLE);
			screenMode = 2;
		}

		handler.sendEmptyMessage(handler.LAYOUT_INIT);
		relocateTimeScale(newConfig.orientation);
	}

	/**
	 * The timeline container sits at the top in landscape and at the bottom in portrait. The panel
	 * is made visible here only in portrait and is never hidden by this method.
	 */
	private void relocateTimeScale(int orientation) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mScalePanel.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.paintView_rela).setLayoutParams(layoutParams);
	}

	/**
	 * stop() releases every player and the window first, so the cloud file starts on a new window
	 * sized by the queued LAYOUT_INIT. The metadata key is "gid/fileName"; its result is only
	 * logged.
	 */
	private void playCloudFile() {
		stop();
		initVwin();
		handler.sendEmptyMessage(handler.LAYOUT_INIT);
		if (mAliOSSDataSource == null) {
			mAliOSSDataSource = new AliOSSDataSource();
		}
		mAliOSSDataSource.setAliOSSDataSourceListener(this);
		int res = mAliOSSDataSource.setMetaData(mDeviceComid, devicegid, devicegid + "/" + mFileName);
		// Buttons are enabled right away for cloud files; local files wait for VOD_PLAY.
		captureButton.setEnabled(true);
		recordButton.setEnabled(true);
		volumeButton.setEnabled(true);
		fourIconView.setSomeEnable();
		if (vwin != null) {
			vwin.setDataSource(mAliOSSDataSource);
		}
		Log.d(TAG, "play re = " + res + mFileName);
		if (vwin != null) {
			vwin.setViewTouchListener(new WindowTouchListener(null));
			vwin.start();
		}
	}

	/**
	 * Reuses the source created by PLAY_FROM_TIME. Registering the listener before start lets
	 * onAuthorized arrive, which continues the chain with VOD_PLAY.
	 */
	private void play() {
		if (source == null) {
			source = new GlnkDataSource(GlnkClient.getInstance());
		}

		int res = source.setMetaData("" + devicegid, "" + deviceaccount, "" + devicepswd, 0, 2, 2);
		source.setGlnkDataSourceListener(this);
		if (vwin != null) {
			vwin.setDataSource(source);
		}
		Log.d(TAG, "play re = " + res + mFileName);
		if (vwin != null) {
			vwin.setViewTouchListener(new WindowTouchListener(null));
			vwin.start();
		}
	}

	/**
	 * Turns a one-finger drag on the video into a single PTZ command per gesture, stopped when the
	 * finger lifts, and a short landscape tap into toggling the icon bar.
	 */
	private class WindowTouchListener extends ViewTouchListener {
		int x1, x2, y1, y2;
		int[] point1 = { 0, 0 };
		/**
		 * Set after a command is sent so later moves in the same gesture send nothing until
		 * onActionUp clears it.
		 */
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

			// A draggable or zoomed window keeps the drag for itself; no PTZ start point is
			// recorded.
			if (win.isDragable() || hasZoomIn()) {
				return;
			}

			point1[0] = (int) event.getX();
			point1[1] = (int) event.getY();
		}

		@Override
		protected void onActionPointerDown(View v, MotionEvent event) {
			super.onActionPointerDown(v, event);
		}

		@Override
		protected void onActionMove(View v, MotionEvent event) {
			super.onActionMove(v, event);

			VideoWindow win = (VideoWindow) v.getTag();

			if (win.isDragable() || hasZoomIn()) {
				return;
			}

			if (event.getPointerCount() != 1) { // ignore multipoint-touch
				return;
			}

			if (isSendConnand) {
				return;
			}

			int x = (int) event.getX();
			int y = (int) event.getY();

			int xDistance = Math.abs(x - point1[0]);
			int yDistance = Math.abs(y - point1[1]);

			// Moves under 100 px on both axes are ignored. Down at (200, 300) and move to (350,
			// 320) gives 150 against 20, a rightward horizontal drag, so code 11 is sent.
			if (xDistance < 100 && yDistance < 100) {
				return;
			}

			if (xDistance > yDistance) {
				// horizontal sliding
				if (x > point1[0]) {
					changeImage(win, 11);
				} else {
					changeImage(win, 12);
				}
			} else {
				// vertical sliding
				if (y > point1[1]) {
					changeImage(win, 9);
				} else {
					changeImage(win, 10);
				}
			}
			// The start point moves to the current position so a later gesture is measured from
			// here.
			point1[0] = x;
			point1[1] = y;
			isSendConnand = true;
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

			// Tap the screen in landscape to show or hide the buttons
			if (Math.abs(x2 - x1) < 10 && Math.abs(y2 - y1) < 10
					&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (fourIconView.getVisibility() == View.VISIBLE) {
					fourIconView.setVisibility(View.GONE);
				} else if (fourIconView.getVisibility() == View.GONE) {
					fourIconView.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Sends the direction code with the fixed second argument 4.
		 */
		private void changeImage(VideoWindow win, int cmd) {
			win.ptz(cmd, 4);
		}
	}

	/**
	 * Linear, case-insensitive search on devno; the first match wins. A null or empty list, a null
	 * gid or no match gives null.
	 */
	private DeviceInfo getDeviceInfoByGid(String gid) {
		if (Constants.listServer == null) {
			return null;
		}
		if (!Constants.listServer.isEmpty()) {
			for (int i = 0; i < Constants.listServer.size(); i++) {
				if (Constants.listServer.get(i).getDevno().equalsIgnoreCase(gid)) {
					return Constants.listServer.get(i);
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Sizes the window from the display. Portrait on a 1080x1920 screen gives bottom 1920*3/7 =
	 * 822. Landscape on 1920x1080 gives times 0.5625 and bottom 1920*0.5625 = 1080, the full
	 * height.
	 */
	private void initVideoWindowLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// set the full screen mode
		if (screenMode == 1) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (screenMode == 2) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// set the size of the width and height, to ensure the edge of the window
		float times = 0;
		if (screenMode == 2) {
			times = screenWidth * 1.0f / screenHeight;
		}
		if (screenMode == 1) {
			times = screenHeight * 1.0f / screenWidth;
		}

		rect.left = 0;
		rect.top = 0;
		rect.right = screenWidth;
		if (screenMode == 2) {
			rect.bottom = screenHeight * 3 / 7;
		} else {
			rect.bottom = (int) (screenWidth * times);
		}
		// LAYOUT_INIT can arrive before any play path built the window, so it is created here on
		// demand.
		if (vwin == null) {
			initVwin();
		}

		vwin.setLayoutParams(rect, 0);
	}

	@Override
	protected void onPause() {
		// Frees a capture left over if a save did not finish clearing it.
		super.onPause();
		if (bitmap_capture != null) {
			bitmap_capture.recycle();
			bitmap_capture = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Players are released and pending messages dropped so no queued message touches a
		// released window after destruction.
		stop();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Releases the window first, then each source, nulling every one so later paths build new
	 * instances.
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
		if (mAliOSSDataSource != null) {
			mAliOSSDataSource.stop();
			mAliOSSDataSource.release();
			mAliOSSDataSource = null;
		}
	}

	// OnVideoSizeChangedListener
	@Override
	public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {
		// Passes the stream's frame size to the window so it can rescale its view.
		if (vwin != null) {
			vwin.winSizeReset(width, height);
		}
	}

	// initialize the listener of button
	@Override
	protected void initListener() {
		findViewById(R.id.ima_1).setOnClickListener(this);
		findViewById(R.id.ima_2).setOnClickListener(this);
		findViewById(R.id.ima_3).setOnClickListener(this);
		findViewById(R.id.ima_4).setOnClickListener(this);
	}

	private void playNextFile() {
		// The panel exists only when the device was found, hence the null check.
		if (mScalePanel != null) {
			mScalePanel.playNextVideoFile();
		}
	}

	// GlnkDataSourceListener
	@Override
	public void onAuthorized(final int result) {
		// The result code is ignored. If the window has no renderer, a black AView renderer is
		// attached first; either way VOD_PLAY carries the current name.
		if (mFileName != null) {
			if (vwin != null && vwin.mRenderer != null) {
				Message msg = handler.obtainMessage(handler.VOD_PLAY, mFileName);
				handler.sendMessage(msg);
			} else {
				AView view = new AView(getApplicationContext());
				view.setBackgroundColor(Color.BLACK);
				initVwin();
				vwin.mRenderer = new AViewRenderer(getApplicationContext(), view);
				Message msg = handler.obtainMessage(handler.VOD_PLAY, mFileName);
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onPermision(int permission) {
	}

	@Override
	public void onConnected(int status, String proxyServerIp, int proxyServerPort) {

	}

	@Override
	public void onConnecting() {
	}

	@Override
	public void onDataRate(int arg) {
	}

	@Override
	public void onDisconnected(int result) {
		Log.d(TAG, "onDisconnected");
		// Result -2 shows a dialog that cannot be dismissed except by its button, which closes the
		// activity; any other result moves to the next file.
		if (result == -2) {
			DialogAllCueUtils dUtils = new DialogAllCueUtils(this, getString(R.string.status_zero),
					new DialogAllCueUtils.onSureListener() {
						@Override
						public void showDialogSure(Dialog dialog) {
							dialog.dismiss();
							finish();
						}
					});
			dUtils.setContentTextCenter();
			dUtils.setCancelable(false);
			dUtils.setCanceledOnTouchOutside(false);
			dUtils.showDialog();
		} else {
			playNextFile();
		}
	}

	@Override
	public void onModeChanged(int mode, String ip, int port) {

	}

	@Override
	public void onReConnecting() {
	}

	@Override
	public void onIOCtrl(int type, byte[] data) {
	}

	@Override
	public void onIOCtrlByManu(byte[] data) {
	}

	@Override
	public void onRemoteFileEOF() {
		Log.d(TAG, "onRemoteFileEOF");
		playNextFile();
	}

	@Override
	public void onEndOfFileCtrl(int result) {
	}

	public void onLocalFileOpenResp(int respTyp) {
	}

	@Override
	public void onLocalFileOpenResp(int respTyp, int fileTotalLen) {
	}

	@Override
	public void onLocalFilePlayingStamp(int runtime) {
	}

	@Override
	public void onLocalFileEOF() {
	}

	@Override
	public void onOpenVideoProcess(int arg0) {
	}

	@Override
	public void onVideoFrameRate(int rate) {
	}

	@Override
	public void onAppVideoFrameRate(int rate) {
	}

	public void onRecvDevRecVersion(int ver1, int ver2) {
	}

	@Override
	public void onRemoteFileResp(final int typ, final int ret, final int playID) {
		Log.d(TAG, "onRemoteFileResp = " + typ + " arg1" + ret + " arg2" + playID);
		// Only type 2 with result 0 starts playback; the play id travels in arg1.
		if (ret == 0 && typ == 2) {
			handler.sendMessage(handler.obtainMessage(handler.START_PLAY, playID, 0));
		}
	}

	@Override
	public void onTalkingResp(int result) {
	}

	// OnClickListener
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same capture steps as takephoto in the icon bar.
		case R.id.ima_1:
			bitmap_capture = vwin.getFrame();
			if (bitmap_capture != null) {
				saveBitmaptoPng.save(this, bitmap_capture, dname, Constants.userName);
				if (bitmap_capture != null && !bitmap_capture.isRecycled()) {
					bitmap_capture.recycle();
				}
				bitmap_capture = null;
			} else {
				Toast.makeText(getApplicationContext(), R.string.screenshot_fail, Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.ima_2:
			ImageView recordView = ((ImageView) findViewById(R.id.ima_2));
			if (recording) {
				recordView.setImageResource(R.drawable.video_small_grey);
				fourIconView.setrecordImage(R.drawable.video_small_grey);
				Toast.makeText(getApplicationContext(), R.string.stop_record, Toast.LENGTH_SHORT).show();
				recording = false;
			} else {
				recordView.setImageResource(R.drawable.video_small_grey_off);
				fourIconView.setrecordImage(R.drawable.video_small_grey_off);
				Toast.makeText(getApplicationContext(), R.string.start_record, Toast.LENGTH_SHORT).show();
				recording = true;
			}
			if (recording) {
				String filename = saveBitmaptoPng.getName(getApplicationContext(), dname, Constants.userName);
				if (filename != "" && source != null) {
					// Same toggle as record() in the icon bar, but the file gets ".mp4".
					source.startRecordVideo(3, filename + ".mp4");
				}
			} else if (source != null) {
				source.stopRecordVideo();
			}
			break;
		case R.id.ima_3:
			ImageView volumeView = ((ImageView) findViewById(R.id.ima_3));
			if (volume) {
				volumeView.setImageResource(R.drawable.volume_small_grey_off);
				fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
				volume = false;
			} else {
				volumeView.setImageResource(R.drawable.volume_small_grey_on);
				fourIconView.setlistenImage(R.drawable.volume_small_grey_on);
				volume = true;
			}

			if (!mFileName.contains(TestSplit.CLOUD_FILE_EX)) {
				if (volume) {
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

			break;
		case R.id.ima_4:
			System.out.println("getRequestedOrientation():" + getRequestedOrientation());
			// Portrait or sensor orientation switches to landscape; changeLayout then shows the
			// icon bar.
			if ((getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) |
					(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any key while locked to landscape returns to portrait, then the key still gets default
	 * handling, so back also goes on to its usual action.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("getRequestedOrientation()------->"+getRequestedOrientation());
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	public void onEnds(AliOSSDataSource dataSource, int code) {
		playNextFile();
	}

	private static class MyHandler extends Handler {
		/**
		 * Message codes for handleMessage; all run on the handler's looper thread.
		 */
		final int LAYOUT_INIT = 23;
		final int VIDEO_PLAY = 24;
		final int VOD_PLAY = 25;
		final int PLAY_FROM_TIME = 26;
		final int START_PLAY = 27;
		final int PLAY_CLOUD_FILE = 28;
		WeakReference<AlarmMediaPlay> mActivity = null;

		public MyHandler(AlarmMediaPlay activity) {
			mActivity = new WeakReference<AlarmMediaPlay>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AlarmMediaPlay activity = mActivity.get();
			if (mActivity == null) {
				return;
			}
			switch (msg.what) {
			case LAYOUT_INIT:
				activity.initVideoWindowLayout();
				break;
			case VIDEO_PLAY:
				activity.play();
				break;
			case START_PLAY: {
				// Assumes the window holds a GlnkDataSource; START_PLAY is sent only from
				// onRemoteFileResp on the Glnk path.
				GlnkDataSource source = (GlnkDataSource) activity.vwin.getDataSource();
				// start playback of the opened remote file
				int result = source.getGlnkChannel().remoteFileCtrlRequest(RecPlayCtrl.Play_Ctrl_Start, 0, 0,
						msg.arg1);
				Log.v(activity.TAG, "Play_Ctrl_Start  = " + result);
				break;
			}
			case VOD_PLAY:
				if (activity.vwin != null) {
					GlnkDataSource source = (GlnkDataSource) activity.vwin.getDataSource();
					// Type "0" requests the remote file by name. Type "1" requests by the start
					// time parsed from the current file name. Any other value sends no request but
					// still enables the buttons.
					if (activity.Tpye.equals("0")) {
						source.remoteFileRequest("" + msg.obj);
					} else if (activity.Tpye.equals("1")) {
						source.remoteFileRequest2(activity.nStartYear, activity.nStartMonth, activity.nStartDay, activity.nStartHour, activity.nStartMinth, activity.nStartSec);
					}
					// Enabled even when neither type matched and no request was sent.
					activity.captureButton.setEnabled(true);
					activity.recordButton.setEnabled(true);
					activity.volumeButton.setEnabled(true);
					activity.fourIconView.setSomeEnable();
				} else {
					Log.e(activity.TAG, "vwin = null ");

				}
				break;
			case PLAY_FROM_TIME:
				// Tears everything down, makes a new source and window, then queues LAYOUT_INIT
				// before VIDEO_PLAY so the window is laid out before play() attaches the source.
				activity.stop();
				if (activity.source == null) {
					activity.source = new GlnkDataSource(GlnkClient.getInstance());
				}
				activity.initVwin();
				sendEmptyMessage(LAYOUT_INIT);
				sendEmptyMessageDelayed(VIDEO_PLAY, 0);
				break;
			case PLAY_CLOUD_FILE:
				activity.playCloudFile();
				break;
			default:
				break;
			}
		}
	}
}
