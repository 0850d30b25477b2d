/*
 * Lets the user pick and pay for a cloud recording plan for one device, whose id arrives as the
 * "gid" intent extra. onCreate hides the plan area, binds the views and starts getCloudCombos,
 * which posts an RC4-encrypted, Base64-encoded request and parses the reply into CloudCombo
 * objects, each carrying CloudRentInfo price options. initCloudCombosInfo then shows the area,
 * splits the combos into a 7*24 storage grid and a 30*24 push grid, and picks a default option.
 * Selecting an option or changing the quantity updates shared fields (price, rent type, ids),
 * which the checkout button passes to PaySelectActivity, while the server code kept in mRe decides
 * whether the order is a first purchase or a renewal.
 */
package com.pritevo.anycam.activity.cloudrecord;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.wxapi.PaySelectActivity;
import com.stripe.example.dialog.ErrorDialogFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudRecordFormActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CloudRecordFormActivity.class.getSimpleName();
    private String gid;//device id
    private String dname = "";
    /**
     * Read in onCreate from the "status" preferences under the device id, defaulting to -1 when no
     * entry exists.
     */
    int status = -1;
    /**
     * Unit price of the selected rent option, parsed from its rent text; updatePayNum multiplies
     * it by the quantity.
     */
    private float mSinglePrice = 0.0f;
    /**
     * Rent type of the selected option; the + button caps the quantity at 30 for "1", 11 for "2"
     * and 3 for "3", and leaves any other value uncapped.
     */
    private String renttype = "1";
    private EditText mEdtBuyNum;//need to renew num
    private TextView mTxtPayNum;//need to pay money

    private GridView gridViewStorage;
    private GridView gridViewPush;
    private ArrayList<CloudCombo> cloudCombos;
    RadioGroup radioGroup;

    /**
     * Set to storageridDay or storageridPush depending on which grid holds the current selection,
     * and sent to checkout as "storagerid".
     */
    private String selectedStoragerid = "1";// storager id
    private String storageridPush = "1";// storagerid of the push combo
    private String storageridDay = "1";// storagerid of the day storage combo
    /**
     * Rid of the selected CloudRentInfo, sent to checkout as "rentrid".
     */
    private String renrid = "1";// rent id of the selected item
    /**
     * Taken from the "flag" extra, then overridden at checkout when mRe is "7", "8" or "9".
     */
    private String orderFlag = "1";//1:first open 2:renew
    /**
     * Shown by the storage and alarm help buttons; replaced with the matching combo descriptions
     * once combos load.
     */
    private String storageDescrip = "test";
    private String pushDescripString = "test";

    /**
     * Last "re" code from the server; it stays "-1" until a reply is parsed, and that value leaves
     * orderFlag untouched at checkout.
     */
    private String mRe = "-1";

    @Override
    protected void initListener() {
        findViewById(R.id.id_btn_car_form).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloudrecord_form);
        gid = getIntent().getStringExtra("gid");
        // The plan area and quantity bar stay hidden until initCloudCombosInfo has data to show.
        findViewById(R.id.scrl_view).setVisibility(View.GONE);
        findViewById(R.id.ll_count_action).setVisibility(View.GONE);

        // The request starts before the views below are bound; its callback reads the grids and
        // mTxtPayNum, so it depends on onCreate having finished first.
        getCloudCombos();

        orderFlag = getIntent().getStringExtra("flag");
        if (orderFlag == null) {
            orderFlag = "1";
        }

        final SharedPreferences preferences = this.getApplicationContext().getSharedPreferences("status", Context.MODE_APPEND);
        status = preferences.getInt(gid, -1);
        if (Constants.listServer == null) {
            dname = "";
        } else {
            // There is no break, so if several servers share this device number the last one's
            // name wins; gid must be non-null here because equals is called on it.
            for (int i = 0; i < Constants.listServer.size(); i++) {
                if (gid.equals(Constants.listServer.get(i).getDevno())) {
                    dname = Constants.listServer.get(i).getDevname();
                }

            }
        }
            // An empty or blank name falls back to showing the raw device id as the title.
            if (dname.trim().length() < 1) {
                ((TitleBarView) findViewById(R.id.titlebar)).setTitle(gid);
            } else {
                ((TitleBarView) findViewById(R.id.titlebar)).setTitle(dname);
            }
            findViewById(R.id.id_btn_car_form).setOnClickListener(this);
            findViewById(R.id.btn_add_num).setOnClickListener(this);
            findViewById(R.id.btn_des_num).setOnClickListener(this);
            findViewById(R.id.btn_about_alarm_combo).setOnClickListener(this);
            findViewById(R.id.btn_about_storage_combo).setOnClickListener(this);

            mEdtBuyNum = (EditText) findViewById(R.id.txt_num);
            mTxtPayNum = (TextView) findViewById(R.id.txt_pay_sum);

            gridViewStorage = (GridView) findViewById(R.id.grid_order_storage);
            gridViewPush = (GridView) findViewById(R.id.grid_order_push);
            // Quantity starts at 1, the lowest value the - button allows.
            mEdtBuyNum.setText("1");
    }

    /**
     * Runs once combos are parsed: shows the hidden views, sorts rent options into the two grids,
     * picks a default option and installs the grid click handlers.
     */
    private void initCloudCombosInfo() {
        findViewById(R.id.scrl_view).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_count_action).setVisibility(View.VISIBLE);
        try {
            ArrayList<CloudRentInfo> storages = new ArrayList<>();
            ArrayList<CloudRentInfo> pushs = new ArrayList<>();
            // An empty list shows the error dialog and returns, leaving the grid click handlers
            // below uninstalled.
            if (cloudCombos.isEmpty()) {
                Log.d(TAG, "cloud combos is empty");
                showNetworkError();
                return;
            }
            int N = cloudCombos.size();
            // A single combo whose rid is the literal "xxx" sends the user to the free trial
            // screen instead of this form.
            if (N == 1 && cloudCombos.get(0).getRid().equals("xxx")) {
                goToFreeStorageView();
                return;
            }

            String oldRentId = getIntent().getStringExtra("rentid");
            for (int i = 0; i < N; ++i) {
                CloudCombo combo = cloudCombos.get(i);
                // Combos are matched by substring of targettype, and any combo with neither "7*24"
                // nor "30*24" is dropped. If several combos match the same kind, their options are
                // merged into one grid but the rid and description come from the last one.
                if (combo.getTargettype().contains("7*24")) {
                    TextView textView = (TextView) findViewById(R.id.txt_serial_storage_combo_title);
                    textView.setText(combo.getTargettype());
                    storages.addAll(combo.getRentInfos());
                    storageridDay = combo.getRid();
                    storageDescrip = combo.getDescription();
                } else if (combo.getTargettype().contains("30*24")) {
                    TextView textView = (TextView) findViewById(R.id.txt_serial_alarm_combo_title);
                    textView.setText(combo.getTargettype());
                    pushs.addAll(combo.getRentInfos());
                    storageridPush = combo.getRid();
                    pushDescripString = combo.getDescription();
                }
            }
            OrderAdapter adapterStorage = new OrderAdapter(this, oldRentId, storages);
            gridViewStorage.setAdapter(adapterStorage);
            OrderAdapter adapterPush = new OrderAdapter(this, oldRentId, pushs);
            gridViewPush.setAdapter(adapterPush);

            // Default choice is the first storage option priced exactly "0.00", else the first
            // storage option. If push options exist, a push option priced "0.00" replaces that
            // choice; otherwise the storage choice stands, because info is already set. With no
            // storage options, push options are not considered and info stays null, leaving the
            // price at 0.0.
            CloudRentInfo info = null;
            if (!storages.isEmpty()) {
                for (int i = 0; i < storages.size(); ++i) {
                    if (storages.get(i).getRent().equals("0.00")) {
                        info = storages.get(i);
                        selectedStoragerid = storageridDay;
                        adapterStorage.seletedPosition(i);
                        break;
                    }
                }
                if (info == null) {
                    info = storages.get(0);
                    selectedStoragerid = storageridDay;
                    adapterStorage.seletedPosition(0);
                }
                if (!pushs.isEmpty()) {
                    for (int i = 0; i < pushs.size(); ++i) {
                        if (pushs.get(i).getRent().equals("0.00")) {
                            info = pushs.get(i);
                            selectedStoragerid = storageridPush;
                            adapterPush.seletedPosition(i);
                            break;
                        }
                    }
                    if (info == null) {
                        info = pushs.get(0);
                        selectedStoragerid = storageridPush;
                        adapterPush.seletedPosition(0);
                    }
                } else {
                    // A kind of combo with no options makes its help button visible.
                    findViewById(R.id.btn_about_alarm_combo).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.btn_about_storage_combo).setVisibility(View.VISIBLE);
            }
            // Repeats the push check for the case with no storage options, which skipped the
            // branch above.
            if (pushs.isEmpty()) {
                findViewById(R.id.btn_about_alarm_combo).setVisibility(View.VISIBLE);
            }
            if (info != null) {
                // Float.parseFloat throws on rent text that is not a number; the catch below then
                // skips the rest of this block, but the selection code after it still runs.
                mSinglePrice = Float.parseFloat(info.getRent());
                renttype = info.getRenttype();
                renrid = info.getRid();
            }
            adapterStorage.notifyDataSetChanged();
            adapterPush.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the "rentid" extra equals the push or storage combo rid, that grid gets the
        // highlight drawable and the total shows its first option's rent text, not multiplied by
        // the quantity. With no extra, the first storage option's rent is shown if there is one,
        // e.g. "9.99" displays as "$9.99".
        String oldRentId = getIntent().getStringExtra("rentid");
        if (oldRentId != null) {
            if (oldRentId.equalsIgnoreCase(storageridPush)) {
                gridViewPush.setSelector(R.drawable.bg_cloud_combo);
                gridViewPush.setSelection(0);
                mTxtPayNum.setText("$"+((CloudRentInfo)gridViewPush.getAdapter().getItem(0)).getRent());
            } else if (oldRentId.equalsIgnoreCase(storageridDay)) {
                gridViewStorage.setSelector(R.drawable.bg_cloud_combo);
                gridViewStorage.setSelection(0);
                mTxtPayNum.setText("$"+((CloudRentInfo)gridViewStorage.getAdapter().getItem(0)).getRent());
            }
        } else if (gridViewStorage.getAdapter().getCount() > 0) {
            gridViewStorage.setSelection(0);
            mTxtPayNum.setText("$" + ((CloudRentInfo) gridViewStorage.getAdapter().getItem(0)).getRent());
        }

        // Each grid click copies the option's price, rent type and rid into the shared fields and
        // clears the other grid's mark with -1, so only one option is marked at a time. The
        // quantity is kept, so switching from a quantity of 20 to a renttype "3" option bills 20
        // until the next + press clamps it to 3.
        gridViewStorage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSinglePrice = Float.parseFloat(((CloudRentInfo) parent.getItemAtPosition(position)).getRent());
                updatePayNum(mSinglePrice);
                selectedStoragerid = storageridDay;
                renrid = ((CloudRentInfo) parent.getItemAtPosition(position)).getRid();
                renttype = ((CloudRentInfo) parent.getItemAtPosition(position)).getRenttype();
                ((OrderAdapter) gridViewStorage.getAdapter()).seletedPosition(position);
                ((OrderAdapter) gridViewPush.getAdapter()).seletedPosition(-1);
            }
        });
        gridViewPush.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSinglePrice = Float.parseFloat(((CloudRentInfo) parent.getItemAtPosition(position)).getRent());
                renttype = ((CloudRentInfo) parent.getItemAtPosition(position)).getRenttype();
                selectedStoragerid = storageridPush;
                renrid = ((CloudRentInfo) parent.getItemAtPosition(position)).getRid();
                updatePayNum(mSinglePrice);
                ((OrderAdapter) gridViewPush.getAdapter()).seletedPosition(position);
                ((OrderAdapter) gridViewStorage.getAdapter()).seletedPosition(-1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_about_storage_combo:
                ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(
                        R.string.label_storage_combo_title, storageDescrip);
                newFragment.show(getSupportFragmentManager(), "help");
                break;
            case R.id.btn_about_alarm_combo:
                ErrorDialogFragment dialogFragment = ErrorDialogFragment.newInstance(
                        R.string.label_alarm_combo_title, pushDescripString);
                dialogFragment.show(getSupportFragmentManager(), "help");
                break;
            // At or above the cap for the current rent type, the field is set to the cap instead
            // of being incremented. For example, with renttype "2" a typed 12 becomes 11, while 10
            // becomes 11 through the increment below. Unparsable text reads as 0, so + turns it
            // into 1.
            case R.id.btn_add_num:
                int num = getBuyNum();
                if (renttype.equals("1")) {
                    if (num >= 30) {
                        mEdtBuyNum.setText(String.valueOf(30));
                        updatePayNum(mSinglePrice);
                        break;
                    }
                } else if (renttype.equals("2")) {
                    if (num >= 11) {
                        mEdtBuyNum.setText(String.valueOf(11));
                        updatePayNum(mSinglePrice);
                        break;
                    }
                } else if (renttype.equals("3")) {
                    if (num >= 3) {
                        mEdtBuyNum.setText(String.valueOf(3));
                        updatePayNum(mSinglePrice);
                        break;
                    }
                }
                num = getBuyNum();
                mEdtBuyNum.setText(String.valueOf(++num));
                updatePayNum(mSinglePrice);
                break;
            // The quantity never goes below 1; at 1, or with text that reads as 0, nothing
            // changes.
            case R.id.btn_des_num:
                num = getBuyNum();
                if (num > 1) {
                    mEdtBuyNum.setText(String.valueOf(--num));
                    updatePayNum(mSinglePrice);
                }
                break;
            // Passes the device id, the chosen rent rid, the storagerid and the unparsed quantity
            // text to PaySelectActivity.
            case R.id.id_btn_car_form:
                Intent intent = new Intent(CloudRecordFormActivity.this, PaySelectActivity.class);
                intent.putExtra("gid", gid);
                intent.putExtra("rentrid", renrid);
                intent.putExtra("storagerid", selectedStoragerid);
                intent.putExtra("renttime", mEdtBuyNum.getText().toString());
                // Code "7" allows only a renewal: when a "rentid" extra exists, the selected
                // storagerid must equal it, otherwise a toast appears and checkout stops. "8" and
                // "9" force a first-time order, and other codes keep the incoming flag.
                if ("7".equals(mRe)) {
                    String oldRentId = getIntent().getStringExtra("rentid");
                    if (oldRentId != null && !selectedStoragerid.equals(oldRentId)) {
                        Toast.makeText(getApplicationContext(), "Only renews allows", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    orderFlag = "2";    //flag: 1first time, 2renew
                } else if ("8".equals(mRe) || "9".equals(mRe)) {
                    //1first time
                    orderFlag = "1";
                }
                intent.putExtra("flag", orderFlag);
                startActivity(intent);
                break;
        }
    }

    /**
     * Formats quantity times unit price to two decimals, e.g. 3 × 2.5 gives "$7.50".
     */
    private void updatePayNum(float single) {
        int num = getBuyNum();
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String result = decimalFormat.format(num * single);
        mTxtPayNum.setText("$" + result);
    }

    /**
     * Returns 0 for empty text, non-digits or a value too large for an int, since parseInt throws
     * NumberFormatException in each case.
     */
    private int getBuyNum() {
        try {
            return Integer.parseInt(mEdtBuyNum.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showNetworkError() {
        ErrorDialogFragment newFragment = ErrorDialogFragment.newInstance(
                R.string.error, "network Error");
        newFragment.show(getSupportFragmentManager(), "error");
    }

    /**
     * finish() removes this form, so going back from the free trial screen does not return here.
     */
    private void goToFreeStorageView() {
        Intent intent = new Intent(CloudRecordFormActivity.this, GetStorageFreeActivity.class);
        intent.putExtra("gid", gid);
        startActivity(intent);
        finish();
    }

    /**
     * Sends wtoken (the current time in milliseconds), ua (the user name) and devno to the cloud
     * record info address, encrypted with RC4 under a fixed key and then Base64-encoded; the reply
     * is decoded the same way in reverse.
     */
    private void getCloudCombos() {
        JSONObject loginInfo = new JSONObject();
        try {
            loginInfo.put("wtoken", System.currentTimeMillis());
            loginInfo.put("ua", Constants.userName);
            loginInfo.put("devno", gid);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpUtil httpUtil = HttpUtil.getInstance();
        // request and response bodies are RC4 encrypted and Base64 encoded
        httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.CLOUD_RECORD_INFO), new String(Base64.encode(RC4Test.RC4(loginInfo.toString().getBytes(), "RC4_KEY_PLACEHOLDER"))), new HttpUtil.IGetHttpResult() {
            @Override
            public void onGetHttpResult(String result) {
                String cloudInfos = new String(RC4Test.RC4(Base64.decode(result.getBytes()), "RC4_KEY_PLACEHOLDER"));
                Log.d(TAG, "cloudInfos = " + cloudInfos);

                try {
                    JSONObject jsonObject = new JSONObject(cloudInfos);
                    String re = jsonObject.optString("re");
                    mRe = re;
                    // Code "6" goes straight to the free trial screen. Any other code stores
                    // strPub as the public key and requires a stoservices array; if that array is
                    // missing, getJSONArray throws and the error dialog appears.
                    if (re.equalsIgnoreCase("6")) {
                        goToFreeStorageView();
                    } else {
                        Constants.publicKey = jsonObject.optString("strPub");
                        JSONArray jsonArray = jsonObject.getJSONArray("stoservices");
                        int n = jsonArray.length();
                        cloudCombos = new ArrayList<>();
                        cloudCombos.ensureCapacity(n);

                        for (int i = 0; i < n; ++i) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            CloudCombo cb = new CloudCombo();
                            cb.setRid(jsonObject2.optString("rid"));
                            cb.setName(jsonObject2.optString("name"));
                            cb.setDmaxSize(jsonObject2.optString("dmaxsize"));
                            cb.setRecordDays(jsonObject2.optString("recorddays"));
                            cb.setDescription(jsonObject2.optString("description"));
                            cb.setTargettype(jsonObject2.optString("targettype"));

                            ArrayList<CloudRentInfo> infoArrayList = new ArrayList<>();
                            try {
                                JSONArray jsonArray2 = jsonObject2.optJSONArray("storents");
                                // A combo without a storents array is skipped and never added,
                                // whereas a failure part-way through its options keeps the combo
                                // with the options read so far.
                                if (jsonArray2 == null) {
                                    continue;
                                }
                                int z = jsonArray2.length();
                                infoArrayList.ensureCapacity(z);
                                for (int j = 0; j < z; ++j) {
                                    JSONObject jsonObject3 = jsonArray2.getJSONObject(j);
                                    CloudRentInfo rentInfo = new CloudRentInfo();
                                    rentInfo.setRid(jsonObject3.optString("rid"));
                                    rentInfo.setName(jsonObject3.optString("name"));
                                    rentInfo.setStoragerid(jsonObject3.optString("storagerid"));
                                    rentInfo.setRent(jsonObject3.optString("rent"));
                                    rentInfo.setRenttype(jsonObject3.optString("renttype"));
                                    rentInfo.setDescription(jsonObject3.optString("description"));
                                    infoArrayList.add(rentInfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            cb.setRentInfos(infoArrayList);
                            cloudCombos.add(cb);
                        }
                        // An empty combo list, e.g. when every combo lacks storents, shows the
                        // network error instead of the form.
                        if (cloudCombos.size() > 0) {
                            initCloudCombosInfo();
                        } else {
                            showNetworkError();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showNetworkError();
                }
            }
        });
    }
}
