/*
 * Measures and clears the app's internal and external cache directories by walking them
 * recursively. Both public methods work on the two directories from cacheDirs. The external one is
 * null when external storage is unavailable, and both walkers treat a null as empty.
 */
package com.alralio.yard.utils;

import java.io.File;
import java.util.Locale;

import android.content.Context;

/**
 * 应用缓存的大小统计和清理，范围是内部缓存目录和外部缓存目录（有的话）。
 */
public class DataCleanManager {

	/**
	 * 缓存目录里所有文件的总大小，换算成可读的文字，例如 "0.0B"、"12.5KB"、"1.2MB"。
	 */
	public static String getTotalCacheSize(Context context) {
		long size = 0;
		for (File dir : cacheDirs(context)) {
			size += getFolderSize(dir);
		}
		return getFormatSize(size);
	}

	/**
	 * 删除缓存目录里的全部内容，目录本身保留。
	 */
	public static void clearAllCache(Context context) {
		for (File dir : cacheDirs(context)) {
			deleteContents(dir);
		}
	}

	private static File[] cacheDirs(Context context) {
		return new File[] { context.getCacheDir(), context.getExternalCacheDir() };
	}

	private static long getFolderSize(File file) {
		// A missing path counts as 0, so a null external cache adds nothing to the total.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for an unreadable directory or on an I/O error; such a directory
		// counts as 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// Children are emptied first because File.delete fails on a non-empty directory; a
				// failed deletion is not reported.
				deleteContents(child);
			}
			child.delete();
		}
	}

	/**
	 * 字节数换算成 B/KB/MB/GB，保留一位小数。
	 */
	private static String getFormatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB" };
		double value = size;
		int unit = 0;
		// For 1,300,000 bytes, two divisions give about 1.24, printed as 1.2MB; sizes of 1024 GB
		// or more stay in GB because the loop stops at the last unit.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Locale.US keeps a dot as the decimal separator whatever the device locale is.
		return String.format(Locale.US, "%.1f", value) + units[unit];
	}
}
