/*
 * Feeds a list view with one row per Topic, showing its name, its starter and a shortened start
 * time. It holds the caller's list, or an empty one for null, which setNewDatas replaces or
 * clears. Each row is freshly inflated and tagged with its Topic.
 */
package com.daldedex.oa.topic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.topic.entity.Topic;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<Topic> datas;

	public TopicAdapter(Context context, List<Topic> allData) {
		inflater = LayoutInflater.from(context);
		datas = allData == null ? new ArrayList<Topic>() : allData;
	}

	public List<Topic> getOldDatas() {
		return datas;
	}

	public void setNewDatas(List<Topic> allData) {
		if (allData == null)
			datas.clear();
		else
			datas = allData;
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
		View view = inflater.inflate(R.layout.topic_list_item, null);
		Topic item = datas.get(position);
		TextView tvTopicName = (TextView) view.findViewById(R.id.topic_object);
		TextView tvManName = (TextView) view.findViewById(R.id.topic_man);
		TextView tvTime = (TextView) view.findViewById(R.id.topic_time);
		tvTopicName.setText(item.getTopicName());

		// The starter arrives as text, and the literal "null" in any letter case marks it as
		// absent. In that case the row keeps the layout's default text.
		if (!"null".equalsIgnoreCase(item.startMan))
			tvManName.setText("发起人:" + item.startMan);
		// Only values longer than six characters are cut. substring(5) drops the first five
		// characters, so an eleven-character value shows its last six.
		if (!"null".equalsIgnoreCase(item.startTime) && item.startTime.length() > 6)
			tvTime.setText(item.startTime.substring(5));
		view.setTag(item);
		return view;
	}
}
