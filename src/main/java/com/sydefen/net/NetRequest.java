/*
 * Sends a bean to the push server as Gson JSON encoded by RC4_Base64_encode_decode, then decodes
 * the reply and reads its integer "re" field. userAuth uses netRequest, an HTTP GET with the
 * encoded JSON in query parameter c. alarmSet uses netRequest2, a POST with the encoded JSON as
 * body and another encode/decode pair. An empty, unparsable or re-less reply becomes onFailed,
 * which the public methods turn into COMMUNICATE_ERROR; otherwise re passes on unchanged.
 */
package com.sydefen.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydefen.LTJNYJBase64_RC4;
import com.sydefen.LTPushConfigure;
import com.sydefen.utils.LogUtil;
import com.sydefen.utils.RC4_Base64_encode_decode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetRequest<T> {
    private HttpUtil httpUtil;
    private static final String TAG = "NetRequest";
    /**
     * volatile so that the double-checked locking in getInstanse never hands out a partly built
     * object.
     */
    private volatile static NetRequest singleton;

    private NetRequest() {
        if (null == httpUtil)
            httpUtil = HttpUtil.getInstance();
    }

    /**
     * The outer check avoids locking once the object exists; the inner check, under the lock,
     * stops two threads from both constructing it.
     */
    public static NetRequest<Object> getInstanse() {
        if (singleton == null) {
            synchronized (NetRequest.class) {
                if (singleton == null) {
                    singleton = new NetRequest();
                }
            }
        }
        return singleton;
    }

    /**
     * Request and reply must use the same codec's encode3 and decode3, so the instance is captured
     * as final for the callback.
     */
    private void netRequest(T bean, final String requestURL, final INetCallBack response) {
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        // the request body carries keys and tokens, so only debug mode logs it in full
        LogUtil.print(null, "HTTP_REQUST", "src json =" + json, "src json length =" + json.length());
        final RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
        final String encoderResult = encode_decode.encode3(json.toString());
        httpUtil.get(requestURL + "?c=" + encoderResult, new HttpUtil.IGetHttpResult() {
            @Override
            public void onGetHttpResult(String result) {
                // Whitespace-only replies count as failure before any decoding is tried.
                if (result.trim().length() < 1) {
                    response.onFailed();
                    return;
                } else {
                    String decoderResult = encode_decode.decode3(result);
                    try {
                        JsonParser parser = new JsonParser();
                        JsonElement jsonEl = parser.parse(decoderResult);
                        if (jsonEl == null || jsonEl.isJsonNull() || !jsonEl.isJsonObject()) {
                            response.onFailed();
                            return;
                        }
                        JsonObject jsonObj = jsonEl.getAsJsonObject();

                        // A reply object without "re", or with a JSON null there, fails. Example:
                        // decoded {"re":1} reaches onSucccessed with 1, which userAuth passes on
                        // as SUCCESSFUL.
                        if (jsonObj == null || jsonObj.isJsonNull() || !jsonObj.has("re") || jsonObj.get("re").isJsonNull()) {
                            response.onFailed();
                            return;
                        }
                        // getAsInt throws for a non-numeric re, and the catch below turns that
                        // into onFailed.
                        int re = jsonObj.get("re").getAsInt();
                        response.onSucccessed(re, jsonObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onFailed();
                    }
                }
            }
        });
    }

    private void netRequest2(T bean, final String requestURL, final INetCallBack response) {
        Gson gson = new Gson();
        String json = gson.toJson(bean);
        // The URL is logged in both debug and normal mode.
        LogUtil.print(null, "HTTP_REQUST", "URL =" + requestURL, requestURL);
        // the request body carries keys and tokens, so only debug mode logs it in full
        LogUtil.print(null, "HTTP_REQUST", "src json =" + json, "src json length =" + json.length());

        final RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
        // Uses the encode2 and decode2 pair, unlike netRequest's encode3 and decode3.
        final String encoderResult = encode_decode.encode2(json.toString());

        // The encoded JSON goes in the POST body rather than in the query string.
        httpUtil.post(requestURL, encoderResult, new HttpUtil.IGetHttpResult() {
            @Override
            public void onGetHttpResult(String result) {
                if (result.trim().length() < 1) {
                    Log.e(TAG, "result lenth <1");
                    response.onFailed();
                    return;
                } else {
                    String decoderResult = encode_decode.decode2(result);
                    try {
                        JsonParser parser = new JsonParser();
                        JsonElement jsonEl = parser.parse(decoderResult);
                        if (jsonEl == null || jsonEl.isJsonNull() || !jsonEl.isJsonObject()) {
                            Log.e(TAG, "jsonObj null");
                            response.onFailed();
                            return;
                        }
                        JsonObject jsonObj = jsonEl.getAsJsonObject();
                        if (jsonObj == null || jsonObj.isJsonNull() || !jsonObj.has("re") || jsonObj.get("re").isJsonNull()) {
                            Log.e(TAG, "jsonObj null");
                            response.onFailed();
                            return;
                        }
                        int re = jsonObj.get("re").getAsInt();
                        response.onSucccessed(re, jsonObj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Posts a fixed sample ReqBean through the synchronous byte-array post and logs the decoded
     * reply.
     */
    public void test() {
        String requestURL = "http://history.vendor.example:8080/storageweb/GetAlarmCountReq.jsp";
        ReqBean bean = new ReqBean();
        bean.devId = "bl090c7ea8";
        bean.startTime = "1970-01-01 08:00:01";
        bean.endTime = "2016-04-25 20:00:02";
        bean.id = 1;

        Gson gson = new Gson();
        String json = gson.toJson(bean);

        byte[] encodeData = LTJNYJBase64_RC4.encodeWithRC4(json.toString());
        Log.i(TAG, "encodeData = " + encodeData);
        HttpUtil httpUtil = HttpUtil.getInstance();
        byte[] result = httpUtil.post(requestURL, encodeData);
        String decodeResult = LTJNYJBase64_RC4.decodeWithRC4(result);
        Log.i(TAG, "decodeResult = " + decodeResult);
    }

    /**
     * Builds {"id":1,"alarmIdList":[213268,213306]} with org.json and posts it synchronously. The
     * decoded reply is logged only when it is at least 2 bytes long.
     */
    public void getHistoryAlarmFiles() {
        String requestURL = "http://history.vendor.example:8080/storageweb/DownFileInfoReq.jsp";
        ArrayList<Long> alarmIds = new ArrayList<>();
        alarmIds.add(213268L);
        alarmIds.add(213306L);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", 1);
            JSONArray ja = new JSONArray();
            for (int i = 0; i < alarmIds.size(); i++) {
                ja.put(alarmIds.get(i));
            }
            jsonObj.put("alarmIdList", ja);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "---:" + jsonObj.toString());
        byte[] sendData = LTJNYJBase64_RC4.encodeWithRC4(jsonObj.toString());
        byte[] returnByte = httpUtil.post(requestURL, sendData);
        if (returnByte.length >= 2) {
            String jsonStr = LTJNYJBase64_RC4.decodeWithRC4(returnByte);
            Log.i(TAG, "返回：" + jsonStr);
        }
    }


    /**
     * Request shape used only by test; Gson serializes its four public fields.
     */
    class ReqBean {
        public String devId;
        public String startTime;
        public String endTime;
        public int id;
    }

    /**
     * Maps onFailed to COMMUNICATE_ERROR (-1) and passes the server's re straight through, so a
     * caller can see any integer the server sends, not just the declared constants.
     */
    public void alarmSet(T bean, final INetResponse response) {
        netRequest2(bean, LTPushConfigure.getAlarmSetUrl(), new INetCallBack() {
            @Override
            public void onFailed() {
                response.onResult(INetResponse.COMMUNICATE_ERROR);
            }

            @Override
            public void onSucccessed(int result, JsonObject jsonObject) {
                response.onResult(result);
            }
        });
    }

    /**
     * Same result mapping as alarmSet, but through the GET path and the auth URL.
     */
    public void userAuth(T bean, final INetResponse response) {
        netRequest(bean, LTPushConfigure.getAUTH(), new INetCallBack() {
            @Override
            public void onFailed() {
                response.onResult(INetResponse.COMMUNICATE_ERROR);
            }

            @Override
            public void onSucccessed(int result, JsonObject jsonObject) {
                response.onResult(result);
            }
        });
    }
}
