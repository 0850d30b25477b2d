package com.sydefen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sydefen.net.BeanCollections.AlarmSetBean;
import com.sydefen.net.BeanCollections.DeviceBean;
import com.sydefen.net.INetResponse;
import com.sydefen.net.NetRequest;
import com.sydefen.service.PushServices;
import com.sydefen.utils.LogUtil;
import com.sydefen.utils.PushItemInfo;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import pushcloud.PushCloud;

/**
 * MQTT 推送：连接推送服务器（推送云），并在报警设置服务器上为设备打开/关闭报警推送
 */
public class LTPushSevices {
    private static final String TAG = "LTPushSevices";
    private static final String LOG_FILE = "push_log.txt";

    private static LTPushSevices mInstance = null;
    private Context mContext = null;
    private String sToken = null;
    private String sLguage = "1";
    private boolean bUserDefinedMode = false;
    private PushServices mPushServices = null;
    private List<PushItemInfo> mConnections = new ArrayList<PushItemInfo>();

    private LTPushSevices() {
    }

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
        mContext = C.getApplicationContext();
        // 没有指定 token 时用推送云分配的设备 id
        sToken = token != null ? token : PushCloud.getDeviceId(mContext);
        sLguage = lguage;
        mPushServices = new PushServices(mContext);
        LogUtil.print(mPushServices, TAG, "PushInit token = " + sToken + ", userDefined = " + bUserDefinedMode, "PushInit");
    }

    public void setDebugMode(boolean debug) {
        LTConstants.DEBUG_MODE = debug;
    }

    public void setUserDefinedMode(boolean value) {
        bUserDefinedMode = value;
    }

    // 把调试状态广播逐行追加到应用目录下的日志文件
    public void startLogSave(final Context context) {
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                try {
                    FileWriter writer = new FileWriter(c.getFileStreamPath(LOG_FILE), true);
                    writer.write(getStatusMessage(intent) + "\n");
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new IntentFilter("com.sydefen.service.GPushStatus"));
    }

    public String getStatusMessage(Intent intent) {
        return intent.getStringExtra("LOG_STATUS");
    }

    public void openPushSever(List<DeviceBean> devlist, INetResponse callBack) {
        alarmSet(sToken, devlist, "1", callBack);
    }

    public void closePushSever(List<DeviceBean> devlist, INetResponse callBack) {
        alarmSet(sToken, devlist, "0", callBack);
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
            dev.setFlag(flag);
            if (dev.language == null) {
                dev.language = sLguage;
            }
            bean.dlist.add(dev);
        }
        NetRequest.getInstanse().alarmSet(bean, callBack);
    }

    public void AddNewConnection(String ip, int port) {
        for (PushItemInfo item : mConnections) {
            if (item.getPushIp().equals(ip) && item.getPushPort() == port) {
                return;
            }
        }
        PushItemInfo item = new PushItemInfo();
        item.setDevId(sToken);
        item.setPushIp(ip);
        item.setPushPort(port);
        mConnections.add(item);
        LogUtil.print(mPushServices, TAG, "connect " + ip + ":" + port, "connect");
    }

    public void DeleteConnection(String ip, int port) {
        for (int i = 0; i < mConnections.size(); i++) {
            if (mConnections.get(i).getPushIp().equals(ip) && mConnections.get(i).getPushPort() == port) {
                mConnections.remove(i);
                LogUtil.print(mPushServices, TAG, "disconnect " + ip + ":" + port, "disconnect");
                return;
            }
        }
    }

    public void ActionStop(Context context) {
        mConnections.clear();
        LogUtil.print(mPushServices, TAG, "ActionStop", "ActionStop");
    }
}
