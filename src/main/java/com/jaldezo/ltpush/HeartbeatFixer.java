package com.jaldezo.ltpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;

/**
 * GCM 的长连接心跳间隔太长，部分网络会先断开连接。联网后每 5 分钟补发一次心跳，断网时停止。
 */
public class HeartbeatFixer {
    private static final String TAG = "HeartbeatFixer";
    public static final String ACTION_HEARTBEAT = "com.jaldezo.ltpush.HEARTBEAT";
    private static final long INTERVAL = 5 * 60 * 1000;

    private static PendingIntent heartbeatIntent(Context context) {
        Intent intent = new Intent(ACTION_HEARTBEAT).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** 定时器到点：让 GCM 立即发心跳 */
    public static class HeartbeatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "heartbeat");
            context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
            context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
        }
    }

    /** 网络变化：联网时开始定时心跳，断网时取消 */
    public static class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (info != null && info.isConnected()) {
                am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL,
                        INTERVAL, heartbeatIntent(context));
            } else {
                am.cancel(heartbeatIntent(context));
            }
        }
    }
}
