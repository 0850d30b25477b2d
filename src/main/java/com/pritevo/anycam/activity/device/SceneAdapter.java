/*
 * Shows scene sensor entries, each held as a JSON string. Each row gets its "senname", a type icon
 * picked from "tcode", an open or closed marker for code "0x06" only, and a checkbox. The checked
 * state lives in the LB433 array, one slot per entry, which is sized once when the adapter is
 * built. getLB433 hands that array to callers so they can read which rows are checked. Checkboxes
 * can only be used when isowner is set.
 */
package com.pritevo.anycam.activity.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.JsonGenerator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SceneAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mData;
	private String mComer;
	private boolean isowner;
	/**
	 * Indexed by row position. getView seeds a slot from "leftflag", and the checkbox listener
	 * writes the user's choice into it.
	 */
	private boolean[] LB433;

	public boolean isowner() {
		return isowner;
	}

	public void setIsowner(boolean isowner) {
		this.isowner = isowner;
	}

	public boolean[] getLB433() {
		return LB433;
	}

	/**
	 * A null list is swapped for an empty one, so getCount returns 0 and the array has length 0.
	 */
	public SceneAdapter(Context ctx, List<String> data) {
		mContext = ctx;
		mData = data;
		if (mData == null) {
			mData = new ArrayList<String>();
		}
		LB433 = new boolean[mData.size()];
	}

	/**
	 * Same as the other constructor, except it takes a LinkedList and also keeps the comer string.
	 */
	public SceneAdapter(Context ctx, LinkedList<String> data, String comer) {
		mContext = ctx;
		mData = data;
		if (mData == null) {
			mData = new LinkedList<String>();
		}
		mComer = comer;
		LB433 = new boolean[mData.size()];
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int pos) {
		return mData.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_sensor_device_list, null);
			vh = new ViewHolder();
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.cb = (CheckBox) convertView.findViewById(R.id.cb);
			vh.img = (ImageView) convertView.findViewById(R.id.img_tocb);
			vh.open = convertView.findViewById(R.id.open);
			vh.close = convertView.findViewById(R.id.close);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (!isowner) {// 如果是分享来的场景 不能被编辑
			vh.cb.setEnabled(false);
		} else {
			vh.cb.setEnabled(true);
		}
		String item = mData.get(pos);
		JSONObject json = JsonGenerator.castStringToJson(item);
		String leftflag = json.optString("leftflag");
		// The old listener is removed first. Otherwise, when a recycled view is set to this row's
		// state, the previous row's listener would fire and write into that row's slot.
		vh.cb.setOnCheckedChangeListener(null);
		// A "1" only ever sets the slot to true. Any other value leaves the slot as it was,
		// whether from construction or from the user's last toggle.
		if (leftflag != null) {
			if (leftflag.equals("1")) {
				LB433[pos] = true;
			}
		}
		vh.cb.setChecked(LB433[pos]);
		vh.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean checkstatus) {
				LB433[pos] = checkstatus;
			}
		});
		String tcode = json.optString("tcode");
		// For an unknown code the icon is made INVISIBLE, not GONE, so the row keeps its layout.
		switch (tcode) {
		case "0x06": // 门磁
			setTypeImg(vh, R.drawable.ednet_door);
			break;
		case "0x0b": // 蜂鸣器
			setTypeImg(vh, R.drawable.ednet_smaho);
			break;
		case "0x0c": // 红外遥控
			setTypeImg(vh, R.drawable.ednet_remote);
			break;
		case "0x01": // 人体感应
			setTypeImg(vh, R.drawable.ednet_motion);
			break;
		case "0x0a": // 报警器
			setTypeImg(vh, R.drawable.ednet_sirene);
			break;
		default:
			vh.img.setVisibility(View.INVISIBLE);
			break;
		}

		// Both markers are set on every bind, because a recycled row may still show the state of a
		// door sensor.
		if (tcode.equals("0x06")) {//只有门磁显示开关状态
			int temp = json.optInt("switch");
			if (temp == 1) {// 开
				vh.open.setVisibility(View.VISIBLE);
				vh.close.setVisibility(View.GONE);
			} else {// 关
				vh.close.setVisibility(View.VISIBLE);
				vh.open.setVisibility(View.GONE);
			}
		}else{
			vh.open.setVisibility(View.GONE);
			vh.close.setVisibility(View.GONE);
		}

		vh.tvName.setText(json.optString("senname"));
		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		ImageView img;
		View open;
		View close;
		CheckBox cb;
	}

	/**
	 * Makes the icon visible again, since a recycled row may have been hidden by the default
	 * branch.
	 */
	private void setTypeImg(ViewHolder vh, int res) {
		vh.img.setVisibility(View.VISIBLE);
		vh.img.setImageResource(res);
	}
}
