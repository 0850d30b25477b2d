/*
 * Recording-state base: subclasses act on a view; getRecording reports false unless overridden.
 */
package com.pritevo.anycam.activity.video.playstate;

import com.pritevo.anycam.activity.video.MultiVideoView;

public abstract class IRecordState {

    abstract public void actionRecord(MultiVideoView video, String recordPath);

    public boolean getRecording() {
        return false;
    }
}
