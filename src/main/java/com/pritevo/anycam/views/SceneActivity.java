/*
 * Shows and edits the per-device flags of one scene. The "mode" extra picks home, outside or
 * custom, which map to srid "1", "2" and "3". On creation, reflashdata runs on a pool thread: it
 * fetches the scene, flattens the server's device list and nested sensor lists into JSON strings
 * in mCameraData, then builds the adapters and sizes the lists on the UI thread. The title-bar
 * right button toggles editing. Leaving edit mode shows a loading dialog and runs toSave on a new
 * thread, which copies the edited flags back into cameralist and posts them. The handler turns the
 * outcome into a toast and, on success, finishes the activity. toSave depends on cameralist having
 * been filled by an earlier reflashdata.
 */
package com.pritevo.anycam.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneActivity extends BaseActivity implements View.OnClickListener,SceneCameraAdapter.AdapterCallBack {

	private static final String TAG=SceneActivity.class.getSimpleName();
	TitleBarView titlebar;
	private ListView mLvCameraDevice,mLvDanbinDevice,mLvDoorDevice;
	private LinkedList<String> mCameraData ;

	private LinkedList<String> mDanbinData ;

	private LinkedList<String> mDoorData ;

	private SceneCameraAdapter mCameraAdapter ;

	private SceneSmartAdapter mDanbinAdapter ;

	private SceneSmartAdapter mDoorAdapter ;
	String gid;
	String mode;
	boolean whichflag=false;
	boolean flag=false;
	int i = 0;
	Set<String> list1 = new HashSet<String>();
	ArrayList<String> list = new ArrayList<String>();
	String url , postChar;
	private static final int REFRESH = 5;
	private static final int RESEARCH = 6;
	private static final int SETCOUNT = 7; 
	int count = 0;
	DeviceInfo dinfo = new DeviceInfo();

	/**
	 * Defaults to "1". A missing or unknown mode keeps this value and leaves currentEditPref null.
	 */
	String srid = "1";
	SharedPreferences currentEditPref;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.layout_activity_scene);
		titlebar=(TitleBarView) findViewById(R.id.titlebar);
		initListener();
		Intent intent = getIntent();
		mode = intent.getStringExtra("mode");
		if (mode != null && mode.equals("home")) {
			titlebar.setTitle(R.string.homemode);
			currentEditPref=SceneActivity.this.getSharedPreferences(
					"home_pref", 32768);
			srid = "1";
		} else {
			if (mode != null && mode.equals("outside")) {
				titlebar.setTitle(R.string.outsidemode);
				currentEditPref=SceneActivity.this.getSharedPreferences(
						"outside_pref", 32768);
				srid = "2";
			} else if (mode != null && mode.equals("custom")) {
				titlebar.setTitle(R.string.custommode);
				currentEditPref=SceneActivity.this.getSharedPreferences(
						"outside_pref", 32768);
				srid = "3";
			}
		}
		// An empty string replaces null because getgidname calls gid.equalsIgnoreCase.
		gid = intent.getStringExtra("gid");
		if(gid==null)
			gid="";
		// Null when the extra is absent; the list is only logged here.
		list = intent.getStringArrayListExtra("devicelist");
		whichflag = intent.getBooleanExtra("whichfrom", false);
		if(list!=null){
			Log.v("test", list.toString());
		}


		initui();
		// The lists are created before the worker starts, so reflashdata and the item click
		// listener find them non-null.
		mCameraData = new LinkedList<String>();
		mDanbinData = new LinkedList<String>();
		mDoorData = new LinkedList<String>();

		titlebar.setRightIncon(R.drawable.edit);
		titlebar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {
				// Entering edit mode enables the adapter and switches to the ok icon. Leaving it
				// sends message 0, which shows the committing dialog, and then saves off the UI
				// thread because toSave does network I/O. Message 2 or 3 later dismisses the
				// dialog.
				editting = !editting;
				if(editting){
					setEnable(true);
					titlebar.setRightIncon(R.drawable.ok);
					toEdit();
				}else{
					setEnable(false);
					titlebar.setRightIncon(R.drawable.edit);
					handler.sendEmptyMessage(0);
					new Thread(new Runnable(){
						@Override
						public void run() {
							toSave();
						}
					}).start();

				}
			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});

		// The fetch is network bound, so it runs on the pool and hands UI work back through
		// runOnUiThread.
		MyThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				reflashdata();
			}
		});
	}
	/**
	 * Only the camera adapter takes the enable flag, and updateState then redraws every list that
	 * has an adapter.
	 */
	public void setEnable(boolean b) {
		if(mDoorAdapter!=null){

		}

		if(mDanbinAdapter!=null){

		}

		if(mCameraAdapter!=null){
			mCameraAdapter.setEnable(b);
			updateState();
		}

	}

	private void toEdit() {


	}

	/**
	 * Rewrites cameralist in place: each device's "flag" is looked up in mCameraData by devno, and
	 * each slist entry's "flag" by senid. A JSONException ends the walk, and the array built up to
	 * that point is still sent. When cameralist is null or empty, "[]" is sent.
	 */
	private void toSave() {
		JSONArray newJsonStrs = new JSONArray();

		long t1 = System.currentTimeMillis();
		try {

			if(cameralist!=null && cameralist.length()>0){
				for(int i=0;i<cameralist.length();i++){
					JSONObject obj = (JSONObject) cameralist.opt(i);
					String devno = obj.optString("devno");
					String value = findPUSHFLAGValue(mCameraData,devno);
					obj.put("flag", value);

					JSONArray s433list = null;
					if(!obj.isNull("slist")){
						s433list = obj.getJSONArray("slist");
					}
					if(s433list!=null && s433list.length()>0){
						JSONArray new433list = new JSONArray();
						for(int j=0;j<s433list.length();j++){
							JSONObject obj2 =(JSONObject) s433list.opt(j);
							String senid = obj2.optString("senid");
							value = findPUSHFLAGValue(mCameraData,senid);
							obj2.put("flag", value);
							new433list.put(j, obj2);
						}
						obj.put("slist", new433list);
					}
					newJsonStrs.put(i,obj);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		long t2 = System.currentTimeMillis();

		System.out.println("-----------"+(t2-t1));


		url = Constants.ServerURL + "/scene_edit.php";
		// Keys and values are paired by index, and smartlist is sent empty.
		String[] keys = {"ua","srid","dlist","smartlist"};
		String[] values = {Constants.USER_NAME,srid,newJsonStrs.toString(),""};
		String result = returnCodeResolve.editCameraScene(getApplicationContext(), keys, values);
		MessageInfo info = JsonGenerator.getInstance().device_edit_response(result);
		System.out.println(info.getErrCode());
		SharedPreferences curpre=getApplicationContext().getSharedPreferences("first_pref",32768);
		boolean homeMode = curpre.getBoolean("homemode", true);
		boolean editcurrentmode = false;
		// Since && binds tighter than ||, this reads (homeMode and srid "1") or (not homeMode and
		// srid "2"). homemode defaults to true when it is unset. In either branch, error code "1"
		// sends message 3 and anything else sends message 2.
		if(homeMode && srid.equals("1")||!homeMode && srid.equals("2")){
			editcurrentmode = true;
		}
		if(editcurrentmode){
			SharedPreferences pref=this.getSharedPreferences("share_file", MODE_PRIVATE);
			pref.getString("language","2");
			if(info.getErrCode().equals("1")){
				handler.sendEmptyMessage(3);


			}else{
				handler.sendEmptyMessage(2);

			}
		}else{
			if(info.getErrCode().equals("1")){
				handler.sendEmptyMessage(3);

			}else{
				handler.sendEmptyMessage(2);

			}
		}


	}

	/**
	 * Returns "" when either argument is null, and "0" when no entry matches. Otherwise it returns
	 * the flag of the first entry whose devno or senid equals id exactly. The contains check only
	 * skips parsing. For example, with id "A1", an entry whose devno is "A12" passes contains but
	 * fails equals, so it is skipped.
	 */
	public String findPUSHFLAGValue(LinkedList<String> mData,String id){
		String pushflag = "0";
		if(mData!=null && id!=null){
			for(String data:mData){
				if(data.contains(id)){
					try {
						JSONObject json = new JSONObject(data);
						String devno = json.optString("devno");
						if(devno.equals(id)){
							pushflag = json.optString("flag");
							break;
						}

						String senid = json.optString("senid");
						if(senid.equals(id)){
							pushflag = json.optString("flag");
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}else{
			return "";
		}
		return pushflag;
	}
	public final String DEVNO = "devno";
	public final String SLIST = "slist";
	public final String DTYPE = "dtype";
	public final String DLIST = "dlist";
	public final String SDLIST = "sdlist";
	public final String SMARTLIST = "smartlist";
	public final String SENID = "senid";
	public final String FLAG = "flag";

	JSONArray cameralist = null;
	JSONArray smartlist = null;
	boolean editting = false;
	private void initui() {
		mLvCameraDevice = (ListView) findViewById(R.id.lv_device);
		mLvDanbinDevice = (ListView) findViewById(R.id.lv_device2);
		mLvDoorDevice = (ListView) findViewById(R.id.lv_device3);
		mLvCameraDevice.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {

				String s = mCameraData.get(position);

			}
		});

		// The three lists share this listener. The outer VerticalScrollview gets
		// setCanScrollWhileInLastIndex when a list settles on its last item, shows its first item,
		// or is empty.
		AbsListView.OnScrollListener mSrcoListener = new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getAdapter().getCount() - 1)) {
					((VerticalScrollview) findViewById(R.id.id_ver_scroll)).setCanScrollWhileInLastIndex();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {

				if (firstVisibleItem == 0|| totalItemCount == 0) {
					((VerticalScrollview) findViewById(R.id.id_ver_scroll)).setCanScrollWhileInLastIndex();
				}
			}
		};

		mLvCameraDevice.setOnScrollListener(mSrcoListener);
		mLvDanbinDevice.setOnScrollListener(mSrcoListener);
		mLvDoorDevice.setOnScrollListener(mSrcoListener);

	}
	/**
	 * Requests the scene with flag "2", the user name and srid.
	 */
	private void reflashdata() {

		String flag = "2";
		String TAG = "contant";
		String[] keys = {"flag","ua","srid"};
		String[] values = {flag,Constants.USER_NAME,srid};


		Log.v(TAG, Constants.USER_NAME + "---"+ srid);
		String result = returnCodeResolve.getCameraScenelists(getApplicationContext(), keys, values);

		JsonGenerator.getInstance().device_edit_response(result);
		try {
			// sdlist is itself a JSON string. When it is missing it becomes "", which makes the
			// JSONObject constructor throw before clear, so mCameraData keeps its old contents.
			String sdlist = JsonGenerator.getInstance().getString(result, SDLIST);
			if(sdlist==null)
				sdlist = "";

			JSONObject wholelistObj = new JSONObject(sdlist);
			if(!wholelistObj.isNull(DLIST)){
				cameralist = JsonGenerator.getInstance().getArrayTarget(wholelistObj, DLIST);
			}
			// Flattening keeps each device directly before its sensors. For example, dlist [{devno
			// D1, slist [S1, S2]}, {devno D2}] yields D1, S1, S2, D2.
			mCameraData.clear();
			if (cameralist!=null&& cameralist.length() > 0) {

				for (int i = 0; i < cameralist.length(); i++) {
					JSONObject obj = (JSONObject) cameralist.opt(i);
					JSONArray s433list = null;
					if(!obj.isNull(SLIST)){
						s433list = obj.getJSONArray(SLIST);
					}
					mCameraData.add(obj.toString());

					if(s433list!=null && s433list.length()>0){
						for(int j=0;j<s433list.length();j++){
							JSONObject obj1 = (JSONObject) s433list.opt(j);
							mCameraData.add(obj1.toString());
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An adapter is created only for a non-empty list; otherwise that ListView gets no
				// adapter from this runnable.
				if(mCameraData!=null && mCameraData.size()>0){
					mCameraAdapter = new SceneCameraAdapter(SceneActivity.this,mCameraData,SceneActivity.this);
					mLvCameraDevice.setAdapter(mCameraAdapter);
				}

				if(mDanbinData!=null && mDanbinData.size()>0){
					mDanbinAdapter = new SceneSmartAdapter(SceneActivity.this,mDanbinData,SceneActivity.this);
					mLvDanbinDevice.setAdapter(mCameraAdapter);
				}

				if(mDoorData!=null && mDoorData.size()>0){
					mDoorAdapter = new SceneSmartAdapter(SceneActivity.this,mDoorData,SceneActivity.this);
					mLvDanbinDevice.setAdapter(mDoorAdapter);
				}

				if(mCameraData!=null && mCameraData.size()>0)
					setListViewHeightBasedOnChildren(mLvCameraDevice);
				if(mDanbinData!=null && mDanbinData.size()>0)
					setListViewHeightBasedOnChildren(mLvDanbinDevice);
				if(mDoorData!=null && mDoorData.size()>0)
					setListViewHeightBasedOnChildren(mLvDoorDevice);
			}
		});



	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created during construction on the main thread, so messages sent from the save thread are
	 * handled on the UI thread. Codes 0 to 3 are handled and any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case 0:
					DialogUtil.dismissDialog();
					DialogUtil.instance().showLoadingDialog(SceneActivity.this,R.string.commiting);
					DialogUtil.instance().showDialog();
					break;
				case 1:
					DialogUtil.dismissDialog();
					break;
				case 2:
					DialogUtil.dismissDialog();
					Toast.makeText(SceneActivity.this,R.string.batchoperatefail,Toast.LENGTH_LONG).show();
					break;
				case 3:
					DialogUtil.dismissDialog();
					Toast.makeText(SceneActivity.this,R.string.batchoperatesuccuss,Toast.LENGTH_LONG).show();
					finish();
					break;

				default:
					break;
			}
		}
	};

	private void updateStatus() {
		handler.sendEmptyMessage(SETCOUNT);

	}

	/**
	 * Returns the devname of the first Constants.listServer entry whose devno matches gid ignoring
	 * case. If none matches or the list is null, gid is returned unchanged. gid must be non-null.
	 */
	public String getgidname(String gid){
		if (Constants.listServer != null) {
			int n = Constants.listServer.size();
			for (int i = 0; i < n; i++) {
				if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {
					gid = Constants.listServer.get(i).getDevname();
					break;
				}
			}
			return gid;
		} else {
			return gid;
		}
	}

	@Override
	protected void initListener() {

	}

	@Override
	public void onClick(View v) {
		v.getId();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void updateState() {
		if(mCameraAdapter!=null){
			mCameraAdapter.notifyDataSetChanged();
			mLvCameraDevice.invalidate();
		}

		if(mDanbinAdapter!=null){
			mDanbinAdapter.notifyDataSetChanged();
			mLvDanbinDevice.invalidate();
		}

		if(mDoorAdapter!=null){
			mDoorAdapter.notifyDataSetChanged();
			mLvDoorDevice.invalidate();
		}
	}

	/**
	 * Sizes the given list from how many of the three data lists are non-empty, not from its own
	 * children. For example, on a 1920 px tall screen with two non-empty lists, i is 2 and the
	 * height is 1920*3/4 = 1440. With one list the height is the full 1920.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		int i = 0;
		if(mCameraData!=null && mCameraData.size()>0){
			i++;
		}
		if(mDanbinData!=null && mDanbinData.size()>0){
			i++;
		}
		if(mDoorData!=null && mDoorData.size()>0){
			i++;
		}
		Log.d("Add i ","i = "+i);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(i>1){
			params.height = dm.heightPixels*3/4;
		}else{
			params.height = dm.heightPixels;
		}
		listView.setLayoutParams(params);
		listView.requestLayout();

	}
}
