/*
 * Feeds a list of Area items into a list view, one text row per area showing its name. setNewDatas
 * swaps the backing list and redraws. Each row view carries its Area as the tag, since getItem
 * returns null.
 */
package com.daldedex.oa.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.main.bean.Area;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends BaseAdapter {
	LayoutInflater inflater = null;

	public List<Area> datas;

	public AreaAdapter(Context context, List<Area> allData) {
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one so getCount can always call size on it.
		datas = allData == null ? new ArrayList<Area>() : allData;
	}

	public void setNewDatas(List<Area> allData) {
		// On null the current list is cleared in place. The adapter holds the caller's list itself
		// rather than a copy, so this also empties the list that was passed in earlier.
		if (allData == null)
			datas.clear();
		else {
			datas = allData;
		}
		notifyDataSetChanged();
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
		View view = inflater.inflate(R.layout.crm_cust_list_item, null);
		TextView tvText = (TextView) view.findViewById(R.id.crm_cust_name);
		Area area = datas.get(position);
		tvText.setText(area.getAreaName());

		view.setTag(area);
		return view;
	}

}
