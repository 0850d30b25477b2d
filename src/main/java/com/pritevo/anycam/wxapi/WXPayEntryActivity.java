/*
 * Receives the WeChat SDK's payment result. onCreate hands the launching intent to the SDK, which
 * calls back into onResp with the response. onResp relays the error code by local broadcast and
 * then closes the activity, so it shows nothing.
 */
package com.pritevo.anycam.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果的回调页：把 BaseResp.errCode 以本地广播 "com.wxchatpay.result"（int "result"）
 * 交给 WechatPayActivity，然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// When the SDK does not handle the intent, nothing is left to do and the activity closes
		// at once.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	/**
	 * Requests from WeChat are ignored; only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("com.wxchatpay.result");
		intent.putExtra("result", resp.errCode);
		// A local broadcast reaches only receivers registered with LocalBroadcastManager in this
		// app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
}
