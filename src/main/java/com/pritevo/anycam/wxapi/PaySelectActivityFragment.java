/*
 * Builds the payment-choice view with card, WeChat and cancel buttons, and forwards each click to
 * the host activity. The card and WeChat listeners cast getActivity() to PaySelectActivity, so
 * this fragment works only inside that activity. Before the WeChat listener is set, the WeChat SDK
 * is created and registered, and the installed-app check runs.
 */
package com.pritevo.anycam.wxapi;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Pay by credit card or WeChat.
 * 云录制支付时，显示选择支付方式，信用卡或微信
 *  
 */
public class PaySelectActivityFragment extends Fragment {

	public PaySelectActivityFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pay_select,
				container, false);
		rootView.findViewById(R.id.btn_stripe_pay).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						((PaySelectActivity) getActivity()).stripePay();
					}
				});
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID",false);
		
		// 将该app注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Without the WeChat app a toast is shown and the button is disabled and greyed. The
		// listener below is still attached, but a disabled view does not deliver clicks.
		if(!api.isWXAppInstalled()){
			Toast.makeText(getActivity(), R.string.promt_wechat_install, Toast.LENGTH_SHORT).show();
			rootView.findViewById(R.id.btn_wechat_pay).setEnabled(false);
			rootView.findViewById(R.id.btn_wechat_pay).setBackgroundColor(getResources().getColor(R.color.line_gray));
		}
		rootView.findViewById(R.id.btn_wechat_pay).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						((PaySelectActivity) getActivity()).wechatPay();		
						}
				});
		
		rootView.findViewById(R.id.btn_cancel_pay).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel closes the host screen without starting either payment path.
						getActivity().finish();	
					}
				});
		return rootView;
	}
}
