/*
 * Shows Wi-Fi scan results in a list, with each row holding the network's SSID minus a leading
 * marker. getView reuses rows through a ViewHolder kept as the view's tag. getItem returns the
 * full SSID, so callers get the uncut name while the row shows the shortened one.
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

public class AdapterAddAp extends BaseAdapter{
	
	private List<ScanResult> list;
	private Context context;
	
	public AdapterAddAp(Context context,List<ScanResult> list){
		this.context=context;
		this.list=list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position).SSID;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String ssid=list.get(position).SSID;
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_landseach_ap, null);
			viewHolder=new ViewHolder(convertView);
		}
		// A new row's ViewHolder constructor stores itself as the tag, so this read works for both
		// fresh and recycled rows.
		viewHolder=(ViewHolder) convertView.getTag();
		viewHolder.tv.setText(sub_String(ssid));
		return convertView;
	}	
	
	/**
	 * Checks the markers in order. For the first one the SSID contains, it drops that many leading
	 * characters: "cctvp2p-A1" gives "A1". The last three cap the cut at the string length, so
	 * "CNet-Home" on its own becomes empty instead of throwing.
	 */
	private String sub_String(String str){

		if(str.contains("cctvp2p-")){
			return str.substring(8,str.length());
		}
		else if(str.contains("LID")){
			return str.substring(3,str.length());
		}
		else if(str.contains("ednet-")){
			return str.substring(6,str.length());
		}
		else if(str.contains("CNet-Home")){
			return str.substring(Math.min(("CNet-Home-").length(),str.length()),str.length());
		}
		else if(str.contains("Cura-Home")){
			return str.substring(Math.min(("Cura-Home-").length(),str.length()),str.length());
		}
		else if(str.contains("vistop2p")){
			return str.substring(Math.min(("vistop2p-").length(),str.length()),str.length());
		}
		else{
			return str.substring(0,str.length());
		}
	}
	
	class ViewHolder{
		TextView tv;
		public ViewHolder(View view) {
			tv=(TextView) view.findViewById(R.id.textView_ap);
			view.setTag(this);
		}
	}

}
