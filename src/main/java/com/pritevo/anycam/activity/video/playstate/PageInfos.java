/*
 * Collects the play entries of one page under a page index, keeping one entry per channel and gid
 * pair.
 */
package com.pritevo.anycam.activity.video.playstate;

import java.util.ArrayList;

public class PageInfos {

    private int pageIndex;
    ArrayList<PlayInfoPerVideo> videos;

    public PageInfos(int nCount, int nPageIndex) {
        videos = new ArrayList<PlayInfoPerVideo>();
        videos.ensureCapacity(nCount);
        this.pageIndex = nPageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * An entry with the same channel and an equal gid (two nulls count as equal) is removed first,
     * and the new entry goes last, so replacing an entry moves it to the end.
     */
    public void add(PlayInfoPerVideo sigle) {
        int index = -1;
        for (PlayInfoPerVideo s : videos) {
            if (s.channel == sigle.channel
                    && (s.gid == null ? sigle.gid == null : s.gid.equals(sigle.gid))) {
                index = videos.indexOf(s);
            }
        }
        if (index != -1) {
            videos.remove(index);
        }
        videos.add(sigle);
    }

    public ArrayList<PlayInfoPerVideo> getVideoInfos() {
        return videos;
    }
}
