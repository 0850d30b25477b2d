/*
 * Singleton that gathers identity values (device id and app token from init; user id, language and
 * system id from setters) and sends them with a device list in one alarm-setting request per
 * register, modify or cancel call. alarmSet copies each local DeviceBean into the server's bean
 * type, serializes the request with Gson, encodes it, posts it, then decodes the reply and reads
 * its re field. init and the setters must run before a request, or the fields go out with their
 * initial values.
 */
package com.jaldezo.ltpushtwo.main;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.jaldezo.ltpushtwo.net.BeanCollections.DeviceBean;
import com.jaldezo.ltpushtwo.utils.PackageUtil;
import com.sydefen.LTPushConfigure;
import com.sydefen.net.BeanCollections;
import com.sydefen.net.BeanCollections.AlarmSetBean;
import com.sydefen.net.HttpUtil;
import com.sydefen.net.INetResponse;
import com.sydefen.utils.RC4_Base64_encode_decode;

import java.util.ArrayList;

import pushcloud.PushCloud;

/**
 * 阿里推送：推送云给本机一个设备 id，用它作 token 在报警设置服务器（pda_mao_api.php）上注册、修改、取消设备的报警推送。
 * 报文为 AlarmSetBean 的 JSON，RC4(PUSH 密钥)+Base64；应答 {"re":1}。
 */
public class LTAliPushServices {
    private static final String TAG = "LTAliPushServices";
    // acttype：1 注册（以 dlist 替换本机已注册的设备），2 修改（更新 dlist 中设备的开关），3 取消（本机全部设备）
    private static final String ACT_REGISTER = "1";
    private static final String ACT_MODIFY = "2";
    private static final String ACT_CANCEL = "3";

    private static LTAliPushServices mInstance = null;
    /**
     * These five fields go into every request and keep their initial values until init or a setter
     * changes them.
     */
    private String mDeviceId = "";
    private String mAppToken = "";
    private String mUserID = "";
    private String mPhoneLang = "2";
    private String mLTSystemID = "";

    private LTAliPushServices() {
    }

    public static synchronized LTAliPushServices getSingleton() {
        if (null == mInstance) {
            mInstance = new LTAliPushServices();
        }
        return mInstance;
    }

    /**
     * The device id is always set; if reading the app token throws SecurityException, mAppToken
     * keeps its previous value and only a log entry shows it.
     */
    public void init(Context context) {
        mDeviceId = PushCloud.getDeviceId(context.getApplicationContext());
        try {
            mAppToken = PackageUtil.getAppToken(context);
        } catch (SecurityException e) {
            Log.e(TAG, "no phone id: " + e);
        }
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setUserID(String userID) {
        mUserID = userID;
    }

    public void setPhoneLang(String phoneLang) {
        mPhoneLang = phoneLang;
    }

    public void setLTSystemID(String systemID) {
        mLTSystemID = systemID;
    }

    public void registerDevicesPushService(ArrayList<DeviceBean> devices, LTCallbackAliPushServicesDelegate cb) {
        alarmSet(ACT_REGISTER, devices, cb);
    }

    public void modifyDevicesPushService(ArrayList<DeviceBean> devices, LTCallbackAliPushServicesDelegate cb) {
        alarmSet(ACT_MODIFY, devices, cb);
    }

    public void cancelDevicesPushService(LTCallbackAliPushServicesDelegate cb) {
        // Cancel sends an empty list, since it applies to all of this phone's devices.
        alarmSet(ACT_CANCEL, new ArrayList<DeviceBean>(), cb);
    }

    private void alarmSet(String acttype, ArrayList<DeviceBean> devices, final LTCallbackAliPushServicesDelegate cb) {
        AlarmSetBean bean = new AlarmSetBean();
        bean.ptype = "3";
        bean.appimei = mAppToken;
        bean.acttype = acttype;
        bean.pem = mUserID;
        bean.authkey = mLTSystemID;
        bean.token = mDeviceId;
        bean.plang = mPhoneLang;
        // Always a fresh list, so an empty device list is sent as an empty array rather than left
        // out.
        bean.dlist = new ArrayList<BeanCollections.DeviceBean>();
        for (DeviceBean device : devices) {
            BeanCollections.DeviceBean dev = new BeanCollections.DeviceBean();
            dev.devno = device.gid;
            // Each device's language is the phone language, not a value from the device.
            dev.language = mPhoneLang;
            dev.devname = device.gid_name;
            dev.alarmtype = device.alarm_type;
            dev.comid = device.company_id;
            dev.flag = device.switch_state;
            bean.dlist.add(dev);
        }
        // Kept final so the reply callback decodes with the same object that encoded the request.
        final RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
        HttpUtil.getInstance().post(LTPushConfigure.getAlarmSetUrl(), encode_decode.encode2(new Gson().toJson(bean)),
                new HttpUtil.IGetHttpResult() {
                    @Override
                    public void onGetHttpResult(String result) {
                        // Failure code used when the reply is blank or cannot be read.
                        String code = String.valueOf(INetResponse.COMMUNICATE_ERROR);
                        // A blank or whitespace-only reply fails at once, without an attempt to
                        // decode it.
                        if (result.trim().length() < 1) {
                            cb.callbackExcute_failed(code, "no response");
                            return;
                        }
                        String json = result;
                        try {
                            // Any exception in decoding, parsing or reading re ends in the catch;
                            // msg is then the raw reply if decoding failed, or the decoded text if
                            // parsing failed.
                            json = encode_decode.decode2(result.trim());
                            code = new JsonParser().parse(json).getAsJsonObject().get("re").getAsString();
                        } catch (Exception e) {
                            cb.callbackExcute_failed(code, json);
                            return;
                        }
                        // Succeeds whenever re could be read, whatever its value, so callers must
                        // check code themselves.
                        cb.callbackExcute_succeed(code, json);
                    }
                });
    }
}
