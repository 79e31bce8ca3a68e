/*
 * Shows one week of schedule entries in a nine-page ViewPager. Pages 1 to 7 hold the lists for
 * weeksDate[0] to weeksDate[6] and match the monday to sunday buttons; pages 0 and 8 are blank
 * edge pages that move the week and refetch. getWeeks turns targerDate into the seven date strings
 * and fills the header. getDataFromNet queries the server on a worker thread and posts the outcome
 * to mHandler; on the main thread, handlerData groups the rows by day and iniViewPagerContext
 * rebuilds the pages. posIndex is shared by all of these: it is the page shown after a rebuild and
 * the day used when adding an entry.
 */
package com.daldedex.oa.schedule.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.schedule.adapter.ScheduleTodayAdapter;
import com.daldedex.oa.schedule.entity.Schedule;
import com.daldedex.oa.schedule.entity.ScheduleOfWeek;
import com.valbenor.oa.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 
 * 日程 周报表
 * 
 */

public class ScheduleWeekActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener{

	/** 返回按钮 */
	private RelativeLayout returnBtn = null;
	/** 添加按钮 */
	private RelativeLayout addBtn = null;
	/** 周一按钮 */
	private RelativeLayout mondayBtn = null;
	/** 周二按钮 */
	private RelativeLayout tuesdayBtn = null;
	/** 周三按钮 */
	private RelativeLayout wednesdayBtn = null;
	/** 周四按钮按钮 */
	private RelativeLayout thursdayBtn = null;
	/** 周五按钮按钮 */
	private RelativeLayout fridayBtn = null;
	/** 周六按钮 */
	private RelativeLayout saturdayBtn = null;
	/** 周日按钮 */
	private RelativeLayout sundayBtn = null;

	/** 显示当前周范围 */
	private TextView dateBetweenTxt = null;

	/** 错误 reload */
	private RelativeLayout errorRel = null;

	/**
	 * Nine pages in all: index p in 1..7 shows the day weeksDate[p - 1], while 0 and 8 are empty
	 * placeholders that onPageSelected uses as triggers for changing the week.
	 */
	private ViewPager mViewPager;

	/** 当前星期数星期一至星期日 */
	private String[] weeksDate = null;

	/** 目标日期 */
	private String targerDate = null;

	/** PageView 要显示的数据 */
	private List<View> mViews = null;

	/** 当前周的 PageView 数据 */
	private List<ScheduleOfWeek> listData = null;

	/** 消息处理者 */
	private Handler mHandler = null;

	/** 当前上下文数据 */
	private DataSet dataSet = null;

	/** ViewPager 位置Index */
	private int posIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: targerDate must be set before getWeeks reads it, iniView must
		// bind the day buttons before getWeeks writes their labels, and getWeeks must fill
		// weeksDate before the request uses its first and last entries.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_week);
		targerDate = StringUtils.getToday();
		iniView();
		getWeeks(0);
		getDataFromNet();
	}

	@SuppressLint("HandlerLeak")
	private void iniView() {
		returnBtn = (RelativeLayout) findViewById(R.id.sc_week_return_rel);
		addBtn = (RelativeLayout) findViewById(R.id.sc_week_add_rel);
		mondayBtn = (RelativeLayout) findViewById(R.id.monday_btn);
		mondayBtn.setOnClickListener(this);

		tuesdayBtn = (RelativeLayout) findViewById(R.id.tuesday_btn);
		tuesdayBtn.setOnClickListener(this);

		wednesdayBtn = (RelativeLayout) findViewById(R.id.wednesday_btn);
		wednesdayBtn.setOnClickListener(this);

		thursdayBtn = (RelativeLayout) findViewById(R.id.thursday_btn);
		thursdayBtn.setOnClickListener(this);

		fridayBtn = (RelativeLayout) findViewById(R.id.friday_btn);
		fridayBtn.setOnClickListener(this);

		saturdayBtn = (RelativeLayout) findViewById(R.id.saturday_btn);
		saturdayBtn.setOnClickListener(this);

		sundayBtn = (RelativeLayout) findViewById(R.id.sunday_btn);
		sundayBtn.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.sc_week_vp);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		returnBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);

		dateBetweenTxt = (TextView) findViewById(R.id.sc_data_between_text);

		errorRel = (RelativeLayout) findViewById(R.id.sc_week_list_error);
		errorRel.setOnClickListener(this);
		/** 数据处理者 */
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					ctrlView(-1);
					UIHelper.showConnetionErrorTost(ScheduleWeekActivity.this,
							(ExceptionType) msg.obj);
					break;
				// Falls through on purpose: when dataSet is null, handlerData still builds seven
				// empty day groups, so every page shows its empty view instead of failing.
				case 0:// 请求数据为空
				case 1:
					ctrlView(1);
					handlerData();
					iniViewPagerContext();
					break;
				default:
					break;
				}
				// Runs for every message code, so the wait dialog opened in getDataFromNet is
				// always dismissed once the request finishes.
				UIHelper.cancelCustomWaitDialog();
			}
		};

	}

	/***
	 * 从服务器拉取数据
	 */
	private void getDataFromNet() {
		// The pager may still hold the previous week's adapter at this point; iniViewPagerContext
		// applies posIndex again once the new pages exist.
		mViewPager.setCurrentItem(posIndex);
		// The worker reads weeksDate and writes dataSet. It hands the result back only through
		// mHandler, so those fields are read on the UI thread after the message arrives.
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("EmpNos", "");
				// The query covers the shown week from its first day to its last day, both taken
				// from weeksDate.
				param.put("StartDt", weeksDate[0]);
				param.put("EndDt", weeksDate[6]);
				HttpTools httpTools = new HttpTools(
						(InfoApplication) getApplication(), "QueryCalendar",
						param);
				HttpTools.Result result = httpTools
						.getResult(HttpTools.GetResultType.DataSet);
				// Three outcomes: success with a DataSet gives 1, success without one gives 0, and
				// failure gives -1 with the error type attached.
				if (result.isIsSuccess()) {
					dataSet = result.getResultDs();
					if (dataSet != null) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		thread.start();
		// Stays hidden until ctrlView(1) shows it again, or is replaced by the error panel via
		// ctrlView(-1).
		mViewPager.setVisibility(View.GONE);
		UIHelper.showCustomWaitDialog(this, "数据加载中", false, false);
	}

	/***
	 * 初始化ViewPager数据
	 */
	private void iniViewPagerContext() {
		// The loop from -1 to 7 makes nine views, and view i + 1 shows day i. Only the middle
		// seven get a list adapter, so handlerData must already have filled listData with seven
		// entries.
		mViews = new ArrayList<View>();
		for (int i = -1; i < 8; i++) {
			View itemView = getLayoutInflater().inflate(
					R.layout.schedule_week_context_list, null);
			if (i > -1 && i < 7) {
				ListView lv = (ListView) itemView
						.findViewById(R.id.sc_week_context_list);
				RelativeLayout emptyView = (RelativeLayout) itemView
						.findViewById(R.id.sc_week_context_list_empty);
				lv.setAdapter(new ScheduleTodayAdapter(this, listData.get(i)
						.getList(), 0));
				lv.setOnItemClickListener(this);
				// The ListView shows this layout instead of rows whenever the day's list is empty.
				lv.setEmptyView(emptyView);
			}
			mViews.add(itemView);
		}
		// A new adapter is set on every load, so pages built for the previous week are discarded.
		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setCurrentItem(posIndex);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 99 is used for both the add and the edit screens, so either one returning
		// RESULT_OK reloads the current week.
		if (requestCode == 99 && resultCode == RESULT_OK) {
			getDataFromNet();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sc_week_return_rel: {
			finish();
			break;
		}
		case R.id.sc_week_add_rel: {
			Intent intent = new Intent(this, ScheduleAddActivity.class);
			// Before the first adapter exists, posIndex keeps the value from getWeeks, which is
			// today's page when today is in the shown week.
			if (mViewPager.getAdapter() != null) {
				posIndex = mViewPager.getCurrentItem();
			}
			// Page p maps to weeksDate[p - 1]; for example, page 3 passes weeksDate[2], the
			// Wednesday slot.
			intent.putExtra("dataStr", weeksDate[posIndex - 1]);
			startActivityForResult(intent, 99);
			break;
		}
		case R.id.sc_week_list_error:
			getDataFromNet();
			break;
		// Each day button jumps straight to its page (1 for Monday through 7 for Sunday), which
		// then fires onPageSelected to redo the highlighting.
		case R.id.monday_btn:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.tuesday_btn:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.wednesday_btn:
			mViewPager.setCurrentItem(3);
			break;
		case R.id.thursday_btn:
			mViewPager.setCurrentItem(4);
			break;
		case R.id.friday_btn:
			mViewPager.setCurrentItem(5);
			break;
		case R.id.saturday_btn:
			mViewPager.setCurrentItem(6);
			break;
		case R.id.sunday_btn:
			mViewPager.setCurrentItem(7);
			break;
		default:
			break;
		}
	}

	/**
	 * Serves the prebuilt views in mViews. instantiateItem returns the view itself as the page
	 * key, which is why isViewFromObject can compare by identity. saveState returns null, so the
	 * pager keeps no state of its own.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Removes the exact instance stored in mViews, so the same view can be added again when
		 * the page comes back into range.
		 */
		public void destroyItem(View container, int position, Object obj) {
			((ViewPager) container).removeView(mViews.get(position));

		}

		public void finishUpdate(View arg0) {
		}

		public int getCount() {
			return mViews.size();
		}

		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mViews.get(arg1));
			return mViews.get(arg1);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}

	}

	/**
	 * Edge pages 0 and 8 move targerDate by a week and reload; pages 1 to 7 only update which day
	 * button is highlighted.
	 */
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Swiping left off Monday reaches page 0: the date moves back 7 days, and posIndex = 7
			// is set after getWeeks so that the reload opens on Sunday of the earlier week, even
			// if today falls inside it.
			if (arg0 == 0) {
				mViewPager.setCurrentItem(1);
				getWeeks(-7);
				posIndex = 7;
				getDataFromNet();
			} else if (arg0 == 8) {
				mViewPager.setCurrentItem(7);
				getWeeks(7);
				posIndex = 1;
				getDataFromNet();
			} else {
				// Each of the seven blocks checks its own page number, so exactly one button gets
				// the selected yellow and white colours and the other six are reset to black and
				// sc_title_bar_h.
				if (arg0 == 1) {
					TextView tvW = (TextView) mondayBtn
							.findViewById(R.id.sc_week_title_item_w_str);
					tvW.setTextColor(getResources().getColor(R.color.yellow));
					TextView tvD = (TextView) mondayBtn
							.findViewById(R.id.sc_week_title_item_d_str);
					tvD.setTextColor(getResources().getColor(R.color.white));
					mondayBtn.setSelected(true);
				} else {
					TextView tvW = (TextView) mondayBtn
							.findViewById(R.id.sc_week_title_item_w_str);
					tvW.setTextColor(getResources().getColor(R.color.black));
					TextView tvD = (TextView) mondayBtn
							.findViewById(R.id.sc_week_title_item_d_str);
					tvD.setTextColor(getResources().getColor(
							R.color.sc_title_bar_h));
					mondayBtn.setSelected(false);
				}
				if (arg0 == 2) {
					TextView tvW = (TextView) tuesdayBtn
							.findViewById(R.id.sc_week_title_item_w_str);
					tvW.setTextColor(getResources().getColor(R.color.yellow));
					TextView tvD = (TextView) tuesdayBtn
							.findViewById(R.id.sc_week_title_item_d_str);
					tvD.setTextColor(getResources().getColor(R.color.white));
					tuesdayBtn.setSelected(true);
				} else {
					TextView tvW = (TextView) tuesdayBtn
							.findViewById(R.id.sc_week_title_item_w_str);
					tvW.setTextColor(getResources().getColor(R.color.black));
					TextView tvD = (TextView) tuesdayBtn
							.findViewById(R.id.sc_week_title_item_d_str);
					tvD.setTextColor(getResources().getColor(
							R.color.sc_title_bar_h));
					tuesdayBtn.setSelected(false);
				}
				if (arg0 == 3) {
					TextView tvW = (TextView) wednesdayBtn
							.findViewById(R.id.sc_week_title_item_w_str);
					tvW.setTextColor(getResources().getColor(R.color.yellow));
					TextView tvD = (TextView) wednesdayBtn
							.findViewById(R.id.sc_week_title_item_d_str);
					tvD.setTextColor(getResources().getColor(R.color.white));
					wednesdayBtn.setSelected(true);
				} else {
					TextView tvW = (TextView) wednesdayBtn
							.findViewById(R.id.sc_week_title_item_w_str);
					tvW.setTextColor(getResources().getColor(R.color.black));
					TextView tvD = (TextView) wednesdayBtn
							.findViewById(R.id.sc_week_title_item_d_str);
					tvD.setTextColor(getResources().getColor(
							R.color.sc_title_bar_h));
					wednesdayBtn.setSelected(false);
				}
				if (arg0 == 4) {
					TextView tvW = (TextView) thursdayBtn
							.findViewById(R.id.sc_week_title_item_w_str);
					tvW.setTextColor(getResources().getColor(R.color.yellow));
					TextView tvD = (TextView) thursdayBtn
							.findViewById(R.id.sc_week_title_item_d_str);
					tvD.setTextColor(getResources().getColor(R.color.white));
					thursdayBtn.setSelected(true);
				} else {
					TextView tvW = (TextView) thursdayBtn
							.findViewById(R.id.sc_week_title_item_w_str);
					tvW.setTextColor(getResources().getColor(R.color.black));
					TextView tvD = (TextView) thursdayBtn
							.findViewById(R.id.sc_week_title_item_d_str);
					tvD.setTextColor(getResources().getColor(
							R.color.sc_title_bar_h));
					thursdayBtn.setSelected(false);
				}
				if (arg0 == 5) {
					TextView tvW = (TextView) fridayBtn
							.findViewById(R.id.sc_week_title_item_w_str);
					tvW.setTextColor(getResources().getColor(R.color.yellow));
					TextView tvD = (TextView) fridayBtn
							.findViewById(R.id.sc_week_title_item_d_str);
					tvD.setTextColor(getResources().getColor(R.color.white));
					fridayBtn.setSelected(true);
				} else {
					TextView tvW = (TextView) fridayBtn
							.findViewById(R.id.sc_week_title_item_w_str);
					tvW.setTextColor(getResources().getColor(R.color.black));
					TextView tvD = (TextView) fridayBtn
							.findViewById(R.id.sc_week_title_item_d_str);
					tvD.setTextColor(getResources().getColor(
							R.color.sc_title_bar_h));
					fridayBtn.setSelected(false);
				}
				if (arg0 == 6) {
					TextView tvW = (TextView) saturdayBtn
							.findViewById(R.id.sc_week_title_item_w_str);
					tvW.setTextColor(getResources().getColor(R.color.yellow));
					TextView tvD = (TextView) saturdayBtn
							.findViewById(R.id.sc_week_title_item_d_str);
					tvD.setTextColor(getResources().getColor(R.color.white));
					saturdayBtn.setSelected(true);
				} else {
					TextView tvW = (TextView) saturdayBtn
							.findViewById(R.id.sc_week_title_item_w_str);
					tvW.setTextColor(getResources().getColor(R.color.black));
					TextView tvD = (TextView) saturdayBtn
							.findViewById(R.id.sc_week_title_item_d_str);
					tvD.setTextColor(getResources().getColor(
							R.color.sc_title_bar_h));
					saturdayBtn.setSelected(false);
				}
				if (arg0 == 7) {
					TextView tvW = (TextView) sundayBtn
							.findViewById(R.id.sc_week_title_item_w_str);
					tvW.setTextColor(getResources().getColor(R.color.yellow));
					TextView tvD = (TextView) sundayBtn
							.findViewById(R.id.sc_week_title_item_d_str);
					tvD.setTextColor(getResources().getColor(R.color.white));
					sundayBtn.setSelected(true);
				} else {
					TextView tvW = (TextView) sundayBtn
							.findViewById(R.id.sc_week_title_item_w_str);
					tvW.setTextColor(getResources().getColor(R.color.black));
					TextView tvD = (TextView) sundayBtn
							.findViewById(R.id.sc_week_title_item_d_str);
					tvD.setTextColor(getResources().getColor(
							R.color.sc_title_bar_h));
					sundayBtn.setSelected(false);
				}

			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Relies on each row view's tag being a ScheduleTodayAdapter.ViewHolder; any other tag
		// makes this cast throw ClassCastException.
		ScheduleTodayAdapter.ViewHolder holder = (ScheduleTodayAdapter.ViewHolder) view.getTag();
		Intent intent = new Intent(this, ScheduleEditActivity.class);
		// Stored so that the reload after the edit screen returns with RESULT_OK goes back to the
		// same day's page.
		posIndex = mViewPager.getCurrentItem();
		intent.putExtra("entity", holder.tag);
		startActivityForResult(intent, 99);
	}

	/***
	 * 按偏移天数计算目标周并刷新标题栏
	 * 
	 * @param num
	 *            相对目标日期偏移的天数,0 表示不偏移
	 */
	private void getWeeks(int num) {
		try {
			// With num 0, targerDate is used unchanged. Any other num moves targerDate itself, so
			// repeated week swipes add up, and -7 lands on the same weekday one week earlier.
			if (num == 0)
				weeksDate = StringUtils.getWeek(targerDate);
			else {
				targerDate = StringUtils.calculateData(targerDate,
						Calendar.DAY_OF_MONTH, num);

				weeksDate = StringUtils.getWeek(targerDate);
			}
			// Each button's date label is the third '-'-separated field of its date string, so
			// weeksDate entries must have at least three such fields.
			Resources res = getResources();
			((TextView) mondayBtn.findViewById(R.id.sc_week_title_item_d_str))
					.setText(weeksDate[0].split("-")[2]);
			((TextView) tuesdayBtn.findViewById(R.id.sc_week_title_item_d_str))
					.setText(weeksDate[1].split("-")[2]);
			((TextView) wednesdayBtn
					.findViewById(R.id.sc_week_title_item_d_str))
					.setText(weeksDate[2].split("-")[2]);
			((TextView) thursdayBtn
					.findViewById(R.id.sc_week_title_item_d_str))
					.setText(weeksDate[3].split("-")[2]);
			((TextView) fridayBtn.findViewById(R.id.sc_week_title_item_d_str))
					.setText(weeksDate[4].split("-")[2]);
			((TextView) saturdayBtn.findViewById(R.id.sc_week_title_item_d_str))
					.setText(weeksDate[5].split("-")[2]);
			((TextView) sundayBtn.findViewById(R.id.sc_week_title_item_d_str))
					.setText(weeksDate[6].split("-")[2]);
			// The range text joins the first and last day, with their dashes turned into dots,
			// using '-' between them, inside the schedule_today_res format string.
			dateBetweenTxt.setText(res.getString(R.string.schedule_today_res,
					weeksDate[0].replace("-", ".") + "-"
							+ weeksDate[6].replace("-", ".")));
			// If today is in this week, posIndex becomes its page; for example, today equal to
			// weeksDate[2] gives page 3. Otherwise posIndex keeps its earlier value.
			String temp = StringUtils.getToday();
			for (int i = 0; i < weeksDate.length; i++) {
				if (temp.equals(weeksDate[i])) {
					posIndex = i + 1;
					break;
				}
			}
		} catch (ParseException e) {
			// On a ParseException the method stops at the failing call, and the fields it had not
			// yet reached keep their previous values.
			e.printStackTrace();
		}
	}

	/***
	 * 处理从服务器获取到的原始数据并归类
	 */
	private void handlerData() {
		// Walks the whole DataSet cursor from first() until eof(), turning each row into a
		// Schedule. If dataSet is null, listAll simply stays empty.
		List<Schedule> listAll = new ArrayList<Schedule>();
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				Schedule schedule = new Schedule();
				schedule.setId(dataSet.getFieldValue("ID"));
				schedule.setPerFormManNo(dataSet.getFieldValue("PerformManNo"));
				schedule.setPerformManNm(dataSet.getFieldValue("PerformManNm"));
				schedule.setDt(dataSet.getFieldValue("Dt"));
				schedule.setStartTime(dataSet.getFieldValue("StartTime"));
				schedule.setEndTime(dataSet.getFieldValue("EndTime"));
				schedule.setWorkDescr(dataSet.getFieldValue("WorkDescr"));
				schedule.setPublicState(dataSet.getFieldValue("PublishState"));
				schedule.setFinishState(dataSet.getFieldValue("FinishState"));
				schedule.setAuditState(dataSet.getFieldValue("AuditState"));
				listAll.add(schedule);
				dataSet.next();
			}
		}
		// Puts rows into the seven days by exact string equality of Dt with weeksDate[i]. A row
		// whose Dt matches no day string is dropped, and setWeekNm gets the 0-based day index.
		listData = new ArrayList<ScheduleOfWeek>();
		for (int i = 0; i < weeksDate.length; i++) {
			ScheduleOfWeek scheduleOfWeek = new ScheduleOfWeek();
			List<Schedule> temp = new ArrayList<Schedule>();
			for (int j = 0; j < listAll.size(); j++) {
				if (weeksDate[i].equals(listAll.get(j).getDt())) {
					temp.add(listAll.get(j));
				}
			}
			scheduleOfWeek.setWeekDate(weeksDate[i]);
			scheduleOfWeek.setWeekNm(i);
			scheduleOfWeek.setList(temp);
			listData.add(scheduleOfWeek);
		}
	}

	/***
	 * 控制界面视图切换
	 * 
	 * @param type
	 *            -1：错误,1:正常,
	 */
	private void ctrlView(int type) {
		// Only -1 and 1 change anything; other values leave both the error panel and the pager as
		// they are.
		switch (type) {
		case -1:
			errorRel.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			break;
		case 1:
			errorRel.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses the wait dialog in case the activity is destroyed while a request is still
		// running.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
}
