/*
 * Supplies list rows for Backlog items: each row shows the item's title and, when a completion
 * time is present, a second layout that also shows the date part of that time. The adapter keeps
 * the list it is given, or an empty list when given null; setNewDatas swaps or clears it and
 * redraws. getItem and getItemId return placeholders, so the Backlog for a row is reached through
 * the row's tag.
 */
package com.daldedex.oa.care.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.backlog.entity.Backlog;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 代办项适配器
 * @Project com.daldedex.oa
 *
 */
public class CareMainAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<Backlog> datas;

	public CareMainAdapter(Context context,List<Backlog> allData){
		inflater=LayoutInflater.from(context);  //将一个xml文件转成view对象
		datas= allData == null ? new ArrayList<Backlog>() : allData ;
	}
	
	/**
	 * Returns the adapter's own list, not a copy, so edits to it change the rows but only show
	 * after a refresh.
	 */
	public List<Backlog> getOldDatas(){
		return this.datas;
	}

	public void setNewDatas(List<Backlog> allData) {
		if(allData == null){
			// On null the current list is emptied in place, which also empties any list the caller
			// handed in earlier.
			datas.clear();
		}else{
			this.datas= allData;
		}
		this.notifyDataSetChanged(); //更新数据后，记得通知adapter刷新页面，否则视图不会更新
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
		Backlog blg = datas.get(position); //根据位置在集合中得到一个对象
		View view; 
		String cTime = blg.getCompTime();
		
		// An empty string or the text "null", in any letter case, counts as no completion time and
		// picks the layout without a time field.
		if(cTime.equalsIgnoreCase("")||cTime.equalsIgnoreCase("null")){
			view= inflater.inflate(R.layout.care_main_item2, null);
		}else{
			view= inflater.inflate(R.layout.care_main_item, null);
			TextView blgTime =(TextView)view.findViewById(R.id.care_comp_time);
			// 只显示日期部分（空格之前）
			int spaceIndex = cTime.indexOf(" ");
			// Text up to the first space is kept, so a value made of a date and a time shows only
			// the date; a value with no space shows in full.
			String showStr = spaceIndex < 0 ? cTime : cTime.substring(0, spaceIndex);
			blgTime.setText(showStr);
		}
		
		TextView blgText =(TextView)view.findViewById(R.id.care_content);
		blgText.setText(blg.getTitle());
		view.setTag(blg);
		return view;
	}
}
