/*
 * Shows three exclusive scenes (home, outside, custom) as images with enabled/disabled labels and
 * lets the user switch between them. onCreateView reads the mode saved under "homemodes" into
 * homeMode, then posts the user name to the scene status endpoint and derives the active scene
 * from the reply. Tapping an inactive scene's image opens a confirm dialog whose positive button
 * runs yesWhat, which posts the switch on a thread pool. Every change to the scene images and
 * labels goes through the handler's numbered messages, which also persist the new mode, and the
 * shared info field carries the last server reply to the failure case.
 */
package com.pritevo.anycam.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneFragment extends Fragment {

	private static final String EXTRA_TITLE = "title";
	private  String TAG = "SceneFragment";
	/**
	 * Holds "home", "outside" or "custom". The click listeners read it at tap time, so tapping the
	 * scene already active opens no dialog. It is overwritten first by the saved preference and
	 * later by the server reply or a handler message.
	 */
	String homeMode = "home";
	View homelayout;
	View outsidelayout;
	private View customlayout;
	ImageView homebg;
	ImageView outsidebg;
	private ImageView custombg;
	private TextView homeenable;
	private TextView outsideenable;
	private TextView customenable;
	
	private Context context;
	
	public SceneFragment(){
		
	}
	@SuppressLint("ValidFragment")
	public SceneFragment(String content, Context context){
		this.context = context;
	}

	public static final SceneFragment newInstance(String title, Context context) {
		SceneFragment f = new SceneFragment(title, context);
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_TITLE, title);
		return f;
	}

	/**
	 * 当Fragment被创建的时候执行的方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	public final  String SLIST = "slist";
	public final  String DTYPE = "dtype";
	public final String DLIST = "dlist";
	public final  String SDLIST = "sdlist";
	/**
	 * Last parsed server reply, written by pushServer and by the worker in yesWhat. Handler case 2
	 * reads it to choose which failure toast to show.
	 */
	MessageInfo info = null;
	/**
	 * 创建并返回Fragment所使用的View视图
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_sceneview, container, false);
		homelayout = (View) view.findViewById(R.id.homelayout);
		outsidelayout = (View) view.findViewById(R.id.outsidelayout);
		customlayout = (View) view.findViewById(R.id.customlayout);
		homebg = (ImageView) view.findViewById(R.id.homebg);
		outsidebg = (ImageView) view.findViewById(R.id.outsidebg);
		custombg = (ImageView) view.findViewById(R.id.custombg);
		homebg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Index 0 passed below makes the dialog's positive button switch to srid "1".
				if(!homeMode.equals("home")){
					//弹框
					String title = getActivity().getResources().getString(R.string.scenechange);
					String msg = getActivity().getResources().getString(R.string.scenechangehome);
					showCustomDialog(title, msg, getActivity(), 0);
				}
			}
			
		});
		outsidebg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!homeMode.equals("outside")){
					//弹框
					String title = getActivity().getResources().getString(R.string.scenechange);
					String msg = getActivity().getResources().getString(R.string.scenechangeoutside);
					showCustomDialog(title, msg, getActivity(), 1);
				}
			}
			
		});
		custombg.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if(!homeMode.equals("custom")){
					//弹框
					String title = getActivity().getResources().getString(R.string.scenechange);
					String msg = getActivity().getResources().getString(R.string.scenechangecustom);
					showCustomDialog(title, msg, getActivity(), 2);
				}
			}
			
		});
		homeenable = (TextView) view.findViewById(R.id.homeenable);
		outsideenable = (TextView) view.findViewById(R.id.outsideenable);
		customenable = (TextView) view.findViewById(R.id.customenable);
		//读取保存的模式
		homeMode = getActivity().getApplicationContext().getSharedPreferences("first_pref",
				Context.MODE_APPEND).getString("homemodes", "home");
		homelayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		outsidelayout.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
			}
			
		});
		// Only the custom layout navigates; it opens SceneActivity with mode "custom" for editing
		// that scene.
		customlayout.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SceneActivity.class);	
				intent.putExtra("mode", "custom");
				startActivity(intent);	
			}
			
		});
		
		// The body is the JSON {"ua": USER_NAME}, encoded with encode_decode before posting. The
		// reply arrives in the callback below.
		String url = Constants.ServerURL+"/scene_status.php";
		String[] keys_n2 = {"ua"};
		String[] value_n2 = {Constants.USER_NAME};
		JSONObject json = JsonGenerator.getInstance().create(keys_n2,value_n2);
		String data = json.toString().trim();
		String postChar = new String(JsonGenerator.encode_decode.encode(data));
		HttpUtil.getInstance().post(url, postChar,new HttpUtil.IGetHttpResult(){
			@Override
			public void onGetHttpResult(String result) {
				// Any reply under five characters, such as an empty string, counts as no data and
				// shows outside mode.
				if(result.length()<5){
					showOutsideMode();
				}else{
					String slist = JsonGenerator.getInstance().getString(result, "scenelist");
					if(slist!=null&&slist.length()>=5){
						try {
							JSONArray arrs = new JSONArray(slist);
							if(arrs!=null&&arrs.length()>0){
								// Each entry whose status is "1" overwrites homeMode, so the last
								// active entry wins. srid "1" means home, "2" means outside, and
								// any other value means custom. Example: [{srid "2", status "1"},
								// {srid "3", status "1"}] ends as custom.
								for(int i=0;i<arrs.length();i++){
									JSONObject devList_ = (JSONObject) arrs.opt(i);
									String stateOn_off = (String) devList_.opt("status");
									if(stateOn_off!=null&&stateOn_off.equals("1")){
										String srid = (String) devList_.opt("srid");
										if(srid!=null&&srid.equals("1")){
											homeMode = "home";
										}else if(srid!=null&&srid.equals("2")){
											homeMode = "outside";
										}else{
											homeMode = "custom";
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Display goes through handler messages 1, 3 or 4, which also store the
						// mode.
						if(homeMode.equals("home")){
							showHomeMode();
						}else if(homeMode.equals("outside")){
							showOutsideMode();
						}else{
							showCustomMode();
						}
					}else{
						showOutsideMode();
					}
				}
			}
			
		});
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}
	/**
	 * 当这个Fragment对用户可见的时候，回调这个方法
	 */

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * Works synchronously, since both posts return their reply as a string. It sends flag "2", the
	 * user name and srid str to the scene info endpoint. It then reads the "dlist" array inside
	 * the reply's "sdlist" object and builds an alarm patch using the stored language (default
	 * "2"). The patch is posted to the push endpoint. On error code "1" it refreshes login info
	 * and sends message 1 if str is "1", otherwise 3. Any other outcome ends in message 2.
	 */
	public void pushServer(String str){
		
				String s = Constants.ServerURL+"/scene_info.php";
				String[] keys = {"flag","ua", "srid"};
				String[] value = {"2", Constants.USER_NAME, str};
				String result = returnCodeResolve.getPostServerResponse(getActivity(), Constants.CAMERA_SCENE_INFO, keys, value);
				info = JsonGenerator.getInstance().device_edit_response(result);
				try {
					String sdListStr = JsonGenerator.getInstance().getString(result, "sdlist");
					JSONObject wholelistObj = new JSONObject(sdListStr);
					JSONArray cameralist = null;
					// Without a "dlist" key, cameralist stays null and the else branch reports
					// failure.
					if(!wholelistObj.isNull(DLIST)){
						cameralist = JsonGenerator.getInstance().getArrayTarget(wholelistObj,DLIST);
					}
					if(cameralist!=null&&cameralist.length()>0){
						String plang = getActivity().getSharedPreferences("share_file", Context.MODE_PRIVATE).getString("language", "2");
						String openclose_alarm = JsonGenerator.getInstance().patch_manual_alarm(cameralist,plang);
						String url = "http://push.example/pda_mao.php";
						result = HttpUtil.getInstance().post(url, openclose_alarm);
						info = JsonGenerator.getInstance().openorclose_warning_response(result);
						if(info.getErrCode().equals("1")){
							returnCodeResolve.login_getInfo(Constants.userName,
									Constants.passWord, JsonGenerator.LoginFlag.GETINFO,
									!Constants.isFirstIn, getActivity());
							if(str.equals("1")){
								handler.sendEmptyMessage(1);
							}else{
								handler.sendEmptyMessage(3);
							}
							// Returning here skips the trailing failure message, so success sends
							// only 1 or 3.
							return;
						}else{
							handler.sendEmptyMessage(2);
						}
					}else{
						handler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		// Reached after a JSONException as well as after the non-success branches.
		handler.sendEmptyMessage(2);
	}
	

	/**
	 * Created with the fragment, so worker threads reach the views only through these messages. 0
	 * shows progress, 1 shows home, 2 shows failure, 3 shows outside and 4 shows custom. Each mode
	 * case updates the images and texts, sets homeMode and stores it under "homemodes". A message that
	 * comes after the fragment has left its activity is dropped.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0: // 设置界面为上传中.....
				DialogUtil.instance().showLoadingDialog(getActivity(), R.string.commiting);
				DialogUtil.instance().showDialog();
				break;
			case 1: // 在家模式
				DialogUtil.dismissDialog();
				homebg.setImageResource(R.drawable.athome1);
				outsidebg.setImageResource(R.drawable.outside2);
				custombg.setImageResource(R.drawable.custom2);
				homeenable.setTextColor(Color.RED);
				outsideenable.setTextColor(Color.BLACK);
				customenable.setTextColor(Color.BLACK);
				homeenable.setText(R.string.isenabled);
				outsideenable.setText(R.string.isenabled_false);
				customenable.setText(R.string.isenabled_false);
				// Stored in the same "first_pref"/"homemodes" entry that onCreateView reads, so
				// the next view starts from this mode before the server answers.
				homeMode = "home";
				getActivity().getApplicationContext().getSharedPreferences("first_pref",
						Context.MODE_APPEND).edit().putString("homemodes", "home").commit();
				break;
			case 2: //设置失败
				DialogUtil.dismissDialog();
				// An error code containing "null" gets the network-failure text, and any other
				// code gets the generic failure text.
				if (info.getErrCode().contains("null"))
					Toast.makeText(getActivity(),
							R.string.network_fail_try,
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getActivity(),
							R.string.err_result_faild,
							Toast.LENGTH_SHORT).show();
				break;
			case 3:
				DialogUtil.dismissDialog();
				homebg.setImageResource(R.drawable.athome2);
				outsidebg.setImageResource(R.drawable.outside1);
				custombg.setImageResource(R.drawable.custom2);
				homeenable.setTextColor(Color.BLACK);
				outsideenable.setTextColor(Color.RED);
				customenable.setTextColor(Color.BLACK);
				homeenable.setText(R.string.isenabled_false);
				outsideenable.setText(R.string.isenabled);
				customenable.setText(R.string.isenabled_false);
				homeMode = "outside";
				getActivity().getApplicationContext().getSharedPreferences("first_pref",
						Context.MODE_APPEND).edit().putString("homemodes", "outside").commit();
				break;
			case 4:
				DialogUtil.dismissDialog();
				homebg.setImageResource(R.drawable.athome2);
				outsidebg.setImageResource(R.drawable.outside2);
				custombg.setImageResource(R.drawable.custom1);
				homeenable.setTextColor(Color.BLACK);
				outsideenable.setTextColor(Color.BLACK);
				customenable.setTextColor(Color.RED);
				homeenable.setText(R.string.isenabled_false);
				outsideenable.setText(R.string.isenabled_false);
				customenable.setText(R.string.isenabled);
				homeMode = "custom";
				getActivity().getApplicationContext().getSharedPreferences("first_pref",
						Context.MODE_APPEND).edit().putString("homemodes", "custom").commit();
				break;
			}
		}
	};
	/**
	 * These helpers map a mode to its handler message: home 1, custom 4, outside 3.
	 */
	private void showHomeMode() {
		handler.sendEmptyMessage(1);
	}
	private void showCustomMode() {
		handler.sendEmptyMessage(4);
	}
	private void showOutsideMode() {
		handler.sendEmptyMessage(3);
	}
	/**
	 * Message 0 raises the loading dialog before the worker starts, and each later result message
	 * dismisses it. The worker posts user name, scene name and srid to the scene switch endpoint,
	 * then stores the reply in info before choosing a message.
	 */
	private void yesWhat(final String sname, final String srid) {
		handler.sendEmptyMessage(0);
		MyThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
					String[] keys = { "ua", "sname", "srid" };
					String[] values = { Constants.USER_NAME, sname, srid };
					String result = returnCodeResolve.getPostServerResponse(getActivity(),
							Constants.CAMERA_SCENE_SWITCH, keys, values);
					info = JsonGenerator.getInstance()
							.device_edit_response(result);
					if(info.getErrCode().equals("1")){
						int type = -1;
						// Two-step mapping from srid to handler message. For example, srid "2"
						// gives type 1, which sends message 3 and shows outside mode.
						switch (srid) {
						case "1":
							type = 0;
							break;
						case "2":
							type = 1;
							break;
						case "3":
							type = 2;
							break;

						}
						switch (type) {
						case 0:
							handler.sendEmptyMessage(1);
							break;
						case 1:
							handler.sendEmptyMessage(3);
							break;
						case 2:
							handler.sendEmptyMessage(4);
							break;
						}
					}else{
						// info was just set, so handler case 2 reads this reply when choosing its
						// toast.
						handler.sendEmptyMessage(2);
					}
			}
		});
	}


	/**
	 * msg1 is the title and msg2 the body. what is 0 for home (srid "1"), 1 for outside (srid "2")
	 * and 2 for custom (srid "3"). The positive button starts yesWhat and then closes the dialog;
	 * the negative button only closes it.
	 */
	public void showCustomDialog(String msg1, String msg2, Activity activity,
			final int what) {
		DialogAllCueUtils dialogUtils = new DialogAllCueUtils(activity, msg1,
				msg2, new DialogAllCueUtils.onPositiveListener() {
					@Override
					public void showDialogPositive(final Dialog dialog) {
						if (what == 0) {
							yesWhat("在家", "1");
						}
						if (what == 1) {
							yesWhat("离家", "2");
						}
						if (what == 2) {
							yesWhat("自定义", "3");
						}
						dialog.dismiss();
					}

				}, new DialogAllCueUtils.onNegativeListener() {

					@Override
					public void showDialogNegative(Dialog dialog) {
						dialog.dismiss();
					}
				});
		// Keeps the dialog open until one of the two buttons is pressed.
		dialogUtils.setCanceledOnTouchOutside(false);
		dialogUtils.showDialog();

	}

}
