/*
 * Callback reporting how many video views are shown, a visibility value, and whether every view is
 * stopped.
 */
package com.pritevo.anycam.activity.video.playstate;

/**
 * 画面数目变化的回调
 */
public interface IVideoViewState {

    void updateVideoNumbers(int viewNums, int visibility, boolean allStop);
}
