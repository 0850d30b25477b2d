/*
 * Runs the screen for one 433 sensor attached to a gateway. From it the user can rename the
 * sensor, change its push flag and left-behind flag, delete it, send signals to sirens and
 * sockets, and add or remove trigger links to other sensors. Server changes go out as encoded JSON
 * posts. After a change, the owner's gateway is reached over a GlnkChannel whose callbacks arrive
 * in MySettingDataSource, and ConnectResultCode tells those callbacks which flow (DELOREDIT,
 * TRIGGER or ACTION) they serve. Results, timeouts and rollbacks pass through the handler, and a
 * failed gateway step after a server edit or delete starts a rollback built from values captured
 * in onCreate.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.TriggerInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.customview.timepicker.ArrayWheelAdapter;
import com.pritevo.anycam.customview.timepicker.OnWheelChangedListener;
import com.pritevo.anycam.customview.timepicker.WheelView;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.presenter.PresnenterCallBack;
import com.pritevo.anycam.presenter.impl.Device433Presenter;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.MyUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.stripe.android.compat.AsyncTask;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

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

/**
 * Acts as its own click listener, as the title bar handler (ClickLeft, ClickRight), and as the
 * callback given to presenter, which delivers trigger-link results to onAcivityResult.
 */
public class DeviceEdit433Activity extends BaseActivity implements
		OnClickListener, PresnenterCallBack, TitleBarHandler {
	private String TAG = "DeviceEdit433Activity";
	/**
	 * The three values of ConnectResultCode. onAuthorized and onDisconnected switch on it, so it
	 * has to be set before connectTo runs; otherwise the callbacks follow whichever flow was set
	 * last.
	 */
	private static final int DELOREDIT = 200;
	private static final int TRIGGER = 201;
	private static final int ACTION = 202;
	private int ConnectResultCode = DELOREDIT;
	/**
	 * Parallel to rollbackDelValues: index i of the keys names index i of the values. toAdd posts
	 * the pair to re-create the sensor if a delete has to be rolled back.
	 */
	String[] rollbackDelKeys = { "ua", "gwdevno", "comname", "acode", "tcode",
			"senname", "pushflag" };
	String[] rollbackDelValues = new String[7];
	/**
	 * Parallel to rollbackEditValues. toEditRollback posts the pair to restore the name and push
	 * flag captured before any edit.
	 */
	String[] rollbackEditKeys = { "ua", "gwdevno", "senid", "senname",
			"pushflag" };
	String[] rollbackEditValues = new String[5];
	private String acode;
	private int resultint;
	private TitleBarView titleBar;
	String gid;
	EditText devicename;
	EditText mEtVendorName;
	boolean editting = false;
	private EditText mEtTypeCode;
	private Spinner mSpinnerTypeCode;
	private View rl_setleftflag;
	private ToggleButton tgbLeftFlag;
	private EditText device_gid;
	private EditText device_code;
	/**
	 * Parallel arrays built by initData from the types433 JSON object: type433Keys[i] is a type
	 * code and type433Values[i] is the label shown in the spinner at position i.
	 */
	private String[] type433Keys;
	private String[] type433Values;
	private boolean isOpen;
	/**
	 * JSON strings for the gateway's other sensors, taken from the intent. initCustomView reads
	 * senname, tcode and acode from them, and the device spinner's positions line up with this
	 * list, apart from its trailing placeholder.
	 */
	private ArrayList<String> mReData;
	private MySwipeMenuListView mListView;
	private String strjson;
	String _433jsonValue;
	View delBtn;
	private List<TriggerInfo> listTrigger = new ArrayList<TriggerInfo>();
	private View alarmView;
	private Device433TriggerAdapter adapter1;
	private String senid;
	/**
	 * True while the "immediately" radio button is checked. When it is true the trigger is stored
	 * with acttime "0" and the time picker row ignores clicks.
	 */
	private boolean isDONOW = true;
	private int time;
	DeviceInfo dinfo = new DeviceInfo();
	Dialog mCustomDialog;
	String owner;
	/**
	 * "1" for adding a trigger link and "0" for deleting one. It becomes the last int of the
	 * linkage packet and decides the boolean passed to presenter.send433Link.
	 */
	private String IfDelete = "1";
	private Device433Presenter presenter;
	/**
	 * Serves only the left-behind toggle and reports to its own anonymous callback, so its results
	 * never reach onAcivityResult.
	 */
	private Device433Presenter presenter2;
	/**
	 * Gateway status read from the "status" preferences under gid, -1 when absent. Any value <= 0
	 * blocks adding or deleting triggers, and a trigger connection that drops before authorization
	 * sets it to 0.
	 */
	private int status;
	private boolean isConnecting = false;
	private TriggerInfo info;
	/**
	 * TRIGGERCONNTING turns true once a trigger connection is authorized. Disconnected turns true
	 * when a trigger connection drops before that point, and from then on every later trigger
	 * attempt here stops at a status toast.
	 */
	private boolean TRIGGERCONNTING = false;
	private boolean Disconnected = false;
	/**
	 * Row of the trigger picked for deletion from the swipe menu. The SETLINKAGERSP handler
	 * removes this row when resultint is 2.
	 */
	public int position;
	private TriggerInfo.Actkey actkey;
	private String actkeyStr;
	/**
	 * Sends the new left-behind state as "1" or "0" through presenter2. The callback below puts
	 * the toggle back if that request reports 1.
	 */
	CompoundButton.OnCheckedChangeListener checkListner = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			presenter2.set433LeftBehindSingle (gid, acode,tgbLeftFlag.isChecked()?"1":"0" );
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_device_edit433);
		// Runs right after setContentView because it looks up the action and confirm buttons in
		// the inflated layout.
		initListener();
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitleBarClickListener(this);
		delBtn = findViewById(R.id.to_del);
		delBtn.setOnClickListener(this);
		device_gid = (EditText) findViewById(R.id.device_gid);
		device_gid.setEnabled(false);
		device_code = (EditText) findViewById(R.id.device_code);

		devicename = (EditText) findViewById(R.id.device_name);
		mEtVendorName = (EditText) findViewById(R.id.et_vendor_name);
		mEtTypeCode = (EditText) findViewById(R.id.et_device_type_code);
		
		// The trigger list comes from a separate layout. It is detached from any parent it may
		// have, then added to lv_trigger, since a view can have only one parent.
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.layout_mylistview, null);
		mListView = (MySwipeMenuListView) view.findViewById(R.id.listView);
		ViewGroup vg=(ViewGroup) findViewById(R.id.lv_trigger);

		ViewGroup viewGroup = (ViewGroup) mListView.getParent();
		if(viewGroup!=null){
			viewGroup.removeView(mListView);
		}
		vg.addView(mListView);
		
		ListView lvdefaultname = (ListView) findViewById(R.id.lv_defaultname);
		// The names in the device433defaultname array fill the drop-down of suggested sensor
		// names; picking one copies it into the name field and hides the drop-down.
		final List<String> list =getStringArray(getDefaultnames());
		 ArrayAdapter<String> adapter2=new ArrayAdapter<String>(this, R.layout.ap_listitem, list);
		 lvdefaultname.setAdapter(adapter2);
	     final View defaultnamesView= findViewById(R.id.default_names);
	     findViewById(R.id.pulldown).setOnClickListener(new OnClickListener() {
	 		
	 		@Override
	 		public void onClick(View view) {
	 			defaultnamesView.setVisibility(defaultnamesView.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
	 			// The 50 ms delay lets the visibility change take effect before checking the
	 			// keyboard. If the list is now visible and the keyboard is up, toggleSoftInput
	 			// hides the keyboard so the list is not covered.
	 			handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(defaultnamesView.getVisibility()==View.VISIBLE){
							InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							if(isSoftShowing()){
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					}
				}, 50);
	 		}
	 	});
	     lvdefaultname.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int clickposition, long arg3) {
				devicename.setText(list.get(clickposition));
				devicename.clearFocus();
				defaultnamesView.setVisibility(View.GONE);
			}
	    	 
		});
	     	// Makes the first focus change on the name field, which happens during layout, do
	     	// nothing. Later focus changes show the suggestions only while the field is empty and
	     	// focused.
	     	isfrist=true;
	     	
	     	devicename.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(isfrist){
						isfrist=false;
					}else{
						if(TextUtils.isEmpty(devicename.getText())){
							defaultnamesView.setVisibility(!hasFocus?View.GONE:View.VISIBLE);
							handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if(defaultnamesView.getVisibility()==View.VISIBLE){
									InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									if(isSoftShowing()){
										imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
									}
								}
							}
						}, 50);
						}
					}
					}

	}); 
    	// Typing any text hides the suggestion list. Clearing the field while it has focus shows
    	// the list again.
    	devicename.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!TextUtils.isEmpty(s)&&defaultnamesView.getVisibility()==View.VISIBLE){
					defaultnamesView.setVisibility(View.GONE);
				}
				
				if(devicename.isFocused()&&TextUtils.isEmpty(s)&&defaultnamesView.getVisibility()==View.GONE){
					defaultnamesView.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		View LL_Tigger = findViewById(R.id.ll_trigger);
		LL_Tigger.setOnClickListener(this);

		// Intent extras: gid, the sensor's JSON (json_value433), the other sensors (reslist), the
		// existing trigger links (actlist) and the count used for the 150-link limit (listcount,
		// default 0).
		Intent extra = getIntent();
		gid = extra.getStringExtra("gid");
		_433jsonValue = extra.getStringExtra("json_value433");
		mReData = (ArrayList<String>) extra.getSerializableExtra("reslist");
		listTrigger = (ArrayList<TriggerInfo>) extra
				.getSerializableExtra("actlist");
		listCount=extra.getIntExtra("listcount", 0);
		System.out.println("_433jsonValue:" + _433jsonValue);
		device_gid.setText(gid);
		adapter1 = new Device433TriggerAdapter(this, listTrigger);
		mListView.setAdapter(adapter1);
		// The rest of the setup, presenters included, runs only when Constants.listServer is
		// non-null. With a null list, title, fields, spinner and presenters stay unset.
		if (Constants.listServer != null) {
			Log.v("test", "------------------>listserver local---------->"
					+ Constants.listServer.toString());

			// dinfo becomes the first server device whose devno equals gid. If none matches, dinfo
			// stays a blank DeviceInfo, and its null user and password are what connectTo later
			// receives.
			for (int i = 0; i < Constants.listServer.size(); i++) {
				if (gid.equals(Constants.listServer.get(i).getDevno())) {
					dinfo = Constants.listServer.get(i);
					break;
				}
			}
			titleBar.setTitle(dinfo.getDevname());

			JSONObject json = JsonGenerator.castStringToJson(_433jsonValue);
			String leftflag=json.optString("leftflag");
			devicename.setText(json.optString("senname"));
			String type = json.optString("tcode");
			mEtVendorName.setText(json.optString("comname"));
			alarmView = findViewById(R.id.alarm_set);
			
			rl_setleftflag= findViewById(R.id.rl_setleftflag);
			tgbLeftFlag = (ToggleButton) findViewById(R.id.tgbtn_leftflag);
			// setChecked runs before checkListner is attached, so restoring the stored flag does
			// not send a request.
			if(leftflag!=null&&leftflag.equals("1")){
				tgbLeftFlag.setChecked(true);
			}
			presenter2 = new Device433Presenter(DeviceEdit433Activity.this,
					new PresnenterCallBack() {
				
				@Override
				public void onAcivityResult(Object[] result) {
					DialogUtil.dismissDialog();
					int resultint = (Integer) result[0];
					if (resultint == 1) {
						// A result of 1 flips the toggle back. The listener is detached first so
						// the revert does not send a second request.
						tgbLeftFlag.setOnCheckedChangeListener(null);
						tgbLeftFlag.setChecked(!tgbLeftFlag.isChecked());
						tgbLeftFlag.setOnCheckedChangeListener(checkListner);
					}else{
						// Any other result refreshes the gateway: it fetches the sensor list from
						// sen_info_lbs2 in the background and connects in DELOREDIT mode, and
						// onAuthorized then pushes strjson to the device.
						ConnectResultCode = DELOREDIT;
						String[] keys2 = { "gwdevno", "ua" };
						String[] values2 = { gid, Constants.USER_NAME };
						JSONObject json2 = JsonGenerator.getInstance().create(keys2, values2);
						Log.v(TAG, "json2=" + json2);
						final String postChar2 = new String(
								JsonGenerator.encode_decode.encode(json2.toString().trim()));
						final String url2 = Constants.ServerURL + "/sen_info_lbs2.php";
						MyThreadPool.getInstance().execute(new Runnable() {

							@Override
							public void run() {
								RC4_Base64_encode_decode encode_decode=new RC4_Base64_encode_decode();
								strjson = HttpUtil.getInstance().post(url2, postChar2);
								String decode=encode_decode.decode(strjson);
								// The reply is decoded, every literal "////" is removed, and the
								// text is re-encoded before it is stored in strjson.
								strjson=encode_decode.encode(decode.replaceAll("////", ""));
								connectTo(gid, dinfo.getDevuser(), dinfo.getDevpwd());
								
							}
						});

					}
				
				}
			});
			tgbLeftFlag.setOnCheckedChangeListener(checkListner);
			acode = json.optString("acode");
			device_code.setText(acode);
			tcode = json.optString("tcode");
			mEtTypeCode.setText(json.optString("tcode"));
			View socketView = findViewById(R.id.socketView);
			View alamView = findViewById(R.id.alamView);
			View footView=findViewById(R.id.foot_trigger);
			footView.setVisibility(View.GONE);
			owner = dinfo.getOwnerflag();
			initswipelistview();
			// Only the owner (ownerflag "1") keeps the add-trigger row and the name drop-down. The
			// swipe menu, left-behind row and edit controls are gated the same way further down.
			if (owner == null || !owner.equals("1")) {
				findViewById(R.id.addtrigger).setVisibility(View.GONE);
				findViewById(R.id.pulldown).setVisibility(View.GONE);
			}
			imgtype = (ImageView) findViewById(R.id.img_type);
			// The type code picks the icon and the visible controls. For 0x0a and 0x0b the
			// sensor's acode becomes inStr, the address used by the ACTION signal packet; other
			// types leave inStr unset.
			switch (type) {
			case "0x0a":
				inStr = acode;
				alarmView.setVisibility(View.GONE);
				footView.setVisibility(View.GONE);
				alamView.setVisibility(View.VISIBLE);
				findViewById(R.id.line1).setVisibility(View.VISIBLE);
				imgtype.setImageResource(R.drawable.ednet_sirene);
				break;
			case "0x0b":
				inStr = acode;
				alarmView.setVisibility(View.GONE);
				socketView.setVisibility(View.VISIBLE);
				findViewById(R.id.line1).setVisibility(View.VISIBLE);
				footView.setVisibility(View.GONE);
				imgtype.setImageResource(R.drawable.ednet_smaho);

				break;
			case "0x0c":
				alarmView.setVisibility(View.GONE);
				footView.setVisibility(View.GONE);
				findViewById(R.id.line1).setVisibility(View.GONE);
				imgtype.setImageResource(R.drawable.ednet_remote);
				break;
			case "0x01":
				imgtype.setImageResource(R.drawable.ednet_motion);
				if(owner != null && owner.equals("1") )
				{
					rl_setleftflag.setVisibility(View.VISIBLE);
				}
				break;
			case "0x06":
				imgtype.setImageResource(R.drawable.ednet_door);
				if(owner != null && owner.equals("1") )
				{
					rl_setleftflag.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}

			// pushflag "1", compared without regard to case, starts the switch on. Otherwise it
			// starts off. right_layout is shown for on and left_layout for off.
			isOpen = "1".equalsIgnoreCase(json.optString("pushflag")) ? true
					: false;
			senid = json.optString("senid");

			remberLayout = (RelativeLayout) findViewById(R.id.rember_layout);
			if (isOpen) {
				((RelativeLayout) findViewById(R.id.right_layout))
						.setVisibility(View.VISIBLE);

				((RelativeLayout) findViewById(R.id.left_layout))
						.setVisibility(View.GONE);
			} else {
				((RelativeLayout) findViewById(R.id.left_layout))
						.setVisibility(View.VISIBLE);

				((RelativeLayout) findViewById(R.id.right_layout))
						.setVisibility(View.GONE);
			}
			// Each tap flips isOpen and swaps the two layouts. The layout is disabled until
			// ClickRight turns editing on, and the new value is only sent when toEdit runs.
			remberLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					isOpen = !isOpen;

					if (isOpen) {
						((RelativeLayout) findViewById(R.id.right_layout))
								.setVisibility(View.VISIBLE);

						((RelativeLayout) findViewById(R.id.left_layout))
								.setVisibility(View.GONE);
					} else {
						((RelativeLayout) findViewById(R.id.left_layout))
								.setVisibility(View.VISIBLE);

						((RelativeLayout) findViewById(R.id.right_layout))
								.setVisibility(View.GONE);
					}

				}
			});

			// Snapshot of the values before any edit, taken for the rollback arrays. The toggle,
			// name and push flag can change later, but these copies do not.
			String name = devicename.getText().toString();
			String vendorName = mEtVendorName.getText().toString();
			String addressCode = json.optString("acode");
			String typeCode = mEtTypeCode.getText().toString();
			String pushflag = isOpen ? "1" : "0";


			rollbackDelValues[0] = Constants.USER_NAME;
			rollbackDelValues[1] = gid;
			rollbackDelValues[2] = vendorName;
			rollbackDelValues[3] = addressCode;
			rollbackDelValues[4] = typeCode;
			rollbackDelValues[5] = name;
			rollbackDelValues[6] = pushflag;

			rollbackEditValues[0] = Constants.USER_NAME;
			rollbackEditValues[1] = gid;
			rollbackEditValues[2] = senid;
			rollbackEditValues[3] = name;
			rollbackEditValues[4] = pushflag;

			// initData must run before the non-owner branch below because that branch uses
			// mSpinnerTypeCode, which initData assigns.
			initData();
			remberLayout.setEnabled(false);
			presenter = new Device433Presenter(DeviceEdit433Activity.this,
					DeviceEdit433Activity.this);
			if (owner != null && owner.equals("1") ) {
				titleBar.setRightIncon(0);
				findViewById(R.id.ok_to_add).setVisibility(View.VISIBLE);
			} else {
				mSpinnerTypeCode.setBackgroundResource(R.drawable.bg_edittext_linegray);
				device_code.setBackgroundResource(R.drawable.bg_edittext_linegray);
				devicename.setBackgroundResource(R.drawable.bg_edittext_linegray);
				mSpinnerTypeCode.setEnabled(false);
				device_code.setEnabled(false);
				devicename.setEnabled(false);
			 alarmView.setEnabled(false);	
			}
			// The status value comes from the "status" preferences keyed by gid, with -1 when no
			// entry exists.
			SharedPreferences preferences = getApplicationContext()
					.getSharedPreferences("status", Context.MODE_APPEND);
			status = preferences.getInt(gid, -1);
		}

	}
	/**
	 * Example: a decor height of 1920 with a visible bottom of 1920 gives 0, so false; a visible
	 * bottom of 1100 gives 820, so true.
	 */
	private boolean isSoftShowing() {  
        //获取当前屏幕的高度  
		int screenHeight = this.getWindow().getDecorView()  
                .getHeight();  
        //获取当前的可视区域  
        Rect rect = new Rect();  
        this.getWindow().getDecorView()  
                .getWindowVisibleDisplayFrame(rect);  
  
        //可视区域底部与屏幕高度不一致时认为软键盘已弹出  
        return screenHeight - rect.bottom != 0;  
        }

	private String[] getDefaultnames() {
		String [] devices = getResources().getStringArray(R.array.device433defaultname);
		return devices;
	}

	/**
	 * Copies the array in order into a new ArrayList for the ArrayAdapter. An empty array gives an
	 * empty list.
	 */
	private List<String> getStringArray(String [] arr) {
		List<String> list = new ArrayList<String>();
		for (String string : arr) {
			list.add(string);
		}
		return list;
	}


	/**
	 * Each call flips editting. Turning it on enables the name field and push switch and, for
	 * non-owners, hides delete. Turning it off disables them again and calls toEdit, so the second
	 * tap of the confirm button saves.
	 */
	@Override
	public void ClickRight() {
		editting = !editting;
		if (editting) {
			remberLayout.setEnabled(true);
			devicename.setEnabled(true);
			if (owner == null || !owner.equals("1")) {
				delBtn.setVisibility(View.GONE);
			}
			titleBar.setRightIncon(0);
			findViewById(R.id.ok_to_add).setVisibility(View.VISIBLE);
		} else {
			devicename.setEnabled(false);
			remberLayout.setEnabled(false);
			delBtn.setVisibility(View.GONE);
			findViewById(R.id.ok_to_add).setVisibility(View.GONE);

			toEdit();
		}
	}

	@Override
	public void ClickLeft() {
		finish();
	}

	private RelativeLayout remberLayout;

	/**
	 * Maps the last character of tcode to the number sent in the signal packet. Example: "0x0b"
	 * ends in 'b' and gives 1, "0x0c" gives 2, "0x0a" gives 3, and anything else keeps 1. tcode
	 * must be non-empty.
	 */
	public int getDeviceTypeIn(String tcode) {
		int i = 1;
		String device = tcode.substring(tcode.length() - 1, tcode.length());
		switch (device) {
		case "b":
			i = 1;
			break;
		case "c":
			i = 2;
			break;
		case "a":
			i = 3;
			break;

		default:
			break;
		}
		return i;
	}

	/**
	 * Builds the type spinner from the application's types433 JSON object. If that string does not
	 * parse, it returns early and leaves the spinner disabled with no adapter.
	 */
	private void initData() {
		mSpinnerTypeCode = (Spinner) findViewById(R.id.spinner_type_code);
		mSpinnerTypeCode.setEnabled(false);
		String types433 = ((GlnkApplication) getApplication()).getTypes433();

		if (types433 != null) {
			JSONObject typeJson = JsonGenerator.castStringToJson(types433);
			if (typeJson == null)
				return;
			JSONArray array = typeJson.names();
			if (array == null) array = new JSONArray();
			type433Keys = new String[array.length()];
			type433Values = new String[array.length()];
			int select = 0;
			try {
				for (int i = 0; i < array.length(); i++) {
					String key = array.get(i).toString();
					String value = typeJson.optString(key);
					type433Keys[i] = key;
					type433Values[i] = value;
					System.out.println("key:::" + key + "   value:::" + value);
					// Preselects the entry whose key equals the sensor's type code. Example: keys
					// ["0x01","0x06"] with tcode "0x06" give select = 1; with no match, index 0 is
					// used.
					if (key.equals(mEtTypeCode.getText().toString())) {
						select = i;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, type433Values);
			mSpinnerTypeCode.setAdapter(spinnerAdapter);
			mSpinnerTypeCode
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View view, int position, long id) {
							// Choosing an entry writes its key, not its label, back into the
							// type-code field.
							mEtTypeCode.setText(type433Keys[position]);
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
			mSpinnerTypeCode.setSelection(select);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A scan result only counts when it answers SCANQR_REQUEST with RESULT_OK, and its
		// scanresult extra replaces the code field.
		if (requestCode == SCANQR_REQUEST && resultCode == RESULT_OK) {
			String str = data.getStringExtra("scanresult");
			device_code.setText(str);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Stops and releases any open channel, so a connection does not outlive the screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.im_disarming).setOnClickListener(this);
		findViewById(R.id.im_armingon).setOnClickListener(this);
		findViewById(R.id.im_armingup).setOnClickListener(this);
		findViewById(R.id.im_socketon).setOnClickListener(this);
		findViewById(R.id.im_socketoff).setOnClickListener(this);
		findViewById(R.id.ok_to_add).setOnClickListener(this);
	}

	/**
	 * Each signal button first sets a 30 s timeout, shows a loader and switches to ACTION mode.
	 * Its action number becomes the last int of the signal packet: disarm 2, arm on 4, arm up 1,
	 * socket on 1, socket off 2.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_to_add:

		ClickRight();
			break;
		case R.id.im_disarming:
			handler.sendEmptyMessageDelayed(REQUE_TIMEOUT_TIME, REQUEST_TIMEOUT);
			DialogUtil.instance().showLoadingDialog(this, "");
			ConnectResultCode = ACTION;
			action = 2;

			starconnt();
			break;

		case R.id.im_armingon:
			handler.sendEmptyMessageDelayed(REQUE_TIMEOUT_TIME, REQUEST_TIMEOUT);
			DialogUtil.instance().showLoadingDialog(this, "");
			ConnectResultCode = ACTION;
			action = 4;
			starconnt();
			break;
		case R.id.im_armingup:
			handler.sendEmptyMessageDelayed(REQUE_TIMEOUT_TIME, REQUEST_TIMEOUT);
			DialogUtil.instance().showLoadingDialog(this, "");
			ConnectResultCode = ACTION;
			action = 1;
			starconnt();
			break;
		case R.id.im_socketon:
			handler.sendEmptyMessageDelayed(REQUE_TIMEOUT_TIME, REQUEST_TIMEOUT);
			DialogUtil.instance().showLoadingDialog(this, "");
			ConnectResultCode = ACTION;
			action = 1;
			starconnt();
			break;

		case R.id.im_socketoff:
			handler.sendEmptyMessageDelayed(REQUE_TIMEOUT_TIME, REQUEST_TIMEOUT);
			DialogUtil.instance().showLoadingDialog(this, "");
			ConnectResultCode = ACTION;
			action = 2;
			starconnt();
			break;
		// Adding a link needs three things in turn: fewer than 150 existing links, at least one
		// other sensor in mReData, and a status above 0.
		case R.id.ll_trigger:
			if(listCount>=150){
				showToast(R.string.device433triggerlimt);
				break;
			}
			if (mReData == null || mReData.size() == 0) {
				Toast.makeText(this, R.string.please_add_device_in,
						Toast.LENGTH_SHORT).show();
			} else if (status <= 0) {
				showToast(R.string.status_zero);
			} else {
				showCustomDialog();
			}
			break;

		// Opens the confirmation dialog, and its yes button runs toDel.
		case R.id.to_del:
			showCustomDialog(null,
					getResources().getString(R.string.dialog_delete_device),
					this);

		default:
			break;
		}

	}

	/**
	 * Each call queues REQUEST_OVERTIME, which after 10 s clears isConnecting. While isConnecting
	 * is true, new calls do not open a second connection.
	 */
	private void starconnt() {
		handler.sendEmptyMessageDelayed(REQUEST_OVERTIME, 10 * 1000);
		if (!isConnecting) {
			isConnecting = true;
			MyThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					connectTo(gid, dinfo.getDevuser(), dinfo.getDevpwd());
				}
			});
		}
	}

	private Dialog dialog;

	/**
	 * Builds the add-trigger dialog. info starts with outacode taken from this sensor's code
	 * field, and the remaining fields are filled only when yes passes validation.
	 */
	public void showCustomDialog() {
		info = new TriggerInfo();
		info.setOutacode(device_code.getText().toString());
		dialog = new Dialog(this, R.style.custom2dialog);
		View view = View.inflate(this,
				R.layout.activity_dialog_for_433_trigger, null);
		dialog.setContentView(view);

		initCustomView(dialog, view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Button yes = (Button) view.findViewById(R.id.bt_yes);

		Button no = (Button) view.findViewById(R.id.bt_no);

		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}

		});
		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both a device and an action must be chosen. The spinner listeners fill
				// triggerDevice and triggerAction and leave them empty while a placeholder is
				// selected.
				if (TextUtils.isEmpty(triggerAction)
						|| TextUtils.isEmpty(triggerDevice)) {
					Toast.makeText(DeviceEdit433Activity.this,
							R.string.please_select_a_device_or_action,
							Toast.LENGTH_SHORT).show();
				} else {
					ConnectResultCode = TRIGGER;
					info.setUa(Constants.USER_NAME);
					info.setGwdevno(gid);
					// getTime always runs and resets the wheel strings to "00", but its seconds
					// are only used when "later" is selected. Example: 00:01:30 becomes acttime
					// "90".
					time = getTime();
					info.setActtime(isDONOW ? "0" : time + "");
					info.setInacode(inacode);
					Gson gson = new Gson();

					// The Actkey parsed from actkeyStr goes into info. onAcivityResult later reads
					// the key from the field actkey, which the action spinner set to the same key.
					TriggerInfo.Actkey actkey = gson.fromJson(actkeyStr, TriggerInfo.Actkey.class);
					info.setActkey(actkey);
					info.setSenname(triggerDevice);
					info.setDoflag("1");
					// The selections are cleared before the duplicate check, so after a rejected
					// duplicate the next dialog also starts empty.
					triggerAction = "";
					triggerDevice = "";
					// A link counts as a duplicate when an existing one has the same target acode
					// (inacode) and the same action key. In that case nothing is sent and the
					// dialog closes.
					for (TriggerInfo triggerInfo : listTrigger) {
						if (triggerInfo != null
								&& triggerInfo.getInacode().equals(
										info.getInacode())
								&& triggerInfo.getActkey().key
										.equals(info.getActkey().key)) {
							Toast.makeText(DeviceEdit433Activity.this,
									R.string.please_do_not_repeat,
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							return;
						}
					}
					IfDelete = "1";
					DialogUtil.instance().showLoadingDialog(
							DeviceEdit433Activity.this, "");
					TRIGGERCONNTING = false;
					// After an earlier trigger connection failed in this screen, no new connection
					// is tried; only the status toast is shown.
					if (Disconnected) {
						showToast(R.string.status_zero);
					} else {
						handler.sendEmptyMessageDelayed(REQUE_TIMEOUT_TIME,
								REQUEST_TIMEOUT);
						starconnt();
					}
					dialog.dismiss();

				}

			}

		});
	}

	/**
	 * Formats a delay in seconds after the postpone text. Examples: 0 gives the immediate text, 59
	 * gives "59s", 120 gives "2m", 90 gives "1m30s", and 3725 gives "1h2m5s" (3725/3600 = 1,
	 * 125/60 = 2, 125%60 = 5).
	 */
	private String setTime(int time) {
		String string;
		if (time == 0) {
			string = getString(R.string.immediately);
		} else if (time < 60) {
			string = getString(R.string.postpone) + " " + time + "s";
		} else if (time < 3600) {
			if (time % 60 == 0) {
				string = getString(R.string.postpone) + " " + (time / 60)
						+ "m";
			} else {
				string = getString(R.string.postpone) + " " + (time / 60)
						+ "m" + time % 60 + "s";
			}
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.postpone) + " " + (time / 3600) + "h");
			if ((time % 3600) / 60 != 0) {
				sb.append((time % 3600) / 60 + "m");
			}
			if ((time % 3600) % 60 != 0) {
				sb.append((time % 3600) % 60 + "s");
			}
			string = sb.toString();
		}

		return string;
	}

	/**
	 * Reads the wheel strings and resets them to "00". Example: "01","02","05" gives 3600 + 120 +
	 * 5 = 3725 seconds.
	 */
	private int getTime() {

		int hour = Integer.parseInt(hourStr);
		int minute = Integer.parseInt(minuteStr);
		int second = Integer.parseInt(secondStr);
		
		
		hourStr = "00";
		minuteStr = "00";
		secondStr = "00";
		return hour * 60 * 60 + minute * 60 + second;
	}

	private String triggerAction;
	private String triggerDevice;
	ArrayList<String> list = new ArrayList<String>();
	private boolean isfrist;
	private String inacode;
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

	/**
	 * Sets up the dialog's radio buttons, time row and two spinners. Each spinner ends with a
	 * placeholder that starts selected and is ignored when chosen.
	 */
	public void initCustomView(Dialog dialog, View view) {
		View Viewtime = view.findViewById(R.id.ll_time);
		final TextView tvHour = (TextView) view.findViewById(R.id.tv_hour);
		final TextView tvMin = (TextView) view.findViewById(R.id.tv_min);
		final TextView tvSec = (TextView) view.findViewById(R.id.tv_sec);

		Viewtime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isDONOW) {
					setTimePicker(tvHour, tvMin, tvSec);
				}
			}
		});

		final RadioButton rb1 = (RadioButton) view.findViewById(R.id.rb1);
		final RadioButton rb2 = (RadioButton) view.findViewById(R.id.rb2);
		onCheckedChangeListener = new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (rb1.isChecked()) {
					isDONOW = true;
				} else {
					isDONOW = false;
				}
			}
		};
		rb1.setOnCheckedChangeListener(onCheckedChangeListener);
		rb2.setOnCheckedChangeListener(onCheckedChangeListener);

		final Spinner sp1 = (Spinner) view.findViewById(R.id.trigger_spinner1);
		final Spinner sp2 = (Spinner) view.findViewById(R.id.trigger_spinner2);
		listDevice = new ArrayList<String>();

		// Device entries come from each sensor's senname in mReData, so position i matches
		// mReData.get(i) for every non-placeholder row.
		for (String s : mReData) {
			try {
				JSONObject jsobj = new JSONObject(s);
				String senname = jsobj.optString("senname");
				listDevice.add(senname);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		listDevice.add(getString(R.string.select_device433_trigger));

		// Until a device is chosen, the action list holds two placeholder copies. Picking the
		// first one matches the placeholder text and clears triggerAction.
		listAction = new ArrayList<String>();
		listAction.add(getString(R.string.please_select_device433_trigger));
		listAction.add(getString(R.string.please_select_device433_trigger));
		TriggerSetAdapter adapter1 = new TriggerSetAdapter(this, listDevice);
		TriggerSetAdapter adapter2 = new TriggerSetAdapter(this, listAction);
		sp1.setAdapter(adapter1);
		sp2.setAdapter(adapter2);
		sp1.setSelection(listDevice.size() - 1);
		sp2.setSelection(listAction.size() - 1);

		sp1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Choosing a device stores its tcode and acode. A 0x0a device gets the actions
				// [alarm, placeholder]; any other device gets [turn on, turn off, placeholder].
				if (position != listDevice.size() - 1) {
					String s = mReData.get(position);

					try {
						JSONObject jsobj = new JSONObject(s);
						intcode = jsobj.optString("tcode");
						inacode = jsobj.optString("acode");
						if (intcode.equals("0x0a")) {
							listAction.clear();
							listAction.add(getString(R.string.alarm_));
							listAction.add(getString(R.string.select_action));
							TriggerSetAdapter adapter2 = new TriggerSetAdapter(
									DeviceEdit433Activity.this, listAction);
							sp2.setAdapter(adapter2);
							sp2.setSelection(listAction.size() - 1);

						} else {
							listAction.clear();
							listAction.add(getString(R.string.turn_on));
							listAction.add(getString(R.string.turn_off));
							listAction.add(getString(R.string.select_action));
							TriggerSetAdapter adapter2 = new TriggerSetAdapter(
									DeviceEdit433Activity.this, listAction);
							sp2.setAdapter(adapter2);
							sp2.setSelection(listAction.size() - 1);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					triggerDevice = listDevice.get(position);
					triggerAction = "";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		sp2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The chosen action is stored as JSON in actkeyStr with its key: alarm gives
				// "0x04", turn on gives "0x01", and any other non-placeholder action on a non-0x0a
				// device gives "0x02".
				if (position != listAction.size() - 1) {
					triggerAction = listAction.get(position);
					if (triggerAction
							.equals(getString(R.string.please_select_device433_trigger))) {
						triggerAction = "";
					} else {
						if (intcode.equals("0x0a")) {
							if (triggerAction
									.equals(getString(R.string.alarm_))) {
								Gson gson = new Gson();
								actkey = new TriggerInfo.Actkey();
								actkey.name = triggerAction;
								actkey.key = "0x04";
								actkeyStr = gson.toJson(actkey);
							}
						} else {
							
							if (triggerAction.equals(getString(R.string.turn_on))) {
								Gson gson = new Gson();
								actkey = new TriggerInfo.Actkey();
								actkey.name = triggerAction;
								actkey.key = "0x01";
								actkeyStr = gson.toJson(actkey);
							} else {
								Gson gson = new Gson();
								
								actkey = new TriggerInfo.Actkey();
								actkey.name = triggerAction;
								actkey.key = "0x02";
								actkeyStr = gson.toJson(actkey);
								
							}
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	private void runDely(final Spinner sp2){
		new Thread(){
			public void run() {
				try {
					sleep(500);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							sp2.setSelection(listAction.size()-1);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		};
	}
	
	

	/**
	 * Turns an action key into the int for the linkage packet: "0x01" gives 1, "0x02" gives 2, and
	 * "0x04" or any other key gives 4.
	 */
	private int getKeyInt(String key) {
		int i = 4;
		switch (key) {
		case "0x01":
			i = 1;
			break;
		case "0x02":
			i = 2;
			break;
		case "0x04":
			i = 4;
			break;

		default:
			break;
		}
		return i;
	}

	/**
	 * The wheels open at the values already shown in the dialog's hour, minute and second labels.
	 * Only yes copies the wheel strings back to those labels, and the strings stay set until
	 * getTime reads them.
	 */
	public void setTimePicker(final TextView tvhour, final TextView tvmin,
			final TextView tvsec) {
		String houtstr = tvhour.getText().toString();
		String minstr = tvmin.getText().toString();
		String secstr = tvsec.getText().toString();
		int hourItem = 0;
		int minuteItem = 0;
		int secondItem = 0;
		if (!TextUtils.isEmpty(houtstr)) {
			hourItem = subTimeValue(houtstr);
			minuteItem = subTimeValue(minstr);
			secondItem = subTimeValue(secstr);
		}

		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(this);

		final View view1 = getLayoutInflater().inflate(R.layout.item_timepicker,
				null);
		Dialog dialog1 = new Dialog(this, R.style.custom2dialog);
		dialog1.setContentView(view1);

		final WheelView hourWheel = (WheelView) view1
				.findViewById(R.id.hour_wheel);
		final WheelView minuteWheel = (WheelView) view1
				.findViewById(R.id.minute_wheel);
		final WheelView secondWheel = (WheelView) view1
				.findViewById(R.id.second_wheel);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The hour wheel's text size scales with screen width. Example: 1080 px × 26 / 480 = 58
		// (58.5 truncated).
		int relWith = dm.widthPixels * 26 / 480;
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
		hourWheel.setCurrentItem(hourItem);
		minuteWheel.setCurrentItem(minuteItem);
		secondWheel.setCurrentItem(secondItem);

		builder.setView(view1);
		dialog1.show();
		DisplayMetrics dmm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dmm);
		// The picker dialog takes the screen width divided by 1.2. Example: 1080 px gives 900 px.
		int width = (int) (dmm.widthPixels / 1.2);
		WindowManager.LayoutParams params = dialog1.getWindow()
				.getAttributes();
		params.x = 0;
		params.y = 0;
		params.width = width;
		dialog1.getWindow().setAttributes(params);
		Button yesButton = (Button) view1.findViewById(R.id.yes);
		Button noButton = (Button) view1.findViewById(R.id.no);

		final Dialog topDialog = dialog1;

		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				topDialog.dismiss();
				tvhour.setText(hourStr);
				tvmin.setText(minuteStr);
				tvsec.setText(secondStr);
			}
		});
		noButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				topDialog.dismiss();
			}
		});

	}

	/**
	 * Two-digit strings written by the wheel listeners and read, then reset, by getTime.
	 */
	private String hourStr = "00";
	private String minuteStr = "00";
	private String secondStr = "00";

	/**
	 * Returns "00" to "59", with values under 10 padded by a leading zero, for the minute and
	 * second wheels.
	 */
	private String[] creatData() {
		String[] data = new String[60];
		for (int i = 0; i < 60; i++) {
			data[i] = i < 10 ? 0 + "" + i : i + "";
		}
		return data;
	}

	/**
	 * Turns a two-digit label back into a wheel index. Example: "07" starts with '0', so only "7"
	 * is parsed and gives 7; "10" has its 0 at index 1 and is parsed whole as 10; "00" gives 0.
	 */
	public int subTimeValue(String timeValue) {
		int value = 0;
		int position = timeValue.indexOf("0");
		if (position == 0) {
			timeValue = timeValue.substring(1, 2);

			value = Integer.parseInt(timeValue);
		} else {
			value = Integer.parseInt(timeValue);
		}

		return value;
	}

	/**
	 * Returns "00" to "99" for the hour wheel, so a delay can be up to 99 hours.
	 */
	private String[] creatDataHour() {
		String[] data = new String[100];
		for (int i = 0; i < 100; i++) {
			data[i] = i < 10 ? 0 + "" + i : i + "";
		}
		return data;
	}

	/**
	 * Posts the delete to sen_devdel and branches on errCode. For the owner, success also fetches
	 * the sensor list into strjson and connects in DELOREDIT mode so the gateway gets the new
	 * list. Unlike the edit path, this reply is stored as received, without the decode, strip and
	 * re-encode step.
	 */
	private void toDel() {
		ConnectResultCode = DELOREDIT;
		nowAction = "toDel";
		handler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
		String[] keys = { "gwdevno", "ua", "senid" };
		String[] values = { gid, Constants.USER_NAME, senid };

		JSONObject json = JsonGenerator.getInstance().create(keys, values);
		String postChar = new String(JsonGenerator.encode_decode.encode(json
				.toString().trim()));
		String url = Constants.ServerURL + "/sen_devdel.php";

		String result = HttpUtil.getInstance().post(url, postChar);
		MessageInfo info = JsonGenerator.getInstance().device_edit_response(
				result);
		boolean succuess = false;
		switch (info.getErrCode()) {
		case "1":
			succuess = true;
			if (owner != null && owner.equals("1") ) {
				String[] keys2 = { "gwdevno", "ua" };
				String[] values2 = { gid, Constants.USER_NAME };
				JSONObject json2 = JsonGenerator.getInstance().create(keys2,
						values2);
				String postChar2 = new String(
						JsonGenerator.encode_decode.encode(json2.toString()
								.trim()));
				String url2 = Constants.ServerURL + "/sen_info_lbs2.php";
				result = HttpUtil.getInstance().post(url2, postChar2);
				strjson = result;
				connectTo(gid, dinfo.getDevuser(), dinfo.getDevpwd());
			} else {
				// A non-owner has no gateway to update, so success ends the screen at once.
				handler.sendEmptyMessage(HANDLER_DEL_SUCCESS);
				finish();
			}
			 
			break;
		case "2":
			Toast.makeText(this, R.string.delete_device_fail, Toast.LENGTH_SHORT)
					.show();
			break;
		case "4":
			Toast.makeText(this, R.string.device_not_exist,
					Toast.LENGTH_SHORT).show();
			break;
		case "6":
			Toast.makeText(this, R.string.already_add,
					Toast.LENGTH_SHORT).show();
			break;
		case "7":
			Toast.makeText(this, R.string.notgateway,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, R.string.delete_device_fail_other,
					Toast.LENGTH_SHORT).show();
		}
		// On failure the progress dialog is hidden here. On success the gateway reply or the
		// disconnect callback hides it later.
		if (!succuess) {
			handler.sendEmptyMessage(HANDLER_HIDE_PROGRESS);
		}
	}

	/**
	 * True for one or more hex digits in either case. Example: "1aF" gives true, "" gives false.
	 */
	public static boolean isHexNumberRex(String str) {
		String validate = "(?i)[0-9a-f]+";
		return str.matches(validate);
	}

	/**
	 * The pattern also accepts the empty string, so "" gives true and "12a" gives false.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * True when the text contains at least one of the listed ASCII or full-width punctuation
	 * marks. Null or empty text gives false.
	 */
	public static boolean isMatches(String mobiles) {
		boolean flag = false;
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		if (TextUtils.isEmpty(mobiles))
			return flag;
		Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(mobiles);
		flag = m.find();
		return flag;
	}

	/**
	 * The name must be non-empty after trim and at most 20 characters. Then name and push flag go
	 * to sen_devedit in an AsyncTask, and the server reply is handled on the main thread.
	 */
	private void toEdit() {
		ConnectResultCode = DELOREDIT;
		nowAction = "toEdit";
		String name = devicename.getText().toString().trim();
		String pushflag = isOpen ? "1" : "0";

		if (name.isEmpty()) {
			String errorInfo = getResources().getString(R.string.error_name_null);
			Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
		} else if (name.length() > 20) {
			showToast(R.string.devicenametolong);
		}else {
			handler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
			// This local gid, read from the gid field, hides the field of the same name for the
			// rest of the method, the posts in onPostExecute included.
			String gid = device_gid.getText().toString().trim();
			String[] keys = { "ua", "gwdevno", "senid", "senname", "pushflag" };
			String[] values = { Constants.USER_NAME, gid, senid, name, pushflag };
			JSONObject json = JsonGenerator.getInstance().create(keys, values);
			String postChar = new String(
					JsonGenerator.encode_decode.encode(json.toString().trim()));
			String url = Constants.ServerURL + "/sen_devedit.php";

			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String url = params[0];
					String info = HttpUtil.getInstance().post(url, params[1]);
					return info;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
					Log.v(TAG, encode_decode.decode(result));
					MessageInfo info = JsonGenerator.getInstance()
							.device_edit_response(result);
					boolean succuess = false;
					// On errCode "1" the owner path repeats the list push used by delete. Other
					// codes show their own toast and hide the progress dialog without rolling
					// back.
					switch (info.getErrCode()) {
					case "1":
						succuess = true;
						if (owner != null && owner.equals("1")) {
							String[] keys2 = { "gwdevno", "ua" };
							String[] values2 = { gid, Constants.USER_NAME };
							JSONObject json2 = JsonGenerator.getInstance().create(
									keys2, values2);
							Log.v(TAG, "json2=" + json2);
							final String postChar2 = new String(
									JsonGenerator.encode_decode.encode(json2.toString()
											.trim()));
							final String url2 = Constants.ServerURL
									+ "/sen_info_lbs2.php";

							MyThreadPool.getInstance().execute(new Runnable() {

								@Override
								public void run() {
									RC4_Base64_encode_decode encode_decode=new RC4_Base64_encode_decode();
									strjson = HttpUtil.getInstance()
											.post(url2, postChar2);
									String decode=encode_decode.decode(strjson);
									strjson=encode_decode.encode(decode.replaceAll("////", ""));
									connectTo(gid, dinfo.getDevuser(),
											dinfo.getDevpwd());
									
								}
							});
						} else {
							handler.sendEmptyMessage(HANDLER_DEL_SUCCESS);
							finish();
						}
						break;
					case "2":
						Toast.makeText(DeviceEdit433Activity.this,
								R.string.edit_device_fail, Toast.LENGTH_SHORT).show();
						break;
					case "4":
						Toast.makeText(DeviceEdit433Activity.this,
								R.string.device_not_exist, Toast.LENGTH_SHORT).show();
						break;
					case "6":
						Toast.makeText(DeviceEdit433Activity.this,
								R.string.already_add, Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(DeviceEdit433Activity.this,
								R.string.edit_device_fail_other,
								Toast.LENGTH_SHORT).show();
					}
					if (!succuess) {
						handler.sendEmptyMessage(HANDLER_HIDE_PROGRESS);
					}
				}
			}.execute(url, postChar);
		}

	}

	/**
	 * Adds a device under the name in the name field. Without a login it checks the local database
	 * for the same name or gid, saves, reloads Constants.listServer and opens MainActivity. With a
	 * login it checks the name against listServer and registers the device in the background.
	 */
	public void postServer( String gid,
			String deviceaccount, String devicepswd) {
		String name = devicename.getText().toString();
		if (name != null && !name.equals("")) {
			if (!GlnkApplication.HAS_LOGIN) {
				DbUtils utils = DbUtils.create(getApplicationContext());

				try {
					DeviceInfo info_name = utils.findFirst(Selector
							.from(DeviceInfo.class).where("devname", "=", name));
					if (info_name != null) {
						Toast.makeText(this, R.string.device_name_same,
								Toast.LENGTH_SHORT).show();
						// The DbUtils handle is closed on both early returns. The save path closes
						// it in its finally block.
						utils.close();
						return;
					} else {
						DeviceInfo info = utils.findFirst(Selector
								.from(DeviceInfo.class).where("devno", "=", gid));
						if (info != null) {
							Toast.makeText(this, R.string.already_add,
									Toast.LENGTH_SHORT).show();
							utils.close();
							return;
						}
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
					utils.save(deviceInfo);
					Constants.listServer = utils.findAll(DeviceInfo.class);
					GlnkClient.getInstance().addGID(gid);
					Intent intent = new Intent(DeviceEdit433Activity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				} catch (DbException e) {
					e.printStackTrace();
				} finally {
					utils.close();
				}
				return;
			}

			// 与服务器交互
			if (Constants.listServer != null
					&& Constants.listServer.size() > 0) {
				for (int i = 0; i < Constants.listServer.size(); i++) {
					if (Constants.listServer.get(i).getDevname()
							.equals(name)) {
						Toast.makeText(DeviceEdit433Activity.this,
								R.string.device_name_same, Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
			}
			// The progress dialog is shown before the background add starts, and
			// returnCodeResolve.deviceadd receives handler for its results.
			handler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
			MyThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					returnCodeResolve.deviceadd(DeviceEdit433Activity.this,
							Constants.userName, gid, name,
							deviceaccount, devicepswd, "1",handler);
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), R.string.name_null_toast,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Confirmation dialog for deleting the sensor. The title line appears only when title is
	 * non-null, and yes runs toDel before closing the dialog.
	 */
	public void showCustomDialog(String title, String msg,
			final Activity activity) {
		View view = View.inflate(activity, R.layout.custom2_dialog, null);
		TextView textview = (TextView) view.findViewById(R.id.textview);
		textview.setText(msg);
		if (title != null) {
			TextView textview_title = (TextView) view.findViewById(R.id.title);
			textview_title.setText(title);
			view.findViewById(R.id.title).setVisibility(View.VISIBLE);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		mCustomDialog = new Dialog(activity, R.style.custom2dialog);
		mCustomDialog.setContentView(view);
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.show();
		View yes = view.findViewById(R.id.yes);
		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toDel();
				mCustomDialog.dismiss();
			}
		});
		View no = view.findViewById(R.id.no);
		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		});
	}

	public void dismissCustomDialog() {
		if (mCustomDialog != null) {
			mCustomDialog.dismiss();
		}
	}

	/**
	 * Any existing channel is stopped and released first, so each connect replaces the previous
	 * channel and a late callback from it cannot reach the new source.
	 */
	private void connectTo(String gid, String user, String passwd) {
		System.out.println("connect: " + gid);
		if (settingChannel != null) {
			settingChannel.stop();
			settingChannel.release();
			settingChannel = null;
		}
		settingSource = new MySettingDataSource();
		settingChannel = new GlnkChannel(settingSource);
		settingChannel.setMetaData(gid, user, passwd, 0, 3, 0);
		settingChannel.setModeChangeable(false);
		settingChannel.start();
	}

	/**
	 * Clears isConnecting together with releasing the channel, so the next starconnt opens a fresh
	 * connection.
	 */
	private void stop() {
		isConnecting = false;
		if (settingChannel != null) {
			settingChannel.stop();
			settingChannel.release();
			settingChannel = null;
		}
	}

	/**
	 * Handles trigger-link results. A result of 1 only closes the dialog. Any other result sends
	 * the linkage packet over the authorized channel, unless an earlier trigger connection failed,
	 * and resultint is kept for the SETLINKAGERSP handler.
	 */
	@Override
	public void onAcivityResult(Object[] result) {
		resultint = (Integer) result[0];
		
		if (resultint == 1) {
			if (dialog != null) {
				dialog.dismiss();
			}
		} else if (!Disconnected) {
			if (settingChannel != null) {
				settingChannel.sendData(TLV_T_SETLINKAGEREQ, get433Byte(
						info.getOutacode(), info.getInacode(),
						getKeyInt(actkey.key), time, Integer.valueOf(IfDelete)));
			}
		} else {
			showToast(R.string.status_zero);
		}
	}

	/**
	 * Channel message types. The two REQ values are sent with sendData, and onIOCtrl checks for
	 * the two RSP values.
	 */
	private static final int TLV_T_SEND433SIGNALREQ = 1212;
	private static final int TLV_T_SEND433SIGNALRSP = 1213;
	private static final int TLV_T_SETLINKAGEREQ = 1214;
	private static final int TLV_T_SETLINKAGERSP = 1215;

	/**
	 * Signal packet: a 20-wide address field from char2bytes, then the device-type int, then the
	 * key int. Each int is reversed by transArra before it is written.
	 */
	public byte[] get433Byte(String AddrCode, int DeviceType, int DeiveKey) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil util = new MyUtil();
		byte[] deTypes = util.char2bytes(AddrCode, 20);
		byte[] op = util.int2bytes(DeiveKey);
		byte[] opB = transArra(op);
		byte[] dep = util.int2bytes(DeviceType);
		byte[] dep2 = transArra(dep);
		try {
			dos.write(deTypes);
			dos.write(dep2);
			dos.write(opB);
			dos.close();
			baos.close();
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
		}
		byte[] data = baos.toByteArray();
		return data;
	}

	/**
	 * Linkage packet in write order: source code (20-wide), target code (20-wide), action key,
	 * delay in seconds, add/delete flag. Each int is reversed by transArra.
	 */
	public byte[] get433Byte(String LinkageFrom, String LinkageTo,
			int DeiveKey, int delaytime, int IfDelete) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		MyUtil util = new MyUtil();
		byte[] deLink = util.char2bytes(LinkageFrom, 20);
		byte[] deLink2 = util.char2bytes(LinkageTo, 20);
		byte[] deK = util.int2bytes(DeiveKey);
		byte[] dek = transArra(deK);
		byte[] dt = util.int2bytes(delaytime);
		byte[] dtB = transArra(dt);
		byte[] dl = util.int2bytes(IfDelete);
		byte[] dlB = transArra(dl);
		try {
			dos.write(deLink);
			dos.write(deLink2);
			dos.write(dek);
			dos.write(dtB);
			dos.write(dlB);
			dos.close();
			baos.close();
		} catch (Exception e) {
			Log.v(TAG, e.getMessage());
		}
		byte[] data = baos.toByteArray();
		return data;

	}

	/**
	 * Returns a new array with the bytes in reverse order. Example: {1,2,3,4} gives {4,3,2,1}. The
	 * input is left unchanged.
	 */
	public byte[] transArra(byte[] data) {
		byte[] b = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			b[i] = data[(data.length - 1) - i];
		}
		return b;
	}



	/**
	 * Receives the channel callbacks. Each one checks ConnectResultCode to decide what to send
	 * once authorized and how to report a drop.
	 */
	class MySettingDataSource extends DataSourceListener2 {
		final static int TLV_T_CODE_REQ = 1016;

		@Override
		public void onConnecting() {
			String s = "onConnecting";
			System.out.println(s);
		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			String s = "\nonConnected:\n mode: " + mode + ", ip: " + ip + ", port: " + port;

			System.out.println(s);
		}

		/**
		 * Any drop first cancels the pending 30 s timeout. DELOREDIT reports that the server part
		 * succeeded and finishes the screen. TRIGGER only marks the gateway as offline if
		 * authorization never happened. ACTION shows the offline toast.
		 */
		@Override
		public void onDisconnected(int errcode) {
			handler.removeMessages(REQUE_TIMEOUT_TIME);
			Log.e(TAG, "onDisconnected errcode==" + errcode);
			switch (ConnectResultCode) {
			case DELOREDIT:
				DialogUtil.dismissDialog();
				handler.sendEmptyMessage(HANDLER_HIDE_PROGRESS);
				isConnecting = false;
				handler.sendEmptyMessage(HANDKLER_DEVICE_DISCONNECT);
				break;
			case TRIGGER:
				isConnecting = false;
				// Disconnected and status 0 make later trigger attempts stop at a toast until the
				// screen is reopened.
				if (!TRIGGERCONNTING) {
					Disconnected = true;
					DeviceEdit433Activity.this.handler
							.sendEmptyMessage(CONNTINGFAIL);
					status = 0;
				}
				if(dialog!=null){
					dialog.dismiss();
				}
				break;
			case ACTION:
				DialogUtil.dismissDialog();
				handler.sendEmptyMessage(HANDLER_HIDE_PROGRESS);
				isConnecting = false;

				Toast.makeText(DeviceEdit433Activity.this,
						getString(R.string.status_zero), Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}

		@Override
		public void onReConnecting() {

		}

		@Override
		public void onPermision(int result) {
		}

		@Override
		public void onDataRate(int bytesPerSec) {

		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
		}

		/**
		 * Runs only on result 1. DELOREDIT sends strjson with a '\0' terminator and restarts the
		 * timeout. TRIGGER hands over to the presenter through the handler. ACTION sends the
		 * signal packet built from inStr, tcode and action.
		 */
		@Override
		public void onAuthorized(int result) {
			Log.e(TAG, "onAuthorized result==" + result);
			if (result == 1) {
				switch (ConnectResultCode) {
				case DELOREDIT:
					settingChannel.sendData(TLV_T_CODE_REQ, (strjson + '\0')
							.getBytes());
					handler.sendEmptyMessageDelayed(REQUE_TIMEOUT_TIME,
							REQUEST_TIMEOUT);
					break;
				case TRIGGER:
					TRIGGERCONNTING = true;
					// REQUEST_CONNTING_SUC has the same value, 12, as CONNTINGSUCCESS, so the
					// handler processes it in that case and calls presenter.send433Link.
					handler.sendEmptyMessage(REQUEST_CONNTING_SUC);

					break;
				case ACTION:
					settingChannel.sendData(TLV_T_SEND433SIGNALREQ, get433Byte(
							inStr, getDeviceTypeIn(tcode), action));
					

					break;

				default:
					break;
				}
			}

		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {
			System.out.println("\nonModeChanged:\n" + " mode: " + mode + ", ip: "
					+ ip + ", port: " + port);
		}

		/**
		 * Every reply hides progress and cancels the timeout. The first two bytes are read as a
		 * little-endian short rs; example: bytes {0x01,0x00} give rs 1. data must hold at least
		 * two bytes.
		 */
		@Override
		public void onIOCtrl(int type, byte[] data) {
			handler.sendEmptyMessage(HANDLER_HIDE_PROGRESS);
			handler.removeMessages(REQUE_TIMEOUT_TIME);
			ByteBuffer bb = ByteBuffer.wrap(data);

			bb.order(ByteOrder.LITTLE_ENDIAN);
			short rs = bb.getShort();
			String s = "\nonIOCtrl, type:" + type + ":::::rs:" + rs;
			System.out.println(s);
			// A 1017 reply with rs 1 ends the delete or edit flow with a success toast. Any other
			// rs falls through to the rollback below.
			if (type == 1017) {
				DialogUtil.dismissDialog();
				if (rs == 1) {
					handler.sendEmptyMessage(HANDLER_DEL_SUCCESS);
					finish();
					return;
				}
			} else if (type == TLV_T_SETLINKAGERSP) {
				// The linkage reply returns early so it never triggers a rollback. rs is not
				// consulted here; the list change follows resultint: 0 appends info, 2 removes the
				// row at position.
				isConnecting = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showToast(R.string.result_buy_suc);
						stop();
						DialogUtil.dismissDialog();

						if (resultint == 0) {
							listTrigger.add(info);
							adapter1.notifyDataSetChanged();
							dialog.dismiss();
						} else if (resultint == 2) {
							if(position < listTrigger.size())			
								listTrigger.remove(position);
							adapter1.notifyDataSetChanged();
						}
					}
				});
				return;
			} else if (type == TLV_T_SEND433SIGNALRSP) {

				DialogUtil.dismissDialog();
				if (rs == 1) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showToast(R.string.successful);
							stop();
						}
					});

				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showToast(R.string.operate_fail);
							stop();
						}
					});
				}
			}
			// Reached by a 1017 reply whose rs is not 1, by a signal reply, and by any unknown
			// type. The rollback runs at most once and only undoes a delete or edit recorded in
			// nowAction.
			isConnecting = false;
			handler.sendEmptyMessage(HANDLER_ROLLBACK);
			
		}
	}

	private void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Re-creates the deleted sensor by posting the values captured in onCreate to sen_devadd.
	 * Success and failure each show a toast and end the screen through the handler.
	 */
	public void toAdd() {
		ConnectResultCode = DELOREDIT;
		nowAction = "toAdd";
		handler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);

		JSONObject json = JsonGenerator.getInstance().create(rollbackDelKeys,
				rollbackDelValues);

		String postChar = new String(JsonGenerator.encode_decode.encode(json
				.toString().trim()));
		String url = Constants.ServerURL + "/sen_devadd.php";

		String result = HttpUtil.getInstance().post(url, postChar);
		System.out.println(result);
		MessageInfo info = JsonGenerator.getInstance().device_edit_response(
				result);
		boolean succuess = false;
		switch (info.getErrCode()) {
		case "1":
			succuess = true;
			break;
		case "2":
			Toast.makeText(this, R.string.add_device_fail, Toast.LENGTH_SHORT)
					.show();
			break;
		case "4":
			Toast.makeText(this, R.string.device_not_exist,
					Toast.LENGTH_SHORT).show();
			break;
		case "6":
			Toast.makeText(this, R.string.already_add,
					Toast.LENGTH_SHORT).show();
			break;
		case "7":
			Toast.makeText(this, R.string.notgateway,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, R.string.add_device_fail_other,
					Toast.LENGTH_SHORT).show();
		}
		if (succuess) {
			handler.sendEmptyMessage(HANDLER_ROLLBACK_SUCCESS);
		} else {
			handler.sendEmptyMessage(HANDLER_ROLLBACK_FAIL);
		}

	}

	/**
	 * Restores the original name and push flag through sen_devedit, and then ends the screen on
	 * both success and failure.
	 */
	private void toEditRollback() {
		nowAction = "toEditRollback";
		handler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);

		JSONObject json = JsonGenerator.getInstance().create(rollbackEditKeys,
				rollbackEditValues);
		String postChar = new String(JsonGenerator.encode_decode.encode(json
				.toString().trim()));

		String url = Constants.ServerURL + "/sen_devedit.php";
		String result = HttpUtil.getInstance().post(url, postChar);
		System.out.println(result);
		MessageInfo info = JsonGenerator.getInstance().device_edit_response(
				result);
		boolean succuess = false;
		switch (info.getErrCode()) {
		case "1":
			succuess = true;
			break;
		case "2":
			Toast.makeText(this, R.string.edit_device_fail,
					Toast.LENGTH_SHORT).show();
			break;
		case "4":
			Toast.makeText(this, R.string.device_not_exist,
					Toast.LENGTH_SHORT).show();
			break;
		case "6":
			Toast.makeText(this, R.string.already_add,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, R.string.edit_device_fail_other,
					Toast.LENGTH_SHORT).show();
		}
		if (succuess) {
			handler.sendEmptyMessage(HANDLER_ROLLBACK_SUCCESS);
		} else {
			handler.sendEmptyMessage(HANDLER_ROLLBACK_FAIL);
		}
	}
	
	/**
	 * Converts dp to pixels with the display density. Example: 80 dp at density 2.0 gives 160 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * Only the owner gets the swipe delete button. Deleting reuses the trigger flow with doflag
	 * "0", IfDelete "0" and the stored delay (0 when acttime is empty).
	 */
	public void initswipelistview() {

		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						DeviceEdit433Activity.this);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				deleteItem.setIcon(R.drawable.ic_delete);
				deleteItem.setWidth(dp2px(80));
				deleteItem.setTitle(R.string.delete);
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};
		// set creator
		if (owner != null && owner.equals("1")) {
			mListView.setMenuCreator(creator);
			mListView
					.setOnMenuItemClickListener(new OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(int position,
								SwipeMenu menu, int index) {
							switch (index) {
							case 0:
								if (status <= 0) {
									showToast(R.string.status_zero);
								} else {
									// Saves the row for the SETLINKAGERSP handler, and copies the
									// row's actkey and delay into the fields onAcivityResult reads
									// when it builds the packet.
									DeviceEdit433Activity.this.position = position;
									info = listTrigger.get(position);
									info.setDoflag("0");
									info.setUa(Constants.USER_NAME);
									info.setGwdevno(gid);
									actkey =  info.getActkey();
									if (info.getActtime() == null
											|| TextUtils.isEmpty(info.getActtime())) {
										time = 0;
									} else {
										time = Integer
												.valueOf(info.getActtime());
									}
									ConnectResultCode = TRIGGER;
									IfDelete = "0";
									DialogUtil.instance().showLoadingDialog(
											DeviceEdit433Activity.this, "");
									TRIGGERCONNTING = false;
									if (Disconnected) {
										showToast(R.string.status_zero);
									} else {
										handler.sendEmptyMessageDelayed(
												REQUE_TIMEOUT_TIME,
												REQUEST_TIMEOUT);
										starconnt();
									}
								}
								break;
							default:
								break;
							}
							return false;
						}
					});
		}

	}

	/**
	 * Picks the undo for the last server change: a delete is undone by re-adding, and an edit by
	 * restoring the old values. Any other nowAction does nothing.
	 */
	private void rollbackOperation() {
		if (nowAction.equals("toDel")) {
			toAdd();
		} else if (nowAction.equals("toEdit")) {
			toEditRollback();
		}
	}

	/**
	 * Shows listTrigger directly, not a copy, so adding or removing entries followed by
	 * notifyDataSetChanged updates the rows.
	 */
	class Device433TriggerAdapter extends BaseAdapter {

		Context mContext;
		List<TriggerInfo> mList;

		public Device433TriggerAdapter(Context context, List<TriggerInfo> list) {
			mContext = context;
			mList = list;

		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_433device_trigger_action, null);
				holder = new ViewHolder(convertView);
			} 
			// The ViewHolder constructor stores itself as the view's tag, so getTag returns a
			// holder for both new and recycled rows.
			holder = (ViewHolder) convertView.getTag();
			
			TriggerInfo triggerInfo = mList.get(position);
			Gson gson = new Gson();
			TriggerInfo.Actkey actkey = triggerInfo.getActkey();
			if (actkey != null && actkey.name != null) {
			holder.tvaction.setText(actkey.name);
			}
		
			holder.tvtype.setText(triggerInfo.getSenname());
			if (triggerInfo.getActtime() != null) {
				// acttime is a count of seconds, and setTime turns it into text; for example "90"
				// shows as the postpone text plus " 1m30s".
				holder.tvdotime.setText(setTime(Integer.parseInt(triggerInfo
						.getActtime())));
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvtype;
			TextView tvdotime;

			TextView tvaction;
			

			public ViewHolder(View view) {
				tvtype = (TextView) view
						.findViewById(R.id.tv_trigger_device_type);
				tvdotime = (TextView) view
						.findViewById(R.id.tv_trigger_actiontime);
				tvaction = (TextView) view
						.findViewById(R.id.tv_trigger_action);
				
				view.setTag(this);
			}

		}
	}

	/**
	 * Request code that onActivityResult matches for a scanned code.
	 */
	public final int SCANQR_REQUEST = 99;
	public final int SEARCH_REQUEST = 98;
	ArrayList<String> listDevice;
	private ArrayList<String> listAction;
	private String tcode;
	private String intcode;
	private ImageView imgtype;
	private int action;
	private String inStr;
	private int listCount;

	/**
	 * TIMEOUT and REQUE_TIMEOUT_TIME share 10, and CONNTINGSUCCESS and REQUEST_CONNTING_SUC share
	 * 12, so the handler switch cannot tell the members of each pair apart.
	 */
	public final int TIMEOUT = 10;
	public final int CONNTINGSUCCESS = 12;
	/**连接失败*/
	public final int CONNTINGFAIL = 13;

	private final int HANDLER_SHOW_PROGRESS = 0;
	private final int HANDLER_HIDE_PROGRESS = 1;
	private final int HANDLER_EDIT_FAIL = 2;
	private final int HANDLER_DEL_SUCCESS = 3;
	private final int HANDLER_ROLLBACK = 4;
	private final int HANDLER_ROLLBACK_SUCCESS = 5;
	private final int HANDLER_ROLLBACK_FAIL = 6;
	private final int HANDLER_WRONGUSERPASS = 7;
	private final int HANDKLER_DEVICE_DISCONNECT = 8;
	/**
	 * REQUE_TIMEOUT_TIME fires 30 s (REQUEST_TIMEOUT) after a request unless a reply, a drop or
	 * HANDLER_HIDE_PROGRESS removes it. REQUEST_OVERTIME fires 10 s after starconnt.
	 */
	private final int REQUE_TIMEOUT_TIME = 10;
	private final int REQUEST_OVERTIME = 20;
	private final int REQUEST_CONNTING_SUC = 12;
	private final int REQUEST_TIMEOUT = 30 * 1000;

	/**
	 * Set to "toDel" or "toEdit" by the server operations and read by the toast and rollback
	 * branches. The signal and trigger flows leave it unchanged.
	 */
	String nowAction = "";
	/**
	 * Created on the thread that builds the activity, so the channel callbacks' messages are
	 * handled there, in order.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_SHOW_PROGRESS:
				DialogUtil.instance().dismissDialog();
				DialogUtil.instance().showLoadingDialog(
						DeviceEdit433Activity.this, R.string.commiting);
				DialogUtil.instance().showDialog();
				break;
			case HANDLER_HIDE_PROGRESS:
				handler.removeMessages(REQUE_TIMEOUT_TIME);
				DialogUtil.dismissDialog();
				break;
			case HANDLER_EDIT_FAIL:
				if (nowAction.equals("toDel")) {
					Toast.makeText(DeviceEdit433Activity.this,
							R.string.delete_device_fail, Toast.LENGTH_SHORT)
							.show();
				} else if (nowAction.equals("toEdit")) {
					Toast.makeText(DeviceEdit433Activity.this,
							R.string.edit_device_fail, Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case HANDLER_DEL_SUCCESS:
				if (nowAction.equals("toDel")) {
					Toast.makeText(DeviceEdit433Activity.this,
							R.string.delete_device_success, Toast.LENGTH_SHORT)
							.show();
				} else if (nowAction.equals("toEdit")) {
					Toast.makeText(DeviceEdit433Activity.this,
							R.string.edit_device_success, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// HAVEROLLBACK makes this branch start a rollback at most once per screen, even when
			// several failure replies arrive.
			case HANDLER_ROLLBACK:
				if (!HAVEROLLBACK) {

					if (nowAction.equals("toDel")) {
						Toast.makeText(DeviceEdit433Activity.this,
								R.string.nowdelrollback, Toast.LENGTH_SHORT)
								.show();
					} else if (nowAction.equals("toEdit")) {
						Toast.makeText(DeviceEdit433Activity.this,
								R.string.noweditrollback, Toast.LENGTH_SHORT)
								.show();
					}
					HAVEROLLBACK = true;
					rollbackOperation();
				}
				break;
			case HANDLER_ROLLBACK_SUCCESS:
				Toast.makeText(DeviceEdit433Activity.this,
						R.string.nowrollbacksuc, Toast.LENGTH_LONG).show();
				finish();
				break;
			case HANDLER_ROLLBACK_FAIL:
				Toast.makeText(DeviceEdit433Activity.this,
						R.string.nowrollbackfail, Toast.LENGTH_LONG).show();
				finish();
				break;
			// A wrong user or password is handled as a failed gateway step, so it also requests
			// the rollback.
			case HANDLER_WRONGUSERPASS:
				handler.sendEmptyMessage(HANDLER_ROLLBACK);
				Toast.makeText(DeviceEdit433Activity.this,
						R.string.wronguserpass, Toast.LENGTH_LONG).show();
				break;
			// Reached when the channel drops in DELOREDIT mode. The server change stays, the user
			// is told, and the screen closes.
			case HANDKLER_DEVICE_DISCONNECT:
				if (nowAction.equals("toDel")) {
					Toast.makeText(DeviceEdit433Activity.this,
							R.string.successbutdevdisconnect,
							Toast.LENGTH_SHORT).show();
				} else if (nowAction.equals("toEdit")) {
					Toast.makeText(DeviceEdit433Activity.this,
							R.string.successbutdevdisconnect,
							Toast.LENGTH_SHORT).show();
				}
				finish();
				break;
			case REQUE_TIMEOUT_TIME:// 请求超时
				// This branch calls rollbackOperation directly without checking or setting
				// HAVEROLLBACK.
				DialogUtil.dismissDialog();
				Toast.makeText(DeviceEdit433Activity.this,
						R.string.operatetimeout_device, Toast.LENGTH_LONG)
						.show();
				rollbackOperation();
				break;
			// Clears isConnecting only; a connection still in progress keeps running.
			case REQUEST_OVERTIME:
				isConnecting = false;
				break;
			case CONNTINGFAIL:
				showToast(R.string.status_zero);
				DialogUtil.dismissDialog();
				break;
			// Starts the trigger link request through the presenter; true marks a delete, taken
			// from IfDelete "0".
			case CONNTINGSUCCESS:
				presenter.send433Link(info, IfDelete.equals("0") ? true : false);
				break;
			case 999:

				Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;

			}
		};
	};

	/**
	 * Set once the first HANDLER_ROLLBACK starts its undo, so later rollback messages are ignored.
	 */
	private boolean HAVEROLLBACK = false;


	private MySettingDataSource settingSource = null;

	/**
	 * The one open device channel. connectTo replaces it and stop releases it; both also clear the
	 * reference.
	 */
	private GlnkChannel settingChannel = null;
	}
