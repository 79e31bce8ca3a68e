/*
 * Shows one day's schedule entries in a three-page ViewPager, where only the middle page holds
 * real data. A swipe to either side page snaps back to the middle, moves tagetDay one day and
 * reloads. getDataFromNet fetches on a worker thread, stores the DataSet in a field and posts a
 * result code to mHandler. On the UI thread, mHandler switches the view state, turns rows into
 * Schedule objects and pushes them into stAdapter. Entries the user owns open in an editor; a
 * RESULT_OK from that editor or from the add screen triggers a reload.
 */
package com.daldedex.oa.schedule.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功  能：按天查看日程的界面，左右滑动切换前一天、后一天
 */
public class ScheduleTodayActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	// 控件属性声明区域
	private ViewPager mViewPager = null;
	
	private RelativeLayout scheduleReturn = null;
	private RelativeLayout scheduleAdd = null;
	/**
	 * Retry panel; it is visible only in the error state and reloads when tapped.
	 */
	private RelativeLayout scheduleError = null;
	
	/**
	 * Replaced with a new list on every successful or empty load, then handed to stAdapter, so it
	 * never holds rows from an earlier day.
	 */
	private List<Schedule> list = null;
	
	private Handler mHandler = null;
	/**
	 * Written by the worker thread in getDataFromNet and read by handlerData on the UI thread; the
	 * message sent after the write orders the two.
	 */
	private DataSet dataSet = null;
	
	private TextView headTitle = null;
	
	/**
	 * Holds exactly three pages; index 1 is the live day and indexes 0 and 2 are blank
	 * placeholders that make swiping possible.
	 */
	private List<View> mViews = null;
	
	/**
	 * Result codes that the worker thread puts in Message.what for mHandler.
	 */
	private final byte NET_REUSLT_NULL = 0;
	private final byte NET_RESULT_OK = 1;
	private final byte NET_RESULT_ERROR = -1;
	
	/**
	 * View states understood by ctrlViewVisiable.
	 */
	private final byte LOADING = 1;				//界面处理加载状态;
	private final byte NORMAL_RESULT = 2;		//正常状态
	private final byte ERROR_RESULT = 3;		//网络错误或者无法获取数据
	
	private ScheduleTodayAdapter stAdapter = null;
	
	/**
	 * Current day as a dash-separated date string; setHeadText reads its second and third parts,
	 * and the query sends it as both start and end time.
	 */
	private String tagetDay = null;
	
	/**
	 * Stays 0 until handlerData sees a row with at least one time; from then on it only rises (0
	 * to 1 to 2), because nothing here sets it lower.
	 */
	private int dateType = 0;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code counts, so a save in either the editor (request 1) or the add screen
		// (request 99) passes RESULT_OK back to this screen's caller and refreshes the day.
		if (resultCode == RESULT_OK) {
			this.setResult(RESULT_OK);
			getDataFromNet();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		 // The row's ViewHolder carries the Schedule in its tag, so the entry is read from the
		 // tapped view rather than looked up by position.
		 ScheduleTodayAdapter.ViewHolder sc = (ScheduleTodayAdapter.ViewHolder) arg1.getTag();

		Schedule s = (Schedule) sc.tag;
		// Entries owned by another user open read-only with no result expected; the user's own
		// entries open the editor and may trigger a reload through onActivityResult.
		if (s.getIfOthers()) {
			Intent intent = new Intent(ScheduleTodayActivity.this,ScheduleViewActivity.class);
			intent.putExtra("entity", s);
			startActivity(intent);
		} else {
			Intent intent = new Intent(ScheduleTodayActivity.this,
					ScheduleViewActivityEx.class);
			intent.putExtra("CalendarMode", 0);
			intent.putExtra("entity", s);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * 方法描述：界面中按钮的监听函数
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.sc_today_return_rel:		//退出
				finish();
				break;
			case R.id.sc_today_add_rel:		//添加
				Intent intent = new Intent(ScheduleTodayActivity.this, ScheduleAddActivityEx.class);
				// Prefills the add screen with the day on display, so a new entry defaults to that
				// day.
				intent.putExtra("dataStr", tagetDay);
				intent.putExtra("CalendarMode", 0);
				startActivityForResult(intent, 99);
				break;
			case R.id.sc_today_list_error:		//重新加载数据
				getDataFromNet();
				break;
			default:
				break;
		}
	}

	/**
	 * 方法描述：创建界面时初始化控件并加载当天日程
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.schedule_today);
		tagetDay = getIntent().getStringExtra("Today");
		// A missing or empty "Today" extra falls back to the current date, so tagetDay is never
		// null before setHeadText splits it.
		if (tagetDay == null || tagetDay.equals("")) {
			tagetDay = StringUtils.getToday();
		}
		// Must run before getDataFromNet, because the worker thread posts to mHandler, which
		// iniView creates.
		iniView();
		
		getDataFromNet();
	}

	/**
	 * 功能描述：初始化资源信息
	 */
	@SuppressLint("HandlerLeak")
	private void iniView() {
		scheduleReturn = (RelativeLayout) findViewById(R.id.sc_today_return_rel);
		scheduleReturn.setOnClickListener(this);
		scheduleAdd = (RelativeLayout) findViewById(R.id.sc_today_add_rel);
		scheduleAdd.setOnClickListener(this);
		
		mViewPager = (ViewPager) findViewById(R.id.sc_today_vp);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		
		scheduleError = (RelativeLayout) findViewById(R.id.sc_today_list_error);
		scheduleError.setOnClickListener(this);
		
		headTitle = (TextView) findViewById(R.id.sc_data_day_text);
		
		list = new ArrayList<Schedule>();
		// The adapter starts on the empty list; setNewDatas later swaps in each loaded list.
		stAdapter = new ScheduleTodayAdapter(this, list,dateType);
		
		// tagetDay must already be set here, because setHeadText splits it.
		setHeadText();
		
		iniViewPagerContext();
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// 成功进行处理
					case NET_RESULT_OK:
						ctrlViewVisiable(NORMAL_RESULT);
						handlerData();
						stAdapter.setNewDatas(list,dateType);
						break;
					case NET_REUSLT_NULL:
						ctrlViewVisiable(NORMAL_RESULT);
						// A successful call with no DataSet clears the list, so the middle page
						// shows its empty view instead of the previous day's rows.
						list = new ArrayList<Schedule>();
						stAdapter.setNewDatas(list,dateType);
						break;
					// 服务器连接异常
					case NET_RESULT_ERROR:
						ctrlViewVisiable(ERROR_RESULT);
						UIHelper.showConnetionErrorTost(ScheduleTodayActivity.this, (ExceptionType) msg.obj);
						break;
					default:
						break;
				}
				// Runs after every result code, closing the dialog opened by getDataFromNet.
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}
	
	/**
	 * 功能描述：对ViewPager上面的背景进行初始化
	 */
	private void iniViewPagerContext() {
		mViews = new ArrayList<View>();
		
		for (int i=0;i<3;i++) {
			View view = getLayoutInflater().inflate(R.layout.schedule_week_context_list, null);
			ListView lv = (ListView) view.findViewById(R.id.sc_week_context_list);
			RelativeLayout emptyView = (RelativeLayout) view.findViewById(R.id.sc_week_context_list_empty);
			// Only the middle page gets the shared adapter, the empty view and the click listener;
			// the side pages get throwaway empty adapters.
			if (i == 1) {//中间一页显示当天的日程数据
				lv.setAdapter(stAdapter);
				lv.setEmptyView(emptyView);
				lv.setOnItemClickListener(this);
			}else {
				lv.setAdapter(new ScheduleTodayAdapter(ScheduleTodayActivity.this, new ArrayList<Schedule>(), dateType));
			}
			mViews.add(view);
		}
		mViewPager.setAdapter(new MyPagerAdapter());
		// Starting on page 1 leaves a page on each side, so the first swipe either way is
		// possible.
		mViewPager.setCurrentItem(1);
	}
	
	/**
	 * 功能描述：对显示当天日程的ListView进行数据的更新
	 */
	private void getDataFromNet(){
		// Hides both the list and the retry panel while loading, so only the wait dialog shows.
		ctrlViewVisiable(LOADING);
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("CourseType", "0");
				// Start and end are the same day, so the query covers exactly one day.
				param.put("StartTime", tagetDay);
				param.put("EndTime", tagetDay);
				
				HttpTools ht = new HttpTools((InfoApplication) getApplication(), "GetWorkList", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					dataSet = result.getResultDs();
					if (dataSet != null) {
						msg.what = NET_RESULT_OK;
					} else {
						msg.what = NET_REUSLT_NULL;
					}
				} else {
					msg.what = NET_RESULT_ERROR;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The dialog is shown on the UI thread after the worker starts; the handler closes it
		// whatever the result.
		UIHelper.showCustomWaitDialog(this, "数据加载中", false, false);
	}
	
	private void ctrlViewVisiable(int type){
		switch (type) {
			case LOADING:
				scheduleError.setVisibility(View.GONE);
				mViewPager.setVisibility(View.GONE);
				break;

			case NORMAL_RESULT:
				scheduleError.setVisibility(View.GONE);
				mViewPager.setVisibility(View.VISIBLE);
				break;
			
			case ERROR_RESULT:
				scheduleError.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.GONE);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * 功能描述：将对象里面的数据集数据放到列表对象中
	 */
	private void handlerData() {
		// Builds a new list, not an in-place update, so the adapter gets a fresh reference through
		// setNewDatas.
		list = new ArrayList<Schedule>();
		// Rewinds the cursor, then walks rows until eof; each row becomes one Schedule in server
		// order.
		dataSet.first();
		String UserNo = ((InfoApplication) getApplication()).getUserCode();
		
		while (!dataSet.eof()) {
			Schedule sc = new Schedule();
			sc.setId(dataSet.getFieldValue("No"));
			sc.setPerFormManNo(dataSet.getFieldValue("WorkoutManNo"));
			sc.setPerformManNm(dataSet.getFieldValue("WorkoutManNm"));
			sc.setDt(dataSet.getFieldValue("Course"));
			sc.setStartTime(dataSet.getFieldValue("CalendarStartTime"));
			sc.setEndTime(dataSet.getFieldValue("CalendarEndTime"));
			sc.setWorkDescr(dataSet.getFieldValue("PlanText"));
			sc.otherContext = dataSet.getFieldValue("SumupText");
			if (sc.otherContext == null
					|| sc.otherContext.equalsIgnoreCase("null")) {
				sc.otherContext = "";
			}
			sc.setFinishState(dataSet.getFieldValue("PlanState"));

			// A performer number other than the logged-in user's code, ignoring case, marks the
			// entry as another user's, which makes onItemClick open it read-only.
			if (!sc.getPerFormManNo().equalsIgnoreCase(UserNo)) {
				sc.setIfOthers(true);
			}
			
			// 2：有开始和结束时间；1：只有其中一个时间
			if (dateType != 2) {
				// Once dateType is 2 the check is skipped for all later rows; for example, rows
				// with (start only) then (start and end) give 1 and then 2.
				if ((sc.getStartTime() != null && !sc.getStartTime().equals(""))
						&& (sc.getEndTime() != null && !sc.getEndTime().equals(""))) {
					dateType = 2;
				}else if ((sc.getStartTime() != null && !sc.getStartTime().equals("")) 
						|| (sc.getEndTime() != null && !sc.getEndTime().equals(""))) {
					dateType = 1;
				}
			}

			list.add(sc);
			dataSet.next();
		}
	}
	
	private void setHeadText(){
		// For a yyyy-MM-dd string, parts 1 and 2 give "MM.dd", which fills the title resource's
		// format argument.
		String txt = tagetDay.split("-")[1] +"."+tagetDay.split("-")[2];
		headTitle.setText(getResources().getString(R.string.schedule_today_res, txt));
	}
	
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Landing on a side page snaps back to the middle one, so the pager always keeps a
			// page on each side; the re-entry at page 1 falls through both branches.
			if (position == 0) {
				mViewPager.setCurrentItem(1);
				// Page 0 moves one day back and page 2 one day forward, then the title and the
				// data are refreshed for the new day.
				tagetDay = StringUtils.calculateData(tagetDay, 5, -1);
				setHeadText();
				getDataFromNet();
			}else if (position == 2) {
				mViewPager.setCurrentItem(1);
				tagetDay = StringUtils.calculateData(tagetDay, 5, 1);
				setHeadText();
				getDataFromNet();
			}
		}
		
	}
	/**
	 * Serves the fixed views in mViews: instantiateItem adds the view at that position and returns
	 * it as its own key, so isViewFromObject compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(View container, int position, Object obj) {
			((ViewPager)container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		
	}
	/**
	 * 功能描述：当Activity被释放时调用的方法声明，这里在这个方法中关闭等待对话框
	 */
	@Override
	protected void onDestroy() {
		// Closes a wait dialog that may still be open if the screen is left while a load is
		// running.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
}
