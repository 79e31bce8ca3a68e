/*
 * Lists meeting items by name, reading each MeetingItem's taskName field into one row and tagging
 * the row with its item. A null list becomes empty. setNewDatas clears the current list in place
 * for null and otherwise replaces it, then refreshes the list.
 */
package com.daldedex.oa.meeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.meeting.entity.MeetingItem;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议事项主页面的Adapter
 */
public class MeetingItemAdapter extends BaseAdapter {

	/** 数据源，用于显示的 */
	private List<MeetingItem> datas = null;
	
	/** 用于绘制 */
	LayoutInflater inflater = null;
	
	public MeetingItemAdapter(Context context, List<MeetingItem> allData) {
		inflater =  LayoutInflater.from(context);
		datas = (allData == null) ? new ArrayList<MeetingItem>() : allData;
	}
	
	/**
	 * 这个方法返回适配器中的数据源
	 * */
	public List<MeetingItem> getOldDatas() {
		return this.datas;
	}
	
	/**
	 * 当发现数据需要更新的时候，调用这个方法
	 * 
	 * @param allData  新的数据源
	 */
	public void setNewDatas(List<MeetingItem> allData) {
		if (allData == null) {
			datas.clear();
		} else {
			datas = allData;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {				
		return datas.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		MeetingItem item = datas.get(position);
		
		View view = inflater.inflate(R.layout.meeting_item_item, null);
		TextView tvName = (TextView) view.findViewById(R.id.taskname);
		tvName.setText(item.taskName); 
		// The item is attached to the row so that a list click handler can recover it from the
		// view, since getItem always returns null.
		view.setTag(item);	

		return view;
	}	
}
