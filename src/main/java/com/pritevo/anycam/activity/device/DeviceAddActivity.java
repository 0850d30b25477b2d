/*
 * Lets the user add a camera by its GID, which can be typed in, read from a QR scan or picked from
 * a LAN search, together with a device name, account and password. toAdd validates the form and
 * checks the GID against Constants.listServer. postServer then either saves the device straight
 * into the local xUtils database when no user is logged in, or sends it to the server on
 * MyThreadPool. The server path reports back through handler, whose success case calls addDeivce
 * to persist the record that postServer kept in deviceInfo. LAN search results collect in list1
 * until onSearchFinish hands them to DeviceListActivity.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.WifiAdmin;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener for the three buttons and as the LanSearcher callback, so search
 * results arrive in onSearched, onSearched2 and onSearchFinish.
 */
public class DeviceAddActivity extends BaseActivity implements
        View.OnClickListener, OnLanSearchListener {

    private EditText device_gid;
    private EditText device_username;
    private EditText device_passwd;
    private TitleBarView titleBar;

    /**
     * Created at the end of onCreate, stopped in onStop, then released and nulled in onDestroy, so
     * it must not be used after destruction.
     */
    private LanSearcher lanSearcher = null;
    private HashMap<String, Object> dev = null;

    private String TAG = "DeviceAddActivity";
    /**
     * Collects GIDs reported during a LAN search; being a set, a device that answers more than
     * once is listed once.
     */
    Set<String> list1 = new HashSet<String>();
    /**
     * Ordered copy of list1 built in onSearchFinish and sent as the devicelist extra; both
     * collections are cleared before each new search.
     */
    ArrayList<String> list = new ArrayList<String>();
    /**
     * Request codes passed to startActivityForResult, so onActivityResult can tell a QR scan
     * result (99) from a LAN search pick (98).
     */
    public final int SCANQR_REQUEST = 99;
    public final int SEARCH_REQUEST = 98;
    /**
     * GID type sent with the server add request; stays "1" unless the launching intent carries a
     * gidtype extra.
     */
    String type = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_device_add);
        // Initialises the Glnk SDK before GlnkClient.getInstance() is used to build the
        // LanSearcher below.
        SDKinitUtil.initGlnkSDK();
        ExitApplication.getInstance().add(this);
        // initListener looks the buttons up by id itself, so it can run before the EditText fields
        // are assigned.
        initListener();
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.title_adddevice);
        titleBar.setTitleBarClickListener(new TitleBarHandler() {
                    @Override
                    public void ClickRight() {
                    }
                    @Override
                    public void ClickLeft() {
                        // Asks for confirmation only when a GID has been entered; with an empty
                        // GID field the screen closes at once.
                        if (!TextUtils.isEmpty(device_gid.getText())) {
                            DialogAllCueUtils utils = new DialogAllCueUtils(DeviceAddActivity.this, getString(R.string.suretoaddfinsh),
                                    new DialogAllCueUtils.onPositiveListener() {
                                        @Override
                                        public void showDialogPositive(Dialog dialog) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }, new DialogAllCueUtils.onNegativeListener() {
                                @Override
                                public void showDialogNegative(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            utils.showDialog();
                        } else {
                            finish();
                        }
                    }
                }
        );

        device_gid = (EditText) findViewById(R.id.device_gid);
        device_username = (EditText) findViewById(R.id.device_username);
        device_passwd = (EditText) findViewById(R.id.device_passwd);
        devicename = (EditText) findViewById(R.id.device_name);
        // Default credentials, replaced below only when the intent carries both the account and
        // pswd extras.
        device_username.setText("admin");
        device_passwd.setText("123456");
        Intent extra = getIntent();
        if (extra.getStringExtra("gidtype") != null){
            type = extra.getStringExtra("gidtype");
        }
        String gidadd = extra.getStringExtra("gidadd");
        String extraaccount = extra.getStringExtra("account");
        String extrapswd = extra.getStringExtra("pswd");
        if (extraaccount != null && extrapswd != null) {
            device_username.setText("" + extraaccount);
            device_passwd.setText("" + extrapswd);
        }
        Log.v("test", "extraaccount:" + extraaccount);
        // When there is no gidadd extra, getStringExtra returns null and the GID field is left
        // empty.
        device_gid.setText(gidadd);
        lanSearcher = new LanSearcher(GlnkClient.getInstance(), this);// 初始化搜索器，并绑定回调接口
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both results only write the returned GID into the GID field; the user still has to press
        // add.
        if (requestCode == SCANQR_REQUEST && resultCode == RESULT_OK) {
            String str = data.getStringExtra("scanresult");
            device_gid.setText("" + str);
        }
        if (requestCode == SEARCH_REQUEST && resultCode == RESULT_OK) {
            String str = data.getStringExtra("lansearchresult");
            device_gid.setText("" + str);
        }
    }

    @Override
    protected void onStop() {
        lanSearcher.stop();// 在界面停止后，需要手动调用接口去停止搜索
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lanSearcher.release();
        lanSearcher = null;
        // Drops pending handler messages and the delayed default-password prompt posted by
        // pswisdef, so they cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first down event of the back key and finishes directly, without the
        // confirmation dialog that the title-bar back button shows.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.QRcode).setOnClickListener(this);
        findViewById(R.id.ok_to_add).setOnClickListener(this);
        findViewById(R.id.lan_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_to_add:
                toAdd();
                break;
            case R.id.lan_search:// 局域网搜索
                // Search needs Wi-Fi enabled; otherwise a toast is shown and no search starts.
                WifiAdmin wifiAdmin = new WifiAdmin(this);
                if (!wifiAdmin.isWifiEnabled()) {
                    Toast.makeText(this,getResources().getString(R.string.wifi_no_open),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Clears the results of an earlier search so that onSearchFinish reports only
                // devices from this run.
                list1.clear();
                list.clear();
                DialogUtil.instance().showLoadingDialog(this,R.string.searching);
                DialogUtil.instance().showDialog();
                lanSearcher.start();
                // Closes the loading dialog after 30 seconds (30*1000 ms) if the search has not
                // finished by then; onSearchFinish also dismisses it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.dismissDialog();
                    }
                },30*1000);
                break;
            case R.id.QRcode:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ScanQRCode.class);
                startActivityForResult(intent, SCANQR_REQUEST);
        }
    }


    /**
     * Accepts 5 to 20 word characters with no uppercase letter and at least one lowercase letter
     * or digit. Traced: "abc12" has lowercase and no uppercase, so true; "12345" has no letters
     * but a digit, so true; "Abc12" has both cases, so false; "ABCDE" has uppercase but no
     * lowercase, falls through and returns false; "ab-12" fails the \w+ check and returns false.
     */
    public static boolean checkPassword(String password) {// 验证密码是否合格
        boolean isValid = false;
        if (password.length() > 20 || password.length() < 5) {
            return isValid;
        }
        if (password.matches("\\w+")) {
            Pattern p_lower = Pattern.compile("[a-z]+");// 小写字母
            Pattern p_upper = Pattern.compile("[A-Z]+");// 大写字母
            Pattern pattern = Pattern.compile("[0-9]+");// 数字
            Matcher m = p_lower.matcher(password);
            if (m.find()) {
                // reset() rewinds the matcher before the pattern is switched, so each find() scans
                // the whole password from the start.
                m.reset().usePattern(p_upper);
                if (m.find()) {
                    return isValid;
                } else {
                    isValid = true;
                    return isValid;
                }
            }
            // Reached only when there is no lowercase letter; the password is then valid only with
            // no uppercase letter and at least one digit.
            m.reset().usePattern(p_upper);
            if (!m.find()) {
                m.reset().usePattern(pattern);
                return m.find();
            }
        }
        return isValid;
    }

    /**
     * Checks, in order, the password rule, a non-blank GID, non-empty account and password, and a
     * duplicate GID, stopping at the first failure with a toast; only when all pass does it call
     * postServer.
     */
    public void toAdd() {
        String gid = device_gid.getText().toString().trim();
        String deviceaccount = device_username.getText().toString().trim();
        String devicepswd = device_passwd.getText().toString().trim();
        if (!checkPassword(devicepswd)){
            showToast(R.string.pswwrong);
            return;
        }
        if ((gid == null) || "".equals(gid.trim())) {
            Toast.makeText(getApplicationContext(), R.string.gid_blank,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(deviceaccount) || TextUtils.isEmpty(devicepswd)) {
            Toast.makeText(getApplicationContext(), R.string.ac_pswd_blank,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Compares the trimmed GID with the devno of each device already in Constants.listServer,
        // before postServer picks the logged-in or offline path.
        if (Constants.listServer!= null && (Constants.listServer.size()> 0)){
            for (int i = 0; i< Constants.listServer.size(); i++){
                if (Constants.listServer.get(i).getDevno().equals(gid)){
                    Toast.makeText(this, R.string.already_add, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        postServer(gid, deviceaccount, devicepswd);
    }

    /*
     * 向后台发送添加指定GID的数据
     */
    EditText devicename;
    /**
     * Created with the activity and passed to returnCodeResolve.deviceadd. The codes it acts on
     * are: 0 shows the committing dialog, 1 dismisses it, 3 is success, 4 is failure with a string
     * resource id in obj, and 999 shows a network error toast.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    DialogUtil.instance().showLoadingDialog(DeviceAddActivity.this, R.string.commiting);
                    break;
                case 1:
                    DialogUtil.dismissDialog();
                    break;
                case 3:
                    // addDeivce runs first because it reads this.deviceInfo, set by postServer,
                    // and persists it before the screen may finish.
                    addDeivce((MessageInfo) msg.obj);
                    // When the entered password equals "admin", the screen stays open so pswisdef
                    // can prompt for a password change; otherwise it closes with a slide
                    // animation.
                    if (device_passwd.getText().toString().trim().equals("admin")){
                        pswisdef();
                    } else {
                        DialogUtil.dismissDialog();
                        finish();
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                    break;
                case 4:
                    showFail((Integer) msg.obj);
                    break;
                case 999:
                    Toast.makeText(getApplicationContext(),
                            R.string.network_fail_try, Toast.LENGTH_SHORT)
                            .show();
                    break;

                default:
                    break;
            }
        }
        // Waits 1000 ms on the same handler, so onDestroy's removeCallbacksAndMessages cancels it.
        // It then replaces the loading dialog with a one-button prompt whose confirm button closes
        // the screen.
        private void pswisdef() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.dismissDialog();
                    DialogAllCueUtils utils = new DialogAllCueUtils(DeviceAddActivity.this, getResources().getString(R.string.change_default_pass_work), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                            finish();
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                    });
                    utils.showDialog();
                }
            },1000);
        }
    };
    /**
     * Set by postServer on the logged-in path and read by addDeivce when handler case 3 arrives.
     */
    private DeviceInfo deviceInfo;
    /**
     * Requires a device name of at most 20 characters, which is not trimmed, then branches on
     * GlnkApplication.HAS_LOGIN. Offline, it saves to the local database and opens MainActivity
     * synchronously. Logged in, it checks the name against Constants.listServer and hands the
     * request to a worker thread.
     */
    public void postServer(String gid, final String deviceaccount, final String devicepswd) {
        final String name = devicename.getText().toString();
        if (name == null || name.equals("")) {
            Toast.makeText(getApplicationContext(),
                    R.string.name_null_toast, Toast.LENGTH_SHORT)
                    .show();
            return;
        } else if (name.length()> 20){
            showToast(R.string.devicenametolong);
            return;
        }
        final String devno = gid.toString();
        if (!GlnkApplication.HAS_LOGIN) {
            // Offline mode checks both the name and the GID against the local DeviceInfo table;
            // each early return closes the DbUtils first.
            DbUtils utils = DbUtils.create(getApplicationContext());
            DeviceInfo info = null;
            try {
                DeviceInfo info_name = utils.findFirst(Selector.from(DeviceInfo.class).where("devname", "=", name));
                if (info_name != null){
                    Toast.makeText(this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
                    utils.close();
                    return;
                }
                info = utils.findFirst(Selector.from(DeviceInfo.class)
                        .where("devno", "=", devno));
                if (info != null){
                    Toast.makeText(this, R.string.already_add, Toast.LENGTH_SHORT).show();
                    utils.close();
                    return;
                }
            } catch (DbException e1) {
                e1.printStackTrace();
            }

            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDevno(devno);
            deviceInfo.setDevname(name);
            deviceInfo.setDevuser(deviceaccount);
            deviceInfo.setDevpwd(devicepswd);
            try {
                utils.save(deviceInfo);
                // Reloads the whole table so that Constants.listServer matches the database, then
                // registers the GID with GlnkClient.
                Constants.listServer = utils.findAll(DeviceInfo.class);
                GlnkClient.getInstance().addGID(devno);
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();

            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                utils.close();
            }
        } else {
            // Logged-in mode checks the name only against the cached list; toAdd has already
            // checked the GID against the same list.
            if (Constants.listServer != null && (Constants.listServer.size() > 0)){
                for (int i= 0; i< Constants.listServer.size(); i++){
                    if (Constants.listServer.get(i).getDevname().equals(name)){
                        Toast.makeText(this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDevno(devno);
            deviceInfo.setDevname(name);
            deviceInfo.setDevuser(deviceaccount);
            deviceInfo.setDevpwd(devicepswd);
            // Kept in a field because the server reply arrives later through handler case 3, where
            // addDeivce rebuilds the record from it.
            this.deviceInfo = deviceInfo;
            // Shows the committing dialog through handler before the network call starts on the
            // pool thread.
            handler.sendEmptyMessage(0);
            MyThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread; its outcome reaches this screen only as messages
                    // on handler.
                    returnCodeResolve.deviceadd(DeviceAddActivity.this, Constants.userName, devno, name, deviceaccount, devicepswd, type, handler);
                }
            });

        }

    }

    @Override
    public void onSearchFinish() {// 获取dev信息并解析
        // Stops the searcher and closes the loading dialog, then passes the collected GIDs to
        // DeviceListActivity; the user's pick returns through onActivityResult under
        // SEARCH_REQUEST.
        lanSearcher.stop();
        DialogUtil.dismissDialog();
        Iterator<String> it = list1.iterator();
        while (it.hasNext()) {
            list.add(it.next().toString());
        }
        Intent devicelist = new Intent();
        devicelist.setClass(getApplicationContext(), DeviceListActivity.class);
        devicelist.putExtra("devicelist", list);
        devicelist.putExtra("whichfrom", false);
        startActivityForResult(devicelist, SEARCH_REQUEST);
    }

    @Override
    public void onSearched(final String gid, final String ip) {// 设备信息回调

        // Both search callbacks add only the GID to the set; the ip argument is not used.
        list1.add(gid);
    }

    @Override
    public void onSearched2(final String gid, final String ip) {

        list1.add(gid);
    }

    Dialog mCustomDialog;

    /**
     * Inflates custom_dialog, sets its text and shows it in a Dialog styled customdialog that is
     * not closed by touches outside it. The Dialog is kept in mCustomDialog so that
     * dismissCustomDialog can close it.
     */
    public void showCustomDialog(String msg, Activity activity) {

        final View view = View.inflate(activity, R.layout.custom_dialog, null);
        TextView textview = (TextView) view.findViewById(R.id.textview);
        textview.setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setView(view);

        mCustomDialog = new Dialog(activity, R.style.customdialog);
        mCustomDialog.setContentView(view);
        mCustomDialog.setCanceledOnTouchOutside(false);
        mCustomDialog.show();
    }

    /**
     * Copies the number, name and credentials from this.deviceInfo into a new record, fills in
     * fixed flag values, and takes did and comid from the reply's bean1 and bean2, cast to String.
     * Save, GID registration, list append and broadcast run in that order inside one try, so a
     * DbException on save skips the rest.
     */
    private void addDeivce(MessageInfo info) {
        DbUtils utils = DbUtils.create(getApplicationContext());
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDevno(this.deviceInfo.getDevno());
        deviceInfo.setDevname(this.deviceInfo.getDevname());
        deviceInfo.setDevuser(this.deviceInfo.getDevuser());
        deviceInfo.setDevpwd(this.deviceInfo.getDevpwd());
        String gateWayFlag = "0";
        // The gateway flag is "1" when the GID contains gw in any letter case. For example,
        // "ABGW0012" lowercases to "abgw0012" and matches; otherwise the flag stays "0".
        if (this.deviceInfo.getDevno().toLowerCase().contains("gw")) {
            gateWayFlag = "1";
        }
        deviceInfo.setGwflag(gateWayFlag);
        deviceInfo.setOwnerflag("1");
        deviceInfo.setChanums("1");
        deviceInfo.setPushflag("0");
        deviceInfo.setOpenflag("0");
        deviceInfo.setOpenDelay("1");
        deviceInfo.setGidtype("1");
        deviceInfo.setDid((String) info.getBean1());
        deviceInfo.setComid((String) info.getBean2());
        try {
            utils.save(deviceInfo);
            GlnkClient.getInstance().addGID(this.deviceInfo.getDevno());
            // Creates the shared list on first use, then appends the record so that readers of
            // Constants.listServer see it without a database reload.
            if (Constants.listServer == null) {
                Constants.listServer = new ArrayList<DeviceInfo>();
            }
            Constants.listServer.add(deviceInfo);
            // Broadcasts the new GID under action com.pritevo.anycam.addvice, in the gid extra.
            Intent intent = new Intent("com.pritevo.anycam.addvice");
            intent.putExtra("gid", deviceInfo.getDevno());
            sendBroadcast(intent);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            utils.close();
        }
    }


    public void dismissCustomDialog() {
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
        }
    }

    /**
     * restcde is used as a string resource id, through the Toast.makeText overload that takes an
     * int.
     */
    private void showFail(int restcde) {
        DialogUtil.dismissDialog();
        Toast.makeText(this, restcde, Toast.LENGTH_SHORT).show();
    }

    /**
     * Linear scan that returns the first device whose devno equals gid, or null when none does or
     * the list is empty; gid must be non-null.
     */
    private DeviceInfo findDeviceFromGid(String gid,
                                         List<DeviceInfo> listdevice) {
        for (DeviceInfo info : listdevice) {
            if (gid.equals(info.getDevno())) {
                return info;
            }
        }
        return null;
    }

}
