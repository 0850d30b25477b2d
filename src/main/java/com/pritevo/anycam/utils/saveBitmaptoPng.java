/*
 * Builds per-user folders on external storage and writes bitmaps there as PNG, naming files with
 * the device name and a second-precision local timestamp. All three public methods check that
 * storage is mounted and create folders with mkdirs. save and getName also show a toast when
 * storage is missing.
 */
package com.pritevo.anycam.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.pritevo.anycam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 截图与录像的保存位置（本地文件页面从这里读取）：
 * 截图 /jaldezo/用户名/snapshot/设备名_yyyyMMddHHmmss.png
 * 录像 /jaldezo/用户名/record/设备名_yyyyMMddHHmmss（调用者加后缀）
 * 报警图片 /jaldezo/testalarm/用户名/gid/文件名
 */
public class saveBitmaptoPng {

	private static String getSnapshotDir(String user) {
		// user becomes a folder name, so it must not contain path separators.
		return Environment.getExternalStorageDirectory() + "/jaldezo/" + user + "/snapshot/";
	}

	private static String getRecordDir(String user) {
		return Environment.getExternalStorageDirectory() + "/jaldezo/" + user + "/record/";
	}

	/**
	 * 保存截图，没有存储卡时提示
	 */
	public static void save(Context context, Bitmap bitmap, String devName, String user) {
		if (!isMounted(context)) {
			return;
		}
		File dir = new File(getSnapshotDir(user));
		// The mkdirs result is not checked. If the folder cannot be made, opening the file in
		// writePng fails and is only logged.
		dir.mkdirs();
		// A device named "door" gives "door_" plus 14 digits plus ".png". Two saves for the same
		// device within one second produce the same name, so the later one replaces the earlier.
		writePng(new File(dir, devName + "_" + now() + ".png"), bitmap);
	}

	/**
	 * 录像文件名（不含后缀），没有存储卡时返回 ""
	 */
	public static String getName(Context context, String devName, String user) {
		if (!isMounted(context)) {
			return "";
		}
		File dir = new File(getRecordDir(user));
		dir.mkdirs();
		// Returns the whole path, ending in "door_" plus 14 digits, which the caller completes
		// with its own suffix.
		return new File(dir, devName + "_" + now()).getPath();
	}

	/**
	 * 保存报警下载的图片；bitmap 为空时只留下空文件（视为下载失败）
	 */
	public static void savePicFile(Context context, Bitmap bitmap, String fileName, String user, String gid) {
		// Unlike save and getName, this gives the user no toast when storage is missing.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		// gid becomes a subfolder, so each device's alarm pictures stay apart.
		File dir = new File(Environment.getExternalStorageDirectory() + "/jaldezo/testalarm/" + user + "/" + gid);
		dir.mkdirs();
		// fileName is used as given, so a repeated name replaces the earlier file.
		writePng(new File(dir, fileName), bitmap);
	}

	private static boolean isMounted(Context context) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, R.string.insert_Sdcard, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private static String now() {
		// Locale.US keeps the digits ASCII whatever the device language.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	private static void writePng(File file, Bitmap bitmap) {
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
			// save also goes through here, so a null bitmap leaves an empty snapshot file.
			if (bitmap != null) {
				// PNG is lossless, so Android ignores the quality value.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			}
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
}
