// Stand-in for the small logging helper com.ran.loggerutils.Logger: hands messages on to
// android.util.Log under one tag; json() logs a JSON text indented.
package com.ran.loggerutils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void json(String json) {
        if (json == null) {
            Log.d(TAG, "null json");
            return;
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                text = new JSONObject(text).toString(2);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(2);
            }
        } catch (JSONException e) {
            Log.e(TAG, "invalid json: " + text);
            return;
        }
        Log.d(TAG, text);
    }
}
