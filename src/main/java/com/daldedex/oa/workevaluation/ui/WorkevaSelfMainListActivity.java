/*
 * Shows the signed-in user's plans and summaries for one year as a list, marking which year,
 * quarter and month slots already have an entry. A background thread fetches the year's records
 * and fills two 17-slot flag arrays shared with the adapter. It then posts to a main-thread
 * handler that refreshes the adapter and closes the wait dialog. The year arrows change selYear
 * and fetch again. Returning under request code 98 from a row's result screen or from adding a
 * plan or summary also fetches again. Two popups, each built once, offer the add choices and a
 * daily view.
 */
package com.daldedex.oa.workevaluation.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.DateTools;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.workevaluation.adapter.WorkevaSelfAdapter;
import com.daldedex.oa.workevaluation.entity.WorkevaCourseType;
import com.valbenor.oa.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WorkevaSelfMainListActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvTitle;
	private RelativeLayout next, last;
	private RelativeLayout returnBtn, bottomBar, seebtn, addBtn;
	private int curYear;
	private int selYear;
	private Date curDate;
	private Calendar cal;
	private DataSet dataSet;
	private WorkevaSelfAdapter adapter;
	private Handler mHandler;
	private ListView lv;
	/**
	 * One flag per list slot, true when a plan (planlist) or summary (summerylist) exists. Index 0
	 * is the year, then each quarter followed by its three months, 17 in all; the same arrays are
	 * handed to the adapter.
	 */
	private boolean[] planlist;
	private boolean[] summerylist;
	private RelativeLayout seeDay, seeWeek, addPlan, addSummary;
	private PopupWindow pwSee, pw2A;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workeva_self_view);
		// The arrays must exist before iniView builds the adapter with them.
		planlist = new boolean[17];
		summerylist = new boolean[17];
		iniView();
	}

	private void iniView() {
		cal = Calendar.getInstance();
		curDate = new Date();
		cal.setTime(curDate);
		curYear = cal.get(Calendar.YEAR);
		selYear = curYear;
		adapter = new WorkevaSelfAdapter(this, selYear, planlist, summerylist);
		tvTitle = (TextView) findViewById(R.id.we_data_text);
		seebtn = (RelativeLayout) findViewById(R.id.we_see_day_week);
		seebtn.setOnClickListener(this);
		// The escaped backslash is one character, so the label before "(" spans 0 to 7. For a
		// four-digit year, the seven characters of the "(year年)" part span 7 to 14 at the smaller
		// size.
		Spannable WordtoSpan = new SpannableString("本人\\计划总结(" + selYear + "年)");
		WordtoSpan.setSpan(new AbsoluteSizeSpan(21, true), 0, 7,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(16, true), 7, 14,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTitle.setText(WordtoSpan);
		returnBtn = (RelativeLayout) findViewById(R.id.we_rl_return_rel);
		returnBtn.setOnClickListener(this);
		addBtn = (RelativeLayout) findViewById(R.id.we_rl_add_rel);
		addBtn.setOnClickListener(this);
		bottomBar = (RelativeLayout) findViewById(R.id.we_rl_foot);
		next = (RelativeLayout) findViewById(R.id.next_year);
		next.setOnClickListener(this);
		last = (RelativeLayout) findViewById(R.id.last_year);
		last.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.wo_self_main_ls);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row's model is read from the view tag under R.id.data_object, so the adapter
				// must set that tag on every row view.
				WorkevaCourseType wo = (WorkevaCourseType) arg1
						.getTag(R.id.data_object);
				int id = wo.getCourseType();
				Intent intent = new Intent(WorkevaSelfMainListActivity.this,
						WorkevaSelfResultActivity.class);
				intent.putExtra("Year", selYear);
				intent.putExtra("Date", wo.getDate());
				intent.putExtra("kindNo", "AB");
				intent.putExtra("courseNo", id + "");
				// Month (2), quarter (3) and year (4) rows add begin and end dates for that
				// period; other course types send no range.
				switch (id) {
				case 2:
					intent.putExtra("beginDt", DateTools.getDateSEByMonth(
							selYear, wo.getDate()));
					intent.putExtra("endDt", DateTools.getDateEndByMonth(
							selYear, wo.getDate()));
					break;
				case 3:
					intent.putExtra("beginDt", DateTools.getDateSEByQuarter(
							selYear, wo.getDate()));
					intent.putExtra("endDt", DateTools.getDateEndByQuarter(
							selYear, wo.getDate()));
					break;
				case 4:
					intent.putExtra("beginDt",
							DateTools.getDateSEByYear(wo.getDate()));
					intent.putExtra("endDt",
							DateTools.getDateEndByYear(wo.getDate()));
					break;
				}
				// Request code 98 makes onActivityResult fetch the year again when the result
				// screen closes.
				startActivityForResult(intent, 98);
			}
		});
		iniData();

	}

	@SuppressLint("HandlerLeak")
	private void iniData() {
		// Created on the main thread, and it must exist before getDataForNet starts the thread
		// that sends to it; both outcomes close the wait dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int mResult = msg.what;
				switch (mResult) {
				case 1:// 成功
					// Hands the refilled flag arrays and the selected year to the adapter to
					// redraw.
					adapter.setNewDatas(selYear, planlist, summerylist);
					break;
				case -1:// 出错
					ExceptionType errorMsg = (ExceptionType) msg.obj;
					UIHelper.showConnetionErrorTost(
							WorkevaSelfMainListActivity.this, errorMsg);
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};
		getDataForNet();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return under code 98 reloads, whatever the result code.
		switch (requestCode) {
		case 98:// 操作计划总结返回
			getDataForNet();// 重新获取数据
			break;
		}
	}

	private void showAddSelView(View anchor, View button) {
		View view;
		// The popup is inflated once and its content view reused; its click listeners are bound
		// again each time it is shown.
		if (pw2A == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.workeva_add_sel_pw, null);
			pw2A = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else
			view = pw2A.getContentView();
		addPlan = (RelativeLayout) view.findViewById(R.id.we_add_sel_plan);
		addPlan.setOnClickListener(this);
		addSummary = (RelativeLayout) view.findViewById(R.id.we_add_sel_summary);
		addSummary.setOnClickListener(this);
		pw2A.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw2A.setOutsideTouchable(true);
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		pw2A.setBackgroundDrawable(new BitmapDrawable());

		// Placed at bottom centre, raised by the bottom bar's height so it sits above the bar.
		pw2A.showAtLocation(anchor, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, button.getHeight());
	}

	private void getDataForNet() {
		// The network call and parsing run off the main thread. The outcome reaches mHandler as
		// what 1 on success, or -1 with the error type in obj.
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",
						((InfoApplication) getApplication()).getUserMarkNo());
				// Requests both kinds and every course type for the user across the whole selected
				// year.
				param.put("PlanType", 1 + "");
				param.put("KindNo", "AB");
				param.put("CourseType", 5 + "");// 全部
				param.put("DtFrom", DateTools.getDateSEByYear(selYear));
				param.put("DtTo", DateTools.getDateEndByYear(selYear));
				param.put("Emp_Dept_No", "");// 全部
				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(),
						"GetTAM022DataOfCond", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					dataSet = result.getResultDs();
					// The flag arrays are filled here on the worker thread before the message is
					// sent, so the handler sees completed arrays.
					fillAllDataList();
					msg.what = 1;
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// Shown right after the thread starts; the handler closes it when the message arrives.
		UIHelper.showCustomWaitDialog(this, "初始化中..", false, false);
	}

	// 填充所有数据列表
	private void fillAllDataList() {
		// All flags are cleared first so entries from the previously shown year do not remain.
		for (int i = 0; i < 17; i++) {
			planlist[i] = false;
			summerylist[i] = false;
		}
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				String date = dataSet.getFieldValue("DocDt");
				// Year entries (course type 4) go to slot 0; KindNo "A" marks a plan and any other
				// kind marks a summary.
				if (dataSet.getFieldValue("CourseType").equalsIgnoreCase("4")) {
					if (dataSet.getFieldValue("KindNo").equalsIgnoreCase("A"))
						planlist[0] = true;
					else
						summerylist[0] = true;
				} else if (dataSet.getFieldValue("CourseType")
						.equalsIgnoreCase("3")) {
					int season = DateTools.getQuarter(date);
					// Quarter q lands at (q-1)*4+1, so quarters 1 to 4 use slots 1, 5, 9 and 13.
					int pos = (season - 1) * 4 + 1;
					if (dataSet.getFieldValue("KindNo").equalsIgnoreCase("A"))
						planlist[pos] = true;
					else
						summerylist[pos] = true;
				} else if (dataSet.getFieldValue("CourseType").equalsIgnoreCase(
						"2")
						|| dataSet.getFieldValue("CourseType")
								.equalsIgnoreCase("1")
						|| dataSet.getFieldValue("CourseType")
								.equalsIgnoreCase("0")) {
					int month = DateTools.getMonth(date) - 1;
					int season = DateTools.getQuarter(date);
					// Course types 2, 1 and 0 all mark their month's slot. The slot is the month
					// index plus 2 plus the number of earlier quarters, which skips the quarter
					// slots. If getMonth gives 5 and getQuarter gives 2, pos = 4 + 2 + 1 = 7.
					int pos = month + 2 + (season - 1);
					/* 月,季度 */
					if (dataSet.getFieldValue("KindNo").equalsIgnoreCase("A"))
						planlist[pos] = true;
					else
						summerylist[pos] = true;

				}
				// Advancing the cursor is what lets eof end the loop.
				dataSet.next();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.we_rl_return_rel:
			finish();
			break;
		case R.id.we_add_sel_plan:
			if (pw2A != null)
				pw2A.dismiss();
			// The add screen opens locked with today's date under request code 98, so the year
			// reloads afterwards; TYPE "A" is a plan and "B" a summary.
			Intent intent4P = new Intent(this, WorkevaOperationActivity.class);
			intent4P.putExtra("TYPE", "A");
			intent4P.putExtra("Lock", true);// 设为锁定
			intent4P.putExtra("DATE",
					StringUtils.getFormatDateTime(new Date(), "yyyy-MM-dd"));
			startActivityForResult(intent4P, 98);
			break;
		case R.id.we_add_sel_summary:
			if (pw2A != null)
				pw2A.dismiss();
			Intent intent4S = new Intent(this, WorkevaOperationActivity.class);
			intent4S.putExtra("TYPE", "B");
			intent4S.putExtra("Lock", true);// 设为锁定
			intent4S.putExtra("DATE",
					StringUtils.getFormatDateTime(new Date(), "yyyy-MM-dd"));
			startActivityForResult(intent4S, 98);
			break;
		case R.id.we_rl_add_rel:
			showAddSelView(bottomBar, bottomBar);
			break;
		case R.id.workeva_day:
			if (pwSee != null)
				pwSee.dismiss();
			// Opens the daily view for today with course type "0" and plan type 1; it is started
			// without a request code, so returning does not reload.
			Intent intentDay = new Intent(this, WorkevaSelfMainActivity.class);
			intentDay.putExtra("CurrentDay",
					StringUtils.getFormatDateTime(new Date(), "yyyy-MM-dd"));
			intentDay.putExtra("CourseType", "0");
			intentDay.putExtra("PLANTYPE", 1);
			startActivity(intentDay);
			break;
		case R.id.we_see_day_week:
			// The add popup is closed first so the two popups are not open at once.
			if (pw2A != null)
				pw2A.dismiss();
			showOperateSelView(bottomBar, bottomBar);
			break;
		case R.id.next_year:
			// The title is rebuilt with the same span offsets for the new selYear, and that year's
			// data is fetched.
			selYear = selYear + 1;
			Spannable wordto = new SpannableString("本人\\计划总结(" + selYear + "年)");
			wordto.setSpan(new AbsoluteSizeSpan(21, true), 0, 7,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordto.setSpan(new AbsoluteSizeSpan(16, true), 7, 14,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvTitle.setText(wordto);
			getDataForNet();
			break;
		case R.id.last_year:
			selYear = selYear - 1;
			Spannable wordtoSpan = new SpannableString("本人\\计划总结(" + selYear + "年)");
			wordtoSpan.setSpan(new AbsoluteSizeSpan(21, true), 0, 7,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan.setSpan(new AbsoluteSizeSpan(16, true), 7, 14,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvTitle.setText(wordtoSpan);
			getDataForNet();
			break;
		}
	}

	private void showOperateSelView(View anchor, View button) {
		View view;
		if (pwSee == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater
					.inflate(R.layout.workeva_see_day_week, null);
			pwSee = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else
			view = pwSee.getContentView();
		seeDay = (RelativeLayout) view.findViewById(R.id.workeva_day);
		seeDay.setOnClickListener(this);
		seeWeek = (RelativeLayout) view.findViewById(R.id.workeva_week);
		seeWeek.setOnClickListener(this);
		// Only the day option is offered; the week entry is hidden.
		seeWeek.setVisibility(View.GONE);
		pwSee.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pwSee.setOutsideTouchable(true);
		pwSee.setBackgroundDrawable(new BitmapDrawable());

		// Placed at bottom left, raised by the bottom bar's height.
		pwSee.showAtLocation(anchor, Gravity.BOTTOM
				| Gravity.LEFT, 0, button.getHeight());
	}
}
