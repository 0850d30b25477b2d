/*
 * Binds a list of JSON strings to item_scene_alarm rows, showing each entry's "senname" text and a
 * two-state choice (right_layout shown versus left_layout shown). The on/off value for each row
 * lives in a boolean array indexed by list position. Tapping a row's choice area flips that
 * position's value and then calls AdapterCallBack.updateState. The row's visibility only changes
 * when getView runs again for it.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.JsonGenerator;

import java.util.LinkedList;

import org.json.JSONObject;

public class SceneAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<String> mData;
	/**
	 * One flag per list position, sized from the list once at construction, so positions at or
	 * beyond that original size have no slot.
	 */
	boolean[] checkBoxState;
	AdapterCallBack itemCallBack;
	private String mComer;

	public interface AdapterCallBack {
		public void updateState();
	}

	/**
	 * A null list is replaced by an empty one, so getCount returns 0 and the flag array has length
	 * zero.
	 */
	public SceneAdapter(Context ctx, LinkedList<String> data,
			AdapterCallBack itemCallBack) {
		mContext = ctx;
		mData = data;
		if (mData == null) {
			mData = new LinkedList<String>();
		}
		checkBoxState = new boolean[mData.size()];
		this.itemCallBack = itemCallBack;
	}

	public SceneAdapter(Context ctx, LinkedList<String> data, String comer,
			AdapterCallBack itemCallBack) {
		mContext = ctx;
		mData = data;
		if (mData == null) {
			mData = new LinkedList<String>();
		}
		checkBoxState = new boolean[mData.size()];
		mComer = comer;
		this.itemCallBack = itemCallBack;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int pos) {
		return mData.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_scene_alarm, null);
			vh = new ViewHolder();
			vh.horizontal_name1 = (TextView) convertView
					.findViewById(R.id.horizontal_name1);
			vh.horizontal_name2 = (TextView) convertView
					.findViewById(R.id.horizontal_name2);
			vh.horizontal_name3 = (TextView) convertView
					.findViewById(R.id.horizontal_name3);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final String item = mData.get(pos);
		JSONObject json = JsonGenerator.castStringToJson(item);
		// optString yields an empty string when "senname" is missing, so such rows show blank text
		// instead of failing.
		vh.horizontal_name1.setText(json.optString("senname"));

		RelativeLayout choiceLayout = (RelativeLayout) convertView
				.findViewById(R.id.choice_layout);
		final View right_layout = (View) convertView
				.findViewById(R.id.right_layout);
		final View left_layout = (View) convertView
				.findViewById(R.id.left_layout);
		final int pp = pos;
		// Visibility is set on every bind because a recycled row keeps the visibility of the
		// position it showed last.
		if (checkBoxState[pp]) {
			right_layout.setVisibility(View.VISIBLE);
			left_layout.setVisibility(View.GONE);
		} else {
			right_layout.setVisibility(View.GONE);
			left_layout.setVisibility(View.VISIBLE);
		}

		choiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The current visibility decides the toggle: a hidden right_layout means the row
				// is off, so it becomes on. No view is changed here.
				if (right_layout.getVisibility() == View.GONE) {
					checkBoxState[pp] = true;
				} else {
					checkBoxState[pp] = false;
				}
				itemCallBack.updateState();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView horizontal_name1;
		TextView horizontal_name2;
		TextView horizontal_name3;
	}

}
