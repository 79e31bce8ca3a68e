/*
 * Feeds a spinner from a list of two-character codes, turning each code into a readable title
 * through getTitleByPostion. The row's tag keeps the raw code, not the title. The shown title is
 * built from the code's second character, the period, followed by its first character, plan or
 * summary.
 */
package com.daldedex.oa.workevaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class WorkevaDropDownAdapter extends BaseAdapter{
	
	LayoutInflater inflater=null;
	
	private List<String> value;
	/**
	 * A null list becomes an empty one, so getCount never sees null.
	 */
	public WorkevaDropDownAdapter(Context context,List<String> values){
		inflater=LayoutInflater.from(context);
		value=values==null?new ArrayList<String>():values;
	}

	@Override
	public int getCount() {
		return value.size();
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
		String type=getTitleByPostion(position);
		TextView wtText=(TextView)convertView.findViewById(R.id.spinner_item);
		wtText.setText(type);
		// The tag is the raw code string, so listeners get the code rather than the displayed
		// title.
		convertView.setTag(value.get(position));
		return convertView;
	}
	/**
	 * 传入一个新的对象，更换对象中的内容显示
	 * @param values
	 */
	public void setNewList(List<String> values){
		if (values==null) {
			value.clear();
		}else {
			//更换数据源
			value=values;
		}
		//通知视图刷新
		notifyDataSetChanged();
	}
	/**
	 * 根据下拉菜单返回的值生成页面的标题
	 * @param postion
	 * @return
	 */
	private String getTitleByPostion(int postion){
		// For example, "A0" gives 日计划 and "B3" gives 季度总结, while "C9" falls through both switches
		// and returns an empty string.
		String title="";
		String temp=value.get(postion);
		char[] temps=temp.toCharArray();
		// Each code needs at least two characters, or indexing temps throws
		// ArrayIndexOutOfBoundsException.
		switch (temps[1]) {
		case '0':
			title="日";
			break;
		case '1':
			title="周";
			break;
		case '2':
			title="月";
			break;
		case '3':
			title="季度";
			break;
		case '4':
			title="年度";
			break;

		default:
			break;
		}
		// Runs after the period switch so the plan or summary word is appended as a suffix.
		switch (temps[0]) {
		case 'A':
			title=title+"计划";
			break;
		case 'B':
			title=title+"总结";
			break;

		default:
			break;
		}
		return title;
	}

}
