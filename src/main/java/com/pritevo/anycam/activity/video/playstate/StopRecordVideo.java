/*
 * Recording state that stops the view's recording; the path argument is ignored.
 */
package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;

public class StopRecordVideo extends IRecordState {

    @Override
    public void actionRecord(MultiVideoView video, String nouse) {
        video.stopRecordVideo();
    }
}
