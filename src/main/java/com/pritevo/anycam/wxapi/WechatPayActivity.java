/*
 * Runs a WeChat payment in three steps. It asks the server for a prepaid order, passes the
 * returned fields to the WeChat app, then asks the server for the final outcome once a local
 * broadcast reports WeChat's result. Both server calls send the JSON body RC4-encrypted with
 * RC4KEY and Base64-encoded, and decode replies in reverse. The prepay id is kept in a field from
 * the order step to the query step. A shared loading dialog shows progress and is dismissed before
 * any error or result dialog appears.
 */
package com.pritevo.anycam.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;
import com.stripe.example.dialog.ErrorDialogFragment;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Recharge and pay for cloud recording by wechat pay.
 * A background Activity for processing wechat pay message.
 * 云录制（充值）支付界面 接收从微信支付完成事件的广播，并处理
 *
 */
public class WechatPayActivity extends FragmentActivity {
	private static final String TAG = WechatPayActivity.class.getSimpleName();
	private static final String RC4KEY = "YOUR_RC4_KEY";

	// current app api
	private IWXAPI mWxApi;
	/**
	 * JSON keys
	 */
	private static final String JSON_UA = "ua";
	private static final String JSON_DEVNO = "devno";
	private static final String JSON_STORAGERID = "storagerid";
	private static final String JSON_RENTRID = "rentrid";
	private static final String JSON_RENTTIME = "renttime";
	private static final String JSON_FLAG = "flag";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_pay);
		mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		mWxApi.registerApp("YOUR_WECHAT_APP_ID");
		// minimum WeChat API level that supports payment
		boolean wxSupported = (mWxApi.getWXAppSupportAPI() >= 0x22000001);
		// When the installed WeChat is below the payment-capable API level, only an error dialog
		// is shown. No receiver is registered and no order is requested.
		if (!wxSupported) {
			showErrorDialog(getString(R.string.err_wx_version));
			return;
		} else {
			// receive the message of finish wechat pay
			LocalBroadcastManager.getInstance(this).registerReceiver(
					mWechatPayResultReceive,
					new IntentFilter("com.wxchatpay.result"));
			// The receiver is registered before the order request starts, so a result broadcast
			// cannot arrive with nobody listening.
			updatePaymentProcess(getString(R.string.loading_gen_order));
			getWechatOrder();
		}
	}

	private void updatePaymentProcess(String msg) {
		DialogUtil.instance().showLoadingDialog(this, msg);
	}

	// Unregister the pay result 
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mWechatPayResultReceive);
		super.onDestroy();
	};

	/**
	 * Maps WeChat's result code from the "result" extra. A missing extra reads as -1, which equals
	 * ERR_COMM in the WeChat SDK, so it is shown as a failure. Success moves on to the server
	 * query. Only a user cancel also closes the screen. Any other code is ignored.
	 */
	private BroadcastReceiver mWechatPayResultReceive = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int result = intent.getIntExtra("result", -1);
			if (result == BaseResp.ErrCode.ERR_OK) {
				updatePaymentProcess(getString(R.string.loading_query_payresult));
				queryWechatPayResult();
			} else if (result == BaseResp.ErrCode.ERR_COMM) {
				showErrorDialog(getString(R.string.err_wxpay_fail) + result);
			} else if (result == BaseResp.ErrCode.ERR_USER_CANCEL) {
				showErrorDialog(getString(R.string.err_wxpay_cancel) + result);
				finish();
			}
		}
	};

	// Get wechat pay info 
	private void getWechatOrder() {
		// Builds the order request from the current user name and the extras forwarded by
		// PaySelectActivity. Android's JSONObject.put with a null value removes the key, so
		// missing extras are left out of the request.
		JSONObject orderJson = new JSONObject();
		try {
			orderJson.put(JSON_UA, Constants.userName);
			orderJson.put(JSON_DEVNO, getIntent().getStringExtra("gid"));
			orderJson.put(JSON_STORAGERID, getIntent()
					.getStringExtra("storagerid"));
			orderJson.put(JSON_RENTRID, getIntent().getStringExtra("rentrid"));
			orderJson
					.put(JSON_RENTTIME, getIntent().getStringExtra("renttime"));
			orderJson.put(JSON_FLAG, getIntent().getStringExtra("flag"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil httpUtil = HttpUtil.getInstance();
		String addr = Constants.ServerURL
				+ Constants.addrMap.get(Constants.STO_WX_PAY);
		httpUtil.post(addr,
				new String(Base64.encode(RC4Test.RC4(orderJson.toString()
						.getBytes(), RC4KEY))), new HttpUtil.IGetHttpResult() {

					@Override
					public void onGetHttpResult(String jsonString) {
						// A blank or whitespace-only reply counts as a network failure; any other
						// reply is decrypted and parsed.
						if (jsonString.trim().length() < 1) {
							showErrorDialog(getString(R.string.network_fail));
						} else {
							jsonString = new String(RC4Test.RC4(
									Base64.decode(jsonString.getBytes()), RC4KEY));
							analyWechatOrder(jsonString);
						}
					}
				});
	}

	/**
	 * Reads the server status "re". "1" means the order was created. "-1" shows entry 0 of
	 * result_status. Any other number is used directly as the index, so "3" shows entry 3.
	 * optString yields "" for a missing key, which lands in the empty-string branch.
	 */
	private void analyWechatOrder(String result) {
		updatePaymentProcess(getString(R.string.loading_go_wx));
		try {
			JSONObject jsonObject = new JSONObject(result);
			String re = jsonObject.optString("re");
			if (re == null) {
				showErrorDialog(getString(R.string.network_fail));
				return;
			} else if (re.trim().length() < 1) {
				showErrorDialog(getString(R.string.network_fail));
				return;
			} else if (!re.equalsIgnoreCase("1")) {
				String[] strArray = getResources().getStringArray(
						R.array.result_status);
				if (re.equalsIgnoreCase("-1")) {
					showErrorDialog(strArray[0]);
				} else {
					showErrorDialog(strArray[Integer.parseInt(re)]);
				}
				return;
			} else {

				// 通过SDK，向微信发起支付请求
				JSONObject detailJson = jsonObject.getJSONObject("wxre");
				// Every PayReq field comes from the "wxre" object. A missing key throws
				// JSONException before sendReq, so nothing reaches WeChat in that case.
				PayReq payReq = new PayReq();
				payReq.appId = detailJson.getString("appid");
				payReq.partnerId = detailJson.getString("partnerid");
				payReq.prepayId = detailJson.getString("prepayid");
				payReq.nonceStr = detailJson.getString("noncestr");
				payReq.timeStamp = detailJson.getString("timestamp");
				payReq.packageValue = detailJson.getString("package");
				payReq.sign = detailJson.getString("sign");
				payReq.extData = "app data"; // 可填可不填
				// 执行支付请求
				mWxApi.sendReq(payReq);
				// Stored for queryWechatPayResult, which runs once the success broadcast arrives.
				prepayId = detailJson.getString("prepayid");
				// The loading dialog is closed once the request has been handed to WeChat.
				DialogUtil.dismissDialog();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Show pay result error
	private void showErrorDialog(String msg) {
		// Closes any loading dialog first so it does not stay on top of the error.
		DialogUtil.dismissDialog();
		ErrorDialogFragment errorDialogFragment = ErrorDialogFragment
				.newInstance(R.string.error, msg);
		errorDialogFragment.show(getSupportFragmentManager(), "Error");

	}

	/**
	 * Only the default state is saved, so prepayId is not kept across recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// Query the pay result from the server
	private String prepayId;

	/**
	 * Sends the user name and the stored prepay id, encoded the same way as the order request. It
	 * then shows the server's verdict in a dialog titled payment_result_title.
	 */
	private void queryWechatPayResult() {
		if (prepayId == null) {
			Log.e(TAG, "prepayid == null");
			showErrorDialog("prepayid is null while query");
			return;
		}
		JSONObject orderJson = new JSONObject();
		try {
			orderJson.put(JSON_UA, Constants.userName);
			orderJson.put("prepayid", prepayId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtil httpUtil = HttpUtil.getInstance();
		String addr = Constants.ServerURL
				+ Constants.addrMap.get(Constants.QUERY_WXPAY_RESULT);
		httpUtil.post(addr,
				new String(Base64.encode(RC4Test.RC4(orderJson.toString()
						.getBytes(), RC4KEY))), new HttpUtil.IGetHttpResult() {

					@Override
					public void onGetHttpResult(String jsonString) {
						if (jsonString.trim().length() < 1) {
							showErrorDialog(getString(R.string.network_fail));
						} else {
							jsonString = new String(RC4Test.RC4(
									Base64.decode(jsonString.getBytes()), RC4KEY));
							// Fallback text used when the reply has no usable "re" or is not valid
							// JSON.
							String info = getString(R.string.network_fail)
									+ " qurey-1 ";
							try {
								JSONObject jsonObject = new JSONObject(
										jsonString);
								String re = jsonObject.optString("re");
								if (re != null && re.trim().length() > 0) {
									String[] strArray = getResources()
											.getStringArray(
													R.array.result_query_wxpay_result);
									// "-1" takes the last entry of result_query_wxpay_result; with
									// five entries that is index 4. Other values index the array
									// directly.
									if (re.equalsIgnoreCase("-1")) {
										info = strArray[strArray.length - 1];
									} else {
										info = strArray[Integer.parseInt(re)];
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							final String infomation = info;
							DialogUtil.dismissDialog();
							ErrorDialogFragment errorDialogFragment = ErrorDialogFragment
									.newInstance(R.string.payment_result_title,
											infomation);
							errorDialogFragment.show(
									getSupportFragmentManager(), "result");
						}
					}
				});
	}
}
