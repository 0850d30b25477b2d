/*
 * A plain mutable holder for a device id and a push server IP and port.
 */
package com.sydefen.utils;

/**
 * 一条推送连接：推送服务器地址和端口
 */
public class PushItemInfo {
    private String mDevId;
    private String mPushIp;
    /**
     * Stays 0 until setPushPort is called.
     */
    private int mPushPort;

    public void setDevId(String devId) {
        mDevId = devId;
    }

    public String getPushIp() {
        return mPushIp;
    }

    public void setPushIp(String pushIp) {
        mPushIp = pushIp;
    }

    public int getPushPort() {
        return mPushPort;
    }

    public void setPushPort(int pushPort) {
        mPushPort = pushPort;
    }
}
