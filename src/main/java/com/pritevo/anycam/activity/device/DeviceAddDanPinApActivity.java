/*
 * Walks the user through adding a device over the device's own hotspot. It turns Wi-Fi on if
 * needed, scans for access points whose SSID starts with "IoT-", and joins one, automatically when
 * only one is found or else from a list dialog. On the first connected-Wi-Fi broadcast it asks for
 * a home network and password, then broadcasts them over UDP port 6000 behind a 50-byte
 * "ContentLength:" header. It also starts listening on UDP 6002 and rejoins the chosen network;
 * the next connected broadcast starts a status query loop. Pool threads do the blocking scan and
 * socket work and report back through the Handler, while delayed messages act as timeouts.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.BroadCastAction;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.WifiAdmin;
import com.pritevo.anycam.views.TitleBarView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAddDanPinApActivity extends Activity implements View.OnClickListener {
    private TitleBarView titleBar;
    private String TAG = "DeviceAddDanPinApActivity";
    private WifiAdmin wifiAdmin = null;
    private ImageView refreshImg;
    private wifiBroadcat broadcat;
    private List<ScanResult> wifiList;
    private Dialog ssidDialog;
    private String device_idStr = null;
    /**
     * Socket of the latest credential send; it is also closed on the config timeout and in
     * onDestroy.
     */
    private DatagramSocket ds;//UDP查询WDIFI的socket
    /**
     * Session nonce in the range 100 to 199, sent as rand_num in each status query; a success
     * reply only counts if it echoes this value.
     */
    private int random;//随机数
    private IndentSuccessConfig indentConfig;

    //消息码
    private static final int SHOW_WIFI_LIST = 6;//展示wifi列表
    private static final int DISSCONNECT_WIFI = 5;//断开wifi和启动服务
    private static final int SEARCH_NOT_DEVICE = 7;//找不到设备提示
    private static final int CONFIG_SUCCESS = 8;//配置成功回复

    final int TIMEOUT = 0x00;//超时
    private static final int CONNECT_DEVICE_TIMEOUT_FLAG = 9;//设备连接超时
    private static final int CONFIG_WIFI_TIMEOUT_FLAG = 10;//配置wifi超时
    private static final int CONNECT_DEVICE = 11;//展示连接设备对话框
    /**
     * Bound to port 6002 in reService; closing it from the main thread makes a blocked receive
     * throw, which ends the listener.
     */
    DatagramSocket dsServic = null;//接收设备应答的socket
    /**
     * Milliseconds, passed to sendEmptyMessageDelayed: 50 s to join the device hotspot.
     */
    private long CONNECT_DEVICE_TIME = 50000;//设备连接超时时间
    /**
     * Milliseconds: 60 s from tapping the confirm button to a matching success reply.
     */
    private long CONFIG_WIFI_TIME = 60000;//配置wifi超时时间
    /**
     * True until the first connected broadcast after a scan has shown the credential dialog; later
     * connected broadcasts start the status query instead. The refresh button sets it back to
     * true.
     */
    private boolean CONNECT_WIFI_FLAG = true;
    /**
     * Created on the main thread as a field initializer, so every case here runs on the UI thread;
     * pool threads post these codes instead of touching views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_WIFI_LIST://显示wifi列表
                    DialogUtil.dismissDialog();
                    showSSIdDialog(wifiList);
                    break;
                case DISSCONNECT_WIFI://启服务并断开wifi
                    // reService blocks in receive, so it must run off the main thread.
                    MyThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            reService();// 执行服务
                        }
                    });
                    break;
                case SEARCH_NOT_DEVICE://搜不到设备
                    setRefreshImg(true);//能点击刷新
                    DialogUtil.dismissDialog();
                    Toast.makeText(DeviceAddDanPinApActivity.this, getString(R.string.can_not_search_device), Toast.LENGTH_SHORT).show();
                    break;
                case CONFIG_SUCCESS://配置WIFI成功
                    String result = (String) msg.obj;
                    handler.removeMessages(TIMEOUT);//关闭超时计时器
                    // Drops the 50-byte header that getFinalMessage also uses. A reply shorter
                    // than 50 chars becomes "", which JSONObject rejects with a JSONException that
                    // is caught below.
                    result = result.length() >= 50 ? result.substring(50, result.length()) : "";
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply with the wrong rand_num, or with a nonzero or missing
                        // action_code (optInt gives 0 only for code 0 or a missing key), is
                        // ignored and leaves the 60 s timeout armed.
                        if (jsonObject.optInt("action_code") == 0 && jsonObject.optInt("rand_num") == random) {
                            String gid = jsonObject.optString("device_id");
                            handler.removeMessages(CONFIG_WIFI_TIMEOUT_FLAG);
                            DialogUtil.dismissDialog();
                            // Clearing the flag ends the 300 ms query loop in requestIndentWifi.
                            indentConfig.setStopFlag(false);
                            DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(DeviceAddDanPinApActivity.this, getString(R.string.dialog_system_tip), getString(R.string.config_device_suc), new DialogAllCueUtils.onSureListener() {
                                @Override
                                public void showDialogSure(Dialog dialog) {
                                    finish();
                                }
                            });
                            dialogAllCueUtils.setCanceledOnTouchOutside(false);
                            dialogAllCueUtils.setCancelable(false);
                            dialogAllCueUtils.showDialog();
                            Log.v(TAG, "gid=" + gid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case CONNECT_DEVICE_TIMEOUT_FLAG://连接设备超时
                    DialogUtil.dismissDialog();
                    Toast.makeText(DeviceAddDanPinApActivity.this, getString(R.string.overtime_conn_device), Toast.LENGTH_SHORT).show();
                    setRefreshImg(true);//刷新键显示
                    break;

                case CONFIG_WIFI_TIMEOUT_FLAG://配置wifi超时
                    DialogUtil.dismissDialog();
                    Toast.makeText(DeviceAddDanPinApActivity.this, getString(R.string.config_wifi_failed), Toast.LENGTH_SHORT).show();
                    setRefreshImg(true);//刷新键显示
                    // Stops the query loop and closes both sockets, which also unblocks a pending
                    // reService receive.
                    indentConfig.setStopFlag(false);
                    if (ds != null) {
                        ds.close();
                    }
                    if (dsServic != null) {
                        dsServic.close();
                    }
                    break;
                case CONNECT_DEVICE:
                    DialogUtil.instance().showLoadingDialog(DeviceAddDanPinApActivity.this, getString(R.string.connect_device));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_danpin_ap);
        init();
        registerBroadCast();
    }

    /**
     * Both actions are handled by wifiBroadcat; the receiver is unregistered in onDestroy.
     */
    private void registerBroadCast() {
        broadcat = new wifiBroadcat();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastAction.opentWifiAction);
        filter.addAction(BroadCastAction.connectedWifiAction);
        registerReceiver(broadcat, filter);
    }

    private void init() {
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle("Add Device");
        wifiAdmin = new WifiAdmin(this);
        refreshImg = (ImageView) findViewById(R.id.refreshImg);
        // nextInt(100) yields 0..99, so adding 100 gives 100..199; for example 42 becomes 142.
        random = new SecureRandom().nextInt(100) + 100;
        indentConfig = new IndentSuccessConfig();
        config();
        //刷新扫描设备
        refreshImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRefreshImg(false);
                CONNECT_WIFI_FLAG = true;
                config();
            }
        });
    }

    /**
     * When Wi-Fi is off, the scan is deferred until the opentWifiAction broadcast calls scanWifi.
     */
    private void config() {
        if (!wifiAdmin.isWifiEnabled()) {//判断wifi是否打开
            openWifi();
        } else {
            scanWifi();
        }
    }

    private void openWifi() {
        DialogUtil.instance().showLoadingDialog(this, getString(R.string.opening_wifi));
        wifiAdmin.openWifi();
    }

    /**
     * Runs the scan on a pool thread and picks one of three outcomes by the number of "IoT-"
     * hotspots found.
     */
    private void scanWifi() {
        DialogUtil.instance().dismissDialog();
        DialogUtil.instance().showLoadingDialog(this, getString(R.string.searching_device));
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                wifiAdmin.startScan();
                wifiList = wifiAdmin.getWifiList();
                wifiList = selectSSID(wifiList);
                if (wifiList.size() > 1) {
                    handler.sendEmptyMessage(SHOW_WIFI_LIST);
                } else if (wifiList.size() == 1) {//只有一个wifi时自动连接
                    device_idStr = wifiList.get(0).SSID;
                    // selectSSID guarantees the "IoT-" prefix, so cutting four chars leaves the
                    // device id; for example "IoT-AB12" becomes "AB12".
                    device_idStr = device_idStr.substring(4, device_idStr.length());
                    handler.sendEmptyMessage(CONNECT_DEVICE);
                    // Joins the open hotspot with an empty password and type 1; the timeout queued
                    // next is cancelled by the connected broadcast in wifiBroadcat.
                    wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(wifiList.get(0).SSID, "", 1));
                    handler.sendEmptyMessageDelayed(CONNECT_DEVICE_TIMEOUT_FLAG, CONNECT_DEVICE_TIME);
                } else {
                    handler.sendEmptyMessage(SEARCH_NOT_DEVICE);
                }
            }
        });

    }

    /**
     * Lists the filtered hotspots; a tap goes to selectApListener, which relies on positions
     * matching this list.
     */
    public void showSSIdDialog(List<ScanResult> list) {
        ssidDialog = new Dialog(this, R.style.custom2dialog);
        View view = View.inflate(this, R.layout.dialog_listview_ap, null);
        ssidDialog.setContentView(view);
        ListView listView = (ListView) view.findViewById(R.id.dialog_ap_listview);
        AdapterAddSmarkItemAp adapter = new AdapterAddSmarkItemAp(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new selectApListener());
        ssidDialog.setCanceledOnTouchOutside(false);
        ssidDialog.show();
        ssidDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                setRefreshImg(true);//取消时能按刷新键
            }
        });
    }

    //设置刷新键是否显示
    private boolean setRefreshImg(boolean flag) {
        if (flag) {
            refreshImg.setVisibility(View.VISIBLE);
        } else {
            refreshImg.setVisibility(View.GONE);
        }
        return flag;
    }


    @Override
    public void onClick(View v) {

    }

    //筛选以IoT-开头的设备热点
    private List<ScanResult> selectSSID(List<ScanResult> list) {
        List<ScanResult> selectList = new ArrayList<>();
        for (ScanResult result : list) {
            if (result.SSID.length() > 3) {
                boolean flag = result.SSID.substring(0, 4).equals("IoT-");
                if (flag) {
                    if (null != selectList) {
                        selectList.add(result);
                    }
                }
            }
        }
        return selectList;
    }

    //配置WIFI
    public void requestWifi(String netName, String password, String device_idStr) {
        Log.v(TAG, netName + "--" + device_idStr);
        String host = com.pritevo.anycam.Constants.PlugBroadcastHost;
        int port = 6000;//这里是服务器的端口号,将报文发送给255.255.255.255服务器通信也要设置两者的端口号相同才能成功
        String str = getJson(netName, password, device_idStr);//请求键值对
        str = getFinalMessage(str);//内容前拼接请求空位
        int i = 0;
        while (i < 10) {
            try {
                InetAddress adds = InetAddress.getByName(host);//Host为发送目标的ip地址:端口–>255.255.255.255:6000
                ds = new DatagramSocket();
                DatagramPacket dp = new DatagramPacket(str.getBytes(), str.getBytes().length, adds, port);
                ds.send(dp);//发送
                ds.close();//关闭
                i++;
                Thread.sleep(50);
            } catch (Exception e) {
                Log.e(TAG, "requestWifi send failed", e);
                if (ds != null) {
                    ds.close();
                }
                break;
            }
        }

    }

    //配置wifi获取json数据
    public String getJson(String netName, String password, String device_idStr) {
        String jsonStr = null;
        try {
            JSONObject object = new JSONObject();
            object.put("action_code", "1002");
            object.put("device_id", device_idStr);
            object.put("wifi_ssid", netName);
            object.put("wifi_pw", password);
            jsonStr = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    //查询wifi是否成功
    public String getIndentJson(int random) {
        String jsonStr = null;
        try {
            JSONObject object = new JSONObject();
            object.put("action_code", "1003");
            object.put("device_id", device_idStr);
            object.put("rand_num", "" + random);
            object.put("client_port", "6002");
            jsonStr = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    //转化json文本
    public String getFinalMessage(String str) {
        int jsonSize = str.getBytes().length;
        String headStr = "ContentLength:" + jsonSize;
        while (headStr.getBytes().length < 50) {
            headStr += " ";
        }
        str = headStr + str;
        return str;
    }

    /**
     * Waits for exactly one datagram on 6002. It copies bytes up to the first zero or 1024,
     * widening each byte to a char without charset decoding.
     */
    public void reService() {
        int port = 6002;
        byte[] buf = new byte[1024];
        StringBuffer sbuf = new StringBuffer();
        try {
            dsServic = new DatagramSocket(port);
            DatagramPacket dp = new DatagramPacket(buf, buf.length);
            dsServic.receive(dp);
            for (int i = 0; i < 1024; i++) {
                if (buf[i] != 0) {
                    char c = (char) buf[i];
                    sbuf.append(c);
                } else
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "reService receive failed", e);
            if (dsServic != null) {
                dsServic.close();
            }
        }
        // An empty result, from a failed receive or a leading zero byte, sends nothing, leaving
        // the 60 s timeout to report failure.
        if (!sbuf.toString().equals("")) {
            Message msg = new Message();
            msg.obj = sbuf.toString();
            msg.what = CONFIG_SUCCESS;
            handler.sendMessage(msg);
            dsServic.close();  //接受到情况下,关闭
        }

    }

    //广播接收，连接WIFI
    public class wifiBroadcat extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadCastAction.opentWifiAction)) {
                scanWifi();
            }
            if (intent.getAction().equals(BroadCastAction.connectedWifiAction)) {
                if (CONNECT_WIFI_FLAG) {
                    handler.removeMessages(CONNECT_DEVICE_TIMEOUT_FLAG);//连上wifi后关闭 连接wifi超时计时器
                    wifiList = wifiAdmin.getWifiList();
                    List<String> ssidList = new ArrayList<String>();
                    Iterator<ScanResult> it = wifiList.iterator();
                    while (it.hasNext()) {
                        ScanResult result = it.next();
                        // indexOf(...) != 0 excludes device hotspots, and blank SSIDs are dropped,
                        // leaving only candidate home networks for the spinner.
                        if (result.SSID.indexOf("IoT-") != 0 && !result.SSID.trim().equals("")) {
                            ssidList.add(result.SSID);
                        }
                    }
                    DialogUtil.dismissDialog();
                    showCustomDialog(ssidList);
                    CONNECT_WIFI_FLAG = false;
                } else {
                    MyThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The flag must be set true before the loop, since the success and
                            // timeout paths leave it false.
                            indentConfig.setStopFlag(true);
                            indentConfig.requestIndentWifi();
                        }
                    });
                }
            }
        }

    }

    public void showCustomDialog(List<String> list) {
        final Dialog dialog = new Dialog(this, R.style.custom2dialog);
        View view = View.inflate(this, R.layout.activity_dialog_for_ssid, null);
        dialog.setContentView(view);
        initCustomView(dialog, view, list);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Button button = (Button) view.findViewById(R.id.yes);
    }

    /**
     * Spinner's current selection; stays empty until onItemSelected fires.
     */
    String checkSSID = "";

    public void initCustomView(final Dialog dialog, View view, final List<String> list) {
        final Spinner ssid_SP;
        Button yes_BT, no_BT;
        final EditText password_ET;
        ssid_SP = (Spinner) view.findViewById(R.id.ssid_spinner);
        yes_BT = (Button) view.findViewById(R.id.bt_ap_yes);
        no_BT = (Button) view.findViewById(R.id.bt_ap_no);
        password_ET = (EditText) view.findViewById(R.id.et_password);
        password_ET.clearFocus();
        // Order matters: credentials are sent while still on the device hotspot, then Wi-Fi drops.
        // The 6002 listener is started before rejoining the chosen network with type 3, so it is
        // bound before the status query loop starts.
        yes_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                DialogUtil.instance().showLoadingDialog(DeviceAddDanPinApActivity.this, getString(R.string.configing));
                handler.sendEmptyMessageDelayed(CONFIG_WIFI_TIMEOUT_FLAG, CONFIG_WIFI_TIME);
                MyThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        requestWifi(checkSSID, password_ET.getText().toString(), device_idStr);
                        wifiAdmin.disconnect();
                        handler.sendEmptyMessage(DISSCONNECT_WIFI);//执行UDP应答
                        wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(checkSSID, password_ET.getText().toString(), 3));
                    }
                });
            }
        });
        // Cancelling leaves the device hotspot joined and only re-enables refresh.
        no_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setRefreshImg(true);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                setRefreshImg(true);
            }
        });


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, list);
        ssid_SP.setAdapter(adapter);
        ssid_SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                checkSSID = list.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Returns a new list without blank or whitespace-only SSIDs, preserving order.
     */
    public List<ScanResult> clearnEmpty(List<ScanResult> list) {
        List<ScanResult> list2 = new ArrayList<ScanResult>();
        Iterator<ScanResult> iterator = list.iterator();
        while (iterator.hasNext()) {
            ScanResult re = iterator.next();
            if (!re.SSID.trim().equals(""))
                list2.add(re);
        }
        return list2;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcat);
        indentConfig.setStopFlag(false);
        handler.removeCallbacksAndMessages(null);
        if (ds != null) {
            ds.close();
        }
        if (dsServic != null) {
            dsServic.close();
        }
    }

    //反复发送请求wifi是否成功
    class IndentSuccessConfig {
        volatile boolean stopFlag = true;

        private void setStopFlag(boolean stopFlag) {
            this.stopFlag = stopFlag;
        }

        //查询配置wifi是否成功
        public void requestIndentWifi() {
            String host = com.pritevo.anycam.Constants.PlugBroadcastHost;
            int port = 6000;
            String str = getIndentJson(random);//请求键值对
            str = getFinalMessage(str);//内容前拼接请求空位
            int i = 0;
            while (stopFlag) {
                try {
                    InetAddress adds = InetAddress.getByName(host);//Host为发送目标的ip地址:端口–>255.255.255.255:6000
                    DatagramSocket ds = new DatagramSocket();
                    DatagramPacket dp = new DatagramPacket(str.getBytes(), str.getBytes().length, adds, port);
                    ds.send(dp);//发送
                    ds.close();//关闭
                    i++;
                    Thread.sleep(300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //连接选中的AP
    class selectApListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Armed before joining; cancelled by the first connected broadcast.
            handler.sendEmptyMessageDelayed(CONNECT_DEVICE_TIMEOUT_FLAG, CONNECT_DEVICE_TIME);
            DialogUtil.dismissDialog();
            DialogUtil.instance().showLoadingDialog(DeviceAddDanPinApActivity.this, getString(R.string.connect_device));
            ssidDialog.dismiss();
            TextView textView = (TextView) view.findViewById(R.id.textView_ap);
            device_idStr = textView.getText().toString();
            MyThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread and indexes wifiList by the tapped position, since the
                    // dialog was built from that list.
                    wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(wifiList.get(position).SSID, "", 1));
                }
            });
        }
    }
}
