/*
 * Serializable topic record with a number, a name, a type, the starter's number and a participant
 * number list held as one string. startMan and startTime are public fields that the topic list
 * adapter reads directly. That adapter treats the text "null" in them as absent.
 */
package com.daldedex.oa.topic.entity;

import java.io.Serializable;

public class Topic implements Serializable {
	private static final long serialVersionUID = 2268508552995956544L;
	private String topicNo;
	private String topicName;
	private String startManNo;

	public String getTopicNo() {
		return topicNo;
	}

	public void setTopicNo(String topicNo) {
		this.topicNo = topicNo;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getStartManNo() {
		return startManNo;
	}

	public void setStartManNo(String startManNo) {
		this.startManNo = startManNo;
	}

	public String getParticNoList() {
		return particNoList;
	}

	public void setParticNoList(String particNoList) {
		this.particNoList = particNoList;
	}

	private String particNoList;

	/**
	 * Starter display name, shown by the list adapter after a prefix.
	 */
	public String startMan;

	public String startTime;

	public String getTopicTypeNo() {
		return topicTypeNo;
	}

	public void setTopicTypeNo(String topicTypeNo) {
		this.topicTypeNo = topicTypeNo;
	}

	private String topicTypeNo;

}
