/*
 * Runs one HTTP POST off the calling thread. The params are form-encoded into the request body,
 * and the body, headers and Cordova callback go to CordovaHttpGet.request, which does the work
 * shared with GET.
 */
package com.jaldezo.plugin;

import org.apache.cordova.CallbackContext;

import java.util.HashMap;

/**
 * 插件页面的 HTTP POST：参数作为表单正文，成功回调应答正文，失败回调 HTTP 状态码或异常信息
 */
public class CordovaHttpPost implements Runnable {
    private String urlString;
    private HashMap<?, ?> params;
    private HashMap<String, String> headers;
    private CallbackContext callbackContext;

    public CordovaHttpPost(String urlString, HashMap<?, ?> params, HashMap<String, String> headers, CallbackContext callbackContext) {
        this.urlString = urlString;
        this.params = params;
        this.headers = headers;
        this.callbackContext = callbackContext;
    }

    @Override
    public void run() {
        // getBytes() with no argument uses the platform default charset, which is UTF-8 on
        // Android. Empty params give whatever formEncode returns for an empty map.
        byte[] body = CordovaHttpGet.formEncode(params).getBytes();
        CordovaHttpGet.request("POST", urlString, body, headers, callbackContext);
    }
}
