/*
 * Shared base for the app's screens. On API 21 and above it recolours the status bar on every
 * resume. It also offers helpers to start activities with string extras, run a callback after a
 * delay on a worker thread, and show toasts. Subclasses must supply initListener, which this class
 * never calls itself.
 */
package com.pritevo.anycam.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.handle.DelayCallback;

/**
 * 封装一些重复调用的方法, 原则上是反调用,而不是正调用
 * 
 */

public abstract class BaseActivity extends FragmentActivity {
	Handler UIHandler;

	@Override
	protected void onResume() {
		super.onResume();
		// Done in onResume rather than onCreate, so it is reapplied each time the screen comes
		// back.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			// 透明状态栏
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 取消设置透明
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.getResources().getColor(R.color.ednet_red2));// 设置状态栏颜色
			// Setting fitsSystemWindows on the first child of the content frame pads the layout
			// below the opaque status bar. When no layout has been set the child is null and this
			// step is skipped.
			ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
			View mChildView = mContentView.getChildAt(0);
			if (mChildView != null) {
				ViewCompat.setFitsSystemWindows(mChildView, true);
			}
		}
	}

	protected void nextActivity(Class clazz) {
		Log.d("nextActivity", "startActivity " + clazz.toString());
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}

	/**
	 * Key and value travel as a String extra, so the target must read them with getStringExtra.
	 */
	protected void nextActivity(Class activity, String key, String value) {
		Intent intent = new Intent(this, activity);
		intent.putExtra(key, value);
		startActivity(intent);
	}

	protected void nextActivity(Class activity, String key1, String value1, String key2, String value2) {
		Intent intent = new Intent(this, activity);
		intent.putExtra(key1, value1);
		intent.putExtra(key2, value2);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIHandler = new Handler() {
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
			}
		};
	}

	/**
	 * Sleeps on a new thread, so EndOfDelay runs off the UI thread and must not touch views
	 * directly. An interrupt cuts the wait short, but the callback still runs.
	 */
	public void Delayed(final int ms, final DelayCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(ms);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				callback.EndOfDelay();
			}
		}).start();
	}

	protected abstract void initListener();

	/**
	 * Posted through runOnUiThread, so it may be called from worker threads such as a Delayed
	 * callback.
	 */
	protected void showToast(final CharSequence text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void showToast(int resId) {
		showToast(getString(resId));
	}

	/**
	 * Unlike showToast it is shown directly, so it must be called on the UI thread.
	 */
	protected void showToastLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}
}
