/*
 * Settings screen for the current user. Its toggles for vibration, alarm notifications, notify
 * type and full-screen single view are kept in step with fields of Constants and with shared
 * preferences. It shows the size of the per-user alarm cache on external storage and clears it on
 * request. When the alarm toggle changes, it fills four parallel lists from the device list and
 * queues a request on MyThreadPool, giving it handler to report back on. Notify type goes through
 * SettingPresenter, with this activity passed in as its ISettingView.
 */
package com.pritevo.anycam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.IView.ISettingView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.model.ISetttingModel;
import com.pritevo.anycam.model.impl.SettingModel;
import com.pritevo.anycam.presenter.ISettingPresenter;
import com.pritevo.anycam.presenter.impl.SettingPresenter;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.utilforSize;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements OnClickListener, ISettingView {

	TitleBarView titleBar;
	/**
	 * Static so that the static delete can clear the bitmap cache. It stays null until onCreate
	 * has run.
	 */
	static BitmapUtils bitmapUtils;
	TextView tv_cache_amount;
	private ToggleButton btnVirator;
	private Handler handler;
	ToggleButton tb;
	 /**
	  * Parallel lists: index i in comid, devno, devname and flag describes the same device. flag
	  * holds "1" when the alarm toggle is turned on and "0" when it is turned off.
	  */
	 ArrayList<String> comid = new ArrayList<String>();
	 ArrayList<String> devno = new ArrayList<String>();
	 ArrayList<String> devname = new ArrayList<String>();
	 ArrayList<String> flag = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_settings);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		// titlebar 点击回调
		titleBar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {

			}

			@Override
			public void ClickLeft() {
				finish();

			}
		});
		//msg interaction
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// The handler was created on the main thread, so these toasts are safe to show.
				// Only what 999 is handled, as a network failure; any other code is ignored.
				switch (msg.what) {
				case 999:
					Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		//switch for notify
				tb = (ToggleButton) findViewById(R.id.togglebutton);
				
		// shake_toggleButton
		btnVirator = (ToggleButton) findViewById(R.id.button_vibrator);
		// 这个是控件的显示状态
		btnVirator.setChecked(Constants.isVirator);
		// The stored state is applied before the listener is attached, so this initial sync writes
		// nothing back.
		btnVirator.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 这个是改变的显示状态
				Constants.isVirator = isChecked;
				Constants.setVirator(SettingActivity.this, isChecked);
			}
		});
		// Checked before the listener is attached, so opening the screen sends no alarm request.
		tb.setChecked(Constants.isNotify);
		tb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				tb.setChecked(isChecked);
				//初始化存储设备的容器
				clear();
				//获得所有设备的相关信息
				if(isChecked){
					// The lists are filled before the task is queued, which sends copies of them.
					open();
					Constants.isNotify = true;
				}else{
					Constants.isNotify = false;
					close();
				}
				// Taking snapshots means the worker reads fixed lists even if a later toggle
				// clears and refills the fields before the task runs.
				final ArrayList<String> ids = new ArrayList<String>(comid), nos = new ArrayList<String>(devno), names = new ArrayList<String>(devname), flags = new ArrayList<String>(flag);
				MyThreadPool.getInstance().execute(new Runnable() {
					public void run() {
						// Runs on a pool thread; handler is passed so the result can reach the
						// main thread.
						returnCodeResolve.openclose_alarm(getApplicationContext(), ids, nos, names, flags, handler);
					}
				});
			}
		});

		// 清理缓存
		tv_cache_amount = (TextView) findViewById(R.id.tv_cache_amount);
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		// Without mounted external storage the size label keeps its layout text.
		if (sdCardExist) {
			String filePath = Environment.getExternalStorageDirectory() + "/jaldezo/testalarm/" + Constants.userName;
			File dir = new File(filePath);
			if (!dir.exists()) {
				// The directory is created when missing so getFolderSize always has a directory to
				// measure; a new user then sees the size of an empty folder.
				dir.mkdirs();
			}
			String totalCache = utilforSize.getFormatSize(utilforSize.getFolderSize(dir));
			tv_cache_amount.setText(totalCache);
		}

		// 提示音
		final ISettingPresenter settingPresenter = new SettingPresenter(this, Constants.userName);
		// Runs before the notify-type listener below is attached, so any setChecked during this
		// load does not trigger saveNotifyNode.
		settingPresenter.initNotifyView();
		((ToggleButton) findViewById(R.id.tgbtn_notify_type)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settingPresenter.saveNotifyNode(isChecked);
			}
		});

		// single whether it is full screen
		((ToggleButton) findViewById(R.id.tgbtn_isfull)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener is attached before the setChecked that follows, so syncing to a
				// differing Constants.isFullView fires it and stores that same value under
				// SingleviewIsFull.
				Constants.isFullView = isChecked;
				SharedPreferences sp = getSharedPreferences("share_file", MODE_APPEND);
				sp.edit().putBoolean("SingleviewIsFull", isChecked).commit();
			}
		});
		((ToggleButton) findViewById(R.id.tgbtn_isfull)).setChecked(Constants.isFullView);

		initListener();
	}

	@Override
	protected void initListener() {
		findViewById(R.id.tv_cache_amount).setOnClickListener(this);

	}

	// 初始化所有容器
	private void clear() {
		comid.clear();
		devno.clear();
		devname.clear();
		flag.clear();
	}

	/**
	 * When not logged in, the device list is first reloaded from the local database. Each device
	 * then adds one entry to every list with flag "1". If listServer is still null, the lists stay
	 * empty and the request is queued with no devices.
	 */
	private void open() {
		// 没有登录
		if (!GlnkApplication.HAS_LOGIN) {
			loadDevice();
		}
		// 如果登陆了也判断服务器不为空
		if (Constants.listServer != null) {

			// 遍历设备拿值
			int n = Constants.listServer.size();

			for (int i = 0; i < n; i++) {

				
				comid.add(Constants.listServer.get(i).getComid());
				devname.add(Constants.listServer.get(i).getDevname());
				devno.add(Constants.listServer.get(i).getDevno());
				flag.add("1");
			}
		}
	}
/**
 * Same gathering as open, except that each device is flagged "0".
 */
private void close() {
	// 没有登录
			if (!GlnkApplication.HAS_LOGIN) {
				loadDevice();
			}
			// 如果登陆了也判断服务器不为空
			if (Constants.listServer != null) {

				// 遍历设备拿值
				int n = Constants.listServer.size();

				for (int i = 0; i < n; i++) {

					
					comid.add(Constants.listServer.get(i).getComid());
					devname.add(Constants.listServer.get(i).getDevname());
					devno.add(Constants.listServer.get(i).getDevno());
					flag.add("0");
				}
			}
	}

	
	//查询本地数据库，得到device_info的表值
	private void loadDevice() {
		// Replaces Constants.listServer with every stored DeviceInfo row. On a database error the
		// assignment never happens, so the old value is kept and the error is only logged. The
		// DbUtils is closed in every case.
		DbUtils dbUtils = DbUtils.create(getApplicationContext());
		try {
			Constants.listServer = dbUtils.findAll(DeviceInfo.class);

		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			dbUtils.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cache_amount:
			// Nothing is removed until the user confirms.
			new AlertDialog.Builder(this).setTitle(R.string.dialog_system_tip).setMessage(R.string.dialog_delete_cache)
					.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DbUtils dbUtils = DbUtils.create(getApplicationContext());
							// Get all DB data and delete
							try {
								// Rows are deleted before the files. If any query or delete
								// throws, deleteDir is skipped, and both the files and the size
								// label stay as they were.
								List<AlarmInfo> listAlarmInfos = dbUtils.findAll(Selector.from(AlarmInfo.class));
								dbUtils.deleteAll(listAlarmInfos);

								List<FileInfo> listFileInfos = dbUtils.findAll(Selector.from(FileInfo.class));
								dbUtils.deleteAll(listFileInfos);
								deleteDir();

							} catch (DbException e) {
								e.printStackTrace();
							} finally {
								dbUtils.close();
							}

						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			break;

		default:
			break;
		}

	}

	/**
	 * 删除当前用户的报警缓存目录，如果该路径不是目录，将不做处理
	 */
	public void deleteDir() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			String filePath = Environment.getExternalStorageDirectory() + "/jaldezo/testalarm/" + Constants.userName;
			File dir = new File(filePath);
			// When the cache directory is absent nothing happens, and the label keeps its old
			// value.
			if (dir == null || !dir.exists() || !dir.isDirectory())
				return;
			delete(dir);
			// The label is set to a fixed 0MB rather than being measured again.
			tv_cache_amount.setText("0MB");
		}
	}

	/**
	 * Removes depth-first. Each file is dropped from the bitmap cache by its path before it is
	 * deleted, and a directory is deleted only after its children, since a non-empty directory
	 * cannot be removed. A directory whose listFiles returns null is treated as empty.
	 */
	public static void delete(File file) {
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

	@Override
	public ISetttingModel loadSettings() {
		SharedPreferences sp = getSharedPreferences("notifyType", MODE_PRIVATE);
		SettingModel model = new SettingModel(Constants.userName);
		// The notify type is stored per user name in "notifyType" and defaults to false;
		// saveNotifyMode writes the same key, also in MODE_PRIVATE.
		model.setNotifyMode(sp.getBoolean(Constants.userName, false));
		return model;
	}

	@Override
	public void saveNotifyMode(ISetttingModel model) {
		SharedPreferences sp = getSharedPreferences("notifyType", MODE_PRIVATE);
		// Keyed by the model's user name, the same key loadSettings reads.
		sp.edit().putBoolean(model.getUserName(), model.getNotifyMode()).commit();
	}

	/**
	 * Once the notify-type listener is attached, a changed state set here also triggers
	 * saveNotifyNode.
	 */
	@Override
	public void updateNotigyView(boolean mode) {
		((ToggleButton) findViewById(R.id.tgbtn_notify_type)).setChecked(mode);
	}
}
