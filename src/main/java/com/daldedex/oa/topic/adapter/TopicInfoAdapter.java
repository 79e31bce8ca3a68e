/*
 * Shows a conversation of TopicInfo messages, placing the signed-in user's own messages in one
 * bubble layout and everyone else's in another. The constructor reads the current user from the
 * application, so the context must be an Activity whose application is an InfoApplication.
 * Messages are replaced wholesale with setNewDatas or appended with setNewItem and setNewItems.
 * getTopNo reports the number of whichever message is last in the list.
 */
package com.daldedex.oa.topic.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.topic.entity.TopicInfo;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class TopicInfoAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<TopicInfo> datas;
	private InfoApplication ia;

	public TopicInfoAdapter(Context context, List<TopicInfo> allData) {
		inflater = LayoutInflater.from(context);
		datas = allData == null ? new ArrayList<TopicInfo>() : allData;
		Activity at = (Activity) context;
		ia = (InfoApplication) at.getApplication();
	}

	public List<TopicInfo> getOldDatas() {
		return datas;
	}

	public void setNewDatas(List<TopicInfo> allData) {
		if (allData == null)
			datas.clear();
		else
			datas = allData;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns "0" for an empty list. With three items it returns the third item's topicInfoNo, so
	 * after any append it points at the item added last.
	 */
	public String getTopNo() {
		return (datas == null || datas.size() == 0) ? "0" : datas
				.get(datas.size() - 1).getTopicInfoNo();
	}

	/**
	 * Appends to the held list, which may be the caller's own list, then redraws.
	 */
	public void setNewItem(TopicInfo ti) {
		datas.add(ti);
		this.notifyDataSetChanged();
	}

	public void setNewItems(List<TopicInfo> tis) {
		datas.addAll(tis);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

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
		View view = inflater.inflate(R.layout.topic_detail_list_item, null);

		TopicInfo imp = datas.get(position);

		TextView tvFromMan = (TextView) view.findViewById(R.id.msg_from_man);
		TextView tvToMan = (TextView) view.findViewById(R.id.msg_send_by_me);

		TextView tvSendTime = (TextView) view
				.findViewById(R.id.topic_info_send_time);
		RelativeLayout relContent4Me = (RelativeLayout) view
				.findViewById(R.id.topic_info_content_4_me);
		RelativeLayout relContent4Other = (RelativeLayout) view
				.findViewById(R.id.topic_info_content_4_other);

		// Matching is by display name, not by number. A sender whose name equals the signed-in
		// user's gets the "我:" label and the self layout. The other layout is hidden, so only one
		// bubble shows.
		if (ia.getUserName().equals(imp.getSendManName())) {
			tvFromMan.setText("");
			tvToMan.setText("我:");
			TextView tvContext = (TextView) relContent4Me
					.findViewById(R.id.info_text);
			tvContext.setText(imp.getTopicInfoText());
			relContent4Me.setVisibility(View.VISIBLE);
			relContent4Other.setVisibility(View.GONE);
		} else {
			tvFromMan.setText(imp.getSendManName() + ":");
			tvToMan.setText("");
			TextView tvContext = (TextView) relContent4Other
					.findViewById(R.id.info_text);
			tvContext.setText(imp.getTopicInfoText());
			relContent4Other.setVisibility(View.VISIBLE);
			relContent4Me.setVisibility(View.GONE);
		}
		// Shows the preformatted sendTime4UI; the raw sendTime is not used here.
		tvSendTime.setText(imp.sendTime4UI);
		view.setTag(imp);
		return view;
	}
}
