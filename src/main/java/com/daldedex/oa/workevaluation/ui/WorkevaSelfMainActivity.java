/*
 * Shows a month calendar of work plans and summaries (Workeva records) with a list of the selected
 * day's records under it. onCreate reads the PLANTYPE and CurrentDay extras and works out the
 * month's date range in month. It builds the views, then getDataForNet fetches that range on a
 * worker thread, and mHandler fills listWo and temoList on the main thread and rebuilds the three
 * month grids. Paging the ViewPager to a side page, a fling, or the last/next buttons shifts
 * calStartDate, selectDate and month by one month and fetches again. Popups start search, add, or
 * a lookup by year, quarter or month, and results from those screens (request codes 97, 98, 99)
 * trigger a re-fetch or a local filter.
 */
package com.daldedex.oa.workevaluation.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.User;
import com.daldedex.oa.base.util.DateTools;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.schedule.adapter.MenologyAdapter;
import com.daldedex.oa.schedule.adapter.TitleGridAdapter;
import com.daldedex.oa.schedule.widet.CalendarGridView;
import com.daldedex.oa.workevaluation.adapter.WeCgViewAdapter;
import com.daldedex.oa.workevaluation.adapter.WokevaSelfResultAdapter;
import com.daldedex.oa.workevaluation.entity.Workeva;
import com.daldedex.oa.workevaluation.entity.WorkevaType;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @ClassName: WorkevaSelfMainActivity 
 * @Description: 日程安排主界面
 */
public class WorkevaSelfMainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener{

	/**
	 * Fling thresholds in pixels and pixels per second, as MotionEvent and GestureDetector report
	 * them: horizontal travel must pass 40 at a speed over 80, and vertical drift over 600 rejects
	 * the fling.
	 */
	private static final int SWIPE_MIN_DISTANCE = 40;
	private static final int SWIPE_MAX_OFF_PATH = 600;
	private static final int SWIPE_THRESHOLD_VELOCITY = 80;
	
	/**
	 * Filter strings from the search screen (KindNos, PlanTypes); doFiltList tests them with
	 * indexOf, so each one acts as a set of one-character codes.
	 */
	private String kCondition = "", cCondition = "";
	private String typeStr = "";
	/**
	 * Query parameters for getWorkevaNo: kSrt is set by switchPW2S, and cType is reset to "5"
	 * after an add or edit returns RESULT_OK.
	 */
	private String kSrt = "AB", cType = "5";
	boolean bIsSelection = false;
	/**
	 * calStartDate anchors the displayed month; calSelected is the day highlighted in all three
	 * grids.
	 */
	private Calendar calStartDate = Calendar.getInstance();
	private Calendar calSelected = Calendar.getInstance();
	private TitleGridAdapter titleAdapter = null;
	/**
	 * Zero-based month (as Calendar.MONTH) and year, kept separately so setPrevViewItem and
	 * setNextViewItem can wrap them at -1 and 12.
	 */
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;
	/**
	 * Both are "yyyy-MM-dd" strings; fillWorkevaList compares each record's zero-padded DocDt with
	 * selectDate.
	 */
	private String cDate = "", selectDate = "";
	/**
	 * Pages 0, 1 and 2 of the pager show the previous, current and next month; only nogvAdapter is
	 * ever given records.
	 */
	private GridView nowGV , lastGV, nextGV;
	private WeCgViewAdapter nogvAdapter, lagvAdapter, negvAdapter;
	private Date CurDate;
	private ViewPager viewFlipper;
	private ListView list;
	private GridView titleWeek;
	private TextView titleMon, titleTxt;
	private List<View> views;	
	private RelativeLayout addBtn, returnBtn, searchBtn, buttonRel, mainRel,
	empBtn, deptBtn,
	yearPlanBtn, yearSummBtn, jdPlanBtn, jdSummBtn, mouthPlanBtn, mouthSummBtn,
	lastBtn, nextBtn, addPlan, addSummary;
	private MenologyAdapter mAdapter;
	private GestureDetector mGesture = null;
	private View headView = null;
	/**
	 * Header-collapse state for the list scroll listener: mScrollState 1 means show the calendar,
	 * 2 means hide it, and 0 means no change pending.
	 */
	private int[] mLastlocation = new int[2];
	private int mScrollState = 0;
	private int mLastFirstVisibleItem = 0;
	/**
	 * Two parts of StringUtils.getSEbyDate split on "*": index 0 is sent as DtFrom and index 1 as
	 * DtTo.
	 */
	private String[] month;
	/**
	 * Popups are created on first use and reused afterwards; both are dismissed before any action
	 * that opens another screen.
	 */
	private PopupWindow pw2S, pw2A;
	/**
	 * listWo holds every record from the last fetch; temoList holds those on the selected day or
	 * dated on that week's Monday.
	 */
	private List<Workeva> listWo, temoList;
	/**
	 * Written from worker threads: getDataForNet hands it over through msg.obj, while getWorkevaNo
	 * assigns it directly before sending message 2.
	 */
	private DataSet dataSet;
	private Handler mHandler;
	
	private WorkevaType wt;
	private User user;
	/**
	 * From the PLANTYPE extra: 1, 2 and 3 set typeStr, and 0 (also the default when the extra is
	 * absent) closes the screen.
	 */
	private int planType;
	private InfoApplication ia;
	private WokevaSelfResultAdapter wAdapter;
	/**
	 * Height value computed in iniView and passed to every grid adapter.
	 */
	private int h;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workeva_self_main);
		// Must run before iniView, because it creates wAdapter, which iniView attaches to the
		// list.
		getRequestData();
		cDate = StringUtils.getToday();
		// CurrentDay is parsed as yyyy-MM-dd; unparsable text falls back to the current time, and
		// calStartDate then starts on that day.
		String inputDay = getIntent().getStringExtra("CurrentDay");
		if(inputDay != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
			CurDate = null;
			try {
				CurDate = sdf.parse(inputDay);
			} catch (ParseException e) {
				CurDate = new Date();
			}
			calStartDate.setTime(CurDate);
		}
		cDate = StringUtils.getFormatDateTime(CurDate,"yyyy-MM-dd");
		// month has to be set before getDataForNet, whose thread reads month[0] and month[1].
		month = StringUtils.getSEbyDate(cDate).split("\\*");
		selectDate = cDate;
		// iniView creates mHandler and the pager before getDataForNet can post to them, and
		// setTitleStr needs titleTxt found by iniView.
		iniView();
		getDataForNet();
		setTitleStr();
	}
	
	@SuppressLint("HandlerLeak")
	private void iniView(){
		// Year and month come from calStartDate, which onCreate may already have moved to the
		// CurrentDay extra.
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		CurDate = calStartDate.getTime();
		returnBtn = (RelativeLayout) findViewById(R.id.we_rl_return_rel);
		returnBtn.setOnClickListener(this);
		searchBtn = (RelativeLayout) findViewById(R.id.we_rl_search_rel);
		searchBtn.setOnClickListener(this);
		searchBtn.setVisibility(View.GONE);
		addBtn = (RelativeLayout) findViewById(R.id.we_rl_add_rel);
		addBtn.setOnClickListener(this);
		titleMon = (TextView) findViewById(R.id.we_month_text);
		titleTxt = (TextView) findViewById(R.id.we_data_text);
		list = (ListView)findViewById(R.id.wo_self_main_ls);
		// The calendar pager and week title live in this header so they scroll with the list; the
		// header is added before setAdapter, which older Android versions require.
		headView = LayoutInflater.from(this).inflate(R.layout.temp_date, null);
		list.addHeaderView(headView);
		list.setAdapter(wAdapter);
		buttonRel = (RelativeLayout) findViewById(R.id.we_rl_foot);
		mainRel = (RelativeLayout) findViewById(R.id.we_rl_main_rel);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each record row carries its Workeva as the view tag; rows without one, such as
				// the header, give null and are ignored.
				Workeva wo = (Workeva)view.getTag();
				if(wo == null)
					return;
				Intent intent = new Intent(WorkevaSelfMainActivity.this,WorkevaDetailActivity.class);
				intent.putExtra("NO", wo.getDocNo());
				// The detail screen gets the document number, whether this is the own-plan view,
				// and the whole fetched list; code 97 makes onActivityResult re-fetch on
				// RESULT_OK.
				intent.putExtra("IsSelf", planType == 1);
				intent.putExtra("WOS", (Serializable)listWo);
				startActivityForResult(intent, 97);
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A show request left from the previous idle event first refreshes the saved
				// header position, so the next comparison starts from where the header now is.
				if(mScrollState == 1){
					headView.getLocationInWindow(mLastlocation);//获得在窗口中的位置
					mScrollState = 0;
				}
				int[] currlocation = new int[2];
				headView.getLocationInWindow(currlocation);
				switch (scrollState) {
					// On idle the calendar is shown when the first visible row has not moved up
					// and the calendar is hidden; otherwise it is hidden if the header rose in the
					// window, e.g. saved y 300 and current y 120.
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						if(view.getId() == list.getId()){
							final int currentFirstVisibleItem = list.getFirstVisiblePosition();
							if(currentFirstVisibleItem >= mLastFirstVisibleItem && viewFlipper.getVisibility() == View.GONE){
								mScrollState = 1;
							}else {
								if(currlocation[1] < mLastlocation[1]){
									mScrollState = 2;
								}
							}
							// The position and first row are saved only for events from this list,
							// to compare with at the next idle event.
							mLastlocation = currlocation;
							mLastFirstVisibleItem = currentFirstVisibleItem;
						}
						
						if(mScrollState == 1 ){
							viewFlipper.setVisibility(View.VISIBLE);
							titleWeek.setVisibility(View.VISIBLE);
						}else if(mScrollState == 2){
							viewFlipper.setVisibility(View.GONE);
							titleWeek.setVisibility(View.GONE);
						}
						break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		//ViewPager 添加左滑动、右滑动监听
		viewFlipper = (ViewPager) headView.findViewById(R.id.sc_month_main_vf);
		viewFlipper.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		ViewGroup.LayoutParams p = viewFlipper.getLayoutParams();
		// h is half of what remains after subtracting dip2px(300) from UIHelper.getHight; the
		// pager height rounds h down to a multiple of 6 and adds dip2px(2). If getHight gives 1280
		// and dip2px gives 600 and 4, then h = 340 and the height is 336 + 4 = 340.
		h = (UIHelper.getHight(this) - UIHelper.dip2px(this, 200+100))/2;
		p.height = (h/6)*6 + UIHelper.dip2px(this, 2);
		viewFlipper.setLayoutParams(p);
		// Adapters start with null data; iniCalendarView gives them their months once the first
		// fetch arrives.
		lastGV = new CalendarGridView(this);
		nowGV = new CalendarGridView(this);
		nextGV = new CalendarGridView(this);
		negvAdapter = new WeCgViewAdapter(this, null,h,null);
		nogvAdapter = new WeCgViewAdapter(this, null,h,null);
		lagvAdapter = new WeCgViewAdapter(this, null,h,null);
		nextGV.setAdapter(negvAdapter);
		nowGV.setAdapter(nogvAdapter);
		lastGV.setAdapter(lagvAdapter);
		lastGV.setId(1);
		nowGV.setId(2);
		nextGV.setId(3);
		views = new ArrayList<View>();
		views.add(lastGV);
		views.add(nowGV);
		views.add(nextGV);
		mAdapter = new MenologyAdapter(views);
		viewFlipper.setAdapter(mAdapter);
		
		// Taps on day cells of any grid go to this activity's onItemClick.
		lastGV.setOnItemClickListener(this);
		nowGV.setOnItemClickListener(this);
		nextGV.setOnItemClickListener(this);
		
		titleWeek = (GridView) headView.findViewById(R.id.sc_month_title_gv);
		String title = getNumByCN(iMonthViewCurrentMonth);
		titleWeek.setPadding(0, 0, -3, 0);
		titleMon.setText(getResources().getString(R.string.schedule_today_res, title+ "月"));
		titleAdapter = new TitleGridAdapter(this);
		titleWeek.setAdapter(titleAdapter);
	    mGesture = new GestureDetector(this, new GestureListener()); 
		
	    lastBtn = (RelativeLayout) findViewById(R.id.last_month);
		lastBtn.setOnClickListener(this);
		nextBtn = (RelativeLayout) findViewById(R.id.next_month);
		nextBtn.setOnClickListener(this);
		// Created on the main thread, so handleMessage runs there: -1 reports an error, 1 delivers
		// a month's records, and 2 opens the record found by getWorkevaNo.
		mHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Closes the wait dialog from getDataForNet and shows a toast for the failure's
				// exception type.
				case -1: //有异常--Toast警告
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showConnetionErrorTost(WorkevaSelfMainActivity.this, (ExceptionType) msg.obj);
					break;
				// Fills listWo and temoList from the data set getDataForNet sends. The grids are
				// rebuilt around calStartDate, and the current day stays selected.
				case 1:								
					dataSet = (DataSet) msg.obj;
					fillWorkevaList();
					iniCalendarView();
					// Highlights CurDate in the current grid, which is the fetched month's anchor
					// day or the day picked before.
					calSelected.setTime(CurDate);
					nogvAdapter.setSelectedDate(calSelected);
					if(temoList != null)
						wAdapter.setNewDataList(temoList);
					// Returns the pager to the middle page after a swipe to page 0 or 2, so the
					// next swipe in either direction still has a neighbour page; page 1 triggers
					// no action.
					viewFlipper.setCurrentItem(1);
					UIHelper.cancelCustomWaitDialog();
					break;
				case 2:					
					// Builds a Workeva from the first row of the data set that getWorkevaNo stored
					// and opens its detail with code 97; with no data set it shows a "not yet
					// written" toast.
					if(dataSet != null){
						dataSet.first();
						String workevaNo = dataSet.getFieldValue("DocNo");
						Workeva wo = new Workeva();
						wo.setDocNo(dataSet.getFieldValue("DocNo"));
						wo.setDocName(dataSet.getFieldValue("DocName"));
						wo.setCourseType(dataSet.getFieldValue("CourseType"));
						wo.setKindNo(dataSet.getFieldValue("KindNo"));
						wo.setDocDt(dataSet.getFieldValue("DocDt"));
						wo.setDocText(dataSet.getFieldValue("DocText"));
						Intent intent = new Intent(WorkevaSelfMainActivity.this,WorkevaDetailActivity.class);
						intent.putExtra("NO", workevaNo);
						intent.putExtra("woObject", wo);
						intent.putExtra("IsSelf", planType == 1);
						startActivityForResult(intent, 97);
					}else{
						UIHelper.showCustomTost(WorkevaSelfMainActivity.this, 3, "尚未编写", 0);
					}
					break;
				default:
					break;
				}
			};
		};
	}

	private void getRequestData(){
		ia = (InfoApplication) getApplication();
		wt = new WorkevaType();
		wt.setWtCode(5);
		planType = getIntent().getIntExtra("PLANTYPE", 0);
		// finish() only schedules closing, so onCreate still runs to the end after this toast.
		if(planType == 0){
			UIHelper.showCustomTost(this, 1, "数据错误", 0);
			finish();
		}
		user = new User();
		user.setuCode("");
		// typeStr picks the search popup layout, the name test in doFiltList and the last part of
		// the title; any other planType leaves it "".
		switch (planType) {
			case 1:
				typeStr = "本人";
				break;
			case 2:
				typeStr = "部门";
				break;
			case 3:
				typeStr = "他人";
				break;
		}
		// Built with the application object and no data; iniView attaches it to the list and later
		// lists replace its data.
		wAdapter = new WokevaSelfResultAdapter(ia, null);
	}
	
	private void getDataForNet() {
		// The request runs off the main thread, and the result comes back through mHandler.
		// The data set goes to the handler, which fills listWo and temoList on the main thread.
		// month must already be set, because month[0] and month[1] give the date range.
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();	
				// The kind, course type and plan type are fixed here, so kSrt and cType do not
				// affect this fetch; only the month range changes.
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("PlanType", "1");
				param.put("KindNo", "AB");
				param.put("CourseType", "0");
				param.put("DtFrom", month[0]);
				param.put("DtTo", month[1]);
				param.put("Emp_Dept_No", "");
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),"GetTAM022DataOfCond",param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess())// 无异常
				{
					msg.obj = result.getResultDs();
					msg.what = 1;
				} else { // 有异常
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// Shown after the thread starts; handler case 1 or -1 closes it.
		UIHelper.showCustomWaitDialog(this, "初始化中..", false, false);
	}
	
	/**
	 * Both lists are cleared and refilled in place rather than replaced, so each fetch starts from
	 * an empty list.
	 */
	private void fillWorkevaList(){
		if(listWo == null)
			listWo = new ArrayList<Workeva>();
		else
			listWo.clear();
		if(temoList == null)
			temoList = new ArrayList<Workeva>();
		else
			temoList.clear();
		if(dataSet != null){
			// The Monday of the week containing CurDate, compared as a raw string with each
			// record's DocDt.
			String tempMonday = DateTools.getWeeksMonday(CurDate);
			dataSet.first();
			while(!dataSet.eof()){
				Workeva wo = new Workeva();
				wo.setDocNo(dataSet.getFieldValue("DocNo"));
				wo.setDocName(dataSet.getFieldValue("DocName"));
				wo.setCourseType(dataSet.getFieldValue("CourseType"));
				wo.setKindNo(dataSet.getFieldValue("KindNo"));
				wo.setDocDt(dataSet.getFieldValue("DocDt"));
				wo.setDocText(dataSet.getFieldValue("DocText"));
				listWo.add(wo);
				// A record joins the day list if its zero-padded date equals selectDate, e.g.
				// parts "7" and "9" become "07" and "09", or if its unpadded DocDt equals that
				// Monday string.
				if(fillZero(wo.getDocDt()).equals(selectDate) || wo.getDocDt().equalsIgnoreCase(tempMonday)){
					temoList.add(wo);
				}
				dataSet.next();
			}
		}
	}
	
	/**
	 * Expects at least three dash-separated parts and pads the second and third to two digits;
	 * fewer parts throw ArrayIndexOutOfBoundsException.
	 */
	private String fillZero(String old){
		String[] olds = old.split("-");
		olds[1] = olds[1].length() < 2 ? "0" + olds[1] : olds[1];
		olds[2] = olds[2].length() < 2 ? "0" + olds[2] : olds[2];
		return olds[0]+"-"+olds[1]+"-"+olds[2];
	}
	
	/**
	 * Passes every touch to the GestureDetector, and its return value tells whether the touch was
	 * consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {  
	       //将Touch事件封装给手势, 由手势处理  
	       return mGesture.onTouchEvent(event);  
	} 
	
	/**
	 * Three copies of calStartDate are made so shifting them by a month never moves calStartDate
	 * itself; Calendar.add carries across years, so January minus one gives December of the year
	 * before.
	 */
	private void iniCalendarView(){
		Calendar tempSelected1 = Calendar.getInstance();
		Calendar tempSelected2 = Calendar.getInstance();
		Calendar tempSelected3 = Calendar.getInstance();
		tempSelected1.setTime(calStartDate.getTime());
		tempSelected2.setTime(calStartDate.getTime());
		tempSelected3.setTime(calStartDate.getTime());
		tempSelected1.add(Calendar.MONTH, -1);
		tempSelected3.add(Calendar.MONTH, 1);
		
		nogvAdapter.setNewValue(this, tempSelected2, h, listWo);
		negvAdapter.setNewValue(this, tempSelected3, h, null);
		lagvAdapter.setNewValue(this, tempSelected1, h, null);
	}
	
	/**
	 * The strings move back with StringUtils.calculateData(…, 2, -1), and the day of the new
	 * selectDate is kept for calStartDate.
	 */
	private void setPrevViewItem() {
		cDate = StringUtils.calculateData(cDate, 2, -1);
		selectDate = StringUtils.calculateData(selectDate, 2, -1);
		int currday = DateTools.getDay(selectDate);
        // Wraps month 0 to 11 and moves the year back one.
        iMonthViewCurrentMonth--;
        if (iMonthViewCurrentMonth == -1) {
            iMonthViewCurrentMonth = 11;
            iMonthViewCurrentYear--;
        }       		      
		// Day, month and year are set one at a time on calStartDate; the grids only change when
		// the new fetch reaches handler case 1.
		calStartDate.set(Calendar.DAY_OF_MONTH, currday);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);

		CurDate = calStartDate.getTime();//将当前日期转化为普通格式的日期
        // Recomputes the request range from the new selectDate before the fetch reads it.
        month = StringUtils.getSEbyDate(selectDate).split("\\*");
		String title = getNumByCN(iMonthViewCurrentMonth);
		titleMon.setText(getResources().getString(R.string.schedule_today_res, title + "月"));
		getDataForNet();
	}
	
	/**
	 * Mirrors setPrevViewItem with +1: month 11 wraps to 0 and the year goes up one.
	 */
	private void setNextViewItem() {
		cDate = StringUtils.calculateData(cDate, 2, 1);
		selectDate = StringUtils.calculateData(selectDate, 2, 1);
		int currday = DateTools.getDay(selectDate);
        iMonthViewCurrentMonth++;
        if (iMonthViewCurrentMonth == 12) {
            iMonthViewCurrentMonth = 0;
            iMonthViewCurrentYear++;
        }       		      
		calStartDate.set(Calendar.DAY_OF_MONTH, currday);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		
		CurDate = calStartDate.getTime();//将当前日期转化为普通格式的日期
        month = StringUtils.getSEbyDate(selectDate).split("\\*");
		String title = getNumByCN(iMonthViewCurrentMonth);
		titleMon.setText(getResources().getString(R.string.schedule_today_res, title + "月"));
		getDataForNet();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Day cells carry the day's records under R.id.data_list and its Date under R.id.data_str;
		// this local list hides the temoList field.
		List<Workeva> temoList = (List<Workeva>)view.getTag(R.id.data_list);
		Date temp = (Date)view.getTag(R.id.data_str);
		CurDate = temp;
		selectDate = StringUtils.getFormatDateTime(temp,"yyyy-MM-dd");
		wAdapter.setNewDataList(temoList);
		calSelected.setTime(temp);
		nogvAdapter.setSelectedDate(calSelected);
		lagvAdapter.setSelectedDate(calSelected);
		negvAdapter.setSelectedDate(calSelected);
	}
	
	/**
	 * Handles the screen buttons and the popup buttons by view id; code 99 is search, 98 is add,
	 * and both popups are dismissed before a new screen opens.
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		Intent intent;
		switch (vid) {
			case R.id.we_rl_return_rel:
				finish();
				break;
			case R.id.next_month:
				setNextViewItem();
				break;
			case R.id.last_month:
				setPrevViewItem();
				break;
			case R.id.we_type_btn:
				if(pw2S != null)
					pw2S.dismiss();
				if(pw2A != null)
					pw2A.dismiss();
				intent = new Intent(this,WorkevaSearchActivity.class);
				intent.putExtra("PLANTYPE", planType);
				intent.putExtra("C_CONDITION", cCondition);
				intent.putExtra("K_CONDITION", kCondition);
				startActivityForResult(intent, 99);
				break;
			// The add buttons send TYPE "A" for a plan or "B" for a summary, with today's date
			// whatever day is selected.
			case R.id.we_add_sel_plan:
				if(pw2S != null)
					pw2S.dismiss();
				if(pw2A != null)
					pw2A.dismiss();
				Intent intent4P = new Intent(this,WorkevaOperationActivity.class);
				intent4P.putExtra("TYPE", "A");
				intent4P.putExtra("CourseType", "0");
				intent4P.putExtra("DATE", StringUtils.getFormatDateTime(new Date(),"yyyy-MM-dd"));
				startActivityForResult(intent4P,98);
				break;
			case R.id.we_add_sel_summary:
				if(pw2S != null)
					pw2S.dismiss();
				if(pw2A != null)
					pw2A.dismiss();
				Intent intent4S = new Intent(this,WorkevaOperationActivity.class);
				intent4S.putExtra("TYPE", "B");
				intent4S.putExtra("CourseType", "0");
				intent4S.putExtra("DATE", StringUtils.getFormatDateTime(new Date(),"yyyy-MM-dd"));
				startActivityForResult(intent4S,98);
				break;
			case R.id.we_rl_search_rel:
				showSearchView(mainRel, buttonRel);
				break;
			case R.id.we_rl_add_rel:
				showAddSelView(mainRel, buttonRel);
				break;
			// Any other id, including the six period buttons of the own-plan popup, dismisses the
			// search popup and starts a lookup; ids that switchPW2S does not list leave kSrt and
			// cType unchanged.
			default:
				if(pw2S != null)
					pw2S.dismiss();
				switchPW2S(vid);
				break;
		}
	}
	
	/**
	 * Maps the button to a kind and course type: year gives "4", quarter "3", month "2"; plan
	 * gives "A", summary "B". E.g. we_jd_summary gives kSrt "B" and cType "3".
	 */
	private void switchPW2S(int vid){
		switch (vid) {
			case R.id.we_year_plan:
				kSrt = "A";
				cType = "4";
				break;
			case R.id.we_year_summary:
				kSrt = "B";
				cType = "4";
				break;
			case R.id.we_jd_plan:
				kSrt = "A";
				cType = "3";
				break;
			case R.id.we_jd_summary:
				kSrt = "B";
				cType = "3";
				break;
			case R.id.we_month_plan:
				kSrt = "A";
				cType = "2";
				break;
			case R.id.we_month_summary:
				kSrt = "B";
				cType = "2";
				break;
		}
		getWorkevaNo();
	}
	
	private void getWorkevaNo(){
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();	
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("PlanType", "1");
				param.put("KindNo", kSrt);
				param.put("CourseType", cType);
				// The start comes from today's year, quarter or month, not from the selected day,
				// while the end is month[1] of the displayed month.
				param.put("DtFrom", getStartDateByCType(cType));
				param.put("DtTo", month[1]);
				param.put("Emp_Dept_No", "");
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),"GetTAM022DataOfCond",param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess())// 无异常
				{
					// Stored on the worker thread and sent with what = 2 and no payload; handler
					// case 2 reads the field instead. No wait dialog is shown for this request.
					dataSet = result.getResultDs();
	               msg.what = 2;
				} else { // 有异常
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	}
	
	/**
	 * Returns the DateTools range value for today's year ("4"), quarter ("3") or month ("2"); any
	 * other cType gives "".
	 */
	private String getStartDateByCType(String cType){
		String result = "";
		String today = StringUtils.getToday();
		if(cType.equals("4")){//年
			result = DateTools.getDateSEByYear(DateTools.getYear(today));
		}else if(cType.equals("3")){//季、
			result = DateTools.getDateSEByQuarter(DateTools.getYear(today),DateTools.getQuarter(today));
		}else if(cType.equals("2")){//月
			result = DateTools.getDateSEByMonth(DateTools.getYear(today),DateTools.getMonth(today));
		}
		return result;
	}
	
    /**
     * The popup layout is chosen by typeStr when the popup is first built; the listeners are bound
     * again on every show.
     */
    private void showSearchView(View anchor, View button){
    	View view = null;
    	if(pw2S == null){
    		LayoutInflater layoutInflater  = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    		if(typeStr.equals("本人"))
    			view = layoutInflater.inflate(R.layout.workeva_self_type_pw, null);
    		else
    			view = layoutInflater.inflate(R.layout.we_search_pw, null);
    		pw2S = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	}else
    		view = pw2S.getContentView();
    	
		if(typeStr.equals("本人")){
			yearPlanBtn = (RelativeLayout) view.findViewById(R.id.we_year_plan);
			yearPlanBtn.setOnClickListener(this);
			yearSummBtn = (RelativeLayout) view.findViewById(R.id.we_year_summary);
			yearSummBtn.setOnClickListener(this);
			jdPlanBtn = (RelativeLayout) view.findViewById(R.id.we_jd_plan);
			jdPlanBtn.setOnClickListener(this);
			jdSummBtn = (RelativeLayout) view.findViewById(R.id.we_jd_summary);
			jdSummBtn.setOnClickListener(this);
			mouthPlanBtn = (RelativeLayout) view.findViewById(R.id.we_month_plan);
			mouthPlanBtn.setOnClickListener(this);
			mouthSummBtn = (RelativeLayout) view.findViewById(R.id.we_month_summary);
			mouthSummBtn.setOnClickListener(this);
		}else{
			empBtn = (RelativeLayout) view.findViewById(R.id.we_emp_btn);
			empBtn.setOnClickListener(this);
			deptBtn = (RelativeLayout) view.findViewById(R.id.we_type_btn);
			deptBtn.setOnClickListener(this);
		}
		
		pw2S.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// A background drawable is needed for outside touches to dismiss a PopupWindow on older
		// Android versions.
		pw2S.setOutsideTouchable(true);
		pw2S.setBackgroundDrawable(new BitmapDrawable());
		int w = UIHelper.dip2px(this, 10);
		// Placed 10 dp from the bottom-left and raised by the footer's height so it sits above the
		// footer.
		pw2S.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,button.getHeight());
    }
    
    /**
     * Built once like the search popup and shown centred above the footer.
     */
    private void showAddSelView(View anchor, View button){
        View view = null;
    	if(pw2A == null){
    		LayoutInflater layoutInflater  = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    		view = layoutInflater.inflate(R.layout.workeva_add_sel_pw, null);
    		pw2A = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	}else
    		view = pw2A.getContentView();
    	
    	addPlan = (RelativeLayout) view.findViewById(R.id.we_add_sel_plan);
    	addPlan.setOnClickListener(this);
    	addSummary = (RelativeLayout) view.findViewById(R.id.we_add_sel_summary);
    	addSummary.setOnClickListener(this);
		pw2A.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw2A.setOutsideTouchable(true);
		pw2A.setBackgroundDrawable(new BitmapDrawable());
		pw2A.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,button.getHeight());
    }
    
	/**
	 * Takes a zero-based month and returns its Chinese numeral; e.g. 9 gives case 10, "十", and
	 * values outside 0–11 give "".
	 */
	private String getNumByCN(int num){
		String result = "";
		switch(num+1){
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

	/**
	 * Codes 98 (add) and 97 (detail) re-fetch the displayed month on RESULT_OK; code 99 filters
	 * the records already loaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 98 && resultCode == Activity.RESULT_OK){//成功
			cType = "5";
			getDataForNet();
		}else if(requestCode == 99 && data != null && resultCode == Activity.RESULT_OK){
			kCondition = data.getStringExtra("KindNos");
			cCondition = data.getStringExtra("PlanTypes");
			setTitleStr();
			List<Workeva> temp = doFiltList();
			nogvAdapter.setNewData(null, temp);
			if(kCondition.equalsIgnoreCase("AB"))
				kCondition = "";
			if(cCondition.equalsIgnoreCase("43210"))
				cCondition = "";			
		}else if(requestCode == 97 && resultCode == Activity.RESULT_OK){//如果修改了数据
			cType = "5";
			getDataForNet();
		}
	}
	
	/**
	 * Builds a new list and leaves listWo unchanged; only the current month grid gets the result.
	 */
	private List<Workeva> doFiltList(){
		List<Workeva> temp = new ArrayList<Workeva>();
		for(int i = 0; i < listWo.size(); i++){
			Workeva wo = listWo.get(i);
			String tempK = wo.getKindNo();
			String tempC = wo.getCourseType();
			// Tests single-character codes with indexOf, so cCondition "43" keeps course types "4"
			// and "3"; an empty condition string keeps no record with a non-empty code.
			if(kCondition.indexOf(tempK) != -1 && cCondition.indexOf(tempC) != -1){
				// For 他人 every matching record is kept, and for 本人 the last branch keeps the rest
				// too; any other non-empty typeStr keeps only records whose DocName contains it.
				if(typeStr.equals("他人"))
					temp.add(wo);
				else if(!typeStr.equals("他人") && wo.getDocName().indexOf(typeStr) != -1)
					temp.add(wo);
				else if(typeStr.equals("本人"))
					temp.add(wo);
			}
		}
		return temp;
	}
	
	/**
	 * The local cType hides the field; only a single digit 0–4 in cCondition gets a period label,
	 * so "43" parses to 43 and gets "", and non-numeric text throws NumberFormatException.
	 */
	private void setTitleStr(){
		String cType = "";
		if(!cCondition.equals("")){
			switch(Integer.parseInt(cCondition)){
				case 0:
					cType = "日";
					break;
				case 1:
					cType = "周";
					break;
				case 2:
					cType = "月";
					break;
				case 3:
					cType = "季度";
					break;
				case 4:
					cType = "年度";
					break;
				default:
					cType = "";
					break;
			}
		}
		// "AB" and "" both mean plans and summaries; any other kCondition leaves the kind label
		// empty.
		String kType = "";
		if(kCondition.equals("AB") || kCondition.equals(""))
			kType = "计划总结";
		else if(kCondition.equals("A"))
			kType = "计划";
		else if(kCondition.equals("B"))
			kType = "总结";
		titleTxt.setText(getResources().getString(R.string.we_title_struts, kType,cType,typeStr));
	}
    
	//滑动(左滑动、右滑动，以定位到左 月、右 月)
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * A right-to-left swipe moves to the next month and left-to-right to the previous one;
		 * e.g. x from 300 to 200 at speed 500 gives 100 > 40, so next. Any exception, such as a
		 * null start event, is printed and the fling is not consumed.
		 */
		@Override  
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
	            float velocityY) {  
	        try {
	            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)  
	               return false;  
	            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE  
	               && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  
	            	setNextViewItem();
	    		    return true;  
	            }  // to left
	            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE  
	                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  
	            	setPrevViewItem();
	    			return true;
	            } 
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return false;
	    }
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			//完成某一天的点击事件
			int pos = nowGV.pointToPosition((int)e.getX(), (int)e.getY());
			// Day cells are looked up by id position + 5000; a tap outside any cell gives position
			// -1 and id 4999. Returning false leaves the tap unconsumed.
			LinearLayout txtDay = (LinearLayout) nowGV.findViewById(pos + 5000);
			if(txtDay != null && txtDay.getTag() != null){
				Date date = (Date)txtDay.getTag();
				calSelected.setTime(date);
				nogvAdapter.setSelectedDate(calSelected);
				lagvAdapter.setSelectedDate(calSelected);
				negvAdapter.setSelectedDate(calSelected);
			}
			return false;
		}
    }
    
    /**
     * Turns a swipe to a neighbour page into a one-month shift; the reload then returns the pager
     * to page 1.
     */
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {		
      	   // Exceptions from the month shift are dropped, so a failed shift leaves the pager on
      	   // the side page until the next swipe.
      	   switch (position) {
      	   case 0: 
				try {
					setPrevViewItem();
				} catch (Exception e) {						
				}
      		  break;
          case 2:
        	  try {
					setNextViewItem();
				} catch (Exception e) {
				}
              break;
	        }
		}
    }

	

}
