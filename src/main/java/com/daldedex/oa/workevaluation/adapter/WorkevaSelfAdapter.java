/*
 * Lists one year as a fixed tree of 17 rows: a year row, then each quarter followed by its three
 * months. iniDatas builds these rows from two flag arrays. getView picks a year, quarter or month
 * layout by course type 4, 3 or 2, and shows plan and summary marks from the flags. Each row
 * carries its item and position as keyed tags.
 */
package com.daldedex.oa.workevaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldedex.oa.workevaluation.entity.WorkevaCourseType;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class WorkevaSelfAdapter extends BaseAdapter{
	
	private List<WorkevaCourseType> datas=null;
	
	private LayoutInflater inflater=null;

	/**
	 * Both arrays need at least 17 entries, since iniDatas reads indexes 0 to 16 with no length
	 * check.
	 */
	public WorkevaSelfAdapter(Context ctx,int year,boolean[] planlist,boolean[] summerylist) {
		inflater=LayoutInflater.from(ctx);
		iniDatas(year, planlist, summerylist);
	}
	
	/**
	 * planlist 和 summerylist 依次对应年度、每个季度及其下的三个月份，
	 * true表示该周期下有计划或者总结，
	 * false表示没有
	 * 
	 * @param year
	 * @param planlist
	 * @param summerylist
	 */
	private void iniDatas(int year,boolean[] planlist,boolean[] summerylist){
		// The list is rebuilt from scratch on each call, so earlier rows never survive a refresh.
		if (datas==null) {
			datas=new ArrayList<WorkevaCourseType>();
		}else {
			datas.clear();
		}
		// index walks both arrays in display order. It is 0 for the year, 1 for Q1, 2 to 4 for its
		// months, 5 for Q2, and so on up to 16 for December.
		int index=0;
		WorkevaCourseType item=new WorkevaCourseType();
		item.setCourseType(4);
		// For the year row the date holds the year itself. Quarter rows hold 1 to 4, and month
		// rows hold 1 to 12.
		item.setDate(year);
		item.setShowName(year+"年");
		item.setHavePlan(planlist[index]);
		item.setHaveSummery(summerylist[index]);
		datas.add(item);
		index++;
		for (int i = 1; i <= 4; i++) {//季度循环
			item=new WorkevaCourseType();
			item.setCourseType(3);
			item.setDate(i);
			item.setShowName("第"+i+"季度");
			item.setHavePlan(planlist[index]);
			item.setHaveSummery(summerylist[index]);
			index++;
			datas.add(item);
			// Covers months (i-1)*3+1 to (i-1)*3+3. For example, i=2 gives j=4, 5 and 6, the
			// months of the second quarter.
			for (int j = (i-1)*3+1; j < (i-1)*3+4 ; j++) {
				item=new WorkevaCourseType();
				item.setCourseType(2);
				item.setDate(j);
				item.setShowName(j+"月");
				item.setHavePlan(planlist[index]);
				item.setHaveSummery(summerylist[index]);
				index++;
				datas.add(item);
			}
		}
		
	}
	
	/**
	 * 更新 item 中的计划和总结标志信息
	 * @param year
	 * @param planlist
	 * @param summerylist
	 */
	public void setNewDatas(int year,boolean[] planlist,boolean[] summerylist){
		// Replaces every row, not only the flags, so the year can change too.
		iniDatas(year, planlist, summerylist);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WorkevaCourseType imp=datas.get(position);
		// Only types 2, 3 and 4 are ever built by iniDatas, so the default branch is not reached
		// for these rows.
		switch (imp.getCourseType()) {
		case 2:
			convertView=inflater.inflate(R.layout.workeva_self_month_item, null);
			break;
		case 3:
			convertView=inflater.inflate(R.layout.workeva_self_season_item, null);
			break;
		case 4:
			convertView=inflater.inflate(R.layout.workeva_self_year_item, null);
			break;

		default:
			break;
		}
		TextView bContent=(TextView)convertView.findViewById(R.id.blog_object);
		bContent.setText(imp.getShowName());
		ImageView planmark=(ImageView)convertView.findViewById(R.id.plan_mark);
		ImageView sumeerymark=(ImageView)convertView.findViewById(R.id.summery_mark);
		// GONE rather than INVISIBLE means a missing mark takes up no space.
		planmark.setVisibility(imp.isHavePlan()?View.VISIBLE:View.GONE);
		sumeerymark.setVisibility(imp.isHaveSummery()?View.VISIBLE:View.GONE);
		
		// The keyed tags let listeners get both the item and its position from the view alone.
		convertView.setTag(R.id.data_object,imp);
		convertView.setTag(R.id.data_pos, position);
		return convertView;
	}

}
