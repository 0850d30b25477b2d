/*
 * About screen that shows the app version, built as the version_name string followed by the
 * package's versionName, under a titled bar.
 */
package com.pritevo.anycam.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.views.TitleBarView;

public class SoftAboutActivity extends BaseActivity {

	TitleBarView titlebar;
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_software_about);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		// 设置标题
		titlebar.setTitle(R.string.about);
		tv = (TextView) findViewById(R.id.about_appversion);
		tv.setText(getVersion());
	}

	@Override
	protected void initListener() {

	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public String getVersion() {
		String version = "";
		// Any failure, such as the package lookup throwing, yields an empty string, so the label
		// is left blank. No separator is added between the prefix and versionName.
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
			version = this.getResources().getString(R.string.version_name) + version;
		} catch (Exception e) {
			e.printStackTrace();
			version = "";
		}
		return version;
	}
}
