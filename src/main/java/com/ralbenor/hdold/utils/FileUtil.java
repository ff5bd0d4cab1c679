package com.ralbenor.hdold.utils;

import java.io.File;

public class FileUtil {

	/**
	 * Bytes of every file below the folder.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles gives null for a plain file or an unreadable folder, which counts as 0 bytes.
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}

	/**
	 * Deletes what the folder holds and keeps the folder.
	 */
	public static boolean deleteFileDir(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			// Not a folder, or unreadable: nothing is deleted.
			return false;
		}
		boolean deleted = true;
		for (File f : files) {
			if (f.isDirectory()) {
				// Contents go first, since a folder only deletes once empty. Any failure makes the
				// result false but the loop continues.
				deleted &= deleteFileDir(f);
			}
			deleted &= f.delete();
		}
		return deleted;
	}
}
