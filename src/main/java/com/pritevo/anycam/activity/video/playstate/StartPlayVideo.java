/*
 * Play-state command that starts playback on the multi-video view with the given arguments and
 * reports state code 1.
 */
package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;
import com.pritevo.anycam.activity.video.PlayArguments;

public class StartPlayVideo implements IChannelPlayState {

    public void performAction(MultiVideoView video, PlayArguments arguments) {
        video.play(arguments);
    }

    public int getState() {
        return 1;
    }

}
