/*
 * Shows the calendars of other employees that the current user may view, for a date range that
 * starts at the week start from DateTools and ends today. On create, a worker thread first fetches
 * the viewable people with GetLookManData, which fills the side menu and a comma-separated list of
 * their numbers, and then queries QueryCalendar for them. Picking a person in the side menu, or
 * pulling to refresh, runs getScheduleData; pulling also widens the range by a week. Worker
 * threads write beginTime, dataSet and lists and post a code to mHandler, which updates the
 * adapters on the main thread. fillListData groups rows by date for a single person, or builds a
 * day-by-person grid when the "全部" entry is selected.
 */
package com.daldedex.oa.schedule.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.DateTools;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.base.widget.RefreshableView;
import com.daldedex.oa.base.widget.SlideMenu;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.schedule.adapter.ScheduleLookManAdapter;
import com.daldedex.oa.schedule.adapter.ScheduleOtherAdapter;
import com.daldedex.oa.schedule.entity.Schedule;
import com.daldedex.oa.schedule.entity.ScheduleList;
import com.daldedex.oa.schedule.entity.ScheduleLookMan;
import com.valbenor.oa.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日程安排查看他人日程的Activity
 */
public class ScheduleOtherActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Runs worker results on the main thread. -1 shows a connection error using the ExceptionType
	 * in obj; 1 is the first load and sets both adapters; 2 is a reload and only updates the
	 * schedule list. Any other code, such as 400, only closes the wait dialog.
	 */
	private Handler mHandler;
	private RelativeLayout returnBtn;// 返回按钮布局
	private TextView txTitle; //标题
	private RelativeLayout slideButton;// 打开菜单按钮布局
	private SlideMenu slidemenu; //可滑动的菜单对象
	private ListView slideListView; // 侧滑菜单列表
	private RelativeLayout emptyRel;// 显示空布局
	private RefreshableView refreshableView; //可刷新视图对象
	private ListView lv; //日程信息列表对象
	private InfoApplication ia; //全局对象
	private RelativeLayout mrelSlideClose; // 侧滑菜单关闭按钮布局
	private List<ScheduleLookMan> lookmanList; // 可看他人日程人员信息集合
	private ScheduleLookManAdapter slideAdapter; //可看他人日程人员列表适配器
	private DataSet dataSet; //存放日程信息数据集对象
	private DataSet dataSetEmpList; //存放可看他人日程人员信息数据集对象
	private ScheduleOtherAdapter adapter; //日程信息列表适配器
	private List<Schedule> schedules; //日程表对象
	private List<ScheduleList> lists; //日程信息集合对象
	/**
	 * Moves 7 days earlier on each pull to refresh, so two refreshes widen the range by 14 days;
	 * endTime stays at the moment iniView ran.
	 */
	private Date beginTime; //开始时间对象
	private Date endTime; //结束时间对象
	/**
	 * Stays null until the people list is loaded; then holds the numbers of everyone but the
	 * current user, e.g. "A01,A02". It is sent as EmpNos whenever "全部" is selected.
	 */
	private String allLookManList = null; //可查看日程人员字符串
	/**
	 * An empty string means the "全部" entry is selected, which makes fillListData build the
	 * day-by-person grid instead of per-date groups.
	 */
	private String selectLookMan = ""; //被选择人员编号
	/**
	 * Check icon of the currently selected menu row; it is hidden when another row is picked, so
	 * only one row shows a check.
	 */
	public ImageView checkV = null;//图标控件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_other_list);
		ia = (InfoApplication) getApplication();
		iniView();
	}

	/**
	 * 初始化界面
	 */
	private void iniView(){
		Calendar cd = Calendar.getInstance();
		cd.setTime(new Date());
		beginTime = DateTools.getFirstDayOfWeek(cd.getTime());//开始日期
		endTime = cd.getTime();//结束日期
		slidemenu = (SlideMenu) findViewById(R.id.slide_menu);
		slideListView = (ListView) findViewById(R.id.all_users_list);
		mrelSlideClose = (RelativeLayout) findViewById(R.id.we_menu_for_all_button);//侧滑关闭按钮
		mrelSlideClose.setOnClickListener(this);

		slideListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// The row view carries its ScheduleLookMan under R.id.data_object and its
						// check icon under the default tag, which is read a few lines below.
						ScheduleLookMan item = (ScheduleLookMan) view
								.getTag(R.id.data_object);
						slidemenu.closeMenu();
						selectLookMan = item.getEmpNo();//人员编号
						txTitle.setText(item.getEmpName() + "的日程");
						// The "全部" entry has an empty number, so the title falls back to the
						// generic one instead of "全部的日程".
						if(selectLookMan.equalsIgnoreCase("")){
							txTitle.setText("他人日程");
						}
						if(checkV!=null){
							checkV.setVisibility(View.GONE);
						}
						checkV = (ImageView)view.getTag();
						checkV.setVisibility(View.VISIBLE);
						// isMore is false, so the date range is kept and the wait dialog is shown.
						getScheduleData(selectLookMan,false);
					}
				});
		txTitle = (TextView)findViewById(R.id.we_data_text);
		txTitle.setText("他人日程");
		returnBtn = (RelativeLayout) findViewById(R.id.scheduel_return_rel);
		returnBtn.setOnClickListener(this);
		slideButton = (RelativeLayout) findViewById(R.id.schedule_menu_rel);
		slideButton.setOnClickListener(this);
		emptyRel = (RelativeLayout) findViewById(R.id.we_result_empty);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			public void onRefresh() {
				// A refresh keeps the current selection and moves beginTime back one week before
				// querying.
				getScheduleData(selectLookMan,true);
			}
		}, 0);
		lv = (ListView) findViewById(R.id.we_result_lv);
		lv.setEmptyView(emptyRel);
		iniData();
	}

	/**
	 * 初始化数据
	 */
	@SuppressLint("HandlerLeak")
	private void iniData() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					UIHelper.showConnetionErrorTost(ScheduleOtherActivity.this, (ExceptionType)msg.obj);
					break;
				case 1:
					adapter = new ScheduleOtherAdapter(ScheduleOtherActivity.this, lists);
					slideAdapter = new ScheduleLookManAdapter(ScheduleOtherActivity.this, lookmanList);
					lv.setAdapter(adapter);
					slideListView.setAdapter(slideAdapter);
					// When the last row is not visible, moves the selection to the end of the
					// list, where the latest dates sort.
					if(lists != null && lists.size()>0 && lv.getLastVisiblePosition()<lists.size()){
						lv.setSelection(lists.size());
					}
					break;
				case 2:
					refreshableView.finishRefreshing();
					if(adapter == null){
						adapter = new ScheduleOtherAdapter(ScheduleOtherActivity.this, lists);
						lv.setAdapter(adapter);
					}else{
						// The flag tells the adapter whether the grid for all people ("全部") is
						// being shown.
						adapter.setDatas(lists,selectLookMan.equalsIgnoreCase(""));
					}
					break;
				default:
					break;
				}
				// Runs for every message code, so each background load closes the dialog that
				// getDataFromNet or getScheduleData opened.
				UIHelper.cancelCustomWaitDialog();
			}
		};
		getDataFromNet();
	}

	/**
	 * 从服务器加载数据
	 */
	private void getDataFromNet() {
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpTools ht;
				HttpTools.Result result;
				// The people list is fetched only while its numbers are unknown. If this fetch
				// fails, code -1 is sent and the thread returns before any calendar query.
				if(allLookManList == null || allLookManList.equalsIgnoreCase("")){
					Message msg = new Message();
					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark",	((InfoApplication) getApplication()).getUserMarkNo());
					ht = new HttpTools((InfoApplication) ScheduleOtherActivity.this.getApplication(),
							"GetLookManData", param);
					result = ht.getResult(HttpTools.GetResultType.DataSet);
					if (!result.isIsSuccess()) {
						msg.what = -1;
						msg.obj = result.getErrMsg().getExcType();
						mHandler.sendMessage(msg);
						return;
					}else{
						dataSetEmpList = result.getResultDs();
						// Also rebuilds lookmanList, which case 1 of the handler binds to the side
						// menu.
						allLookManList = fillEmpListData();
					}
				}
				// When nobody other than the user can be viewed, code 400 is sent. The handler
				// then only closes the dialog, and no adapter is set, so the empty view stays
				// visible.
				if(!allLookManList.equalsIgnoreCase("")){
					Message msg = new Message();
					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark",	((InfoApplication) getApplication()).getUserMarkNo());
					param.put("EmpNos",allLookManList);
					param.put("StartDt", StringUtils.getFormatDateTime(beginTime, "yyyy-MM-dd"));
					param.put("EndDt", StringUtils.getFormatDateTime(endTime, "yyyy-MM-dd"));
					ht = new HttpTools((InfoApplication) ScheduleOtherActivity.this.getApplication(),
							"QueryCalendar", param);
					result = ht.getResult(HttpTools.GetResultType.DataSet);
					if (result.isIsSuccess()) {
						dataSet = result.getResultDs();
						lists = fillListData();
						msg.what = 1;
					} else {
						msg.what = -1;
						msg.obj = result.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 400;
					mHandler.sendMessage(msg);
				}
			}
		};
		t.start();
		// The dialog is opened on the main thread right after the thread starts; whichever message
		// the thread posts closes it.
		UIHelper.showCustomWaitDialog(ScheduleOtherActivity.this,
				"数据加载中", false, false);
	}
	
	/**
	 * 从服务器加载数据
	 * @param selectMan 选择的当前人
	 * @param isMore 是否向前多加载一周的数据
	 */
	private void getScheduleData(final String selectMan, final boolean isMore) {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				// beginTime is changed on the worker thread before the request, so the new range
				// is also the one fillListData reads later.
				if(isMore){
					Calendar cd = Calendar.getInstance();
					cd.setTime(beginTime);
					cd.add(Calendar.DATE, -7);
					beginTime = cd.getTime();
				}
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",	((InfoApplication) getApplication()).getUserMarkNo());
				String selman = selectMan;
				// A null or empty selection queries every viewable person at once.
				if(selectMan == null || selectMan.equalsIgnoreCase("")){
					selman = allLookManList;
				}
				param.put("EmpNos",selman);
				param.put("StartDt", StringUtils.getFormatDateTime(beginTime, "yyyy-MM-dd"));
				param.put("EndDt", StringUtils.getFormatDateTime(endTime, "yyyy-MM-dd"));
				HttpTools ht = new HttpTools((InfoApplication) ScheduleOtherActivity.this.getApplication(),
						"QueryCalendar", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					dataSet = result.getResultDs();
					lists = fillListData();
					msg.what = 2;
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// A pull to refresh has its own indicator, which handler case 2 finishes, so the dialog is
		// shown only for a selection from the menu.
		if(!isMore){
			UIHelper.showCustomWaitDialog(ScheduleOtherActivity.this,"数据加载中", false, false);
		}
	}
	
	/**
	 * 填充可查看日程人员列表数据，返回以逗号分隔的人员编号
	 */
	private String fillEmpListData(){
		// Returns "" when the dataset is null or holds only the current user's own record.
		String lookmans = "";
		if(dataSetEmpList != null){
			if(lookmanList == null){
				lookmanList = new ArrayList<ScheduleLookMan>();
			}else{
				lookmanList.clear();
			}
			dataSetEmpList.first();
			// The "全部" entry with an empty number is put first whenever any record exists, even if
			// every record turns out to be the user's own.
			if(dataSetEmpList.getRecordCount()>0){
				//如果存在数据那么增加全部人员
				ScheduleLookMan lookman = new ScheduleLookMan();
				lookman.setEmpName("全部");
				lookman.setEmpNo("");
				lookmanList.add(lookman);
			}
			while(!dataSetEmpList.eof()){
				// The current user is left out of both the menu and the number list.
				if(dataSetEmpList.getFieldValue("RegManNo").equalsIgnoreCase(ia.getUserCode())){
					dataSetEmpList.next();
					continue;
				}
				if(lookmans.equalsIgnoreCase("")){
					lookmans = dataSetEmpList.getFieldValue("RegManNo");
				}else{
					lookmans += "," + dataSetEmpList.getFieldValue("RegManNo");
				}
				ScheduleLookMan lookman = new ScheduleLookMan();
				lookman.setEmpName(dataSetEmpList.getFieldValue("RegManNm"));
				lookman.setEmpNo(dataSetEmpList.getFieldValue("RegManNo"));
				lookmanList.add(lookman);
				dataSetEmpList.next();
			}
		}
		return lookmans;
	}
	
	/**
	 * 填充列表数据
	 */
	private List<ScheduleList> fillListData(){
		List<ScheduleList> schedulelist = new ArrayList<ScheduleList>();
		if (dataSet != null) {
			// schedules is reused across loads, so it is cleared rather than replaced.
			if (schedules == null) {
				schedules = new ArrayList<Schedule>();
			} else {
				schedules.clear();
			}
			dataSet.first();
			while (!dataSet.eof()) {
				// The user's own schedule rows are skipped, matching the people list, which also
				// leaves the user out.
				if(dataSet.getFieldValue("PerformManNo").equalsIgnoreCase(ia.getUserCode())){
					dataSet.next();
					continue;
				}
				Schedule sc = new Schedule();
				sc.setId(dataSet.getFieldValue("ID"));
				sc.setPerFormManNo(dataSet.getFieldValue("PerformManNo"));
				sc.setPerformManNm(dataSet.getFieldValue("PerformManNm"));
				sc.setDt(dataSet.getFieldValue("Dt"));
				sc.setStartTime(dataSet.getFieldValue("StartTime"));
				sc.setEndTime(dataSet.getFieldValue("EndTime"));
				sc.setWorkDescr(dataSet.getFieldValue("WorkDescr"));
				sc.setPublicState(dataSet.getFieldValue("PublishState"));
				sc.setFinishState(dataSet.getFieldValue("FinishState"));
				sc.setAuditState(dataSet.getFieldValue("AuditState"));
				sc.setIfOthers(true);
				schedules.add(sc);
				dataSet.next();
			}
			if (schedules.size() > 0) {
				// Any parse failure returns -1; the per-date grouping below relies on same-date
				// rows ending up next to each other.
				Collections.sort(schedules, new Comparator<Schedule>() {
					@Override
					public int compare(Schedule o1, Schedule o2) {
						Date first = new Date();
						Date second = new Date();
						try {
							first = StringUtils.getStrToDate(o1.getDt(), "yyyy-MM-dd");
							second = StringUtils.getStrToDate(o2.getDt(), "yyyy-MM-dd");
						} catch (ParseException e) {
							return -1;
						}
						return first.compareTo(second);
					}
				});
				
				String showDate = null;
				ScheduleList sl = null;
				// For a single person, makes one ScheduleList per distinct date in sorted order,
				// and each schedule counts 1. For example, rows dated d1, d1, d2 give two groups
				// of two and one.
				if(!selectLookMan.equals("")){ //人员列表不等于全部
					for(Schedule sc:schedules){
						if(showDate == null || !showDate.equalsIgnoreCase(sc.getDt())){
							sl = new ScheduleList();
							sl.setDate(sc.getDt());
							showDate = sc.getDt();
							sl.setSchedules(new ArrayList<Schedule>());
							schedulelist.add(sl);
						}
						sc.setHaveMulSchedule(false);
						sc.setHaveSchdule(true);
						sc.setCount(1);
						sl.getSchedules().add(sc);
					}
				}else{
					// For "全部", pre-builds one map per day from beginTime to endTime inclusive,
					// keyed by a "yyyy-MM-dd" date. Each map holds a placeholder with id "-1" for
					// every real person, and the "全部" entry is skipped. For example, day 1 to day
					// 3 gives endTemp = day 4 and maps for days 1, 2 and 3.
					String temp = StringUtils.getFormatDateTime(beginTime, "yyyy-MM-dd");
					String endTemp = StringUtils.getFormatDateAdd(endTime, 1, "yyyy-MM-dd");
					Map<String,Map<String,Schedule>> maplist = new HashMap<String,Map<String,Schedule>>();
					do{
						ScheduleList temps = new ScheduleList();
						Map<String,Schedule> tempmap = new HashMap<String,Schedule>();
						for(ScheduleLookMan lm : lookmanList){
							if(!lm.getEmpNo().equalsIgnoreCase("")){
								Schedule sc = new Schedule();
								sc.setId("-1");
								sc.setPerformManNm(lm.getEmpName());
								sc.setPerFormManNo(lm.getEmpNo());
								sc.setWorkDescr("");
								tempmap.put(lm.getEmpNo(),sc);
							}
						}
						maplist.put(temp, tempmap);
						try {
							temp = StringUtils.getFormatDateAdd(StringUtils.getStrToDate(temp, "yyyy-MM-dd"), 
									1,"yyyy-MM-dd");
						} catch (ParseException e) {
							// A date that fails to parse ends the build and returns the list as it
							// stands, which is still empty at this point.
							return schedulelist;
						}
					}while(!temp.equalsIgnoreCase(endTemp));
					for(Schedule sc:schedules){
						// Each row finds its grid cell by its Dt string and its performer number.
						Map<String,Schedule> tempmap = maplist.get(sc.getDt());
						Schedule s = tempmap.get(sc.getPerFormManNo());
						// The first schedule in a cell copies its details into the placeholder.
						// Later ones only append their description after two spaces, e.g. "a  b"
						// with a count of 2.
						if(s.getCount()==0){
							s.setId(sc.getId());
							s.setDt(sc.getDt());
							s.setStartTime(sc.getStartTime());
							s.setEndTime(sc.getEndTime());
							s.setWorkDescr(sc.getWorkDescr());
							s.setPublicState(sc.getPublicState());
							s.setFinishState(sc.getFinishState());
							s.setAuditState(sc.getAuditState());
							s.setIfOthers(true);
						}else{
							s.setWorkDescr(s.getWorkDescr() + "  " + sc.getWorkDescr());
						}
						s.setCount(s.getCount()+1);
					}
					// HashMap iteration order is unspecified, so the days are sorted below and the
					// people within a day keep map order.
					for(Map.Entry<String, Map<String, Schedule>> entry:maplist.entrySet()){
						sl = new ScheduleList();
						sl.setDate(entry.getKey());
						sl.setSchedules(new ArrayList<Schedule>());
						schedulelist.add(sl);
						for(Map.Entry<String,Schedule> sc : entry.getValue().entrySet()){
							sl.getSchedules().add(sc.getValue());
						}
					}
					Collections.sort(schedulelist, new Comparator<ScheduleList>() {
						@Override
						public int compare(ScheduleList o1, ScheduleList o2) {
							Date first = new Date();
							Date second = new Date();
							try {
								first = StringUtils.getStrToDate(o1.getDate(), "yyyy-MM-dd");
								second = StringUtils.getStrToDate(o2.getDate(), "yyyy-MM-dd");
							} catch (ParseException e) {
								return -1;
							}
							// Never returns 0; the dates are distinct map keys, so equal dates do
							// not occur.
							if (first.after(second)) {
								return 1;
							} else {
								return -1;
							}
						}
					});
				}
			}
		}
		return schedulelist;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schedule_menu_rel:
			// The menu is unlocked only around this opening and closing, then locked again.
			slidemenu.unlock();
			slidemenu.openMenu();
			slidemenu.lock();
			break;
		case R.id.we_menu_for_all_button:
			slidemenu.unlock();
			slidemenu.closeMenu();
			slidemenu.lock();
			break;
		case R.id.scheduel_return_rel:
			// Leaves without a result.
			finish();
			break;
		default:
			break;
		}
	}

}
