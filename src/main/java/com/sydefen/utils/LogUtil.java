/*
 * Writes SDK log lines tagged "V-" + SDK_VERSION + "-" + TAG, using the detailed debugMsg in debug
 * mode and the short normal text otherwise. Only in debug mode is the detailed text also broadcast
 * as a status intent: print sends it through a PushServices instance and skips the broadcast when
 * that is null, while print2 sends it through a Context.
 */
package com.sydefen.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sydefen.LTConstants;
import com.sydefen.LTPushConfigure;
import com.sydefen.service.PushServices;

import java.util.Calendar;

public class LogUtil {

    public static void print(PushServices instance, String TAG, String debugMsg, String normal) {
        if (LTConstants.DEBUG_MODE) {
            Log.i("V-" + LTPushConfigure.SDK_VERSION + "-" + TAG, debugMsg);
            if (null != instance)
                instance.sendStatusBroadcast(debugMsg);
        } else {
            Log.i("V-" + LTPushConfigure.SDK_VERSION + "-" + TAG, normal);
        }
    }

    public static void print2(Context context, String TAG, String debugMsg, String normal) {
        if (LTConstants.DEBUG_MODE) {
            Log.i("V-" + LTPushConfigure.SDK_VERSION + "-" + TAG, debugMsg);
            sendStatusBroadcast(context, debugMsg);
        } else {
            Log.i("V-" + LTPushConfigure.SDK_VERSION + "-" + TAG, normal);
        }
    }

    /**
     * Stamps the message with the current local time, fields unpadded, so 09:05:03.007 becomes
     * "9:5:3:7 -- msg". The result is broadcast under LOG_STATUS with action
     * com.sydefen.service.GPushStatus.
     */
    public static void sendStatusBroadcast(Context context, String Message) {
        Intent mIntent = new Intent("com.sydefen.service.GPushStatus");

        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int msecond = c.get(Calendar.MILLISECOND);

        String info = hour + ":" + minute + ":" + second + ":" + msecond + " -- " + Message;
        mIntent.putExtra("LOG_STATUS", info);
        context.sendBroadcast(mIntent);
    }
}
