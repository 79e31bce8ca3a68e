/*
 * Backs a list of Workeva records, showing each one's doc name in the result row layout with the
 * record stored as the row's tag. getItem returns null and ids are always 0, so listeners read the
 * record from the tag.
 */
package com.daldedex.oa.workevaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.workevaluation.entity.Workeva;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class WorkevaAdapter extends BaseAdapter{
	
	LayoutInflater inflater=null;
	
	private List<Workeva> list;
	public WorkevaAdapter(Context context,List<Workeva> data){
		inflater=LayoutInflater.from(context);
		list=data==null?new ArrayList<Workeva>():data;
	}
	
	/**
	 * Null clears the current list in place. Any other list replaces it by reference, without
	 * copying.
	 */
	public void setNewDataList(List<Workeva> data){
		if (data==null) {
			list.clear();
		}else {
			list=data;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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
		// A fresh row is inflated on every call, and convertView is never reused.
		convertView=inflater.inflate(R.layout.workeva_result_list_item, null);
		Workeva wo=list.get(position);
		TextView wotText=(TextView)convertView.findViewById(R.id.workeva_title);
		wotText.setText(wo.getDocName());
		convertView.setTag(wo);
		return convertView;
	}

}
