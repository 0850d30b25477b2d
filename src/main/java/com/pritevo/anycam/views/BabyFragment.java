/*
 * Shows one tab of the user's devices, keeping only those whose type equals mContent, in a swipe
 * list whose rows open playback on tap and offer edit and delete on swipe. onCreate loads the
 * device list (from the local database when not logged in), passes each device id to the
 * GlnkClient singleton, seeds per-device status from the "status" preferences and per-device
 * thumbnails from the last-picture folder, then builds the adapter. onCreateView only wraps the
 * list view built in onCreate. Deletion goes to the local database when offline, or to the server
 * through a thread pool when logged in, with the result coming back to handler. onChanged takes
 * status updates: it stores the state and posts UPDATE_STATE so the adapter refreshes on the
 * handler's thread.
 */
package com.pritevo.anycam.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Gravity;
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
import com.pritevo.anycam.activity.device.DeviceEditActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class BabyFragment extends Fragment {

	private String TAG = "BabyFragment";
	private static final String KEY_CONTENT = "TestFragment:Content";
	/**
	 * Tab filter compared with each device's gid type; "Camera" is used when neither a constructor
	 * nor saved state supplies one.
	 */
	private String mContent = "Camera";
	private LinearLayout layout;
	private MylistAdapter mAdapter;
	private SwipeMenuListView mListView;
	private ArrayList<Integer> statuslist = new ArrayList<Integer>();
	/**
	 * Device id to status, stored as the decimal text of an int, for example "2". Filled from
	 * preferences only while empty, then kept current by onChanged.
	 */
	private HashMap<String, String> mGidStatus = new HashMap<String, String>();
	/**
	 * Device id to picture path, keyed by the file name without its extension, so "ABC.jpg" maps
	 * under "ABC".
	 */
	private HashMap<String, String> mGidPics = new HashMap<String, String>();
	private ArrayList<HashMap<String, Object>> list0 = new ArrayList<HashMap<String, Object>>();
	Bitmap bmp;
	String gidpaly = "";

	String filePath;
	ArrayList<String> path = new ArrayList<String>();
	ArrayList<String> picname = new ArrayList<String>();
	/**
	 * Row index recorded when a swipe starts; the edit and delete menu actions read it.
	 */
	int whichgid;
	/**
	 * Message code that onChanged posts and handler answers by refreshing status; it is not 0 or
	 * 1, the codes used for login and delete replies.
	 */
	final int UPDATE_STATE = 30;
	/**
	 * Null after recreation through the no-argument constructor; onCreate then falls back to the
	 * hosting activity.
	 */
	private Context context;

	/**
	 * Used by the framework when it recreates the fragment; mContent is then restored in onCreate
	 * from the saved bundle.
	 */
	public BabyFragment() {
	}

	@SuppressLint("ValidFragment")
	public BabyFragment(Context context) {
	}

	@SuppressLint("ValidFragment")
	public BabyFragment(String content, Context context) {
		mContent = content;
		this.context = context;
	}
	/**
	 * Keeps the tab type and context in fields, not in arguments, so after recreation only
	 * onSaveInstanceState preserves the tab type.
	 */
	public static BabyFragment newInstance(String content,
			Context context) {
		BabyFragment fragment = new BabyFragment(content,
				context);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Menu items and preferences use this field, so it must be set before initswipelistview
		// runs below.
		if (context == null) {
			context = getActivity();
		}

		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

		LayoutInflater lif = (LayoutInflater)getActivity()
				.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListView = (SwipeMenuListView) lif.inflate(R.layout.layout_listview, null)
				.findViewById(R.id.listView);
		// When offline the shared device list is read from the local database; if that read fails,
		// the list keeps its previous value, possibly null.
		if (!GlnkApplication.HAS_LOGIN) {
			DbUtils utils = DbUtils.create(getActivity()
					.getApplicationContext());
			try {
				Constants.listServer = utils.findAll(DeviceInfo.class);

			} catch (DbException e) {
				e.printStackTrace();
			} finally {
				utils.close();
			}

		}

		GlnkClient gClient = GlnkClient.getInstance();
		if (Constants.listServer != null) {
			for (int i = 0; i < Constants.listServer.size(); i++)
				gClient.addGID(Constants.listServer.get(i).getDevno());
		}
		// Both must run before the adapter is built, because it is handed statuslist, path and
		// picname and then the status and picture maps.
		updatestatuslist();
		updatepic();
		// With no device list yet, no adapter is made here; the UPDATE_STATE branch of handler
		// creates one later.
		if (Constants.listServer != null) {
			mAdapter = new MylistAdapter(statuslist,
					devicesOfThisTab(Constants.listServer), getActivity()
							.getApplicationContext(), path, picname);
			mAdapter.updateRealStatus(mGidStatus);
			mAdapter.updateRealPics(mGidPics);
		}
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}
		initswipelistview();
	}

	/**
	 * The list view outlives its container: it is created once in onCreate and re-parented into a
	 * new LinearLayout each time the view is rebuilt.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		layout = new LinearLayout(getActivity().getApplicationContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		layout.removeAllViews();
		// A view may have only one parent, so on a second onCreateView the list is first detached
		// from the old layout; adding it while still attached would throw.
		ViewGroup parent = (ViewGroup) mListView.getParent();
		if (parent != null) {
			parent.removeView(mListView);
		}
		layout.addView(mListView);
		// Offline, the rows are read again from the database, so edits saved by another screen
		// show on return.
		if (!GlnkApplication.HAS_LOGIN) {
			if (mAdapter != null) {
				DbUtils utils = DbUtils.create(getActivity().getApplicationContext());
				try {
					mAdapter.updatelist(devicesOfThisTab(utils
							.findAll(DeviceInfo.class)));
				} catch (DbException e) {
					e.printStackTrace();
				} finally {
					utils.close();
				}

			}

		}

		return layout;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null)
			mAdapter.updatelist(devicesOfThisTab(Constants.listServer));
	}

	/**
	 * Picture and status caches are rebuilt first, then pushed to the adapter on the UI thread.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updatestatuslist();
		updatepic();

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAdapter != null) {
					mAdapter.updatelist(devicesOfThisTab(Constants.listServer));
					mAdapter.updatestatus(statuslist);
					mAdapter.updatepic(path, picname);
					mAdapter.updateRealStatus(mGidStatus);
				}
			}
		});

	}

	public void initswipelistview() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem openItem = new SwipeMenuItem(context);
				openItem.setBackground(new ColorDrawable(Color.rgb(201, 201,
						206)));

				// The two buttons are 85 dp and 80 dp wide; at a density of 2.0, 85 dp becomes 170
				// px.
				openItem.setWidth(dp2px(85));
				Drawable drawable, drawable2;

				String titleString = getResources().getString(R.string.edit);
				String deleteTitle = getResources()
						.getString(R.string.delete);
				// API 21 and above take the theme-aware getDrawable; older levels use the
				// one-argument form.
				if (Build.VERSION.SDK_INT > 20) {
					drawable = getResources().getDrawable(R.drawable.ic_edit,
							getActivity().getTheme());
					drawable2 = getResources().getDrawable(
							R.drawable.ic_delete, getActivity().getTheme());
				} else {
					drawable = getResources().getDrawable(R.drawable.ic_edit);
					drawable2 = getResources()
							.getDrawable(R.drawable.ic_delete);
				}

				openItem.setTitle(titleString);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				openItem.setIcon(drawable);
				// add to menu
				menu.addMenuItem(openItem);

				// Added second, this item has menu index 1, which the click listener treats as
				// delete; the edit item is index 0.
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));

				deleteItem.setIcon(drawable2);
				deleteItem.setWidth(dp2px(80));
				deleteItem.setTitle(deleteTitle);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);

			}
		};

		mListView.setMenuCreator(creator);

		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {

						// Positions index the filtered tab list, not Constants.listServer, so the
						// same filter is applied here as in the adapter.
						final List<DeviceInfo> list = devicesOfThisTab(Constants.listServer);
						switch (index) {
						case 0:
							if (!list.isEmpty()) {
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										DeviceEditActivity.class);
								String gid = list.get(whichgid).getDevno();
								intent.putExtra("gid", gid);
								intent.putExtra("device", list.get(whichgid));
								startActivity(intent);

							}
							break;
						case 1:
							if (!list.isEmpty()) {

								String gid = list.get(whichgid).getDevno();
								String pushflag = list.get(whichgid).getPushflag();
								// A device whose push flag is "1" is not deleted: a toast is shown
								// and break leaves the switch without opening a dialog.
								if(pushflag.trim().equals("1")){
									Toast.makeText(context, R.string.alarm_deletefail, Toast.LENGTH_SHORT).show();
									break;
								}
								// Logged in, deletion goes through the server by gid; offline, the
								// DeviceInfo row is removed from the local database.
								if (GlnkApplication.HAS_LOGIN) {
									showdialog(gid);
								} else {
									showdialog(list.get(whichgid));
								}
								mAdapter.updatelist(devicesOfThisTab(Constants.listServer));
							}
							break;
						}
						return false;
					}
				});
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// The swipe start records which row the menu belongs to. The edit and delete
				// actions read whichgid, not the callback's position, so both index the filtered
				// list from devicesOfThisTab.
				whichgid = position;

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
									int position, long id) {

				// The tapped row's device is passed to playback with its id, user, password and
				// this tab's type.
				DeviceInfo device = devicesOfThisTab(Constants.listServer).get(position);
				Intent intent = new Intent(getActivity(), GlnkPlayActivity.class);
				gidpaly = device.getDevno();
				intent.putExtra("gid", device.getDevno());
				intent.putExtra("user", device.getDevuser());
				intent.putExtra("pswd", device.getDevpwd());
				intent.putExtra("gidtype", mContent);
				intent.putExtra("device", device);
				startActivity(intent);
			}
		});

	}

	/**
	 * Returns a new list each call, empty for a null or empty input, keeping devices whose gid
	 * type equals mContent in their original order.
	 */
	public List<DeviceInfo> devicesOfThisTab(List<DeviceInfo> listServer) {
		List<DeviceInfo> the_list = new ArrayList<DeviceInfo>();
		if (listServer == null || listServer.size() == 0)
			return the_list;
		for (DeviceInfo dev : listServer) {
			if (dev.getGidtype().equals(mContent)) {
				the_list.add(dev);
			}
		}
		return the_list;
	}

	/**
	 * Offline delete: after confirmation the row is removed and the shared list is reloaded from
	 * the database.
	 */
	private void showdialog(final DeviceInfo dinfo) {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_system_tip)
				.setMessage(R.string.dialog_delete_device)
				.setPositiveButton(R.string.dialog_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DbUtils utils = DbUtils.create(context
										.getApplicationContext());
								try {
									utils.delete(dinfo);
									Constants.listServer = utils.findAll(DeviceInfo.class);
								} catch (DbException e) {
									e.printStackTrace();
								} finally {
									// In finally, so the list is redrawn from whatever
									// Constants.listServer holds even when the delete or reload
									// threw.
									mAdapter.updatelist(devicesOfThisTab(Constants.listServer));
									utils.close();

								}

							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Online delete: the dialog cannot be dismissed by a tap outside or by back, so only its two
	 * buttons close it.
	 */
	public void showdialog(final String gid) {
		DialogAllCueUtils dialog = new DialogAllCueUtils(
				getActivity(),
				getString(R.string.dialog_system_tip),
				getString(R.string.dialog_delete_device),
				new DialogAllCueUtils.onPositiveListener() {

					@Override
					public void showDialogPositive(Dialog dia) {
						delete(gid);
						dia.dismiss();
					}
				}, new DialogAllCueUtils.onNegativeListener() {
					@Override
					public void showDialogNegative(Dialog dia) {
						dia.dismiss();
					}
				});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.showDialog();
	}

	/**
	 * The network call runs on the thread pool; its reply reaches handler with what = 1.
	 */
	private void delete(final String gid) {
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				returnCodeResolve.devicedelete(getActivity(),
						Constants.userName, gid, "1", handler, 1);
			}
		});
	}

	/**
	 * Cuts at the last dot: "a.b.jpg" gives "a.b", ".jpg" gives "", and a name with no dot, or
	 * null, comes back unchanged.
	 */
	public static String getFileNameNoEx(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	/**
	 * Rebuilds path and picname together so equal indexes describe the same file; nothing changes
	 * when external storage is not mounted.
	 */
	private void updatepic() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			path.clear();
			picname.clear();
			filePath = Environment.getExternalStorageDirectory()
					+ "/jaldezo/lastpicture/";
			File f = new File(filePath);
			Log.v("test", f.toString());
			File[] files = f.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Zero-length files are skipped, so an empty file never reaches the adapter or
					// mGidPics.
					if (files[i].length() >= 1) {
						path.add(files[i].toString());
						picname
								.add(getFileNameNoEx(files[i].getName()
										.toString()));
						mGidPics.put(
								getFileNameNoEx(files[i].getName().toString()),
								files[i].toString());
					}
				}
			}
		}
	}

	/**
	 * The preferences are read only when mGidStatus is empty, so later values come from onChanged
	 * rather than from storage.
	 */
	private void updatestatuslist() {
		statuslist.clear();
		if (mGidStatus.isEmpty()) {
			SharedPreferences preferences = getActivity().getSharedPreferences(
					"status", Context.MODE_APPEND);
			if (Constants.listServer != null) {
				List<DeviceInfo> list = devicesOfThisTab(Constants.listServer);
				for (int i = 0; i < list.size(); i++) {
					// A device with no stored state gets 0, stored as the string "0".
					mGidStatus.put(list.get(i).getDevno(), preferences.getInt(list.get(i).getDevno(), 0)+"");
				}
			}
		}

	}

	/**
	 * Converts density-independent pixels to pixels with the screen's display metrics, truncating
	 * to an int.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Keeps the tab type so a framework-recreated fragment filters the same devices.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * Receives replies from background requests and status updates; it is created with the
	 * fragment, so it runs on the thread that built it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply may arrive after the fragment is detached; without an activity the toasts
			// and adapter calls are skipped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// A null code means the request failed to reach the server. Otherwise the list is
			// redrawn from the devices fetched again.
			case 0:// login
				String errocode = (String) msg.obj;
				if (errocode == null){
					Toast.makeText(getActivity(), R.string.network_fail,
							Toast.LENGTH_SHORT).show();
				}
				else {
					Log.v(TAG, "errocode=" + errocode);
					mAdapter.updatelist(devicesOfThisTab(Constants.listServer));
				}
				break;

			// Reply to delete: the map carries the gid and the server's code as strings.
			case 1:// delete returns
				@SuppressWarnings("unchecked")
				final Map<String, String> map = (Map<String, String>) msg.obj;

				final String gid = map.get("gid");
				errocode = map.get("errocode");
				if (errocode == null) {
					Toast.makeText(getActivity(), R.string.network_fail,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Codes "1" and "4" fall through to removing the cached picture and redrawing the
				// list; "2" and any other code return after a toast.
				switch (errocode) {
				case "1":
					Toast.makeText(getActivity(),
							R.string.delete_device_success,
							Toast.LENGTH_SHORT).show();
					// After a success the account's device info is requested again; its reply
					// comes back as what = 0.
					MyThreadPool.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							returnCodeResolve.login_getInfo(Constants.userName,
									Constants.passWord,
									JsonGenerator.LoginFlag.GETINFO,
									!Constants.isFirstIn, getActivity(),
									handler, 0);
						}
					});
					break;
				case "4":
					Toast.makeText(getActivity(),
							R.string.device_not_exist,
							Toast.LENGTH_SHORT).show();
					break;
				case "2":
					Toast.makeText(getActivity(),
							R.string.delete_device_fail, Toast.LENGTH_SHORT)
							.show();
					return;
				default:
					Toast.makeText(getActivity(),
							R.string.delete_device_fail_other,
							Toast.LENGTH_SHORT).show();
					return;
				}

					// 检查是否有SD卡
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String filePath = Environment
							.getExternalStorageDirectory()
							+ "/jaldezo/lastpicture";
					File dir = new File(filePath);
					if (dir != null && dir.exists() && dir.isDirectory()) {
						if (dir.isDirectory()) {
							File[] childFiles = dir.listFiles();
							if (childFiles == null || childFiles.length <= 0) {
							} else {
								for (int i = 0; i < childFiles.length; i++) {
									// Only the file named exactly gid plus ".jpg" is removed,
									// after clearing its image cache entry.
									if (childFiles[i].getName().equals(
											gid + ".jpg")) {
										BitmapUtils bitmap = new BitmapUtils(
												getActivity()
														.getApplicationContext());
										bitmap.clearCache(childFiles[i]
												.getPath());
										childFiles[i].delete();
									}
								}
							}
						}
					}
				}
				mAdapter.updatelist(devicesOfThisTab(Constants.listServer));
				break;

			// Refreshes status from mGidStatus, building the adapter if onCreate had no device
			// list to build it.
			case UPDATE_STATE:
				updatestatuslist();
				Log.v("test", "i am in the handler"+statuslist.toString());
				if(mAdapter==null){
					mAdapter = new MylistAdapter(statuslist,
							devicesOfThisTab(Constants.listServer), getActivity()
									.getApplicationContext(), path, picname);
					mListView.setAdapter(mAdapter);
				}
				
				mAdapter.updatestatus(statuslist);
				mAdapter.updateRealStatus(mGidStatus);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Updates memory and the "status" preferences before posting, so the handler reads the new
	 * value; commit writes synchronously.
	 */
	public void onChanged(final String gid, final int state) {
		mGidStatus.put(gid, state+"");
		SharedPreferences preferences = getActivity().getApplicationContext().getSharedPreferences("status",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(gid, state);
		editor.commit();
		Log.v("test", "gid:"+gid+"        status:"+state);
		handler.sendEmptyMessage(UPDATE_STATE);
	}

	/**
	 * Accepts push server info and does nothing with it.
	 */
	public void onPushSvrInfo(String text, String text2, int value) {
	}
}
