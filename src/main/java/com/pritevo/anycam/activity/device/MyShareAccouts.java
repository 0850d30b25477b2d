/*
 * An activity that lists the accounts a device is shared with, lets the user add a share through a
 * dialog and remove one with a swipe-delete item. onCreate reads the "gid" extra, finds the
 * matching DeviceInfo in Constants.listServer and asks a presenter for the share list. Presenter
 * result codes then drive the userids list that backs the adapter. The fields delposition and
 * myshareaccout carry the pending row and the typed account from the user action to the
 * asynchronous result.
 */
package com.pritevo.anycam.activity.device;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.presenter.PresnenterCallBack;
import com.pritevo.anycam.presenter.impl.ShareDevicePresenter;
import com.pritevo.anycam.views.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class MyShareAccouts extends BaseActivity {

	private SwipeMenuListView mListView;
	private TextView tvShareisempty;
	private ShareAccoutsAdapter adapter;
	/**
	 * Replaced whole on code 3, appended on code 5, and shrunk by index on code 1; the adapter
	 * reads this field on every call.
	 */
	private List<String> userids = new ArrayList<>();
	private String gid;
	/**
	 * Stays null when no server entry's devno matches gid, and then the share dialog sends
	 * nothing.
	 */
	private DeviceInfo dinfo;
	private ShareDevicePresenter presenter;
	/**
	 * The account last typed in the share dialog; it is added to the list only when the presenter
	 * reports code 5.
	 */
	private String myshareaccout;
	/**
	 * The row of the most recent swipe-delete; each new swipe overwrites it before code 1 uses it.
	 */
	private int delposition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_share_accouts);
		tvShareisempty = (TextView) findViewById(R.id.tv_shareisempty);
		// The list is inflated from a separate layout and then moved into R.id.test. It must first
		// leave any parent, because addView throws if the view already has one.
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_listview1, null);
		mListView = (SwipeMenuListView) view.findViewById(R.id.listView);
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.myshare);
		titlebar.setRightIncon(R.drawable.add433icon);
		titlebar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {
				showShareDialog();
			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});

		ViewGroup vg = (ViewGroup) findViewById(R.id.test);
		ViewGroup viewGroup = (ViewGroup) mListView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(mListView);
		}
		vg.addView(mListView);
		initswipelistview();
		// The activity must be started with a "gid" extra; gid.equals below dereferences it.
		gid = getIntent().getExtras().getString("gid");
		// When the server list is null, no adapter or presenter is created and nothing is loaded.
		if (Constants.listServer != null) {
			for (int i = 0; i < Constants.listServer.size(); i++)
				if (gid.equals(Constants.listServer.get(i).getDevno())) {
					dinfo = Constants.listServer.get(i);
					break;
				}
			adapter = new ShareAccoutsAdapter(this);
			mListView.setAdapter(adapter);
			presenter = new ShareDevicePresenter(this, new PresnenterCallBack() {
				
				@Override
				public void onAcivityResult(Object[] result) {
					// result[0] holds the code. 1 means delete succeeded, 2 delete failed, 3 list
					// loaded with result[1] as a List of strings, and 4 no shares.
					int resultcod = (Integer) result[0];
					switch (resultcod) {
					case 1:
						// Removes by the int index saved in delposition, not by value.
						userids.remove(delposition);
						adapter.notifyDataSetInvalidated();
						showToast(R.string.delsucshare);
						if(userids.size() == 0){
							tvShareisempty.setVisibility(View.VISIBLE);
						}
						break;
					case 2:
						showToast(R.string.delfailshare);
						break;
					case 3:
						tvShareisempty.setVisibility(View.GONE);
						// The adapter reads userids through the outer instance, so it sees the new
						// list after this reassignment.
						userids = (List<String>) result[1];
						adapter.notifyDataSetInvalidated();
						break;
					case 4:
						tvShareisempty.setVisibility(View.VISIBLE);
						break;
					}
				}
			});
			presenter.GetShareAccount(gid);
		}

	}

	class ShareAccoutsAdapter extends BaseAdapter {
		Context context;

		public ShareAccoutsAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return userids.size();
		}

		@Override
		public Object getItem(int i) {
			return userids.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * The ViewHolder constructor stores itself in the view's tag, so recycled views reuse it
		 * without another findViewById.
		 */
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder vh;
			if (view == null) {
				view = View.inflate(context, R.layout.item_shareaccout, null);
				vh = new ViewHolder(view);
			} else {
				vh = (ViewHolder) view.getTag();
			}

			vh.tv_accout.setText(userids.get(position));
			return view;
		}

		class ViewHolder {
			TextView tv_accout;

			public ViewHolder(View view) {
				tv_accout = (TextView) view.findViewById(R.id.tv_accout);
				view.setTag(this);
			}
		}
	}

	/**
	 * Window attributes are set after show(), making the dialog window cover the full display
	 * size.
	 */
	private void showShareSuc() {
		View view = View.inflate(this, R.layout.dialog_all_cue7, null);
		final Dialog mySucDialog = new Dialog(this, R.style.custom2dialog);
		TextView titleview = (TextView) view.findViewById(R.id.content);
		titleview.setText(R.string.sharesuc);
		View yes_BT = view.findViewById(R.id.ok);
		yes_BT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mySucDialog.dismiss();
			}
		});

		mySucDialog.setContentView(view);
		mySucDialog.show();
		Window window = mySucDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.x = 0;
		lp.y = 0;
		lp.width = dm.widthPixels;
		lp.height = dm.heightPixels;
		mySucDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Uses the same layout as the success dialog, but hides imageView3 and shows the server's
	 * message.
	 */
	private void showShareFail(String failmsg) {
		View view = View.inflate(this, R.layout.dialog_all_cue7, null);
		final Dialog mySucDialog = new Dialog(this, R.style.custom2dialog);
		View imageView3 = view.findViewById(R.id.imageView3);
		imageView3.setVisibility(View.GONE);
		TextView content = (TextView) view.findViewById(R.id.content);
		content.setText(failmsg);

		View yes_BT = view.findViewById(R.id.ok);
		yes_BT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mySucDialog.dismiss();
			}
		});
		mySucDialog.setContentView(view);
		mySucDialog.show();
		Window window = mySucDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.x = 0;
		lp.y = 0;
		lp.width = dm.widthPixels;
		lp.height = dm.heightPixels;
		mySucDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Builds its own presenter for sharing. Code 5 appends the typed account, and code 6 shows
	 * result[1] as the failure text.
	 */
	private void showShareDialog() {
		final ShareDevicePresenter presenter = new ShareDevicePresenter(this,
				new PresnenterCallBack() {

					@Override
					public void onAcivityResult(Object[] result) {
						int resultcod = (Integer) result[0];
						switch (resultcod) {
						case 5:
							if (tvShareisempty.getVisibility() == View.VISIBLE) {
								tvShareisempty.setVisibility(View.GONE);
							}
							userids.add(myshareaccout);
							adapter.notifyDataSetChanged();
							showShareSuc();
							break;
						case 6:
							String resultString = (String) result[1];
							showShareFail(resultString);
							break;
						}

					}
				});
		View view = View.inflate(this, R.layout.dialog_all_cue9, null);
		TextView view1 = (TextView) view.findViewById(R.id.title);
		Button yes_BT = (Button) view.findViewById(R.id.yes);
		Button not_BT = (Button) view.findViewById(R.id.no);
		final EditText content = (EditText) view.findViewById(R.id.content);
		// Input type only shapes the keyboard; the typed text is not validated before sending.
		content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final Dialog dialog = new Dialog(this, R.style.custom2dialog);
		dialog.setContentView(view);
		yes_BT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no matching device the button only dismisses the dialog.
				if (dinfo != null) {
					myshareaccout = content.getText().toString();
					presenter.shareDevice(myshareaccout, dinfo);
				}
				dialog.dismiss();
			}
		});
		not_BT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.x = 0;
		lp.y = 0;
		lp.width = dm.widthPixels;
		lp.height = dm.heightPixels;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Each row gets a single 80 dp delete item, which becomes menu index 0.
	 */
	public void initswipelistview() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(MyShareAccouts.this);
				// set item background
				deleteItem.setBackground(R.color.ednet_red2);
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// set width
				deleteItem.setWidth(dp2px(80));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		// listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					delposition = position;
					// The row stays visible until the presenter reports code 1, which removes the
					// index saved above.
					presenter.DelShareDev(userids.get(position), gid);
					break;
				default:
					break;
				}
				return false;
			}
		});

		// set SwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {

			}

		});
	}

	@Override
	protected void initListener() {
	}

	/**
	 * Converts dp to pixels using the display density and truncates the result; at density 2.0, 80
	 * dp gives 160 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
