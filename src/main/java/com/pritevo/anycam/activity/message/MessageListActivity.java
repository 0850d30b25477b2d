/*
 * Lists the application's stored alarm history, which MessageActivity.addMessage fills, in a
 * ListView. Each row shows the alarm's record name, type and time. onCreate reads the list from
 * GlnkApplication, falls back to an empty list when it is null, and gives the adapter its own
 * copy. onResume refreshes the adapter from the same application list. Rows reuse inflated views
 * through a ViewHolder stored as each view's tag.
 */
package com.pritevo.anycam.activity.message;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

public class MessageListActivity extends BaseActivity
{
	private ListView listView;
	TitleBarView titleBar;
	MessageItemAdapter adapter;
	GlnkApplication mMyApplication;

	ArrayList<String> gidlist = new ArrayList<String>();
	LinkedList<AlarmMessage> data;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		ExitApplication.getInstance().add(this);

		setContentView(R.layout.layout_message);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(getResources().getString(R.string.message));
		titleBar.setRightText(getResources().getString(R.string.clear));
		titleBar.setRightTextColor(getResources().getColor(R.color.GREEN));
		titleBar.setTitleBarClickListener(new TitleBarHandler()
		{
			@Override
			public void ClickRight()
			{
			}

			@Override
			public void ClickLeft()
			{
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.messagelistView);
		mMyApplication = (GlnkApplication) getApplication();
		// Shared with MessageActivity, which inserts alarms at index 0.
		data = mMyApplication.getAlarmMessageList();

		if (data == null)
		{
			data = new LinkedList<AlarmMessage>();
		}

		// The adapter copies the list, so later insertions appear only after updateMsgs in
		// onResume.
		adapter = new MessageItemAdapter(data, false);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
			{
			}
		});
	}

	/**
	 * Returns the devname of the first device whose devno equals gid. An unmatched gid comes back
	 * unchanged, and "" is returned when the device list is null. gid must not be null.
	 */
	public String getgidname(String gid)
	{
		if (Constants.listServer != null)
		{
			int n = Constants.listServer.size();
			for (int i = 0; i < n; i++)
			{
				if (gid.equals(Constants.listServer.get(i).getDevno()))
				{
					gid = Constants.listServer.get(i).getDevname();
					break;
				}
			}
		}
		else
		{
			gid = "";
		}

		return gid;
	}

	public class MessageItemAdapter extends BaseAdapter
	{

		private LinkedList<AlarmMessage> dataList = new LinkedList<AlarmMessage>();

		public MessageItemAdapter(LinkedList<AlarmMessage> data, boolean whichfrom)
		{
			// A copy, taken in the list's own order.
			this.dataList.addAll(data);
		}

		public int getCount()
		{
			return dataList == null ? 0 : dataList.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * A null or empty source leaves the current rows unchanged.
		 */
		public void updateMsgs(LinkedList<AlarmMessage> data)
		{
			if (data == null || data.isEmpty())
				return;
			dataList.addAll(data);
			// The rows become the distinct elements of the source alone, compared by equals and
			// hashCode. HashSet iteration order replaces the source's newest-first order.
			HashSet<AlarmMessage> map = new HashSet<AlarmMessage>(data);
			dataList.clear();
			dataList.addAll(map);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A null convertView means the row is new, so it is inflated and gets its holder;
			// recycled rows reuse the holder from their tag.
			if (convertView == null)
			{
				convertView = View.inflate(getApplicationContext(),
						R.layout.message_item_view, null);

				// the holder attaches itself to the view as its tag
				new ViewHolder(convertView);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();

			AlarmMessage message = dataList.get(position);

			viewHolder.devicename.setText(message.recordName());
			viewHolder.message.setText(message.type());
			viewHolder.time.setText(message.alarmTime());

			return convertView;
		}

		class ViewHolder
		{
			ImageView devicepic;
			TextView devicename;
			TextView message;
			TextView time;

			public ViewHolder(View view)
			{
				devicepic = (ImageView) view.findViewById(R.id.devicepic);
				devicename = (TextView) view.findViewById(R.id.devicename);
				message = (TextView) view.findViewById(R.id.devicemessage);
				time = (TextView) view.findViewById(R.id.time);

				view.setTag(this);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume already runs on the UI thread, so runOnUiThread executes the Runnable at once.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (adapter != null && mMyApplication != null)
				{
					adapter.updateMsgs(mMyApplication.getAlarmMessageList());
				}
			}
		});

	}

	@Override
	protected void initListener()
	{
	}
}
