package com.pritevo.anycam.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.AroundDeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.image.BitMapLruCacheHelper;
import com.pritevo.anycam.image.FileCacheUtils;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AroundFragment extends Fragment {
    private static final String KEY_CONTENT = "TestFragment:Content";

    private static final String TAG = "FragmentListview";
    private String mContent = "Camera";
    private String deveiceType = "-1";
    private LinearLayout layout;
    private ArrayList<Integer> statuslist = new ArrayList<Integer>();
    private AroundListAdapter mAdapter;
    private SwipeMenuListView mListView;
    private HashMap<String, String> mGidStatus = new HashMap<String, String>();
    private HashMap<String, String> mGidPics = new HashMap<String, String>();

    String gidpaly = "";
    String filePath;
    ArrayList<String> path=new ArrayList<String>();
    ArrayList<String> picname=new ArrayList<String>();

    private ArrayList<AroundDeviceInfo> deviceInfos = new ArrayList<AroundDeviceInfo>();
    private Context context;
    /**
     * The framework recreates fragments through this no-arg constructor. In that case context is
     * null and deviceInfos is the empty list from its initializer; only mContent comes back, from
     * the saved bundle.
     */
    public AroundFragment() {
        super();
    }
    @SuppressLint("ValidFragment")
    public AroundFragment(Context context) {
        super();
    }

    @SuppressLint("ValidFragment")
    public AroundFragment(String content, Context context,
                          ArrayList<AroundDeviceInfo> deviceInfos) {
        super();
        this.mContent = content;
        this.context = context;
        this.deviceInfos = deviceInfos;
    }

    public static AroundFragment newInstance(String content, Context context,
                                            ArrayList<AroundDeviceInfo> deviceInfos) {
        AroundFragment fragment = new AroundFragment(content, context,
                deviceInfos);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list view is inflated once here and kept across view recreation, so onCreateView
        // reuses this same instance instead of inflating a new one.
        mListView = (SwipeMenuListView) ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_listview, null).findViewById(R.id.listView);
        if (deviceInfos != null) {
            mAdapter = new AroundListAdapter(
                    statuslist,
                    deviceInfos,
                    getActivity().getApplicationContext(),path,
                   picname);
            mAdapter.updateRealStatus(mGidStatus);
            mAdapter.updateRealPics(mGidPics);
        }
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
        // Stored statuses are read off the UI thread, and picture files are listed on the UI
        // thread. path and picname are the
        // same list objects given to the adapter above, and they are cleared and refilled in place
        // rather than replaced.
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updatestatusMap();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatepic();
                    }
                });
            }
        });

        initswipelistview();
        // This restores the value written in onSaveInstanceState.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        layout.removeAllViews();
        // A view can have only one parent, and adding one that is still attached throws
        // IllegalStateException, so it is detached from the previous layout first.
        ViewGroup viewGroup = (ViewGroup) mListView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(mListView);
        }
        layout.addView(mListView);
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.updatelist(deviceInfos);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updatepic();
        // 把所有设备的GID添加到客户端
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GlnkClient gClient = GlnkClient.getInstance();
                if (deviceInfos != null) {
                    int count = deviceInfos.size();
                    for (int i = 0; i < count; ++i) {
                        gClient.addGID(deviceInfos.get(i).getDevno());
                    }
                }
            }
        });

        if (mAdapter != null) {
            mAdapter.updatelist(deviceInfos);
            mAdapter.updateRealStatus(mGidStatus);
            mAdapter.updatepic(path,picname);

        }
    }

    public void initswipelistview() {

        // listView item 点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                DeviceInfo info = (DeviceInfo) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), GlnkPlayActivity.class);
                gidpaly = info.getDevno();
                intent.putExtra("gid", info.getDevno());
                intent.putExtra("user", info.getDevuser());
                intent.putExtra("pswd", info.getDevpwd());
                intent.putExtra("gidtype", "1");
                startActivity(intent);

            }
        });
    }

    /**
     * Keeps devices whose gidtype equals deveiceType or "5", keyed by device name plus a running
     * index, so devices sharing a name are all kept. Names are then sorted ignoring case, e.g. "b",
     * "A", "c" becomes "A", "b", "c". Returns null, not an empty list, for null or empty input.
     */
    private List<DeviceInfo> sortGidForLetter(List<DeviceInfo> listServer) {
        Map<String, DeviceInfo> map = new HashMap<String, DeviceInfo>();
        if (listServer == null || listServer.size() == 0) {
            return null;
        }
        for (DeviceInfo dev : listServer) {
            if (dev.getGidtype().equals(deveiceType) || dev.getGidtype().equals("5")) {
                map.put(dev.getDevname() + "\u0000" + map.size(), dev);
            }
        }
        String[] gids = new String[map.size()];
        int i = 0;
        for (Map.Entry<String, DeviceInfo> entry : map.entrySet()) {
            gids[i++] = entry.getKey();
            // This stops once the array built from map.size() is full.
            if (i == map.size())
                break;
        }
        Arrays.sort(gids, String.CASE_INSENSITIVE_ORDER);
        List<DeviceInfo> transList = new ArrayList<DeviceInfo>();
        for (String gid : gids) {
            transList.add(map.get(gid));
        }
        return transList;
    }

    /**
     * This uses the same filter as sortGidForLetter but keeps input order, and it
     * returns an empty list for null or empty input.
     */
    public List<DeviceInfo> deviceFilter(List<DeviceInfo> listServer) {
        List<DeviceInfo> the_list = new ArrayList<DeviceInfo>();
        if (listServer == null || listServer.size() == 0) {
            return the_list;
        }
        for (DeviceInfo dev : listServer) {
            if (dev.getGidtype().equals(deveiceType) || dev.getGidtype().equals("5")) {
                the_list.add(dev);
            }
        }
        return the_list;
    }

    private void showdialog(final DeviceInfo dinfo) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_system_tip)
                .setMessage(R.string.dialog_delete_device)
                .setPositiveButton(R.string.dialog_confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // This deletes the device from the local database and reloads
                                // Constants.listServer from it. The finally block closes the
                                // DbUtils and refreshes the adapter even when a DbException was
                                // caught.
                                DbUtils utils = DbUtils.create(context
                                        .getApplicationContext());
                                try {
                                    utils.delete(dinfo);
                                    Constants.listServer = utils.findAll(DeviceInfo.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                } finally {
                                    mAdapter.updatelist(deviceInfos);
                                    utils.close();
                                }

                            }
                        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();

    }

    public void showdialog(final String gid) {
        DialogAllCueUtils dialog = new DialogAllCueUtils(getActivity(), getString(R.string.dialog_system_tip), getString(R.string.dialog_delete_device), new DialogAllCueUtils.onPositiveListener() {

            @Override
            public void showDialogPositive(Dialog dialog) {
                delete(gid);
                dialog.dismiss();
            }
        }, new DialogAllCueUtils.onNegativeListener() {

            @Override
            public void showDialogNegative(Dialog dialog) {
                dialog.dismiss();
            }
        });
        // The dialog can only be closed with its buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.showDialog();
    }

    private void delete(final String gid) {
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // handleMessage case 1 handles a map holding "gid" and "errocode".
                returnCodeResolve.devicedelete(getActivity(), Constants.userName, gid, "1", handler, 1);
            }
        });
    }


    /**
     * onChanged removes any pending message of this kind before sending, so a burst of pushes
     * leads to one adapter refresh.
     */
    private final int UPDATE_STATE_FLAG = 30;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case UPDATE_STATE_FLAG:
                    if (mAdapter == null) {
                        mAdapter = new AroundListAdapter(
                                statuslist,
                                deviceInfos,
                                getActivity().getApplicationContext(),path,
                                picname);
                    }
                    mAdapter.updateRealStatus(mGidStatus);
                    break;
                case 0:
                    // A null code means the request failed, and "1" means success. Any other code
                    // is ignored without a toast.
                    String errocode = (String) msg.obj;
                    if (errocode == null) {
                        Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                    } else if (errocode.equals("1")) {
                        Toast.makeText(getActivity(), R.string.delete_device_success, Toast.LENGTH_SHORT).show();
                        mAdapter.updatelist(deviceInfos);
                    }
                    break;
                case 1:
                    Map<String, String> map = (Map<String, String>)msg.obj;
                    String gid = map.get("gid");
                    String erroCode = map.get("errocode");
                    // When the code is null, handling breaks here, so the picture cleanup below is
                    // skipped.
                    if(erroCode == null) {
                        Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        switch (erroCode) {
                            case "1":
                                // After a successful delete, the device info is fetched again. Its
                                // reply arrives as message 0.
                                MyThreadPool.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        returnCodeResolve.login_getInfo(Constants.userName, Constants.passWord, JsonGenerator.LoginFlag.GETINFO, !Constants.isFirstIn, getActivity(), handler, 0);
                                    }
                                });
                                break;
                            case "4":
                                Toast.makeText(getActivity(), R.string.device_not_exist, Toast.LENGTH_SHORT).show();
                                break;
                            case "2":
                                Toast.makeText(getActivity(), R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(getActivity(), R.string.delete_device_fail_other, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                    // For any non-null code, cached pictures named gid + ".jpg" are dropped from
                    // memory and file caches. The key is the path with every non-word character
                    // stripped, e.g. "/sdcard/jaldezo/lastpicture/AB12.jpg" becomes
                    // "sdcardlangtaolastpictureAB12jpg".
                    boolean sdCardExist = Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
                    if(sdCardExist) {
                        String filePath = Environment.getExternalStorageDirectory() + "/jaldezo/lastpicture";
                        File dir = new File(filePath);
                        if (dir != null && dir.exists() && dir.isDirectory()) {
                            if (dir.isDirectory()) {
                                File[] childFiles = dir.listFiles();
                                if (childFiles == null || childFiles.length <= 0) {
                                } else {
                                    for (int i = 0; i < childFiles.length; i++) {
                                        if(childFiles[i].getName().equals(gid + ".jpg")) {
                                            Log.v(TAG,childFiles[i].getPath());
                                            BitMapLruCacheHelper.getInstance().removeBitmapFromMenCache(childFiles[i].getPath().replaceAll("[^\\w]", ""));
                                            FileCacheUtils fileCacheUtils = new FileCacheUtils(getActivity());
                                            fileCacheUtils.removeFromSDCard(childFiles[i].getPath().replaceAll("[^\\w]",""));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    int whichgid;
    Bitmap bmp;

    //  获取图片文件名
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    private void updatepic() {
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        // If external storage is not mounted, path and picname keep their previous contents.
        if (sdCardExist) {
            path.clear();
            picname.clear();
            filePath = Environment.getExternalStorageDirectory() + "/jaldezo/lastpicture/";
            File f = new File(filePath);
            File[] files = f.listFiles();
            if (files != null) {
                for (File in : files) {
                    //取出gid
                    if (in.length() >= 1) {
                        // path and picname are appended together so that their indexes stay
                        // aligned.
                        path.add(in.toString());
                        picname.add(getFileNameNoEx(in.getName().toString()));
                        // mGidPics is never cleared, so entries for files that no longer exist
                        // remain.
                        mGidPics.put(getFileNameNoEx(in.getName().toString()), in.toString());
                    }
                }
            }

        }
    }


    private void updatestatusMap() {
        // Stored statuses are loaded only while the map is empty, so statuses already pushed
        // through onChanged are not overwritten. A GID with no stored value gets "0".
        if (mGidStatus.isEmpty()) {
            SharedPreferences preferences = getActivity()
                    .getApplicationContext().getSharedPreferences("status",
                            Context.MODE_APPEND);
            final HashMap<String, String> loaded = new HashMap<String, String>();
            if (deviceInfos != null) {
                int count = deviceInfos.size();
                for (int i = 0; i < count; ++i) {
                    String gid = deviceInfos.get(i).getDevno();
                    loaded.put(gid, String.valueOf(preferences.getInt(gid, 0)));
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mGidStatus.isEmpty()) {
                        mGidStatus.putAll(loaded);
                        if (mAdapter != null) {
                            mAdapter.updateRealStatus(mGidStatus);
                        }
                    }
                }
            });
        }
    }

    private int dp2px(int dp) {

        // The result is truncated by the int cast, e.g. 10 dp at density 2.0 gives 20 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }

    // //////////////////////////////////////////////////////////////////
    // / 以下是推送的数据
    // ///////////////////////////////////////////////////////////////////
    public void onChanged(String gid, int status) {
        // If the same status arrives again, it is ignored without a store write or a refresh.
        String oldStatue = mGidStatus.get(gid);
        if (oldStatue != null && oldStatue.equalsIgnoreCase(String.valueOf(status))) {
            return;
        }
        mGidStatus.put(gid, String.valueOf(status));
        if (mAdapter != null) {
            mAdapter.updateRealStatus(mGidStatus);
        }
        SharedPreferences preferences = getActivity()
                .getSharedPreferences("status", Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(gid, status);
        // commit() writes synchronously on the calling thread, so the status is stored before the
        // refresh message is posted.
        editor.commit();
        handler.removeMessages(UPDATE_STATE_FLAG);
        handler.sendEmptyMessage(UPDATE_STATE_FLAG);
    }

    public void onPushSvrInfo(String gid, String svrInfo, int answerIndex) {
    }


}
