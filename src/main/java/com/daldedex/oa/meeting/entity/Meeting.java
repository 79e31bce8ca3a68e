/*
 * Holds one meeting's fields as strings: number, topic, summary text, times, place, contact,
 * participants, reviewer and minutes. It is Serializable, so a whole Meeting can be passed between
 * activities as an Intent extra. Three setters turn a null or the literal text "null" into a
 * default value, while the other setters store what they are given.
 */
package com.daldedex.oa.meeting.entity;

import java.io.Serializable;

/**
 * The ui classes read it back with getSerializableExtra under the key "bean".
 */
public class Meeting implements Serializable
{
	private String meetingNo;// 会议No

	private String motif;// 会议主题

	private String text;// 会议文本(摘要)

	private String startTime;// 会议起始时间

	private String endTime;// 会议结束时间

	private String place;// 会议地点

	private String contactMan;// 联系人

	private String contactManNo;// 联系人No

	/**
	 * Read as a comma-separated list: the attendees screen splits it on commas.
	 */
	private String particMan;// 参加人员

	private String particManNo;// 参加人No
	
    private String ParticManType;// 参加人Type
	
	private String examineMan;// 纪要审查人

	private String summary; // 会议纪要文本

	public String getMeetingNo()
	{
		return meetingNo;
	}

	public void setMeetingNo(String meetingNo)
	{
		this.meetingNo = meetingNo;
	}

	/**
	 * Returns the same field as getMotif below; the summary list calls this one.
	 */
	public String getMotift()
	{
		return motif;
	}

	public void setMotif(String motif)
	{
		this.motif = motif;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * Null, or "null" in any letter case, becomes the placeholder "暂无内容", so getText returns null
	 * only if this setter was never called.
	 */
	public void setText(String text)
	{
		this.text = text == null || text.equalsIgnoreCase("null") ? "暂无内容"
				: text;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}

	public String getPlace()
	{
		return place;
	}

	public void setPlace(String place)
	{
		this.place = place;
	}

	public String getContactMan()
	{
		return contactMan;
	}

	/**
	 * Null, or "null" in any letter case, becomes an empty string.
	 */
	public void setContactMan(String contactMan)
	{
		this.contactMan = contactMan == null
				|| contactMan.equalsIgnoreCase("null") ? "" : contactMan;
	}

	public String getParticMan()
	{
		return particMan;
	}

	public void setParticMan(String particMan)
	{
		this.particMan = particMan;
	}

	public String getExamineMan()
	{
		return examineMan;
	}

	public void setExamineMan(String examineMan)
	{
		this.examineMan = examineMan;
	}

	public String getSummary()
	{
		return summary;
	}

	/**
	 * Null, or "null" in any letter case, becomes the placeholder "暂无纪要".
	 */
	public void setSummary(String summary)
	{
		this.summary = summary == null || summary.equalsIgnoreCase("null") ? "暂无纪要"
				: summary;
	}

	public String getMotif()
	{
		return motif;
	}

	public String getContactManNo()
	{
		return contactManNo;
	}

	public void setContactManNo(String contactManNo)
	{
		this.contactManNo = contactManNo;
	}

	public String getParticManType()
	{
		return ParticManType;
	}

	public void setParticManType(String particManType)
	{
		ParticManType = particManType;
	}

	public String getParticManNo()
	{
		return particManNo;
	}

	public void setParticManNo(String particManNo)
	{
		this.particManNo = particManNo;
	}
}
