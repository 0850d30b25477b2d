/*
 * Works out where the app stores files and whether external storage can be written. initFileValues
 * fills the static path parts from the package name and must run before getProjectPath.
 * getProjectPath builds a package-shaped folder on the mounted card, or falls back to the app's
 * data folder. CheckSDCardAvailable combines the mount state with the free-space test in
 * isSDAvailableSpace.
 */
package com.pritevo.anycam.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.pritevo.anycam.GlnkApplication;

import java.io.File;

/**
 * 数据的管理，包括：application内 获取sdcard是否安装 得到合适的文件存储路径
 */
public class FileManager {

	private static final String TAG = FileManager.class.getSimpleName();
	/** 
	 * 当前程序的data目录的路径:/data/data/包名
	 */
	public static String PROJECT_PATH = "";
	/** 当前相对路径中的文件名 */
	private static String PROJECT_NAME = "";
	/** SD卡根目录下的相对路径 */
	private static String BASE_PATH = "";
	/**<br/> 当前相对路径中的包名，但是其路径分隔符 相当于一般目录中的新目录名称*/
	private static String PROJECT_PATH_PACKAGE = "";
	
	/** 返回当前程序的文件存储路径 */
	public static String getProjectPath() {
		File project = null;
		String sdcardState = android.os.Environment.getExternalStorageState();

		if (!sdcardState.equals(android.os.Environment.MEDIA_MOUNTED)) { // 如果SD卡不存在或无法使用，则使用程序的data目录
			// Only the last folder level is created by mkdir, so this relies on PROJECT_PATH
			// already existing.
			project = new File(PROJECT_PATH, PROJECT_NAME);
			if (!project.exists())
				project.mkdir();
		} else {
			/** 获取SD卡的根目录，根据需要 累加目录，以适应自己做的程序 */
			project = new File(
					android.os.Environment.getExternalStorageDirectory()
							+ BASE_PATH + "/", PROJECT_PATH_PACKAGE);

			// With package "com.pritevo.anycam" the folder is the card root plus BASE_PATH plus
			// "com/pritevo/anycam", and mkdirs creates every missing level.
			project.mkdirs();
		}
		return project.getPath();
	}

	public static final int SDCARD_NO_MOUNTED = -1;// sdcard未挂载
	public static final int SDCARD_NO_SPACE = -2;// sdcard空间不足

	public static final int SDCARD_IS_OK = 1;// sdcard正常，两个条件:被挂上 并且 可用空间>MBs

	/** 检查sdcard是否正常，正常时才会 可以写入文件 */
	public static int CheckSDCardAvailable(int MBs) {
		int ret;
		String status = Environment.getExternalStorageState();
		// Mount state is checked first, so an unmounted card reports -1 without free space ever
		// being measured.
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			ret = SDCARD_NO_MOUNTED;// sdcard未安装
		} else if (!isSDAvailableSpace(MBs)) {
			ret = SDCARD_NO_SPACE;// 可用空间不足
		} else {
			ret = SDCARD_IS_OK;// 可以进行读写操作
		}

		return ret;
	}

	/** 判断 sdcard是否有足够的可用空间以供写操作, MBs单位：兆 */
	public static boolean isSDAvailableSpace(int MBs) {
		boolean ishasSpace = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 获取可用存储空间
			String sdcard = Environment.getExternalStorageDirectory().getPath();
			StatFs statFs = new StatFs(sdcard);
			long blockSize = statFs.getBlockSize();
			long blocks = statFs.getAvailableBlocks();
			// Free bytes are reduced to whole megabytes by integer division. For example, 25600
			// free blocks of 4096 bytes give 104857600 bytes, which becomes 100.
			long availableSpare = (blocks * blockSize) / (1024 * 1024);

			// The test is strict, so 100 free megabytes with MBs of 100 gives false.
			if (availableSpare > MBs) {
				ishasSpace = true;
			}
		}
		return ishasSpace;
	}

	/** 初始化程序中所用到的路径 */
	public static void initFileValues() {
		Context context = GlnkApplication.getApp().getApplicationContext();
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			pinfo.applicationInfo.loadLabel(
					context.getPackageManager()).toString();
			String packageNames = pinfo.packageName;
			PROJECT_NAME = packageNames;
			// Dots become folder separators, so the package name turns into nested directories.
			PROJECT_PATH_PACKAGE = packageNames.replace('.', '/');
			PROJECT_PATH = "/data/data/" + packageNames;

		} catch (PackageManager.NameNotFoundException e) {

			// On failure the path fields keep their previous values.
			e.printStackTrace();
		}
	}
}
