/*
 * Callback pair fired when the focused video view changes. One call describes the view losing
 * focus, the other the view gaining it.
 */
package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.SingleVideoView;

/**
 * 焦点画面切换时通知界面更新录像、对讲、声音等状态
 */
public interface IFocusViewChange {

    /**
     * Gives the record, talk and audio flags of the view losing focus.
     */
    void updateOldFocusInfo(SingleVideoView video, boolean isRecord, boolean isTalk, boolean isAudio);

    /**
     * Gives the same flags for the newly focused view, plus its stream type and channel.
     */
    void updateNewFocusInfo(SingleVideoView video, boolean isRecord, boolean isTalk, boolean isAudio,
                            int streamType, int channel);
}
