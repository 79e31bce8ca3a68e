/*
 * Mutable pair of a label and an optional ResolveInfo. The share list adapter reads the
 * ResolveInfo to choose the row icon and to set the row tag.
 */
package com.daldedex.oa.base.entity;

import android.content.pm.ResolveInfo;

/**
 * 分享方式：显示名称及对应的应用入口；rInfo 为 null 表示发送 OA 消息。
 */
public class ShareTheWay {

	private String wayName;
	private ResolveInfo rInfo;

	public String getWayName() {
		return wayName;
	}

	public void setWayName(String wayName) {
		this.wayName = wayName;
	}

	public ResolveInfo getrInfo() {
		return rInfo;
	}

	public void setrInfo(ResolveInfo rInfo) {
		this.rInfo = rInfo;
	}
}
