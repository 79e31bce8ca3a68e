/*
 * Holds one attachment of a message: its record and attachment numbers, name, size, sender, send
 * time and a prebuilt request URL. It also has public fields for download progress and display
 * text that other code updates directly. Instances are Serializable, so lists of them can travel
 * in Intent extras, as AccessoryActivity does.
 */
package com.daldedex.oa.message.entity;

import android.annotation.SuppressLint;

import com.daldedex.oa.base.util.StringUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat")
public class Adjunct implements Serializable {
	/**
	 * 文件列表实体类（消息细文件类）
	 */
	private static final long serialVersionUID = 3803387205385982496L;

	private String infoNo;

	private String attachNo;

	private String attachName;

	private String fileSize;

	private String sendMan = "";

	private String sendTime = "";

	/**
	 * Read and written through getHttpTools and setHttpTools; AccessoryActivity stores a download
	 * request URL string here.
	 */
	private String ht;

	/**
	 * Selection flag, false until setSel is called.
	 */
	private boolean isSel = false;

	public boolean isSel() {
		return isSel;
	}

	public void setSel(boolean isSel) {
		this.isSel = isSel;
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

	/**
	 * Expects text in the form yyyy-MM-dd HH:mm:ss and keeps only the date, reformatted as
	 * yy-MM-dd by StringUtils.getFormatDateTime. A value that fails to parse has its stack trace
	 * printed and is stored unchanged. The empty string stays empty.
	 */
	public void setSendTime(String sendTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		if (!"".equalsIgnoreCase(sendTime)) {
			try {
				sendTime = StringUtils.getFormatDateTime(sdf.parse(sendTime),
						"yy-MM-dd");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else
			sendTime = "";

		this.sendTime = sendTime;
	}

	public String getHttpTools() {
		return ht;
	}

	public void setHttpTools(String ht) {
		this.ht = ht;
	}

	public String getInfoNo() {
		return infoNo;
	}

	public void setInfoNo(String infoNo) {
		this.infoNo = infoNo;
	}

	public String getAttachNo() {
		return attachNo;
	}

	public void setAttachNo(String attachNo) {
		this.attachNo = attachNo;
	}

	public String getAttachName() {
		return attachName;
	}

	public void setAttachName(String attachName) {
		this.attachName = attachName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	// 文件下载路径
	public String path = null;

	// 下载文件的大小
	public int downloadSize = 0;
	// 文件的总大小
	public int fileAllSize = 0;

	public int downState = 0;
	
	public String tvShowStr = "";
}
