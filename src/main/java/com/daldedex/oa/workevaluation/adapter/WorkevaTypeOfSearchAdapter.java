/*
 * Feeds a search spinner whose first row is 全部 with code 5, followed by the we_types entries.
 * setNewLable changes the label text shown on every row and the position to highlight in yellow.
 * That position is kept as a string and parsed on each getView. Each row's tag holds its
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

public class WorkevaTypeOfSearchAdapter extends BaseAdapter{
	
	LayoutInflater inflater=null;
	private String typeStr;
	private List<WorkevaType> list;
	/**
	 * An empty string means no row is highlighted. Any other value must be an integer string, or
	 * parseInt throws NumberFormatException.
	 */
	private String colorItemPosition="";
	public WorkevaTypeOfSearchAdapter(Context context,String type){
		inflater=LayoutInflater.from(context);
		typeStr=type;
		String[] types=context.getResources().getStringArray(R.array.we_types);
		list=new ArrayList<WorkevaType>();
		WorkevaType wt=new WorkevaType();
		wt.setWtCode(5);
		wt.setWtName("全部");
		list.add(wt);
		// Codes count down from types.length to 1. With four types, positions 1 to 4 get codes 4,
		// 3, 2 and 1.
		for (int i = 0,j=types.length; i < types.length; i++,j--) {
			wt=new WorkevaType();
			wt.setWtCode(j);
			wt.setWtName(types[i]);
			list.add(wt);
		}
	}
	
	/**
	 * 设置标签文字及需要高亮显示的项的位置
	 */
	public void setNewLable(String lbl,String position){
		typeStr=lbl;
		colorItemPosition=position;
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
		// -1 never equals a list position, so no row is highlighted while colorItemPosition is
		// empty.
		int pos = -1;
		if (!colorItemPosition.equals("")) {
			pos = Integer.parseInt(colorItemPosition);
		}
		convertView=inflater.inflate(R.layout.spinner_item, null);
		WorkevaType wt=list.get(position);
		TextView wtText=(TextView)convertView.findViewById(R.id.spinner_item);
		TextView wtlText=(TextView)convertView.findViewById(R.id.spinner_txt);
		// No reset branch is needed, because each row is freshly inflated with the layout's
		// default colour.
		if (pos == position) {// 筛选中被选中的item项变为黄色
			wtText.setTextColor(inflater.getContext().getResources().getColor(R.color.yellow));
			wtlText.setTextColor(inflater.getContext().getResources().getColor(R.color.yellow));
		}
		wtText.setText(wt.getWtName());
		// The second text view shows the shared label on every row, not a per-item value.
		wtlText.setText(typeStr);
		convertView.setTag(wt);
		return convertView;
	}

}
