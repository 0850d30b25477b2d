package com.pritevo.anycam.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.AdapterAddAp;
import com.pritevo.anycam.activity.device.DeviceAddActivity;
import com.pritevo.anycam.activity.device.DeviceEditActivity;
import com.pritevo.anycam.activity.device.LockPasswordUpActivity;
import com.pritevo.anycam.activity.device.TLV_V_WifiConfigRequest;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator_setting;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.image.BitMapLruCacheHelper;
import com.pritevo.anycam.image.FileCacheUtils;
import com.pritevo.anycam.utils.BroadCastAction;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogAllCueUtils.onNegativeListener;
import com.pritevo.anycam.utils.DialogAllCueUtils.onPositiveListener;
import com.pritevo.anycam.utils.DialogAllCueUtils.onSureListener;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ProcessLetterUtis;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.WifiAdmin;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

@SuppressLint("ValidFragment")
@SuppressWarnings("deprecation")
public class FragmentListview extends Fragment implements OnLanSearchListener {

	static {
		System.loadLibrary("voiceRecog");
	}
	
	private static final String TAG = "FragmentListview";

	private static final String KEY_CONTENT = "TestFragment:Content";
	private static final int MSG_VOICE_STATE = 0x0F;
	private static final int UPPER_LIMMIT = 4;
	private String mContent = "Camera";
	private MylistAdapter mAdapter;
	private String deveiceType = "-1";
	private ArrayList<Integer> statuslist = new ArrayList<Integer>();
	private HashMap<String, String> mGidStatus = new HashMap<String, String>();;
	private HashMap<String, String> mGidPics = new HashMap<String, String>();;
	@SuppressWarnings("unused")
	private Context context;
	private SwipeMenuListView mListView;
	private EditText passwor_ET;
	public String gid;
	private static final int SLEEP_TIME = 20000;
	private String ssid;
	private String password;
	private int cycleNum = 1;
	private VoicePlayer player;
	private int count = 0;
	private static final int DELSUC = 17;
	private static final int OVER_TIME = 13;
	private static final int REFACTORY = 16;
	private VoiceRecognizer recognizer;
	private Dialog ssidDialog;
	private final int UPDATE_STATE_FLAG = 30;

	private Spinner ssid_SP;

	private DeviceInfo info;
	private View isAdd;
	private DeviceInfo deviceInfo;
	private int delayTime;
	private Timer timer;
	private List<String> wifiStrList = new ArrayList<String>();
	private String netSSID;
	private String apSSID;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(getActivity()==null||getActivity().isDestroyed()){
				return;
			}
			switch (msg.what) {
			case 0:
				DialogUtil.dismissDialog();
				String errocode = (String) msg.obj;
				if(errocode==null){
					Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				if (errocode.equals("1")) {
					Toast.makeText(getActivity(), R.string.delete_device_success, Toast.LENGTH_SHORT).show();
					mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deveiceType));
				}
				break;
			case 3:

				addDeivce((MessageInfo) msg.obj);
				pswisdef();

				break;
			case 4:

				showFail((Integer) msg.obj);

				break;

			case 6:

				lanSearcher();
				break;
			case 1: {

				Map<String, String> map = (Map<String, String>) msg.obj;
				String gid = map.get("gid");
				String erroCode = map.get("errocode");
				if(erroCode==null){
					Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				switch (erroCode) {
				case "1":
					if (info.getOwnerflag().equals("1")) {
						try {
							if (Integer.valueOf(mGidStatus.get(gid)) > 0) {
								handler.sendEmptyMessageDelayed(REFACTORY, 20000);
								connectTo(info.getDevno(), info.getDevuser(),
										info.getDevpwd());
							} else {
								handler.sendEmptyMessage(REFACTORY);
							}	
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							handler.sendEmptyMessage(REFACTORY);
						}
					} else {
						handler.sendEmptyMessage(DELSUC);
						return;
					}
					break;
				case "4":
					DialogUtil.instance();
					DialogUtil.dismissDialog();
					Toast.makeText(getActivity(),R.string.device_not_exist, Toast.LENGTH_SHORT).show();
					break;
				case "2":
					DialogUtil.instance();
					DialogUtil.dismissDialog();
					Toast.makeText(getActivity(),R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
					return;
				default:
					DialogUtil.instance();
					DialogUtil.dismissDialog();
					Toast.makeText(getActivity(),R.string.delete_device_fail_other, Toast.LENGTH_SHORT).show();
					return;
				}
				boolean sdCardExist = Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED);
				if (sdCardExist) {
					String filePath = Environment.getExternalStorageDirectory() + "/jaldezo/lastpicture";
					File dir = new File(filePath);
					if (dir == null || !dir.exists() || !dir.isDirectory()){
						break;
					}
					if (dir.isDirectory()) {
						File[] childFiles = dir.listFiles();
						if ((childFiles == null) || (childFiles.length <= 0)) {
							break;
						}
						for (int i = 0; i < childFiles.length; i++) {
							if (childFiles[i].getName().equals(gid + ".jpg")) {
								Log.v(TAG, childFiles[i].getPath());
								BitMapLruCacheHelper.getInstance().removeBitmapFromMenCache(childFiles[i].getPath().replaceAll("[^\\w]", ""));
								FileCacheUtils fileCacheUtils = new FileCacheUtils(getActivity());
								fileCacheUtils.removeFromSDCard(childFiles[i].getPath().replaceAll("[^\\w]", ""));
							}
						}
					}
				}
				break;
			}
			case REFACTORY:
				deleteSuccess(false);
				stop();
				showConnectingFailDialog();
				break;
			case DELSUC:
				stop();
				deleteSuccess(true);
				((MainActivity) getActivity()).deleteSeverviceDevices(info.getDevno());
				break;
			case OVER_TIME:
				if (recognizer != null) {
					recognizer.stop();
				}
				((MainActivity) getActivity()).deviceadd.setVisibility(View.VISIBLE);
				cycleNum = UPPER_LIMMIT;
				DialogUtil.dismissDialog();
				showAlertrDialog("", R.string.cue_dialog,R.string.wave_overtime,false);
				break;
			case MSG_VOICE_STATE:
				if (count <= 0) {
					if (recognizer != null) {
						recognizer.stop();
					}
					count++;
					((MainActivity) getActivity()).deviceadd.setVisibility(View.VISIBLE);
					page3.setVisibility(View.GONE);
					page1.setVisibility(View.VISIBLE);
					passwor_ET.setText("");
					gid = (String) msg.obj;
					DialogUtil.dismissDialog();
					showAlertrDialog(gid,R.string.cue_dialog,R.string.wave_config,true);
				}
				break;
			case CONNECTDELAYE:
				showToast(getString(R.string.overtime_conn_device));
				DialogUtil.dismissDialog();
				wifichange = true;
				break;
			case WIFI_CONNECT:
				String ssid = (String) msg.obj;
				connectAPWiFiIsEncryt(ssid);
				break;
			case UPDATE_STATE_FLAG:
				if (null == mAdapter) {
					mAdapter = new MylistAdapter(statuslist,
							ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deveiceType), getActivity()
									.getApplicationContext(), path, picname);
					mListView.setAdapter(mAdapter);
				}
				mAdapter.updateRealStatus(mGidStatus);
				break;
			case LANDSEARCHDELAYE:
				showToast(getString(R.string.overtime_conn_lan));
				DialogUtil.dismissDialog();
				break;
			case SENDORDERDELAYE:
				delayeShow = new DialogAllCueUtils(getActivity(), getString(R.string.overtime_sendorder), new onSureListener() {
							
							@Override
							public void showDialogSure(Dialog dialog) {
								dialog.dismiss();
								
							}
						});
				delayeShow.showDialog();
                page1.setVisibility(View.VISIBLE);
				page2.setVisibility(View.GONE);
				page3.setVisibility(View.GONE);
				DialogUtil.dismissDialog();
				break;
			case SEARCH_NOT_DEVICE:
				Toast.makeText(getActivity(), getActivity().getString(R.string.can_not_search_device), Toast.LENGTH_SHORT).show();
				break;
			case SHOWSSID:
				showSSIdDialog(wifiList);
				break;
			case SUCCESS_RESULT:
				Log.v(TAG, "successful");
				((MainActivity) getActivity()).deviceadd.setVisibility(View.VISIBLE);
				DialogUtil.dismissDialog();
				DialogAllCueUtils dialog=new DialogAllCueUtils(getActivity(), getString(R.string.send_order_success), new onSureListener() {
					
					@Override
					public void showDialogSure(Dialog dialog) {
						dialog.dismiss();
						page1.setVisibility(View.VISIBLE);
						page2.setVisibility(View.GONE);
						page3.setVisibility(View.GONE);
						if(!gidHaveAdded(gid)){
							Intent it = new Intent(getActivity(), DeviceAddActivity.class);
							it.putExtra("gidadd", gid);
							it.putExtra("isConfig", true);
							getActivity().startActivity(it);
							Log.v(TAG, "2");
						}
						String capabilities = "";
						for(ScanResult result:wifiSSIdList){
							if(result.SSID.equals(checkSSID)){
								capabilities = result.capabilities;
							}
						}
						int Type = 0;
						if(capabilities.toUpperCase().contains("WPA")){
							Type = 3;
						}else{
							Type = 2;
						}
						final int authType = Type;
						MyThreadPool.getInstance().execute(new Runnable() {
							
							@Override
							public void run() {
								stop();
								if(wifiConfiguration!=null){
									wifiAdmin.addNetwork(wifiConfiguration);
								}else{
									wifiAdmin.Connect(checkSSID, password, authType);
								}
							}
						});
					}
				});
				dialog.showDialog();
				break;
			case LANDSEARCH_RESULT:
				List<String> list = (List<String>) msg.obj;
				showCustomDialog(list);
				break;
			case BROADCAST_RESULT:
				if(isAlreadyConnected){
					DialogUtil.dismissDialog();
					if (page2.getVisibility() == View.VISIBLE) {
						page2.setVisibility(View.GONE);
						page3.setVisibility(View.VISIBLE);
						setLandSercher();
						handler.removeMessages(CONNECTDELAYE);
					}
				}
				break;
			case 7:
				Seachfinsh = true;
				DialogUtil.dismissDialog();
				new DialogAllCueUtils(getActivity(), getString(R.string.seachgidovertime), new onSureListener() {
					
					@Override
					public void showDialogSure(Dialog dialog) {
						dialog.dismiss();
						ReturnMainPage.getInstance().killAllActivity();
					}
				}).showDialog(); 
				break;
			default:
				break;
			}
		}

	};
	@SuppressWarnings("unused")
	private WifiConfiguration wifiConfiguration;
	private String checkSSID;
	private boolean wifichange;
	private DialogAllCueUtils delayeShow;
	private DialogAllCueUtils mydialog;
	final int CONNECTDELAYE = 100;
	final int LANDSEARCHDELAYE = 21;
	final int SENDORDERDELAYE = 22;
	private boolean Seachfinsh;
	final int SEARCH_NOT_DEVICE = 20;
	final int SHOWSSID = 26;
	final int SUCCESS_RESULT = 27;
	final int LANDSEARCH_RESULT = 28;
	final int BROADCAST_RESULT = 29;
	final int TIME = 40000;
	final int WIFI_CONNECT = 12;
	private boolean isAlreadyConnected;
	
	
	
	public void showCustomDialog(List<String> list){
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), 
					R.layout.simple_spinner, list);
			ssid_SP.setAdapter(adapter);
			ssid_SP.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view,
						int position, long id) {
						checkSSID = list.get(position);
						List<WifiConfiguration> configuration = wifiAdmin.getConfiguration();
						for(WifiConfiguration config:configuration){
							if(config.SSID.equals(netSSID)){
								wifiConfiguration = config;
								break;
							}
						}
					}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
						
				}
			});
			
	}
	
	
	public void setLandSercher(){
		ArrayList<String> list = new ArrayList<>();
		for(ScanResult sResult:wifiSSIdList){
			if(!ssidContainsDevice(sResult.SSID)&&!sResult.SSID.trim().equals("")){
				list.add(sResult.SSID);
			}
		}
		if(!ssidContainsDevice(netSSID)){
			String mynetSSID = netSSID.substring(1, netSSID.length()-1);
			list.remove(mynetSSID);
			if(!ssidContainsDevice(mynetSSID)&&!mynetSSID.trim().equals("")){
				list.add(0, mynetSSID);
			}
		}else{
			list.remove(netSSID);
			if(!ssidContainsDevice(netSSID)&&!netSSID.trim().equals("")){
				list.add(0, netSSID);
			}
		}
		DialogUtil.dismissDialog();
		Message msg = new Message();
		msg.what = LANDSEARCH_RESULT;
		msg.obj = list;
		handler.sendMessage(msg);
	}
	
	public void showConnectingFailDialog(){
		DialogAllCueUtils dUtils = new DialogAllCueUtils(getActivity(), getString(R.string.showdevicerestartfail), new onSureListener() {
			
			@Override
			public void showDialogSure(Dialog dialog) {
				dialog.dismiss();
			}
		});
		dUtils.setContentTextCenter();
		dUtils.setCancelable(false);
		dUtils.setCanceledOnTouchOutside(false);
		dUtils.showDialog();
	}
	
	private GlnkChannel channel;
	
	private void connectTo(final String gid, final String user,
			final String passwd) {
		myDataSoureListener = new MyDataSourcListener();
		channel = new GlnkChannel(myDataSoureListener);
		channel.setMetaData(gid, user, passwd, 0, 3, 0);
		channel.start();
		

	}
	
	private MyDataSourcListener myDataSoureListener;
	
	private void connectTo(final String gid){

		Log.v("DeviceAddApActivity", gid);
		
		MyDataSourcListener2 myDataSoureListener = new MyDataSourcListener2();
		channel = new GlnkChannel(myDataSoureListener);
		channel.setMetaData(gid, " ", " ", 0, 3,
				0);
		channel.setAuthMode(0);
		channel.start();

	}


	private void stop(){
		if(channel != null) {
			channel.stop();
			channel.release();
			channel = null;
		}
	}

	class MyDataSourcListener extends DataSourceListener2 {

		@Override
		public void onIOCtrl(int type, byte[] data) {
			super.onIOCtrl(type, data);
			handler.sendEmptyMessage(DELSUC);
			handler.removeMessages(REFACTORY);
		}

        public void onRecvDevRecVersion(int devType, int devVersion){

        }

		@Override
		public void onAuthorized(final int result) {
			super.onAuthorized(result);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					channel.sendData(1048, JsonGenerator_setting.getInstance().getVideoPhotoJson(info.getDevno(), "1048").getBytes());	
				}
			 }).start();
		}

		@Override
		public void onPermision(int permission) {

		}

		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);
			Log.v("boshu", "出错");
			handler.removeMessages(REFACTORY);
			handler.sendEmptyMessage(REFACTORY);
		}

		
	}
	
	class MyDataSourcListener2 extends DataSourceListener2{

		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);
			Log.v("aaa", "onDistconnected");
		}
		
		@Override
		public void onAuthorized(int result) {
			super.onAuthorized(result);
			Log.v("FragmentListview", "已经登陆");
			
		}
		
		@Override
		public void onPermision(int permission) {
			
		}
		
		@Override
		public void onConnected(int mode, String ip, int port) {
			super.onConnected(mode, ip, port);
			MyThreadPool.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						byte[] b = getByte(gid, checkSSID, password);
						channel.sendData(0x01B3, b);
					} catch (IOException e) {
						e.printStackTrace();
						Log.v("ApActivity", "erro");
					}
				}
			});
		}
		@Override
		public void onIOCtrl(int type, byte[] data) {
			super.onIOCtrl(type, data);
			Log.v("FragmentListview", "返回type="+type+"    result="+new String(data));
			if((type==436)&&!RESULTSUCCESSFLAG){
				RESULTSUCCESSFLAG = true;
				handler.removeMessages(SENDORDERDELAYE);
			    handler.sendEmptyMessageDelayed(SUCCESS_RESULT,10000);
			}
		}

	}


	private LanSearchIndep lanSearcher;
	private boolean RESULTSUCCESSFLAG;
	private int searchCount;
	private CheckBox mCbEye;
	private String lastssid;
	
	public byte[] getByte(String name_, String ssid_, String passwd_)
			throws IOException {
		TLV_V_WifiConfigRequest req = new TLV_V_WifiConfigRequest();
		int len;
		byte[] temp = name_.getBytes();
		if (temp.length >= (31))
			len = 31;
		else
			len = temp.length;
		for (int i = 0; i < len; ++i)
			req.name[i] = temp[i];
		req.name[len] = 0;

		temp = ssid_.getBytes();
		if (temp.length >= (127))
			len = 127;
		else
			len = temp.length;
		for (int i = 0; i < len; ++i)
			req.ssid[i] = temp[i];
		req.ssid[len] = 0;

		temp = passwd_.getBytes();
		if (temp.length >= (31))
			len = 31;
		else
			len = temp.length;
		for (int i = 0; i < len; ++i)
			req.password[i] = temp[i];
		req.password[len] = 0;

		return req.serialize();

	}
	
	private WifiAdmin wifiAdmin;
	// 扫描出的网络连接列表
	private List<ScanResult> wifiList;
	private List<ScanResult> wifiSSIdList;
	
	private void wifichangeRun(){
		MyThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				while(!wifichange){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					String currentSSID = wifiAdmin.getCurrentSSID(getActivity());
					if(currentSSID.equals(lastssid)){
						continue;
					}else{
						if(ssidContainsDevice(currentSSID)){
							handler.sendEmptyMessage(BROADCAST_RESULT);
						}
						break;
					}
				}
			}
		});
	}
	
	public void connectAPWiFiIsEncryt(String mSSID){
		wifichange = false;
		lastssid = wifiAdmin.getSSID();
		wifichangeRun();
		Log.v(TAG, "-----------------type="+wifiAdmin.isEncryt(mSSID));
		if(wifiAdmin.isEncryt(mSSID)==1){
			connectApWiFi(mSSID, "", 1);
		}
		if(wifiAdmin.isEncryt(mSSID)==2||wifiAdmin.isEncryt(mSSID)==3){
			connectApWiFi(mSSID, sub_String(mSSID), wifiAdmin.isEncryt(mSSID));
		}
	}
	
	

	private wifiBroadcast broadcast;

	private void connectApWiFi(final String ssid, final String password, final int type) {
			DialogUtil.instance().showLoadingDialog(getActivity(),
					getString(R.string.connect_device));
			DialogUtil.instance().showDialog();
			MyThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					wifiAdmin.Connect(ssid, password, type);
					isAlreadyConnected = true;
				}
			});
			handler.sendEmptyMessageDelayed(CONNECTDELAYE, TIME);
	}

	private void deleteSuccess(boolean isTos) {
		DialogUtil.instance();
		DialogUtil.dismissDialog();
		DbUtils utils = DbUtils.create(context.getApplicationContext());
		try {
			utils.delete(DeviceInfo.class,
					WhereBuilder.b("devno", "=", info.getDevno()));
			Constants.listServer = utils.findAll(DeviceInfo.class);
			if(isAdd!=null){
				if (Constants.listServer.size() == 0) {
					isAdd.setVisibility(View.VISIBLE);
				} else {
					isAdd.setVisibility(View.GONE);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			utils.close();
		}
		if(isTos){
			Toast.makeText(getActivity(), R.string.delete_device_success,
					Toast.LENGTH_SHORT).show();
		}
		mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deveiceType));
	}

	private void showFail(int resId) {
		DialogUtil.dismissDialog();
		if (resId == R.string.add_device_fail_other) {

			new DialogAllCueUtils(getActivity(), getString(resId) + ","
					+ getString(R.string.getpswd_fail),
					new onPositiveListener() {

						@Override
						public void showDialogPositive(Dialog dialog) {
							postServer(gid, "admin", "admin");
							dialog.dismiss();
						}
					}, new onNegativeListener() {

						@Override
						public void showDialogNegative(Dialog dialog) {
							dialog.dismiss();
						}
					}).showDialog();
		} else {
			Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
		}
	}

	private void addDeivce(MessageInfo info) {
		DbUtils utils = DbUtils.create(getActivity()
				.getApplicationContext());
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setDevno(this.deviceInfo.getDevno());
		deviceInfo.setDevname(this.deviceInfo.getDevno());
		deviceInfo.setDevuser(this.deviceInfo.getDevuser());
		deviceInfo.setDevpwd(this.deviceInfo.getDevpwd());
		String gateWayFlag = "0";
		if (this.deviceInfo.getDevno().toLowerCase().contains("gw")) {
			gateWayFlag = "1";
		}
		deviceInfo.setGwflag(gateWayFlag);
		deviceInfo.setOwnerflag("1");
		deviceInfo.setChanums("1");
		deviceInfo.setPushflag("0");
		deviceInfo.setOpenflag("0");
		deviceInfo.setOpenDelay("1");
		deviceInfo.setGidtype("1");
		deviceInfo.setDid((String) info.getBean1());
		deviceInfo.setComid((String) info.getBean2());

		try {
			utils.save(deviceInfo);
			GlnkClient.getInstance().addGID(this.deviceInfo.getDevno());
			if (Constants.listServer == null) {
				Constants.listServer = new ArrayList<DeviceInfo>();
			}
			Constants.listServer.add(deviceInfo);
			Intent intent = new Intent("com.pritevo.anycam.addvice");
			intent.putExtra("gid", deviceInfo.getDevno());
			getActivity().sendBroadcast(intent);
		} catch (DbException e) {
			e.printStackTrace();
			return;
		} finally {
			utils.close();
		}
	}

	private void pswisdef() {
		timer.cancel();
		DialogUtil.instance().showDialog();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				DialogUtil.dismissDialog();
				Toast.makeText(getActivity(), R.string.add_device_success, Toast.LENGTH_SHORT).show();
				new DialogAllCueUtils(getActivity(), getResources().getString(R.string.change_default_pass_work),
						new onPositiveListener() {
					@Override
					public void showDialogPositive(Dialog dialog) {
						dialog.dismiss();
						List<DeviceInfo> listdevice = ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, "1");
						DeviceInfo device = findDeviceFromGid(deviceInfo.getDevno(), listdevice);
						if(null != device){
							Intent intent = new Intent(getActivity(), LockPasswordUpActivity.class);
							intent.putExtra("gid", device.getDevno());
							intent.putExtra("isconfig", true);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(null != mAdapter){
										List<DeviceInfo> deviceInfos = ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,
												deveiceType);
										if (deviceInfos != null) {
											if (deviceInfos.size() == 0) {
												isAdd.setVisibility(View.VISIBLE);
											} else {
												isAdd.setVisibility(View.GONE);
											}
										} else {
											isAdd.setVisibility(View.VISIBLE);
										}
										mAdapter.updatelist(deviceInfos);
										mAdapter.updateRealStatus(mGidStatus);
										mAdapter.updatepic(path, picname);
									}
								}
							}, 1000);
						}
					}
				}, new onNegativeListener() {

					@Override
					public void showDialogNegative(Dialog dialog) {
						dialog.dismiss();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (null != mAdapter) {
									List<DeviceInfo> deviceInfos = ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,
									deveiceType);
									if (deviceInfos != null) {
										if (deviceInfos.size() == 0) {
											isAdd.setVisibility(View.VISIBLE);
										} else {
											isAdd.setVisibility(View.GONE);
										}
									} else {
										isAdd.setVisibility(View.VISIBLE);
									}
									mAdapter.updatelist(deviceInfos);
									mAdapter.updateRealStatus(mGidStatus);
									mAdapter.updatepic(path, picname);
								}
							}
						}, 1000);
					}
				}, getString(R.string.sure), getString(R.string.skip)).showDialog();
			}
		}, delayTime * 1000);
	}

	private DeviceInfo findDeviceFromGid(String devno, List<DeviceInfo> listdevice) {
		for(DeviceInfo info:listdevice){
			if(devno.equals(info.getDevno())){
				return info;
			}
		}
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		if (broadcast != null && getActivity() != null) {
			getActivity().unregisterReceiver(broadcast);
			broadcast = null;
		}
	}

	 public void postServer(final String gid, final String deviceaccount,
	 final String devicepswd) {
	 DialogUtil.instance().showLoadingDialog(getActivity(), "");
	 if (timer != null) {
	 timer.cancel();
	 }
	 timer = new Timer();
	 delayTime = 10;
	 timer.schedule(new TimerTask() {
	 @Override
	 public void run() {
	 delayTime--;
	 if (delayTime == 0) {
	 timer.cancel();
	 }
	 }
	 }, 1000, 1000);
	
	
	
	 if (Constants.listServer != null && Constants.listServer.size() > 0) {
	 for (int i = 0; i < Constants.listServer.size(); i++) {
	 if (Constants.listServer.get(i).getDevname().equals(gid)) {
	 Toast.makeText(getActivity(), R.string.device_name_same,
	 Toast.LENGTH_SHORT).show();
	 return;
	 }
	 }
	 }
	 DeviceInfo deviceInfo = new DeviceInfo();
	 deviceInfo.setDevno(gid);
	 deviceInfo.setDevname(gid);
	 deviceInfo.setDevuser(deviceaccount);
	 deviceInfo.setDevpwd(devicepswd);
	 this.deviceInfo = deviceInfo;
	 MyThreadPool.getInstance().execute(new Runnable() {
	 @Override
	 public void run() {
     returnCodeResolve.deviceadd((MainActivity)getActivity(), Constants.userName,gid, gid, 
     deviceaccount, devicepswd, "1", handler);
	 }
	 });
	 }

	public FragmentListview() {

	}

	@SuppressLint("ValidFragment")
	public FragmentListview(Context context) {

	}

	@SuppressLint("ValidFragment")
	public FragmentListview(String content, Context context) {
		mContent = content;
		this.context = context;
	}
	
	private void showAlertrDialog(final String gid, int title, int message, final boolean type){
		if(mydialog==null||!mydialog.getDialog().isShowing()){
			mydialog = new DialogAllCueUtils(getActivity(), getString(title), getResources().getString(message), new onSureListener() {
				@Override
				public void showDialogSure(Dialog dialog) {
					dialog.dismiss();
					mydialog = null;
					if(type){
						FragmentListview.this.gid = gid;
						boolean flag = gidHaveAdded(gid);
						if(!flag){
							MyThreadPool.getInstance().execute(new Runnable() {
								
								@Override
								public void run() {
									GlnkClient gClient = GlnkClient.getInstance();
									gClient.addGID(gid);
								}
							});
							DialogUtil.instance().showLoadingDialog(getActivity(), "");
							lanSearcher = new LanSearchIndep(getActivity(),FragmentListview.this);
							searchCount = 0;
							handler.sendEmptyMessageDelayed(7,90000);
							Seachfinsh = false;
							lanSearcher();
						}
  					}else{
  						page1.setVisibility(View.VISIBLE);
   						page2.setVisibility(View.GONE);
   						page3.setVisibility(View.GONE);
  					}
				}
			});
			mydialog.showDialog();
		}
	}
	
	private void registerBroadCast(){
		if (broadcast != null) {
			getActivity().unregisterReceiver(broadcast);
		}
		broadcast = new wifiBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadCastAction.opentWifiAction);
		filter.addAction(BroadCastAction.connectedWifiAction);
		getActivity().registerReceiver(broadcast, filter);
	}
	
	private void openWifi(){
		DialogUtil.instance().showLoadingDialog(getActivity(),
				getString(R.string.opening_wifi));
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
					wifiAdmin.openWifi();
			}
		});
	}
	
	private void initData(){
		//注册广播
		registerBroadCast();
		wifiAdmin = new WifiAdmin(getActivity());
		if (!wifiAdmin.isWifiEnabled()) {
			openWifi();
		}else{
			scanWifi();

		}
		autoSetAudioVolumn();

		int[] freqs = new int[19];
		int baseFreq = 4000;

		for (int i = 0; i < freqs.length; ++i)
			freqs[i] = i * 150 + baseFreq;

		// 播放器
		player = new VoicePlayer();
		player.setFreqs(freqs);

		// 识别器
		recognizer = new VoiceRecognizer(44100);
		recognizer.setFreqs(freqs);
		recognizer.setListener(new VoiceRecognizerListener() {

			@Override
			public void onRecognizeEnd(float _soundTime, int _result, String _hexData) {

				if (_result == 0) {
					byte[] hexData = _hexData.getBytes();
					// 获取信息类型
					int infoType = DataDecoder.decodeInfoType(hexData);

					if (infoType == 0x03)
					{
						String data = DataDecoder.decodeString(_result, hexData);
						cycleNum = UPPER_LIMMIT;
						Log.v("test", "sucessful");
						handler.removeMessages(OVER_TIME);
						Message msg = handler.obtainMessage();
						msg.what = MSG_VOICE_STATE;
						msg.obj = data;
						handler.sendMessageDelayed(msg, 1000);
					}
				}
			}

			@Override
			public void onRecognizeStart(float _soundTime) {
			}

		});
	}
	
	public void autoSetAudioVolumn() {
		AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (max * 0.8), 0);
	}

	public static FragmentListview newInstance(String content, Context context) {
		FragmentListview fragment = new FragmentListview(content, context);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private boolean isshowDialog;
	private View page2;
	private View page1;
	private View page3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_listview, container,
				false);
		if (context == null) {
			context = getActivity();
		}
		ssid_SP = (Spinner) view.findViewById(R.id.ssid_spinner);
		ssid_SP.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
					ssid = wifiStrList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		passwor_ET = (EditText) view.findViewById(R.id.ssid_password_et);
		mCbEye = (CheckBox) view.findViewById(R.id.cb_pswisshow);
		mCbEye.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
				if (check) {
					passwor_ET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwor_ET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		passwor_ET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (TextUtils.isEmpty(passwor_ET.getText().toString())) {
					mCbEye.setVisibility(View.GONE);
				} else {
					mCbEye.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		mListView = (SwipeMenuListView) view.findViewById(R.id.listView);
		isAdd = view.findViewById(R.id.isadd);
		page1 = view.findViewById(R.id.page1);
		page2 = view.findViewById(R.id.page2);
		page3 = view.findViewById(R.id.page3);
		view.findViewById(R.id.back2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				page1.setVisibility(View.VISIBLE);
				page2.setVisibility(View.GONE);
				page3.setVisibility(View.GONE);

			}
		});
		view.findViewById(R.id.back3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				page2.setVisibility(View.VISIBLE);
				page3.setVisibility(View.GONE);
			}
		});
		view.findViewById(R.id.page1next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				page1.setVisibility(View.GONE);
				page2.setVisibility(View.VISIBLE);
			}
		});
		
		//page2去连接ap
		view.findViewById(R.id.page2next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wifiAdmin = new WifiAdmin(getActivity());
				if (!wifiAdmin.isWifiEnabled()) {
					showToast(R.string.wifi_no_open);
				}else{
					((MainActivity) getActivity()).deviceadd.setVisibility(View.GONE);
					registerBroadCast();
					reConnect();
				}
			}
		});
		
		Button btnPage3=(Button)view.findViewById(R.id.page3next);
		btnPage3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					if(!wifiAdmin.getCurrentSSID(getActivity()).equals(apSSID)){
						new DialogAllCueUtils(getActivity(), getString(R.string.connectwifierror), new onSureListener() {
							
							@Override
							public void showDialogSure(Dialog dialog) {
								dialog.dismiss();
								page1.setVisibility(View.VISIBLE);
								page2.setVisibility(View.GONE);
								page3.setVisibility(View.GONE);
							}
						}).showDialog();
					}
					else if(wifiAdmin.isEncryt(checkSSID)!=1&&TextUtils.isEmpty(passwor_ET.getText().toString().trim())){
						showToast(R.string.wifipswisEmpty);
					}else{
						DialogUtil.instance().showLoadingDialog(getActivity(), getActivity().getString(R.string.send_order));
						DialogUtil.instance().showDialog();
						/**
						 * 40秒为发送指令超时
						 */
						handler.sendEmptyMessageDelayed(SENDORDERDELAYE, TIME);
						password = passwor_ET.getText().toString().trim();
						connectTo(gid);
					}
				}
		 });
		 
		 if (getActivity().getSharedPreferences("share_file",
				 getActivity().MODE_PRIVATE).getString("language", "2")
				 .equals("10")) {
				 btnPage3.setText(R.string.page2but);
				 }
		mListView.setVisibility(View.VISIBLE);
		deveiceType = "1";
		boolean hasLogined = GlnkApplication.HAS_LOGIN;
		if (!hasLogined) {
			DbUtils utils = DbUtils.create(getActivity()
					.getApplicationContext());
			try {
				Constants.listServer = utils.findAll(DeviceInfo.class);
			} catch (DbException e) {
				e.printStackTrace();
			} finally {
				utils.close();
			}
		}
		if (Constants.listServer != null) {
			mAdapter = new MylistAdapter(statuslist,
					ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deveiceType),
					getActivity().getApplicationContext(), path, picname);
			mAdapter.updateRealStatus(mGidStatus);
			mAdapter.updateRealPics(mGidPics);
		}
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}
		
		MyThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				updatestatusMap();
			}
		});
		
		initswipelistview();

		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

		return view;
	}
	
	
	
	public void reConnect() {
		if (!wifiAdmin.isWifiEnabled()) {
			openWifi();
		}else{
			scanWifi();
		}
	}
	
	
	public void nextClick() {
		int permission = ContextCompat.checkSelfPermission(getActivity(),
				android.Manifest.permission.RECORD_AUDIO);
		if(permission!=PackageManager.PERMISSION_GRANTED){
			Toast.makeText(getActivity(), getString(R.string.nopermission), Toast.LENGTH_SHORT).show();
		}else{
			count = 0;
			recognizer.start();
			cycleNum = 1;
			handler.sendEmptyMessageDelayed(OVER_TIME, 40000);
			DialogUtil.instance().showLoadingDialog(getActivity(),
					getString(R.string.wave_configging), true, false,
					new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							cycleNum = UPPER_LIMMIT;
							handler.removeMessages(OVER_TIME);
							DialogUtil.dismissDialog();
							Toast.makeText(getActivity(),
									getActivity().getString(R.string.sound_wave_cancel),
									Toast.LENGTH_SHORT).show();
						}
					});

			password = passwor_ET.getText().toString().trim();
			MyThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					while (cycleNum < UPPER_LIMMIT) {
						player.play(
								DataEncoder.encodeSSIDWiFi(ssid,
										password), 1, 200);
						try {
							Thread.sleep(SLEEP_TIME);
						} catch (Exception e) {
							e.printStackTrace();
						}
						cycleNum++;
					}
				}
			});
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deveiceType));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(Constants.updatepic){
			updatepic();
			Constants.updatepic = false;
		}
		MyThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				GlnkClient gClient = GlnkClient.getInstance();
				
				if(Constants.listServer!=null){
					for (int i = 0; i < Constants.listServer.size(); i++) {
						gClient.addGID(Constants.listServer.get(i).getDevno());
					}
				}
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(null != mAdapter){
					List<DeviceInfo> deviceInfos = ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,
					deveiceType);
					if (deviceInfos != null) {
						if (deviceInfos.size() == 0) {
							isAdd.setVisibility(View.VISIBLE);
						} else {
							isAdd.setVisibility(View.GONE);
						}
					} else {
						isAdd.setVisibility(View.VISIBLE);
					}
					mAdapter.updatelist(deviceInfos);
					mAdapter.updateRealStatus(mGidStatus);
					mAdapter.updatepic(path, picname);
				}

			}
		}, 1000);
	}

	public void initswipelistview() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@SuppressLint("NewApi")
			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				if(context == null){
					return;
				}
				SwipeMenuItem openItem = new SwipeMenuItem(
						context);
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(201,201,206)));
				// set item width
				openItem.setWidth(dp2px(85));
				// set item title
				String titleString = getResources().getString(R.string.edit);
				Log.d(TAG, titleString);
				openItem.setTitle(titleString);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				Drawable drawable;
				Drawable drawable2;
				if(Build.VERSION.SDK_INT>20){
					 drawable = getResources().getDrawable(R.drawable.ic_edit,getActivity().getTheme());
					 drawable2 = getResources().getDrawable(R.drawable.ic_delete,getActivity().getTheme());
				}else{
					 drawable = getResources().getDrawable(R.drawable.ic_edit);
					 drawable2 = getResources().getDrawable(R.drawable.ic_delete);
				}

				openItem.setIcon(drawable);
				menu.addMenuItem(openItem);

				if(context!=null){
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						context);
				// set item background
				deleteItem.setBackground(R.color.RED);

				String deleteString = getResources().getString(R.string.delete);
				deleteItem.setIcon(drawable2);
				deleteItem.setWidth(dp2px(80));
				deleteItem.setTitle(deleteString);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
				}
			}
		};
		
		// set creator
		mListView.setMenuCreator(creator);

		// step 2. listener item click event
		mListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				List<DeviceInfo> list = ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deveiceType);
				switch (index) {
				case 0:
					if (!(list.isEmpty())) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								DeviceEditActivity.class);

						String gid1 = list.get(whichgid).getDevno();
						intent.putExtra("gid", gid1);
						intent.putExtra("device", list.get(whichgid));
						startActivity(intent);
					}
					break;
				case 1:
					if (!(list.isEmpty())) {
						String gid = list.get(whichgid).getDevno();
						list.get(whichgid).getPushflag();

						if (GlnkApplication.HAS_LOGIN) {
							info = list.get(whichgid);
							showdialog(gid);
						} else {
							showdialog(list.get(whichgid));
						}
						mAdapter.updatelist(ProcessLetterUtis.getInstance()
								.sortGidForLetter(Constants.listServer,
										deveiceType));
					}
					break;
				}
				return false;
			}
		});

		// set SwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
				whichgid = position;
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				List<DeviceInfo> deviceInfos = ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,
				deveiceType);
				if(deviceInfos!=null&&!deviceInfos.isEmpty()){
				DeviceInfo info = deviceInfos.get(position);
				Intent intent = new Intent(getActivity(),
						GlnkPlayActivity.class);
				gidpaly = info.getDevno();
				intent.putExtra("gid", info.getDevno());
				intent.putExtra("user", info.getDevuser());
				intent.putExtra("pswd", info.getDevpwd());
				intent.putExtra("gwflag", info.getGwflag());
				intent.putExtra("gidtype", "1");
				startActivity(intent);
				}
			}
		});
	}

	String gidpaly = "";
	int whichgid;

	private List<DeviceInfo> sortGidForLetter(List<DeviceInfo> listServer) {
		Map<String, DeviceInfo> map = new HashMap<String, DeviceInfo>();
		if (listServer == null || listServer.size() == 0)
			return null;
		for (DeviceInfo dev : listServer) {
			if (dev.getGidtype().equals(deveiceType) || dev.getGidtype().equals("5"))
				map.put(dev.getDevname() + "\u0000" + map.size(), dev);
		}
		String[] gids = new String[map.size()];
		int i = 0;
		Set<Map.Entry<String, DeviceInfo>> entrySet = map.entrySet();
		Iterator<Map.Entry<String, DeviceInfo>> iter = entrySet.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, DeviceInfo> element = iter.next();
			String key = element.getKey();
			gids[i++] = key;
			if (i == map.size())
				break;
		}
		Arrays.sort(gids, String.CASE_INSENSITIVE_ORDER);
		List<DeviceInfo> transList = new ArrayList<DeviceInfo>();
		for (String gid : gids) {
			transList.add(map.get(gid));
		}
		return transList;
	}

	public List<DeviceInfo> deviceFilter(List<DeviceInfo> listServer) {
		List<DeviceInfo> the_list = new ArrayList<DeviceInfo>();
		if (listServer == null || listServer.size() == 0)
			return the_list;
		for (DeviceInfo dev : listServer) {
			if (dev.getGidtype().equals(deveiceType) || dev.getGidtype().equals("5"))
				the_list.add(dev);
		}
		return the_list;
	}

	protected void showToast(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(CharSequence text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	private void showdialog(final DeviceInfo dinfo) {
		boolean hasLogined = GlnkApplication.HAS_LOGIN;
		if (!hasLogined) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.dialog_system_tip)
					.setMessage(R.string.dialog_delete_device)
					.setPositiveButton(R.string.dialog_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									DbUtils utils = DbUtils.create(context
											.getApplicationContext());
									try {
										utils.delete(dinfo);
										Constants.listServer = utils
												.findAll(DeviceInfo.class);
									} catch (DbException e) {
										e.printStackTrace();
										return;
									} finally {
										mAdapter.updatelist(ProcessLetterUtis
												.getInstance().sortGidForLetter(
														Constants.listServer,deveiceType));
										utils.close();
									}
								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
		}	

	}
	
	

	public void showdialog(final String gid) {
			DialogAllCueUtils dialog = new DialogAllCueUtils(getActivity(),
					getString(R.string.dialog_delete_device),
					new onPositiveListener() {
						@Override
						public void showDialogPositive(Dialog dialog) {
							delete(gid);
							dialog.dismiss();
						}
							}, new onNegativeListener() {

								@Override
								public void showDialogNegative(Dialog dialog) {
									dialog.dismiss();
								}
							});
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.showDialog();

	}
	
	
	private void delete(final String gid){
		DialogUtil.instance().showLoadingDialog(getActivity(), "");
		MyThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
	          returnCodeResolve.devicedelete(getActivity(), Constants.userName, gid, "1", handler, 1);
			}
		});
	}

	public static String getFileNameNoEx(String filename) { 
	    if ((filename != null) && (filename.length() > 0)) { 
	        int dot = filename.lastIndexOf('.'); 
	        if ((dot >-1) && (dot < (filename.length()))) { 
	            return filename.substring(0, dot); 
	        } 
	    } 
	    return filename; 
	} 
	
	String filePath;
	Bitmap bmp;
	ArrayList<String> path = new ArrayList<String>();
    ArrayList<String> picname = new ArrayList<String>();
	private void updatepic(){
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(sdCardExist){
			path.clear();
			picname.clear();
			 filePath = Environment.getExternalStorageDirectory() + "/jaldezo/lastpicture/";
			File f = new File(filePath);
			File [] files = f.listFiles();
			if (files != null){
			    for (int i = 0; i < files.length; i++){
			        if (files[i].length() >= 1){
			            path.add(files[i].toString());              
			            picname.add(getFileNameNoEx(files[i].getName().toString()));
			            mGidPics.put(getFileNameNoEx(files[i].getName().toString()), files[i].toString());
			        }
			    }
			}
		}
	}
	
	private void updatestatusMap(){
		if(getActivity()==null){
			return;
		}
		if(mGidStatus.isEmpty()){
			SharedPreferences preferences = getActivity().getApplicationContext()
					.getSharedPreferences("status", Context.MODE_APPEND);
			if(Constants.listServer!=null){
				for (int i = 0; i < Constants.listServer.size(); i++) {
					String gid = Constants.listServer.get(i).getDevno();
					mGidStatus.put(gid, String.valueOf(preferences.getInt(gid, 0)));
				}
			}
		}
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
	
	public boolean gidHaveAdded(String gid){
		
		if(Constants.listServer!=null){
			int n = Constants.listServer.size();
			for(int i = 0 ; i < n ; i++){
				if(gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())){
					return true;
				}
			}

		}
		return false;
	}
	
	private List<ScanResult> screenWifi(List<ScanResult> list){
		List<ScanResult> screenList = new ArrayList<>();
		for(ScanResult li:list){
			String ssid = li.SSID;
			if(ssidContainsDevice(ssid)){
				screenList.add(li);
			}
		}
		return screenList;
	}
	
	private boolean ssidContainsDevice(String ssid){
		if (ssid.contains("cctvp2p-")||ssid.toUpperCase().contains("LID")||ssid.toLowerCase().contains("ednet-")
				||ssid.contains("CNet-Home")
				||ssid.contains("Cura-Home")||ssid.toLowerCase().contains("vistop2p-")) {
			return true;
		}
		return false;
	}
	
	private void scanWifi(){
		RESULTSUCCESSFLAG = false;
		DialogUtil.instance().showLoadingDialog(getActivity(), getString(R.string.searching_device));
		DialogUtil.instance().showDialog();
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				wifiAdmin.startScan();
				wifiList = wifiAdmin.getWifiList();
				wifiSSIdList = wifiList;
				wifiList = screenWifi(wifiList);
				DialogUtil.dismissDialog();
				if(wifiList.size()==0){
					handler.sendEmptyMessage(SEARCH_NOT_DEVICE);
				}else if(wifiList.size()==1){
					if (wifiAdmin.isWifiEnabled()) {
						netSSID = wifiAdmin.getSSID().toString();
					}
					apSSID = wifiList.get(0).SSID;
					gid = sub_String(apSSID);
					Message msg = handler.obtainMessage();
					msg.what = WIFI_CONNECT;
					msg.obj = apSSID;
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(SHOWSSID);
				}
			}
		});
	}
	
	public void showSSIdDialog(List<ScanResult> list) {
		ssidDialog = new Dialog(getActivity(),
				R.style.custom2dialog);
		View view = View.inflate(getActivity(),R.layout.dialog_listview_ap, null);
		ssidDialog.setContentView(view);
		ListView listView = (ListView) view.findViewById(R.id.dialog_ap_listview);
		AdapterAddAp adapter = new AdapterAddAp(getActivity(),
				list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (wifiAdmin.isWifiEnabled()) {
					netSSID = wifiAdmin.getSSID().toString();
				}
				apSSID = wifiList.get(position).SSID;
				gid = sub_String(apSSID);
				Message msg = handler.obtainMessage();
				msg.what = WIFI_CONNECT;
				msg.obj = apSSID;
				handler.sendMessage(msg);
				if (ssidDialog != null) {
					ssidDialog.dismiss();
				}
			}
		});
		ssidDialog.setCanceledOnTouchOutside(false);
		ssidDialog.show();
		ssidDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}
	
	private String sub_String(String ssid){
		if (ssid.contains("cctvp2p-"))
			return ssid.substring(8, ssid.length());
		else if (ssid.contains("LID"))
			return ssid.substring(3, ssid.length());
		else if (ssid.contains("ednet-"))
			return ssid.substring(6, ssid.length());
		else if (ssid.contains("CNet-Home")){
			return ssid.substring(Math.min("CNet-Home".length()+1, ssid.length()), ssid.length());
		}else if (ssid.contains("Cura-Home")){
			return ssid.substring(Math.min("Cura-Home".length()+1, ssid.length()), ssid.length());
		}else if (ssid.contains("vistop2p")){
			return ssid.substring(Math.min("vistop2p".length()+1, ssid.length()), ssid.length());
		}else{
			return ssid.substring(0, ssid.length());
		}
	}
	
	public void onChanged(String gid,int status){
		if(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deveiceType)==null){
			return ;
		}
		String oldStatue = mGidStatus.get(gid);
		if (oldStatue == null
				|| !oldStatue.equalsIgnoreCase(String.valueOf(status))) {
			mGidStatus.put(gid, String.valueOf(status));
			if(mAdapter!=null){
				mAdapter.updateRealStatus(mGidStatus);
			}
			SharedPreferences preferences = getActivity().getSharedPreferences("status", Context.MODE_APPEND);
			Editor editor = preferences.edit();
			editor.putInt(gid, status);
			editor.commit();
			handler.removeMessages(UPDATE_STATE_FLAG);
			handler.sendEmptyMessage(UPDATE_STATE_FLAG);
		}
	}
	
	public void onPushSvrInfo(String svrInfo, String svrData, int svrCode){
	}
	
	@Override
	public void onSearched(String gid, String ip) {
		
	}
	
	Set<String> list1 = new HashSet<>();
	@Override
	public void onSearched2(String gid, String ip) {
		list1.add(gid);
	}
	
	@Override
	public void onSearchFinish() {
		if(!Seachfinsh){
			lanSearcher.stop();
			boolean gidisOnline = false;
			for(String gid:list1){
				if(gid.equals(this.gid)){
					gidisOnline = true;
					break;
				}
			}
			if(gidisOnline){
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Seachfinsh = true;
						handler.removeMessages(7);
						DialogUtil.dismissDialog();
						postServer(FragmentListview.this.gid, "admin", "admin");
					}
				},0);
			}else {
				if(searchCount>= 25) {
					handler.removeMessages(7);
					handler.sendEmptyMessage(7);
				}else {
					handler.sendEmptyMessage(6);
				}
			}
		}
	}  
	
	public class wifiBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BroadCastAction.connectedWifiAction)){
				wifichange = true;
				String currentSSID = wifiAdmin.getCurrentSSID(getActivity());
				if(ssidContainsDevice(currentSSID)){
					handler.sendEmptyMessage(BROADCAST_RESULT);
				}
			}
		}
	}
	
	private void lanSearcher() {list1.clear();lanSearcher.start();searchCount++;}
}
