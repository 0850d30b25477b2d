/*
 * Play-state command that stops playback on the multi-video view with the given arguments and
 * reports state code 0.
 */
package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;
import com.pritevo.anycam.activity.video.PlayArguments;

public class StopPlayVideo implements IChannelPlayState {

    public void performAction(MultiVideoView video, PlayArguments arguments) {
        video.stop(arguments);
    }

    public int getState() {
        return 0;
    }

}
