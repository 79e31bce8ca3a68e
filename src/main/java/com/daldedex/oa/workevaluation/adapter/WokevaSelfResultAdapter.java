/*
 * Backs a list of Workeva records, showing each one's doc name indented by its course type. A
 * course type of "1" gets three leading spaces, "0" gets six, and any other value is shown
 * unchanged. Each row's tag holds its Workeva. getItem returns null, so click handlers must read
 * the record from that tag.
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

public class WokevaSelfResultAdapter extends BaseAdapter{
	
	LayoutInflater inflater=null;
	
	private List<Workeva> list;
	/**
	 * A null list becomes an empty one. Otherwise the caller's list is kept by reference, not
	 * copied.
	 */
	public WokevaSelfResultAdapter(Context context,List<Workeva> data){
		inflater=LayoutInflater.from(context);
		list=data==null?new ArrayList<Workeva>():data;
	}
	
	/**
	 * Null empties the stored list in place, which is the list last passed in.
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
		// convertView is ignored and a new row is inflated on every call.
		convertView=inflater.inflate(R.layout.workeva_result_list_item, null);
		Workeva wo=list.get(position);
		TextView wotText=(TextView)convertView.findViewById(R.id.workeva_title);
		wotText.setText(wo.getDocName());
		// getCourseType must not return null here, since equalsIgnoreCase is called on it.
		if (wo.getCourseType().equalsIgnoreCase("1")) {
			wotText.setText("   "+wo.getDocName());
		}else if(wo.getCourseType().equalsIgnoreCase("0")){
			wotText.setText("      "+wo.getDocName());
		}
		convertView.setTag(wo);
		return convertView;
	}

}
