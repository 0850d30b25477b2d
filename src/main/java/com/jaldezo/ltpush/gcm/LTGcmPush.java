/*
 * Process-wide singleton that takes the PushCloud device id as its push token in start, reports it
 * to an optional callback, and then uses that token in every alarm on/off request to
 * LTPushSevices. start must run before the open and close calls, or they send a null token. The
 * single-device methods wrap the device in a one-element list.
 */
package com.jaldezo.ltpush.gcm;

import android.content.Context;
import android.text.TextUtils;

import com.sydefen.LTPushSevices;
import com.sydefen.net.BeanCollections.DeviceBean;
import com.sydefen.net.INetResponse;

import java.util.ArrayList;
import java.util.List;

import pushcloud.PushCloud;

/**
 * GCM 推送：向推送云取 token（有 token 即可用 GCM），并用这个 token 在报警设置服务器上打开/关闭设备的报警推送
 */
public class LTGcmPush {
    /**
     * Static flag set by start and cleared by stop; start returns it.
     */
    public static boolean running = false;

    private static LTGcmPush mInstance = null;
    private IGcmOpenCallBack mGcmOpenCallBack = null;
    private String sToken = null;

    private LTGcmPush() {
    }

    public static synchronized LTGcmPush getInstance() {
        if (null == mInstance) {
            mInstance = new LTGcmPush();
        }
        return mInstance;
    }

    public void setGcmOpenCallBack(IGcmOpenCallBack cb) {
        mGcmOpenCallBack = cb;
    }

    public boolean start(Context context) {
        sToken = PushCloud.getDeviceId(context.getApplicationContext());
        running = true;
        // A callback set after start does not get this report.
        if (mGcmOpenCallBack != null) {
            mGcmOpenCallBack.gcmOpenCallBack(!TextUtils.isEmpty(sToken), sToken);
        }
        return running;
    }

    public void stop() {
        running = false;
    }

    public void openPushSever(List<DeviceBean> devlist, INetResponse callBack) {
        // The same request opens with "1" and closes with "0".
        LTPushSevices.getSingleton().alarmSet(sToken, devlist, "1", callBack);
    }

    public void closePushSever(List<DeviceBean> devlist, INetResponse callBack) {
        LTPushSevices.getSingleton().alarmSet(sToken, devlist, "0", callBack);
    }

    public void openDevicePushSever(DeviceBean devBean, INetResponse callBack) {
        List<DeviceBean> list = new ArrayList<DeviceBean>();
        list.add(devBean);
        openPushSever(list, callBack);
    }

    public void closeDevicePushSever(DeviceBean devBean, INetResponse callBack) {
        List<DeviceBean> list = new ArrayList<DeviceBean>();
        list.add(devBean);
        closePushSever(list, callBack);
    }
}
