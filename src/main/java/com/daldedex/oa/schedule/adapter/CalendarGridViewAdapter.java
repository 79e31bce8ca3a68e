/*
 * Feeds a calendar GridView with a month grid of 42 day cells, six rows of seven starting on
 * Monday. The constructor, setNewValue and setNewCal rebuild the date list from a start Calendar,
 * first moving it to the Monday on or before the first of its month. getView then styles each cell
 * by the selected day or week, by today, by whether the date falls in the shown month, and by
 * whether the schedule list holds entries for that date. Every cell gets the same height, the
 * given grid height divided by the row count, through one shared LayoutParams.
 */
package com.daldedex.oa.schedule.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.base.util.DateTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.schedule.entity.ScheduleOfWeek;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarGridViewAdapter extends BaseAdapter {

	private Activity activity;
	private Resources resources;
	private ArrayList<Date> titles;

	/**
	 * getDates changes this object in place, so after a rebuild it points 42 days past the first
	 * cell; when a Calendar is passed in, the caller's own object is the one that changes.
	 */
	private Calendar calStartDate = Calendar.getInstance();// 当前显示的日历
	private Calendar calSelected = Calendar.getInstance();// 选择的日历
	private Calendar calToday = Calendar.getInstance();// 今日
	/**
	 * The shown month as a 0-based Calendar.MONTH value, set in UpdateStartDateForMonth; it greys
	 * out leading and trailing days and gates setSelectedDate.
	 */
	private int iMonthViewCurrentMonth = 0;// 当前视图月
	private int hight = 0;// 当前gridview高度

	private int row = 0;

	private AbsListView.LayoutParams param;

	private List<ScheduleOfWeek> datas = null;

	/**
	 * Pixel height of each cell, hight divided by row, plus 2dp when set in the constructor;
	 * getItemRow returns it.
	 */
	private int h;

	private LayoutInflater mInflater;

	/**
	 * Chooses the selection highlight in getView: DAY_MODE marks a single day, WEEK_MODE marks the
	 * whole row of the selected week, and MONTH_MODE marks nothing.
	 */
	public int showMode = DAY_MODE;
	public static final int DAY_MODE = 0x00;
	public static final int WEEK_MODE = 0x01;
	public static final int MONTH_MODE = 0x02;

	// 日历变量
	private Calendar calCalendar;

	public CalendarGridViewAdapter(Activity hostActivity) {
		activity = hostActivity;
		resources = activity.getResources();
	}

	public CalendarGridViewAdapter(Activity hostActivity, Calendar cal,
			int hights, List<ScheduleOfWeek> list) {
		calStartDate = cal == null ? Calendar.getInstance() : cal;
		activity = hostActivity;
		resources = activity.getResources();
		// getDates must run before getRow, because the row count comes from titles.size().
		titles = getDates();
		hight = hights;
		datas = list == null ? new ArrayList<ScheduleOfWeek>() : list;
		mInflater = LayoutInflater.from(hostActivity);
		row = getRow();
		// With 42 dates row is 6, so a hight of 600px gives each cell 100px plus 2dp.
		h = hight / row + UIHelper.dip2px(mInflater.getContext(), 2);
		calCalendar = Calendar.getInstance();
		param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h);
	}

	// //////////////////////////////////////////////////////
	// Function:setSelectedDate
	//
	// 功能描述: 设置选择某一天（仅限当前视图月）
	//
	// 参数说明: selectedDate
	// ///////////////////////////////////////////////////
	public void setSelectedDate(Calendar cal) {
		// Only the month number is compared, not the year; a date outside the shown month is
		// ignored without a redraw.
		if (iMonthViewCurrentMonth == cal.get(Calendar.MONTH)) {
			calSelected = cal;
			this.notifyDataSetChanged();
		}
	}

	// / //////////////////////////////////////////////////////
	// Function:UpdateStartDateForMonth
	//
	// 功能描述: 设置月视图显示
	//
	// ///////////////////////////////////////////////////
	private void UpdateStartDateForMonth() {
		calStartDate.set(Calendar.DATE, 1); // 设置成当月第一天
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);// 得到当前日历显示的月
		// 星期一是2 星期天是1 填充剩余天数
		int iDay = 0;
		// iStartDay is fixed at Monday here, so only the first branch below sets the offset.
		int iFirstDayOfWeek = Calendar.MONDAY;
		int iStartDay = iFirstDayOfWeek;

		if (iStartDay == Calendar.MONDAY) {
			// DAY_OF_WEEK minus 2 gives the number of days to step back. A month starting on
			// Wednesday (4) steps back 2 days, and a Sunday (1) gives -1, which becomes 6.
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0)
				iDay = 6;
		}
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	// //////////////////////////////////////////////////////
	// Function:getDates
	//
	// 功能描述: 取得月视图显示的42天日期
	//
	//
	// 返回说明: 日期列表
	// ///////////////////////////////////////////////////
	private ArrayList<Date> getDates() {
		UpdateStartDateForMonth();
		ArrayList<Date> alArrayList = new ArrayList<Date>();
		// 42 days cover any month (up to 31 days plus up to 6 leading days) in six full weeks.
		// Each getTime() call returns a new Date, so the list keeps distinct values while
		// calStartDate moves on.
		for (int i = 1; i <= 42; i++) {
			alArrayList.add(calStartDate.getTime());
			calStartDate.add(Calendar.DAY_OF_MONTH, 1);
		}
		return alArrayList;
	}

	// 改变月
	public void setNewValue(Activity hostActivity, Calendar cal, int hights,
			List<ScheduleOfWeek> list) {
		calStartDate = cal;
		activity = hostActivity;
		resources = activity.getResources();
		titles = getDates();
		hight = hights;
		datas = list == null ? new ArrayList<ScheduleOfWeek>() : list;
		mInflater = LayoutInflater.from(hostActivity);
		row = getRow();
		// Unlike the constructor, this does not add 2dp to the cell height.
		h = hight / row;
		calCalendar = Calendar.getInstance();
		param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h);
		this.notifyDataSetChanged();
	}

	// 改变数据
	public void setNewData(Calendar cal, List<ScheduleOfWeek> list) {
		// A null list clears the schedule data and keeps the dates.
		if (list == null) {
			datas = new ArrayList<ScheduleOfWeek>();
		} else {
			datas = list;
		}
		this.notifyDataSetChanged();
	}

	public void setNewCal(Calendar cal) {
		// Rebuilds the 42 dates but keeps the old cell height and layout params, which still fit
		// as long as the row count stays 6.
		calStartDate = cal;
		titles = getDates();
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return titles.size();
	}

	public Object getItem(int position) {
		return titles.get(position);
	}

	private int getRow() {
		// 42 / 7 is 6 with no remainder; any remainder would add one partial row.
		int rows = getCount() / 7;
		int remainder = getCount() % 7;
		if (remainder != 0)
			rows++;
		return rows;
	}

	public int getItemRow() {
		return h;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 取某天月视图
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call, so the underline, background and marker set below
		// never carry over from a recycled view.
		convertView = mInflater.inflate(R.layout.sc_title_week_item, null);
		TextView iconsText = (TextView) convertView
				.findViewById(R.id.sc_item_context);
		TextView cont = (TextView) convertView
				.findViewById(R.id.sc_item_cont);
		convertView.setLayoutParams(param);
		Date myDate = (Date) getItem(position);
		calCalendar.setTime(myDate);
		int iMonth = calCalendar.get(Calendar.MONTH);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); it picks the week-edge background and
		// the weekend colour below.
		int iDay = calCalendar.get(Calendar.DAY_OF_WEEK);
		convertView.setBackgroundColor(resources.getColor(R.color.main_bg));
		if (showMode == DAY_MODE) {
			if (equalsDate(calSelected.getTime(), myDate)) {
				convertView.setBackgroundDrawable(resources
						.getDrawable(R.drawable.select_bg));
			}
		} else if (showMode == WEEK_MODE) {
			if (equalsWeek(calSelected.getTime(), myDate)) {
				// Rows start on Monday, so Monday (2) gets the left-edge background, Sunday (1)
				// the right edge, and every other day the middle piece.
				switch (iDay) {
				case 1:
					convertView.setBackgroundDrawable(resources
							.getDrawable(R.drawable.select_week_bg_right));
					break;

				case 2:
					convertView.setBackgroundDrawable(resources
							.getDrawable(R.drawable.select_week_bg_left));
					break;

				default:
					convertView.setBackgroundDrawable(resources
							.getDrawable(R.drawable.select_week_bg_center));
					break;
				}
			}
		}

		// 今日加下划线
		if (equalsDate(calToday.getTime(), myDate)) {
			// setFlags replaces all the paint's flags with the underline flag alone.
			iconsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		// 设置字体颜色

		if (iMonth == iMonthViewCurrentMonth) {
			// Saturday (7) and Sunday (1) share the same red; other days of the shown month use
			// the normal text colour.
			if (iDay == 7) {
				iconsText.setTextColor(resources
						.getColor(R.color.sc_red_for_zm));
			} else if (iDay == 1) {
				iconsText.setTextColor(resources
						.getColor(R.color.sc_red_for_zm));
			} else {
				iconsText.setTextColor(resources.getColor(R.color.Text));
			}
			
			String temp = StringUtils.getFormatDateTime(myDate, "yyyy-MM-dd");
			// This calls the private getCount(String), not the adapter's getCount(). A non-zero
			// number of schedule entries for this yyyy-MM-dd date makes the marker view visible.
			int c = getCount(temp);
			if (c != 0) {
				cont.setVisibility(View.VISIBLE);
			}
		} else {
			iconsText.setTextColor(resources.getColor(R.color.noMonth));
		}
		// 设置日期
		int day = myDate.getDate();
		iconsText.setText(String.valueOf(day));
		// Cell ids start at 500, so the cell at position 10 gets id 510, and the cell's tag holds
		// its Date.
		iconsText.setId(position + 500);
		convertView.setTag(myDate);
		return convertView;
	}

	/**
	 * Compares year, month and day through the Date getters, so the time of day makes no
	 * difference.
	 */
	private Boolean equalsDate(Date date1, Date date2) {
		if (date1.getYear() == date2.getYear()
				&& date1.getMonth() == date2.getMonth()
				&& date1.getDate() == date2.getDate()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Both dates go through DateTools.getWeek as yyyy-MM-dd strings, and for each date that falls
	 * on a Sunday the week number is lowered by one before the numbers are compared.
	 */
	private Boolean equalsWeek(Date dateWeek, Date date) {
		int selWeek = DateTools.getWeek(StringUtils.getFormatDateTime(dateWeek,
				"yyyy-MM-dd"));

		int week = DateTools.getWeek(StringUtils.getFormatDateTime(date,
				"yyyy-MM-dd"));

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int day = c.get(Calendar.DAY_OF_WEEK);
		if (day == 1) {
			week = week - 1;
		}

		c.setTime(dateWeek);
		int selday = c.get(Calendar.DAY_OF_WEEK);
		if (selday == 1) {
			selWeek = selWeek - 1;
		}

		if (week == selWeek) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Finds the ScheduleOfWeek whose week name equals the date string; when several match, the
	 * last one wins. A lone entry with id -1 counts as zero, so that date shows no marker.
	 */
	private int getCount(String data) {
		int counts = 0;
		for (ScheduleOfWeek sow : datas) {
			if (sow.getWeekNm().equals(data)) {
				counts = sow.getList().size();
				if (counts == 1) {
					if (sow.getList().get(0).getId().equals("-1")) {
						counts = 0;
					}
				}
			}
		}
		return counts;
	}
}
