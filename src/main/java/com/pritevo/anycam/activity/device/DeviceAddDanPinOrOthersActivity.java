/*
 * Entry screen for adding a device, offering two setup routes. The ap_smart_item_ap item opens
 * DeviceAddDanPinApActivity, which joins the device's "IoT-" hotspot and sends credentials over
 * UDP. The others_bt button opens DeviceAddSmartWifiActivity.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritevo.anycam.R;
import com.pritevo.anycam.views.TitleBarView;

public class DeviceAddDanPinOrOthersActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_danpinorothers);
        initView();
    }

    /**
     * Each route starts a new activity without finishing this one, so Back returns here.
     */
    private void initView() {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle(getString(R.string.title_adddevice));
        findViewById(R.id.ap_smart_item_ap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DeviceAddDanPinOrOthersActivity.this, DeviceAddDanPinApActivity.class));
            }
        });
        findViewById(R.id.others_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DeviceAddDanPinOrOthersActivity.this, DeviceAddSmartWifiActivity.class));
            }
        });

    }
}
