/*
 * Two broadcast receivers for network changes: one logs whether connectivity was lost, the other
 * sends the two heartbeat broadcast actions so the push connection sends a heartbeat right away.
 * Neither keeps any state; which broadcasts reach them depends on how they are registered.
 */
package com.jaldezo.ltpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

/**
 * GCM 的长连接心跳间隔太长，部分网络会先断开连接。网络变化时让 GCM 立即发一次心跳。
 */
public class HeartbeatFixer {
    private static final String TAG = "HeartbeatFixer";

    /** 网络变化：让 GCM 立即发心跳 */
    public static class HeartbeatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "heartbeat");
            context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
            context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
        }
    }

    /** 网络变化：记下是否断网 */
    public static class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing EXTRA_NO_CONNECTIVITY reads as false, so it logs as connected.
            Log.i(TAG, "network, no connectivity = "
                    + intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        }
    }
}
