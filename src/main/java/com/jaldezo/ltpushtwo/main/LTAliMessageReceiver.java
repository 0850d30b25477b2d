package com.jaldezo.ltpushtwo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldezo.ltpushtwo.utils.AlarmMessage;

import pushcloud.PushCloud;

/**
 * 接收推送云的广播 com.jaldezo.ltpushtwo.RECEIVE：extra "message" 为推送原文，
 * 可选 extra "type"（notification / opened / clicked / inapp / removed，缺省为透传消息）决定回调哪个方法。
 */
public abstract class LTAliMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String text = intent.getStringExtra(PushCloud.EXTRA_MESSAGE);
        AlarmMessage message = text == null ? null : new AlarmMessage(text);
        String type = intent.getStringExtra(PushCloud.EXTRA_TYPE);
        if ("notification".equals(type)) {
            onLTAliNotification(context, message);
        } else if ("opened".equals(type)) {
            onLTAliNotificationOpened(context, message);
        } else if ("clicked".equals(type)) {
            onLTAliNotificationClickedWithNoAction(context, message);
        } else if ("inapp".equals(type)) {
            onLTAliNotificationReceivedInApp(context, message);
        } else if ("removed".equals(type)) {
            onLTAliNotificationRemoved(context, message);
        } else {
            onLTAliMessage(context, message);
        }
    }

    protected abstract void onLTAliMessage(Context context, AlarmMessage message);

    protected abstract void onLTAliNotification(Context context, AlarmMessage message);

    protected abstract void onLTAliNotificationOpened(Context context, AlarmMessage message);

    protected abstract void onLTAliNotificationClickedWithNoAction(Context context, AlarmMessage message);

    protected abstract void onLTAliNotificationReceivedInApp(Context context, AlarmMessage message);

    protected abstract void onLTAliNotificationRemoved(Context context, AlarmMessage message);
}
