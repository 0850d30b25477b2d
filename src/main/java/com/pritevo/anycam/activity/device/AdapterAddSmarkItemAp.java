/*
 * List adapter over Wi-Fi scan results. Each row reuses its view when one is given and shows the
 * SSID without its prefix.
 */
package com.pritevo.anycam.activity.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritevo.anycam.R;

import java.util.List;

/**
 * 单品（智能插座）热点列表：热点名为 "IoT-" 加设备 id，每行显示设备 id
 */
public class AdapterAddSmarkItemAp extends BaseAdapter {

	private Context context;
	private List<ScanResult> list;

	public AdapterAddSmarkItemAp(Context context, List<ScanResult> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the ScanResult itself, so the caller can reach the full SSID and other scan
		// fields.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_landseach_ap, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.textView_ap);
		// substring(4) removes the four characters "IoT-". For example, "IoT-A1B2" shows as
		// "A1B2". This requires every SSID in the list to be at least four characters long.
		tv.setText(list.get(position).SSID.substring(4));
		return convertView;
	}
}
