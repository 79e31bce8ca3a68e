/*
 * Turns a file path into a view Intent by mapping the file's extension to a MIME type through
 * Android's MimeTypeMap. isCanOpen uses the same lookup.
 */
package com.daldedex.oa.base.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.daldedex.oa.base.MyException;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 按扩展名用手机上的应用打开文件。
 */
public class OpenFileUtil {

	/**
	 * 返回查看该文件的 Intent；扩展名没有对应的类型时返回 null。
	 *
	 * @throws MyException 文件不存在
	 */
	public static Intent openFile(String filePath) throws MyException {
		File file = new File(filePath);
		// A directory is treated the same as a missing file.
		if (!file.exists() || !file.isFile()) {
			throw MyException.io(new FileNotFoundException(filePath));
		}
		String type = getMimeType(file.getName());
		if (type == null) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets the returned intent be started from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}

	/** 按文件名的扩展名判断手机能否打开。 */
	public static boolean isCanOpen(String fileName) {
		return getMimeType(fileName) != null;
	}

	private static String getMimeType(String fileName) {
		if (fileName == null) {
			return null;
		}
		int dot = fileName.lastIndexOf('.');
		// No dot, or a trailing dot as in "report.", means there is no extension and so no type.
		// "Photo.JPG" is lowercased to "jpg" before the lookup.
		if (dot < 0 || dot == fileName.length() - 1) {
			return null;
		}
		String ext = fileName.substring(dot + 1).toLowerCase();
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	}
}
