/*
 * Runnable that performs one GET: run form-encodes the parameter map, appends it to the URL and
 * passes it to request. request is static and takes a method and an optional body, so it also
 * serves methods that send a body. It sets the headers, reads the whole response, and reports 2xx
 * as success with the body and anything else as an error. request blocks on the network, so run
 * must be executed off the main thread.
 */
package com.jaldezo.plugin;

import org.apache.cordova.CallbackContext;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 插件页面的 HTTP GET：参数拼在 URL 后面，成功回调应答正文，失败回调 HTTP 状态码或异常信息
 */
public class CordovaHttpGet implements Runnable {
    private String urlString;
    private HashMap<?, ?> params;
    private HashMap<String, String> headers;
    private CallbackContext callbackContext;

    public CordovaHttpGet(String urlString, HashMap<?, ?> params, HashMap<String, String> headers, CallbackContext callbackContext) {
        this.urlString = urlString;
        this.params = params;
        this.headers = headers;
        this.callbackContext = callbackContext;
    }

    @Override
    public void run() {
        String query = formEncode(params);
        String url = query.length() == 0 ? urlString : urlString + (urlString.contains("?") ? "&" : "?") + query;
        request("GET", url, null, headers, callbackContext);
    }

    static String formEncode(HashMap<?, ?> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // Keys and values go through String.valueOf, so a null value is sent as "null";
                // each is UTF-8 form-encoded, with spaces as '+'.
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    static void request(String method, String url, byte[] body, HashMap<String, String> headers, CallbackContext callbackContext) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // 25-second connect and read timeouts; a timeout throws and is reported as an error by
            // the catch below.
            conn.setConnectTimeout(25 * 1000);
            conn.setReadTimeout(25 * 1000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // Output is enabled only when there is a body; GET passes null and sends none.
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            // Status 400 and up reads the error stream, which can be null; the loop then reads
            // nothing and the message has an empty body.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while (in != null && (len = in.read(buf)) != -1) {
                data.write(buf, 0, len);
            }
            // Anything outside 200–299 goes to error with status and body, e.g. "HTTP 404: not
            // found".
            if (status >= 200 && status < 300) {
                callbackContext.success(data.toString("UTF-8"));
            } else {
                callbackContext.error("HTTP " + status + ": " + data.toString("UTF-8"));
            }
        } catch (Exception e) {
            // Any exception (bad URL, connection, timeout, I/O) is reported through the same error
            // callback as its toString text.
            callbackContext.error(e.toString());
        } finally {
            if (conn != null) {
                // Runs on every path, including after an exception, so the connection is always
                // released.
                conn.disconnect();
            }
        }
    }
}
