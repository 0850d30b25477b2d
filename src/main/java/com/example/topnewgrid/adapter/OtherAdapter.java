package com.example.topnewgrid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.topnewgrid.R;
import com.example.topnewgrid.bean.ChannelItem;

import java.util.List;

/**
 * 其他频道的适配器. An item moving in from the other grid is added hidden (setVisible(false) then
 * addItem) and shown when its move animation ends; an item moving out is marked with setRemove and
 * taken out by remove().
 */
public class OtherAdapter extends BaseAdapter {

	protected final Context mContext;
	protected final List<ChannelItem> mChannelList;
	/** 最后一项(新加入的)是否显示 */
	private boolean mIsVisible = true;
	/** 要删除的位置 */
	private int mRemovePosition = -1;

	public OtherAdapter(Context context, List<ChannelItem> channelList) {
		mContext = context;
		mChannelList = channelList;
	}

	@Override
	public int getCount() {
		return mChannelList == null ? 0 : mChannelList.size();
	}

	@Override
	public ChannelItem getItem(int position) {
		return mChannelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.subscribe_category_item, parent, false);
		}
		TextView itemText = (TextView) view.findViewById(R.id.text_item);
		itemText.setText(getItem(position).getName());
		boolean hidden = (!mIsVisible && position == getCount() - 1) || isHidden(position);
		view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		return view;
	}

	/** Whether the item at position is left out of sight for another reason (see DragAdapter). */
	protected boolean isHidden(int position) {
		return false;
	}

	public List<ChannelItem> getChannnelLst() {
		return mChannelList;
	}

	public void addItem(ChannelItem channel) {
		mChannelList.add(channel);
		notifyDataSetChanged();
	}

	public void setRemove(int position) {
		mRemovePosition = position;
	}

	public void remove() {
		if (mRemovePosition >= 0 && mRemovePosition < getCount()) {
			mChannelList.remove(mRemovePosition);
		}
		mRemovePosition = -1;
		notifyDataSetChanged();
	}

	public void setVisible(boolean visible) {
		mIsVisible = visible;
	}
}
