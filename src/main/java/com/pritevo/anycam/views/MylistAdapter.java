/*
 * Binds a list of DeviceInfo records to list rows that show the device number, the name, an owner
 * marker, a thumbnail and an online or offline icon. updatelist replaces the rows themselves,
 * while updateRealPics and updateRealStatus supply maps keyed by device number that getView
 * consults for each row's picture and status. Each update calls notifyDataSetChanged, so visible
 * rows are rebuilt from the current list and maps. Rows are recycled through a ViewHolder kept as
 * the row view's tag.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.image.ImageDowloader;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MylistAdapter extends BaseAdapter{

	private static String TAG = "MylistAdapter";
	private Context mContext = null;
	List<DeviceInfo> list ;
	private ImageDowloader dowloader = null;
	ArrayList<Integer> statuslist;
	Bitmap bmp;
	BitmapUtils bitmapUtils;
	ArrayList<String> path;
	ArrayList<String> picname;
	public MylistAdapter(ArrayList<Integer> status,List<DeviceInfo> list,Context mContext,ArrayList<String> path,ArrayList<String> picname){
		this.mContext = mContext;
		this.list =list;
		this.statuslist = status;
		bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.testlist);
		bitmapUtils = new BitmapUtils(mContext);
		this.path = path;
		this.picname = picname;
	}
	/**
	 * A null argument becomes an empty list because getItem and getView index the list without a
	 * null check.
	 */
	public void updatelist(List<DeviceInfo> list){
		if(list==null){
			this.list = new  ArrayList<DeviceInfo>();
			notifyDataSetChanged();
		}else{
			this.list = list;
			notifyDataSetChanged();
		}
	}
	public void updatestatus(ArrayList<Integer> status){
	}
	public void updatepic(ArrayList<String> path,ArrayList<String> picname){
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Maps a device number to a local picture path. It stays null until updateRealPics runs, and
	 * getView treats null the same as no picture.
	 */
	private HashMap<String,String> picsMap;
	public void updateRealPics(HashMap<String,String> picsMap){
		this.picsMap=picsMap;
		notifyDataSetChanged();
	}


	/**
	 * Maps a device number to a numeric status held as a string. A null map, a missing key or an
	 * empty string all read as status 0.
	 */
	private HashMap<String,String> statusMap;
	public void updateRealStatus(HashMap<String,String> statusMap){
		this.statusMap=statusMap;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated only when there is nothing to recycle. The ViewHolder constructor
		// stores itself as the tag, which the else branch reads back for reused rows.
		if (convertView == null) {
			convertView= View.inflate(mContext, R.layout.listview_itemup, null);
			holder=new ViewHolder(convertView);
		}else{
			holder= (ViewHolder) convertView.getTag();
		}
		holder.address.setText(list.get(position).getDevno());
		holder.dName.setText(list.get(position).getDevname());
		// Owner flag "1" gives the red stroke. Any other value, including null, gives the green
		// stroke.
		if(list.get(position).getOwnerflag()!=null&&list.get(position).getOwnerflag().equals("1"))
			holder.isower.setBackgroundResource(R.drawable.bg_stroke_red2);
		else
			holder.isower.setBackgroundResource(R.drawable.bg_stroke_green);
		
		String devno = list.get(position).getDevno();  
		String picPath = picsMap==null?null:picsMap.get(devno); 
		// Both cases set an image, so a recycled row never keeps the previous device's picture. A
		// known path is appended after the file scheme prefix.
		if(picPath==null){
			Uri uri = Uri.parse("res:///2130837879");
			holder.iv_icon.setImageURI(uri);
		}
		if(picPath !=null ){
			Uri uri = Uri.parse("file:///"+picPath);
			holder.iv_icon.setImageURI(uri);
		}
		// A value that is not numeric makes Integer.valueOf throw NumberFormatException.
		int status = 0;
		if(statusMap !=null){
			String temp=statusMap.get(devno);
			if(temp==null){
				status = 0;
			}else{
				if(temp.equals("")){
					status = 0;
				}else{
					status = Integer.valueOf(temp);
				}
			}
			
		}

		// 1, 2 and 3 show the online icon, and every other value shows the offline one. For
		// example, "2" becomes 2 and shows online, while "" becomes 0 and shows offline.
		switch(status){
		case 3:
			holder.status.setImageResource(R.drawable.online);
			break;
		case 2:
			holder.status.setImageResource(R.drawable.online);
			break;
		case 1:
			holder.status.setImageResource(R.drawable.online);
			break;
		case -2:
			holder.status.setImageResource(R.drawable.offine);
			break;
		case -1:
			holder.status.setImageResource(R.drawable.offine);
			break;
		case -5400:
			holder.status.setImageResource(R.drawable.offine);
			break;
		default:
			holder.status.setImageResource(R.drawable.offine);
		}

		return convertView;
	}
	/**
	 * Looks up each child view once per inflated row, so recycled rows skip the findViewById
	 * calls.
	 */
	class ViewHolder{
		View isower;
		SimpleDraweeView iv_icon;
		TextView address;
		ImageView status;
		TextView dName;
		public ViewHolder(View view) {
			isower=view.findViewById(R.id.isower);
			iv_icon=(SimpleDraweeView)view.findViewById(R.id.picture);
			address=(TextView)view.findViewById(R.id.address);
			status=(ImageView)view.findViewById(R.id.status);
			dName=(TextView)view.findViewById(R.id.dname);
			view.setTag(this);
		}
	}
}
