/*
 * Process-wide settings and state shared through static fields. The server hosts are read from JVM
 * system properties once, at class load, and fall back to the defaults shown. Request ids are
 * looked up in addrMap to get each endpoint path. Login data, device lists and settings flags are
 * written by other classes and read here. setVirator keeps the vibrate flag in memory and in the
 * "share_file" preferences. GlnkApplication reads that flag back at startup.
 */
package com.pritevo.anycam;

import android.content.Context;

import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.model.SensorDeviceModel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局常量与运行时状态
 */
public class Constants {

	/** 服务器地址（设置：默认是服务器的主机名，运行时由 hosts 文件指向本机） */
	public static String ServerURL = System.getProperty("anycam.server", "http://api.example");
	/** 报警历史服务器地址 */
	public static String AlarmUrl = System.getProperty("anycam.alarm", "http://history.vendor.example:8080");
	/** 智能插座配置广播地址 */
	public static String PlugBroadcastHost = System.getProperty("anycam.plug.broadcast", "255.255.255.255");
	/** 智能插座控制页面包的主机 */
	public static String PlugBundleHost = System.getProperty("anycam.plug.bundle", "203.0.113.10");

	/**
	 * Request ids 1 to 40 are keys into addrMap. A new id also needs a matching put in the static
	 * block, or a lookup for it returns null.
	 */
	public static final int USER_LOGIN = 1;
	public static final int USER_REGISTER = 2;
	public static final int USER_LOGOUT = 3;
	public static final int USER_INFO = 4;
	public static final int USER_INFO_POST = 5;
	public static final int UPLOAD_HEAD = 6;
	public static final int USER_FORGOT_PASSWORD_EMAIL = 7;
	public static final int GET_VERIFY_CODE = 8;
	public static final int DEVICE_ADD = 9;
	public static final int DEVICE_EDIT = 10;
	public static final int DEVICE_DEL = 11;
	public static final int PUSHSWITCH = 12;
	public static final int SHAREDEVICE = 13;
	public static final int DELSHARE = 14;
	public static final int GETSHAREACCOUTS = 15;
	public static final int SMART_INFO = 16;
	public static final int SMART_ADD = 17;
	public static final int SMART_EDIT = 18;
	public static final int SMART_DEL = 19;
	public static final int SET443LB = 20;
	public static final int SET443LBSINGLE = 21;
	public static final int SENALARM = 22;
	public static final int GETALARM = 23;
	public static final int TRIGGER = 24;
	public static final int CAMERA_SCENE_INFO = 25;
	public static final int CAMERA_SCENE_EDIT = 26;
	public static final int CAMERA_SCENE_SWITCH = 27;
	public static final int GET_VLIST = 28;
	public static final int CLOUD_RECORD_INFO = 29;
	public static final int QUERY_STORAGE = 30;
	public static final int FREE_STORAGE = 31;
	public static final int CLOUD_PAY = 32;
	public static final int STO_WX_PAY = 33;
	public static final int QUERY_WXPAY_RESULT = 34;
	public static final int ALARM_COUNT = 35;
	public static final int ALARM_INFO = 36;
	public static final int ALARM_FILE = 37;
	public static final int DELALARMBYGID = 38;
	public static final int DELALARMBYID = 39;
	public static final int GET_CLOUD_URL = 40;

	/** 接口路径 */
	public static final Map<Integer, String> addrMap = new HashMap<Integer, String>();
	static {
		// Each id from 1 to 40 gets exactly one path. Every path starts with "/".
		addrMap.put(USER_LOGIN, "/user_login.php");
		addrMap.put(USER_REGISTER, "/user_reg.php");
		addrMap.put(USER_LOGOUT, "/user_logout.php");
		addrMap.put(USER_INFO, "/user_info.php");
		addrMap.put(USER_INFO_POST, "/user_edit.php");
		addrMap.put(UPLOAD_HEAD, "/user_head.php");
		addrMap.put(USER_FORGOT_PASSWORD_EMAIL, "/user_forget_email.php");
		addrMap.put(GET_VERIFY_CODE, "/user_verifycode.php");
		addrMap.put(DEVICE_ADD, "/devadd.php");
		addrMap.put(DEVICE_EDIT, "/devedit.php");
		addrMap.put(DEVICE_DEL, "/devdel.php");
		addrMap.put(PUSHSWITCH, "/dev_pushswitch.php");
		addrMap.put(SHAREDEVICE, "/dev_share.php");
		addrMap.put(DELSHARE, "/dev_sharedel.php");
		addrMap.put(GETSHAREACCOUTS, "/dev_sharelist.php");
		addrMap.put(SMART_INFO, "/smart_info.php");
		addrMap.put(SMART_ADD, "/smart_add.php");
		addrMap.put(SMART_EDIT, "/smart_edit.php");
		addrMap.put(SMART_DEL, "/smart_del.php");
		addrMap.put(SET443LB, "/sen_leftbehind.php");
		addrMap.put(SET443LBSINGLE, "/sen_leftbehind_single.php");
		addrMap.put(SENALARM, "/gw_setalarm.php");
		addrMap.put(GETALARM, "/gw_getalarm.php");
		addrMap.put(TRIGGER, "/sen_trigger.php");
		addrMap.put(CAMERA_SCENE_INFO, "/scene_info.php");
		addrMap.put(CAMERA_SCENE_EDIT, "/scene_edit.php");
		addrMap.put(CAMERA_SCENE_SWITCH, "/scene_switch.php");
		addrMap.put(GET_VLIST, "/media_vlist.php");
		addrMap.put(CLOUD_RECORD_INFO, "/sto_info.php");
		addrMap.put(QUERY_STORAGE, "/sto_query.php");
		addrMap.put(FREE_STORAGE, "/sto_free.php");
		addrMap.put(CLOUD_PAY, "/sto_pay.php");
		addrMap.put(STO_WX_PAY, "/sto_wxpay.php");
		addrMap.put(QUERY_WXPAY_RESULT, "/sto_wxpay_query.php");
		// Ids 35 to 40 map to .jsp pages under /storageweb/. The other ids map to .php pages at
		// the root.
		addrMap.put(ALARM_COUNT, "/storageweb/GetAlarmCountReq.jsp");
		addrMap.put(ALARM_INFO, "/storageweb/GetAlarmInfoReq.jsp");
		addrMap.put(ALARM_FILE, "/storageweb/DownFileInfoReq.jsp");
		addrMap.put(DELALARMBYGID, "/storageweb/DelAlarmByDevReq.jsp");
		addrMap.put(DELALARMBYID, "/storageweb/DelAlarmByIdReq.jsp");
		addrMap.put(GET_CLOUD_URL, "/storageweb/GetCloudUrlReq.jsp");
	}

	/** 推送 SDK 的 appkey 与设备 token */
	public static String AliAPPKEY = "";
	/**
	 * Stays null until the push service stores the device token.
	 */
	public static String AliTOKEN;
	/** 摄像头 SDK 的 appkey */
	public static String GlnkSDKKey = "";

	/**
	 * userName also names the per-user folder that LocalFileActivity scans for saved files.
	 */
	public static String userName;
	public static String USER_NAME;
	public static String passWord;
	public static String GIDTYPE;

	/**
	 * These lists stay null until they are filled. queryDevice handles a null list by returning
	 * null.
	 */
	public static List<DeviceInfo> listServer;
	public static List<DeviceInfo> smartDeviceList;
	public static List<SensorDeviceModel> list433Devices;
	public static String list433s;

	public static String publicKey = "";
	public static String secKey = "";
	public static String stripObject;

	/**
	 * isFirstIn, isNotify and updatepic start true. The other flags start false until they are
	 * set, for example isVirator and isFullView from preferences in GlnkApplication.onCreate.
	 */
	public static boolean isFirstIn = true;
	public static boolean isVirator;
	public static boolean isNotify = true;
	public static boolean isFullView;
	public static boolean MainisStart;
	public static boolean updatepic = true;

	public static final String JALDEZO_LASTPICTURE = "/jaldezo/lastpicture/";
	/**
	 * Created once, at class initialisation, so it holds that moment until some code changes it.
	 * Every caller shares this one mutable instance.
	 */
	public static Calendar mCalendar = Calendar.getInstance();

	/**
	 * Updates the in-memory flag and saves it under key "isVirator". commit() writes synchronously
	 * on the calling thread, and its success result is ignored. GlnkApplication.onCreate loads
	 * this key again on the next start.
	 */
	public static void setVirator(Context context, boolean isVirator) {
		Constants.isVirator = isVirator;
		context.getSharedPreferences("share_file", Context.MODE_PRIVATE).edit()
				.putBoolean("isVirator", isVirator).commit();
	}

	/**
	 * 按设备号查找设备
	 * @param camera true 在摄像头列表里找，false 在单品列表里找
	 */
	public static DeviceInfo queryDevice(boolean camera, String gid) {
		// true searches the camera list, listServer; false searches the single-item list,
		// smartDeviceList.
		List<DeviceInfo> list = camera ? listServer : smartDeviceList;
		// A list that is not loaded yet, or a null id, gives null rather than an exception.
		if (list == null || gid == null) {
			return null;
		}
		for (DeviceInfo info : list) {
			// Matching ignores case and returns the first hit. For example, gid "abc123" matches
			// devno "ABC123". If nothing matches, the loop falls through to null.
			if (gid.equalsIgnoreCase(info.getDevno())) {
				return info;
			}
		}
		return null;
	}
}
