/*
 * Shows the image file named by the "url" extra on a black screen, scaled to fit. The image is
 * decoded at a reduced size close to the screen size, and a tap anywhere closes the activity. If
 * there is no extra, the screen stays black.
 */
package com.pritevo.anycam.activity.message;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

/**
 * 全屏显示一张本地图片（extra "url" 为文件路径），点击关闭
 */
public class ImageShower extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(image);

		String path = getIntent().getStringExtra("url");
		if (path != null) {
			// 按屏幕大小缩小解码，避免大图占满内存
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass only fills in outWidth and outHeight and allocates no bitmap.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int sample = 1;
			// Doubles the sample size while half of the currently sampled image is still at least
			// as large as the screen in either direction. For a 4000x3000 image on a 1080x1920
			// screen, 2000 is at least 1080, so sample becomes 2. At sample 2, 1000 is less than
			// 1080 and 750 is less than 1920, so the loop stops and the image decodes at
			// 2000x1500.
			while (opts.outWidth / (sample * 2) >= dm.widthPixels || opts.outHeight / (sample * 2) >= dm.heightPixels) {
				sample *= 2;
			}
			// The flag must be cleared, or the second decodeFile call would again return only the
			// bounds.
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			image.setImageBitmap(BitmapFactory.decodeFile(path, opts));
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the activity is the only way this screen handles input.
				finish();
			}
		});
	}
}
