/*
 * Static helpers that sum file sizes in a folder tree and format byte counts.
 */
package com.pritevo.anycam.utils;

import java.io.File;
import java.util.Locale;

/**
 * 缓存目录大小
 */
public class utilforSize {

	/**
	 * 目录（含子目录）下所有文件的字节数
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles is null for a plain file or an unreadable folder, so the method returns length
		// instead, which is 0 for a path that does not exist.
		if (files == null) {
			return file.length();
		}
		for (File f : files) {
			// Recurses into each subfolder and adds plain file lengths directly.
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/**
	 * 字节数显示为 KB、MB 或 GB
	 */
	public static String getFormatSize(double size) {
		double kb = size / 1024;
		// Values below 1 MB stay in KB: 512 gives "0.50KB", 1536 gives "1.50KB", and 1572864 gives
		// "1.50MB".
		if (kb < 1024) {
			return String.format(Locale.US, "%.2fKB", kb);
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return String.format(Locale.US, "%.2fMB", mb);
		}
		return String.format(Locale.US, "%.2fGB", mb / 1024);
	}
}
