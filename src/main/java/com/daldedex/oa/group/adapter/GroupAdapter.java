/*
 * Shows each group's name and an unread-count badge in a list, reusing row views through a
 * ViewHolder stored as the view tag.
 */
package com.daldedex.oa.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.group.entity.Group;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
	private List<Group> datas;
	LayoutInflater inflater = null;

	public GroupAdapter(Context context, List<Group> allData) {
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount never sees null.
		datas = allData == null ? new ArrayList<Group>() : allData;
	}

	public List<Group> getOldDatas() {
		return this.datas;
	}

	/**
	 * A null argument empties the current list in place instead of replacing it, so a list
	 * obtained earlier from getOldDatas is cleared too.
	 */
	public void setNewDatas(List<Group> allData) {
		if (allData == null) {
			datas.clear();
		} else {
			this.datas = allData;
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return this.datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {
		TextView title;
		TextView num;
		View frame;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_list_item, null);
			holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.group_title);
			holder.num = (TextView) convertView.findViewById(R.id.group_num);
			holder.frame = convertView.findViewById(R.id.group_frame);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Group group = datas.get(position);
		holder.title.setText(group.getBlNm());
		String numStr = group.getUnReadCount();
		if (StringUtils.isEmpty(numStr) || numStr.equals("null")
				|| numStr.equals("0")) {
			holder.frame.setVisibility(View.GONE);
		} else {
			holder.frame.setVisibility(View.VISIBLE);
			holder.num.setText(numStr);
			// Counts of three digits or more show as "99": "150" shows "99", while "42" stays as
			// it is.
			if (numStr.length() > 2) {
				holder.num.setText("99");
			}
			// Groups whose getIfRemind is "true" get the gray badge background; getIfRemind must
			// not return null here.
			if (group.getIfRemind().equalsIgnoreCase("true")) {
				holder.frame.setBackgroundResource(R.drawable.gray);
			}
		}
		return convertView;
	}
}
