/*
 * Arranges four SingleVideoView children either as a 2x2 grid or as one view filling the group,
 * and sends playback, talk, PTZ, recording and data commands to whichever child has focus. It
 * records which device gid and channel each view plays in a map that is handed to
 * IChannelStateObserver listeners, and it reports focus and view-count changes to IFocusViewChange
 * and IVideoViewState listeners. For devices with two or more channels it pages through channels
 * four at a time. Swipes change currentPage, the page's view assignments are archived in
 * VideoPosCeater, and a restored or newly built PageInfos decides which channels start. Touch
 * handling sets focus on tap, toggles one and four views on a double tap, and turns horizontal
 * swipes into page changes.
 */
package com.pritevo.anycam.activity.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.playstate.IChannelPlayState;
import com.pritevo.anycam.activity.video.playstate.IChannelStateObserver;
import com.pritevo.anycam.activity.video.playstate.IFocusViewChange;
import com.pritevo.anycam.activity.video.playstate.IRecordState;
import com.pritevo.anycam.activity.video.playstate.IVideoViewState;
import com.pritevo.anycam.activity.video.playstate.PageInfos;
import com.pritevo.anycam.activity.video.playstate.PlayInfoPerVideo;
import com.pritevo.anycam.activity.video.playstate.StartPlayVideo;
import com.pritevo.anycam.activity.video.playstate.StopPlayVideo;
import com.pritevo.anycam.activity.video.playstate.VideoPosCeater;
import com.pritevo.anycam.utils.Log;
import com.pritevo.protocol.OWSP_StreamType;

import glnk.media.GlnkDataSource;
import glnk.media.GlnkPlayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements IGetChannels so that each child started through play() can report the device's
 * channel count back here through onUpdateChannels.
 */
public class MultiVideoView extends ViewGroup implements SingleVideoView.IGetChannels {
    private static final String TAG = MultiVideoView.class.getSimpleName();

    /**
     * Called from onTouchEvent for every event this group handles itself, and also handed to the
     * focus view on each layout pass.
     */
    public interface onTouchCallBack {
        void callBack();
    }

    /**
     * Each child is built with its array position; saved page entries refer to views by their
     * index field, and playForPageInfo looks them up in this array by that value.
     */
    public SingleVideoView[] mAllVideoViews;
    /**
     * Target of the PTZ, talk, recording, frame, player and data calls; most of those public
     * methods dereference it without a check, so a layout pass or a play call has to have set it
     * first.
     */
    public SingleVideoView mFocusVideo;
    /**
     * Overwritten by isAllstop; after that call it is true when at least one view was playing.
     */
    public boolean isAllStop = true;

    /**
     * Filled by stopAllVideo per view index with the channel that view was playing, or 1024 for a
     * view that was idle; playForPageInfostop restarts only saved entries whose channel appears
     * here.
     */
    public int[] stopchannels;//取的停止码流的通道号
    private onTouchCallBack onTouchCallBack;
    Rect rectOld;
    /**
     * These two state objects are what playingState and getDeviceChannelState hand out:
     * playingPlayState is stored for each started channel, and waitingPlayState is returned for
     * any gid/channel without an entry.
     */
    private StopPlayVideo playingPlayState = new StopPlayVideo();
    private StartPlayVideo waitingPlayState = new StartPlayVideo();

    private boolean autoPlayFull = false;
    /**
     * 正在播放的IPC和正在播放的通道
     * int:为通道
     **/
    private HashMap<String, HashMap<Integer, IChannelPlayState>> playingState
            = new HashMap<String, HashMap<Integer, IChannelPlayState>>();
    /****
     * 频道更新
     ****/
    private ArrayList<IChannelStateObserver> mChannelObservers = new ArrayList<IChannelStateObserver>();

    /**
     * Told the view count, whether channelTotal warrants a visible control and whether anything is
     * playing, through updateAllViewNum.
     */
    private ArrayList<IVideoViewState> mVideoStatesObservers = new ArrayList<IVideoViewState>();
    /**
     * Passed to each child before it plays; channelUpdateListener below receives channel counts
     * forwarded from onUpdateChannels.
     */
    private SingleVideoView.IOnGetDeviceResponse onGetDeviceResponse = null;
    private SingleVideoView.IGetChannels channelUpdateListener = null;
    private IFocusViewChange focusViewChange = null;

    /**
     * Stays -1 until a channel count arrives; playNextFullVideo stores any count other than -1,
     * and updateAllViewNum passes VISIBLE only when it exceeds 1.
     */
    int channelTotal = -1;
    /**
     * The gid whose channel map update() sends to observers; set by play and setAutoPlayChannel.
     */
    private String selectGid = null;
    /**
     * Archive of PageInfos per page number; the code treats a null restore as a page with nothing
     * stored.
     */
    private VideoPosCeater mPosCreater = new VideoPosCeater();
    /**
     * 当前页面从0 开始
     ***/
    private int currentPage = 0;
    /**
     * Taken from the archive for page 0 at construction and may be null; saveVideoPosition and the
     * paging paths create a new PageInfos when it is.
     */
    PageInfos mPageInfos = mPosCreater.restore(currentPage);
    /**
     * Clone of the arguments of the last play call; paging and restart paths copy it and change
     * only the channel, so paging relies on an earlier play.
     */
    private PlayArguments mBackupPlayArgument = null;
    /**
     * Last valid zero-based page index, computed by playNextFullVideo; -1 until paging first runs.
     */
    private int MAX_PAGE = -1;
    private int mViewNums = 0;

    /**
     * Raw screen coordinates of the last ACTION_DOWN and ACTION_UP, compared in onTouchEvent to
     * detect swipes.
     */
    float startX = 0, startY = 0, endY = 0, endX = 0;
    /**
     * NORMAL shows the 2x2 grid. FULL and SINGLE both give the focus view the whole area; SINGLE
     * also lays out only the focus view and skips double-tap detection, while FULL blocks focus
     * changes on tap.
     */
    private final int CODE_MODE_FULL = 1;
    private final int CODE_MODE_NORMAL = 0;
    private final int CODE_MODE_SINGLE = 2;
    private int viewMode = CODE_MODE_NORMAL;
    /**
     * Time of the previous ACTION_DOWN outside SINGLE mode; set back to 0 after a double tap so a
     * third tap starts a new pair.
     */
    private long lastClickTime = 0;

    private SingleVideoView lastSelectVideo = null;

    /**
     * Every constructor builds four children and leaves the group in SINGLE mode.
     */
    public MultiVideoView(Context context) {
        super(context);
        init(4, 1);
    }

    /**
     * Needs a focus view; reads the zoom ratio it last recorded.
     */
    public float getScale() {
        return mFocusVideo.lastRatio;
    }

    public MultiVideoView(Context context, AttributeSet attrs, int defineStyle) {
        super(context, attrs, defineStyle);
        init(4, 1);
    }

    public MultiVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(4, 1);
    }

    /**
     * Returns whether the child's play succeeded. A view that is already playing is stopped first,
     * and its old gid/channel leaves playingState and the current page record. The position,
     * selectGid and mBackupPlayArgument are updated even when play fails, and channel observers
     * are then notified.
     */
    public boolean play(PlayArguments playArguments) {
        boolean isPlay = false;
        SingleVideoView video = null;
        // In SINGLE or FULL mode only the focus view is visible, so it always takes the new
        // stream.
        if (viewMode == CODE_MODE_SINGLE || viewMode == CODE_MODE_FULL) {
            video = mFocusVideo;
        } else {
            // With false, getIdleView keeps the focus view unless it is playing; in that case it
            // takes the first idle view, or still the focus view when all four play.
            video = getIdleView(false);
        }


        if (video != null) {
            if (video.isPlaying()) {
                //正在播放的IPC的等待播放的信息赋值给这个正待停止播放的IPC
                PlayArguments pArgs = video.getPlayingInfos();
                // Removes the replaced stream from playingState before stopping, so observers no
                // longer see that channel as playing.
                updateStateForWaiting(pArgs.gid, pArgs.channel);
                //这是相当于是一个换IPC播放，PageInfo也应该做更新
                if (mPageInfos != null) {
                    ArrayList<PlayInfoPerVideo> info = mPageInfos.getVideoInfos();
                    video.getPlayingInfos();
                    PlayInfoPerVideo del = null;
                    // Only the stored entry of the replaced view is removed.
                    for (PlayInfoPerVideo p : info) {
                        // Matches on the view index alone, so only the replaced view's entry
                        // leaves the page record.
                        if (p.videoIndex == video.index) {
                            del = p;
                            break;
                        }
                    }
                    if (del != null) {
                        info.remove(del);
                    }
                }
                video.stop();
                // 如果视频播放过，那就停止了， 如果没有播放过就任由其保持原状

            }
            if (onGetDeviceResponse != null) {
                video.setOnGetDeviceResponse(onGetDeviceResponse);
            }
            // Registers this group so the child's channel count comes back through
            // onUpdateChannels, which starts the first-page fill.
            video.setChannelUpdateListener(this);
            isPlay = video.play(playArguments);
            //抛出播放成功
            if (isPlay) {
                // playingState is keyed by gid, then by channel; the inner map is created on first
                // use.
                HashMap<Integer, IChannelPlayState> playmap = playingState.get(playArguments.gid);
                if (playmap == null) {
                    playmap = new HashMap<Integer, IChannelPlayState>();
                    playingState.put(playArguments.gid, playmap);
                }
                playmap.put(playArguments.channel, playingPlayState);
            }
            // 把当前视频的位置保存下来
            saveVideoPosition(playArguments.gid, playArguments.channel,
                    video.index);
            selectGid = playArguments.gid;
            mBackupPlayArgument = playArguments.clone();
            update();
        }
        return isPlay;
    }

    /**
     * The PTZ, talk, player, stop and source methods below pass straight to the focus view and
     * assume it is set.
     */
    public void ptz(int cmd, int arg) {
        mFocusVideo.ptz(cmd, arg);
    }

    public void stopPTZ() {
        mFocusVideo.stopPTZ();
    }

    /****
     * 开始对讲或这停止对讲
     ****/
    public void setPressTalk(boolean mute) {
        mFocusVideo.setPressTalk(mute);

    }

    public GlnkPlayer getFocusPlayer() {
        return mFocusVideo.getPlayer();
    }

    /***
     * 停止播放当前播放
     ***/
    public void stopPlaying() {
        mFocusVideo.stopPlaying();
    }

    /***
     * 停止播放全部播放
     ***/
    public void stopAllVideo() {
        // Does nothing while no focus view exists. Each view's channel, or the 1024 marker, is
        // captured before stopping so that perFormStopAll can restart the same channels later.
        if (mFocusVideo != null) {
            stopchannels = new int[mAllVideoViews.length];
            int len = mAllVideoViews.length;
            for (int i = 0; i < len; i++) {
                if (mAllVideoViews[i].isPlaying()) {
                    stopchannels[i] = mAllVideoViews[i].getPlayingInfos().channel;
                } else {
                    stopchannels[i] = 1024;
                }
                mAllVideoViews[i].stop();
                // Every stream's state is dropped, so getDeviceChannelState reports
                // waitingPlayState for all channels afterwards.
                playingState.clear();
            }
            // The listener receives a focus state with recording allowed, no talking or tracking,
            // the SD stream and channel -1.
            if (focusViewChange != null) {
                focusViewChange.updateNewFocusInfo(mFocusVideo, false, false,
                        false, OWSP_StreamType.OWSP_VIEWMODE_SD, -1);
            }
        }
    }

    /**
     * Stops the view playing the given gid/channel, or the focus view when none matches, and
     * clears its picture; null does nothing. Observers then get the channel map, and view-state
     * listeners get 1 outside NORMAL mode and 4 in it.
     */
    public void stop(PlayArguments arguments) {
        if (arguments == null) {
            return;
        } else {
            SingleVideoView videoView = getPlayingVideo(arguments);
            videoView.clearScreen();
            videoView.stop();
            if (videoView == mFocusVideo && focusViewChange != null) {
                focusViewChange.updateNewFocusInfo(videoView, false, false,
                        false, OWSP_StreamType.OWSP_VIEWMODE_SD, arguments.channel);
            }
            if (arguments != null) {
                updateStateForWaiting(arguments.gid, arguments.channel);
            }
            update();
            updateAllViewNum(viewMode != CODE_MODE_NORMAL ? 1 : 4);
        }
    }

    /**
     * Stops one view, adds its gid/channel to the current page's record and archives it, then
     * removes an equal entry from the records of pages 0 to MAX_PAGE-1 other than the current one.
     */
    private void stopDefineVideo(SingleVideoView video) {
        final PlayArguments arg = video.getPlayingInfos();
        video.stop();
        if (arg != null)
            updateStateForWaiting(arg.gid, arg.channel);
        mPageInfos = mPosCreater.restore(currentPage);
        if (mPageInfos == null) {
            mPageInfos = new PageInfos(mAllVideoViews.length, currentPage);
        }
        ArrayList<PlayInfoPerVideo> videos = mPageInfos.getVideoInfos();
        PlayInfoPerVideo single = new PlayInfoPerVideo();
        single.videoIndex = video.index;
        single.gid = arg.gid;
        single.channel = arg.channel;
        // contains relies on PlayInfoPerVideo equality; the entry is added only when no equal one
        // is stored.
        if (!videos.contains(single)) {
            videos.add(single);
        }
        mPosCreater.archived(mPageInfos);
        // Runs only once playNextFullVideo has set MAX_PAGE; with the initial -1 the loop body
        // never executes.
        for (int i = 0; i < MAX_PAGE; i++) {
            if (i != currentPage) {
                mPageInfos = mPosCreater.restore(i);
                if (mPageInfos != null && mPageInfos != null) {
                    videos = mPageInfos.getVideoInfos();
                    if (videos.contains(single)) {
                        videos.remove(single);
                    }
                }
            }
        }
    }

    /***
     * 播放1 视频或4个视频
     ***/
    public synchronized void setVideoNums(int videoNums) {
        // 1 selects FULL, with the focus view sized to this group; 4 selects NORMAL and resets the
        // focus window size to 0x0. Any other value changes no mode but still reaches the
        // view-state listeners. requestLayout makes onMeasure and onLayout apply the new mode.
        if (videoNums == 1) {
            viewMode = CODE_MODE_FULL;
            requestLayout();
            mFocusVideo.setSingleView(true);
            mFocusVideo.winSizeReset(getWidth(), getHeight());
        } else if (videoNums == 4) {
            mFocusVideo.setSingleView(false);
            viewMode = CODE_MODE_NORMAL;
            requestLayout();
            mFocusVideo.winSizeReset(0, 0);
        }
        updateAllViewNum(videoNums);
    }

    /****
     * 在1屏和4屏之间切换
     ****/
    public void performViewChange() {
        // Any mode other than NORMAL, SINGLE included, switches to four views.
        if (viewMode == CODE_MODE_NORMAL) {
            setVideoNums(1);
        } else {
            setVideoNums(4);
        }
    }

    /**
     * Works as a toggle. When any view plays, all views stop and their channels are saved in
     * stopchannels. When none plays, the current page's saved entries whose channels appear in
     * stopchannels start again from mBackupPlayArgument.
     */
    public void perFormStopAll() {
        if (isAllstop()) {
            playingState.clear();
            stopAllVideo();
            updateAllViewNum(viewMode != CODE_MODE_NORMAL ? 1 : 4);
        } else if (mPageInfos != null) {
            playForPageInfostop(mPageInfos.getVideoInfos(), mBackupPlayArgument);
        }
        update();

    }

    /**
     * Returns true as soon as one view is playing and false when all are idle, storing the same
     * value in isAllStop.
     */
    public boolean isAllstop() {
        isAllStop = false;
        int len = mAllVideoViews.length;
        for (int i = 0; i < len; i++) {
            if (mAllVideoViews[i].isPlaying()) {
                isAllStop = true;
                break;
            }
        }
        return isAllStop;
    }

    /**
     * Never returns null: a missing gid or channel yields waitingPlayState.
     */
    public IChannelPlayState getDeviceChannelState(String gid, int channel) {
        IChannelPlayState state = null;
        if (playingState.get(gid) == null) {
            state = waitingPlayState;
        } else {
            state = playingState.get(gid).get(channel);
            if (state == null) {
                state = waitingPlayState;
            }
        }
        return state;
    }

    public GlnkDataSource getSource() {
        return mFocusVideo.getSource();
    }

    public void clearFocusScreen() {
        mFocusVideo.clearScreen();
    }

    public void release() {
        mFocusVideo.release();
    }

    /**
     * Returns false while no focus view exists instead of failing.
     */
    public boolean isPlaying() {
        return mFocusVideo == null ? false : mFocusVideo.isPlaying();
    }

    public Bitmap getFrame() {
        return mFocusVideo.getFrame();
    }

    public boolean startRecordVideo(String filename) {
        return mFocusVideo.startRecordVideo(filename);
    }

    public void stopRecordVideo() {
        mFocusVideo.stopRecordVideo();
    }

    public PlayArguments getFocusPlayingInfos() {
        return mFocusVideo == null ? null : mFocusVideo.getPlayingInfos();
    }

    /**
     * selectGid changes only when gid differs from it ignoring case; later update() calls then
     * send that device's map.
     */
    public void setAutoPlayChannel(String gid, int total) {
        if (selectGid != null && selectGid.equalsIgnoreCase(gid)) {

        } else {
            selectGid = gid;
        }
    }

    public void setOnGetDeviceResponse(
            SingleVideoView.IOnGetDeviceResponse onGetDeviceResponse) {
        this.onGetDeviceResponse = onGetDeviceResponse;
    }

    public void setChannelUpdateListener(
            SingleVideoView.IGetChannels channelUpdateListener) {
        this.channelUpdateListener = channelUpdateListener;
    }

    public void setFocusVideoChangeListener(
            IFocusViewChange focusViewChange) {
        this.focusViewChange = focusViewChange;
    }

    /*** Data Callback **/
    public void addObserver(IChannelStateObserver observer) {
        mChannelObservers.add(observer);
    }

    // 让一个类观察视频视图的改变
    public void addViewNumStateObserver(IVideoViewState state) {
        mVideoStatesObservers.add(state);
    }

    // 更新界面所有状态
    public void updateAllViewNum(int viewNums) {
        // This local shadows the field and is true when any view plays; the field itself is not
        // changed.
        boolean isAllStop = false;
        int len = mAllVideoViews.length;
        for (int i = 0; i < len; i++) {
            if (mAllVideoViews[i].isPlaying()) {
                isAllStop = true;
                break;
            }
        }
        for (IVideoViewState s : mVideoStatesObservers) {
            // For example, channelTotal -1 or 1 sends GONE, and 2 or more sends VISIBLE.
            s.updateVideoNumbers(viewNums, channelTotal > 1 ? View.VISIBLE : View.GONE, isAllStop);
        }
    }

    public IRecordState getFocusVideoRecordState() {
        return mFocusVideo == null ? null : mFocusVideo.getRecordVideoState();
    }

    /**
     * Acts only when the focus view plays; setFocusView then resends the focus state so the
     * listener sees the new stream type.
     */
    public boolean actionSwitchStream() {
        boolean switched = false;
        if ((mFocusVideo != null) && mFocusVideo.isPlaying()) {
            mFocusVideo.actionSwitchStream();
            setFocusView(mFocusVideo);
            switched = true;
        }
        return switched;
    }

    // ==========初始化操作=======

    private void init(int videoNums, int showNum) {

        // Children are added in array order, so child order matches array order until a later
        // bringToFront moves the focus child to the end.
        mAllVideoViews = new SingleVideoView[videoNums];
        for (int i = 0; i < videoNums; i++) {
            if (i == 0) {
                mFocusVideo = mAllVideoViews[0];
            }
            mAllVideoViews[i] = new SingleVideoView(getContext(), i);
            addView(mAllVideoViews[i]);
        }
        // Runs from the constructor before any observer can be registered, so no IVideoViewState
        // listener receives this call.
        updateAllViewNum(showNum);
        // Starts in SINGLE mode with child 0 marked as single.
        viewMode = CODE_MODE_SINGLE;
        mAllVideoViews[0].setSingleView(true);
    }

    /**
     * Chooses the view for the next stream. With no focus, child 0 becomes focus. SINGLE mode uses
     * the focus view. With autoPlayFull it takes the first idle view, or focus when all play.
     * Otherwise it takes the focus view unless that view plays, then the first idle view. The
     * parameter shadows the field.
     */
    private SingleVideoView getIdleView(boolean autoPlayFull) {
        SingleVideoView view = null;
        if (mFocusVideo == null) {
            view = setFocusView(mAllVideoViews[0]);
        } else {
            if (viewMode == CODE_MODE_SINGLE) {
                view = mFocusVideo;
            } else if (autoPlayFull) {
                for (int i = 0; i < mAllVideoViews.length; i++) {
                    if (!mAllVideoViews[i].isPlaying()) {
                        view = mAllVideoViews[i];
                        break;
                    }
                }
                //如果4个都播放着了，这时就只能替换焦点操作的View了
                view = view != null ? view : mFocusVideo;
            } else if (mFocusVideo.isPlaying()) {
                for (int i = 0; i < mAllVideoViews.length; i++) {
                    if (!mAllVideoViews[i].isPlaying()) {
                        view = mAllVideoViews[i];
                        break;
                    }
                }
                //如果4个都播放着了，这时就只能替换焦点操作的View了
                view = view != null ? view : mFocusVideo;
            } else {
                view = mFocusVideo;
            }

        }
        return view;
    }

    /**
     * A null or unknown gid is ignored; the gid key is removed once its map is empty, so lookups
     * fall back to waitingPlayState.
     */
    private void updateStateForWaiting(String gid, int channel) {
        if (gid != null && playingState.get(gid) != null) {
            playingState.get(gid).remove(channel);
            if (playingState.get(gid).size() < 1) {
                playingState.remove(gid);
            }
        }
    }

    /**
     * Raises the new focus above its siblings and tells the listener its state: the second
     * argument is true when not recording, followed by talk, tracking, stream type and the playing
     * channel (-1 when idle). The focus view gets focus_view_bg and every other child GRAY.
     */
    public SingleVideoView setFocusView(SingleVideoView video) {
        mFocusVideo = video;
        mFocusVideo.bringToFront();
        if (focusViewChange != null) {
            IRecordState state = video.getRecordVideoState();
            boolean isRecord = false;
            if (state != null) {
                isRecord = state.getRecording();
            }
            int playingChannel = -1;
            PlayArguments arguments = video.getPlayingInfos();
            if (arguments != null) {
                playingChannel = arguments.channel;
            }
            focusViewChange.updateNewFocusInfo(video, !isRecord,
                    video.isTalking(), video.isTracking(),
                    video.getStreamType(), playingChannel);

        }
        mFocusVideo.setLayoutBg(R.color.focus_view_bg);
        int len = mAllVideoViews.length;
        for (int i = 0; i < len; i++) {
            if (mFocusVideo != mAllVideoViews[i]) {
                mAllVideoViews[i].setLayoutBg(R.color.GRAY);
            }
        }
        return mFocusVideo;
    }

    /**
     * freshed becomes true once the delayed first-page fill has run, and onSaveInstanceState
     * clears it; freshPending blocks a second post while one is waiting.
     */
    private boolean freshed = false;
    private boolean freshPending = false;

    /**
     * 按方向翻页播放：direction 为 0 时播放第一页，-1 为向右滑动，1 为向左滑动
     *
     * @param direction   翻页方向
     * @param chanelTotal 设备的通道总数
     */
    private void playNextFullVideo(int direction, int chanelTotal) {
        // -1 means no count is known; any other value, even 0 or 1, replaces channelTotal.
        if (chanelTotal != -1) {
            channelTotal = chanelTotal;
        }
        // A device with fewer than two channels has nothing to page through, so nothing happens.
        if (chanelTotal != -1 && chanelTotal >= 2) {
            // The first fill switches from the single view to the 2x2 grid.
            if (!freshed) {
                //说明此时是第一次进入了
                mFocusVideo.setSingleView(false);
                viewMode = CODE_MODE_NORMAL;
                updateAllViewNum(4);
                requestLayout();
            }
            // direction 0 keeps the page, -1 moves back one page and 1 moves forward one page.
            currentPage = currentPage + direction;
            if (currentPage >= 0) {
                // For 9 channels, tmp is 1 and mTotal 2, so MAX_PAGE is 2; for 8 channels, tmp is
                // 0 and mTotal 2, so MAX_PAGE is 1. A move past MAX_PAGE is undone and returns
                // before any view stops.
                int tmp = chanelTotal % mAllVideoViews.length;
                int mTotal = chanelTotal / mAllVideoViews.length;
                // 假设一共4个窗口：channel=5 时 MAX_PAGE 为 1，channel=4 时 MAX_PAGE 为 0
                if (tmp != 0) {
                    MAX_PAGE = mTotal;
                    if (currentPage < 0) {
                        currentPage = MAX_PAGE;
                    } else if (currentPage > mTotal) {
                        currentPage = currentPage - direction;
                        return;
                    }
                } else {
                    MAX_PAGE = mTotal - 1;
                    if (currentPage < 0) {
                        currentPage = MAX_PAGE;
                    } else if (currentPage > mTotal - 1) {
                        currentPage = currentPage - direction;
                        return;
                    }
                }
                // The gid and other arguments come from the first playing view, else from the last
                // play call; only the channel changes per view.
                PlayArguments args = null;
                int len = mAllVideoViews.length;
                for (int i = 0; i < len; i++) {
                    if (mAllVideoViews[i].isPlaying()) {
                        args = mAllVideoViews[i].getPlayingInfos();
                        break;
                    }
                }
                if (args == null) {
                    args = mBackupPlayArgument;
                }
                // Page 0 gets channels 1 to min(4, total)-1, for example 1, 2 and 3 for six
                // channels; channel 0 is not started here.
                if (direction == 0) {
                    len = Math.min(mAllVideoViews.length, chanelTotal);
                    playForNullPageInfo(1, len, args);
                } else if (direction == -1) {
                    /** 向右滑动 **/
                    Log.d(TAG, "direct right == -1 + curPage " + currentPage);
                    // The current page's assignments are archived before the target page is
                    // restored, and every view is stopped so only the target page plays.
                    if (mPageInfos != null) {
                        mPosCreater.archived(mPageInfos);
                    }
                    mPageInfos = mPosCreater.restore(currentPage);
                    stopAllVideo();
                    // With no stored record, the page's channel range starts on idle views.
                    if (mPageInfos == null) {
                        Log.d(TAG, "mPageInfos == null " + currentPage);
                        mPageInfos = new PageInfos(mAllVideoViews.length,
                                currentPage);
                        // A page with nothing archived tries channels from currentPage x views up
                        // to min(total, (currentPage + 1) x views)-1. For example, 6 channels with
                        // 4 views on page 1 gives 4 and 5.
                        len = Math.min(chanelTotal,
                                mAllVideoViews.length * (currentPage + 1));
                        playForNullPageInfo(mAllVideoViews.length * currentPage, len,
                                args);
                    } else {
                        ArrayList<PlayInfoPerVideo> videos = mPageInfos
                                .getVideoInfos();
                        Log.d(TAG, "mPageInfos  != null " + currentPage
                                + " size = " + videos.size());
                        // With a stored record, each saved channel is replayed on its saved view.
                        playForPageInfo(videos, args);
                    }
                } else if (direction == 1) {
                    /** 向左滑动 **/
                    Log.d(TAG, "direct == 1 + curPage " + currentPage);
                    if (mPageInfos != null) {
                        mPosCreater.archived(mPageInfos);
                    }
                    mPageInfos = mPosCreater.restore(currentPage);
                    stopAllVideo();
                    if (mPageInfos != null) {
                        ArrayList<PlayInfoPerVideo> videos = mPageInfos
                                .getVideoInfos();
                        Log.d(TAG, "mPageInfos  != null " + currentPage
                                + " size = " + videos.size());
                        playForPageInfo(videos, args);
                    } else {
                        Log.d(TAG, "mPageInfos  == null " + currentPage);
                        mPageInfos = new PageInfos(mAllVideoViews.length,
                                currentPage);
                        // Same range as the other direction; for example page 2 with 10 channels
                        // starts channels 8 and 9.
                        len = mAllVideoViews.length;
                        int maxChannel = Math.min(chanelTotal,
                                len * (currentPage + 1));
                        playForNullPageInfo(len * currentPage, maxChannel, args);
                    }
                }
                // After any page change the grid count is reported, observers are refreshed and
                // child 0 becomes focus.
                updateAllViewNum(4);
                update();
                setFocusView(mAllVideoViews[0]);
                return;
            }
            // Reached when the page dropped below 0; the move is undone.
            currentPage = currentPage - direction;
        }
    }

    /**
     * For each saved entry, copies oldArgs with the entry's channel and plays it on the view at
     * videoIndex, or on getIdleView(true) when videoIndex is -1. A view already playing is stopped
     * and its state removed first. Each success is marked in playingState and sent to observers.
     */
    private void playForPageInfo(ArrayList<PlayInfoPerVideo> videos,
                                 PlayArguments oldArgs) {
        for (PlayInfoPerVideo v : videos) {
            PlayArguments args = oldArgs.clone();
            if (args == null) {
                continue;
            } else {
                args.channel = v.channel;
                SingleVideoView video = null;
                int index = v.videoIndex;
                if (index != -1) {
                    video = mAllVideoViews[index];
                } else {
                    video = getIdleView(true);
                }
                if (video.isPlaying()) {
                    PlayArguments pargs = video.getPlayingInfos();
                    updateStateForWaiting(pargs.gid, pargs.channel);
                    video.stop();
                }
                boolean isPlay = video.play(args);
                if (isPlay) {
                    HashMap<Integer, IChannelPlayState> playmap = playingState.get(args.gid);
                    if (playmap == null) {
                        playmap = new HashMap<Integer, IChannelPlayState>();
                        playingState.put(args.gid, playmap);
                    }
                    playmap.put(args.channel, playingPlayState);
                    update();
                }

            }
        }
    }

    /**
     * Like playForPageInfo, but only for entries whose channel is in stopchannels. With
     * stopchannels {2, 1024, 1024, 5}, the entries for channels 2 and 5 replay; with stopchannels
     * null or empty, every entry replays.
     */
    private void playForPageInfostop(ArrayList<PlayInfoPerVideo> videos,
                                     PlayArguments oldArgs) {
        for (PlayInfoPerVideo v : videos) {
            PlayArguments args = oldArgs.clone();
            if (args == null) {
                continue;
            } else {
                // 只重新播放之前被停止的通道
                boolean stopped = stopchannels == null || stopchannels.length == 0;
                for (int stopchannel : stopped ? new int[0] : stopchannels) {
                    if (v.channel == stopchannel) {
                        stopped = true;
                        break;
                    }
                }
                if (stopped) {
                    args.channel = v.channel;
                    SingleVideoView video = null;
                    int index = v.videoIndex;
                    if (index != -1) {
                        video = mAllVideoViews[index];
                    } else {
                        video = getIdleView(true);
                    }
                    if (video.isPlaying()) {
                        PlayArguments pargs = video.getPlayingInfos();
                        updateStateForWaiting(pargs.gid, pargs.channel);
                        video.stop();
                    }
                    boolean isPlay = video.play(args);
                    if (isPlay) {
                        HashMap<Integer, IChannelPlayState> playmap = playingState.get(args.gid);
                        if (playmap == null) {
                            playmap = new HashMap<Integer, IChannelPlayState>();
                            playingState.put(args.gid, playmap);
                        }
                        playmap.put(args.channel, playingPlayState);
                        update();
                    }
                }
            }

        }
    }

    /**
     * Tries each channel from start up to max-1 on copies of oldArgs. A channel already mapped to
     * a state whose getState() returns 0 is skipped. Each success is added to mPageInfos and
     * marked playing, and the page is archived at the end, so mPageInfos has to be set before the
     * call.
     */
    private void playForNullPageInfo(int start, int max,
                                     PlayArguments oldArgs) {
        for (int i = start; i < max; i++) {
            for (PlayInfoPerVideo sigle : mPageInfos.getVideoInfos()) {
                if (sigle.channel == i) {
                    continue;
                }
            }

            PlayArguments nextPlayArgs = oldArgs.clone();
            if (nextPlayArgs != null) {
                nextPlayArgs.channel = i;
                // isplaying state
                HashMap<Integer, IChannelPlayState> playmap = playingState
                        .get(nextPlayArgs.gid);
                if (playmap == null) {
                    playmap = new HashMap<Integer, IChannelPlayState>();
                    playingState.put(oldArgs.gid, playmap);
                }
                IChannelPlayState state = playmap
                        .get(nextPlayArgs.channel);
                if (state != null) {
                    if (state.getState() != 0) {
                    } else {
                        continue;
                    }
                }
                // Returns the first idle view, or the focus view when all four play.
                SingleVideoView video = getIdleView(true);
                boolean isPlay = video.play(nextPlayArgs);
                if (isPlay) {
                    PlayInfoPerVideo newSingle = new PlayInfoPerVideo();
                    newSingle.channel = nextPlayArgs.channel;
                    newSingle.videoIndex = video.index;
                    newSingle.gid = nextPlayArgs.gid;
                    mPageInfos.add(newSingle);
                    playmap.put(nextPlayArgs.channel, playingPlayState);
                    update();
                }
            }
        }
        mPosCreater.archived(mPageInfos);
    }

    /**
     * Creates the current page's record when none exists, then adds the view's gid, channel and
     * index.
     */
    private void saveVideoPosition(String gid, int channel, int videoPos) {
        if (mPageInfos == null) {
            mPageInfos = new PageInfos(mAllVideoViews.length, currentPage);
        }
        PlayInfoPerVideo sigle = new PlayInfoPerVideo();
        sigle.channel = channel;
        sigle.videoIndex = videoPos;
        sigle.gid = gid;
        mPageInfos.add(sigle);
    }

    /**
     * Matches gid ignoring case and the channel exactly; when nothing matches it returns the focus
     * view, so stop() always gets a view. arguments.gid must be non-null.
     */
    private SingleVideoView getPlayingVideo(PlayArguments arguments) {
        int len = mAllVideoViews.length;
        for (int i = 0; i < len; i++) {
            PlayArguments arguments1 = mAllVideoViews[i].getPlayingInfos();
            if (arguments1 != null) {
                if (arguments.gid.equalsIgnoreCase(arguments1.gid)
                        && arguments.channel == arguments1.channel) {
                    return mAllVideoViews[i];
                }
            }
        }
        return mFocusVideo;
    }

    // =============CallBack==================
    private void update() {
        // Sends the map for selectGid, which is null when nothing on that device is marked
        // playing.
        for (IChannelStateObserver observer : mChannelObservers) {
            observer.updateChannel(playingState.get(selectGid));
        }
    }

    // ===================ViewGroup draw Views Operation=========================
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Log.d("onMeasure", "onMeasure multi");

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Every child first gets explicit layout params: the full given size for the focus view in
        // FULL or SINGLE mode, half width and half height otherwise, so 1080x720 gives 540x360
        // cells. RelativeLayout.LayoutParams extends MarginLayoutParams, so the casts below hold.
        int size = mAllVideoViews.length;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.height = sizeHeight;
        params.width = sizeWidth;

        LayoutParams paramsNor = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsNor.height = sizeHeight / 2;
        paramsNor.width = sizeWidth / 2;

        for (int i = 0; i < size; i++) {
            if (mAllVideoViews[i] == mFocusVideo) {
                if (viewMode == CODE_MODE_FULL
                        || viewMode == CODE_MODE_SINGLE) {
                    mFocusVideo.setLayoutParams(params);
                } else {
                    mFocusVideo.setLayoutParams(paramsNor);
                }
            } else {
                mAllVideoViews[i].setLayoutParams(paramsNor);
            }
        }

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int tWidth = 0; // TopView Width
        int bWidth = 0;
        int lHeight = 0;
        int rHeight = 0;

        int width = 0;
        int height = 0;
        int len = getChildCount();
        // With fewer than two children, or in SINGLE mode, the group takes the full given size.
        if (len < 2 || viewMode == CODE_MODE_SINGLE) {
            measureChildren(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
            width = sizeWidth;
            height = sizeHeight;
            setMeasuredDimension(width, height);
        } else {
            // Row and column totals: the top row comes from children 0 and 1, the bottom row from
            // 2 and 3, the left column from 0 and 2, and the right column from 1 and 3. Widths
            // come from each child's last laid-out width and heights from half of this group's
            // last height, so a pass before the first layout sums zeros.
            for (int i = 0; i < len; i++) {
                SingleVideoView childView = (SingleVideoView) getChildAt(i);
                int cWidth = childView.getWidth();
                int cHeight = getHeight() / 2;

                MarginLayoutParams cParams = (MarginLayoutParams) childView
                        .getLayoutParams();
                if (i == 0 || i == 1) {
                    tWidth += cWidth + cParams.leftMargin + cParams.rightMargin;
                }
                if (i == 2 || i == 3) {
                    bWidth += cWidth + cParams.leftMargin + cParams.rightMargin;
                }
                if (i == 0 || i == 2) {
                    lHeight += cHeight + cParams.topMargin + cParams.bottomMargin;
                }
                if (i == 1 || i == 3) {
                    rHeight += cHeight + cParams.topMargin + cParams.bottomMargin;
                }
            }

            width = Math.max(tWidth, bWidth);
            height = Math.max(lHeight, rHeight);
            // focusVideo Full Screen
            if ((viewMode == CODE_MODE_FULL || viewMode == CODE_MODE_SINGLE)
                    && mFocusVideo != null) {
                // FULL mode with a focus view ignores the grid totals.
                setMeasuredDimension(sizeWidth, sizeHeight);
            } else {
                // Only specs that are not EXACTLY fall back to the grid totals.
                if (widthMode != MeasureSpec.EXACTLY) {
                    sizeWidth = width;
                }
                if (heightMode != MeasureSpec.EXACTLY) {
                    sizeHeight = height;
                }
                setMeasuredDimension(sizeWidth, sizeHeight);
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d("onLayout", "onLayout");
        int len = getChildCount();
        // Falls back to child 0 when no focus has been set yet.
        if (mFocusVideo == null) {
            mFocusVideo = (SingleVideoView) getChildAt(0);
        }
        // Reapplied on every layout so that a newly focused view also receives the callback.
        mFocusVideo.setOnTouchCallBack(onTouchCallBack);
        // Places children by array index into quadrants: 0 top-left, 1 top-right, 2 bottom-left, 3
        // bottom-right; in a 1080x720 group with 540x360 children, index 3 lands at (540, 360).
        // With zero margins, a child measured at full size gets left 0 and top 0 at any index,
        // which is how FULL covers the grid.
        if (len >= 2 && viewMode != CODE_MODE_SINGLE) {
            for (int i = 0; i < len; i++) {
                SingleVideoView childView = mAllVideoViews[i];
                int cWidth = childView.getMeasuredWidth();
                int cHeight = childView.getMeasuredHeight();
                MarginLayoutParams cParams = (MarginLayoutParams) childView
                        .getLayoutParams();
                int cl = 0, ct = 0, cr = 0, cb = 0;
                switch (i) {
                    case 0:
                        cl = cParams.leftMargin;
                        ct = cParams.topMargin;
                        break;
                    case 1:
                        cl = getWidth() - cWidth - cParams.leftMargin
                                - cParams.rightMargin;
                        ct = cParams.topMargin;
                        break;
                    case 2:
                        cl = cParams.leftMargin;
                        ct = getHeight() - cHeight - cParams.bottomMargin;
                        break;
                    case 3:
                        cl = getWidth() - cWidth - cParams.leftMargin
                                - cParams.rightMargin;
                        ct = getHeight() - cHeight - cParams.bottomMargin;
                        break;
                }
                cr = cl + cWidth;
                cb = ct + cHeight;
                childView.layout(cl, ct, cr, cb);
            }
        } else {
            // Only the focus view is laid out, filling the group; other children keep their
            // previous bounds.
            mFocusVideo.layout(0, 0, getWidth(), getHeight());
        }

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children always carry MarginLayoutParams, so the margin casts in measure and layout
        // hold.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // -1 for both dimensions is MATCH_PARENT.
        return new MarginLayoutParams(-1, -1);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Starts as true, so ACTION_UP and, in NORMAL mode, ACTION_MOVE are taken from the
        // children and reach onTouchEvent here, where swipes are read; ACTION_DOWN and other
        // actions use the ViewGroup default.
        boolean intercepted = true;
        Log.d("dispatch", "dispatch onInterceptTouchEvent  multi");
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Log.d("dispatch", "dispatch onIntercept  ACTION_DOWN multi");
                startX = ev.getRawX();
                startY = ev.getRawY();
                SingleVideoView video = getSelectedVideo((int) startX,
                        (int) startY);
                // Two downs on the focus view less than 300 ms apart toggle between one and four
                // views; taps 250 ms apart toggle, while taps 350 ms apart only restart the
                // timing.
                if (viewMode != CODE_MODE_SINGLE) {// 1屏的时候不检测双击
                    long tmpTime = System.currentTimeMillis() - lastClickTime;
                    if (tmpTime > 0 && tmpTime < 300
                            && video == mFocusVideo) {
                        Log.d(TAG, "dispatch double click  multi");
                        dealDoubleClickAction();
                        lastClickTime = 0;
                    } else {
                        lastClickTime = System.currentTimeMillis();
                    }
                }

                // A tap on another child moves focus there except in FULL mode.
                if (video != mFocusVideo && viewMode != CODE_MODE_FULL) {// 全屏时不切换焦点
                    setFocusView(video);
                }
                intercepted = super.onInterceptTouchEvent(ev);
            }
            break;
            case MotionEvent.ACTION_UP:
                Log.d("dispatch", "dispatch onIntercept  ACTION_UP multi");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("dispatch", "dispatch onIntercept  ACTION_MOVE multi");
                // In FULL or SINGLE mode moves are left to the focus child, so no swipe paging
                // happens there.
                if (viewMode == CODE_MODE_FULL
                        || viewMode == CODE_MODE_SINGLE) {
                    intercepted = false;
                } else if (viewMode != CODE_MODE_NORMAL) {
                    Log.d("dispatch", "dispatch onIntercept  ACTION_UP multi");
                } else {

                }
                break;
            default:
                intercepted = super.onInterceptTouchEvent(ev);
                break;
        }
        return intercepted;
    }

    public onTouchCallBack getOnTouchCallBack() {
        return onTouchCallBack;
    }

    public void setOnTouchCallBack(onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        Log.d("dispatch", "dispatch onTouchEvent  multi");
        // Runs for every event that reaches this group, before the action is examined.
        if (onTouchCallBack != null) {
            onTouchCallBack.callBack();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("dispatch", "dispatch onTouchEvent  ACTION_DOWN multi");
                break;
            case MotionEvent.ACTION_UP:
                Log.d("dispatch", "dispatch onTouchEvent  ACTION_UP multi");
                endX = event.getRawX();
                endY = event.getRawY();
                // Swipes page only in NORMAL mode: a move of more than 100 px to the right goes to
                // the previous page, and more than 100 px to the left goes to the next; vertical
                // distance is not checked.
                if (viewMode == CODE_MODE_NORMAL) {
                    if (endX - startX > 100) {
                        Log.d(TAG, "dispatch Right flip");
                        playNextFullVideo(-1, channelTotal);
                    } else if (endX - startX < -100) {
                        Log.d(TAG, "dispatch left flip");
                        playNextFullVideo(1, channelTotal);
                    }
                    // The stored coordinates are reset so the next swipe is measured from a fresh
                    // ACTION_DOWN.
                    endX = 0;
                    endY = 0;
                    endY = startX = startY = 0;
                } else {
                    handled = super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("dispatch", "dispatch onTouchEvent  ACTION_MOVE multi");
                break;
            default:
                handled = super.onTouchEvent(event);
                break;
        }

        return handled;
    }

    /**
     * Returns the first child whose screen rectangle contains the raw point, else the focus view.
     */
    private SingleVideoView getSelectedVideo(int x, int y) {
        int len = mAllVideoViews.length;
        for (int i = 0; i < len; i++) {
            Rect rect = getSelectRect(mAllVideoViews[i]);
            if (rect.contains(x, y)) {
                return mAllVideoViews[i];
            }
        }
        return mFocusVideo;
    }

    /**
     * Any mode other than NORMAL, SINGLE included, switches to four views.
     */
    private void dealDoubleClickAction() {
        if (viewMode == CODE_MODE_NORMAL) {
            setVideoNums(1);
        } else {
            setVideoNums(4);
        }
        lastClickTime = 0;
    }

    /**
     * Shifts the focus view by x and y, then lays any other child containing the new centre out
     * starting at the focus view's previous left and top.
     */
    private void moveTouchView(int x, int y) {
        Rect rect = getSelectRect(mFocusVideo);
        rectOld = getSelectRect(mFocusVideo);
        rect.left += x;
        rect.top += y;
        rect.right += x;
        rect.bottom += y;
        mFocusVideo.layout(rect.left, rect.top, rect.right, rect.bottom);
        int centerX = (rect.left + rect.right) / 2;
        int centerY = (rect.top + rect.bottom) / 2;
        int len = mAllVideoViews.length;
        for (int i = 0; i < len; i++) {
            SingleVideoView video = mAllVideoViews[i];
            if (video != mFocusVideo) {
                Rect rectTmp = getSelectRect(video);
                if (rectTmp.contains(centerX, centerY)) {
                    video.layout(rectOld.left, rectOld.top, rectOld.right,
                            rect.bottom);
                    rectOld = rectTmp;
                }
            }
        }
    }

    /**
     * Converts the drawing rectangle to screen coordinates to match getRawX and getRawY; an
     * unscrolled 540x360 view at screen (540, 360) gives (540, 360) to (1080, 720).
     */
    private Rect getSelectRect(View view) {
        Rect rect = new Rect();
        int[] loc = new int[2];
        view.getDrawingRect(rect);
        view.getLocationOnScreen(loc);
        rect.left = loc[0];
        rect.top = loc[1];
        rect.right += loc[0];
        rect.bottom += loc[1];
        return rect;
    }

    /**
     * Called by children registered in play() once they know the device's channel count.
     */
    @Override
    public void onUpdateChannels(final int channel) {
        //播放完单独获得要播放的通道
        if (!freshed) {
            if (channelUpdateListener != null) {
                channelUpdateListener.onUpdateChannels(channel);
            }
            if (!freshPending && (mBackupPlayArgument == null || !mBackupPlayArgument.isAlarm)) {
                // Filling the first page waits 1000 ms and is skipped for alarm playback. freshed
                // becomes true only when the delayed run executes. Until then, every callback
                // forwards the channel and only the first posts a run; afterwards, callbacks do
                // nothing, not even forward.
                freshPending = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playNextFullVideo(0, channel);
                        freshed = true;
                        freshPending = false;
                    }
                }, 1000l);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Clearing freshed lets the delayed first-page fill run again on the next channel
        // callback.
        freshed = false;
        return super.onSaveInstanceState();
    }

    public boolean sendData2Device(int tlv, byte[] data) {
        // Returns false without sending when no focus view is playing.
        if (mFocusVideo != null && mFocusVideo.isPlaying()) {
            return mFocusVideo.sendData2Device(tlv, data);
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
    }

}
