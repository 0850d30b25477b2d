/*
 * Spinner adapter over a list of strings. The closed view and the drop-down rows share one bind
 * routine and differ only in the layout they inflate.
 */
package com.pritevo.anycam.activity.device;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 联动设置下拉框的数据。最后一项是提示语（如“请选择”），以灰色显示；调用者选中它表示未选。
 */
public class TriggerSetAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> list;

	public TriggerSetAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The closed spinner uses simple_spinner_item. The open list uses
		// simple_spinner_dropdown_item, through getDropDownView.
		return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bind(int position, View convertView, ViewGroup parent, int layout) {
		// Both Android layouts are a single TextView, so either a new or a recycled view can be
		// cast straight to TextView.
		TextView tv = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(layout, parent, false));
		tv.setText(list.get(position));
		// The color is set on every bind because a recycled view keeps its old color. With three
		// items, indexes 0 and 1 are black and index 2 is gray.
		tv.setTextColor(position == list.size() - 1 ? Color.GRAY : Color.BLACK);
		return tv;
	}
}
