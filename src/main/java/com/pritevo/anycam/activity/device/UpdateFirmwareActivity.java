/*
 * Walks a camera device through a firmware update. onCreate finds the device by its gid, and a LAN
 * search then supplies its IP. A GlnkChannel asks the device for its version, and that version is
 * posted to a server, which may reply with a download URL, a version and an MD5. The file is
 * downloaded to local storage, checked against the MD5 and uploaded by HTTP multipart POST to the
 * device, followed by a 180-second wait and a second search and version check. Worker threads,
 * timers and SDK callbacks only write the shared fields and post message codes to mHandler, which
 * does all dialog and view work.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.utils.FileManager;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.other.myutil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateFirmwareActivity extends Activity implements OnLanSearchListener  {
	
	private static final String TAG = UpdateFirmwareActivity.class.getSimpleName();
	/**
	 * Anonymous dialog callbacks cast this back to Activity to call finish().
	 */
	private final Context mContext = this;
	
	private static final String UPGRADE_CGI = "/web/cgi-bin/hi3510/upgrade.cgi";
	/**
	 * In milliseconds, this is both the one-shot timeout for the device's version reply and the
	 * connect and read timeout of the upload connection.
	 */
	private static final int GET_VER_TIME = 10000;

	/**
	 * Null until onSearched or onSearched2 matches the device's gid.
	 */
	private String mDeviceIp;
	/**
	 * Set only in onCreate; the search callbacks and startConnect dereference it, so those paths
	 * must run only after a match was found.
	 */
	DeviceInfo mDevice=null;
	
	/**
	 * Used both to encrypt the outgoing version fields and to decrypt the server's reply.
	 */
	private final String RC4_KEY = "YOUR_RC4_KEY"; 
	private TextView mTextCurVer;
	private TextView mTextNewVer;
	/**
	 * The download URL, new version and MD5 are filled only from a server reply whose "re" field
	 * is "1".
	 */
	private String mURL = null;
	private InputStream mInputStream = null;
	private URLConnection mConnection = null;
	private OutputStream mOutputStream = null;
	private String mNewVersion = null;
	
	private String mMD5 = null;
	private String mFileName = null;
	private String mFilePath = null;
	/**
	 * Written on the download and send threads and read by mHandler to drive the two progress
	 * bars.
	 */
	private int mFileLength = 0;
	private int mDownedFileLength = 0;
	private int mSendedFileLength = 0;
	
	private RelativeLayout mDownLayout;
	private ProgressBar mDownProgBar;
	private RelativeLayout mSendLayout;
	private ProgressBar mSendProgBar;
	
	/**
	 * When true, onCreate skips the search and version steps and starts the upload of a fixed file
	 * and length.
	 */
	private boolean DEBUG = false;
	/**
	 * The first server check asks the user before downloading; any later check, made after the
	 * device reboots, downloads at once or ends the flow.
	 */
	private boolean isFirstTimeCheckVersion = true;
	/**
	 * Reset by startLanSearch; onSearchFinish reports a failure only if no callback matched the
	 * gid.
	 */
	private boolean hasSearchedDevice = false;
	
	/**
	 * Message codes for mHandler, roughly in flow order: search, then device and server version,
	 * then download, then upload and wait.
	 */
	private final int WLAN_SEARCH = 90;
	private final int WLAN_SEARCH_STATUS = 91;
	private final int GET_DEV_VERSION_ERR = 93;
	private final int GET_SERVER_VERSION = 94;
	private final int ASK_DOWNLOAD_UPDATE = 95;

	private final int POST_DOWNLOAD = 100;
	private final int DOWNLOAD_START = 101;
	private final int DOWNLOAD_ING = 102;
	private final int DOWNLOAD_FINISH = 103;
	private final int DOWNLOAD_ERROR = 104;

	private final int UPDATE_REQ = 109;
	private final int SEND_START = 110;
	private final int SEND_ING = 111;
	private final int UPDATE_WAIT = 112;
	private final int UPDATE_WAIT_REFRESH = 113;
	private final int UPDATE_FINISH = 114;
	private final int UPDATE_ERROR = 115;
	private final int UPDATE_SUC = 116;

	/**
	 * Built on the thread that creates the Activity, so every case runs there; worker threads and
	 * timers reach the UI only by posting these codes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String tWlanSearchOK;
			switch (msg.what) {
			// Also reached 12 seconds after UPDATE_FINISH, which starts the second search that
			// checks the device after the update.
			case WLAN_SEARCH: {
				MyProgressDialog.dismiss();
				MyProgressDialog.initMyProgressDialog(
						mContext,
						getResources().getString(R.string.wait),
						getResources().getString(R.string.lan_search_dev),
						false, true, null,true);
				startLanSearch();
			}
				break;
			case WLAN_SEARCH_STATUS: {
				MyProgressDialog.dismiss();
				tWlanSearchOK = (String) msg.obj;
				// "1" comes from a gid match in a search callback and starts the wait for the
				// device's version reply; "0" comes from onSearchFinish and leads to a dialog
				// whose button closes the activity.
				if (tWlanSearchOK != null && tWlanSearchOK.equals("1")) {
					GetVerFromDevDialog();
				} else {
					MyDialog.OnMyDialogCallBack dialogCallback = new MyDialog.OnMyDialogCallBack() {

						@Override
						public void OnButtonClick(int clickId) {
							finish();
						}
					};
					MyDialog.initMyDialogBy1Buttoon(mContext, getResources()
							.getString(R.string.lan_search_dev),
							getResources().getString(R.string.device_not_here),
							false,
							getResources().getString(R.string.ok),
							dialogCallback);

				}
			}
				break;
			case GET_DEV_VERSION_ERR: {
				GetVerFromDevErrDialog();
			}
				break;
				
			case GET_SERVER_VERSION:{
				MyProgressDialog.dismiss();				
				// obj is the raw version text from the device, sent by onIOCtrl.
				getNewVersion((String) msg.obj);
			}
				break;
				
			case ASK_DOWNLOAD_UPDATE: {
				// Shows the server's version before asking; confirming posts POST_DOWNLOAD,
				// cancelling finishes the activity.
				mTextNewVer.setText(mNewVersion);	
				MyDialog.OnMyDialogCallBack dialogCallback = new MyDialog.OnMyDialogCallBack() {
					
					@Override
					public void OnButtonClick(int clickId) {
						if (clickId == 1)// 确认
						{
							Message message = new Message();
							message.what = POST_DOWNLOAD;
							mHandler.sendMessage(message);
							}
						else if (clickId == 2) {// 取消
							finish();
						}
					}
				};
				
				MyDialog.initMyDialogBy2Buttoon(mContext,
						getResources().getString(R.string.server_newest_version),
						mNewVersion+
						"\n"+
						getResources().getString(R.string.update_sure), 
						false, 
						getResources().getString(R.string.ok),
						getResources().getString(R.string.fanhui),
						dialogCallback);
			}
				break;
				
			case POST_DOWNLOAD: {
				// The download does network and file I/O, so it runs off the handler's thread.
				Thread Thread_A = new Thread("DownFireware") {
					public void run() {
						DownFile(mURL);
					}
				};
				Thread_A.start();
			}
				break;
			case DOWNLOAD_START: {
				mDownLayout.setVisibility(View.VISIBLE);
				// The bar maximum is the server's content length, set by DownFile before
				// DOWNLOAD_START is posted.
				mDownProgBar.setMax(mFileLength);
				Log.i("File length", mDownProgBar.getMax() + "");
			}
				break;
			case DOWNLOAD_ING: {
				mDownProgBar.setProgress(mDownedFileLength);
			}
				break;
			case DOWNLOAD_FINISH: {
				// Also reached when a file already on disk matches the MD5, in which case no
				// DOWNLOAD_START was shown, so the bar is made visible and filled here.
				mDownLayout.setVisibility(View.VISIBLE);
				mDownProgBar.setMax(mFileLength);
				mDownProgBar.setProgress(mFileLength);
				Toast.makeText(
						mContext,
						getResources().getString(R.string.download_finish)
								+ "\n"
								+ getResources().getString(
										R.string.update_start),
						Toast.LENGTH_SHORT).show();
				Message message = new Message();
				message.what = UPDATE_REQ;
				mHandler.sendMessage(message);
			}
				break;
			case DOWNLOAD_ERROR: {
				// obj carries the localized error text chosen by DownFile.
				Toast.makeText(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
				break;
			// Also posted by the retry button of updateErrorDialog, which re-sends the same
			// downloaded file.
			case UPDATE_REQ: {
				Message message = new Message();
				message.what = SEND_START;
				mHandler.sendMessage(message);
			}
				break;
			case SEND_START: {
				mSendLayout.setVisibility(View.VISIBLE);
				// mFileLength is the download's content length, which the send thread compares
				// against nothing; it only scales this bar.
				mSendProgBar.setMax(mFileLength);
				if (DEBUG) {
					Thread SendFileThread = new Thread("SendFile") {
						public void run() {
							sendFileByHttp();
						}
					};
					SendFileThread.start();
				} else {
					Thread SendFileThread = new Thread("SendFile") {
						public void run() {
							sendFileByHttp();
						}
					};
					SendFileThread.start();
				}
			}
				break;
			case SEND_ING: {
				mSendProgBar.setProgress(mSendedFileLength);
			}
				break;
			case UPDATE_WAIT: {
				// Sent once every byte of the file was written to the device.
				MyProgressDialog.dismiss();
				updateWaitDialog();
			}
				break;
			case UPDATE_WAIT_REFRESH: {
				// obj is the "text(n/180)" string built by the wait timer.
				String tStr = (String) msg.obj;
				MyProgressDialog.setMessage(tStr);
			}
				break;
			case UPDATE_FINISH: {
				// Search the LAN again once the device has had time to reboot
				mHandler.sendEmptyMessageDelayed(WLAN_SEARCH, 12000);
			}
				break;
			case UPDATE_ERROR: {
				MyProgressDialog.dismiss();
				updateErrorDialog();
				// obj carries the send error text.
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
				break;
			case UPDATE_SUC: {
				// Posted by onSearchFinish when the device is not found in a search after the
				// first.
				MyProgressDialog.dismiss();
				updateFinishDialog();
			}
				break;

			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_update_firmware);		
		// The Glnk SDK must be set up before LanSearcher or GlnkChannel objects are created.
		SDKinitUtil.initGlnkSDK();
		// Keeps the screen on through the download, upload and three-minute wait.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
	
		// gid must be non-null whenever the server list is non-empty, since equalsIgnoreCase is
		// called on it.
		String gid = getIntent().getStringExtra("gid");
		int n = Constants.listServer == null ? 0 : Constants.listServer.size();
		// The scan has no break, so with duplicate gids the last matching entry wins.
		for (int i = 0; i < n; i++) {
			if(gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())){
				mDevice = Constants.listServer.get(i);
			}
				
		}
		
		// With no matching device no message is sent and the flow never starts.
		if (mDevice != null) {
			Message message = new Message();
			if (DEBUG) {
				message.what = SEND_START;
				mFileLength = 11927820;
				mFilePath = "/sdcard/com/example/example/Update/Sample5450575a460b0.ov";
			} else {
				message.what = WLAN_SEARCH;
			}
			mHandler.sendMessage(message);
		}
		
	}
	
	private void initView() {
		   TitleBarView mTitle_BarView = (TitleBarView) findViewById(R.id.titlebar);
		   mTitle_BarView.setTitle(R.string.title_adddevice);
		
		mTextCurVer = (TextView) findViewById(R.id.current_version_detail);
		mTextNewVer = (TextView) findViewById(R.id.newest_version_detail);

		mDownLayout = (RelativeLayout) findViewById(R.id.download_layout);
		// Both progress layouts stay hidden until DOWNLOAD_START or SEND_START makes them visible.
		mDownLayout.setVisibility(View.GONE);
		mSendLayout = (RelativeLayout) findViewById(R.id.send_layout);
		mSendLayout.setVisibility(View.GONE);

		mDownProgBar = (ProgressBar) findViewById(R.id.download_progressbar);
		mSendProgBar = (ProgressBar) findViewById(R.id.send_progressbar);
	}

	@Override
	protected void onDestroy() {
		 super.onDestroy();  	
		 stopConnect();
		if (mGetVerTimer != null)
			mGetVerTimer.cancel();
		if (mWaitTimer != null)
			mWaitTimer.cancel();
		// Dropping queued messages keeps the delayed WLAN_SEARCH and any late worker posts from
		// touching a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		// Close WLAN Search
		stopLanSearch();
		MyProgressDialog.dismiss();		
		Log.d(TAG, "onDestroy");
	}
	
	/**
	 * Parses the device's version JSON, shows it, encrypts each field and posts it to the server;
	 * the reply decides whether to ask, download, finish or show an error.
	 */
	private void getNewVersion(String firmware_version) {

		String[] version = MyHttp.parseJSON(firmware_version, 
				new String[] {"AppCom","SolCom","ReleaseTime","HDVersion"} );
	
		// An AppCom value shorter than 4 characters stops the check; the caller has already
		// dismissed the progress dialog, so the screen is left idle.
		if(version[0] == null || version[0].length() < 4){
			Log.e(TAG, "getNewVersion firmware_version parse err");
			return;
		}
			
		Log.d(TAG, "getNewVersion "+
		version[0] + " " +
		version[1] + " " + 
		version[2] + " " +
		version[3] + " " 
		);
		
		// The label order is fields 0, 1, 3, 2, so AppCom "a", SolCom "b", ReleaseTime "c",
		// HDVersion "d" display as "a.b.d.c".
		if(mTextCurVer != null)
			mTextCurVer.setText(
					version[0] + "." +
					version[1] + "." + 
					version[3] + "." +
					version[2] 
		);
		

		version[0] =  MyHttp.encryption(version[0],RC4_KEY);
		version[1] =  MyHttp.encryption(version[1],RC4_KEY);
		version[2] =  MyHttp.encryption(version[2],RC4_KEY);
		version[3] =  MyHttp.encryption(version[3],RC4_KEY);

		String postinfo = String.format(
				"{\"AppCom\":\"%s\",\"SolCom\":\"%s\",\"ReleaseTime\":\"%s\",\"HDVersion\":\"%s\"}",
				version[0], version[1], version[2], version[3]);		
		
		MyHttp.MyHttpCallBack callBack = new MyHttp.MyHttpCallBack()
        {
			@Override
			public void onGetHttpResult(String result) {
				// The reply fields are decrypted with the same key used to encrypt the request.
				String[] resolve = MyHttp.parseJSONDecryption(RC4_KEY,result,
						new String[] {"re","downurl","version","md5"} );
				
				MyProgressDialog.dismiss();
				
				// Only "re" equal to "1" means a newer firmware exists.
				if(resolve[0] != null && resolve[0].equals("1") )
				{
					mURL = resolve[1];
					mNewVersion = resolve[2];
					mMD5 = resolve[3];	
					Message message = new Message();
					if (!isFirstTimeCheckVersion) {
						message.what = POST_DOWNLOAD;
					} else {
						message.what = ASK_DOWNLOAD_UPDATE;
					}
					mHandler.sendMessage(message);
				}else {
					String errTip = "";
					if(resolve[0] == null)
						errTip = getResources().getString(R.string.fail_get_resolve);
					else if(resolve[0].equals("-1"))
						errTip = getResources().getString(R.string.err_result_communication);
					else if (resolve[0].equals("2")) {
						// On a later check, "2" means the device now reports the newest version,
						// which is the success case.
						if (!isFirstTimeCheckVersion) {							
							updateFinishDialog();
							return;
						} else {
							errTip = getResources().getString(R.string.newest_version);
						}
					} else if (resolve[0].equals("3"))
						errTip = getResources().getString(R.string.dev_ver_newer);	
					else if (resolve[0].equals("4"))
						errTip = getResources().getString(R.string.dev_ver_err);	
							// Codes "-1", "3", "4" and a missing code each get their own text; any
							// other code shows an empty message. This dialog has no callback, so
							// the activity stays open.
							MyDialog.initMyDialogBy1Buttoon(
							mContext,
							"",
							errTip,
							false,
							getResources().getString(R.string.ok));
				} 
				// Cleared after the first reply of any kind, so every later reply takes the
				// post-update branches.
				if (isFirstTimeCheckVersion)
					isFirstTimeCheckVersion = false;
			}			
        };
        
	    MyHttp myHttp = new MyHttp(
	    		callBack,
	    		"/g_version_match.php",
	    		postinfo);
	    myHttp.setIsUpdateRelateRequst(true);
	    // Shown before the request starts; the callback dismisses it when the reply arrives.
	    MyProgressDialog.initMyProgressDialog(
	    		this, 
	    		getResources().getString(R.string.wait),
	    		getResources().getString(R.string.check_new_version),
	    		false, true, null,true);
	    myHttp.startPost();
	}

	/**
	 * Runs on the "DownFireware" thread: opens the URL, checks storage, reuses a cached file whose
	 * MD5 matches, or streams the file to disk and checks its length and MD5 before posting
	 * DOWNLOAD_FINISH.
	 */
	private void DownFile(String urlString) {
		URL url = null;

		try {
			// The file name is the text after the last '/', so ".../fw/a.ov" gives "a.ov" and a
			// URL ending in '/' gives an empty name.
			int fileNameStart = urlString.lastIndexOf("/");
			mFileName = urlString.substring(fileNameStart + 1);
			url = new URL(urlString);
			mConnection = url.openConnection();
			// A read timeout reported as exactly 5 is treated as a network failure before any data
			// is read.
			if (mConnection.getReadTimeout() == 5) {
				Log.i(TAG, "network has problem");
				Message message = mHandler.obtainMessage(DOWNLOAD_ERROR,
						getResources().getString(R.string.IDS_Time_Out));
				mHandler.sendMessage(message);
				return;
			}
			mInputStream = mConnection.getInputStream();
			// getContentLength returns -1 when the server sends no length, which later fails the
			// length check.
			mFileLength = mConnection.getContentLength();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_ERROR,
					getResources().getString(R.string.IDS_Time_Out)));
			return;
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_ERROR,
					getResources().getString(R.string.IDS_Time_Out)));
			return;
		}

		// SD卡读写操作
		Log.d(TAG, "DownFile FileLength " + mFileLength );
		// The space needed is in whole megabytes rounded up by one, so 11927820 bytes asks for 11
		// + 1 = 12.
		int SDStatus = FileManager
				.CheckSDCardAvailable(mFileLength / 1000000 + 1);
		// -2 and -1 both stop the download; any other status continues.
		if (SDStatus == -2) {
			Log.w(TAG, "DownFile " + "SDCARD_NO_SPACE ");
			Message message = mHandler.obtainMessage(DOWNLOAD_ERROR,
					getResources().getString(R.string.sdcard_no_space));
			mHandler.sendMessage(message);
		} else if (SDStatus == -1) {
			Log.w(TAG, "DownFile " + "NO_SDCARD ");
			Message message = mHandler.obtainMessage(DOWNLOAD_ERROR,
					getResources().getString(R.string.sdcard_no_space));
			mHandler.sendMessage(message);
		} else {
			if (SDStatus == 1)
				Log.i(TAG, "DownFile " + "SDCARD_IS_OK ");

			String savePAth = FileManager.getProjectPath() + "/Update";
			File file1 = new File(savePAth);
			if (!file1.exists()) {
				file1.mkdir();
			}
			
			mFilePath = null;
			// An empty name from a URL ending in '/' falls back to "firmware".
			if(mFileName == null || mFileName.length() <= 0)
				mFileName = "firmware";				
			mFilePath = savePAth + "/" + mFileName;
			File file = new File(mFilePath);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				// Skip the download if the file already on disk matches the server MD5
				String tMD5 = myutil.md5sum(mFilePath);
				Log.i(TAG, " mMD5 " + mMD5 + " tMD5 " + tMD5);

				// A match skips the download entirely and the opened input stream is closed
				// unused.
				if(mMD5.equalsIgnoreCase(tMD5)){
					Message message = new Message();
					message.what = DOWNLOAD_FINISH;
					mHandler.sendMessage(message);
					closeDownStreams();
					return;
				}
			}

			try {
				// Opening the stream truncates any older file of the same name whose MD5 did not
				// match.
				mOutputStream = new FileOutputStream(file);
				byte buffer[] = new byte[1024 * 4];
				int readLen = 0;
				Message message = new Message();
				message.what = DOWNLOAD_START;
				mHandler.sendMessage(message);
				while (mInputStream != null
						&& (readLen = mInputStream.read(buffer)) != -1) {
					// mDownedFileLength is cumulative and each chunk of up to 4 KiB posts a
					// progress update.
					mDownedFileLength += readLen;
					mOutputStream.write(buffer, 0, readLen);
					Log.i(TAG, ""+mDownedFileLength);
					Message message1 = new Message();
					message1.what = DOWNLOAD_ING;
					mHandler.sendMessage(message1);
				}
				mOutputStream.flush();
				mOutputStream.close();
				// Success needs the byte count to equal the content length and the saved file's
				// MD5 to match the server's, case-insensitively; anything else is reported as a
				// broken file.
				if(mDownedFileLength == mFileLength
						&& mMD5 != null
						&& mMD5.equalsIgnoreCase(myutil.md5sum(mFilePath))){
					Message message2 = new Message();
					message2.what = DOWNLOAD_FINISH;
					mHandler.sendMessage(message2);
				}else{
					Message message3 = mHandler.obtainMessage(DOWNLOAD_ERROR,
							getResources().getString(R.string.down_file_broken));
					mHandler.sendMessage(message3);
				}				

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_ERROR,
						getResources().getString(R.string.down_file_broken)));
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_ERROR,
						getResources().getString(R.string.down_file_broken)));
			}
		}
		// Reached on every path that does not return early, including storage failures.
		closeDownStreams();
	}

	/**
	 * Closing failures are only printed; both fields are nulled so the next download starts from
	 * fresh streams.
	 */
	private void closeDownStreams() {
		try {
			if (mInputStream != null)
				mInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (mOutputStream != null)
				mOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mInputStream = null;
		mOutputStream = null;
	}
		  
	/**
	 * Runs on the "SendFile" thread and uploads mFilePath as one multipart form field to the
	 * device's upgrade CGI, posting progress and then either UPDATE_WAIT or UPDATE_ERROR.
	 */
	private void sendFileByHttp() 
	{   	
		HttpURLConnection conn = null;
		FileInputStream fin = null;
		int fileLen = -1;
		try {
			File file = new File(mFilePath);
			fin = new FileInputStream(file);
			// available() on a freshly opened FileInputStream is taken as the file length.
			fileLen = fin.available();
			byte buffer[] = new byte[1024 * 4];
			mSendedFileLength = 0;
			Log.i(TAG, "sendFile FileLen all "+fileLen);
			
			String strUrl = "http://"+ mDeviceIp + UPGRADE_CGI;	
			String BOUNDARY = "---------------------------7d4a6d158c9";
			
			StringBuffer sb = new StringBuffer();
			sb.append(BOUNDARY + "\r\n");
			sb.append("Content-Disposition: form-data; name=\"setting_file\"; filename=\""
					+ mFileName + "\"\r\n");
			sb.append("Content-Type: application/octet-stream" + "\r\n\r\n");
			byte start_data[] = sb.toString().getBytes();
			// The part header, file bytes and trailer are written as three separate pieces of one
			// request body.
			byte[] end_data = ("\r\n" + BOUNDARY + "--\r\n").getBytes();

			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(GET_VER_TIME);
			conn.setReadTimeout(GET_VER_TIME);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type","multipart/form-data; boundary=" + BOUNDARY);
			// The declared length is the header bytes plus file bytes plus trailer bytes, so the
			// loop must write exactly fileLen file bytes.
			conn.setRequestProperty("Content-Length", String.valueOf(start_data.length + fileLen +end_data.length));

			conn.connect();
			OutputStream outputStream = conn.getOutputStream();
			outputStream.write(start_data);
			outputStream.flush();

			int readLen = 0;
			// The SEND_ING post comes before the counter update, so each progress message may show
			// the total from one chunk earlier.
			while ((readLen = fin.read(buffer)) != -1) 
			{
				Log.d(TAG, "write " +readLen);
				outputStream.write(buffer,0,readLen);
				outputStream.flush();
				Message message = new Message();
				message.what = SEND_ING;
				mHandler.sendMessage(message);
		        mSendedFileLength +=  readLen;
		        // Stops reading once the counter reaches the length measured at open.
		        if(fileLen == mSendedFileLength){
		        	Log.d(TAG, "All Send Finish!!!");
		        	break;
		        }
			}

			outputStream.write(end_data);
			outputStream.flush();
			outputStream.close();
			fin.close();
						
			// UPDATE_WAIT depends only on the bytes written; the device's HTTP response code is
			// read afterwards and only logged.
			if(fileLen == mSendedFileLength){
				Message message = new Message();
				message.what = UPDATE_WAIT;
				mHandler.sendMessage(message);
			}else{
				Message message = mHandler.obtainMessage(UPDATE_ERROR,
						getResources().getString(R.string.send_file_error));
				mHandler.sendMessage(message);
			}
			
			int code = conn.getResponseCode();
			if (code != 200) {
				Log.e(TAG, "getResponseCode " + code);
			    return;
			} else {
				Log.d(TAG, "getResponseCode " + code);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An exception after every byte was written, such as while reading the response, shows
			// no error because UPDATE_WAIT was already sent.
			if (fileLen != mSendedFileLength) {
				Message message = mHandler.obtainMessage(UPDATE_ERROR,
						getResources().getString(R.string.send_file_error));
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
			try {
				if (fin != null)
					fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return;
	}
		
	/**
	 * Shown when the device's version reply does not arrive in time; its button closes the
	 * activity.
	 */
	private void GetVerFromDevErrDialog() {
		MyDialog.OnMyDialogCallBack dialogCallback = new MyDialog.OnMyDialogCallBack() {

			@Override
			public void OnButtonClick(int clickId) {
				((Activity) mContext).finish();				
			}
		};
		MyDialog.initMyDialogBy1Buttoon(
				mContext,
				getResources().getString(R.string.get_cur_version),
				getResources().getString(R.string.time_out), false,
				getResources().getString(R.string.ok), dialogCallback);
	}
	
	/**
	 * Shows a progress dialog and arms a one-shot timer that posts GET_DEV_VERSION_ERR after
	 * GET_VER_TIME unless onIOCtrl cancels it first.
	 */
	private void GetVerFromDevDialog() {
		MyProgressDialog.initMyProgressDialog(
				mContext,
				getResources().getString(R.string.wait),
				getResources().getString(R.string.get_cur_version),
				false, true, null,true);		
		
		// 超时等待
		mGetVerTimer = new Timer();
		mGetVerTimer.schedule(new TimerTask() {
			public void run() {
				Message msg = mHandler.obtainMessage(GET_DEV_VERSION_ERR);
				mHandler.sendMessage(msg);
			}
		}, GET_VER_TIME); // 延时
	}

	
	/**
	 * Cancelled by onIOCtrl on a version reply and by onDestroy.
	 */
	private Timer mGetVerTimer = null;
	/**
	 * Shows a non-cancelable progress dialog and ticks once a second from the start, refreshing
	 * its text as "text(n/180)"; at tick 180 the timer stops itself and posts UPDATE_FINISH.
	 */
	private void updateWaitDialog() {	
		mMsgTxt = getResources().getString(R.string.update_ing);
		MyProgressDialog.initMyProgressDialog(mContext,
				getResources().getString(R.string.wait), 
				mMsgTxt,
				false, false, null,true);
		mTimeNo = 0;
		// 超时等待
		mWaitTimer = new Timer();
		mWaitTimer.schedule(new TimerTask() {
			public void run() {
				mTimeNo++;
				String newMsgTxt = mMsgTxt + "(" + mTimeNo + "/"
						+ TimeTotal + ")";
				Message msg = mHandler.obtainMessage(UPDATE_WAIT_REFRESH,
						newMsgTxt);
				mHandler.sendMessage(msg);
				if (mTimeNo == TimeTotal) {
					mWaitTimer.cancel();
					Message message = new Message();
					message.what = UPDATE_FINISH;
					mHandler.sendMessage(message);
				}
			}
		}, 0, 1000); // 延时
	}

	/**
	 * Its only button closes the activity.
	 */
	private void updateFinishDialog() {
		MyDialog.OnMyDialogCallBack dialogCallback = new MyDialog.OnMyDialogCallBack() {

			@Override
			public void OnButtonClick(int clickId) {
				((Activity) mContext).finish();				
			}
		};

		MyDialog.initMyDialogBy1Buttoon(mContext, getResources().getString(
				R.string.update_finish), getResources().getString(
				R.string.update_finish_detail), false,
				getResources().getString(R.string.ok), dialogCallback);
	}

	/**
	 * Button 1 retries the upload with the same file by posting UPDATE_REQ; button 2 closes the
	 * activity.
	 */
	private void updateErrorDialog() {
		MyDialog.OnMyDialogCallBack dialogCallback = new MyDialog.OnMyDialogCallBack() {

			@Override
			public void OnButtonClick(int clickId) {
				if (clickId == 1)// 确认
				{
					Message message = new Message();
					message.what = UPDATE_REQ;
					mHandler.sendMessage(message);					
				} else if (clickId == 2) {// 取消
					finish();
				}
			}
		};

		MyDialog.initMyDialogBy2Buttoon(mContext, getResources().getString(
				R.string.update_error), getResources().getString(
						R.string.send_file_error), 
				false, getResources().getString(R.string.update_restart),
				getResources().getString(R.string.fanhui),  dialogCallback);
	}

	// Wait For Device Status
	private Timer mWaitTimer = null;
	/**
	 * Incremented on the wait timer's thread; the wait ends when it equals TimeTotal.
	 */
	private int mTimeNo = 0;
	/**
	 * At one tick per second, 180 ticks is a three-minute wait.
	 */
	private final int TimeTotal = 180;
	private String mMsgTxt = null;
	/**
	 * Cleared by stopLanSearch after the first search, so onSearchFinish can tell the initial
	 * search from the one after the update.
	 */
	private boolean isFirstTimeSearch = true;
	
	/**
	 * When no gid matched, the first search reports the device missing with "0", and a later
	 * search posts UPDATE_SUC because the device did not reappear; the search is stopped either
	 * way.
	 */
	@Override
	public void onSearchFinish() { 
		if (!hasSearchedDevice) {
			Message message = null;
			if (!isFirstTimeSearch) {
				message = mHandler.obtainMessage(UPDATE_SUC);
			}else {
				message = mHandler.obtainMessage(WLAN_SEARCH_STATUS, "0");
			}			
			mHandler.sendMessage(message);
		}
		stopLanSearch();
	}

	@Override
	public void onSearched(String gid, String ip) { 
		// Only the device chosen in onCreate counts; its IP is kept for the upload, and a channel
		// is opened to ask its version.
		if(gid.equalsIgnoreCase(mDevice.getDevno()))
		{
			mDeviceIp = ip;
			Message message = mHandler.obtainMessage(WLAN_SEARCH_STATUS, "1");
			mHandler.sendMessage(message);
			hasSearchedDevice = true;
			// 连接
			startConnect();
		}
	}
	
	@Override
	public void onSearched2(String gid, String ip) { 
		// Handled the same way as onSearched.
		if(gid.equalsIgnoreCase(mDevice.getDevno()))
		{
			mDeviceIp = ip;
			Message message = mHandler.obtainMessage(WLAN_SEARCH_STATUS, "1");
			mHandler.sendMessage(message);
			hasSearchedDevice = true;
			// 连接
			startConnect();
		}
	}
	
	//---------------------search---------------------//	
	LanSearcher lanSearcher = null;
	/**
	 * Constructing the LanSearcher with this as listener starts the search; any earlier searcher
	 * is released first.
	 */
	private void startLanSearch() {		
		if(lanSearcher!=null)
			stopLanSearch();
	    lanSearcher  = new LanSearcher(GlnkClient.getInstance(), this);// 局域网搜索
		hasSearchedDevice = false;
	}
	
	/**
	 * Stops and releases the searcher once, and the first stop marks the first search as done.
	 */
	private void stopLanSearch(){
		if(lanSearcher!=null){
			lanSearcher.stop();		
			lanSearcher.release();
			lanSearcher = null;
			if (isFirstTimeSearch) 
				isFirstTimeSearch = false;					
		}
	}
	
    //---------------------connect--------------------// 
	GlnkChannel mChannel = null;
	/**
	 * Replaces any open channel with one that uses mDevice's number, user and password;
	 * authorization is handled by MyGlnkDataSource.
	 */
	private void startConnect(){	
		if(mChannel!=null)
			stopConnect();
		mChannel = new GlnkChannel(new MyGlnkDataSource());
		mChannel.setMetaData(mDevice.getDevno(), mDevice.getDevuser(),mDevice.getDevpwd(),0, 3, 0);  				
		mChannel.start();
	}
	
	private void stopConnect(){
		if(mChannel!=null){
			mChannel.stop();
			mChannel.release();
			mChannel = null;
		}
	}
	
	/**
	 * Type codes of the TLV version request sent after authorization and of the reply matched in
	 * onIOCtrl.
	 */
	private final int TLV_T_VERSION_FIRMWARE_REQ = 0x1d5;
	private final int TLV_T_VERSION_FIRMWARE_RSP = 0x1d6;
	
	/**
	 * Receives channel events: on successful authorization it asks for the firmware version, and
	 * on the reply it hands the version text to mHandler.
	 */
	class MyGlnkDataSource extends DataSourceListener2 {
		
		@Override
		public void onConnected(int mode, String ip, int port) {
			super.onConnected(mode, ip, port);
		} 
		
		@Override
		public void onPermision(int permission) {}
			
		@Override
		public void onAuthorized(int result) {
			// On any other result only the dialog is dismissed; the 10-second timer still runs and
			// ends in GET_DEV_VERSION_ERR.
			if(result == 1){	
				 _TLV_V_VERSIONRequest update_request = new _TLV_V_VERSIONRequest();
				 update_request.reverse = 0;
				 try{
				 mChannel.sendData(TLV_T_VERSION_FIRMWARE_REQ, update_request.serialize());
				 }catch (IOException e) {
					e.printStackTrace();
					MyProgressDialog.dismiss();	
				 }
			}else{
				MyProgressDialog.dismiss();
			}		
		}
		
		public void onRecvDevRecVersion (int version, int recVersion){}
				
		@Override
		public void onIOCtrl(int type, byte[] data) {
			switch (type) {
			case TLV_T_VERSION_FIRMWARE_RSP:
				try {
					// The reply is read from offset 0, and the timeout is cancelled before the
					// text is passed on for the server check.
					_TLV_V_VERSIONSTR versionstr = _TLV_V_VERSIONSTR.deserialize(data, 0);
					if(mGetVerTimer !=null)
						mGetVerTimer.cancel();
					 Log.i(TAG, "onFirmwareInfo " + new String(versionstr.Versionbuf));
					Message message = mHandler.obtainMessage(GET_SERVER_VERSION,
							new String(versionstr.Versionbuf));
					mHandler.sendMessage(message);	
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
