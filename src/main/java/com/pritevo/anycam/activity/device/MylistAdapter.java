/*
 * Shows a list of DeviceInfo entries in a ListView, one row per device with its name in the
 * address TextView. Rows are inflated from listview_item once and then reused. A ViewHolder stored
 * in each row's tag saves repeated view lookups. Callers hand in new data through updatelist,
 * which redraws the list.
 */
package com.pritevo.anycam.activity.device;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class MylistAdapter extends BaseAdapter {
	private Context mContext = null;
	List<DeviceInfo> list;
	ArrayList<String> picname;

	public MylistAdapter(List<DeviceInfo> list2, Context mContext) {
		super();
		this.mContext = mContext;
		this.list = list2;
	}

	/**
	 * A null list is ignored, so the current rows stay and no redraw happens.
	 */
	public void updatelist(List<DeviceInfo> list2) {
		if (list2 != null) {
			this.list = list2;
			this.notifyDataSetChanged();
		}
	}

	public void updatestatus(ArrayList<Integer> status) {
		Log.v("test", "i am in the updatestatus" + status);
		if (status != null) {
			this.notifyDataSetChanged();
		}
	}

	public void updatepic(ArrayList<String> path, ArrayList<String> name) {
		if (path != null && name != null) {
			this.picname = name;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing on
		// list.size().
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listview_item, null);
			// the holder attaches itself to the view as its tag
			mViewHolder = new ViewHolder(convertView);
		}
		// This works for fresh and recycled rows alike, because the ViewHolder constructor has
		// already put itself in the view's tag.
		mViewHolder = (ViewHolder) convertView.getTag();
		Log.v("test", "i am in the adater");

		// Reads the entry at this position, which the ListView keeps below getCount().
		mViewHolder.address.setText(list.get(position).getDevname());



		return convertView;
	}

	class ViewHolder {

		TextView address;

		public ViewHolder(View view) {
			address = (TextView) view.findViewById(R.id.address);

			view.setTag(this);
		}

	}
}
