/*
 * Backs a list of rows built from JSON object strings, one row per string, each row showing a
 * device or sensor name and an on/off switch. The switch state lives in checkBoxState, one flag
 * per position, sized when the adapter is built. A tap on a row's switch area flips that
 * position's flag based on which half is visible and then calls the shared callback's updateState.
 * getView shows the right or left half of the switch from the flag each time it binds a row.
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

public class SceneSmartAdapter extends BaseAdapter {
	/**
	 * Each element is one JSON object as a string; a null list becomes empty.
	 */
	private LinkedList<String> mData;
	private Context mContext;
	private String mComer;

	public SceneSmartAdapter(Context ctx, LinkedList<String> data, SceneCameraAdapter.AdapterCallBack itemCallBack) {
		mContext = ctx;
		mData = data;
		if (null == mData) {
			mData = new LinkedList<String>();
		}
		// One flag per item, all false at first and indexed by position; its length is fixed here.
		checkBoxState = new boolean[mData.size()];
		this.itemCallBack = itemCallBack;
	}

	public SceneSmartAdapter(Context ctx, LinkedList<String> data , String comer, SceneCameraAdapter.AdapterCallBack itemCallBack) {
		mContext = ctx;
		mData = data;
		if (null == mData) {
			mData = new LinkedList<String>();
		}
		checkBoxState = new boolean[mData.size()];
		mComer = comer;
		this.itemCallBack = itemCallBack;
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
		// The position doubles as the id.
		return pos;
	}
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Rows are recycled; the ViewHolder caches the name views so they are looked up only once
		// per inflated row.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_scene_alarm, null);
			vh = new ViewHolder();
			vh.horizontal_name1 = (TextView) convertView.findViewById(R.id.horizontal_name1);
			vh.horizontal_name2 = (TextView) convertView.findViewById(R.id.horizontal_name2);
			vh.horizontal_name3 = (TextView) convertView.findViewById(R.id.horizontal_name3);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		String item = mData.get(pos);
		JSONObject json = JsonGenerator.castStringToJson(item);
		String devname = json.optString("devname");
		// optString gives "" for a missing key. Example: {"senname":"door"} shows "door", and {}
		// shows "default".
		if(null == devname || devname.equals("")){
			devname = json.optString("senname");
		}
		if(null == devname || devname.equals("")){
			devname = "default";
		}
		vh.horizontal_name1.setText(devname);
		
		//调整开关
		RelativeLayout choice_layout = (RelativeLayout) convertView.findViewById(R.id.choice_layout);
		final View right_layout = convertView.findViewById(R.id.right_layout);
		final View left_layout = (View) convertView.findViewById(R.id.left_layout);
		// The flag, not the recycled view's old state, decides which half is shown, so reused rows
		// display correctly.
		if(checkBoxState[pos]){
			right_layout.setVisibility(View.VISIBLE);
			left_layout.setVisibility(View.GONE);
		}else{
			right_layout.setVisibility(View.GONE);
			left_layout.setVisibility(View.VISIBLE);
		}
		choice_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The new value comes from the current visibility, not from the flag. Visibility
				// itself is not changed here; it changes only when getView binds the row again.
				if(right_layout.getVisibility() == View.GONE){
					checkBoxState[pos] = true;
				}else{
					checkBoxState[pos] = false;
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
	SceneCameraAdapter.AdapterCallBack itemCallBack;
	/**
	 * Read by getView and written by row click listeners, one entry per position.
	 */
	boolean[] checkBoxState;
}
