package com.sydefen.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 推送 SDK 的 HTTP：字符串请求在后台线程执行并回调结果（失败时回调空串），字节请求同步执行（失败时返回空数组）
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    private static final int TIMEOUT = 25 * 1000;
    private static HttpUtil mInstance = null;

    public interface IGetHttpResult {
        void onGetHttpResult(String result);
    }

    private HttpUtil() {
    }

    public static synchronized HttpUtil getInstance() {
        if (null == mInstance) {
            mInstance = new HttpUtil();
        }
        return mInstance;
    }

    public void get(final String url, final IGetHttpResult callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callBack.onGetHttpResult(new String(request(url, null)));
            }
        }).start();
    }

    public void post(final String url, final String body, final IGetHttpResult callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callBack.onGetHttpResult(new String(request(url, body.getBytes())));
            }
        }).start();
    }

    public byte[] post(String url, byte[] body) {
        return request(url, body);
    }

    // body 为 null 时发 GET，否则 POST
    private byte[] request(String url, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("Accept-Charset", "utf-8");
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while (in != null && (len = in.read(buf)) != -1) {
                result.write(buf, 0, len);
            }
            return result.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, url + " : " + e);
            return new byte[0];
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
