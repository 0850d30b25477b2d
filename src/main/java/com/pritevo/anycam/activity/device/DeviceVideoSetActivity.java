/*
 * Shows and edits a camera's horizontal and vertical image rotation over a GlnkChannel. On start
 * it connects with the gid, user and password from the intent. onAuthorized then sends command
 * 1038, and the decoded 1039 reply fills vInfo and sets the two toggles. Taps flip the toggles and
 * vInfo; apply reconnects with connectFlag false, so authorization sends vInfo as command 1036,
 * and a 1037 reply closes the activity. Each request arms a 30-second handler timeout that its
 * matching reply cancels, and the channel field is shared with worker threads under the activity's
 * monitor.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.VideoInfo;
import com.pritevo.anycam.api.network.JsonGenerator_setting;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceVideoSetActivity extends Activity implements View.OnClickListener,TitleBarHandler{
	
	/**
	 * Current connection: replaced by connectTo, set to null by stop, and read under the
	 * activity's lock by the onAuthorized worker.
	 */
	private GlnkChannel channel = null;
	private String gid;
	private String user;
	private String password;
	/**
	 * Settings parsed from the 1039 reply. It stays null until that reply arrives; until then
	 * ClickRight refuses to apply and onClick changes only the toggle views.
	 */
	private VideoInfo vInfo=null;
	
	private TitleBarView titleBar;
	/**
	 * True while editing is allowed. Taps on the four toggles act only when it is set, and
	 * ClickRight clears it once a save has started.
	 */
	private boolean rightFlag=true;
	/**
	 * Chooses what onAuthorized sends: true requests the settings (1038), false sends vInfo
	 * (1036). Only ClickRight changes it, and only to false, so every later authorization sends
	 * vInfo.
	 */
	private boolean connectFlag=true;
	
	private RelativeLayout left_RL , right_RL , left2_RL , right2_RL;
	private MyDataSourcListener myDataSoureListener;
	private final int GETDATA = 1;
	private final int SENDORDER = 2;
	private final int delayMillis = 30000;
	
	/**
	 * Stays true until the GETDATA timeout fires; when vInfo is null, ClickRight uses it to choose
	 * between the still-loading toast and the failed toast.
	 */
	private boolean EDITFLAG = true;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devicevideo_set);
		SDKinitUtil.initGlnkSDK();
		initView();
		initData();
		listener();	
	}
	private void initView(){
		left_RL = (RelativeLayout) findViewById(R.id.left_layout);
		right_RL = (RelativeLayout) findViewById(R.id.right_layout);
		left2_RL = (RelativeLayout) findViewById(R.id.left_layout1);
		right2_RL = (RelativeLayout) findViewById(R.id.right_layout2);
		titleBar = (TitleBarView)findViewById(R.id.titlebar);
		titleBar.setRightIncon(0);
		titleBar.setTitleBarClickListener(this);
	}
	
	private void initData(){
		titleBar.setTitle(getResources().getString(R.string.imagesetting));
		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		user = intent.getStringExtra("user");
		password = intent.getStringExtra("pswd");
		EDITFLAG = true; 
		// Connects first, then shows the loader and posts GETDATA; a 1039 reply with ReSuc true
		// removes GETDATA before it fires.
		connectTo(gid, user, password);
		DialogUtil.instance().showLoadingDialog(this, getString(R.string.loading1));
		// 设置超时
		handler.sendEmptyMessageDelayed(GETDATA, delayMillis);
	}
	
	private void listener(){
		findViewById(R.id.apply).setOnClickListener(this);
		left_RL.setOnClickListener(this);
		right_RL.setOnClickListener(this);
		left2_RL.setOnClickListener(this);
		right2_RL.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Each row pair is a two-state toggle: hiding the left view and showing the right one
		// means rotation on, the same mapping setHorizonVisible and setVerticalVisible use.
		case R.id.left_layout:
			if (rightFlag ) {
				left_RL.setVisibility(View.GONE);
				right_RL.setVisibility(View.VISIBLE);
				if (vInfo != null) {
					vInfo.setHorizontalRotation(true);
				}
			}
			break;
		case R.id.right_layout:
			if (rightFlag) {
				right_RL.setVisibility(View.GONE);
				left_RL.setVisibility(View.VISIBLE);
				if (vInfo != null) {
					vInfo.setHorizontalRotation(false);
				}
			}
			break;
		case R.id.left_layout1:
			if (rightFlag) {
				left2_RL.setVisibility(View.GONE);
				right2_RL.setVisibility(View.VISIBLE);
				if (vInfo != null) {
					vInfo.setVerticalRotation(true);
				}
			}
			break;
		case R.id.right_layout2:
			if (rightFlag) {
				if (vInfo != null) {
					vInfo.setVerticalRotation(false);
				}
				right2_RL.setVisibility(View.GONE);
				left2_RL.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.apply://保存
			ClickRight();
			break;
		default:
			break;
		}
	}

	@Override
	public void ClickRight() {
		// Three cases: after a save has started (rightFlag false) this re-enables editing; with
		// settings loaded it starts the save; with no settings yet it only shows a toast.
		if (rightFlag == false && vInfo!=null) {
			rightFlag = true;
			titleBar.setRightIncon(0);
			findViewById(R.id.apply).setVisibility(View.VISIBLE);
		} else if(rightFlag && vInfo!=null){
			showDialog();
			findViewById(R.id.apply).setVisibility(View.GONE);
			rightFlag = false;
			titleBar.setRightIncon(0);

			// Reconnecting is how the save is sent: the new channel's onAuthorized sees
			// connectFlag false and sends vInfo.
			connectFlag = false;
			connectTo(gid, user, password);
			
			// 设置超时
			handler.sendEmptyMessageDelayed(SENDORDER, delayMillis);
		}else{
			if(EDITFLAG){
				Toast.makeText(this, getResources().getString(R.string.loading1), Toast.LENGTH_SHORT).show();
			}
			if(!EDITFLAG){
				Toast.makeText(this, getResources().getString(R.string.obtain_data_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void ClickLeft() {
		finish();
	}
	
	private void connectTo(String gid2,String user ,String passwd){
		// Releases any previous channel first, so only one connection is live at a time.
		stop();
		myDataSoureListener = new MyDataSourcListener();
		channel = new GlnkChannel(myDataSoureListener);
		channel.setMetaData(gid2, user, passwd, 0, 3, 0);
		channel.start();
	}
	
	/**
	 * Synchronized on the activity, the same lock the onAuthorized worker holds, so the channel is
	 * not released while data is being sent on it.
	 */
	private synchronized void stop() {
		if (channel != null) {
			channel.stop();
			channel.release();
			channel = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		stop();
	}
	
	/**
	 * Uses the opt getters, so a missing key gives 0, false or an empty string instead of
	 * throwing.
	 */
	public VideoInfo anaJson(JSONObject json){
		VideoInfo vinfo = new VideoInfo();
		vinfo.setColor(json.optInt("Color"));
		vinfo.setContrast(json.optInt("Contrast"));
		boolean horizontal = json.optBoolean("HorizontalRotation");
		Log.v("videoset", horizontal+ "?boolean");
		vinfo.setHorizontalRotation(json.optBoolean("HorizontalRotation"));
		vinfo.setInfrared(json.optString("Infrared"));
		vinfo.setLightness(json.optInt("Lightness"));
		vinfo.setSaturation(json.optInt("Saturation"));
		vinfo.setSceneMode(json.optString("SceneMode"));
		vinfo.setVerticalRotation(json.optBoolean("VerticalRotation"));
		return vinfo;
	}
	public void setHorizonVisible(boolean flag)
	{
		if (flag) {
			left_RL.setVisibility(View.GONE);
			right_RL.setVisibility(View.VISIBLE);
		}else {
			right_RL.setVisibility(View.GONE);
			left_RL.setVisibility(View.VISIBLE);
		}
	}
	public void setVerticalVisible(boolean flag){
		if (flag) {
			left2_RL.setVisibility(View.GONE);
			right2_RL.setVisibility(View.VISIBLE);
		} else {
			right2_RL.setVisibility(View.GONE);
			left2_RL.setVisibility(View.VISIBLE);
		}
	}
	public void openButton(VideoInfo vinfo)
	{
		setHorizonVisible(vinfo.isHorizontalRotation());
		setVerticalVisible(vinfo.isVerticalRotation());
	}
	/**
	 * 显示取消进度条
	 */
	public void showDialog() {
		DialogUtil.instance().showLoadingDialog(this, R.string.configing);
		DialogUtil.instance().showDialog();
	}
	/**
	 * 超时提示
	 */
	private void DelayToast(){
		stop();
		Toast.makeText(this, getResources().getString(R.string.operatetimeout), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Dismisses the loader and shows the toast for the given string resource on the UI thread, so
	 * channel callbacks can call it.
	 */
	private void runOnMainThread(final int id){
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (DialogUtil.instance() != null) {
					DialogUtil.dismissDialog();
					Toast.makeText(DeviceVideoSetActivity.this,getResources().getString(id), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	class MyDataSourcListener extends DataSourceListener2{
		
		@Override
		public void onPermision(int value) {
		}
		@Override
		public void onDisconnected(int reason) {
			super.onDisconnected(reason);
			// Only reason -20 is handled; it posts message 20, which shows the user_pswd_wrong
			// dialog and ends the activity once that dialog is confirmed.
			if(reason == -20){
				handler.sendEmptyMessage(20);
			}
		}
		@Override
		public void onAuthorized(int error) {
			super.onAuthorized(error);
			// Sends from a new thread; the lock and the null check skip the send if stop has
			// released the channel in the meantime.
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (DeviceVideoSetActivity.this) {
						if (channel == null) {
							return;
						}
						if(connectFlag){
							channel.sendData(1038,JsonGenerator_setting.getInstance().getVideoPhotoJson(gid,"1038").getBytes());
						}else{
							channel.sendData(1036, JsonGenerator_setting.getInstance().setVideoPhotoJson(gid, vInfo).getBytes());
						}
					}
				}
			}).start();
		}
		
		@Override
		public void onIOCtrl(int type, byte[] buffer) {
			super.onIOCtrl(type, buffer);
			if(type == 1039){
				// The reply is decoded with a key made of a fixed prefix plus the gid. A null
				// result is ignored and leaves the GETDATA timeout running.
				String data = new RC4_Base64_encode_decode().decode3(new String(buffer), "GLOPT" + gid);
				if (data!=null) {
					try {
						JSONObject json = new JSONObject(data);
						boolean rsc = json.getBoolean("ReSuc");
						// When ReSuc is false nothing changes, so the loader stays up until
						// GETDATA fires.
						if (rsc) {
							handler.removeMessages(GETDATA);
							JSONObject ImageJson = json.getJSONObject("ImageGetOpt");
							vInfo = anaJson(ImageJson);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									openButton(vInfo);
									DialogUtil.dismissDialog();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			// Acknowledgement of the save: cancels its timeout, posts the success toast and closes
			// the activity.
			if(type == 1037){
				handler.removeMessages(SENDORDER);
				runOnMainThread(R.string.config_sucess);
				finish();
			}
		}

		public void onRecvDevRecVersion(int devType, int recType) {}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Settings never arrived: marks loading as failed so ClickRight shows
			// obtain_data_fail, then drops the channel.
			case GETDATA:
				EDITFLAG = false;
				DialogUtil.dismissDialog();
				DelayToast();
				break;
			case SENDORDER:
				DelayToast();
					if (DialogUtil.instance() != null) {
						DialogUtil.dismissDialog();
					}
				break;
			case 20:
				// Cancels the load timeout so its toast does not appear over this dialog. The
				// dialog can only be closed through its confirm button.
				handler.removeMessages(GETDATA);
				DialogUtil.dismissDialog();
				DialogAllCueUtils dUtils = new DialogAllCueUtils(DeviceVideoSetActivity.this, getString(R.string.user_pswd_wrong),
						new DialogAllCueUtils.onSureListener() {
					
					@Override
					public void showDialogSure(Dialog mDialog) {
						DeviceVideoSetActivity.this.finish();
						mDialog.dismiss();
					}
				});
				dUtils.setContentTextCenter();
				dUtils.setCancelable(false);
				dUtils.setCanceledOnTouchOutside(false);
				dUtils.showDialog();
				break;
			}
		}
	};
}
