/*
 * Holds one speech in a meeting: its number, the speaker's number and name, the content and the
 * time, all as strings.
 */
package com.daldedex.oa.meeting.entity;

/***
 * 会议发言实体
 *
 */
public class MeetingSpeak
{
     /**
      * The speech adapter reports the last item's value as its newest number, with "0" for an
      * empty list.
      */
     private String speakNo; 
     
     private String speakerNo;
              
     /**
      * The adapter compares this name with the signed-in user's name to decide which side the
      * speech is drawn on.
      */
     private String speakerNm;

     private String speakContent;

     private String speakTime;

		public String getSpeakNo()
		{
			return speakNo;
		}

		public void setSpeakNo(String speakNo)
		{
			this.speakNo = speakNo;
		}

		public String getSpeakerNo()
		{
			return speakerNo;
		}

		public void setSpeakerNo(String speakerNo)
		{
			this.speakerNo = speakerNo;
		}

		public String getSpeakerNm()
		{
			return speakerNm;
		}

		public void setSpeakerNm(String speakerNm)
		{
			this.speakerNm = speakerNm;
		}

		public String getSpeakContent()
		{
			return speakContent;
		}

		public void setSpeakContent(String speakContent)
		{
			this.speakContent = speakContent;
		}

		public String getSpeakTime()
		{
			return speakTime;
		}

		public void setSpeakTime(String speakTime)
		{
			this.speakTime = speakTime;
		}
}
