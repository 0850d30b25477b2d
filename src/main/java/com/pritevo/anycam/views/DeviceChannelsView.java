/*
 * Builds a horizontal strip of numbered CheckBox buttons, one per channel, where a child's index
 * is its 0-based channel and its label is that index plus one. The strip starts with one button,
 * and freshDeviceChannels only ever adds buttons, never removes them. Clicks go through one shared
 * listener to OnChannelClick: a disabled button reports channelWaiting, an enabled one reports
 * clickChannel with its index and new checked state. updateChannel sets checked states from a map
 * keyed by child index, and setFocusChannel underlines the focused number.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.playstate.IChannelPlayState;
import com.pritevo.anycam.activity.video.playstate.IChannelStateObserver;

import java.util.HashMap;

public class DeviceChannelsView extends LinearLayout implements
		IChannelStateObserver {
	private static final String TAG = DeviceChannelsView.class.getSimpleName();
	private View.OnClickListener mOnClickListener = null;
	/**
	 * Null until setOnChannelClick is called; until then a click only reaches
	 * freshSelectedChannel.
	 */
	private OnChannelClick mOnChannelClick = null;

	public DeviceChannelsView(Context context) {
		super(context);
		initView();
	}

	public DeviceChannelsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Grows the strip only. With 1 button and nTotal 4, buttons for indexes 1 to 3 are added with
	 * labels 2, 3 and 4; with nTotal 2 when 4 exist, nothing changes.
	 */
	public void freshDeviceChannels(int nTotal) {
		addChannel2View(nTotal);
	}

	/**
	 * 设置channel按钮响应事件
	 * 
	 * @param onChannelClick
	 */
	public void setOnChannelClick(OnChannelClick onChannelClick) {
		mOnChannelClick = onChannelClick;
	}

	public void setSelectedChannel(int channel) {
	}

	/**
	 * 设置焦点通道
	 * 
	 * @param index
	 */
	public void setFocusChannel(int index) {
		// The cast relies on every child being a channel CheckBox.
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		for (int i = 0; i < count; i++) {

			CheckBox char_btn = (CheckBox) getChildAt(i);
			if (i == index) {
				// For index 2 the third button shows an underlined " 3"; every other button shows
				// its plain number, which also clears a previous underline.
				char_btn.setText(Html.fromHtml("<u> " + (i + 1) + "</u>"));
			} else {
				char_btn.setText(Html.fromHtml("" + (i + 1)));
			}
		}
	}

	private void freshSelectedChannel(int channel) {
	}

	/**
	 * 获取所选通道
	 * 
	 * @return
	 */
	public int getSelectedChannel() {
		return -1;
	}

	/**
	 * 设置通道状态
	 * 
	 * @param object
	 * */
	public void updateChannel(HashMap<Integer, IChannelPlayState> object) {
		// 更改状态 刷新
		updateChannelState(object);
	}

	/**
	 * 更新所有通道状态
	 * 
	 * @param channelsState
	 */
	private void updateChannelState(
			HashMap<Integer, IChannelPlayState> channelsState) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (channelsState == null) {
				((CheckBox) getChildAt(i)).setChecked(false);
			} else {
				boolean isChecked;
				// Keys are 0-based child indexes. A missing entry, or a null map, leaves the
				// button unchecked, and only state 0 checks it.
				IChannelPlayState channelState = channelsState.get(i);
				if (channelState == null) {
					isChecked = false;
				} else if (channelState.getState() == 0) {
					isChecked = true;
				} else {
					isChecked = false;
				}
				((CheckBox) getChildAt(i)).setChecked(isChecked);
			}
		}
	}

	/**
	 * 初始化ui
	 */
	private void initView() {
		setOrientation(HORIZONTAL);
		mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v instanceof CheckBox) {
					// CompoundButton toggles itself before calling the click listener, so this is
					// the new checked state.
					boolean isChecked = ((CheckBox) v).isChecked();
					// The channel number comes from the button's position in the strip.
					int index = indexOfChild(v);
					if (mOnChannelClick != null) {
						Log.e(TAG, "check = " + isChecked + " index = "
								+ indexOfChild(v));
						if (!v.isEnabled()) {
							mOnChannelClick.channelWaiting();
							return;
						}
						mOnChannelClick.clickChannel(index, isChecked);
					}
					freshSelectedChannel(index);
				}
			}
		};
		// Guarantees one button, channel 0, right after construction.
		addChannel2View(0);
	}

	/**
	 * 设置所有通道是否可以点击
	 * 
	 * @param enable
	 */
	private void setEnable(boolean enable) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			CheckBox rb = (CheckBox) getChildAt(i);
			rb.setEnabled(enable);
		}
	}

	/**
	 * 设置通道个数
	 * 
	 * @param channels
	 */
	private void addChannel2View(int channels) {
		// A count of 0 only makes sure channel 0 exists; addSingleChannel skips it if it is
		// already there.
		if (channels == 0) {
			addSingleChannel(0);// 默认加载一个
		} else {
			int nCount = getChildCount();
			if (channels > nCount) {
				addAllChannels(nCount, channels);
			} else {
				return;
			}
		}
	}

	/**
	 * 附加channels
	 * 
	 * @param nCount
	 * @param channels
	 */
	private void addAllChannels(int nCount, int channels) {
		for (int i = nCount; i < channels; i++) {
			addSingleChannel(i);
		}
	}

	/**
	 * 设置某个通道
	 * 
	 * @param channel
	 */
	private void addSingleChannel(int channel) {
		int nCount = getChildCount();
		// The guard makes repeated adds harmless. Because channels are added in ascending order
		// starting at getChildCount, inserting at index channel keeps child index equal to
		// channel.
		if (channel >= nCount) {
			CheckBox char_btn = new CheckBox(getContext());
			char_btn.setBackgroundResource(R.drawable.bg_channels);
			char_btn.setText(String.valueOf(channel + 1));
			char_btn.setTextColor(getResources().getColor(
					R.color.channel_text_color));
			char_btn.setGravity(Gravity.CENTER);
			// 去除checkbox前的小方块
			char_btn.setButtonDrawable(getResources().getDrawable(
					android.R.color.transparent));

			char_btn.setOnClickListener(mOnClickListener);

			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Margins are given in dp and converted to pixels; at density 2.0 that is 50 px left
			// and right and 20 px bottom.
			float density = getResources().getDisplayMetrics().density;
			params.leftMargin = (int) (25 * density);
			params.rightMargin = (int) (25 * density);
			params.bottomMargin = (int) (10 * density);

			addView(char_btn, channel, params);
		}
	}

	/**
	 * clickChannel receives the 0-based index and the checked state after the toggle;
	 * channelWaiting is called instead when the clicked button is disabled.
	 */
	public interface OnChannelClick {
		/**
		 * 通道点击
		 * 
		 * @param channelNumber
		 * @param isChecked
		 */
		public void clickChannel(int channelNumber, boolean isChecked);

		public void channelWaiting();
	}

}
