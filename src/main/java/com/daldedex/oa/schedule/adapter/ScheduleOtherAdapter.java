/*
 * Lists schedules grouped by date: each row shows the date on the left and, on the right, one
 * child view per Schedule stacked in item_content. setDatas chooses between child rows that show
 * the performing person's name and rows that show only the description. Tapping a child opens
 * ScheduleViewActivity under the checks in its click listener, and the left date column is sized
 * to the height of the stacked children.
 */
package com.daldedex.oa.schedule.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.schedule.entity.Schedule;
import com.daldedex.oa.schedule.entity.ScheduleList;
import com.daldedex.oa.schedule.ui.ScheduleViewActivity;
import com.valbenor.oa.R;

import java.util.List;

public class ScheduleOtherAdapter extends BaseAdapter {
	private List<ScheduleList> datas = null;
	private LayoutInflater inflater = null;
	private Context ctx = null;
	/**
	 * True picks the child layout that includes the performer's name; only setDatas changes it.
	 */
	private boolean isAllMan = true;

	public ScheduleOtherAdapter(Context ctx, List<ScheduleList> datas) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setDatas(List<ScheduleList> datas, boolean isAll) {
		isAllMan = isAll;
		// A null list clears the current one in place, and a non-null list replaces it.
		if (datas == null) {
			this.datas.clear();
		} else {
			this.datas = datas;
		}
		this.notifyDataSetChanged();
	}

	@SuppressLint("InlinedApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleList objs = datas.get(position);
		// 左边日期
		convertView = inflater.inflate(R.layout.schedule_other_item, null);
		TextView txtView = (TextView) convertView
				.findViewById(R.id.item_date_txt);
		// Drops the first five characters, so a yyyy-MM-dd string becomes MM-dd.
		txtView.setText(objs.getDate().substring(5));
		LinearLayout content = (LinearLayout) convertView
				.findViewById(R.id.item_content);

		// 右边数据集合
		List<Schedule> schedules = objs.getSchedules();

		// One LayoutParams, full width, 1dp high and pinned to the bottom (-1 is
		// RelativeLayout.TRUE), is shared by every separator line in this row.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				UIHelper.dip2px(ctx, 1));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		int totalHight = 0;
		boolean isAll = isAllMan;
		if (schedules != null) {
			if (schedules.size() > 0) {
				// 有数据
				for (int i = 0; i < schedules.size(); i++) {
					RelativeLayout itemcontent;
					if(isAll){
						itemcontent = (RelativeLayout) inflater.inflate(
								R.layout.schedule_other_list_child_item, null);
						TextView performman = (TextView) itemcontent.findViewById(R.id.schedule_man_txt);
						performman.setText(schedules.get(i).getPerformManNm());
					}else{
						itemcontent = (RelativeLayout) inflater.inflate(
								R.layout.schedule_other_list_child_item1, null);
					}
					itemcontent.setTag(schedules.get(i));
					TextView tx = (TextView) itemcontent
							.findViewById(R.id.schedule_item_txt);
					itemcontent.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The Schedule comes from the tapped child's tag rather than
									// from the loop index, so each listener opens its own entry.
									Schedule sc = (Schedule) v.getTag();
									// Tapping an entry with id -1, or one whose count is not
									// exactly 1, does nothing.
									if (!sc.getId()
											.equalsIgnoreCase("-1")) {
										if (sc.getCount() == 1) {
											Intent intent = new Intent(ctx,
													ScheduleViewActivity.class);
											intent.putExtra("entity",
													(Schedule) v.getTag());
											ctx.startActivity(intent);
										}
									}
								}
							});
					tx.setText(schedules.get(i).getWorkDescr());
					tx.setTextColor(Color.rgb(0, 0, 0));
					// Every child except the last gets a black 1dp line along its bottom edge.
					if (i < schedules.size() - 1) {
						View tempLine = new View(ctx);
						tempLine.setBackgroundColor(Color.BLACK);
						tempLine.setLayoutParams(rlp);
						itemcontent.addView(tempLine);
					}
					content.addView(itemcontent);
				}
				// Each child counts as 40dp, so three schedules make the date column 120dp tall;
				// with no schedules it stays at 0.
				totalHight = schedules.size() * UIHelper.dip2px(ctx, 40);
			}
		}

		RelativeLayout leftRel = (RelativeLayout) convertView
				.findViewById(R.id.item_date);
		 // The date column is 60dp wide and as tall as totalHight.
		 RelativeLayout.LayoutParams llp = new
		 RelativeLayout.LayoutParams(UIHelper.dip2px(ctx, 60),totalHight);
		 leftRel.setLayoutParams(llp);
		return convertView;
	}

}
