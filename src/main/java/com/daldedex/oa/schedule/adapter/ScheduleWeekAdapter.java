/*
 * Lists a week's schedule entries and recycles rows through WeekHolder. Each row shows the work
 * description, a finish mark from the finish state, and a summary area that appears only when the
 * entry's otherContext text is not empty.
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

import com.daldedex.oa.schedule.entity.Schedule;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.List;

public class ScheduleWeekAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<Schedule> datas;
	private Context context;

	public ScheduleWeekAdapter(Context context, List<Schedule> allData) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.datas = allData;
	}

	public List<Schedule> getOldDatas() {
		return datas;
	}

	/**
	 * A null list clears the current one in place rather than replacing it.
	 */
	public void setNewDatas(List<Schedule> allData) {
		if (allData == null) {
			datas.clear();
		} else {
			datas = allData;
		}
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
		WeekHolder holder;
		// A row is inflated only when there is none to recycle; otherwise the holder in its tag is
		// reused, so each field is set again below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.schedule_list_week_item,
					null);
			holder = new WeekHolder();
			holder.context = (TextView) convertView
					.findViewById(R.id.sc_item_context);
			holder.sumup = (TextView) convertView
					.findViewById(R.id.sc_item_sumup);
			holder.sumupRel = (RelativeLayout) convertView
					.findViewById(R.id.sc_item_sumup_rel);
			holder.finishMark = (ImageView)convertView.findViewById(R.id.schedule_finish);
			convertView.setTag(holder);
		} else {
			holder = (WeekHolder) convertView.getTag();
		}
		Schedule sc = datas.get(position);
		holder.context.setText(sc.getWorkDescr());
		holder.tag = sc;
		//标注完成或者部分
		String finish = sc.getFinishState();
		// A finish state of "2" means finished and "1" partly finished; any other value clears the
		// image so that a recycled row drops its old mark.
		if(finish.equals("2")){
			holder.finishMark.setImageResource(R.drawable.sc_finish);
		}else if(finish.equals("1")){
			holder.finishMark.setImageResource(R.drawable.sc_part_finish);
		}else{
			holder.finishMark.setImageDrawable(null);
		}
		// Comparing with an empty string is only an emptiness check. Both branches set visibility
		// because a recycled row may still be in the other state.
		if(sc.otherContext.equalsIgnoreCase("")){
			holder.sumupRel.setVisibility(View.GONE);
		}else{
			holder.sumupRel.setVisibility(View.VISIBLE);
			holder.sumup.setText(sc.otherContext);		
		}
		return convertView;
	}

	/**
	 * Caches the week row's child views and holds the row's Schedule.
	 */
	public class WeekHolder {
		public TextView context;
		public TextView sumup;
		public RelativeLayout sumupRel;
		public ImageView finishMark;
		public Serializable tag;
	}

}
