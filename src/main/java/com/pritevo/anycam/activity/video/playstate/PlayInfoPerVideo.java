/*
 * Plain record of one video slot's channel, gid and video index, with methods that match it
 * against a channel and gid pair.
 */
package com.pritevo.anycam.activity.video.playstate;

import android.os.Parcel;

public class PlayInfoPerVideo {

    /**
     * Reads channel, then videoIndex, then gid, so the parcel must have been written in that
     * order.
     */
    protected PlayInfoPerVideo(Parcel in) {
        channel = in.readInt();
        videoIndex = in.readInt();
        gid = in.readString();
    }

    public PlayInfoPerVideo() {
    }

    public int videoIndex;
    public int channel;
    public String gid;

    public boolean isSamePageDeviceChannel(int page, int channel, String gid) {
        return channel == this.channel && gid.equalsIgnoreCase(this.gid);
    }

    public boolean isSameDeviceChannel(int channel, String gid) {
        return channel == this.channel && gid.equalsIgnoreCase(this.gid);
    }

}
