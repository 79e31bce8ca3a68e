/*
 * Queries MediaStore for image file paths sorted newest-added first and reads only the first row.
 */
package com.daldedex.oa.base.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * 图片工具。
 */
public class ImageUtils {

	/**
	 * 取系统相册中最新加入的图片路径；相册为空或查询不到时返回 null。
	 */
	public static String getLatestImage(Context ctx) {
		String path = null;
		String[] columns = { MediaStore.Images.Media.DATA };
		Cursor cur = ctx.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cur != null) {
			if (cur.moveToFirst()) {
				path = cur.getString(cur
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			// The cursor is closed whether or not a row was found.
			cur.close();
		}
		return path;
	}
}
