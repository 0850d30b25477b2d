/*
 * An Android screen that shows one device's record and lets the user change its name, login user,
 * password, unlock settings and alarm push flag. onCreate takes the record from the "device"
 * extra, or else looks up the "gid" extra in the shared Constants.listServer. It then fills the
 * fields and hides controls by owner flag, id prefix, gid type and a per-device status read from
 * preferences. Saving goes through editToSerer, which checks the password, posts an edited clone
 * of the record and, on reply code "1", copies the new values into the matching listServer entry.
 * The alarm row reuses editToSerer with editToSererFlag false, or writes to the local database
 * when not logged in, and handler messages 0 and 1 open and close the loading dialog around that
 * work.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.presenter.PresnenterCallBack;
import com.pritevo.anycam.presenter.impl.PushOpenPresenter;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceEditActivity extends BaseActivity implements View.OnClickListener, TitleBarHandler {
	EditText et_name, et_devicepswd,et_deviceuser;
	public static final int REQUEST_CODE_CHANGE_PASS = 203;
	public static final int REQUEST_CODE_SETTING = 204;
	private String TAG = "DeviceEditActivity";
	String gid = "";
	TitleBarView titlebar;
	DeviceInfo dinfo = new DeviceInfo();
	boolean editting = true;
	Dialog mCustomDialog;
	private RelativeLayout remberLayout;
	/**
	 * Tracks which of the two alarm layouts is showing; failed alarm saves restore dinfo's
	 * pushflag from it, because the row click has already flipped that flag.
	 */
	private boolean alarmOpen = true;
	/**
	 * True for saves started from the title bar or the apply button and false for the alarm row;
	 * onPostExecute and the password check pick their branch on it.
	 */
	private boolean editToSererFlag = true;
    private PushOpenPresenter mPushOpenPresenter;
	String name, devicepswd,deviceuser;
	String passwd;
	String user;
	
	private ToggleButton tgBtnUnlock;
	private EditText  edtLockPwd;
	private EditText edtLockDelay;
	/**
	 * When isFaildCheck is set, the change is the presenter callback putting the toggle back, so
	 * the flag is cleared and nothing is sent; otherwise the new state goes out as "1" or "0".
	 */
	CompoundButton.OnCheckedChangeListener onCheckListner = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isFaildCheck) {
				isFaildCheck = false;
			} else {
				DialogUtil.instance().showLoadingDialog(DeviceEditActivity.this, "");
				mPushOpenPresenter.pushSwitch(gid,tgBtnPushOpen.isChecked()?"1":"0");
			}
		}
	};

    /**
     * Set just before the callback flips the toggle back, so the listener skips exactly that one
     * change.
     */
    private boolean isFaildCheck;
	private ToggleButton tgBtnPushOpen;
	/**
	 * Read from the "status" preferences keyed by gid, -1 when absent; initListener hides the
	 * firmware and settings buttons when it is zero or less.
	 */
	int status = -1;
	private int authorized = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_editdevice);
		SDKinitUtil.initGlnkSDK();
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_devicepswd = (EditText) findViewById(R.id.et_devicepswd);
		et_deviceuser = (EditText) findViewById(R.id.et_deviceuser);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		tgBtnUnlock = (ToggleButton) findViewById(R.id.tgbtn_unlock_onkey) ;
		tgBtnPushOpen = (ToggleButton) findViewById(R.id.tgbtn_push_open);
		edtLockDelay = (EditText) findViewById(R.id.edt_unlock_delay);
		edtLockPwd = (EditText) findViewById(R.id.edt_device_unlock_pswd);
		// Hidden from the start; setEnable and the unlock toggle only change whether it is
		// enabled.
		edtLockPwd.setVisibility(View.GONE);

		tgBtnUnlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				edtLockPwd.setEnabled(isChecked);
			}
		});

		mPushOpenPresenter = new PushOpenPresenter(this, new PresnenterCallBack() {
			@Override
			public void onAcivityResult(Object[] result) {
				// A result of 1 counts as failure; any other value counts as success and is copied
				// into dinfo and the first listServer entry with the same devno.
				int resultint = (int) result[0];
				DialogUtil.dismissDialog();
				if (resultint == 1) {
					showToast(R.string.err_result_faild);
					isFaildCheck = true;
					// Flipping the toggle fires onCheckListner, so isFaildCheck must be set first
					// or the revert would send another push request.
					tgBtnPushOpen.setChecked(!tgBtnPushOpen.isChecked());
				} else {
					dinfo.setPushflag(tgBtnPushOpen.isChecked()?"1":"0");
					for(DeviceInfo deviceInfo:Constants.listServer) {
						if(deviceInfo.getDevno().equals(dinfo.getDevno())) {
							deviceInfo.setPushflag(dinfo.getPushflag());
							break;
						}
					}
				}
			}
		});
		titlebar.setRightIncon(0);
		titlebar.setTitleBarClickListener(this);
		
		final Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		DeviceInfo device = intent.getParcelableExtra("device");
		// With no extra and a null listServer, onCreate returns here, leaving the views empty and
		// without listeners; if gid is not in the list, dinfo stays the empty DeviceInfo made at
		// construction.
		if (device == null) {
			if(Constants.listServer == null) {
				return;
			} else {
				for (int i = 0; i < Constants.listServer.size(); i++) {
					if (gid.equals(Constants.listServer.get(i).getDevno())) {
						dinfo = Constants.listServer.get(i);
						break;
					}
				}
			}
		} else {
			//为结果赋值
			dinfo = device;
		}
		titlebar.setTitle(R.string.deviceinfotiler);
		// Fields are filled in order, and any exception stops the rest of the block silently, so
		// later fields such as the unlock password stay empty.
		try {

			et_name.setText(dinfo.getDevname());
			et_devicepswd.setText(dinfo.getDevpwd());
			et_deviceuser.setText(dinfo.getDevuser());
			edtLockDelay.setText(dinfo.getOpenDelay()==null?"0":dinfo.getOpenDelay());
			tgBtnUnlock.setChecked(dinfo.getOpenflag().equals("1"));
			String openKey = dinfo.getOpenkey();
			// The open key can arrive as the text "null" in any case; both that and a real null
			// are shown as an empty field.
			if (openKey != null && openKey.equalsIgnoreCase("null")) {
				openKey = "";
			} else if (openKey == null) {
				openKey = "";
			}
			edtLockPwd.setText(openKey);
		} catch (Exception e) {
		}

		// The toggle is set before its listener is attached, so showing the stored state sends no
		// push request.
		tgBtnPushOpen.setChecked(dinfo.getPushflag().equals("1"));
		tgBtnPushOpen.setOnCheckedChangeListener(onCheckListner);
		String pushflag = dinfo.getPushflag();
		remberLayout = (RelativeLayout) findViewById(R.id.rember_layout);
		if (pushflag != null && pushflag.equals("1")) {
			alarmOpen = isAlarmOpen(true);
		} else {
			alarmOpen = isAlarmOpen(false);
		}
		// Ids whose first two characters are exactly "gw" lose the alarm push row, and non-owners
		// of them also lose the share and settings buttons.
		if ((gid.substring(0, 2)).equals("gw")) {
			findViewById(R.id.alarmpush).setVisibility(View.GONE);
			if (!("1".equals(dinfo.getOwnerflag()))) {
				findViewById(R.id.bt_myshare).setVisibility(View.GONE);
				findViewById(R.id.bt_setting).setVisibility(View.GONE);
			}
		}

		
		if (!("1".equals(dinfo.getOwnerflag()))) {
			findViewById(R.id.bt_myshare).setVisibility(View.GONE);
		}

		// Shows the loading dialog through message 0, flips dinfo's pushflag against the current
		// alarmOpen, then sends it to the server with editToSererFlag false, or stores it locally
		// when not logged in.
		remberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
				if (alarmOpen) {
					dinfo.setPushflag("0");
				} else {
					dinfo.setPushflag("1");
				}
				if (GlnkApplication.HAS_LOGIN) {
					editToSererFlag = false;
					editToSerer();
				} else {
					localLogin();
				}
			}

		});
		setEnable(true);
		SharedPreferences sp = getApplicationContext().getSharedPreferences("status", Context.MODE_APPEND);
		status = sp.getInt(gid, -1);

		initListener();

		passwd = et_devicepswd.getText().toString().trim();
		user = et_deviceuser.getText().toString().trim();

    	
    	// Hidden when logged out, but a devno starting with "gw" in any case shows it again below
    	// and wires its click, whatever the login state.
    	if(!GlnkApplication.HAS_LOGIN){
    		findViewById(R.id.bt_list433).setVisibility(View.GONE);
    	}
    	if (dinfo != null && dinfo.getDevno() != null) {
			controlViewByGidType(dinfo.getGidtype());
			if (dinfo.getDevno().toLowerCase().startsWith("gw")) {
				findViewById(R.id.bt_list433).setVisibility(View.VISIBLE);
				findViewById(R.id.bt_list433).setOnClickListener(this);

			}
			// Non-owners can view but not edit the device user and password.
			if(!("1".equals(dinfo.getOwnerflag()))){
				et_devicepswd.setEnabled(false);
				et_deviceuser.setEnabled(false);
			}
		}
	}
	

	@Override
	public void ClickRight() {
		editToSererFlag = true;
		editToSerer();
	}

	@Override
	public void ClickLeft() {
		finish();
	}

	/**
	 * Both unlock rows are hidden first and shown again only for gid type "6".
	 */
	private void controlViewByGidType(String gidType){
		findViewById(R.id.rela_onekey_unlock).setVisibility(View.GONE);
		findViewById(R.id.rela_unlock_delay).setVisibility(View.GONE);

		switch (gidType){
			case "6":
				findViewById(R.id.rela_onekey_unlock).setVisibility(View.VISIBLE);
				findViewById(R.id.rela_unlock_delay).setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

	}

	//改变edittext 的可编辑状态
	private void setEnable(boolean state) {
		et_name.setEnabled(state);
		et_devicepswd.setEnabled(state);
		et_deviceuser.setEnabled(state);
		edtLockDelay.setEnabled(state);
		tgBtnUnlock.setEnabled(state);
		// The unlock password field is enabled only when editing is on and the unlock toggle is
		// checked, matching the toggle's own listener.
		if(tgBtnUnlock.isChecked() && state){
			edtLockPwd.setEnabled(true);
		}else{
			edtLockPwd.setEnabled(false);
		}
	}

	/**
	 * Shows right_layout for on and left_layout for off, and returns its argument so callers can
	 * show the layout and set alarmOpen in one step.
	 */
	private boolean isAlarmOpen(boolean on) {
		boolean opening = false;
		if (on) {
			((RelativeLayout) findViewById(R.id.right_layout)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.left_layout)).setVisibility(View.GONE);
			opening = true;

		} else {
			((RelativeLayout) findViewById(R.id.left_layout)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.right_layout)).setVisibility(View.GONE);
			opening = false;
		}
		return opening;
	}

	@Override
	protected void initListener() {
		findViewById(R.id.bt_edit).setOnClickListener(this);

		// Without a positive status, firmware and settings are hidden and get no listeners; with
		// one, both are wired, and firmware is still hidden for non-owners.
		if (status <= 0) {
			findViewById(R.id.bt_updatefirmware).setVisibility(View.GONE);
			findViewById(R.id.bt_setting).setVisibility(View.GONE);
		} else {
			if (!("1".equals(dinfo.getOwnerflag()))) {
				findViewById(R.id.bt_updatefirmware).setVisibility(View.GONE);
			}
			findViewById(R.id.bt_updatefirmware).setOnClickListener(this);
			findViewById(R.id.bt_setting).setOnClickListener(this);
		}
		// Non-owners lose every credential, unlock, alarm, settings and firmware control, whatever
		// the status.
		if(!("1".equals(dinfo.getOwnerflag()))){
			et_deviceuser.setVisibility(View.GONE);
			et_devicepswd.setVisibility(View.GONE);
			findViewById(R.id.rela_unlock_delay).setVisibility(View.GONE);
			findViewById(R.id.rela_onekey_unlock).setVisibility(View.GONE);
			findViewById(R.id.edt_device_unlock_pswd).setVisibility(View.GONE);
			findViewById(R.id.alarmpush).setVisibility(View.GONE);
			findViewById(R.id.bt_setting).setVisibility(View.GONE);
			findViewById(R.id.bt_updatefirmware).setVisibility(View.GONE);
		}
		
		// bt_edit, wired above, has no branch of its own in onClick, so its clicks reach the save
		// branches at the end.
		findViewById(R.id.bt_editdevicepw).setOnClickListener(this);
		findViewById(R.id.apply).setOnClickListener(this);
		findViewById(R.id.bt_myshare).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes reload the same way, ignoring resultCode and data: the listServer
		// entry whose devno equals gid becomes dinfo and its password is shown.
		if (requestCode == REQUEST_CODE_CHANGE_PASS) {
			List<DeviceInfo> devicelist = Constants.listServer;
			if (devicelist == null) return;
			for (DeviceInfo deviceInfo : devicelist) {
				if (deviceInfo.getDevno().equals(gid)) {
					dinfo = deviceInfo;
					et_devicepswd.setText(deviceInfo.getDevpwd());
				}
			}
		}
		if (requestCode == REQUEST_CODE_SETTING) {
			List<DeviceInfo> devicelist = Constants.listServer;
			if (devicelist == null) return;
			for (DeviceInfo deviceInfo : devicelist) {
				if (deviceInfo.getDevno().equals(gid)) {
					dinfo = deviceInfo;
					et_devicepswd.setText(deviceInfo.getDevpwd());
				}
			}
		}

	}
	@Override
	public void onClick(View v) {
		// Fields are read and the name length is checked before the view id, so a name over 20
		// characters also blocks the navigation buttons.
		name = et_name.getText().toString().trim();
		devicepswd = et_devicepswd.getText().toString().trim();
		deviceuser = et_deviceuser.getText().toString().trim();
		if (name.length() > 20) {
			showToast(R.string.devicenametolong);
			return;
		} 
        if(v.getId() == R.id.apply) {
            ClickRight();
        } else if(v.getId() == R.id.bt_list433) {
			Intent intent = new Intent(DeviceEditActivity.this, DeviceList433Activity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);

		} else if(v.getId() == R.id.bt_add433) {
			Intent intent = new Intent(DeviceEditActivity.this, Device433LearnActivity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);

        } else if(v.getId() == R.id.bt_setting) {
			Intent intent = new Intent(DeviceEditActivity.this, DeviceSettingActivity.class);
			intent.putExtra("gid", gid);
			intent.putExtra("device", dinfo);
			startActivityForResult(intent, REQUEST_CODE_SETTING);

        } else if(v.getId() == R.id.bt_updatefirmware) {
			Intent intent = new Intent(DeviceEditActivity.this, UpdateFirmwareActivity2.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
			
        } else if(v.getId() == R.id.bt_editdevicepw) {
			Intent intent = new Intent(this, LockPasswordActivity.class);
			intent.putExtra("current", name);
			intent.putExtra("gid", gid);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);

        } else if(v.getId() == R.id.bt_myshare) {
			Intent intent = new Intent(this, MyShareAccouts.class);
			intent.putExtra("gid", gid);
			startActivity(intent);

        } else if(GlnkApplication.HAS_LOGIN) {
			if (Constants.listServer != null && Constants.listServer.size() > 0) {
				for (int i = 0; i < Constants.listServer.size(); i++) {
					// Another device with exactly this name blocks the save; a match on this
					// device's own devno is allowed.
					if (Constants.listServer.get(i).getDevname().equals(name)) {
						if (!Constants.listServer.get(i).getDevno().equals(gid)) {
							Toast.makeText(this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
			}
			// The server edit runs on the pool thread and reports back through handler, whose
			// messages run on the thread that created the activity.
			MyThreadPool.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					returnCodeResolve.deviceedit(DeviceEditActivity.this, dinfo, name, devicepswd, deviceuser,
							handler);
					
				}
			});
		} else {
			/** 离线设置名称 */
			DbUtils dbUtils = DbUtils.create(getApplicationContext());
			try {
				// The first stored record with this name blocks the save if it belongs to a
				// different devno.
				DeviceInfo info_name = dbUtils.findFirst(Selector.from(DeviceInfo.class).where("devname", "=", name));

				if (info_name != null) {
					if (!info_name.getDevno().equals(gid)) {
						Toast.makeText(this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
						return;
					}
				}

				dinfo.setDevname(name);
				dinfo.setDevuser(deviceuser);
				dinfo.setDevpwd(devicepswd);
				// Only these three columns are written; other fields of dinfo are left as stored.
				dbUtils.update(dinfo, "devname","devuser" ,"devpwd");
			} catch (DbException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.edit_device_fail, Toast.LENGTH_SHORT).show();
				return;
			} finally {
				// Runs on every path, including the early return for a duplicate name.
				dbUtils.close();
			}
			Toast.makeText(getApplicationContext(), R.string.edit_device_success, Toast.LENGTH_SHORT).show();
			// Opens MainActivity after a local save without finishing this screen.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	} // end Onclick()

	/**
	 * Writes the pushflag that the row click just flipped, plus name, user and password, then
	 * shows the layout for the stored flag; alarmOpen changes only if the update succeeded.
	 */
	void localLogin() {
		DbUtils dbUtils = DbUtils.create(getApplicationContext());
		try {
			DeviceInfo info_name = dbUtils.findFirst(Selector.from(DeviceInfo.class).where("devname", "=", name));

			dbUtils.update(dinfo, "devname","devuser", "devpwd", "pushflag");
			alarmOpen = isAlarmOpen("1".equals(dinfo.getPushflag()));
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			dbUtils.close();
		}
		// Message 1 closes the dialog opened by message 0 and is sent even when the update fails.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Message 0 shows the committing dialog, 1 dismisses it and 999 shows a network failure toast;
	 * other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DialogUtil.instance().showLoadingDialog(DeviceEditActivity.this, R.string.commiting);
				break;
			case 1:
			DialogUtil.dismissDialog();
			break;

			case 999: {
				Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
			}
			break;
			default:
				break;
			}
		}
	};

	/**
	 * When logged out, a comid must come from dinfo or from the "comid" preferences keyed by gid;
	 * with neither it shows a toast and returns false without a request.
	 */
	public boolean setAlarmOpenOrNot(String open) {
		String comid = null;
		boolean isOn = false;
		if (!GlnkApplication.HAS_LOGIN) {// 未登录
			comid = dinfo.getComid();
			if (comid == null || comid.equals("")) {
				SharedPreferences sp = getApplicationContext().getSharedPreferences("comid",
						Context.MODE_APPEND);
				comid = sp.getString(gid, "");
				if (comid == null || comid.equals("")) {
					Toast.makeText(this, R.string.localneedoperate, Toast.LENGTH_LONG).show();
					return isOn;
				}
				dinfo.setComid(comid);
			}
		}
		// With "open" and comid c1, devno d1, name Cam, IMEI i and language 2, the text is
		// "c1|d1|Cam|i|3|2|1|"; any other value gives "c1|d1|i|0".
		StringBuilder strurl = new StringBuilder();
		if (open != null && open.equals("open")) {
			strurl.append(dinfo.getComid())
					.append("|")
					.append(dinfo.getDevno())// devid
					.append("|")
					.append(dinfo.getDevname())// deviceName
					.append("|")
					.append(GlnkApplication.IMEI)
					.append("|")
					.append("3")// appType
					.append("|")
					// 1——中文, 2——英文, 3——台灣, 4——俄文
					.append(getLanguageType(this)).append("|")
					.append("1").append("|").append("");
		} else {
			strurl.append(dinfo.getComid()).append("|").append(dinfo.getDevno()).append("|").append(GlnkApplication.IMEI)
					.append("|").append("0");
		}
		String reString = strurl.toString();
		String url = "http://alarm.example/pd.php";
		// The text is RC4-encrypted, Base64-encoded and sent as the c query parameter.
		String encodedQuery = new String(Base64.encode(RC4Test.RC4(reString.toString().trim().getBytes(), "RC4_KEY_PLACEHOLDER")));
		url = url + "?c=" + encodedQuery;
		System.out.println(url);
		// get returns the reply as a string, so this method waits on the network and must be
		// called off the main thread.
		String returnString = HttpUtil.getInstance().get(url);
		// The reply is decoded in reverse order, Base64 first and then RC4.
		String reply = new String(RC4Test.RC4(Base64.decode(returnString.getBytes()), "RC4_KEY_PLACEHOLDER"));
		System.out.println(reply);
		// Any "2" or "4" anywhere in the reply counts as on, so a reply such as "12" also returns
		// true.
		if (reply.indexOf("2") != -1 || reply.indexOf("4") != -1) {
			isOn = true;
		}
		return isOn;
	}
	/**
	 * Works on the uppercased language code: zh outside TW (or a CN code) gives "1", zh_TW or a TW
	 * code gives "3", ru gives "4", and everything else, such as en_US, gives "2".
	 */
	public static String getLanguageType(Context cx) {
		String langeuage = null;
		Locale locale = cx.getResources().getConfiguration().locale;
		String country = locale.getLanguage();
		if (country == null)
			return null;
		country = country.toUpperCase();
		if (country.equals("CN") || (country.equals("ZH") && !"TW".equalsIgnoreCase(locale.getCountry()))) {
			langeuage = "1";
		} else if (country.equals("TW") || country.equals("ZH")) {
			langeuage = "3";
		} else if (country.equals("RU")) {
			langeuage = "4";
		} else {
			langeuage = "2";
		}
		return langeuage;
	}

	/**
	 * Accepts 5 to 20 word characters with no uppercase letter and at least one lowercase letter
	 * or digit: "abc12" and "12345" pass, while "Abc12" and "_____" fail.
	 */
	public static boolean checkPassword(String password) {
		boolean isValid = false;
		int length = password.length();
		if (length > 20 || length < 5) {
		} else {
			if (password.matches("\\w+")) {
				Pattern p1 = Pattern.compile("[a-z]+");
				Pattern p2 = Pattern.compile("[A-Z]+");
				Pattern p3 = Pattern.compile("[0-9]+");
				Matcher m = p1.matcher(password);
				if (m.find()) {
					// reset is called before switching patterns so each search starts again from
					// the first character.
					m.reset().usePattern(p2);
					if (m.find()) {
					} else {
						isValid = true;
					}
				} else {
					m.reset().usePattern(p2);
					if (m.find()) {
					} else {
						m.reset().usePattern(p3);
						if (m.find()) {
							isValid = true;
						} else {
						}
					}
				}
			} else {
			}
		}
		return isValid;
	}
	
	public void editToSerer() {
		Log.v(TAG, "url=" + Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_EDIT));
		name = et_name.getText().toString().trim();
		devicepswd = et_devicepswd.getText().toString().trim();
		deviceuser = et_deviceuser.getText().toString().trim();
		Log.v(TAG, dinfo.getPushflag());
		// On a bad password from the alarm row, the flipped pushflag is restored from alarmOpen
		// and the loading dialog is closed before returning.
		if (!checkPassword(devicepswd)) {
			showToast(R.string.pswwrong);
			if (!editToSererFlag) {
				dinfo.setPushflag(alarmOpen ? "1" : "0");
				handler.sendEmptyMessage(1);
			}
			return;
		}

		final String openflag;
		if(tgBtnUnlock.isChecked()){
			openflag  = "1";
		}else{
			openflag = "0";
		}
		final String openDelay = edtLockDelay.getText().toString().trim();
		final String openKey = edtLockPwd.getText().toString().trim();

		// Edits go into a clone, so dinfo and the listServer entry keep their old values until the
		// server replies with "1".
		final DeviceInfo device = dinfo.clone();
		device.setDevname(name);
		device.setDevpwd(devicepswd);
		device.setDevuser(deviceuser);
		device.setOpenflag(openflag);
		device.setOpenDelay(openDelay);
		device.setOpenkey(openKey);

		// The request body is built on the calling thread, before the task starts.
		final String params = JsonGenerator.getInstance().device_edit(Constants.userName
				, device);

		Log.v(TAG, "run");
		new AsyncTask<String, Integer, String>() {
			@Override
			protected void onPreExecute() {
				DialogUtil.instance().showLoadingDialog(DeviceEditActivity.this, "");
			}

			@Override
			protected String doInBackground(String... params) {
				// params[0] is the edit URL and params[1] the JSON body, both passed to execute
				// below.
				String returnString = HttpUtil.getInstance().post(params[0], params[1]);
				return returnString;
			}

			@Override
			protected void onPostExecute(String result) {
				DialogUtil.dismissDialog();
				MessageInfo messageInfo = JsonGenerator.getInstance().device_edit_response(result);

				// Also closes the dialog opened by message 0 for alarm-row saves.
				handler.sendEmptyMessage(1);
				// A reply without an error code counts as a network failure, and alarm-row saves
				// restore the pushflag.
				if (messageInfo.getErrCode() == null) {
					if (!editToSererFlag) {
						dinfo.setPushflag(alarmOpen ? "1" : "0");
					}
					Toast.makeText(DeviceEditActivity.this,
							R.string.network_fail, Toast.LENGTH_SHORT).show();
				} else if (editToSererFlag) {
					switch (messageInfo.getErrCode()) {
					case "1":// 成功
						Toast.makeText(DeviceEditActivity.this,
								R.string.edit_device_success, Toast.LENGTH_LONG).show();
						// Every listServer entry whose devno equals gid gets the new values, and
						// the last one becomes dinfo before the screen closes.
						for (DeviceInfo d : Constants.listServer) {

							if (d.getDevno().equals(gid)) {
								d.setDevname(name);
								d.setDevpwd(devicepswd);
								d.setOpenflag(openflag);
								d.setOpenkey(openKey);
								d.setOpenDelay(openDelay);
								d.setDevuser(deviceuser);
								dinfo = d;
							}
						}
						finish();
						break;
					case "2":
						Toast.makeText(DeviceEditActivity.this,
								R.string.edit_device_fail, Toast.LENGTH_SHORT).show();
						break;
					case "4":
						Toast.makeText(DeviceEditActivity.this,
								R.string.device_not_exist, Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(DeviceEditActivity.this,
								R.string.edit_device_fail_other, Toast.LENGTH_SHORT)
								.show();
						break;
					}
				} else {
					switch (messageInfo.getErrCode()) {
					case "1":// 成功
							Log.v(TAG, "alarmOpen="+alarmOpen);
							// The pushflag was flipped before sending, so success only swaps the
							// layout and alarmOpen to match it.
							if (alarmOpen) {
								alarmOpen = isAlarmOpen(false);
								Toast.makeText(DeviceEditActivity.this,
										getString(R.string.offalasucc), Toast.LENGTH_SHORT)
										.show();

							} else {
								alarmOpen = isAlarmOpen(true);
								Toast.makeText(DeviceEditActivity.this,
										getString(R.string.enalasucc), Toast.LENGTH_SHORT)
										.show();
							}
							break;
					default:
						// alarmOpen still holds the state before the click, so this puts the flag
						// back as it was.
						dinfo.setPushflag(alarmOpen ? "1" : "0");
						if (alarmOpen){
							Toast.makeText(DeviceEditActivity.this,
									getString(R.string.offalafail), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(DeviceEditActivity.this,
									getString(R.string.enalafail), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}

		}.execute(Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_EDIT), params);

	}
	


	/**
	 * Shows the message in a custom-styled dialog that ignores outside touches and keeps it in
	 * mCustomDialog so dismissCustomDialog can close it.
	 */
	public void showCustomDialog(String meg, Activity context) {
		View contentView = View.inflate(context, R.layout.custom_dialog, null);
		TextView tv_dialow = (TextView) contentView.findViewById(R.id.textview);
		tv_dialow.setText(meg);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(contentView);
		mCustomDialog = new Dialog(context, R.style.customdialog);
		mCustomDialog.setContentView(contentView);
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.show();
	}

	public void dismissCustomDialog() {
		// Does nothing if no custom dialog has been shown yet.
		if (mCustomDialog != null)
			mCustomDialog.dismiss();
	}
}
