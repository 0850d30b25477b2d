// Stand-in for SwipeMenuListView's SwipeMenuItem (com.baoyz.swipemenulistview): one button of a row's
// swipe menu (background, icon, title, width in pixels).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Holds the set values in package-private fields with no getters, unlike the library's
 * SwipeMenuItem, which has public getters such as getTitle and getWidth.
 */
public class SwipeMenuItem {
    final Context mContext;
    Drawable mBackground;
    Drawable mIcon;
    String mTitle;
    int mTitleColor = 0xFFFFFFFF;
    int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    /** A drawable or color resource. */
    public void setBackground(int resId) {
        mBackground = mContext.getResources().getDrawable(resId, mContext.getTheme());
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public void setIcon(int resId) {
        mIcon = mContext.getResources().getDrawable(resId, mContext.getTheme());
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitle(int resId) {
        mTitle = mContext.getString(resId);
    }

    public void setTitleColor(int color) {
        mTitleColor = color;
    }

    public void setWidth(int width) {
        mWidth = width;
    }
}
