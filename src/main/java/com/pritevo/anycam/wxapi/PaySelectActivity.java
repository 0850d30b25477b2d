/*
 * Lets the user pick how to pay for a cloud recording order. It shows a layout without a title
 * bar. PaySelectActivityFragment's buttons call stripePay or wechatPay. Each copies the order
 * extras this screen was started with into a new intent, opens the card or WeChat payment screen,
 * and finishes this one, so Back does not return to the choice.
 */
package com.pritevo.anycam.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.cloudrecord.StripePayActivity;

/**
 * 云录制支付类型选择界面
 * Cloud recording pay selecting 
 */
public class PaySelectActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; Android throws if a window feature
		// is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_select);

	}
	/**
	 * Copies the same five string extras for both payment paths, so each target screen reads gid,
	 * rentrid, storagerid, renttime and flag under the same keys. An extra absent from the
	 * incoming intent is passed on as null.
	 */
	private Intent prepareIntent(){
		Intent intent=new Intent();
		intent.putExtra("gid", this.getIntent().getStringExtra("gid"));
		intent.putExtra("rentrid", this.getIntent().getStringExtra("rentrid"));
		intent.putExtra("storagerid", this.getIntent().getStringExtra("storagerid"));
		intent.putExtra("renttime", this.getIntent().getStringExtra("renttime"));
		intent.putExtra("flag", this.getIntent().getStringExtra("flag"));
		return intent;
	}
	//credit card(debit card) pay
	public void stripePay(){
		Intent intent=prepareIntent();
		intent.setClass(this, StripePayActivity.class);
		this.startActivity(intent);
		this.finish();
	}
	//WeChat pay 
	public void wechatPay(){
		Intent intent=prepareIntent();
		intent.setClass(this, WechatPayActivity.class);
		this.startActivity(intent);
		this.finish();
	}
}
