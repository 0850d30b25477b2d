/*
 * Shows the experience screen, registers itself with ExitApplication and closes when the left
 * title button is pressed; the right button does nothing.
 */
package com.pritevo.anycam.activity.user;

import android.os.Bundle;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;

public class ExperienceActivity extends BaseActivity {
	TitleBarView titleBar;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_experience);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(R.string.experience);
		titleBar.setTitleBarClickListener(new TitleBarHandler() {
			
			@Override
			public void ClickRight() {
				
			}
			
			@Override
			public void ClickLeft() {
				finish();
			}
		});
	}
	/**
	 * Left empty because onCreate wires the title bar handler itself.
	 */
	@Override
	protected void initListener() {
	}
}
