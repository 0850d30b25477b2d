/*
 * Plays live video from one device, chosen by the "gid" intent extra, and drives that device's
 * controls: PTZ moves, snapshots, recording, listening, talk, door unlock, remote switches,
 * gateway alarm modes and SOS. onCreate reads the extras (gid, user, pswd, gidtype, gwflag), finds
 * the matching DeviceInfo in Constants.listServer and shows only the panels that suit the device
 * type. onResume posts VIDEO_PLAY to MyHandler, which calls play(); it also asks the server for
 * cloud-storage and alarm-mode state. onPause saves the last frame on the thread pool and stops
 * all video. Device commands go out through videoRelativeLayout.sendData2Device as a TLV type plus
 * a byte payload, and most of them post a delayed timeout message to MyHandler. onVideoIoCtrl
 * matches the replies by TLV type, removes the timeout and updates the UI, while device status
 * broadcasts reach onChanged to restart or stop playback.
 */
package com.pritevo.anycam.activity.video;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordDevice;
import com.pritevo.anycam.activity.device.DeviceEditActivity;
import com.pritevo.anycam.activity.device.DeviceList433Activity;
import com.pritevo.anycam.activity.message.AlarmMessage;
import com.pritevo.anycam.activity.message.DeviceAlarmMessageActivity;
import com.pritevo.anycam.activity.video.playstate.IChannelPlayState;
import com.pritevo.anycam.activity.video.playstate.IFocusViewChange;
import com.pritevo.anycam.activity.video.playstate.IRecordState;
import com.pritevo.anycam.activity.video.playstate.IVideoViewState;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.presenter.PresnenterCallBack;
import com.pritevo.anycam.presenter.impl.Device433Presenter;
import com.pritevo.anycam.presenter.impl.ShareDevicePresenter;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DeviceStatusManager;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.utils.savePicture;
import com.pritevo.anycam.views.DeviceChannelsView;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.TLV_Control_Stream_Req;
import com.pritevo.protocol.TLV_Control_Stream_Rsp;
import com.pritevo.protocol.TLV_V_FormatStorage_Req;
import com.pritevo.protocol.TLV_V_FormatStorage_Rsp;
import com.pritevo.protocol._TLV_T_REMOTE_CONTROL_SWITCH_RSP;
import com.pritevo.protocol._TLV_V_Lock_Req;
import com.pritevo.protocol._TLV_V_Lock_Rsp;
import com.pritevo.protocol._TLV_V_RCSwitchRequest;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.stripe.example.dialog.CustomFragmentDialog;

import glnk.media.GlnkDataSource;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, the activity is the callback target for its own views: the
 * MultiVideoView reports channel counts (onUpdateChannels), authentication, disconnects, TLV
 * replies and talk replies (the onVideo... methods), focus changes and how many views are shown;
 * FramePTZView reports its bar buttons through onPTZClick.
 */
public class GlnkPlayActivity extends BaseActivity implements android.view.View.OnClickListener, View.OnTouchListener, SingleVideoView.IGetChannels, FramePTZView.OnPTZControlClick, SingleVideoView.IOnGetDeviceResponse, IFocusViewChange, IVideoViewState {

    private static final String TAG = "GlnkPlayActivity";

    /**
     * Set true in onResume and false in onPause. It is static, so other code can read it without a
     * reference to the activity.
     */
    public static boolean isPlaying = false;
    /**
     * When true at onPause, icons stay enabled and the video keeps running; when true at the next
     * onResume, no new play message is posted. onCreate and every onResume set it back to false,
     * so it covers one pause/resume pair only.
     */
    public static boolean nostop = false;

    /**
     * Set to the newest instance in onCreate and not cleared in onDestroy, so it can still point
     * at a finished activity.
     */
    public static GlnkPlayActivity playActivity;

    private MultiVideoView videoRelativeLayout = null;

    TitleBarView titleBar;

    private FramePTZView mFramePTZview = null;

    ImageView im_safety_mode;

    private ImageView img_record_cloud;

    TextView tv_connect_status;

    float x_temp01 = 0;
    float y_temp01 = 0;
    float x_temp02 = 0;
    float y_temp02 = 0;

    /**
     * Holds one frame at a time for the snapshot paths; each path recycles it after saving and
     * sets it back to null so the next capture starts clean.
     */
    Bitmap bitmap_capture = null;

    /**
     * volume mirrors listening (source tracking) and is flipped by openAudio; speaking is flipped
     * by openTalk and set by TALK_OPEN and TALK_TIMEOUT; recording mirrors the focus video's
     * record state.
     */
    boolean volume = false;
    boolean speaking = false;
    boolean recording = false;

    String dname;
    String deviceaccount;
    String devicepswd;
    GlnkDataSource source;
    /**
     * Read in onCreate from the "status" preferences under the gid key, with -1 when there is no
     * saved value.
     */
    int status = -1;
    /**
     * WindowTouchListener posts direction text only while this is 1; onPause sets it back to 0.
     */
    int onauth = 0;
    /**
     * When true, the history button shows the wrong-password toast and opens nothing.
     */
    boolean flag_user_pswd = false;
    private boolean isCloudRecordEnable = false;

    RelativeLayout rela_baby = null;
    RelativeLayout rela_dog = null;
    LinearLayout linear_fisheye = null;

    /**
     * isBabyPlay and isGiveFood change only when SWITCH_SUCCESSED arrives, so a failed or
     * timed-out request leaves the icons as they were; mSwitchType holds the type of the last
     * sendSwitchReq so the success message knows which of the two to flip.
     */
    boolean isBabyPlay = false;
    boolean isGiveFood = false;
    int mSwitchType = -1;

    /**
     * Built with a WeakReference to this activity so queued messages do not keep a finished
     * activity alive.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Written by onVideoAuthed (true for any result but 1) and onVideoDisconnect (true);
     * senGwalarmflag uses it to choose between the server path and the device path.
     */
    private boolean isDisConnect = false;
    /**
     * Set once the storage reply arrives, so later first-frame callbacks stop sending the storage
     * request.
     */
    private boolean sdcardisgetresult = false;

    ImageView img_capture, img_record, img_audio, img_talk;
    ImageView img_givefood, img_babyplay, img_swith_land;
    TextView tv_givefood, tv_babyplay;
    ImageView mImgUnlock;

    private boolean iscontrolarming;
    private boolean isOut;
    private String gwflag;
    private Dialog Alrmdialog;
    private View mFrameParent;
    private CustomFragmentDialog dialogFragment;

    private int screenHeight;
    private int screenWidth;

    static Message msg;

    /**
     * Every UI change that starts off the main thread, and every timeout, runs through this
     * handler. Codes 3 and 4 are not defined; a message whose activity was collected is dropped.
     */
    private static class MyHandler extends Handler {

        /**
         * The what codes are all distinct. SWITCH_TIME_OUT and SWITCH_SUCCESSED are private, but
         * the enclosing activity can still read them because this class is nested inside it.
         */
        final int LAYOUT_INIT = 1;
        final int VIDEO_PLAY = 2;
        final int STATUS_ZERO = 0;
        final int SHOW_CONNECT = 5;
        final int PSWD_FAULT = 6;
        final int TURN = 7;
        final int TALK_TIMEOUT = 8;
        final int TALK_OPEN = 9;
        final int OPEN_MICRO = 10;
        final int STOP_PLAY = 11;
        final int FRESH_CHANNEL = 12;
        final int STOP_PTZ = 13;
        final int FRESS_CLOUD_STATUS = 14;
        final int FRESS_ICON_STATUS = 15;
        final int FRESH_ICON_CLOUD = 16;
        private final int SWITCH_TIME_OUT = 17;
        final int DIMISS_CTRL_ICON = 19;
        private final int SWITCH_SUCCESSED = 18;
        final int LOCK_TIMEOUT = 20;
        final int SEND_FLAG_TIMEOUT = 21;

        WeakReference<GlnkPlayActivity> mActivity = null;

        public MyHandler(GlnkPlayActivity activity) {
            super();
            mActivity = new WeakReference<GlnkPlayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns null once the activity has been garbage collected; every branch needs the
            // activity, so the whole switch is skipped then.
            super.handleMessage(msg);
            GlnkPlayActivity activity = mActivity.get();
            if (null != activity) {
                switch (msg.what) {
                    // arg1 carries the channel index chosen by sendPlayMsg or by a channel click.
                    case VIDEO_PLAY:
                        activity.play((Integer) msg.arg1);
                        break;
                    case STATUS_ZERO:
                        Toast.makeText(activity, R.string.status_zero, Toast.LENGTH_SHORT).show();
                        break;
                    case SHOW_CONNECT:
                        activity.tv_connect_status.setText(msg.obj.toString());
                        break;
                    case PSWD_FAULT:
                        Toast.makeText(activity, R.string.user_pswd_wrong, Toast.LENGTH_SHORT).show();
                        break;
                    // Shows the direction text from WindowTouchListener, then queues SHOW_CONNECT
                    // 500 ms later so the status line goes back to the gid. For example, a drag
                    // shows "left" and half a second later the gid again.
                    case TURN:
                        activity.tv_connect_status.setText(msg.obj.toString());
                        msg = obtainMessage();
                        msg.what = SHOW_CONNECT;
                        msg.obj = activity.gid;
                        sendMessageDelayed(msg, 500);
                        break;
                    // Queued 8 s after startTalking returns 0 in openTalk. TALK_OPEN removes it
                    // when the device answers; if it fires first, both talking and listening are
                    // stopped.
                    case TALK_TIMEOUT:
                        if (activity.source != null) {
                            activity.speaking = false;
                            activity.source.stopTalking();
                            activity.source.stopTracking();
                            Toast.makeText(activity, "talk failed", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Comes from onVideoTalkResponse. It marks talk as active, enables the
                    // press-to-talk views, shows both icons as on, removes the pending talk
                    // timeout and releases the press flag on the video view.
                    case TALK_OPEN:
                        activity.speaking = true;
                        activity.setTouchPressEnable(true);
                        activity.freshAudioIconState(false);
                        activity.freshTalkIconState(false);
                        removeMessages(TALK_TIMEOUT);

                        if (activity.videoRelativeLayout != null) {
                            activity.videoRelativeLayout.setPressTalk(false);
                        }

                        break;
                    // Queued 2 s after a press-to-talk finger is lifted, so the press flag stays
                    // set a little after release; a new press removes it first.
                    case OPEN_MICRO:
                        if (activity.videoRelativeLayout != null) {
                            activity.videoRelativeLayout.setPressTalk(false);
                        }
                        break;
                    // Sent by onChanged when the device reports a status of zero or less. It
                    // clears the status text, stops all video and hides the talk views.
                    case STOP_PLAY:
                        activity.tv_connect_status.setText("");
                        activity.stopPlay();
                        activity.findViewById(R.id.label_txt_touchtalk_land).setVisibility(View.GONE);
                        activity.updateTalkView(View.GONE);
                        break;
                    // arg1 is the channel count from onUpdateChannels. It sets the auto-play
                    // channel and, through freshChannelViews, updates the channel strip and the
                    // server record.
                    case FRESH_CHANNEL:
                        activity.videoRelativeLayout.setAutoPlayChannel(activity.gid, (Integer) msg.arg1);
                        activity.freshChannelViews((Integer) msg.arg1);
                        break;
                    // Sends ptz(0, 0) after the delay given by sendPTZ or onTouch, which ends a
                    // movement those calls started. It does nothing when nothing is playing.
                    case STOP_PTZ:
                        if (activity.videoRelativeLayout != null && activity.videoRelativeLayout.isPlaying()) {
                            activity.videoRelativeLayout.ptz(0, 0);
                        }
                        break;
                    case FRESS_CLOUD_STATUS:
                        activity.freshDeviceCloudStatus();
                        break;
                    case FRESS_ICON_STATUS:
                        activity.fressIconStatus();
                        break;
                    case FRESH_ICON_CLOUD:
                        activity.findViewById(R.id.id_img_cloud_record).setBackgroundResource(msg.arg1);
                        break;
                    // Queued by the music and feeding clicks (1 s) and again by sendSwitchReq (2
                    // s); a switch reply or a disconnect removes every pending copy. It shows a
                    // failure toast and redraws the safety-mode icon from alarmflag, set to "0"
                    // first because a string switch on null throws a NullPointerException.
                    case SWITCH_TIME_OUT:
                        activity.showToast(R.string.err_result_faild);
                        int i = 0;
                        if (activity.alarmflag == null) {
                            activity.alarmflag = "0";
                        }
                        // Maps the flag text to an index: "0" gives the disarmed icon, "1" the
                        // armed icon, "2" the home icon. Any other text gives -1, which leaves the
                        // icon unchanged.
                        switch (activity.alarmflag) {
                            case "0":
                                i = 0;
                                break;
                            case "1":
                                i = 1;
                                break;
                            case "2":
                                i = 2;
                                break;
                            default:
                                i = -1;
                                break;
                        }

                        switch (i) {
                            case 0:
                                activity.im_safety_mode.setImageDrawable(activity.getResources().getDrawable(R.drawable.disarming_state));
                                break;
                            case 1:
                                activity.im_safety_mode.setImageDrawable(activity.getResources().getDrawable(R.drawable.deployment_state));
                                break;
                            case 2:
                                activity.im_safety_mode.setImageDrawable(activity.getResources().getDrawable(R.drawable.home_state));
                                break;
                        }
                        break;
                    // Flips the state named by mSwitchType. For example, with mSwitchType 1 and
                    // isBabyPlay false it becomes true and the playing-music text and icon are
                    // shown; a fisheye switch (type 3) matches neither block and changes nothing.
                    case SWITCH_SUCCESSED:
                        if (activity.mSwitchType == SwitchType.MUSIC_SWITCH && activity.isBabyPlay == false) {
                            activity.isBabyPlay = true;
                            activity.tv_babyplay.setText(activity.getResources().getString(R.string.playing_music));
                            activity.img_babyplay.setImageResource(R.drawable.baby_music_palying);
                        } else if (activity.mSwitchType == SwitchType.MUSIC_SWITCH) {
                            activity.isBabyPlay = false;
                            activity.tv_babyplay.setText(activity.getResources().getString(R.string.stop_music));
                            activity.img_babyplay.setImageResource(R.drawable.baby_music_stop);
                        }

                        if (activity.mSwitchType == SwitchType.FEEDING_SWITCH && activity.isGiveFood == false) {
                            activity.isGiveFood = true;
                            activity.tv_givefood.setText(activity.getResources().getString(R.string.giveing_food));
                            activity.img_givefood.setImageResource(R.drawable.pet_feeding_on);
                        } else if (activity.mSwitchType == SwitchType.FEEDING_SWITCH) {
                            activity.isGiveFood = false;
                            activity.tv_givefood.setText(activity.getResources().getString(R.string.stop_food));
                            activity.img_givefood.setImageResource(R.drawable.pet_feeding_stop);
                        }

                        break;
                    // Queued 3 s after landscape touches and focus changes; it hides the PTZ bar
                    // and the channel strip until the next touch shows them again.
                    case DIMISS_CTRL_ICON:
                        activity.mFrameParent.setVisibility(View.GONE);
                        activity.deviceChannelsView.setVisibility(View.GONE);
                        break;
                    // Queued 5 s after an unlock request; the lock reply removes it.
                    case LOCK_TIMEOUT:
                        activity.showToast(activity.getString(R.string.result_unlock_fail));
                        break;
                    // Queued 10 s after an alarm-mode or SOS request. It closes the loading dialog
                    // the request opened and shows a failure toast.
                    case SEND_FLAG_TIMEOUT:
                        DialogUtil.dismissDialog();
                        activity.showToast(R.string.err_result_faild);
                        break;
                }
            }
        }
    }

    private DeviceChannelsView deviceChannelsView;
    /**
     * The DeviceInfo from Constants.listServer whose devno matches gid; it is null when the list
     * or the match is missing, and onActivityResult replaces it after an edit.
     */
    private DeviceInfo deviceInfo;
    /**
     * Built again on every onResume with a callback that redraws the alarm-mode icon.
     */
    private Device433Presenter presenter;
    private DialogAllCueUtils dialogAllCueUtils;
    /**
     * Alarm mode as text: "0" disarmed, "1" armed, "2" home, by the icons it selects. The arming
     * clicks set it before sending, and the presenter's query result replaces it.
     */
    private String alarmflag;
    private Dialog sharedialog;
    private boolean isConnecting;
    /**
     * Set true when the first frame is drawn and false when onPause stops the video; the
     * safety-mode button works only while it is true.
     */
    private boolean ImgaResume;
    /**
     * Set from the presenter's query result and used to show or hide the SOS row in the alarm
     * dialog.
     */
    private boolean SOSflag;
    /**
     * Records whether the last alarm-mode change went through the presenter (true) or through the
     * device (false).
     */
    private boolean ConnetingisDis;
    private boolean isPswiswrong;
    public String gid;

    /**
     * Request code for both ways into DeviceEditActivity; onActivityResult reloads the device's
     * name and credentials when it comes back.
     */
    public static final int REQUEST_CODE_EDIT = 203;

    /**
     * Builds the screen and sets up playback; nothing plays until onResume posts the first
     * VIDEO_PLAY.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        setContentView(R.layout.activity_glnk_play);
        // Initialises the video SDK before any view that plays video is looked up.
        SDKinitUtil.initGlnkSDK();
        // Clears any request to skip stop/start that a previous instance left in the static.
        nostop = false;
        playActivity = this;

        rela_baby = (RelativeLayout) findViewById(R.id.rela_baby);
        rela_dog = (RelativeLayout) findViewById(R.id.rela_dog);
        linear_fisheye = (LinearLayout) findViewById(R.id.linear_fisheye);
        tv_givefood = (TextView) findViewById(R.id.tv_givefood);
        tv_babyplay = (TextView) findViewById(R.id.tv_babyplay);
        img_babyplay = (ImageView) findViewById(R.id.img_babyplay);
        img_givefood = (ImageView) findViewById(R.id.img_givefood);
        // Each tap queues a 1 s timeout here and sendSwitchReq queues another at 2 s; a reply
        // removes both, since removeMessages drops every pending message with that code.
        img_babyplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessageDelayed(handler.SWITCH_TIME_OUT, 1000);
                if (isBabyPlay == false) {// 播放音乐
                    sendSwitchReq(SwitchType.MUSIC_SWITCH, SwitchOCValue.OPEN_VALUE, 0);
                } else {// 停止播放音乐
                    sendSwitchReq(SwitchType.MUSIC_SWITCH, SwitchOCValue.CLOSE_VALUE, 0);
                }
            }
        });
        img_givefood.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessageDelayed(handler.SWITCH_TIME_OUT, 1000);
                if (isGiveFood == false) {
                    Log.i("", "img_givefood click");
                    sendSwitchReq(SwitchType.FEEDING_SWITCH, SwitchOCValue.OPEN_VALUE, 0);
                } else {
                    sendSwitchReq(SwitchType.FEEDING_SWITCH, SwitchOCValue.CLOSE_VALUE, 0);
                }
            }
        });

        tv_connect_status = (TextView) findViewById(R.id.tv_connect_status);

        img_capture = (ImageView) findViewById(R.id.ima_capture);
        img_record = (ImageView) findViewById(R.id.ima_record);
        img_audio = (ImageView) findViewById(R.id.ima_audio);
        img_talk = (ImageView) findViewById(R.id.ima_talk);
        im_safety_mode = (ImageView) findViewById(R.id.im_safety_mode);
        img_swith_land = (ImageView) findViewById(R.id.ima_switch_land);

        // Capture, record, audio and talk stay disabled until onVideoAuthed reports a result of 1.
        setIconFunctionEnable(false);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setRightIncon(R.drawable.gear);
        // The gear opens the device editor only when the device was found in the server list; the
        // back arrow finishes the activity.
        titleBar.setTitleBarClickListener(new TitleBarHandler() {
            @Override
            public void ClickRight() {
                if (deviceInfo == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(GlnkPlayActivity.this, DeviceEditActivity.class);
                intent.putExtra("gid", gid);
                intent.putExtra("device", deviceInfo);
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });

        videoPanrent = findViewById(R.id.video_panrent);
        progressBar = findViewById(R.id.progressBar1);
        videoRelativeLayout = (MultiVideoView) findViewById(R.id.video_window0);
        videoRelativeLayout.setChannelUpdateListener(this);
        videoRelativeLayout.setOnGetDeviceResponse(this);
        videoRelativeLayout.addViewNumStateObserver(this);
        // In landscape a touch on the video shows the PTZ bar and moves its hide time 3 s ahead;
        // in portrait the bar stays where it is.
        videoRelativeLayout.setOnTouchCallBack(new MultiVideoView.onTouchCallBack() {
            @Override
            public void callBack() {
                if (GlnkPlayActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    handler.removeMessages(handler.DIMISS_CTRL_ICON);
                    mFrameParent.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON, 3000);
                }
            }
        });

        mFramePTZview = (FramePTZView) findViewById(R.id.test_ptz);
        mFrameParent = (View) findViewById(R.id.test_ptz_p);
        mFramePTZview.setOnPTZControlClick(this);
        // Sizes the video once at start; changeLayout sizes it again for the current orientation
        // and places the PTZ bar and channel strip.
        initVideoWindowLayout();
        changeLayout(getResources().getConfiguration());
        // History stays disabled until the storage reply reports result 3.
        findViewById(R.id.history).setEnabled(false);
        initListener();

        Intent extra = getIntent();
        // Constants.GIDTYPE is a shared static that fressIconStatus switches on. A missing extra
        // is replaced with text that matches none of its cases, because a string switch on null
        // throws; that leaves only the default panels.
        Constants.GIDTYPE = extra.getStringExtra("gidtype");
        if (Constants.GIDTYPE == null) {
            Constants.GIDTYPE = "fxck";
        }
        gid = extra.getStringExtra("gid");

        // Per-device status saved under the gid key, -1 when none is saved.
        SharedPreferences pre_status = getApplicationContext()
                .getSharedPreferences("status", Context.MODE_APPEND);
        status = pre_status.getInt(gid, -1);
        deviceaccount = extra.getStringExtra("user");
        devicepswd = extra.getStringExtra("pswd");

        // Defaults to "0" when the extra is absent; further down the device record's own gwflag
        // replaces it, but only in that case.
        gwflag = extra.getStringExtra("gwflag") == null ? "0" : extra.getStringExtra("gwflag");

        img_record_cloud = (ImageView) findViewById(R.id.id_img_cloud_record);
        // 初始化设备的通道信息
        initDeviceChannelsView();
        videoRelativeLayout.addObserver(deviceChannelsView);
        videoRelativeLayout.setFocusVideoChangeListener(this);
        initAlarmMsgBtnStatus();
        addTalkPressView();
        // A null result leaves the title empty and keeps the gwflag from the intent or its
        // default.
        deviceInfo = getDeviceInfoByGid(gid);
        if (deviceInfo == null) {
            dname = "";
        } else {
            if (extra.getStringExtra("gwflag") == null) {
                gwflag = deviceInfo.getGwflag();
            }

            dname = deviceInfo.getDevname();
            comid = deviceInfo.getComid();
            String chanTotal = deviceInfo.getChanums();
            // Fills the channel strip again from the record when a count is present. Unlike
            // initDeviceChannelsView this also accepts "1", but it does not undo the GONE that
            // method set.
            if (chanTotal != null && chanTotal.trim().length() > 0) {
                deviceChannelsView.freshDeviceChannels(Integer.valueOf(chanTotal));
            }

            // Only the owner, ownerflag "1", sees the share button on the PTZ bar.
            if (!deviceInfo.getOwnerflag().equals("1")) {
                mFramePTZview.findViewById(R.id.img_share).setVisibility(View.GONE);
            }
        }
        // Only gateway devices (gwflag "1") keep the sensor list, the safety-mode control and the
        // message button; gateways lose the stream button from the PTZ bar. The cloud button then
        // opens the sensor list on gateways and cloud playback on other devices.
        if (!gwflag.equals("1")) {
            img_record_cloud.setImageResource(R.drawable.rf);
            findViewById(R.id.rl_433).setVisibility(View.GONE);
            findViewById(R.id.safety_mode_view).setVisibility(View.GONE);
            findViewById(R.id.msg).setVisibility(View.GONE);
        } else {
            mFramePTZview.findViewById(R.id.p_straam).setVisibility(View.GONE);
        }
        titleBar.setTitle(dname);

        // Device status broadcasts come in here until onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaldezo.DeviceStatusManager.OnChanged.CALL");
        filter.addAction("com.jaldezo.DeviceStatusManager.onPushSvrInfo.CALL");
        registerReceiver(deviceStatusListener, filter);
    }

    /**
     * Handles both status actions, compared without regard to case, by looking up devId in
     * DeviceStatusManager's status map and passing on its push-server address or its status. An id
     * that is not in the map is ignored.
     */
    private BroadcastReceiver deviceStatusListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.jaldezo.DeviceStatusManager.onPushSvrInfo.CALL")) {
                String devId = (String) intent.getExtras().get("devId");
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance().getStatusMap();
                if (statusMap.containsKey(devId)) {
                    DeviceStatusManager.DeviceStatusObject statusObj = statusMap.get(devId);
                    String ip = statusObj.getDevPushSvrIp();
                    int port = statusObj.getDevPushSvrPort();
                    onPushSvrInfo(devId, ip, port);
                }
            } else if (action.equalsIgnoreCase("com.jaldezo.DeviceStatusManager.OnChanged.CALL")) {
                String devId = (String) intent.getExtras().get("devId");
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance().getStatusMap();
                if (statusMap.containsKey(devId)) {
                    DeviceStatusManager.DeviceStatusObject statusObj = statusMap.get(devId);
                    int status = statusObj.getDevStatus();
                    onChanged(devId, status);
                }
            }
        }
    };

    String comid = "";
    private View progressBar;
    private View videoPanrent;

    /**
     * Asks the server whether this device has cloud storage. The request JSON {ua, devno} is
     * RC4-encrypted with a fixed key, Base64-encoded and posted; the reply is decoded the same way
     * in reverse. Field "re" other than "1" shows the disabled cloud icon ("2" and "9" also show
     * expiry or invalid toasts). With "1", the entry whose devno matches gid is looked for: status
     * 1 marks cloud recording as enabled and saves the entry locally, any other status shows the
     * disabled icon.
     */
    private void freshDeviceCloudStatus() {
        if (gid != null) {
            JSONObject json = JsonGenerator.getInstance().create(new String[]{"ua", "devno"},
                    new String[]{Constants.userName, gid});

            HttpUtil http_util = HttpUtil.getInstance();
            http_util.post(Constants.ServerURL + Constants.addrMap.get(Constants.QUERY_STORAGE),
                    new String(Base64.encode(RC4Test.RC4(json.toString().getBytes(), "RC4_KEY_PLACEHOLDER"))),
                    new HttpUtil.IGetHttpResult() {

                        @Override
                        public void onGetHttpResult(String resurl) {
                            // An empty reply leaves the cloud icon as it was.
                            if (!resurl.equals("")) {
                                String res = new String(RC4Test.RC4(Base64.decode(resurl.getBytes()), "RC4_KEY_PLACEHOLDER"));
                                int redId = R.drawable.cloud_record_disable;

                                BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
                                ImageView imgCloud = (ImageView) findViewById(R.id.id_img_cloud_record);
                                try {
                                    JSONObject json = new JSONObject(res);
                                    String re = json.optString("re");
                                    // optString returns an empty string, not null, for a missing
                                    // key, so the next branch is the one that handles an absent
                                    // "re".
                                    if (re == null) {
                                        bitmapUtils.display(imgCloud, "drawable://" + redId);
                                    } else if (re.equals("")) {
                                        bitmapUtils.display(imgCloud, "drawable://" + redId);
                                    } else if (!re.equals("1")) {
                                        bitmapUtils.display(imgCloud, "drawable://" + redId);
                                        if (re.equals("2")) {
                                            Toast.makeText(getApplicationContext(), R.string.cloud_storage_exp, Toast.LENGTH_SHORT).show();
                                        } else if (re.equals("9")) {
                                            Toast.makeText(getApplicationContext(), getString(R.string.cloud_storage_invalid), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {// 1: normal
                                        ArrayList<CloudRecordDevice> deviceList = JsonGenerator.getInstance()
                                                .getCloudRecordDeviceInfoList(json);
                                        if (deviceList == null) {
                                            bitmapUtils.display(imgCloud, "drawable://" + redId);
                                        } else if (deviceList.size() < 1) {
                                            bitmapUtils.display(imgCloud, "drawable://" + redId);
                                        } else {
                                            // devno is compared without regard to case; when
                                            // several entries match, each one is processed in
                                            // turn.
                                            for (int index = 0; index < deviceList.size(); index++) {
                                                CloudRecordDevice in_device = deviceList.get(index);
                                                if (in_device.getDevno().equalsIgnoreCase(gid)) {
                                                    Log.d(TAG, "cloud status = " + in_device.getStatus());
                                                    String status = in_device.getStatus();
                                                    // Kept for every match whatever its status; the
                                                    // cloud button passes it to cloud playback as
                                                    // "rentid".
                                                    mRentId = in_device.getStoragerid();
                                                    switch (Integer.valueOf(status)) {
                                                        case 1: {
                                                            isCloudRecordEnable = true;
                                                            // Days are reported only when present, non-blank and
                                                            // not "-1". msgId "7" shows the near-expiry text and
                                                            // "8" the already-expired text, each with the day
                                                            // count.
                                                            if (in_device.getDays() != null && !in_device.getDays().equals("-1")
                                                                    && in_device.getDays().trim().length() > 0) {
                                                                if (in_device.getMsgId().equals("7")) {
                                                                    Toast.makeText(getApplicationContext(),
                                                                            getString(R.string.cloud_storage_near_exp, in_device.getDays()),
                                                                            Toast.LENGTH_SHORT).show();
                                                                } else if (in_device.getMsgId().equals("8")) {
                                                                    Toast.makeText(getApplicationContext(),
                                                                            getString(R.string.cloud_storage_already_exp, in_device.getDays()),
                                                                            Toast.LENGTH_SHORT).show();
                                                                }

                                                            }

                                                            // Deletes any cached row for this devno before
                                                            // saving, so the local table holds one row per
                                                            // device. A database error is only printed, and the
                                                            // connection is closed in every case.
                                                            DbUtils db = DbUtils.create(getApplicationContext());
                                                            try {
                                                                db.delete(CloudRecordDevice.class,
                                                                        WhereBuilder.b("devno", "=", gid));

                                                                db.save(in_device);
                                                            } catch (DbException e) {
                                                                e.printStackTrace();
                                                            } finally {
                                                                db.close();
                                                            }

                                                            break;
                                                        }
                                                        default:
                                                            bitmapUtils.display(imgCloud, "drawable://" + redId);
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
        }
    }

    /**
     * 初始化设备的通道信息
     */

    private void initDeviceChannelsView() {
        deviceChannelsView = (DeviceChannelsView) findViewById(R.id.ll_channel);
        DeviceInfo dinfo = getDeviceInfoByGid(gid);
        if (dinfo != null) {
            String chanTotal = dinfo.getChanums();
            // Expects chanums to be non-null here; a count such as "4" passes all three tests and
            // is parsed.
            if (!chanTotal.equals("") && !chanTotal.equals("0") && !chanTotal.equals("1")) {
                deviceChannelsView.freshDeviceChannels(Integer.valueOf(chanTotal));
            } else {
                deviceChannelsView.setVisibility(View.GONE);
            }
        } else {
            deviceChannelsView.setVisibility(View.GONE);
        }

        deviceChannelsView.setOnChannelClick(new DeviceChannelsView.OnChannelClick() {

            /**
             * 点击频道
             */
            @Override
            public void clickChannel(int channel, boolean cattoAuth) {
                Message msg = handler.obtainMessage();
                msg.what = handler.VIDEO_PLAY;
                msg.arg1 = channel;
                handler.sendMessageDelayed(msg, 100);
            }

            @Override
            public void channelWaiting() {
                // The toast goes through runOnUiThread, so it shows from whatever thread the
                // callback runs on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GlnkPlayActivity.this, R.string.waiting, Toast.LENGTH_LONG).show();
                    }
                });
                Log.d(TAG, "waiting");
            }
        });
    }

    /**
     * Counts the application's alarm messages whose gid matches this device and shows the count on
     * the badge. For example, three matching messages show "3"; none, or no list at all, hides the
     * badge.
     */
    private void initAlarmMsgBtnStatus() {
        // 消息
        LinkedList<AlarmMessage> data = ((GlnkApplication) getApplication()).getAlarmMessageList();
        if (data != null) {
            int count = 0;
            for (AlarmMessage am : data) {
                // Falls back to the "_gid" extra when the "gid" extra was absent.
                if (gid == null) {
                    gid = getIntent().getStringExtra("_gid");
                }
                if (gid.equals(am.gid())) {
                    count++;
                }
            }
            if (count > 0) {
                findViewById(R.id.alarmnum).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.alarmnum)).setText(count + "");
            } else {
                findViewById(R.id.alarmnum).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.alarmnum).setVisibility(View.GONE);
        }
    }

    /**
     * Registers a one-shot callback on the focus video that runs when its image is first drawn. It
     * hides the progress bar, lets the sensor decide orientation again, removes itself, and sends
     * the storage request until a storage reply has been seen. The reply is handled in
     * onVideoIoCtrl. play() registers the callback again on each play.
     */
    private void setInvalidateCallBack() {
        SingleVideoView.ViewInvalidateImgCallback imgCallback = new SingleVideoView.ViewInvalidateImgCallback() {
            @Override
            public void imgCallback() {
                // Arms the safety-mode button, which onClick ignores until a frame has arrived.
                ImgaResume = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        GlnkPlayActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        videoRelativeLayout.mFocusVideo.setInvalidateCallBack(null);
                        if (!sdcardisgetresult) {
                            TLV_V_FormatStorage_Req deStorage_Req = new TLV_V_FormatStorage_Req();
                            // The request carries StorageID 100 and no other field set.
                            deStorage_Req.StorageID = 100;

                            videoRelativeLayout.sendData2Device(TLV_T_FORMATDEVICESTORAGE_REQ, deStorage_Req.seriealize());
                        }
                    }
                });
            }
        };
        if (videoRelativeLayout != null && videoRelativeLayout.mFocusVideo != null) {
            videoRelativeLayout.mFocusVideo.setInvalidateCallBack(imgCallback);
        }
    }

    /**
     * Press-to-talk handler for the online audio button, attached by updateTalkView. A press
     * removes any pending OPEN_MICRO and sets the press flag at once; a release queues OPEN_MICRO
     * 2 s later while video plays, which clears the flag. Returning true on ACTION_DOWN is what
     * makes the view deliver the matching ACTION_UP.
     */
    View.OnTouchListener talkTouchListener = new View.OnTouchListener() {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    handler.removeMessages(handler.OPEN_MICRO);
                    if (videoRelativeLayout != null) {
                        videoRelativeLayout.setPressTalk(true);
                    }
                    Log.e(TAG, "setPressTalk  true");
                    v.setBackgroundResource(R.drawable.ic_talk_press);
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    if (videoRelativeLayout != null) {
                        if (videoRelativeLayout.isPlaying()) {
                            handler.sendEmptyMessageDelayed(handler.OPEN_MICRO, 2000);
                        }
                        Log.e(TAG, "setPressTalk  false");
                    }
                    v.setBackgroundResource(R.drawable.ic_talk_nm);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Attaches the same press-and-release behaviour as the field above to the portrait and
     * landscape talk labels, with the pressed and normal backgrounds swapped on touch.
     */
    private void addTalkPressView() {
        View.OnTouchListener talkTouchListener = new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        handler.removeMessages(handler.OPEN_MICRO);
                        if (videoRelativeLayout != null) {
                            videoRelativeLayout.setPressTalk(true);
                        }
                        Log.e(TAG, "setPressTalk  true");
                        v.setBackgroundResource(R.drawable.ic_talk_press);
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (videoRelativeLayout != null) {
                            if (videoRelativeLayout.isPlaying()) {
                                handler.sendEmptyMessageDelayed(handler.OPEN_MICRO, 2000);
                            }
                            Log.e(TAG, "setPressTalk  false");
                        }
                        v.setBackgroundResource(R.drawable.ic_talk_nm);
                        return true;
                    }
                }
                return false;
            }
        };
        findViewById(R.id.label_txt_touchtalk).setOnTouchListener(talkTouchListener);
        findViewById(R.id.label_txt_touchtalk_land).setOnTouchListener(talkTouchListener);
    }

    /**
     * Saves the focus video's current frame as a PNG named from the device name and user, then
     * recycles the bitmap; a null frame, as when nothing is playing, shows the screenshot-failure
     * toast.
     */
    private void captureVideoPicture() {
        bitmap_capture = videoRelativeLayout.getFrame();
        if (bitmap_capture != null) {
            saveBitmaptoPng.save(getApplicationContext(), bitmap_capture, dname, Constants.userName);
            if (bitmap_capture != null && !bitmap_capture.isRecycled()) {
                bitmap_capture.recycle();
            }
            bitmap_capture = null;
        } else {
            Toast.makeText(getApplicationContext(), R.string.screenshot_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the play message 300 ms later unless nostop was set, shows the progress bar until the
     * first frame arrives, and queues icon and cloud refreshes. It then asks for the alarm mode,
     * but only for gateway devices.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!nostop) {
            sendPlayMsg();
        }
        nostop = false;
        isPlaying = true;

        progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();
        handler.sendEmptyMessage(handler.FRESS_ICON_STATUS);
        handler.sendEmptyMessage(handler.FRESS_CLOUD_STATUS);
        this.presenter = new Device433Presenter(GlnkPlayActivity.this,
                new PresnenterCallBack() {
                    // gson[0] is the result code. 0 means a mode change was accepted: the timeout
                    // and loading dialog are cleared and the icon is redrawn from the alarmflag
                    // the click set. 1 carries a queried mode in gson[1] and the SOS flag in
                    // gson[2].
                    @Override
                    public void onAcivityResult(Object[] gson) {
                        int resultint = (int) gson[0];
                        String strjs = (String) gson[1];
                        if (resultint == 0) {
                            handler.removeMessages(handler.SEND_FLAG_TIMEOUT);
                            DialogUtil.dismissDialog();
                            if (ConnetingisDis) {
                                showToast(R.string.successful);
                                int i = -1;
                                switch (alarmflag) {
                                    case "0":
                                        i = 0;
                                        break;
                                    case "1":
                                        i = 1;
                                        break;
                                    case "2":
                                        i = 2;
                                        break;
                                }
                                switch (i) {
                                    case 0:
                                        im_safety_mode.setImageDrawable(getResources().getDrawable(R.drawable.disarming_state));
                                        break;
                                    case 1:
                                        im_safety_mode.setImageDrawable(getResources().getDrawable(R.drawable.deployment_state));
                                        break;
                                    case 2:
                                        im_safety_mode.setImageDrawable(getResources().getDrawable(R.drawable.home_state));
                                        break;
                                }
                            } else {
                                showToast(R.string.successful);
                                int i = -1;
                                switch (alarmflag) {
                                    case "0":
                                        i = 0;
                                        break;
                                    case "1":
                                        i = 1;
                                        break;
                                    case "2":
                                        i = 2;
                                        break;
                                }
                                switch (i) {
                                    case 0:
                                        im_safety_mode.setImageDrawable(getResources().getDrawable(R.drawable.disarming_state));
                                        break;
                                    case 1:
                                        im_safety_mode.setImageDrawable(getResources().getDrawable(R.drawable.deployment_state));
                                        break;
                                    case 2:
                                        im_safety_mode.setImageDrawable(getResources().getDrawable(R.drawable.home_state));
                                        break;
                                }
                            }
                        } else if (resultint == 1) {
                            DialogUtil.dismissDialog();
                            handler.removeMessages(handler.SEND_FLAG_TIMEOUT);
                            alarmflag = strjs;
                            String SOSflag = (String) gson[2];
                            if (SOSflag != null) {
                                if (SOSflag.equals("1"))
                                {
                                    GlnkPlayActivity.this.SOSflag = true;
                                    findViewById(R.id.sos).setVisibility(View.VISIBLE);
                                } else {
                                    GlnkPlayActivity.this.SOSflag = false;
                                    findViewById(R.id.sos).setVisibility(View.GONE);
                                }
                            }
                            int i = -1;
                            switch (alarmflag) {
                                case "0":
                                    i = 0;
                                    break;
                                case "1":
                                    i = 1;
                                    break;
                                case "2":
                                    i = 2;
                                    break;
                            }
                            switch (i) {
                                case 0:
                                    im_safety_mode.setImageDrawable(getResources().getDrawable(R.drawable.disarming_state));
                                    break;
                                case 1:
                                    im_safety_mode.setImageDrawable(getResources().getDrawable(R.drawable.deployment_state));
                                    break;
                                case 2:
                                    im_safety_mode.setImageDrawable(getResources().getDrawable(R.drawable.home_state));
                                    break;
                            }
                        }
                    }
                });
        // Any exception from the lookup or the presenter call is discarded, so the screen stays
        // usable.
        try {
            if (deviceInfo != null && deviceInfo.getGwflag() != null) {
                if (deviceInfo.getGwflag().equals("1")) {
                    presenter.getGwalarmflag(gid);
                } else {
                    this.findViewById(R.id.safety_mode_view).setVisibility(View.GONE);
                }
            } else {
                this.findViewById(R.id.safety_mode_view).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Plays the selected channel, or channel 0 when the strip reports -1 for no selection, after
     * 300 ms. It also closes any open unlock dialog.
     */
    private void sendPlayMsg() {
        Message msg = handler.obtainMessage();
        msg.what = handler.VIDEO_PLAY;
        msg.arg1 = deviceChannelsView.getSelectedChannel();
        if (msg.arg1 == -1) {
            msg.arg1 = 0;
        }

        handler.sendMessageDelayed(msg, 300);
        dismissLockInputDialog();
    }

    /**
     * Unless nostop is set, disables the function icons and, if video is playing, grabs the last
     * frame on the thread pool, saves it as this device's JPEG and then stops all video on the UI
     * thread. When Constants.updatepic is set, that JPEG's URI is evicted from Fresco's memory and
     * disk caches so the next load reads the file again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPlaying = false;

        if (nostop == false) {
            setIconFunctionEnable(false);

            if (videoRelativeLayout != null && videoRelativeLayout.isPlaying()) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            bitmap_capture = videoRelativeLayout.getFrame();
                            if (bitmap_capture != null) {
                                savePicture.saveBitmaptoJpgLocal2(bitmap_capture, gid, GlnkPlayActivity.this);
                            }
                            if (bitmap_capture != null && bitmap_capture.isRecycled()) {
                                bitmap_capture.recycle();
                            }
                            bitmap_capture = null;
                        } catch (Exception e) {
                            Log.v(TAG, "vwin is null");
                        } finally {
                            // Runs whether or not the save throws, so drag-direction text is not
                            // shown after a pause.
                            onauth = 0;
                        }

                        if (bitmap_capture != null) {
                            bitmap_capture.recycle();
                            bitmap_capture = null;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                videoRelativeLayout.stopAllVideo();
                                ImgaResume = false;
                            }
                        });
                    }
                };
                MyThreadPool.getInstance().execute(runnable);
            }
        }
        if (Constants.updatepic) {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            String fileName = Environment.getExternalStorageDirectory()
                    .toString()
                    + Constants.JALDEZO_LASTPICTURE + gid + ".jpg";
            Uri uri = Uri.parse("file:///" + fileName);
            imagePipeline.evictFromMemoryCache(uri);
            imagePipeline.evictFromDiskCache(uri);
            imagePipeline.evictFromCache(uri);
        }
    }

    private void stopPlay() {
        videoRelativeLayout.stopAllVideo();
    }

    /**
     * 单个设备播放
     */
    private void play(int channel) {
        PlayArguments playBuilder = new PlayArguments(gid, deviceaccount, devicepswd);
        playBuilder.setChannel(channel);
        playBuilder.setStreamModeAndDataType(65537, 2);

        if (videoRelativeLayout != null) {
            IChannelPlayState state = videoRelativeLayout.getDeviceChannelState(gid, channel);
            state.performAction(videoRelativeLayout, playBuilder);
            source = videoRelativeLayout.getSource();
        }

        freshAudioIconState(true);
        freshTalkIconState(true);
        setInvalidateCallBack();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Removes every queued message before unregistering the receiver, so no timeout or refresh
     * runs against a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(deviceStatusListener);

        super.onDestroy();
    }

    /**
     * 屏幕分辨率
     */
    private Rect rect = new Rect();
    /**
     * Switched by changeLayout on orientation changes; initVideoWindowLayout reads it.
     */
    int layoutMode = 1; // 1: landscape, 2: portrait

    /**
     * Sizes the video to the full screen width. In landscape the height is width times
     * height/width, which is the screen height: for 1920 x 1080, times is 0.5625 and the height
     * 1080. In portrait it is 3/8 of the screen height: 1920 gives 720.
     */
    private void initVideoWindowLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        float times = 0;
        if (layoutMode == 2) {
            times = (float) screenWidth / screenHeight;
        }
        if (layoutMode == 1) {
            times = (float) screenHeight / screenWidth;
        }

        rect.left = 0;
        rect.top = 0;
        rect.right = screenWidth;
        if (layoutMode == 2) {
            rect.bottom = screenHeight * 3 / 8;

        } else {
            rect.bottom = (int) (screenWidth * times);
        }
        if (videoRelativeLayout != null) {
            setVideoWindowLayoutParams(rect);
        }
    }

    /**
     * Uses the Rect as margins plus size: left and top become the margins, right becomes the width
     * and bottom the height, not corner coordinates.
     */
    private void setVideoWindowLayoutParams(Rect r) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) videoRelativeLayout.getLayoutParams();
        param.leftMargin = r.left;
        param.topMargin = r.top;
        param.width = r.right;
        param.height = r.bottom;
        videoRelativeLayout.setLayoutParams(param);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    /**
     * Closes the share dialog, then switches between full-screen landscape, with the title and
     * status hidden and the controls hidden after 3 s, and portrait, with them shown and the hide
     * cancelled. In both, the talk view is shown only while the source is talking. Finally it
     * resizes the video and moves the PTZ bar and channel strip.
     */
    private void changeLayout(Configuration newConfig) {
        if (sharedialog != null)
            sharedialog.dismiss();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutMode = 1;
            titleBar.setVisibility(View.GONE);
            tv_connect_status.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Hides the talk view first, so it comes back only when an active talk session is
            // found below.
            updateTalkView(View.GONE);

            if (source != null) {
                if (source.isTalking()) {
                    updateTalkView(View.VISIBLE);
                }
            } else {
                updateTalkView(View.GONE);
            }
            handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON, 3000);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutMode = 2;
            titleBar.setVisibility(View.VISIBLE);
            tv_connect_status.setVisibility(View.VISIBLE);
            updateTalkView(View.GONE);
            if (source != null) {
                if (source.isTalking()) {
                    updateTalkView(View.VISIBLE);
                }
            } else {
                updateTalkView(View.GONE);
            }

            handler.removeMessages(handler.DIMISS_CTRL_ICON);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        initVideoWindowLayout();
        resetChannelAndPTZlayout(newConfig.orientation);
    }

    /**
     * In landscape the PTZ bar sits over the bottom edge of the video, and the channel strip, when
     * it has at least two children, moves to the top beside the play-all box. In portrait the bar
     * goes below the video and both controls go below the bar. RelativeLayout.removeRule exists
     * only from API 17; older systems get fresh LayoutParams instead, which also drops every rule
     * set before.
     */
    private void resetChannelAndPTZlayout(int orientation) {
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){// 将手机横屏摆放
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mFrameParent.getLayoutParams();
            if (Build.VERSION.SDK_INT >= 17) {
                param.removeRule(RelativeLayout.BELOW);
            } else {
                param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            param.addRule(RelativeLayout.ALIGN_BOTTOM, videoPanrent.getId());
            mFrameParent.setLayoutParams(param);

            CheckBox mImgPlayAll = (CheckBox) findViewById(R.id.btn_play_all);
            RelativeLayout.LayoutParams layout_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layout_param.addRule(RelativeLayout.LEFT_OF, R.id.btn_change_view);
            mImgPlayAll.setLayoutParams(layout_param);

            if (deviceChannelsView != null) {
                int childCount = deviceChannelsView.getChildCount();
                if (childCount >= 2) {
                    HorizontalScrollView rellayout = (HorizontalScrollView) findViewById(R.id.llayout_channel);
                    RelativeLayout.LayoutParams rellP = (RelativeLayout.LayoutParams) rellayout.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= 17) {
                        rellP.removeRule(RelativeLayout.BELOW);
                    } else {
                        rellP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    }

                    rellP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rellP.addRule(RelativeLayout.LEFT_OF, mImgPlayAll.getId());
                    rellayout.setLayoutParams(rellP);

                }
            }
        }else{
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mFrameParent.getLayoutParams();
            if (Build.VERSION.SDK_INT >= 17) {
                param.removeRule(RelativeLayout.ALIGN_BOTTOM);
            } else {
                param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            param.addRule(RelativeLayout.BELOW, videoPanrent.getId());
            mFrameParent.setLayoutParams(param);
            mFrameParent.setVisibility(View.VISIBLE);

            CheckBox mImgPlayAll = (CheckBox) findViewById(R.id.btn_play_all);
            RelativeLayout.LayoutParams layout_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layout_param.addRule(RelativeLayout.BELOW, mFrameParent.getId());
            layout_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mImgPlayAll.setLayoutParams(layout_param);

            if (deviceChannelsView != null) {
                int childCount = deviceChannelsView.getChildCount();
                if (childCount >= 2) {
                    HorizontalScrollView rellayout = (HorizontalScrollView) findViewById(R.id.llayout_channel);
                    RelativeLayout.LayoutParams rellP = (RelativeLayout.LayoutParams) rellayout.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= 17) {
                        rellP.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    } else {
                        rellP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    }

                    rellP.addRule(RelativeLayout.BELOW, mFrameParent.getId());
                    rellP.addRule(RelativeLayout.LEFT_OF, mImgPlayAll.getId());
                    rellP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rellayout.setLayoutParams(rellP);

                }
            }
        }

    }

    /**
     * TLV type codes for device messages; each reply code is its request code plus one, and
     * onVideoIoCtrl matches on the reply codes.
     */
    static final int TLV_T_LOCK_REQ = 0x01A9;
    static final int TLV_T_LOCK_RSP = 0x01AA;
    static final int TLV_T_REMOTE_CONTROL_SWITCH_REQ = 0x0427;    // request
    static final int TLV_T_REMOTE_CONTROL_SWITCH_RSP = 0x0428;    // response

    /**
     * Shows the panel for the device type in Constants.GIDTYPE: "7" the baby panel, "8" the pet
     * panel, "9" the fisheye panel, "6" the unlock panel. "1" and every other value show none of
     * them. The unlock panel is hidden first so only type "6" brings it back. Any exception,
     * including a null GIDTYPE in the string switch, is printed and leaves the panels as they
     * were.
     */
    private void fressIconStatus() {
        int i = 0;
        try {
            findViewById(R.id.rela_unlock).setVisibility(View.GONE);
            switch (Constants.GIDTYPE) {
                case "1":
                    i = 0;
                    break;
                case "7":
                    i = 1;
                    break;
                case "8":
                    i = 2;
                    break;
                case "9":
                    i = 3;
                    break;
                case "6":
                    i = 4;
                    break;
                default:
                    i = -1;
                    break;
            }

            switch (i) {
                case 0:
                    Log.v("anycam", "Gidtype:1");
                    rela_baby.setVisibility(View.GONE);
                    rela_dog.setVisibility(View.GONE);
                    linear_fisheye.setVisibility(View.GONE);
                    break;
                case 1:
                    rela_baby.setVisibility(View.VISIBLE);
                    rela_dog.setVisibility(View.GONE);
                    linear_fisheye.setVisibility(View.GONE);
                    Log.v("anycam", "Gidtype:7");
                    break;
                case 2:
                    rela_baby.setVisibility(View.GONE);
                    rela_dog.setVisibility(View.VISIBLE);
                    linear_fisheye.setVisibility(View.GONE);
                    Log.v("anycam", "Gidtype:8");
                    break;
                case 3:
                    rela_baby.setVisibility(View.GONE);
                    rela_dog.setVisibility(View.GONE);
                    linear_fisheye.setVisibility(View.VISIBLE);
                    Log.v("anycam", "Gidtype:9");
                    break;
                case 4:
                    rela_baby.setVisibility(View.GONE);
                    rela_dog.setVisibility(View.GONE);
                    linear_fisheye.setVisibility(View.GONE);
                    findViewById(R.id.rela_unlock).setVisibility(View.VISIBLE);
                    break;
                default:
                    rela_baby.setVisibility(View.GONE);
                    rela_dog.setVisibility(View.GONE);
                    linear_fisheye.setVisibility(View.GONE);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables or disables the four function icons together; they are enabled only after a
     * successful authentication.
     */
    private void setIconFunctionEnable(boolean enable) {
        img_capture.setEnabled(enable);
        img_record.setEnabled(enable);
        img_audio.setEnabled(enable);
        img_talk.setEnabled(enable);
    }

    /**
     * Called with the channel count the device reports. It returns when the count is below 1 or
     * matches the stored count; a stored "" with a reported 1 also counts as a match. Otherwise it
     * shows the strip with the new count, stores the count in the DeviceInfo and sends the whole
     * record to the server. For example, stored "1" with a reported 4 updates the strip and sends
     * "4".
     */
    private void freshChannelViews(int channelTotal) {
        if (channelTotal < 1) {
            return;
        }
        DeviceInfo dinfo = getDeviceInfoByGid(gid);
        if (dinfo != null) {
            String newChan = String.valueOf(channelTotal);
            String OldChanTotal = dinfo.getChanums();
            Log.e(TAG, "channel old = " + OldChanTotal + "new Channel = " + channelTotal);
            if (OldChanTotal.equals(newChan) || (OldChanTotal.equals("") && newChan.equals("1"))) {
                return;
            }
            if (deviceChannelsView != null) {
                deviceChannelsView.setVisibility(View.VISIBLE);
                deviceChannelsView.freshDeviceChannels(channelTotal);
            }
            dinfo.setChanums(newChan);
            editChannelToServer(dinfo);
        }
    }

    /**
     * Posts every editable field of the record to the device-edit endpoint as JSON; the reply is
     * not read.
     */
    private void editChannelToServer(DeviceInfo dinfo) {
        String deviceedit = JsonGenerator.getInstance().device_edit(
                Constants.userName, dinfo.getDid(), dinfo
                        .getDevname(), dinfo.getDevuser(), dinfo
                        .getDevpwd(), dinfo.getChanums(), dinfo
                        .getPushflag(), dinfo.getShareflag(), dinfo
                        .getTalkflag(), dinfo.getVoiceflag(), dinfo
                        .getRecflag(), dinfo.getGwflag());
        HttpUtil util = HttpUtil.getInstance();
        util.post(Constants.ServerURL
                        + Constants.addrMap.get(Constants.DEVICE_EDIT),
                deviceedit, new HttpUtil.IGetHttpResult() {
                    @Override
                    public void onGetHttpResult(String resurl) {

                    }
                });
    }

    /**
     * Linear search of Constants.listServer for an entry whose devno equals gid exactly. A null
     * gid falls back to the "_gid" extra, and a null list returns null after also clearing dname.
     */
    private DeviceInfo getDeviceInfoByGid(String gid) {
        if (gid == null) {
            gid = getIntent().getStringExtra("_gid");
            if (gid == null) {
                return null;
            }
        }

        if (Constants.listServer == null) {
            dname = "";
            return null;
        }

        for (int i = 0; i < Constants.listServer.size(); i++) {
            if (gid.equals(Constants.listServer.get(i).getDevno())) {
                return Constants.listServer.get(i);
            }
        }
        return null;
    }

    /**
     * Shows the text through runOnUiThread, so it can be called from any thread.
     */
    private void showToast(final String StrContent) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), StrContent,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Routes every listed button to the shared onClick dispatcher below.
     */
    @Override
    protected void initListener() {
        findViewById(R.id.protection).setOnClickListener(this);
        findViewById(R.id.history).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.id_img_cloud_record).setOnClickListener(this);
        findViewById(R.id.im_safety_mode).setOnClickListener(this);
        findViewById(R.id.bt_fisheye_r).setOnClickListener(this);
        findViewById(R.id.bt_fisheye_p1).setOnClickListener(this);
        findViewById(R.id.bt_fisheye_p2).setOnClickListener(this);
        findViewById(R.id.im_arming_on).setOnClickListener(this);
        findViewById(R.id.im_arming_off).setOnClickListener(this);
        findViewById(R.id.im_home).setOnClickListener(this);
        findViewById(R.id.sos).setOnClickListener(this);
        findViewById(R.id.btn_play_all).setOnClickListener(this);
        findViewById(R.id.btn_change_view).setOnClickListener(this);
        findViewById(R.id.img_unlock).setOnClickListener(this);
    }

    /**
     * Handles every button routed by initListener and by the alarm dialog, selecting the action by
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_view:
                videoRelativeLayout.performViewChange();
                break;
            case R.id.btn_play_all:
                videoRelativeLayout.perFormStopAll();
                break;
            // alarmflag must be set before senGwalarmflag, which sends it. This 10 s timeout is
            // queued next to the one sendAlarmFlag queues; a reply removes all of them.
            case R.id.im_arming_on:// 布防
                alrmdismiss();
                alarmflag = "1";
                senGwalarmflag();
                handler.sendEmptyMessageDelayed(handler.SEND_FLAG_TIMEOUT, 10000);
                break;
            case R.id.im_arming_off:// 撤防
                alrmdismiss();
                alarmflag = "0";
                senGwalarmflag();
                handler.sendEmptyMessageDelayed(handler.SEND_FLAG_TIMEOUT, 10000);
                break;
            case R.id.im_home:// 在家模式
                alrmdismiss();
                alarmflag = "2";
                senGwalarmflag();
                handler.sendEmptyMessageDelayed(handler.SEND_FLAG_TIMEOUT, 10000);
                break;
            case R.id.sos:// sos
                alrmdismiss();
                sendSoS();
                break;
            // The three fisheye buttons send a fisheye switch request whose value is the display
            // mode from FishEyeValue.
            case R.id.bt_fisheye_r:// 旋转
                sendSwitchReq(SwitchType.FISHEYE_SWITCH, FishEyeValue.CRUISE_VALUE, 0);
                Log.v("anycam", "fisheyer");
                break;
            case R.id.bt_fisheye_p1:// 横向拼接
                sendSwitchReq(SwitchType.FISHEYE_SWITCH, FishEyeValue.HORIZONTAL180_VALUE, 0);
                Log.v("anycam", "fisheyep1");
                break;
            case R.id.bt_fisheye_p2:// 竖向拼接
                sendSwitchReq(SwitchType.FISHEYE_SWITCH, FishEyeValue.VERTICAL180_VALUE, 0);
                Log.v("anycam", "fisheyep2");
                break;
            case R.id.protection:// 设备编辑
                Intent protectIntent = new Intent(GlnkPlayActivity.this, DeviceEditActivity.class);                protectIntent.putExtra("gid", gid);
                protectIntent.putExtra("device", getDeviceInfoByGid(gid));
                startActivityForResult(protectIntent, REQUEST_CODE_EDIT);
                break;
            case R.id.img_unlock:
                actionUnlock();
                break;
            // Gateways open the sensor list; other devices open cloud playback with the
            // credentials and the rent id found by freshDeviceCloudStatus, which stays null until
            // a matching entry has been seen.
            case R.id.id_img_cloud_record:
                if (gwflag.equals("1")) {
                    Intent intent = new Intent(this, DeviceList433Activity.class);
                    intent.putExtra("gid", gid);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, GlnkCloudRecordPlayActivity.class);
                    intent.putExtra("gid", gid);
                    intent.putExtra("user", deviceaccount);
                    intent.putExtra("pswd", devicepswd);
                    intent.putExtra("rentid", mRentId);
                    startActivity(intent);
                }
                break;
            // Passes a "channel" extra only for devices with more than one channel: chanums "4"
            // passes the selected channel, "1" passes none. A device missing from the list opens
            // nothing.
            case R.id.history:
                if (flag_user_pswd) {
                    handler.sendEmptyMessage(handler.PSWD_FAULT);
                    return;
                }

                Intent history = new Intent();
                history.setClass(this, GlnkVodSearchActivity.class);
                history.putExtra("gid", gid);
                history.putExtra("user", deviceaccount);
                history.putExtra("pswd", devicepswd);
                if (deviceChannelsView != null) {
                    DeviceInfo dinfo = getDeviceInfoByGid(gid);
                    if (dinfo == null) {
                        return;
                    }
                    String total = dinfo.getChanums().trim();
                    if (total.length() > 0) {
                        int totalNum = Integer.parseInt(total);
                        if (totalNum > 1) {
                            history.putExtra("channel",
                                    deviceChannelsView.getSelectedChannel());
                        }
                    }
                }
                startActivity(history);
                break;
            // This id opens the device's alarm messages. First it removes this device's entries
            // from the application's message list and hides the badge.
            case R.id.share:
                LinkedList<AlarmMessage> data = ((GlnkApplication) getApplication())
                        .getAlarmMessageList();
                LinkedList<AlarmMessage> removeData = new LinkedList<AlarmMessage>();
                if (data != null) {
                    for (AlarmMessage am : data) {
                        if (gid == null) {
                            gid = getIntent().getStringExtra("_gid");
                        }
                        if (gid.equals(am.gid())) {
                            removeData.add(am);
                        }
                    }
                    data.removeAll(removeData);
                }
                ((GlnkApplication) getApplication())
                        .setAlarmMessageList(data);
                findViewById(R.id.alarmnum).setVisibility(View.GONE);
                Intent intent = new Intent(getApplicationContext(),
                        DeviceAlarmMessageActivity.class);
                intent.putExtra("gid", gid);
                intent.putExtra("user", deviceaccount);
                intent.putExtra("pwd", devicepswd);
                startActivity(intent);
                break;
            // Acts only once a frame has been drawn; then a wrong password or a lost connection
            // gives its toast, and otherwise the alarm-mode dialog opens.
            case R.id.im_safety_mode:
                if (ImgaResume) {
                    if (isPswiswrong) {
                        Toast.makeText(GlnkPlayActivity.this, R.string.user_pswd_wrong, Toast.LENGTH_SHORT).show();
                    } else {
                        if (isDisConnect) {
                            Toast.makeText(GlnkPlayActivity.this, R.string.status_zero, Toast.LENGTH_SHORT).show();
                        } else {
                            showAlrmDialog();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens a loading dialog and sends the current alarmflag. When disconnected it goes through
     * the presenter; when connected it goes to the device as JSON, and the device's reply is
     * passed on to the presenter. ConnetingisDis records which path was taken.
     */
    void senGwalarmflag() {
        DialogUtil.instance().showLoadingDialog(this, "");
        ConnetingisDis=false;
        if (isDisConnect) {
            ConnetingisDis=true;
            presenter.senGwalarmflag(gid, alarmflag);
        } else {
            ConnetingisDis=false;
            String jsonString = JsonGenerator.getInstance().senGwalarmflag(Constants.USER_NAME, gid, alarmflag);
            sendAlarmFlag(jsonString);
        }
    }

    /**
     * Lets the sensor decide orientation again, undoing the lock showAlrmDialog applied, and
     * closes the dialog if one was shown.
     */
    private void alrmdismiss() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        if (Alrmdialog != null) {
            Alrmdialog.dismiss();
        }
    }

    /**
     * True only for a single-channel view (fewer than two strip children) with no connection.
     */
    private boolean isDisconnect() {
        if (deviceChannelsView.getChildCount() < 2 && isDisConnect) {
            iscontrolarming = false;
            return true;
        }
        return false;
    }

    /**
     * Locks the current orientation while the sensor is in charge, so the dialog is not rebuilt by
     * a rotation. The dialog's mode buttons use this activity's onClick, the SOS row is shown only
     * when SOSflag is set, and the window is stretched to the full display size.
     */
    private void showAlrmDialog() {
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        View view = View.inflate(this, R.layout.dialog_all_cue6, null);
        view.findViewById(R.id.ll1).setOnClickListener(new Button.OnClickListener() {// 取消
            @Override
            public void onClick(View v) {
                Alrmdialog.dismiss();
            }
        });
        view.findViewById(R.id.im_arming_on).setOnClickListener(this);// 布防
        view.findViewById(R.id.im_home).setOnClickListener(this);// 在家模式
        view.findViewById(R.id.im_arming_off).setOnClickListener(this);// 撤防
        view.findViewById(R.id.ll2).setVisibility(SOSflag ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.sos).setOnClickListener(this);// SOS

        Alrmdialog = new Dialog(this, R.style.custom3dialog);
        Alrmdialog.setContentView(view);
        Alrmdialog.show();

        Window dialogWindow = Alrmdialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = dm.widthPixels; // 宽度
        lp.height = dm.heightPixels; // 高度
        Alrmdialog.getWindow().setAttributes(lp);
    }

    /**
     * Confirms a successful share in a full-screen dialog; its OK button hands orientation back to
     * the sensor. It returns without showing anything once the activity is destroyed.
     */
    private void showShareSuc() {
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        if (isDestroyed()) {
            return;
        }
        View view = View.inflate(this, R.layout.dialog_all_cue7, null);
        final Dialog mySucDialog = new Dialog(this, R.style.custom2dialog);
        TextView tv = (TextView) view.findViewById(R.id.content);
        tv.setText(R.string.sharesuc);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySucDialog.dismiss();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });
        mySucDialog.setContentView(view);
        mySucDialog.show();

        Window dialogWindow = mySucDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = dm.widthPixels; // 宽度
        lp.height = dm.heightPixels; // 高度
        mySucDialog.getWindow().setAttributes(lp);
    }

    /**
     * Same dialog as the success one, without the icon and with the server's failure text.
     */
    private void showShareFail(String failmsg) {
        if (isDestroyed()) {
            return;
        }
        View view = View.inflate(this, R.layout.dialog_all_cue7, null);
        final Dialog mySucDialog = new Dialog(this, R.style.custom2dialog);
        view.findViewById(R.id.imageView3).setVisibility(View.GONE);
        TextView tv = (TextView) view.findViewById(R.id.content);
        tv.setText(failmsg);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySucDialog.dismiss();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });
        mySucDialog.setContentView(view);
        mySucDialog.show();

        Window dialogWindow = mySucDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = dm.widthPixels; // 宽度
        lp.height = dm.heightPixels; // 高度
        mySucDialog.getWindow().setAttributes(lp);
    }

    /**
     * Asks for an address and shares the device through the presenter, whose result 5 shows the
     * success dialog and 6 the failure dialog with gson[1]. Orientation is held while it is open,
     * and changeLayout also closes it.
     */
    private void showShareDialog() {
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        final ShareDevicePresenter presenter = new ShareDevicePresenter(
                GlnkPlayActivity.this,
                new PresnenterCallBack() {
                    @Override
                    public void onAcivityResult(Object[] gson) {
                        int resultcod = (int) gson[0];
                        switch (resultcod) {
                            case 5:
                                showShareSuc();
                                break;
                            case 6:
                                String resultString = (String) gson[1];
                                showShareFail(resultString);
                                break;
                        }
                    }
                });
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        View view = View.inflate(this, R.layout.dialog_all_cue9, null);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        Button yes_BT = (Button) view.findViewById(R.id.yes);
        Button not_BT = (Button) view.findViewById(R.id.no);

        final EditText content = (EditText) view.findViewById(R.id.content);
        content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        sharedialog = new Dialog(this, R.style.custom2dialog);
        sharedialog.setContentView(view);

        yes_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when the device was not found in the list, but the dialog still
                // closes.
                if (deviceInfo != null) {
                    presenter.shareDevice(content.getText().toString(),
                            deviceInfo);
                }
                sharedialog.dismiss();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });
        not_BT.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedialog.dismiss();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        });
        sharedialog.show();
        Window dialogWindow = sharedialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = dm.widthPixels; // 宽度
        lp.height = dm.heightPixels; // 高度
        sharedialog.getWindow().setAttributes(lp);
    }

    /**
     * unlock
     */
    private void actionUnlock() {
        DeviceInfo deviceInfo = (DeviceInfo) getIntent()
                .getParcelableExtra("device");
        if (deviceInfo != null && deviceInfo.getOpenflag().equals("1")) {
            String pwd = null;
            if (deviceInfo.getOpenkey() == null
                    || deviceInfo.getOpenkey().trim().length() <= 1) {
                pwd = deviceInfo.getDevpwd();
            } else {
                pwd = deviceInfo.getOpenkey();
            }
            startSendUnlockCommand(pwd);
        } else {
            showLockInputDialog();
        }
    }

    /**
     * talk
     */
    private void openTalk() {
        source = videoRelativeLayout.getSource();
        if (source != null) {
            freshTalkIconState(speaking);
            speaking = !speaking;
            if (speaking) {
                // Talk cannot start while listening is on, so listening is stopped first and
                // started again right after startTalking.
                if (source.isTracking()) {
                    source.stopTalking();
                }
                if (source.isTalking()) {
                    System.out.println("tracking or talking");
                } else {
                    source.stopTracking();
                    int rs = source.startTalking();
                    source.startTracking();
                    if (rs == 0) {
                        if (videoRelativeLayout != null) {
                            videoRelativeLayout.setPressTalk(false);
                        }
                        speaking = false;
                        freshTalkIconState(true);
                        handler.sendEmptyMessageDelayed(
                                handler.TALK_TIMEOUT, 8000);
                        updateTalkView(View.VISIBLE);
                        freshTalkIconState(true);
                        setTouchPressEnable(false);
                    } else {
                        speaking = true;
                        source.stopTracking();
                        updateTalkView(View.VISIBLE);
                        setTouchPressEnable(true);
                    }
                    Log.e(TAG, "start talk res = " + rs);
                }
            } else {
                volume = false;
                freshAudioIconState(true);
                speaking = false;
                source.stopTalking();
                source.stopTracking();
                findViewById(R.id.label_txt_touchtalk).setVisibility(View.GONE);
                freshLandTalkView(View.GONE);
                updateTalkView(View.GONE);
                Log.e(TAG, "talk stop");
            }
        }
    }

    /**
     * Ignores its argument: the landscape talk label is hidden in portrait and shown in landscape.
     */
    private void freshLandTalkView(int visible) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.label_txt_touchtalk_land).setVisibility(View.GONE);
        } else {
            findViewById(R.id.label_txt_touchtalk_land).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示talk视图
     *
     * @param visible
     */
    private void updateTalkView(int visible) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.rela_talk).setVisibility(visible);
        } else {
            findViewById(R.id.rela_talk).setVisibility(View.GONE);
        }
        if (visible == View.VISIBLE) {
            freshLandTalkView(visible);
            findViewById(R.id.linear_three).setVisibility(View.GONE);
            findViewById(R.id.llayout_channel).setVisibility(View.GONE);
        } else {
            mFrameParent.setVisibility(View.VISIBLE);
            findViewById(R.id.llayout_channel).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_three).setVisibility(View.VISIBLE);
            findViewById(R.id.label_txt_touchtalk_land).setVisibility(View.GONE);
        }

        findViewById(R.id.img_audio_online).setOnTouchListener(talkTouchListener);
    }

    /**
     * Enables or disables the three press-to-talk views together.
     */
    private void setTouchPressEnable(boolean enable) {
        findViewById(R.id.label_txt_touchtalk_land).setEnabled(enable);
        findViewById(R.id.img_audio_online).setEnabled(enable);
        findViewById(R.id.img_phone).setEnabled(enable);
    }

    /**
     * true draws the microphone as off, false as on, and the PTZ bar gets the same flag.
     */
    private void freshTalkIconState(boolean talk) {
        ImageView talkIcon = (ImageView) findViewById(R.id.ima_talk);
        talkIcon.setImageResource(talk ? R.drawable.microphone_small_grey_off
                : R.drawable.microphone_small_grey_on);
        mFramePTZview.updateTalkStatus(talk);
    }

    /**
     * audio
     */
    private void openAudio() {
        source = videoRelativeLayout.getSource();
        if (source != null) {
            freshAudioIconState(volume);
            if (source.isTalking()) {
                source.stopTalking();
                speaking = false;
                freshTalkIconState(true);
                updateTalkView(View.GONE);
            }
            volume = !volume;
            if (volume) {
                if (source.isTracking()) {
                    System.out.println("tracking or talking");
                } else {
                    int rs = source.startTracking();
                    Log.e(TAG, "startTracking res = " + rs);
                }
            } else {
                source.stopTracking();
                Log.e(TAG, "auddio stop ");
            }

        }
    }

    /**
     * true draws the speaker as off, false as on, and the PTZ bar gets the same flag.
     */
    private void freshAudioIconState(boolean audio) {
        ImageView audioIcon = (ImageView) findViewById(R.id.ima_audio);
        audioIcon.setImageResource(audio ? R.drawable.volume_small_grey_off
                : R.drawable.volume_small_grey_on);

        mFramePTZview.updateAudioStatus(audio);
    }

    /**
     * While orientation is locked to landscape, any key, Back included, switches to portrait and
     * is consumed; only the next key press gets the normal handling, so leaving from locked
     * landscape takes two presses.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * After any return from the device editor, whatever the result code, the credentials, title
     * and cached record are reloaded from Constants.listServer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT) {
            List<DeviceInfo> devicelist = Constants.listServer;
            for (DeviceInfo deviceInfo : devicelist) {
                if (deviceInfo.getDevno().equals(gid)) {
                    devicepswd = deviceInfo.getDevpwd();
                    deviceaccount = deviceInfo.getDevuser();
                    titleBar.setTitle(deviceInfo.getDevname());
                    this.deviceInfo = deviceInfo;
                }
            }
        }

    }

    // =====设备开关管理=====

    /**
     * 0x0427
     * <p/>
     * switch
     *
     * @param switchType  1 music switch 2 feeding switch 3 feye switch
     * @param switchValue 1 open 0 close, for the fisheye switch the view mode
     */
    public void sendSwitchReq(int switchType, int switchValue, int reserve) {
        _TLV_V_RCSwitchRequest reqStuct = new _TLV_V_RCSwitchRequest();
        reqStuct.Switch_Type = switchType;
        reqStuct.Switch_Value = switchValue;
        mSwitchType = switchType;

        this.videoRelativeLayout.sendData2Device(TLV_T_REMOTE_CONTROL_SWITCH_REQ,
                reqStuct.getRawByte());
        handler.sendEmptyMessageDelayed(handler.SWITCH_TIME_OUT, 2000);
    }

    /**
     * 发送开锁信息
     */
    public void startSendUnlockCommand(String password) {
        DeviceInfo deviceInfo = (DeviceInfo) getIntent()
                .getParcelableExtra("device");

        String delay = deviceInfo.getOpenDelay();
        short delaytmp = 0;
        if (delay != null && delay.trim().length() > 0 && !delay.equalsIgnoreCase("null")) {
            try {
                delaytmp = Short.valueOf(delay.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        _TLV_V_Lock_Req reqStuct = new _TLV_V_Lock_Req();
        reqStuct.deviceId = 0; // 目前设备暂时只用0
        reqStuct.action = 1;
        reqStuct.channel = 0;
        reqStuct.delayTime = delaytmp;

        // The password goes into a fixed 32-byte buffer, zero-padded and cut at 32 bytes. For
        // example, a 6-byte password fills bytes 0 to 5 and leaves 6 to 31 as zero.
        byte[] lockPwd = new byte[32];
        byte[] pwdBytes = password.getBytes();
        int len = Math.min(pwdBytes.length, lockPwd.length);
        for (int i = 0; i < len; i++) {
            lockPwd[i] = pwdBytes[i];
        }
        if (len < lockPwd.length) {
            lockPwd[len] = 0;
        }
        reqStuct.lockPwd = lockPwd;

        this.videoRelativeLayout.sendData2Device(TLV_T_LOCK_REQ,
                reqStuct.getRawData());
        // Only one unlock timeout is pending at a time; a new request restarts the 5 s wait.
        handler.removeMessages(handler.LOCK_TIMEOUT);
        handler.sendEmptyMessageDelayed(handler.LOCK_TIMEOUT, 5000);
    }

    /**
     * Alarm-mode and SOS TLV codes; the replies are handled in onVideoIoCtrl.
     */
    static final int TLV_T_SENDALARMFLAGREQ = 0x04C0;          //布防撤防模式设置
    static final int TLV_T_SENDALARMFLAGRSP = 0x04C1;

    static final int TLV_T_SENDSOSREQ = 0x04C2;              //SOS
    static final int TLV_T_SENDSOSRSP = 0x04C3;

    /**
     * Sends the JSON as bytes with a terminating NUL appended and queues a 10 s timeout.
     */
    public void sendAlarmFlag(String strjson) {
        strjson = strjson + "\0";
        this.videoRelativeLayout.sendData2Device(TLV_T_SENDALARMFLAGREQ,
                strjson.getBytes());
        handler.sendEmptyMessageDelayed(handler.SEND_FLAG_TIMEOUT, 10000);
    }

    /**
     * The SOS request carries only a single NUL byte.
     */
    public void sendSoS() {
        String empty = "\0";
        this.videoRelativeLayout.sendData2Device(TLV_T_SENDSOSREQ, empty.getBytes());
        handler.sendEmptyMessageDelayed(handler.SEND_FLAG_TIMEOUT, 10000);
    }

    /**
     * Closes any earlier unlock dialog first, so only one is open.
     */
    private void showLockInputDialog() {
        dismissLockInputDialog();
        dialogFragment = CustomFragmentDialog.newInstance(R.string.label_unlock_dialog);
        dialogFragment.show(getSupportFragmentManager(), "lock");
    }

    /**
     * Called on every play message, so a new play closes the unlock dialog.
     */
    private void dismissLockInputDialog() {
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
            dialogFragment.dismiss();
            dialogFragment = null;
        }
    }

    /**
     * Focus and iris buttons: a press cancels the control hide and, while video plays, sends PTZ
     * command 14, 13, 8 or 7 with step 4 by view id; a release queues STOP_PTZ 1 s later. It
     * returns true, so this listener consumes every event of the views it is set on.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeMessages(handler.DIMISS_CTRL_ICON);
                if (videoRelativeLayout != null && videoRelativeLayout.isPlaying()) {
                    if (view.getId() == R.id.iv_focus_decrease) {
                        videoRelativeLayout.ptz(14, 4);
                    } else if (view.getId() == R.id.iv_focus_increase) {
                        videoRelativeLayout.ptz(13, 4);
                    } else if (view.getId() == R.id.iv_iris_inc) {
                        videoRelativeLayout.ptz(8, 4);
                    } else if (view.getId() == R.id.iv_iris_dec) {
                        videoRelativeLayout.ptz(7, 4);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                handler.sendEmptyMessageDelayed(handler.STOP_PTZ, 1000);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Sends one PTZ command while video plays, then queues STOP_PTZ after delayMillis even when
     * nothing was sent; it also cancels a pending control hide without queuing a new one.
     */
    private void sendPTZ(final int ptzcommand, final int step, int delayMillis) {
        if (videoRelativeLayout != null && videoRelativeLayout.isPlaying()) {
            videoRelativeLayout.ptz(ptzcommand, step);
        }
        handler.sendEmptyMessageDelayed(handler.STOP_PTZ, delayMillis);
        handler.removeMessages(handler.DIMISS_CTRL_ICON);
    }

    /**
     * Applies only to the device named by the "gid" extra, compared without case. A status above 0
     * plays again after an offline period, or when nothing is playing; a status of 0 or less stops
     * playback and marks the device as offline.
     */
    public void onChanged(String gid, final int status) {
        String playingGid = getIntent().getStringExtra("gid");
        if (playingGid == null || !gid.equalsIgnoreCase(playingGid)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status > 0) {
                    if (isOut) {
                        isOut = false;
                        sendPlayMsg();
                    } else {
                        if (videoRelativeLayout != null) {
                            if (!videoRelativeLayout.isPlaying()) {
                                sendPlayMsg();
                            }
                        } else {
                            sendPlayMsg();
                        }

                    }
                } else {
                    handler.sendEmptyMessage(handler.STOP_PLAY);
                    isOut = true;
                }
            }
        });

    }

    /**
     * Push-server updates are received but not used here.
     */
    public void onPushSvrInfo(String string, String ip, int port) {
    }

    /**
     * Result 1 means connected and enables the icons; 2 also flags a wrong password. Any result
     * other than 1 counts as disconnected.
     */
    @Override
    public void onVideoAuthed(int result) {
        isConnecting = result == 1;
        isPswiswrong = result == 2;
        isDisConnect = (result != 1);
        setIconFunctionEnable(result == 1);
    }

    /**
     * Marks the connection lost, removes any pending switch timeout and hides the progress bar.
     */
    @Override
    public void onVideoDisconnect(int result) {

        isConnecting = true;
        isDisConnect = true;
        handler.removeMessages(handler.SWITCH_TIME_OUT);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Handles the device's TLV replies by type. Work that touches views is run with runOnUiThread
     * or through the handler.
     */
    @Override
    public void onVideoIoCtrl(int tlv, final byte[] data) {
        switch (tlv) {
            // Marks the storage reply as received; result 3 enables the history button.
            case TLV_T_FORMATDEVICESTORAGE_RSP: {
                sdcardisgetresult = true;
                TLV_V_FormatStorage_Rsp rsp = new TLV_V_FormatStorage_Rsp();
                rsp.deserialize(data);
                if (rsp.resuslt == 3) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.history).setEnabled(true);
                        }
                    });
                }
                break;
            }
            case TLV_T_REMOTE_CONTROL_SWITCH_RSP:// 执行结果
                try {
                    _TLV_T_REMOTE_CONTROL_SWITCH_RSP switchRsp = _TLV_T_REMOTE_CONTROL_SWITCH_RSP.deserialize(data, 0);
                    // Result 1 shows a success toast and flips the switch state; anything else
                    // shows a failure toast. Either way the switch timeout is removed.
                    if (switchRsp.result == 1) {// {1:执行成功 0：失败}
                        showToast("成功！");
                        handler.sendEmptyMessage(handler.SWITCH_SUCCESSED);
                    } else {
                        Log.i("", "----");
                        showToast("失败！");
                    }
                    handler.removeMessages(handler.SWITCH_TIME_OUT);
                    Log.d("switch res", "re = " + switchRsp.result);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 0x0430: {// control stream response
                TLV_Control_Stream_Rsp rsp = new TLV_Control_Stream_Rsp();
                rsp.deserialize(data);
                if (rsp.resuslt == 1) {
                }
                break;
            }

            // Removes the unlock timeout before reading the result; 1 shows the unlock success
            // text, anything else the failure text.
            case TLV_T_LOCK_RSP: {
                handler.removeMessages(handler.LOCK_TIMEOUT);
                final _TLV_V_Lock_Rsp res = new _TLV_V_Lock_Rsp();
                res.deserialize(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (res.result == 1) {
                            showToast(getString(R.string.result_unlock_suc));
                        } else {
                            Log.d("lock res", "re = " + res.result);
                            showToast(getString(R.string.result_unlock_fail));
                        }
                    }
                });

                break;
            }
            case TLV_T_SENDALARMFLAGRSP:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Result 1 from the device is then confirmed through the presenter, whose
                        // callback closes the dialog and redraws the icon; any other result ends
                        // the request here with a failure toast.
                        int resultint = deserialize(data);
                        if (resultint == 1) {
                            presenter.senGwalarmflag(gid, alarmflag);
                        } else {
                            handler.removeMessages(handler.SEND_FLAG_TIMEOUT);
                            DialogUtil.dismissDialog();
                            showToast(R.string.err_result_faild);
                        }
                    }
                });
                break;
            case TLV_T_SENDSOSRSP:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Result 1 shows success, anything else failure; the SOS timeout is
                        // removed in both cases.
                        int resultint = deserialize(data);
                        if (resultint == 1) {
                            showToast(R.string.successful);
                        } else {
                            showToast(R.string.err_result_faild);
                        }
                        handler.removeMessages(handler.SEND_FLAG_TIMEOUT);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Reads the first four bytes as a little-endian int: bytes 01 00 00 00 give 1. Fewer than four
     * bytes throw BufferUnderflowException.
     */
    public int deserialize(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int value = buffer.getInt();
        return value;

    }

    @Override
    public void onVideoIOCtrlByManu(byte[] data) {

    }

    @Override
    public void onVideoRemoteFileEOF() {
    }

    @Override
    public void onVideoRemoteFileResp(int version, int result, int fileDuration) {

    }

    /**
     * Every talk reply, whatever its result, is treated as talk opened.
     */
    @Override
    public void onVideoTalkResponse(int result) {
        handler.sendEmptyMessage(handler.TALK_OPEN);
    }

    /**
     * Passes the channel count to the handler so the views are updated on the UI thread.
     */
    @Override
    public void onUpdateChannels(int channel) {
        Message msg = handler.obtainMessage();
        msg.what = handler.FRESH_CHANNEL;
        msg.arg1 = channel;
        handler.sendMessage(msg);
    }

    /**
     * Index 0 snapshots the frame and 1 toggles recording on the focus video; 2 toggles listening,
     * 3 talk, 4 orientation; 5 to 10 send PTZ commands 6, 5, 7, 8, 13 and 14 with step 2 and a
     * stop 500 ms later; 12 switches the stream, 13 sends the stream-control request from the
     * checkbox state, and 14 opens sharing.
     */
    @Override
    public void onPTZClick(View view, int index) {
        Log.d(TAG, "onPTZClick " + index);
        switch (index) {
            case 0: {
                bitmap_capture = videoRelativeLayout.getFrame();
                if (bitmap_capture != null) {
                    saveBitmaptoPng.save(GlnkPlayActivity.this, bitmap_capture, dname, Constants.userName);
                    if (bitmap_capture != null && !bitmap_capture.isRecycled()) {
                        bitmap_capture.recycle();
                    }
                    bitmap_capture = null;
                } else {
                    Toast.makeText(getApplicationContext(), R.string.screenshot_fail, Toast.LENGTH_SHORT).show();
                }

                break;
            }
            case 1: {
                // With no record state the bar is shown as not recording. Otherwise getRecording
                // decides: true starts a recording to the generated name plus ".mp4", false stops
                // it.
                IRecordState recState = videoRelativeLayout.getFocusVideoRecordState();
                if (recState == null) {
                    recording = false;
                    mFramePTZview.updateRecordStatus(recording);
                    return;
                }
                recording = recState.getRecording();
                mFramePTZview.updateRecordStatus(recording);
                if (recording) {
                    String filename = saveBitmaptoPng.getName(getApplicationContext(),
                            dname, Constants.userName);
                    if (filename != "") {
                        recState.actionRecord(videoRelativeLayout, filename + ".mp4");
                    }
                } else {
                    recState.actionRecord(videoRelativeLayout, null);
                }
                break;
            }
            case 2: {
                openAudio();
                break;
            }
            case 3: {
                openTalk();
                break;
            }
            // Portrait or sensor orientation switches to locked landscape; anything else switches
            // to locked portrait.
            case 4: {
                boolean toLandscape = this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        | this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                if (toLandscape) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            }
            case 5: {
                sendPTZ(6, 2, 500);
                break;
            }
            case 6: {
                sendPTZ(5, 2, 500);
                break;
            }
            case 7: {
                sendPTZ(7, 2, 500);
                break;
            }
            case 8: {
                sendPTZ(8, 2, 500);
                break;
            }
            case 9: {
                sendPTZ(13, 2, 500);
                break;
            }
            case 10: {
                sendPTZ(14, 2, 500);
                break;
            }
            case 12:
                videoRelativeLayout.actionSwitchStream();
                break;
            case 13:
                actionControlVideo(((CheckBox) view).isChecked());
                break;
            case 14:// share
                showShareDialog();
                break;
        }

    }

    @Override
    public void updateOldFocusInfo(SingleVideoView video, boolean isRecord,
                                   boolean isTalk, boolean isAudio) {
    }

    /**
     * Shows the new focus video's record, stream and audio state on the PTZ bar and highlights its
     * channel in the strip; in landscape the bar is shown again for 3 s.
     */
    @Override
    public void updateNewFocusInfo(SingleVideoView video, boolean isRecord, boolean isTalk, boolean isAudio, int streamType, int playingChannel) {
        mFramePTZview.updateRecordStatus(isRecord);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            handler.removeMessages(handler.DIMISS_CTRL_ICON);
            mFramePTZview.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON, 3000);
        }
        mFramePTZview.updateStreamType(streamType);
        deviceChannelsView.setFocusChannel(playingChannel);
        mFramePTZview.updateControlVideoState(isAudio, false);
    }

    /**
     * The play-all box shows whether every view is stopped, and the change-view box is checked
     * when four views are shown.
     */
    @Override
    public void updateVideoNumbers(int viewNums, int visibile, boolean allStop) {
        ((CheckBox) findViewById(R.id.btn_play_all)).setChecked(allStop);
        findViewById(R.id.btn_change_view).setVisibility(visibile);
        findViewById(R.id.btn_play_all).setVisibility(visibile);
        ((CheckBox) findViewById(R.id.btn_change_view)).setChecked(viewNums == 4);
    }

    /**
     * Sends type 1071 twice: first the fixed bytes {1, 0}, then the stream request with audio 0
     * and video 1 when the box is checked, or audio 1 and video 0 when it is not.
     */
    private void actionControlVideo(boolean audio) {
        videoRelativeLayout.sendData2Device(1071, new byte[]{1, 0});
        TLV_Control_Stream_Req reqstrust = new TLV_Control_Stream_Req();
        reqstrust.audio = audio ? 0 : 1;
        reqstrust.video = audio ? 1 : 0;
        videoRelativeLayout.sendData2Device(1071, reqstrust.seriealize());
    }

    /**
     * Closes any notification dialog already shown before showing a new one with the given text;
     * its confirm button closes it and clears the reference.
     */
    public void haveMessgeCalling(String mas) {
        if (dialogAllCueUtils != null) {// 若不为空则释放
            dialogAllCueUtils.dissDialog();
        }
        dialogAllCueUtils = new DialogAllCueUtils(GlnkPlayActivity.this,
                this.getString(R.string.notification), mas,
                new DialogAllCueUtils.onSureListener() {
                    @Override
                    public void showDialogSure(Dialog dialog) {
                        dialogAllCueUtils.dissDialog();
                        dialogAllCueUtils = null;
                    }
                }, true);// 调用自己封装的dialog
        dialogAllCueUtils.showDialog();
    }

    /**
     * Storage request and reply codes, used by the first-frame callback and by onVideoIoCtrl.
     */
    private final int TLV_T_FORMATDEVICESTORAGE_REQ = 0x04C8;
    private final int TLV_T_FORMATDEVICESTORAGE_RSP = 0x04C9;
    /**
     * Set by freshDeviceCloudStatus for the matching cloud entry and passed to cloud playback.
     */
    private String mRentId = null;

    /**
     * Values sent as Switch_Value together with FISHEYE_SWITCH.
     */
    public interface FishEyeValue {
        static final int CRUISE_VALUE 				 =  1;	// 巡航
        static final int HORIZONTAL180_VALUE         =  2;	// 横向180
        static final int VERTICAL180_VALUE         	 =  3;	// 竖向180
    }

    /**
     * Open and close values for the music and feeding switches.
     */
    public interface SwitchOCValue {
        static final int CLOSE_VALUE = 0;
        static final int OPEN_VALUE = 1;
    }

    /**
     * Switch_Type values; SWITCH_SUCCESSED tells music and feeding apart by these.
     */
    public interface SwitchType {
        static final int MUSIC_SWITCH = 1;
        static final int FEEDING_SWITCH = 2;
        static final int FISHEYE_SWITCH = 3;
    }

    /**
     * Turns a one-finger drag on a VideoWindow into a single PTZ command for each gesture, unless
     * the window can be dragged or is zoomed in. A drag must pass 100 px on one axis; the longer
     * axis and its sign pick the command, and lifting the finger stops it. For example, down at
     * (200, 300) and a move to (350, 320) gives dx 150 and dy 20, so command 11 is sent.
     */
    private class WindowTouchListener extends ViewTouchListener {
        int x1, x2, y1, y2;

        int[] point1 = {0, 0};
        boolean isSendConnand = false;

        public WindowTouchListener(VideoWindow[] windowSet) {
            super(windowSet);
        }

        @Override
        protected void onActionDown(View view, MotionEvent event) {
            super.onActionDown(view, event);
            x1 = (int) event.getX();
            y1 = (int) event.getY();

            VideoWindow vwin1 = (VideoWindow) view.getTag();
            // The start point is recorded only when drag-to-PTZ applies; otherwise it keeps its
            // last value.
            if (vwin1.isDragable() || this.hasZoomIn()) {
            } else {
                point1[0] = (int) event.getX();
                point1[1] = (int) event.getY();
            }
        }

        @Override
        protected void onActionPointerDown(View view, MotionEvent event) {
            super.onActionPointerDown(view, event);
        }

        @Override
        protected void onActionMove(View view, MotionEvent event) {
            super.onActionMove(view, event);
            VideoWindow vwin1 = (VideoWindow) view.getTag();
            if (vwin1.isDragable() || this.hasZoomIn()) {
                return;
            } else if (event.getPointerCount() == 1) {
                if (isSendConnand == false) {
                    int xtemp = (int) event.getX();
                    int ytemp = (int) event.getY();
                    int dx = Math.abs(xtemp - point1[0]);
                    int dy = Math.abs(ytemp - point1[1]);
                    // Moves under 100 px on both axes are ignored, so small jitter sends nothing.
                    if (dx < 100 && dy < 100) {
                    } else {
                        // Rightward sends 11 with the "left" text, leftward 12 with "right",
                        // downward 9 with "up" and upward 10 with "down". The text is posted only
                        // while onauth is 1.
                        if (dx > dy) {
                            if (xtemp > point1[0]) {
                                changeImage(vwin1, 11);
                                if (onauth == 1)
                                    handler.obtainMessage(handler.TURN,
                                            getResources().getString(R.string.left))
                                            .sendToTarget();
                            } else {
                                changeImage(vwin1, 12);
                                if (onauth == 1)
                                    handler.obtainMessage(handler.TURN,
                                            getResources().getString(R.string.right))
                                            .sendToTarget();
                            }
                        } else {
                            if (ytemp > point1[1]) {
                                changeImage(vwin1, 9);
                                if (onauth == 1)
                                    handler.obtainMessage(handler.TURN,
                                            getResources().getString(R.string.up))
                                            .sendToTarget();
                            } else {
                                changeImage(vwin1, 10);
                                if (onauth == 1)
                                    handler.obtainMessage(handler.TURN,
                                            getResources().getString(R.string.down))
                                            .sendToTarget();
                            }
                        }
                        point1[0] = xtemp;
                        point1[1] = ytemp;
                        // Blocks further commands until the finger is lifted, so each drag sends
                        // one command.
                        isSendConnand = true;
                    }
                }
            }
        }

        @Override
        protected void onActionPointerUp(View view, MotionEvent event) {
            super.onActionPointerUp(view, event);
        }

        @Override
        protected void onActionUp(View view, MotionEvent event) {
            super.onActionUp(view, event);
            x2 = (int) event.getX();
            y2 = (int) event.getY();
            // Stops PTZ only when this gesture sent a command, then allows the next one.
            if (isSendConnand == true) {
                VideoWindow vwin1 = (VideoWindow) view.getTag();
                vwin1.stopPTZ();
                isSendConnand = false;
            }
            if ((Math.abs(x2 - x1) < 10) && (Math.abs(y2 - y1) < 10)) {
                if (GlnkPlayActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return;
                }
            }
        }

        /**
         * Sends the PTZ command to that window with step 4.
         */
        private void changeImage(VideoWindow vwin, int ptzcmd) {
            vwin.ptz(ptzcmd, 4);
        }
    }

    ;
}
