/*
 * Routes push registration for devices to one of two backends, a GCM client (LTGcmPush) or an MQTT
 * client (LTPushSevices). The choice is held in nPushType, which starts as GCM and is changed only
 * in gcmOpenCallBack. Each open and close call goes to the active backend and is mirrored into
 * devBeanList, one DeviceBean per devno, so a backend switch can close every known device on the
 * old backend and reopen it on the new one. A PushInit overload must run before ActionStart,
 * ActionStop or the open and close methods, since it sets the backend fields they use and
 * registers this object as the GCM result callback.
 */
package com.jaldezo.ltpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.sydefen.LTPushSevices;
import com.sydefen.net.BeanCollections.DeviceBean;
import com.sydefen.net.INetResponse;
import com.sydefen.utils.PushItemInfo;
import com.jaldezo.ltpush.HeartbeatFixer.HeartbeatReceiver;
import com.jaldezo.ltpush.HeartbeatFixer.NetworkStateReceiver;
import com.jaldezo.ltpush.gcm.IGcmOpenCallBack;
import com.jaldezo.ltpush.gcm.LTGcmPush;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IGcmOpenCallBack so that LTGcmPush reports its token result here before any app
 * listener hears of it.
 */
public class LTPushServiceWrapper implements IGcmOpenCallBack {
    private static final String TAG = "LTPushServiceWrapper";

    /**
     * Lazily created by getSingleton; the constructor is private, so this is the only instance
     * handed out.
     */
    private static LTPushServiceWrapper mInstance = null;
    /**
     * Set only by the three-argument PushInit; otherwise it stays "1".
     */
    private String sLguage = "1";
    /**
     * Set only by the PushInit overloads that take a token, and returned by getPushToken while
     * MQTT is active.
     */
    private String sMqttToken = null;
    private LTPushSevices mLTMqttPush = null;
    private Context mContext = null;
    /**
     * The ip and port pairs already given to the MQTT client by AddNewConnection, used to skip
     * repeats; null until the first MQTT-mode call.
     */
    private List<PushItemInfo> mqttInfoList = null;

    private LTGcmPush mLTGcmPush = null;
    /**
     * Optional app listener; gcmOpenCallBack forwards to it only after the backend switch is done.
     */
    private IGcmOpenCallBack mIGcmOpenCallBack = null;

    // 1 is gcm ,2 is mqtt
    private static final int PUSHTYPE_GCM = 1;
    private static final int PUSHTYPE_MQTT = 2;
    /**
     * Filled by gcmOpenCallBack when a token arrives; null before that.
     */
    private String sGcmToken = null;
    /**
     * Active backend; stays GCM until gcmOpenCallBack reports that there is no token.
     */
    private int nPushType = PUSHTYPE_GCM;

    /**
     * Devices currently opened through this wrapper, at most one per devno; null until the first
     * open call. gcmOpenCallBack reads it to move devices between backends, and ActionStop reads
     * it to close them all.
     */
    List<DeviceBean> devBeanList = null;

    private LTPushServiceWrapper() {
    }

    /**
     * Created with the wrapper so that ActionStart registers and ActionStop unregisters the very
     * same receiver instances.
     */
    NetworkStateReceiver netWorkStateReceiver = new NetworkStateReceiver();
    HeartbeatReceiver heartbeatReceiver = new HeartbeatReceiver();

    /**
     * Creates the single instance on first call, without any locking.
     */
    public static LTPushServiceWrapper getSingleton() {
        if (null == mInstance) {
            mInstance = new LTPushServiceWrapper();
        }
        return mInstance;
    }

    public void setIGcmOpenCallBack(IGcmOpenCallBack cb) {
        mIGcmOpenCallBack = cb;
    }


    /**
     * Registers this object as the GCM callback and initializes the MQTT client. The other two
     * overloads do the same and also keep the token, and the language, that they are given.
     */
    public void PushInit(Context C) {
        mContext = C;

        mLTGcmPush = LTGcmPush.getInstance();
        mLTGcmPush.setGcmOpenCallBack(this);
        mLTMqttPush = LTPushSevices.getSingleton();
        mLTMqttPush.PushInit(C);
    }

    public void PushInit(Context C, String token) {
        mContext = C;
        sMqttToken = token;

        mLTGcmPush = LTGcmPush.getInstance();
        mLTGcmPush.setGcmOpenCallBack(this);
        mLTMqttPush = LTPushSevices.getSingleton();
        mLTMqttPush.PushInit(C, token);
    }

    public void PushInit(Context C, String token, String lguage) {
        mContext = C;
        sLguage = lguage;
        sMqttToken = token;

        mLTGcmPush = LTGcmPush.getInstance();
        mLTGcmPush.setGcmOpenCallBack(this);
        mLTMqttPush = LTPushSevices.getSingleton();
        mLTMqttPush.PushInit(C, token, lguage);

    }

    /**
     * These three setters go straight to the LTPushSevices singleton, so they work before
     * PushInit, and they return this for chaining.
     */
    public LTPushServiceWrapper setDebugMode(boolean debug) {
        LTPushSevices.getSingleton().setDebugMode(debug);
        return this;
    }

    public LTPushServiceWrapper setUserDefinedMode(boolean value) {
        LTPushSevices.getSingleton().setUserDefinedMode(value);
        return this;
    }

    public LTPushServiceWrapper startLogSave(Context context) {
        LTPushSevices.getSingleton().startLogSave(context);
        return this;
    }

    public String getStatusMessage(Intent intent) {
        return LTPushSevices.getSingleton().getStatusMessage(intent);
    }

    /**
     * Returns the token of the active backend. sGcmToken is null until a token is reported;
     * sMqttToken is null unless a token-taking PushInit ran.
     */
    public String getPushToken() {
        if (nPushType == PUSHTYPE_GCM) {
            return sGcmToken;
        } else if (nPushType == PUSHTYPE_MQTT) {
            return sMqttToken;
        }
        return null;
    }

    /**
     * Starts GCM and, only when start returns true, registers both receivers for connectivity
     * changes at the highest priority; the start result is returned either way.
     */
    public boolean ActionStart(Context c) {
        mContext = c;
        boolean start = mLTGcmPush.start(mContext);
        if (start) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.setPriority(Integer.MAX_VALUE);
            mContext.registerReceiver(netWorkStateReceiver, filter);
            // Both receivers share one filter, so each gets every connectivity broadcast.
            mContext.registerReceiver(heartbeatReceiver, filter);
        }
        return start;
    }

    public void ActionStop(Context c) {
        mContext = c;
        // Receivers are unregistered only while LTGcmPush.running is set. Any exception from
        // unregisterReceiver, such as the one Android throws for a receiver that was never
        // registered, is caught and printed so stopping carries on.
        if (LTGcmPush.running) {
            try {
                mContext.unregisterReceiver(netWorkStateReceiver);
                mContext.unregisterReceiver(heartbeatReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // GCM is stopped whatever the receiver state. Afterwards every tracked device is closed on
        // the active backend, which also empties devBeanList.
        mLTGcmPush.stop();
        if (devBeanList != null){
            // a copy, since closePushSever removes entries from devBeanList while iterating its argument
            closePushSever(new ArrayList<DeviceBean>(devBeanList), new INetResponse() {
                @Override
                public void onResult(int i) {
                    Log.d(TAG,"closePushSever");
                }
            });
        }

    }

    /**
     * Forwards the list to the active backend, then merges it into devBeanList: a tracked bean
     * with the same devno is removed and the new one appended. Example: tracked [A(devno "1")],
     * opening [A2("1"), B("2")] leaves [A2, B].
     */
    public void openPushSever(List<DeviceBean> devlist, INetResponse callBack) {
        if (nPushType == PUSHTYPE_MQTT) {
            mLTMqttPush.openPushSever(devlist, callBack);
        } else if (nPushType == PUSHTYPE_GCM) {
            mLTGcmPush.openPushSever(devlist, callBack);
        }
        if (devBeanList == null) {
            devBeanList = new ArrayList<DeviceBean>();
        }
        // The inner loop stops at the first match, which is enough because these methods keep at
        // most one bean per devno.
        for (DeviceBean addDevice : devlist) {
            for (int index = 0; index < devBeanList.size(); index++) {
                if (devBeanList.get(index).devno.equals(addDevice.devno)) {
                    devBeanList.remove(index);
                    break;
                }
            }
            devBeanList.add(addDevice);
        }

    }

    /**
     * Forwards to the active backend, then removes each given device from devBeanList. contains
     * and remove use DeviceBean.equals, so a bean matches any tracked bean with the same devno,
     * even a different object. Nothing is removed when the list is null or empty.
     */
    public void closePushSever(List<DeviceBean> devlist, INetResponse callBack) {
        if (nPushType == PUSHTYPE_GCM) {
            mLTGcmPush.closePushSever(devlist, callBack);
        } else if (nPushType == PUSHTYPE_MQTT) {
            mLTMqttPush.closePushSever(devlist, callBack);
        }
        if (devBeanList != null && devBeanList.size() > 0) {
            for (DeviceBean delDevice : devlist) {
                if (devBeanList.contains(delDevice)) {
                    devBeanList.remove(delDevice);
                }
            }
        }
    }

    /**
     * Single-device form of openPushSever: forwards the bean, then replaces any tracked bean with
     * the same devno by appending this one.
     */
    public void openDevicePushSever(DeviceBean devBean, @NonNull INetResponse callBack) {
        if (nPushType == PUSHTYPE_MQTT) {
            mLTMqttPush.openDevicePushSever(devBean, callBack);
        } else if (nPushType == PUSHTYPE_GCM) {
            mLTGcmPush.openDevicePushSever(devBean, callBack);
        }
        if (devBeanList == null) {
            devBeanList = new ArrayList<DeviceBean>();
        }
        for (int index = 0; index < devBeanList.size(); index++) {
            if (devBeanList.get(index).devno.equals(devBean.devno)) {
                devBeanList.remove(index);
                break;
            }
        }
        devBeanList.add(devBean);
    }

    /**
     * Forwards to the active backend and drops the tracked bean with the same devno, if there is
     * one.
     */
    public void closeDevicePushSever(DeviceBean devBean, INetResponse callBack) {
        if (nPushType == PUSHTYPE_MQTT) {
            mLTMqttPush.closeDevicePushSever(devBean, callBack);
        } else if (nPushType == PUSHTYPE_GCM) {
            mLTGcmPush.closeDevicePushSever(devBean, callBack);
        }
        if (devBeanList != null) {
            for (int index = 0; index < devBeanList.size(); index++) {
                if (devBeanList.get(index).devno.equals(devBean.devno)) {
                    devBeanList.remove(index);
                    break;
                }
            }
        }
    }

    /**
     * In MQTT mode, adds a connection unless this method already added the same ip and port, and
     * records it in mqttInfoList after the backend call. In GCM mode it only makes sure the GCM
     * client exists and registers no connection.
     */
    public void AddNewConnection(String ip, int port) {
        if (nPushType == PUSHTYPE_MQTT) {
            if (null == mqttInfoList) {
                mqttInfoList = new ArrayList<PushItemInfo>();
            }

            for (int i = 0; i < mqttInfoList.size(); i++) {
                // A match needs both ip and port to be equal; returning here skips the backend
                // call for a repeat.
                if (mqttInfoList.get(i).getPushIp().equals(ip)
                        && mqttInfoList.get(i).getPushPort() == port) {
                    return;
                }
            }

            PushItemInfo pushItemInfo = new PushItemInfo();
            pushItemInfo.setDevId("");
            pushItemInfo.setPushIp(ip);
            pushItemInfo.setPushPort(port);

            // Fetches the MQTT client in case PushInit has not run yet.
            if (null == mLTMqttPush) {
                mLTMqttPush = LTPushSevices.getSingleton();
            }

            mLTMqttPush.AddNewConnection(ip, port);
            mqttInfoList.add(pushItemInfo);
        } else if (nPushType == PUSHTYPE_GCM) {
            if (null == mLTGcmPush) {
                mLTGcmPush = LTGcmPush.getInstance();
            }
        }
    }

    /**
     * Always forwarded to the MQTT client, whatever nPushType is.
     */
    public void DeleteConnection(String sPushIp, int nPushPort) {
        mLTMqttPush.DeleteConnection(sPushIp, nPushPort);
    }

    /**
     * LTGcmPush calls this with the token result. With a token, MQTT is stopped, GCM becomes
     * active, and each tracked device is closed on MQTT and opened on GCM. Without one, MQTT
     * becomes active and each device is closed on GCM and opened on MQTT. The app listener is told
     * last, so getPushToken already reflects the switch.
     */
    @Override
    public void gcmOpenCallBack(boolean bHasToken, String sToken) {

        if (bHasToken) {
            mLTMqttPush.ActionStop(mContext);
            nPushType = PUSHTYPE_GCM;
            sGcmToken = sToken;
            Log.i(TAG, "----- start gcm ,and stop all mqtt");

            if (devBeanList != null) {
                for (int index = 0; index < devBeanList.size(); index++) {
                    // devno is kept in a final local so that both callbacks can log which device
                    // their result belongs to.
                    final String sDevId = devBeanList.get(index).devno;
                    mLTMqttPush.closeDevicePushSever(devBeanList.get(index), new INetResponse() {
                        @Override
                        public void onResult(int i) {
                            Log.i(TAG, "mqtt,close ,device = " + sDevId + ",result = " + i);
                        }
                    });
                    LTGcmPush.getInstance().openDevicePushSever(devBeanList.get(index), new INetResponse() {
                        @Override
                        public void onResult(int i) {
                            Log.i(TAG, "gcm,open ,device = " + sDevId + ",result = " + i);
                        }
                    });
                }
            }
        } else {
            nPushType = PUSHTYPE_MQTT;
            Log.i(TAG, "----- gcm token is null ,open mqtt");
            if (devBeanList != null) {
                for (int index = 0; index < devBeanList.size(); index++) {
                    final String sDevId = devBeanList.get(index).devno;
                    LTGcmPush.getInstance().closeDevicePushSever(devBeanList.get(index), new INetResponse() {
                        @Override
                        public void onResult(int i) {
                            Log.i(TAG, "gcm,close ,device = " + sDevId + ",result = " + i);
                        }
                    });
                    mLTMqttPush.openDevicePushSever(devBeanList.get(index), new INetResponse() {
                        @Override
                        public void onResult(int i) {
                            Log.i(TAG, "mqtt,open ,device = " + sDevId + ",result = " + i);
                        }
                    });
                }
            }
        }
        if (mIGcmOpenCallBack != null) {
            mIGcmOpenCallBack.gcmOpenCallBack(bHasToken, sToken);
        }
    }

    /**
     * Starts GCM when an intent carries a COUNTRY_CODE other than "CN", in any letter case. An
     * intent without the extra does nothing, while a null code does start GCM, because
     * equalsIgnoreCase(null) is false.
     */
    private BroadcastReceiver switchStrategyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("COUNTRY_CODE")) {
                String countryCode = intent.getStringExtra("COUNTRY_CODE");
                if (!"CN".equalsIgnoreCase(countryCode)) {
                    mLTGcmPush.start(mContext);
                }
            }
        }
    };
}
