/*
 * Holds one shared flag, created lazily by getInstance, telling whether a screen is left in order
 * to fetch a photo. The flag starts true.
 */
package com.pritevo.anycam.utils;

/**
 * 校验标志的工具类
 * 
 */
public class FlagUtils {
	private static FlagUtils flagUtils = null;
	// 是否退出页面去获取照片的标志
	private boolean exitForPicFlag = true;

	public static FlagUtils getInstance() {
		if (flagUtils == null) {
			flagUtils = new FlagUtils();
		}
		return flagUtils;
	}

	public boolean isExitForPicFlag() {
		return exitForPicFlag;
	}

	public void setExitForPicFlag(boolean exitForPicFlag) {
		this.exitForPicFlag = exitForPicFlag;
	}

}
