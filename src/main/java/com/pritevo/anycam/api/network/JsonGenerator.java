/*
 * Builds the request bodies for the app's account, device, sharing, alarm, 433 sensor and
 * cloud-record server calls, and parses the server's replies. Every builder fills an org.json
 * JSONObject, and most pass its text through the shared encode_decode before returning it. Each
 * reply parser runs the reverse decode step, reads "re" into MessageInfo's errCode and puts any
 * payload into bean1 or bean2. Most builders and parsers catch and print their exceptions, so
 * callers get partly filled output rather than a throw. The login parser also writes app-wide
 * state: the 433 types on the application, the Constants sensor lists and the stored
 * CloudRecordDevice table.
 */
package com.pritevo.anycam.api.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.activity.cloudrecord.CloudCombo;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordDevice;
import com.pritevo.anycam.activity.cloudrecord.CloudRentInfo;
import com.pritevo.anycam.api.bean.AdList;
import com.pritevo.anycam.api.bean.AroundDeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.InfoList;
import com.pritevo.anycam.api.bean.MediaList;
import com.pritevo.anycam.api.bean.MediaTypeList;
import com.pritevo.anycam.api.bean.MediaTypeList2;
import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;
import com.pritevo.anycam.api.bean.TriggerInfo;
import com.pritevo.anycam.api.bean.User;
import com.pritevo.anycam.model.IRegistCodeModel;
import com.pritevo.anycam.model.IRegisteredModle;
import com.pritevo.anycam.utils.PhoneInfoUtils;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.google.gson.Gson;
import com.pritevo.anycam.model.SensorDeviceModel;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ran.loggerutils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成json数据和解析json数据的工厂类
 * 
 */
public class JsonGenerator {
	private static final String TAG = "JsonGenerator";
	/**
	 * One codec is shared by every caller. Encode pairs with decode and encode2 pairs with
	 * decode2. A body built with one scheme has to be read back with the matching one;
	 * open_close_alarm and openorclose_warning_response are the encode2/decode2 pair.
	 */
	public static RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();

	/**
	 * Sent as "ptype" by the register, login and alarm-list builders. publish_comment reuses the
	 * "ptype" key for its own comment type instead.
	 */
	private String phoneType = "3";
	/**
	 * Field initializers run once, when getInstance first builds the singleton, so this keeps the
	 * IMEI value from that moment. user_login_third and firsttime_login read GlnkApplication.IMEI
	 * again on each call instead.
	 */
	private String token = GlnkApplication.IMEI;
	private String language = PhoneInfoUtils.getSystemLanuage();

	private static JsonGenerator instance;

	private JsonGenerator() {

	}

	/**
	 * The first call creates the instance and later calls return that same object, so every caller
	 * shares the token field captured at creation.
	 */
	public static JsonGenerator getInstance() {
		if (instance == null)
			instance = new JsonGenerator();
		return instance;
	}

	/**
	 * 解析上传头像返回的数据
	 * 
	 * @param jsonStr
	 * @return
	 */

	public MessageInfo response_upload_head(String jsonStr) {
		// The reply is decoded before it is parsed. If decoding or parsing fails, the exception is
		// printed and the MessageInfo comes back without errCode having been set.
		String s = encode_decode.decode(jsonStr);
		MessageInfo info = new MessageInfo();
		try {
			JSONObject jsonObj = new JSONObject(s);
			info.setErrCode(jsonObj.getString("re"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 生成上传头像的json包
	 * 
	 * @param username
	 * @param filedata
	 * @param fileext
	 * @return
	 */

	public String upload_head(String username, String filedata, String fileext) {
		// The username goes under "ua", and filedata is placed as given, as a string, with no
		// conversion here.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", username);
			jsonObj.put("filedata", filedata);
			jsonObj.put("fileext", "jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The encoded output, not the plain JSON, is what gets logged and returned.
		String str = encode_decode.encode(jsonObj.toString());
		Log.v("test", str);
		return str;
	}

	/**
	 * 生成注册的json包
	 * 
	 * @param userName
	 * @param password
	 * @return
	 */
	public String user_register(String userName, String password) {
		// Registration sends the token field captured at construction, together with a fixed plang
		// of "1". The "ua"/"up" pair is the same pair user_login uses for username and password.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", userName);
			jsonObj.put("up", password);
			jsonObj.put("token", token);
			jsonObj.put("plang", "1");
			jsonObj.put("ptype", phoneType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 生成登录的json包
	 * 
	 * @param username
	 * @param password
	 * @param flag
	 * @param plang
	 * @return
	 */
	public String user_login(String username, String password, LoginFlag flag, String plang) {
		// Reads the per-user stored login token before the body is built. It is sent as "stoken",
		// next to a "token" that comes from Constants.AliTOKEN rather than from the IMEI field.
		String stoken = GlnkApplication.getLoginToken(username);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", username);
			jsonObj.put("up", password);
			jsonObj.put("token", Constants.AliTOKEN);
			jsonObj.put("plang", plang);
			jsonObj.put("ptype", phoneType);
			jsonObj.put("stoken", stoken);
			// "ugps" is always sent, as an empty string.
			jsonObj.put("ugps", "");
			jsonObj.put("app_key", Constants.AliAPPKEY);
			// Starts at "1", so the LOGIN case is also the default. For example, RELOGIN gives
			// mFlag "3", and the body then carries "flag":"3".
			String mFlag = "1";
			switch (flag) {
			case LOGIN:
				mFlag = "1";
				break;
			case GETINFO:
				mFlag = "2";
				break;
			case RELOGIN:
				mFlag = "3";
				break;
			}
			jsonObj.put("flag", mFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 生成用第三方来登录的json包
	 * 
	 * @param username
	 * @param userInfo
	 * @param flag
	 * @return
	 */
	public String user_login_third(String username, String userInfo, LoginFlag flag) {
		// No "ua" or "up" is sent. Identity travels in the caller-supplied userInfo string. The
		// username is only used to look up the stored stoken.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", GlnkApplication.IMEI);
			jsonObj.put("plang", "1");
			jsonObj.put("ptype", phoneType);
			jsonObj.put("stoken", GlnkApplication.getLoginToken(username));
			jsonObj.put("userinfo", userInfo);
			// Maps the flag the same way user_login does: LOGIN gives "1", GETINFO gives "2",
			// RELOGIN gives "3".
			String mFlag = "1";
			switch (flag) {
			case LOGIN:
				mFlag = "1";
				break;
			case GETINFO:
				mFlag = "2";
				break;
			case RELOGIN:
				mFlag = "3";
				break;
			}
			jsonObj.put("flag", mFlag);
			jsonObj.put("ugps", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 生成添加设备的json包
	 * 
	 * @param username
	 * @param deviceSN
	 * @param deviceName
	 * @param deviceUser
	 * @param devicepasswd
	 * @param deviceChannlNum
	 * @param gateWayFlag
	 * @param pushFlag
	 * @param gidtype
	 * @return
	 */
	public String device_add(String username, String deviceSN, String deviceName, String deviceUser, String devicepasswd, String deviceChannlNum,
			String gateWayFlag, String pushFlag, String gidtype) {
		// The serial number goes under "dev". All the flags are passed through as strings, exactly
		// as the caller gives them.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", username);
			jsonObj.put("dev", deviceSN);
			jsonObj.put("dname", deviceName);
			jsonObj.put("duser", deviceUser);
			jsonObj.put("dpwd", devicepasswd);
			jsonObj.put("dchanums", deviceChannlNum);
			jsonObj.put("gwflag", gateWayFlag);
			jsonObj.put("pushflag", pushFlag);
			jsonObj.put("gidtype", gidtype);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 添加智能插座
	 * 
	 * @param username
	 * @param deviceSN
	 * @param deviceName
	 * @param deviceUser
	 * @param devicepasswd
	 * @param deviceType
	 * @param strSwitch
	 * @return
	 */
	public String device_add_smart_wifi(String username, String deviceSN, String deviceName, String deviceUser, String devicepasswd, String deviceType,
			String strSwitch) {
		// The add and edit builders for the smart socket produce identical key sets. Only the
		// request they are sent with tells them apart.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", username);
			jsonObj.put("dev", deviceSN);
			jsonObj.put("dname", deviceName);
			jsonObj.put("duser", deviceUser);
			jsonObj.put("dpwd", devicepasswd);
			jsonObj.put("dtype", deviceType);
			jsonObj.put("swtich", strSwitch);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 修改智能插座
	 * 
	 * @param username
	 * @param deviceSN
	 * @param deviceName
	 * @param deviceUser
	 * @param devicepasswd
	 * @param deviceType
	 * @param strSwitch
	 * @return
	 */
	public String device_edit_smart_wifi(String username, String deviceSN, String deviceName, String deviceUser, String devicepasswd, String deviceType,
			String strSwitch) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", username);
			jsonObj.put("dev", deviceSN);
			jsonObj.put("dname", deviceName);
			jsonObj.put("duser", deviceUser);
			jsonObj.put("dpwd", devicepasswd);
			jsonObj.put("dtype", deviceType);
			jsonObj.put("swtich", strSwitch);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	public String device_delete_smart_wifi(String username, String deviceSN
			,String deviceName, String deviceUser, String devicepasswd,
			String deviceType, String strSwitch){
		// Unlike the add and edit versions, the serial goes under "devid" here, not "dev". The
		// other keys are the same.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", username);
			jsonObj.put("devid", deviceSN);
			jsonObj.put("dname", deviceName);
			jsonObj.put("duser", deviceUser);
			jsonObj.put("dpwd", devicepasswd);
			jsonObj.put("dtype", deviceType);
			jsonObj.put("swtich", strSwitch);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}
	/**
	 * 生成更新设备的json包
	 * 
	 * @param username
	 * @param did
	 * @param deviceName
	 * @param deviceUser
	 * @param devicepasswd
	 * @param deviceChanums
	 * @param pushFlag
	 * @param shareFlag
	 * @param talkFlag
	 * @param voiceFlag
	 * @param recFlag
	 * @param gatewayFlag
	 * @return
	 */
	public String device_edit(String username, String did, String deviceName, String deviceUser, String devicepasswd, String deviceChanums,
			String pushFlag, String shareFlag, String talkFlag, String voiceFlag, String recFlag, String gatewayFlag) {
		// The device is identified by "did". This overload has no open* keys; use the DeviceInfo
		// overload when those must be sent.
		JSONObject jsonObj = new JSONObject();
		try {
			Log.v("bb", username);
			jsonObj.put("ua", username);
			jsonObj.put("did", did);
			jsonObj.put("dname", deviceName);
			jsonObj.put("duser", deviceUser);
			jsonObj.put("dpwd", devicepasswd);
			jsonObj.put("dchanums", deviceChanums);
			jsonObj.put("pushflag", pushFlag);
			jsonObj.put("shareflag", shareFlag);
			jsonObj.put("talkflag", talkFlag);
			jsonObj.put("voiceflag", voiceFlag);
			jsonObj.put("recflag", recFlag);
			jsonObj.put("gwflag", gatewayFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 更新设备
	 * 
	 * @param username
	 * @param device
	 * @return
	 */
	public String device_edit(String username, DeviceInfo device) {
		// Reads every value from the DeviceInfo getters and adds openflag, openkey and opendelay
		// to the keys the string overload sends. The device argument must not be null.
		JSONObject jsonObj = new JSONObject();
		try {
			Log.v("bb", username);
			jsonObj.put("ua", username);
			jsonObj.put("did", device.getDid());
			jsonObj.put("dname", device.getDevname());
			jsonObj.put("duser", device.getDevuser());
			jsonObj.put("dpwd", device.getDevpwd());
			jsonObj.put("dchanums", device.getChanums());
			jsonObj.put("pushflag", device.getPushflag());
			jsonObj.put("shareflag", device.getShareflag());
			jsonObj.put("talkflag", device.getTalkflag());
			jsonObj.put("voiceflag", device.getVoiceflag());
			jsonObj.put("recflag", device.getRecflag());
			jsonObj.put("gwflag", device.getGwflag());
			jsonObj.put("openflag", device.getOpenflag());
			jsonObj.put("openkey", device.getOpenkey());
			jsonObj.put("opendelay", device.getOpenDelay());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 生成删除设备的json包
	 * 
	 * @param username
	 * @param deviceSN
	 * @param deviceType
	 * @return
	 */
	public String device_del(String username, String deviceSN, String deviceType) {
		// The serial goes under "devno" here. smart_device_del sends its id under "devid" instead.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", username);
			jsonObj.put("devno", deviceSN);
			jsonObj.put("dtype", deviceType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	public String smart_device_del(String username, String gid) {
		// Only the account and the device id are sent.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", username);
			jsonObj.put("devid", gid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 关注设备
	 * 
	 * @param username
	 * @param devid
	 * @param devSN
	 * @param type
	 *            关注类型:1好友关注，2是全网关注
	 * @param collectName
	 * @return
	 */
	public String device_collect(String username, String devid, String devSN, ShareDeciveType type, String collectName) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", username);
			jsonObj.put("devid", devid);
			jsonObj.put("dev", devSN);
			// For example, type Allshare becomes dtype "2". The value goes under "dtype", and the
			// collect name goes under "cname".
			String mFlag = "1";
			switch (type) {
			case WechatShare:
				mFlag = "1";
				break;
			case Allshare:
				mFlag = "2";
				break;
			}
			jsonObj.put("dtype", mFlag);
			jsonObj.put("cname", collectName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 取消关注的设备
	 * 
	 * @param username
	 * @param devid
	 * @param devSN
	 * @param type
	 *            关注类型:1好友关注，2是全网关注
	 * @return
	 */
	public String device_disCollect(String username, String devid, String devSN, ShareDeciveType type) {
		// Uses the same type-to-dtype mapping as device_collect, but sends no collect name.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", username);
			jsonObj.put("devid", devid);
			jsonObj.put("dev", devSN);
			String mFlag = "1";
			switch (type) {
			case WechatShare:
				mFlag = "1";
				break;
			case Allshare:
				mFlag = "2";
				break;
			}
			jsonObj.put("dtype", mFlag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 申请媒体设备共享
	 * 
	 * @param username
	 * @param devSN
	 * @param devname
	 * @param devdesc
	 * @param devgps
	 * @param devplace
	 * @param contact
	 * @param mediaTypeId
	 * @return
	 */
	public String ask_for_share(String username, String devSN, String devname, String devdesc, String devgps, String devplace, String contact,
			String mediaTypeId) {
		// The devname argument is sent under the "dtype" key here, while edit_sharedevice_info
		// sends it under "devname". mediaTypeId becomes "devtid".
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", username);
			jsonObj.put("dev", devSN);
			jsonObj.put("dtype", devname);
			jsonObj.put("description", devdesc);
			jsonObj.put("devgps", devgps);
			jsonObj.put("devplace", devplace);
			jsonObj.put("contact", contact);
			jsonObj.put("devtid", mediaTypeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 编辑分享设备信息
	 * 
	 * @param username
	 * @param devSN
	 * @param devname
	 * @param devdecription
	 * @param devgps
	 * @param devplace
	 * @param contact
	 * @param mediaTypeId
	 * @return
	 */
	public String edit_sharedevice_info(String username, String devSN, String devname, String devdecription, String devgps, String devplace,
			String contact, String mediaTypeId) {
		// Carries the same fields as ask_for_share, except that the device name goes under
		// "devname".
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", username);
			jsonObj.put("dev", devSN);
			jsonObj.put("devname", devname);
			jsonObj.put("description", devdecription);
			jsonObj.put("devgps", devgps);
			jsonObj.put("devplace", devplace);
			jsonObj.put("contact", contact);
			jsonObj.put("devtid", mediaTypeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 取消分享的设备
	 * 
	 * @param username
	 * @param devSN
	 * @return
	 */
	public String cancel_sharedevice(String username, String devSN) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", username);
			jsonObj.put("dev", devSN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 注销
	 * 
	 * @param username
	 * @return
	 */
	public String login_out_system(String username) {
		// The plain JSON is logged before it is encoded. Only the account is sent.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", username);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("test", "logoutStr:----------->" + jsonObj.toString());
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 第一次进入
	 * 
	 * @return
	 */
	public String firsttime_login() {
		// Reads GlnkApplication.IMEI when the call is made, so this can differ from the token
		// field captured at construction.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", GlnkApplication.IMEI);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());

	}

	/**
	 * 邮箱找回密码
	 * 
	 * @return
	 */
	public String forgot_password_email(String email) {
		// The email address is sent under the same "ua" key that is used for usernames.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", email);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 手机找回密码
	 * 
	 * @return
	 */
	public String forgot_password_phone(String phone) {
		// The phone number is also sent under "ua", so the phone body and the email body differ
		// only in their value.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 判断是否分享过该设备
	 * 
	 * @param devSN
	 * @param deviceUser
	 * @param devsharetype
	 * @return
	 */
	public String boolean_deviceshare_canceled(String devSN, String deviceUser, String devsharetype) {
		// No account is sent, only the device serial, the device user and the share type.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("devno", devSN);
			jsonObj.put("duser", deviceUser);
			jsonObj.put("dtype", devsharetype);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 判断是否在线
	 */
	public String is_online(String userName) {
		// The stored login token for that user goes with the account, so the check is made per
		// session.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", userName);
			jsonObj.put("stoken", GlnkApplication.getLoginToken(userName));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 获得分享媒体设备类型
	 * 
	 * @param mediaType
	 * @return
	 */
	public String media_type(String mediaType) {
		// The caller's value goes under "flag".
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("flag", mediaType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 获取媒体设备列表
	 * 
	 * @param mediaId
	 * @return
	 */
	public String media_list(String mediaId) {
		// The media type id goes under "tid", the same key getAroundJSONData fills with its own
		// fixed value.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("tid", mediaId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 获取自定义通告列表
	 * 
	 * @param adType
	 * @return
	 */
	public String adList(String adType) {
		// The advert type goes under "flag", as in media_type.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("flag", adType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 获取消息列表
	 * 
	 * @return
	 */
	public String infoList() {
		// Sends an empty object, so the encoded form of "{}" is all this request carries.
		JSONObject jsonObj = new JSONObject();
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 分享设备评论
	 * 
	 * @param userName
	 * @param contentID
	 * @param commentContent
	 * @param commentType
	 * @return
	 */
	public String publish_comment(String userName, String contentID, String commentContent, String commentType) {
		// Here "ptype" carries the caller's comment type, not the phoneType field.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", userName);
			jsonObj.put("contentid", contentID);
			jsonObj.put("content", commentContent);
			jsonObj.put("ptype", commentType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 设备报警开启关闭
	 * 
	 * @param comid
	 * @param devno
	 * @param devname
	 * @param flag
	 * @return
	 */
	public String open_close_alarm(ArrayList<String> comid, ArrayList<String> devno, ArrayList<String> devname, ArrayList<String> flag) {
		// The four lists are read as parallel columns, one device per index. If any list is
		// shorter than flag, get throws. The catch then skips "dlist", and the body is sent with
		// only token, plang, ptype and pem. For example, flag of size 2 with comid of size 1 fails
		// at i=1.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
			jsonObj.put("plang", "1");
			jsonObj.put("ptype", phoneType);
			jsonObj.put("pem", "");
			JSONArray ja = new JSONArray();
			// The loop length comes from flag alone. Extra entries in the other lists are ignored.
			for (int i = 0; i < flag.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("comid", comid.get(i));
				jsonObject.put("devno", devno.get(i));
				jsonObject.put("devname", devname.get(i));
				jsonObject.put("flag", flag.get(i));
				ja.put(jsonObject);
				Log.v("test", i + jsonObject.toString());
			}
			Log.v("test", ja.toString());
			jsonObj.put("dlist", ja);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("test", jsonObj.toString());
		// Uses encode2, not encode; the reply must be read with openorclose_warning_response,
		// which uses decode2.
		return encode_decode.encode2(jsonObj.toString());
	}

	/**
	 * 软件手动补丁包
	 * 
	 * @return
	 */
	public String patch_manual_alarm(JSONArray deviceJsonlist, String plang) {
		// The caller's device array is inserted as is, under "dlist". Token and ptype come from
		// this instance's fields.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
			jsonObj.put("plang", plang);
			jsonObj.put("ptype", phoneType);
			jsonObj.put("pem", "");
			jsonObj.put("dlist", deviceJsonlist);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return encode_decode.encode2(jsonObj.toString());
	}

	/**
	 * 有老的token但也需要登录
	 * 
	 * @param deviceJsonlist
	 *            用户设备列表
	 * @param defineToken
	 *            原始的token
	 * @param plang
	 * @return
	 */
	public String patch_manual_alarm(JSONArray deviceJsonlist, String defineToken, String plang) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("token", token);
			jsonObj.put("plang", plang);
			jsonObj.put("ptype", phoneType);
			jsonObj.put("pem", "");
			// The only difference from the two-argument overload: the earlier token is sent under
			// the key "oldtiken".
			jsonObj.put("oldtiken", defineToken);
			jsonObj.put("dlist", deviceJsonlist);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return encode_decode.encode2(jsonObj.toString());
	}

	public String getLanguageType(Context context) {
		// Reads "language" from the private "share_file" preferences. It returns "2" when the key
		// has never been stored.
		SharedPreferences sp = context.getSharedPreferences("share_file",
				Context.MODE_PRIVATE);
		return sp.getString("language", "2");
	}

	/**
	 * 获取用户基本信息
	 * 
	 * @param userName
	 * @return
	 */
	public String user_info(String userName) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", userName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 
	 * @param userName
	 * @param rid
	 * @param flag
	 * @return
	 */
	public String camera_scene_info(String userName, String rid, String flag) {
		// The rid argument is sent under "srid".
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", userName);
			jsonObj.put("srid", rid);
			jsonObj.put("flag", flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * Throws IllegalArgumentException when either array is null or the lengths differ. Otherwise
	 * pairs them by index: keys {"ua","devno"} with values {"u1","d9"} give
	 * {"ua":"u1","devno":"d9"}, which is then encoded. A repeated key keeps its last value, and a
	 * null value leaves that key out.
	 */
	public String gen_jsonobject_bykeys(String[] keys, String[] values) {
		if (keys == null || values == null)
			throw new IllegalArgumentException();
		int N = keys.length;

		if (N != values.length)
			throw new IllegalArgumentException();

		JSONObject jsonObj = new JSONObject();
		try {

			for (int i = 0; i < N; i++) {
				jsonObj.put(keys[i], values[i]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("contant", jsonObj.toString());
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * alarmId is stored as a JSON number. The result is returned as plain JSON text without being
	 * encoded, unlike delAlrmMsgByGid.
	 */
	public String delAlrmMsgById(long alarmId) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("alarmId", alarmId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("test", "--------->" + jsonObj.toString());
		return jsonObj.toString();
	}

	/**
	 * Sends the device id under "devId". This result is encoded.
	 */
	public String delAlrmMsgByGid(String gid) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("devId", gid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("test", "--------->" + jsonObj.toString());
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 推送开关
	 * 
	 * @param gid
	 * @param ua
	 * @param pushflag
	 * @return
	 */

	public String switchpush(String gid, String ua, String pushflag) {
		// The gid argument goes under "devno", next to the account and the push flag.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", ua);
			jsonObj.put("devno", gid);
			jsonObj.put("pushflag", pushflag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("test", "--------->" + jsonObj.toString());
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * Builds the shared copy from the owner's DeviceInfo. The serial from getDevno goes under
	 * "dev", where device_edit sends "did"; ownerUA names the account the device belongs to.
	 */
	public String sharedevice(String ua, String ownerUA, DeviceInfo info) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", ua);
			jsonObj.put("ownerUA", ownerUA);
			jsonObj.put("dev", info.getDevno());
			jsonObj.put("duser", info.getDevuser());
			jsonObj.put("dname", info.getDevname());
			jsonObj.put("dpwd", info.getDevpwd());
			jsonObj.put("dchanums", info.getChanums());
			jsonObj.put("gwflag", info.getGwflag());
			jsonObj.put("pushflag", info.getPushflag());
			jsonObj.put("gidtype", info.getGidtype());
			// 分享标志为1
			jsonObj.put("shareflag", "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * Names the same three parties as sharedevice: the receiving account, the owner and the
	 * device.
	 */
	public String delsharedevice(String ua, String ownerUA, String devno) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", ua);
			jsonObj.put("ownerUA", ownerUA);
			jsonObj.put("devno", devno);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("test", "--------->" + jsonObj.toString());
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * Only the account and the device serial are sent.
	 */
	public String getshareaccout(String ua, String devno) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", ua);
			jsonObj.put("devno", devno);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("test", "--------->" + jsonObj.toString());
		return encode_decode.encode(jsonObj.toString());
	}

	public String modify_userinfo(String userName, String formerPassword, String password, String bindingId, String nickname, String sex, String province,
			String city, String country, String headimageUrl) {
		// The old password goes under "userpwd0" and the new one under "userpwd". bindingId
		// becomes "openid". These are the field names user_login_response reads back from "uinfo".
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", userName);
			jsonObj.put("userpwd0", formerPassword);
			jsonObj.put("userpwd", password);
			jsonObj.put("openid", bindingId);
			jsonObj.put("nickname", nickname);
			jsonObj.put("sex", sex);
			jsonObj.put("province", province);
			jsonObj.put("city", city);
			jsonObj.put("country", country);
			jsonObj.put("headimgurl", headimageUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 微信朋友圈，向分享页面服务器查询分享页链接地址
	 * 
	 * @param shareUrl
	 * @return
	 */
	public String WeChatShareUrl(String shareUrl) {
		// The URL to look up goes under "url".
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("url", shareUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 向服务器查询平台号是否存在
	 * 
	 * @param phone
	 * @return
	 */
	public String isRegisterPhone(String phone) {
		// Sent under "phone", not "ua".
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 解析基本的json包
	 * 
	 * @param jsonStr
	 * @return
	 */

	public MessageInfo response_base(String jsonStr) {
		// The decoded text is logged as JSON. Only JSONException is caught here, so any other
		// exception from parsing reaches the caller.
		String s = encode_decode.decode(jsonStr);
		Logger.json(s);
		MessageInfo info = new MessageInfo();
		try {
			JSONObject jsonObj = new JSONObject(s);
			info.setErrCode(jsonObj.getString("re"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 登录返回的json字段
	 * 
	 * @param jsonStr
	 * @return
	 */

	public MessageInfo user_login_response(String jsonStr) {
		// Decodes the login reply and fills MessageInfo: errCode from "re", bean1 with the
		// DeviceInfo list from "dlist", bean2 with the User from "uinfo". The steps before the
		// device loop also write shared state. If a device entry lacks a required key, the loop
		// throws, and bean1 and bean2 stay unset while the earlier writes remain.
		String s = encode_decode.decode(jsonStr);
		MessageInfo info = new MessageInfo();
		try {
			JSONObject jsonobj = new JSONObject(s);

			info.setErrCode(jsonobj.getString("re"));
			// optString gives "" when "oldtoken" is absent, so a missing value never aborts
			// parsing.
			info.setOldClientToken(jsonobj.optString("oldtoken"));
			// A missing "stype" becomes "" through getsonTarget. The value is stored on the
			// application either way.
			String s433type = getsonTarget(jsonobj, "stype");
			GlnkApplication.getApp().setTypes433(s433type);
			try {
				// The database work has its own try, so a database failure cannot stop the device
				// and user parsing below.
				DbUtils dbUtils = DbUtils.create(GlnkApplication.getApp().getApplicationContext());
				try {
					ArrayList<CloudRecordDevice> devices = getCloudRecordDeviceInfoList(jsonobj);
					// The table is dropped and refilled only when the reply carries at least one
					// cloud-record device. An empty or missing "stodevlist" leaves the previously
					// stored rows in place.
					if (devices != null && !devices.isEmpty()) {
						dbUtils.dropTable(CloudRecordDevice.class);
						dbUtils.saveAll(devices);
					}
				} catch (DbException e) {
					e.printStackTrace();
				} finally {
					// Closes the DbUtils handle whether the save succeeded or threw.
					dbUtils.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The raw "slist" text is kept in Constants, and Gson turns it into the sensor model
			// list. When "slist" is missing, the text is "" and Gson yields null for the list.
			Constants.list433s = getsonTarget(jsonobj, "slist");
			Constants.list433Devices = new Gson().fromJson(Constants.list433s,
					new com.google.gson.reflect.TypeToken<List<SensorDeviceModel>>() {}.getType());
			// getArrayTarget returns an empty array when "dlist" is missing, so the loop just runs
			// zero times.
			JSONArray deviceArr = getArrayTarget(jsonobj, "dlist");
			List<DeviceInfo> infoList = new ArrayList<>();
			for (int i = 0; i < deviceArr.length(); i++) {
				DeviceInfo dinfo = new DeviceInfo();
				// The keys from did through gidtype are read with getString, so each is required.
				// The three open* keys use optString and become "" when absent.
				dinfo.setDid(deviceArr.getJSONObject(i).getString("did"));
				dinfo.setDevno(deviceArr.getJSONObject(i).getString("devno"));
				dinfo.setDevname(deviceArr.getJSONObject(i).getString("devname"));
				dinfo.setDevuser(deviceArr.getJSONObject(i).getString("devuser"));
				dinfo.setDevpwd(deviceArr.getJSONObject(i).getString("devpwd"));
				dinfo.setChanums(deviceArr.getJSONObject(i).getString("chanums"));
				dinfo.setPushflag(deviceArr.getJSONObject(i).getString("pushflag"));
				dinfo.setShareflag(deviceArr.getJSONObject(i).getString("shareflag"));
				dinfo.setTalkflag(deviceArr.getJSONObject(i).getString("talkflag"));
				dinfo.setVoiceflag(deviceArr.getJSONObject(i).getString("voiceflag"));
				dinfo.setPubflag(deviceArr.getJSONObject(i).getString("pubflag"));
				dinfo.setRecflag(deviceArr.getJSONObject(i).getString("recflag"));
				dinfo.setComid(deviceArr.getJSONObject(i).getString("comid"));
				dinfo.setGwflag(deviceArr.getJSONObject(i).getString("gwflag"));
				dinfo.setOwnerflag(deviceArr.getJSONObject(i).getString("ownerflag"));
				dinfo.setGidtype(deviceArr.getJSONObject(i).getString("gidtype"));
				dinfo.setOpenflag(deviceArr.getJSONObject(i).optString("openflag"));
				dinfo.setOpenkey(deviceArr.getJSONObject(i).optString("openkey"));
				dinfo.setOpenDelay(deviceArr.getJSONObject(i).optString("opendelay"));
				// 添加到设备列表
				infoList.add(dinfo);
			}
			info.setBean1(infoList);
			// A missing "uinfo" gives an empty object, so every User field becomes "" rather than
			// failing.
			JSONObject userInfo = get_JsonObject(jsonobj, "uinfo");
			User user = new User();
			user.setRid(getsonTarget(userInfo, "rid"));
			user.setUserId(getsonTarget(userInfo, "userid"));
			user.setUserpwd(getsonTarget(userInfo, "userpwd"));
			user.setOpenid(getsonTarget(userInfo, "openid"));
			user.setNickname(getsonTarget(userInfo, "nickname"));
			user.setSex(getsonTarget(userInfo, "sex"));
			user.setProvince(getsonTarget(userInfo, "province"));
			user.setCity(getsonTarget(userInfo, "city"));
			user.setCountry(getsonTarget(userInfo, "country"));
			user.setHeadimgurl(getsonTarget(userInfo, "headimgurl"));
			info.setBean2(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 第三方授权登录（微信，微博等第三方）
	 * 
	 * @param jsonStr
	 * @return
	 */

	public MessageInfo user_login_third_response(String jsonStr) {
		// Shares the whole login parse, including its writes to the application, Constants and the
		// cloud-record table.
		return user_login_response(jsonStr);
	}

	/**
	 * resolve the json generated from device_add
	 * 
	 * @param jsonStr
	 * @return
	 */

	public MessageInfo device_add_response(String jsonStr) {
		// Reads all three keys through getsonTarget, so a missing devid or comid becomes ""
		// instead of aborting. bean1 holds the device id and bean2 the comid.
		String s = encode_decode.decode(jsonStr);
		MessageInfo info = new MessageInfo();
		try {
			JSONObject jsonObj = new JSONObject(s);

			info.setErrCode(getsonTarget(jsonObj, "re"));
			info.setBean1(getsonTarget(jsonObj, "devid"));
			info.setBean2(getsonTarget(jsonObj, "comid"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * The common parser for replies that carry only a result code. It logs the decoded text and
	 * sets only errCode; a decode or parse failure leaves it unset. Many of the *_response methods
	 * below delegate here.
	 */
	public MessageInfo device_edit_response(String jsonStr) {
		String s = encode_decode.decode(jsonStr);
		Log.v("JsonGenerator", "result=" + s);

		MessageInfo info = new MessageInfo();
		try {
			JSONObject jsonObj = new JSONObject(s);
			info.setErrCode(jsonObj.getString("re"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * resolve the json generated from device_del
	 * 
	 * @param jsonStr
	 * @return
	 */

	public MessageInfo device_del_response(String jsonStr) {
		return device_edit_response(jsonStr);
	}

	/**
	 * 分享设备申请
	 * 
	 * @param jsonStr
	 * @return
	 */

	public MessageInfo apply_sharedevice_response(String jsonStr) {
		return device_edit_response(jsonStr);
	}

	/**
	 * 编辑分享设备
	 * 
	 * @param jsonStr
	 * @return
	 */

	public MessageInfo edit_sharedevice_response(String jsonStr) {
		return device_edit_response(jsonStr);
	}

	/**
	 * 取消分享
	 * 
	 * @param jsonStr
	 * @return
	 */

	public MessageInfo cancel_sharedevice_response(String jsonStr) {
		return device_edit_response(jsonStr);
	}

	/**
	 * 全球直播
	 * 
	 * @param jsonStr
	 * @return
	 */
	public MessageInfo global_live_response(String jsonStr) {
		return null;
	}

	/**
	 * 登出
	 * 
	 * @param jsonStr
	 * @return
	 */

	public MessageInfo login_out_response(String jsonStr) {
		return device_edit_response(jsonStr);

	}

	/**
	 * 第一次登陆
	 * 
	 * @param jsonStr
	 * @return
	 */
	public MessageInfo firsttime_login_response(String jsonStr) {
		return device_edit_response(jsonStr);
	}

	/**
	 * 邮箱找回密码
	 * 
	 * @param jsonStr
	 * @return
	 */

	public MessageInfo forgetpawd_email_response(String jsonStr) {
		return device_edit_response(jsonStr);
	}

	/**
	 * 手机邮箱找回密码
	 * 
	 * @param jsonStr
	 * @return
	 */
	public MessageInfo forgetpawd_phone_response(String jsonStr) {
		// Needs both "re" and "up". If "up" is missing, errCode is already set but bean1 stays
		// empty.
		String s = encode_decode.decode(jsonStr);
		MessageInfo info = new MessageInfo();
		try {
			JSONObject jsonObj = new JSONObject(s);
			info.setErrCode(jsonObj.getString("re"));
			info.setBean1(jsonObj.getString("up"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 判断是否分享 true false
	 * 
	 * @param jsonStr
	 * @return
	 */
	public MessageInfo boolean_cancelshare_response(String jsonStr) {
		return device_edit_response(jsonStr);
	}

	/**
	 * 是否在线
	 * 
	 * @param jsonStr
	 * @return
	 */
	public MessageInfo boolean_online_response(String jsonStr) {
		return device_edit_response(jsonStr);
	}

	/**
	 * 获取用户分享的媒体设备类型
	 * 
	 * @param jsonStr
	 * @return
	 */

	public MessageInfo get_mediatype_response(String jsonStr) {
		// Fills, in order, errCode, then bean2 (the root type plus its "son" children), then bean1
		// (the "vlist" entry). Every key is read with getString, so a missing one stops parsing
		// and leaves later beans unset.
		String s = encode_decode.decode(jsonStr);
		MessageInfo info = new MessageInfo();
		try {
			JSONObject jsonobj = new JSONObject(s);
			info.setErrCode(jsonobj.getString("re"));
			MediaTypeList mtypelist = new MediaTypeList();
			mtypelist.setParentid(jsonobj.getString("parentid"));
			mtypelist.setTypeid(jsonobj.getString("typeid"));
			mtypelist.setTypename(jsonobj.getString("typename"));
			mtypelist.setIcon(jsonobj.getString("icon"));
			// Each child carries the same four keys as the root type and becomes its own
			// MediaTypeList.
			JSONArray sonArr = jsonobj.getJSONArray("son");
			List<MediaTypeList> mtypelistList = new ArrayList<>();
			for (int i = 0; i < sonArr.length(); i++) {
				MediaTypeList mtlist = new MediaTypeList();

				JSONObject sonObj = sonArr.getJSONObject(i);
				mtlist.setParentid(sonObj.getString("parentid"));
				mtlist.setTypeid(sonObj.getString("typeid"));
				mtlist.setTypename(sonObj.getString("typename"));
				mtlist.setIcon(sonObj.getString("icon"));
				mtypelistList.add(mtlist);
			}

			MediaTypeList2 mtlist2 = new MediaTypeList2();
			mtlist2.setmTlist(mtypelist);
			mtlist2.setList(mtypelistList);
			info.setBean2(mtlist2);
			// set mediaList
			JSONObject medialist = jsonobj.getJSONObject("vlist");
			// "vlist" is read as a single object here, not an array, and the serial is taken from
			// the key "denvo" as written.
			MediaList mlistInfo = new MediaList();
			mlistInfo.setTypeid(medialist.getString("typeid"));
			mlistInfo.setRid(medialist.getString("rid"));
			mlistInfo.setDevno(medialist.getString("denvo"));
			mlistInfo.setDevname(medialist.getString("devname"));
			mlistInfo.setDevuser(medialist.getString("devuser"));
			mlistInfo.setDevpwd(medialist.getString("devpwd"));
			mlistInfo.setChanums(medialist.getString("chanums"));
			mlistInfo.setDevgps(medialist.getString("devgps"));
			mlistInfo.setDevplace(medialist.getString("devplace"));
			mlistInfo.setDescripiton(medialist.getString("descripiton"));
			mlistInfo.setActivities(medialist.getString("activities"));
			mlistInfo.setShowflag(medialist.getString("showflag"));
			mlistInfo.setImgurl(medialist.getString("imgurl"));
			mlistInfo.setContentid(medialist.getString("contentid"));

			// return mediaList
			info.setBean1(mlistInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取媒体设备列表
	 * 
	 * @param jsonStr
	 * @return
	 */
	public MessageInfo get_medialist_response(String jsonStr) {
		String s = encode_decode.decode(jsonStr);
		MessageInfo info = new MessageInfo();
		try {
			JSONObject jsonobj = new JSONObject(s);
			info.setErrCode(jsonobj.getString("re"));
			// Reads the same single "vlist" object as get_mediatype_response, without the type
			// tree. The result goes into bean1.
			JSONObject medialist = jsonobj.getJSONObject("vlist");
			MediaList mlistInfo = new MediaList();
			mlistInfo.setTypeid(medialist.getString("typeid"));
			mlistInfo.setRid(medialist.getString("rid"));
			mlistInfo.setDevno(medialist.getString("denvo"));
			mlistInfo.setDevname(medialist.getString("devname"));
			mlistInfo.setDevuser(medialist.getString("devuser"));
			mlistInfo.setDevpwd(medialist.getString("devpwd"));
			mlistInfo.setChanums(medialist.getString("chanums"));
			mlistInfo.setDevgps(medialist.getString("devgps"));
			mlistInfo.setDevplace(medialist.getString("devplace"));
			mlistInfo.setDescripiton(medialist.getString("descripiton"));
			mlistInfo.setActivities(medialist.getString("activities"));
			mlistInfo.setShowflag(medialist.getString("showflag"));
			mlistInfo.setImgurl(medialist.getString("imgurl"));
			mlistInfo.setContentid(medialist.getString("contentid"));

			info.setBean1(mlistInfo);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * 获取自定义通告列表
	 * 
	 * @param jsonStr
	 * @return
	 */
	public MessageInfo get_adlist_response(String jsonStr) {
		String s = encode_decode.decode(jsonStr);
		MessageInfo info = new MessageInfo();
		try {
			JSONObject jsonobj = new JSONObject(s);
			info.setErrCode(jsonobj.getString("re"));
			// "alist" is read as one object. All five fields are required, and the result goes
			// into bean1.
			JSONObject adlist = jsonobj.getJSONObject("alist");
			AdList adlistInfo = new AdList();
			adlistInfo.setAdid(adlist.getString("adid"));
			adlistInfo.setTitle(adlist.getString("title"));
			adlistInfo.setContent(adlist.getString("content"));
			adlistInfo.setAdtype(adlist.getString("adtype"));
			adlistInfo.setAddtime(adlist.getString("addtime"));
			info.setBean1(adlistInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取消息列表
	 * 
	 * @param jsonStr
	 * @return
	 */
	public MessageInfo get_infolist_response(String jsonStr) {
		String s = encode_decode.decode(jsonStr);
		MessageInfo info = new MessageInfo();
		try {
			JSONObject jsonobj = new JSONObject(s);

			info.setErrCode(jsonobj.getString("re"));
			// "mlist" is also read as a single object with five required fields.
			JSONObject mlist = jsonobj.getJSONObject("mlist");
			InfoList infolist = new InfoList();
			infolist.setMid(mlist.getString("mid"));
			infolist.setTitle(mlist.getString("title"));
			infolist.setContent(mlist.getString("content"));
			infolist.setContentid(mlist.getString("contentid"));
			infolist.setAddtime(mlist.getString("addtime"));
			info.setBean1(infolist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 评论
	 * 
	 * @param jsonStr
	 * @return
	 */
	public MessageInfo comment_response(String jsonStr) {
		return device_edit_response(jsonStr);
	}

	/**
	 * 打开关闭设备报警
	 * 
	 * @param jsonStr
	 * @return
	 */
	public MessageInfo openorclose_warning_response(String jsonStr) {
		// Uses decode2, to match the encode2 that open_close_alarm uses for its body.
		String s = encode_decode.decode2(jsonStr);
		Log.v("test", "jsonStr:--->" + s);
		MessageInfo info = new MessageInfo();
		try {
			JSONObject jsonobj = new JSONObject(s);
			info.setErrCode(jsonobj.getString("re"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取用户基本信息
	 * 
	 * @param jsonStr
	 * @return
	 */
	public MessageInfo get_userInfo_response(String jsonStr) {
		String s = encode_decode.decode(jsonStr);
		MessageInfo info = new MessageInfo();
		try {
			JSONObject jsonobj = new JSONObject(s);
			info.setErrCode(jsonobj.getString("re"));
			// rid, userid and userpwd use getString and are required. If "uinfo" is missing, the
			// empty placeholder makes the rid read throw, so bean1 stays unset. The rest fall back
			// to "".
			JSONObject userInfo = get_JsonObject(jsonobj, "uinfo");
			User user = new User();
			user.setRid(userInfo.getString("rid"));
			user.setUserId(userInfo.getString("userid"));
			user.setUserpwd(userInfo.getString("userpwd"));
			user.setOpenid(getsonTarget(userInfo, "openid"));
			user.setNickname(getsonTarget(userInfo, "nickname"));
			user.setSex(getsonTarget(userInfo, "sex"));
			user.setProvince(getsonTarget(userInfo, "province"));
			user.setCity(getsonTarget(userInfo, "city"));
			user.setCountry(getsonTarget(userInfo, "country"));
			user.setHeadimgurl(getsonTarget(userInfo, "headimgurl"));
			info.setBean1(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 修改用户信息
	 * 
	 * @param jsonStr
	 * @return
	 */
	public MessageInfo edit_userinfo_response(String jsonStr) {
		return device_edit_response(jsonStr);
	}

	/**
	 * 判断手机账号是否已注册
	 * 
	 * @param jsonStr
	 * @return
	 */
	public MessageInfo boolean_phoneregis_response(String jsonStr) {
		return device_edit_response(jsonStr);
	}

	/**
	 * Returns the string under name, or "" when the key is missing or any exception occurs.
	 * Callers cannot tell a missing key from an empty value.
	 */
	public String getsonTarget(JSONObject jsonObject, String name) {
		String jsonStr = "";
		try {
			jsonStr = jsonObject.getString(name);
		} catch (Exception e) {

		}

		return jsonStr;
	}

	/**
	 * Returns the named array, or a new empty array on any failure, so callers can loop without a
	 * null check.
	 */
	public JSONArray getArrayTarget(JSONObject jsonObject, String name) {
		JSONArray jsonStrs = new JSONArray();
		try {
			jsonStrs = jsonObject.getJSONArray(name);
		} catch (Exception e) {
		}
		return jsonStrs;
	}

	/**
	 * Returns the named object, or a new empty object on any failure, so field reads on it fall
	 * back to their own defaults.
	 */
	public JSONObject get_JsonObject(JSONObject jsonObject, String name) {
		JSONObject object = new JSONObject();
		try {
			object = jsonObject.getJSONObject(name);
		} catch (Exception e) {

		}

		return object;
	}

	/**
	 * 获取云录像设备信息
	 * 
	 * @param jsonObject
	 * @return
	 */
	public ArrayList<CloudRecordDevice> getCloudRecordDeviceInfoList(JSONObject jsonObject) {
		ArrayList<CloudRecordDevice> lst = new ArrayList<>();
		// "stodevlist" is an object whose values are arrays. The arrays are flattened into one
		// list, whatever their keys are called.
		JSONObject firstObject = jsonObject.optJSONObject("stodevlist");
		if (firstObject != null) {
			Iterator<String> iterator = firstObject.keys();
			while (iterator.hasNext()) {
				try {
					// The try sits inside the loop. A key whose value is not an array, or a bad
					// entry, is printed and skipped. Entries read before the failure stay in the
					// list, and the other keys are still processed.
					JSONArray jsonArray = firstObject.getJSONArray(iterator.next());
					int n = jsonArray.length();
					for (int i = 0; i < n; ++i) {
						JSONObject object = jsonArray.getJSONObject(i);
						CloudRecordDevice device = new CloudRecordDevice();
						device.setRid(object.optString("rid"));
						device.setDevno(object.optString("devno"));
						device.setStoragerid(object.optString("storagerid"));
						device.setRentrid(object.optString("rentrid"));
						device.setRegtime(object.optString("regtime"));
						device.setExptimeString(object.optString("exptime"));
						device.setDsize(object.optString("dsize"));
						device.setStatus(object.optString("status"));
						device.setOptype(object.optString("optype"));
						device.setTargettype(object.optString("targettype"));
						device.setStorageName(object.optString("storagename"));
						device.setDays(object.optString("days"));
						device.setMsgId(object.optString("msgid"));
						lst.add(device);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return lst;
	}

	/**
	 * 获取套餐信息
	 * 
	 * @param jsonObject
	 * @return
	 */
	public ArrayList<CloudCombo> getCloudCombos(JSONObject jsonObject) {
		ArrayList<CloudCombo> lst = new ArrayList<>();
		try {
			// A missing "stoservices" or a bad entry ends the loop. The combos read so far are
			// returned.
			JSONArray jsonArray = jsonObject.getJSONArray("stoservices");
			int n = jsonArray.length();
			for (int i = 0; i < n; ++i) {
				JSONObject object = jsonArray.getJSONObject(i);
				CloudCombo device = new CloudCombo();
				device.setRid(object.optString("rid"));
				device.setName(object.optString("name"));
				device.setDmaxSize(object.optString("dmaxsize"));
				device.setRecordDays(object.optString("recorddays"));
				device.setDescription(object.optString("description"));
				lst.add(device);
				// Each raw service object is also handed to returnCodeResolve.saveCloudRentInfos
				// as it is read, so that call runs once per combo.
				returnCodeResolve.saveCloudRentInfos(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lst;
	}

	/**
	 * 获取套餐的租用信息
	 * 
	 * @param jsonObject
	 * @return
	 */
	public ArrayList<CloudRentInfo> getCloudRentInfos(JSONObject jsonObject) {
		ArrayList<CloudRentInfo> lst = new ArrayList<>();
		try {
			// Reads the "storents" array. A failure returns whatever was collected before it, and
			// a missing key returns an empty list.
			JSONArray jsonArray = jsonObject.getJSONArray("storents");
			int n = jsonArray.length();
			lst.ensureCapacity(n);
			for (int i = 0; i < n; ++i) {
				JSONObject object = jsonArray.getJSONObject(i);
				CloudRentInfo device = new CloudRentInfo();
				device.setRid(object.optString("rid"));
				device.setName(object.optString("name"));
				device.setStoragerid(object.optString("storagerid"));
				device.setRent(object.optString("rent"));
				device.setRenttype(object.optString("renttype"));
				device.setDescription(object.optString("description"));
				lst.add(device);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lst;
	}

	/**
	 * 获取智能插座devices
	 * 
	 * @param jsonStr
	 * @return
	 */
	public List<DeviceInfo> get_smartdevice_info(String jsonStr) {
		ArrayList<DeviceInfo> devices = new ArrayList<>();
		String s = encode_decode.decode(jsonStr);
		try {
			JSONObject jsonObject = new JSONObject(s);
			// isNull is true both for a missing key and for a JSON null, and either case returns
			// an empty list.
			if (!jsonObject.isNull("smartlist")) {
				JSONArray jsonArray = jsonObject.getJSONArray("smartlist");
				int N = jsonArray.length();
				for (int i = 0; i < N; ++i) {
					JSONObject object = jsonArray.getJSONObject(i);
					// The entries are SmartSwithWifiDevice objects stored as DeviceInfo, so
					// callers can cast back to reach the dtype and switch fields.
					SmartSwithWifiDevice device = new SmartSwithWifiDevice();
					device.setDevname(object.optString("devname"));
					device.setDid(object.optString("did"));
					device.setDevno(object.optString("devno"));
					device.setStrDtype(object.optString("dtype"));
					device.setStrSwitch(object.optString("switch"));
					device.setDevuser(object.optString("duser"));
					device.setDevpwd(object.optString("dpwd"));
					devices.add(device);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return devices;
	}

	/**
	 * 获取433设备是否是留守
	 * 
	 * @param ua
	 * @param gwdevno
	 * @param senlist
	 * @return
	 */
	public String set433LeftBehind(String ua, String gwdevno, String senlist) {
		// This three-argument overload sends the sensor list "senlist" as one string value, not as
		// an array.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", ua);
			jsonObj.put("gwdevno", gwdevno);
			jsonObj.put("senlist", senlist);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("test", "--------->" + jsonObj.toString());
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 设置433设备是否是留守
	 * 
	 * @param ua
	 * @param gwdevno
	 * @param acode
	 * @param leftflag
	 * @return
	 */
	public String set433LeftBehind(String ua, String gwdevno, String acode, String leftflag) {
		// Sets the flag for a single sensor, identified by "acode", on the gateway "gwdevno".
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", ua);
			jsonObj.put("gwdevno", gwdevno);
			jsonObj.put("acode", acode);
			jsonObj.put("leftflag", leftflag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("test", "--------->" + jsonObj.toString());
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 发送网关报警开关至服务器
	 * 
	 * @param ua
	 * @param gwdevno
	 * @param alarmflag
	 * @param time
	 * @return
	 */
	public String senGwalarmflag(String ua, String gwdevno, String alarmflag, String time) {
		// The same body as the three-argument overload, plus a "time" value.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", ua);
			jsonObj.put("gwdevno", gwdevno);
			jsonObj.put("alarmflag", alarmflag);
			jsonObj.put("time", time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("test", "--------->" + jsonObj.toString());
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 发送网关报警开关至服务器
	 * 
	 * @param ua
	 * @param gwdevno
	 * @param alarmflag
	 * @return
	 */
	public String senGwalarmflag(String ua, String gwdevno, String alarmflag) {
		// Sends no "time" key, unlike the four-argument overload.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", ua);
			jsonObj.put("gwdevno", gwdevno);
			jsonObj.put("alarmflag", alarmflag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("test", "--------->" + jsonObj.toString());
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 获取网关报警开关
	 * 
	 * @param ua
	 * @param gwdevno
	 * @return
	 */
	public String getGwalarmflag(String ua, String gwdevno) {
		// A read request: only the account and the gateway are sent.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("ua", ua);
			jsonObj.put("gwdevno", gwdevno);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("test", "--------->" + jsonObj.toString());
		return encode_decode.encode(jsonObj.toString());
	}

	/**
	 * 发送433设备联动信息
	 * 
	 * @param info
	 * @return
	 */
	public String send433Link(TriggerInfo info) {
		// Only JSONException is caught. A null info or a null actkey throws a NullPointerException
		// to the caller. After a JSON failure, encode receives "" instead of a body.
		String beanString = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("ua", info.getUa());
			obj.put("gwdevno", info.getGwdevno());
			obj.put("outacode", info.getOutacode());
			obj.put("inacode", info.getInacode());
			JSONObject act = new JSONObject();
			TriggerInfo.Actkey actkey = info.getActkey();
			act.put("key", actkey.key);
			act.put("name", actkey.name);
			// actkey is stored as a string holding JSON, not as a nested object. For example:
			// "actkey":"{\"key\":...,\"name\":...}".
			obj.put("actkey", act.toString());
			obj.put("acttime", info.getActtime());
			obj.put("doflag", info.getDoflag());

			beanString = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return encode_decode.encode(beanString);
	}

	private String getBeanString(Object src) {
		Gson gson = new Gson();
		return gson.toJson(src);
	}

	/**
	 * Returns null when either array is null, and throws IllegalArgumentException when the lengths
	 * differ. Unlike gen_jsonobject_bykeys, it returns the unencoded JSONObject.
	 */
	public JSONObject create(String[] keys, String[] values) {
		// 键的数目和值得数目应一致
		JSONObject json = null;
		if (null != keys && null != values) {
			if (keys.length != values.length)
				throw new IllegalArgumentException("check keys and values length !");
			json = new JSONObject();
			try {
				for (int i = 0, len = keys.length; i < len; ++i) {
					json.put(keys[i], values[i]);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * 字符串转换成json对象
	 * 
	 * @param jsonstr
	 * @return
	 */
	public static JSONObject castStringToJson(String jsonstr) {
		// Static helper: parses the text as is, with no decode step, and returns null if it is not
		// valid JSON.
		JSONObject jo = null;
		try {
			jo = new JSONObject(jsonstr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Decodes the reply and returns the value under key. A missing key gives "". A JSON null,
	 * which optString renders as the text "null", gives null. A parse failure also gives null. For
	 * example, {"re":null} with key "re" returns null.
	 */
	public String getString(String jsonStr, String key) {
		String s = null;
		String decoded = encode_decode.decode(jsonStr);
		String info = null;
		try {
			JSONObject jsonObj = new JSONObject(decoded);
			info = jsonObj.optString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info != null) {
			if (info.equals("null")) {
				info = null;
			}
			s = info;
		}
		return s;
	}

	/**
	 * Returns the array under key as JSON text. It returns null when the key is absent, the value
	 * is not an array, or the decoded text does not parse.
	 */
	public String getArrayString(String jsonStr, String key) {
		String s = encode_decode.decode(jsonStr);
		JSONArray info = null;
		try {
			JSONObject jsonObj = new JSONObject(s);
			info = jsonObj.optJSONArray(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info != null ? info.toString() : null;
	}

	/**
	 * Only runs the decode step, with no JSON parsing, so callers can then use
	 * decodeArroundDevices or their own parsing.
	 */
	public String getDecodeString(String raw) {
		return encode_decode.decode(raw);
	}

	/**
	 * 获取获取验证码的json串
	 * 
	 * @param model
	 * @return
	 */
	public String getVerifyCodeJson(IRegistCodeModel model) {
		// The verify code is turned into a string before it is sent as "flag". On a JSONException
		// the method returns null, not an encoded partial body.
		String rawEncodeStr = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("ua", model.getUserName());
			jsonObject.put("plang", model.getLanguageType());
			jsonObject.put("flag", String.valueOf(model.getVerifyCode()));
			rawEncodeStr = encode_decode.encode(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rawEncodeStr;
	}

	/**
	 * 获取注册的json串
	 * 
	 * @param model
	 * @return
	 */
	public String getRegisteredJson(IRegisteredModle model) {
		// Every value comes from the model, unlike user_register, which uses this instance's token
		// and phoneType fields. Returns null on a JSONException.
		String rawEncodeStr = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("ua", model.getUser());
			jsonObject.put("up", model.getPwd());
			jsonObject.put("token", model.getToken());
			jsonObject.put("ptype", model.getPhoneType());
			jsonObject.put("plang", model.getlanguageType());
			rawEncodeStr = encode_decode.encode(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rawEncodeStr;
	}

	/**
	 * 获取所有分享发现的数据
	 * 
	 * @return
	 */
	public String getAroundJSONData() {
		// Sends a fixed tid value under the same key that media_list fills from its argument.
		String rawJsonStr = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("tid", "9999");
			rawJsonStr = encode_decode.encode(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rawJsonStr;
	}

	/**
	 * Expects text that is already decoded, for example from getDecodeString; it does not decode
	 * it again. Returns null, not an empty list, when "vlist" is missing, empty or the text does
	 * not parse, so callers must null-check.
	 */
	public ArrayList<AroundDeviceInfo> decodeArroundDevices(String result) {
		ArrayList<AroundDeviceInfo> deviceInfos = null;
		try {
			// 通过第一步解码结果，构造json对象
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.optJSONArray("vlist");
			if (jsonArray != null && jsonArray.length() > 0) {
				deviceInfos = new ArrayList<>();
				deviceInfos.ensureCapacity(jsonArray.length());
				int len = jsonArray.length();
				for (int i = 0; i < len; ++i) {
					AroundDeviceInfo device = new AroundDeviceInfo();
					JSONObject object = jsonArray.getJSONObject(i);
					device.setTypeId(object.optString("typeid"));
					device.setRid(object.optString("rid"));
					device.setDevno(object.optString("devno"));
					device.setDevname(object.optString("devname"));
					device.setDevuser(object.optString("devuser"));
					device.setDevpwd(object.optString("devpwd"));
					device.setChanums(object.optString("chanums"));
					device.setDevgps(object.optString("devgps"));
					device.setDevPlace(object.optString("devplace"));
					device.setActivities(object.optString("activities"));
					device.setShowFlag(object.optString("showflag"));
					device.setImgUrl(object.optString("imgurl"));
					device.setContentid(object.optString("contentid"));
					deviceInfos.add(device);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceInfos;
	}

	/**
	 * user_login and user_login_third map these constants, in order, to the flag strings "1", "2"
	 * and "3".
	 */
	public enum LoginFlag {
		LOGIN,
		GETINFO,
		RELOGIN
	}

	/**
	 * device_collect and device_disCollect send these constants as dtype "1" and "2".
	 */
	public enum ShareDeciveType {
		/** 朋友圈 */
		WechatShare,
		/** 全网分享 */
		Allshare
	}

}
