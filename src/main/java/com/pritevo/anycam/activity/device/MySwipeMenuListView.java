/*
 * Swipe-menu list that measures itself at the full height of all its rows.
 */
package com.pritevo.anycam.activity.device;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * 放在 ScrollView 里的侧滑菜单列表：按全部行的高度测量，不自己滚动
 */
public class MySwipeMenuListView extends SwipeMenuListView {

	public MySwipeMenuListView(Context context) {
		super(context);
	}

	public MySwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits.
		// Integer.MAX_VALUE >> 2 is the largest size that fits. With AT_MOST, the list measures
		// every child instead of one screen's worth.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
