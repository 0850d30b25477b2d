/*
 * Shows a titled illustration page. Its next button opens DeviceAddApActivity and then records
 * this screen with ReturnMainPage.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritevo.anycam.R;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.views.TitleBarView;

public class DeviceAPIllustrationActivity extends Activity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_ap_illustration);
        findViewById(R.id.next_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(DeviceAPIllustrationActivity.this, DeviceAddApActivity.class));
                // Recorded after the next screen starts, the same way the device-add chooser
                // records itself before moving on.
                ReturnMainPage.getInstance().addActivity(DeviceAPIllustrationActivity.this);
            }
        });

        TitleBarView title = (TitleBarView) findViewById(R.id.titlebar);
        title.setTitle(getString(R.string.ap_illustration));
    }

}
