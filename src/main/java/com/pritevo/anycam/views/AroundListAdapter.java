/*
 * Backs a list of nearby devices. Each row shows the device number and name, loads the device
 * image through BitmapUtils with a placeholder drawable, and picks an online or offline icon from
 * a status string keyed by device number. Callers swap data with updatelist for devices and
 * updateRealStatus or updateRealPics for the keyed maps. Each of these calls notifyDataSetChanged,
 * so visible rows are rebuilt through getView.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.AroundDeviceInfo;
import com.pritevo.anycam.image.ImageDowloader;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AroundListAdapter extends BaseAdapter {
	private static String TAG = "MylistAdapter";
	private Context mContext = null;
	private ImageDowloader dowloader = null;
	List<AroundDeviceInfo> list;
	ArrayList<Integer> statuslist;
	Bitmap bmp;
	BitmapUtils bitmapUtils;
	ArrayList<String> path;// 图片路径
	ArrayList<String> picname;// 图片名称
	private HashMap<String, String> picsMap;
	/**
	 * Device number to status text; null until updateRealStatus is called. getView treats a null
	 * map, a missing key or an empty string as status 0.
	 */
	private HashMap<String, String> statusMap;

	public AroundListAdapter(ArrayList<Integer> statuslist,
			List<AroundDeviceInfo> list, Context context,
			ArrayList<String> path, ArrayList<String> picname) {
		super();
		this.mContext = context;
		this.list = list;
		this.statuslist = statuslist;
		bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.testlist);
		bitmapUtils = new BitmapUtils(context);
		// The same drawable is shown while an image loads and when it fails, so a row's icon slot
		// is never left empty.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.testlist);
		bitmapUtils.configDefaultLoadingImage(R.drawable.testlist);
		this.path = path;
		this.picname = picname;
	}

	/**
	 * A null list is ignored and the previous rows stay; otherwise the given list object itself is
	 * kept, not a copy.
	 */
	public void updatelist(List<AroundDeviceInfo> list) {
		if (list != null) {
			this.list = list;
			notifyDataSetChanged();
		}
	}

	public void updatestatus(ArrayList<Integer> status) {

	}

	public void updatepic(ArrayList<String> path, ArrayList<String> picname) {
	}

	public void updateRealPics(HashMap<String, String> map) {
		picsMap = map;
		notifyDataSetChanged();
	}

	public void updateRealStatus(HashMap<String, String> map) {
		statusMap = map;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list view stays empty instead of throwing.
		return list == null ? 0 : list.size();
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
		ViewHolder holder;
		// A new row gets its holder attached by the ViewHolder constructor through setTag; a
		// recycled row gets that same holder back from its tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listview_itemup, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.address.setText(list.get(position).getDevno());
		holder.dName.setText(list.get(position).getDevname());
		String devNo = list.get(position).getDevno();
		if (bitmapUtils == null) {
			synchronized (AroundListAdapter.class) {
				bitmapUtils = new BitmapUtils(mContext);

			}
		}
		bitmapUtils.display(holder.iv_icon, list.get(position).getImgUrl());

		int temStatus;
		if (statusMap != null) {
			String devStatus = statusMap.get(devNo);
			if (devStatus == null) {
				temStatus = 0;
			} else if (devStatus.equals("")) {
				temStatus = 0;
			} else {
				// Non-numeric text makes Integer.valueOf throw a NumberFormatException. For
				// example, "-5400" parses to -5400 and selects the offline icon.
				temStatus = Integer.valueOf(devStatus);
			}
		} else {
			temStatus = 0;
		}

		// Only 1, 2 and 3 show the online icon; every other value, including -1, -2, -5400, 0 and
		// unlisted ones such as 7, shows offline.
		switch (temStatus) {

		case -1:
			holder.status.setImageResource(R.drawable.offine);
			break;
		case -2:
			holder.status.setImageResource(R.drawable.offine);
			break;
		case -5400:
			holder.status.setImageResource(R.drawable.offine);
			break;
		case 1:
			holder.status.setImageResource(R.drawable.online);
			break;
		case 2:
			holder.status.setImageResource(R.drawable.online);
			break;
		case 3:
			holder.status.setImageResource(R.drawable.online);
			break;
		case 0:
			holder.status.setImageResource(R.drawable.offine);// 其他
			break;
		default:
			holder.status.setImageResource(R.drawable.offine);// 其他
			break;
		}

		return convertView;
	}

	/**
	 * Caches the row's four child views, hides img_more once when the row is inflated, and stores
	 * itself as the row's tag for reuse.
	 */
	class ViewHolder {
		ImageView iv_icon;
		TextView address;
		ImageView status;
		TextView dName;

		public ViewHolder(View view) {
			iv_icon = (ImageView) view.findViewById(R.id.picture);
			address = (TextView) view.findViewById(R.id.address);
			status = (ImageView) view.findViewById(R.id.status);
			dName = (TextView) view.findViewById(R.id.dname);
			view.findViewById(R.id.img_more).setVisibility(View.GONE);
			view.setTag(this);
		}
	}
}
