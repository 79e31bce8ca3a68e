/*
 * Serializable record of one file: number, name, size, empNm and upLoadTime, all held as strings.
 */
package com.daldedex.oa.resource.entity;

import java.io.Serializable;

public class FileData implements Serializable {
	/**
	 *文件信息
	 */
	private static final long serialVersionUID = -7506167499552219688L;
	private String dataNo;
	private String dataFileName;
	/**
	 * Kept as a string; FileListAdapter passes it to FileUtil.FormetFileSize for display.
	 */
	private String dataSize;
	private String empNm;
	private String upLoadTime;
	public String getDataNo() {
		return dataNo;
	}
	public void setDataNo(String dataNo) {
		this.dataNo = dataNo;
	}
	public String getDataFileName() {
		return dataFileName;
	}
	public void setDataFileName(String dataFileName) {
		this.dataFileName = dataFileName;
	}
	public String getDataSize() {
		return dataSize;
	}
	public void setDataSize(String dataSize) {
		this.dataSize = dataSize;
	}
	public String getEmpNm() {
		return empNm;
	}
	public void setEmpNm(String empNm) {
		this.empNm = empNm;
	}
	public String getUpLoadTime() {
		return upLoadTime;
	}
	public void setUpLoadTime(String upLoadTime) {
		this.upLoadTime = upLoadTime;
	}

}
