/*
 * Splits a pushed alarm text on ']' and keeps the text after '[' in the first, second and fourth
 * pieces as device name, channel and time. Sign-in notices, and texts with fewer than four pieces,
 * keep empty fields and only the raw text.
 */
package com.jaldezo.ltpushtwo.utils;

/**
 * 一条推送来的报警。两种格式：
 * [设备名][通道][标记][yyyyMMddHHmmss][内容][gid]，或 x|gid[设备名][通道][标记][yyyyMMddHHmmss]；
 * 含 "mtype=sign" 的是异地登录通知，只有原文。
 */
public class AlarmMessage {
    private String mOrgAlarmInfo;
    private String mDeviceName = "";
    private String mChannelId = "";
    private String mAlarmTime = "";

    public AlarmMessage(String orgAlarmInfo) {
        mOrgAlarmInfo = orgAlarmInfo;
        if (orgAlarmInfo.contains("mtype=sign")) {
            return;
        }
        String[] list = orgAlarmInfo.split("]");
        if (list.length >= 4) {
            // "[cam][01][a][t]" splits into "[cam", "[01", "[a", "[t", giving cam, 01 and t; a
            // piece with no '[' is kept whole, because indexOf gives -1 and +1 makes 0.
            mDeviceName = list[0].substring(list[0].indexOf("[") + 1);
            mChannelId = list[1].substring(list[1].indexOf("[") + 1);
            mAlarmTime = list[3].substring(list[3].indexOf("[") + 1);
        }
    }

    public String getOrgAlarmInfo() {
        return mOrgAlarmInfo;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getAlarmTime() {
        return mAlarmTime;
    }
}
