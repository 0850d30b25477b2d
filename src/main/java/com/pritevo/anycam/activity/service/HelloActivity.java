package com.pritevo.anycam.activity.service;

import android.os.Bundle;
import android.os.Environment;

import org.apache.cordova.CordovaActivity;

/**
 * 智能插座的控制页：Cordova 页面来自下载解压的配置包（SD 卡 /langtao/H5CfgRootPath/index.html），
 * 页面经 JaldeZoPlugin（res/xml/config.xml 的 feature "JaldeZoPlugin"）控制插座。
 * 插件从本页的 Intent 读 gid、device_type、alias_name、ext_cmd、ykq_id。
 */
public class HelloActivity extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("alias_name"));
		loadUrl("file://" + Environment.getExternalStorageDirectory() + "/langtao/H5CfgRootPath/index.html");
	}
}
