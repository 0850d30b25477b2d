/*
 * Recording state that starts recording on the view to the given path and reports itself as
 * recording.
 */
package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;

public class StartRecodVideo extends IRecordState {

    @Override
    public void actionRecord(MultiVideoView video, String recordPath) {
        video.startRecordVideo(recordPath);
    }

    public boolean getRecording() {
        return true;
    }
}
