/*
 * Lets the signed-in user change their head picture, open password reset, or log out. Tapping the
 * profile row opens a chooser that starts either a gallery pick (request 1) or a camera capture
 * (request 2). Both results go to a square crop (request 3). The cropped bitmap is JPEG-encoded,
 * Base64-encoded and uploaded on the thread pool, saved locally and shown here and on the main
 * screen. Logout posts to the server, then clears the stored login, re-registers every known
 * device with the push service, and sends the user back to the welcome screen.
 */
package com.pritevo.anycam.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.model.SensorDeviceModel;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.anycam.utils.savePicture;
import com.pritevo.anycam.views.TitleBarView;
import com.jaldezo.ltpushtwo.main.LTAliPushServices;
import com.jaldezo.ltpushtwo.main.LTCallbackAliPushServicesDelegate;
import com.jaldezo.ltpushtwo.net.BeanCollections;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class AccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag used by the push-service callbacks in logout().
     */
    private String TAG = "AccountActivity";
    TextView tView;
    TitleBarView titleBar;
    ImageView headview;
    /**
     * The most recent cropped picture, kept after request 3 so it can be encoded, saved and shown.
     */
    private Bitmap head;
    /**
     * Message codes the upload path can post to handler; each one becomes a toast in
     * dispatchMessage.
     */
    public static final int UPLOAD_SUC = 7;
    public static final int UPLOAD_FAIL = 8;
    /**
     * Chooser labels, whose order must match the which indices in showDialog: 0 is the gallery and
     * 1 is the camera.
     */
    private String[] items;
    /**
     * Runs on the UI thread; it is passed to the upload call made on a pool thread so that results
     * can be shown as toasts.
     */
    private Handler handler;
    Button logout;//退出登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with ExitApplication.
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_account);
        // Must run after setContentView, because initListener looks up views in the inflated
        // layout and they would not be found before it.
        initListener();
        items = new String[]{getResources().getString(R.string.local_photo),getResources().getString(R.string.take_photo)};
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.title_account);
        handler = new Handler(){

            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what ) {
                    case UPLOAD_SUC:
                        Toast.makeText(getApplicationContext(), R.string.uploadhead_success, Toast.LENGTH_SHORT).show();
                        break;
                    case UPLOAD_FAIL:
                        Toast.makeText(getApplicationContext(), R.string.uploadhead_fail, Toast.LENGTH_SHORT).show();
                        break;
                    // Code 999 is handled like the two upload codes and shows the network failure
                    // toast.
                    case 999:
                        Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

        };
        titleBar.setTitleBarClickListener( new TitleBarHandler() {

            @Override
            public void ClickRight() {
            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });
        String path = Environment.getExternalStorageDirectory().toString()
                + "/jaldezo/head/"+ Constants.userName + ".jpg";
        headview = (ImageView) findViewById(R.id.head_Image);
        // The head image always starts as the bundled default drawable; a new picture replaces it
        // only after a crop in this session.
        headview.setImageDrawable(getResources().getDrawable(R.drawable.ednet_logo));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.profile).setOnClickListener(this);
        findViewById(R.id.reset_pswd).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        findViewById(R.id.head_Image).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.profile:
                // Opens the chooser that starts the pick, then crop, then upload chain.
                showDialog();
                break;
            case R.id.reset_pswd:
                nextActivity(ResetPswdActivity.class);
                break;
            case R.id.logout:
                // The loading dialog stays up until the server replies, because only the response
                // callback dismisses it.
                DialogUtil.instance().showLoadingDialog(this, R.string.logout);
                // The request body is built from Constants.userName before the callback clears it.
                String sUrl = JsonGenerator.getInstance().login_out_system(Constants.userName);

                HttpUtil httpUtil = HttpUtil.getInstance();
                httpUtil.post(
                        Constants.ServerURL
                                + Constants.addrMap.get(Constants.USER_LOGOUT), sUrl,
                        new HttpUtil.IGetHttpResult() {

                    @Override
                    public void onGetHttpResult(String sResult) {
                        DialogUtil.dismissDialog();
                        // The response is parsed, but its result does not change the steps below,
                        // so logout goes ahead whatever the server returns.
                        JsonGenerator.getInstance().login_out_response(sResult);

                        //账号下次需要登录
                        SharedPreferences preferences = getSharedPreferences(
                                "first_pref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Setting isFirstIn back to true and clearing the saved user stops the
                        // next launch from logging in automatically.
                        editor.putBoolean("isFirstIn", true);
                        editor.commit();

                        UserInfo.saveLastUser("", "", AccountActivity.this);
                        // Runs before the credentials are cleared and reads the cached device
                        // lists, which are still filled at this point.
                        logout();

                        Constants.userName = null;
                        Constants.passWord = null;
                        Intent intent = new Intent();
                        intent.setClass(AccountActivity.this, WelcomeActivity.class);
                        // NEW_TASK starts the welcome screen in a task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Constants.USER_NAME="";
                        finish();
                        // Broadcast so that other screens listening for this action can close
                        // themselves as well.
                        Intent finishi = new Intent(
                                "com.pritevo.anycam.finsh");
                        sendBroadcast(finishi);
                    }
                });
                break;
        }
    }
    /**
     * Builds one push entry per cached server device and per 433 sensor, with alarm_type and
     * switch_state both "0", and hands the whole list to the push-service singleton. A null list
     * adds nothing; if both are null or empty, an empty list is still sent. For example, two
     * cameras and one sensor give three entries.
     */
    public void logout(){

        ArrayList<BeanCollections.DeviceBean> listdevice = new ArrayList<BeanCollections.DeviceBean>();
        if(Constants.listServer!=null){
            for(DeviceInfo deviceinfo:Constants.listServer){
                String gid=deviceinfo.getDevno();
                // For cameras company_id comes from getComid, while sensors below use getComname.
                String devid=deviceinfo.getComid();
                String devname=deviceinfo.getDevname();
                BeanCollections.DeviceBean one = new BeanCollections.DeviceBean();
                one.gid = gid;
                one.company_id = devid;
                one.gid_name = devname;
                one.alarm_type = "0";
                one.switch_state = "0";
                listdevice.add(one);
            }
        }
        if(Constants.list433Devices!=null){
            for(SensorDeviceModel deviceinfo:Constants.list433Devices){
                String gid=deviceinfo.getSenid();

                String devname=deviceinfo.getSenname();
                String comname=deviceinfo.getComname();
                BeanCollections.DeviceBean one = new BeanCollections.DeviceBean();
                one.gid = gid;

                one.gid_name = devname;
                one.company_id = comname;
                one.alarm_type = "0";
                one.switch_state = "0";
                listdevice.add(one);
            }
        }


        LTAliPushServices AliPush = LTAliPushServices.getSingleton();
        AliPush.modifyDevicesPushService(listdevice, new LTCallbackAliPushServicesDelegate(){
            // Both callbacks only log, so a push-service failure does not stop the logout.
            @Override
            public void callbackExcute_failed(String s, String des) {
                Log.i(TAG,"onFailure code:"+s+"    msg:"+des);
            }

            @Override
            public void callbackExcute_succeed(String s, String s1) {
                Log.i(TAG,"onSucceed code:"+s+"    result:"+s1);
            }
        });

    }

    // 从url读取bitmap
    public static Bitmap getBitmap(String url) throws IOException {
        // Stays null unless the server answers 200 and the stream decodes, so callers must handle
        // null.
        Bitmap bitmap = null;
        URL imager = new URL(url);
        HttpURLConnection uri = (HttpURLConnection) imager.openConnection();
        try {
            // The connect timeout is 5000 ms, so a host that cannot be reached throws IOException
            // after about five seconds.
            uri.setConnectTimeout(5000);
            uri.setRequestMethod("POST");
            if (uri.getResponseCode() == 200) {
                Log.v("test", "responsecode=200");
                InputStream iStream = uri.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(iStream);
                } finally {
                    // The stream is closed before the outer finally disconnects the connection,
                    // even if decoding throws.
                    iStream.close();
                }
                return bitmap;
            } else {
                return bitmap;
            }
        } finally {
            uri.disconnect();
        }
    }

    // Bitmap 转byte[]
    public byte[] SetImageToByteArray(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 90; the result is the byte array that request 3 encodes as Base64 for the
        // upload.
        image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] byteArray = baos.toByteArray();
        return byteArray;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:// 相册选择图片
                if (resultCode == RESULT_OK) {
                    // Assumes a successful pick returns data, because getData is called on it
                    // directly.
                    cropPhoto(data.getData());
                }
                break;
            case 2:// 照相
                if (resultCode == RESULT_OK) {
                    // Must be the same path that showDialog gives the camera as EXTRA_OUTPUT, or
                    // the crop would open a different file.
                    File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
                    cropPhoto(Uri.fromFile(temp));
                }
                break;
            case 3:// 裁剪结果
                // A cancelled crop usually returns null data, which is why this check is needed
                // before reading extras.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The crop was started with return-data set to true, so the 150x150 bitmap
                    // comes back in the extras under "data".
                    head = extras.getParcelable("data");
                    if (head != null) {
                        // The encoding happens on the UI thread, and the final string is captured
                        // for the pool thread.
                        final String filedata1 = Base64.encodeToString(SetImageToByteArray(head), Base64.DEFAULT) ;
                        MyThreadPool.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                returnCodeResolve.uploadHead(getApplicationContext(), Constants.userName, filedata1, "jpg", handler);
                            }
                        });
                        // The local save and both view updates happen at once and do not wait for
                        // the upload to finish.
                        savePicture.saveBitmaptoJpgLocal(head,getApplicationContext());
                        headview.setImageBitmap(head);
                        // MainActivity.headview is static and may be null if the main screen never
                        // set it.
                        if (MainActivity.headview != null)
                            MainActivity.headview.setImageBitmap(head);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the whole array; null input, or bytes that do not decode, give null.
     */
    public Bitmap getBitmapFromByte(byte[] temp) {
        if (temp != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
            return bitmap;
        } else {
            return null;
        }
    }

    public void showDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.dialog_sethead).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:// 本地相册
                        Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                        intent1.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");// 图片格式
                        // Request code 1, which onActivityResult sends on to cropPhoto with the
                        // returned content URI.
                        startActivityForResult(intent1, 1);
                        break;
                    case 1:// 拍照
                        Intent intent2 = new Intent(
                                "android.media.action.IMAGE_CAPTURE");
                        // 指定调用相机拍照后照片的储存路径
                        intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                                .fromFile(new File(Environment
                                        .getExternalStorageDirectory(),
                                        "head.jpg")));
                        startActivityForResult(intent2, 2);
                        break;
                }
            }
        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


    /**
     * Asks an app that handles the crop action for a 1:1 crop of the given URI, scaled to 150x150
     * pixels, and returns it as request 3.
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 输出是X方向的比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);// 输出X方向的像素
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);// 裁剪完成的标记
    }

}
