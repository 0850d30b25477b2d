/*
 * Exposes the SDK version and the active company. Two getters pass through the alarm-set URL and
 * the auth value held in INetResponse.
 */
package com.sydefen;

import com.sydefen.net.INetResponse;

public class LTPushConfigure {
    public static final String SDK_VERSION = "2.0";

    public enum Company {
        JALDEZO
    }

    public static Company CURRENT_COMPANY = Company.JALDEZO;

    public static String getAlarmSetUrl() {
        return INetResponse.ALARM_SET_URL;
    }

    public static String getAUTH() {
        return INetResponse.AUTH;
    }
}
