/*
 * Lists the Wi-Fi networks a device reports and sends it a chosen SSID and password over a
 * GlnkChannel. init resolves the device and opens the channel. onConnected starts the keep-alive
 * loop and sends a search request, and onIOCtrl either fills the list from the search response or
 * shows a success dialog for the config response. Handler message 3 is both the 90-second timeout
 * and the disconnected notice: each request posts it delayed and each response removes it.
 * isDisconnted, set by the channel callback, decides whether tapping a network opens the password
 * dialog.
 */
package com.pritevo.anycam.activity.device;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol._TLV_V_WifiSearchResponse;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.IOException;
import java.util.List;

/**
 * wifi列表展示Activity
 */

public class WifiConfigActivity extends BaseActivity {

	private TitleBarView titlebar;

	private String gid;
	private String selectSSID;
	private ListView lvwifiinfo;
	private TextView tvselect;
	/**
	 * Set true by onDisconnected and cleared by the title-bar refresh; while true, a tapped
	 * network shows the disconnected status instead of the password dialog.
	 */
	private boolean isDisconnted;

	private ChannelAlive alive;

	private WifiConfigAdapter adapter;
	private _TLV_V_WifiSearchResponse response;
	/**
	 * Null until the first non-empty search response; the adapter and the item click listener both
	 * index into it.
	 */
	private List<_TLV_V_WifiSearchResponse._TLV_V_WifiInfo> WifiinfoList;
	private DeviceInfo dinfo;

	private GlnkChannel mChannel;

	/**
	 * Request codes go out through sendData; the matching response codes are handled in onIOCtrl.
	 */
	private final int TLV_T_WIFISEARCH_REQ = 0x1B1;
	private final int TLV_T_WIFISEARCH_RSP = 0x1B2;
	private final int TLV_T_WIFICONFIG_REQ = 0x1B3;
	private final int TLV_T_WIFICONFIG_RSP = 0x1B4;

	private boolean WIFISEACH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifiinfo);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.wificonfig);
		titlebar.setRightIncon(R.drawable.circular);// 右上角图标
		titlebar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {
				// With no channel there is nothing to search over, so the refresh does nothing.
				if (mChannel == null)
					return;
				isDisconnted = false;
				tvselect.setText(getString(R.string.stringselectwifi));

				DialogUtil.instance().showLoadingDialog(WifiConfigActivity.this, "");
				// Posts message 3 after 90 s; a search response removes it before it fires.
				handler.sendEmptyMessageDelayed(3, 90 * 1000);// 超时处理
				// "\0".getBytes() yields a one-byte payload holding zero.
				mChannel.sendData(TLV_T_WIFISEARCH_REQ, ("\0").getBytes());
			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});

		init();
	}

	private void init() {
		tvselect = (TextView) findViewById(R.id.tvselect);
		lvwifiinfo = (ListView) findViewById(R.id.lv_wifiinfo);

		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		DeviceInfo devOb = intent.getParcelableExtra("device");
		if (devOb == null) {
			// If the list is null, init returns here, so neither the keep-alive helper, the
			// channel nor the item click listener is set up.
			if (Constants.listServer == null)
				return;
			for (int i = 0; i < Constants.listServer.size(); i++) {
				if (gid.equals(Constants.listServer.get(i).getDevno())) {
					dinfo = Constants.listServer.get(i);
					break;
				}
			}
		} else {
			dinfo = devOb;
		}
		alive = new ChannelAlive();
		startConnect();
		lvwifiinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map one to one onto WifiinfoList, so the position indexes it directly.
				_TLV_V_WifiSearchResponse._TLV_V_WifiInfo msb = WifiinfoList.get(position);// 选中的item
				selectSSID = msb.ssid.trim();
				if (isDisconnted) {
					// Sent at once rather than delayed, so the status text replaces the dialog
					// immediately.
					handler.sendEmptyMessage(3);
					return;
				}

				showDialoginputpsw();

			}
		});

	}

	private void stopConnect() {
		if (mChannel != null) {
			mChannel.stop();
			// Nulling the field makes later calls no-ops and lets startConnect build a fresh
			// channel.
			mChannel.release();
			mChannel = null;
		}
	}

	/**
	 * What = 2 reports an operation timeout; what = 3 covers both the 90-second timeout and a
	 * dropped connection, ending with the status shown in tvselect.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				DialogUtil.dismissDialog();
				showToast(R.string.operatetimeout);
				break;
			case 3:
				DialogUtil.dismissDialog();
				showToast(getString(R.string.status_zero));
				tvselect.setText(getString(R.string.status_zero));
				break;
			}
		};
	};

	private void showDialoginputpsw() {
		View view = View.inflate(this, R.layout.dialog_all_cue3, null);

		TextView title = (TextView) view.findViewById(R.id.title);
		Button yes_BT = (Button) view.findViewById(R.id.yes);
		Button not_BT = (Button) view.findViewById(R.id.no);
		final EditText content = (EditText) view.findViewById(R.id.content);

		title.setText(selectSSID);
		content.setHint(R.string.winfi_config_text);
		final Dialog dialog = new Dialog(WifiConfigActivity.this, R.style.custom2dialog);
		dialog.setContentView(view);

		yes_BT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Armed before sending; the config response removes it, otherwise the status
				// appears after 90 s.
				handler.sendEmptyMessageDelayed(3, 90 * 1000);

				DialogUtil.instance().showLoadingDialog(WifiConfigActivity.this, "");
				// Building the request and sending it run on the pool thread, off the UI thread.
				MyThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						byte[] b;
						try {

							b = getByte(gid, selectSSID, content.getText().toString().trim());
							mChannel.sendData(TLV_T_WIFICONFIG_REQ, b);
						} catch (IOException e) {
							e.printStackTrace();
							Log.v("ApActivity", "erro");
						}

					}
				});

				// Only the password dialog closes here; the loading dialog stays until a response
				// or the timeout.
				dialog.dismiss();
			}
		});
		not_BT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	class MyGlnkDataSource extends DataSourceListener2 {

		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);
			isDisconnted = true;
			// Any pending delayed message 3 is removed first, so the status is shown once now
			// rather than again later.
			handler.removeMessages(3);
			handler.sendEmptyMessage(3);
		}

		@Override
		public void onConnected(int policy, String ip, int port) {
			super.onConnected(policy, ip, port);

			alive.setChannels(mChannel);
			// The flag stays true across reconnects, so a second onConnected does not start a
			// second keep-alive loop.
			if (!alive.isAliveFalg()) {
				alive.setAliveFalg(true);
				alive.keepAlive();
			}

			// A search is requested automatically after every connection.
			mChannel.sendData(TLV_T_WIFISEARCH_REQ, ("\0").getBytes());
		}

		@Override
		public void onPermision(int success) {

		}

		@Override
		public void onAuthorized(int authority) {

		}

		public void onRecvDevRecVersion(int flag, int version) {

		}

		@Override
		public void onIOCtrl(int cmd, byte[] data) {
			switch (cmd) {
			case TLV_T_WIFISEARCH_RSP:
				handler.removeMessages(3);
				DialogUtil.dismissDialog();
				response = new _TLV_V_WifiSearchResponse();
				response.deserilize(data);
				final List<_TLV_V_WifiSearchResponse._TLV_V_WifiInfo> list = response.WifiinfoList;
				// On an empty result WifiinfoList is left as it was, so any earlier list stays on
				// screen.
				if (list == null || list.size() <= 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							showToast(getString(R.string.selectwifiresultnull));
							tvselect.setText(getString(R.string.selectwifiresultnull));
						}
					});
					break;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// The list and a new adapter are set together on the UI thread, so
						// getCount and click lookups see the same list.
						WifiinfoList = list;
						adapter = new WifiConfigAdapter(WifiConfigActivity.this);
						lvwifiinfo.setAdapter(adapter);
					}
				});
				break;
			case TLV_T_WIFICONFIG_RSP:
				handler.removeMessages(3);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Confirming the success dialog closes the loading dialog and leaves the
						// activity.
						new DialogAllCueUtils(WifiConfigActivity.this, getString(R.string.config_device_suc), new DialogAllCueUtils.onSureListener() {
							@Override
							public void showDialogSure(Dialog dialog) {
								DialogUtil.dismissDialog();
								dialog.dismiss();
								finish();
							}
						}).showDialog();
					}
				});

				break;
			}
		}

	}

	private void startConnect() {
		if (mChannel != null) {
			stopConnect();
		}
		// The 90-second timer below is cleared only by a search response, so it covers connecting
		// and searching together.
		mChannel = new GlnkChannel(new MyGlnkDataSource());
		mChannel.setMetaData(gid, " ", " ", 0, 3, 0);
		mChannel.setAuthMode(0);

		mChannel.start();

		DialogUtil.instance().showLoadingDialog(WifiConfigActivity.this, "");
		handler.sendEmptyMessageDelayed(3, 90 * 1000);

	}

	class ChannelAlive {
		/**
		 * Volatile so the pool thread sees onDestroy clearing it.
		 */
		private volatile boolean aliveFlag;
		private GlnkChannel channels;

		public boolean isAliveFalg() {
			return aliveFlag;
		}

		public void setAliveFalg(boolean aliveFalg) {
			this.aliveFlag = aliveFalg;
		}

		public GlnkChannel getChannels() {
			return channels;
		}

		public void setChannels(GlnkChannel channel) {
			this.channels = channel;
		}

		public void keepAlive() {
			MyThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {

					try {
						// Sleeps 10 s, then sends keepliveReq; re-checking after the sleep means a
						// cleared flag or null channel ends the loop without sending another
						// request.
						while (aliveFlag) {
							Thread.sleep(10 * 1000);
							if (aliveFlag && channels != null) {
								channels.keepliveReq();
							} else {
								break;
							}
						}
					} catch (Exception e) {
						// Clearing the flag here lets a later onConnected start a new loop.
						aliveFlag = false;
						DialogUtil.dismissDialog();
						handler.removeMessages(2);
					}
				}
			});
		}

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending timeout messages so none reaches the views after destruction.
		handler.removeCallbacksAndMessages(null);

		if (alive != null) {
			// The keep-alive loop is told to stop before the channel is released.
			alive.setAliveFalg(false);
		}
		stopConnect();
	}

	/**
	 * Copies each string's bytes, in the platform default charset, into fixed fields with a zero
	 * terminator right after the copied bytes: name and password keep at most 31 bytes, the SSID
	 * at most 127. A 35-byte password becomes 31 bytes with password[31] = 0; a 40-byte SSID is
	 * kept whole with ssid[40] = 0.
	 */
	public byte[] getByte(String gid, String name, String password) throws IOException {
		TLV_V_WifiConfigRequest req = new TLV_V_WifiConfigRequest();

		byte[] temp = gid.getBytes();
		int len = temp.length >= 31 ? 31 : temp.length;
		for (int i = 0; i < len; i++) {
			req.name[i] = temp[i];
		}
		req.name[len] = 0;

		temp = name.getBytes();
		len = temp.length >= 127 ? 127 : temp.length;
		for (int i = 0; i < len; i++) {
			req.ssid[i] = temp[i];
		}
		req.ssid[len] = 0;

		temp = password.getBytes();
		len = temp.length >= 31 ? 31 : temp.length;
		for (int i = 0; i < len; i++) {
			req.password[i] = temp[i];
		}
		req.password[len] = 0;

		return req.serialize();
	}

	/**
	 * Reads WifiinfoList directly; a new instance is created for each non-empty search response.
	 */
	class WifiConfigAdapter extends BaseAdapter {
		Context context;

		public WifiConfigAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return WifiinfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return WifiinfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_wifi, null);
				// The holder stores itself as the view's tag, which recycled views read back
				// below.
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.wifiname.setText(WifiinfoList.get(position).ssid);
			return convertView;
		}

		class ViewHolder {
			TextView wifiname;

			public ViewHolder(View convertView) {
				wifiname = (TextView) convertView.findViewById(R.id.text_wifiname);
				convertView.setTag(this);
			}

		}

	}

}
