/*
 * Shows the reset-device screen and moves on to ConfigNetworkActivity through nextActivity when
 * the next button is pressed. It first registers itself with ExitApplication and sets its layout,
 * then attaches the click listener in initListener.
 */
package com.pritevo.anycam.activity.device;

import android.os.Bundle;
import android.view.View;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;

public class ResetDeviceActivity extends BaseActivity implements View.OnClickListener {
	
	TitleBarView titlebar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_reset_device);
		initListener();
	}

	@Override
	protected void initListener() {
		findViewById(R.id.next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			nextActivity(ConfigNetworkActivity.class);
			break;

		default:
			break;
		}
	}

}
