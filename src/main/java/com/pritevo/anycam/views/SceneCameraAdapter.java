/*
 * Binds a list of JSON strings to item_scene_alarm rows showing "devname" and "senname", with an
 * on/off choice stored in each entry's "flag" field. Each bind derives the row's state from the
 * JSON, so the list strings hold the state and checkBoxState only mirrors them. Tapping writes the
 * opposite flag into a fresh copy of the entry, swaps it into the list at the same position and
 * calls AdapterCallBack.updateState. Whether the choice area accepts taps is set by setEnable and
 * read at each bind.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.JsonGenerator;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneCameraAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<String> mData;
	boolean[] checkBoxState;
	AdapterCallBack itemCallBack;
	private String mComer;
	public final String PUSHFLAG = "pushflag";
	public final String FLAG = "flag";
	/**
	 * Applied at the end of each getView, so a change takes effect only after rows are bound
	 * again.
	 */
	boolean enabled = false;

	public void setEnable(boolean b){
		enabled=b;
	}
	
	
	public interface AdapterCallBack {
		public void updateState();
	}

	public SceneCameraAdapter(Context ctx, LinkedList<String> data,
			AdapterCallBack itemCallBack) {
		mContext = ctx;
		mData = data;
		if (mData == null) {
			mData = new LinkedList<String>();
		}
		checkBoxState = new boolean[mData.size()];
		this.itemCallBack = itemCallBack;
	}

	public SceneCameraAdapter(Context ctx, LinkedList<String> data,
			String comer, AdapterCallBack itemCallBack) {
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
		String devname = json.optString("devname");
		if (devname != null && devname.equals("")) {
		}
		String senname = json.optString("senname");
		if (senname != null && senname.equals("")) {
		}
		vh.horizontal_name1.setText(devname);
		vh.horizontal_name2.setText(senname);

		final View choiceLayout = (View) convertView
				.findViewById(R.id.choice_layout);
		final View right_layout = (View) convertView
				.findViewById(R.id.right_layout);
		final View left_layout = (View) convertView
				.findViewById(R.id.left_layout);

		// Names longer than two characters reveal the choice area and the third text; shorter ones
		// keep whatever visibility the layout or the recycled row already had. For example,
		// "cam01" (length 5) shows them.
		if (devname.length() > 2){
			choiceLayout.setVisibility(View.VISIBLE);
			choiceLayout.setEnabled(true);
			vh.horizontal_name3.setVisibility(View.VISIBLE);
		}
		final int pp = pos;
		// Only the exact string "1" counts as on. A missing key gives "", so that row is off.
		String pushflag = json.optString("flag");
		if (pushflag != null && pushflag.equals("1")) {
			checkBoxState[pp] = true;
		} else {
			checkBoxState[pp] = false;
		}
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
				// The entry is parsed again from the string captured at bind time, so the
				// replacement is built from the entry as it was when this row was drawn.
				JSONObject json = JsonGenerator.castStringToJson(item);
				if (right_layout.getVisibility() == View.GONE) {
					checkBoxState[pp] = true;
					try {
						json.put(FLAG, "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					checkBoxState[pp] = false;
					try {
						json.put(FLAG, "0");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				System.out.println(mData.get(pp));
				// Removing and then inserting at pp keeps every other entry at its index, so
				// positions in checkBoxState still line up.
				mData.remove(pp);
				mData.add(pp, json.toString());
				System.out.println(mData.get(pp));
				itemCallBack.updateState();
			}
		});
		// This runs after the setEnabled(true) above and overrides it, so only setEnable decides
		// whether taps are accepted.
		choiceLayout.setEnabled(enabled);
		return convertView;
	}

	private class ViewHolder {
		TextView horizontal_name1;
		TextView horizontal_name2;
		TextView horizontal_name3;
	}

}
