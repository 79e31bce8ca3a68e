/*
 * Backs a list of meeting speeches, drawing each row as either the current user's message or
 * another speaker's. The constructor reads the user's name from the application object, and
 * getView compares it with each speaker's name to choose the side. Callers can replace the list,
 * append one or more speeches, or read the number of the newest speech with getTopNo to ask the
 * server for later items; each change calls notifyDataSetChanged so the list view redraws.
 */
package com.daldedex.oa.meeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.meeting.entity.MeetingSpeak;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 会议页面发言列表
 * 
 *
 */
public class MeetingSpeakAdapter extends BaseAdapter {

	/**
	 * Never null after construction; when the caller passes a list, the adapter keeps and changes
	 * that same list object rather than a copy.
	 */
	private List<MeetingSpeak> datas;
	LayoutInflater inflater = null;
	private InfoApplication ia;

	public MeetingSpeakAdapter(Context context, List<MeetingSpeak> allData) {
		inflater = LayoutInflater.from(context);
		datas = allData == null ? new ArrayList<MeetingSpeak>() : allData;
		// The context must be an Activity, since its application is cast to InfoApplication; any
		// other Context fails this cast.
		ia=(InfoApplication) ((Activity)context).getApplication();
	}

	public List<MeetingSpeak> getOldDatas() {
		return datas;
	}

	/**
	 * A null argument empties the list currently held, so a caller's list passed in earlier is
	 * cleared too; otherwise the new list replaces it by reference.
	 */
	public void setNewDatas(List<MeetingSpeak> allData) {
		if (allData == null) {
			datas.clear();
		} else {
			datas = allData;
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the speech number of the last item, or "0" when the list is empty; the null check
	 * never fires because the constructor sets a list.
	 */
	public String getTopNo() {
		return datas == null || datas.size() == 0 ? "0" : datas.get(datas
				.size() - 1).getSpeakNo();
	}

	/**
	 * Adds to the end, so the new speech becomes the one getTopNo reports.
	 */
	public void setNewItem(MeetingSpeak ti) {
		datas.add(ti);
		notifyDataSetChanged();
	}

	public void setNewItems(List<MeetingSpeak> tis) {
		datas.addAll(tis);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return datas.size();
	}

	/**
	 * Rows are not reached through getItem; each row carries its MeetingSpeak in the view tag
	 * instead.
	 */
	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		// A new row is inflated on every call and convertView is not reused.
		View view = inflater.inflate(R.layout.meeting_speak_list_item, null);
		MeetingSpeak ms = datas.get(position);
		TextView msgFrom = (TextView) view.findViewById(R.id.msg_from_man);
		TextView msgTo = (TextView) view.findViewById(R.id.msg_send_by_me);
		TextView sendTime = (TextView) view
				.findViewById(R.id.msg_info_send_time);
		RelativeLayout myContent = (RelativeLayout) view
				.findViewById(R.id.meeting_info_content_4_me);
		RelativeLayout otherContent = (RelativeLayout) view
				.findViewById(R.id.meeting_info_content_4_other);
		// Only the matching side is shown: a speech by the signed-in user fills the "me" box and
		// hides the other, and the labels swap so only one of them carries text.
		if (ia.getUserName().equals( ms.getSpeakerNm())) {
			msgFrom.setText("");
			msgTo.setText("我:");
			((TextView) myContent.findViewById(R.id.info_text)).setText(ms
					.getSpeakContent());
			myContent.setVisibility(View.VISIBLE);
			otherContent.setVisibility(View.GONE);
		
		} else {
			msgFrom.setText(ms.getSpeakerNm() + ":");
			msgTo.setText("");
			((TextView) otherContent.findViewById(R.id.info_text)).setText(ms
					.getSpeakContent());
			otherContent.setVisibility(View.VISIBLE);
			myContent.setVisibility(View.GONE);
			
		}
		sendTime.setText(ms.getSpeakTime());
		// Stores the speech on the row so click handlers can read it back from the view.
		view.setTag(ms);
		return view;
	}

}
