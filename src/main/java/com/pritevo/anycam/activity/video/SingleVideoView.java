/*
 * A RelativeLayout that plays a camera stream from the Glnk client library into an AView, with a
 * connection-status label and a red REC label drawn over it. play(PlayArguments) builds a data
 * source (by device id or by IP), a renderer and a GlnkPlayer, and stopPlaying or stop tear them
 * down again. The data source reports back through the onXxx listener methods: they update the
 * status label and forward results to the IOnGetDeviceResponse and IGetChannels listeners. The
 * same source carries PTZ commands, recording and stream-mode requests. initMatrix, scaleVideo and
 * onTouchEvent share the ratio, translation and bitmap-size fields, and edit the renderer's Matrix
 * to fit, pan and pinch-zoom the picture.
 */
package com.pritevo.anycam.activity.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.playstate.IRecordState;
import com.pritevo.anycam.activity.video.playstate.StartRecodVideo;
import com.pritevo.anycam.activity.video.playstate.StopRecordVideo;
import com.pritevo.anycam.utils.Encrypt;
import com.pritevo.anycam.utils.Log;
import com.pritevo.protocol.OWSP_StreamType;
import com.pritevo.protocol._TLV_V_VideoModeRequest;
import com.pritevo.protocol._TLV_V_VideoModeResponse;

import glnk.client.GlnkClient;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.util.HashMap;

/**
 * This widget can play a video.<br>
 * <p/>
 */
public class SingleVideoView extends RelativeLayout implements VideoRenderer.OnVideoSizeChangedListener, glnk.media.GlnkDataSourceListener {

    private static final String TAG = SingleVideoView.class.getSimpleName();
    //view to play video
    private AView mVideoView = null;
    private GlnkPlayer player = null;
    private String mVodFile = null;

    private TextView mTxtStatus = null;
    private TextView mTxtRec = null;
    /**
     * Margins in density-independent units. Each use multiplies them by mDensity, so at a density
     * of 3.0 the left margin becomes 30 px and the bottom margin 6 px.
     */
    private int LEFT_MARGIN = 10, BOTTOM_MARGIN = 2;
    private float mDensity = 1.0f;
    private String gid = null;
    public int index = -1;
    private boolean isFocusView = false;
    private VideoRenderer mRender;
    /**
     * Finger delta of one pan step in raw screen pixels, reused across ACTION_MOVE events. Index 0
     * is x and index 1 is y.
     */
    private float[] movedDistance = new float[2];

    public static final int STATUS_ZOOM_IN = 2;
    public static final int STATUS_ZOOM_OUT = 3;
    private static final int MIN_MOVE = 100;
    /**
     * Direction of the current pinch. Each two-finger move sets it by comparing the finger spread
     * with the previous one, and the 9 and 0.25 limits are checked against it before scaling.
     */
    private int currentStatus = STATUS_ZOOM_IN;
    private ViewInvalidateImgCallback invalidateCallBack;
    private boolean isSingleView = false;
    private GlnkDataSource source;
    /**
     * The PTZ command last sent by ptz. stopPTZ sets it back to -1.
     */
    private int lastCMD = -1;
    private IGetChannels channelListener = null;
    private IOnGetDeviceResponse onGetDeviceResponse = null;
    private PlayArguments playArguments;
    /**
     * Starts at standard definition, so the first actionSwitchStream call asks for high
     * definition.
     */
    private int streamType = OWSP_StreamType.OWSP_VIEWMODE_SD;
    /**
     * Time of the previous ACTION_DOWN in milliseconds. It is set to 0 after a double tap is
     * consumed, so a third quick tap starts a new pair instead of resetting again.
     */
    private long lastClickTime = 0;
    private final int CODE_MODE_FULL = 0;
    private final int CODE_MODE_NORMAL = 1;
    private int view_mode = CODE_MODE_NORMAL;

    public boolean isSingleView() {
        return isSingleView;
    }

    public void setSingleView(boolean singleView) {
        isSingleView = singleView;
    }

    public SingleVideoView(Context context) {
        super(context);
        prepare(context);
    }

    public SingleVideoView(Context context, int index) {
        super(context);
        this.index = index;
        prepare(context);
    }

    public SingleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        prepare(context);
    }


    /**
     * The two labels are added before the AView, so the AView sits above them in z-order; this is
     * why updateStatus and updateRecStatus call bringToFront. mDensity is read first because both
     * label methods scale their margins with it.
     */
    private void prepare(Context context) {
        mDensity = getResources().getDisplayMetrics().density;
        addConnectStatus();
        addRecordStatus();
        addVideoView();
    }

    private void addVideoView() {
        mVideoView = new AView(getContext());
        mVideoView.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewParams.leftMargin = 0;
        viewParams.topMargin = 0;
        // Fills the parent with no margins for now. setLayoutParams later overwrites the size and
        // margins.
        addView(mVideoView, viewParams);
    }

    private void addConnectStatus() {
        RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Anchors the status text to the bottom-left corner.
        txtParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        txtParams.bottomMargin = (int) (BOTTOM_MARGIN * mDensity);
        txtParams.leftMargin = (int) (LEFT_MARGIN * mDensity);
        mTxtStatus = new TextView(getContext());
        mTxtStatus.setTextColor(getResources().getColor(R.color.background_white));
        addView(mTxtStatus, txtParams);
    }

    private void addRecordStatus() {
        RelativeLayout.LayoutParams recParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        recParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        recParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        recParams.topMargin = (int) (BOTTOM_MARGIN * mDensity);
        recParams.rightMargin = (int) (LEFT_MARGIN * mDensity);
        mTxtRec = new TextView(getContext());
        mTxtRec.setTextColor(getResources().getColor(R.color.RED));
        mTxtRec.setText("REC");
        addView(mTxtRec, recParams);
        // Hides the label as soon as it is created, so it appears only after a recording starts.
        updateRecStatus(false);
    }

    /**
     * Copies this layout's width and height onto the AView. In multi-view mode the 2 px margins
     * are raw pixels, not scaled by density, and leave a thin gap between tiles; in single view
     * the picture reaches the edges.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        params2.width = params.width;
        params2.height = params.height;
        if (isSingleView) {
            params2.setMargins(0, 0, 0, 0);
        } else {
            params2.setMargins(2, 2, 2, 2);
        }
        mVideoView.setLayoutParams(params2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d("Size", "size l = " + l + " t=" + t + " r=" + r + " b =" + b);

        // Every layout pass refits the picture through initMatrix, so any pinch zoom or pan is
        // dropped whenever the view is laid out again. Nothing happens until play(PlayArguments)
        // has set mRender.
        if (mRender != null) {
            initMatrix(((AViewRenderer) mRender).getMatrix(), mRender.getVideoWidth(), mRender.getVideoHeight());

        }

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("onMeasure", "onMeasure video");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d("Size", "size w = " + w + " h=" + h + " oldw=" + oldw + " oldH =" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
    }


    private float lastRatioX;
    private float lastRatioY;
    /**
     * Fills the whole window and crops the overflow. The scale is first chosen from one side and
     * raised if the other side would fall short. Example: window 1080x720 and portrait video
     * 360x640 give scale 3.0; 3.0*640 = 1920 is not below 720, so scale stays 3.0 and translateY
     * is (720-1920)/2 = -600.
     */
    private void initMatrix2(Matrix matrix, int videoWidth, int videoHeight)
    {
        lastRatio = 1;
        scale = 1;
        matrix.reset();
        int winWidth = this.getWidth();
        int winHeight = this.getHeight();
        if (videoHeight > videoWidth) {
            scale = winWidth / (videoWidth * 1.0f);
            if (scale * videoHeight < winHeight)
                scale = winHeight / (videoHeight * 1.0f);
            matrix.postScale(scale, scale);

            float translateY = (winHeight - videoHeight * scale) / 2;
            matrix.postTranslate(0, translateY);

            curBitmapHeight = (int) (videoHeight * scale);
            curBitmapWidth = (int) (videoWidth * scale);
            totalTranslate[0] = 0;
            totalTranslate[1] = translateY;
        } else {
            scale = winHeight / (videoHeight * 1.0f);
            if (scale * videoWidth < winWidth)
                scale = winWidth / (videoWidth * 1.0f);
            matrix.postScale(scale, scale);

            float translateX = (winWidth - videoWidth * scale) / 2;
            matrix.postTranslate(translateX, 0);

            curBitmapHeight = (int) (videoHeight * scale);
            curBitmapWidth = (int) (videoWidth * scale);
            totalTranslate[0] = 0;
            totalTranslate[1] = translateX;
        }
        lastRatio = scale;
        nomalRatio = scale;
    }

    public float nomalRatio;

    /**
     * Resets the renderer's matrix to the default fit for the current view size. It also records
     * the values the touch code builds on: lastRatio (or lastRatioX and lastRatioY in full view),
     * the fitted bitmap size and totalTranslate. scale and nomalRatio both end at 1, which keeps
     * single-finger panning off until a pinch changes scale.
     */
    private void initMatrix(Matrix matrix, int videoWidth, int videoHeight) {
        lastRatio = 1;
        nomalRatio = 1;
        scale = 1;
        matrix.reset();
        int winWidth = this.getWidth();
        int winHeight = this.getHeight();

        // Full view stretches each axis on its own to fill the window, so the aspect ratio is not
        // kept. A 640x360 video in a 1080x720 window gets 1.6875 across and 2.0 down. Only
        // lastRatioX and lastRatioY are set here; the bitmap size and totalTranslate keep their
        // earlier values.
        if (Constants.isFullView) {
            float ratioX = winWidth / (videoWidth * 1.0f);
            float ratioY = winHeight / (videoHeight * 1.0f);
            matrix.postScale(ratioX, ratioY);
            lastRatioX = ratioX;
            lastRatioY = ratioY;
            matrix.postTranslate(0, 0);
        } else {
            // The video is scaled by the smaller of the two ratios and centred on the other axis,
            // whether it is smaller or larger than the window. For window 1080x720 and video
            // 640x360, the ratios are 1.6875 and 2.0; for video 1920x1080 they are 0.5625 and
            // 0.667. Either way the picture becomes 1080x607.5 with translateY 56.25.
            float ratio = winWidth / (videoWidth * 1.0f);
            float ratioY = winHeight / (videoHeight * 1.0f);
            // A larger width ratio means height is the limiting side: the picture fills the height
            // and is centred horizontally. Otherwise it fills the width and is centred vertically.
            if (ratio > ratioY) {
                matrix.postScale(ratioY, ratioY);
                float translateX = (winWidth - videoWidth * ratioY) / 2;
                matrix.postTranslate(translateX, 0);
                curBitmapHeight = (int) (videoHeight * ratioY);
                curBitmapWidth = (int) (videoWidth * ratioY);
                totalTranslate[0] = translateX;
                totalTranslate[1] = 0;
            } else {
                matrix.postScale(ratio, ratio);
                float translateY = (winHeight - videoHeight * ratio) / 2;
                matrix.postTranslate(0, translateY);
                curBitmapHeight = (int) (videoHeight * ratio);
                curBitmapWidth = (int) (videoWidth * ratio);
                totalTranslate[0] = 0;
                totalTranslate[1] = translateY;
            }
            // The base that each pinch step multiplies in scaleVideo.
            lastRatio = Math.min(ratio, ratioY);
        }

    }

    /**
     * A width of 0 restores the default fit. Any other size scales each axis separately so the
     * video frame maps onto width by height. The renderer's matrix is edited in place, and nothing
     * happens before mRender exists.
     */
    public void winSizeReset(int width, int height)
    {
        if (mRender != null) {
            Matrix matrix = ((AViewRenderer) mRender).getMatrix();
            int videoWidth = mRender.getVideoWidth();
            int videoHeight = mRender.getVideoHeight();
            if (width == 0) // restore the default fit
            {
                initMatrix(matrix, videoWidth, videoHeight);
            } else
            {
                matrix.reset();
                float ratio = width / (videoWidth * 1.0f);
                float ratioY = height / (videoHeight * 1.0f);
                matrix.postScale(ratio, ratioY);
                float translateY = (height - videoHeight * ratioY) / 2;
                float translateX = (width - videoWidth * ratio) / 2;
                matrix.postTranslate(translateX, translateY);
            }
        }
    }


    /**
     * Starts a stream by device id after tearing down any previous one. The channel is fixed at 0
     * and the next two metadata fields at 1 and 2. The renderer stays in a local variable; touch
     * handling, getFrame and clearScreen act on mRender, which this method does not set.
     * onVideoSizeChanged still refits this renderer, because it receives the renderer as a
     * parameter.
     */
    public boolean play(String gid, String user, String pwd) {
        this.stopPlaying();
        VideoRenderer renderer = null;

        renderer = new AViewRenderer(getContext(), mVideoView);
        renderer.setOnVideoSizeChangedListener(this);

        // set data source and play
        source = new GlnkDataSource(GlnkClient.getInstance());
        // The metadata order is id, user, password, channel, stream mode and data type, the same
        // order used in getDataSourceByGid.
        source.setMetaData(gid, user, pwd, 0, 1, 2);
        this.gid = gid;
        // Routes the connection, authorization and I/O-control callbacks of this source to the
        // listener methods below.
        source.setGlnkDataSourceListener(this);
        player = new GlnkPlayer();
        player.prepare();
        player.setDataSource(source);

        player.setDisplay(renderer);
        player.start();
        // The repaint callback looks up invalidateCallBack on every frame. The target can
        // therefore be replaced or cleared later without registering the callback again.
        AViewRenderer.InvalidateImgCallback callBack = new AViewRenderer.InvalidateImgCallback() {

            @Override
            public void imgCallback() {
                if (invalidateCallBack != null) {
                    invalidateCallBack.imgCallback();
                }
            }
        };
        ((AViewRenderer) renderer).setInvalidateCallBack(callBack);
        return false;
    }

    public ViewInvalidateImgCallback getInvalidateCallBack() {
        return invalidateCallBack;
    }

    /**
     * Passing null also detaches the forwarding callback from mRender, so repaints stop reaching
     * this view. A non-null value only changes the target and relies on the forwarder that play
     * installed.
     */
    public void setInvalidateCallBack(ViewInvalidateImgCallback invalidateCallBack) {
        this.invalidateCallBack = invalidateCallBack;
        if (invalidateCallBack == null) {
            if (mRender != null) {
                ((AViewRenderer) mRender).setInvalidateCallBack(null);
            }
        }
    }

    public GlnkDataSource getSource() {
        return source;
    }

    /**
     * With encrypt set, the password is run through Encrypt and all three credentials go to the
     * channel as bytes (id and user in the platform default charset). Otherwise the strings go
     * straight to setMetaData. The only caller in this class passes false.
     */
    private GlnkDataSource getDataSourceByGid(String gid, String user, String pwd, int channel, int streammode, int datatype, boolean encrypt) {
        GlnkDataSource source = new GlnkDataSource(GlnkClient.getInstance());
        if (encrypt) {
            byte[] byteTest = Encrypt.getEncryPwdByte(pwd);
            source.getGlnkChannel().setMetaData(gid.getBytes(), user.getBytes(), byteTest, channel, streammode, datatype);
        } else {
            source.setMetaData(gid, user, pwd, channel, streammode, datatype);
        }
        return source;
    }

    /**
     * Builds a source that reaches the device at an IP address and port instead of through a
     * device id.
     */
    private GlnkDataSource getDataSourceByIp(String ip, int port, String user, String pwd, int channel, int streammode, int dataType) {
        GlnkDataSource source = new GlnkDataSource(GlnkClient.getInstance());
        source.setMetaData2(ip, port, user, pwd, channel, streammode, dataType);
        return source;
    }

    /**
     * Tears down the current stream before checking the arguments, so even a rejected call leaves
     * the view stopped. connectType 0 connects by device id, 1 connects by IP, and any other value
     * throws. Unlike the other play overload, this one stores the renderer in mRender, which
     * enables touch zoom, frame grabs and screen clearing. The arguments are kept for
     * getPlayingInfos and actionSwitchStream. It returns true once the player has started; the
     * connection outcome arrives later through the callbacks.
     */
    public boolean play(PlayArguments playArguments) {
        this.stopPlaying();
        if (playArguments == null) {
            throw new IllegalArgumentException("device cannot be null");
        }
        // Only fileType 0 records the file name. For any other value mVodFile keeps whatever it
        // held before.
        if (playArguments.fileType == 0) {
            mVodFile = playArguments.playFile;
        }
        if (playArguments.connectType == 0) {
            // After trimming, the id must have at least two characters, so "A" and "  " are
            // rejected as well as null. The IP check below follows the same rule.
            if (playArguments.gid == null
                    || playArguments.gid.trim().length() <= 1) {
                throw new IllegalArgumentException("GID is NUll");
            }
            this.source = getDataSourceByGid(
                    playArguments.gid,
                    playArguments.user,
                    playArguments.pwd,
                    playArguments.channel,
                    playArguments.steamMode,
                    playArguments.dataType, false);
            this.gid = playArguments.gid;
        } else if (playArguments.connectType == 1) {
            if (playArguments.ip == null
                    || playArguments.ip.trim().length() <= 1) {
                throw new IllegalArgumentException("IP is NUll");
            }
            this.source = getDataSourceByIp(
                    playArguments.ip,
                    playArguments.port,
                    playArguments.user,
                    playArguments.pwd,
                    playArguments.channel,
                    playArguments.steamMode,
                    playArguments.dataType);

        } else {
            throw new IllegalArgumentException(
                    "Connect type must to be 0 / 1 ");
        }
        // The renderer draws into the current mVideoView. If stop() later replaces that view, a
        // new play call is needed to bind a renderer to the new one.
        this.mRender = new AViewRenderer(this.getContext(), mVideoView);
        mRender.setOnVideoSizeChangedListener(this);
        this.source.setGlnkDataSourceListener(this);

        player = new GlnkPlayer();
        player.prepare();
        player.setDataSource(this.source);
        player.setDisplay(mRender);
        player.start();
        // Stored only after the player has started. stopPlaying cleared the earlier value, so it
        // is null until this line.
        this.playArguments = playArguments;
        AViewRenderer.InvalidateImgCallback callBack = new AViewRenderer.InvalidateImgCallback() {

            @Override
            public void imgCallback() {
                if (invalidateCallBack != null) {
                    invalidateCallBack.imgCallback();
                }
            }
        };
        ((AViewRenderer) mRender).setInvalidateCallBack(callBack);
        return true;
    }

    /**
     * get player's args
     *
     * @return a copy of the current play arguments, or <code>null</code> if nothing is playing
     */
    public PlayArguments getPlayingInfos() {
        return playArguments == null ? null : playArguments.clone();
    }

    public void setAViewBackground(int color) {
        mVideoView.setBackgroundColor(color);
    }

    public void setLayoutBg(int colorId) {
        setBackgroundColor(getResources().getColor(colorId));
    }

    /**
     * Sends a PTZ command and shows a direction label for codes 9 to 12; other codes are sent with
     * no label. Every call schedules stopPTZ one second later, even with no source, and a new call
     * does not extend a stop that is already pending. Calls at 0 ms and 600 ms therefore lead to
     * stops at 1000 ms and 1600 ms.
     */
    public void ptz(int cmd, int arg) {
        lastCMD = cmd;
        if (source != null && source instanceof GlnkDataSource) {
            source.getGlnkChannel().sendPTZCmd(cmd, arg);
            if (cmd == 11) {
                updateStatus(R.string.left);
            } else if (cmd == 12) {
                updateStatus(R.string.right);
            } else if (cmd == 10) {
                updateStatus(R.string.down);
            } else if (cmd == 9) {
                updateStatus(R.string.up);
            }

        }
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopPTZ();
            }
        }, 1000);
        // Lets ACTION_UP in onTouchEvent send the stop as soon as the finger lifts, without
        // waiting for the delayed call.
        hasSendCmd = true;
    }

    /**
     * Command 0 with DEFAULT_PTZ_ARG is what this class sends to halt movement. It also clears the
     * label and both PTZ flags; with no source, only this local state is reset.
     */
    public void stopPTZ() {
        if (source != null && source instanceof GlnkDataSource) {
            source.getGlnkChannel().sendPTZCmd(0, DEFAULT_PTZ_ARG);
        }
        lastCMD = -1;
        updateStatus("");
        hasSendCmd = false;
    }

    /**
     * The speaker and the microphone are always set to opposite states: true mutes the speaker and
     * opens the microphone, false does the reverse. Without a player the call does nothing.
     */
    public void setPressTalk(boolean mute) {
        if (this.player != null) {
            this.player.setSpeakerMute(mute);
            this.player.setMicrophoneMute(!mute);
        }

    }

    public GlnkPlayer getPlayer() {
        return this.player;
    }

    /**
     * stop video
     */
    public void stopPlaying() {
        // Stops any recording first, while the source still exists. The screen is then cleared,
        // and the player stopped and released, before the source itself is stopped.
        if (this.source != null && this.source.isRecordingVideo()) {
            this.source.stopRecordVideo();
        }
        if (this.player != null) {
            if (mRender != null) {
                mRender.clearScreen();
            }
            this.player.stop();
            this.player.release();
        }
        // mRender is not cleared, so getFrame relies on this null player to return null. Clearing
        // playArguments makes getPlayingInfos return null.
        this.player = null;
        if (source != null) {
            source.stop();
        }
        source = null;
        gid = null;
        if (playArguments != null) {
            playArguments = null;
        }
    }

    /**
     * Fuller teardown than stopPlaying(): it also replaces the AView with a fresh one and drops
     * both listeners.
     */
    public void stop() {
        winSizeReset(-1, 1);
        if (this.source != null && this.source.isRecordingVideo()) {
            this.source.stopRecordVideo();
        }
        // Swaps in a fresh black AView. addVideoView adds it last, which puts it above the status
        // labels again.
        this.removeView(mVideoView);

        addVideoView();
        if (this.player != null) {
            mRender.clearScreen();
            this.player.stop();
            this.player.release();
            this.player = null;
        }
        if (this.source != null) {
            this.source.stop();
            this.source = null;
        }

        this.gid = null;
        // Both listeners are dropped. After this, a later play needs setChannelUpdateListener and
        // setOnGetDeviceResponse again before device callbacks are forwarded.
        this.channelListener = null;
        this.onGetDeviceResponse = null;
        this.updateStatus("");
        this.clearScreen();
        hasSendCmd = false;
    }

    /**
     * clear the rendered picture
     */
    public void clearScreen() {
        if (mRender != null) {
            mRender.clearScreen();
        }
    }

    /**
     * Release the player
     */
    public void release() {
        // Releases only the player. The reference stays set, so isPlaying and getFrame keep
        // consulting it.
        if (this.player != null) {
            this.player.release();
        }
    }

    public boolean isPlaying() {
        return this.player != null ? this.player.isPlaying() : false;
    }

    /**
     * Get current frame picture
     *
     * @return the current frame {@link android.graphics.Bitmap}
     */
    public Bitmap getFrame() {
        // Returns null when either no player or no renderer is set; otherwise mRender supplies the
        // current frame.
        if (this.player == null || mRender == null) {
            return null;
        }
        return mRender.getFrame();
    }

    public void updateStatus(String msg) {
        // Concatenating with "" shows a null message as the text "null" instead of throwing.
        // bringToFront keeps the label above the AView.
        mTxtStatus.setText("" + msg);
        mTxtStatus.bringToFront();
    }

    public void updateStatus(int msg) {
        mTxtStatus.setText(msg);
        mTxtStatus.bringToFront();
    }

    /**
     * start to record video
     *
     * @param filename File name; if it is null or empty while connected, throws <br>
     *                 {@link java.lang.IllegalArgumentException}
     * @return <code>true</code> record is started<br>
     * <code>false</code> failed to start recording
     */
    public boolean startRecordVideo(String filename) {
        // Without a source this returns false and does not check the file name. With a source, a
        // null or blank name throws before anything is sent. A result of 0 from the source counts
        // as started, and the REC label follows that result.
        boolean recording = false;
        if (this.source != null) {
            if (filename == null) {
                throw new IllegalArgumentException("filename must be not null");
            } else if (filename.trim().length() < 1) {
                throw new IllegalArgumentException("filename length must > 1");
            }
            recording = this.source.startRecordVideo(2, filename) == 0;
            updateRecStatus(recording);
        }
        return recording;
    }

    public IRecordState getRecordVideoState() {
        // Describes the next available action: StopRecordVideo while recording, StartRecodVideo
        // otherwise, and null while nothing is playing.
        return isPlaying() ? (this.source.isRecordingVideo() ? new StopRecordVideo() : new StartRecodVideo()) : null;
    }

    /**
     * stop recording
     */
    public void stopRecordVideo() {
        if (this.source != null) {
            this.source.stopRecordVideo();
        }
        // The REC label is hidden even when there is no source to stop.
        updateRecStatus(false);
    }

    public void updateRecStatus(boolean recording) {
        // GONE rather than INVISIBLE, so the hidden label takes no layout space.
        mTxtRec.setVisibility(recording ? View.VISIBLE : View.GONE);
        if (recording)
            mTxtRec.bringToFront();
    }

    private static final int DEFAULT_PTZ_ARG = 4;

    @Override
    public void onAuthorized(int errcode) {
        // Every code goes to the listener before local handling, including codes that show no
        // message here. Code 1 clears the label and reads the channel count. Codes 2, 5, 9, 24, 31
        // and 7111 each show a fixed message, and any other code leaves the screen unchanged.
        Log.d(TAG, "errcode = " + errcode);
        if (onGetDeviceResponse != null) {
            onGetDeviceResponse.onVideoAuthed(errcode);
        }
        if (errcode == 1) {
            if (playArguments != null) {
                this.updateStatus("");
            }
            // Under the "status" preferences, the device id maps to an int. A missing entry reads
            // as -1 and is written as 2; an existing value is left as it is. commit writes
            // synchronously.
            SharedPreferences preferences = getContext().getApplicationContext().getSharedPreferences("status", Context.MODE_APPEND);
            if (gid != null) {
                int status = preferences.getInt(gid, -1);
                if (status < 0) {
                    status = 2;
                    preferences.edit().putInt(gid, status).commit();
                }
                // The channel count comes from the device info of the player's data source, under
                // the key "channelNum". It is looked up only when a channel listener is
                // registered.
                if (channelListener != null && player.getDataSource() != null) {

                    HashMap<String, Object> map = ((GlnkDataSource) player.getDataSource()).getDeviceInfo();
                    if (map != null) {
                        int channelTotal = (Integer) map.get("channelNum");
                        channelListener.onUpdateChannels(channelTotal);
                    }

                }
            }
        } else if (errcode == 2) { //error user and password
            StausisShow = true;
            this.updateStatus(R.string.user_pswd_wrong);
        } else if (errcode == 24) {
            this.updateStatus(R.string.err_channel_video);
        } else if (errcode == 5) {
            this.updateStatus(R.string.err_max_user);
        } else if (errcode == 9) {
            this.updateStatus(R.string.err_channel);
        } else if (errcode == 31) {
            this.updateStatus(R.string.err_device);
        } else if (errcode == 7111) {
            this.updateStatus("没有权限");
        }
    }

    @Override
    public void onPermision(int type) {
    }


    /**
     * Set when authorization returns code 2. While it is set, onDisconnected shows nothing for
     * code -20.
     */
    private boolean StausisShow = false;

    @Override
    public void onConnected(int errcode, String domain, int port) {
        // Shows the same connected label whatever errcode is passed.
        this.updateStatus(R.string.onConnected);
    }

    @Override
    public void onConnecting() {
        this.updateStatus(R.string.onConnecting);
    }

    @Override
    public void onDataRate(int speed) {
    }

    @Override
    public void onDisconnected(int errcode) {
        // Only -5400, -2 and -20 produce a message here. The listener still receives every code,
        // after the label has been updated.
        if (errcode == -5400) {
            this.updateStatus(R.string.no_network);
        } else if (errcode == -2)
            this.updateStatus(R.string.offine);
            // 进行标记。。否则用户密码错误之后不能显示用户密码错误
        else if (errcode == -20 && !StausisShow) {
            this.updateStatus(R.string.user_pswd_wrong);
        }
        if (onGetDeviceResponse != null) {
            onGetDeviceResponse.onVideoDisconnect(errcode);
        }
        Log.d(TAG, "errcode = " + errcode);
    }

    @Override
    public void onModeChanged(int mode, String domain, int port) {
    }

    @Override
    public void onReConnecting() {
        this.updateStatus(R.string.on_re_Connecting);
    }

    @Override
    public void onIOCtrl(int type, byte[] bytes) {
        // Types 431 and 432 are decoded as video-mode responses, but only to be logged; 431 is
        // also the type actionSwitchStream sends. Every type, these two included, is then
        // forwarded with its raw bytes.
        switch (type) {
            case 431:
            case 432: {
                _TLV_V_VideoModeResponse response = new _TLV_V_VideoModeResponse(bytes);
                Log.d(TAG, "swith response = " + response.toString());
            }
            break;
            default:
                break;
        }

        if (onGetDeviceResponse != null) {
            onGetDeviceResponse.onVideoIoCtrl(type, bytes);
        }

    }

    @Override
    public void onIOCtrlByManu(byte[] bytes) {
        if (onGetDeviceResponse != null) {
            onGetDeviceResponse.onVideoIOCtrlByManu(bytes);
        }
    }

    @Override
    public void onRemoteFileEOF() {
        if (onGetDeviceResponse != null) {
            onGetDeviceResponse.onVideoRemoteFileEOF();
        }
    }

    @Override
    public void onEndOfFileCtrl(int i) {

    }


    @Override
    public void onLocalFileOpenResp(int i, int i2) {

    }

    @Override
    public void onLocalFilePlayingStamp(int i) {

    }


    public void onLocalFileOpenResp(int i) {

    }

    @Override
    public void onLocalFileEOF() {

    }

    @Override
    public void onOpenVideoProcess(int i) {

    }

    @Override
    public void onVideoFrameRate(int i) {

    }

    @Override
    public void onAppVideoFrameRate(int i) {

    }

    public void onRecvDevRecVersion(int i, int i2) {

    }

    @Override
    public void onRemoteFileResp(int result, int returnCode, int msec) {
        if (onGetDeviceResponse != null) {
            onGetDeviceResponse.onVideoRemoteFileResp(result, returnCode, msec);
        }
    }

    @Override
    public void onTalkingResp(int result) {
        if (onGetDeviceResponse != null) {
            onGetDeviceResponse.onVideoTalkResponse(result);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {
        // Refits first, using the new size passed in. The size is then stored for scaleVideo and
        // the double-tap reset, which need it to compute bitmap sizes and to refit.
        initMatrix(((AViewRenderer) renderer).getMatrix(), width, height);
        videoHeight = height;
        videoWidth = width;
    }

    public void setChannelUpdateListener(IGetChannels channelUpdateListener) {
        this.channelListener = channelUpdateListener;
    }

    public void setOnGetDeviceResponse(IOnGetDeviceResponse listener) {
        this.onGetDeviceResponse = listener;
    }

    public int getStreamType() {
        return streamType;
    }

    /**
     * Toggles between the two modes: it asks for SD when the current type is HD, and for HD
     * otherwise. streamType changes as soon as sendData returns 0, not when the device's response
     * arrives, so getStreamType reports the mode last requested. The channel is read from
     * playArguments.
     */
    public void actionSwitchStream() {
        if (this.source != null) {
            _TLV_V_VideoModeRequest switchStream = new _TLV_V_VideoModeRequest();
            switchStream.channel = (short) playArguments.channel;
            switchStream.mode = streamType == OWSP_StreamType.OWSP_VIEWMODE_HD ? OWSP_StreamType.OWSP_VIEWMODE_SD : OWSP_StreamType.OWSP_VIEWMODE_HD;

            int res = source.getGlnkChannel().sendData(431, switchStream.serialize());
            if(res == 0){
                streamType = switchStream.mode;
            }
        }

    }

    private MultiVideoView.onTouchCallBack onTouchCallBack;

    public MultiVideoView.onTouchCallBack getOnTouchCallBack() {
        return onTouchCallBack;
    }

    public void setOnTouchCallBack(MultiVideoView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    /**
     * Raw screen coordinates. During a pan each step moves start up to end, so every move measures
     * only the distance since the previous event.
     */
    float startX;
    float startY;
    float endX;
    float endY;
    private final int CODE_TOUCH_ZOOM = 1;
    private final int CODE_TOUCH_PTZ = 0;
    /**
     * PTZ mode here means single-finger panning and ZOOM means pinching. Between gestures
     * touchMode is -1.
     */
    private int touchMode = CODE_TOUCH_PTZ;
    private boolean hasSendCmd = false;

    private int videoHeight = 0, videoWidth = 0;

    /**
     * Until play(PlayArguments) sets mRender, events fall through to the default handling. Every
     * handled event first notifies onTouchCallBack. One finger pans a zoomed picture, two fingers
     * zoom around their midpoint, and two downs within 500 ms restore the default fit.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        Log.d("dispatch", "dispatch onTouchEvent  video" + action);
        if (this.mRender == null) {
            return super.onTouchEvent(event);
        }
        if (onTouchCallBack != null) {
            onTouchCallBack.callBack();
        }

        // getAction() is not masked, so a second finger landing arrives with pointer index 1 in
        // the high bits as ACTION_POINTER_2_DOWN, which is why that case is listed separately.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("dispatch", "dispatch onTouchEvent  ACTION_DOWN video");
                startX = event.getRawX();
                startY = event.getRawY();
                if (event.getPointerCount() == 1) {
                    touchMode = CODE_TOUCH_PTZ;
                } else if (event.getPointerCount() == 2) {
                    float xdis = Math.abs(event.getX(0) - event.getX(1));
                    float yDis = Math.abs(event.getY(0) - event.getY(1));
                    lastDisBetweenFingers = Math.sqrt(xdis * xdis + yDis * yDis);
                    touchMode = CODE_TOUCH_ZOOM;
                }
                if (System.currentTimeMillis() - lastClickTime < 500) { // double click resets the zoom
                    if (this.mRender != null) {
                        initMatrix(((AViewRenderer) this.mRender).getMatrix(), videoWidth, videoHeight);
                    }
                    // Example: downs at 1000 ms and 1300 ms trigger the reset. The stored time
                    // then becomes 0, so a down at 1450 ms starts a new pair.
                    lastClickTime = 0;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = -1;
                Log.d("dispatch", "dispatch onTouchEvent  ACTION_UP video");
                if (source != null && source instanceof GlnkDataSource) {
                    if (hasSendCmd)
                        stopPTZ();
                }
                endX = event.getRawX();
                endY = event.getRawY();
                // A lift within 10 px of the down point on both axes counts as a tap and is
                // consumed. Longer drags fall through to the default handling.
                if (Math.abs(endX - startX) < 10 && Math.abs(endY - startY) < 10) {
                    Log.d(TAG, "dispatch select the focus video multi");
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("dispatch", "dispatch onTouchEvent  ACTION_MOVE video");


                if ((event.getPointerCount() == 1 && touchMode == CODE_TOUCH_PTZ)) { // single finger moves the zoomed picture
                    endX = event.getRawX();
                    endY = event.getRawY();
                    // Panning needs scale to differ from nomalRatio. After initMatrix both are 1,
                    // so a freshly fitted picture cannot be dragged until a pinch has left scale
                    // at another value.
                    if (scale != nomalRatio) {
                        Matrix matrix = ((AViewRenderer) this.mRender).getMatrix();
                        matrix.reset();
                        movedDistance[0] = endX - startX;
                        movedDistance[1] = endY - startY;
                        startX = endX;
                        startY = endY;
                        // A step that would push the left or top offset above 0 is dropped for
                        // that axis rather than clamped. With totalTranslate[0] at -50, a move of
                        // +80 would give 30, so the x step becomes 0 and the offset stays at -50.
                        if (totalTranslate[0] + movedDistance[0] > 0) {
                            movedDistance[0] = 0;
                        }
                        if (totalTranslate[1] + movedDistance[1] > 0) {
                            movedDistance[1] = 0;
                        }
                        float translateX = totalTranslate[0] + movedDistance[0];
                        float translateY = totalTranslate[1] + movedDistance[1];
                        // The matrix is rebuilt from scratch on each step: first the stored zoom,
                        // then the accumulated offset. matrixChangeTo then hands the matrix to the
                        // renderer.
                        if (Constants.isFullView) {
                            matrix.postScale(lastRatioX, lastRatioY);
                        } else {
                            matrix.postScale(lastRatio, lastRatio);
                        }// 先放大
                        matrix.postTranslate(translateX, translateY);
                        totalTranslate[0] = translateX;
                        totalTranslate[1] = translateY;
                        ((AViewRenderer) this.mRender).matrixChangeTo(matrix);
                        startY = endY;
                    }
                } else if (event.getPointerCount() == 2) {
                    float xdisend = Math.abs(event.getX(0) - event.getX(1));
                    float ydisend = Math.abs(event.getY(0) - event.getY(1));
                    double endDisBtm = Math.sqrt(xdisend * xdisend + ydisend * ydisend);
                    // The finger spread is compared with the previous event to set the direction.
                    // An unchanged spread counts as zooming out.
                    if (endDisBtm > lastDisBetweenFingers) {
                        currentStatus = STATUS_ZOOM_IN;
                    } else {
                        currentStatus = STATUS_ZOOM_OUT;
                    }
                    // 缩放倍数限制在0.25到9之间
                    if ((currentStatus == STATUS_ZOOM_IN && lastRatio < 9)
                            || (currentStatus == STATUS_ZOOM_OUT && lastRatio > 0.25f)) {
                        centerPoint[0] = (event.getX(0) + event.getX(1)) / 2f;
                        centerPoint[1] = (event.getY(0) + event.getY(1)) / 2f;
                        // On the first two-finger move after panning, or when there is no valid
                        // baseline, the step factor is 1 so the picture does not jump. Later steps
                        // use the ratio of spreads: 300 px after 250 px gives 1.2.
                        if (touchMode == CODE_TOUCH_PTZ || lastDisBetweenFingers == 0) {
                            touchMode = CODE_TOUCH_ZOOM;
                            scale = 1;
                        } else {
                            scale = (float) (endDisBtm / lastDisBetweenFingers);
                        }
                        Log.d(TAG, "two finger " + scale);
                        scaleVideo(scale);
                        // The baseline moves only when a step was applied. At a zoom limit the
                        // next ratio is still measured against the older spread.
                        lastDisBetweenFingers = endDisBtm;
                    }
                }
                return true;
            // Records the spread when the second finger lands and switches to zoom mode, so the
            // next move already uses the ratio of spreads.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN: {
                Log.d("dispatch", "dispatch onTouchEvent  ACTION_POINTER_DOWN video");
                float xdis = Math.abs(event.getX(0) - event.getX(1));
                float yDis = Math.abs(event.getY(0) - event.getY(1));
                lastDisBetweenFingers = Math.sqrt(xdis * xdis + yDis * yDis);
                touchMode = CODE_TOUCH_ZOOM;
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Spread between the first two pointers, in view-local pixels.
     */
    private double lastDisBetweenFingers;


    private float[] totalTranslate = new float[2]; // 当前画面的平移量
    private float curBitmapWidth = 0;
    private float curBitmapHeight = 0; // 此时比例下的原始bitmap宽高
    /**
     * The factor of the latest pinch step, not the total zoom; the total is held in lastRatio or
     * lastRatioX and lastRatioY. Panning also uses it as its gate.
     */
    public float scale;

    private float[] centerPoint = new float[2];

    /**
     * In an Android Matrix, value indices 2 and 5 are MTRANS_X and MTRANS_Y, so this returns the
     * current x and y offsets.
     */
    private float[] getTranslateXY(Matrix matrix) {
        float[] m = new float[9];
        matrix.getValues(m);
        float[] xy = new float[2];
        xy[0] = m[2];
        xy[1] = m[5];
        return xy;
    }

    /**
     * Total zoom in fit mode. scaleVideo keeps it between 0.25 and 9.
     */
    float lastRatio = 1;


    /**
     * Euclidean distance between pointers 0 and 1. The event must carry at least two pointers.
     */
    private float getDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * Multiplies the total zoom by newRatio, clamps it to the range 0.25 to 9, and rebuilds the
     * matrix as a scale followed by a translate. Negative factors are ignored. Each axis is then
     * placed on its own: it is centred if the bitmap was smaller than the view before this step;
     * otherwise the point under the fingers is held in place and edge gaps are closed.
     */
    private void scaleVideo(float newRatio) {
        if (newRatio != Float.POSITIVE_INFINITY && newRatio != Float.NEGATIVE_INFINITY && newRatio != Float.NaN && mRender != null) {

            if (newRatio < 0) {
                return;
            }

            // Both axes are multiplied by the same factor but clamped separately. Once one axis
            // reaches a limit, the stretch between the two axes changes.
            if (Constants.isFullView) {
                lastRatioX *= newRatio;
                lastRatioY *= newRatio;
                if (lastRatioX > 9) {
                    lastRatioX = 9;
                } else if (lastRatioX < 0.25f) {
                    lastRatioX = 0.25f;
                }
                if (lastRatioY > 9) {
                    lastRatioY = 9;
                } else if (lastRatioY < 0.25f) {
                    lastRatioY = 0.25f;
                }
                Matrix matrix = ((AViewRenderer) this.mRender).getMatrix();
                matrix.reset();
                matrix.postScale(lastRatioX, lastRatioY);
                float curBitmapWidth = videoWidth * lastRatioX;
                float curBitmapHeight = videoHeight * lastRatioY;
                int viewWidth = getWidth();
                int viewHeight = getHeight();
                float finalTranslateX;
                // The test uses the field, the bitmap size before this step, while the clamps
                // below use the new local size.
                if (this.curBitmapWidth < viewWidth) {
                    finalTranslateX = (viewWidth - curBitmapWidth) / 2;
                } else {
                    // Holding the finger midpoint in place, with offset -100, midpoint x 200 and
                    // factor 1.1: -110 + 200*(-0.1) = -130. The content that was under x 200 stays
                    // under x 200.
                    finalTranslateX = totalTranslate[0] * newRatio + centerPoint[0] * (1 - newRatio); // 无论缩小还是放大，保持图片位置不变
                    if (finalTranslateX > 0) { // 图片离左边距离
                        finalTranslateX = 0;
                    } else if (viewWidth - finalTranslateX > curBitmapWidth) {
                        // Keeps the right edge at or beyond the view edge. For view 1080, bitmap
                        // 1200 and offset -200: 1080+200 = 1280 > 1200, so the offset becomes
                        // -120.
                        finalTranslateX = viewWidth - curBitmapWidth;
                    }
                }
                float finalTranslateY;
                if (this.curBitmapHeight < viewHeight) {
                    finalTranslateY = (viewHeight - curBitmapHeight) / 2;
                } else {
                    finalTranslateY = totalTranslate[1] * newRatio + centerPoint[1] * (1 - newRatio);
                    if (finalTranslateY > 0) { // 图片离上边距离
                        finalTranslateY = 0;
                    } else if (viewHeight - finalTranslateY > curBitmapHeight) {
                        finalTranslateY = viewHeight - curBitmapHeight;
                    }
                }
                matrix.postTranslate(finalTranslateX, finalTranslateY);
                totalTranslate[0] = finalTranslateX;
                totalTranslate[1] = finalTranslateY;
                this.curBitmapWidth = curBitmapWidth;
                this.curBitmapHeight = curBitmapHeight;
                ((AViewRenderer) this.mRender).matrixChangeTo(matrix);
            } else {
                // Clamp example: a total of 8 times 1.2 gives 9.6, which is stored as 9.
                lastRatio *= newRatio;
                if (lastRatio > 9) {
                    lastRatio = 9;
                } else if (lastRatio < 0.25f) {
                    lastRatio = 0.25f;
                }


                Matrix matrix = ((AViewRenderer) this.mRender).getMatrix();
                matrix.reset();
                matrix.postScale(lastRatio, lastRatio);
                float curBitmapWidth = videoWidth * lastRatio;
                float curBitmapHeight = videoHeight * lastRatio;
                int viewWidth = getWidth();
                int viewHeight = getHeight();
                float finalTranslateX;
                // As in the full-view branch, the centring test uses the bitmap size from before
                // this step.
                if (this.curBitmapWidth < viewWidth) {
                    finalTranslateX = (viewWidth - curBitmapWidth) / 2;
                } else {
                    finalTranslateX = totalTranslate[0] * newRatio + centerPoint[0] * (1 - newRatio); // 无论缩小还是放大，保持图片位置不变
                    if (finalTranslateX > 0) { // 图片离左边距离
                        finalTranslateX = 0;
                    } else if (viewWidth - finalTranslateX > curBitmapWidth) {
                        finalTranslateX = viewWidth - curBitmapWidth;
                    }
                }
                float finalTranslateY;
                if (this.curBitmapHeight < viewHeight) {
                    finalTranslateY = (viewHeight - curBitmapHeight) / 2;
                } else {
                    // The vertical offset follows the same fixed-point rule and edge clamps as the
                    // horizontal one, using the midpoint's y.
                    finalTranslateY = totalTranslate[1] * newRatio + centerPoint[1] * (1 - newRatio);
                    if (finalTranslateY > 0) { // 图片离上边距离
                        finalTranslateY = 0;
                    } else if (viewHeight - finalTranslateY > curBitmapHeight) {
                        finalTranslateY = viewHeight - curBitmapHeight;
                    }
                }
                matrix.postTranslate(finalTranslateX, finalTranslateY);
                totalTranslate[0] = finalTranslateX;
                totalTranslate[1] = finalTranslateY;
                this.curBitmapWidth = curBitmapWidth;
                this.curBitmapHeight = curBitmapHeight;
                ((AViewRenderer) this.mRender).matrixChangeTo(matrix);
            }
        }
    }


    public boolean isTalking() {
        // Returns false when no source exists; otherwise the source reports whether talking is
        // active.
        return source != null ? source.isTalking() : false;
    }

    public boolean isTracking() {
        // Returns false when no source exists; otherwise the source reports whether tracking is
        // active.
        return source != null ? source.isTracking() : false;
    }

    public boolean sendData2Device(int tlvType, byte[] data) {
        // True only when a source exists and its channel returns 0 for the send.
        return source != null && source instanceof GlnkDataSource && source.getGlnkChannel().sendData(tlvType, data) == 0;
    }

    /**
     * Receives a notice for every repaint of a frame through the forwarder installed by play.
     */
    public interface ViewInvalidateImgCallback {
        void imgCallback();
    }

    // 返回通道数callback
    public interface IGetChannels {
        /**
         * Called from onAuthorized with the channel count read from the device info.
         */
        void onUpdateChannels(int channels);
    }

    /**
     * One method for each data-source callback that this view forwards. Each receives the raw
     * values it was given, and only while the listener is set.
     */
    public interface IOnGetDeviceResponse {

        void onVideoAuthed(int errcode);

        void onVideoTalkResponse(int errcode);

        void onVideoRemoteFileEOF();

        void onVideoRemoteFileResp(int result, int returnCode, int msec);

        void onVideoDisconnect(int errcode);

        void onVideoIoCtrl(int type, byte[] bytes);

        void onVideoIOCtrlByManu(byte[] bytes);
    }
}
