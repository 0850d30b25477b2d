/*
 * Walks the user through adding a camera by sound wave over three stacked pages shown one at a
 * time. The third page scans Wi-Fi, plays the chosen SSID and password as audio tones, and listens
 * through the microphone for a reply carrying the device gid. A recognized gid is confirmed in a
 * dialog, added to GlnkClient and searched for on the LAN with LanSearchIndep, round after round,
 * until it is seen or 25 rounds or 90 seconds pass. Once seen, postServer sends an add request
 * with account and password both admin on a pool thread, and the main-thread handler treats
 * message 3 as success and message 4 as failure. The handler, timers and pool threads share fields
 * such as cycleNum, count, Seachfinsh, gid, deviceInfo and delayTime, and onDestroy empties the
 * handler queue so no delayed step runs afterwards.
 */
package com.pritevo.anycam.activity.device;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.BroadCastAction;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ProcessLetterUtis;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.WifiAdmin;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;
import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

public class DeviceAddSoundWaveActivity extends BaseActivity  implements OnLanSearchListener {
    /**
     * Timeout in milliseconds for one sound-wave attempt: nextClick posts OVER_TIME this far ahead
     * (60 s), about the span of three plays spaced by SLEEP_TIME.
     */
    private static final int TIME=60000;
    /**
     * Set in onCreate and cleared in onDestroy; the handler checks it for null so messages handled
     * after destroy are dropped.
     */
    private DeviceAddSoundWaveActivity context;
    /**
     * The three wizard steps; one is expected to be VISIBLE at a time, and both the back handling
     * and the MSG_VOICE_STATE check depend on which one it is.
     */
    private View page1;
    private View page2;
    private View page3;
    private CheckBox mCbEye;
    private Spinner ssid_SP;
    private EditText passwor_ET;
    /**
     * Created anew for each confirmed gid in showAlertrDialog with this activity as listener, so
     * results arrive in onSearched2 and onSearchFinish.
     */
    private LanSearchIndep lanSearcher;
    /**
     * Rounds of LAN search for the current gid; lanSearcher increments it and onSearchFinish gives
     * up at 25.
     */
    private int searchCount;
    private WifiAdmin wifiAdmin;
    private List<ScanResult> wifiList;
    private wifiBroadcast broadcast;
    private String TAG = "DeviceAddSoundWaveActivity";
    /**
     * Kept in the same order as the spinner's adapter: scanWifi replaces both together on the UI
     * thread, so a selected position indexes the same SSID here.
     */
    private List<String> wifiStrList=new ArrayList<>();
    private static final int MSG_VOICE_STATE=0;
    private static final int SLEEP_TIME=20000;
    private static final int UPPER_LIMMIT=4;
    /**
     * The play loop in nextClick runs while this is below UPPER_LIMMIT, so starting at 1 gives
     * three plays. Recognition, timeout and cancel all end the loop by setting it to UPPER_LIMMIT,
     * which takes effect after the current sleep.
     */
    private int cycleNum=1;
    ToneGenerator toneGenerator= new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
    /**
     * True once the LAN search has ended by success or timeout; onSearchFinish ignores later
     * callbacks while it is set.
     */
    private boolean Seachfinsh;
    /**
     * The gid confirmed in showAlertrDialog; onSearchFinish compares found gids to it and the
     * success runnable posts it to the server.
     */
    private String gid;
    /**
     * Set by postServer before the add request; addDeivce and pswisdef read its devno, user and
     * password afterwards.
     */
    private DeviceInfo deviceInfo;
    /**
     * Seconds left of the 10-second countdown started in postServer; pswisdef waits this long
     * before showing the result.
     */
    private int delayTime;
    private Timer timer;
    private static final int OVER_TIME=13;
    private String ssid;
    private String password;
    VoicePlayer player;
    VoiceRecognizer recognizer;
    private int count;

    /**
     * Created on the main thread, so its messages and posted runnables run there; work on other
     * threads reaches the UI through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (isDestroyed() || context == null) {
                return;
            }

            switch (msg.what) {
                case MSG_VOICE_STATE:
                    // If the user has already left page3, the gid is discarded and only the
                    // recognizer stop below runs.
                    if (page3.getVisibility()==View.VISIBLE){
                        // Several recognitions can each post MSG_VOICE_STATE. count lets only the
                        // first one show the dialog until nextClick resets it to 0.
                        if (count<=0){
                            count++;

                            String gid = (String) msg.obj;

                            DialogUtil.dismissDialog();
                            showAlertrDialog(gid, R.string.cue_dialog, R.string.wave_config, true);
                        }else {
                            return;
                        }
                    }
                    break;
                // Stops the play loop and shows a timeout notice whose button only closes it,
                // because type is false.
                case OVER_TIME:
                    cycleNum=UPPER_LIMMIT;
                    DialogUtil.dismissDialog();
                    showAlertrDialog("",R.string.cue_dialog,R.string.wave_overtime,false);
                    break;
                // Case 3 casts obj to MessageInfo: the device is saved locally, then pswisdef
                // shows the success dialog once the countdown ends.
                case 3:
                    MessageInfo info = (MessageInfo) msg.obj;
                    addDeivce(info);
                    pswisdef();
                    break;
                // Case 4 carries a string resource id, which showFail turns into a retry dialog or
                // a toast.
                case 4:
                    showFail((Integer) msg.obj);
                    break;
                // Case 6 starts the next LAN search round; onSearchFinish sends it when the gid
                // was not yet seen.
                case 6:
                    lanSearcher();
                    break;
                // Case 7 ends the search as failed, either from the 90 s deadline set in
                // showAlertrDialog or directly after 25 rounds; setting Seachfinsh makes later
                // onSearchFinish callbacks do nothing.
                case 7:
                    Seachfinsh=true;
                    DialogUtil.dismissDialog();
                    new DialogAllCueUtils(DeviceAddSoundWaveActivity.this, getString(R.string.seachgidovertime),
                            new DialogAllCueUtils.onSureListener() {
                                @Override
                                public void showDialogSure(Dialog dialog) {
                                    dialog.dismiss();
                                    ReturnMainPage.getInstance().killAllActivity();

                                }
                            }).showDialog();
                    break;
            }
            // Reached by every case that breaks, so listening stops once any such message is
            // handled; the early return for a repeated gid skips it.
            recognizer.stop();

        }
    };

    /**
     * Only the generic failure offers a retry, which repeats postServer for the stored gid with
     * account and password both admin; any other failure is shown as a toast and closes the
     * screen.
     */
    private void showFail(int info) {
        DialogUtil.dismissDialog();
        if (info == R.string.add_device_fail_other) {
            new DialogAllCueUtils(this, getString(info) + "," + getString(R.string.getpswd_fail), new DialogAllCueUtils.onPositiveListener() {
                @Override
                public void showDialogPositive(Dialog dialog) {
                    postServer(gid, "admin", "admin");
                    dialog.dismiss();
                }
            }, new DialogAllCueUtils.onNegativeListener() {
                @Override
                public void showDialogNegative(Dialog dialog) {
                    dialog.dismiss();
                }
            }).showDialog();
        } else {
            Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Stops the countdown and shows the success dialog after the seconds it had left, so the
     * result appears about 10 s after postServer started. If the reply comes after 3 ticks,
     * delayTime is 7 and the dialog shows 7 s later.
     */
    private void pswisdef() {

        timer.cancel();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog();
                Toast.makeText(DeviceAddSoundWaveActivity.this, R.string.add_device_success, Toast.LENGTH_SHORT).show();
                new DialogAllCueUtils(DeviceAddSoundWaveActivity.this, getResources().getString(R.string.change_default_pass_work), new DialogAllCueUtils.onPositiveListener() {
                    @Override
                    public void showDialogPositive(Dialog dialog) {
                        dialog.dismiss();
                        // Changing the password looks the new device up again by devno in the
                        // sorted server list; if it is found, LockPasswordUpActivity opens with
                        // its gid, otherwise only killAllActivity and finish run.
                        List<DeviceInfo> listdevice = ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, "1");
                        DeviceInfo device = findDeviceFromGid(deviceInfo.getDevno(), listdevice);
                        if (device == null) {
                            ReturnMainPage.getInstance().killAllActivity();
                            finish();
                        } else {
                            ReturnMainPage.getInstance().killAllActivity();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            Intent intent = new Intent(DeviceAddSoundWaveActivity.this, LockPasswordUpActivity.class);
                            intent.putExtra("gid", device.getDevno());
                            startActivity(intent);
                            finish();
                            ReturnMainPage.getInstance().killAllActivity();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                }, new DialogAllCueUtils.onNegativeListener() {
                    // Skipping finishes this screen and calls killAllActivity without opening the
                    // password page.
                    @Override
                    public void showDialogNegative(Dialog dialog) {
                        finish();
                        dialog.dismiss();
                        ReturnMainPage.getInstance().killAllActivity();
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    }
                }, getString(R.string.sure), getString(R.string.skip)).showDialog();
            }
        }, delayTime * 1000);

    }

    //找出这个设备信息
    private DeviceInfo findDeviceFromGid(String gid, List<DeviceInfo> listdevice) {
        // Linear scan that returns the first device whose devno equals gid exactly,
        // case-sensitive, or null when none matches or the list is empty.
        DeviceInfo returnDevice = null;

        Iterator<DeviceInfo> iterator = listdevice.iterator();
        while (iterator.hasNext()) {
            DeviceInfo nextDevice = iterator.next();
            if (gid.equals(nextDevice.getDevno())) {
                returnDevice = nextDevice;
                break;
            }
        }

        return returnDevice;
    }

    /**
     * With type true the button stores gid. Unless gidHaveAdded already finds it, it registers the
     * gid with GlnkClient off the main thread and starts the LAN search. A gid already in the list
     * just closes the screen, and type false only dismisses the dialog.
     */
    private void showAlertrDialog(final String gid, int title, int message, final boolean type) {
        new DialogAllCueUtils(this, getString(title), getResources().getString(message), new DialogAllCueUtils.onSureListener() {
            @Override
            public void showDialogSure(Dialog dialog) {
                dialog.dismiss();

                if (type) {
                    DeviceAddSoundWaveActivity.this.gid = gid;
                    boolean flag = gidHaveAdded(gid);
                    if (!flag) {
                        MyThreadPool.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                GlnkClient gClient = GlnkClient.getInstance();
                                gClient.addGID(gid);
                            }
                        });

                        DialogUtil.instance().showLoadingDialog(DeviceAddSoundWaveActivity.this, "");
                        lanSearcher = new LanSearchIndep(DeviceAddSoundWaveActivity.this, DeviceAddSoundWaveActivity.this);
                        searchCount = 0;
                        // The 90 s deadline and the 25-round limit in onSearchFinish both end in
                        // message 7, whichever comes first; Seachfinsh is reset so the new
                        // search's results are accepted.
                        handler.sendEmptyMessageDelayed(7, 90 * 1000);
                        Seachfinsh = false;
                        lanSearcher();
                    } else {
                        finish();
                    }
                }
            }
        }).showDialog();
    }

    /**
     * Each round starts from an empty result set, so onSearchFinish judges only gids reported in
     * this round; searchCount counts rounds since showAlertrDialog reset it.
     */
    private void lanSearcher() {

        list1.clear();

        lanSearcher.start();
        searchCount++;
    }

    /**
     * Builds the stored record from the credentials postServer kept in this.deviceInfo, plus the
     * did and comid taken from the reply's two beans, with devname set to the devno.
     */
    private void addDeivce(MessageInfo info) {
        DbUtils dbUtis = DbUtils.create(getApplicationContext());
        DeviceInfo deviceInfo = new DeviceInfo();

        deviceInfo.setDevno(this.deviceInfo.getDevno());
        deviceInfo.setDevname(this.deviceInfo.getDevno());
        deviceInfo.setDevuser(this.deviceInfo.getDevuser());
        deviceInfo.setDevpwd(this.deviceInfo.getDevpwd());

        String flag = "0";
        // Gateway flag is "1" when the devno contains "gw" in any case, e.g. "ABGW12" lowercases
        // to "abgw12" and matches; otherwise "0".
        if (this.deviceInfo.getDevno().toLowerCase().contains("gw")) {
            flag = "1";
        }

        deviceInfo.setGwflag(flag);
        deviceInfo.setOwnerflag("1");
        deviceInfo.setChanums("1");
        deviceInfo.setPushflag("0");
        deviceInfo.setOpenflag("0");
        deviceInfo.setOpenDelay("1");
        deviceInfo.setGidtype("1");
        deviceInfo.setDid((String) info.getBean1());
        deviceInfo.setComid((String) info.getBean2());
        // On DbException the stack trace is printed and the GID re-add, list update and broadcast
        // are skipped; the finally block closes the DbUtils in both cases.
        try {
            dbUtis.save(deviceInfo);

            //获取到DeviceInfo后把这个gid再添加一次
            GlnkClient.getInstance().addGID(this.deviceInfo.getDevno());
            if (Constants.listServer == null) {
                Constants.listServer = new ArrayList<>();
            }
            // Once in the shared list, the device is seen by gidHaveAdded and by postServer's name
            // check on later attempts.
            Constants.listServer.add(deviceInfo);

            Intent intent = new Intent("com.pritevo.anycam.addvice");
            intent.putExtra("gid", deviceInfo.getDevno());
            sendBroadcast(intent);

        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            dbUtis.close();
        }

    }

    /**
     * Starts a 10-second countdown, rejects a gid already used as a device name, then stores the
     * new DeviceInfo and sends the add request on a pool thread with handler. The name check
     * matches devname exactly, unlike gidHaveAdded's case-insensitive devno check.
     */
    public void postServer(final String gid, final String deviceaccount, final String devicepswd) {
        DialogUtil.instance().showLoadingDialog(DeviceAddSoundWaveActivity.this, "");
        // Cancels any earlier countdown so only one timer decrements delayTime.
        if (timer!=null){
            timer.cancel();
        }
        timer = new Timer();
        delayTime = 10;
        // First tick after 1 s, then one per second: ten ticks take delayTime from 10 to 0, when
        // the task cancels its own timer.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                delayTime--;
                if (delayTime == 0) {
                    timer.cancel();
                }
            }
        }, 1000, 1000);
        if (Constants.listServer != null && Constants.listServer.size() > 0) {
            //先判断名字不能相同
            for (int i = 0; i < Constants.listServer.size(); i++) {
                if (Constants.listServer.get(i).getDevname().equals(gid)) {
                    timer.cancel();
                    DialogUtil.dismissDialog();
                    Toast.makeText(this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        final DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDevno(gid);
        deviceInfo.setDevname(gid);
        deviceInfo.setDevuser(deviceaccount);
        deviceInfo.setDevpwd(devicepswd);

        // Kept in the field because addDeivce and pswisdef read it later when the handler gets the
        // reply.
        this.deviceInfo = deviceInfo;

        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                returnCodeResolve.deviceadd(DeviceAddSoundWaveActivity.this, Constants.userName, gid, gid, deviceaccount,
                        devicepswd, "1", handler);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wi-Fi scanning and the sound coder are not set up here; initData does that when
        // page2next shows page3.
        setContentView(R.layout.activity_device_add_soundwave);
        initView();
        context = this;
        registerBroadCast();
    }

    @Override
    protected void initListener() {

    }

    /**
     * page1next and page2next each move forward one page, and page2next also calls initData, so
     * scanning runs and a new player and recognizer are built each time page3 is entered.
     */
    private void initView() {
        page1 = findViewById(R.id.page1);
        page2 = findViewById(R.id.page2);
        page3 = findViewById(R.id.page3);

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
                page2.setVisibility(View.GONE);
                page3.setVisibility(View.VISIBLE);
                initData();
            }
        });

        findViewById(R.id.page3next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextClick(findViewById(R.id.page3next));
            }
        });

        ssid_SP = (Spinner) findViewById(R.id.ssid_spinner);
        passwor_ET = (EditText) findViewById(R.id.ssid_password_et);
        mCbEye = (CheckBox) findViewById(R.id.cb_pswisshow);
        mCbEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                if (check) {
                    passwor_ET.setInputType(0x91);
                } else {
                    passwor_ET.setInputType(0x81);
                }
            }
        });
        passwor_ET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The show-password toggle is visible only while the field holds text.
                if (TextUtils.isEmpty(passwor_ET.getText().toString())) {
                    mCbEye.setVisibility(View.GONE);
                } else {
                    mCbEye.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        TitleBarView title = (TitleBarView) findViewById(R.id.titlebar);
        title.setTitle(getString(R.string.sound_wave_config));
        title.setTitleBarClickListener(new TitleBarHandler() {
            @Override
            public void ClickRight() {

            }

            // Steps back one page, or finishes from page1. The checks run page1, page2, page3 so
            // one press moves back one page: in reverse order, leaving page3 would make page2
            // visible and the next check would move on to page1.
            @Override
            public void ClickLeft() {
                if (page1.getVisibility()==View.VISIBLE){
                    finish();
                }
                if (page2.getVisibility()==View.VISIBLE){
                    page1.setVisibility(View.VISIBLE);
                    page2.setVisibility(View.GONE);
                }
                if (page3.getVisibility()==View.VISIBLE){
                    page2.setVisibility(View.VISIBLE);
                    page3.setVisibility(View.GONE);
                }
            }
        });

        ssid_SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes wifiStrList, which scanWifi keeps in the adapter's order; the first
                // position is the connected network.
                ssid = wifiStrList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same one-page-back logic as the title bar; returning true consumes the key, so from
        // page2 or page3 the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (page1.getVisibility()==View.VISIBLE){
                finish();
            }
            if (page2.getVisibility()==View.VISIBLE){
                page1.setVisibility(View.VISIBLE);
                page2.setVisibility(View.GONE);
            }
            if (page3.getVisibility()==View.VISIBLE){
                page2.setVisibility(View.VISIBLE);
                page3.setVisibility(View.GONE);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns Wi-Fi on if needed, otherwise scans; sets the music volume; then builds one frequency
     * table shared by player and recognizer so both map symbols to the same tones.
     */
    private void initData() {

        wifiAdmin = new WifiAdmin(this);

        if (!wifiAdmin.isWifiEnabled()) {
            openWifi();
        } else {
            scanWifi();
        }

        autoSetAudioVolumn();

        //词长  
        int WORD_LENGTH = 19;
        //频率表  
        int[] freqs = new int[WORD_LENGTH];
        int BASE_FREQ = 4000;
        int FREQ_GAP = 150;
        // 19 steps of 150 Hz from 4000: freqs[0] is 4000 and freqs[18] is 4000 + 18 * 150 = 6700.
        for (int i = 0; i < freqs.length; i++) {
            freqs[i] = i * FREQ_GAP + BASE_FREQ;
        }
        player = new VoicePlayer();
        player.setFreqs(freqs);



        //识别  
        recognizer = new VoiceRecognizer(44100);
        // The recognizer samples at 44100 Hz and uses the same frequency table as the player.
        recognizer.setFreqs(freqs);
        recognizer.setListener(new VoiceRecognizerListener() {
            @Override
            public void onRecognizeStart(float _soundTime) {
            }

            @Override
            public void onRecognizeEnd(float _soundTime, int _result, String _hexData) {
                String gid = "";
                if (_result == 0) {
                    byte[] data = _hexData.getBytes();
                    int packetType = DataDecoder.decodeInfoType(data);
                    if (packetType == 3) {
                        gid = DataDecoder.decodeString(_result, data);
                        cycleNum=UPPER_LIMMIT;
                        Log.v("test", "sucessful");

                        handler.removeMessages(OVER_TIME);
                        Message message = handler.obtainMessage();
                        message.what = MSG_VOICE_STATE;
                        message.obj = gid;
                        handler.sendMessageDelayed(message, 1000);
                    }
                }
            }
        }); 
        
    }

    /** 
     * 自动设置音量为80% 
     */
    public void autoSetAudioVolumn() {
        // Sets the music stream to 80% of its maximum, truncated: a maximum of 15 gives 12, a
        // maximum of 7 gives 5 (5.6 cut down); flag 0 changes it without showing the volume panel.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int maxStreamMusic = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int set = (int) (maxStreamMusic * 0.8); 
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, set, 0);
    }

    /**
     * RECORD_AUDIO must already be granted; otherwise only a toast is shown and nothing starts.
     * Otherwise it resets count, starts listening, arms the 60 s timeout and shows a cancelable
     * dialog whose cancel stops the play loop and the timeout.
     */
    public void nextClick(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED){
            Toast.makeText(this,getString(R.string.nopermission),Toast.LENGTH_SHORT).show();
        }else {
            count=0;
            recognizer.start();
            cycleNum = 1;
            handler.sendEmptyMessageDelayed(OVER_TIME,TIME);
            DialogUtil.instance().showLoadingDialog(this, getString(R.string.wave_configging), true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cycleNum=UPPER_LIMMIT;
                    handler.removeMessages(OVER_TIME);
                    DialogUtil.dismissDialog();
                    Toast.makeText(DeviceAddSoundWaveActivity.this,getString(R.string.sound_wave_cancel),Toast.LENGTH_SHORT).show();
                }
            });
            password = passwor_ET.getText().toString().trim();

            // cycleNum values 1, 2 and 3 each give one play followed by a 20 s pause, so the loop
            // lasts about 60 s unless cycleNum is raised, which it notices only after the current
            // sleep.
            MyThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    while (cycleNum < UPPER_LIMMIT) {
                        player.play(DataEncoder.encodeSSIDWiFi(ssid, password), 1, 200);

                        //停顿20秒
                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cycleNum++;
                    }
                }
            });
        }
    }

    /**
     * Shows a loading dialog and enables Wi-Fi on a pool thread.
     */
    private void openWifi() {
        DialogUtil.instance().showLoadingDialog(this, getString(R.string.opening_wifi));
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                wifiAdmin.openWifi();
            }
        });
    }

    /**
     * Scans and builds the SSID list on a pool thread, then swaps in the list and adapter and
     * dismisses the loading dialog on the UI thread.
     */
    private void scanWifi() {

        DialogUtil.instance().showLoadingDialog(this, getString(R.string.scan_wifi));
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                wifiAdmin.startScan();
                wifiList = wifiAdmin.getWifiList();
                final List<String> strList = new ArrayList<>();
                for (ScanResult li : wifiList) {
                    // Entries whose SSID is blank after trimming are left out.
                    if (!li.SSID.trim().equals("")) {
                        strList.add(li.SSID);
                    }
                }
                String isConnectedSSID=wifiAdmin.getSSID();
                // Drops the first and last character of the connected SSID, so a value like
                // "\"Home\"" becomes Home.
                isConnectedSSID=isConnectedSSID.substring(1,isConnectedSSID.length()-1);

                // Moves the connected network to position 0 so the spinner selects it first;
                // remove takes out only the first matching entry.
                strList.remove(isConnectedSSID);
                strList.add(0, isConnectedSSID);

                final ArrayAdapter<String> adapter = new ArrayAdapter<>(DeviceAddSoundWaveActivity.this, R.layout.simple_spinner, strList);
                DeviceAddSoundWaveActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wifiStrList = strList;
                        ssid_SP.setAdapter(adapter);

                        DialogUtil.dismissDialog();
                    }
                });

            }
        });
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, for the Wi-Fi opened and connected
     * actions.
     */
    private void registerBroadCast() {
        broadcast = new wifiBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadCastAction.opentWifiAction);
        filter.addAction(BroadCastAction.connectedWifiAction);
        registerReceiver(broadcast, filter);
    }


    /**
     * Only onSearched2 results are collected.
     */
    @Override
    public void onSearched(String gid, String ip) {

    }
    /**
     * Gids reported in the current round; as a set, repeated reports of one gid count once.
     */
    Set<String> list1 = new HashSet<>();
    @Override
    public void onSearched2(String gid, String ip) {
        list1.add(gid);
    }

    /**
     * Compares this round's gids with the confirmed gid exactly, case-sensitive. If found, it
     * marks the search done, cancels the deadline and calls postServer. If not, message 6 starts
     * another round, or after 25 rounds message 7 is sent at once, with the queued deadline
     * removed so it is not shown twice.
     */
    @Override
    public void onSearchFinish() {
        if (!Seachfinsh) {
            lanSearcher.stop();
            boolean found = false;
            Set<String> list2 = list1;
            for (String gid : list2) {
                if (gid.equals(this.gid)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                // Posted with zero delay so postServer runs on the main thread; gid here is the
                // activity field, not the loop variable.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Seachfinsh = true;
                        handler.removeMessages(7);
                        DialogUtil.dismissDialog();
                        postServer(gid, "admin", "admin");
                    }
                }, 0);


            } else {

                if (searchCount >= 25) {

                    handler.removeMessages(7);
                    handler.sendEmptyMessage(7);
                } else {
                    handler.sendEmptyMessage(6);
                }

            }
        }
    }

    /**
     * Nulling context makes the handler ignore anything still in flight, and emptying the queue
     * cancels pending timeouts, search rounds and the delayed success dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        context=null;
        unregisterReceiver(broadcast);
        toneGenerator.release();
        handler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    static {
        // Loads the native library once when the class is initialized, before any instance exists.
        System.loadLibrary("voiceRecog");
    }
    public class wifiBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
    /**
     * Case-insensitive devno match against Constants.listServer; a null list counts as not added.
     */
    public boolean gidHaveAdded(String gid) {
        if (Constants.listServer != null) {
            int length = Constants.listServer.size();
            for (int i = 0; i < length; i++) {
                if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The recognizer exists only after page3 has been shown, hence the null check; listening stops
     * on pause and is restarted only by nextClick.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (recognizer!=null){
            recognizer.stop();
        }
    }
}
