/*
 * Callback that receives the play state of every channel on a device, keyed by channel number.
 */
package com.pritevo.anycam.activity.video.playstate;

import java.util.HashMap;

/**
 * 设备各通道播放状态的观察者
 */
public interface IChannelStateObserver {

    void updateChannel(HashMap<Integer, IChannelPlayState> states);
}
