/*
 * Serializable record of one message in a topic: its number, text, sender name and number, send
 * time and parent message number. The conversation adapter compares sendManName with the signed-in
 * user's name to choose a layout. It also reads the topicInfoNo of the last message through
 * getTopNo.
 */
package com.daldedex.oa.topic.entity;

import java.io.Serializable;

public class TopicInfo implements Serializable {
	private static final long serialVersionUID = -6902197210757339650L;
	private String topicInfoNo;
	private String topicInfoText;
	private String sendTime;
	private String sendManName;
	private String sendManNo;
	private String parentInfoNo;

	// 用于在界面上显示的时间格式
	public String sendTime4UI;

	public String getTopicInfoNo() {
		return topicInfoNo;
	}

	public void setTopicInfoNo(String topicInfoNo) {
		this.topicInfoNo = topicInfoNo;
	}

	public String getTopicInfoText() {
		return topicInfoText;
	}

	public void setTopicInfoText(String topicInfoText) {
		this.topicInfoText = topicInfoText;
	}

	public String getSendManNo() {
		return sendManNo;
	}

	public void setSendManNo(String sendManNo) {
		this.sendManNo = sendManNo;
	}

	public String getSendManName() {
		return sendManName;
	}

	public void setSendManName(String sendManName) {
		this.sendManName = sendManName;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getParentInfoNo() {
		return parentInfoNo;
	}

	public void setParentInfoNo(String parentInfoNo) {
		this.parentInfoNo = parentInfoNo;
	}
}
