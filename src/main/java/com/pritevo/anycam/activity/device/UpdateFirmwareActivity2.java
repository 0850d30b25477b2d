/*
 * Runs a device firmware upgrade from an Android screen. On create it finds the device whose
 * number matches the "gid" extra, opens a GlnkChannel to it and arms a 50-second timeout; once
 * authorized it starts a keep-alive loop and asks the device for its firmware version. The reply
 * is shown, encrypted field by field and posted to a version-match service, and if another version
 * is offered the user can start the upgrade. Upgrade progress, completion, error and stop replies
 * arrive in channel callbacks and are moved to the UI thread. onDestroy stops the keep-alive loop
 * and releases the channel.
 */
package com.pritevo.anycam.activity.device;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol._TLV_V_StopUpdataResponse;
import com.pritevo.protocol._TLV_V_VERSIONSTR_PROGRESS;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.IOException;

public class UpdateFirmwareActivity2 extends BaseActivity {
	private final static String TAG = UpdateFirmwareActivity.class.getSimpleName();
	private final Context mContext = this;
	/**
	 * Created in onCreate before startConnect, armed in onAuthorized and disarmed in onDestroy.
	 */
	private ChannelAlive alive;
	/**
	 * Stays null if no server entry matches the gid, and then startConnect opens no channel.
	 */
	DeviceInfo mDevice = null;

	private RelativeLayout mDownLayout;
	private RelativeLayout mSendLayout;
	private TextView mTextCurVer;
	private TextView mTextNewVer;

	private final String RC4_KEY = "RC4_KEY_PLACEHOLDER";

	/**
	 * These three are filled from a successful version-match reply.
	 */
	private String mNewVersion;
	private String mURL;
	private String mMD5;
	/**
	 * These dialog views are rebound each time a showCustomDialog variant builds a new dialog, so
	 * later updates always go to the dialog built most recently.
	 */
	private TextView Tvprogress;
	private TextView Tvshow;
	private Button bt_cancle;
	private View llupdate;
	private Dialog dialog;
	/**
	 * Null until the first upgrade reply; onDisconnected and keepAlive check its type, so a drop
	 * after a completed transfer (type 3) shows no failure dialog.
	 */
	private _TLV_V_VERSIONSTR_PROGRESS versionstr;
	/**
	 * While false, upgrade replies update the dialog and the 100% hold loop keeps running.
	 */
	private boolean cancel = false;
	/**
	 * Set once the transfer completes; from then on onIOCtrl ignores every reply.
	 */
	private boolean deviceUpdataing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_firmware);
		// The SDK is initialised here, before startConnect creates a GlnkChannel.
		SDKinitUtil.initGlnkSDK();
		// Keeps the screen on so the display stays awake during a long transfer.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		cancel = false;
		initView();
		String gid = getIntent().getStringExtra("gid");
		int n = Constants.listServer.size();
		// The match ignores case, and if several entries match, the last one wins.
		for (int i = 0; i < n; i++) {
			if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {
				mDevice = Constants.listServer.get(i);
			}
		}
		// Must exist before startConnect, because onAuthorized calls into it.
		alive = new ChannelAlive();
		startConnect();
	}

	@Override
	protected void initListener() {
	}

	private void initView() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
		mTitleBar.setTitle(R.string.updatefirmware);
		mTextCurVer = (TextView) findViewById(R.id.current_version_detail);
		mTextNewVer = (TextView) findViewById(R.id.newest_version_detail);
		mDownLayout = (RelativeLayout) findViewById(R.id.download_layout);
		mDownLayout.setVisibility(View.GONE);
		mSendLayout = (RelativeLayout) findViewById(R.id.send_layout);
		mSendLayout.setVisibility(View.GONE);
	}

	private void getNewVersion(String firmware_version) {
		String[] result_info1 = MyHttp.parseJSON(firmware_version, new String[] { "AppCom", "SolCom", "ReleaseTime", "HDVersion" });
		Log.d(TAG, "getNewVersion " + result_info1[0] + " " + result_info1[1] + " " + result_info1[2] + " " + result_info1[3] + " ");
		if (mTextCurVer != null)
			mTextCurVer.setText(result_info1[0] + "." + result_info1[1] + "." + result_info1[3] + "." + result_info1[2]);

		// Only the posted copy is encrypted with RC4_KEY; the displayed current version was
		// already set from the plain values.
		result_info1[0] = MyHttp.encryption(result_info1[0], RC4_KEY);
		result_info1[1] = MyHttp.encryption(result_info1[1], RC4_KEY);
		result_info1[2] = MyHttp.encryption(result_info1[2], RC4_KEY);
		result_info1[3] = MyHttp.encryption(result_info1[3], RC4_KEY);

		String postinfo = String.format("{\"AppCom\":\"%s\",\"SolCom\":\"%s\",\"ReleaseTime\":\"%s\",\"HDVersion\":\"%s\"}", result_info1[0], result_info1[1], result_info1[2], result_info1[3]);

		MyHttp.MyHttpCallBack callBack = new MyHttp.MyHttpCallBack() {

			@Override
			public void onGetHttpResult(String result) {
				// The reply is decrypted with the same key and split into the result code,
				// download URL, version and MD5.
				String[] resolve = MyHttp.parseJSONDecryption(RC4_KEY, result, new String[] { "re", "downurl", "version", "md5" });

				// The loading dialog is closed before the destroyed check so it never stays open,
				// even when the UI update is skipped.
				DialogUtil.dismissDialog();

				if (!isDestroyed()) {

					// Result code "1" means an update is offered.
					if (resolve[0] != null && resolve[0].equals("1")) {
						mURL = resolve[1];
						mNewVersion = resolve[2];
						mMD5 = resolve[3];
						mTextNewVer.setText(mNewVersion);

						if (!mNewVersion.equals(mTextCurVer.getText().toString())) {

							new DialogAllCueUtils(UpdateFirmwareActivity2.this, getResources().getString(R.string.please_upgrade_device), new DialogAllCueUtils.onPositiveListener() {
								@Override
								public void showDialogPositive(Dialog dialog) {
									// Confirming sends the upgrade request with a one-byte NUL
									// payload and then opens the progress dialog that the upgrade
									// replies will update.
									mChannel.sendData(TLV_T_UPDATAFIRMWARE_REQ, "\0".getBytes());

									showCustomDialog();
									dialog.dismiss();
								}
							}, new DialogAllCueUtils.onNegativeListener() {
								@Override
								public void showDialogNegative(Dialog dialog) {
									dialog.dismiss();
									finish();
								}
							}, getResources().getString(R.string.ok), getResources().getString(R.string.fanhui)).showDialog();

						} else {
							showCustomDialog(getString(R.string.newest_version), getString(R.string.sure));
						}
					} else {
						// Codes 2 and 4 both show the newest-version text and 3 says the device is
						// newer; any other code leaves the tip empty.
						String errTip = "";

						if (resolve[0] == null) {
							errTip = getResources().getString(R.string.fail_get_resolve);
						} else if (resolve[0].equals("-1")) {
							errTip = getResources().getString(R.string.err_result_communication);
						} else if (resolve[0].equals("2")) {

							errTip = getResources().getString(R.string.newest_version);
						} else if (resolve[0].equals("3")) {
							errTip = getResources().getString(R.string.dev_ver_newer);
						} else if (resolve[0].equals("4")) {
							errTip = getResources().getString(R.string.newest_version);
						}
						DialogAllCueUtils dialog = new DialogAllCueUtils(UpdateFirmwareActivity2.this, errTip, new DialogAllCueUtils.onSureListener() {
							@Override
							public void showDialogSure(Dialog dialog) {
								dialog.dismiss();
								finish();
							}
						});
						dialog.showDialog();
					}
				}
			}
		};

		// The loading dialog is shown before startPost so the callback's dismiss always has a
		// dialog to close.
		MyHttp myHttp = new MyHttp(callBack, "/g_version_match.php", postinfo);
		myHttp.setIsUpdateRelateRequst(true);
		DialogUtil.instance().showLoadingDialog(UpdateFirmwareActivity2.this, getResources().getString(R.string.check_new_version));
		myHttp.startPost();
	}

	/**
	 * Progress dialog; back cannot close it, and its cancel button sends the stop request and
	 * finishes at once, without waiting for the stop reply.
	 */
	public void showCustomDialog() {
		dialog = new Dialog(this, R.style.custom2dialog);
		View view = View.inflate(this, R.layout.loadingdialog2, null);
		Tvprogress = (TextView) view.findViewById(R.id.tv_progress);
		Tvshow = (TextView) view.findViewById(R.id.tvshow);
		dialog.setContentView(view);
		bt_cancle = (Button) view.findViewById(R.id.bt_update_cancel);
		llupdate = (View) view.findViewById(R.id.llupdate);
		bt_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mChannel.sendData(TLV_T_STOPUPDATAFIRMWARE_REQ, "\0".getBytes());
				if (dialog != null)
					dialog.dismiss();
				finish();
			}
		});

		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Reuses the progress layout as a plain message box whose button only closes the dialog and
	 * finishes.
	 */
	public void showCustomDialog(String context, String button) {
		dialog = new Dialog(this, R.style.custom2dialog);
		View view = View.inflate(this, R.layout.loadingdialog2, null);
		Tvprogress = (TextView) view.findViewById(R.id.tv_progress);
		Tvshow = (TextView) view.findViewById(R.id.tvshow);
		Tvshow.setText(context);
		dialog.setContentView(view);
		bt_cancle = (Button) view.findViewById(R.id.bt_update_cancel);
		bt_cancle.setVisibility(View.VISIBLE);
		bt_cancle.setText(button);
		bt_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (dialog != null)
					dialog.dismiss();
				finish();
			}
		});

		dialog.setCancelable(false);
		dialog.show();

	}

	// Message 0 fires when the connection attempt times out
	Handler handler = new Handler() {
		// onAuthorized and onDisconnected remove message 0, so it only fires if neither arrives
		// within the 50 s set in startConnect.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DialogUtil.dismissDialog();
				showFailDialog();
				break;
			}
		}
	};

	public void showFailDialog() {
		// The timeout can fire after the activity is destroyed, and then no dialog is shown.
		if (!isDestroyed()) {
			DialogAllCueUtils dUtils = new DialogAllCueUtils(UpdateFirmwareActivity2.this, getString(R.string.status_zero), new DialogAllCueUtils.onSureListener() {

				@Override
				public void showDialogSure(Dialog dialog) {
					UpdateFirmwareActivity2.this.finish();
					dialog.dismiss();
				}
			});
			dUtils.setContentTextCenter();
			dUtils.setCancelable(false);
			dUtils.setCanceledOnTouchOutside(false);
			dUtils.showDialog();
		}
	}

	/**
	 * Used when the channel disconnects with error code -20.
	 */
	public void showFailDialog2() {
		DialogAllCueUtils dUtils = new DialogAllCueUtils(UpdateFirmwareActivity2.this, getString(R.string.user_pswd_wrong), new DialogAllCueUtils.onSureListener() {

			@Override
			public void showDialogSure(Dialog dialog) {
				UpdateFirmwareActivity2.this.finish();
				dialog.dismiss();
			}
		});
		dUtils.setContentTextCenter();
		dUtils.setCancelable(false);
		dUtils.setCanceledOnTouchOutside(false);
		dUtils.showDialog();
	}

	GlnkChannel mChannel = null;

	/**
	 * Replaces any existing channel, passes the device number, user and password with three fixed
	 * mode values, then shows a loading dialog and arms the 50 000 ms timeout before starting.
	 */
	private void startConnect() {

		if (mDevice != null) {

			final int TYPE_AVSERVER_FIRST = 0;
			final int MODE_ONLINE_P2P_SERVER = 3;
			final int MODE_FLAG_SEL_TRANSPORT = 0;

			// The old channel is stopped first so two channels never report into this activity at
			// once.
			if (mChannel != null)
				stopConnect();

			mChannel = new GlnkChannel(new MyGlnkDataSource());
			mChannel.setMetaData(mDevice.getDevno(), mDevice.getDevuser(), mDevice.getDevpwd(), TYPE_AVSERVER_FIRST, MODE_ONLINE_P2P_SERVER, MODE_FLAG_SEL_TRANSPORT);
			DialogUtil.instance().showLoadingDialog(this, "");
			handler.sendEmptyMessageDelayed(0, 50000);
			mChannel.start();
		}
	}

	/**
	 * Each request type code is paired with a response code one higher, e.g. 1220 and 1221.
	 */
	private final int TLV_T_VERSION_FIRMWARE_REQ = 469;
	private final int TLV_T_VERSION_FIRMWARE_RSP = 470;
	private final int TLV_T_UPDATAFIRMWARE_REQ = 1220;
	private final int TLV_T_UPDATAFIRMWARE_RSP = 1221;

	private final int TLV_T_STOPUPDATAFIRMWARE_REQ = 1226;
	private final int TLV_T_STOPUPDATAFIRMWARE_RSP = 1227;

	/**
	 * Stop, then release, then clear the field, so a later startConnect builds a fresh channel.
	 */
	private void stopConnect() {
		if (mChannel != null) {
			mChannel.stop();
			mChannel.release();
			mChannel = null;
		}
	}

	/**
	 * Turns the progress dialog into a final notice with a confirm button; it posts to the UI
	 * thread because callers run in channel callbacks, and it relies on showCustomDialog() having
	 * set the dialog fields.
	 */
	private void showStrAndFinsh(int showStr) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				bt_cancle.setVisibility(View.VISIBLE);
				Tvprogress.setText("");
				Tvshow.setText(showStr);
				bt_cancle.setText(R.string.sure);
				llupdate.setVisibility(View.VISIBLE);
				dialog.setCancelable(false);

				bt_cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (dialog != null)
							dialog.dismiss();
						finish();

					}
				});
			}
		});

	}

	/**
	 * Channel callbacks run off the UI thread, so every view change below goes through
	 * runOnUiThread; count and index drive the 100% hold loop.
	 */
	class MyGlnkDataSource extends DataSourceListener2 {
		private int count;
		private int index;

		@Override
		public void onDisconnected(int errcode) {
			super.onDisconnected(errcode);
			// The loading dialog and the timeout are cleared on any disconnect, whatever the
			// state.
			DialogUtil.dismissDialog();
			handler.removeMessages(0);
			// No upgrade reply yet: the connection or version check failed, so the failure dialog
			// is shown.
			if (versionstr == null) {
				DialogUtil.dismissDialog();
				if (dialog != null)
					dialog.dismiss();
				if (errcode == -20) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showFailDialog2();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showFailDialog();
						}
					});
				}

			} else if (versionstr != null && (versionstr.type != 3)) {
				DialogUtil.dismissDialog();
				if (dialog != null)
					dialog.dismiss();
				if (errcode == -20) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showFailDialog2();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showFailDialog();
						}
					});
				}
			}

		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			super.onConnected(mode, ip, port);

		}

		@Override
		public void onAuthorized(int result) {

			// Authorization ends the connect phase, so the loading dialog and the timeout are
			// cleared and keep-alive starts whatever the result.
			DialogUtil.dismissDialog();

			handler.removeMessages(0);
			alive.setChannels(mChannel);
			alive.setAliveFalg(true);
			alive.keepAlive();

			// Only result 1 sends the firmware version request; any other result just closes the
			// loading dialog.
			if (result == 1) {
				_TLV_V_VERSIONRequest update_request = new _TLV_V_VERSIONRequest();
				update_request.reverse = 0;
				try {
					mChannel.sendData(TLV_T_VERSION_FIRMWARE_REQ, update_request.serialize());
				} catch (IOException e) {
					DialogUtil.dismissDialog();
				}
			} else {
				DialogUtil.dismissDialog();
			}

		}

		@Override
		public void onPermision(int permission) {
		}

		@Override
		public void onIOCtrl(int type, byte[] data) {
			// After completion, every reply is dropped.
			if (deviceUpdataing == true) {

			} else {
				switch (type) {
				case TLV_T_VERSION_FIRMWARE_RSP:
					try {
						// This local variable has the same name as the field but is a different
						// type, so the field is untouched here.
						final _TLV_V_VERSIONSTR versionstr = _TLV_V_VERSIONSTR.deserialize(data, 0);

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// getNewVersion touches views and dialogs, so it runs on the UI
								// thread.
								getNewVersion(new String(versionstr.Versionbuf));
							}
						});

						Log.i(TAG, "onFirmwareInfo " + new String(versionstr.Versionbuf));

					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;

				case TLV_T_UPDATAFIRMWARE_RSP:
					// Stored in the field so onDisconnected and keepAlive can see the latest
					// upgrade state.
					versionstr = new _TLV_V_VERSIONSTR_PROGRESS();
					versionstr.deserilize(data);
					if (cancel == false) {
						// Types 5, 6 and 7 end the upgrade with a final notice.
						if (versionstr.type == 5) {
							int showStr = R.string.newest_version;
							showStrAndFinsh(showStr);
						} else if (versionstr.type == 6) {
							int showStr = R.string.dev_ver_newer;
							showStrAndFinsh(showStr);
						} else if (versionstr.type == 6) {
							int showStr = R.string.dev_ver_err;
							showStrAndFinsh(showStr);
						} else if (versionstr.type == 7) {
							int showStr = R.string.dev_ver_err;
							showStrAndFinsh(showStr);
						} else if (versionstr.type == 3) {
							// Transfer finished: keep showing 100% for a few seconds before the final notice
							deviceUpdataing = true;
							// The loop runs while index <= count, so with count 3 and index 0 it
							// makes four passes (index 0 to 3), sleeping about 4 s on the callback
							// thread.
							count = 3;
							index = 0;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Tvprogress.setText("100" + "%");

								}
							});
							while (index <= count && cancel == false) {
								index++;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Tvprogress.setText("100" + "%");
									}
								});

								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
							}

							// The completion notice is shown only if the hold loop was not
							// cancelled.
							if (cancel == false) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										bt_cancle.setVisibility(View.VISIBLE);
										Tvprogress.setText("");
										Tvshow.setText(R.string.decice_updata_show2);
										bt_cancle.setText(R.string.sure);
										llupdate.setVisibility(View.VISIBLE);
										dialog.setCancelable(false);

										bt_cancle.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {

												if (dialog != null)
													dialog.dismiss();
												finish();

											}

										});
									}
								});
							}

						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									// Types 1 and 2 report progress; float division avoids an
									// integer result of 0, e.g. Lenth 512000 with Size 2048000
									// gives 25%. If Size is 0, the int cast turns infinity into
									// Integer.MAX_VALUE and NaN into 0.
									if (versionstr.type == 1 || versionstr.type == 2) {

										int lenth = versionstr.Lenth;
										int progress = (int) (lenth / (float) versionstr.Size * 100);
										Tvprogress.setText(progress + "%");
									} else {
										// Any other unlisted type closes the dialog and finishes.
										if (dialog != null)
											dialog.dismiss();
										finish();

									}

								}
							});

						}
					}
					break;

				case TLV_T_STOPUPDATAFIRMWARE_RSP:
					// This local variable has the same name as the field, so stop replies never
					// change the upgrade state seen by onDisconnected.
					_TLV_V_StopUpdataResponse versionstr = new _TLV_V_StopUpdataResponse();
					versionstr.deserilize(data);
					// Only result 1 closes the screen; any other stop result leaves the dialog as
					// it is.
					if (versionstr.result == 1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (dialog != null)
									dialog.dismiss();
								finish();

							}
						});
					}
					break;

				}
			}
		}

		public void onRecvDevRecVersion(int arg0, int arg1) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets the keep-alive loop exit at its next check, within about 10 s,
		// before the channel is released.
		if (alive != null) {
			alive.setAliveFalg(false);
		}
		stopConnect();
	}

	class ChannelAlive {
		/**
		 * Volatile because it is written on the UI and callback threads and read on the pool
		 * thread.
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

		public void setChannels(GlnkChannel channels) {
			this.channels = channels;
		}

		// Sends a keep-alive request every 10 seconds until it fails or the flag is cleared
		public void keepAlive() {
			// Each call starts a separate loop on the shared thread pool.
			MyThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					while (aliveFlag) {
						try {
							Thread.sleep(1000 * 10);
							// The flag is checked again after the sleep, so clearing it during the
							// sleep ends the loop without sending a request; a null channel also
							// ends it.
							if (aliveFlag && channels != null) {
								int n = channels.keepliveReq();
								// A non-zero return counts as a failure and stops the loop; the
								// progress dialog is closed only if the transfer had not
								// completed.
								if (n != 0) {
									aliveFlag = false;
									if (versionstr != null && (versionstr.type != 3)) {
										DialogUtil.dismissDialog();
										dialog.dismiss();
									}

								}
							} else {
								return;
							}
						} catch (Exception e) {
							// Any exception, including an interrupted sleep, is handled in the
							// same way as a failed request.
							aliveFlag = false;
							if (versionstr != null && (versionstr.type != 3)) {
								DialogUtil.dismissDialog();
								dialog.dismiss();
							}
						}
					}
				}
			});

		}

	}
}
