/*
 * Reports network state from ConnectivityManager's active network. isNetworkAvailable and both
 * isNetworkAvailableCue overloads require the active network to be connected. The Cue variants
 * also show a short toast when there is no active network at all. isNetwordConnected instead
 * checks availability and returns false for a null context or manager.
 */
package com.pritevo.anycam.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.pritevo.anycam.R;

/**
 * 网络工具类表
 * 
 */
public class NetWorkUtils {

    /**
     * 判断网络是否连接上
     * 
     * @param activity 父类的activity
     * @return
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager mConnMan = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnMan.getActiveNetworkInfo();
        // No active network counts as offline.
        return info == null ? false : info.isConnected();
    }

    public static boolean isNetworkAvailableCue(Activity activity) {
        boolean flag = false;
        ConnectivityManager mConnMan = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnMan.getActiveNetworkInfo();
        // The toast appears only when no active network exists. A network that exists but is not
        // connected returns false silently.
        if (info == null) {
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.network_fail_try),
                    Toast.LENGTH_SHORT).show();
        } else {
            flag = info.isConnected();
        }

        return flag;
    }

    public static boolean isNetworkAvailableCue(Activity activity, String text) {
        boolean flag = false;
        ConnectivityManager mConnMan = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnMan.getActiveNetworkInfo();
        if (info == null) {
            // Same rule as above, but the toast shows caller-supplied text.
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        } else {
            flag = info.isConnected();
        }

        return flag;
    }

    /**
     * 判断网络是否可用
     *
     * @param context Context
     * @return true or false
     */
    public static boolean isNetwordConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConMgr != null) {
                NetworkInfo networkInfo = mConMgr.getActiveNetworkInfo();
                // This tests isAvailable, whether connectivity is possible, rather than
                // isConnected as the methods above do.
                return networkInfo != null && networkInfo.isAvailable();
            }
        }

        return false;
    }

}
