/*
 * Registers a 433 sensor under the gateway whose id arrives in the "gid" intent extra, then pushes
 * the sensor list to that gateway. toAdd checks the form and posts the sensor to sen_devadd.php on
 * the thread pool. The reply comes back to the main-thread handler as RESULT; on success,
 * sen_info_lbs2.php is fetched and its reply (message 11) is sent over a GlnkChannel once the
 * channel is authorized. A 0x03f9 reply with status 1 ends in success. Other replies, or a failed
 * login, trigger a rollback through toDel, which deletes the sensor again. All UI work, and the
 * progress through these steps, goes through message codes on the single handler.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAdd433Activity extends BaseActivity implements View.OnClickListener {
	Dialog mCustomDialog;
	private TitleBarView titleBar;
	private RelativeLayout remberLayout;
	/**
	 * Picks which of right_layout and left_layout is visible; it is flipped by taps on
	 * rember_layout.
	 */
	private boolean isOpen = true;
	EditText devicename;
	private EditText device_gid;
	private EditText device_code;
	String gid;
	Set<String> list1 = new HashSet<String>();
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * Request code passed to startActivityForResult when the scanner opens, and matched in
	 * onActivityResult.
	 */
	public final int SCANQR_REQUEST = 99;
	public final int SEARCH_REQUEST = 98;
	DeviceInfo dinfo = new DeviceInfo();
	String oldVendorName;
	EditText mEtVendorName;

	/**
	 * Message code 10; the handler dismisses the loading dialog and shows a timeout toast for it.
	 */
	public final int TIMEOUT = 10;

	/**
	 * Message code 20, carrying the raw sen_devadd.php reply string in msg.obj.
	 */
	private final int RESULT = 20;

	/**
	 * Reply of sen_info_lbs2.php, kept until onAuthorized sends it to the gateway with a NUL
	 * terminator.
	 */
	private String strjson;
	/**
	 * Sensor id taken from the add reply ("sendevid"); toDel sends it as "senid" when a rollback
	 * deletes the sensor.
	 */
	private String senid;
	/**
	 * Created as a field, so it is bound to the main thread's looper; worker threads and channel
	 * callbacks post codes here so that toasts and dialogs run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DialogUtil.instance().showLoadingDialog(DeviceAdd433Activity.this, R.string.commiting);
				DialogUtil.instance().showDialog();
				break;
			case 1:
				DialogUtil.dismissDialog();
				break;

			case 2:
				showCustomDialog("dfsddfs", DeviceAdd433Activity.this);
				break;
			case 3:
				// Cancels the pending code 8 fallback so that success is not reported a second
				// time.
				handler.removeMessages(8);
				Toast.makeText(DeviceAdd433Activity.this, R.string.add_device_success, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				handler.removeMessages(8);
				// Code 4 can arrive both from a failed status reply and from code 7; the flag lets
				// only the first one start a delete.
				if (!HAVEROLLBACK) {
					Toast.makeText(DeviceAdd433Activity.this, R.string.nowaddrollback, Toast.LENGTH_LONG).show();
					HAVEROLLBACK = true;
					rollbackOperation();
				}
				break;
			case 5:
				Toast.makeText(DeviceAdd433Activity.this, R.string.nowrollbacksuc, Toast.LENGTH_LONG).show();
				finish();
				break;
			case 6:
				Toast.makeText(DeviceAdd433Activity.this, R.string.nowrollbackfail, Toast.LENGTH_LONG).show();
				finish();
				break;
			case 7:
				// A rejected login on the channel is treated as a failed add, so the sensor is
				// rolled back after the toast.
				handler.sendEmptyMessage(4);
				Toast.makeText(DeviceAdd433Activity.this, R.string.wronguserpass, Toast.LENGTH_LONG).show();
				break;
			// Fallback success: it comes 10000 ms after code 11, or at once when the channel
			// disconnects with -2. It cancels any other pending 8 and closes the screen.
			case 8:
				handler.removeMessages(8);
				Toast.makeText(DeviceAdd433Activity.this, R.string.add_device_success, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case TIMEOUT:
				DialogUtil.dismissDialog();
				Toast.makeText(DeviceAdd433Activity.this, R.string.operatetimeout_device, Toast.LENGTH_LONG).show();
				break;
			case RESULT:

				String result = (String) msg.obj;
				// The reply is parsed twice, once for the error code and once for the new sensor
				// id, before the error code is checked.
				MessageInfo info = JsonGenerator.getInstance().device_edit_response(result);
				senid = JsonGenerator.getInstance().getString(result, "sendevid");
				System.out.println(senid);
				switch (info.getErrCode()) {
				case "1":// 添加成功
					// Second request: asks the server for data about this gateway and user, to be
					// forwarded to the gateway over the channel.
					String[] keys = { "gwdevno", "ua" };
					String[] values = { gid, Constants.USER_NAME };
					JSONObject json = JsonGenerator.getInstance().create(keys, values);
					String postChar = new String(JsonGenerator.encode_decode.encode(json.toString().trim()));
					final String url = Constants.ServerURL + "/sen_info_lbs2.php ";
					// The HTTP post blocks, so it runs on the pool, and its result returns as code
					// 11.
					MyThreadPool.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							String result = HttpUtil.getInstance().post(url, postChar);
							Message msg = new Message();
							msg.what = 11;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					});
					break;
				case "2":// 添加失败
					Toast.makeText(DeviceAdd433Activity.this, R.string.add_device_fail, Toast.LENGTH_SHORT).show();
					break;
				case "6":// 已添加
					Toast.makeText(DeviceAdd433Activity.this, R.string.already_add, Toast.LENGTH_SHORT).show();
					break;
				case "7":// 请求非网关
					Toast.makeText(DeviceAdd433Activity.this, R.string.notgateway, Toast.LENGTH_SHORT).show();
					break;
				case "4":// 无设备
					Toast.makeText(DeviceAdd433Activity.this, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(DeviceAdd433Activity.this, R.string.add_device_fail_other, Toast.LENGTH_SHORT).show();
					break;

				}
				break;

			case 999:
				Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();

				break;
			case 11:
				strjson = (String) msg.obj;

				// Arms the 10 s fallback before connecting. If no reply changes the outcome within
				// that time, the add is reported as done.
				handler.sendEmptyMessageDelayed(8, 10000);
				// Logs in with the user and password of the gateway entry that onCreate found in
				// Constants.listServer.
				connectTo(gid, dinfo.getDevuser(), dinfo.getDevpwd());

				break;

			}
		}
	};
	private EditText mEtTypeCode;
	private String[] type433Keys;
	private String[] type433Values;
	private Spinner mSpinnerTypeCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_device_add433);
		initListener();
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(R.string.title_adddevice);
		device_gid = (EditText) findViewById(R.id.device_gid);
		// The gateway id comes only from the intent extra and is shown read-only.
		device_gid.setEnabled(false);
		device_code = (EditText) findViewById(R.id.device_code);
		devicename = (EditText) findViewById(R.id.device_name);
		mEtVendorName = (EditText) findViewById(R.id.et_vendor_name);
		mEtTypeCode = (EditText) findViewById(R.id.et_device_type_code);
		gid = getIntent().getStringExtra("gid");
		device_gid.setText(gid);
		// Layout toggling and the spinner setup run only when the cached device list exists.
		// Otherwise dinfo stays an empty DeviceInfo and the spinner is left unfilled.
		if (Constants.listServer != null) {
			Log.v("test", "------------------>listserver local---------->" + Constants.listServer.toString());
			for (int i = 0; i < Constants.listServer.size(); i++) {
				// Takes the first list entry whose devno equals the intent's gid. With no match,
				// dinfo keeps its empty default.
				if (gid.equals(Constants.listServer.get(i).getDevno())) {
					dinfo = Constants.listServer.get(i);
					break;
				}
			}
			Log.v("DeviceAdd433Activity", dinfo.getDevname() + "---" + dinfo.getDevpwd());
			// Reset to true so the right layout shows first, whatever state was there before.
			isOpen = true;
			remberLayout = (RelativeLayout) findViewById(R.id.rember_layout);
			if (isOpen) {
				((RelativeLayout) findViewById(R.id.right_layout)).setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.left_layout)).setVisibility(View.GONE);
			} else {
				((RelativeLayout) findViewById(R.id.left_layout)).setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.right_layout)).setVisibility(View.GONE);
			}
			remberLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					isOpen = !isOpen;
					if (isOpen) {
						((RelativeLayout) findViewById(R.id.right_layout)).setVisibility(View.VISIBLE);
						((RelativeLayout) findViewById(R.id.left_layout)).setVisibility(View.GONE);
					} else {
						((RelativeLayout) findViewById(R.id.left_layout)).setVisibility(View.VISIBLE);
						((RelativeLayout) findViewById(R.id.right_layout)).setVisibility(View.GONE);
					}
				}
			});
			initData();
		}

	}

	/**
	 * Fills the type spinner from the application's 433 type JSON. Names go in type433Values and
	 * the codes that match them go in type433Keys at the same index. Choosing row i writes
	 * type433Keys[i] into the type-code field. Nothing happens when the string is null or does not
	 * parse.
	 */
	private void initData() {
		mEtTypeCode = (EditText) findViewById(R.id.et_device_type_code);
		mSpinnerTypeCode = (Spinner) findViewById(R.id.spinner_type_code);
		String types433 = ((GlnkApplication) this.getApplication()).getTypes433();
		if (types433 != null) {
			JSONObject types433Json = JsonGenerator.castStringToJson(types433);
			if (types433Json != null) {
				JSONArray array = types433Json.names();
				// names() gives null for an empty object; an empty array then yields zero-length
				// arrays and an empty spinner.
				if (array == null) array = new JSONArray();
				type433Keys = new String[array.length()];
				type433Values = new String[array.length()];
				int select = 0;
				try {
					for (int i = 0; i < array.length(); i++) {
						String key = array.get(i).toString();
						String value = types433Json.optString(key);
						type433Keys[i] = key;
						type433Values[i] = value;
						System.out.println("key:::" + key + "   value:::" + value);
						// Preselects the row whose code equals the current field text. For
						// example, with text "02" and "02" at index 1, select becomes 1. With no
						// match, row 0 is used.
						if (key.equals(mEtTypeCode.getText().toString())) {
							select = i;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ArrayAdapter<String> sinnerAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item, type433Values);
				mSpinnerTypeCode.setAdapter(sinnerAdapter);
				mSpinnerTypeCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						mEtTypeCode.setText(type433Keys[position]);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				// Setting the selection fires onItemSelected, which overwrites the type-code field
				// with that row's code.
				mSpinnerTypeCode.setSelection(select);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SCANQR_REQUEST) {
			// A cancelled scan leaves the address field unchanged.
			if (resultCode == RESULT_OK) {
				String str = data.getStringExtra("scanresult");
				device_code.setText(str);
			}
		}
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Stops and releases any open channel so that its callbacks end before the activity is gone.
	 */
	protected void onDestroy() {
		stop();
		super.onDestroy();
	}

	/* 按下返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the scan button is wired to this listener here.
	 */
	@Override
	protected void initListener() {
		findViewById(R.id.QRcode).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok_to_add:
			toAdd();
			break;
		case R.id.QRcode:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ScanQRCode.class);
			startActivityForResult(intent, SCANQR_REQUEST);
			break;
		}
	}

	/**
	 * True only for one or more hex digits in either case; an empty string fails because of the
	 * "+".
	 */
	public static boolean isHexNumberRex(String str) {
		String validate = "(?i)[0-9a-f]+";
		return str.matches(validate);
	}

	public static boolean isMatches(String mobiles) {
		// The pattern is a single character class with no repetition, so matches() is true only
		// when the whole name is exactly one listed symbol. For example, "#" matches and "a#" does
		// not.
		final String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(regEx);
	}

	/**
	 * The address field holds a two-character vendor code followed by the hex sensor address. The
	 * name, address length, vendor code and type code are checked in that order, and the first
	 * failure only shows a toast.
	 */
	public void toAdd() {
		String name = devicename.getText().toString();
		mEtVendorName.getText().toString();

		String address = device_code.getText().toString();
		String type_code = mEtTypeCode.getText().toString();
		String pushflag = "1";
		String errorInfo = "";
		if (name.isEmpty()) {
			errorInfo = getResources().getString(R.string.error_name_null);
			Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
		} else if (isMatches(name)) {
			Toast.makeText(this, getString(R.string.error_name), Toast.LENGTH_SHORT).show();
		} else {
			// At least three characters are needed so that one hex digit remains after the vendor
			// code.
			if (address.isEmpty() || address.length() < 3) {
				errorInfo = getResources().getString(R.string.error_device_address_code_null);
				Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
			} else {
				String vendorCode = address.substring(0, 2);
				oldVendorName = vendorCode;
				if (vendorCode.isEmpty()) {
					errorInfo = getResources().getString(R.string.error_vendor_name_null);
					Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
				} else if (type_code.isEmpty()) {
					errorInfo = getResources().getString(R.string.error_device_type_code_null);
					Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
				} else {
					address = address.substring(2);
					if (isHexNumberRex(address)) {
						// The address after the vendor code is sent in decimal, e.g. "AB1F"
						// becomes vendor "AB" and "31". A value above 7FFFFFFF does not fit an int
						// and is rejected with the hex-number error.
						try {
							address = Integer.valueOf(address, 16).toString();
						} catch (NumberFormatException e) {
							errorInfo = getResources().getString(R.string.error_device_address_code_is_hexnumber);
							Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
							return;
						}
						// The loading dialog shows only after all checks pass, just before the
						// request starts.
						handler.sendEmptyMessage(0);

						// Shadows the gid field with the trimmed text of the read-only field,
						// which holds the same intent value.
						final String gid = device_gid.getText().toString().trim();

						// Keys and values line up by index; the address here is already in decimal
						// and the name is sent as "senname".
						String[] keys = { "ua", "gwdevno", "comname", "acode", "tcode", "senname", "pushflag" };
						String[] values = { Constants.USER_NAME, gid, vendorCode, address, type_code, name, pushflag };
						JSONObject json = JsonGenerator.getInstance().create(keys, values);
						// The JSON text passes through JsonGenerator's encoder before it is
						// posted, and the server reply is decoded by JsonGenerator in the handler.
						final String postChar = new String(JsonGenerator.encode_decode.encode(json.toString().trim()));
						final String url = Constants.ServerURL + "/sen_devadd.php";
						MyThreadPool.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								String result = HttpUtil.getInstance().post(url, postChar);
								Message msg = new Message();
								msg.what = RESULT;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						});
					} else {
						errorInfo = getResources().getString(R.string.error_device_address_code_is_hexnumber);
						Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
					}

				}

			}
		}
	}

	/**
	 * Adds a gateway by name and credentials. Without a login, it stores the gateway in the local
	 * xUtils database, refreshes Constants.listServer, registers the gid with GlnkClient and opens
	 * MainActivity. With a login, it checks the name against the cached list and hands the request
	 * to returnCodeResolve.deviceadd, which reports through the handler.
	 */
	public void postServer(String gid, String deviceaccount, String devicepswd) {
		final String name = devicename.getText().toString();
		if (name != null && !name.equals("")) {
			if (!GlnkApplication.HAS_LOGIN) {
				DbUtils db = DbUtils.create(this.getApplicationContext());
				try {
					// A duplicate name is checked before a duplicate gid, and each early return
					// closes the database first.
					DeviceInfo info_name = db.findFirst(Selector.from(DeviceInfo.class).where("devname", "=", name));
					if (info_name != null) {
						Toast.makeText(this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
						db.close();
						return;
					}
					DeviceInfo info = db.findFirst(Selector.from(DeviceInfo.class).where("devno", "=", gid));
					if (info != null) {
						Toast.makeText(this, R.string.already_add, Toast.LENGTH_SHORT).show();
						db.close();
						return;
					}
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setDevno(gid);
				deviceInfo.setDevname(name);
				deviceInfo.setDevuser(deviceaccount);
				deviceInfo.setDevpwd(devicepswd);
				try {
					db.save(deviceInfo);
					// Reloads the whole table so the shared list includes the new entry.
					Constants.listServer = db.findAll(DeviceInfo.class);
					GlnkClient.getInstance().addGID(gid);
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				} catch (DbException e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
			} else {
				if (Constants.listServer != null && Constants.listServer.size() > 0) {
					for (int i = 0; i < Constants.listServer.size(); i++) {
						if (Constants.listServer.get(i).getDevname().equals(name)) {
							Toast.makeText(this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				handler.sendEmptyMessage(0);
				// The request runs on the pool; returnCodeResolve gets the handler so it can post
				// the result codes.
				MyThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						returnCodeResolve.deviceadd(DeviceAdd433Activity.this, Constants.userName, gid, name,
								deviceaccount, devicepswd, "1", handler);
					}
				});
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.name_null_toast, Toast.LENGTH_SHORT).show();
		}
	}

	public void showCustomDialog(String msg, Activity activity) {
		/* 自定义dialog的布局 */
		View view = View.inflate(activity, R.layout.custom_dialog, null);
		TextView textview = (TextView) view.findViewById(R.id.textview);
		textview.setText(msg);

		/* 加载自定义样式dialog */
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);

		// Kept in mCustomDialog so dismissCustomDialog can close it; a touch outside does not
		// close it.
		mCustomDialog = new Dialog(activity, R.style.customdialog);
		mCustomDialog.setContentView(view);
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.show();
	}

	public void dismissCustomDialog() {
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
		}
	}

	private GlnkChannel settingChannel = null;

	/**
	 * Opens one settings channel to the gateway. stop() first releases any earlier channel, so a
	 * retry never leaves two live channels. The outcome is reported through MySettingDataSource
	 * callbacks.
	 */
	private void connectTo(final String gid, final String account, final String password) {

		System.out.println("connect: " + gid);

		stop();
		settingSource = new MySettingDataSource();
		settingChannel = new GlnkChannel(settingSource);
		settingChannel.setMetaData(gid, account, password, 0,
				3,
				0);
		settingChannel.setModeChangeable(false);
		settingChannel.start();
	}

	/**
	 * Stops and then releases the channel and clears the field. With no channel it does nothing,
	 * so onDestroy and connectTo can both call it.
	 */
	private void stop() {
		if (settingChannel != null) {
			settingChannel.stop();
			settingChannel.release();
			settingChannel = null;
		}
	}

	private MySettingDataSource settingSource = null;

	/**
	 * Holds the last onAuthorized result; -1 means no authorization has arrived.
	 */
	private int authorized = -1;

	/**
	 * Receives the channel events. Disconnects, the login result and status replies become handler
	 * codes, and the other events are only logged or ignored.
	 */
	class MySettingDataSource extends DataSourceListener2 {
		/**
		 * TLV type for the request carrying strjson; the gateway's reply is expected with type
		 * 0x03f9.
		 */
		final static int TLV_T_CODE_REQ = 0x03F8;

		public MySettingDataSource() {
		}

		@Override
		public void onConnecting() {
			System.out.println("onConnecting");
		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			System.out.println("\nonConnected:\n mode: " + mode + ", ip: " + ip + ", port: " + port);
		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {
			System.out.println("\nonModeChanged:\n mode: " + mode + ", ip: " + ip + ", port: " + port);
		}

		@Override
		public void onDisconnected(int errcode) {
			// Any disconnect closes the loading dialog; only code -2 also counts as success
			// through code 8.
			handler.sendEmptyMessage(1);
			System.out.println("\nonDisconnected (" + errcode + ")");
			if (errcode == -2) {
				handler.sendEmptyMessage(8);
			}
		}

		@Override
		public void onReConnecting() {
		}

		@Override
		public void onAuthorized(int result) {
			authorized = result;
			System.out.println("\nonAuthorized: " + result);
			// Only result 1 sends the request. The string gets a trailing NUL and is encoded with
			// the platform default charset, which is UTF-8 on Android.
			if (result == 1) {
				int i1 = settingChannel.sendData(TLV_T_CODE_REQ, (strjson + "\0").getBytes());
				System.out.println(i1 + " sent\t");
			} else {
				// Any other result goes to code 7, which shows the wrong-credentials toast and
				// starts the rollback.
				handler.sendEmptyMessage(7);
			}
		}

		@Override
		public void onPermision(int permission) {
		}

		@Override
		public void onDataRate(int bytesPersecond) {
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			handler.sendEmptyMessage(1);
			// The first two payload bytes are read as a little-endian status. For example, bytes
			// 01 00 give rs = 1. A payload shorter than two bytes makes getShort throw.
			ByteBuffer bb = ByteBuffer.wrap(data);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			short rs = bb.getShort();
			System.out.println("\nonIOCtrl, type:" + type + ":::::rs:" + rs);
			// Success needs both the reply type and status 1. finish() runs right after code 3 is
			// queued, and code 3 cancels the fallback.
			if (type == 0x03f9 && rs == 1) {
				handler.sendEmptyMessage(3);
				finish();
			} else {
				handler.sendEmptyMessage(4);
			}
		}

	}

	String nowAction = "";
	/**
	 * Set by code 4 so that only one rollback runs for the life of this screen.
	 */
	private boolean HAVEROLLBACK = false;

	/**
	 * Rollback: deletes the sensor just added, using the gateway id, the user and the senid from
	 * the add reply. The reply is handled on the UI thread through handler.post. Every outcome
	 * ends in code 5 or code 6, and both close the screen.
	 */
	private void toDel() {// 回溯操作
		nowAction = "toDel";
		handler.sendEmptyMessage(0);
		String[] keys = { "gwdevno", "ua", "senid" };
		String[] values = { gid, Constants.USER_NAME, senid };
		JSONObject json = JsonGenerator.getInstance().create(keys, values);
		final String postChar = new String(JsonGenerator.encode_decode.encode(json.toString().trim()));
		final String url = Constants.ServerURL + "/sen_devdel.php";
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final String result = HttpUtil.getInstance().post(url, postChar);
				handler.post(new Runnable() {
					@Override
					public void run() {
						MessageInfo info = JsonGenerator.getInstance().device_edit_response(result);
						boolean succuess = false;
						// Only "1" counts as a deleted sensor; every other code shows its own
						// toast and then the rollback-failed message.
						switch (info.getErrCode()) {
						case "1":// 删除成功
							succuess = true;
							break;
						case "2":// 删除失败
							Toast.makeText(DeviceAdd433Activity.this, R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
							break;
						case "6":
							Toast.makeText(DeviceAdd433Activity.this, R.string.already_add, Toast.LENGTH_SHORT).show();
							break;
						case "7":// 请求非网关
							Toast.makeText(DeviceAdd433Activity.this, R.string.notgateway, Toast.LENGTH_SHORT).show();
							break;
						case "4":// 无设备
							Toast.makeText(DeviceAdd433Activity.this, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(DeviceAdd433Activity.this, R.string.delete_device_fail_other, Toast.LENGTH_SHORT).show();
							break;
						}
						if (succuess) {
							handler.sendEmptyMessage(5);
						} else {
							handler.sendEmptyMessage(6);
						}
					}
				});
			}
		});
	}

	/**
	 * Called only from handler code 4, after HAVEROLLBACK has been set.
	 */
	private void rollbackOperation() {
		toDel();
	}
}
