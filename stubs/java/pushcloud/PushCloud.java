/*
 * Stand-in for the push clouds (Aliyun mobile push, GCM, the MQTT push broker) that the project's own push
 * library (com.jaldezo.ltpushtwo, com.jaldezo.ltpush, com.sydefen) reaches. It gives this phone a device id
 * (a random id kept in the app's SharedPreferences) and delivers an incoming push message as the broadcast
 * the app's LTAliMessageReceiver handles. Tests and the start call deliver() to play the cloud pushing an alarm.
 */
package pushcloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushCloud {
    public static final String ACTION_RECEIVE = "com.jaldezo.ltpushtwo.RECEIVE";
    // the pushed text, e.g. "[Front door][1][Motion][20240102030405][Alarm][tt01c60b7b]"
    public static final String EXTRA_MESSAGE = "message";

    private static final String PREFS = "pushcloud";
    private static final String KEY_DEVICE_ID = "device_id";

    /** This phone's push device id, made once and kept. */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    /** The cloud pushes a message to this app. */
    public static void deliver(Context context, String message) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
