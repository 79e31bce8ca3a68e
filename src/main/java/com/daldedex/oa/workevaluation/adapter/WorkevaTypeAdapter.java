/*
 * Builds spinner entries from one of two string-array resources, chosen by isSchedule. Each entry
 * is named by appending typeStr to the resource text. Codes run in reverse of array order. The
 * list is fixed at construction, as no method replaces it, and each row's tag holds its
 * WorkevaType.
 */
package com.daldedex.oa.workevaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.workevaluation.entity.WorkevaType;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class WorkevaTypeAdapter extends BaseAdapter{
	
	LayoutInflater inflater=null;
	private String[] types;
	private List<WorkevaType> list;
	public WorkevaTypeAdapter(Context context,String typeStr,boolean isSchedule){
		inflater=LayoutInflater.from(context);
		// 日程安排使用的类型
		if (isSchedule) {
			types=context.getResources().getStringArray(R.array.we_schedule_types);
		} else {
			// 其他情况使用的类型
			types=context.getResources().getStringArray(R.array.we_types);
		}
		list=new ArrayList<WorkevaType>();
		// i walks forward while j walks backward. With three entries, the codes are 2, 1 and 0 for
		// positions 0, 1 and 2.
		for (int i = 0,j=types.length-1; i < types.length; i++,j--) {
			WorkevaType wt=new WorkevaType();
			wt.setWtCode(j);
			// typeStr is appended to every name. For example, a resource entry plus typeStr forms
			// the full label.
			wt.setWtName(types[i]+typeStr);
			list.add(wt);
		}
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
		convertView=inflater.inflate(R.layout.spinner_item, null);
		WorkevaType wt=list.get(position);
		TextView wtText=(TextView)convertView.findViewById(R.id.spinner_item);
		wtText.setText(wt.getWtName());
		convertView.setTag(wt);
		return convertView;
	}

}
