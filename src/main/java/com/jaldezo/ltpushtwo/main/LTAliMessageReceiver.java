/*
 * Abstract receiver that turns each broadcast's message extra into an AlarmMessage and passes it
 * to onLTAliMessage. Subclasses implement all six callbacks, but onReceive calls only
 * onLTAliMessage.
 */
package com.jaldezo.ltpushtwo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldezo.ltpushtwo.utils.AlarmMessage;

import pushcloud.PushCloud;

/**
 * 接收推送云的广播 com.jaldezo.ltpushtwo.RECEIVE：extra "message" 为推送原文（透传消息），交给 onLTAliMessage。
 */
public abstract class LTAliMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String text = intent.getStringExtra(PushCloud.EXTRA_MESSAGE);
        // The null check matters because AlarmMessage's constructor calls contains on its argument
        // and would throw on null.
        onLTAliMessage(context, text == null ? null : new AlarmMessage(text));
    }

    protected abstract void onLTAliMessage(Context context, AlarmMessage message);

    protected abstract void onLTAliNotification(Context context, AlarmMessage message);

    protected abstract void onLTAliNotificationOpened(Context context, AlarmMessage message);

    protected abstract void onLTAliNotificationClickedWithNoAction(Context context, AlarmMessage message);

    protected abstract void onLTAliNotificationReceivedInApp(Context context, AlarmMessage message);

    protected abstract void onLTAliNotificationRemoved(Context context, AlarmMessage message);
}
