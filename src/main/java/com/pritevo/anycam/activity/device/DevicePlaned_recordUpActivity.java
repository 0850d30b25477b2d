/*
 * Screen for viewing and editing a camera's weekly planned-recording schedule over a GlnkChannel
 * connection. initData opens the channel, and once it is authorized onAuthorized requests the
 * settings. The onIOCtrl reply is handed to the handler, which parses it with anaJson and fills
 * the seven day rows through initDataForView. The user edits times in a wheel-picker dialog and
 * toggles days, stream and switch. ClickRight then copies the screen back into the parsed
 * MotionDetectInfo and sends it as JSON. Every request arms a 30-second timeout message that the
 * matching reply removes, and a background loop sends keep-alive requests while aliveFlag is set.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.MotionDetectInfo;
import com.pritevo.anycam.api.bean.WeekDayInfo;
import com.pritevo.anycam.api.network.JsonGenerator_setting;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.customview.timepicker.ArrayWheelAdapter;
import com.pritevo.anycam.customview.timepicker.OnWheelChangedListener;
import com.pritevo.anycam.customview.timepicker.WheelView;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogAllCueUtils.onSureListener;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for every day checkbox, time label, switch half and stream option, and as
 * the title bar handler, whose right button applies the settings.
 */
public class DevicePlaned_recordUpActivity extends Activity implements
		OnClickListener, OnCheckedChangeListener,TitleBarHandler {

	/**
	 * Created in connectTo and nulled by stop(), so sends are skipped once the connection has been
	 * torn down.
	 */
	private GlnkChannel channel;
	private MyDataSourcListener myDataSoureListener;
	/**
	 * Handler message codes. GETDATASTATES carries the fetched settings JSON, and RETURNDATASTATES
	 * means the device accepted the new configuration.
	 */
	private static final int GETDATASTATES = 0;
	private static final int RETURNDATASTATES = 1;
	// get time error
	private static final int GETDATATIME = 2;
	// config time error
	private static final int CONFIGTIME = 3;
	// the device refused the config
	private static final int CONFIGFAIL = 4;

	private TitleBarView titleBar;

	private CheckBox all_CB, Image_CB, video_CB;

	private String gid, user, password;

	private MotionDetectInfo info;

	private CheckBox sun_CB, mon_CB, tue_CB, wen_CB, thu_CB, fri_CB, sat_CB;

	private LinearLayout mainStream_LL, subStream_LL;
	private RelativeLayout left_RL, right_RL;
	private TextView mainStream_TV, subStream_TV;

	private TextView sunStartTime_TV, sunEndTime_TV, monStartTime_TV,
			monEndTime_TV, tueStartTime_TV, tueEndTime_TV, wenStartTime_TV,
			wenEndTime_TV, thuStartTime_TV, thuEndTime_TV, friStartTime_TV,
			friEndTime_TV, satStartTime_TV, satEndTime_TV;

	/**
	 * Owns the keep-alive loop. It is created only when the network check in initData passes, so
	 * the handler cases that use it assume that check passed.
	 */
	private ChannelAlive alive;

	/**
	 * Current wheel selections shared between setTimePicker's wheel listeners and its confirm
	 * button, each kept as a two-digit string.
	 */
	private String hourStr = "00";
	private String minuteStr = "00";
	private String secondStr = "00";

	/**
	 * Value sent as ChannelOpen, set through setSwitch either from the device's reply or from a
	 * click on a switch half.
	 */
	private boolean pushFlag = true;

	/**
	 * Wait in milliseconds before GETDATATIME or CONFIGTIME fires and reports a timeout.
	 */
	private static final int TIMEDELAY = 30 * 1000; // the value of delay

	/**
	 * Sent as StreamLvl. setStream highlights the sub stream only when this is 1 and the main
	 * stream for any other value.
	 */
	private int streamFlag = 0; // 1:sub_stream, 0:main_stream
	
	private String TAG = "DevicePlaned";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_planed_recorddevice_up);
		// The SDK is initialised before initData, because initData can immediately construct and
		// start a GlnkChannel.
		SDKinitUtil.initGlnkSDK();
		initView();
		initData();
		initListener();
	}

	/**
	 * Runs only when a network is available; otherwise no channel is opened, no loading dialog is
	 * shown and alive stays null.
	 */
	private void initData() {
		// 及时检测网络连接
		if (NetWorkUtils.isNetworkAvailableCue(this)) {
			alive = new ChannelAlive();
			titleBar.setTitle(getResources().getString(R.string.planed_record));

			Intent intent = getIntent();
			gid = intent.getStringExtra("gid");
			user = intent.getStringExtra("user");
			password = intent.getStringExtra("pswd");
			DialogUtil.instance().showLoadingDialog(this,
					getString(R.string.loading1));
			// Arms the fetch timeout before connecting; the GETDATASTATES or code-20 handler cases
			// remove it.
			handler.sendEmptyMessageDelayed(GETDATATIME, TIMEDELAY);
			// The gid, user and password come from the launching intent, keyed "gid", "user" and
			// "pswd".
			connectTo(gid, user, password);
		}
	}

	// 全选实现方法:判断全选的状态
	private void setAllSelect() {
		// Copies the select-all box's state onto all seven day boxes, so a cleared select-all also
		// disables every day.
		sun_CB.setChecked(all_CB.isChecked());
		mon_CB.setChecked(all_CB.isChecked());
		thu_CB.setChecked(all_CB.isChecked());
		wen_CB.setChecked(all_CB.isChecked());
		tue_CB.setChecked(all_CB.isChecked());
		fri_CB.setChecked(all_CB.isChecked());
		sat_CB.setChecked(all_CB.isChecked());
	}

	// 将设备原始时间修改为初始化时间
	private void setInitSelect() {
		// Resets every start label to the StartTime string and every end label to the EndTime
		// string; isInitAll treats that same pair as the select-all schedule.
		setStartTime(satStartTime_TV);
		setStartTime(monStartTime_TV);
		setStartTime(tueStartTime_TV);
		setStartTime(wenStartTime_TV);
		setStartTime(thuStartTime_TV);
		setStartTime(friStartTime_TV);
		setStartTime(sunStartTime_TV);

		setEndTime(monEndTime_TV);
		setEndTime(tueEndTime_TV);
		setEndTime(wenEndTime_TV);
		setEndTime(thuEndTime_TV);
		setEndTime(friEndTime_TV);
		setEndTime(sunEndTime_TV);
		setEndTime(satEndTime_TV);
	}

	private void setStartTime(TextView textView) {
		textView.setText(getString(R.string.StartTime));
	}

	private void setEndTime(TextView textView) {
		textView.setText(getString(R.string.EndTime));
	}

	/**
	 * A new listener and channel are created on each call; stop() must release the previous
	 * channel first.
	 */
	private void connectTo(String gid, String user, String passwd) {
		myDataSoureListener = new MyDataSourcListener();
		channel = new GlnkChannel(myDataSoureListener);
		channel.setMetaData(gid, user, passwd, 0, 3, 0);
		channel.start();
	}

	/**
	 * stop and release are both called, and the field is cleared so later sends and stops skip the
	 * released channel.
	 */
	private void stop() {
		if (channel != null) {
			channel.stop();
			channel.release();
			channel = null;
		}
	}

	/**
	 * Receives SDK callbacks and forwards results to the handler as messages, so view updates
	 * happen on the handler's looper.
	 */
	class MyDataSourcListener extends DataSourceListener2 {

		public void onRecvDevRecVersion(int flag, int version) {

		}

		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);
			// Only this error code is forwarded, as handler message 20, which shows the wrong user
			// or password toast; other disconnects are passed to the superclass only.
			if (errcode == -20) {
				handler.sendEmptyMessage(20);
			}
		}

		@Override
		public void onPermision(int permission) {

		}

		@Override
		public void onAuthorized(int authcode) {
			super.onAuthorized(authcode);

			// The keep-alive loop reads its channel on each tick, so it is pointed at the current
			// channel before it is started.
			alive.setChannels(channel);
			// The flag check keeps a repeated authorization from starting a second keep-alive
			// loop.
			if (!alive.isAliveFalg()) {
				alive.setAliveFalg(true);
				alive.keepAlive();
			}

			// get time JSON data
			String sendData = JsonGenerator_setting.getInstance()
					.getmotionJsonStr(gid);
			// The request for the current settings goes out only after authorization; its reply
			// arrives as type 1023.
			channel.sendData(1022,
					sendData.getBytes());

		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			super.onIOCtrl(type, data);
			// 1023: record settings received, 1021: reply to the config request
			if (type == 1023) {
				JsonGenerator_setting.getInstance();
				// Extracts the recording part of the reply for this gid; the handler parses it
				// with anaJson.
				String result = JsonGenerator_setting.getInstance()
						.getPartForPlaneRecordJson(data, gid);
				Log.v(TAG, "result="+result);
				Message msg = new Message();
				msg.what = GETDATASTATES;
				msg.obj = result;
				handler.sendMessage(msg);
			}
			if (type == 1021) {

				// The reply bytes are decoded with a key built from the gid, and isSetRefused then
				// chooses between the failure and success messages.
				String result = new RC4_Base64_encode_decode().decode3(
						(new String(data)).toString(),
						"GLOPT" + gid);
				Log.v(TAG, "result2="+result);
				Message msg = new Message();
				msg.what = JsonGenerator_setting.getInstance().isSetRefused(result) ? CONFIGFAIL : RETURNDATASTATES;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Parses only the first entry of VideoRecordList. A missing array makes optJSONArray return
	 * null, and the resulting exception is caught, so the method returns null and initDataForView
	 * shows the unsupported-device dialog.
	 */
	public MotionDetectInfo anaJson(String result) {
		MotionDetectInfo info = new MotionDetectInfo();
		try {
			JSONObject json = new JSONObject(result);
			info.setVideoRecClose(json.optBoolean("VideoRecClose"));
			JSONArray MotionDetectListArray = json
					.optJSONArray("VideoRecordList");
			// The schedule applies only to the first channel's record; any further entries in
			// VideoRecordList are ignored.
			JSONObject MotionDetectListJson = (JSONObject) MotionDetectListArray.get(0);
			info.setChannel(MotionDetectListJson.optInt("Channel"));
			info.setChannelOpen(MotionDetectListJson.optBoolean("ChannelOpen"));
			info.setStreamLvl(MotionDetectListJson.optInt("StreamLvl"));
			info.setIsAllTheTime(MotionDetectListJson
					.optBoolean("IsAllTheTime"));
			JSONArray ArmTimeJson = MotionDetectListJson
					.optJSONArray("ArmTime");
			List<WeekDayInfo> listWeekDayinfo = new ArrayList<WeekDayInfo>();
			// Keeps the device's order of ArmTime entries. The rest of the class reads index 0 as
			// Sunday through index 6 as Saturday, so the list needs at least seven entries.
			for (int i = 0; i < ArmTimeJson.length(); i++) {
				WeekDayInfo wInfo = new WeekDayInfo();
				JSONObject ArmTimeDetailJson = ArmTimeJson.optJSONObject(i);
				wInfo.setEndTime(ArmTimeDetailJson.optString("EndTime"));
				wInfo.setStartTime(ArmTimeDetailJson.optString("StartTime"));
				wInfo.setIsEnable(ArmTimeDetailJson.optBoolean("IsEnable"));
				wInfo.setWeekDay(ArmTimeDetailJson.optString("WeekDay"));
				listWeekDayinfo.add(wInfo);
			}
			info.setList(listWeekDayinfo);
		} catch (Exception e) {
			// Any parse failure, including a cast or index error, is reported as null rather than
			// a partly filled object.
			info = null;
		}
		return info;
	}

	// 初始式view
	private void initView() {
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		all_CB = (CheckBox) findViewById(R.id.cb_all);
		sun_CB = (CheckBox) findViewById(R.id.cb_sun);
		mon_CB = (CheckBox) findViewById(R.id.cb_mon);
		tue_CB = (CheckBox) findViewById(R.id.cb_tue);
		wen_CB = (CheckBox) findViewById(R.id.cb_wen);
		thu_CB = (CheckBox) findViewById(R.id.cb_thu);
		fri_CB = (CheckBox) findViewById(R.id.cb_fri);
		sat_CB = (CheckBox) findViewById(R.id.cb_sat);
		sunStartTime_TV = (TextView) findViewById(R.id.start_time);
		monStartTime_TV = (TextView) findViewById(R.id.start_mon_time);
		tueStartTime_TV = (TextView) findViewById(R.id.start_tue_time);
		wenStartTime_TV = (TextView) findViewById(R.id.start_time_wen);
		thuStartTime_TV = (TextView) findViewById(R.id.start_time_thu);
		friStartTime_TV = (TextView) findViewById(R.id.start_time_fri);
		satStartTime_TV = (TextView) findViewById(R.id.start_time_sat);
		sunEndTime_TV = (TextView) findViewById(R.id.end_time);
		monEndTime_TV = (TextView) findViewById(R.id.end_mon_time);
		tueEndTime_TV = (TextView) findViewById(R.id.end_time_tue);
		wenEndTime_TV = (TextView) findViewById(R.id.end_time_wen);
		thuEndTime_TV = (TextView) findViewById(R.id.end_time_thu);
		friEndTime_TV = (TextView) findViewById(R.id.end_time_fri);
		satEndTime_TV = (TextView) findViewById(R.id.end_time_sat);
		left_RL = (RelativeLayout) findViewById(R.id.left_layout);
		right_RL = (RelativeLayout) findViewById(R.id.right_layout);
		Image_CB = (CheckBox) findViewById(R.id.takepic);
		video_CB = (CheckBox) findViewById(R.id.reco);

		mainStream_LL = (LinearLayout) findViewById(R.id.main_stream_ll);
		subStream_LL = (LinearLayout) findViewById(R.id.sub_stream_ll);
		mainStream_TV = (TextView) findViewById(R.id.main_stream_tv);
		subStream_TV = (TextView) findViewById(R.id.sub_stream_tv);
	}

	public void initListener() {
		findViewById(R.id.apply).setOnClickListener(this);
		sunStartTime_TV.setOnClickListener(this);
		monStartTime_TV.setOnClickListener(this);
		tueStartTime_TV.setOnClickListener(this);
		wenStartTime_TV.setOnClickListener(this);
		thuStartTime_TV.setOnClickListener(this);
		friStartTime_TV.setOnClickListener(this);
		satStartTime_TV.setOnClickListener(this);

		sunEndTime_TV.setOnClickListener(this);
		monEndTime_TV.setOnClickListener(this);
		tueEndTime_TV.setOnClickListener(this);
		wenEndTime_TV.setOnClickListener(this);
		thuEndTime_TV.setOnClickListener(this);
		friEndTime_TV.setOnClickListener(this);
		satEndTime_TV.setOnClickListener(this);

		left_RL.setOnClickListener(this);
		right_RL.setOnClickListener(this);
		mainStream_LL.setOnClickListener(this);
		subStream_LL.setOnClickListener(this);

		sat_CB.setOnClickListener(this);
		sun_CB.setOnClickListener(this);
		mon_CB.setOnClickListener(this);
		tue_CB.setOnClickListener(this);
		wen_CB.setOnClickListener(this);
		thu_CB.setOnClickListener(this);
		fri_CB.setOnClickListener(this);

		// 全选CheckBox
		all_CB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The day boxes follow the select-all box first, and a checked select-all then
				// also resets every time to the default pair.
				setAllSelect();
				if (all_CB.isChecked()) {
					setInitSelect();
				}
			}
		});
	}

	// 初始化左右开关状态值
	public void setSwitch(boolean flag) {
		// A true flag hides the left half and shows the right, so tapping the visible half flips
		// the state.
		if (flag) {
			left_RL.setVisibility(View.GONE);
			right_RL.setVisibility(View.VISIBLE);
		} else {
			left_RL.setVisibility(View.VISIBLE);
			right_RL.setVisibility(View.GONE);
		}
		pushFlag = flag;
	}

	/**
	 * Converts a two-digit field to an int, dropping a leading zero. For example "05" becomes "5"
	 * and gives 5, and "00" becomes "0" and gives 0. For "10" the zero is at index 1, so "10" is
	 * parsed and gives 10.
	 */
	public int subTimeValue(String timeValue){
		int position=timeValue.indexOf("0");
		if(position==0){
			timeValue=timeValue.substring(1,2);
		}
		return Integer.parseInt(timeValue);
	}
	
	/**
	 * Opens a three-wheel picker seeded from the label's current "HH:MM:SS" text. It writes the
	 * chosen value back only when yes is tapped, after the start/end order check.
	 */
	public void setTimePicker(final int textVewId) {
		final TextView textView = (TextView) findViewById(textVewId);
		String checkStr = textView.getText().toString();
		// Fixed positions assume the label text is "HH:MM:SS". For example "08:30:05" gives hour
		// 8, minute 30 and second 5, which are also the wheel indexes because the adapters hold
		// 00..23 and 00..59.
		int hourItem = subTimeValue(checkStr.substring(0, 2));
		int minuteItem = subTimeValue(checkStr.substring(3, 5));
		int secondItem = subTimeValue(checkStr.substring(
				checkStr.length() - 2, checkStr.length()));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view1 = inflater.inflate(R.layout.item_timepicker, null);
		final Dialog dialog = new Dialog(this, R.style.custom2dialog);
		dialog.setContentView(view1);
		final WheelView hourWheel = (WheelView) view1
				.findViewById(R.id.hour_wheel);
		final WheelView minuteWheel = (WheelView) view1
				.findViewById(R.id.minute_wheel);
		final WheelView secondWheel = (WheelView) view1
				.findViewById(R.id.second_wheel);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Scales the wheel text with screen width from a base of 26 at 480 pixels; a 1080-pixel
		// screen gives 26 * 1080 / 480 = 58.
		int relWith = 26 * dm.widthPixels / 480;
		hourWheel.setTextSize(relWith);
		hourWheel.setVisibleItems(5);
		hourWheel.setCyclic(true);
		minuteWheel.setCyclic(true);
		secondWheel.setCyclic(true);
		hourWheel.setAdapter(new ArrayWheelAdapter<String>(creatDataHour()));
		minuteWheel.setAdapter(new ArrayWheelAdapter<String>(creatData()));
		secondWheel.setAdapter(new ArrayWheelAdapter<String>(creatData()));
		hourWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hourStr = creatDataHour()[newValue];
			}
		});
		minuteWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				minuteStr = creatData()[newValue];
			}
		});
		secondWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				secondStr = creatData()[newValue];
			}
		});
		// The shared strings are reset to the seeded values, so confirming without turning a wheel
		// writes back the original time rather than one left from an earlier dialog.
		hourStr = creatDataHour()[hourItem];
		minuteStr = creatData()[minuteItem];
		secondStr = creatData()[secondItem];
		hourWheel.setCurrentItem(hourItem);
		minuteWheel.setCurrentItem(minuteItem);
		secondWheel.setCurrentItem(secondItem);
		builder.setView(view1);
		dialog.show();
		DisplayMetrics dmm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dmm);
		// The dialog is made 1/1.2 of the screen width; 1080 pixels gives 900.
		int width = (int) (dmm.widthPixels / 1.2);
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.x = 0;
		params.y = 0;
		params.width = width;
		dialog.getWindow().setAttributes(params);
		Button yesButton = (Button) view1.findViewById(R.id.yes);
		Button noButton = (Button) view1.findViewById(R.id.no);
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				TextView view = (TextView) findViewById(textVewId);
				String resultSelect = hourStr + ":" + minuteStr + ":"
						+ secondStr;
				// Any value other than the default start or end strings means the schedule no
				// longer matches select-all, so that box is cleared.
				setAllCheckBox(resultSelect);
				// Returns null when the order is valid. Otherwise it returns the paired field's
				// text, and that text replaces the chosen value.
				String overValueFlag=showOverValueCue(textVewId,
						resultSelect);
				if(overValueFlag==null){
					view.setText(resultSelect);
				}else{
					view.setText(overValueFlag);
				}
			}
		});
		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	/**
	 * Builds the minute and second wheel labels "00" through "59", whose index equals the numeric
	 * value.
	 */
	private String[] creatData() {
		String[] data = new String[60];
		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				data[i] = "0" + i;
			} else {
				data[i] = "" + i;
			}
		}
		return data;
	}

	/**
	 * Builds the hour wheel labels "00" through "23".
	 */
	private String[] creatDataHour() {
		String[] data = new String[24];
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				data[i] = "0" + i;
			} else {
				data[i] = "" + i;
			}
		}
		return data;
	}

	/**
	 * Day checkbox clicks only clear select-all, since the toggled state is read later in
	 * getMotionDeInfo. Time labels open the picker for their own view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			setSwitch(true);
			break;
		case R.id.right_layout:
			setSwitch(false);
			break;
		case R.id.apply:
			ClickRight();
			break;
		case R.id.cb_sun:
			all_CB.setChecked(false);
			break;
		case R.id.start_time:
			setTimePicker(R.id.start_time);
			break;
		case R.id.end_time:
			setTimePicker(R.id.end_time);
			break;
		case R.id.cb_mon:
			all_CB.setChecked(false);
			break;
		case R.id.start_mon_time:
			setTimePicker(R.id.start_mon_time);
			break;
		case R.id.end_mon_time:
			setTimePicker(R.id.end_mon_time);
			break;
		case R.id.cb_tue:
			all_CB.setChecked(false);
			break;
		case R.id.start_tue_time:
			setTimePicker(R.id.start_tue_time);
			break;
		case R.id.end_time_tue:
			setTimePicker(R.id.end_time_tue);
			break;
		case R.id.cb_wen:
			all_CB.setChecked(false);
			break;
		case R.id.start_time_wen:
			setTimePicker(R.id.start_time_wen);
			break;
		case R.id.end_time_wen:
			setTimePicker(R.id.end_time_wen);
			break;
		case R.id.cb_thu:
			all_CB.setChecked(false);
			break;
		case R.id.start_time_thu:
			setTimePicker(R.id.start_time_thu);
			break;
		case R.id.end_time_thu:
			setTimePicker(R.id.end_time_thu);
			break;
		case R.id.cb_fri:
			all_CB.setChecked(false);
			break;
		case R.id.start_time_fri:
			setTimePicker(R.id.start_time_fri);
			break;
		case R.id.end_time_fri:
			setTimePicker(R.id.end_time_fri);
			break;
		case R.id.cb_sat:
			all_CB.setChecked(false);
			break;
		case R.id.start_time_sat:
			setTimePicker(R.id.start_time_sat);
			break;
		case R.id.end_time_sat:
			setTimePicker(R.id.end_time_sat);
			break;
		// Changing the stream updates the field immediately but reaches the device only when
		// ClickRight sends the configuration.
		case R.id.main_stream_ll:
			streamFlag = 0;
			setStream();
			break;
		case R.id.sub_stream_ll:
			streamFlag = 1;
			setStream();
			break;
		default:
			break;
		}
	}

	/**
	 * Select-all stays checked only when the picked time equals one of the default strings.
	 */
	private void setAllCheckBox(String time) {
		if (!time.equals(getString(R.string.StartTime))
				&& !time.equals(getString(R.string.EndTime))) {
			all_CB.setChecked(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending timeout messages are dropped so they cannot act on a destroyed activity. The
		// channel is then released, and the cleared flag ends the keep-alive loop.
		handler.removeCallbacksAndMessages(null);
		stop();
		if (alive != null)
			alive.setAliveFalg(false);
	}

	/**
	 * Holds the keep-alive state. The handler and onDestroy clear aliveFlag on the main thread,
	 * while the pool thread reads it.
	 */
	class ChannelAlive {
		/**
		 * Volatile, so the loop thread sees the flag being cleared and exits within one 10-second
		 * sleep.
		 */
		private volatile boolean aliveFlag;
		private GlnkChannel channels;

		public boolean isAliveFalg() {
			return aliveFlag;
		}

		public void setAliveFalg(boolean aliveFalg) {
			this.aliveFlag = aliveFalg;
		}

		public GlnkChannel getChannels() {
			return channels;
		}

		public void setChannels(GlnkChannel channels) {
			this.channels = channels;
		}

		/**
		 * Runs on the app thread pool, sleeping 10 seconds between keep-alive requests. The flag
		 * is checked again after the sleep, so no request is sent once it has been cleared.
		 */
		public void keepAlive() {
			MyThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					while (aliveFlag) {
						try {
							Thread.sleep(10 * 1000);
							if (aliveFlag && channels != null)
								channels.keepliveReq();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Overwrites the given object in place with the screen state. It depends on the object's list
	 * already holding the seven parsed day entries, since setPostTime updates those entries rather
	 * than creating new ones.
	 */
	public MotionDetectInfo getMotionDeInfo(MotionDetectInfo info) {
		info.setStreamLvl(streamFlag);
		info.setChannelOpen(pushFlag);
		info.setLocalPhoto(Image_CB.isChecked());
		info.setLocalVideo(video_CB.isChecked());
		// Days are collected in the fixed order Sunday (0) to Saturday (6), matching the indexes
		// initDataForView used to fill the rows.
		List<WeekDayInfo> listInfo = new ArrayList<WeekDayInfo>();
		listInfo.add(setPostTime(info, sun_CB, sunStartTime_TV, sunEndTime_TV,
				0));
		listInfo.add(setPostTime(info, mon_CB, monStartTime_TV, monEndTime_TV,
				1));
		listInfo.add(setPostTime(info, tue_CB, tueStartTime_TV, tueEndTime_TV,
				2));
		listInfo.add(setPostTime(info, wen_CB, wenStartTime_TV, wenEndTime_TV,
				3));
		listInfo.add(setPostTime(info, thu_CB, thuStartTime_TV, thuEndTime_TV,
				4));
		listInfo.add(setPostTime(info, fri_CB, friStartTime_TV, friEndTime_TV,
				5));
		listInfo.add(setPostTime(info, sat_CB, satStartTime_TV, satEndTime_TV,
				6));
		info.setList(listInfo);
		return info;
	}

	/**
	 * Updates the existing entry at position and keeps its WeekDay value from the device. Colons
	 * are removed so the times return in the device form, for example "08:30:00" becomes "083000".
	 */
	public WeekDayInfo setPostTime(MotionDetectInfo info,
			CheckBox checkBox, TextView startTextView,
			TextView endTextView, int position) {
		List<WeekDayInfo> listInfo = info.getList();
		WeekDayInfo info0 = listInfo.get(position);
		info0.setStartTime(startTextView.getText().toString().replace(":", ""));
		info0.setEndTime(endTextView.getText().toString().replace(":", ""));
		info0.setIsEnable(checkBox.isChecked());
		return info0;
	}

	@Override
	public void ClickLeft() {
		finish();

	}

	/**
	 * Builds the update from the screen and the previously parsed settings. Any exception,
	 * including one thrown when no settings have been loaded, is caught and only printed.
	 */
	@Override
	public void ClickRight() {
		if (NetWorkUtils.isNetworkAvailableCue(this)) {
			try {
				// Each day is serialised separately by getWeekJson, in order 0..6, and
				// setVideoRecordJsonStr combines them with the other settings.
				MotionDetectInfo infoPost = getMotionDeInfo(info);
				JSONArray weekArra = new JSONArray();
				weekArra.put(getWeekJson(infoPost, 0));
				weekArra.put(getWeekJson(infoPost, 1));
				weekArra.put(getWeekJson(infoPost, 2));
				weekArra.put(getWeekJson(infoPost, 3));
				weekArra.put(getWeekJson(infoPost, 4));
				weekArra.put(getWeekJson(infoPost, 5));
				weekArra.put(getWeekJson(infoPost, 6));
				String data = JsonGenerator_setting.getInstance()
						.setVideoRecordJsonStr(infoPost, gid, weekArra);
				if (channel != null) {
					// The configuration timeout and loading dialog are set up only when a channel
					// exists. The reply arrives as type 1021 and removes the timeout.
					handler.sendEmptyMessageDelayed(CONFIGTIME, TIMEDELAY);
					DialogUtil.instance().showLoadingDialog(this,
							getString(R.string.configing));
					channel.sendData(
							1020,
							data.getBytes());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Marks the selected stream by swapping the pressed and normal backgrounds between the two
	 * labels.
	 */
	private void setStream() {
		if (streamFlag == 1) {
			mainStream_TV.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_plan_record_normal));
			subStream_TV.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_plan_record_press));
		} else {
			mainStream_TV.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_plan_record_press));
			subStream_TV.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_plan_record_normal));
		}
	}

	/**
	 * Builds one day object with WeekDay, IsEnable, StartTime and EndTime from the list entry at
	 * position.
	 */
	public JSONObject getWeekJson(MotionDetectInfo infoPost, int position) {
		JSONObject weekDayJson = new JSONObject();
		try {
			weekDayJson.put("WeekDay", infoPost.getList().get(position)
					.getWeekDay());
			weekDayJson.put("IsEnable", infoPost.getList().get(position)
					.isIsEnable());
			weekDayJson.put("StartTime", infoPost.getList().get(position)
					.getStartTime());
			weekDayJson.put("EndTime", infoPost.getList().get(position)
					.getEndTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return weekDayJson;
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the activity, which is
	 * the main thread, so every case below may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Settings arrived: the fetch timeout is cancelled before parsing, and the parsed
			// object is kept in the activity field for ClickRight.
			case GETDATASTATES:
				handler.removeMessages(GETDATATIME);
				DialogUtil.dismissDialog();
				String result = (String) msg.obj;
				MotionDetectInfo info = anaJson(result);
				DevicePlaned_recordUpActivity.this.info = info;
				initDataForView(info);
				break;
			// The device accepted the configuration: the keep-alive loop and timeout are stopped,
			// the screen is closed and the channel is released.
			case RETURNDATASTATES:
				alive.setAliveFalg(false);
				handler.removeMessages(CONFIGTIME);
				finish();
				Toast.makeText(DevicePlaned_recordUpActivity.this,
						getString(R.string.config_device_suc),
						Toast.LENGTH_SHORT).show();
				stop();
				break;
			// No settings reply within 30 seconds: the connection is dropped, but the screen stays
			// open.
			case GETDATATIME:
				alive.setAliveFalg(false);
				DialogUtil.dismissDialog();
				stop();
				Toast.makeText(DevicePlaned_recordUpActivity.this,
						getString(R.string.operatetimeout), Toast.LENGTH_SHORT)
						.show();
				break;
			// The device refused the configuration. The channel stays open and keep-alive
			// continues, so the user can edit and apply again.
			case CONFIGFAIL:
				handler.removeMessages(CONFIGTIME);
				DialogUtil.dismissDialog();
				Toast.makeText(DevicePlaned_recordUpActivity.this,
						getString(R.string.sync_fail), Toast.LENGTH_SHORT)
						.show();
				break;
			// No configuration reply within 30 seconds: keep-alive stops and the channel is
			// released, so a later apply is not sent because channel is null.
			case CONFIGTIME:
				alive.setAliveFalg(false);
				DialogUtil.dismissDialog();
				stop();
				Toast.makeText(DevicePlaned_recordUpActivity.this,
						getString(R.string.operatetimeout), Toast.LENGTH_SHORT)
						.show();
				break;
			// Sent from onDisconnected. Both timeouts are cancelled so a later timeout toast does
			// not follow the credentials message.
			case 20:
				handler.removeMessages(GETDATATIME);
				handler.removeMessages(CONFIGTIME);
				alive.setAliveFalg(false);
				DialogUtil.dismissDialog();
				Toast.makeText(getApplicationContext(),
						R.string.user_pswd_wrong, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * A null result from anaJson leads to a non-cancelable dialog whose button closes the screen.
	 * Otherwise the switch, stream and seven day rows are filled.
	 */
	public void initDataForView(MotionDetectInfo info) {
		if (info == null) {
			DialogUtil.dismissDialog();
			DialogAllCueUtils dUtils = new DialogAllCueUtils(this,
					getString(R.string.no_support_device),
					new onSureListener() {
						@Override
						public void showDialogSure(Dialog dialog) {
							finish();
							dialog.dismiss();
						}
					});
			dUtils.setContentTextCenter();
			dUtils.setCancelable(false);
			dUtils.setCanceledOnTouchOutside(false);
			dUtils.showDialog();
		} else {
			setSwitch(info.isChannelOpen());
			streamFlag = info.getStreamLvl();
			setStream();
			List<WeekDayInfo> weekInfo = info.getList();
			setTextViewValues(sunStartTime_TV, sunEndTime_TV, sun_CB,weekInfo, 0);
			setTextViewValues(monStartTime_TV, monEndTime_TV, mon_CB,weekInfo, 1);
			setTextViewValues(tueStartTime_TV, tueEndTime_TV, tue_CB,weekInfo, 2);
			setTextViewValues(wenStartTime_TV, wenEndTime_TV, wen_CB,weekInfo, 3);
			setTextViewValues(thuStartTime_TV, thuEndTime_TV, thu_CB,weekInfo, 4);
			setTextViewValues(friStartTime_TV, friEndTime_TV, fri_CB,weekInfo, 5);
			setTextViewValues(satStartTime_TV, satEndTime_TV, sat_CB,weekInfo, 6);

			// Select-all is checked only when every day has the default times and is enabled, as
			// decided by isInitAll.
			all_CB.setChecked(isInitAll(weekInfo));
		}
	}

	/**
	 * Returns true only for a non-null list whose entries all have the default times with colons
	 * removed and are enabled, so an empty list also gives true. A null list shows the
	 * unsupported-device dialog and returns false.
	 */
	private boolean isInitAll(List<WeekDayInfo> weekInfo) {
		boolean flag = false;
		if (weekInfo != null) {
			flag = true;
			// The first entry that differs ends the scan with false.
			for (WeekDayInfo wInfo : weekInfo) {
				if (wInfo.getStartTime().equals(
						getString(R.string.StartTime).replace(":", ""))
						&& wInfo.getEndTime().equals(
								getString(R.string.EndTime).replace(":", ""))
						&& wInfo.isIsEnable()) {
					flag = true;
				} else {
					flag = false;
					break;
				}
			}
		} else {
			DialogUtil.dismissDialog();
			DialogAllCueUtils dUtils = new DialogAllCueUtils(this,
					getString(R.string.no_support_device),
					new onSureListener() {
						@Override
						public void showDialogSure(Dialog dialog) {
							finish();
							dialog.dismiss();
						}
					});
			dUtils.setContentTextCenter();
			dUtils.setCancelable(false);
			dUtils.setCanceledOnTouchOutside(false);
			dUtils.showDialog();
		}
		return flag;
	}

	/**
	 * Fills one day row. Nothing changes when the list or entry is null, and the list must contain
	 * the given position.
	 */
	public void setTextViewValues(TextView startTextView,
			TextView endTextView, CheckBox checkBox,
			List<WeekDayInfo> weekInfo, int position) {
		if (weekInfo != null && weekInfo.get(position) != null) {
			startTextView
					.setText(pinValues(weekInfo.get(position).getStartTime()));
			endTextView
					.setText(pinValues(weekInfo.get(position).getEndTime()));
			checkBox.setChecked(weekInfo.get(position).isIsEnable());
		}
	}

	/**
	 * Turns a device time such as "083000" into "08:30:00"; the value needs at least six
	 * characters.
	 */
	public String pinValues(String value) {
		String reValue = value.substring(0, 2) + ":" + value.substring(2, 4)
				+ ":" + value.substring(4, 6);
		return reValue;
	}
	
	/**
	 * Checks that a day's end is not before its start. Picking an end earlier than the start
	 * returns the start's text, and picking a start later than the end returns the end's text.
	 * Otherwise it returns null.
	 */
	private String showOverValueCue(int id,String currenNumberStr){
		TextView view=(TextView)findViewById(id);
		int currenNumber=getNumberForInt(currenNumberStr.replace(":", ""));
		TextView otherNumber_TV=null;
		String s=null;
		// End-time ids are looked up first; if none matches, the id is treated as a start time in
		// the second switch.
		switch(id){
		case R.id.end_time:
			otherNumber_TV=(TextView)findViewById(R.id.start_time);
			break;
		case R.id.end_mon_time:
			otherNumber_TV=(TextView)findViewById(R.id.start_mon_time);
			break;
		case R.id.end_time_tue:
			otherNumber_TV=(TextView)findViewById(R.id.start_tue_time);
			break;
		case R.id.end_time_wen:
			otherNumber_TV=(TextView)findViewById(R.id.start_time_wen);
			break;
		case R.id.end_time_thu:
			otherNumber_TV=(TextView)findViewById(R.id.start_time_thu);
			break;
		case R.id.end_time_fri:
			otherNumber_TV=(TextView)findViewById(R.id.start_time_fri);
			break;
		case R.id.end_time_sat:
			otherNumber_TV=(TextView)findViewById(R.id.start_time_sat);
			break;
		}
		// Times are compared as integers with colons removed, for example "08:30:00" becomes
		// 83000. The field widths are fixed, so numeric order matches time order.
		if(otherNumber_TV!=null){
			int otherNumber=getNumberForInt(otherNumber_TV.getText().toString().replace(":", ""));
			// An end time equal to the start passes; only a strictly earlier end is rejected.
			if(!compare2Number(otherNumber,currenNumber)){
				Toast.makeText(this,getString(R.string.motion_cue), Toast.LENGTH_SHORT).show();
				s=otherNumber_TV.getText().toString();
			}
		}else{
			// The id was not an end label, so the matching end label is found and the new start is
			// checked against it.
			switch(id){
			case R.id.start_time:
				otherNumber_TV=(TextView)findViewById(R.id.end_time);
				break;
			case R.id.start_mon_time:
				otherNumber_TV=(TextView)findViewById(R.id.end_mon_time);
				break;
			case R.id.start_tue_time:
				otherNumber_TV=(TextView)findViewById(R.id.end_time_tue);
				break;
			case R.id.start_time_wen:
				otherNumber_TV=(TextView)findViewById(R.id.end_time_wen);
				break;
			case R.id.start_time_thu:
				otherNumber_TV=(TextView)findViewById(R.id.end_time_thu);
				break;
			case R.id.start_time_fri:
				otherNumber_TV=(TextView)findViewById(R.id.end_time_fri);
				break;
			case R.id.start_time_sat:
				otherNumber_TV=(TextView)findViewById(R.id.end_time_sat);
				break;
			}
			if(otherNumber_TV!=null){
				int startNumber=getNumberForInt(otherNumber_TV.getText().toString().replace(":", ""));
				// Here the current value is the start, so it must not exceed the stored end.
				if(!compare2Number(currenNumber,startNumber)){
					Toast.makeText(this,getString(R.string.motion_cue), Toast.LENGTH_SHORT).show();
					s=otherNumber_TV.getText().toString();
				}
			}
		}
		return s;
	}
	
	/**
	 * Returns true when endNumber is at least startNumber, so equal values count as valid.
	 */
	public static boolean compare2Number(int startNumber,int endNumber){
		if(endNumber >= startNumber){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Strips leading '0' characters before parsing. For example "083000" gives 83000, and an
	 * all-zero or empty string gives 0 rather than parsing an empty string.
	 */
	public static int getNumberForInt(String number){
		char[] strArra=number.toCharArray();
		int length=0;
		for (int i = 0; i < strArra.length; i++) {
			char s=strArra[i];
			if(s=='0'){
				length++;
			}else{
				break;
			}
		}
		// After stripping, only the all-zero case leaves an empty remainder.
		if(number.substring(length,number.length()).equals("")){
			return 0;
		}else{
			return Integer.parseInt(number.substring(length,number.length()));
		}
	}
}
