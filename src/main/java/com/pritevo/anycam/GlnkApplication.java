/*
 * Application subclass that sets up the process once and holds state for the whole app. onCreate
 * stores the instance for getApp, then starts Fresco and the file paths. It then loads the saved
 * settings switches into Constants and starts the push service. The class also builds the login
 * token from the user name and IMEI. It holds the 433 type text and the alarm list, and creates
 * one SQLHelper on first use.
 */
package com.pritevo.anycam;

import android.app.Application;
import android.content.SharedPreferences;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jaldezo.ltpushtwo.main.LTAliPushServices;
import com.pritevo.anycam.activity.message.AlarmMessage;
import com.pritevo.anycam.api.bean.SQLHelper;
import com.pritevo.anycam.utils.FileManager;
import com.pritevo.anycam.utils.PhoneInfoUtils;

import java.security.MessageDigest;
import java.util.LinkedList;

/**
 * 应用入口：初始化图片库、文件路径、设置项和推送服务，保存全局状态
 */
public class GlnkApplication extends Application {

	/** 手机标识，"cnet/" 开头，SplashActivity 设置 */
	public static String IMEI;
	/** 是否已登录 */
	public static boolean HAS_LOGIN = false;

	private static GlnkApplication app;

	/** 433 类型码到名称的 JSON 文本，登录时服务器下发 */
	private String types433;
	/** 收到的报警消息，最新的在前 */
	private LinkedList<AlarmMessage> alarmMessageList;
	private SQLHelper sqlHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first, so that any code run during the steps below can already reach the instance
		// through getApp.
		app = this;
		Fresco.initialize(this);
		FileManager.initFileValues();
		// 设置页保存的开关
		SharedPreferences sp = getSharedPreferences("share_file", MODE_PRIVATE);
		// Reads the same preference file and key that Constants.setVirator writes. Both switches
		// default to false on a first run.
		Constants.isVirator = sp.getBoolean("isVirator", false);
		Constants.isFullView = sp.getBoolean("SingleviewIsFull", false);
		LTAliPushServices.getSingleton().init(this);
	}

	public static GlnkApplication getApp() {
		return app;
	}

	/**
	 * 登录带的 stoken：用户名与本机标识的 MD5，同一手机同一用户不变
	 */
	public static String getLoginToken(String ua) {
		// Null input gives a null token. A failure while hashing also returns null instead of
		// throwing.
		if (ua == null) {
			return null;
		}
		try {
			// The input is the user name, "|" and IMEI, encoded as UTF-8. If IMEI is still null,
			// Java adds the text "null", so the token is different once IMEI is set.
			byte[] md5 = MessageDigest.getInstance("MD5").digest((ua + "|" + IMEI).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				// The mask turns each byte into 0 to 255, so each byte gives exactly two lowercase
				// hex digits. For example, -1 becomes "ff" and 10 becomes "0a", which makes a
				// 32-character string.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public String getTypes433() {
		return types433;
	}

	public void setTypes433(String types433) {
		this.types433 = types433;
	}

	/**
	 * 保存的语言代码（SplashActivity.getLanguageType 写入）
	 */
	public String getLanguageType() {
		return PhoneInfoUtils.getLanguageType(this);
	}

	public LinkedList<AlarmMessage> getAlarmMessageList() {
		return alarmMessageList;
	}

	public void setAlarmMessageList(LinkedList<AlarmMessage> alarmMessageList) {
		this.alarmMessageList = alarmMessageList;
	}

	/**
	 * Synchronized, so threads racing on the first call still share one SQLHelper instead of each
	 * creating its own.
	 */
	public synchronized SQLHelper getSQLHelper() {
		if (sqlHelper == null) {
			sqlHelper = new SQLHelper(this);
		}
		return sqlHelper;
	}
}
