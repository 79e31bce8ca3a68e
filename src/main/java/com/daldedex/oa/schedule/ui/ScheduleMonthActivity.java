/*
 * Shows a schedule screen in one of three modes (day, week or month work, chosen by the launching
 * intent): a swipeable three-page calendar header sits above a list of entries. Records come from
 * a background HTTP call ("GetWorkList") and reach the UI thread through mHandler. There
 * handlerData groups them by day into datas, and iniCalendarView and updateListData feed the
 * calendar adapters and the list adapter from that shared list. Swiping to page 0 or 2 shifts
 * cDate, the fetch range and the selection by one month and refetches; each successful load
 * recentres the pager on page 1. In week mode a context menu on list rows sends finish, summary,
 * edit and delete requests, whose replies also come back through mHandler.
 */
package com.daldedex.oa.schedule.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.DateTools;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.board.entity.Board;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.schedule.adapter.CalendarGridViewAdapter;
import com.daldedex.oa.schedule.adapter.MenologyAdapter;
import com.daldedex.oa.schedule.adapter.ScheduleTodayAdapter;
import com.daldedex.oa.schedule.adapter.ScheduleTodayAdapter.ViewHolder;
import com.daldedex.oa.schedule.adapter.ScheduleWeekAdapter;
import com.daldedex.oa.schedule.adapter.ScheduleWeekAdapter.WeekHolder;
import com.daldedex.oa.schedule.adapter.TitleGridAdapter;
import com.daldedex.oa.schedule.entity.Schedule;
import com.daldedex.oa.schedule.entity.ScheduleOfWeek;
import com.daldedex.oa.schedule.widet.CalendarGridView;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作日程月表
 */
public class ScheduleMonthActivity extends Activity  implements
OnClickListener,OnItemClickListener,OnTouchListener
{
	private InfoApplication ia = null;
	private Context ctx = null;
	private TextView mtxtTitle=null;
    private TextView titleMon = null;
	private RelativeLayout returnBtn = null;
	private RelativeLayout addBtn = null;
	private View headView = null;
	private GridView nowGV=null;
	private ListView list = null;
	boolean bIsSelection = false;
	private GridView titleWeek = null;
	private RelativeLayout nextBtn = null;
	private RelativeLayout lastBtn = null;
	private GridView nextGV=null;
	private GridView lastGV=null;
	/**
	 * The month shown on the middle page. Each page change moves it to day 1 of the previous or
	 * next month, and iniCalendarView builds the three pages around it.
	 */
	private Calendar calStartDate=Calendar.getInstance();//当前显示的日历
	private Calendar calSelected = Calendar.getInstance(); // 用于记录当前选择的日历
	private TitleGridAdapter titleAdapter = null;//标题Adapter
	private MenologyAdapter mAdapter;//月历Viewpage的Adapter
	private ViewPager viewFlipper = null;
	private RelativeLayout mrelCurMonth = null;
	private TextView mtxtCurMonth = null;
	private List<View> views;//月历Viewpage的View集合
	private CalendarGridViewAdapter negvAdapter;
	private CalendarGridViewAdapter nogvAdapter; // 当月 Adapter
	private CalendarGridViewAdapter lagvAdapter;
	private Date CurDate;//当前选中日期
	/**
	 * Zero-based Calendar month (0 = January) and its year, kept in step with calStartDate. The
	 * month wraps between 11 and 0, changing the year.
	 */
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;
	private GestureDetector mGesture = null;
	private Handler mHandler = null;
	/**
	 * Built by handlerData, with one ScheduleOfWeek per day of the fetched month. It stays null
	 * until the first successful load, and updateListData uses that to decide whether to refetch.
	 */
	private List<ScheduleOfWeek> datas = null;  // 存储本月日程信息
	private ScheduleTodayAdapter stAdapter = null;
	private ScheduleWeekAdapter swAdapter = null;
	private DataSet dataSet;
	/**
	 * Start and end of the fetch range, split on "*" from getSEbyDate. Index 1 must be a
	 * dash-separated date, because handlerData reads the day count from its third part.
	 */
	private String[] month;
	private List<Board> boardList = null;
	/**
	 * Reference date string moved one month at a time on page changes. Only the fetch range in
	 * month is derived from it.
	 */
	private String cDate = "";
	/**
	 * Key used to look up list entries in datas and sent to the add screen. In day and month modes
	 * it is a yyyy-MM-dd date; in week mode it is whatever DateTools.getDateSEByWeek returns.
	 */
	private String selectDate = "";
	/**
	 * Cleared at the start of each fetch and set when the fetch fails. updateListData refetches
	 * only while this is true and datas is still null.
	 */
	private boolean isError = false;
	/**
	 * Set after a date is selected so that a second tap on the same date in day mode opens the day
	 * screen.
	 */
	private boolean isClickOnce = false;
	/**
	 * Header window position from the last scroll-state check. mScrollState uses 1 to mean
	 * "re-sample this position at the next state change" and 2 to mean "calendar collapsed".
	 */
	private int[] mLastlocation = new int[2];
	private int mScrollState = 0;
	private int mLastFirstVisibleItem = 0; 
	private int mCalenderMode = 0; // 当前显示模式 0日  1周  2月
	/**
	 * Filled from DateTools.getWeekNoOfMonthByDate. Used in the week title and passed on as the
	 * "WeekNo" extra.
	 */
	private String monthNo = "0";
	private String weekNo = "0";
	/**
	 * Item ids for the row context menu, which is registered only in week mode.
	 */
	private static final int MENU_SUMUP = 103;
	private static final int MENU_FINISH = 104;
	private static final int MENU_CANCEL_FINISH = 105;
	private static final int MENU_EDIT = 106;
	private static final int MENU_DELETE = 107;
	/**
	 * Request codes checked in onActivityResult. Every other screen is started with request code
	 * 1.
	 */
	private final int SET_FINISH_STATE = 108;
	private final int SET_SUMUP = 109;
	private final byte EDIT_OK = 110;
	/**
	 * Values for Message.what sent from worker threads to mHandler. GET and GET_NULL are handled
	 * alike.
	 */
	private final byte NET_RESULT_GET = 1;
	private final byte NET_RESULT_GET_NULL = 0;
	private final byte NET_SET_STATE_SUCCEED = 4;
	private final byte NET_SUMUP_SUCCEED = 5;
	private final byte NET_DEL_SUCCEED = 6;
	private final byte NET_RESULT_ERROR = -1;
	private Dialog dialogCancel = null;
	private Dialog dialogDelete = null;
	/**
	 * The schedule row last tapped. Every menu action, activity result and server reply acts on
	 * it, so the list item click must set it before the context menu opens.
	 */
	private Schedule mSelectIndex = null;
	public ScheduleMonthActivity() {
		super();
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ia=(InfoApplication)getApplication();
		ctx = this;
		setContentView(R.layout.schedule_month);
		// Mode is read from the "CalenderMode" extra and defaults to 1 (week); 0 is day and 2 is
		// month work.
		mCalenderMode = this.getIntent().getIntExtra("CalenderMode", 1);
		cDate = StringUtils.getToday();
		selectDate = cDate;
		// If today's string cannot be parsed, the stack trace is printed and CurDate keeps its
		// previous value.
		try {
			CurDate = StringUtils.getStrToDate(selectDate, "yyyy-MM-dd");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Week mode replaces the single date with the week string for today, which is the key the
		// list lookup uses.
		if(mCalenderMode == 1) {
			selectDate = DateTools.getDateSEByWeek(CurDate);	
		}
		month=StringUtils.getSEbyDate(cDate).split("\\*");
		// iniView must run before getDataFromNet because it creates mHandler, which the fetch
		// thread posts to. getWorkBoard fills boardList on its own thread and shows no wait
		// dialog.
		iniView();
		getDataFromNet();
		getWorkBoard();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both finish-related requests act only on result code 100. The finish screen may return a
		// new state and a summary, and each non-null one is sent as its own request.
		if(requestCode == SET_FINISH_STATE && resultCode == 100) { // 完成情况按钮
			String state = data.getStringExtra("State");
			String sumup = data.getStringExtra("Sumup");
			if(state != null) {
				doSetFinishState(state);				
			}
			if(sumup != null) {
				doSumUp(sumup);
			}
		}else if(requestCode == SET_SUMUP && resultCode == 100) { // 完成情况按钮
			String sumup = data.getStringExtra("Sumup");
			doSumUp(sumup);
			if(mSelectIndex.getFinishState().equals("-1")) {
				doSetFinishState("2");
			}
		}else if (resultCode == RESULT_OK  && requestCode == EDIT_OK) {
			String plan =  data.getStringExtra("Plan");
			mSelectIndex.setWorkDescr(plan);
			updateListData(selectDate);
		}else if(resultCode == RESULT_OK) {
			getDataFromNet();					
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_month:
			// Changing the page fires onPageSelected, which shifts the month and refetches exactly
			// as a swipe would.
			viewFlipper.setCurrentItem(2);
			break;
		case R.id.last_month:// 上个月
			viewFlipper.setCurrentItem(0);
			break;
		case R.id.sc_month_return_rel:
			finish();
			break;
		case R.id.sc_month_add_rel:	
			Intent intent = new Intent(this,ScheduleAddActivityEx.class);
			intent.putExtra("dataStr", selectDate);
			intent.putExtra("CalendarMode", mCalenderMode);
			intent.putExtra("WeekNo", weekNo);
			startActivityForResult(intent, 1); 
			break;
		case R.id.sc_month_cur_rel:
			// Tapping the collapsed-date bar restores the calendar and the week title and hides
			// the bar, undoing the collapse made in the scroll listener.
			viewFlipper.setVisibility(View.VISIBLE);
			titleWeek.setVisibility(View.VISIBLE);
			mrelCurMonth.setVisibility(View.GONE);
			break;
	    default:
			break;
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// Each calendar cell carries its Date as the view tag.
		Date d = ((Date) view.getTag());
		CurDate = d;
		String  temp = StringUtils.getFormatDateTime(d, "yyyy-MM-dd");
		// Only in day mode does a repeated tap open the day screen. For example, tapping day 5
		// shows day 5's entries and sets isClickOnce; tapping day 5 again opens
		// ScheduleTodayActivity and clears the flag; tapping day 6 instead just selects day 6.
		if(isClickOnce && selectDate.equals(temp) && mCalenderMode == 0) {
			selectDate = temp;
			openTodayView(selectDate);
			isClickOnce = false;
		}else  {
			selectDate = temp;
			// Week mode recomputes the week key, month and week numbers and the title for the
			// tapped day.
			if(mCalenderMode == 1) {
				selectDate = DateTools.getDateSEByWeek(d);
				HashMap<String, String> tmp = DateTools.getWeekNoOfMonthByDate(d);
				monthNo = tmp.get("MonthNo");
				weekNo = tmp.get("WeekNo");
				String[] dateParts = selectDate.split("-");
				String year = dateParts[0];
				mtxtTitle.setText(this.getResources().getString(
						R.string.schedule_week_title, year,monthNo,weekNo));
			}
			updateListData(selectDate);
			calSelected.setTime(d);
			// The highlight is set only on the middle page's adapter, even when a side page was
			// tapped.
			nogvAdapter.setSelectedDate(calSelected);
			isClickOnce = true;
		}
	}
	@SuppressLint("HandlerLeak")
	private void iniView() {
		// calStartDate starts at the current time, so the first view shows this month.
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		CurDate = calStartDate.getTime();
		
		mtxtTitle = (TextView) findViewById(R.id.sc_data_text);
		titleMon = (TextView) findViewById(R.id.sc_data_day_text);
		
		switch(mCalenderMode)
		{
		case 0: // 日课程
			mtxtTitle.setText("日程");
			titleMon.setVisibility(View.VISIBLE);
			break;
		case 1: // 周课程
			Date d = new Date();
			HashMap<String, String> tmp = DateTools.getWeekNoOfMonthByDate(d);
			monthNo = tmp.get("MonthNo");
			weekNo = tmp.get("WeekNo");
			// The title's year comes from the first dash part of selectDate, so onCreate must set
			// selectDate before iniView runs.
			String[] dateParts = selectDate.split("-");
			String year = dateParts[0];
			mtxtTitle.setText(this.getResources().getString(
					R.string.schedule_week_title, year,monthNo,weekNo));
			break;
		case 2: // 月工作
			mtxtTitle.setText("月工作");
			break;
		}
		
		returnBtn = (RelativeLayout) findViewById(R.id.sc_month_return_rel);
		returnBtn.setOnClickListener(this);
		addBtn=(RelativeLayout)findViewById(R.id.sc_month_add_rel);
		addBtn.setOnClickListener(this);
		list = (ListView) findViewById(R.id.sc_month_main_ls);
		headView = LayoutInflater.from(this).inflate(
				R.layout.temp_date, null);
		mrelCurMonth = (RelativeLayout)findViewById(R.id.sc_month_cur_rel);
		mrelCurMonth.setOnClickListener(this);
		mtxtCurMonth = (TextView) findViewById(R.id.sc_month_cur_txt);
		// The header holding the pager and the weekday grid is added as list row 0 so it scrolls
		// with the list. Row 0 has no holder tag, which the null checks in the click handlers
		// skip.
		list.addHeaderView(headView);
		
		if(mCalenderMode == 1) {
			// In week mode a row tap stores the entry and opens the context menu through
			// performLongClick. registerForContextMenu is what lets that long click show the menu.
			registerForContextMenu(list);

			list.setOnItemClickListener(new OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					WeekHolder holder = (WeekHolder) arg1.getTag();
					if(holder == null)
						return;
					mSelectIndex = (Schedule) holder.tag;
					list.performLongClick();
				}});
		}else {
			// Day and month modes open the detail screen for the tapped entry instead of a menu.
			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					ViewHolder holder = (ViewHolder) arg1.getTag();
					if(holder == null)
						return;
					mSelectIndex = (Schedule) holder.tag;
					openScheView(mSelectIndex);
				}});
		}
		
		mGesture = new GestureDetector(this, new GestureListener());
		list.setOnTouchListener(this);
		list.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.i("scroll", "scrollchange");
				// After state 1 has been set, the next scroll-state change records the header's
				// window position as the new baseline.
				if(mScrollState == 1) {
					headView.getLocationInWindow(mLastlocation);
					mScrollState = 0;
				}
				//当滑动状态改变时，获得header视图当前位置
				int[] currlocation = new int[2];
				headView.getLocationInWindow(currlocation);
				switch(scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					//判断view
				    if(view.getId() == list.getId())
				    {
				        //判断滚动到顶部
				        final int currentFirstVisibleItem = list.getFirstVisiblePosition();
				        // On idle, if the first visible row did not move back and the calendar is
				        // hidden, state 1 is armed to re-sample. Otherwise, if the header moved
				        // up, the list collapses. Example: header at y=300 before, y=120 now;
				        // since 120 < 300 the state becomes 2.
				        if(currentFirstVisibleItem >= mLastFirstVisibleItem && viewFlipper.getVisibility() == View.GONE)
				        {
				        	//header在改变之前是隐藏状态
				        	mScrollState = 1;
				        }else if(currlocation[1] < mLastlocation[1])
				        {
				        	//当前滑动状态改变了，说明已经展开了
				        	mScrollState = 2;
				        }
				        // Saved for comparison at the next idle state.
				        mLastlocation = currlocation;
				        mLastFirstVisibleItem = currentFirstVisibleItem;

				    }
					if(mScrollState == 2) {
						// 收起月历，显示当前选择日期
						viewFlipper.setVisibility(View.GONE);
						titleWeek.setVisibility(View.GONE);
						mrelCurMonth.setVisibility(View.VISIBLE);
						// The bar shows the current key so the selection stays visible while the
						// calendar is hidden.
						mtxtCurMonth.setText(selectDate);
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					
					break;
				default:
					break;	
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.i("scroll", "scroll");
			}});
		// 创建ViewPager对象
		viewFlipper = (ViewPager) headView.findViewById(R.id.sc_month_main_vf);
		viewFlipper.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		ViewGroup.LayoutParams p = viewFlipper.getLayoutParams();
		// Half of the screen height left after 300dp goes to the calendar. Integer division rounds
		// it down to a multiple of 6 so six equal rows fit. Example: gridHeight 250 gives 246 plus
		// 2dp.
		gridHeight = (UIHelper.getHight(this) - UIHelper.dip2px(this, 300)) /2;
		p.height = gridHeight / 6 * 6 + UIHelper.dip2px(this, 2);
		viewFlipper.setLayoutParams(p);
		
		lastGV = new CalendarGridView(this);
		nowGV = new CalendarGridView(this);
		nextGV = new CalendarGridView(this);		

		// All three adapters start with no month and no data; iniCalendarView fills them after the
		// first load. Only the middle adapter is told the display mode.
		negvAdapter = new CalendarGridViewAdapter(this, null, gridHeight,null);
		nogvAdapter = new CalendarGridViewAdapter(this, null, gridHeight,null);
		lagvAdapter = new CalendarGridViewAdapter(this, null, gridHeight,null);
		nogvAdapter.showMode = mCalenderMode;
		nextGV.setAdapter(negvAdapter);
		nowGV.setAdapter(nogvAdapter);
		lastGV.setAdapter(lagvAdapter);
		nowGV.setBackgroundColor(0xFFC0C0C0);
		
		lastGV.setId(1);
		nowGV.setId(2);
		nextGV.setId(3);
		// 把三个GridView放在ViewPager里面
		views = new ArrayList<View>();
		views.add(lastGV);
		views.add(nowGV);
		views.add(nextGV);
		mAdapter = new MenologyAdapter(views);
		viewFlipper.setAdapter(mAdapter);
		
		lastGV.setOnItemClickListener(this);
        nowGV.setOnItemClickListener(this);
        // Only the middle grid routes touches to the gesture detector, which handles the tap
        // highlight.
        nowGV.setOnTouchListener(this);
        nextGV.setOnItemClickListener(this);
        
		titleWeek = (GridView) headView.findViewById(R.id.sc_month_title_gv);
		// getNumByCN takes the zero-based month, matching Calendar.MONTH.
		String title = getNumByCN(iMonthViewCurrentMonth);
		titleWeek.setPadding(0,0,-3,0);
		titleMon.setText(this.getResources().getString(
				R.string.schedule_today_res, title+"月"));
		titleAdapter = new TitleGridAdapter(this);
		titleWeek.setAdapter(titleAdapter);
		lastBtn = (RelativeLayout) findViewById(R.id.last_month);
		lastBtn.setOnClickListener(this);
		nextBtn = (RelativeLayout) findViewById(R.id.next_month);
		nextBtn.setOnClickListener(this);
		// Runs on the main thread, and worker threads only post to it. The wait dialog is
		// cancelled after every message, errors included.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NET_RESULT_ERROR:
					UIHelper.showConnetionErrorTost(
							ScheduleMonthActivity.this, (ExceptionType) msg.obj);
					break;

				// A null DataSet makes handlerData return early, so datas keeps its previous
				// content, but the calendar and list are still rebuilt from it.
				case NET_RESULT_GET_NULL:
				case NET_RESULT_GET:
					handlerData();
					iniCalendarView();
					updateListData(selectDate);
					// Recentring on page 1 means the next swipe in either direction fires
					// onPageSelected again.
					viewFlipper.setCurrentItem(1);
			    	nogvAdapter.setSelectedDate(calSelected);
					break;

				case NET_SET_STATE_SUCCEED:
					@SuppressWarnings("unchecked")
					Map<String, String> res4s = (Map<String, String>) msg.obj;
					// "1" triggers a full reload to show the new state, and "0" shows a failure
					// toast. Any other value only closes the dialog.
					if(res4s.get("result").equals("1")) {
						getDataFromNet();
					}else if(res4s.get("result").equals("0")) {
						UIHelper.showCustomTost(ctx,1,"设置失败",0);
					}
					break;
				case NET_SUMUP_SUCCEED:
					@SuppressWarnings("unchecked")
					Map<String, String> res4T = (Map<String, String>) msg.obj;
					if(res4T.get("result").equals("1")) {
						// RESULT_OK tells the screen that started this one that data changed. The
						// summary text is updated locally instead of reloading.
						setResult(RESULT_OK);
						mSelectIndex.otherContext=res4T.get("text");
						updateListData(selectDate);
					}else if(res4T.get("result").equals("0")) {
						UIHelper.showCustomTost(ctx,1,"设置失败",0);
					}
					break;
				case NET_DEL_SUCCEED:
					String res4d = msg.obj.toString();
					if(res4d.equals("1")) {
						// Delete is offered only in week mode, so the week adapter exists here.
						// Its backing list loses the entry before the list is redrawn.
						swAdapter.getOldDatas().remove(mSelectIndex);
						updateListData(selectDate);
					}else if(res4d.equals("0")) {
						UIHelper.showCustomTost(ctx,1,"删除失败",0);
					}
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
			
		};
	}

	private void openScheView(Schedule s) {
		Intent intent = new Intent(this, ScheduleViewActivityEx.class);
		intent.putExtra("CalendarMode", mCalenderMode);
		intent.putExtra("entity", s);
		intent.putExtra("WeekNo", weekNo);
		// boardList holds whatever getWorkBoard has stored by now, and stays null until that
		// thread finishes.
		intent.putExtra("BoardList", (Serializable)boardList);
		startActivityForResult(intent, 1); 
	}
	/**
	 * Finds the day group whose name equals date and shows its entries. If nothing has loaded yet
	 * and the last fetch failed, it stores the date as the selection and refetches.
	 */
	private void updateListData(String date) {
		int dateType = 0;
		mtxtCurMonth.setText(date);
		List<Schedule> temp = new ArrayList<Schedule>();
		if (datas == null) {
			if(isError) {
				selectDate = date;
				getDataFromNet();
			}
		} else {
			// The loop has no break, so the last matching group wins. With no match the list shows
			// empty with dateType 0.
			for (ScheduleOfWeek sow : datas) {
				if (sow.getWeekNm().equals(date)) {
					temp = sow.getList();
					dateType = sow.getDateType();
				}
			}
    	}
		// The adapter is created on the first call and later only given new data, which keeps the
		// list's adapter (and the header row) in place.
		if (mCalenderMode == 1) {
			if(swAdapter == null) {
			   swAdapter = new ScheduleWeekAdapter(this, temp);
			   list.setAdapter(swAdapter);
			}else {
			   swAdapter.setNewDatas(temp);
			}
		} else {
			if(stAdapter == null) {
				stAdapter=new ScheduleTodayAdapter(this, temp, dateType);
				list.setAdapter(stAdapter);
			}else {
				stAdapter.setNewDatas(temp, dateType);
			}
			
		}
	}
	private int gridHeight = 0;
	/**
	 * Builds the previous, current and next month from calStartDate for pages 0, 1 and 2. All
	 * three adapters share the same datas list.
	 */
	private void iniCalendarView() {
		Calendar tempSelected1 = Calendar.getInstance();
		Calendar tempSelected2 = Calendar.getInstance();
		Calendar tempSelected3 = Calendar.getInstance();
		// 初始化前一月，当月，后一月
		tempSelected1.setTime(calStartDate.getTime());
		tempSelected2.setTime(calStartDate.getTime());
		tempSelected3.setTime(calStartDate.getTime());
		// 上一个月
		tempSelected1.add(Calendar.MONTH, -1);// 根据月添加
		// 下一个月
		tempSelected3.add(Calendar.MONTH, 1);
		negvAdapter.setNewValue(this, tempSelected3, gridHeight, datas);
		lagvAdapter.setNewValue(this, tempSelected1, gridHeight, datas);
		nogvAdapter.setNewValue(this, tempSelected2, gridHeight, datas);
	}
	private void getDataFromNet() {
		// Fetches the month's entries off the UI thread. The result is stored in dataSet, and the
		// handler reads it after the message arrives.
		Thread t = new Thread() {
			public void run() {
				isError=false;
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",ia.getUserMarkNo());
				// CourseType sends the display mode number; the range comes from month.
				param.put("CourseType",mCalenderMode+"");
				param.put("StartTime", month[0]);
				param.put("EndTime", month[1]);
				HttpTools ht = new HttpTools(ia, "GetWorkList",param);
				HttpTools.Result resutl=ht.getResult(GetResultType.DataSet);
				if(resutl.isIsSuccess()){
				   dataSet = resutl.getResultDs();
					if (dataSet != null) {
						msg.what = NET_RESULT_GET;
					} else {
						msg.what = NET_RESULT_GET_NULL;
					}
				}else{
					isError=true;
					msg.what=NET_RESULT_ERROR;
					msg.obj=resutl.getErrMsg().getExcType();
				}
				// A message is sent in every case, so the handler always closes the wait dialog.
				mHandler.sendMessage(msg);
			}

		};
		t.start();
		// The dialog is shown after the thread starts and closed by the handler.
		UIHelper.showCustomWaitDialog(this, "数据加载中", false, false);
	}
	
	/**
	 * Turns dataSet rows into Schedule objects, then splits them into one group per day of the
	 * month ending at month[1]. Returns before touching datas when no DataSet came back.
	 */
	private void handlerData() {
		List<Schedule> listAll = new ArrayList<Schedule>();
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				Schedule sc = new Schedule();
				sc.setId(dataSet.getFieldValue("No"));
				sc.setPerFormManNo(dataSet.getFieldValue("WorkoutManNo"));
				sc.setPerformManNm(dataSet.getFieldValue("WorkoutManNm"));
				sc.setDt(dataSet.getFieldValue("Course"));
				sc.setStartTime(dataSet.getFieldValue("CalendarStartTime"));
				sc.setEndTime(dataSet.getFieldValue("CalendarEndTime"));
				sc.setWorkDescr((dataSet.getFieldValue("PlanText")));
				sc.otherContext = (dataSet.getFieldValue("SumupText"));
				// A missing summary or the literal text "null" is stored as an empty string.
				if(sc.otherContext == null || sc.otherContext.equalsIgnoreCase("null")) {
					sc.otherContext = "";
				}
				sc.setFinishState((dataSet.getFieldValue("PlanState")));
				sc.setWorkHour((dataSet.getFieldValue("WorkTime")));
				listAll.add(sc);
				dataSet.next();
			}
		}else {
			return;
		}
		datas = new ArrayList<ScheduleOfWeek>();
		// The day count is the day part of the range end. If month[1] ends in "-30", then last is
		// 30 and days 01 to 30 are built from the "yyyy-MM-X" pattern.
		String[] tempStr = month[1].split("-");
		int last = Integer.parseInt(tempStr[2]);
		String data = tempStr[0]+"-"+tempStr[1]+"-"+"X";
		int week = StringUtils.getDayOfWeekInt(month[0]);
		String daySrt;
		for(int i = 0; i< last; i++) {
			ScheduleOfWeek sow = new ScheduleOfWeek();
			List<Schedule> temp = new ArrayList<Schedule>();
			// Days 1 to 9 are zero-padded so that "X" becomes "01" through "09" and matches the
			// Course field.
			if(i<9) daySrt = "0"+(i+1);
			else daySrt = (i+1)+"";
			String dataStr = data.replace("X", daySrt);
			int dateType = 0;
			for(int j=0; j<listAll.size();j++) {
				if(dataStr.equals(listAll.get(j).getDt())) {
					Schedule sc = listAll.get(j);
					temp.add(sc);
					// dateType becomes 2 once any entry has both times and never changes
					// afterwards. A start-only entry sets 1 only while it is 0, and an end-only
					// entry sets 1 unless it is already 2. Example: a start-only entry gives 1,
					// then a both-times entry gives 2.
					if(dateType != 2) {  // 已判定为2时不再改变
						if(sc.getStartTime() != null && !sc.getStartTime().equals("") &&
								sc.getEndTime() != null && !sc.getEndTime().equals("")) {
							dateType = 2;
						}else if((dateType == 0 && sc.getStartTime() != null && !sc.getStartTime().equals("")) ||
								(sc.getEndTime() != null && !sc.getEndTime().equals(""))) {
							dateType = 1;
						}
					}
				}
			}
			sow.setDateType(dateType);
			sow.setWeekNm(dataStr);
			sow.setWeekDate(week);
			// Weekday index starts at the range start's day and cycles 0 to 6. Starting at 5 gives
			// 5, 6, 0, 1, and so on.
			week = ((week+1) >6) ? 0: week+1;
			sow.setList(temp);
			datas.add(sow);
		}
	}

	/**
	 * Moves everything back one month and refetches. Runs when the pager lands on page 0.
	 */
	private void setPrevViewItem() throws ParseException {
		cDate = StringUtils.calculateData(cDate, 2, -1);
		iMonthViewCurrentMonth = iMonthViewCurrentMonth - 1;
		// Going back from month 0 wraps to 11 of the previous year.
		if (iMonthViewCurrentMonth == -1) {
			iMonthViewCurrentMonth = 11;
			iMonthViewCurrentYear = iMonthViewCurrentYear - 1;
		}
		// Setting day 1 before the month and year keeps a day such as 31 from spilling into the
		// following month.
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth); // 设置当前显示到上一个月
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear); // 设置当前显示到上一个月
		// Calendar.add keeps the selected day inside the new month, clamping it to the month's
		// last day.
		calSelected.add(Calendar.MONTH, -1);// 当前选择的月-1
		CurDate = calSelected.getTime();
		if(mCalenderMode == 1) {
			selectDate = DateTools.getDateSEByWeek(calSelected.getTime());
			HashMap<String, String> tmp = DateTools.getWeekNoOfMonthByDate(CurDate);
			monthNo = tmp.get("MonthNo");
			weekNo = tmp.get("WeekNo");
			String[] dateParts = selectDate.split("-");
			String year = dateParts[0];
			mtxtTitle.setText(this.getResources().getString(
					R.string.schedule_week_title, year,monthNo,weekNo));
		}else {
			selectDate = StringUtils.getFormatDateTime(calSelected.getTime(), "yyyy-MM-dd");
			String title = getNumByCN(iMonthViewCurrentMonth);
			titleMon.setText(this.getResources().getString(
					R.string.schedule_today_res, title+"月"));
		}
		// The new fetch range comes from the shifted cDate; the fetch result then rebuilds all
		// three pages.
		month=StringUtils.getSEbyDate(cDate).split("\\*");
		getDataFromNet();
	}

	/**
	 * Mirror of setPrevViewItem for page 2. Month 11 wraps to 0 of the next year.
	 */
	private void setNextViewItem() throws ParseException {
		cDate = StringUtils.calculateData(cDate, 2, 1);
		iMonthViewCurrentMonth = iMonthViewCurrentMonth + 1;
		if (iMonthViewCurrentMonth == 12) {
			iMonthViewCurrentMonth = 0;
			iMonthViewCurrentYear = iMonthViewCurrentYear + 1;
		}
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth); // 设置当前显示到下一个月
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear); // 设置当前显示到下一个月
		calSelected.add(Calendar.MONTH, 1); // 当前选择的月+1
		CurDate = calSelected.getTime();
		if(mCalenderMode == 1) {
			selectDate = DateTools.getDateSEByWeek(calSelected.getTime());
			HashMap<String, String> tmp = DateTools.getWeekNoOfMonthByDate(CurDate);
			monthNo = tmp.get("MonthNo");
			weekNo = tmp.get("WeekNo");
			String[] dateParts = selectDate.split("-");
			String year = dateParts[0];
			mtxtTitle.setText(this.getResources().getString(
					R.string.schedule_week_title, year,monthNo,weekNo));
		}else {
			selectDate = StringUtils.getFormatDateTime(calSelected.getTime(), "yyyy-MM-dd");
			String title = getNumByCN(iMonthViewCurrentMonth);
			titleMon.setText(this.getResources().getString(
					R.string.schedule_today_res, title+"月"));
		}
		month=StringUtils.getSEbyDate(cDate).split("\\*");
		getDataFromNet();
	}
	/**
	 * Maps a zero-based month to its Chinese numeral (0 to 一, 11 to 十二). Any other value gives an
	 * empty string.
	 */
	private String getNumByCN(int num) {
		String result = "";
		switch(num+1) {
		case 1:
			result = "一";
			break;
		case 2:
			result = "二";
			break;
		case 3:
			result = "三";
			break;
		case 4:
			result = "四";
			break;
		case 5:
			result = "五";
			break;
		case 6:
			result = "六";
			break;
		case 7:
			result = "七";
			break;
		case 8:
			result = "八";
			break;
		case 9:
			result = "九";
			break;
		case 10:
			result = "十";
			break;
		case 11:
			result = "十一";
			break;
		case 12:
			result = "十二";
			break;
		}
		return result;
	}
	@Override
	protected void onDestroy() {
		// Closes a wait dialog a pending request may still have open.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
	
	private void openTodayView(String data) {
		Intent intent = new Intent(ScheduleMonthActivity.this,
				ScheduleTodayActivity.class);
		intent.putExtra("Today", data);
		// Request code 1, so a RESULT_OK from the day screen triggers a reload.
		startActivityForResult(intent, 1);
	}
	/**
	 * 月历页面切换监听
	 */
	private class MyPagerOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			try {
				switch (arg0) {
				case 0:
					setPrevViewItem();
					break;
				case 2:
					setNextViewItem();
					break;
				}
			} catch (Exception e) {
			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the list and the middle grid go to the same detector.
		return mGesture.onTouchEvent(event);
	}
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Finds the tapped cell's position and looks up the child whose id is that position
			// plus 5000. Its Date tag becomes the highlighted selection.
			int pos = nowGV.pointToPosition((int)e.getX(),(int)e.getY());
			LinearLayout txtDay = (LinearLayout) nowGV.findViewById(pos+5000);
			if(txtDay != null && txtDay.getTag() != null) {
				Date date = (Date) txtDay.getTag();
				calSelected.setTime(date);
				nogvAdapter.setSelectedDate(calSelected);
			}
			// Returning false leaves the tap unconsumed, so the grid's item click still runs.
			return false;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items are added only when a row has been selected through the list's item click.
		if(mSelectIndex != null) {
			menu.add(0,MENU_SUMUP,0,"完成情况说明");
			// State "-1" offers 完结, and any other state offers 取消完结.
			if(mSelectIndex.getFinishState().equals("-1")) {
				menu.add(0,MENU_FINISH,0,"完结");
			}else {
				menu.add(0,MENU_CANCEL_FINISH,0,"取消完结");
			}
			menu.add(0, MENU_EDIT, 0, "修改");
			menu.add(0, MENU_DELETE, 0, "删除");
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
	    // Summary and finish open the same screen with IfSetState false or true. Their results
	    // come back under SET_SUMUP or SET_FINISH_STATE.
	    switch (aItem.getItemId()){
	    case MENU_SUMUP: {
	    	Intent intent = new Intent(ctx,ScheduleSetFinishActivity.class);
			intent.putExtra("IfSetState", false);
			intent.putExtra("Sumup", mSelectIndex.otherContext);
			startActivityForResult(intent, SET_SUMUP); 
	    	break;
	    }
	    case MENU_FINISH: {
			Intent intent4f = new Intent(ctx,ScheduleSetFinishActivity.class);
			intent4f.putExtra("IfSetState", true);
			intent4f.putExtra("State", mSelectIndex.getFinishState());
			intent4f.putExtra("Sumup", mSelectIndex.otherContext);
			startActivityForResult(intent4f, SET_FINISH_STATE); 
			break;
		}
	    case MENU_CANCEL_FINISH: {
	        confirmCancel();	
	    	break;
	    }
	    case MENU_EDIT: {
	    	editPlan();
	    	break;
	    }
	    case MENU_DELETE: {
			confirmDelete();
			break;
	    }
	    }
	    return true;
	}
	
	/**
	 * Asks for confirmation before reverting the selected entry to unfinished.
	 */
	private void confirmCancel() {
		View view = getLayoutInflater().inflate(
				R.layout.base_dialog, null);
		((TextView) view.findViewById(R.id.base_alert_msg)).setText("是否取消完结？");
		Button cancel = (Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogCancel.dismiss();
			}
		});
		Button ok = (Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogCancel.dismiss();
				// Two requests start in parallel, setting state "-1" and clearing the summary.
				// Their replies may arrive in either order.
				doSetFinishState("-1");
				doSumUp("");
			}
		});
		dialogCancel = UIHelper.showCustomDialog(view, ctx, true);			
		dialogCancel.show();
	}
	
	/**
	 * Sends the new state for the selected entry. The reply carries the server's result string
	 * under "result".
	 */
	private void doSetFinishState(final String state) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",ia.getUserMarkNo());
				param.put("No", mSelectIndex.getId());
				param.put("State", state);
				HttpTools ht = new HttpTools(ia, "SetWorkPlanFinish",param);
				HttpTools.Result resutl=ht.getResult(GetResultType.String);
				if(resutl.isIsSuccess()){
					Map<String, String> map = new HashMap<String, String>();
					map.put("result", resutl.getResultStr());
					map.put("state", state);
					msg.what=NET_SET_STATE_SUCCEED;
					msg.obj = map;
				}else{
					msg.what=NET_RESULT_ERROR;
					msg.obj=resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "", false, false);
 	}
	/**
	 * Saves the summary text. On success the handler copies the same text into the selected entry.
	 */
	private void doSumUp(final String text) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",ia.getUserMarkNo());
				param.put("No", mSelectIndex.getId());
				param.put("SumupText", text);
				HttpTools ht = new HttpTools(ia, "AppendWorkSumup",param);
				HttpTools.Result resutl=ht.getResult(GetResultType.String);
				if(resutl.isIsSuccess()){
					msg.what=NET_SUMUP_SUCCEED;
					Map<String, String> map = new HashMap<String, String>();
					map.put("result", resutl.getResultStr());
					map.put("text", text);
					msg.obj = map;
				}else{
					msg.what=NET_RESULT_ERROR;
					msg.obj=resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "", false, false);
 	}
	private void editPlan() {
		Intent  intent =  new Intent(ctx,ScheduleEditActivityEx.class);
		intent.putExtra("CalendarMode", mCalenderMode);
		intent.putExtra("entity", mSelectIndex);
		intent.putExtra("WeekNo", weekNo);
		// The result comes back under EDIT_OK with the new plan text.
		startActivityForResult(intent, EDIT_OK);
	}
	
	/**
	 * Asks for confirmation; only the OK button starts the delete request.
	 */
	private void confirmDelete() {
		View view = getLayoutInflater().inflate(
				R.layout.base_dialog, null);
		((TextView) view.findViewById(R.id.base_alert_msg)).setText("是否确定删除？");
		Button cancel = (Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogDelete.dismiss();
			}
		});
		Button ok = (Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogDelete.dismiss();
				doDelete();
			}
		});
		dialogDelete = UIHelper.showCustomDialog(view, ctx, true);			
		dialogDelete.show();
	}
	/**
	 * Deletes the selected entry on the server. The handler removes it locally only when the reply
	 * is "1".
	 */
	private void doDelete() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",ia.getUserMarkNo());
				param.put("No", mSelectIndex.getId());
				HttpTools ht = new HttpTools(ia, "DeleteWorkPlan",param);
				HttpTools.Result resutl=ht.getResult(GetResultType.String);
				if(resutl.isIsSuccess()){
					String resultStr = resutl.getResultStr();
					msg.what=NET_DEL_SUCCEED;
					msg.obj = resultStr;
				}else{
					msg.what=NET_RESULT_ERROR;
					msg.obj=resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "删除中", false, false);
 	}
	/**
	 * Loads the board list for the detail screen. Success only stores it, and failure posts an
	 * error toast through mHandler.
	 */
	private void getWorkBoard() {
		Thread t = new Thread () {
			public void run () {
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "GetEmpPublishBoardList",param);
				HttpTools.Result resutl=ht.getResult(GetResultType.DataSet);
				if(resutl.isIsSuccess())
				{
					DataSet ds = resutl.getResultDs();
					boardList = fillBoardData(ds);
				}else{
					Message msg = new Message();
					msg.what=NET_RESULT_ERROR;
					msg.obj=resutl.getErrMsg().getExcType();
					mHandler.sendMessage(msg);
				}
			}
		};
		t.start();
	}
	
	/**
	 * Walks the DataSet cursor from first to eof. A null DataSet gives an empty list.
	 */
	private List<Board> fillBoardData(DataSet dataset) {
		List<Board> alist = new ArrayList<Board>();
		if (dataset != null) {
			dataset.first();
			while (!dataset.eof()) {
				Board b = new Board();
				b.lookBoardNo=dataset.getFieldValue("LookBoardNo");
				b.lookBoardTitle= dataset.getFieldValue("LookBoardTitle");
                alist.add(b);
				dataset.next();
			}
		}
		return alist;
	}
}
