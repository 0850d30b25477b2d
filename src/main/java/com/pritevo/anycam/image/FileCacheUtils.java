/*
 * Writes bitmaps as JPEG files under a fixed external storage folder, one file per key, and
 * deletes them by key.
 */
package com.pritevo.anycam.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件缓存，存在 SD 卡 /jaldezo/cache/ 下，文件名即 key
 */
public class FileCacheUtils {

	private final File mCacheDir;

	public FileCacheUtils(Context context) {
		mCacheDir = new File(Environment.getExternalStorageDirectory() + "/jaldezo/cache/");
	}

	public void addBitmapToFile(String key, Bitmap bitmap) {
		// Nothing is written when external storage is not mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		// Runs on every call, and does nothing when the folder already exists.
		mCacheDir.mkdirs();
		FileOutputStream fOut = null;
		try {
			// The key becomes the file name, so it must be a valid single name, and saving the
			// same key again replaces the file.
			fOut = new FileOutputStream(new File(mCacheDir, key));
			// Quality 100 is the lightest JPEG compression.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void removeFromSDCard(String key) {
		// A key that has no file leaves nothing to delete, so nothing changes.
		new File(mCacheDir, key).delete();
	}
}
