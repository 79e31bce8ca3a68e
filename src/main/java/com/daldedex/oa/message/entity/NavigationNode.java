/*
 * Describes one navigation entry: number, caption, unread count, new flag, online state, two int
 * image values and an item type. Each setter stores its value as given, except the new flag, which
 * is normalized to text.
 */
package com.daldedex.oa.message.entity;

import java.io.Serializable;

public class NavigationNode implements Serializable {
	/**
	 * 导航类
	 */
	private static final long serialVersionUID = -719960027344774054L;
	private String NodeNo;
	private String NodeCaption;
	/**
	 * The unread count is kept as text exactly as supplied, with no numeric check.
	 */
	private String UnreadNum;
	private String IfNew;
	private String OnlineState;
	private int ImageSn;
	private int ImageRedSn;
	private String ItemType;

	public void SetNodeNo(String aNo) {
		this.NodeNo = aNo;
	}

	public String GetNodeNO() {
		return this.NodeNo;
	}

	public void SetNodeCaption(String aCaption) {
		this.NodeCaption = aCaption;
	}

	public String GetNodeCaption() {
		return this.NodeCaption;
	}

	/**
	 * Maps "1" to "true" and "0" to "false", ignoring case, and stores any other text unchanged.
	 * The argument must not be null, because equalsIgnoreCase is called on it.
	 */
	public void SetNodeNewState(String aNewState) {
		if (aNewState.equalsIgnoreCase("1"))
			IfNew = "true";
		else if (aNewState.equalsIgnoreCase("0"))
			IfNew = "false";
		else
			IfNew = aNewState;
	}

	public String GetNodeNewState() {
		return this.IfNew;
	}

	public void SetNodeUnReadNum(String aNum) {
		this.UnreadNum = aNum;
	}

	public String GetNodeUnReadNum() {
		return this.UnreadNum;
	}

	public void SetNodeOnlineState(String aOnlineState) {
		OnlineState = aOnlineState;
	}

	public String GetNodeOnlineState() {
		return OnlineState;
	}

	public void SetNodeImageSn(int aSn) {
		ImageSn = aSn;
	}

	public int GetNodeImageSn() {
		return ImageSn;
	}

	public void SetNodeRedImageSn(int aSn) {
		ImageRedSn = aSn;
	}

	public int GetNodeRedImageSn() {
		return ImageRedSn;
	}

	public void SetItemType(String type) {
		ItemType = type;
	}

	public String GetItemType() {
		return ItemType;
	}
}
