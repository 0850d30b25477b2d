/*
 * Pairs a 433 sensor with a gateway in one of two ways. In the first, the gateway listens for the
 * sensor's address code. In the second, a code built from the gateway id and list position is sent
 * to the gateway as a learning signal. Every gateway exchange opens a fresh channel through
 * connectTo, and ConnectResultCode decides what MyDataSource.onAuthorized sends once it is
 * authorized. Replies arrive in onIOCtrl and become handler messages that drive the dialogs.
 * Registration posts the sensor to the server, pushes the refreshed sensor list to the gateway,
 * and deletes the record again if the gateway does not acknowledge in time.
 */
package com.pritevo.anycam.activity.device;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.GlideCatchUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.Log;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.MyUtil;
import com.google.gson.Gson;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device433LearnActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "Device433LearnActivity";
	/**
	 * Address-code learning pair: the request goes out from onAuthorized in LEARNSEND mode with a
	 * start or stop operation, and onIOCtrl matches the reply type.
	 */
	private static final int TLV_T_GET_433DEVICE_ADDRCODE_RSP = 1068; // reply
	private static final int TLV_T_GET_433DEVICE_ADDRCODE_REQ = 1067; // request

	/**
	 * Handler message codes. Each one selects a case in handleMessage, so the values in this group
	 * must stay distinct from each other. The LEARN* values below are connection modes, not
	 * messages.
	 */
	private final static int TIMER_STATE = 1;
	private final static int LOGIN_STATE = 0;
	private final static int ADDRESS_CODE_STATE = 3;
	private final static int NETWORK_REQUEST_STATE = 4;
	private final static int NETWORK_INIT_LIST433 = 5;
	private final static int NETWORK_SUCCESSFUL = 6;
	private final static int NETWORK_SUCCESSFULBUTDEVDISCONNCT = 9;
	private final static int ADD_DEVIC_STATE = 7;
	private final static int DEL = 208;
	private final static int SEND_DEVICE_CODE = 8;
	private final static int LOGIN_OVER_TIME_STATE = 10;
	/**
	 * Delay in milliseconds before LOGIN_OVER_TIME_STATE fires after a connection starts.
	 * onAuthorized removes that message in the LEARNIN mode and in the LEARNSEND start path.
	 */
	private final static int LOGIN_OVER_TIME = 30000;

	/**
	 * Delay in milliseconds for the ADD_DEVIC_STATE registration timeout. It is removed when a
	 * server or gateway reply is handled.
	 */
	private final static int ADD_DEVICE_TIME = 50000;

	// 已发送代码
	private static final int LEARNSEND = 100;
	// 准备接收
	private static final int LEARNIN = 101;
	// 已接收保存
	private static final int LEARNSUCCESS = 102;
	/**
	 * First value of the address-code request payload. START asks the gateway to begin listening,
	 * and STOP is sent instead when STOP_FLAG is false.
	 */
	private static final int OPERATE_TYPE_START = 1;
	private static final int OPERATE_TYPE_STOP = 0;

	/**
	 * Handler code posted when the learning-signal reply carries a status other than 1.
	 */
	public static final int OPERATE_FAIL = 103;

	/**
	 * Learning-signal pair. The request payload comes from get433Byte(String, int, int), and the
	 * reply starts with a little-endian short status.
	 */
	private static final int TLV_T_SEND433SIGNALREQ = 1212;
	private static final int TLV_T_SEND433SIGNALRSP = 1213;

	/**
	 * Sensor-list pair. The request carries deviceOrderJson, and its reply confirms that
	 * registration is complete.
	 */
	private static final int TLV_T_CODE_REQ = 1016;
	private static final int TLV_T_CODE_RSP = 1017;

	/**
	 * Connection mode read by onAuthorized and onDisconnected. It must be assigned before
	 * connectTo is called, because the authorization callback reads it when it fires.
	 */
	private int ConnectResultCode = LEARNSEND;

	/**
	 * Animated drawable id chosen in setViewVisiable and loaded by Glide into every learning
	 * dialog. Types 13, 14 and unlisted types leave it at 0.
	 */
	private int gif;

	/**
	 * Current connection. connectTo replaces it and stop() releases it and sets it to null.
	 */
	private GlnkChannel channel;

	private Spinner deviceType_SP;

	private EditText deviceTpye_ET;
	/**
	 * Per-type action keys. Only types 10 and 12 fill it and serialize it into Actkeys.
	 */
	private ArrayList<Actkeysinfo> infos;

	/**
	 * deviceCode_TV shows the address code including prefix. On submit, getPostJson strips
	 * prefix.length() characters before sending acode.
	 */
	private EditText deviceName_ET, deviceCode_TV;

	private View deviceCode_IV;

	private View deviceCode_IV_2;

	private ImageView imgtype;

	/**
	 * Seconds elapsed in the listening dialog. A pool thread increments it and the TIMER_STATE
	 * message carries it.
	 */
	private int time;

	private TextView time_TV;

	private Dialog dialogResult;

	/**
	 * Parallel arrays built from the application's types JSON. A spinner position indexes both.
	 */
	private String[] type433Keys, type433Values;

	/**
	 * Type code such as "0x05". getDevicType, getDeviceTypeIn and typeAndGidSuffix read only its
	 * last character, getDeviceTypeKey reads the last two, and some dialogs compare the whole
	 * string with "0x06", "0x0a" or "0x0b".
	 */
	private String TypeStr = "0x05";

	/**
	 * Keeps the one-second timer loop running. It is cleared on cancel, at 60 seconds, and when an
	 * address code arrives.
	 */
	private boolean TIME_FLAG = true;
	/**
	 * In LEARNSEND mode, true sends the start operation and false sends the stop operation.
	 * Address-code replies are only accepted while it is true.
	 */
	private boolean STOP_FLAG = true;

	private boolean LOGIN_AGAIN_FLAG = true;

	private Dialog dialogImgDialog;
	private Dialog dialogStartCue;
	private Dialog dialogAgainCue;

	/**
	 * Prepended to the gateway's address code for display and sent as comname. getPostJson strips
	 * this many characters from the field.
	 */
	private String prefix = "01";

	/**
	 * gid is the gateway number from the intent, and its last two characters go into derived
	 * codes. inStr is the derived code without prefix and is the learning-signal payload.
	 */
	private String gid, inStr;

	/**
	 * List position from the intent, default 0. positionCodeHex turns it into the last part of
	 * derived codes.
	 */
	private int position;

	private MyDataSource myDataSource;

	private String device433Type, address_Code, addressCode;
	/**
	 * Either the list passed in the intent or one filled on a pool thread by get433tDeviceList.
	 */
	private List<String> device433List;

	private Dialog dialogAgainCueIn;

	/**
	 * True for types 10, 11, 13 and 14, whose code is derived locally. It makes stopLearn433Device
	 * reconnect in LEARNIN mode.
	 */
	private boolean isreceptive;

	private ImageView imgtype2;

	private RelativeLayout left_RL;

	private RelativeLayout right_RL;
	/**
	 * Sent as pushflag. It starts at 1 to match the switchFlag(true) call in initView.
	 */
	private int pushFlag = 1;
	private TitleBarView title;

	/**
	 * Sensor list fetched after a successful registration, decoded, cleaned and re-encoded, then
	 * sent to the gateway in LEARNSUCCESS mode.
	 */
	private String deviceOrderJson = null;
	/**
	 * JSON of the action keys. While it is null or empty, getPostJson leaves the actkeys field out
	 * of the request.
	 */
	private String Actkeys;
	/**
	 * Lets the first focus change of the name field pass without opening the default-name list.
	 */
	private boolean isfrist;

	private Dialog dialogStartCueIn;

	/**
	 * Sensor id returned by registration. toDel uses it to delete the record.
	 */
	private String senid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SDK is initialised before any channel is created. initView must run before initData,
		// because setViewVisiable writes to the views it finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_433_learn);
		SDKinitUtil.initGlnkSDK();
		initView();
		initData();
	}

	@Override
	protected void initListener() {
	}

	/**
	 * Sets up the name field with a drop-down of default names, the address-code controls, the two
	 * push-flag toggles and the title bar.
	 */
	private void initView() {

		left_RL = (RelativeLayout) findViewById(R.id.left_layout);
		right_RL = (RelativeLayout) findViewById(R.id.right_layout);

		deviceName_ET = (EditText) findViewById(R.id.device_433_name_et);
		final ListView lvdefaultname = (ListView) findViewById(R.id.lv_defaultname);
		final List<String> list = getStringArray(getDefaultnames());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.ap_listitem, list);
		lvdefaultname.setAdapter(adapter);
		final View defaultnamesView = findViewById(R.id.default_names);
		// The pull-down toggles the default-name list. The 50 ms post lets the visibility change
		// settle before the keyboard is checked and hidden.
		findViewById(R.id.pulldown).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				defaultnamesView.setVisibility(defaultnamesView.getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE);
				handler.postDelayed(new Runnable() {
					public void run() {
						if (defaultnamesView.getVisibility() == View.VISIBLE) {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							if (isSoftShowing())
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				}, 50);
			}
		});

		lvdefaultname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				deviceName_ET.setText(list.get(position));
				deviceName_ET.clearFocus();
				defaultnamesView.setVisibility(View.GONE);
			}
		});

		isfrist = true;
		deviceName_ET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, final boolean hasFocus) {
				// The first focus event is skipped. After that, an empty field shows the list
				// while it has focus and hides it when focus is lost.
				if (isfrist) {
					isfrist = false;
				} else if (android.text.TextUtils.isEmpty(deviceName_ET.getText())) {
					defaultnamesView.setVisibility(!hasFocus ? View.GONE : View.VISIBLE);
					handler.postDelayed(new Runnable() {
						public void run() {
							if (defaultnamesView.getVisibility() == View.VISIBLE) {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								if (isSoftShowing())
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					}, 50);

				}
			}
		});

		deviceName_ET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Typing hides the list, and clearing the field while it is focused shows the list
				// again.
				if (!TextUtils.isEmpty(charSequence)) {
					if (defaultnamesView.getVisibility() == View.VISIBLE) {
						defaultnamesView.setVisibility(View.GONE);
					}
				}
				if (deviceName_ET.isFocused()) {
					if (TextUtils.isEmpty(charSequence)) {
						if (defaultnamesView.getVisibility() == View.GONE) {
							defaultnamesView.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		deviceTpye_ET = (EditText) findViewById(R.id.device_433_type);

		deviceCode_TV = (EditText) findViewById(R.id.address_code_et);

		deviceType_SP = (Spinner) findViewById(R.id.spinner_type_code);

		deviceCode_IV = findViewById(R.id.search_code_img);

		deviceCode_IV_2 = findViewById(R.id.search_code_img2);

		imgtype = (ImageView) findViewById(R.id.img_type);
		imgtype2 = (ImageView) findViewById(R.id.img_type2);
		title = (TitleBarView) findViewById(R.id.titlebar);
		// Starts with the left layout hidden and the right one shown, which is the state pushFlag
		// = 1 stands for.
		switchFlag(true);

		deviceCode_IV.setOnClickListener(this);

		deviceCode_IV_2.setOnClickListener(this);

		left_RL.setOnClickListener(this);

		right_RL.setOnClickListener(this);
		title.setTitle(R.string.title_adddevice);
		// A stored language value of "10" selects the alternative title. When nothing is stored
		// the value is "2".
		String lan = getSharedPreferences("share_file", Context.MODE_PRIVATE).getString("language", "2");
		if (lan.equals("10")) {
			title.setTitle(R.string.title_adddevice433);
		}
		title.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {

			}

			@Override
			public void ClickLeft() {

				finish();
			}
		});
	}

	/**
	 * Reports the keyboard as showing when the decor view's height differs from the bottom of the
	 * visible frame. For example, a height of 1920 with a bottom of 1200 gives a difference of
	 * 720, so the result is true.
	 */
	private boolean isSoftShowing() {
		//获取当点亮的屏幕的高度
		int screenHeight = getWindow().getDecorView().getHeight();
		//当前视图的可见的屏幕的大小区域
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		//获取屏幕的高度和显示的高度的差值
		int diff = screenHeight - rect.bottom;
		return diff != 0;
	}

	private String[] getDefaultnames() {
		return this.getResources().getStringArray(R.array.device433defaultname);
	}

	/**
	 * Copies the resource array into a growable list for the adapter.
	 */
	private List<String> getStringArray(String[] defaultnames) {
		List<String> list = new ArrayList<String>();
		for (String defaultname : defaultnames) {
			list.add(defaultname);
		}
		return list;
	}

	/**
	 * Reads the gateway, type and position from the intent, lays out the screen for the type, and
	 * loads the sensor list and the type choices.
	 */
	private void initData() {
		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		device433Type = intent.getStringExtra("stype");
		position = intent.getIntExtra("position", 0);
		// A non-empty stypekey replaces the default "0x05" before setViewVisiable chooses the
		// layout.
		if (!TextUtils.isEmpty(intent.getStringExtra("stypekey")))
			TypeStr = intent.getStringExtra("stypekey");
		setViewVisiable();
		findViewById(R.id.alamView).setVisibility(View.GONE);
		findViewById(R.id.alamViewfoot).setVisibility(View.GONE);
		findViewById(R.id.ok_to_add).setOnClickListener(this);

		deviceTpye_ET.setText(device433Type);
		ArrayList<String> list433Device = (ArrayList<String>) intent.getSerializableExtra("list");

		// When no list comes with the intent, it is fetched from the server behind a loading
		// dialog.
		if (list433Device != null) {
			this.device433List = list433Device;
		} else
			get433tDeviceList();

		String types433 = ((GlnkApplication) this.getApplication()).getTypes433();

		if (types433 != null) {
			// Each JSON name becomes a key and its string value becomes the spinner label, so
			// keys[i] belongs to values[i]. A JSON object with no names gives empty arrays.
			JSONObject types433Json = JsonGenerator.castStringToJson(types433);

			if (types433Json != null) {
				JSONArray array = types433Json.names();
				if (array == null) array = new JSONArray();
				type433Keys = new String[array.length()];
				type433Values = new String[array.length()];
				try {

					for (int i = 0; i < array.length(); i++) {
						String key = array.get(i).toString();
						String value = types433Json.optString(key);
						type433Keys[i] = key;
						type433Values[i] = value;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
				type433Values);
		deviceType_SP.setAdapter(adapter);

		deviceType_SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// A selection changes TypeStr for later requests. The layout chosen earlier by
				// setViewVisiable is not rebuilt.
				TypeStr = type433Keys[position];

				android.util.Log.v(TAG, TypeStr);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Looks up the DeviceInfo whose devno equals gid. Its devuser and devpwd are the
		// credentials for every connectTo call, and info stays null when no entry matches.
		for (int i = 0; i < Constants.listServer.size(); i++) {
			if (gid.equals(Constants.listServer.get(i).getDevno())) {
				info = Constants.listServer.get(i);
				break;
			}
		}

	}

	private DeviceInfo info;

	/**
	 * Returns "0" plus the last character of the type plus the last two characters of gid. For
	 * example, "0x0b" with gid ending "7F" gives "0b7F". gid must have at least two characters.
	 */
	private String typeAndGidSuffix(String deviceType) {
		String device = deviceType.substring(deviceType.length() - 1, deviceType.length());

		if (device.length() == 1) {
			device = "0" + device + gid.substring(gid.length() - 2);
		} else
			device = device + gid.substring(gid.length() - 2);

		return device;
	}

	/**
	 * Computes (position - 1) * 5 + 1 in hex, padded to three digits. Position 3 gives 11, which
	 * is "b" and becomes "00b". Position 60 gives 296, which is "128". The default position 0
	 * gives -4, which prints as "fffffffc" and is left unpadded.
	 */
	private String positionCodeHex(int position) {
		int i = (position - 1) * 5 + 1;
		String device = Integer.toHexString(i);
		if (device.length() == 1) {
			device = "00" + device;
		} else if (device.length() == 2) {
			device = "0" + device;
		}
		return device;
	}

	/**
	 * Pads a hex string to four digits, so 10 becomes "000a". Values at or above 0x10000 come back
	 * longer than four digits.
	 */
	private String toHex4(int keys) {
		String device = Integer.toHexString(keys);
		if (device.length() == 1) {
			device = "000" + device;
		} else if (device.length() == 2) {
			device = "00" + device;
		} else if (device.length() == 3) {
			device = "0" + device;
		}
		return device;
	}

	/**
	 * Chooses the image, animation, action keys and code controls from the numeric type. Types 10,
	 * 11, 13 and 14 build their code locally and use the second search button. Types 1, 6 and 12
	 * learn the code from the gateway.
	 */
	private void setViewVisiable() {

		int devicetype = getDevicType(TypeStr);
		Gson gson = new Gson();
		infos = new ArrayList<Actkeysinfo>();
		switch (devicetype) {
		case 1:
			// motion
			gif = R.drawable.ednet_motion_gif;
			imgtype.setImageResource(R.drawable.ednet_motion);
			break;
		case 6:
			// door
			gif = R.drawable.ednet_door_gif;
			imgtype.setImageResource(R.drawable.ednet_door);
			break;
		case 10:
			// siren
			gif = R.drawable.ednet_sirene_gif;
			imgtype.setImageResource(R.drawable.ednet_sirene);
			deviceCode_TV.setEnabled(false);
			// Builds the fixed code, for example "01" + "0a7F" + "00b" = "010a7F00b". inStr keeps
			// the same value without "01" for the learning signal. The field is disabled so the
			// derived code cannot be edited.
			deviceCode_TV.setText("01" + typeAndGidSuffix(TypeStr) + positionCodeHex(position));
			inStr = typeAndGidSuffix(TypeStr) + positionCodeHex(position);
			Actkeysinfo info = new Actkeysinfo();
			info.key = "0x01";
			info.name = "sound";
			info.flag = "2";
			infos.add(info);
			Actkeysinfo info1 = new Actkeysinfo();
			info1.key = "0x02";
			info1.name = "disarm";
			info1.flag = "1";
			infos.add(info1);
			Actkeysinfo info2 = new Actkeysinfo();
			info2.key = "0x03";
			info2.name = "arm";
			info2.flag = "3";
			infos.add(info2);
			Actkeysinfo info3 = new Actkeysinfo();
			info3.key = "0x04";
			info3.name = "alarm";
			info3.flag = "0";
			infos.add(info3);
			Actkeys = gson.toJson(infos);

			isreceptive = true;
			findViewById(R.id.alamView).setVisibility(View.GONE);
			findViewById(R.id.alamViewfoot).setVisibility(View.GONE);
			deviceCode_IV_2.setVisibility(View.VISIBLE);
			deviceCode_IV.setVisibility(View.GONE);
			// Submit stays hidden until learning ends through the stop_start_leanr_bt_in button.
			findViewById(R.id.ok_to_add).setVisibility(View.GONE);
			break;
		case 11:
			// smaho
			deviceCode_TV.setEnabled(false);
			deviceCode_TV.setText("01" + typeAndGidSuffix(TypeStr) + positionCodeHex(position));
			inStr = typeAndGidSuffix(TypeStr) + positionCodeHex(position);
			isreceptive = true;
			findViewById(R.id.alamView).setVisibility(View.GONE);
			findViewById(R.id.alamViewfoot).setVisibility(View.GONE);
			deviceCode_IV_2.setVisibility(View.VISIBLE);
			deviceCode_IV.setVisibility(View.GONE);
			findViewById(R.id.ok_to_add).setVisibility(View.GONE);

			gif = R.drawable.ednet_smaho_gif;
			imgtype.setImageResource(R.drawable.ednet_smaho);
			break;
		case 12:
			// remote
			Actkeysinfo info7 = new Actkeysinfo();
			info7.key = "0x01";
			info7.name = "stay_behind";
			info7.flag = "2";
			infos.add(info7);
			Actkeysinfo info6 = new Actkeysinfo();
			info6.key = "0x02";
			info6.name = "disarm";
			info6.flag = "1";
			infos.add(info6);
			Actkeysinfo info5 = new Actkeysinfo();
			info5.key = "0x03";
			info5.name = "arm";
			info5.flag = "3";
			infos.add(info5);
			Actkeysinfo info4 = new Actkeysinfo();
			info4.key = "0x04";
			info4.name = "SOS";
			info4.flag = "0";
			infos.add(info4);
			// Type 12 gets action keys but keeps the default search button, so its code comes from
			// the gateway's address-code reply.
			Actkeys = gson.toJson(infos);
			findViewById(R.id.alamView).setVisibility(View.GONE);
			findViewById(R.id.alamViewfoot).setVisibility(View.GONE);
			gif = R.drawable.ednet_smaho_gif;
			imgtype.setImageResource(R.drawable.ednet_remote);
			break;
		// Types 13 and 14 derive their code like type 11 but do not hide the submit button here,
		// and they set no image or animation.
		case 13:
			deviceCode_TV.setEnabled(false);
			deviceCode_TV.setText("01" + typeAndGidSuffix(TypeStr) + positionCodeHex(position));
			inStr = typeAndGidSuffix(TypeStr) + positionCodeHex(position);
			isreceptive = true;
			findViewById(R.id.alamView).setVisibility(View.GONE);
			findViewById(R.id.alamViewfoot).setVisibility(View.GONE);
			deviceCode_IV_2.setVisibility(View.VISIBLE);
			deviceCode_IV.setVisibility(View.GONE);
			break;
		case 14:
			deviceCode_TV.setEnabled(false);
			deviceCode_TV.setText("01" + typeAndGidSuffix(TypeStr) + positionCodeHex(position));
			inStr = typeAndGidSuffix(TypeStr) + positionCodeHex(position);
			isreceptive = true;
			findViewById(R.id.alamView).setVisibility(View.GONE);
			findViewById(R.id.alamViewfoot).setVisibility(View.GONE);
			deviceCode_IV_2.setVisibility(View.VISIBLE);
			deviceCode_IV.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * Posts gwdevno and ua, encoded, to the sensor-info endpoint on a pool thread. Each object in
	 * slist is appended to device433List as a JSON string. A missing slist or the text "null"
	 * counts as empty. NETWORK_INIT_LIST433 is sent on both success and parse failure so the
	 * loading dialog always closes.
	 */
	public void get433tDeviceList() {
		DialogUtil.instance().showLoadingDialog(this, getString(R.string.get_alarm_433));
		String[] keys = { "gwdevno", "ua" };
		String[] values = { gid, Constants.USER_NAME };
		this.device433List = new ArrayList<String>();
		final JSONObject json = JsonGenerator.getInstance().create(keys, values);
		final String postChar = new String(JsonGenerator.encode_decode.encode(json.toString().trim()));
		final String url = Constants.ServerURL + "/sen_info_lbs2.php";
		MyThreadPool
				.getInstance()
				.execute(
						new Runnable() {
							@Override
							public void run() {
								String result = HttpUtil.getInstance().post(url, postChar);
								android.util.Log.v(TAG, result);
								String jsonStr = JsonGenerator.getInstance().getString(result, "slist");
								if (jsonStr == null || jsonStr.toLowerCase().equals("null")) {
									jsonStr = "[]";
								}
								try {
									android.util.Log.v(TAG, jsonStr.toString());
									JSONArray array = new JSONArray(jsonStr);
									if (array != null && array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = (JSONObject) array.opt(i);
											device433List.add(obj.toString());
											android.util.Log.v(TAG, obj.toString());
										}
									}

									handler.sendEmptyMessage(NETWORK_INIT_LIST433);
								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(NETWORK_INIT_LIST433);
								}
							}
						});
	}

	/**
	 * Handles the screen buttons and the buttons of every learning dialog, which register this
	 * activity as their listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the left layout stores pushFlag 1 and tapping the right one stores 0. switchFlag
		// then swaps which layout is visible.
		case R.id.left_layout:
			pushFlag = switchFlag(true);
			break;
		case R.id.right_layout:
			pushFlag = switchFlag(false);
			break;
		// Gateway-listening flow: connect, send the start operation, then show the countdown
		// dialog.
		case R.id.search_code_img:
			// 学习、设置
			reLearn433Device();

			break;
		// Local-code flow: the start dialog leads to LearnIn433Device, which sends inStr as a
		// learning signal.
		case R.id.search_code_img2:
			// 学习、设置
			showInStartCueDialog();
			break;
		case R.id.ok_to_add:
			getPostJson();
			break;

		case R.id.cancel_again_bt:
			// 放弃
			dialogAgainCue.dismiss();
			stop();
			break;
		case R.id.learn_again_bt:
			// 重新学习
			dialogAgainCue.dismiss();
			reLearn433Device();
			break;
		case R.id.again_learn_bt_in:// 再学一次
		{
			showInStartCueDialog();
			dialogAgainCueIn.dismiss();
		}
			break;
		// Ends local-code learning. It shows submit, shows the result dialog only for type "0x0a",
		// and closes both dialogs and the channel.
		case R.id.stop_start_leanr_bt_in:// 结束学习

		{
			findViewById(R.id.ok_to_add).setVisibility(View.VISIBLE);
			showToastLong(R.string.successful);
			if (TypeStr.equals("0x0a")) {
				showShowDialog();
			}
			dialogAgainCueIn.dismiss();
			dialogStartCueIn.dismiss();
			stop();
		}
			break;

		case R.id.cancel_start_leanr_bt_in:
			// 取消
			dialogStartCueIn.dismiss();
			stop();
			break;
		case R.id.start_learn_bt_in:
			// 开始学习
			dialogStartCueIn.dismiss();
			LearnIn433Device();
			break;
		case R.id.cancel_start_leanr_bt:
			// 取消
			dialogStartCue.dismiss();
			stop();
			break;
		case R.id.start_learn_bt:
			// 开始学习
			dialogStartCue.dismiss();
			reLearn433Device();
			break;
		// Clearing TIME_FLAG ends the timer loop. stopLearn433Device then reconnects to send the
		// stop operation.
		case R.id.cancel_learn_bt:
			// 取消
			TIME_FLAG = false;
			stopLearn433Device();
			dialogImgDialog.dismiss();
			break;
		case R.id.research_code_iv:
			// 再学一次
			reLearn433Device();
			break;
		case R.id.sing_out_learn_bt:
			// 结束学习
			stopLearn433Device();
			break;
		}
	}

	/**
	 * true hides the left layout, shows the right one and returns 1. false does the opposite and
	 * returns 0.
	 */
	public int switchFlag(boolean visibility) {

		int flag = 0;
		if (visibility) {
			left_RL.setVisibility(View.GONE);
			right_RL.setVisibility(View.VISIBLE);
			flag = 1;
		} else {
			left_RL.setVisibility(View.VISIBLE);
			right_RL.setVisibility(View.GONE);
		}
		return flag;

	}

	/**
	 * Releases the channel, then reconnects on a pool thread. Setting STOP_FLAG to false makes a
	 * LEARNSEND connection send the stop operation and causes later address-code replies to be
	 * ignored. When isreceptive is set, the mode is LEARNIN, so the reconnect sends the learning
	 * signal instead.
	 */
	public void stopLearn433Device() {

		stop();
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				STOP_FLAG = false;
				LOGIN_AGAIN_FLAG = true;
				if (isreceptive) {
					ConnectResultCode = LEARNIN;
				} else
					ConnectResultCode = LEARNSEND;
				connectTo(gid, info.getDevuser(), info.getDevpwd());
			}
		});
	}

	/**
	 * Resets every flag for a new listening session and hides submit. It arms the 30-second login
	 * timeout, which onAuthorized cancels, then connects in LEARNSEND start mode.
	 */
	public void reLearn433Device() {
		findViewById(R.id.ok_to_add).setVisibility(View.GONE);
		TIME_FLAG = true;
		STOP_FLAG = true;
		LOGIN_AGAIN_FLAG = true;
		ConnectResultCode = LEARNSEND;
		stop();
		DialogUtil.instance().showLoadingDialog(this, "");
		handler.sendEmptyMessageDelayed(LOGIN_OVER_TIME_STATE, LOGIN_OVER_TIME);
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				connectTo(gid, info.getDevuser(), info.getDevpwd());
			}
		});
	}

	// Reconnects to the gateway to send the learning signal
	public void LearnIn433Device() {
		// The loading dialog can be cancelled, but cancelling only dismisses it. The timeout and
		// the connection keep running, and the mode is set to LEARNIN before the old channel is
		// stopped and a new one is opened.
		DialogUtil.instance().showLoadingDialog(this, "", true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				DialogUtil.dismissDialog();
			}
		});
		handler.sendEmptyMessageDelayed(LOGIN_OVER_TIME_STATE, LOGIN_OVER_TIME);
		ConnectResultCode = LEARNIN;
		stop();
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				connectTo(gid, info.getDevuser(), info.getDevpwd());
			}
		});
	}

	public void showStartCueDialog() {
		// Non-cancellable prompt for gateway listening. Start goes to reLearn433Device and cancel
		// goes to stop().
		dialogStartCue = new Dialog(this, R.style.custom2dialog);
		dialogStartCue.setCanceledOnTouchOutside(false);
		dialogStartCue.setCancelable(false);
		View view = View.inflate(this, R.layout.dialog_433learn_start_cue, null);
		Glide.with(this).load(gif).asGif().diskCacheStrategy(DiskCacheStrategy.NONE)
				.into((ImageView) view.findViewById(R.id.img_type2));
		dialogStartCue.setContentView(view);
		dialogStartCue.show();

		view.findViewById(R.id.start_learn_bt).setOnClickListener(this);
		view.findViewById(R.id.cancel_start_leanr_bt).setOnClickListener(this);

	}

	// 学习型--安全协助学习
	public void showInStartCueDialog() {

		// Builds a new dialog on every call and overwrites the field. Start leads to
		// LearnIn433Device. Only type "0x0b" changes the prompt text.
		dialogStartCueIn = new Dialog(this, R.style.custom2dialog);
		dialogStartCueIn.setCanceledOnTouchOutside(false);
		dialogStartCueIn.setCancelable(false);
		View view = View.inflate(this, R.layout.dialog_433learn_sound_start_cue, null);
		TextView TvType = (TextView) view.findViewById(R.id.tv_type);
		if (TypeStr.equals("0x0a")) {

		} else if (TypeStr.equals("0x0b")) {
			TvType.setText(R.string.device_433_learn_sound_start_cue2);
		}

		Glide.with(this).load(gif).asGif().diskCacheStrategy(DiskCacheStrategy.NONE)
				.into((ImageView) view.findViewById(R.id.img_type2));
		dialogStartCueIn.setContentView(view);
		dialogStartCueIn.show();
		view.findViewById(R.id.start_learn_bt_in).setOnClickListener(this);
		view.findViewById(R.id.cancel_start_leanr_bt_in).setOnClickListener(this);

	}

	// 学习型--结束学习
	public void showInAgainCueDialog() {

		// Shown after the gateway accepts a learning signal. "Again" reopens the start prompt and
		// "stop" finishes learning.
		dialogAgainCueIn = new Dialog(this, R.style.custom2dialog);
		dialogAgainCueIn.setCanceledOnTouchOutside(false);
		dialogAgainCueIn.setCancelable(false);
		View view = View.inflate(this, R.layout.dialog_433learn_sound_again, null);
		Glide.with(this).load(gif).asGif().diskCacheStrategy(DiskCacheStrategy.NONE)
				.into((ImageView) view.findViewById(R.id.img_type2));
		TextView TvType = (TextView) view.findViewById(R.id.tv_type);
		if (TypeStr.equals("0x0a")) {

		} else if (TypeStr.equals("0x0b")) {
			TvType.setText(R.string.device_433_learn_sound_start_cue_again2);
		}

		dialogAgainCueIn.setContentView(view);
		dialogAgainCueIn.show();
		view.findViewById(R.id.again_learn_bt_in).setOnClickListener(this);
		view.findViewById(R.id.stop_start_leanr_bt_in).setOnClickListener(this);

	}

	// 学习型--结果
	public void showShowDialog() {

		// Informational dialog for type "0x0a" only. OK just dismisses it.
		final Dialog dialogCueInShow = new Dialog(this, R.style.custom2dialog);
		dialogCueInShow.setCanceledOnTouchOutside(false);
		dialogCueInShow.setCancelable(false);
		View view = View.inflate(this, R.layout.dialog_433learn_sound_show, null);
		Glide.with(this).load(gif).asGif().diskCacheStrategy(DiskCacheStrategy.NONE)
				.into((ImageView) view.findViewById(R.id.img_type2));
		dialogCueInShow.setContentView(view);
		dialogCueInShow.show();
		view.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogCueInShow.dismiss();
			}
		});

	}

	public void showAgainCueDialog() {
		// Shown when the 60-second listening window runs out. It offers to listen again or to give
		// up.
		dialogAgainCue = new Dialog(this, R.style.custom2dialog);
		dialogAgainCue.setCanceledOnTouchOutside(false);
		dialogAgainCue.setCancelable(false);
		View view = View.inflate(this, R.layout.dialog_433learn_agian_cue, null);
		Glide.with(this).load(gif).asGif().diskCacheStrategy(DiskCacheStrategy.NONE)
				.into((ImageView) view.findViewById(R.id.img_type2));
		view.findViewById(R.id.learn_again_bt).setOnClickListener(this);

		view.findViewById(R.id.cancel_again_bt).setOnClickListener(this);
		dialogAgainCue.setContentView(view);
		dialogAgainCue.show();
	}

	public void showIngCudeDialog() {
		// Countdown dialog shown while the gateway listens. Type "0x06" uses a different hint
		// text.
		dialogImgDialog = new Dialog(this, R.style.custom2dialog);
		View view = View.inflate(this, R.layout.dialog_device_433learn_ing, null);
		Glide.with(this).load(gif).asGif().diskCacheStrategy(DiskCacheStrategy.NONE)
				.into((ImageView) view.findViewById(R.id.img_type2));
		view.findViewById(R.id.cancel_learn_bt).setOnClickListener(this);
		time_TV = (TextView) view.findViewById(R.id.time_tv);
		TextView type_TV = (TextView) view.findViewById(R.id.type_text);
		if (TypeStr.equals("0x06")) {
			type_TV.setText(R.string.device_433_learn_img_cue2);
		}

		dialogImgDialog.setContentView(view);
		dialogImgDialog.setCanceledOnTouchOutside(false);
		dialogImgDialog.setCancelable(false);
		dialogImgDialog.show();

		// Each message carries the value of time before the one-second sleep and increment, so the
		// first tick posts 0. The loop holds the activity monitor until TIME_FLAG turns false, so
		// a second loop started meanwhile waits.
		time = 0;
		// Posts a timer tick every second while TIME_FLAG is set
		MyThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						synchronized (Device433LearnActivity.this) {
							synchronized (Device433LearnActivity.this) {

								while (TIME_FLAG) {
									Message msg = new Message();
									try {
										msg.what = TIMER_STATE;
										msg.obj = time;
										Thread.sleep(1000);
										time++;
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									handler.sendMessage(msg);
								}
							}
						}
					}
				});
	}

	// 获取到地址码后
	public void showResultDialgo(String addressCode) {
		// Shows the prefixed code and enables submit. stopLearn433Device then reconnects to tell
		// the gateway to stop listening.
		address_Code = addressCode;
		deviceCode_TV.setText(address_Code);
		showToastLong(R.string.successful);
		findViewById(R.id.ok_to_add).setVisibility(View.VISIBLE);
		stop();
		stopLearn433Device();
	}

	public void connectTo(String gid, String uname, String passwd) {

		// Creates a new listener and channel each time. The old channel field is overwritten
		// without being released, which is why every caller runs stop() first.
		myDataSource = new MyDataSource();
		this.channel = new GlnkChannel(myDataSource);

		this.channel.setMetaData(gid.getBytes(), uname.getBytes(), passwd.getBytes(), 0, 3, 0);
		this.channel.setModeChangeable(false);
		this.channel.start();

	}

	/**
	 * Stops and releases the channel, then clears the field. A second call only logs.
	 */
	private void stop() {
		if (channel != null) {
			channel.stop();
			channel.release();
			channel = null;
		} else
			android.util.Log.v(TAG, "channel is null");

	}

	/**
	 * Payload of the operation followed by the sensor type. Each is four bytes from int2bytes,
	 * reversed by transArra. Write errors are logged and whatever was written is returned.
	 */
	public byte[] get433Byte(int operateType, int deviceType)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		byte[] opBtyes;
		MyUtil util = new MyUtil();
		opBtyes = util.int2bytes(operateType);
		opBtyes = transArra(opBtyes);

		byte[] deTypes;
		try {
			dos.write(opBtyes);
			deTypes = util.int2bytes(deviceType);
			byte[] dep = transArra(deTypes);
			dos.write(dep);
			dos.close();
			baos.close();
		} catch (Exception e) {
			android.util.Log.v(TAG, e.getMessage());
		}
		byte[] data = baos.toByteArray();
		return data;
	}

	/**
	 * Writes the code as a 20-length field from char2bytes, then the type and the key, each
	 * reversed by transArra. Note that the write order is code, type, key, not the parameter
	 * order.
	 */
	public byte[] get433Byte(String AddrCode, int DeviceType, int DeiveKey)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		byte[] opBtyes;
		MyUtil util = new MyUtil();
		byte[] deTypes = util.char2bytes(AddrCode, 20);
		opBtyes = util.int2bytes(DeiveKey);
		opBtyes = transArra(opBtyes);
		byte[] deTypes2 = util.int2bytes(DeviceType);
		byte[] dep2 = transArra(deTypes2);
		try {
			dos.write(deTypes);
			dos.write(dep2);
			dos.write(opBtyes);

			dos.close();
			baos.close();
		} catch (Exception e) {
			android.util.Log.v(TAG, e.getMessage());
		}
		byte[] data = baos.toByteArray();
		return data;
	}

	/**
	 * Returns a new array in reverse order, for example {1,2,3,4} becomes {4,3,2,1}. The input is
	 * not changed.
	 */
	public byte[] transArra(byte[] data) {
		byte[] b = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			b[i] = data[data.length - 1 - i];
		}
		return b;
	}

	/**
	 * The handler is created while the activity is constructed, so it runs every case on the main
	 * thread. Pool threads and channel callbacks post here to touch the UI.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Posted once authorization succeeds in start mode. It opens the countdown dialog.
			case LOGIN_STATE:
				DialogUtil.dismissDialog();
				handler.removeMessages(LOGIN_STATE);
				showIngCudeDialog();
				break;
			case TIMER_STATE:
				int timer = (Integer) msg.obj;
				// Sends a channel keep-alive every five seconds from 5 to 55.
				if (channel != null && (timer == 10 || timer == 20 || timer == 30 || timer == 40 || timer == 50 || timer == 5
						|| timer == 15 || timer == 25 || timer == 35 || timer == 45 || timer == 55)) {
					int re = channel.keepliveReq();
					Log.e(TAG, "RE============" + re + "STOP_FLAG " + STOP_FLAG);
				}

				// At 60 the timer stops, the channel is dropped and the retry dialog opens.
				// Earlier values show as two digits, for example 7 shows as "(07/60)".
				if (timer == 60) {
					TIME_FLAG = false;
					dialogImgDialog.dismiss();
					stop();
					showAgainCueDialog();

				} else {
					String finalTime;
					if (timer < 10) {
						finalTime = "0" + timer;
					} else {
						finalTime = timer + "";
					}
					String timeText = "(" + finalTime + "/" + "60" + ")";
					time_TV.setText(timeText);
				}
				break;
			case ADDRESS_CODE_STATE:
				// The code reply from the gateway gets prefix added, so X becomes "01" + X before
				// it is displayed.
				dialogImgDialog.dismiss();
				addressCode = (String) msg.obj;
				showResultDialgo(prefix + addressCode);
				break;

			case NETWORK_REQUEST_STATE:
				// Handles any server result other than 1. Code 6 shows the already-added message,
				// codes -1, 2, 3, 4, 5, 7 and 8 show the unknown-error message, and other codes
				// show no message.
				handler.removeMessages(ADD_DEVIC_STATE);
				String code = (String) msg.obj;
				if (Integer.parseInt(code) == 6) {
					DialogUtil.dismissDialog();
					Toast.makeText(Device433LearnActivity.this, getString(R.string.already_add_433_alarm),
							Toast.LENGTH_SHORT).show();
				}
				int othet = Integer.parseInt(code);
				if (othet == -1 || othet == 2 || othet == 3 || othet == 4 || othet == 5 || othet == 8 || othet == 7) {
					DialogUtil.dismissDialog();
					Toast.makeText(Device433LearnActivity.this, getString(R.string.unknow_erro), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// The gateway returned status 1 for the learning signal.
			case SEND_DEVICE_CODE:
				DialogUtil.dismissDialog();
				showInAgainCueDialog();
				break;

			case NETWORK_INIT_LIST433:
				DialogUtil.dismissDialog();
				break;
			// The gateway acknowledged the sensor list. This activity closes along with every
			// activity ReturnMainPage tracks.
			case NETWORK_SUCCESSFUL:
				handler.removeMessages(ADD_DEVIC_STATE);
				stop();
				DialogUtil.dismissDialog();
				Toast.makeText(Device433LearnActivity.this, getString(R.string.add_433_alarm_success),
						Toast.LENGTH_SHORT).show();
				finish();
				ReturnMainPage.getInstance().killAllActivity();
				android.util.Log.v(TAG, "finish");
				break;
			case NETWORK_SUCCESSFULBUTDEVDISCONNCT:
				handler.removeMessages(ADD_DEVIC_STATE);
				stop();
				DialogUtil.dismissDialog();
				Toast.makeText(Device433LearnActivity.this, getString(R.string.successbutdevdisconnect),
						Toast.LENGTH_SHORT).show();
				finish();
				ReturnMainPage.getInstance().killAllActivity();
				android.util.Log.v(TAG, "finish");
				break;
			// The registration did not answer within 50 seconds.
			case ADD_DEVIC_STATE:
				DialogUtil.dismissDialog();
				Toast.makeText(Device433LearnActivity.this, getString(R.string.operatetimeout_device),
						Toast.LENGTH_SHORT).show();
				break;
			// 登录超时
			case LOGIN_OVER_TIME_STATE:
				// The login did not authorize within 30 seconds, so the pending channel is torn
				// down.
				DialogUtil.dismissDialog();
				stop();

				Toast.makeText(Device433LearnActivity.this, getString(R.string.login_over_time), Toast.LENGTH_SHORT)
						.show();
				break;
			case OPERATE_FAIL:
				DialogUtil.dismissDialog();
				Toast.makeText(Device433LearnActivity.this, getString(R.string.operate_fail), Toast.LENGTH_SHORT)
						.show();
				break;
			// Rolls back the registration. It runs 30 seconds after the third connection starts
			// unless the code reply arrives first, or at once if that connection drops. The server
			// record is deleted by senid and submit is hidden again.
			case DEL:
				DialogUtil.dismissDialog();
				Toast.makeText(Device433LearnActivity.this, getString(R.string.add433fail), Toast.LENGTH_LONG).show();
				toDel();
				findViewById(R.id.ok_to_add).setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Releases any open channel and clears Glide's cache.
		super.onDestroy();
		stop();
		GlideCatchUtil.getInstance().clearImageAllCache(this);
	}

	/**
	 * Maps the last type character to the learning-signal type: "a" to 3, "b" to 1, "c" to 2, and
	 * anything else to 1.
	 */
	public int getDeviceTypeIn(String tcode) {

		String device = tcode.substring(tcode.length() - 1, tcode.length());
		int type = 1;
		switch (device) {
		case "a":
			type = 3;
			break;
		case "b":
			type = 1;
			break;
		case "c":
			type = 2;
			break;

		}
		return type;
	}

	/**
	 * Maps the last two characters: "01" gives 1, "60" gives 96, and anything else gives 1.
	 */
	public int getDeviceTypeKey(String deviceType) {

		String device = deviceType.substring(deviceType.length() - 2, deviceType.length());
		int type = 1;
		switch (device) {
		case "01":
			type = 1;
			break;
		case "60":
			type = 96;
			break;
		}
		return type;
	}

	/**
	 * Reads the last type character as a lowercase hex digit, 1 to 14. For example, "0x0d" gives
	 * 13. "0", "f" and uppercase letters fall back to 1.
	 */
	public int getDevicType(String deviceType) {

		String device = deviceType.substring(deviceType.length() - 1, deviceType.length());
		int type = 1;
		switch (device) {
		case "1":
			type = 1;
			break;
		case "2":
			type = 2;
			break;
		case "3":
			type = 3;
			break;
		case "4":
			type = 4;
			break;
		case "5":
			type = 5;
			break;
		case "6":
			type = 6;
			break;
		case "8":
			type = 8;
			break;
		case "7":
			type = 7;
			break;
		case "9":
			type = 9;
			break;
		case "a":
			type = 10;
			break;
		case "b":
			type = 11;
			break;
		case "c":
			type = 12;
			break;
		case "d":
			type = 13;
			break;
		case "e":
			type = 14;
			break;
		}
		return type;
	}

	/**
	 * Returns true when the text contains any character from the ASCII or full-width punctuation
	 * set, and false for null or empty text. getPostJson rejects names that match.
	 */
	public static boolean isMatches(String mobiles) {
		// 检查是否含有特殊字符
		String regEx = "[`~!@#$%^&*()+=|{}:;,\\[\\].<>/?~！@#￥%……&*（）——+|{}【】；：。，、？]";
		boolean isValid = false;
		if (TextUtils.isEmpty(mobiles))
			isValid = false;
		else {
			Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(mobiles);
			isValid = m.find();
		}
		return isValid;
	}

	/**
	 * Validates in this order: network, name length over 20, empty name, code shorter than 3, then
	 * special characters. The length check keeps the prefix strip valid. It then registers the
	 * sensor on a pool thread under a 50-second timeout.
	 */
	public void getPostJson() {
		final String senName = deviceName_ET.getText().toString().trim();
		final String addressCode = deviceCode_TV.getText().toString();
		if (!NetWorkUtils.isNetworkAvailableCue(this))
			return;
		if (senName.length() > 20) {
			showToast(R.string.devicenametolong);
		}

		else if (senName.trim().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.device_name_cannot_null), Toast.LENGTH_SHORT).show();
		}

		else if (addressCode.length() < 3) {
			Toast.makeText(this, getResources().getString(R.string.address_code_3), Toast.LENGTH_SHORT).show();
		} else if (isMatches(senName)) {
			Toast.makeText(Device433LearnActivity.this, getString(R.string.error_name), Toast.LENGTH_SHORT).show();
		} else {
			DialogUtil.instance().showLoadingDialog(this, getString(R.string.adding_alarm_433));
			handler.sendEmptyMessageDelayed(ADD_DEVIC_STATE, ADD_DEVICE_TIME);
			MyThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					String[] keys = null;
					String[] values = null;
					// A field of "010a7F00b" sends acode "0a7F00b". The actkeys field is added
					// only when Actkeys is non-empty.
					if (TextUtils.isEmpty(Actkeys)) {
						String[] keys1 = { "ua", "gwdevno", "comname", "acode", "tcode", "senname", "pushflag" };
						String[] values1 = { Constants.USER_NAME, gid, prefix,
								addressCode.substring(prefix.length(), addressCode.length()), TypeStr, senName,
								pushFlag + "" };
						keys = keys1;
						values = values1;
					} else {
						String[] keys1 = { "ua", "gwdevno", "comname", "acode", "tcode", "senname", "pushflag",
								"actkeys" };
						String[] values1 = { Constants.USER_NAME, gid, prefix,
								addressCode.substring(prefix.length(), addressCode.length()), TypeStr, senName,
								pushFlag + "", Actkeys };
						keys = keys1;
						values = values1;
					}

					final JSONObject json = JsonGenerator.getInstance().create(keys, values);
					final String postChar = new String(JsonGenerator.encode_decode.encode(json.toString().trim()));
					final String url = Constants.ServerURL + "/sen_devadd.php";
					String result = HttpUtil.getInstance().post(url, postChar);

					RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
					android.util.Log.v(TAG, encode_decode.decode(result));
					String code = JsonGenerator.getInstance().getString(result, "re");
					// A missing "re" is treated as -1, so it reaches the error branch.
					if (TextUtils.isEmpty(code))
						code = "-1";

					senid = JsonGenerator.getInstance().getString(result, "sendevid");
					Message msg = new Message();

					// On result 1 it refetches the gateway's sensor list and removes every run of
					// four slashes from the decoded text before re-encoding. It then opens a third
					// connection in LEARNSUCCESS mode, swapping the 50-second timeout for the
					// 30-second DEL rollback.
					if (Integer.parseInt(code) == 1) {

						String[] keys2 = { "gwdevno", "ua" };
						String[] values2 = { gid, Constants.USER_NAME };
						final JSONObject json2 = JsonGenerator.getInstance().create(keys2, values2);
						android.util.Log.v(TAG, "json2=" + json2);
						final String postChar2 = new String(JsonGenerator.encode_decode.encode(json2.toString().trim()));
						final String url2 = Constants.ServerURL + "/sen_info_lbs2.php";
						deviceOrderJson = HttpUtil.getInstance().post(url2, postChar2);
						String decode = encode_decode.decode(deviceOrderJson);
						deviceOrderJson = encode_decode.encode(decode.replaceAll("////", ""));

						android.util.Log.v(TAG, "return_json2=" + encode_decode.decode(result));
						stop();
						LOGIN_AGAIN_FLAG = false;
						ConnectResultCode = LEARNSUCCESS;
						handler.removeMessages(ADD_DEVIC_STATE);
						handler.sendEmptyMessageDelayed(DEL, 30000);
						connectTo(gid, info.getDevuser(), info.getDevpwd());

					} else {
						msg.what = NETWORK_REQUEST_STATE;
						msg.obj = code;
						handler.sendMessage(msg);
					}
				}
			});

		}
	}

	/**
	 * Posts gwdevno, ua and senid, encoded, to the delete endpoint through an AsyncTask. The URL
	 * and body are passed as params[0] and params[1], and the reply goes to device_edit_response.
	 */
	private void toDel() {
		String[] keys = { "gwdevno", "ua", "senid" };
		String[] values = { gid, Constants.USER_NAME, senid };
		JSONObject json = JsonGenerator.getInstance().create(keys, values);
		String postChar = new String(JsonGenerator.encode_decode.encode(json.toString().trim()));
		String url = Constants.ServerURL + "/sen_devdel.php";

		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = HttpUtil.getInstance().post(params[0], params[1]);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				JsonGenerator.getInstance().device_edit_response(result);
			}
		}.execute(url, postChar);

	}

	/**
	 * Channel callbacks. They read ConnectResultCode to decide what each event means.
	 */
	class MyDataSource extends DataSourceListener2 {
		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);
			// A drop in LEARNSUCCESS mode triggers the rollback at once. The delayed copy is
			// removed first so it runs only once.
			if (ConnectResultCode == LEARNSUCCESS) {
				handler.removeMessages(DEL);
				handler.sendEmptyMessage(DEL);
			}
			if (ConnectResultCode == LEARNIN) {
				DialogUtil.dismissDialog();
				Toast.makeText(Device433LearnActivity.this, getString(R.string.status_zero), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onAuthorized(final int result) {
			super.onAuthorized(result);
			android.util.Log.v(TAG, "result_code=" + result);
			MyThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					if (result == 1) {
						switch (ConnectResultCode) {
						case LEARNIN: // 第二次连接学习
							handler.removeMessages(LOGIN_OVER_TIME_STATE);
							channel.sendData(TLV_T_SEND433SIGNALREQ,
									get433Byte(inStr, getDeviceTypeIn(TypeStr), 0));
							break;
						case LEARNSEND:
							if (STOP_FLAG) {
								handler.removeMessages(LOGIN_OVER_TIME_STATE);
								handler.sendEmptyMessage(LOGIN_STATE);
								channel.sendData(TLV_T_GET_433DEVICE_ADDRCODE_REQ,
										get433Byte(OPERATE_TYPE_START, getDevicType(TypeStr)));
								android.util.Log.v(TAG, "return typestr=" + TypeStr);
							} else {
								channel.sendData(TLV_T_GET_433DEVICE_ADDRCODE_REQ,
										get433Byte(OPERATE_TYPE_STOP, getDevicType(TypeStr)));
							}
							break;
						case LEARNSUCCESS:// 第三次连接，连接 最终connect
							// The sensor list is sent with a trailing NUL in the platform's
							// default charset.
							channel.sendData(TLV_T_CODE_REQ, (deviceOrderJson + "\0").getBytes());
							break;
						}
					}
				}
			});
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			super.onIOCtrl(type, data);
			try {
				if (type == TLV_T_GET_433DEVICE_ADDRCODE_RSP) // 获取433设备地址码
				{
					// Address-code replies are trimmed and used only while STOP_FLAG is true.
					// Clearing TIME_FLAG ends the countdown loop.
					if (STOP_FLAG) {
						String str = new String(data);
						str = str.trim();
						Message msg = new Message();
						msg.what = ADDRESS_CODE_STATE;
						msg.obj = str;
						handler.sendMessage(msg);
						TIME_FLAG = false;
					}

				}

				if (type == TLV_T_SEND433SIGNALRSP) // 安全模块学习型学习
				{
					// Reads the first two bytes as a little-endian status, so the bytes 01 00 give
					// 1 and count as success.
					ByteBuffer bb = ByteBuffer.wrap(data);
					bb.order(ByteOrder.LITTLE_ENDIAN);

					short rs = bb.getShort();

					if (rs == 1)
						handler.sendEmptyMessage(SEND_DEVICE_CODE);
					else
						handler.sendEmptyMessage(OPERATE_FAIL);
				}

				if (type == TLV_T_CODE_RSP) {
					// Cancels the pending rollback before reporting success.
					handler.removeMessages(DEL);
					handler.sendEmptyMessage(NETWORK_SUCCESSFUL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPermision(int perm) {

		}

	}
}
