/*
 * Shows the user's smart devices from Constants.smartDeviceList in a swipeable list. Swiping a row
 * reveals edit and delete actions, and tapping a row opens HelloActivity for that device. onCreate
 * builds the list view once and starts a background fetch through
 * returnCodeResolve.getSmartDevicelists, then attaches a fresh MySmartDeviceAdapter; onCreateView
 * only moves that same list view into a new container. Status values arrive through onChanged,
 * which stores them in the "status" SharedPreferences and posts UPDATE_STATE to the handler, which
 * rebuilds statuslist on the UI thread and refreshes the adapter. Deletion posts to the server in
 * an AsyncTask and, on success, removes the matching entry from the shared list.
 */
package com.pritevo.anycam.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.DeviceEditSmartWifiActivity;
import com.pritevo.anycam.activity.service.HelloActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.utils.DownloadFileUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.stripe.android.compat.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartDeviceFragment extends Fragment
{
	/**
	 * Bundle key under which onSaveInstanceState stores mContent, so onCreate can restore the tab
	 * title after the fragment is recreated.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";

	Bitmap bmp;
	
	
	private SwipeMenuListView mListView;
	private String TAG = "SmartDeviceFragment";
	private MySmartDeviceAdapter mAdapter;
	private LinearLayout layout;
	/**
	 * Tab title from the host; onCreate shows the list only when it matches one of the two
	 * smart-item titles and hides it otherwise.
	 */
	private String mContent = "Camera";
	/**
	 * Set only by the two-argument constructor and used for adapters and swipe menu items; it
	 * stays null when another constructor builds the fragment.
	 */
	private Context context;

	/**
	 * One status int per entry of Constants.listServer, in the same order, rebuilt from
	 * SharedPreferences by updatestatuslist.
	 */
	private ArrayList<Integer> statuslist = new ArrayList<Integer>();

	private ArrayList<HashMap<String, Object>> list0 = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Device number of the row last tapped, recorded just before HelloActivity is started.
	 */
	String gidpaly = "";
	
	/**
	 * No-argument form the framework uses when it recreates the fragment; mContent then stays
	 * "Camera" unless saved state supplies a title.
	 */
	public SmartDeviceFragment()
	{
	}

	@SuppressLint("ValidFragment")
	public SmartDeviceFragment(Context context)
	{

	}

	@SuppressLint("ValidFragment")
	public SmartDeviceFragment(String content, Context context)
	{
		mContent = content;
		this.context = context;
	}

	public static SmartDeviceFragment newInstance(String content, Context context)
	{
		SmartDeviceFragment fragment = new SmartDeviceFragment(content, context);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		// The list view is inflated here rather than in onCreateView, so one instance outlives
		// view recreation; onCreateView detaches it from any earlier parent before adding it
		// again.
		mListView = (SwipeMenuListView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_listview, null).findViewById(R.id.listView);
		
		// A saved title takes precedence over the one given to the constructor.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT))
		{
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// The English title is compared ignoring case; the other title must match exactly.
		if(mContent.equalsIgnoreCase("Smart Item") ||mContent.equals("单品"))
		{
			mListView.setVisibility(View.VISIBLE);
		}
		else
		{
			mListView.setVisibility(View.GONE);
		}
		
        // When not logged in, Constants.listServer is loaded from the local xUtils database. The
        // database is closed in finally even if the query throws, and on DbException listServer
        // keeps its earlier value.
        if(!GlnkApplication.HAS_LOGIN)
        {
    		DbUtils mdb=DbUtils.create(getActivity().getApplicationContext());
			try 
			{
				Constants.listServer = mdb.findAll(DeviceInfo.class);
			} 
			catch (DbException e) 
			{
				e.printStackTrace();
			} 
			finally
			{
				mdb.close();
			}
        }
        

		
		// An adapter is attached at once if the shared list already exists; initSmarkItem replaces
		// it after its fetch completes.
		if(Constants.smartDeviceList != null)
		{
			mAdapter = new MySmartDeviceAdapter(Constants.smartDeviceList, context);
		}
		if(mAdapter != null)
		{
			mListView.setAdapter(mAdapter);
		}

		initswipelistview();
		
		
		initSmarkItem();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A new centered container is built on every call; gravity 0x11 combines the horizontal
		// (0x01) and vertical (0x10) center flags.
		layout = new LinearLayout(getActivity().getApplicationContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setGravity(0x11);
		layout.removeAllViews();
		// A view can have only one parent, so adding mListView while it is still attached to an
		// earlier container would throw IllegalStateException.
		ViewGroup parent = (ViewGroup) mListView.getParent();
		if (parent != null)
		{
			parent.removeView(mListView);
        }
        layout.addView(mListView);

        return layout;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Each resume refreshes the status list and picture paths, then pushes the current shared
		// device list into the adapter on the UI thread.
		updatestatuslist();
		
		updatepic();
		
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(mAdapter != null)
				{
					mAdapter.updatelist(Constants.smartDeviceList);
				}
			}
		});
	}

	/**
	 * Menu index 0 is edit and index 1 is delete, matching the order in which create adds the
	 * items.
	 */
	public void initswipelistview()
	{
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu menu)
			{
		        // Every row's menu gets an 85dp grey edit item followed by an 80dp red delete
		        // item, with widths converted through dp2px.
		        SwipeMenuItem openItem = new SwipeMenuItem(context);
		        // set item background
		        openItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
		        // set item width
		        openItem.setWidth(dp2px(85));

				String titleString = getResources().getString(R.string.edit);

				Drawable edit_drawable;
				Drawable delete_drawable;
				// SDK_INT above 20 means API 21 or later, where the theme-aware getDrawable(int,
				// Theme) exists; older versions use the one-argument form.
				if(android.os.Build.VERSION.SDK_INT > 20)
				{
					edit_drawable = getResources().getDrawable(R.drawable.ic_edit, getActivity().getTheme());
					delete_drawable = getResources().getDrawable(R.drawable.ic_delete, getActivity().getTheme());
				}
				else
				{
					edit_drawable = getResources().getDrawable(R.drawable.ic_edit);
					delete_drawable = getResources().getDrawable(R.drawable.ic_delete);
				}

				String deleteTitle = getResources().getString(R.string.delete);
		        // set item title
				openItem.setTitle(titleString);
		        // set item title font color
		        openItem.setTitleColor(Color.WHITE);
		        // set a icon
				openItem.setIcon(edit_drawable);
		        // add to menu
		        menu.addMenuItem(openItem);
		        


		        SwipeMenuItem deleteItem = new SwipeMenuItem(
		        		context);
		        // set item background
		        
		        deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
		                        63, 37)));
		        // set a icon
		        deleteItem.setIcon(delete_drawable);
		        // set item width
		        deleteItem.setWidth(dp2px(80));
		                // set item title
		        deleteItem.setTitle(deleteTitle);
		                // set item title font color
		        deleteItem.setTitleColor(Color.WHITE);
		                // add to menu
		        menu.addMenuItem(deleteItem);

			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		//listview列表MENU事件
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				// The row is looked up by whichgid, the index saved in onSwipeStart, rather than
				// by the position argument.
				List<DeviceInfo> list = Constants.smartDeviceList;
				switch (index) 
				{
				case 0:
					// open
					//若列表不为空
					if(!list.isEmpty())
					{
						Intent intent_viewedit = new Intent();
						intent_viewedit.setClass(getActivity(), DeviceEditSmartWifiActivity.class);
						// Edit passes the device number under the "gid" extra.
						String gid1 = list.get(whichgid).getDevno();
						intent_viewedit.putExtra("gid",gid1);
						startActivity(intent_viewedit);
					}
					break;
				case 1:
					if(!list.isEmpty())
					{
						// Delete works with the device id from getDid; when logged in, the String
						// overload sends a server delete, otherwise the DeviceInfo overload is
						// shown.
						String gid = list.get(whichgid).getDid();
						if(GlnkApplication.HAS_LOGIN)
						{
							showdialog(gid);
						}
						else
						{
							showdialog(list.get(whichgid));
						}
					}
					break;
				}

			
				// Returning false lets the swipe list close the open menu after the click.
				return false;
			}
		});

		// set SwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener()
		{

		    // Records which row is being swiped so the menu click handler can find its device.
		    @Override
		    public void onSwipeStart(int i)
		    {//i表示为被滑动的某项的序号
		        // swipe start
		        //当第一次滑动时会返回当前的某项序号值
		    	whichgid = i;
		    }

		    @Override
		    public void onSwipeEnd(int i)
		    {
		        // swipe end
		    }
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The download runs on a plain background thread in parallel with starting
				// HelloActivity; nothing waits for it.
				new Thread(new Runnable(){

					@Override
					public void run()
					{
						DownloadFileUtil downloadFileUtil = new DownloadFileUtil();
						String path = "http://" + Constants.PlugBundleHost + ":8080/device/cfg/libao_chazuo.zip";
						downloadFileUtil.downloadFileByURL(path);
					}
					
				}).start();
								
				// position indexes Constants.smartDeviceList directly, so the adapter's rows must
				// stay in that list's order.
				DeviceInfo info = Constants.smartDeviceList.get(position);
				Intent Camera = new Intent(getActivity(), HelloActivity.class);
				gidpaly = info.getDevno();
				Camera.putExtra("gid", info.getDevno());
				Camera.putExtra("device_type", info.getGidtype());
				Camera.putExtra("alias_name", info.getDevname());
				startActivity(Camera);
				
			}
		});



	}
	private void showdialog(DeviceInfo dinfo)
	{
		new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_system_tip).setMessage(R.string.dialog_delete_device)
		.setPositiveButton(R.string.dialog_confirm,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).setNegativeButton(R.string.dialog_cancel,new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{}
				}).show();
	}
	/**
	 * Confirm runs delete and then notifyDataSetChanged immediately, before the server has
	 * answered.
	 */
	public void showdialog(final String gid)
	{
		new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_system_tip).setMessage(R.string.dialog_delete_device)
		.setPositiveButton(R.string.dialog_confirm,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{

						delete(gid);
						mAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.dialog_cancel,new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{}
				}).show();
	}

	private void delete(final String gid)
	{
		// The application context is captured so the toasts in onPostExecute do not depend on the
		// activity.
		final Context appContext = getActivity().getApplicationContext();
		new AsyncTask<String, Integer, String>()
		{
			@Override
			protected String doInBackground(String... gid)
			{
				String gcode = gid[0];
				JsonGenerator generator = JsonGenerator.getInstance();
				HttpUtil httpUtil = HttpUtil.getInstance();
				// Builds the delete request from the user name and device id and posts it to
				// ServerURL plus the path stored in addrMap under SMART_DEL.
				String devicedelete = generator.smart_device_del(Constants.userName, gcode);
				String returnString = httpUtil.post(Constants.ServerURL + Constants.addrMap.get(Constants.SMART_DEL), devicedelete);
				return returnString;
			}

			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);

				MessageInfo msg = JsonGenerator.getInstance().device_del_response(result);
				// A null error code is reported as a network failure. "1" removes the first entry
				// whose getDid equals gid and rebinds a new adapter, "4" reports a missing device,
				// "2" a failed delete, and any other code a generic failure.
				if(msg.getErrCode() == null)
				{
					Toast.makeText(appContext, R.string.network_fail, Toast.LENGTH_SHORT).show();
				}
				else
				{
					switch (msg.getErrCode())
					{
						case "1":
						    Toast.makeText(appContext, R.string.delete_device_success, Toast.LENGTH_SHORT).show();
							// Removes the device whose id matches the deleted gid.
							for(int i = 0; i < Constants.smartDeviceList.size(); i++)
							{
								if(gid.equals(Constants.smartDeviceList.get(i).getDid()))
								{
									Constants.smartDeviceList.remove(i);
									break;
								}
							}
							
							// A fresh adapter is bound instead of notifying the old one, so the
							// list view rebinds to the trimmed list.
							mAdapter = new MySmartDeviceAdapter(Constants.smartDeviceList, context);
							mListView.setAdapter(mAdapter);
							break;
						case "4":
							Toast.makeText(appContext, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
							break;
						case "2":
							Toast.makeText(appContext, R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
							
							break;
						default:
							Toast.makeText(appContext, R.string.delete_device_fail_other, Toast.LENGTH_SHORT).show();
							break;
					}
				}
			}
		}.execute(gid);
		
		// This runs right after execute, before the task finishes, so it shows the list as it
		// stands before any removal; the success branch rebinds later.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(mAdapter != null)
				{
					mAdapter.updatelist(Constants.smartDeviceList);
				}
			}
		});
		
	}
	
	/**
	 * 去掉文件名的后缀
	 * */
	public static String getFileNameNoEx(String filename)
	{
		// Strips from the last dot: "a.b.jpg" gives "a.b", "photo" with no dot is returned
		// unchanged, ".hidden" gives "", and null or empty input is returned as is.
		if ((filename != null) && (filename.length() > 0))
		{
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length())))
			{
				return filename.substring(0, dot);
			}
		}
		
		return filename;
	}
	String filePath;
	
	ArrayList<String> path = new ArrayList<String>();
	
	ArrayList<String> picname = new ArrayList<String>();
	int whichgid;
	
	private void updatepic()
	{
		// Runs only when external storage is mounted. path and picname are cleared and refilled in
		// parallel, so equal indexes describe the same file; if the folder is missing, listFiles
		// returns null and both stay empty.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist)
		{
			path.clear();
			picname.clear();
			filePath = Environment.getExternalStorageDirectory() + "/jaldezo/lastpicture/";
			File f = new File(filePath);
			Log.v("test",f.toString());
			File[] files = f.listFiles();
			if (files== null)
			{
				return;
			}
			
			for (int i = 0; i < files.length; i++)
			{
				path.add(files[i].toString());
				picname.add(getFileNameNoEx(files[i].getName().toString()));
			}
		}
	}
	/**
	 * Message code sent by onChanged and handled by the handler below.
	 */
	final int UPDATE_STATE = 30;
	/**
	 * Receives UPDATE_STATE from onChanged and refreshes the status list and adapter. If no
	 * adapter exists yet, one is made over Constants.smartDeviceList and attached to the list.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// After the fragment is detached getActivity returns null, and the message is dropped.
			if(getActivity() == null)
			{
				return;
			}
			
			switch(msg.what)
			{
			case UPDATE_STATE:
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						updatestatuslist();
						Log.v("test", "i am in the handler" + statuslist.toString());
						// Builds the adapter lazily with the application context when a status
						// change arrives before any adapter exists.
						if(mAdapter == null)
						{
							mAdapter = new MySmartDeviceAdapter(Constants.smartDeviceList, getActivity().getApplicationContext());
							mListView.setAdapter(mAdapter);
						}
						mAdapter.notifyDataSetChanged();
					}
					
				});
				break;
			}
		}
	};

	
	private void updatestatuslist()
	{
		statuslist.clear();
		// Each listServer entry's status is read by device number and defaults to 0 when unset;
		// when listServer is null, statuslist stays empty.
		SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("status", Context.MODE_APPEND);
		if(Constants.listServer != null)
		{
			for(int i = 0;i < Constants.listServer.size();i++)
			{
				statuslist.add(preferences.getInt(Constants.listServer.get(i).getDevno(),0));
			}
		}
	}

	/**
	 * Converts density-independent pixels to pixels, truncating: 85dp at density 2.0 gives 170px.
	 */
	private int dp2px(int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * commit writes synchronously before the message is sent, so the handler's updatestatuslist
	 * reads the new value.
	 */
	public void onChanged(String gid, int status)
	{
		SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("status",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putInt(gid, status);
		editor.commit();
		Log.v("test", "gid:" + gid + "        status:" + status);
		
		handler.sendEmptyMessage(UPDATE_STATE);
	}
	
	/**
	 * Accepts server info callbacks and does nothing with them.
	 */
	public void onPushSvrInfo(String bindServer, String node_list, int ret)
	{

	}
	
	/**
	 * 返回初始数据
	 * */
	private void initSmarkItem()
	{
		// doInBackground fetches the device list and returns null; onPostExecute ignores the
		// result and binds a new adapter over Constants.smartDeviceList as it stands after the
		// fetch.
		new AsyncTask<String, Integer, String>()
		{
			
			@Override
			protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				Log.v(TAG,"onPostExecute");
				
				mAdapter = new MySmartDeviceAdapter(Constants.smartDeviceList, context);
		        mListView.setAdapter(mAdapter);
		        

			}
			
			@Override
			protected String doInBackground(String... params)
			{
				// getActivity is called on the background thread and can return null if the
				// fragment has been detached meanwhile.
				returnCodeResolve.getSmartDevicelists(getActivity(), Constants.userName);
				return null;
			}
		}.execute();

	}
	
}
