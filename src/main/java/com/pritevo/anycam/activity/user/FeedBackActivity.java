/*
 * Shows the feedback layout titled from R.string.feedback and registers the activity with
 * ExitApplication; no title bar handler or click listener is set.
 */
package com.pritevo.anycam.activity.user;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;

public class FeedBackActivity extends BaseActivity {
	TitleBarView titleBar;
EditText feekback;
Button commit;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_feekback);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(R.string.feedback);
	}
	/**
	 * Left empty, so this screen has no click handling.
	 */
	@Override
	protected void initListener() {
		
	}
}
