/*
 * Binds a list of HeadLine records to list rows: each row shows the record's title, kind label and
 * registration time. Each row also carries its record as the view tag, so a click handler can read
 * it back. New data is swapped in with setDatas, which refreshes the list.
 */
package com.daldedex.oa.headline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.headline.entity.HeadLine;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class HeadlineAdapter extends BaseAdapter {

	private List<HeadLine> datas;

	LayoutInflater inflater = null;

	public HeadlineAdapter(Context ctx, List<HeadLine> allData) {
		inflater = LayoutInflater.from(ctx);
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		this.datas = allData == null ? new ArrayList<HeadLine>() : allData;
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

	public void setDatas(List<HeadLine> datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.headline_item, null);
		HeadLine headline = this.datas.get(position);
		TextView title = (TextView) view.findViewById(R.id.headline_title);
		title.setText(headline.context);
		TextView type = (TextView) view.findViewById(R.id.headline_type);
		type.setText(headline.blkindNm);
		TextView time = (TextView) view.findViewById(R.id.headline_time);
		time.setText(headline.regdt);
		// The item click listener in HeadlineActivity casts this tag back to HeadLine to choose
		// its detail screen.
		view.setTag(headline);
		return view;
	}
}
