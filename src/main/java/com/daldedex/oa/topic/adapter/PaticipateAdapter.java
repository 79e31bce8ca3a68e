/*
 * Feeds a list view with one row per Participate, showing the person's name and two counts that
 * are already strings. The adapter keeps the list reference it is given, or a new empty list for
 * null, and setNewDatas swaps or clears that list and asks the view to redraw. Each getView call
 * inflates a new row and tags it with its Participate, so code holding the row can read the item
 * back.
 */
package com.daldedex.oa.topic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.topic.entity.Participate;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class PaticipateAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<Participate> datas;

	public PaticipateAdapter(Context context, List<Participate> allData) {
		inflater = LayoutInflater.from(context);
		datas = allData == null ? new ArrayList<Participate>() : allData;
	}

	public List<Participate> getOldDatas() {
		return datas;
	}

	/**
	 * A null argument clears the held list in place. Because the constructor stores the caller's
	 * list reference, this also empties the caller's list.
	 */
	public void setNewDatas(List<Participate> allData) {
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
		View view = inflater.inflate(R.layout.topic_paticipate_item, null);
		Participate item = datas.get(position);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
		TextView tvSpeach = (TextView) view.findViewById(R.id.tv_speach);
		tvName.setText(item.particManName);
		tvMsg.setText(item.MessageCount);
		tvSpeach.setText(item.speechCount);
		view.setTag(item);
		return view;
	}
}
