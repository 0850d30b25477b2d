/*
 * Fetches files over HTTP onto external storage. saveToFile copies one URL to a per-user JPEG.
 * downloadFileByURL saves a URL into the H5CfgRootPath folder and then passes that file to
 * uncompressZipFile, which unpacks it into the same folder. Both downloads stream through a
 * 1024-byte buffer and close their streams and connection in finally blocks. The unzip step
 * records the archive path in the static DOWNLOAD_FILE_PATH, which every instance shares.
 */
package com.pritevo.anycam.utils;

import android.os.Environment;

import com.pritevo.anycam.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载资源文件
 * 
 * 
 */
public class DownloadFileUtil {

	/**
	 * Set by uncompressZipFile to the path of the archive it was last asked to unpack, before it
	 * checks whether that file exists.
	 */
	public static String DOWNLOAD_FILE_PATH = "";
	final String TAG = DownloadFileUtil.class.getSimpleName(); 
	
	/**
	 * 下载文件到本地
	 * 
	 * @param destUrl
	 */
	public void saveToFile(String destUrl) {
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		HttpURLConnection httpUrl = null;
		URL url = null;
		int BUFFER_SIZE = 1024;
		byte[] buf = new byte[BUFFER_SIZE];
		int size = 0;
		try {
			url = new URL(destUrl);
			httpUrl = (HttpURLConnection) url.openConnection();
			httpUrl.connect();
			bis = new BufferedInputStream(httpUrl.getInputStream());
			// The head folder is not created here. If it is missing the stream cannot open, the
			// IOException is caught below, and nothing is written.
			fos = new FileOutputStream(Environment.getExternalStorageDirectory()
                    .toString() + "/jaldezo/head/"+ Constants.userName+".jpg");
			while ((size = bis.read(buf)) != -1)
				fos.write(buf, 0, size);
			fos.flush();
		} catch (IOException e) {
		} catch (ClassCastException e) {
		} finally {
			try {
				if (fos != null) fos.close();
				if (bis != null) bis.close();
				if (httpUrl != null) httpUrl.disconnect();
			} catch (IOException e) {
			} catch (NullPointerException e) {
			}
		}
	}

	public String downloadFileByURL(String url) {
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		HttpURLConnection httpUrl = null;
		URL destUrl = null;
		int BUFFER_SIZE = 1024;
		byte[] buf = new byte[BUFFER_SIZE];
		int size = 0;

		String filename = url.substring(url.lastIndexOf("/")).trim();
		if (filename == null) {
			return null;
		}

		if (filename.length() < 1) {// did't get a valid fileName

			return null;
		}
		String filePath = Environment.getExternalStorageDirectory().toString() + "/langtao/H5CfgRootPath";

		File desFile = new File(filePath);
		if (!desFile.exists()) {
			desFile.mkdirs();
		}
		try {
			destUrl = new URL(url);
			httpUrl = (HttpURLConnection) destUrl.openConnection();
			httpUrl.connect();
			bis = new BufferedInputStream(httpUrl.getInputStream());
			fos = new FileOutputStream(filePath + File.separator + filename);
			while ((size = bis.read(buf)) != -1)
				fos.write(buf, 0, size);
			fos.flush();
		} catch (IOException e) {
			// Returning here skips the unzip, but the finally block still releases the streams and
			// connection first.
			return null;
		} catch (ClassCastException e) {
		} finally {
			try {
				if (fos != null) fos.close();
				if (bis != null) bis.close();
				if (httpUrl != null) httpUrl.disconnect();
			} catch (IOException e) {
			} catch (NullPointerException e) {
			}
		}
		// 解压文件
		uncompressZipFile(filePath + File.separator + filename);
		// Callers get the extraction folder, not the archive path.
		return filePath;
	}

	/**
	 * 解压Zip文件到指定文件夹
	 * 
	 * @param filePath
	 *            ： zip的文件路径
	 */
	public void uncompressZipFile(String filePath) {
		if (filePath == null) {
			 android.util.Log.d(TAG, "uncompressZipFile file path can not been null ");
			return;
		} else if (filePath.length() < 1) {
			android.util.Log.d(TAG, "uncompressZipFile file illiage file path ");
			return;
		}

		DOWNLOAD_FILE_PATH = filePath;
		String outPutPath = Environment.getExternalStorageDirectory().toString() + "/langtao/H5CfgRootPath";
		File file = new File(filePath);
		// 判断是否为文件
		if (file.isFile()) {
			try {
				ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(filePath));
				try {
					ZipEntry zipEntry = zipInputStream.getNextEntry();
					byte[] buffer = new byte[1024];
					int len;
					while (zipEntry != null) {
						String fileName = zipEntry.getName();
						android.util.Log.d(TAG, "uncompressZipFile " + fileName );
						
						// Comparing canonical paths resolves any ".." parts of the entry name.
						// Appending the separator to the root stops a sibling folder such as
						// "H5CfgRootPath2" from passing as a prefix match.
						File newFile = new File(outPutPath + File.separator + fileName);
						// 跳过会解压到输出目录之外的条目
						if (!newFile.getCanonicalPath().startsWith(
								new File(outPutPath).getCanonicalPath() + File.separator)) {
							zipEntry = zipInputStream.getNextEntry();
							continue;
						}
						if (zipEntry.isDirectory()) {
							newFile.mkdirs();
							zipEntry = zipInputStream.getNextEntry();
							continue;
						}
						// A file may sit in folders that have no directory entry of their own in
						// the archive, so the parent chain is created before the file is opened.
						if (!newFile.exists()) {
							// 获取上一级路径
							final File parentFile = new File(newFile.getParent());
							parentFile.mkdirs();
						}
						FileOutputStream fos = new FileOutputStream(newFile);
						try {
							// read returns -1 at the end of the current entry, so this loop copies
							// exactly one entry before getNextEntry moves on.
							while ((len = zipInputStream.read(buffer)) > 0) {
								fos.write(buffer, 0, len);
							}
						} finally {
							fos.close();
						}
						zipEntry = zipInputStream.getNextEntry();
					}
					zipInputStream.closeEntry();
				} finally {
					zipInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
