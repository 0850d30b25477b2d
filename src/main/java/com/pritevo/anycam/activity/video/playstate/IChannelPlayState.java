/*
 * Contract for a channel's play state, which has a numeric code and an action run against the
 * multi-view player.
 */
package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;
import com.pritevo.anycam.activity.video.PlayArguments;

/**
 * 通道的播放状态：开始播放 1，停止 0
 */
public interface IChannelPlayState {

    /**
     * Applies this state to the player with the given playback arguments.
     */
    void performAction(MultiVideoView video, PlayArguments arguments);

    /**
     * Returns 1 when the channel is playing and 0 when it is stopped.
     */
    int getState();
}
