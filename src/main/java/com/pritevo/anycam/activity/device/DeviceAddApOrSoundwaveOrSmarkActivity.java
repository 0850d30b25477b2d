/*
 * Offers three ways to put a device on the network: AP mode, sound wave, and a third button that
 * opens ResetDeviceActivity. The AP and sound wave choices need Wi-Fi enabled and a non-empty
 * connected SSID; otherwise a toast is shown and nothing opens. Before each navigation the screen
 * registers itself with ReturnMainPage, and the title-bar back button finishes it.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.WifiAdmin;
import com.pritevo.anycam.views.TitleBarView;

/*选择连接方式*/
public class DeviceAddApOrSoundwaveOrSmarkActivity extends BaseActivity {
    private Button ap_BT;
    private Button soundwave_BT;
    private Button smark_BT;
    private TitleBarView titlebar;
    private WifiAdmin wifiAdmin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_ap_or_sv_or_smark);
        initView();
    }

    @Override
    protected void initListener() {

    }

    /**
     * Wires the three buttons and the title bar; it is called from onCreate after setContentView,
     * since the views are looked up by id in that layout.
     */
    public void initView() {
        ap_BT = (Button) findViewById(R.id.ap_bt);
        soundwave_BT = (Button) findViewById(R.id.sound_wave_bt);
        smark_BT = (Button) findViewById(R.id.smark_bt);
        ap_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new WifiAdmin is made on each click, so the Wi-Fi state and SSID are read at
                // click time.
                wifiAdmin = new WifiAdmin(DeviceAddApOrSoundwaveOrSmarkActivity.this);
                String isConnectedSSID = wifiAdmin.getSSID();
                if (!wifiAdmin.isWifiEnabled() || TextUtils.isEmpty(isConnectedSSID)) { //没有打开Wifi功能或未连接Wifi
                    showToast(R.string.wifi_no_open);
                } else {
                    startActivity(new Intent(DeviceAddApOrSoundwaveOrSmarkActivity.this, DeviceAPIllustrationActivity.class));
                    // Added to ReturnMainPage only when the next screen has actually been started.
                    ReturnMainPage.getInstance().addActivity(DeviceAddApOrSoundwaveOrSmarkActivity.this);
                }
            }
        });
        soundwave_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiAdmin = new WifiAdmin(DeviceAddApOrSoundwaveOrSmarkActivity.this);
                String isConnectedSSID = wifiAdmin.getSSID();
                if (!wifiAdmin.isWifiEnabled() || TextUtils.isEmpty(isConnectedSSID)) { //没有打开Wifi功能或未连接Wifi
                    showToast(R.string.wifi_no_open);
                } else {
                    startActivity(new Intent(DeviceAddApOrSoundwaveOrSmarkActivity.this, DeviceAddSoundWaveActivity.class));
                    ReturnMainPage.getInstance().addActivity(DeviceAddApOrSoundwaveOrSmarkActivity.this);
                }
            }
        });
        // Unlike the other two options, this one opens its screen without any Wi-Fi check.
        smark_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DeviceAddApOrSoundwaveOrSmarkActivity.this, ResetDeviceActivity.class));
                ReturnMainPage.getInstance().addActivity(DeviceAddApOrSoundwaveOrSmarkActivity.this);
            }
        });
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.setnet);
        titlebar.setTitleBarClickListener(new TitleBarHandler() {
            @Override
            public void ClickRight() {

            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
