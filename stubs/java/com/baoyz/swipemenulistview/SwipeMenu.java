// Stand-in for SwipeMenuListView's SwipeMenu (com.baoyz.swipemenulistview): the items a row reveals on a swipe.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> mItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }
}
