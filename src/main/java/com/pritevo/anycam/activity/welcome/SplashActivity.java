/*
 * Launch screen that waits for runtime permissions and then routes the user. Once hasPermissions
 * accepts perms, it stores a device identifier and a language code, and init posts a message to
 * mHandler. GO_GUIDE opens WelcomeActivity after three seconds on a first run without saved
 * credentials. Otherwise GO_HOME waits for a push token and then starts a background re-login with
 * the last saved user. The "share_file" and "first_pref" preferences carry the language, token and
 * first-run flags between these steps, and onDestroy drops pending messages.
 */
package com.pritevo.anycam.activity.welcome;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.MyEasyPermissions;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.PhoneInfoUtils;
import com.pritevo.anycam.utils.UserInfo;
import com.jaldezo.ltpushtwo.main.LTAliPushServices;

import glnk.client.GlnkClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 欢迎界面
 */
public class SplashActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Delay before the guide screen on a first run; GO_HOME is always posted with no delay.
     */
    private static final long SPLASH_DELAY_MILLIS = 3000;

    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    /**
     * Message code that reruns init when handled; it is public, and nothing in this class sends
     * it.
     */
    public static final int NoVersonResult = 1003;
    /**
     * Kept so a new permission dialog can dismiss the previous one instead of stacking on it.
     */
    private DialogAllCueUtils dialogAllCueUtils;
    @Override
    protected void initListener() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_splash);

        // When the app already has a task and this launch came from the launcher's main intent,
        // finishing here leaves that task as it is instead of starting the flow again on top of
        // it.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        // On an unsupported phone only a toast is shown and no navigation message is posted, so
        // the splash stays up.
        if (!GlnkClient.supported()) {
            Toast.makeText(this, R.string.unsupported_phone, Toast.LENGTH_SHORT).show();
        } else {
            // The same three steps run from onPermissionsGranted when the grant arrives later.
            if (MyEasyPermissions.hasPermissions(this, perms)) {
                getPhoneimei();
                getLanguageType();
                init();
            } else {
                MyEasyPermissions.requestPermissions(this, getString(R.string.need_permissions),
                        0, perms);
            }

        }

    }
    /**
     * Field initializer, so the array exists before onCreate checks it.
     */
    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyEasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // The callback can cover only part of the request, so the full set is checked again before
        // continuing; a partial grant ends in the settings dialog.
        if (MyEasyPermissions.hasPermissions(this, perms)) {
            getPhoneimei();
            getLanguageType();
            init();
        } else {
            showDialogPermissions();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (!MyEasyPermissions.hasPermissions(this,perms)){
            showDialogPermissions();
        }
    }

    public void showDialogPermissions() {
        if (dialogAllCueUtils!=null){
            dialogAllCueUtils.dissDialog();
        }
        dialogAllCueUtils=new DialogAllCueUtils(this, getString(R.string.permission_request), new DialogAllCueUtils.onPositiveListener() {
            @Override
            public void showDialogPositive(Dialog dialog) {
                SplashActivity.this.finish();
                dialog.dismiss();
            }
        }, new DialogAllCueUtils.onNegativeListener() {
            @Override
            public void showDialogNegative(Dialog dialog) {
                // The other choice opens this app's system details page in a new task, then
                // finishes the splash.
                Intent appSettingsIntent = new Intent();
                appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appSettingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                appSettingsIntent.setData(uri);
                SplashActivity.this.startActivity(appSettingsIntent);
                dialog.dismiss();
                SplashActivity.this.finish();
            }
        },getString(R.string.dialog_cancel),getString(R.string.to_setting));
        dialogAllCueUtils.showDialog();
    }

    /**
     * Maps the current locale's string form to a numeric language code and saves it under
     * "language" in "share_file", where goHome reads it back for login.
     */
    public void getLanguageType() {
        Locale locale = getResources().getConfiguration().locale;
        String lang = locale.toString();
        String plang = "2";
        if (lang != null) {
            // Matching is by substring on the uppercased string, country part included: "en_US"
            // matches nothing and stays "2", "pt_BR" hits "PT" and gets "9", and "en_CN" gets "1"
            // through its country code.
            lang = lang.toUpperCase();
            // Checks run in order and the first match wins; "zh_TW" gets "3".
            if ((lang.contains("CN") || lang.contains("ZH")) && !lang.contains("TW")) {
                plang = "1";
            } else if (lang.contains("TW")) {
                plang = "3";
            } else if (lang.contains("RU")) {
                plang = "4";
            } else if (lang.contains("PL")) {
                plang = "5";
            } else if (lang.contains("IT")) {
                plang = "6";
            } else if (lang.contains("NL")) {
                plang = "7";
            } else if (lang.contains("HR")) {
                plang = "8";
            } else if (lang.contains("PT")) {
                plang = "9";
            } else if (lang.contains("JA")) {
                plang = "10";
            } else if (lang.contains("FA")) {
                plang = "11";
            } else if (lang.contains("HE")) {
                plang = "12";
            } else if (lang.contains("VI")) {
                plang = "13";
            } else if (lang.contains("KO")) {
                plang = "14";
            } else if (lang.contains("ES")) {
                plang = "15";
            } else if (lang.contains("DE")) {
                plang = "16";
            } else if (lang.contains("FR")) {
                plang = "17";
            } else if (lang.contains("TR")) {
                plang = "18";
            } else {
                plang = "2";
            }
        }
        // Written with commit, so the code is stored before init runs; goHome opens the same file
        // by name.
        SharedPreferences prefs = getSharedPreferences("share_file", MODE_APPEND);
        prefs.edit().putString("language", plang).commit();
    }

    /**
     * Builds the client identifier from the PhoneInfoUtils device id, or from the secure
     * ANDROID_ID when that is null, then adds the "cnet/" prefix (a device id "abc" becomes
     * "cnet/abc") and publishes it in GlnkApplication.IMEI.
     */
    public String getPhoneimei() {
        String IMEI;
        String deviceId = PhoneInfoUtils.getDeviceId(this);
        if (deviceId != null) {
            IMEI = deviceId;
        } else {
            IMEI = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        IMEI = "cnet/" + IMEI;
        GlnkApplication.IMEI = IMEI;
        return IMEI;
    }

    /**
     * Chooses the first screen from saved state and posts it to mHandler instead of navigating
     * directly, so the delay and the push-token wait both happen in the handler.
     */
    private void init() {

        if (getToRestat()) {
            setToRestat(false);
        }
        // Defaults to true when the key is absent; this class only reads the flag and never writes
        // it.
        Constants.isFirstIn = getSharedPreferences("first_pref", MODE_PRIVATE)
                .getBoolean("isFirstIn", true);

        // Expects at least two entries: the name at index 0 and the password at index 1.
        ArrayList<String> lastUser = UserInfo.getLastUser(this);
        String name = lastUser.get(0);
        String pwd = lastUser.get(1);
        // 跳转
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            // Without both credentials, a returning user still goes straight to GO_HOME; only a
            // first run waits three seconds for the guide.
            if (!Constants.isFirstIn) {
                mHandler.sendEmptyMessageDelayed(GO_HOME, 0);
            } else {
                mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
            }
        } else {
            mHandler.sendEmptyMessageDelayed(GO_HOME, 0);
        }

    }

    public void setToRestat(boolean isvibrator) {
        SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("toRestat", isvibrator);
        editor.commit();
    }

    protected boolean getToRestat() {
        SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
        return preferences.getBoolean("toRestat", false);
    }

    @Override
    protected void onDestroy() {
        // Drops pending GO_HOME, GO_GUIDE and retry messages so none runs after the activity is
        // gone; this also ends the token polling loop.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    // Token lookup order: the value already in Constants.AliTOKEN, then the push
                    // service's device id, then "share_alitoken" in "share_file".
                    if (TextUtils.isEmpty(Constants.AliTOKEN)) {
                        LTAliPushServices AliPush = LTAliPushServices.getSingleton();
                        Constants.AliTOKEN = AliPush.getDeviceId();
                        if (TextUtils.isEmpty(Constants.AliTOKEN)) {

                            SharedPreferences sp = getSharedPreferences("share_file", MODE_APPEND);
                            Constants.AliTOKEN = sp.getString("share_alitoken", "");
                        }
                        if (TextUtils.isEmpty(Constants.AliTOKEN)) {
                            // Still no token, so try again in one second; this repeats until a
                            // token appears or onDestroy clears the queue.
                            mHandler.sendEmptyMessageDelayed(GO_HOME, 1000);
                        } else {
                            goHome();
                        }
                    } else {
                        goHome();
                    }
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
                case NoVersonResult:
                    init();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Sends the messagefinsh broadcast, opens WelcomeActivity and finishes the splash so back does
     * not return to it.
     */
    private void goGuide() {
        sendBroadcast(new Intent("com.pritevo.anycam.messagefinsh"));
        nextActivity(WelcomeActivity.class);
        finish();
    }

    /**
     * 自动登录
     */
    private void goHome() {
        ((GlnkApplication) getApplication()).getLanguageType();
        // Login runs on the thread pool instead of the main thread, and the saved name, password
        // and language are read again there.
        sendBroadcast(new Intent("com.pritevo.anycam.messagefinsh"));
        MyThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                ArrayList<String> lastUser = UserInfo.getLastUser(SplashActivity.this);
                String name = lastUser.get(0);
                String pwd = lastUser.get(1);
                SharedPreferences sp = getSharedPreferences("share_file", MODE_PRIVATE);
                String plang = sp.getString("language", "2");
                // Uses the RELOGIN flag with this activity as context; the user name and login
                // flag are set only after this call returns.
                returnCodeResolve.login(name, pwd, JsonGenerator.LoginFlag.RELOGIN, true, SplashActivity.this,
                        plang);
                Constants.USER_NAME = name;
                GlnkApplication.HAS_LOGIN = true;

            }
        });
    }

}
