/*
 * Lists the 433 sensors attached to one gateway (gid), lets the gateway's owner open the add, edit
 * and association screens, and deletes a sensor with a swipe. reflashdata posts encoded JSON to
 * sen_info_lbs2.php and rebuilds mData, mReData, mTriggerList and the list adapter from the reply.
 * A delete first posts to sen_devdel.php. For the owner it then sets toDel and refreshes, and that
 * refresh opens a GlnkChannel to the gateway instead of redrawing, so the new list can be pushed
 * to the device. A failed push, a disconnection or a 10-second timeout re-adds the sensor from
 * rollbackDelValues through sen_devadd.php. Background tasks and channel callbacks report to the
 * UI through the numbered message codes of handler, and the fields toDel, nowAction and
 * HAVEROLLBACK carry the state between these steps.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.TriggerInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.presenter.PresnenterCallBack;
import com.pritevo.anycam.presenter.impl.Device433Presenter;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.google.gson.Gson;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.OnLanSearchListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList433Activity extends BaseActivity implements OnClickListener,
        OnLanSearchListener,PresnenterCallBack {
    private static final int REFRESH = 5;//搜索刷新操作
    private static final int RESEARCH = 6;//搜索到网关之后开始执行
    private static final int SETCOUNT = 7;//显示搜索到网关数量
    TitleBarView titlebar;
    private TextView tvhead;
    String gid;
    private String TAG = "DeviceList433Activity";
    boolean whichflag = false;
    boolean flag = false;
    int i = 0;
    TextView tv_count;
    private ProgressBar fresh;
    /**
     * Collects every gid reported by the LAN search callbacks; being a set, a gateway reported
     * more than once is kept only once.
     */
    Set<String> list1 = new HashSet<>();//gid
    /**
     * Taken from the "devicelist" intent extra in onCreate; its size is shown in tv_count when the
     * extra is present.
     */
    ArrayList<String> list = new ArrayList();//更新device server
    int count = 0;
    DeviceInfo dinfo = new DeviceInfo();
    private int gwCount = 0;//网关设备(tcode:0x0c)数量
    Dialog mCustomDialog;
    int whichgid;
    /**
     * Runs on the main thread and turns message codes from tasks and channel callbacks into UI
     * work: 0 shows the committing dialog, 1 hides it, 2, 3 and 8 report on the action named in
     * nowAction, 4 and 7 start a rollback, 6 reports a failed rollback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Any dialog still showing is dismissed first, so a fresh loading dialog
                    // replaces it instead of stacking on top of it.
                    DialogUtil.instance();
                    DialogUtil.dismissDialog();
                    DialogUtil.instance().showLoadingDialog(DeviceList433Activity.this, R.string.commiting);
                    DialogUtil.instance().showDialog();
                    break;
                case 1:
                    DialogUtil.dismissDialog();
                    break;
                case 2:
                    if (nowAction.equals("toDel")) {
                        Toast.makeText(DeviceList433Activity.this, R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
                    } else if (nowAction.equals("toEdit")) {
                        Toast.makeText(DeviceList433Activity.this, R.string.edit_device_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Success path of a delete confirmed by the gateway, or of a delete by a
                // non-owner: clears toDel so the refresh below rebuilds the list instead of
                // reconnecting.
                case 3:
                    DialogUtil.dismissDialog();
                    toDel = false;
                    if (nowAction.equals("toDel")) {
                        Toast.makeText(DeviceList433Activity.this, R.string.delete_device_success, Toast.LENGTH_SHORT).show();
                    } else if (nowAction.equals("toEdit")) {
                        Toast.makeText(DeviceList433Activity.this, R.string.edit_device_success, Toast.LENGTH_SHORT).show();
                    }
                    reflashdata();
                    break;
                // Gateway answered with anything other than a success reply; HAVEROLLBACK makes
                // the rollback start at most once while the flag stays true.
                case 4:
                    if (!HAVEROLLBACK) {
                        if (nowAction.equals("toDel")) {
                            Toast.makeText(DeviceList433Activity.this, R.string.nowdelrollback, Toast.LENGTH_SHORT).show();
                        } else if (nowAction.equals("toEdit")) {
                            Toast.makeText(DeviceList433Activity.this, R.string.noweditrollback, Toast.LENGTH_SHORT).show();
                        }
                        HAVEROLLBACK = true;
                        rollbackOperation();
                    }
                    break;
                case 6:
                    DialogUtil.dismissDialog();
                    Toast.makeText(DeviceList433Activity.this, R.string.nowrollbackfail, Toast.LENGTH_LONG).show();
                    break;
                // Reached on the 10-second timeout set in toDel and on a channel disconnection;
                // clears toDel and re-adds the deleted sensor.
                case 7:
                    toDel = false;
                    Toast.makeText(DeviceList433Activity.this, R.string.operatetimeout_device2, Toast.LENGTH_LONG).show();
                    rollbackOperation();
                    break;
                case 8:
                    if (nowAction.equals("toDel")) {
                        Toast.makeText(DeviceList433Activity.this, R.string.delete_device_success, Toast.LENGTH_SHORT).show();
                    } else if (nowAction.equals("toEdit")) {
                        Toast.makeText(DeviceList433Activity.this, R.string.edit_device_success, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Raw reply of the last list request; after a delete it is sent as-is to the gateway in
     * onAuthorized, so it must hold the post-delete list.
     */
    String strjson;
    /**
     * Encoded request body and address for reflashdata; both fields are read each time the task
     * runs, so onAcivityResult can rebuild them before refreshing.
     */
    String postChar;
    String url;
    /**
     * mData holds every sensor row as a JSON string, in list order; mReData holds only the rows
     * whose tcode is 0x0a or 0x0b.
     */
    private ArrayList<String> mData, mReData;
    private ArrayList<TriggerInfo> mTriggerList;
    private SwipeMenuListView mListView;
    private SceneAdapter mAdapterOld;
    /**
     * False while the header shows its normal text; true while rows can be ticked for association,
     * after which the next tap submits them.
     */
    private boolean isTrigger;//文字按钮是否按下

    private Device433Presenter presenter;

    String nowAction = "";//“toDel”为删除操作，“toEdit”为修改操作，“toAdd”为回滚添加操作

    String owner;
    boolean isowner = false;

    private boolean HAVEROLLBACK = false;//是否已执行回滚操作

    /**
     * Last result passed to onAuthorized by the channel; stays -1 until the first authorization.
     */
    private int authorized = -1;//0授权失败，1授权成功
    private MySettingDataSource settingSource = null;
    private GlnkChannel settingChannel = null;
    /**
     * Read from the "status" preferences under the gid key, -1 if absent; a value of 0 or less
     * blocks both adding and deleting, and a channel disconnection sets it to 0.
     */
    private int status;

    /**
     * Parallel to rollbackDelValues: index k of the values is sent under key k of this array when
     * toAdd re-creates a deleted sensor, so the order of both arrays must match.
     */
    String[] rollbackDelKeys = {"ua", "gwdevno", "comname", "acode", "tcode", "senname", "pushflag"};
    String[] rollbackDelValues = new String[7];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_devicelist433test);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.devices_433);
        SDKinitUtil.initGlnkSDK();
        initListener();
        Intent intent = getIntent();
        // The gid extra is used as the device number both for the server requests and for the
        // lookup in Constants.listServer below.
        gid = intent.getStringExtra("gid");
        getDeviceInfoByGid(gid);
        list = intent.getStringArrayListExtra("devicelist");
        whichflag = intent.getBooleanExtra("whichfrom", false);
        tv_count = (TextView) findViewById(R.id.device_count);
        if (list != null) tv_count.setText(list.size() + "");

        if (list != null) {
            Log.v("test", list.toString());

        }
        initui();

        // Gateway status saved elsewhere under the gid key; a missing entry gives -1, which counts
        // as not ready.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("status",
                Context.MODE_APPEND);
        status = preferences.getInt(gid, -1);

        // Default list request: the gateway number and the logged-in user, encoded for the server.
        String[] keys = new String[]{"gwdevno", "ua"};
        String[] values = new String[]{gid, Constants.USER_NAME};
        JSONObject json = JsonGenerator.getInstance().create(keys, values);
        this.postChar = new String(JsonGenerator.encode_decode.encode(json.toString()
                .trim()));
        url = Constants.ServerURL + "/sen_info_lbs2.php";
        mData = new ArrayList<String>();
        mReData = new ArrayList<String>();
        mTriggerList = new ArrayList<TriggerInfo>();
        // Without Constants.listServer the presenter, owner controls and list view are never
        // created; mListView then stays null, so onResume never refreshes.
        if (Constants.listServer != null) {
            for (int i = 0; i < Constants.listServer.size(); i++) {
                if (gid.equals(Constants.listServer.get(i).getDevno())) {
                    dinfo = Constants.listServer.get(i);
                    break;
                }
            }
            owner = dinfo.getOwnerflag();

            presenter = new Device433Presenter(this, this);

                // Only an owner flag of exactly "1" shows the add button in the title bar and
                // allows ticking rows for association.
                if (dinfo != null && dinfo.getOwnerflag()!=null&&dinfo.getOwnerflag().equals("1")) {
                isowner = true;
                titlebar.setRightIncon(R.drawable.add433icon);
                titlebar.setTitleBarClickListener(new TitleBarHandler() {

                    @Override
                    public void ClickRight() {
                        // Adding is refused once 30 sensors are listed; with 29 listed the add
                        // screen still opens.
                        if (mData != null && mData.size() >= 30) {
                            showToast(R.string.device433limt);
                        } else {

                            if (status <= 0) {
                                showToast(R.string.status_zero);
                            } else {
                                Intent intent = new Intent(DeviceList433Activity.this, DeviceList433TypeActivity.class);
                                intent.putExtra("gid", gid);
                                intent.putExtra("mData", mData);
                                startActivity(intent);
                            }

                        }
                    }

                    @Override
                    public void ClickLeft() {
                        finish();
                    }

                });
            }
            fresh = (ProgressBar) findViewById(R.id.fresh);
            fresh.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    reflashdata();
                }
            });
            LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The list view comes from a separate layout and is detached from its inflated parent
            // before being added here, because a view that still has a parent cannot be added to
            // another container.
            mListView = (SwipeMenuListView) inflater
                    .inflate(R.layout.layout_listview, null).findViewById(R.id.listView);
            ViewGroup vg = (ViewGroup) findViewById(R.id.test);
            ViewGroup viewGroup = (ViewGroup) mListView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mListView);
            }
            // 把ListView加入到容器中
            vg.addView(mListView);
            initswipelistview();

            findViewById(R.id.test).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }


                    });
        }
    }

    /**
     * Falls back to the "_gid" extra when no gid is given, then returns the first entry of
     * Constants.listServer whose devno equals the gid exactly, or null if no entry matches or the
     * list is absent.
     */
    private DeviceInfo getDeviceInfoByGid(String gid) {
        if (gid == null) {
            gid = getIntent().getStringExtra("_gid");
            if (gid == null) {
                return null;
            }
        }
        if (Constants.listServer != null) {
            for (int i = 0; i < Constants.listServer.size(); i++) {
                if (gid.equals(Constants.listServer.get(i).getDevno())){
                    return Constants.listServer.get(i);
                }
            }
            return null;
        }
        return null;
    }

    private void initui() {

    }

    /**
     * Switches the refresh progress bar to its spinning drawable; stoptFresh switches it back to
     * the static one.
     */
    public void startFresh() {
        fresh.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.progressbar_circle_1));
        fresh.setProgressDrawable(getResources().getDrawable(
                R.drawable.progressbar_circle_1));
    }

    public void stoptFresh() {
        fresh.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.circular143));
        fresh.setProgressDrawable(getResources().getDrawable(
                R.drawable.circular143));

    }


    /**
     * Fetches the sensor list for this gateway in the background and, once the reply arrives,
     * either rebuilds the list or, while toDel is set, connects to the gateway to push the new
     * list.
     */
    private void reflashdata() {
        startFresh();
        DialogUtil.instance().showLoadingDialog(this, "");
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {

                String result = HttpUtil.getInstance().post(params[0], params[1]);
                // Kept in a field so the channel callback can send this same reply to the gateway.
                strjson = result;
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                stoptFresh();

                String jsonStr = JsonGenerator.getInstance().getArrayString(result, "slist");
                String jsonStr2 = JsonGenerator.getInstance().getArrayString(result, "actlist");

                // A missing slist, or one that is literally "null", is treated as an empty array
                // so the list comes out empty rather than failing.
                if (jsonStr == null || jsonStr.toLowerCase().equals("null")) {
                    jsonStr = "[]";
                }

                // All three lists are emptied before the toDel check, so during a delete push they
                // stay empty until a later refresh fills them.
                isTrigger = false;
                mData.clear();
                mReData.clear();
                mTriggerList.clear();

                // After a confirmed delete the list is not rebuilt here; the loading dialog stays
                // open until a channel reply sends message 1.
                if (toDel) {
                    connectTo(gid, dinfo.getDevuser(), dinfo.getDevpwd());
                } else {
                    gwCount = 0;
                    try {
                        JSONArray array = null;
                        JSONArray array2 = null;//关联模块
                        if (!TextUtils.isEmpty(jsonStr)) {
                            array = new JSONArray(jsonStr);
                        }
                        if (!TextUtils.isEmpty(jsonStr2)) {
                            array2 = new JSONArray(jsonStr2);
                        }

                        Log.i("", "length = " + array.length());
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = (JSONObject) array.opt(i);
                                mData.add(obj.toString());
                                // Each row goes into mData; rows with tcode 0x0a or 0x0b also go
                                // into mReData, and 0x0c rows only add to gwCount. Example: tcodes
                                // 0x0a, 0x0c, 0x01 give mData 3, mReData 1, gwCount 1.
                                String tcode = obj.optString("tcode");
                                if (tcode.equals("0x0a") || tcode.equals("0x0b")) {
                                    mReData.add(obj.toString());
                                }
                                // 网关设备(tcode:0x0c)计数
                                if (tcode.equals("0x0c")) {
                                    gwCount++;
                                }
                            }
                        }
                        Gson gson = new Gson();
                        if (array2 != null && array2.length() > 0) {
                            for (int i = 0; i < array2.length(); i++) {
                                JSONObject obj = (JSONObject) array2.opt(i);
                                // Each actlist entry is mapped onto a TriggerInfo by Gson from its
                                // JSON text.
                                TriggerInfo triggerInfo = gson.fromJson(obj.toString(), TriggerInfo.class);
                                mTriggerList.add(triggerInfo);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (mData != null) {
                        // A new adapter is built on each refresh and starts with owner controls
                        // off, so any pending association selection is dropped.
                        mAdapterOld = new SceneAdapter(DeviceList433Activity.this, mData);
                        mAdapterOld.setIsowner(false);
                        if (mAdapterOld != null) {
                            addHeadView(mData.size());
                            mListView.setAdapter(mAdapterOld);
                            mAdapterOld.notifyDataSetChanged();
                        }
                    }

                    if (mAdapterOld != null) {
                        mAdapterOld.notifyDataSetChanged();
                    }

                    DialogUtil.dismissDialog();
                }
            }

        }.execute(url, postChar);
    }

    /**
     * Shows the header with the sensor count and sets up the association toggle. The header text
     * and icon are hidden for non-owners, for an empty list, and when every row is either
     * 0x0a/0x0b or a gateway: with 3 rows, 2 in mReData and 1 gateway, 3 equals 2 + 1 and the
     * header is hidden.
     */
    private void addHeadView(int size) {
        findViewById(R.id.headview).setVisibility(View.VISIBLE);
        tvhead = (TextView) findViewById(R.id.tv_433_head);
        findViewById(R.id.fresh).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        reflashdata();
                    }
                });
        ImageView img_head = (ImageView) findViewById(R.id.img_head);
        if (!isowner) {
            tvhead.setVisibility(View.GONE);
            img_head.setVisibility(View.GONE);
        }
        if (mData.size() == 0) {
            tvhead.setVisibility(View.GONE);
            img_head.setVisibility(View.GONE);
        } else if (mData.size() == mReData.size() + gwCount) {
            tvhead.setVisibility(View.GONE);
            img_head.setVisibility(View.GONE);
        }
        tvhead.setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // First tap: switches the header text and lets the adapter show owner
                        // controls so rows can be ticked.
                        if (!isTrigger) {
                            tvhead.setText(R.string.modify_association_433);
                            isTrigger = true;
                            mAdapterOld.setIsowner(isowner);
                            mAdapterOld.notifyDataSetChanged();
                        } else {
                            // Second tap: joins the ticked rows into a JSON array. With rows 0 and
                            // 2 ticked this gives "[row0,row2]" once the trailing comma is
                            // dropped; with none ticked it stays "[]".
                            StringBuilder setlblist = new StringBuilder();
                            setlblist.append("[");
                            boolean[] lb433 = mAdapterOld.getLB433();
                            for (int i = 0; i < mData.size(); i++) {
                                if (lb433[i]) {
                                    setlblist.append(mData.get(i));
                                    setlblist.append(",");
                                }
                            }
                            String strsetlblist = "[]";
                            if (setlblist.toString().contains(",")) {
                                strsetlblist = setlblist.toString().substring(0, setlblist.length() - 1) + "]";
                            }
                            // Removes every backslash from the payload before it goes to the
                            // presenter; the regex "\\\\" matches one literal backslash.
                            strsetlblist = strsetlblist.replaceAll("\\\\", "");
                            presenter.set433LeftBehind(gid, strsetlblist);
                        }
                    }
                });
        TextView tvCount = (TextView) findViewById(R.id.tv_433_count);
        tvCount.setText(getString(R.string.number) + ":" + size);
    }

    @Override
    public void onSearchFinish() {
        handler.sendEmptyMessage(REFRESH);
    }


    @Override
    public void onSearched(String gid, String ip) {
        list1.add(gid);

    }

    @Override
    public void onSearched2(String gid, String ip) {
        list1.add(gid);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Closes any open gateway channel before the activity goes away.
        stop();
        super.onDestroy();
    }

    private void updateStatus() {
        handler.sendEmptyMessage(7);
    }

    /**
     * Returns the device name of the first server entry whose devno matches gid ignoring case, or
     * gid itself when nothing matches or the list is absent.
     */
    public String getgidname(String gid) {
        if (Constants.listServer != null) {
            int n = Constants.listServer.size();
            for (int i = 0; i < n; i++) {
                if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {
                    gid = Constants.listServer.get(i).getDevname();
                    break;
                }
            }
        }
        return gid;
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh:// 刷新

                list1.clear();
                list.clear();
                updateStatus();
                handler.sendEmptyMessage(7);
                count = 0;
                handler.sendEmptyMessage(RESEARCH);
                // The searching dialog is closed after 3 seconds whether or not the search has
                // finished.
                DialogUtil.instance().showLoadingDialog(this, R.string.searching);
                DialogUtil.instance().showDialog();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        DialogUtil.dismissDialog();
                    }
                }, 3 * 1000);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume once the list is set up, so changes made on the add and edit
        // screens show up.
        if (mListView != null) {
            reflashdata();
        }

    }

    /**
     * Sets up the swipe menu (one delete button), the swipe-start tracking and the row taps that
     * open the edit screen.
     */
    public void initswipelistview() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        DeviceList433Activity.this);
                // set item background
                deleteItem.setBackground(R.color.ednet_red2);
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // set item width
                deleteItem.setWidth(dp2px(80));
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        mListView.setMenuCreator(creator);


        //设置监听事件
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only index 0 exists, since the creator adds one item; the other cases are never
                // reached.
                switch (index) {
                    case 0:
                        if (Constants.listServer.isEmpty()) {
                        } else {

                            // Deleting needs a status above 0 and a logged-in user, and only the
                            // owner (owner equal to "1") gets the confirmation dialog.
                            if (status <= 0) {
                                showToast(R.string.status_zero);
                            } else {
                                if (GlnkApplication.HAS_LOGIN) {
                                    String _433jsonValue = mData.get(position);
                                    JSONObject json = JsonGenerator.castStringToJson(_433jsonValue);
                                    String senid = json.optString("senid");
                                    boolean isOpen = "1".equalsIgnoreCase(json.optString("pushflag"));
                                    senid = json.optString("senid");
                                    String name = json.optString("senname");
                                    String vendorName = json.optString("comname");
                                    String addressCode = json.optString("acode");
                                    String typeCode = json.optString("tcode");
                                    String pushflag = isOpen ? "1" : "0";
                                    // 保存删除前的数据，用于回滚
                                    rollbackDelValues[0] = Constants.USER_NAME;
                                    rollbackDelValues[1] = gid;
                                    rollbackDelValues[2] = vendorName;
                                    rollbackDelValues[3] = addressCode;
                                    rollbackDelValues[4] = typeCode;
                                    rollbackDelValues[5] = name;
                                    rollbackDelValues[6] = pushflag;
                                    if ("1".equals(owner)) {
                                        showCustomDialog(null, getResources().getString(R.string.dialog_delete_device), DeviceList433Activity.this,senid);
                                    } else {
                                        Toast.makeText(DeviceList433Activity.this, getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        break;

                    case 1:
                        break;
                    case 2:
                        break;

                    case 3:
                        break;
                    case 4:
                        break;

                    case 5:
                        break;
                    case 6:
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {

                // Records the row position at the start of each swipe.
                whichgid = position;
            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        mListView.setOnItemClickListener(
                new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Opens the edit screen for the tapped row and passes it only the triggers
                        // whose outacode equals the row's acode, plus the total trigger count.
                        // Example: 3 triggers, one with outacode equal to the row's acode, gives
                        // an actlist of 1 and a listcount of 3.
                        String value = mData.get(position);

                        Intent intent = new Intent(DeviceList433Activity.this,
                                DeviceEdit433Activity.class);
                        intent.putExtra("gid", gid);
                        intent.putExtra("json_value433", value);
                        intent.putExtra("reslist", mReData);
                        ArrayList<TriggerInfo> infos = new ArrayList<>();
                        try {
                            String acode = new JSONObject(value).optString("acode");
                            for (TriggerInfo triggerInfo : mTriggerList) {
                                if (triggerInfo.getOutacode().equals(acode)) {
                                    infos.add(triggerInfo);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("actlist", infos);
                        intent.putExtra("listcount", mTriggerList.size());
                        startActivity(intent);
                    }
                });

    }

    /**
     * Converts dp to pixels with the screen density; at density 2.0, 80 dp gives 160 px.
     */
    private int dp2px(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                displayMetrics);
    }

    /**
     * Shows the delete confirmation; the title view is shown only when a title is given, and
     * tapping outside does not close the dialog, so the user must pick yes or no.
     */
    public void showCustomDialog(String title, String msg, Activity activity, final String senid) {
        final View view = View.inflate(activity, R.layout.custom2_dialog, null);
        TextView textview = (TextView) view.findViewById(R.id.textview);
        textview.setText(msg);
        if (title != null) {
            TextView tv = (TextView) view.findViewById(R.id.title);
            tv.setText(title);
            view.findViewById(R.id.title).setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        mCustomDialog = new Dialog(activity, R.style.custom2dialog);
        mCustomDialog.setContentView(view);
        mCustomDialog.setCanceledOnTouchOutside(false);
        mCustomDialog.show();

        View yes = view.findViewById(R.id.yes);
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request starts before the dialog closes; the dialog plays no further
                // part in the result.
                toDel(senid);
                mCustomDialog.dismiss();
            }
        });
        View no = view.findViewById(R.id.no);
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });
    }

    public void dismissCustomDialog() {
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
        }
    }


    /**
     * Asks the server to delete one sensor, then routes the outcome: code "1" leads to the gateway
     * push for the owner, code "5" stays silent, and any other code shows a toast and closes the
     * loading dialog.
     */
    private void toDel(String senid) {
        nowAction = "toDel";
        handler.sendEmptyMessage(0);
        final String[] keys1 = new String[]{"gwdevno", "ua","senid"};
        final String[] values1 = new String[]{gid, Constants.USER_NAME,senid};
        JSONObject json1 = JsonGenerator.getInstance().create(keys1, values1);
        String postChar = new String(JsonGenerator.encode_decode.encode(json1.toString()
                .trim()));
        String url = Constants.ServerURL + "/sen_devdel.php";

        final Activity activity = this;

        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = HttpUtil.getInstance().post(params[0], params[1]);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                MessageInfo info = JsonGenerator.getInstance().device_edit_response(result);
                boolean succuess = false;
                switch (info.getErrCode()) {
                    case "1":
                        succuess = true;
                        // For the owner the delete is not final yet: toDel makes the refresh
                        // connect to the gateway, and message 7 ends the attempt with a rollback
                        // unless a channel callback removes it within 10 seconds.
                        if (owner != null && owner.equals("1")) {
                            toDel = true;
                            nowAction = "toDel";
                            handler.sendEmptyMessageDelayed(7, 10000);
                            reflashdata();
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                        break;
                    case "2":

                        Toast.makeText(activity, R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case "4":
                        Toast.makeText(activity, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
                        break;
                    case "5":
                        break;
                    case "6":
                        Toast.makeText(activity, R.string.already_add, Toast.LENGTH_SHORT).show();
                        break;
                    case "7":
                        Toast.makeText(activity, R.string.notgateway, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(activity, R.string.delete_device_fail_other, Toast.LENGTH_SHORT).show();
                        break;
                }
                if (!succuess) {
                    handler.sendEmptyMessage(1);
                }
            }
        }.execute(url, postChar);
    }

    /**
     * Opens a fresh channel to the gateway with the device user and password; any earlier channel
     * is stopped first, so only one is active at a time.
     */
    private void connectTo(String gid, String user, String passwd) {
        DialogUtil.instance().showLoadingDialog(this, "");
        System.out.println("connect: " + gid);
        stop();
        settingSource = new MySettingDataSource();
        settingChannel = new GlnkChannel(settingSource);
        settingChannel.setMetaData(gid, user, passwd, 0, 3, 0);

        // The channel is started after its metadata is set and mode changes are turned off.
        settingChannel.setModeChangeable(false);
        settingChannel.start();
    }

    /**
     * Stops and releases the channel and clears the field, so calling it again, or before any
     * connection, does nothing.
     */
    private void stop() {
        if (settingChannel != null) {
            settingChannel.stop();
            settingChannel.release();
            settingChannel = null;
        }
    }

    /**
     * Receives the channel events for the delete push: authorization sends the list, the device
     * reply decides between success and rollback, and a disconnection forces the timeout path.
     */
    class MySettingDataSource extends DataSourceListener2 {

        /**
         * Message code used when sending the list to the gateway.
         */
        static final int TLV_T_CODE_REQ = 1016;

        @Override
        public void onConnecting() {
            System.out.println("onConnecting");
        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            System.out.println("\nonConnected:\n mode: " + mode + ", ip: " + ip + ", port: " + port);
        }

        @Override
        public void onModeChanged(int mode, String ip, int port) {
            System.out.println("\nonModeChanged:\n mode: " + mode + ", ip: " + ip + ", port: " + port);
        }

        @Override
        public void onDisconnected(int errcode) {
            // A lost connection marks the gateway as not ready and replaces any pending timeout
            // with an immediate one, which triggers the rollback.
            status = 0;
            System.out.println("\nonDisconnected (" + errcode + ")");
            handler.removeMessages(7);
            handler.sendEmptyMessage(7);
        }

        @Override
        public void onReConnecting() {

        }

        @Override
        public void onAuthorized(int result) {
            authorized = result;
            // The timeout is cancelled on any authorization result; the list is sent only when the
            // result is 1.
            handler.removeMessages(7);
            System.out.println("\nonAuthorized: " + result);
            if (result == 1) {
                // The raw list reply is sent with a trailing NUL byte appended.
                settingChannel.sendData(TLV_T_CODE_REQ, (strjson + "\0").getBytes());
            }
        }

        @Override
        public void onDataRate(int bytesPersecond) {

        }

        @Override
        public void onIOCtrl(int type, byte[] data) {
            // Any reply closes the loading dialog before it is checked.
            handler.sendEmptyMessage(1);
            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.LITTLE_ENDIAN);

            // Reads the first two bytes as a little-endian short, so bytes 01 00 give 1; the data
            // must hold at least two bytes or getShort throws BufferUnderflowException.
            short rs = bb.getShort();

            System.out.println("\nonIOCtrl, type:" + type + ":::::rs:" + rs);

            // Only a reply of type 1017 whose value is 1 counts as success; anything else goes to
            // message 4 and a rollback.
            if (type == 1017 && rs == 1) {
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(4);
            }
        }

        @Override
        public void onIOCtrlByManu(byte[] data) {

        }

        @Override
        public void onPermision(int result) {

        }

        public void onRecvDevRecVersion(int devType, int version) {

        }

    }
    /**
     * True from a server-side delete by the owner until the gateway outcome is handled; while set,
     * reflashdata connects instead of rebuilding the list, and messages 3 and 7 clear it.
     */
    private boolean toDel;
    @Override
    public void onAcivityResult(Object[] result){
        // The first element is unboxed as an int, so it must be an Integer; only 0 is handled.
        int resultint = (int) result[0];
        switch (resultint) {
            case 0:
                // Rebuilds the default list request, refreshes, and leaves association mode with
                // the header text reset.
                String[] keys2 = new String[] { "gwdevno","ua"};
                String[] values2 = new String[] {gid,Constants.USER_NAME };
                JSONObject json2 = JsonGenerator.getInstance().create(keys2, values2);
                postChar = new String(JsonGenerator.encode_decode.encode(json2.toString()
                        .trim()));
                url = Constants.ServerURL + "/sen_info_lbs2.php";
                reflashdata();
                tvhead.setText(getString(R.string.association_433));
                isTrigger = false;
                break;
            default:
                break;
        }
    }

    /**
     * Only a delete is undone, by re-adding the saved sensor; any other nowAction does nothing
     * here.
     */
    private void rollbackOperation() {
        if (nowAction.equals("toDel")) {
            toAdd();
        }
    }

    /**
     * Re-creates the deleted sensor from rollbackDelKeys and rollbackDelValues. nowAction becomes
     * "toAdd", so the handler's delete and edit toasts no longer show for this request; success
     * refreshes the list, and any failure shows a toast and then message 6.
     */
    public void toAdd() {
        nowAction = "toAdd";
        handler.sendEmptyMessage(0);
        JSONObject json = JsonGenerator.getInstance().create(rollbackDelKeys, rollbackDelValues);
        String postChar = new String(JsonGenerator.encode_decode.encode(json.toString()
                .trim()));
        String url = Constants.ServerURL + "/sen_devadd.php";

        final Activity activity = this;

        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = HttpUtil.getInstance().post(params[0], params[1]);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                MessageInfo info = JsonGenerator.getInstance().device_edit_response(result);
                boolean succuess = false;
                switch (info.getErrCode()) {
                    case "1":
                        succuess = true;
                        reflashdata();
                        break;
                    case "2":
                        Toast.makeText(activity, R.string.add_device_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case "4":
                        Toast.makeText(activity, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
                        break;
                    case "6":
                        Toast.makeText(activity, R.string.already_add, Toast.LENGTH_SHORT).show();
                        break;
                    case "7":
                        Toast.makeText(activity, R.string.notgateway, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(activity, R.string.add_device_fail_other, Toast.LENGTH_SHORT).show();
                        break;
                }
                if (!succuess) {
                    handler.sendEmptyMessage(6);
                }
            }
        }.execute(url, postChar);
    }


}
