/*
 * Serializable folder record with identifiers, a display name, an optional file count string and
 * two boolean flags.
 */
package com.daldedex.oa.resource.entity;

import java.io.Serializable;

public class Folder implements Serializable{
	private static final long serialVersionUID = 2945881353908365001L;
	private String AscrpNo;
	/**
	 * FolderListAdapter gives the values "-2" and "-1" their own icons.
	 */
	private String DataFolderNo;
	private String DataFolderName;
	/**
	 * Null means no count is shown; otherwise the adapter appends it in parentheses.
	 */
	private String fileCount;
	private boolean isCY;
	/**
	 * Starts false, and isCY has the field default false as well.
	 */
	private boolean ifUp = false;

	public boolean isCY() {
		return isCY;
	}
	public void setCY(boolean isCY) {
		this.isCY = isCY;
	}
	public String getAscrpNo() {
		return AscrpNo;
	}
	public void setAscrpNo(String ascrpNo) {
		AscrpNo = ascrpNo;
	}
	public String getDataFolderNo() {
		return DataFolderNo;
	}
	public void setDataFolderNo(String dataFolderNo) {
		DataFolderNo = dataFolderNo;
	}
	public String getDataFolderName() {
		return DataFolderName;
	}
	public void setDataFolderName(String dataFolderName) {
		DataFolderName = dataFolderName;
	}
	public boolean isIfUp() {
		return ifUp;
	}
	public void setIfUp(boolean ifUp) {
		this.ifUp = ifUp;
	}
	public String getFileCount() {
		return fileCount;
	}
	public void setFileCount(String fileCount) {
		this.fileCount = fileCount;
	}
	
}
