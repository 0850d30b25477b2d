/*
 * A singleton forwards GET and POST to the app's HttpUtil. String requests start a new thread per
 * call and report through IGetHttpResult. The byte POST blocks the caller until it returns.
 */
package com.sydefen.net;

/**
 * 推送 SDK 的 HTTP：字符串请求在后台线程执行并回调结果，字节请求同步执行；请求本身交给应用的 HttpUtil
 */
public class HttpUtil {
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
                // The callback runs on this worker thread, not the main thread, so UI work has to
                // be posted back.
                callBack.onGetHttpResult(com.pritevo.anycam.utils.HttpUtil.getInstance().get(url));
            }
        }).start();
    }

    public void post(final String url, final String body, final IGetHttpResult callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callBack.onGetHttpResult(com.pritevo.anycam.utils.HttpUtil.getInstance().post(url, body));
            }
        }).start();
    }

    /**
     * Runs on the calling thread and returns whatever the app's byte post returns.
     */
    public byte[] post(String url, byte[] body) {
        return com.pritevo.anycam.utils.HttpUtil.getInstance().post(url, body);
    }
}
