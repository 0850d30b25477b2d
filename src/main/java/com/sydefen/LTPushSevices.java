/*
 * A process-wide singleton keeps the push token and language and turns alarm push on or off for
 * devices. PushInit must run first. It fixes the token, falling back to the push cloud's device
 * id, and it creates the PushServices that every LogUtil.print call here receives. The open and
 * close methods all lead into alarmSet. alarmSet stamps each device with the flag and a default
 * language, then sends one AlarmSetBean through NetRequest, and the caller's INetResponse gets the
 * result. The connection, log and stop methods only log.
 */
package com.sydefen;

import android.content.Context;
import android.content.Intent;

import com.sydefen.net.BeanCollections.AlarmSetBean;
import com.sydefen.net.BeanCollections.DeviceBean;
import com.sydefen.net.INetResponse;
import com.sydefen.net.NetRequest;
import com.sydefen.service.PushServices;
import com.sydefen.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import pushcloud.PushCloud;

/**
 * MQTT 推送：连接推送服务器（推送云），并在报警设置服务器上为设备打开/关闭报警推送
 */
public class LTPushSevices {
    private static final String TAG = "LTPushSevices";

    private static LTPushSevices mInstance = null;
    private String sToken = null;
    /**
     * Defaults to "1". The shorter PushInit overloads pass the current value back in, so it
     * survives a re-init.
     */
    private String sLguage = "1";
    private boolean bUserDefinedMode = false;
    private PushServices mPushServices = null;

    private LTPushSevices() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized LTPushSevices getSingleton() {
        if (null == mInstance) {
            mInstance = new LTPushSevices();
        }
        return mInstance;
    }

    public void PushInit(Context C) {
        PushInit(C, null, sLguage);
    }

    public void PushInit(Context C, String token) {
        PushInit(C, token, sLguage);
    }

    public void PushInit(Context C, String token, String lguage) {
        // 没有指定 token 时用推送云分配的设备 id
        sToken = token != null ? token : PushCloud.getDeviceId(C.getApplicationContext());
        sLguage = lguage;
        // Each PushInit makes a new PushServices and replaces the previous one.
        mPushServices = new PushServices(C);
        LogUtil.print(mPushServices, TAG, "PushInit token = " + sToken + ", userDefined = " + bUserDefinedMode, "PushInit");
    }

    public void setDebugMode(boolean debug) {
        // Writes the static flag, so the change affects every reader of LTConstants.DEBUG_MODE.
        LTConstants.DEBUG_MODE = debug;
    }

    public void setUserDefinedMode(boolean value) {
        bUserDefinedMode = value;
    }

    // 调试状态由 LogUtil 打印到系统日志，不另存文件
    public void startLogSave(Context context) {
        LogUtil.print(mPushServices, TAG, "startLogSave", "startLogSave");
    }

    public String getStatusMessage(Intent intent) {
        return intent.getStringExtra("LOG_STATUS");
    }

    public void openPushSever(List<DeviceBean> devlist, INetResponse callBack) {
        // Uses the token stored by PushInit, which is null if PushInit has not run.
        alarmSet(sToken, devlist, "1", callBack);
    }

    public void closePushSever(List<DeviceBean> devlist, INetResponse callBack) {
        alarmSet(sToken, devlist, "0", callBack);
    }

    public void openDevicePushSever(DeviceBean devBean, INetResponse callBack) {
        // Wraps the single device in a one-item list so it goes through the same list path.
        List<DeviceBean> list = new ArrayList<DeviceBean>();
        list.add(devBean);
        openPushSever(list, callBack);
    }

    public void closeDevicePushSever(DeviceBean devBean, INetResponse callBack) {
        List<DeviceBean> list = new ArrayList<DeviceBean>();
        list.add(devBean);
        closePushSever(list, callBack);
    }

    /**
     * 报警设置（acttype 2 修改）：token 收到这些设备的报警推送，flag 1 打开 0 关闭
     */
    public void alarmSet(String token, List<DeviceBean> devlist, String flag, INetResponse callBack) {
        AlarmSetBean bean = new AlarmSetBean();
        bean.ptype = "3";
        bean.acttype = "2";
        bean.pem = "";
        bean.token = token;
        bean.plang = sLguage;
        bean.dlist = new ArrayList<DeviceBean>();
        for (DeviceBean dev : devlist) {
            // Changes the caller's DeviceBean objects: the flag, and a language when it was unset,
            // stay set after the call.
            dev.setFlag(flag);
            // Only a null language is filled in, so a device that already has a language keeps it.
            if (dev.language == null) {
                dev.language = sLguage;
            }
            bean.dlist.add(dev);
        }
        NetRequest.getInstanse().alarmSet(bean, callBack);
    }

    public void AddNewConnection(String ip, int port) {
        LogUtil.print(mPushServices, TAG, "connect " + ip + ":" + port, "connect");
    }

    public void DeleteConnection(String ip, int port) {
        LogUtil.print(mPushServices, TAG, "disconnect " + ip + ":" + port, "disconnect");
    }

    public void ActionStop(Context context) {
        LogUtil.print(mPushServices, TAG, "ActionStop", "ActionStop");
    }
}
