/*
 * Shows and edits one device's motion-detection settings over a GlnkChannel. onCreate reads gid,
 * user and pswd from the intent, opens the channel and arms a 30-second load timeout. When
 * authorization succeeds, the listener starts a keep-alive loop and sends an encoded
 * MotionDetectReq. The type-1023 reply is posted to the handler, parsed by anaJson into the shared
 * MotionDetectInfo and drawn by initDataForView. Apply writes the on-screen values back into that
 * same object, sends it as JSON, and the type-1021 reply either finishes the screen or reports
 * refusal; each reply removes its matching delayed timeout message.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
 * Class description：设备的配置 移动侦测
 */
public class DeviceMotion_detecUpActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TitleBarHandler {

	private String TAG = "DeviceMotion";

	/**
	 * Message codes for the handler: replies from the listener (0, 1, 4) and delayed timeout
	 * messages (2, 3) share one switch, so the values must stay distinct from each other and from
	 * the literal 20 used for the onDisconnected case.
	 */
	private static final int GETDATASTATES = 0;
	private static final int RETURNDATASTATES = 1;
	private static final int GETDATATIME = 2;
	private static final int CONFIGTIME = 3;
	private static final int CONFIGFAIL = 4;
	/**
	 * Delay in milliseconds (30 s) before the load or apply timeout message fires, unless the
	 * matching reply removes it first.
	 */
	private static final int TIMEDELAY = 30000;

	private RelativeLayout left_RL;
	private RelativeLayout right_RL;
	// 灵敏度
	private TextView sensitive_TV;
	// 报警时间
	// 星期天
	private TextView sunStartTime_TV;
	private TextView sunEndTime_TV;
	// 星期一
	private TextView monStartTime_TV;
	private TextView monEndTime_TV;
	// 星期二
	private TextView tueStartTime_TV;
	private TextView tueEndTime_TV;
	// 星期三
	private TextView wenStartTime_TV;
	private TextView wenEndTime_TV;
	// 星期四
	private TextView thuStartTime_TV;
	private TextView thuEndTime_TV;
	// 星期五
	private TextView friStartTime_TV;
	private TextView friEndTime_TV;
	// 星期六
	private TextView satStartTime_TV;
	private TextView satEndTime_TV;

	// Check
	private CheckBox all_CB;
	private CheckBox sun_CB;
	private CheckBox mon_CB;
	private CheckBox tue_CB;
	private CheckBox wen_CB;
	private CheckBox thu_CB;
	private CheckBox fri_CB;
	private CheckBox sat_CB;
	private CheckBox Image_CB;
	private CheckBox video_CB;

	private TitleBarView titleBar;

	private String gid;
	private String user;
	private String password;

	private GlnkChannel channel;
	private MyDataSourcListener myDataSoureListener;

	/**
	 * Keep-alive helper, created only in initData when the network check passes; the handler and
	 * onAuthorized use it without a null check.
	 */
	private ChannelAlive alive;

	/**
	 * Current hour, minute and second chosen in the open time picker as two-digit strings; the
	 * wheel listeners overwrite them and the confirm button joins them into "HH:mm:ss".
	 */
	private String hourStr = "00";
	private String minuteStr = "00";
	private String secondStr = "00";
	private int TIMEWHAT = GETDATASTATES;
	/**
	 * Detection on/off state last set by setSwitch; getMotionDeInfo sends it as ChannelOpen.
	 */
	private boolean pushFlag = true;

	// 解析json得到的bean
	private MotionDetectInfo info;

	/**
	 * Created on the main thread, so listener callbacks that post here have their UI work run on
	 * that thread; delayed timeout messages also arrive here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 判断是否当前activity 销毁了
			if (isDestroyed()) {
				return;
			}

			switch (msg.what) {
			case GETDATASTATES: {
				// 把获取数据的handler消息去掉
				handler.removeMessages(GETDATATIME);
				DialogUtil.dismissDialog();
				// 接受数据
				String result = (String) msg.obj;
				Log.d(TAG, "string = " + result);

				// anaJson returns null when the reply contains "CallBack", and initDataForView
				// turns that null into the unsupported-device dialog.
				MotionDetectInfo info = anaJson(result);
				DeviceMotion_detecUpActivity.this.info = info;
				initDataForView(info);
				break;
			}
			case RETURNDATASTATES:
				// Settings accepted: the keep-alive loop ends, the apply timeout is cancelled, the
				// screen closes and the channel is released.
				alive.setAliveFalg(false);
				// 把配置数据的handler消息去掉
				handler.removeMessages(CONFIGTIME);
				finish();
				Toast.makeText(DeviceMotion_detecUpActivity.this, getString(R.string.config_device_suc), Toast.LENGTH_SHORT).show();
				stop();
				break;
			case GETDATATIME: {
				// No settings arrived within 30 s: the channel is torn down and a non-cancelable
				// dialog closes the screen when confirmed.
				alive.setAliveFalg(false);
				DialogUtil.dismissDialog();
				stop();
				DialogAllCueUtils dUtils = new DialogAllCueUtils(DeviceMotion_detecUpActivity.this, getString(R.string.operatetimeout), new DialogAllCueUtils.onSureListener() {

					public void showDialogSure(Dialog dialog) {
						finish();
						dialog.dismiss();
					}
				});
				dUtils.setContentTextCenter();
				dUtils.setCancelable(false);
				dUtils.setCanceledOnTouchOutside(false);
				dUtils.showDialog();
				break;
			}
			case CONFIGFAIL:
				// Device refused the settings: only the apply timeout and loading dialog are
				// cleared; the channel and keep-alive stay up so Apply can be pressed again.
				handler.removeMessages(CONFIGTIME);
				DialogUtil.dismissDialog();
				Toast.makeText(DeviceMotion_detecUpActivity.this, getString(R.string.sync_fail), Toast.LENGTH_SHORT).show();
				break;
			case CONFIGTIME:
				// Apply got no answer in 30 s: the channel is dropped and reopened with the same
				// credentials. The new authorization sends a fresh query, so the screen is redrawn
				// from the device's current values and unsent edits are replaced.
				alive.setAliveFalg(false);
				DialogUtil.dismissDialog();
				stop();
				connectTo(gid, user, password);
				Toast.makeText(DeviceMotion_detecUpActivity.this, getString(R.string.operatetimeout), Toast.LENGTH_SHORT).show();
				break;
			// Posted by onDisconnected for error code -20; both timeouts are cleared and a dialog
			// built from the user_pswd_wrong string closes the screen when confirmed.
			case 20: {
				handler.removeMessages(GETDATATIME);
				handler.removeMessages(CONFIGTIME);
				alive.setAliveFalg(false);
				DialogUtil.dismissDialog();

				DialogAllCueUtils dUtils = new DialogAllCueUtils(DeviceMotion_detecUpActivity.this, getString(R.string.user_pswd_wrong), new DialogAllCueUtils.onSureListener() {

					public void showDialogSure(Dialog dialog) {
						finish();
						dialog.dismiss();
					}
				});
				dUtils.setContentTextCenter();
				dUtils.setCancelable(false);
				dUtils.setCanceledOnTouchOutside(false);
				dUtils.showDialog();
				break;
			}
			}
		}
	};
	/**
	 * Cleared by setTextViewValues for any disabled day and never set back to true here, so after
	 * a reply with a disabled day, isInitAll returns false for the rest of the activity's life.
	 */
	private boolean ischeckAll = true;

	/**
	 * Description: Init data for every item from service。<br>
	 */
	public void initDataForView(com.pritevo.anycam.api.bean.MotionDetectInfo info) {
		// A null bean means anaJson saw "CallBack" in the reply; the user gets a blocking dialog
		// and the screen closes on confirm.
		if (info == null) {
			// error情况
			DialogUtil.dismissDialog();

			DialogAllCueUtils dUtils = new DialogAllCueUtils(DeviceMotion_detecUpActivity.this, getString(R.string.no_support_device), new DialogAllCueUtils.onSureListener() {

				public void showDialogSure(Dialog dialog) {
					finish();
					dialog.dismiss();
				}
			});
			dUtils.setContentTextCenter();
			dUtils.setCancelable(false);
			dUtils.setCanceledOnTouchOutside(false);
			dUtils.showDialog();

			return;
		}
		// 0.移动侦测开关
		setSwitch(info.isChannelOpen());
		// 1.灵敏度
		sensitive_TV.setText(info.getSensitivity() + "");
		// 2.抓拍图片
		Image_CB.setChecked(info.isLocalPhoto());
		// 3.本地录像
		video_CB.setChecked(info.isLocalVideo());
		// 报警时间
		List<WeekDayInfo> weekInfo = info.getList();
		// anaJson leaves the list unset if parsing failed before "ArmTime", so a missing list is
		// treated the same as an unsupported device.
		if (weekInfo == null) {
			// error情况
			DialogUtil.dismissDialog();
			DialogAllCueUtils dUtils = new DialogAllCueUtils(DeviceMotion_detecUpActivity.this, getString(R.string.no_support_device), new DialogAllCueUtils.onSureListener() {

				public void showDialogSure(Dialog dialog) {
					finish();
					dialog.dismiss();
				}
			});
			dUtils.setContentTextCenter();
			dUtils.setCancelable(false);
			dUtils.setCanceledOnTouchOutside(false);
			dUtils.showDialog();
			return;
		}
		// 4.星期天
		setTextViewValues(sunStartTime_TV, sunEndTime_TV, sun_CB, weekInfo, 0);
		// 5.星期一
		setTextViewValues(monStartTime_TV, monEndTime_TV, mon_CB, weekInfo, 1);
		// 6.星期二
		setTextViewValues(tueStartTime_TV, tueEndTime_TV, tue_CB, weekInfo, 2);
		// 7.星期三
		setTextViewValues(wenStartTime_TV, wenEndTime_TV, wen_CB, weekInfo, 3);
		// 8.星期四
		setTextViewValues(thuStartTime_TV, thuEndTime_TV, thu_CB, weekInfo, 4);
		// 9.星期五
		setTextViewValues(friStartTime_TV, friEndTime_TV, fri_CB, weekInfo, 5);
		// 10.星期六
		setTextViewValues(satStartTime_TV, satEndTime_TV, sat_CB, weekInfo, 6);
		// 校正全选
		all_CB.setChecked(isInitAll(weekInfo));
	}

	/**
	 * Returns true only if no day has been seen disabled and every day's start and end equal the
	 * StartTime and EndTime strings. Device times carry no colons (for example "000000"), so the
	 * colons are stripped from the resource strings before comparing.
	 */
	private boolean isInitAll(List<WeekDayInfo> weekInfo) {
		boolean flag = false;
		if (ischeckAll) {
			for (WeekDayInfo wInfo : weekInfo) {
				if (!wInfo.getStartTime().equals(getString(R.string.StartTime).replace(":", "")) || !wInfo.getEndTime().equals(getString(R.string.EndTime).replace(":", ""))) {
					return flag;
				}
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * Description: 设置TextView的值。<br>
	 */
	public void setTextViewValues(TextView startTextView, TextView endTextView, CheckBox checkBox, List<WeekDayInfo> weekInfo, int position) {
		// The list is expected to hold at least position + 1 entries in Sunday-to-Saturday order;
		// a null entry leaves that row's views unchanged.
		if (weekInfo == null || weekInfo.get(position) == null) {
			return;
		}
		startTextView.setText(pinValues(weekInfo.get(position).getStartTime()));
		endTextView.setText(pinValues(weekInfo.get(position).getEndTime()));

		if (!weekInfo.get(position).isIsEnable()) {
			ischeckAll = false;
		}
		checkBox.setChecked(weekInfo.get(position).isIsEnable());

	}

	/**
	 * Inserts colons into a six-digit device time, e.g. "083000" becomes "08:30:00"; input shorter
	 * than six characters throws StringIndexOutOfBoundsException.
	 */
	public String pinValues(String value) {
		return value.substring(0, 2) + ":" + value.substring(2, 4) + ":" + value.substring(4, 6);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with ExitApplication before the layout and SDK are set up.
		ExitApplication.getInstance().add(this);

		setContentView(R.layout.layout_motion_detectdevice);

		SDKinitUtil.initGlnkSDK();

		initView();
		// initView must run before initData and initListener, because both use the view fields it
		// fills.
		initData();
		// 设置activity的监听器
		initListener();
	}

	/*********************************** 数据logic ********************************************/

	private void initData() {

		// Without a network nothing is started, so alive, gid and the channel stay null.
		if (NetWorkUtils.isNetworkAvailableCue(this)) {
			alive = new ChannelAlive();
			titleBar.setTitle(getResources().getString(R.string.motion_detect));

			// 连接设备,发送报文
			Intent intent = getIntent();
			gid = intent.getStringExtra("gid");
			user = intent.getStringExtra("user");
			password = intent.getStringExtra("pswd");

			DialogUtil.instance().showLoadingDialog(this, getString(R.string.loading1));

			// The load timeout is armed before connecting; the GETDATASTATES reply removes it.
			handler.sendEmptyMessageDelayed(GETDATATIME, TIMEDELAY);
			connectTo(gid, user, password);
		}
	}

	/**
	 * Description: 全选操作。<br>
	 */
	private void setAllSelect() {

		sun_CB.setChecked(all_CB.isChecked());
		mon_CB.setChecked(all_CB.isChecked());
		thu_CB.setChecked(all_CB.isChecked());
		wen_CB.setChecked(all_CB.isChecked());
		tue_CB.setChecked(all_CB.isChecked());
		fri_CB.setChecked(all_CB.isChecked());
		sat_CB.setChecked(all_CB.isChecked());
	}

	/**
	 * Description: 全选开始和结束时间。<br>
	 */
	private void setInitSelect() {
		setStartTime(satStartTime_TV);// 6
		setStartTime(monStartTime_TV);// 1
		setStartTime(tueStartTime_TV);// 2
		setStartTime(wenStartTime_TV);// 3
		setStartTime(thuStartTime_TV);// 4
		setStartTime(friStartTime_TV);// 5
		setStartTime(sunStartTime_TV);// 0
		setEndTime(monEndTime_TV);// 1
		setEndTime(tueEndTime_TV);// 2
		setEndTime(wenEndTime_TV);// 3
		setEndTime(thuEndTime_TV);// 4
		setEndTime(friEndTime_TV);// 5
		setEndTime(sunEndTime_TV);// 0
		setEndTime(satEndTime_TV);// 6
	}

	/**
	 * Description: 初始化时间。<br>
	 */
	private void setStartTime(TextView textView) {
		textView.setText(getString(R.string.StartTime));
	}

	/**
	 * Description: 初始化结束时间。<br>
	 */
	private void setEndTime(TextView textView) {
		textView.setText(getString(R.string.EndTime));
	}

	/**
	 * Each call creates a new listener and channel and overwrites the old references, so stop()
	 * must be called first to release the previous channel. Authorization arrives later through
	 * MyDataSourcListener.onAuthorized.
	 */
	private void connectTo(String gid, String user, String passwd) {
		myDataSoureListener = new MyDataSourcListener();
		channel = new GlnkChannel(myDataSoureListener);
		channel.setMetaData(gid, user, passwd, 0, 3, 0);
		channel.start();
	}

	/**
	 * Stops and releases the channel, then clears the field so repeat calls do nothing and
	 * ClickRight will not send on a dead channel.
	 */
	private void stop() {
		if (channel != null) {
			channel.stop();
			channel.release();
			channel = null;
		}
	}

	/**
	 * Description: 把json中的数据解析。<br>
	 */
	public MotionDetectInfo anaJson(String result) {

		// The bean is created before parsing, so a JSONException partway through returns it partly
		// filled (for example with no list) rather than null.
		MotionDetectInfo info = new MotionDetectInfo();

		try {
			// Reads "MotionDetectOpt" before the "CallBack" check, so a reply without that key
			// throws and returns the empty bean instead of null.
			JSONObject mostionJson = new JSONObject(result).getJSONObject("MotionDetectOpt");
			if (result.contains("CallBack")) {
				return null;
			} else {
				info.setMDetectClose(mostionJson.getBoolean("MDetectClose"));

				// Only the first entry of MotionDetectList is read; ClickRight later sends back a
				// one-element list built from it.
				JSONObject MotionDetectListJson = mostionJson.getJSONArray("MotionDetectList").getJSONObject(0);

				info.setChannel(MotionDetectListJson.getInt("Channel"));

				info.setChannelOpen(MotionDetectListJson.getBoolean("ChannelOpen"));

				info.setEnablePush(MotionDetectListJson.getBoolean("EnablePush"));

				info.setSensitivity(MotionDetectListJson.getInt("Sensitivity"));

				info.setPhotoNum(MotionDetectListJson.getInt("PhotoNum"));

				info.setPhotoItvMs(MotionDetectListJson.getInt("PhotoItvMs"));

				info.setPreRecVideoSec(MotionDetectListJson.getInt("PreRecVideoSec"));

				info.setRecVideoDurSe(MotionDetectListJson.getInt("RecVideoDurSec"));

				info.setLocalPhoto(MotionDetectListJson.getBoolean("LocalPhoto"));

				info.setLocalVideo(MotionDetectListJson.getBoolean("LocalVideo"));

				info.setCloudPhoto(MotionDetectListJson.getBoolean("CloudPhoto"));

				info.setCloudVideo(MotionDetectListJson.getBoolean("CloudVideo"));

				JSONArray ArmTimeJson = MotionDetectListJson.getJSONArray("ArmTime");

				List<WeekDayInfo> listWeekDayinfo = new ArrayList<WeekDayInfo>();

				// Keeps the days in array order; the rest of the screen assumes index 0 is Sunday
				// through 6 for Saturday.
				for (int i = 0; i < ArmTimeJson.length(); i++) {
					WeekDayInfo wInfo = new WeekDayInfo();
					JSONObject ArmTimeDetailJson = ArmTimeJson.getJSONObject(i);

					wInfo.setEndTime(ArmTimeDetailJson.getString("EndTime"));

					wInfo.setStartTime(ArmTimeDetailJson.getString("StartTime"));

					wInfo.setIsEnable(ArmTimeDetailJson.getBoolean("IsEnable"));

					wInfo.setWeekDay(ArmTimeDetailJson.getString("WeekDay"));

					listWeekDayinfo.add(wInfo);
				}
				info.setList(listWeekDayinfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Description: 初始化控件。<br>
	 */
	private void initView() {
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		sensitive_TV = (TextView) findViewById(R.id.sensitive);

		all_CB = (CheckBox) findViewById(R.id.cb_all);
		sun_CB = (CheckBox) findViewById(R.id.cb_sun);
		mon_CB = (CheckBox) findViewById(R.id.cb_mon);
		tue_CB = (CheckBox) findViewById(R.id.cb_tue);
		wen_CB = (CheckBox) findViewById(R.id.cb_wen);
		thu_CB = (CheckBox) findViewById(R.id.cb_thu);
		fri_CB = (CheckBox) findViewById(R.id.cb_fri);
		sat_CB = (CheckBox) findViewById(R.id.cb_sat);
		// 星期天
		sunStartTime_TV = (TextView) findViewById(R.id.start_time);
		// 星期一
		monStartTime_TV = (TextView) findViewById(R.id.start_mon_time);
		// 星期二
		tueStartTime_TV = (TextView) findViewById(R.id.start_tue_time);
		// 星期三
		wenStartTime_TV = (TextView) findViewById(R.id.start_time_wen);
		// 星期四
		thuStartTime_TV = (TextView) findViewById(R.id.start_time_thu);
		// 星期五
		friStartTime_TV = (TextView) findViewById(R.id.start_time_fri);
		// 星期六
		satStartTime_TV = (TextView) findViewById(R.id.start_time_sat);
		// 星期天
		sunEndTime_TV = (TextView) findViewById(R.id.end_time);
		// 星期一
		monEndTime_TV = (TextView) findViewById(R.id.end_mon_time);
		// 星期二
		tueEndTime_TV = (TextView) findViewById(R.id.end_time_tue);
		// 星期三
		wenEndTime_TV = (TextView) findViewById(R.id.end_time_wen);
		// 星期四
		thuEndTime_TV = (TextView) findViewById(R.id.end_time_thu);
		// 星期五
		friEndTime_TV = (TextView) findViewById(R.id.end_time_fri);
		// 星期六
		satEndTime_TV = (TextView) findViewById(R.id.end_time_sat);

		left_RL = (RelativeLayout) findViewById(R.id.left_layout);
		right_RL = (RelativeLayout) findViewById(R.id.right_layout);

		Image_CB = (CheckBox) findViewById(R.id.takepic);
		video_CB = (CheckBox) findViewById(R.id.reco);

	}

	/**
	 * Description: 初始化监听器。<br>
	 */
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
		sensitive_TV.setOnClickListener(this);

		sat_CB.setOnClickListener(this);
		sun_CB.setOnClickListener(this);
		mon_CB.setOnClickListener(this);
		tue_CB.setOnClickListener(this);
		wen_CB.setOnClickListener(this);
		thu_CB.setOnClickListener(this);
		fri_CB.setOnClickListener(this);
		// Ticking "all" enables every day and resets all times to the defaults; unticking only
		// clears the day boxes and keeps the times.
		all_CB.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setAllSelect();
				if (all_CB.isChecked()) {
					setInitSelect();
				}
			}
		});
	}

	/**
	 * Description: Switch开关选择。<br>
	 */
	public void setSwitch(boolean flag) {
		// true hides left_layout and shows right_layout; tapping left_layout turns detection on
		// and tapping right_layout turns it off.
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
	 * Description: 去掉不需要时间前的00，方便设值。<br>
	 */
	public int subTimeValue(String timeValue) {
		int position = timeValue.indexOf("0");
		int result = 0;

		if (position == 0) {
			result = Integer.parseInt(timeValue.substring(1, 2));
		} else {
			result = Integer.parseInt(timeValue);
		}
		return result;
	}

	/************* ② TimePicker Dialog 设置报警时间 ************************/
	/**
	 * Description: 设置时间，并实例化滑动控件。<br>
	 */
	public void setTimePicker(int textVewId) {
		// The view's text is expected in "HH:mm:ss" form; the hour, minute and second are taken
		// from characters 0-1, 3-4 and the last two.
		TextView textView = (TextView) findViewById(textVewId);
		String checkStr = textView.getText().toString();
		final int hourItem = subTimeValue(checkStr.substring(0, 2));
		final int minuteItem = subTimeValue(checkStr.substring(3, 5));
		final int secondItem = subTimeValue(checkStr.substring(checkStr.length() - 2, checkStr.length()));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view1 = getLayoutInflater().inflate(R.layout.item_timepicker, null);

		final Dialog dialog = new Dialog(this, R.style.custom2dialog);
		dialog.setContentView(view1);
		final WheelView hourWheel = (WheelView) view1.findViewById(R.id.hour_wheel);
		final WheelView minuteWheel = (WheelView) view1.findViewById(R.id.minute_wheel);
		final WheelView secondWheel = (WheelView) view1.findViewById(R.id.second_wheel);
		// 设置每项滚轮的字体大小(可根据屏幕大小适应)
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Scales the wheel text with the screen width, e.g. a width of 1080 px gives 1080 * 26 /
		// 480 = 58.
		int relWith = dm.widthPixels * 26 / 480;
		hourWheel.setTextSize(relWith);
		hourWheel.setVisibleItems(5);
		hourWheel.setCyclic(true);
		minuteWheel.setCyclic(true);
		secondWheel.setCyclic(true);
		hourWheel.setAdapter(new ArrayWheelAdapter<String>(creatDataHour()));
		minuteWheel.setAdapter(new ArrayWheelAdapter<String>(creatData()));
		secondWheel.setAdapter(new ArrayWheelAdapter<String>(creatData()));
		// 设置监听器，实时更新时间
		hourWheel.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hourStr = creatDataHour()[newValue];
			}
		});

		minuteWheel.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				minuteStr = creatData()[newValue];
			}
		});
		secondWheel.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				secondStr = creatData()[newValue];
			}
		});

		// Seeds the shared fields from the current text, so confirming without scrolling keeps the
		// old time.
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
		// 对弹出框的宽度赋值，显示更加完整
		int width = (int) (dmm.widthPixels / 1.2);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.x = 0;// 设置x坐标
		params.y = 0;// 设置y坐标
		params.width = width;
		dialog.getWindow().setAttributes(params);

		Button yesButton = (Button) view1.findViewById(R.id.yes);
		Button noButton = (Button) view1.findViewById(R.id.no);

		yesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				// Looks the view up again by id, because only the id is kept for use inside the
				// click callback.
				TextView view = (TextView) findViewById(textVewId);
				String resultSelect = hourStr + ":" + minuteStr + ":" + secondStr;
				// Any picked time other than the default start or end string unticks "all" before
				// the range check runs.
				setAllCheckBox(resultSelect);

				// A non-null result means the pick would put the start after the end, so the field
				// gets its partner's time instead.
				String overValueFlag = showOverValueCue(textVewId, resultSelect);
				if (overValueFlag == null) {
					view.setText(resultSelect);
				} else {
					view.setText(overValueFlag);
				}
			}
		});
		noButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	/**
	 * 获取分钟数据
	 * 
	 * @return
	 */
	private String[] creatData() {
		// Returns "00" to "59"; each entry's index equals its value, so subTimeValue's result can
		// be used directly as the wheel position.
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
	 * 获取小时数据
	 * 
	 * @return
	 */
	private String[] creatDataHour() {
		// Returns the hours "00" to "23", indexed the same way as creatData.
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

	/************* ③ Base OnClick ****************/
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
		case R.id.sensitive:
			// Sensitivity can be 1 to 4; the current text minus one becomes the checked index,
			// e.g. "3" checks index 2.
			final String[] senValues = { "1", "2", "3", "4" };
			new AlertDialog.Builder(this).setTitle(getString(R.string.select)).setSingleChoiceItems(senValues, Integer.valueOf(sensitive_TV.getText().toString()) - 1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							sensitive_TV.setText(senValues[which]);
						}
					}).setNegativeButton(getString(R.string.dialog_cancel), null).show();
			break;
		// Clicking any single day box unticks "all"; the box's own state has already toggled.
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
		}
	}

	private void setAllCheckBox(String time) {

		// The times compared here carry colons, so they are checked against the raw StartTime and
		// EndTime strings.
		if (!time.equals(getString(R.string.StartTime)) && !time.equals(getString(R.string.EndTime))) {
			all_CB.setChecked(false);
		}

	}

	/**
	 * Description: 获取所有的值存放在一个bean里面。<br>
	 */
	public MotionDetectInfo getMotionDeInfo(MotionDetectInfo info) {

		// Writes the on-screen values into the existing bean; fields not shown on screen, such as
		// PhotoNum or Channel, keep the values read from the device.
		info.setChannelOpen(pushFlag);
		info.setSensitivity(Integer.parseInt(sensitive_TV.getText().toString()));
		info.setLocalPhoto(Image_CB.isChecked());
		info.setLocalVideo(video_CB.isChecked());

		// A new list is built, but setPostTime returns the bean's own WeekDayInfo objects updated
		// in place, so the old and new lists hold the same elements.
		List<WeekDayInfo> listInfo = new ArrayList<WeekDayInfo>();

		// 1.星期天
		listInfo.add(setPostTime(info, sun_CB, sunStartTime_TV, sunEndTime_TV, 0));

		// 2.星期一
		listInfo.add(setPostTime(info, mon_CB, monStartTime_TV, monEndTime_TV, 1));

		// 3.星期二
		listInfo.add(setPostTime(info, tue_CB, tueStartTime_TV, tueEndTime_TV, 2));

		// 4.星期三
		listInfo.add(setPostTime(info, wen_CB, wenStartTime_TV, wenEndTime_TV, 3));

		// 5.星期四
		listInfo.add(setPostTime(info, thu_CB, thuStartTime_TV, thuEndTime_TV, 4));

		// 6.星期五
		listInfo.add(setPostTime(info, fri_CB, friStartTime_TV, friEndTime_TV, 5));

		// 7.星期六
		listInfo.add(setPostTime(info, sat_CB, satStartTime_TV, satEndTime_TV, 6));

		info.setList(listInfo);

		return info;

	}

	/**
	 * Requires the bean's list from anaJson with an entry at position. Colons are removed so the
	 * time goes back in device form, e.g. "08:30:00" becomes "083000".
	 */
	public WeekDayInfo setPostTime(MotionDetectInfo info, CheckBox checkBox, TextView startTextView, TextView endTextView, int position) {
		List<WeekDayInfo> listInfo = info.getList();
		WeekDayInfo info0 = listInfo.get(position);
		info0.setStartTime(startTextView.getText().toString().replace(":", ""));
		info0.setEndTime(endTextView.getText().toString().replace(":", ""));
		info0.setIsEnable(checkBox.isChecked());

		return info0;
	}

	public void ClickRight() {
		// Pressing Apply before the settings have loaded does nothing.
		if (info == null) {
			return;
		}
		if (NetWorkUtils.isNetworkAvailableCue(this)) {
			MotionDetectInfo infoPost = getMotionDeInfo(info);
			/** 此区域为数据选择界面 **/
			JSONObject json = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			JSONObject contentJson = new JSONObject();
			JSONArray contextArraJson = new JSONArray();
			try {
				contentJson.put("Channel", infoPost.getChannel());
				contentJson.put("ChannelOpen", infoPost.isChannelOpen());
				contentJson.put("EnablePush", infoPost.isEnablePush());
				contentJson.put("Sensitivity", infoPost.getSensitivity());
				contentJson.put("PhotoNum", infoPost.getPhotoNum());
				contentJson.put("PhotoItvMs", infoPost.getPhotoItvMs());
				contentJson.put("PreRecVideoSec", infoPost.getPreRecVideoSec());
				contentJson.put("RecVideoDurSec", infoPost.getRecVideoDurSe());
				contentJson.put("LocalPhoto", infoPost.isLocalPhoto());
				contentJson.put("LocalVideo", infoPost.isLocalVideo());
				contentJson.put("CloudPhoto", infoPost.isCloudPhoto());
				contentJson.put("CloudVideo", infoPost.isCloudVideo());
				contentJson.put("IsAllTheTime", infoPost.isIsAllTheTime());

				JSONArray weekArra = new JSONArray();

				weekArra.put(getWeekJson(infoPost, 0));
				weekArra.put(getWeekJson(infoPost, 1));
				weekArra.put(getWeekJson(infoPost, 2));
				weekArra.put(getWeekJson(infoPost, 3));
				weekArra.put(getWeekJson(infoPost, 4));
				weekArra.put(getWeekJson(infoPost, 5));
				weekArra.put(getWeekJson(infoPost, 6));
				contentJson.put("ArmTime", weekArra);

				contextArraJson.put(contentJson);

				jsonObject.put("MotionDetectList", contextArraJson);
				jsonObject.put("MDetectClose", infoPost.isMDetectClose());

				json.put("MotionDetectOpt", jsonObject);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// With no channel (for example after a load timeout), nothing is sent and no timeout
			// is armed.
			if (channel != null) {
				handler.sendEmptyMessageDelayed(CONFIGTIME, TIMEDELAY);

				DialogUtil.instance().showLoadingDialog(this, getString(R.string.configing));

				// The JSON is encoded with "GLOPT" + gid as the key argument, the same key the
				// listener uses to decode replies, and is sent as type 1020; the reply comes back
				// as type 1021.
				String data = new RC4_Base64_encode_decode().encode3(json.toString(), "GLOPT" + gid);

				channel.sendData(1020, data.getBytes());
			}
		}

	}

	/**
	 * Serializes one day from the bean's list; position must be a valid index of that list.
	 */
	public JSONObject getWeekJson(MotionDetectInfo infoPost, int position) {

		JSONObject weekDayJson = new JSONObject();
		try {

			weekDayJson.put("WeekDay", infoPost.getList().get(position).getWeekDay());

			weekDayJson.put("IsEnable", infoPost.getList().get(position).isIsEnable());

			weekDayJson.put("StartTime", infoPost.getList().get(position).getStartTime());

			weekDayJson.put("EndTime", infoPost.getList().get(position).getEndTime());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return weekDayJson;
	}

	public void ClickLeft() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the channel and ends the keep-alive loop so the background thread stops calling
		// keepliveReq.
		stop();
		if (alive != null) {
			alive.setAliveFalg(false);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Description: 校正开始结束时间，开始时间不能晚于结束时间。<br>
	 */

	private String showOverValueCue(int id, String currenNumberStr) {
		String s = null;

		TextView view = (TextView) findViewById(id);
		int currenNumber = getNumberForInt(currenNumberStr.replace(":", ""));

		TextView otherNumber_TV = null;
		switch (id) {
		// 等于开始时间的汇总
		case R.id.end_time:
			otherNumber_TV = (TextView) findViewById(R.id.start_time);
			break;
		case R.id.end_mon_time:
			otherNumber_TV = (TextView) findViewById(R.id.start_mon_time);
			break;
		case R.id.end_time_tue:
			otherNumber_TV = (TextView) findViewById(R.id.start_tue_time);
			break;
		case R.id.end_time_wen:
			otherNumber_TV = (TextView) findViewById(R.id.start_time_wen);
			break;
		case R.id.end_time_thu:
			otherNumber_TV = (TextView) findViewById(R.id.start_time_thu);
			break;
		case R.id.end_time_fri:
			otherNumber_TV = (TextView) findViewById(R.id.start_time_fri);
			break;
		case R.id.end_time_sat:
			otherNumber_TV = (TextView) findViewById(R.id.start_time_sat);
			break;
		}

		if (otherNumber_TV != null) {
			int otherNumber = getNumberForInt(otherNumber_TV.getText().toString().replace(":", ""));
			if (!compare2Number(otherNumber, currenNumber)) {
				Toast.makeText(this, getString(R.string.motion_cue), Toast.LENGTH_SHORT).show();
				s = otherNumber_TV.getText().toString();
			}
		} else {
			// Only reached when id is not an end field, so at most one of the two switches finds a
			// partner view.
			switch (id) {
			// 等于结束时间的汇总
			case R.id.start_time:
				otherNumber_TV = (TextView) findViewById(R.id.end_time);
				break;
			case R.id.start_mon_time:
				otherNumber_TV = (TextView) findViewById(R.id.end_mon_time);
				break;
			case R.id.start_tue_time:
				otherNumber_TV = (TextView) findViewById(R.id.end_time_tue);
				break;
			case R.id.start_time_wen:
				otherNumber_TV = (TextView) findViewById(R.id.end_time_wen);
				break;
			case R.id.start_time_thu:
				otherNumber_TV = (TextView) findViewById(R.id.end_time_thu);
				break;
			case R.id.start_time_fri:
				otherNumber_TV = (TextView) findViewById(R.id.end_time_fri);
				break;
			case R.id.start_time_sat:
				otherNumber_TV = (TextView) findViewById(R.id.end_time_sat);
				break;
			}
			if (otherNumber_TV != null) {
				int startNumber = getNumberForInt(otherNumber_TV.getText().toString().replace(":", ""));
				if (!compare2Number(currenNumber, startNumber)) {
					Toast.makeText(this, getString(R.string.motion_cue), Toast.LENGTH_SHORT).show();
					s = otherNumber_TV.getText().toString();
				}
			}
		}
		return s;

	}

	/**
	 * Returns true when endNumber is greater than or equal to startNumber; equal times count as in
	 * order.
	 */
	public static boolean compare2Number(int startNumber, int endNumber) {
		if (endNumber >= startNumber) {
			return true;
		}
		return false;
	}

	/**
	 * Description: 去掉数字前面00，两位00,变为0。<br>
	 */
	public static int getNumberForInt(String number) {
		int length = 0;
		char[] strArra = number.toCharArray();
		for (int i = 0; i < strArra.length; i++) {
			if (strArra[i] == '0') {
				length++;
			} else {
				break;
			}
		}
		return number.substring(length, number.length()).equals("") ? 0 : Integer.parseInt(number.substring(length, number.length()));
	}

	/**
	 * Runs a background loop that sends keepliveReq on the stored channel every 10 s while the
	 * flag stays true.
	 */
	class ChannelAlive {
		private GlnkChannel channels;

		private volatile boolean aliveFlag;

		/**
		 * Each keepAlive call increments this, so a loop started earlier sees a different id and
		 * exits; only the newest loop keeps running.
		 */
		private volatile int loopId;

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

		public void keepAlive() {
			final int id = ++loopId;
			MyThreadPool.getInstance().execute(new Runnable() {

				public void run() {
					// The flag is checked only between sleeps, so after it is cleared one more
					// keepliveReq may still be sent.
					while (aliveFlag && id == loopId) {
						try {
							Thread.sleep(10000);
							// Uses the channel captured in setChannels; after a reconnect,
							// onAuthorized stores the new channel before the next loop starts.
							channels.keepliveReq();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	class MyDataSourcListener extends DataSourceListener2 {

		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);
			// Only error code -20 is forwarded to the handler; other disconnect codes are ignored
			// here.
			if (errcode == -20) {
				handler.sendEmptyMessage(20);
			}
		}

		@Override
		public void onPermision(int permission) {
		}

		@Override
		public void onAuthorized(int result) {
			super.onAuthorized(result);

			// 保持通道心跳
			alive.setChannels(channel);
			alive.setAliveFalg(true);
			alive.keepAlive();

			/********************** /初始化首先进行查询 /********************************/
			JSONObject json = new JSONObject();
			JSONObject json1 = new JSONObject();
			JSONArray jsonarr = new JSONArray();
			// Asks for channel 1 only, as {"MotionDetectReq":{"Channels":[1]}}, sent as type 1022;
			// the answer arrives as type 1023.
			jsonarr.put(1);
			try {
				json.put("Channels", jsonarr);
				json1.put("MotionDetectReq", json);
				Log.v(TAG, "第一次发送=" + json1.toString());
				String data = new RC4_Base64_encode_decode().encode3(json1.toString(), "GLOPT" + gid);
				channel.sendData(1022, data.getBytes());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			super.onIOCtrl(type, data);
			/** 此区域为数据接收的方法 **/
			// 获取数据流
			if (type == 1023) {
				// Decodes with the same "GLOPT" + gid key used for sending, then hands the text to
				// the handler so parsing and UI work run on the main thread.
				String result = new RC4_Base64_encode_decode().decode3(new String(data).toString(), "GLOPT" + gid);
				Log.v(TAG, "result=" + result);
				Message msg = new Message();
				msg.what = GETDATASTATES;
				msg.obj = result;
				handler.sendMessage(msg);

			}
			// 获取是否设置成功的返回结果
			if (type == 1021) {
				String result = new RC4_Base64_encode_decode().decode3(new String(data).toString(), "GLOPT" + gid);
				Log.v(TAG, "result2=" + result);

				Message msg = new Message();
				// the device may refuse the settings
				msg.what = JsonGenerator_setting.getInstance().isSetRefused(result) ? CONFIGFAIL : RETURNDATASTATES;
				handler.sendMessage(msg);
			}
		}

		public void onRecvDevRecVersion(int arg0, int arg1) {

		}
	}

}
