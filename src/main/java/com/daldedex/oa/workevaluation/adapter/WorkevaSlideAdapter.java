/*
 * Backs a slide menu of SlideItem rows in which one position, currPos, is marked with a visible
 * tick. setposition moves the mark and redraws the list. Each row stores its item and position as
 * keyed tags. Data can be swapped with setNewDatas, and getOldDatas returns the live list.
 */
package com.daldedex.oa.workevaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldedex.oa.workevaluation.entity.SlideItem;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class WorkevaSlideAdapter extends BaseAdapter{
	
	LayoutInflater inflater=null;
//	标记当前的选中项
	private int currPos=0;
	
	private List<SlideItem> datas;
	public WorkevaSlideAdapter(Context context,List<SlideItem> allData){
		// A null list becomes an empty one. Otherwise the caller's list is used by reference.
		List<SlideItem> temp=allData==null?new ArrayList<SlideItem>():allData;
		inflater=LayoutInflater.from(context);
		datas=temp;
	}
	
	/**
	 * Returns the adapter's own list, so changes made through it affect what is shown.
	 */
	public List<SlideItem> getOldDatas(){
		return datas;
	}
	
	public void setNewDatas(List<SlideItem> allData){
		// Null clears the list the adapter holds, which may be a list the caller still owns.
		if (allData==null) {
			datas.clear();
		}else {
			datas=allData;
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

	/**
	 * 标记当前选择项
	 * @param position，与list.item的position相同
	 */
	public void setposition(int position){
		// The position is not range-checked. A value outside 0 to getCount()-1 leaves no row
		// ticked.
		this.currPos=position;
		notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView=inflater.inflate(R.layout.slide_menu_item, null);
		SlideItem imp=datas.get(position);
		TextView bContent=(TextView)convertView.findViewById(R.id.label_name);
		ImageView cBox=(ImageView)convertView.findViewById(R.id.lable_is_sel);
		// Because every row is inflated anew, both branches are needed only for clarity.
		// Non-selected rows get GONE explicitly.
		if (currPos==position) {
			cBox.setVisibility(View.VISIBLE);
		}else {
			cBox.setVisibility(View.GONE);
		}
		bContent.setText(imp.getItemDisplayVlue());
		convertView.setTag(R.id.data_object,imp);
		convertView.setTag(R.id.data_pos, position);
		return convertView;
	}

}
