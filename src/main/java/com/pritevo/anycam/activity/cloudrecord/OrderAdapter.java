/*
 * Feeds a list view with rental plans, one row per CloudRentInfo showing its name and rent. Each
 * item's state field drives how its row looks: seletedPosition sets one item to 1 and the rest to
 * 0, and getView draws state 1 in white on the focus background. When a non-blank rid is given,
 * rows whose storagerid differs from it get another background and isEnabled reports them
 * disabled, so only plans matching that id can be chosen.
 */
package com.pritevo.anycam.activity.cloudrecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritevo.anycam.R;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
	private Context mContext ;
	ArrayList<CloudRentInfo> datas = new ArrayList<CloudRentInfo>() ;
    private String oldRendId = "" ;
	public OrderAdapter(Context context,String rid, ArrayList<CloudRentInfo> data) {
		this.mContext = context ;
		// The caller's list is kept by reference, so states set here change the caller's objects
		// too.
		datas = data ;
		this.oldRendId = rid ;
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Any position outside 0..size-1, such as -1, leaves every item at state 0.
	 */
	public void seletedPosition(int position) {
		int motor = datas.size() ;
		for (int i = 0; i < motor; i++) {
			CloudRentInfo info = datas.get(i) ;
			if(i == position){
				info.setState(1);
			}else{
				info.setState(0);
			}
		}
		notifyDataSetChanged() ;
	}

	/**
	 * Holds the row's two TextViews in the view tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView txtDays ;
		TextView txtPrice ;
	}


	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null ;
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_order_item, null) ;
			holder = new ViewHolder() ;
			holder.txtPrice = (TextView)convertView.findViewById(R.id.txt_rent) ;
			holder.txtDays = (TextView)convertView.findViewById(R.id.txt_days) ;
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		CloudRentInfo item = (CloudRentInfo)getItem(position) ;
		holder.txtDays.setText(item.getName() + "") ;
			holder.txtPrice.setText(item.getRent()) ;

		if(item.getState() == 0 ){
			convertView.setBackgroundResource(R.drawable.shap_combo_nm);
			holder.txtDays.setTextColor(Color.BLACK);
			holder.txtPrice.setTextColor(Color.BLACK);
		}else {
			convertView.setBackgroundResource(R.drawable.shap_combo_fc);
			holder.txtDays.setTextColor(Color.WHITE);
			holder.txtPrice.setTextColor(Color.WHITE);
		}

        // Checked after the state styling so it overrides that background. The match ignores case,
        // so rid "a1" matches storagerid "A1".
        if(oldRendId != null && !item.getStoragerid().equalsIgnoreCase(oldRendId)){
            convertView.setBackgroundResource(R.drawable.shap_combo_enable);
        }
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
        CloudRentInfo item = (CloudRentInfo)getItem(position) ;
        // A null or whitespace-only rid enables every row; otherwise a row is enabled only if its
        // storagerid matches it.
        if(oldRendId == null || oldRendId.trim().length() < 1){
            return true ;
        }else{
            return item.getStoragerid().equalsIgnoreCase(this.oldRendId);
        }
	}
}
