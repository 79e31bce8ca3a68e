/*
 * Static helpers for size labels, reading a whole file into memory, and building file paths. The
 * three path methods share getDir, which picks the app's external folder for a type and falls back
 * to a same-named folder in internal storage. getDir creates the folder when it is missing and
 * returns it with a trailing slash.
 */
package com.daldedex.oa.base.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

/**
 * 文件工具：大小显示、读取文件内容以及应用的附件、拍照、下载目录。
 * 目录都在应用的外部文件目录下（不可用时退回内部文件目录），不存在时自动创建，返回的路径以 "/" 结尾再接文件名。
 */
public class FileUtil {

	/**
	 * 把字节数转成显示文本，例如 "1536" 得到 "1.50KB"；不是数字时原样返回（null 返回 ""）。
	 */
	public static String FormetFileSize(String fileS) {
		long size;
		try {
			// The input is trimmed, so " 2048 " still parses. Null input throws here and goes down
			// the catch path.
			size = Long.parseLong(fileS.trim());
		} catch (Exception e) {
			return fileS == null ? "" : fileS;
		}
		DecimalFormat df = new DecimalFormat("0.00");
		// Uses binary units, so 1048576 gives exactly "1.00MB". Negative sizes stay in this
		// branch, for example "-5B".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		} else {
			return df.format((double) size / 1073741824) + "GB";
		}
	}

	/**
	 * 读出整个文件；读不到时返回空数组。
	 */
	public static byte[] getBytes(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 4 KB chunks until read returns -1 at end of file.
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return new byte[0];
		} finally {
			// Errors from close are ignored so they cannot replace the result being returned.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 拍照图片的保存路径；name 为 "" 时返回目录本身。 */
	public static String getCameraPath(Context ctx, String name) {
		return getDir(ctx, Environment.DIRECTORY_PICTURES) + name;
	}

	/** 附件（下载的文件）的保存路径；name 为 "" 时返回附件目录本身。 */
	public static String getFilePath(Context ctx, String name) {
		return getDir(ctx, "Attachment") + name;
	}

	/** 升级安装包的保存路径。 */
	public static String getPath(Context ctx, String name) {
		return getDir(ctx, Environment.DIRECTORY_DOWNLOADS) + name;
	}

	private static String getDir(Context ctx, String type) {
		File dir = ctx.getExternalFilesDir(type);
		if (dir == null) {
			dir = new File(ctx.getFilesDir(), type);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The trailing slash lets callers append a file name directly.
		return dir.getAbsolutePath() + "/";
	}
}
