/*
 * Guide screen with a pager of guide images, a dot indicator, and buttons leading to sign-up,
 * login, a local entry and a device list screen. Pages are built once in initViews from
 * images_slidePath and cached by position in viewMap. Sign-up and login are started for a result,
 * and a result code equal to the static resultCode finishes this screen. The static instance field
 * points at the live activity between onCreate and onDestroy.
 */
package com.pritevo.anycam.activity.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.AroundDeviceListActivity;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.registered.GetVerifyCodeActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.utils.Log;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.lidroid.xutils.BitmapUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    private CirclePageIndicator mIndicator;
    private ViewPager mPager;
    private BitmapUtils bitmapUtils;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;
    private Map<Integer, View> viewMap = new HashMap<Integer, View>();
    /**
     * Drawable ids of the guide pages; with a single entry the indicator is hidden.
     */
    private static final int[] images_slidePath = {
            R.drawable.ednet_tutoial1
    };
    /**
     * Time of the last back press; starting at zero makes the first press show the exit toast.
     */
    private long lastTime = 0;
    private static String TAG = "WelcomeActivity";
    public static WelcomeActivity instance;
    public static int resultCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReturnMainPage.getInstance().addActivity(this);
        setContentView(R.layout.layout_welcome);
        instance = this;
        // initViews must run before the indicator is bound, since it assigns mPager and its
        // adapter.
        initViews();
        initListener();
        sendBroadcast(new Intent("com.pritevo.anycam.messagefinsh"));

        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        float density = getResources().getDisplayMetrics().density;

        // The radius scales with density (5 becomes 10 px at density 2.0), while the padding
        // values are raw pixels.
        mIndicator.setRadius(5 * density);
        mIndicator.setPadding(40, 20, 40, 20);

        if (images_slidePath.length <= 1) {
            mIndicator.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void initListener() {
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.signup).setOnClickListener(this);
        findViewById(R.id.btn_loacal_login).setVisibility(View.GONE);
        findViewById(R.id.btn_loacal_login).setOnClickListener(this);
        findViewById(R.id.btn_experience).setOnClickListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    private void initViews() {
        views = new ArrayList<View>();
        // One view per image, in array order, so page i shows images_slidePath[i].
        for (int i = 0, len = images_slidePath.length; i < len; i++) {
            View view = getView(i, images_slidePath[i]);
            views.add(view);
        }
        vpAdapter = new ViewPagerAdapter(views, this);

        mPager = (ViewPager) findViewById(R.id.welcome_pager);
        mPager.setAdapter(vpAdapter);
        mPager.setOnPageChangeListener(this);
    }

    /**
     * Loads a path or URI string; views are cached by position, so a second call for the same
     * position returns the first view and ignores the new path.
     */
    public View getView(int position, String imagePath) {
        View rowView = viewMap.get(position);
        if (rowView == null) {
            rowView = getLayoutInflater().inflate(R.layout.guide_item, null);
            ImageView image_item = (ImageView) rowView
                    .findViewById(R.id.image);
            if (bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(this);
            }
            bitmapUtils.display(image_item, imagePath);
            viewMap.put(position, rowView);
        }
        return rowView;
    }

    public View getView(int position, int image) {
        View rowView = viewMap.get(position);
        if (rowView == null) {
            rowView = getLayoutInflater().inflate(R.layout.guide_item, null);
            ImageView image_item = (ImageView) rowView
                    .findViewById(R.id.image);
            if (bitmapUtils == null) {
                bitmapUtils = new BitmapUtils(this);
            }
            bitmapUtils.display(image_item, "drawable://"
                    + image);
            viewMap.put(position, rowView);
        }
        return rowView;
    }

    /**
     * A second back press within 2000 ms closes the screen: 1500 ms after the first it finishes,
     * but 2500 ms after it shows the toast again, since lastTime moves on every press.
     */
    private void exit() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastTime) > 2 * 1000) {
            Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
        lastTime = currentTime;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the first down event of a back press is consumed; key repeats and other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && (event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getRepeatCount() == 0)) {
            exit();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signup:
                startActivityForResult(new Intent(this, GetVerifyCodeActivity.class),
                        resultCode);
                break;
            case R.id.login:
                startActivityForResult(new Intent(this, LoginActivity.class), resultCode);
                break;
            case R.id.btn_loacal_login: {
                // Enters the main screen as not logged in and finishes this one.
                GlnkApplication.HAS_LOGIN = false;
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
            break;
            case R.id.btn_experience: {
                // This screen stays open, so back returns to it.
                startActivity(new Intent(this, AroundDeviceListActivity.class));
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The value 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so only a child that
        // sets this exact code closes the guide; the request code is not checked.
        if (resultCode == WelcomeActivity.resultCode) {// 登录退出
            Log.v(TAG, "resultCode");
            finish();
        }
    }

}
