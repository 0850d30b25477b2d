/*
 * Offers a free cloud storage trial for the device whose id is the "gid" extra. The activation
 * button submits the request on MyThreadPool, and dealWithGetFreeResult turns the returned code
 * into an index into the result_status string array. The chosen text is shown in a dialog posted
 * back to the UI thread, and confirming it closes the screen.
 */
package com.pritevo.anycam.activity.cloudrecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.views.TitleBarView;

public class GetStorageFreeActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_free_storage);
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.label_free_cloud_title);
        titleBar.setTitleBarClickListener(new TitleBarHandler() {
            @Override
            public void ClickRight() {

            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });
        findViewById(R.id.btn_active_freestorage).setOnClickListener(this);
    }

    /**
     * The request runs on the pool rather than the UI thread; gid is read inside the task from the
     * launching intent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_active_freestorage:
                MyThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String gid = getIntent().getStringExtra("gid");
                        String result = returnCodeResolve.submitFreeTrialCloud(gid);
                        dealWithGetFreeResult(result);
                    }
                });
                break;
        }
    }

    /**
     * A null or blank result picks index 2, and a number outside 0 to array.length - 1 picks index
     * 0. For example, with four messages "1" picks index 1, while "7" or "-3" picks index 0. Text
     * that is not an integer makes Integer.valueOf throw on the pool thread before any dialog is
     * posted.
     */
    private void dealWithGetFreeResult(String result) {
        final String array[] = getResources().getStringArray(R.array.result_status);
        int i = 2;
        if (result != null && result.trim().length() > 0) {
            i = Integer.valueOf(result.trim());
            if (i < 0) {
                i = 0;
            } else if (i > array.length - 1) {
                i = 0;
            }
        }
        final int finalI = i;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResultDialog(array[finalI]);
            }
        });
    }

    private void showResultDialog(String content) {
        // Skips the dialog when the activity is already finishing, e.g. when the user left while
        // the request ran; OK dismisses the dialog and finishes the activity.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.label_free_cloud_title)
                    .setMessage(content)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create()
                    .show();
        }
    }
}
