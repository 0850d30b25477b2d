/*
 * Main screen of the app, shown only when a user name is already known; otherwise it sends the
 * user to the splash screen. It builds a title bar, a left sliding menu, a floating add-device
 * menu and a tabbed ViewPager whose pages are chosen from the user's saved channel list. Broadcast
 * receivers forward device status changes to the list and BabyFragment pages, react to added
 * devices, finish the screen on request, and flag a process restart after a locale change, which
 * the next onResume carries out. A Timer keeps the push-service device registration in step with
 * Constants.listServer and Constants.list433Devices, using the devices and ExistDevices lists
 * guarded by this activity's monitor.
 */
package com.pritevo.anycam.activity.main;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.viewpager.extensions.sample.PagerSlidingTabStrip;
import com.example.floatingactionbutton.FloatingActionButton;
import com.example.floatingactionbutton.FloatingActionsMenu;
import com.example.topnewgrid.bean.ChannelItem;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.AroundDeviceListActivity;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.SettingActivity;
import com.pritevo.anycam.activity.SoftAboutActivity;
import com.pritevo.anycam.activity.device.ChoosetoAddActivity;
import com.pritevo.anycam.activity.device.DeviceAddApActivity;
import com.pritevo.anycam.activity.device.DeviceAddDanPinOrOthersActivity;
import com.pritevo.anycam.activity.localfile.LocalFileActivity;
import com.pritevo.anycam.activity.user.AccountActivity;
import com.pritevo.anycam.activity.user.ChannelActivity;
import com.pritevo.anycam.activity.user.FeedBackActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.activity.welcome.SplashActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.bean.ChannelManage;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.User;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.model.SensorDeviceModel;
import com.pritevo.anycam.utils.DeviceStatusManager;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.FlagUtils;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.anycam.utils.savePicture;
import com.pritevo.anycam.views.BabyFragment;
import com.pritevo.anycam.views.FragmentListview;
import com.pritevo.anycam.views.SceneFragment;
import com.pritevo.anycam.views.SmartDeviceFragment;
import com.pritevo.anycam.views.TitleBarView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jaldezo.ltpushtwo.main.LTAliPushServices;
import com.jaldezo.ltpushtwo.main.LTCallbackAliPushServicesDelegate;
import com.jaldezo.ltpushtwo.net.BeanCollections;
import com.jaldezo.ltpushtwo.net.BeanCollections.DeviceBean;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "MainActivity";
	// title
	TitleBarView titleBar;
	private SlidingMenu menu;
	// 导航
	private MyPagerAdapter adapter;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	/**
	 * Tab titles built by initColumnData; their count is the adapter's page count, and each title
	 * picks the fragment type in MyPagerAdapter.getItem.
	 */
	private String[] TITLES;

	/**
	 * Request code for ChannelActivity; only a result of CHANNELRESULT makes onActivityResult
	 * rebuild the tabs.
	 */
	public static final int CHANNELREQUEST = 1;
	public static final int CHANNELRESULT = 10;
	/**
	 * Used both as the request code for AccountActivity and as the result code that makes this
	 * screen finish.
	 */
	public static final int RESULT_ACCOUNT = 2;
	private LinearLayout more_RL;

	/**
	 * Message code that clears BTouching; the floating menu's touch handler sets BTouching and
	 * posts this code 1000 ms later, so it opens ChoosetoAddActivity at most once per second.
	 */
	public static final int Touching = 0X5;
	private boolean BTouching = false;
	BitmapUtils bitmapUtils;

	FloatingActionButton action_a;
	/**
	 * Filled in onCreate before any layout code runs; used for the title bar height, the sliding
	 * menu offset and the touch regions in dispatchTouchEvent.
	 */
	int screenHeight;
	int screenWidth;

	float rawX;
	float rawY;

	// 用户相关
	public static ImageView headview;
	/**
	 * Inflated sliding menu layout; head_Image and local_to_network are looked up inside it.
	 */
	private View slidemenuleftview;

	private ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	TextView local_tonetwork;
	User user;
	/**
	 * Assigned in onCreate after the floating menu listener is set; the listener reads it only
	 * when a touch arrives.
	 */
	private Handler handler;// 触摸计时器

	// 设备添加（菜单）
	public View deviceadd;
	/**
	 * URL that downhead fetches the head image from; if it cannot be parsed, opened or decoded,
	 * the exception is caught and nothing is saved or shown.
	 */
	String urlpath;
	/**
	 * MyHanderNormal instance that receives message 4386 after downhead finishes, so the bitmap is
	 * shown on the main thread.
	 */
	Handler myHandler;
	/**
	 * Written on a pool thread in downhead and read on the main thread by MyHanderNormal after the
	 * message is posted.
	 */
	Bitmap bitmap;
	/**
	 * Becomes true once all four receivers are registered; onDestroy unregisters only when it is
	 * true, because unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	private boolean mReceiverTag;
	private MainfinshReceiver finishReceiver;
	private MyAddDeviceReceiver addDeviceReceiver;
	private RestartReceiver restartReceiver;
	/**
	 * Stays false until a push call's callback reports "re" equal to "1"; the timer uses it to
	 * choose between registerDevicesPushService and modifyDevicesPushService.
	 */
	private boolean isRegister;

	public FloatingActionsMenu ftam;

	/**
	 * When RestartReceiver has set the restart flag, the flag is cleared first so the relaunched
	 * process does not restart again, and mainIsNull then kills the process instead of resuming
	 * normally.
	 */
	@Override
	protected void onResume() {
		// Logs the milliseconds elapsed since Constants.mCalendar's time.
		Log.e(TAG, "显示列表" + (System.currentTimeMillis() - Constants.mCalendar.getTimeInMillis()) + "毫秒");
		if (getToRestat()) {
			setToRestat(false);
			mainIsNull();
		} else {
			super.onResume();
		}
	}

	/**
	 * Finishes the screen, asks AlarmManager to start SplashActivity 1000 ms from now through a
	 * one-shot PendingIntent, and then kills this process. The alarm is held by the system
	 * service, so the relaunch still happens after the process is gone.
	 */
	public void mainIsNull() {
		Log.e(TAG, "Go to Restart");
		finish();
		Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
		PendingIntent restartIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
		Log.e(TAG, "Go to Restart2");
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Stores the restart flag under "toRestat" in the "first_pref" preferences; commit writes it
	 * synchronously, so the flag is on disk before the next onResume reads it.
	 */
	public void setToRestat(boolean isVirator) {
		SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("toRestat", isVirator);
		editor.commit();
	}

	/**
	 * Reads the restart flag; false when it was never written.
	 */
	protected boolean getToRestat() {
		SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
		return preferences.getBoolean("toRestat", false);
	}

	/**
	 * Startup needs a non-empty Constants.userName; null or "" goes to SplashActivity and skips
	 * all setup. In that case no receiver or timer exists, so onDestroy's guards leave them alone.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "oncreat");
		
		if(TextUtils.isEmpty(Constants.userName)){
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}else{
			// Screen metrics are read before setContentView because initTitleBar and initSlideMenu
			// size their views from them.
			bitmapUtils = new BitmapUtils(getApplicationContext());
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			setContentView(R.layout.layout_main);
			myHandler = new MyHanderNormal(this);

			deviceadd = (View) findViewById(R.id.device_add);

			ftam = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
			// A touch on the floating menu opens ChoosetoAddActivity unless the one-second
			// debounce is active.
			ftam.setOnTouchListener(new FloatingActionsMenu.ButtonOnTouchListener() {

				@Override
				public void onTouch() {

					if (!BTouching) {

						Intent addadvice_intent = new Intent();
						addadvice_intent.setClass(MainActivity.this, ChoosetoAddActivity.class);
						startActivity(addadvice_intent);

						BTouching = true;
						handler.sendEmptyMessageDelayed(Touching, 1000);

					}
				}
			});

			// Order matters: head_Image lives in the sliding menu layout inflated by
			// initSlideMenu, so initListener, which finds it with findViewById, must run after
			// initSlideMenu; initMenu builds TITLES before creating the pager adapter.
			initSDK();
			initTitleBar();
			initMenu();
			initSlideMenu();
			initListener();
			handler = new MyHandler(this);

			finishReceiver = new MainfinshReceiver();
			addDeviceReceiver = new MyAddDeviceReceiver();
			restartReceiver = new RestartReceiver();
			// Registration happens at most once per instance; the flag lets onDestroy know there
			// is something to unregister.
			if (!mReceiverTag) {
				IntentFilter finishFilter = new IntentFilter("com.pritevo.anycam.finsh");
				IntentFilter addDeviceFilter = new IntentFilter("com.pritevo.anycam.addvice");
				IntentFilter localeFilter = new IntentFilter("android.intent.action.LOCALE_CHANGED");
				registerReceiver(finishReceiver, finishFilter);
				registerReceiver(addDeviceReceiver, addDeviceFilter);
				registerReceiver(restartReceiver, localeFilter);
				// Global marker that this screen is running; onDestroy clears it.
				Constants.MainisStart = true;
				IntentFilter deviceStatusFilter = new IntentFilter();
				deviceStatusFilter.addAction("com.jaldezo.DeviceStatusManager.OnChanged.CALL");
				deviceStatusFilter.addAction("com.jaldezo.DeviceStatusManager.onPushSvrInfo.CALL");
				registerReceiver(deviceStatusListener, deviceStatusFilter);
				// Announces that the main screen is up, after its own receivers are registered.
				sendBroadcast(new Intent("com.pritevo.anycam.messagefinsh"));
				mReceiverTag = true;
			}
			// When the launching intent names a device, that device's player opens right away.
			dealWithFromAlarmMsg();
			isRegister = false;
			// Builds the desired device list and schedules the first push synchronisation 1 s from
			// now.
			startQueryTimer();
		}
		
	}

	/**
	 * For both actions, the devId extra is looked up in DeviceStatusManager's status map, and
	 * unknown ids are ignored. Push server info goes only to fragmentListView. A status change
	 * goes to fragmentListView and to every BabyFragment that getItem has created.
	 */
	private BroadcastReceiver deviceStatusListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.jaldezo.DeviceStatusManager.onPushSvrInfo.CALL")) {
				String devId = (String) intent.getExtras().get("devId");
				ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance().getStatusMap();
				if (statusMap.containsKey(devId)) {
					DeviceStatusManager.DeviceStatusObject deviceStatus = statusMap.get(devId);
					if (fragmentListView != null) {
						fragmentListView.onPushSvrInfo(devId, deviceStatus.getDevPushSvrIp(), deviceStatus.getDevPushSvrPort());
					}
				}
			} else if (action.equalsIgnoreCase("com.jaldezo.DeviceStatusManager.OnChanged.CALL")) {
				String devId = (String) intent.getExtras().get("devId");
				ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance().getStatusMap();
				if (statusMap.containsKey(devId)) {
					DeviceStatusManager.DeviceStatusObject deviceStatus = statusMap.get(devId);
					if (fragmentListView != null) {
						fragmentListView.onChanged(devId, deviceStatus.getDevStatus());
					}
					for (Fragment f : fragments) {
						if (f instanceof BabyFragment) {
							((BabyFragment) f).onChanged(devId, deviceStatus.getDevStatus());
						}
					}
				}
			}
		}
	};

	/**
	 * Linear scan of existPushs using equals; returns false for an empty list.
	 */
	private boolean pushExist(String pushInfo) {
		for (String info : existPushs) {
			if (info.equals(pushInfo)) {
				return true;
			}
		}
		return false;
	}

	private List<String> existPushs = new ArrayList<String>();
	/**
	 * Replaced with a new Timer in startQueryTimer after cancel, because a cancelled Timer cannot
	 * schedule further tasks.
	 */
	private Timer pushQueryTimer = new Timer();
	/**
	 * Time of the previous back press, used by exit; 0 makes the first press always show the
	 * toast.
	 */
	private long lastTime = 0;

	/**
	 * Turns off push for the first device in devices with gid equal to Gid: it sets switch_state
	 * to "0", sends that one bean through modifyDevicesPushService, and removes it locally. It
	 * then drops the matching entry from ExistDevices. The method is synchronized on the activity,
	 * the same lock the timer task uses while it compares the two lists.
	 */
	public synchronized void deleteSeverviceDevices(String Gid) {
		if (devices != null) {
			for (DeviceBean device : devices) {
				if (device.gid.equals(Gid)) {
					LTAliPushServices AliPush = LTAliPushServices.getSingleton();
					ArrayList<DeviceBean> list = new ArrayList<BeanCollections.DeviceBean>();
					device.switch_state = "0";
					list.add(device);
					// Each loop breaks right after removing, because continuing a for-each over a
					// list that has just been changed would throw ConcurrentModificationException.
					devices.remove(device);
					AliPush.modifyDevicesPushService(list, new LTCallbackAliPushServicesDelegate() {

						@Override
						public void callbackExcute_succeed(String code, String result) {
							Log.i(TAG, "onSucceed code:" + code + "    result:" + result);
						}

						@Override
						public void callbackExcute_failed(String code, String msg) {
							Log.i(TAG, "onFailure code:" + code + "    msg:" + msg);

						}
					});

					devices.remove(device);
					break;
				}
			}
		}
		if (ExistDevices != null) {
			for (DeviceBean device : ExistDevices) {
				if (device.gid.equals(Gid)) {
					ExistDevices.remove(device);
					break;
				}
			}
		}
	}

	/**
	 * Builds a bean with switch_state "1" for the Constants.listServer entry whose device number
	 * equals Gid, sends it through modifyDevicesPushService, and appends it to devices.
	 * startQueryTimer then replaces both lists with fresh ones built from the Constants lists and
	 * restarts the schedule, so the next sync runs 1 s later.
	 */
	public synchronized void addSevericeDevice(String Gid) {
		DeviceBean thisdevice = new DeviceBean();
		if (devices != null) {
			for (DeviceInfo device : Constants.listServer) {
				if (device.getDevno().equals(Gid)) {
					LTAliPushServices AliPush = LTAliPushServices.getSingleton();
					ArrayList<DeviceBean> list = new ArrayList<BeanCollections.DeviceBean>();
					thisdevice.gid = device.getDevno();
					thisdevice.company_id = device.getComid();
					thisdevice.gid_name = device.getDevname();
					thisdevice.alarm_type = "0";
					thisdevice.switch_state = "1";
					list.add(thisdevice);
					AliPush.modifyDevicesPushService(list, new LTCallbackAliPushServicesDelegate() {

						@Override
						public void callbackExcute_succeed(String code, String result) {
							Log.i(TAG, "onSucceed code:" + code + "    result:" + result);
						}

						@Override
						public void callbackExcute_failed(String code, String msg) {
							Log.i(TAG, "onFailure code:" + code + "    msg:" + msg);
						}
					});

					devices.add(thisdevice);

					break;
				}
			}
		}
		if (ExistDevices != null) {
			ExistDevices.add(thisdevice);
		}
		startQueryTimer();

	}

	/**
	 * Sends one modify call that sets switch_state "0" for every server device and every 433
	 * sensor. It leaves devices, ExistDevices and the timer unchanged. onClick calls it before
	 * posting the logout request.
	 */
	public void logout() {

		ArrayList<DeviceBean> devices = new ArrayList<BeanCollections.DeviceBean>();
		if (Constants.listServer != null) {
			for (DeviceInfo device : Constants.listServer) {
				DeviceBean bean = new DeviceBean();
				bean.gid = device.getDevno();
				bean.company_id = device.getComid();
				bean.gid_name = device.getDevname();
				bean.alarm_type = "0";
				bean.switch_state = "0";
				devices.add(bean);
			}
		}
		if (Constants.list433Devices != null) {
			for (SensorDeviceModel device : Constants.list433Devices) {
				DeviceBean deviceBean = new DeviceBean();
				deviceBean.gid = device.getSenid();
				deviceBean.gid_name = device.getSenname();
				deviceBean.company_id = device.getComname();
				deviceBean.alarm_type = "0";
				deviceBean.switch_state = "0";
				devices.add(deviceBean);
			}
		}
		LTAliPushServices AliPush = LTAliPushServices.getSingleton();
		AliPush.modifyDevicesPushService(devices, new LTCallbackAliPushServicesDelegate() {

			@Override
			public void callbackExcute_succeed(String code, String result) {
				Log.i(TAG, "onSucceed code:" + code + "    result:" + result);

			}

			@Override
			public void callbackExcute_failed(String code, String msg) {
				Log.i(TAG, "onFailure code:" + code + "    msg:" + msg);

			}
		});
	}

	/**
	 * Rebuilds devices from both Constants lists with switch_state "1", starts ExistDevices empty,
	 * and reschedules the sync task to run after 1000 ms and then every 120000 ms on the Timer's
	 * thread. The task decides under the activity lock whether to cancel, register, modify or do
	 * nothing.
	 */
	private synchronized void startQueryTimer() {
		ExistDevices = new ArrayList<BeanCollections.DeviceBean>();
		devices = new ArrayList<BeanCollections.DeviceBean>();
		if (Constants.listServer != null) {
			for (DeviceInfo device : Constants.listServer) {
				DeviceBean bean = new DeviceBean();
				bean.gid = device.getDevno();
				bean.company_id = device.getComid();
				bean.gid_name = device.getDevname();
				bean.switch_state = "1";
				bean.alarm_type = "0";
				devices.add(bean);
			}
		}
		if (Constants.list433Devices != null) {
			for (SensorDeviceModel device : Constants.list433Devices) {
				DeviceBean deviceBean = new DeviceBean();
				deviceBean.gid = device.getSenid();
				deviceBean.gid_name = device.getSenname();
				deviceBean.company_id = device.getComname();
				deviceBean.switch_state = "1";
				deviceBean.alarm_type = "0";
				devices.add(deviceBean);
			}
		}
		if (pushQueryTimer != null) {
			pushQueryTimer.cancel();
			pushQueryTimer = new Timer();
		}
		pushQueryTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// No push call is made until the app reports a login.
				if (GlnkApplication.HAS_LOGIN) {
					LTAliPushServices AliPush = LTAliPushServices.getSingleton();
					boolean isEmpty = false;
					boolean isAllAdd = false;
					// The lists are only read under the lock; the network calls that follow run
					// outside it, and their callbacks take the lock again to update ExistDevices.
					synchronized (MainActivity.this) {
					if (devices == null) {
						isEmpty = true;
						devices = new ArrayList<BeanCollections.DeviceBean>();
					}
					// With no devices at all, the user's push service is cancelled instead of
					// registered.
					if (devices.size() == 0)
						isEmpty = true;
					if (!isEmpty) {
						// Sync is skipped only when both lists have the same size and every gid in
						// devices appears in ExistDevices. For example, devices [A,B] and
						// ExistDevices [B,A]: A is found but is not last, then B is found and
						// equals the last element, so isAllAdd becomes true. With ExistDevices
						// [A,C], B is not found and a call is made.
						if (devices.size() == ExistDevices.size()) {
							// every device must already be registered
							for (DeviceBean device : devices) {
								boolean found = false;
								for (DeviceBean existDevice : ExistDevices) {
									if (existDevice.gid.equals(device.gid)) {
										found = true;
										break;
									}
								}
								if (!found) {
									isAllAdd = false;
									break;
								}
								if (devices.get(devices.size() - 1).equals(device)) {
									isAllAdd = true;
									break;
								}
							}
						}
					}
					}
					// Cancelling also sends the user id and the phone language saved under
					// "language" in "share_file", which defaults to "2".
					if (isEmpty) {
						AliPush.setUserID(Constants.userName);
						String plang = getSharedPreferences("share_file", MODE_PRIVATE).getString("language", "2");
						AliPush.setPhoneLang(plang);
						AliPush.cancelDevicesPushService(new LTCallbackAliPushServicesDelegate() {

							@Override
							public void callbackExcute_succeed(String code, String result) {
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject o = new JSONObject(result);
										String s = o.optString("re");
										// Only a JSON reply whose "re" field is "1" counts as
										// success. ExistDevices then takes every entry of devices,
										// so on the next tick the comparison above finds all of
										// them and no call is made.
										if (s.equals("1")) {
											synchronized (MainActivity.this) {
												ExistDevices.addAll(devices);
											}
											isRegister = true;
										}
									} catch (JSONException e) {
										// A reply that is not valid JSON is dropped without
										// logging.
										return;
									}
									Log.i(TAG, "onSucceed code:" + code + "    result:" + result);
								}
							}

							@Override
							public void callbackExcute_failed(String code, String msg) {

							}
						});
					} else {
						if (!isAllAdd) {
							// The first sync registers the whole list. After any success, later
							// differences are sent as modify calls instead.
							if (!isRegister) {
								AliPush.setUserID(Constants.userName);
								String plang = getSharedPreferences("share_file", MODE_PRIVATE).getString("language", "2");
								AliPush.setPhoneLang(plang);
								AliPush.setLTSystemID("cnet");
								AliPush.registerDevicesPushService(devices, new LTCallbackAliPushServicesDelegate() {

									@Override
									public void callbackExcute_succeed(String code, String result) {
										if (!TextUtils.isEmpty(result)) {
											try {
												JSONObject o = new JSONObject(result);
												String s = o.optString("re");
												if (s.equals("1")) {
													synchronized (MainActivity.this) {
														ExistDevices.addAll(devices);
													}
													isRegister = true;
												}
											} catch (JSONException e) {
												return;
											}
											Log.i(TAG, "onSucceed code:" + code + "    result:" + result);
										}
									}

									@Override
									public void callbackExcute_failed(String code, String msg) {
										Log.i(TAG, "onFailure code:" + code + "    msg:" + msg);
									}
								});
							} else {
								AliPush.modifyDevicesPushService(devices, new LTCallbackAliPushServicesDelegate() {

									@Override
									public void callbackExcute_succeed(String code, String result) {
										if (!TextUtils.isEmpty(result)) {
											try {
												JSONObject o = new JSONObject(result);
												String s = o.optString("re");
												if (s.equals("1")) {
													synchronized (MainActivity.this) {
														ExistDevices.addAll(devices);
													}
													isRegister = true;
												}
											} catch (JSONException e) {
												return;
											}
											Log.i(TAG, "onSucceed code:" + code + "    result:" + result);
										}
									}

									@Override
									public void callbackExcute_failed(String code, String msg) {
										Log.i(TAG, "onFailure code:" + code + "    msg:" + msg);
									}
								});
							}
						}
					}
				}
			}
		}, 1000, 120000);
	}

	/**
	 * The SDK is set up before the views are built; onDestroy releases it.
	 */
	private void initSDK() {
		SDKinitUtil.initGlnkSDK();
	}

	/**
	 * The device id comes from the "_gid" extra, or from "gid" when that is absent; with neither,
	 * nothing happens. The player opens only when a Constants.listServer entry has that device
	 * number, and it receives that device's credentials and type.
	 */
	private void dealWithFromAlarmMsg() {
		String gid = getIntent().getStringExtra("_gid");
		if(gid == null){
			gid = getIntent().getStringExtra("gid");
			if (gid == null) {
				return;
			}
		}
		Intent intent = new Intent(MainActivity.this, GlnkPlayActivity.class);
		intent.putExtra("_com_from", "alarm");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("_gid", gid);
		DeviceInfo info = null;
		List<DeviceInfo> devicelist = Constants.listServer;
		// The loop does not stop at the first match, so the last matching entry wins.
		for (DeviceInfo device : devicelist) {
			if (device.getDevno().equals(gid)) {
				info = device;
			}
		}
		if (info != null) {
			intent.putExtra("gid", info.getDevno());
			intent.putExtra("user", info.getDevuser());
			intent.putExtra("pswd", info.getDevpwd());
			intent.putExtra("gidtype", info.getGidtype());
			intent.putExtra("device", info);
			startActivity(intent);
		}
	}

	/**
	 * The title bar height is 10% of the screen height, e.g. 1920 px gives 192 px. The left icon
	 * toggles the sliding menu and the right click does nothing.
	 */
	private void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(R.string.soft_name);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/dax_bold.otf");
		titleBar.setTitleTypeface(tf);
		titleBar.setTitleSize(25f);
		titleBar.setTitleBarHeight((int) (screenHeight * 0.1));

		titleBar.setLeftIcon(R.drawable.menu);
		titleBar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {

			}

			@Override
			public void ClickLeft() {
				menu.toggle();

			}
		});
	}

	/**
	 * The category button opens ChannelActivity for a result; initColumnData has to fill TITLES
	 * before the adapter is created, because the adapter keeps that array.
	 */
	private void initMenu() {
		more_RL = (LinearLayout) findViewById(R.id.icon_category);// 导航按钮
		more_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_channel = new Intent(MainActivity.this, ChannelActivity.class);
				startActivityForResult(intent_channel, CHANNELREQUEST);
			}
		});
		initColumnData();

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.noscroll_pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager(), TITLES);
		pager.setAdapter(adapter);
		pager.requestDisallowInterceptTouchEvent(true);
		tabs.setIndicatorColor(getResources().getColor(R.color.ednet_red));
		tabs.setViewPager(pager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

			}

		});
	}

	/**
	 * The behind offset is 38.2% of the screen width cast to int, e.g. 1080 px gives 412.56 and
	 * then 412 px. The user name replaces the login label only when a login is recorded.
	 */
	@SuppressLint("InflateParams")
	private void initSlideMenu() {

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setFadeDegree(0.35f);
		slidemenuleftview = LayoutInflater.from(this).inflate(R.layout.slidingmenuview, null);
		menu.setMenu(slidemenuleftview);
		menu.setBehindOffset((int) (screenWidth * 0.382));
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		headview = (ImageView) slidemenuleftview.findViewById(R.id.head_Image);
		local_tonetwork = (TextView) slidemenuleftview.findViewById(R.id.local_to_network);
		if (GlnkApplication.HAS_LOGIN) {
			local_tonetwork.setText(Constants.userName);
		}
	}

	/**
	 * Downloads the image on a MyThreadPool thread. The URL is saved to preferences only after
	 * decoding succeeds, then message 4386 asks MyHanderNormal to write the bitmap to a local JPEG
	 * and show it in headview on the main thread.
	 */
	public void downhead() {
		MyThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					URL url = new URL(urlpath);
					InputStream is = url.openStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				saveurl(MainActivity.this, urlpath);
				myHandler.sendEmptyMessage(4386);
			}
		});
	}

	/**
	 * Static so any Context can call it; writes under key "url" in the "urlpath" preferences,
	 * which geturl reads back.
	 */
	protected static void saveurl(Context context, String url) {
		SharedPreferences preferences = context.getSharedPreferences("urlpath", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("url", url);
		editor.commit();
	}

	/**
	 * Static, and it holds the activity through a WeakReference, so a queued message does not keep
	 * the activity alive; messages that arrive after the activity is collected are ignored.
	 */
	static class MyHanderNormal extends Handler {
		WeakReference<MainActivity> mActivity = null;

		public MyHanderNormal(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				switch (msg.what) {
				case 4386:
					if (mActivity.get().bitmap != null) {
						savePicture.saveBitmaptoJpgLocal(mActivity.get().bitmap, mActivity.get());
						if (headview != null)
							headview.setImageBitmap(mActivity.get().bitmap);
					}
					break;
				}
			}
		}
	}

	/**
	 * Returns "" when no URL has been saved.
	 */
	private String geturl() {
		SharedPreferences preferences = getSharedPreferences("urlpath", MODE_PRIVATE);
		String str = preferences.getString("url", "");
		return str;
	}

	/**
	 * Loads the user's channels from ChannelManage and replaces known stored names, written in
	 * several languages, with the localized resource strings that getItem compares against. For
	 * example, "Pet" becomes tab_pet and then a BabyFragment of type "8". "摄像头" becomes
	 * tab_camera, which matches no getItem branch, so it gets a FragmentListview. Unknown names
	 * are kept as they are.
	 */
	private void initColumnData() {
		userChannelList = (ArrayList<ChannelItem>) ChannelManage.getManage(GlnkApplication.getApp().getSQLHelper())
				.getUserChannel();
		// The array holds one title per channel; no channels gives zero pages.
		TITLES = new String[userChannelList.size()];
		for (int i = 0; i < userChannelList.size(); i++) {
			TITLES[i] = userChannelList.get(i).getName();
			Log.v("test", "------------>" + TITLES[i]);
		}
		for (int i = 0; i < TITLES.length; i++) {
			switch (TITLES[i]) {
			case "摄像头":
				TITLES[i] = getResources().getString(R.string.tab_camera);
				break;
			case "宠物":
				TITLES[i] = getResources().getString(R.string.tab_pet);
				break;
			case "门铃":
				TITLES[i] = getResources().getString(R.string.tab_doorbell);
				break;
			case "单品":
				TITLES[i] = getResources().getString(R.string.tab_hardsoft);
				break;
			case "场景":
				TITLES[i] = getResources().getString(R.string.tab_scene);
				break;
			case "宝宝看护":
				TITLES[i] = getResources().getString(R.string.tab_baby);
				break;
			case "Camera":
				TITLES[i] = getResources().getString(R.string.tab_camera);
				break;
			case "Pet":
				TITLES[i] = getResources().getString(R.string.tab_pet);
				break;
			case "Doorbell":
				TITLES[i] = getResources().getString(R.string.tab_doorbell);
				break;
			case "Smart Item":
				TITLES[i] = getResources().getString(R.string.tab_hardsoft);
				break;
			case "Scene":
				TITLES[i] = getResources().getString(R.string.tab_scene);
				break;
			case "Baby":
				TITLES[i] = getResources().getString(R.string.tab_baby);
				break;
			case "Kamera":
				TITLES[i] = getResources().getString(R.string.tab_camera);
				break;
			}
		}
	}

	/**
	 * FragmentPagerAdapter calls getItem only when it has no fragment for a position yet. So
	 * fragments collects each fragment created, and fragmentListView ends up pointing at the most
	 * recently created list page.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private String[] TITLES_GET;

		public MyPagerAdapter(FragmentManager fragmentManager, String[] T) {
			super(fragmentManager);
			TITLES_GET = T;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Log.v("test", TITLES_GET[position]);
			return TITLES_GET[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			return super.instantiateItem(container, position);
		};

		@Override
		public int getCount() {
			return TITLES_GET.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment mFragment = null;
			// Titles are matched against the localized tab strings, ignoring case, except the
			// doorbell title, which must match exactly.
			if (TITLES_GET[position].equalsIgnoreCase(getResources().getString(R.string.tab_scene))) {
				mFragment = SceneFragment.newInstance(TITLES_GET[position], MainActivity.this);
				fragments.add(mFragment);
			} else if (TITLES_GET[position].equalsIgnoreCase(getResources().getString(R.string.tab_hardsoft))) {
				mFragment = SmartDeviceFragment.newInstance(TITLES_GET[position], MainActivity.this);
				fragments.add(mFragment);
			} else if (TITLES_GET[position].equalsIgnoreCase(getResources().getString(R.string.tab_baby))) {
				// The type strings "7", "8", "9" and "6" are the same gidtype values that onClick
				// passes to ChoosetoAddActivity for the baby, dog, fish-eye and doorbell buttons.
				mFragment = BabyFragment.newInstance("7", MainActivity.this);// 宝宝看护
				fragments.add(mFragment);
			} else if (TITLES_GET[position].equalsIgnoreCase(getResources().getString(R.string.tab_pet))) {
				mFragment = BabyFragment.newInstance("8", MainActivity.this);
				fragments.add(mFragment);
			} else if (TITLES_GET[position].equalsIgnoreCase(getResources().getString(R.string.tab_fisheye))) {
				mFragment = BabyFragment.newInstance("9", MainActivity.this);
				fragments.add(mFragment);
			} else if (TITLES_GET[position].equals(getResources().getString(R.string.tab_doorbell))) {
				mFragment = BabyFragment.newInstance("6", MainActivity.this);
				fragments.add(mFragment);
			} else {
				// Every title not matched above gets a list page, and fragmentListView is
				// overwritten with it, so only the latest list page receives status broadcasts.
				fragmentListView = FragmentListview.newInstance(TITLES_GET[position], MainActivity.this);
				fragments.add(fragmentListView);
				mFragment = fragmentListView;
			}
			return mFragment;
		}

		/**
		 * No pager state is saved, so nothing is restored from a saved instance.
		 */
		@Override
		public Parcelable saveState() {

			return null;
		}
	}

	/**
	 * Routes the sliding menu and floating button clicks to onClick. The fish-eye, dog, baby,
	 * second action and doorbell buttons start hidden, while their click cases stay wired.
	 */
	@Override
	protected void initListener() {
		findViewById(R.id.head_Image).setOnClickListener(this);
		findViewById(R.id.storage).setOnClickListener(this);
		findViewById(R.id.feekback).setOnClickListener(this);
		findViewById(R.id.settings).setOnClickListener(this);
		findViewById(R.id.experience).setOnClickListener(this);
		findViewById(R.id.slidemenu_about).setOnClickListener(this);
		findViewById(R.id.action_a).setOnClickListener(this);
		findViewById(R.id.action_b).setOnClickListener(this);
		findViewById(R.id.action_doorbell).setOnClickListener(this);
		findViewById(R.id.fb_fish_eye).setOnClickListener(this);
		findViewById(R.id.fb_dog).setOnClickListener(this);
		findViewById(R.id.fb_baby).setOnClickListener(this);
		findViewById(R.id.device_add).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.fb_fish_eye).setVisibility(View.GONE);
		findViewById(R.id.fb_dog).setVisibility(View.GONE);
		findViewById(R.id.fb_baby).setVisibility(View.GONE);

		findViewById(R.id.action_b).setVisibility(View.GONE);
		findViewById(R.id.action_doorbell).setVisibility(View.GONE);

	}

	/**
	 * A second back press within 2000 ms of the previous one exits; any other press only shows the
	 * toast. lastTime is updated on every press: presses at 10000 and 11500 ms differ by 1500, so
	 * the second one exits, while presses 2500 ms apart each show the toast.
	 */
	private void exit() {
		long time = System.currentTimeMillis();
		if ((time - lastTime) > 2000) {
			Toast.makeText(MainActivity.this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
		} else {
			FlagUtils.getInstance().setExitForPicFlag(false);
			ExitApplication.getInstance().exit();
			finish();
		}
		lastTime = time;
	}

	/**
	 * The right 180 px strip below 45% of the height, where the floating buttons sit, is always
	 * dispatched normally. A touch left of that strip or above 30% of the height collapses an
	 * expanded floating menu and is not dispatched. On a 1080x1920 screen, x 950 with y 700 is
	 * neither and passes through, while x 500 collapses the menu.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// 判断是浮动button点击事件还是其他地方的点击事件
		if (ev.getRawX() > screenWidth - 180 && ev.getRawY() > 0.45 * screenHeight) {

			return super.dispatchTouchEvent(ev);

		} else if (ev.getRawX() < screenWidth - 180 || ev.getRawY() < 0.30 * screenHeight) {

			if (ftam.isExpanded()) {
				ftam.toggle();
				return false;
			}
		}
		return super.dispatchTouchEvent(ev);

	}

	// 响应了back键

	@Override
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the sliding menu is open, any key closes it, collapses the floating menu too, and
		// is consumed. Otherwise an expanded floating menu is collapsed first, and only a fresh
		// back press, with no repeat, reaches exit.
		if (menu.isMenuShowing()) {
			menu.toggle();
			if (ftam.isExpanded()) {
				ftam.toggle();
			}
		} else {
			if (ftam.isExpanded()) {
				ftam.toggle();
			} else {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
						&& (event.getRepeatCount() == 0)) {
					exit();
					return true;
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}
		}
		return true;
	}

	// Memory trim requests are ignored.
	@Override
	public void onTrimMemory(int level) {
	}

	/**
	 * When external storage is mounted, each file under jaldezo/lastpicture has its BitmapUtils
	 * cache entry cleared; the files themselves are left on disk.
	 */
	public void deleteDir() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			String filePath = Environment.getExternalStorageDirectory() + "/jaldezo/lastpicture";
			File dir = new File(filePath);
			if (dir != null && dir.exists() && dir.isDirectory()) {
				for (File file : dir.listFiles()) {
					String path_file = file.getPath().toString();
					bitmapUtils.clearCache(path_file);
				}
			}
		}
	};

	/**
	 * Pending handler messages are removed so a delayed Touching message does not run after
	 * destroy. Receivers are unregistered only if they were registered. The static headview is
	 * cleared only when its context is this activity, so a newer instance's view is kept.
	 */
	@Override
	protected void onDestroy() {
		SDKinitUtil.release();
		FlagUtils.getInstance().setExitForPicFlag(true);

		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		Constants.MainisStart = false;
		if (mReceiverTag) {
			unregisterReceiver(deviceStatusListener);
			unregisterReceiver(finishReceiver);
			unregisterReceiver(addDeviceReceiver);
			unregisterReceiver(restartReceiver);
			mReceiverTag = false;
		}
		if (pushQueryTimer != null) {
			pushQueryTimer.cancel();
		}
		if (headview != null && headview.getContext() == this) {
			headview = null;
		}
		super.onDestroy();
	}

	/**
	 * Most sliding menu entries close the menu before opening their screen. The floating buttons
	 * collapse the floating menu, except fish-eye and doorbell.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_a:
			Intent addadvice_intent = new Intent();
			addadvice_intent.setClass(MainActivity.this, ChoosetoAddActivity.class);
			startActivity(addadvice_intent);
			ftam.collapse();
			break;
		case R.id.action_b:
			Intent itest = new Intent(MainActivity.this, DeviceAddDanPinOrOthersActivity.class);
			startActivity(itest);
			ftam.collapse();
			break;
		// When logged in, AccountActivity opens for a result, so a RESULT_ACCOUNT reply finishes
		// this screen; otherwise LoginActivity opens.
		case R.id.head_Image:// 跳转到详细页面,没有登录就先登录
			menu.toggle();
			if (GlnkApplication.HAS_LOGIN) {
				Intent head_intent = new Intent();
				head_intent.setClass(MainActivity.this, AccountActivity.class);
				startActivityForResult(head_intent, RESULT_ACCOUNT);
			} else {
				Intent login_intent = new Intent();
				login_intent.setClass(MainActivity.this, LoginActivity.class);
				startActivity(login_intent);
			}
			break;
		// Push is disabled for every device before the logout request is posted. Whatever reply
		// arrives, the saved user and credentials are cleared, isFirstIn is set to true, the menu
		// header is reset and WelcomeActivity starts in a new task before this screen finishes.
		case R.id.logout://注销
			menu.toggle();
			DialogUtil.instance().showLoadingDialog(this, R.string.logout);
			final String logout = JsonGenerator.getInstance().login_out_system(Constants.userName);
			HttpUtil httpUtil = HttpUtil.getInstance();
			logout();
			httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGOUT), logout, new HttpUtil.IGetHttpResult() {
				
				@Override
				public void onGetHttpResult(String result) {
					DialogUtil.dismissDialog();
					JsonGenerator.getInstance().login_out_response(result);
					SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("isFirstIn", true);
					editor.commit();
					UserInfo.saveLastUser("","",MainActivity.this);
					Constants.userName = null;
					Constants.passWord = null;
					if (headview != null)
						headview.setImageDrawable(getResources().getDrawable(R.drawable.user));
					local_tonetwork.setText(R.string.login);
					Intent logoutIntent = new Intent();
					logoutIntent.setClass(MainActivity.this, WelcomeActivity.class);
					logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(logoutIntent);
					finish();
				}
			});
			break;
		case R.id.device_add://设备添加
			Intent intentadd = new Intent();
			intentadd.setClass(this, DeviceAddApActivity.class);
			startActivity(intentadd);
			break;
		case R.id.fb_fish_eye:
			nextActivity(ChoosetoAddActivity.class, "gidtype", "9");
			break;
		case R.id.fb_dog:
			ftam.collapse();
			nextActivity(ChoosetoAddActivity.class, "gidtype", "8");
			break;
		case R.id.fb_baby:
			ftam.collapse();
			nextActivity(ChoosetoAddActivity.class, "gidtype", "7");
			break;
		case R.id.action_doorbell:
			nextActivity(ChoosetoAddActivity.class, "gidtype", "6");
			break;
		case R.id.experience:
			Intent go2Around = new Intent(this, AroundDeviceListActivity.class);
			startActivity(go2Around);
			break;
		case R.id.settings:
			menu.toggle();
			Intent setting_intent = new Intent();
			setting_intent.setClass(MainActivity.this, SettingActivity.class);
			startActivity(setting_intent);
			break;
		case R.id.storage:
			Intent intent1 = new Intent(MainActivity.this, LocalFileActivity.class);
			startActivity(intent1);
			break;
		case R.id.feekback:
			Intent fk_intent = new Intent();
			fk_intent.setClass(MainActivity.this, FeedBackActivity.class);
			startActivity(fk_intent);
			break;
		case R.id.slidemenu_about:
			menu.toggle();
			startActivity(new Intent(this, SoftAboutActivity.class));
			break;
		}
	}

	/**
	 * After channel editing, every fragment created so far is removed in one transaction and
	 * executed immediately. FragmentPagerAdapter looks fragments up by a tag based on position, so
	 * without the removal the old pages would come back at the same positions under the new
	 * titles. A new adapter is then bound to the pager and tabs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CHANNELREQUEST:
			if (resultCode == CHANNELRESULT) {
				initColumnData();
				android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : fragments) {
					ft.remove(f);
				}
				ft.commitAllowingStateLoss();
				fm.executePendingTransactions();
				adapter.notifyDataSetChanged();
				fragments.clear();
				adapter = new MyPagerAdapter(getSupportFragmentManager(), TITLES);
				pager.setAdapter(adapter);
				pager.requestDisallowInterceptTouchEvent(true);
				tabs.setIndicatorColor(getResources().getColor(R.color.ednet_red));
				tabs.setViewPager(pager);
			}
			break;
		case RESULT_ACCOUNT:
			Log.v(TAG, "finish");
			// Finishes only when AccountActivity returned RESULT_ACCOUNT.
			if (resultCode == RESULT_ACCOUNT) {
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * The device list the push service should hold; ExistDevices holds the entries confirmed by a
	 * successful push reply. Both are replaced by startQueryTimer and read or changed under the
	 * activity's monitor.
	 */
	private ArrayList<DeviceBean> devices;
	private ArrayList<DeviceBean> ExistDevices;
	/**
	 * Every fragment returned by getItem since the last tab rebuild; it is used to forward status
	 * changes and to remove pages.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentListview fragmentListView;

	/**
	 * Message 100 carries a file path in obj that BitmapUtils loads into headview.
	 */
	private Handler handlerMain = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 100:
				String filePath = (String) msg.obj;
				bitmapUtils.display(headview, filePath);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * The base dispatch runs first, then Touching clears the touch debounce and 999 shows a
	 * network failure toast, provided the activity is still referenced.
	 */
	class MyHandler extends Handler {
		WeakReference<MainActivity> mActivity = null;

		public MyHandler(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (mActivity.get() != null) {
				switch (msg.what) {
				case Touching:
					BTouching = false;
					break;
				case 999:
					Toast.makeText(mActivity.get(), R.string.network_fail, Toast.LENGTH_SHORT).show();

					break;

				}
			}
		}
	}

	/**
	 * Each "com.pritevo.anycam.addvice" broadcast passes its "gid" extra to addSevericeDevice,
	 * which also restarts the sync timer.
	 */
	class MyAddDeviceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			addSevericeDevice(intent.getStringExtra("gid"));
		}

	}

	/**
	 * Any "com.pritevo.anycam.finsh" broadcast closes this screen.
	 */
	class MainfinshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.finish();
		}
	}

	/**
	 * A locale change only sets the flag; the restart happens in the next onResume, through
	 * mainIsNull.
	 */
	class RestartReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.setToRestat(true);
		}
	}
}
