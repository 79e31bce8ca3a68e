/*
 * Shows a List of SmsSite entries in list order, each row giving the site name and a review state.
 * A row's position is used directly as the list index. setNewDatas replaces the list, or empties
 * the current one on null, before telling the view to redraw. Each row's SmsSite is stored as its
 * view tag.
 */
package com.daldedex.oa.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.config.entity.SmsSite;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class SmsSiteAdapter extends BaseAdapter {
	
	private List<SmsSite> ssList;
	LayoutInflater inflater = null;
	
	public SmsSiteAdapter(Context context, List<SmsSite> aList) {
		inflater = LayoutInflater.from(context);
		// Null input becomes an empty list, so getCount returns 0.
		ssList = (aList == null) ? new ArrayList<SmsSite>() : aList;
	}
	
	public void setNewDatas(List<SmsSite> aList) {
		if (aList == null) {
			ssList.clear();
		} else {
			ssList = aList;
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return ssList.size();
	}
	@Override
	public Object getItem(int arg0) {
		return null;
	}
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		View view = inflater.inflate(R.layout.ini_sendsite_list_item, null);
		
		SmsSite ss = ssList.get(position);
		TextView secionText = (TextView) view.findViewById(R.id.sendsite_name);
		TextView stateText = (TextView) view.findViewById(R.id.sendsite_state);
		secionText.setText(ss.getSmsName());
		// Status "1" shows 已审核 (reviewed); any other value shows 未审核 (not reviewed).
		stateText.setText(ss.getStatus().equals("1") ? "已审核" : "未审核");
		view.setTag(ss);
		return view;
	}
}
