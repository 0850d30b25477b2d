/*
 * Cordova plugin that connects the web page to a bound background messaging service and to HTTP
 * helpers. initialize caches the launch intent's extras and prepares the broadcast receiver and
 * service intent. The initConnect action then binds the service, waits a second and sends a login
 * packet. The device actions build JSON packets, frame them with a 50-character header and send
 * them through the service. Broadcasts from the service are turned into JavaScript calls on the
 * page. goBackActivity and onDestroy unbind the service and unregister the receiver.
 */
package com.jaldezo.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.activity.service.IBackService;
import com.pritevo.anycam.activity.service.WifiSingleService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JaldeZoPlugin extends CordovaPlugin {
    /**
     * Set and cleared only by the conn callbacks. It stays null until binding completes, which
     * sendMessage checks on every send.
     */
    private IBackService iBackService;
    private Intent mServiceIntent;
    private Context mContext;
    private LocalBroadcastManager mLocalBroadcastManager;
    private MessageBackReciver mReciver;
    private IntentFilter mIntentFilter;
    private String mDeviceID;
    /**
     * Records whether bindService succeeded, so unbindService is called at most once per binding.
     */
    private boolean mBound;

    // 缓存启动参数
    private String mType;
    private String mAliasName;
    private String mExt;
    private String mYkq;

    /**
     * Starts empty. Each HTTP request works on a copy of it merged with that request's own
     * headers.
     */
    private HashMap<String, String> globalHeaders;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // The launch extras are read once here; any extra that is absent stays null.
        super.initialize(cordova, webView);

        // 取得设备id
        mDeviceID = cordova.getActivity().getIntent().getStringExtra("gid");
        mType = cordova.getActivity().getIntent().getStringExtra("device_type");
        mAliasName = cordova.getActivity().getIntent().getStringExtra("alias_name");
        mExt = cordova.getActivity().getIntent().getStringExtra("ext_cmd");
        mYkq = cordova.getActivity().getIntent().getStringExtra("ykq_id");

        mContext = webView.getContext();

        this.globalHeaders = new HashMap<String, String>();

        // Must run before any initConnect, because initAndLogin uses the broadcast manager,
        // receiver, filter and service intent created here.
        prepare();
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if ("goBackActivity".equals(action)){
            String message = args.getString(0);
            goBackActivity(message, callbackContext);
            // The activity is finished first, then the service is unbound and the receiver
            // unregistered.
            stopAndQuit();
        } else if ("dontGoBackActivity".equals(action)) {
            String message = args.getString(0);
            dontGoBackActivity(message, callbackContext);
        } else if ("initConnect".equals(action)) {
            String host = args.getString(0);
            String port = args.getString(1);
            String accessCode = args.getString(2);
            String accessToken = args.getString(3);

            Map<String, String> map = new HashMap<>();
            map.put("host", host);
            map.put("port", port);
            map.put("accessCode", accessCode);
            map.put("accessToken",accessToken);
            initAndLogin(map, callbackContext);
        } else if ("mdfDeviceAttr".equals(action)) {
            String message = args.getString(0);
            Log.i("JaldeZoPlugin", "mdfDeviceAttr: " + message);
            // The attribute JSON text is wrapped into an action-4 packet and framed before it is
            // sent.
            sendMessage(message, callbackContext, compositeCommonPacket(packageModefy(message)));
        } else if ("refDeviceAttr".equals(action)) {
            String message = args.getString(0);
            Log.i("JaldeZoPlugin", "refDeviceAttr: " + message);
            sendMessage(message, callbackContext, compositeCommonPacket(packageRefresh()));
        } else if ("observeDevice".equals(action)) {
            String message = args.getString(0);
            Log.i("JaldeZoPlugin", "observeDevice: " + message);
            sendMessage(message, callbackContext, compositeCommonPacket(packageObserve()));
        } else if ("getH5CfgRootPath".equals(action)) {
            // The reply is built on the UI thread, and the callback is answered from there after
            // execute has already returned true.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    getH5CfgRootPath(null, callbackContext);
                }
            });
        } else if ("getPluginInfo".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    JSONObject result = new JSONObject();
                    try {
                        // "jaldezo2015" stands in for a missing gid, the same default the packet
                        // builders use.
                        result.put("device_id", mDeviceID == null ? "jaldezo2015" : mDeviceID);
                        result.put("user_id", Constants.userName);

                        result.put("device_type", mType);
                        result.put("alias_name", mAliasName);
                        result.put("ext_cmd", mExt);
                        result.put("ykq_id", mYkq);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callbackContext.success(result.toString());
                }
            });
        } else if ("ctrlDeviceCmd".equals(action)) {
            String cmdCode = args.getString(0);
            String cmdObjStr = args.getString(1);

            Log.i("JaldeZoPlugin", "cmdCode: " + cmdCode);

            // cmdCode becomes the packet's action_code, so it must be decimal integer text such as
            // "7".
            sendMessage(cmdCode, callbackContext, compositeCommonPacket(packageCmd(cmdCode, cmdObjStr)));
        } else if ("httpGet".equals(action)) {
            Log.i("JaldeZoPlugin", "httpGet");

            String urlString = args.getString(0);
            JSONObject params = args.getJSONObject(1);
            JSONObject headers = args.getJSONObject(2);
            HashMap<?, ?> paramsMap = getMapFromJSONObject(params);
            // Keys in the request's headers override global headers of the same name, and
            // globalHeaders itself is left unchanged.
            HashMap<String, String> headersMap = this.addToMap(this.globalHeaders, headers);

            CordovaHttpGet get = new CordovaHttpGet(urlString, paramsMap, headersMap, callbackContext);
            // The request runs on Cordova's thread pool, and the runnable answers callbackContext
            // itself.
            cordova.getThreadPool().execute(get);
        } else if ("httpPost".equals(action)) {
            String urlString = args.getString(0);
            JSONObject params = args.getJSONObject(1);
            JSONObject headers = args.getJSONObject(2);
            HashMap<?, ?> paramsMap = getMapFromJSONObject(params);
            HashMap<String, String> headersMap = this.addToMap(this.globalHeaders, headers);

            CordovaHttpPost post = new CordovaHttpPost(urlString, paramsMap, headersMap, callbackContext);
            cordova.getThreadPool().execute(post);
        } else {
            return false;
        }
        return true;
    }

    // 当前窗口返回上一窗口
    private void goBackActivity(String message, CallbackContext callbackContext) {
        Log.i("JaldeZoPlugin", "goBack() -- ");
        final Activity act = cordova.getActivity();
        // The launching intent is handed back unchanged as the result, with RESULT_OK.
        act.setResult(Activity.RESULT_OK, act.getIntent());
        act.finish();
    }

    // 不返回上一窗口
    private void dontGoBackActivity(String message, CallbackContext callbackContext) {
        Log.i("JaldeZoPlugin", "dontGoBack() -- ");

        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                webView.loadUrl("javascript:alert('"+"will not exit."+"')");
            }
        });
    }

    // webview执行脚本
    private void pageRunScript(String script) {
        Log.i("JaldeZoPlugin", "pageRunScript() -- " + script);
        final String str = script;
        // WebView.loadUrl must be called on the UI thread. This method is reached from the
        // broadcast receiver, so the call is posted there.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                webView.loadUrl(str);
            }
        });
    }

    protected void getH5CfgRootPath(String msg, CallbackContext cbctx) {
        Log.i("JaldeZoPlugin", "getH5CfgRootPath: ");
        String path = Environment.getExternalStorageDirectory().toString() + "/langtao/H5CfgRootPath";
        cbctx.success("file://" + path + File.separator);
    }

    /**
     * Binding is asynchronous: iBackService is filled only when onServiceConnected fires and is
     * cleared if the service process goes away.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iBackService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 活动连接到服务 时调用
            iBackService = IBackService.Stub.asInterface(service);

        }
    };

    private void prepare() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mReciver = new MessageBackReciver(new TextView(mContext));
        mServiceIntent = new Intent(mContext, WifiSingleService.class);

        mIntentFilter = new IntentFilter();
        // These two actions are the only broadcasts the receiver reacts to.
        mIntentFilter.addAction("org.feng.heart_beat_ACTION");
        mIntentFilter.addAction("org.feng.message_ACTION");
    }

    private void initAndLogin(Map<String, String> message, CallbackContext callbackContext) {
        // The receiver is registered here, not in prepare; a repeated initConnect replaces the
        // earlier registration.
        mLocalBroadcastManager.unregisterReceiver(mReciver);
        mLocalBroadcastManager.registerReceiver(mReciver, mIntentFilter);
        // bind the service through the intent
        mServiceIntent.putExtra("port", message.get("port"));
        mServiceIntent.putExtra("address", message.get("host"));
        // The OR keeps mBound true if a repeated initConnect fails to bind after an earlier call
        // succeeded.
        mBound |= mContext.bindService(mServiceIntent, conn, Context.BIND_AUTO_CREATE);

        try {
            // The one-second pause gives onServiceConnected a chance to arrive before the login is
            // sent. It blocks the thread that called execute, and if the service is still not
            // connected the callback gets "service not connected".
            Thread.sleep(1 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String packet = compositeCommonPacket(packageLogin(message.get("accessCode"), message.get("accessToken")));
        sendMessage("", callbackContext, packet);
    }

    private void sendMessage(String message, CallbackContext callbackContext, String content) {
        boolean isSend = false;
        // Reading the field once means a disconnect between the null check and the call cannot
        // null the reference in use.
        IBackService service = iBackService;
        if (service == null) {
            callbackContext.error("service not connected");
            return;
        }
        try {
            isSend = service.sendMessage(content);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The callback gets success only when the service reports the send went out; on false or
        // RemoteException it gets an error.
        if (isSend) {
            callbackContext.success();
        } else {
            callbackContext.error("send failed");
        }
    }

    private void stopAndQuit() {
        if (mBound) {
            // The flag is cleared before unbinding, so a later onDestroy after goBackActivity
            // skips a second unbind.
            mBound = false;
            mContext.unbindService(conn);
        }
        mLocalBroadcastManager.unregisterReceiver(mReciver);
    }

    @Override
    public void onDestroy() {
        stopAndQuit();
        super.onDestroy();
    }

    class MessageBackReciver extends BroadcastReceiver {
        private WeakReference<TextView> textView;

        public MessageBackReciver(TextView tv) {
            this.textView = new WeakReference<>(tv);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Heartbeat broadcasts are ignored; every other broadcast is expected to carry a JSON
            // "message" extra.
            if (intent.getAction().equals("org.feng.heart_beat_ACTION")) {
                //心跳回执包
            } else {
                String message = intent.getStringExtra("message");
                Log.i("objMessage", message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // JSONObject.get throws when a key is missing. A message lacking either
                    // device_attr or schedule therefore runs neither script, and the exception is
                    // only printed.
                    JSONObject object = (JSONObject) jsonObject.get("device_attr");

                    JSONArray scObj = (JSONArray) jsonObject.get("schedule");
                    if (object != null) {
                        // JSONObject.quote turns the JSON into a JavaScript string literal, so
                        // setAttrVals receives text. For example, {"switch":1} is passed as
                        // "{\"switch\":1}".
                        pageRunScript("javascript:setAttrVals(" + JSONObject.quote(object.toString()) + ")");
                    }

                    if (scObj != null) {
                        pageRunScript("javascript:wlw.timescheduleObj.setSchedule(" + JSONObject.quote(scObj.toString()) + ")");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The package* builders return unframed JSON with an action_code, a rand_num and, except for
     * login, device_id. Observe uses action code 5, refresh 11, modify 4, login 2, and a command
     * uses the caller's code.
     */
    private String packageObserve() {
        JSONObject login = new JSONObject();
        try {
            login.put("action_code", 5);
            login.put("rand_num", 123543);
            login.put("device_id", mDeviceID == null ? "jaldezo2015" : mDeviceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return login.toString();

    }

    private String packageRefresh() {
        JSONObject login = new JSONObject();
        try {
            login.put("action_code", 11);
            login.put("rand_num", 123453);
            login.put("device_id", mDeviceID == null ? "jaldezo2015" : mDeviceID);
            JSONObject attr = new JSONObject();

            // The refresh packet carries a device_attr object whose switch entry is empty.
            attr.put("switch", "");
            login.put("device_attr", attr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return login.toString();

    }

    private String packageCmd(String cmd, String cmdObjStr) {
        JSONObject cmdPkg = new JSONObject();
        try {
            cmdPkg.put("action_code", Integer.parseInt(cmd));
            cmdPkg.put("rand_num", 123453);
            cmdPkg.put("device_id", mDeviceID == null ? "jaldezo2015" : mDeviceID);
            // cmdObjStr must be JSON object text. If parsing fails, the exception is printed and
            // the packet is returned without the cmd key.
            JSONObject attr = new JSONObject(cmdObjStr);

            cmdPkg.put("cmd", attr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cmdPkg.toString();
    }

    private String packageModefy(String msg) {
        JSONObject login = new JSONObject();
        try {
            login.put("action_code", 4);
            login.put("rand_num", 123453);
            login.put("device_id", mDeviceID == null ? "jaldezo2015" : mDeviceID);

            // A msg that is not JSON object text leaves device_attr out of the packet, with the
            // other keys already set.
            JSONObject attr = new JSONObject(msg);

            login.put("device_attr", attr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return login.toString();

    }

    /**
     * The login packet identifies the user by Constants.userName and the access pair from
     * initConnect; it has no device_id.
     */
    private String packageLogin(String accessCode, String accessToken) {
        JSONObject login = new JSONObject();
        try {
            login.put("action_code", 2);
            login.put("rand_num", 123543);
            login.put("user_id", Constants.userName);
            login.put("access_code", accessCode);
            login.put("access_token", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return login.toString();

    }


    // 50-byte header "ContentLength:<n>" padded with spaces, followed by the body
    private String compositeCommonPacket(String msg) {
        // The length is the body's character count. A 120-character body gives "ContentLength:120"
        // (17 characters), followed by 33 spaces and then the body.
        String STR_CONTENT = "ContentLength:" + msg.length();
        int len = STR_CONTENT.length();
        StringBuffer sb = new StringBuffer();
        sb.append(STR_CONTENT);
        // The header is 14 characters plus at most 10 digits, so 50 - len is always positive.
        byte[] blankBytes = new byte[50 - len];
        Arrays.fill(blankBytes, " ".getBytes()[0]);
        sb.append(new String(blankBytes));

        sb.append(msg);
        return sb.toString();
    }

    /**
     * Clones the given map, and then adds in the given keys in the JSONObject.
     */
    private HashMap<String, String> addToMap(
            HashMap<String, String> map,
            JSONObject object) throws JSONException {
        // clone makes a shallow copy, so the caller's map is not modified. getString stores every
        // JSON value as its string form.
        HashMap<String, String> newMap = (HashMap<String, String>) map.clone();
        Iterator<?> i = object.keys();
        while (i.hasNext()) {
            String key = (String) i.next();
            newMap.put(key, object.getString(key));
        }
        return newMap;
    }

    private HashMap<String, Object> getMapFromJSONObject(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<?> i = object.keys();
        while (i.hasNext()) {
            String key = (String) i.next();
            // Values keep their JSON types, such as Integer, String or JSONObject, so the HTTP
            // runnables receive them unconverted.
            map.put(key, object.get(key));
        }
        return map;
    }
}
