/*
 * Sends the app's account, device, cloud-storage and alarm-history requests to the server and acts
 * on the codes that come back. Most methods build a body with the shared JsonGenerator, post it
 * through the HttpUtil singleton to Constants.ServerURL or Constants.AlarmUrl plus a path from
 * Constants.addrMap, and parse the reply, usually into a MessageInfo whose error code picks the
 * next step. Results leave as Handler messages, toasts, activity launches, static fields on
 * Constants and rows in the xUtils database. A null error code is handled apart from every
 * numbered code, and in many methods it sends Handler message 999. The cloud and alarm requests
 * wrap their bodies in RC4, and most of them also in Base64.
 */
package com.pritevo.anycam.api.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.cloudrecord.CloudCombo;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordDevice;
import com.pritevo.anycam.activity.cloudrecord.CloudRentInfo;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.message.AlarmMessage;
import com.pritevo.anycam.activity.service.PushService;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.User;
import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.pritevo.anycam.api.network.JsonGenerator.LoginFlag;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.DelayCallback;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.UserInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ran.loggerutils.Logger;
import com.stripe.android.compat.AsyncTask;

import glnk.client.GlnkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class returnCodeResolve {
    /**
     * JSON keys used by the cloud-record requests: JSON_UA carries Constants.userName and
     * JSON_WTOKEN carries System.currentTimeMillis() at the moment the request is built.
     */
    private static final String JSON_UA = "ua";
    private static final String JSON_WTOKEN = "wtoken";
    /**
     * Key given to RC4Test.RC4 both to encrypt cloud-record request bodies and to decrypt their
     * replies. RC4 applied twice with the same key gives back the input, so encrypting and
     * decrypting must use this same key.
     */
    private static final String RC4KEY = "RC4_KEY_PLACEHOLDER";
    /**
     * Second RC4 key, used only by getHistoryCloudPicUrl. That method applies it to raw bytes with
     * no Base64 step on either side.
     */
    private static final String RC4KEY_ALARM = "RC4_ALARM_KEY_PLACEHOLDER";
    /**
     * Last parsed reply, shared by every method in the class. Each request overwrites it, and a
     * runnable that reads it later sees whatever the most recent call stored, not a copy taken
     * when the runnable was made.
     */
    static MessageInfo info;
    /**
     * Raw reply body of the most recent string post made through the shared fields. Each method
     * that uses it overwrites it.
     */
    static String returnString;
    static JsonGenerator generator = JsonGenerator.getInstance();
    static HttpUtil httpUtil = HttpUtil.getInstance();
    static String TAG = "returnCodeResolve";
    JSONObject stripObject;

    public static void deviceEdit() {

    }

    /**
     * Posts the alarm switch request to a fixed address instead of Constants.ServerURL. The reply
     * only affects the handler when its error code is null: that case sends message 999. Every
     * numbered code returns without any message.
     */
    public static void openclose_alarm(final Context context, ArrayList<String> comid, ArrayList<String> devno, ArrayList<String> devname, ArrayList<String> flag, final Handler handler) {
        String openclose_alarm = generator.open_close_alarm(comid, devno, devname, flag);
        returnString = httpUtil.post("http://test.example/pda_mao.php", openclose_alarm);
        info = generator.openorclose_warning_response(returnString);
        if (info.getErrCode() == null) {
            handler.obtainMessage(999).sendToTarget();
        }
    }

    /**
     * Posts the avatar upload and reports the result as a handler message. A null error code sends
     * 999, code "1" sends 7 and any other code sends 8. The caller's handler must therefore tell
     * these three values apart.
     */
    public static void uploadHead(final Context context, String username, String filedata, String fileext, final Handler handler) {
        String uploadhead = generator.upload_head(username, filedata, fileext);
        returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.UPLOAD_HEAD), uploadhead);
        info = generator.response_upload_head(returnString);
        if (info.getErrCode() == null) {
            handler.obtainMessage(999).sendToTarget();
        } else {
            switch (info.getErrCode()) {
                case "1":
                    handler.obtainMessage(7).sendToTarget();
                    break;

                default:

                    handler.obtainMessage(8).sendToTarget();
                    break;
            }
        }
    }

    /**
     * Builds the profile-edit request from the User object, with Constants.userName and
     * user.getUserpwd() as the name and current password and newpswd as the new password. Null
     * profile fields become "" through ifNull, and a null sex becomes "0" through ifNullZero. A
     * null error code sends 999. Code "1" sends 2 and sends the user back to the login screen. Any
     * other code sends 3.
     */
    public static void resetPassword(final Context context, String curpswd, String newpswd, String openid, String nickname, String sex, String province, String city, String country, String headimgurl, User user, final Handler handler) {
        String edituserPswd = generator.modify_userinfo(Constants.userName, user.getUserpwd(), newpswd, ifNull(user.getOpenid()), ifNull(user.getNickname()), ifNullZero(user.getSex()), ifNull(user.getProvince()), ifNull(user.getCity()), ifNull(user.getCountry()), ifNull(user.getHeadimgurl()));
        returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_INFO_POST), edituserPswd);
        info = generator.edit_userinfo_response(returnString);
        if (info.getErrCode() == null) {
            handler.obtainMessage(999).sendToTarget();
        } else {
            switch (info.getErrCode()) {
                case "1":
                    handler.obtainMessage(2).sendToTarget();
                    Intent relogin = new Intent();
                    relogin.setClass(context, LoginActivity.class);
                    // Stores the user name with an empty password, so the password remembered from
                    // before this edit is not kept.
                    UserInfo.saveLastUser(Constants.userName, "", context);
                    // Sets isFirstIn back to true in first_pref. This is the same flag that logout
                    // sets.
                    setGuide_yes(context);
                    // Android only starts an activity from a non-Activity Context when
                    // FLAG_ACTIVITY_NEW_TASK is set, and this context is typed as a plain Context.
                    relogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(relogin);
                    break;

                default:
                    handler.obtainMessage(3).sendToTarget();
                    break;
            }
        }
    }

    /**
     * Maps null to an empty string and returns any other value unchanged. For example,
     * ifNull(null) gives "" and ifNull("abc") gives "abc". The profile request therefore never
     * carries a null field.
     */
    public static String ifNull(String s) {
        if (s == null) {
            return "";
        } else {
            return s;
        }
    }

    /**
     * Like ifNull, but null becomes "0". For example, ifNullZero(null) gives "0". It is used for
     * the sex field, which the request expects to hold a digit-like value.
     */
    public static String ifNullZero(String s) {
        if (s == null) {
            return "0";
        } else {
            return s;
        }
    }

    /**
     * Fetches the profile of Constants.userName; the username parameter is not read. On code "1"
     * it returns the User carried in bean1. On a null code it sends 999 and returns a User built
     * from ten empty strings. On any other code it returns the same empty User without sending a
     * message. Callers therefore get an object back in every non-"1" case.
     */
    public static User getuserInfo(final Context context, String username, final Handler handler) {
        String getuserInfo = generator.user_info(Constants.userName);
        returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_INFO), getuserInfo);
        info = generator.get_userInfo_response(returnString);
        if (info.getErrCode() == null) {
            handler.obtainMessage(999).sendToTarget();
            return new User("", "", "", "", "", "", "", "", "", "");
        } else {
            switch (info.getErrCode()) {
                case "1":
                    return (User) info.getBean1();
                default:
                    return new User("", "", "", "", "", "", "", "", "", "");
            }
        }
    }

    /**
     * Posts a device edit. It keeps every flag of dinfo as it is and replaces only the name, the
     * device user and the device password. A null error code sends 999 and shows no toast. Any
     * numbered code picks a string resource and shows it as a toast. Code "1" also reloads the
     * device list in the background and opens MainActivity.
     */
    public static void deviceedit(final Activity activity, DeviceInfo dinfo, String name, String devicepswd, String deviceuser, final Handler handler) {
        String deviceedit = generator.device_edit(Constants.userName, dinfo.getDid(), name, deviceuser, devicepswd, dinfo.getChanums(), dinfo.getPushflag(), dinfo.getShareflag(), dinfo.getTalkflag(), dinfo.getVoiceflag(), dinfo.getRecflag(), dinfo.getGwflag());
        returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_EDIT), deviceedit);
        info = generator.device_edit_response(returnString);
        if (info.getErrCode() == null) {
            handler.obtainMessage(999).sendToTarget();
        } else {
            Logger.v("--errcode-->" + info.getErrCode());
            int resId;
            switch (info.getErrCode()) {
                case "1":
                    resId = R.string.edit_device_success;
                    // Runs login_getInfo on the thread pool so the server's device list is fetched
                    // again and written back to Constants.listServer and the DeviceInfo table.
                    // MainActivity is started right after this, without waiting for the reload to
                    // finish.
                    MyThreadPool.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            returnCodeResolve.login_getInfo(Constants.userName, Constants.passWord, LoginFlag.GETINFO, Constants.isFirstIn == false, activity);
                        }
                    });

                    activity.startActivity(new Intent(activity, MainActivity.class));
                    break;
                case "2":
                    resId = R.string.edit_device_fail;
                    break;
                case "4":
                    resId = R.string.device_not_exist;
                    break;
                default:
                    resId = R.string.edit_device_fail_other;
                    break;
            }
            // Copied into a final local because an anonymous class may only read locals that are
            // final or effectively final.
            final int showResId = resId;
            // The toast is posted through runOnUiThread, so it appears on the main thread whatever
            // thread called deviceedit.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(activity, showResId, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Posts a device delete and always answers with one message. Its what field is the caller's
     * flag, and its obj is a map holding "errocode" (the key is spelled this way) and "gid". The
     * error code in the map may be null, so the receiver has to check for that before comparing
     * it.
     */
    public static void devicedelete(final Activity activity, String username, String gid, String devicetype, final Handler handler, int flag) {
        String devicedelete = generator.device_del(username, gid, devicetype);
        returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_DEL), devicedelete);
        info = generator.device_del_response(returnString);

        // A new Message is built directly instead of through handler.obtainMessage, so the target
        // is set by sendMessage.
        Message msg = new Message();
        Map<String, String> map = new HashMap<>();
        map.put("errocode", info.getErrCode());
        map.put("gid", gid);
        msg.obj = map;
        msg.what = flag;
        handler.sendMessage(msg);
    }

    /**
     * Adds a device. On code "1" it hands the gid to the client singleton and sends message 3 with
     * the MessageInfo as obj. Any other numbered code sends message 4, with the chosen string
     * resource id as obj, through runOnUiThread. A null code sends 999.
     */
    public static void deviceadd(final BaseActivity activity, String username, final String gid, String devicename,
                                 String deviceAccount, String devicePswd, String gidtype, final Handler handler) {
        // The gateway flag is "1" when the gid contains "gw" in any letter case. For example,
        // "AB-GW01" becomes "ab-gw01", which contains "gw", so the flag is "1". "ABC123" keeps
        // "0".
        String gateWayFlag = "0";
        if (gid.toLowerCase().contains("gw")) {
            gateWayFlag = "1";
        }
        String deviceadd = generator.device_add(username, gid, devicename, deviceAccount, devicePswd, "1",
                gateWayFlag, "0", gidtype);
        returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_ADD), deviceadd);
        info = generator.device_add_response(returnString);
        if (info.getErrCode() == null) {
            handler.obtainMessage(999).sendToTarget();
        } else {
            /**
             * 本地  添加GID
             */
            if ("1".equals(info.getErrCode())) {
                // Only a successful add ("1") hands the gid to the client singleton's addGID.
                // Failed adds leave the client unchanged.
                GlnkClient.getInstance().addGID(gid);
            }

            int resId;
            // Maps the server code to the string resource passed to the handler in message 4. For
            // example, "6" maps to already_add, while "7" and "8" share no_permission_toadd. Any
            // unlisted code, such as "3", falls back to add_device_fail_other.
            switch (info.getErrCode()) {
                case "1":
                    resId = R.string.add_device_success;
                    // Success is reported here with what 3 and the whole MessageInfo as obj. The
                    // runnable below then sends nothing for "1".
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = info;
                    handler.sendMessage(msg);
                    break;
                case "4":
                    resId = R.string.device_not_exist;
                    break;
                case "2":
                    resId = R.string.add_device_fail;
                    break;
                case "6":
                    resId = R.string.already_add;
                    break;
                case "7":
                case "8":
                    resId = R.string.no_permission_toadd;
                    break;
                default:
                    resId = R.string.add_device_fail_other;
                    break;
            }
            // Final copies so the runnable can read them. errCode is not null here, because the
            // null case was handled in the branch above.
            final int resIdtmp = resId;
            final String errCode = info.getErrCode();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Every code except "1" is reported as message 4, carrying the resource id.
                    // "1" was already reported as message 3, so the handler receives exactly one
                    // message for each numbered reply.
                    if (!errCode.equals("1")) {
                        Message message = new Message();
                        message.what = 4;
                        message.obj = resIdtmp;
                        handler.sendMessage(message);
                    }
                }
            });

        }
    }

    /**
     * 登出系统
     *
     * @param username
     * @param context
     */
    public static void logout(String username, final Context context) {
        // Sends the logout request, but the local sign-out below happens whatever the server
        // answers, including a null error code. After the request the method clears the session
        // and opens WelcomeActivity.
        String logout = generator.login_out_system(username);
        returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGOUT), logout);
        info = generator.login_out_response(returnString);
        if (info.getErrCode() != null) {
            if (info.getErrCode().equals("1")) {
                SharedPreferences preferences = context.getSharedPreferences("share_file", Context.MODE_PRIVATE);
                String plang = preferences.getString("language", "2");
            }
        }
        // Marks isFirstIn true and clears the cached device list, user name and password held in
        // Constants. Code that reads Constants.userName after this sees null.
        setGuide_yes(context);
        Constants.listServer = new ArrayList<DeviceInfo>();
        Constants.userName = null;
        Constants.passWord = null;

        Intent logoutIntent = new Intent();
        logoutIntent.setClass(context, WelcomeActivity.class);
        logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(logoutIntent);
        // The push service is stopped after WelcomeActivity has been started, as the last step of
        // the sign-out.
        PushService.actionStop(context);
    }

    /**
     * Requests a password reset by e-mail. Message 6 is sent as soon as the post returns, before
     * the reply is parsed. The rest depends on the code: "1" changes the screen after one second,
     * "4" sends 5 and closes the dialog after 400 ms, and any other code shows a failure toast
     * after one second. A null code sends 999 only, and leaves the dialog open.
     */
    public static void getBackPswdByEmail(String email, final BaseActivity activity, final Handler handler) {
        String getPswd = generator.forgot_password_email(email);
        returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_FORGOT_PASSWORD_EMAIL), getPswd);
        // Sent for every outcome, including a null error code, so the handler cannot read success
        // from this message alone.
        handler.obtainMessage(6).sendToTarget();
        info = generator.forgetpawd_email_response(returnString);
        if (info.getErrCode() == null) {
            handler.obtainMessage(999).sendToTarget();
        } else {
            switch (info.getErrCode()) {
                case "1":
                    //获取密码成功
                    activity.Delayed(1000, new DelayCallback() {

                        @Override
                        public void EndOfDelay() {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DialogUtil.dismissDialog();
                                    ((Button) activity.findViewById(R.id.next)).setText(R.string.confirm);
                                    activity.findViewById(R.id.displaytext).setVisibility(View.VISIBLE);
                                    activity.findViewById(R.id.username).setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                    break;
                case "4":
                    // Message 5 goes out at once, and the progress dialog is closed after a
                    // shorter 400 ms delay. No toast is shown for this code.
                    handler.obtainMessage(5).sendToTarget();
                    activity.Delayed(400, new DelayCallback() {

                        @Override
                        public void EndOfDelay() {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DialogUtil.dismissDialog();
                                }
                            });
                        }
                    });
                    break;

                default:
                    // Any other numbered code closes the dialog and shows the getpswd_fail toast
                    // after the same one-second delay as success.
                    activity.Delayed(1000, new DelayCallback() {

                        @Override
                        public void EndOfDelay() {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DialogUtil.dismissDialog();
                                    Toast.makeText(activity, R.string.getpswd_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Stores isFirstIn = false in the first_pref preferences. commit writes synchronously, so the
     * value is on disk before the method returns.
     */
    protected static void setGuide_no(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("isFirstIn", false);
        editor.commit();
    }

    /**
     * Stores isFirstIn = true in first_pref. It is called on logout and after a successful profile
     * edit.
     */
    protected static void setGuide_yes(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
        Logger.v("----in the setGuide_yes-->");
        Editor editor = preferences.edit();
        editor.putBoolean("isFirstIn", true);
        editor.commit();
    }

    /**
     * Background login that only refreshes the device list and reports the result. It always sends
     * LoginFlag.GETINFO whatever flag is passed, and replaces Constants.listServer with bean1 even
     * when the reply has no error code. It then sends one message whose what is handlerFlag and
     * whose obj is the error code string, which may be null.
     */
    public static void login_getInfo(String username, String password, LoginFlag flag, boolean remenber,
                                     Activity activity, Handler handler, int handlerFlag) {
        String language;
        // The language code comes from the locale country: "CN" gives "1", "TW" gives "3", and
        // anything else gives "2". For example, a device set to en_US or zh_HK sends "2".
        if (activity.getResources().getConfiguration().locale.getCountry().equals("CN")) {
            language = "1";
        } else if (activity.getResources().getConfiguration().locale.getCountry().equals("TW")) {
            language = "3";
        } else {
            language = "2";
        }
        String user_login = generator.user_login(username, password, LoginFlag.GETINFO, language);
        returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGIN), user_login);
        info = generator.user_login_response(returnString);
        // This overload does not touch the DeviceInfo table; only the in-memory list is replaced.
        ArrayList<DeviceInfo> list1 = (ArrayList<DeviceInfo>) info.getBean1();
        Constants.listServer = list1;

        Message msg = new Message();
        msg.obj = info.getErrCode();
        msg.what = handlerFlag;
        handler.sendMessage(msg);
    }

    /**
     * 获取用户表格
     *
     * @param username
     * @param password
     * @param flag
     * @param remenber
     * @param activity
     */
    public static void login_getInfo(String username, String password, LoginFlag flag, boolean remenber, final Activity activity) {
        // Silent device-list refresh used after edits. The language comes from the "language"
        // entry in share_file, defaulting to "2", instead of from the locale. A null error code
        // only logs a warning and leaves Constants.listServer and the database as they were.
        SharedPreferences preferences = activity.getSharedPreferences("share_file", activity.MODE_PRIVATE);
        String plang = preferences.getString("language", "2");

        String user_login = generator.user_login(username, password, LoginFlag.GETINFO, plang);
        returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGIN), user_login);
        info = generator.user_login_response(returnString);
        if (info.getErrCode() == null) {
            Log.w(TAG, "login info response has no error code");

        } else {
            Logger.v("--errcode-->" + info.getErrCode());
            Logger.v("-bean1-->" + info.getBean1());
            Logger.v("-bean2-->" + info.getBean2());
            // Any numbered code, not only "1", replaces the cached list with bean1 and rewrites
            // the table from it.
            ArrayList<DeviceInfo> list1 = (ArrayList<DeviceInfo>) info.getBean1();
            Constants.listServer = list1;
            Log.v("anycam", Constants.listServer.toString());
            DbUtils utils = DbUtils.create(activity.getApplicationContext());
            try {
                // The table is dropped before saving so that rows for devices no longer on the
                // server do not remain. If saveAll then fails, the table may be left empty while
                // Constants.listServer still holds the list.
                utils.dropTable(DeviceInfo.class);//清空数据
                utils.saveAll(Constants.listServer);//保存数据
            } catch (DbException e) {
                e.printStackTrace();
            }
            Logger.v("----Constant.listServer------>" + Constants.listServer);
        }
    }

    /**
     * Convenience overload that passes no handler. Every handler notification in the full login is
     * skipped when the handler is null.
     */
    public static void login(String username, String password, LoginFlag flag, boolean remenber,
                             BaseActivity activity, String plang) {
        login(username, password, flag, remenber, activity, null, plang);
    }

    /**
     * Full login. It posts the credentials, caches the device list and then routes on the code.
     * "1" and "5" open MainActivity and finish the calling activity. "4" retries with
     * LoginFlag.RELOGIN. "2" and any other code return to LoginActivity with a toast. Handler
     * message 1 is sent once a numbered reply arrives, and 3 is sent when MainActivity is started.
     */
    public static void login(final String username, final String password, final LoginFlag flag, final boolean remenber,
                             final BaseActivity activity, final Handler handler, String plang) {
        // Logs the milliseconds since Constants.mCalendar was last set, then resets it, so the
        // next log measures only the login request.
        Log.e(TAG, "开始登陆" + (System.currentTimeMillis() - Constants.mCalendar.getTimeInMillis())
                + "毫秒");
        Constants.mCalendar.setTimeInMillis(System.currentTimeMillis());
        String user_login = generator.user_login(username, password, flag, plang);
        returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGIN), user_login);
        info = generator.user_login_response(returnString);
        // With no error code, only a caller whose local class name is
        // activity.welcome.SplashActivity is sent to the login screen. Any other caller gets no
        // feedback at all.
        if (info.getErrCode() == null) {
            if (activity.getLocalClassName().equals("activity.welcome.SplashActivity")) {
                Intent intent1 = new Intent();
                intent1.setClass(activity, LoginActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent1);
            }
        } else {
            // The list and the DeviceInfo table are replaced for every numbered code, including
            // failures, in the same drop-then-saveAll order used by login_getInfo.
            ArrayList<DeviceInfo> list1 = (ArrayList<DeviceInfo>) info.getBean1();
            Constants.listServer = list1;
            DbUtils utils = DbUtils.create(activity.getApplicationContext());
            try {
                utils.dropTable(DeviceInfo.class);//清空数据
                utils.saveAll(Constants.listServer);//保存数据
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Message 1 is sent before the code is examined, so the handler learns that a reply
            // arrived but not whether the login succeeded.
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
            Log.v(TAG, info.getErrCode());
            switch (info.getErrCode()) {
                case "1":
                    //此处完成 userinfo 操作
                    Log.e(TAG, "登陆成功" + (System.currentTimeMillis() - Constants.mCalendar.getTimeInMillis())
                            + "毫秒");
                    Constants.mCalendar.setTimeInMillis(System.currentTimeMillis());
                    // Only with remember set are the credentials saved and isFirstIn cleared.
                    // Without it, the next start still sees the first-run flag as before.
                    if (remenber) {
                        UserInfo.saveLastUser(username, password, activity);
                        setGuide_no(activity);
                    }

                    // The open activities are closed before MainActivity is started, so the new
                    // task starts with only MainActivity on the stack.
                    ReturnMainPage.getInstance().killAllActivity();// 杀死activity
                    Intent intent2 = new Intent();
                    Log.v(TAG, "rune alarm");
                    // If this login was started from an alarm, the AlarmMessage, its gid and an
                    // optional gidtype are copied into the MainActivity intent, marked with
                    // _com_from = alarm.
                    AlarmMessage alarmMessage = (AlarmMessage) activity.getIntent().getSerializableExtra("alarmMessage");
                    if (alarmMessage != null) {
                        intent2.putExtra("alarmMessage", alarmMessage);
                        intent2.putExtra("_com_from", "alarm");
                        intent2.putExtra("_gid", alarmMessage.gid());
                        String gidtype = activity.getIntent().getStringExtra("gidtype");
                        if (gidtype != null) {
                            intent2.putExtra("gidtype", gidtype);
                        }
                    }
                    // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity instance instead
                    // of stacking a second one, and NEW_TASK is added afterwards.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent2.setClass(activity, MainActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The user name is set before startActivity so MainActivity can read it, but
                    // the password is only set further down.
                    Constants.userName = username;
                    activity.startActivity(intent2);
                    if (handler != null) {
                        handler.sendEmptyMessage(3);
                    }

                    // Sets the "back" flag in first_pref to false. It is set only on this path;
                    // the "5" path leaves it as it was.
                    SharedPreferences preferences = activity.getSharedPreferences("first_pref",
                            Context.MODE_PRIVATE);
                    preferences.edit().putBoolean("back", false).commit();

                    Constants.passWord = password;
                    // WelcomeActivity.resultCode is returned to whichever activity started this
                    // one before it finishes.
                    activity.setResult(WelcomeActivity.resultCode);
                    activity.finish();
                    break;
                // This code opens MainActivity like "1" does, but it does not forward alarm
                // extras, does not clear isFirstIn and does not reset the "back" flag. It also
                // sets both user name and password only after startActivity.
                case "5":

                    Log.e(TAG, "登陆成功" + (System.currentTimeMillis() - Constants.mCalendar.getTimeInMillis())
                            + "毫秒");
                    Constants.mCalendar.setTimeInMillis(System.currentTimeMillis());
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                    if (remenber) {
                        UserInfo.saveLastUser(username, password, activity);
                    }
                    ReturnMainPage.getInstance().killAllActivity();// 杀死activity
                    Intent difftoken = new Intent();
                    difftoken.setClass(activity, MainActivity.class);
                    difftoken.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (handler != null) {
                        handler.sendEmptyMessage(3);
                    }
                    activity.startActivity(difftoken);
                    Constants.userName = username;
                    Constants.passWord = password;
                    activity.setResult(WelcomeActivity.resultCode);
                    activity.finish();
                    break;
                // Retries once with LoginFlag.RELOGIN and remember forced to true, through the
                // overload with no handler, so the original handler receives no further messages.
                // The retry goes through the same switch, so a second "4" reply retries again.
                case "4":
                    //登录失败
                    login(username, password, LoginFlag.RELOGIN, true, activity, plang);
                    break;

                // Runs on the UI thread because it shows a toast and starts activities. It empties
                // the device list, so screens reading Constants.listServer see no devices.
                case "2":
                    //登录失败
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.login_fail1,
                                    Toast.LENGTH_SHORT).show();
                            Constants.listServer = new ArrayList<DeviceInfo>();
                            Intent login_fail = new Intent();
                            login_fail.setClass(activity, LoginActivity.class);
                            // Only the user name is carried to LoginActivity, and only when
                            // remember was set.
                            if (remenber) {
                                login_fail.putExtra("username", username);
                            }
                            login_fail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(login_fail);
                            activity.finish();
                        }
                    });
                    break;

                // Same as the "2" path but with the network_fail toast. With remember set, the
                // password is also passed to LoginActivity so the form can be filled in again.
                default:
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.network_fail,
                                    Toast.LENGTH_SHORT).show();
                            Constants.listServer = new ArrayList<DeviceInfo>();
                            Intent login_fail = new Intent();
                            login_fail.setClass(activity, LoginActivity.class);
                            if (remenber) {
                                login_fail.putExtra("username", username);
                                login_fail.putExtra("password", password);
                            }
                            login_fail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(login_fail);
                            activity.finish();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Registers an account. The post and a fixed 4000 ms sleep both block the calling thread
     * before any result is shown. Handler message 1 is then sent, if a handler is present, and the
     * outcome is reported on the UI thread.
     */
    public static void userReg(final String username, final String password, final Activity activity, Handler handler) {
        String user_reg = generator.user_register(username, password);
        returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_REGISTER), user_reg);
        info = generator.response_base(returnString);
        try {
            // Holds the calling thread for four seconds after the reply has already been parsed.
            // The result becomes visible only after this wait.
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Reads the static info field when the runnable runs, not when it was posted.
                // Another request finishing in between would change what is shown.
                if (info.getErrCode() == null) {
                    Toast.makeText(activity, R.string.network_fail,
                            Toast.LENGTH_SHORT).show();
                } else {
                    switch (info.getErrCode()) {
                        // Registration treats "5" as success, unlike the other methods here, where
                        // success is "1". "4" reports that the user exists.
                        case "5":
                            Toast.makeText(activity, R.string.reg_success,
                                    Toast.LENGTH_SHORT).show();
                            // Saves only the user name with an empty password. The password
                            // reaches MainActivity through the intent and Constants.passWord
                            // instead.
                            UserInfo.saveLastUser(username, "", activity);
                            Intent intent = new Intent();
                            intent.putExtra("username", username);
                            intent.putExtra("password", password);
                            intent.setClass(activity, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Marks the session as signed in by setting both user-name fields, the
                            // password and GlnkApplication.HAS_LOGIN before MainActivity starts.
                            Constants.userName = username;
                            Constants.USER_NAME = username;
                            Constants.passWord = password;
                            GlnkApplication.HAS_LOGIN = true;
                            activity.startActivity(intent);
                            activity.finish();
                            break;
                        case "4":
                            Toast.makeText(activity, R.string.reg_user_exist,
                                    Toast.LENGTH_SHORT).show();
                            break;

                        default:
                            Toast.makeText(activity, R.string.reg_fail,
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Fetches the cloud-record plans for the current user. On reply code "1" it saves them to the
     * database and stores the two keys strPub and strScr in Constants. The whole decrypted reply
     * is stored in Constants.stripObject in every case, even when the code is not "1" or the JSON
     * cannot be parsed.
     */
    public static void getCloudRecordInfo() {

        JSONObject object = new JSONObject();
        try {
            // The timestamp is added as a long. If the put fails, the exception is only printed
            // and the request goes out without it.
            object.put(JSON_WTOKEN, System.currentTimeMillis());
            object.put(JSON_UA, Constants.userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpUtil httpUtil = HttpUtil.getInstance();
        // Request path: JSON text, then bytes, then RC4 with RC4KEY, then Base64, then a String.
        // The server must decode in the reverse order.
        String cloudInfos = httpUtil.post(
                Constants.ServerURL + Constants.addrMap.get(Constants.CLOUD_RECORD_INFO),
                new String(Base64.encode(RC4Test.RC4(object.toString().getBytes(), RC4KEY)))
        );

        // The reply is undone in the reverse order: Base64 decode first, then RC4 with the same
        // key.
        String cloudInfos1 = new String(RC4Test.RC4(Base64.decode(cloudInfos.getBytes()), RC4KEY));
        try {
            JSONObject jsonObject = new JSONObject(cloudInfos1);
            // optString returns "" when "re" is missing, so a reply without "re" saves nothing and
            // leaves the keys unchanged.
            if (jsonObject.optString("re").equals("1")) {
                saveIntoDb(jsonObject);
                Constants.publicKey = jsonObject.optString("strPub");
                Constants.secKey = jsonObject.optString("strScr");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Constants.stripObject = cloudInfos1;
    }

    /**
     * The plan reply is stored only through saveCloudCombos.
     */
    private static void saveIntoDb(JSONObject cloudInfos) {
        saveCloudCombos(cloudInfos);
    }

    /**
     * Parses per-device cloud storage records out of the reply and upserts them. An empty or null
     * list writes nothing, and existing rows are neither updated nor removed in that case.
     */
    private static void saveCloudRecordDeviceInfo(JSONObject jsonObject) {
        DbUtils dbUtils = DbUtils.create(GlnkApplication.getApp().getApplicationContext());
        try {
            //解析该json数据，生成CloudRecordDevice对象的List
            ArrayList<CloudRecordDevice> devices = generator.getCloudRecordDeviceInfoList(jsonObject);

            if (devices != null && !devices.isEmpty()) {
                dbUtils.saveOrUpdateAll(devices);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            // The DbUtils instance created here is closed in finally, so it is released even after
            // a DbException.
            dbUtils.close();
        }
    }

    /**
     * Rebuilds the CloudCombo and CloudRentInfo tables from the reply's "stoservices" array. Each
     * service becomes one CloudCombo, and each entry of its "storents" array becomes one
     * CloudRentInfo.
     */
    public static void saveCloudCombos(JSONObject jsonObject) {
        DbUtils dbUtils = DbUtils.create(GlnkApplication.getApp().getApplicationContext());
        try {
            ArrayList<CloudCombo> lst = new ArrayList<>();
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("stoservices");
                int n = jsonArray.length();
                // Old rows are deleted only when the new array has at least one service. An empty
                // array keeps the previous plans instead of wiping them.
                if (n > 0) {
                    dbUtils.deleteAll(CloudRentInfo.class);
                    dbUtils.deleteAll(CloudCombo.class);
                }
                // For example, two services with three and one rents give four rent rows, saved
                // one by one inside this loop, and two combo rows, saved together after the loop.
                for (int i = 0; i < n; ++i) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    CloudCombo device = new CloudCombo();
                    device.setRid(object.optString("rid"));
                    device.setName(object.optString("name"));
                    device.setDmaxSize(object.optString("dmaxsize"));
                    device.setRecordDays(object.optString("recorddays"));
                    device.setDescription(object.optString("description"));
                    lst.add(device);
                    ArrayList<CloudRentInfo> infos = new ArrayList<>();
                    try {
                        JSONArray jsonArray2 = object.getJSONArray("storents");
                        int z = jsonArray2.length();
                        for (int j = 0; j < z; ++j) {
                            JSONObject object2 = jsonArray2.getJSONObject(j);
                            CloudRentInfo device2 = new CloudRentInfo();
                            device2.setRid(object2.optString("rid"));
                            device2.setName(object2.optString("name"));
                            device2.setStoragerid(object2.optString("storagerid"));
                            device2.setRent(object2.optString("rent"));
                            device2.setRenttype(object2.optString("renttype"));
                            device2.setDescription(object2.optString("description"));
                            infos.add(device2);
                            // Each rent is saved at once with save, not saveOrUpdate. Rows from
                            // the same rid would be stored again if they had not been deleted
                            // above.
                            dbUtils.save(device2);
                        }
                    } catch (Exception e) {
                        // A service without "storents", or a failing save, is caught per service.
                        // The combo is still added, and rents already saved for it stay in the
                        // table.
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The combos are upserted after the loop. A missing "stoservices" array leaves lst
            // empty, so nothing is written and nothing is deleted.
            dbUtils.saveOrUpdateAll(lst);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            dbUtils.close();
        }
    }

    /**
     * Replaces the CloudRentInfo table with the rents parsed from the reply, deleting first and
     * then upserting each one. A null or empty result leaves the table untouched.
     */
    public static void saveCloudRentInfos(JSONObject jsonObject) {
        DbUtils dbUtils = DbUtils.create(GlnkApplication.getApp().getApplicationContext());
        try {
            ArrayList<CloudRentInfo> infos = generator.getCloudRentInfos(jsonObject);
            if (infos != null && !infos.isEmpty()) {
                int n = infos.size();
                if (n > 0) {
                    dbUtils.deleteAll(CloudRentInfo.class);
                }
                for (int i = 0; i < n; ++i) {
                    dbUtils.saveOrUpdate(infos.get(i));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            dbUtils.close();
        }
    }

    /**
     * 查询设备对应云服务信息
     *
     * @param gid
     */
    public static ArrayList<CloudCombo> getCloudCombos(final String gid) {
        // Fetches the cloud plans for one device and returns them without saving. Each CloudCombo
        // carries its own list of rent infos. Reply code "1" gives the parsed list, code "6" gives
        // a single placeholder combo, and any other code or any failure gives an empty list. The
        // method never returns null.
        ArrayList<CloudCombo> lst = new ArrayList<>();
        try {
            JSONObject request = new JSONObject();
            try {
                // Same request as getCloudRecordInfo with an extra "devno" field holding the gid,
                // sent to the same CLOUD_RECORD_INFO path.
                request.put(JSON_WTOKEN, System.currentTimeMillis());
                request.put(JSON_UA, Constants.userName);
                request.put("devno", gid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpUtil httpUtil = HttpUtil.getInstance();
            String cloudInfos = httpUtil.post(
                    Constants.ServerURL + Constants.addrMap.get(Constants.CLOUD_RECORD_INFO),
                    new String(Base64.encode(RC4Test.RC4(request.toString().getBytes(), RC4KEY))));
            // Decoded exactly as in getCloudRecordInfo: Base64 first, then RC4 with RC4KEY.
            String cloudInfos1 = new String(RC4Test.RC4(Base64.decode(cloudInfos.getBytes()), RC4KEY));
            try {
                JSONObject jsonObject = new JSONObject(cloudInfos1);
                String re = jsonObject.optString("re");
                if (re.equals("1")) {
                    //parse cloud infos
                    Constants.publicKey = jsonObject.optString("strPub");
                    JSONArray jsonArray = jsonObject.getJSONArray("stoservices");
                    int n = jsonArray.length();
                    // Reserves room for all n combos, so the list does not grow one step at a time
                    // while filling.
                    lst.ensureCapacity(n);
                    for (int i = 0; i < n; ++i) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        CloudCombo device = new CloudCombo();
                        device.setRid(object.optString("rid"));
                        device.setName(object.optString("name"));
                        device.setDmaxSize(object.optString("dmaxsize"));
                        device.setRecordDays(object.optString("recorddays"));
                        device.setDescription(object.optString("description"));
                        device.setTargettype(object.optString("targettype"));

                        ArrayList<CloudRentInfo> infos = new ArrayList<>();
                        try {
                            // A missing or malformed "storents" array is caught here, and the
                            // combo is still added with an empty rent list.
                            JSONArray jsonArray2 = object.getJSONArray("storents");
                            int rentCount = jsonArray2.length();
                            infos.ensureCapacity(rentCount);
                            for (int j = 0; j < rentCount; ++j) {
                                JSONObject object2 = jsonArray2.getJSONObject(j);
                                CloudRentInfo device2 = new CloudRentInfo();
                                device2.setRid(object2.optString("rid"));
                                device2.setName(object2.optString("name"));
                                device2.setStoragerid(object2.optString("storagerid"));
                                device2.setRent(object2.optString("rent"));
                                device2.setRenttype(object2.optString("renttype"));
                                device2.setDescription(object2.optString("description"));
                                infos.add(device2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        device.setRentInfos(infos);
                        lst.add(device);
                    }
                } else if (re.equals("6")) {//该设备没有开通过云服务
                    CloudCombo device = new CloudCombo();
                    device.setRid("xxx");
                    lst.add(device);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Catches any other failure, such as a null reply or a bad Base64 body. The list built
            // so far is still returned.
            e.printStackTrace();
        }
        return lst;
    }

    /**
     * 查询设备对应云存储的信息
     *
     * @param gid
     */
    public static void queryDeviceCloudStorageInfo(String gid) {
        // Asks for the cloud storage state of one device, with the user name and gid encrypted
        // like the other cloud requests. It writes the result through saveCloudRecordDeviceInfo
        // only when the reply's "re" is "1". Nothing is returned; callers read the updated rows
        // from the database.
        JSONObject queryJson = JsonGenerator.getInstance().create(new String[]{JSON_UA, "devno"}, new String[]{Constants.userName, gid});
        HttpUtil httpUtil = HttpUtil.getInstance();
        String result = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.QUERY_STORAGE), new String(Base64.encode(RC4Test.RC4(queryJson.toString().getBytes(), RC4KEY))));
        // An empty reply is skipped before decryption, so no attempt is made to decode "" as
        // Base64.
        if (!result.equals("")) {
            result = new String(RC4Test.RC4(Base64.decode(result.getBytes()), RC4KEY));
            try {
                JSONObject jsonObject = new JSONObject(result);

                String re = jsonObject.optString("re");
                if (re != null && !re.equals("")) {
                    if (re.equals("1")) {
                        saveCloudRecordDeviceInfo(jsonObject);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the smart-device list for Constants.userName; the username and context parameters are
     * not read. It stores the parsed result directly in Constants.smartDeviceList.
     */
    public static void getSmartDevicelists(final Context context, String username) {
        String getuserInfo = generator.user_info(Constants.userName);
        returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.SMART_INFO), getuserInfo);
        Constants.smartDeviceList = generator.get_smartdevice_info(returnString);
    }

    /**
     * Posts a JSON body built from parallel key and value arrays to the camera-scene list path and
     * returns the raw reply without parsing it.
     */
    public static String getCameraScenelists(final Context context, String[] keys, String[] values) {
        String getuserInfo = generator.gen_jsonobject_bykeys(keys, values);
        return httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.CAMERA_SCENE_INFO), getuserInfo);
    }

    /**
     * 输入对应的 keys and values  返回string
     *
     * @param context
     * @param url_index
     * @param keys
     * @param values
     */
    public static String getPostServerResponse(final Context context, int url_index, String[] keys, String[] values) {
        // General form of the helpers around it: url_index picks the path from Constants.addrMap,
        // and the raw reply string is returned unparsed.
        return httpUtil.post(Constants.ServerURL + Constants.addrMap.get(url_index), generator.gen_jsonobject_bykeys(keys, values));
    }

    /**
     * Same as getCameraScenelists but posts to the scene-edit path. The local info hides the
     * static field of the same name.
     */
    public static String editCameraScene(final Context context, String[] keys, String[] values) {
        String info = generator.gen_jsonobject_bykeys(keys, values);
        return httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.CAMERA_SCENE_EDIT), info);
    }

    /**
     * Deletes a smart device and shows the result as toasts called directly, so it must run on a
     * thread with a Looper, such as the main thread. Unlike deleteSmartDevice's neighbours, it
     * sends no handler message.
     */
    public static void deleteSmartDevice(final Activity activity, String username, String gid) {
        String devicedelete = generator.smart_device_del(username, gid);
        returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.SMART_DEL), devicedelete);
        info = generator.device_del_response(returnString);
        if (info.getErrCode() == null) {
            Toast.makeText(activity, R.string.network_fail, Toast.LENGTH_SHORT).show();
        } else {
            Logger.v("--errcode-->" + info.getErrCode());
            switch (info.getErrCode()) {
                case "1":
                    Toast.makeText(activity, R.string.delete_device_success, Toast.LENGTH_SHORT).show();
                    MyThreadPool.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                    break;
                // Code "4" shows two toasts one after the other: first that the device does not
                // exist, then the generic delete failure.
                case "4":
                    Toast.makeText(activity, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
                    Toast.makeText(activity, R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
                    break;
                case "2":
                    Toast.makeText(activity, R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Toast.makeText(activity, R.string.delete_device_fail_other, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Adds a smart Wi-Fi device through an AsyncTask. The post runs in doInBackground, and the
     * reply is parsed and shown in onPostExecute on the main thread, which also closes the
     * progress dialog whatever the outcome.
     */
    public static void addSmartWifiDevice(final BaseActivity activity, String username, String gid, String devicename, String deviceAccount, String devicePswd, String deviceType, String strSwitch) {
        // The request body is built on the calling thread and passed to the task as params[0].
        String deviceadd = generator.device_add_smart_wifi(username, gid, devicename, deviceAccount, devicePswd, deviceType, strSwitch);
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.SMART_ADD), params[0]);
                return returnString;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                DialogUtil.dismissDialog();

                // The static info is set here, on the main thread, from the body returned by
                // doInBackground.
                info = generator.device_add_response(s);

                if (info.getErrCode() == null) {
                    Toast.makeText(activity, R.string.network_fail_try, Toast.LENGTH_SHORT).show();
                } else {
                    Logger.v("--errcode-->" + info.getErrCode());
                    switch (info.getErrCode()) {
                        case "1":
                            // The activity is finished before the toast. The toast is shown with
                            // the activity as context, so it still appears while the activity
                            // closes.
                            activity.finish();
                            Toast.makeText(activity, R.string.add_device_success, Toast.LENGTH_SHORT).show();
                            // After a successful add, the smart-device list is reloaded on the
                            // thread pool, so Constants.smartDeviceList changes some time after
                            // this point.
                            MyThreadPool.getInstance().execute(new Runnable() {

                                @Override
                                public void run() {
                                    getSmartDevicelists(activity.getApplicationContext(), Constants.userName);
                                }
                            });
                            break;
                        case "4":
                            Toast.makeText(activity, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
                            break;
                        case "2":
                            Toast.makeText(activity, R.string.add_device_fail, Toast.LENGTH_SHORT).show();
                            break;
                        case "6":
                            Toast.makeText(activity, R.string.already_add, Toast.LENGTH_SHORT).show();
                            break;

                        default:
                            Toast.makeText(activity, R.string.add_device_fail_other, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        }.execute(deviceadd);
    }

    /**
     * Requests the free trial of cloud storage for a gid. The body is plain JSON here, not RC4 or
     * Base64. It returns "-1" for a blank reply and otherwise the reply's "re" value. On "1" it
     * reloads the device's storage info before returning. A null gid is rejected before any
     * request.
     */
    public static String submitFreeTrialCloud(String gid) {
        if (gid == null)
            throw new IllegalArgumentException("gid cannot be null");
        String[] keys = new String[]{JSON_UA, "devno"};
        String[] values = new String[]{Constants.userName, gid};
        String data = JsonGenerator.getInstance().gen_jsonobject_bykeys(keys, values);
        String url = Constants.ServerURL + Constants.addrMap.get(Constants.FREE_STORAGE);
        HttpUtil httpUtil = HttpUtil.getInstance();
        String result = httpUtil.post(url, data);
        // A reply made only of whitespace, such as " ", counts as empty and becomes "-1", so
        // callers always get a non-empty string back.
        if (result.trim().length() < 1) {
            result = "-1";
        } else {
            result = JsonGenerator.getInstance().getString(result, "re");
            if (result.equals("1")) {
                // A successful trial refreshes the stored storage records through
                // queryDeviceCloudStorageInfo. The caller sees the new state once this method
                // returns.
                queryDeviceCloudStorageInfo(gid);
            }
        }
        return result;
    }
    /**
     * 根据id,查询历史报警信息个数
     *
     * @param id
     * @param devId
     * @param starttime
     * @param endtime
     * @param activity
     */
    public static int getHistoryAlarmCount(int id, String devId, String starttime, String endtime, final BaseActivity activity) {
        // Counts the alarms of one device between two times. It returns -1 when the reply is
        // shorter than two bytes or decodes to an empty string. It returns 0 when the reply has no
        // "count" field, because optInt defaults to 0. A JSON error keeps -1.
        int count=-1;
        String[] keys = new String[]{"devId", "startTime", "endTime"};
        String[] values = new String[]{devId, starttime, endtime};
        JSONObject jsonObj = JsonGenerator.getInstance().create(keys, values);
        try {
            // The id goes in as a JSON number, not as a string like the other three fields.
            jsonObj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is encoded with RC4_Base64_encode_decode and sent as bytes. The same instance
        // decodes the reply below.
        RC4_Base64_encode_decode encode = new RC4_Base64_encode_decode();
        String jsonstr = encode.encode(jsonObj.toString());
        String url = Constants.AlarmUrl + Constants.addrMap.get((Constants.ALARM_COUNT));
        HttpUtil httpUtil = HttpUtil.getInstance();
        byte[] result = httpUtil.post(url, jsonstr.getBytes());
        // A reply of zero or one byte is treated as no answer and returns the -1 default without
        // decoding.
        if (result.length < 2) {
            return count;
        }
        String jsonStr = encode.decode(new String(result));
        if (jsonStr.isEmpty()) return -1;
        try {
            JSONObject resultObject = new JSONObject(jsonStr);
            // For example, a decoded reply {"count":12} gives 12, and {} gives 0.
            count = resultObject.optInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }
    /**
     * 根据id,获取历史报警信息
     *
     * @param id
     * @param devId
     * @param startTime
     * @param endTime
     * @param startIndex
     * @param limit
     */
    public static ArrayList<AlarmInfo> getHistoryAlarmInfos(int id, String devId, String startTime, String endTime, int startIndex, int limit) {
        // Fetches one page of alarm records between two times, starting at startIndex and holding
        // at most limit entries, sent as "len". It returns null when the reply is shorter than two
        // bytes, decodes to an empty string, or lacks a parsable "alarmInfoList". An empty array
        // gives an empty list instead.
        ArrayList<AlarmInfo> list;
        String[] keys = new String[]{"devId", "startTime", "endTime"};
        String[] values = new String[]{devId, startTime, endTime};
        JSONObject jsonObj = JsonGenerator.getInstance().create(keys, values);
        try {
            jsonObj.put("id", id);
            // Paging fields: for example, startIndex 20 with limit 10 asks for the third page of
            // ten.
            jsonObj.put("startIndex", startIndex);
            jsonObj.put("len", limit);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        RC4_Base64_encode_decode encode = new RC4_Base64_encode_decode();
        String jsonstr = encode.encode(jsonObj.toString());

        byte[] returnByte = httpUtil.post(Constants.AlarmUrl + Constants.addrMap.get((Constants.ALARM_INFO)), jsonstr.getBytes());

        if (returnByte.length < 2) {
            return null;
        }
        String jsonStr = encode.decode(new String(returnByte));
        if (jsonStr.isEmpty()) return null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            id = jsonObj.getInt("id");
            // Each entry gives one AlarmInfo with alarmId, devid and alarmTime. Missing fields
            // fall back to 0 or "" through the opt getters.
            JSONArray jsonArray = jsonObject.getJSONArray("alarmInfoList");
            list = new ArrayList<>();
            list.ensureCapacity(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                AlarmInfo alarm = new AlarmInfo();
                JSONObject item = jsonArray.getJSONObject(i);
                alarm.setAlarmId(item.optLong("alarmId"));
                alarm.setDevRid(item.optString("devid"));
                alarm.setAlarmTime(item.optString("alarmTime"));
                list.add(alarm);
            }
        } catch (JSONException e) {
            list = null;
            e.printStackTrace();
        }
        return list;
    }
    /**
     * 根据id,获取历史的图片和视频信息
     *
     * @param alarmIds
     */

    public static ArrayList<FileInfo> getHistoryAlarmFiles(int id, ArrayList<Long> alarmIds) {
        // Fetches the picture and video files of the given alarm ids. Any missing or malformed
        // list in the reply makes the result null, as does a reply shorter than two bytes. The
        // order of the result follows the alarms in the reply, and within each alarm the order of
        // its files.
        ArrayList<FileInfo> list;
        JSONObject jsonObj = new JSONObject();
        try {
            JSONArray ja = new JSONArray();
            for (int i = 0; i < alarmIds.size(); i++) {
                // The ids go into "alarmIdList" in the order of the given list. An empty list
                // sends an empty array.
                ja.put(alarmIds.get(i));
            }
            jsonObj.put("alarmIdList", ja);

        } catch (Exception e) {
            e.printStackTrace();
        }
        RC4_Base64_encode_decode encode = new RC4_Base64_encode_decode();
        String jsonstr = encode.encode(jsonObj.toString());

        byte[] returnByte = httpUtil.post(Constants.AlarmUrl + Constants.addrMap.get((Constants.ALARM_FILE)), jsonstr.getBytes());
        if (returnByte.length < 2) {
            return null;
        }
        String jsonStr = encode.decode(new String(returnByte));
        try {
            Log.d("getAlarmFiles", jsonStr);
            JSONObject resultObject = new JSONObject(jsonStr);
            JSONArray jsonArray = resultObject.getJSONArray("fileInfoList");
            list = new ArrayList<>();
            list.ensureCapacity(resultObject.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObjt = jsonArray.getJSONObject(i);
                // "file" is itself a JSON array stored as a string, so it is parsed a second time.
                // A missing "file" gives "", whose parse throws and turns the whole result into
                // null.
                String files = itemObjt.optString("file");
                JSONArray jsonfiles = new JSONArray(files);
                if (jsonfiles != null) {
                    // Each file becomes its own FileInfo that repeats the alarm's id, trigger
                    // type, channel, bucket and location. For example, two alarms with three and
                    // two files give five FileInfo objects.
                    for (int j = 0; j < jsonfiles.length(); j++) {
                        FileInfo file = new FileInfo();
                        file.setAlarmId(itemObjt.optLong("alarmId"));
                        file.setTriggerType(itemObjt.optString("triggerType"));
                        file.setChannelNo(itemObjt.optInt("channelNo"));
                        file.setBucket(itemObjt.optString("bucket"));
                        file.setLocation(itemObjt.optInt("location"));
                        JSONObject fileObj = jsonfiles.getJSONObject(j);
                        file.setFileName(fileObj.optString("fileName"));
                        file.setFileType(fileObj.optInt("fileType"));
                        list.add(file);
                    }
                }
            }
        } catch (JSONException e) {
            // Any JSON error discards entries already parsed and returns null, not a partial list.
            list = null;
            e.printStackTrace();
        }
        return list;
    }
    /**
     * 根据文件名，获取云存储图片链接
     *
     */

    public static String getHistoryCloudPicUrl(String str) {
        // Turns a stored file name into a cloud picture link. The text is RC4-encrypted with
        // RC4KEY_ALARM and posted as raw bytes, and the reply bytes are decrypted with the same
        // key into the returned string. A reply shorter than two bytes returns null.
        String imgeUrl = null;
        byte[] sendData = RC4Test.RC4(str.getBytes(), RC4KEY_ALARM);
        byte[] returnByte = httpUtil.post(Constants.AlarmUrl + Constants.addrMap.get((Constants.GET_CLOUD_URL)), sendData);
        if (returnByte.length < 2) {
            return null;
        } else {
            // The decrypted bytes are returned exactly as they are, without trimming or checking
            // that they form a link.
            String temp = new String(RC4Test.RC4(returnByte, RC4KEY_ALARM));
            imgeUrl = temp;
        }
        return imgeUrl;
    }
}
