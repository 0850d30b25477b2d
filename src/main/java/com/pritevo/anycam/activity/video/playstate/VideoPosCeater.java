package com.pritevo.anycam.activity.video.playstate;

import java.util.ArrayList;

public class VideoPosCeater {

    ArrayList<PageInfos> mPageInfos = new ArrayList<PageInfos>();

    public void archived(PageInfos page) {
        if (mPageInfos != null) {
            for (PageInfos p : mPageInfos) {
                if (p.getPageIndex() == page.getPageIndex()) {
                    mPageInfos.remove(p);
                    break;
                }
            }

            // PageInfos does not override equals, so this check is by identity. Any older entry
            // with the same page index has already been removed above.
            if (mPageInfos.contains(page) == false) {
                mPageInfos.add(page);
            }
        }
    }

    /**
     * Returns the first stored page with this index, or null if none matches.
     */
    public PageInfos restore(int pageIndex) {
        if (mPageInfos != null) {
            for (PageInfos p : mPageInfos) {
                if (p.getPageIndex() == pageIndex) {
                    return p;
                }
            }
        }
        return null;
    }

}
