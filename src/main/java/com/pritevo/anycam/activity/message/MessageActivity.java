/*
 * Shows alarms delivered in the "alarmMessage" intent extra and queues any that arrive while it is
 * open. onCreate stores the application, wakes the device, registers the finish receiver and calls
 * init. init picks a sound or vibration notifier, may load the device list from the local database
 * on a pool thread, and passes the alarm to initMessage. addMessage pushes each alarm onto the
 * front of both the static alarList and the application's alarm history. The view and dismiss
 * buttons pop alarms from the front of alarList. Static fields are shared with code that adds
 * alarms while the screen is open, and onDestroy undoes what onCreate acquired.
 */
package com.pritevo.anycam.activity.message;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.activity.welcome.SplashActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.notification.INotify;
import com.pritevo.anycam.notification.NotifiyUtils;
import com.pritevo.anycam.notification.SoundNotify;
import com.pritevo.anycam.notification.VibrateNotify;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.SharePrefsUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;

import java.util.LinkedList;
import java.util.List;

/**
 * Full-screen alarm prompt. It wakes and unlocks the device, plays the alarm sound or vibration,
 * and lets the user view or dismiss queued alarms one at a time. It closes when the
 * "com.pritevo.anycam.messagefinsh" broadcast arrives.
 */
public class MessageActivity extends Activity
{
	/**
	 * Set in onCreate; addMessage dereferences it for any non-null message, so an onCreate must
	 * have run before that.
	 */
	private static GlnkApplication mMyApplication;
	/**
	 * The current notifier, replaced on each init after the old one is stopped; addMessage
	 * restarts it when another alarm comes in.
	 */
	private static NotifiyUtils notifiyUtils;
	/**
	 * Assigned only when Constants.isVirator is set, and kept afterwards so stopNotify and onPause
	 * can cancel it.
	 */
	private static Vibrator vibrator;
	/**
	 * True from init until onDestroy.
	 */
	public static boolean showMessage = false;
	public static MessageActivity mInstance = null;
	/**
	 * Newest alarm at index 0; both buttons take from the front, so alarms are handled newest
	 * first.
	 */
	public static LinkedList<AlarmMessage> alarList = new LinkedList<AlarmMessage>();

	private final String TAG = "MessageActivity";
	/**
	 * 持有Wake Lock的变量，保证重复获取或释放时指向同一个Wake Lock
	 */
	private PowerManager.WakeLock wl;

	/**
	 * Disabled in wakeUpAndUnlock and re-enabled in onDestroy; both must use this same lock
	 * object.
	 */
	private KeyguardManager.KeyguardLock kl;

	MediaPlayer alarmAudio;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_message2);
		findViewById(R.id.id_layout_msg).setLayerType(View.LAYER_TYPE_SOFTWARE,
				null);
		mInstance = this;

		mMyApplication = ((GlnkApplication) getApplication());
		// addMessage writes into this history list without a null check, so it must exist before
		// initMessage runs.
		if (mMyApplication.getAlarmMessageList() == null)
		{
			mMyApplication.setAlarmMessageList(new LinkedList<AlarmMessage>());
		}
		wakeUpAndUnlock(this);
		SDKinitUtil.initGlnkSDK();

		
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		receiver = new MessageFinishReceiver();
		IntentFilter filter = new IntentFilter("com.pritevo.anycam.messagefinsh");
		registerReceiver(receiver, filter);

		init();
	}

	/**
	 * 初始化SDK
	 */
	private void initSDK()
	{
		try
		{
			GlnkClient gClient = GlnkClient.getInstance();
			gClient.init(GlnkApplication.getApp(), "examplevendor", "20140909",
					"1234567890", 101, 1);
			gClient.setStatusAutoUpdate(true);
			gClient.setAppKey(Constants.GlnkSDKKey);
			gClient.start();

		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 初始化报警界面
	 */
	private void init()
	{
		showMessage = true;

		// May be null; initMessage then sets no text and wires neither button.
		final AlarmMessage alarmMessage = (AlarmMessage) getIntent()
				.getSerializableExtra("alarmMessage");

		INotify notify;

		// The sound-or-vibrate choice is made anew for each alarm screen, so a change in the settings
		// holds from the next alarm on. With no user name set, sound is always used.
		if (Constants.userName == null)
		{
			notify = SoundNotify.getInstance(getApplication(),
					R.raw.alarm);
		}
		else
		{
			if (SharePrefsUtils.getNotifyType(getApplication(),
					Constants.userName) == true)
			{
				notify = VibrateNotify.getInstanace(getApplication());
			}
			else
			{
				notify = SoundNotify
						.getInstance(getApplication(), R.raw.alarm);
			}
		}

		// Stops the previous notifier and vibration before the field is replaced, so the old one
		// cannot keep playing unreferenced.
		stopNotify();
		notifiyUtils = new NotifiyUtils();
		notifiyUtils.setNotifyType(notify);
		notifiyUtils.startNotify();

		// the settings' Vibrate switch: the alarm screen vibrates until it stops
		if (Constants.isVirator)
		{
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Repeat index 0 loops the whole pattern: 100 ms off, 400 ms on, 100 ms off, 400 ms
			// on, then again from the start, until cancel().
			vibrator.vibrate(new long[] { 100, 400, 100, 400 }, 0);
		}

		// When Constants.MainisStart is false, Constants.listServer is filled from the local
		// database off the UI thread. The view handler later searches this list.
		if (!(Constants.MainisStart))
		{
			final DbUtils utils = DbUtils.create(this.getApplicationContext());

			MyThreadPool.getInstance().execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Constants.listServer = utils
								.findAll(DeviceInfo.class);
					}
					catch (DbException e)
					{
						e.printStackTrace();
					}
					finally
					{
						// Closed in finally so the database is released even when findAll throws.
						utils.close();
					}

					GlnkClient gClient = GlnkClient.getInstance();
					if (alarmMessage != null)
					{
						// Runs after the load whether or not it succeeded, registering the alarm's
						// device gid with the client.
						gClient.addGID(alarmMessage.gid());
					}

				}
			});

		}

		initMessage(alarmMessage);
	}

	public void initMessage(AlarmMessage alarmMessage)
	{
		// addMessage puts this alarm at the front of alarList, so the text set below matches
		// alarList's first entry.
		addMessage(alarmMessage);
		if (alarmMessage != null)
		{
			final String alarmInfo = alarmMessage.alarminfo();
			final TextView JBInfoText = (TextView) findViewById(R.id.JBInfo2);
			JBInfoText.setText(alarmInfo);

			Button seeJBButton = (Button) findViewById(R.id.seeJB);
			seeJBButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					final AlarmMessage alarmMessage;
					try
					{
						// removeFirst throws on an empty list; the catch turns that into an
						// ignored click.
						alarmMessage = alarList.removeFirst();
					}
					catch (Exception e)
					{
						return;
					}
					final Intent intent;
					decreaseNoSeeCount(alarmMessage.gid());

					// When logged in, the "back" preference picks the target: true opens
					// LoginActivity, false opens the play screen. When not logged in, SplashActivity
					// logs in and hands the alarm on to the main screen, which opens the camera.
					if (GlnkApplication.HAS_LOGIN)
					{
						boolean isLogin = getSharedPreferences("first_pref", MODE_PRIVATE)
								.getBoolean("back", false);
						Log.v(TAG, "isLogin=" + isLogin);
						if (isLogin)
						{
							intent = new Intent(MessageActivity.this,
									LoginActivity.class);
							intent.putExtra("alarmMessage", alarmMessage);
							intent.putExtra("alarmFlag", 1);
							intent.putExtra("alarmchannel",
									alarmMessage.channelId());
						}
						else
						{
							intent = new Intent(MessageActivity.this,
									GlnkPlayActivity.class);
						}
						intent.putExtra("_com_from", "alarm");
						intent.putExtra("_gid", alarmMessage.gid());
						
						DeviceInfo selectedDeviceInfo = null; 
						
						List<DeviceInfo> devicelist = Constants.listServer;
						
						// Takes the first device whose devno equals the alarm's gid; with no
						// match, the intent gets no device extras.
						for(DeviceInfo deviceInfo : devicelist)
						{
							if(deviceInfo.getDevno().equals(alarmMessage.gid()))
							{
								selectedDeviceInfo = deviceInfo;
								break;
							}
						}
						
						if(selectedDeviceInfo != null)
						{
							intent.putExtra("gid", selectedDeviceInfo.getDevno());
							intent.putExtra("user", selectedDeviceInfo.getDevuser());
							intent.putExtra("pswd", selectedDeviceInfo.getDevpwd());
							intent.putExtra("gidtype", selectedDeviceInfo.getGidtype());
							// channelId must be a decimal string: "2" becomes 2, while a
							// non-numeric value throws NumberFormatException here.
							selectedDeviceInfo.setAlarmChannel(Integer.valueOf(alarmMessage.channelId()));
							intent.putExtra("device",selectedDeviceInfo);
						}
						
						// If the target activity is already in the task, the activities above it
						// are cleared, and it receives this intent through onNewIntent instead of
						// being created again.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					else
					{
						intent = new Intent(MessageActivity.this,
								SplashActivity.class);
						intent.putExtra("alarmMessage", alarmMessage);

						// Without a login, the same origin and gid markers are written to
						// preferences rather than to the intent.
						SharedPreferences sp = getSharedPreferences("share_file",
								MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("_com_from", "alarm");
						editor.putString("_gid", alarmMessage.gid());
						// commit writes synchronously, so the values are stored before
						// startActivity launches SplashActivity.
						editor.commit();

					}
					startActivity(intent);
					// Stops the sound or vibration for the whole queue, not only for the alarm
					// just taken.
					stopNotify();

					// With three queued alarms, one click leaves two and shows the next alarm's
					// text; the screen closes only when the queue is empty.
					if (alarList == null || alarList.size() == 0)
					{
						finish();
					}
					else
					{
						JBInfoText.setText(alarList.getFirst().alarminfo());
					}

				}
			});

			// Dismiss pops the front alarm the same way but opens no screen.
			Button caneJBButton = (Button) findViewById(R.id.caneJB);
			caneJBButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{ 
					AlarmMessage alarmMessage;
					try
					{
						alarmMessage = alarList.removeFirst();
					}
					catch (Exception e)
					{
						return;
					}
					decreaseNoSeeCount(alarmMessage.gid());
					stopNotify();

					if (alarList == null || alarList.size() == 0)
					{
						finish();
					}
					else
					{
						JBInfoText.setText(alarList.getFirst().alarminfo());
					}
				}
			});

		}
	}

	public void decreaseNoSeeCount(String gid)
	{
	}

	public void wakeUpAndUnlock(Context context)
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 屏幕解锁
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		kl = km.newKeyguardLock("unLock");
		kl.disableKeyguard();

		// 获取电源管理器对象
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is acquired; the lock is
		// held until onDestroy releases it.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		// 点亮屏幕
		wl.acquire();
	}

	/**
	 * Returns the screen stored by onCreate when one exists; otherwise it builds an object with
	 * the constructor and stores it in mInstance.
	 */
	public static MessageActivity getInstance()
	{
		if (mInstance != null)
		{
			return mInstance;
		}
		else
		{
			mInstance = new MessageActivity();
			return mInstance;
		}
	}

	/**
	 * Restarts the current notifier even when the message is null, then adds a non-null message to
	 * the front of both lists.
	 */
	public static void addMessage(AlarmMessage alarmMessage)
	{

		if (notifiyUtils != null)
		{
			notifiyUtils.startNotify();
		}
		if (alarmMessage != null)
		{
			if (alarList == null)
			{
				alarList = new LinkedList<AlarmMessage>();
			}
			// Caps the list at eight: with 8 entries, index 7 is removed and the add brings the
			// count back to 8; with 7 entries, the add makes 8.
			if (alarList.size() > 7)
			{
				alarList.remove(alarList.size() - 1);
			}
			alarList.add(0, alarmMessage);

			// The application's history uses the same eight-entry cap, with the newest entry
			// first.
			if (mMyApplication.getAlarmMessageList().size() > 7)
			{
				mMyApplication.getAlarmMessageList().remove(
						mMyApplication.getAlarmMessageList().size() - 1);
			}
			mMyApplication.getAlarmMessageList().add(0, alarmMessage);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back stops the notification and closes the screen, and returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			stopNotify();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void stopNotify()
	{
		if (notifiyUtils != null)
		{
			notifiyUtils.stop();
		}
		if (vibrator != null)
		{
			vibrator.cancel();
		}
	}

	private MessageFinishReceiver receiver;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		showMessage = false;
		// Only the registered instance clears mInstance and stops the shared notifier, so
		// destroying an older instance leaves a newer one's state alone.
		if (mInstance == this)
		{
			mInstance = null;
			stopNotify();
		}
		wl.release();
		kl.reenableKeyguard();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Only vibration is cancelled on pause; a sound notifier keeps playing.
		if (vibrator != null)
		{
			vibrator.cancel();
		}

	}

	class MessageFinishReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Ends the screen; onDestroy then releases the locks and unregisters this receiver.
			finish();
		}
	}
}
