/*
 * Opens a GlnkChannel to one device, asks it for its storage list once the channel is authorized,
 * and shows each storage entry with its used share and a format button. The device comes from the
 * intent's "device" parcel or, failing that, from the Constants.listServer entry whose devno
 * equals the "gid" extra. MyGlnkDataSource receives the channel callbacks and moves view work onto
 * the main thread through runOnUiThread or the handler's message codes. The field position records
 * which row asked for a format, so the format reply knows which entry to update. While its flag is
 * set, ChannelAlive sends a keep-alive on the channel every 10 seconds.
 */
package com.pritevo.anycam.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.GLNK_DeviceStorageResponset;
import com.pritevo.protocol.GLNK_DeviceStorageResponset.GLNK_DeviceStorageList;
import com.pritevo.protocol.TLV_V_FormatStorage_Req;
import com.pritevo.protocol.TLV_V_FormatStorage_Rsp;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.List;

public class SDcardActivity extends BaseActivity {

	private GlnkChannel mChannel;
	private String gid;
	private DeviceInfo dinfo;
	private ListView Lv_SD;
	private SDCardAdapter adapter;
	private TextView TVnosdcare;
	/**
	 * Request and response command pairs for the storage query and the format; onIOCtrl switches
	 * on the response codes.
	 */
	private final int TLV_T_GETDEVICESTORAGE_REQ = 0x04C6;//1222
    private final int TLV_T_GETDEVICESTORAGE_RSP = 0x04C7;//1223
    private final int TLV_T_FORMATDEVICESTORAGE_REQ = 0x04C8;//1224
    private final int TLV_T_FORMATDEVICESTORAGE_RSP = 0x04C9;//1225
    /**
     * Last storage list received from the device; it stays null until the first reply, and the
     * handler checks it before it shows the no-card text.
     */
    private List<GLNK_DeviceStorageList> DeviceStorageList;
    private ChannelAlive alive;
    private TitleBarView titlebar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sdcard);
		titlebar = (TitleBarView)findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.SDcard);
		TVnosdcare = (TextView) findViewById(R.id.tv_no_sdcare);
		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		DeviceInfo device = (DeviceInfo) intent.getParcelableExtra("device");
		// Without a parcel, dinfo is found by matching gid against each server entry; if none
		// matches, dinfo stays null.
		if (device == null) {
			if(Constants.listServer == null){
				return;
			}
			for (int i = 0; i < Constants.listServer.size(); i++) {
				if (gid.equals(Constants.listServer.get(i).getDevno())) {
					dinfo = Constants.listServer.get(i);
					break;
				}
			}
		}else{
			dinfo = device;
		}
		Lv_SD = (ListView) findViewById(R.id.lv_sd);
		alive = new ChannelAlive();
		startConnect();
	}

	@Override
	protected void initListener() {
		
	}

	/**
	 * Any old channel is torn down first. Message 3, posted 30 seconds later, is the connect
	 * timeout; onAuthorized or onDisconnected cancels it.
	 */
	private void startConnect() {
		if(mChannel != null){
			stopConnect();
		}
		mChannel = new GlnkChannel(new MyGlnkDataSource());
		mChannel.setMetaData(dinfo.getDevno(), dinfo.getDevuser(), dinfo.getDevpwd(), 0, 3, 0);
		mChannel.start();
		DialogUtil.instance().showLoadingDialog(this, "");
		handler.sendEmptyMessageDelayed(3, 30000);
	}
	
	/**
	 * Clearing the flag and the channel in ChannelAlive makes its loop stop at the next check.
	 */
	private void stopConnect(){
		if(mChannel != null){
			mChannel.stop();
			mChannel.release();
			mChannel = null;
			if(alive != null){
				alive.setAliveFalg(false);
				alive.setChannels(null);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopConnect();
		if(alive != null){
			alive.setAliveFalg(false);
		}
	}
	
	/**
	 * Code 2 means a format timed out. Code 3 covers a connect timeout, a failed login and a
	 * disconnect. Code 20 is sent for disconnect error -20. Codes 3 and 20 change the screen only
	 * while no storage list has arrived, so a late message leaves a list on screen alone.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				DialogUtil.dismissDialog();
				showToast(R.string.operatetimeout);
				break;
			case 3:
				if(DeviceStorageList == null || DeviceStorageList.size()==0){
					DialogUtil.dismissDialog();
					findViewById(R.id.tv_no_sdcare).setVisibility(View.VISIBLE);
				}
				break;
			case 20://用户名密码错误
				if (DeviceStorageList == null || DeviceStorageList.size()==0) {
					DialogUtil.dismissDialog();
					findViewById(R.id.tv_no_sdcare).setVisibility(View.VISIBLE);
					TVnosdcare.setText(R.string.user_pswd_wrong);
				}
				break;
			default:
				break;
			}
		}
	};
	
	class MyGlnkDataSource extends DataSourceListener2{

		@Override
		public void onAuthorized(int result) {
			DialogUtil.dismissDialog();
			// The keep-alive loop starts whatever the result unless one is already running, and it
			// stops only when the flag is cleared or the channel is null.
			alive.setChannels(mChannel);
			if (!alive.isAliveFalg()) {
				alive.setAliveFalg(true);
				alive.keepAlive();
			}
			// Drops the pending connect timeout. Result 1 asks for storage with a single NUL byte
			// as the payload; any other result posts code 3 at once.
			handler.removeMessages(3);
			if(result == 1){
				mChannel.sendData(TLV_T_GETDEVICESTORAGE_REQ, "\0".getBytes());
			}else{
				handler.sendEmptyMessage(3);
			}
		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			super.onConnected(mode, ip, port);
		}

		@Override
		public void onIOCtrl(int cmd, final byte[] buff) {
			//获取存储器返回
			switch (cmd) {
			case TLV_T_GETDEVICESTORAGE_RSP:
				GLNK_DeviceStorageResponset responset = new GLNK_DeviceStorageResponset();
				// The new list replaces the old one. If it is non-empty, a fresh adapter is built
				// on that same list object; if it is empty or null, the no-card text and a toast
				// are shown instead.
				responset.deserilize(buff);
				DeviceStorageList = responset.DeviceStorageList;
				if(DeviceStorageList != null && DeviceStorageList.size()>0){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							findViewById(R.id.tv_no_sdcare).setVisibility(View.GONE);
							adapter = new SDCardAdapter(DeviceStorageList, SDcardActivity.this);
							Lv_SD.setAdapter(adapter);
						}
					});
				}else{
					if(DeviceStorageList== null || DeviceStorageList.size()==0){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								findViewById(R.id.tv_no_sdcare).setVisibility(View.VISIBLE);
								showToast(R.string.device_no_SDcard);
							}
						});
					}
				}
				break;
			case TLV_T_FORMATDEVICESTORAGE_RSP:
				final TLV_V_FormatStorage_Rsp rsp = new TLV_V_FormatStorage_Rsp();
				rsp.deserialize(buff);
				// Result 1 sets the chosen row's remaining capacity to its total, so its bar falls
				// to 0%, and then refreshes the list. Result 0 reports a failure, and any other
				// value reports no permission. The channel is stopped in every case, so the format
				// buttons do nothing until a new channel is created.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						handler.removeMessages(2);
						DialogUtil.dismissDialog();
						if(rsp.resuslt == 1){
							GLNK_DeviceStorageList deviceStorage = DeviceStorageList.get(position);
							deviceStorage.StorageCapRemain = deviceStorage.StorageCap;
							showToast(R.string.SD_format_success);
							adapter.notifyDataSetChanged();//更新视图
						}else if(rsp.resuslt == 0){
							showToast(R.string.format_failed);
						}else{
							showToast(R.string.no_permission);
						}
						stopConnect();; 
					}
				});
				break;
			default:
				break;
			}
		}

		@Override
		public void onDisconnected(int error) {
			super.onDisconnected(error);
			// Both branches cancel the connect timeout before they post their message.
			if (error == -20) {// 用户名或密码错误
				handler.removeMessages(3);
				handler.sendEmptyMessage(20);
			}else{
				handler.removeMessages(3);
				handler.sendEmptyMessage(3);
			}
		}

		@Override
		public void onPermision(int perm) {
			
		}

		public void onRecvDevRecVersion( int mode,  int nV) {
			
		}
		
		
	}
	
	/**
	 * The holder stores itself as the row view's tag, and getView reads it back when the row is
	 * reused.
	 */
	class ViewHolder {
		TextView tv_title, tv_content;
		Button bt_format;
		ProgressBar progressBar;
		public ViewHolder(View convertView) {
			tv_title = (TextView) convertView.findViewById(R.id.tv_SD_title);
			tv_content = (TextView) convertView.findViewById(R.id.tv_SD_capacity);
			bt_format = (Button) convertView.findViewById(R.id.bt_SD);
			progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			convertView.setTag(this);
		}
	}
	
	/**
	 * Holds the list reference it is given. The format reply changes entries of that same list and
	 * then calls notifyDataSetChanged.
	 */
	class SDCardAdapter extends BaseAdapter {
	
		List<GLNK_DeviceStorageList>  DeviceStorageList;
		Context context;
		public SDCardAdapter(List<GLNK_DeviceStorageList> deviceStorageList,  Context context) {
			DeviceStorageList = deviceStorageList;
			this.context = context;
		}
		@Override
		public int getCount() {
			return DeviceStorageList.size();
		}
	
		@Override
		public Object getItem(int position) {
			return DeviceStorageList.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if(convertView == null){
				convertView = View.inflate(context, R.layout.item_sd, null);
				vh = new ViewHolder(convertView);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			final GLNK_DeviceStorageList deviceStorage = DeviceStorageList.get(position);
			vh.tv_title.setText(context.getString(R.string.SDcard));
			vh.tv_content.setText(getString(R.string.SD_capacity, (deviceStorage.StorageCapRemain+"MB"), (deviceStorage.StorageCap+"")) + "MB");
			// Used percent is (total − remaining) / total × 100, cut to an int. For example, a
			// total of 8000 with 2000 remaining gives 6000/8000 = 0.75, so 75.
			int progress = (int) (((double)(deviceStorage.StorageCap-deviceStorage.StorageCapRemain)/deviceStorage.StorageCap ) * 100);
			vh.progressBar.setProgress(progress);
			vh.bt_format.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Runs only while a channel exists. It saves the row index for the reply,
					// sends the StorageID, and posts code 2 as a 30-second timeout.
					if (mChannel != null) {
						DialogUtil.instance().showLoadingDialog(context, "");
						TLV_V_FormatStorage_Req req = new TLV_V_FormatStorage_Req();
						req.StorageID = deviceStorage.StorageID;
						SDcardActivity.this.position = position;
						mChannel.sendData(TLV_T_FORMATDEVICESTORAGE_REQ, req.seriealize());
						handler.sendEmptyMessageDelayed(2, 30000);
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Index of the row whose format request was sent last; the format reply reads it.
	 */
	int position;
	class ChannelAlive{
		private volatile boolean aliveFlag;
		private volatile GlnkChannel channels;
	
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
		/**
		 * The loop sleeps 10 seconds and then sends keepliveReq on the current channel. It ends
		 * when the flag is false or the channel is null. An exception clears the flag, closes the
		 * dialog and cancels the format timeout, so the loop ends on its next pass.
		 */
		public void keepAlive(){
			MyThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					while(true){
						if(aliveFlag){
							try {
								Thread.sleep(10000);
								if(channels != null){
									channels.keepliveReq();
								}else{
									break;
								}
							} catch (Exception e) {
								aliveFlag = false;
								DialogUtil.dismissDialog();
								handler.removeMessages(2);
							}
						}else{
							break;
						}
					}
				}
			});
		}
	}

}
