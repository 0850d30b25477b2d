/*
 * Reads and writes one boolean notify mode, and reads the user name.
 */
package com.pritevo.anycam.model;

/**
 * 设置页面提示方式的model
 */
public interface ISetttingModel {

	void setNotifyMode(boolean isVibrate);

	boolean getNotifyMode();

	String getUserName();
}
