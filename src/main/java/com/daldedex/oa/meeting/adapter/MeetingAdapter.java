/*
 * Lists upcoming meetings grouped by week, one row per MeetingDate4Week. getView labels the week
 * relative to today, then adds one day block per MeetingDate. Each day block holds one clickable
 * view per meeting, and a click opens MeetingDetailMainActivity with that meeting and the
 * adapter's type. Separator lines are added between day blocks and between meetings within a day.
 * Setting data follows the same null-clears rule as the other meeting adapters.
 */
package com.daldedex.oa.meeting.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.meeting.entity.Meeting;
import com.daldedex.oa.meeting.entity.MeetingDate;
import com.daldedex.oa.meeting.entity.MeetingDate4Week;
import com.daldedex.oa.meeting.ui.MeetingDetailMainActivity;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议时间list的Adapter
 */
public class MeetingAdapter extends BaseAdapter {

	/** 上下文对象 */
	private Context ctx = null;
	
	/**
	 * The type controls two things: whether start times are shown (only when it is 1), and the
	 * "type" extra passed to the detail screen.
	 */
	private int type = 0;
	
	/** 数据源，用于显示的 */
	private List<MeetingDate4Week> datas = null;
	
	/** 用于绘制 */
	LayoutInflater inflater = null;
	
	public MeetingAdapter(Context context, int type, List<MeetingDate4Week> allData) {
		inflater =  LayoutInflater.from(context);
		datas = (allData == null) ? new ArrayList<MeetingDate4Week>() : allData;
		ctx = context;
		this.type = type;
	}
	
	/**
	 * 这个方法返回适配器中的数据源
	 * */
	public List<MeetingDate4Week> getOldDatas() {
		return this.datas;
	}
	
	/**
	 * 当发现数据需要更新的时候，调用这个方法
	 * 
	 * @param allData  新的数据源
	 */
	public void setNewDatas(List<MeetingDate4Week> allData) {
		// For null, the held list is emptied in place, which may be the list the caller originally
		// passed in; anything else replaces the reference.
		if (allData == null) {
			datas.clear();
		} else {
			datas = allData;
		}
		notifyDataSetChanged();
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
		MeetingDate4Week md4w = datas.get(position);
		
		View view = inflater.inflate(R.layout.meeting_main_item, null);
		LinearLayout llCon = (LinearLayout) view.findViewById(R.id.item_content);
		TextView weekTv = (TextView) view.findViewById(R.id.item_date_txt);		
		// getWeek() is expected to hold "year,week" with two numeric parts. A value without a
		// comma makes temp[1] fail, and a non-numeric part makes parseInt throw.
		String[] temp = md4w.getWeek().split(",");
		//比较是否为本周
		int nowWeeks = StringUtils.getWeekOfYearInt(StringUtils.getToday());
		int meetWeeks = Integer.parseInt(temp[1]);
		boolean sameYear = StringUtils.getYear(StringUtils.getToday()) == Integer.parseInt(temp[0]);
		String target = "";
		// Year and week are compared. The week one ahead of today's in the same year is labeled
		// next week, otherwise the label is e.g. "2014年5周".
		if (sameYear && nowWeeks == meetWeeks) {
			target = "本周";
		} else if (sameYear && nowWeeks == meetWeeks - 1) {
			target = "下周";
		} else {
			target = temp[0] + "年" + temp[1] + "周";
		}
		weekTv.setText(target);
		
		for (int j = 0; j < md4w.getMd4W().size(); j++) {
			
			MeetingDate md = md4w.getMd4W().get(j);
			RelativeLayout dayRel = (RelativeLayout) inflater.inflate(R.layout.meeting_main_item_day, null);
			//显示使用
			TextView week4ItemTv = (TextView) dayRel.findViewById(R.id.item_date_of_week_txt);
			// The day-of-week number from StringUtils is mapped by getWeekStr, which treats 1 as
			// Sunday.
			week4ItemTv.setText(this.getWeekStr(StringUtils.getDayOfWeekInt(md.getDate())));
			TextView dayTv = (TextView) dayRel.findViewById(R.id.item_date_txt);
			dayTv.setText(md.getShowDate());
			LinearLayout llMCon = (LinearLayout) dayRel.findViewById(R.id.item_content_meetings);
			// The separator is added before every day block except the first, so n days get n-1
			// lines.
			if (j != 0) {
				//在list中添加线
				LinearLayout.LayoutParams rlp2 =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);					
				View tempLine2 =  new View(ctx);
				tempLine2.setBackgroundColor(ctx.getResources().getColor(R.color.sc_black_for_zm));
				tempLine2.setLayoutParams(rlp2);
				llCon.addView(tempLine2);
			}
			
			//处理meeting事务
			for (int i = 0; i < md.getMettings().size(); i ++) {
				Meeting mt = md.getMettings().get(i);
				RelativeLayout meetingRel = (RelativeLayout) inflater.inflate(R.layout.meeting_main_item_con, null);
				TextView motif = (TextView) meetingRel.findViewById(R.id.item_meeting_motif);
				motif.setText(mt.getMotift());
				TextView startTime = (TextView) meetingRel.findViewById(R.id.item_meeting_startTime);				
				String[] time = mt.getStartTime().split(" ");
				String showTxt = "";
				// The start time is split at the space, and the time part's first five characters
				// are shown only when the adapter type is 1. For example, a time part of 09:30:00
				// displays as "(09:30)". A time part shorter than five characters would make
				// substring throw.
				if (time.length == 2 && this.type == 1) {
					showTxt = "(" + time[1].substring(0, 5) + ")";
				}		
				startTime.setText(showTxt);
				meetingRel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {						
						//跳转到信息页面
						Intent intent = new Intent(ctx, MeetingDetailMainActivity.class);
						intent.putExtra("bean", (Meeting) v.getTag());
						intent.putExtra("type", type);
						ctx.startActivity(intent);						
					}
				});
				// The tag is set before any click can happen, so the listener above can read the
				// meeting back from v.getTag().
				meetingRel.setTag(mt);
				TextView contactman = (TextView) meetingRel.findViewById(R.id.item_meeting_contactman);
				contactman.setText(mt.getContactMan());
				if (i > 0) {
					//在list中添加线
					LinearLayout.LayoutParams rlp =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);					
					View tempLine =  new View(ctx);
					tempLine.setBackgroundColor(ctx.getResources().getColor(R.color.sc_black_for_zm));
					tempLine.setLayoutParams(rlp);
					llMCon.addView(tempLine);
				}
				llMCon.addView(meetingRel);
			}
			// Each meeting is assumed to be 60dp tall. The 59dp-wide date column and the 1dp
			// vertical line are both sized to that total, e.g. 2 meetings give 120dp. A day with
			// no meetings collapses to height 0.
			int totalHight = UIHelper.dip2px(ctx, 60) * md.getMettings().size();
			LinearLayout leftRel = (LinearLayout) dayRel.findViewById(R.id.item_date_day);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(UIHelper.dip2px(ctx, 59), totalHight);
			leftRel.setLayoutParams(llp);
			View tempLine = dayRel.findViewById(R.id.temp_line);		
			LinearLayout.LayoutParams line = new LinearLayout.LayoutParams(UIHelper.dip2px(ctx, 1), totalHight);
			tempLine.setLayoutParams(line);
			llCon.addView(dayRel);
		}			
		
		return view;
	}
	
	/**
	 * Maps 1..7 to Sunday..Saturday, following the java.util.Calendar DAY_OF_WEEK numbering. Any
	 * other value returns an empty string.
	 */
	private String getWeekStr(int week) {
		String res = "";
		switch ( week ) {
			case 1:
				res = "周日";
				break;
			case 2:
				res = "周一";
				break;
			case 3:
				res = "周二";
				break;
			case 4:
				res = "周三";
				break;
			case 5:
				res = "周四";
				break;
			case 6:
				res = "周五";
				break;
			case 7:
				res = "周六";
				break;
		}
		return res;
	}
}
