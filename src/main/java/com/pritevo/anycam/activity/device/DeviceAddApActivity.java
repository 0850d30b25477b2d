/*
 * Walks the user through adding a camera that broadcasts its own Wi‑Fi hotspot, across three pages
 * of one layout. Page two scans for hotspots whose SSID matches ssidContainsDevice and joins one,
 * taking the device id (gid) from that SSID. Page three lets the user pick a home network and
 * enter its password. These are packed by getByte and sent over a GlnkChannel opened to the gid as
 * data type 435. A 436 reply schedules success, which reconnects the phone to the chosen network
 * and may open DeviceAddActivity. Blocking work runs on MyThreadPool and reports back through
 * handler messages, and delayed messages act as timeouts that are removed when the awaited event
 * arrives. Fields written by earlier steps (gid, netSSID, wifiSSIdList, checkSSID, password) are
 * read by later ones, so the steps must run in page order.
 */
package com.pritevo.anycam.activity.device;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.BroadCastAction;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.WifiAdmin;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives LAN search callbacks (onSearched, onSearched2, onSearchFinish) and list clicks from the
 * hotspot dialog layout; all screen state lives in the fields below and is driven through the
 * handler.
 */
public class DeviceAddApActivity extends BaseActivity implements OnLanSearchListener, AdapterView.OnItemClickListener {
    private static final String TAG = "DeviceAddApActivity";
    /**
     * Created in initWiFi and used by every scan, connect and SSID lookup, so no listener may run
     * before onCreate finishes.
     */
    private WifiAdmin wifiAdmin = null;
    private CheckBox mCbEye;
    /**
     * At most one open channel; connectTo and stop replace or release it, and stop sets it back to
     * null so a second stop only logs.
     */
    private GlnkChannel channel;
    private LanSearcher lanSearcher = null;
    /**
     * Set to true by the connect worker once WifiAdmin.Connect returns; BROADCAST_RESULT advances
     * to page three only when it is set, and the shown code only ever sets it to true.
     */
    private boolean isAlreadyConnected = false;
    /**
     * Starts true and is cleared by scanWifi; the first 436 reply after a scan sets it back, so
     * later replies are ignored until the next scan.
     */
    private boolean RESULTSUCCESSFLAG = true;

    private String plang;
    private Button no_BT;
    private Button yes_BT;
    private EditText passwor_ET;
    private EditText password_ET;
    private View page1;
    private View page2;
    private View page3;
    private TextView cue_TV;
    private Spinner ssid_SP;
    wifiBroadcast broadcat;

    /**
     * wifiList holds only the device hotspots (the rows shown in the selection dialog), while
     * wifiSSIdList keeps the full scan result used to build the home network choices.
     */
    private List<ScanResult> wifiList;
    private List<ScanResult> wifiSSIdList;

    /**
     * The hotspot the phone was told to join; page three compares the current SSID against it
     * before sending anything.
     */
    private String apSSID;

    private Dialog ssidDialog;
    private TitleBarView title;
    /**
     * The network the phone was on before joining the hotspot, as returned by getSSID, which can
     * include surrounding quotes; setLandSercher and onSearchFinish strip one character from each
     * end when it is not a device hotspot.
     */
    private String netSSID;
    /**
     * The SSID at the moment a hotspot connect starts; the polling loop waits until the current
     * SSID differs from it.
     */
    private String lastssid;

    /**
     * Device id taken from the hotspot SSID by sub_String; used by connectTo, getByte and
     * gidHaveAdded.
     */
    private String gid;
    private String password;
    /**
     * Home network picked in the spinner; it is written into the config record and joined again
     * after success.
     */
    private String checkSSID;
    /**
     * Saved configuration found for netSSID; when set, the success path re-adds it instead of
     * connecting with the typed password.
     */
    private WifiConfiguration wifiConfiguration;

    final int CONNECTDELAYE = 0;
    final int LANDSEARCHDELAYE = 1;
    final int SENDORDERDELAYE = 2;
    final int SEARCH_NOT_DEVICE = 5;
    final int SHOWSSID = 6;
    final int SUCCESS_RESULT = 7;
    final int LANDSEARCH_RESULT = 8;
    final int BROADCAST_RESULT = 9;
    /**
     * Timeout in milliseconds for the connect and send steps: 40000 ms is 40 seconds.
     */
    final int TIME = 40000;
    final int WIFI_CONNECT = 3;

    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }


    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the UI thread,
     * so worker threads hand UI work to it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages still queued after the activity is destroyed are dropped here.
            if (!isDestroyed()) {
                switch (msg.what) {
                    // Posted by scanWifi when the filtered hotspot list is empty.
                    case SEARCH_NOT_DEVICE:
                        Toast.makeText(DeviceAddApActivity.this, getString(R.string.can_not_search_device), Toast.LENGTH_SHORT).show();
                        break;
                    case SHOWSSID:
                        showSSIdDialog(wifiList);
                        break;
                    // Arrives 10 seconds after the device acknowledged the config (see onIOCtrl).
                    case SUCCESS_RESULT:

//                        页面显示连接成功
                        Log.v(TAG, "successful");

                        DialogUtil.dismissDialog();

                        new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.send_order_success), new DialogAllCueUtils.onSureListener() {
                            @Override
                            public void showDialogSure(Dialog dialog) {
                                dialog.dismiss();
                                // Only a gid not already in Constants.listServer opens
                                // DeviceAddActivity with the isConfig flag.
                                if (!gidHaveAdded(gid)) {
                                    Intent it = new Intent(DeviceAddApActivity.this, DeviceAddActivity.class);
                                    it.putExtra("gidadd", gid);
                                    it.putExtra("isConfig", true);
                                    startActivity(it);
                                    Log.v(TAG, "2");
                                }

                                // Uses the last scan entry whose SSID equals checkSSID; with no
                                // match it stays empty and the type becomes 2. Example:
                                // "[WPA2-PSK-CCMP][ESS]" contains WPA, giving type 3, while
                                // "[WEP][ESS]" gives type 2.
                                String capabilities = "";
                                for (ScanResult scanResult : wifiSSIdList) {
                                    if (scanResult.SSID.equals(checkSSID)) {
                                        capabilities = scanResult.capabilities;
                                    }
                                }
                                int type;
                                if (capabilities.toUpperCase().contains("WPA")) {
                                    type = 3;
                                } else {
                                    type = 2;
                                }
                                // Registers this screen first so that killAllActivity closes it
                                // together with the other tracked pages.
                                ReturnMainPage.getInstance().addActivity(DeviceAddApActivity.this);
                                ReturnMainPage.getInstance().killAllActivity();
                                // Copied into a local that is never reassigned so the anonymous
                                // Runnable can capture it.
                                int encryptType = type;
                                MyThreadPool.getInstance().execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The channel to the device is released before the phone
                                        // leaves the device hotspot.
                                        stop();
                                        //退出wifi连接页面，需要同时回到连接wifi前的页面
                                        if (wifiConfiguration != null) {
                                            wifiAdmin.addNetwork(wifiConfiguration);
                                        } else {
                                            wifiAdmin.Connect(checkSSID, password, encryptType);
                                        }
                                    }
                                });
                            }
                        }).showDialog();
                        break;
                    // Timeout for a LAN search; onSearchFinish removes it when the search ends in
                    // time.
                    case LANDSEARCHDELAYE:
                        showToast(getString(R.string.overtime_conn_lan));
                        DialogUtil.dismissDialog();
                        break;
                    // The list holds home network SSIDs in display order and fills the page-three
                    // spinner.
                    case LANDSEARCH_RESULT:
                        List<String> list = (List<String>) msg.obj;
                        showCustomDialog(list);
                        break;
                    // Posted with the hotspot SSID either by scanWifi (single hit) or by the
                    // selection dialog.
                    case WIFI_CONNECT:
                        String ssid = (String) msg.obj;
                        connectAPWiFiIsEncryt(ssid);
                        break;
                    // Posted by both the polling loop and the broadcast receiver. Because the page
                    // check is true only once, duplicate posts advance the page a single time. The
                    // step also cancels the 40 s connect timeout.
                    case BROADCAST_RESULT:
                        if (isAlreadyConnected) {
                            DialogUtil.dismissDialog();
                            if (page2.getVisibility() == View.VISIBLE) {
                                page2.setVisibility(View.GONE);
                                page3.setVisibility(View.VISIBLE);
                                setLandSercher();
                                handler.removeMessages(CONNECTDELAYE);
                            }
                        }
                        break;
                    // No 436 reply within TIME: the channel is stopped, and confirming the dialog
                    // closes the screen.
                    case SENDORDERDELAYE:
                        stop();
                        new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.overtime_sendorder), new DialogAllCueUtils.onSureListener() {

                            @Override
                            public void showDialogSure(Dialog dialog) {
                                DeviceAddApActivity.this.finish();
                                dialog.dismiss();
                            }
                        }).showDialog();
                        DialogUtil.dismissDialog();
                        break;
                    // Setting wifichange ends the polling loop started by connectAPWiFiIsEncryt.
                    case CONNECTDELAYE:
                        showToast(getString(R.string.overtime_conn_device));
                        DialogUtil.dismissDialog();
                        wifichange = true;
                        break;
                    default:
                        break;
                }
            }
        }

        ;
    };

    /**
     * The SDK is initialised before anything can open a channel; views are wired before wifiAdmin
     * exists, which is fine because their listeners only run after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_ap);
        SDKinitUtil.initGlnkSDK();
        initView();
        initWiFi();
    }

    /**
     * no use
     */
    @Override
    protected void initListener() {

    }

    public void initView() {
        page1 = findViewById(R.id.page1);
        page2 = findViewById(R.id.page2);
        page3 = findViewById(R.id.page3);
        // Page one is visible first; the three pages are switched by visibility, not by separate
        // activities.
        page1.setVisibility(View.VISIBLE);
        page2.setVisibility(View.GONE);
        page3.setVisibility(View.GONE);
        findViewById(R.id.page1next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                page1.setVisibility(View.GONE);
                page2.setVisibility(View.VISIBLE);

            }
        });
        findViewById(R.id.page2next).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With Wi‑Fi already off only a toast is shown; otherwise reConnect starts a scan.
                if (!wifiAdmin.isWifiEnabled()) {
                    showToast(R.string.wifi_no_open);
                } else {
                    reConnect();
                }
            }
        });


        Button btnPage3 = (Button) findViewById(R.id.page3next);
        btnPage3.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                // Sending requires the phone to still be on the hotspot it joined; otherwise the
                // dialog closes the screen.
                if (!wifiAdmin.getCurrentSSID(DeviceAddApActivity.this).equals(apSSID)) {
                    new DialogAllCueUtils(DeviceAddApActivity.this, getString(R.string.connectwifierror), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                            DeviceAddApActivity.this.finish();
                        }
                    }).showDialog();
                } else {
                    // isEncryt returns 1 for an open network (connectAPWiFiIsEncryt connects those
                    // with an empty password), so a password is required for every other type.
                    if (wifiAdmin.isEncryt(checkSSID) != 1 && TextUtils.isEmpty(passwor_ET.getText().toString().trim())) {
                        showToast(R.string.wifipswisEmpty);
                    } else {
                        DialogUtil.instance().showLoadingDialog(DeviceAddApActivity.this, getString(R.string.send_order));
                        DialogUtil.instance().showDialog();
                        // The timeout is armed before the channel starts so it also covers a
                        // connection that never comes up.
                        handler.sendEmptyMessageDelayed(SENDORDERDELAYE, TIME);
                        // Stored in the field before connectTo because onConnected reads password,
                        // gid and checkSSID when it builds the record.
                        password = passwor_ET.getText().toString().trim();
                        connectTo(gid);
                    }
                }

            }
        });

        ssid_SP = (Spinner) findViewById(R.id.ssid_spinner);
        passwor_ET = (EditText) findViewById(R.id.ssid_password_et);
        mCbEye = (CheckBox) findViewById(R.id.cb_pswisshow);

        mCbEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                // Switches the field between plain and masked text without touching its content.
                if (check) {
                    passwor_ET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwor_ET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        passwor_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The show-password toggle is visible only while the field has text.
                if (TextUtils.isEmpty(passwor_ET.getText().toString())) {
                    mCbEye.setVisibility(View.GONE);
                } else {
                    mCbEye.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        title = (TitleBarView) findViewById(R.id.titlebar);
        title.setTitle(getString(R.string.ap_settings));
        SharedPreferences share = getSharedPreferences("share_file", Context.MODE_PRIVATE);
        // Language code defaults to "2"; only the value "10" changes the page-three button label.
        plang = share.getString("language", "2");
        if (plang.equals("10")) {
            btnPage3.setText(R.string.page2but);
        }

    }

    /**
     * 初始化wifi相关
     */
    public void initWiFi() {
        // 已经连接上wifi，在wifi改变。获取wifi状态。
        registerBroadCast();
        // The receiver is registered before wifiAdmin is created, and its callback reads
        // wifiAdmin.
        wifiAdmin = new WifiAdmin(this);
    }

    /**
     * 开启
     */
    private void openWifi() {
        // Only switches Wi‑Fi on; the user starts the scan again afterwards.
        DialogUtil.instance().showLoadingDialog(this, getResources().getString(R.string.opening_wifi));
        DialogUtil.instance().showDialog();
        MyThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                wifiAdmin.openWifi();
            }
        });
    }

    private void scanWifi() {
        /**
         * 扫描结果是否返回成功的标志位。
         */
        RESULTSUCCESSFLAG = false;
        DialogUtil.instance().showLoadingDialog(this, getString(R.string.searching_device));
        DialogUtil.instance().showDialog();
        MyThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                wifiAdmin.startScan();
                wifiList = wifiAdmin.getWifiList();
                // Keeps the unfiltered list before wifiList is replaced by the filtered copy, so
                // the two fields refer to different lists.
                wifiSSIdList = wifiList;
                wifiList = screenWifi(wifiList);
                DialogUtil.dismissDialog();
                if (wifiList.size() == 0) {
                    handler.sendEmptyMessage(SEARCH_NOT_DEVICE);
                } else if (wifiList.size() == 1) {
                    if (wifiAdmin.isWifiEnabled()) {
                        // Remembers the current network before switching so it can be offered
                        // first on page three.
                        netSSID = wifiAdmin.getSSID().toString();
                    }
                    apSSID = wifiList.get(0).SSID;
                    gid = sub_String(apSSID);
                    Message msg = handler.obtainMessage();
                    msg.what = WIFI_CONNECT;
                    msg.obj = apSSID;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(SHOWSSID);
                }

            }
        });
    }

    /**
     * 循环判断当前是否已经连接上wifi，如果连接上则执行已经连接上的方法
     */
    private boolean wifichange = false;

    /**
     * The wifichange field stops this loop, and it is reset by connectAPWiFiIsEncryt. The loop
     * checks the SSID once a second until it differs from lastssid. It posts BROADCAST_RESULT only
     * if the new SSID is a device hotspot, then ends on that first change either way.
     */
    private void wifichangeRun() {
        MyThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                while (!wifichange) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String currentSSID = wifiAdmin.getCurrentSSID(DeviceAddApActivity.this);
                    if (currentSSID.equals(lastssid)) {
                        continue;
                    } else if (ssidContainsDevice(currentSSID)) {
                        handler.sendEmptyMessage(BROADCAST_RESULT);
                    }
                    break;
                }
            }
        });
    }

    /**
     * 截取gid字符串
     */
    private String sub_String(String apSSID) {
        // Strips a fixed-length prefix, assuming the marker starts the SSID. Example:
        // "cctvp2p-ABC123" gives "ABC123". Math.min keeps short names in range: "CNet-Home" (9
        // chars) gives substring(9, 9), an empty string. These tests are case-sensitive, unlike
        // ssidContainsDevice, so "lid123" falls through to the last branch and is returned whole.
        if (apSSID.contains("cctvp2p-")) {
            return apSSID.substring(8, apSSID.length());
        } else if (apSSID.contains("LID")) {
            return apSSID.substring(3, apSSID.length());
        } else if (apSSID.contains("ednet-")) {
            return apSSID.substring(6, apSSID.length());
        } else if (apSSID.contains("CNet-Home")) {
            return apSSID.substring(Math.min("CNet-Home-".length(), apSSID.length()), apSSID.length());
        } else if (apSSID.contains("Cura-Home")) {
            return apSSID.substring(Math.min("Cura-Home-".length(), apSSID.length()), apSSID.length());
        } else if (apSSID.contains("vistop2p")) {
            return apSSID.substring(Math.min("vistop2p-".length(), apSSID.length()), apSSID.length());
        } else {
            return apSSID.substring(0, apSSID.length());
        }
    }

    /**
     * 筛选获取的wifi列表，在最开始要筛选出设备，以区分用户其他的wifi
     *
     * @param wifiList
     */

    private List<ScanResult> screenWifi(List<ScanResult> wifiList) {
        // Keeps scan order and drops every SSID that ssidContainsDevice rejects.
        List<ScanResult> screenList = new ArrayList<ScanResult>();
        for (ScanResult li : wifiList) {
            String ssid = li.SSID;
            if (ssidContainsDevice(ssid)) {
                screenList.add(li);
            }
        }
        return screenList;
    }

    /**
     * Matches a marker anywhere in the SSID; "LID", "ednet-" and "vistop2p-" are compared ignoring
     * case, the others exactly.
     */
    private boolean ssidContainsDevice(String ssid) {
        return ssid.contains("cctvp2p-") || ssid.toUpperCase().contains("LID") || ssid.toLowerCase().contains("ednet-")
                || ssid.contains("CNet-Home") || ssid.contains("Cura-Home") || ssid.toLowerCase().contains("vistop2p-");
    }

    /**
     * Resets the loop flag and records lastssid before the connect starts, so the polling loop
     * cannot miss the switch. Open networks (type 1) get an empty password. Types 2 and 3 use the
     * SSID suffix from sub_String, the same value as the gid. Any other type starts polling
     * without a connect attempt.
     */
    public void connectAPWiFiIsEncryt(String ssid) {
        wifichange = false;
        lastssid = wifiAdmin.getSSID();
        wifichangeRun();
        Log.v(TAG, "-----------------" + "type=" + wifiAdmin.isEncryt(ssid));
        if (wifiAdmin.isEncryt(ssid) == 1) {
            connectApWiFi(ssid, "", 1);
        }
        if (wifiAdmin.isEncryt(ssid) == 2 || wifiAdmin.isEncryt(ssid) == 3) {
            connectApWiFi(ssid, sub_String(ssid), wifiAdmin.isEncryt(ssid));
        }

    }

    /**
     * 连接ap wifi
     */

    private void connectApWiFi(final String ssid, final String password, final int type) {
        // The loading dialog stays up until BROADCAST_RESULT or the CONNECTDELAYE timeout
        // dismisses it.
        DialogUtil.instance().showLoadingDialog(this, getString(R.string.connect_device));
        DialogUtil.instance().showDialog();
        MyThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                wifiAdmin.Connect(ssid, password, type);
                isAlreadyConnected = true;

            }
        });
        // Posted right after handing the blocking connect to the pool; BROADCAST_RESULT removes
        // it.
        handler.sendEmptyMessageDelayed(CONNECTDELAYE, TIME);
    }

    /**
     * wifi广播
     */
    private void registerBroadCast() {
        // The same receiver instance is unregistered in onDestroy; only connectedWifiAction is
        // acted on in onReceive.
        broadcat = new wifiBroadcast();
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastAction.opentWifiAction);
        filter.addAction(BroadCastAction.connectedWifiAction);
        registerReceiver(broadcat, filter);
    }

    /**
     * gid连接
     */

    private void connectTo(String gid) {
        // Stops any earlier channel so a resend never leaves two open. start() leads to
        // onConnected, which sends the config record, so gid, checkSSID and password must already
        // be set.
        Log.v(TAG, gid);
        stop();
        MyDataSourcListener myDataSoureListener = new MyDataSourcListener();
        channel = new GlnkChannel(myDataSoureListener);
        channel.setMetaData(gid, " ", " ", 0, 3, 0);
        channel.setAuthMode(0);
        channel.start();
    }


    /**
     * stop
     */

    private synchronized void stop() {
        // Synchronized because it is called from the UI thread (connectTo, timeout, onDestroy) and
        // from the pool thread in the success path.
        if (channel != null) {
            channel.stop();
            channel.release();
            channel = null;
        } else {
            Log.v(TAG, "channel is null");
        }
    }

    /**
     * Builds the home network choices: every non-blank scan SSID that is not a device hotspot,
     * with the previous network moved to the front. Example: netSSID "\"Home\"" becomes "Home";
     * its first occurrence is removed and it is inserted at index 0. When netSSID is itself a
     * device hotspot it is removed and not re-added.
     */
    public void setLandSercher() {
        ArrayList<String> list = new ArrayList<String>();
        for (ScanResult ssid : wifiSSIdList) {
            if (ssidContainsDevice(ssid.SSID)) {
            } else if (!ssid.SSID.trim().equals("")) {
                list.add(ssid.SSID);
            }
        }

        if (!ssidContainsDevice(netSSID)) {
            // Assumes at least two characters, dropping the first and last, which are the quotes
            // added by getSSID.
            String mynetSSID = netSSID.substring(1, netSSID.length() - 1);
            list.remove(mynetSSID);
            if (ssidContainsDevice(mynetSSID)) {
            } else if (!mynetSSID.trim().equals("")) {
                list.add(0, mynetSSID);
            }
        } else {
            list.remove(netSSID);
            if (ssidContainsDevice(netSSID)) {
            } else if (!netSSID.trim().equals("")) {
                list.add(0, netSSID);
            }
        }
        // The list goes through the handler because it feeds the spinner adapter.
        DialogUtil.dismissDialog();
        Message msg = new Message();
        msg.what = LANDSEARCH_RESULT;
        msg.obj = list;
        handler.sendMessage(msg);
    }

    // -----------------------------lan搜索
    public void onSearchFinish() {
        // Cancels the LAN search timeout first so it cannot fire after results are shown.
        handler.removeMessages(LANDSEARCHDELAYE);
        Log.v(TAG, "onFinish");
        ArrayList<String> list = new ArrayList<String>();
        for (ScanResult ssid : wifiSSIdList) {
            if (ssidContainsDevice(ssid.SSID)) {
            } else if (!ssid.SSID.trim().equals("")) {
                list.add(ssid.SSID);
            }
        }

        if (!ssidContainsDevice(netSSID)) {
            // Unlike setLandSercher this rewrites netSSID itself, so a second pass would strip
            // another character from each end.
            netSSID = netSSID.substring(1, netSSID.length() - 1);
        }
        list.remove(netSSID);
        if (ssidContainsDevice(netSSID)) {
        } else if (!netSSID.trim().equals("")) {
            list.add(0, netSSID);
        }

        DialogUtil.dismissDialog();
        Message msg = new Message();
        msg.what = LANDSEARCH_RESULT;
        msg.obj = list;
        handler.sendMessage(msg);
        // The searcher is stopped only after the results message is queued.
        lanSearcher.stop();

    }

    public void onSearched(String gid, String inet_address) {
        // Each gid found on the LAN is registered with the shared GlnkClient.
        GlnkClient.getInstance().addGID(gid);
    }

    public void onSearched2(String gid, String inet_address) {
        GlnkClient.getInstance().addGID(gid);
    }

    // bind
    public byte[] getByte(String gid, String ssid, String password) throws IOException {
        // Copies at most 31 gid bytes, 127 ssid bytes and 31 password bytes, each followed by a 0
        // terminator, so the target arrays need at least 32, 128 and 32 bytes. Example: a 40-byte
        // password keeps bytes 0 to 30, and byte 31 becomes 0. getBytes uses the platform default
        // charset.
        int i;
        int nLenByte;
        TLV_V_WifiConfigRequest mTLV = new TLV_V_WifiConfigRequest();

        byte[] temp = gid.getBytes();
        if (temp.length >= 31)
            nLenByte = 31;
        else {
            nLenByte = temp.length;
        }
        for (i = 0; i < nLenByte; i++) {
            mTLV.name[i] = temp[i];
        }
        mTLV.name[nLenByte] = 0;

        temp = ssid.getBytes();
        if (temp.length >= 127)
            nLenByte = 127;
        else {
            nLenByte = temp.length;
        }
        for (i = 0; i < nLenByte; i++) {
            mTLV.ssid[i] = temp[i];
        }
        mTLV.ssid[nLenByte] = 0;

        temp = password.getBytes();
        if (temp.length >= 31)
            nLenByte = 31;
        else {
            nLenByte = temp.length;
        }
        for (i = 0; i < nLenByte; i++) {
            mTLV.password[i] = temp[i];
        }
        mTLV.password[nLenByte] = 0;
        return mTLV.serialize();
    }

    /**
     * Connects and sets gid for a row of dialog_ap_listview; other views are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.dialog_ap_listview:
                String ssid = wifiList.get(position).SSID;
                if (wifiAdmin.isWifiEnabled()) {
                    netSSID = wifiAdmin.getSSID();
                }
                if (ssid != null) {
                    connectAPWiFiIsEncryt(ssid);
                    gid = sub_String(ssid);
                }
                if (ssidDialog != null) {
                    ssidDialog.dismiss();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Finishing after super keeps the screen from staying open if the base class does not finish
     * it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Unregistering, clearing every queued message (timeouts included) and releasing the channel
     * keeps callbacks from reaching a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcat);
        handler.removeCallbacksAndMessages(null);
        stop();
    }

    /**
     * Channel callbacks; only onConnected and onIOCtrl drive the flow, the others log.
     */
    class MyDataSourcListener extends DataSourceListener2 {
        public void onDisconnected(int errcode) {
            super.onDisconnected(errcode);
            Log.v("aaa", "onDistconnected");
        }

        @Override
        public void onAuthorized(int result) {
            super.onAuthorized(result);
            Log.v(TAG, "已经登陆");
        }

        @Override
        public void onPermision(int permission) {
        }

        /**
         * Sends the config as data type 435 on a pool thread once the channel connects; a failure
         * to build the record is only logged, leaving the send timeout to report it.
         */
        @Override
        public void onConnected(int ctype, String ip, int nLatency) {
            super.onConnected(ctype, ip, nLatency);
            MyThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {

                        byte[] b = getByte(gid, checkSSID, password);

                        channel.sendData(435, b);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.v("ApActivity", "erro");
                    }
                }
            });
        }

        /**
         * Only a 436 reply is accepted, and only while the flag is clear. It cancels the send
         * timeout and schedules success 10000 ms (10 s) later.
         */
        @Override
        public void onIOCtrl(int iotype, byte[] result) {
            super.onIOCtrl(iotype, result);
            Log.v(TAG, "返回type=" + iotype + "    result=" + new String(result));
            if (iotype == 436 && !RESULTSUCCESSFLAG) {
                /**
                 * 消除其他返回
                 */
                RESULTSUCCESSFLAG = true;
                handler.removeMessages(SENDORDERDELAYE);
                handler.sendEmptyMessageDelayed(SUCCESS_RESULT, 10000);
            }
        }
    }

    /**
     * Wi‑Fi off opens it in the background; Wi‑Fi on starts a scan for device hotspots.
     */
    public void reConnect() {
        if (!wifiAdmin.isWifiEnabled()) {
            openWifi();
        } else {
            scanWifi();
        }
    }

    /**
     * 自定义devicelist布局*
     */

    public void showCustomDialog(final List<String> list) {
        // Binds the page-three spinner. Each selection stores checkSSID and keeps the first saved
        // configuration whose SSID contains netSSID. Contains lets an unquoted netSSID match a
        // quoted saved SSID.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner, list);
        // 加载适配器
        ssid_SP.setAdapter(adapter);

        ssid_SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {

                checkSSID = list.get(pos);
                List<WifiConfiguration> configuration = wifiAdmin.getConfiguration();
                for (WifiConfiguration configured : configuration) {
                    if (configured.SSID.contains(netSSID)) {
                        wifiConfiguration = configured;
                        break;
                    }
                }

            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * 选取已有的连接wifi控件实现
     *
     * @param dialog
     * @param list
     */
    public void initCustomView(final Dialog dialog, View view, final List<String> list) {
        // Reassigns ssid_SP to the dialog's spinner. Unlike page three, the confirm button sends
        // the password untrimmed and skips the empty-password check.
        ssid_SP = (Spinner) view.findViewById(R.id.ssid_spinner);
        yes_BT = (Button) view.findViewById(R.id.bt_ap_yes);
        no_BT = (Button) view.findViewById(R.id.bt_ap_no);
        password_ET = (EditText) view.findViewById(R.id.et_password);
        password_ET.clearFocus();
        yes_BT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                DialogUtil.instance().showLoadingDialog(DeviceAddApActivity.this, getString(R.string.send_order));
                DialogUtil.instance().showDialog();
                handler.sendEmptyMessageDelayed(SENDORDERDELAYE, TIME);
                password = password_ET.getText().toString();
                connectTo(gid);
            }
        });

        no_BT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {

            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
        ssid_SP.setAdapter(adapter);
        ssid_SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                checkSSID = list.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Rows come from sidlist, which the handler passes as wifiList, so a click position indexes
     * wifiList directly.
     */
    public void showSSIdDialog(List<ScanResult> sidlist) {
        ssidDialog = new Dialog(this, R.style.custom2dialog);
        View mView = View.inflate(this, R.layout.dialog_listview_ap, null);
        ssidDialog.setContentView(mView);

        ListView listView = (ListView) mView.findViewById(R.id.dialog_ap_listview);
        AdapterAddAp adapter = new AdapterAddAp(this, sidlist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (wifiAdmin.isWifiEnabled()) {
                    netSSID = wifiAdmin.getSSID().toString();
                }
                apSSID = wifiList.get(position).SSID;
                gid = sub_String(apSSID);
                Message msg = handler.obtainMessage();
                msg.what = WIFI_CONNECT;
                msg.obj = apSSID;
                handler.sendMessage(msg);
                if (ssidDialog != null) {
                    ssidDialog.dismiss();
                }
            }
        });

        // Outside touches cannot close the dialog; back cancels it and the empty cancel listener
        // does nothing.
        ssidDialog.setCanceledOnTouchOutside(false);
        ssidDialog.show();
        ssidDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {

            }
        });

    }

    /**
     * Compares the gid case-insensitively with each server entry's getDevno; a null list means not
     * added.
     */
    public boolean gidHaveAdded(String gid) {
        if (Constants.listServer != null) {
            int n = Constants.listServer.size();
            for (int i = 0; i < n; i++) {
                if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * wifi改变，打开，安全状态，关闭广播
     */
    public class wifiBroadcast extends BroadcastReceiver {

        /**
         * On a connection change the polling loop is stopped, and BROADCAST_RESULT is posted when
         * the phone is now on a device hotspot.
         */
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            if (arg1.getAction().equals(BroadCastAction.connectedWifiAction)) {
                wifichange = true;
                String currentSSID = wifiAdmin.getCurrentSSID(DeviceAddApActivity.this);
                if (ssidContainsDevice(currentSSID)) {
                    handler.sendEmptyMessage(BROADCAST_RESULT);
                }
            }
        }

    }

}
