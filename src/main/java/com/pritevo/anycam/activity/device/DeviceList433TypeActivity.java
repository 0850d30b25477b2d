/*
 * Lists the 433 device types the application holds as a JSON object and, on a tap, opens
 * Device433LearnActivity for the chosen type. initViews splits the JSON into parallel key and
 * display-name arrays that the adapter and the click handler both index by list position. The
 * click handler scans the devices passed in as mData to work out the next position number for the
 * chosen type and forwards it with the type. The image cache is cleared on create and on every
 * resume.
 */
package com.pritevo.anycam.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.utils.GlideCatchUtil;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.views.TitleBarView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList433TypeActivity extends BaseActivity {

	private TitleBarView title;

	private ListView lvType;

	/**
	 * Filled together in initViews, so index i holds the key and the name of one type; both stay
	 * null without a types string or parsable JSON, and the adapter then shows no rows.
	 */
	private String[] type433Keys;
	private String[] type433Values;

	private Bundle extras;
	
	private ArrayList<String> mData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list433_type);
		extras = getIntent().getExtras();
		// JSON strings of the devices already added; the click handler reads their tcode and
		// acode.
		mData = (ArrayList<String>) extras.getSerializable("mData");
		initViews();
		initListener();
		GlideCatchUtil.getInstance().clearImageAllCache(this);
	}

	private void initViews() {
		title = (TitleBarView) findViewById(R.id.titlebar);
		title.setTitle(R.string.add433);
		lvType = (ListView) findViewById(R.id.lv_device_type);
		String types433 = ((GlnkApplication) getApplication()).getTypes433();
		if (types433 != null) {
			JSONObject types433Json = JsonGenerator
					.castStringToJson(types433);
			if (types433Json != null) {
				JSONArray array = types433Json.names();
				// names() gives null for an empty object; an empty array instead leaves both
				// arrays at length zero.
				if (array == null) array = new JSONArray();
				type433Keys = new String[array.length()];
				type433Values = new String[array.length()];
				try {
					for (int i = 0; i < array.length(); i++) {
						String key = array.get(i).toString();
						String value = types433Json.optString(key);
						type433Keys[i] = key;
						type433Values[i] = value;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		Device433TypeAdapter adapter = new Device433TypeAdapter(this);
		lvType.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GlideCatchUtil.getInstance().clearImageAllCache(this);
	}

	@Override
	protected void initListener() {
		lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// For each device whose tcode equals the selected key and whose acode has at least
				// six characters, count is raised to that device's group number and then
				// incremented. The group is the hex value after the fourth character, minus one,
				// divided by five, plus one: a value of 11 gives 10/5+1 = 3, so count goes to 3
				// then 4; a further match with group 1 leaves 4 and makes it 5.
				int count = 1;
				try {
					if (mData != null && mData.size() > 0) {
						for (String s : mData) {
							JSONObject jsonobj = new JSONObject(s);
							String tcode = jsonobj.optString("tcode");
							if (tcode.equals(type433Keys[position])) {
								String acode = jsonobj.optString("acode");
								if (!TextUtils.isEmpty(acode) && acode.length() >= 6) {
									int teamcount = Integer.parseInt(acode.substring(4), 16);
									teamcount = (teamcount -1 ) / 5 + 1;
									if (teamcount >= count) {
										count = teamcount;
									}
									count++;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ReturnMainPage.getInstance().addActivity(
						DeviceList433TypeActivity.this);
				Intent intent = new Intent(DeviceList433TypeActivity.this,
						Device433LearnActivity.class);
				// The incoming extras Bundle is reused, so any other extras passed in also reach
				// the learn screen.
				extras.putString("stype", type433Values[position]);
				extras.putString("stypekey", type433Keys[position]);
				extras.putSerializable("list", mData);
				extras.putInt("position", count);
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
	}

	class Device433TypeAdapter extends BaseAdapter {

		Context mContext;

		public Device433TypeAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return type433Values == null ? 0 : type433Values.length;
		}

		@Override
		public Object getItem(int position) {
			return type433Values[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_433device_type, null);
				viewHolder = new ViewHolder(convertView);
			}
			// The ViewHolder constructor stores itself as the view's tag, so this read works for
			// new and recycled rows alike.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.tv.setText(type433Values[position]);
			switch (type433Keys[position]) {
			case "0x0c":
				setTypeImg(viewHolder, R.drawable.ednet_remote);
				break;
			case "0x0a":
				setTypeImg(viewHolder, R.drawable.ednet_sirene);
				break;
			case "0x0b":
				setTypeImg(viewHolder, R.drawable.ednet_smaho);
				break;
			case "0x01":
				setTypeImg(viewHolder, R.drawable.ednet_motion);
				break;
			case "0x06":
				setTypeImg(viewHolder, R.drawable.ednet_door);
				break;

			// Unknown keys hide the icon; setTypeImg makes it visible again because a recycled row
			// may have had it hidden.
			default:
				viewHolder.im_type.setVisibility(View.GONE);
				break;
			}
			return convertView;
		}
		
		private void setTypeImg(ViewHolder viewHolder, int imgRes) {
			viewHolder.im_type.setImageResource(imgRes);
			viewHolder.im_type.setVisibility(View.VISIBLE);
		}

		class ViewHolder {
			TextView tv;
			ImageView im_type;

			public ViewHolder(View view) {
				tv = (TextView) view.findViewById(R.id.tv_type);
				im_type = (ImageView) view.findViewById(R.id.im_type);
				view.setTag(this);
			}
		}
	}
}
