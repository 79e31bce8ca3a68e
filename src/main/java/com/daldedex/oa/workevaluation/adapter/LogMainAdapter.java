/*
 * Binds Workeva records to rows that show docResultDt followed by the document name, with each
 * record kept in its row's tag.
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

public class LogMainAdapter extends BaseAdapter{
	LayoutInflater inflater =null;
	private List<Workeva> list;
	public LogMainAdapter(Context context,List<Workeva> data) {
		inflater =LayoutInflater.from(context);
		list =data==null ?new ArrayList<Workeva>(): data;
	}
	
	/**
	 * On null, the held list (the one previously passed in) is cleared in place. A non-null list
	 * replaces it and triggers a redraw.
	 */
	public void setNewDataList(List<Workeva> data){
		if(data==null){
			list.clear();
		}else{
			list=data;
			notifyDataSetChanged();
		}
		
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Each row shows its date label (blank under a row of the same date) and the name; its
		// tag holds the Workeva that LogMainActivity.onItemClick reads.
		convertView=inflater.inflate(R.layout.workeva_result_list_item, null);
		Workeva wo=list.get(position);
		((TextView)convertView.findViewById(R.id.workeva_title)).setText(wo.docResultDt+" "+wo.getDocName());
		// Click handlers read the row's Workeva back from this tag, because getItem returns null.
		convertView.setTag(wo);
		return convertView;
	}
}
