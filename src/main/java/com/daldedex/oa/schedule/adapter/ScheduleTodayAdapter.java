/*
 * Lists schedule entries and reuses rows through a ViewHolder. Each row shows the work
 * description, a finish mark chosen by the finish state, and a time text built from the start and
 * end times. dateType (day, week or month) decides whether that time text shows and how wide it
 * is. setNewDatas replaces both the data and dateType before a redraw.
 */
package com.daldedex.oa.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.schedule.entity.Schedule;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.List;

public class ScheduleTodayAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<Schedule> datas;
	private Context context;
	//0 day 1 week 2 month
	private int dateType = 0;

	public ScheduleTodayAdapter(Context context, List<Schedule> allData,
			int dateType) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.datas = allData;
		this.dateType = dateType;
	}

	public List<Schedule> getOldDatas() {
		return datas;
	}

	/**
	 * A null list clears the current one in place, so getOldDatas then returns an empty list.
	 */
	public void setNewDatas(List<Schedule> allData, int dateType) {
		if (allData == null) {
			datas.clear();
		} else {
			datas = allData;
		}
		this.dateType = dateType;
		this.notifyDataSetChanged();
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
		ViewHolder holder;
		// A row is inflated only when there is no view to recycle; otherwise the holder stored in
		// its tag is reused, so every field below must be set again on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.schedule_list_item, null);
			holder = new ViewHolder();
			holder.subject = (TextView) convertView.findViewById(R.id.schedule_workdescr);
			holder.date = (TextView) convertView.findViewById(R.id.schedule_date);
			holder.itemRel = (RelativeLayout)convertView.findViewById(R.id.schedule_item_rel);
			holder.finishMark = (ImageView)convertView.findViewById(R.id.schedule_finish);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Schedule sc = datas.get(position);
		holder.subject.setText(sc.getWorkDescr());
		holder.tag = sc;
		String finish = sc.getFinishState();
		// A finish state of "2" shows the finished mark and "1" the partial mark; anything else
		// clears the image so that a recycled row does not keep an old mark.
		if(finish.equals("2")){
			holder.finishMark.setImageResource(R.drawable.sc_finish);
		}else if(finish.equals("1")){
			holder.finishMark.setImageResource(R.drawable.sc_part_finish);
		}else{
			holder.finishMark.setImageDrawable(null);
		}
		
		String startStr = "";
		String endStr = "";
		
		String dateStr = "";
		
		if(sc.getStartTime() != null && !sc.getStartTime().equals("")){
			startStr = sc.getStartTime();
		}
		
		if(sc.getEndTime() != null && !sc.getEndTime().equals("")){
			endStr = sc.getEndTime();
		}
		
		// With both times, the schedule_data_between string is formatted with start and end; with
		// only one, that one is shown alone; with neither, the text is empty.
		if(!startStr.equals("") && !endStr.equals("")){
			//两个都有
			dateStr = inflater.getContext().getResources().getString(R.string.schedule_data_between,startStr,endStr);
		}else if(!startStr.equals("")){
			//只有开始
			dateStr = startStr;
		}else if(!endStr.equals("")){
			//只有结束
			dateStr = endStr;
		}else{
			//两个都没有
			dateStr = "";
		}
		holder.date.setText(dateStr);
		// Day view (0) hides the time, week view (1) shows it 50dp wide, and month view (2) shows
		// it 120dp wide. Any other value leaves the visibility and width the recycled row already
		// had.
		switch (dateType) {
		case 0:
			holder.date.setVisibility(View.GONE);
			break;
		case 1:
			holder.date.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.date.getLayoutParams();
			params.width = UIHelper.dip2px(context, 50);
			holder.date.setLayoutParams(params);
			break;
		case 2:
			holder.date.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)holder.date.getLayoutParams();
			params1.width = UIHelper.dip2px(context, 120);
			holder.date.setLayoutParams(params1);
			break;
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	public class ViewHolder {
		public TextView subject;
		public TextView date;
		public RelativeLayout itemRel;
		public ImageView finishMark;
		/**
		 * Holds the row's Schedule and is set on every bind.
		 */
		public Serializable tag;
	}

}
