package com.example.topnewgrid.adapter;

import android.content.Context;

import com.example.topnewgrid.bean.ChannelItem;

import java.util.List;

/**
 * 用户频道的适配器, whose items DragGrid reorders: while an item is dragged its cell stays empty
 * (the grid draws the dragged picture) and exchange moves it to the cell under the finger.
 */
public class DragAdapter extends OtherAdapter {

	/** 拖动中的位置, -1 when nothing is dragged */
	private int mHoldPosition = -1;

	public DragAdapter(Context context, List<ChannelItem> channelList) {
		super(context, channelList);
	}

	@Override
	protected boolean isHidden(int position) {
		return position == mHoldPosition;
	}

	/** Starts (position) or ends (-1) a drag. */
	public void setHoldPosition(int position) {
		mHoldPosition = position;
		notifyDataSetChanged();
	}

	/** 拖动变更频道排序: moves the dragged item from dragPosition to dropPosition. */
	public void exchange(int dragPosition, int dropPosition) {
		ChannelItem dragItem = getItem(dragPosition);
		mChannelList.remove(dragPosition);
		mChannelList.add(dropPosition, dragItem);
		mHoldPosition = dropPosition;
		notifyDataSetChanged();
	}
}
