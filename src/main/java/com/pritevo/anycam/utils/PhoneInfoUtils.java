package com.pritevo.anycam.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * 关于当前手机的信息工具类的封装
 *
 */
public class PhoneInfoUtils {

    /**
     * 获取当前系统的语言
     *
     * @return
     */
    public static String getSystemLanuage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取当前系统选中的语言种类
     *
     * @param context 上下文
     * @return
     */
    public static String getLanguageType(Context context) {
        return context.getSharedPreferences("share_file", Context.MODE_PRIVATE)
                .getString("language", "2");
    }

    /**
     * 得到手机的Token
     *
     * @return
     */
    public static String getPhoneToken(Context context) {
        return "cnet/" + getDeviceId(context);
    }

    /**
     * The telephony device id, or null where there is none or the system refuses it (Android 10
     * and later, or no phone-state permission).
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
