/*
 * Stores a user name fixed at construction and a vibration flag for notifications, which reads
 * false until setNotifyMode sets it.
 */
package com.pritevo.anycam.model.impl;

import com.pritevo.anycam.model.ISetttingModel;

/**
 * 设置页面的提示方式model
 * 
 */
public class SettingModel implements ISetttingModel {

	private boolean isVibrate = false;
	private String userName;

	public SettingModel(String userName) {

		this.userName = userName;

	}

	@Override
	public void setNotifyMode(boolean isVibrate) {

		this.isVibrate = isVibrate;

	}

	@Override
	public boolean getNotifyMode() {

		return isVibrate;
	}

	@Override
	public String getUserName() {

		return userName;
	}

}
