/*
 * Describes one local attachment by its path and file name, plus an optional thumbnail bitmap for
 * display. The thumbnail is transient, so after the object passes through serialization it comes
 * back null. Anyone needing it again would have to rebuild it from filePath.
 */
package com.daldedex.oa.message.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 本地附件（图片或文件）：路径、文件名和缩略图。列表放入 Intent 传递，缩略图不参与序列化。
 */
public class ImageAdjunct implements Serializable {

	/**
	 * Fixed serialization version shared by any serialized copy of this class.
	 */
	private static final long serialVersionUID = 1L;

	private String filePath;
	private String fileName;
	private transient Bitmap thumbnail;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
}
