/*
 * Offers two routes: configuring a camera's network, or adding a device directly. The "gidtype"
 * extra, "1" by default, is passed on only along the add route. Both choices record this screen
 * with ReturnMainPage before moving on. Leaving by the back key or the title bar's left button
 * finishes the screen and calls killAllActivity.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.views.TitleBarView;

/**
 * 配置方式的选择页。
 */
public class ChoosetoAddActivity extends BaseActivity implements View.OnClickListener {

	TitleBarView titlebar;
	String type;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_addadvice);
		initListener();
		// Default used when the launching intent carries no gidtype extra.
		type = "1";
		Intent gidtype_intent = getIntent();
		if (gidtype_intent.getStringExtra("gidtype") != null) {
			type = gidtype_intent.getStringExtra("gidtype");
		}
		Log.v("anycam", "type:" + type);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.title_adddevice);
		titlebar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {
			}

			@Override
			public void ClickLeft() {
				finish();
				ReturnMainPage.getInstance().killAllActivity();
			}
		});

	}

	@Override
	protected void initListener() {
		findViewById(R.id.configure).setOnClickListener(this);
		findViewById(R.id.adddevice).setOnClickListener(this);
	}

	/**
	 * Only the first back-key press is handled, because repeats are ignored. It does the same as
	 * the title bar's left button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			finish();
			ReturnMainPage.getInstance().killAllActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.configure:
			startActivity(new Intent(this, DeviceAddApOrSoundwaveOrSmarkActivity.class));
			ReturnMainPage.getInstance().addActivity(this);
			break;
		case R.id.adddevice:
			// The network-config route above forwards no gidtype; only this route passes the type
			// on.
			nextActivity(DeviceAddActivity.class, "gidtype", type);
			ReturnMainPage.getInstance().addActivity(this);
			break;

		default:
			break;
		}
	}

}
