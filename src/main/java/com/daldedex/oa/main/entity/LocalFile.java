/*
 * Holds one downloaded file's entry for the local file list: its path, display name, sender, time,
 * formatted size and a selection flag. LocalFileListActivity fills these fields from each file on
 * disk, sorts by sendMan and later deletes the entries whose isSel is set.
 */
package com.daldedex.oa.main.entity;

import com.daldedex.oa.base.util.FileUtil;

import java.io.Serializable;

public class LocalFile implements Serializable {

	private static final long serialVersionUID = 1L;
	private String InfoNo;// 信息编号
	private String path;// 文件存储路径
	private String fileName;// 文件名称
	private String sendMan;// 发送人名字
	private String sendTime;// 发送时间
	private String fileSize;// 文件大小
	/**
	 * Public selection flag that the delete action reads; each new instance starts unselected, so
	 * a rescan clears every selection.
	 */
	public boolean isSel = false;// 是否选中

	/**
	 * 重写equels方法判断是不是同一个对象
	 */
	@Override
	public boolean equals(Object obj) {
		// Entries are equal when their paths match ignoring case, e.g. "/a/B.txt" equals
		// "/A/b.txt"; the argument is cast to LocalFile without a type check.
		return this.path.equalsIgnoreCase(((LocalFile) obj).getPath());
	}

	public String getInfoNo() {
		return InfoNo;
	}

	public void setInfoNo(String infoNo) {
		InfoNo = infoNo;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSendMan() {
		return sendMan;
	}

	public void setSendMan(String sendMan) {
		this.sendMan = sendMan;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		// Stores the text from FileUtil.FormetFileSize rather than the raw value, so the getter
		// does not return the byte count passed in.
		this.fileSize = FileUtil.FormetFileSize(fileSize);
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
