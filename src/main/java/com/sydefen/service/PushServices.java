/*
 * Holds the application context and forwards status messages to LogUtil.sendStatusBroadcast.
 */
package com.sydefen.service;

import android.content.Context;

import com.sydefen.utils.LogUtil;

/**
 * MQTT 推送的运行状态：调试模式下把状态广播给界面（com.sydefen.service.GPushStatus）
 */
public class PushServices {
    private Context mContext;

    public PushServices(Context context) {
        // Storing the application context means a passed Activity is not kept alive by this
        // object.
        mContext = context.getApplicationContext();
    }

    public void sendStatusBroadcast(String message) {
        LogUtil.sendStatusBroadcast(mContext, message);
    }
}
