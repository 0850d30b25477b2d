/*
 * Lets the user change either a device's login password or its unlock password. It first opens a
 * channel to the device with the old password, sends a change request once authorized, and then
 * saves the new password to the server. Control runs from config() through connectTo() into
 * MySettingDataSource callbacks, which post numbered messages to MyHandler. The handler sends the
 * device request, calls updateForService() after a device success, and shows the outcome. Field
 * type picks the mode (1 means unlock password, anything else login password), and a delayed
 * message 2 serves as an overall timeout.
 */
package com.pritevo.anycam.activity.device;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean._TLV_V_RenewUserPwdRequest;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol._GLNK_V_RenewUnlockPWDRequest;
import com.pritevo.protocol._GLNK_V_RenewUnlockPWDResponse;
import com.pritevo.protocol._TLV_V_Lock_Rsp;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改设备密码或开锁密码
 */
public class LockPasswordUpActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = LockPasswordUpActivity.this.getClass().getSimpleName();
    private GlnkChannel settingChannel;
    private DeviceInfo deviceInfo;
    private MySettingDataSource settingSource;
    private EditText oldPass_ET, newPass_ET, configPass_ET;
    private TitleBarView titleBarView;
    private String gid;
    private CheckBox mCbEye1, mCbEye2, mCbEye3;
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper. Every
     * channel callback below posts here instead of touching views directly, so dialog, toast and
     * finish work runs on that looper.
     */
    private Handler handler = new MyHandler(this);
    /**
     * Read from the "isconfig" extra; when true, a successful server update also opens
     * GlnkPlayActivity with the device's stored credentials.
     */
    private boolean isconfig;
    /**
     * Set from the "modify" extra only when a "device" parcelable was passed; otherwise it stays
     * -1, which selects the login-password flow and title.
     */
    int type = -1;
    /**
     * Message type for the login-password change request sent in MyHandler case CODE_CHG_PWD;
     * 0x1C1 is 449.
     */
    private static final int TLV_T_RENEW_PASSWORD_REQ = 0x1C1;
    /**
     * Timeout for the whole change, in milliseconds (30 seconds), scheduled in config().
     */
    private final static int OVER_TIME = 30000;

    /**
     * 修改开锁密码请求
     */
    public static final int CODE_CHG_LOCK_PWD = 9;

    /**
     * 修改开锁密码结果
     */
    public static final int CODE_RESULT_LOCK_PWD = 10;

    /**
     * Posted from onAuthorized when type is not 1; the handler then sends the login-password
     * change request.
     */
    public static final int CODE_CHG_PWD = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockpassword);
        // The SDK is initialised here, before connectTo() can create a GlnkChannel.
        SDKinitUtil.initGlnkSDK();
        // initView must run before initData, because initData sets the title on the title bar
        // found in initView.
        initView();
        initData();
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Only the apply button is registered with this listener (in initView), so this is the
        // single entry to the change flow.
        case R.id.apply:

            config();

            break;

        default:
            break;
        }
    }

    private void editToSerer() {
        String openKey = newPass_ET.getText().toString().trim();
        DeviceInfo dev = deviceInfo.clone();
        dev.setOpenkey(openKey);
        dev.setDevuser(openKey);

        String deviceedit = JsonGenerator.getInstance().device_edit(Constants.userName, deviceInfo);
        Log.v(TAG, "run");
        new AsyncTask<String, Integer, String>() { // 耗时
            protected void onPreExecute() {
                DialogUtil.instance().showLoadingDialog(LockPasswordUpActivity.this, "");
            }

            @Override
            protected String doInBackground(String... params) {
                String returnString = HttpUtil.getInstance().post(params[0], params[1]);
                return returnString;
            }

            @Override
            protected void onPostExecute(String result) {

                DialogUtil.dismissDialog();

                MessageInfo info = JsonGenerator.getInstance().device_edit_response(result);
                handler.sendEmptyMessage(1);
                if (info.getErrCode() == null) {
                    Toast.makeText(LockPasswordUpActivity.this, R.string.network_fail, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    switch (info.getErrCode()) {
                    case "1":

                        Toast.makeText(LockPasswordUpActivity.this, R.string.edit_device_success,
                                Toast.LENGTH_LONG).show();

                        List<DeviceInfo> devicelist = Constants.listServer;
                        for (DeviceInfo deviceInfo : devicelist) {
                            if (deviceInfo.getDevno().equals(gid)) {
                                deviceInfo.setDevpwd(openKey);
                                deviceInfo.setOpenkey(openKey);

                            }
                        }
                        finish();

                        break;
                    case "2":

                        Toast.makeText(LockPasswordUpActivity.this, R.string.edit_device_fail,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case "4":

                        Toast.makeText(LockPasswordUpActivity.this, R.string.device_not_exist, Toast.LENGTH_SHORT)
                                .show();
                        break;

                    default:
                        Toast.makeText(LockPasswordUpActivity.this, R.string.edit_device_fail_other, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                }
            }
        }.execute(Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_EDIT), deviceedit);

    }

    private DeviceInfo getDeviceInfoByGid(String gid) {
        if (gid == null) {
            if ((gid = getIntent().getStringExtra("_gid")) == null) {
                return null;
            }
        }
        if (Constants.listServer != null) {
            for (int i = 0; i < Constants.listServer.size(); i++) {
                if (gid.equals(Constants.listServer.get(i).getDevno())) {
                    return Constants.listServer.get(i);
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Each of the three password fields gets a watcher that shows its eye checkbox only while the
     * field has text. Each checkbox switches its field between visible and masked input.
     */
    private void initView() {
        oldPass_ET = (EditText) findViewById(R.id.set_oldpass);
        newPass_ET = (EditText) findViewById(R.id.set_newpass);
        configPass_ET = (EditText) findViewById(R.id.set_newpass_confirm);
        mCbEye1 = (CheckBox) findViewById(R.id.cb_pswisshow1);
        mCbEye2 = (CheckBox) findViewById(R.id.cb_pswisshow2);
        mCbEye3 = (CheckBox) findViewById(R.id.cb_pswisshow3);
        oldPass_ET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field's own text is read instead of s; both hold the same content at this
                // point.
                if (TextUtils.isEmpty(oldPass_ET.getText().toString())) {
                    mCbEye1.setVisibility(View.GONE);
                } else {
                    mCbEye1.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        newPass_ET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(newPass_ET.getText().toString())) {
                    mCbEye2.setVisibility(View.GONE);
                } else {
                    mCbEye2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        configPass_ET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(configPass_ET.getText().toString())) {
                    mCbEye3.setVisibility(View.GONE);
                } else {
                    mCbEye3.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mCbEye1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                if (check) {
                    // setInputType replaces the whole input type, so the text class is combined
                    // with the variation each time.
                    oldPass_ET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    oldPass_ET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });

        mCbEye2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                if (check) {
                    newPass_ET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    newPass_ET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });

        mCbEye3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                if (check) {
                    configPass_ET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    configPass_ET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });
        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        findViewById(R.id.apply).setOnClickListener(this);
    }

    private void initData() {
        // Two entry paths exist: a full DeviceInfo under "device", or only a "gid" that is looked
        // up in the shared Constants.listServer cache.
        deviceInfo = (DeviceInfo) getIntent().getParcelableExtra("device");

        if (deviceInfo == null) {
            gid = getIntent().getStringExtra("gid");

            List<DeviceInfo> devicelist = Constants.listServer;
            // The loop does not break, so if several cached entries share the gid the last one
            // wins; with no match deviceInfo stays null.
            for (DeviceInfo device : devicelist) {
                if (device.getDevno().equals(gid)) {
                    deviceInfo = device;
                }
            }
        } else {
            // Only on this path is the mode read, so a caller that passes just "gid" always gets
            // the login-password flow.
            gid = deviceInfo.getDevno();
            type = getIntent().getIntExtra("modify", -1);
        }
        isconfig = getIntent().getBooleanExtra("isconfig", false);
        Log.v(TAG, "password loaded");
        // type 1 shows the unlock-password title; -1 or any other value shows the device-password
        // title.
        if (type == 1) {
            titleBarView.setTitle(R.string.title_chg_unlockpassword);
        } else {
            titleBarView.setTitle(R.string.modify_devicepassword);
        }
    }

    /**
     * 5-20个字符，只允许数字0-9、字母a-zA-Z和下划线（_）。
     *
     * @param password
     * @return true or false
     */
    public static boolean checkPassword(String password) {
        // Beyond the 5 to 20 word-character limit, the password must either contain a lowercase
        // letter and no uppercase letter, or contain no letters at all and at least one digit. For
        // example, "abc12" passes, "ABC12" and "Abc12" fail because of the uppercase letter,
        // "12345" passes, and "_____" fails because it has neither a letter nor a digit.
        boolean result = false;
        // 判断长度在5到20之间
        if (password.length() <= 20 && password.length() >= 5) {
            // 只允许字母、数字和下划线
            if (password.matches("\\w+")) {
                // The patterns only test presence, so "+" does not change the result of find().
                Pattern lowerCase = Pattern.compile("[a-z]+");
                Pattern upperCase = Pattern.compile("[A-Z]+");
                Pattern digit = Pattern.compile("[0-9]+");
                Matcher m = lowerCase.matcher(password);
                if (m.find()) {
                    // reset() rewinds the shared matcher so the next find() searches from the
                    // start with the new pattern.
                    m.reset().usePattern(upperCase);
                    if (!m.find()) {
                        result = true;
                    }
                } else {
                    m.reset().usePattern(upperCase);
                    if (!m.find()) {
                        m.reset().usePattern(digit);
                        if (m.find()) {
                            result = true;
                        }
                    }
                }
            }

        }
        return result;
    }

    public void config() {
        // The checks below run in order; the first one that fails shows its toast and returns
        // before any timeout or connection is started.
        String oldPass = oldPass_ET.getText().toString();
        String newPass = newPass_ET.getText().toString();
        String newPass_confirm = configPass_ET.getText().toString();

        if (!checkPassword(newPass)) {
            showToast(R.string.pswwrong);
            return;
        } else if (oldPass.trim().equals("")) {
            Toast.makeText(getApplicationContext(), getResources().getText(R.string.oldpass_null), Toast.LENGTH_SHORT)
                    .show();
            return;
        } else if (newPass.trim().equals("")) {
            Toast.makeText(getApplicationContext(), getResources().getText(R.string.newpass_null), Toast.LENGTH_SHORT)
                    .show();
            return;
        } else if (oldPass.equals(newPass)) {
            Toast.makeText(getApplicationContext(), getResources().getText(R.string.oldnewpass_same), Toast.LENGTH_SHORT)
                    .show();
            return;
        } else if (!newPass.equals(newPass_confirm)) { // 2次输入新密码不等
            Toast.makeText(getApplicationContext(), getResources().getText(R.string.newpass_diff), Toast.LENGTH_SHORT)
                    .show();
            return;
        } else if (newPass.trim().length() < 5) {
            Toast.makeText(getApplicationContext(), getResources().getText(R.string.pswtoshort), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // This starts the 30000 ms timeout. If nothing removes message 2 first, case 2 reports
        // failure and stops the channel. Cases 2, 3, 4 and 20 each remove it.
        handler.sendEmptyMessageDelayed(2, OVER_TIME);
        // This dialog is dismissed by handler cases 2, 3, 4, 20 and 21.
        DialogUtil.instance().showLoadingDialog(this, getString(R.string.loading1));
        // 打开数据通道
        connectTo(gid, deviceInfo.getDevuser(), oldPass);

    }

    private void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }

    private void connectTo(String gid, String user, String passwd) {
        // Any previous channel is stopped and released first, so pressing apply again replaces the
        // connection instead of adding a second one.
        stop();
        settingSource = new MySettingDataSource();
        settingChannel = new GlnkChannel(settingSource);
        // The channel authenticates with the device id, the stored user and the supplied password;
        // onAuthorized on settingSource reports the outcome.
        settingChannel.setMetaData(gid, user, passwd, 0, 3, 0);
        settingChannel.start();
    }

    private void stop() {
        // Clearing the field after release makes a second call a no-op. It is called from
        // connectTo, onDestroy and handler cases 2 and 3.
        if (settingChannel != null) {
            settingChannel.stop();
            settingChannel.release();
            settingChannel = null;
        }
    }

    /**
     * 更新到服务器
     */
    private void updateForService() {
        // Runs only after the device accepted the change (handler case 5). It rebuilds the server
        // record from the cached deviceInfo fields, using the current text of the new-password
        // field in place of the stored password.
        String deviceedit = JsonGenerator.getInstance().device_edit(Constants.userName, deviceInfo.getDid(),
                deviceInfo.getDevname(), deviceInfo.getDevuser(), newPass_ET.getText().toString(),
                deviceInfo.getChanums(), deviceInfo.getPushflag(), deviceInfo.getShareflag(),
                deviceInfo.getTalkflag(), deviceInfo.getVoiceflag(), deviceInfo.getRecflag(), deviceInfo.getGwflag());

        new com.stripe.android.compat.AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // The HTTP post runs on a background thread; the URL and JSON body come in as
                // params[0] and params[1].
                String returnString = HttpUtil.getInstance().post(params[0], params[1]);
                return returnString;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                MessageInfo info = JsonGenerator.getInstance().device_edit_response(s);
                Log.v(TAG, "code=" + info.getErrCode());
                // Comparing with the literal first avoids a NullPointerException when the response
                // has no error code; that case posts message 4 as a failure.
                if ("1".equals(info.getErrCode())) {
                    // Every cached entry with this gid gets the new password, so later screens
                    // read the updated value. When isconfig is set, the play screen is started
                    // once per matching entry.
                    for (DeviceInfo device : Constants.listServer) {
                        if (device.getDevno().equals(gid)) {
                            device.setDevpwd(newPass_ET.getText().toString());
                            if (isconfig) {
                                Intent intent = new Intent(LockPasswordUpActivity.this, GlnkPlayActivity.class);
                                intent.putExtra("gid", device.getDevno());
                                intent.putExtra("user", device.getDevuser());
                                intent.putExtra("pswd", device.getDevpwd());
                                intent.putExtra("gwflag", device.getGwflag());
                                intent.putExtra("gidtype", "1");
                                startActivity(intent);
                            }
                        }
                    }
                    // Message 3 reports success, cancels the timeout, finishes the activity and
                    // releases the channel.
                    handler.sendEmptyMessage(3);
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        }.execute(Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_EDIT), deviceedit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message, including the delayed timeout, keeps the handler from
        // showing toasts or dialogs for a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        stop();// 释放数据通道
    }

    /**
     * Incoming onIOCtrl type for the device's change result; 0x1c2 is 450.
     */
    private static final int TLV_T_LOCK_REQ = 0x1c2;

    /**
     * Receives the channel callbacks and turns each one into a numbered message for MyHandler,
     * which does all the view work.
     */
    class MySettingDataSource extends DataSourceListener2 {
        @Override
        public void onDisconnected(int errcode) {
            super.onDisconnected(errcode);
            // An error code of -20 leads to the wrong-password dialog (case 20); any other
            // disconnect code leads to case 21, whose dialog closes the screen on confirm.
            if(errcode == -20){
                handler.sendEmptyMessage(20);
            }else{
                handler.sendEmptyMessage(21);
            }
        }

        public void onRecvDevRecVersion(int version, int subVersion) {

        }

        @Override
        public void onPermision(int i) {

        }

        @Override
        public void onAuthorized(int result) {
            super.onAuthorized(result);
            // Only result 1 continues the flow; any other result posts nothing, so the flow ends
            // only through the 30-second timeout or a later disconnect.
            if (result == 1) {
                // type here is the activity's mode field, read when authorization arrives.
                if (type == 1) {
                    handler.sendEmptyMessage(CODE_CHG_LOCK_PWD);
                } else {
                    handler.sendEmptyMessage(CODE_CHG_PWD);
                }

            }
        }

        @Override
        public void onIOCtrl(int type, byte[] data) {
            super.onIOCtrl(type, data);
            Log.v(TAG, "type=" + type);
            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            Log.v(TAG, "sucessfun=" + type);
            // Inside this method type is the callback parameter, the incoming message type, which
            // hides the activity's mode field.
            if (type == TLV_T_LOCK_REQ) {
                _TLV_V_Lock_Rsp res = new _TLV_V_Lock_Rsp();
                res.deserialize(data);
                // Result 1 moves on to the server update (case 5); any other value goes to the
                // failure path (case 2).
                if (res.result == 1) {
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(2);
                }

            } else if (type == 441) {
                // 更改开锁密码结果
                _GLNK_V_RenewUnlockPWDResponse response = new _GLNK_V_RenewUnlockPWDResponse();
                // This is the reply to the 440 request sent in case CODE_CHG_LOCK_PWD. Its result
                // travels to the handler in arg1, because the handler runs later on another
                // thread.
                response.deserilize(data);
                Message message = Message.obtain();
                message.what = CODE_RESULT_LOCK_PWD;
                message.arg1 = response.result;
                handler.sendMessage(message);
            }

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Each message code is one step of the flow: 8 and 9 send the device request, 5 updates the
     * server, 3 and 4 report the server outcome, 2 reports failure or timeout, and 20 and 21
     * handle disconnects.
     */
    private class MyHandler extends Handler {
        private LockPasswordUpActivity activity;

        public MyHandler(LockPasswordUpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Reached either when the delayed timeout fires or when the device rejects the change.
            case 2:
                DialogUtil.dismissDialog();
                // When message 2 came from onIOCtrl, this also cancels the still-pending delayed
                // timeout so failure is not reported twice.
                activity.handler.removeMessages(2);
                activity.stop();
                activity.showToast(activity.getString(R.string.modify_password_fail));
                break;
            case 3:

                activity.showToast(activity.getString(R.string.modify_password_success));
                DialogUtil.dismissDialog();
                // The result is set before finish() so the caller receives RESULT_OK.
                setResult(RESULT_OK);
                activity.finish();
                // finish() does not return early, so the timeout is still cancelled and the
                // channel released after it.
                handler.removeMessages(2);
                activity.stop();
                break;
            case 4:
                activity.showToast(activity.getString(R.string.modify_password_fail));
                DialogUtil.dismissDialog();
                handler.removeMessages(2);
                break;
            case 5:
                activity.updateForService();
                break;
            case CODE_CHG_PWD:
                // The JSON request carries the device user, the old password and the new password,
                // all read from the fields at send time.
                String strjson = _TLV_V_RenewUserPwdRequest.packetData(activity.deviceInfo.getDevuser(),
                        activity.oldPass_ET.getText().toString(), activity.newPass_ET.getText().toString());

                // A trailing NUL is appended before the bytes are sent. The returned code is only
                // logged, so a failed send ends through the timeout.
                int resultCode = activity.settingChannel.sendData(TLV_T_RENEW_PASSWORD_REQ, (strjson + "\0").getBytes());
                Log.v(TAG, "resultCode=" + resultCode);
                break;
            case CODE_CHG_LOCK_PWD:
                _GLNK_V_RenewUnlockPWDRequest lock = new _GLNK_V_RenewUnlockPWDRequest();
                lock.setOldpwd(activity.oldPass_ET.getText().toString());
                lock.setNewpwd(activity.newPass_ET.getText().toString());
                // Sent as type 440; the device answers with type 441, handled in onIOCtrl, which
                // posts CODE_RESULT_LOCK_PWD.
                activity.settingChannel.sendData(440, lock.serialize());
                break;
            case CODE_RESULT_LOCK_PWD:
                // 更改开锁密码结果
                Toast.makeText(activity, msg.arg1 == 1 ? R.string.result_chg_unlock_suc : R.string.result_chg_unlock_failed, Toast.LENGTH_SHORT).show();
                // For example, arg1 == 1 shows the success toast and posts 5 to save the new
                // password on the server; any other value shows the failure toast and posts 2.
                activity.handler.sendEmptyMessage(msg.arg1 == 1 ? 5 : 2);
                break;
                case 20:
                    activity.handler.removeMessages(2);
                    // The old password is cleared so the user must retype it. The dialog only
                    // closes itself, which leaves the screen open for another try.
                    oldPass_ET.setText("");
                    DialogUtil.dismissDialog();
                    DialogAllCueUtils dUtils = new DialogAllCueUtils(LockPasswordUpActivity.this,
                            getString(R.string.user_pswd_wrong), new DialogAllCueUtils.onSureListener() {

                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dUtils.setContentTextCenter();
                    dUtils.setCancelable(false);
                    dUtils.setCanceledOnTouchOutside(false);
                    dUtils.showDialog();
                    break;
                case 21:
                    // Unlike case 20, confirming this dialog also finishes the activity.
                    oldPass_ET.setText("");
                    DialogUtil.dismissDialog();
                    DialogAllCueUtils dUtils1 = new DialogAllCueUtils(LockPasswordUpActivity.this,
                            getString(R.string.status_zero), new DialogAllCueUtils.onSureListener() {

                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dUtils1.setContentTextCenter();
                    dUtils1.setCancelable(false);
                    dUtils1.setCanceledOnTouchOutside(false);
                    dUtils1.showDialog();
                    break;
            default:
                break;
            }
        }
    }
}
