/*
 * Shows the signed-in user's own plans and summaries for one period, chosen by the intent extras,
 * and lets the user open, add or browse them. onCreate reads the period and kind from the intent,
 * and iniView builds the title, list, buttons and a main-thread Handler, then starts the first
 * load. getDataForNet queries the server on a worker thread and posts the outcome to that Handler.
 * The Handler passes the DataSet to fillWorkevaList, which rebuilds resultList for the adapter.
 * Screens started with request code 98 trigger a reload when they return RESULT_OK.
 */
package com.daldedex.oa.workevaluation.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.workevaluation.adapter.WokevaSelfResultAdapter;
import com.daldedex.oa.workevaluation.entity.Workeva;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick dispatches every tap by view id, covering both the screen's buttons and the buttons
 * inside the two popups.
 */
public class WorkevaSelfResultActivity extends Activity implements
		OnItemClickListener, OnClickListener {
	private InfoApplication ia;
	private ListView resultlv = null;
	private WokevaSelfResultAdapter wAdapter;
	private RelativeLayout returnbtn = null;
	private RelativeLayout addbtn = null;
	private RelativeLayout seebtn = null;
	private RelativeLayout seeDay;
	private RelativeLayout seeWeek;
	private RelativeLayout emptyRel = null;
	private RelativeLayout errorRel = null;

	private RelativeLayout addPlan;
	private RelativeLayout addSummary;

	// 新建计划\总结弹出框
	private PopupWindow pw2A;
	// 查看周总结、日计划弹出框
	private PopupWindow pwSee;
	private RelativeLayout bottomBar;
	private TextView txtTitle = null;
	private Handler mHandler = null;
	private DataSet dataSet;
	private List<Workeva> resultList;
	/**
	 * Sent as PLANTYPE when the day view is opened.
	 */
	final private int planType = 1;
	/**
	 * These defaults are replaced in onCreate by the intent extras.
	 */
	private String kSrt = "A";
	private String cType = "5";
	private String beginDt = "";
	private String endDt = "";
	/**
	 * date is the quarter number when cType is "3" and the month when cType is "2" or "1", judging
	 * by how the title uses it.
	 */
	private int year, date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workeva_self_result_list);
		ia = (InfoApplication) getApplication();

		Intent intent = getIntent();
		kSrt = intent.getStringExtra("kindNo");
		cType = intent.getStringExtra("courseNo");
		beginDt = intent.getStringExtra("beginDt");
		endDt = intent.getStringExtra("endDt");
		// getIntExtra falls back to the given defaults when the caller omits Year or Date.
		year = intent.getIntExtra("Year", 2015);
		date = intent.getIntExtra("Date", 1);
		iniView();
	}

	@SuppressLint("HandlerLeak")
	private void iniView() {
		wAdapter = new WokevaSelfResultAdapter(ia, null);
		resultList = new ArrayList<Workeva>();
		emptyRel = (RelativeLayout) findViewById(R.id.we_result_empty);
		errorRel = (RelativeLayout) findViewById(R.id.we_result_error);
		errorRel.setOnClickListener(this);

		resultlv = (ListView) findViewById(R.id.we_result_lv);
		resultlv.setOnItemClickListener(this);
		resultlv.setEmptyView(emptyRel);
		resultlv.setAdapter(wAdapter);

		txtTitle = (TextView) findViewById(R.id.we_data_text);
		// Example: year 2016, cType "3", date 2 gives "2016年第2季度". Other course types, such as
		// "5", leave only the year.
		String title = year + "年";

		if (cType.equalsIgnoreCase("3"))
			title += "第" + date + "季度";
		else if (cType.equalsIgnoreCase("2"))
			title += date + "月";
		else if (cType.equalsIgnoreCase("1"))
			title += date + "月周";

		// The Java literal \\ is one backslash, so the prefix before "(" is exactly seven
		// characters, which is where the two size spans split.
		title = "计划总结\\本人" + "(" + title + ")";

		Spannable WordtoSpan = new SpannableString(title);
		// The true flag makes the sizes dp values, so the prefix is drawn at 21dp and the
		// bracketed period at 16dp.
		WordtoSpan.setSpan(new AbsoluteSizeSpan(21, true), 0, 7,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(16, true), 7, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtTitle.setText(WordtoSpan);
		returnbtn = (RelativeLayout) findViewById(R.id.we_rl_return_rel);
		returnbtn.setOnClickListener(this);
		addbtn = (RelativeLayout) findViewById(R.id.we_rl_add_rel);
		addbtn.setOnClickListener(this);
		seebtn = (RelativeLayout) findViewById(R.id.we_see_day_week);
		seebtn.setOnClickListener(this);

		// The day/week browse button exists only on the monthly view.
		if (cType.equalsIgnoreCase("2"))
			seebtn.setVisibility(View.VISIBLE);
		else
			seebtn.setVisibility(View.GONE);

		bottomBar = (RelativeLayout) findViewById(R.id.we_rl_foot);
		// Built on the main thread, so handleMessage runs there. what 1 carries a DataSet and what
		// -1 carries an ExceptionType.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int mResult = msg.what;
				switch (mResult) {
				case 1:
					dataSet = (DataSet) msg.obj;
					fillWorkevaList();
					wAdapter.setNewDataList(resultList);
					errorRel.setVisibility(View.GONE);
					break;
				// Falls through to default, which only breaks. Either way the wait dialog is
				// cancelled after the switch.
				case -1:
					UIHelper.showConnetionErrorTost(
							WorkevaSelfResultActivity.this,
							(ExceptionType) msg.obj);
					errorRel.setVisibility(View.VISIBLE);
				default:
					break;
				}
				// Closes the dialog opened by getDataForNet.
				UIHelper.cancelCustomWaitDialog();
			}
		};
		getDataForNet();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.we_rl_return_rel:
			finish();
			break;

		// Tapping the error panel retries the load.
		case R.id.we_result_error:
			getDataForNet();
			break;

		case R.id.we_rl_add_rel:
			// Only one popup stays open: the other one is dismissed before this one is shown.
			if (pwSee != null)
				pwSee.dismiss();
			showAddSelView(bottomBar, bottomBar);
			break;

		case R.id.we_see_day_week:
			if (pw2A != null)
				pw2A.dismiss();
			showOperateSelView(bottomBar, bottomBar);
			break;

		// TYPE "A" creates a plan and "B" creates a summary. Both use the current range start and
		// request code 98, so a successful save reloads this list.
		case R.id.we_add_sel_plan:
			if (pw2A != null)
				pw2A.dismiss();
			Intent intent4P = new Intent(this, WorkevaOperationActivity.class);
			intent4P.putExtra("TYPE", "A");
			intent4P.putExtra("Lock", true);
			intent4P.putExtra("CourseType", cType);
			intent4P.putExtra("DATE", beginDt);
			startActivityForResult(intent4P, 98);
			break;

		case R.id.we_add_sel_summary:
			if (pw2A != null)
				pw2A.dismiss();
			Intent intent4S = new Intent(this, WorkevaOperationActivity.class);
			intent4S.putExtra("TYPE", "B");
			intent4S.putExtra("Lock", true);
			intent4S.putExtra("CourseType", cType);
			intent4S.putExtra("DATE", beginDt);
			startActivityForResult(intent4S, 98);
			break;

		case R.id.workeva_day:
			if (pwSee != null)
				pwSee.dismiss();
			// Opens the day view at the range start with course type "0".
			Intent intentDay = new Intent(this, WorkevaSelfMainActivity.class);
			intentDay.putExtra("CurrentDay", beginDt);
			intentDay.putExtra("CourseType", "0");
			intentDay.putExtra("PLANTYPE", planType);
			startActivity(intentDay);
			break;

		case R.id.workeva_week:
			if (pwSee != null)
				pwSee.dismiss();
			// Reopens this activity as a weekly list of both kinds ("AB") over the same range.
			Intent intentWeek = new Intent(this,
					WorkevaSelfResultActivity.class);
			intentWeek.putExtra("Year", year);
			intentWeek.putExtra("Date", date);
			intentWeek.putExtra("kindNo", "AB");
			intentWeek.putExtra("courseNo", "1");
			intentWeek.putExtra("beginDt", beginDt);
			intentWeek.putExtra("endDt", endDt);
			startActivity(intentWeek);
			break;
		default:
			break;
		}
	}

	/**
	 * The popup is inflated once and reused. Its click listeners are reattached on every show.
	 */
	private void showAddSelView(View anchor, View button) {
		View view;
		if (pw2A == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.workeva_add_sel_pw, null);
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
		// Setting a background drawable is what makes the outside-touch and focus settings dismiss
		// the popup.
		pw2A.setBackgroundDrawable(new BitmapDrawable());
		// Both arguments are bottomBar, so the popup is lifted by the bar's height and appears
		// just above it.
		pw2A.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0, button.getHeight());
	}

	private void showOperateSelView(View anchor, View button) {
		View view;
		if (pwSee == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.workeva_see_day_week, null);
			pwSee = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else
			view = pwSee.getContentView();
		seeDay = (RelativeLayout) view.findViewById(R.id.workeva_day);
		seeDay.setOnClickListener(this);
		seeWeek = (RelativeLayout) view.findViewById(R.id.workeva_week);
		seeWeek.setOnClickListener(this);
		// The week entry is hidden every time, so only the day entry shows.
		seeWeek.setVisibility(View.GONE);
		pwSee.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pwSee.setOutsideTouchable(true);
		pwSee.setBackgroundDrawable(new BitmapDrawable());
		pwSee.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0,
				button.getHeight());
	}

	/**
	 * The network call runs off the main thread. The wait dialog is shown right after the thread
	 * starts, and the Handler cancels it.
	 */
	private void getDataForNet() {
		Thread t = new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("PlanType", "1");
				param.put("KindNo", kSrt);

				// The monthly view asks for course type "5". fillWorkevaList then drops yearly
				// ("4") and quarterly ("3") rows from the answer.
				if (cType.equalsIgnoreCase("2"))
					param.put("CourseType", "5");
				else
					param.put("CourseType", cType);

				param.put("DtFrom", beginDt);
				param.put("DtTo", endDt);
				param.put("Emp_Dept_No", "");

				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(),
						"GetTAM022DataOfCond", param);
				Result result = ht.getResult(GetResultType.DataSet);
				if (result.isIsSuccess()) {
					msg.what = 1;
					// The data set travels with the message; the handler rebuilds resultList on
					// the main thread before passing it to the adapter on case 1.
					msg.obj = result.getResultDs();
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				// Sends the result back to the main thread through mHandler.
				mHandler.sendMessage(msg);
			}

		};
		t.start();
		UIHelper.showCustomWaitDialog(WorkevaSelfResultActivity.this, "初始化中..",
				false, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the tapped row's tag rather than from resultList by position.
		Workeva wo = (Workeva) view.getTag();
		Intent intent = new Intent(this, WorkevaDetailActivity.class);
		intent.putExtra("NO", wo.getDocNo());
		intent.putExtra("IsSelf", true);
		intent.putExtra("PlanType", 1);
		// resultList is an ArrayList, so the cast to Serializable holds and the whole list travels
		// to the detail screen.
		intent.putExtra("WOS", (Serializable) resultList);
		startActivityForResult(intent, 98);
	}

	/**
	 * Clears and refills the same list rather than replacing it, so the reference already handed
	 * to the adapter stays valid.
	 */
	private void fillWorkevaList() {
		if (resultList == null)
			resultList = new ArrayList<Workeva>();
		else
			resultList.clear();

		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				// next() must come before continue, or the loop would stay on the skipped row
				// forever.
				if(cType.equalsIgnoreCase("2") && (dataSet.getFieldValue("CourseType").equalsIgnoreCase("4") || dataSet.getFieldValue("CourseType").equalsIgnoreCase("3"))){
					dataSet.next();
					continue;
				}
				Workeva wo = new Workeva();
				wo.setDocNo(dataSet.getFieldValue("DocNo"));

				String courseType = dataSet.getFieldValue("CourseType");
				String DocDt = dataSet.getFieldValue("DocDt");
				String DocName = "";
				String kindNo = dataSet.getFieldValue("KindNo");

				// DocName is the period label plus a kind suffix. Example: courseType "3" with
				// quarter 2 and kindNo "B" gives "2季度总结".
				if (courseType.equalsIgnoreCase("4"))
					DocName = StringUtils.getYear(DocDt) + "年";
				else if (courseType.equalsIgnoreCase("3"))
					DocName = StringUtils.getQuarter(DocDt) + "季度";
				else if (courseType.equalsIgnoreCase("2")) {
					try {
						DocName = StringUtils.getFormatDateTime(
								StringUtils.getStrToDate(DocDt, "yyyy-MM-dd"),
								"yyyy年MM月");
					} catch (ParseException e) {
						// If DocDt cannot be parsed, DocName stays empty and only the kind suffix,
						// such as "计划", remains.
						e.printStackTrace();
					}

				} else if (courseType.equalsIgnoreCase("1"))
					DocName = StringUtils.getYear(DocDt) + "年第"
							+ StringUtils.getWeekOfMonthInt(DocDt) + "周";
				else {
					try {
						DocName = StringUtils.getFormatDateTime(
								StringUtils.getStrToDate(DocDt, "yyyy-MM-dd"),
								"yyyy年MM月dd日");
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				// Kinds other than "A" and "B" get no suffix.
				if (kindNo.equalsIgnoreCase("A"))
					DocName += "计划";
				else if (kindNo.equalsIgnoreCase("B"))
					DocName += "总结";

				wo.setDocName(DocName);
				wo.setCourseType(courseType);
				wo.setKindNo(kindNo);
				wo.setDocText(dataSet.getFieldValue("DocText"));
				wo.setDocDt(dataSet.getFieldValue("DocDt"));
				resultList.add(wo);
				dataSet.next();
			}
		}

		// Sorting applies only to the monthly view. Items with different course types are ordered
		// by descending course type, so "2" comes before "1" and "1" before "0". Items with the
		// same type are ordered by DocName ascending.
		if (cType.equalsIgnoreCase("2")) {
			Collections.sort(resultList, new Comparator<Workeva>() {

				@Override
				public int compare(Workeva o1, Workeva o2) {
					return !o1.getCourseType()
							.equalsIgnoreCase(o2.getCourseType()) ? -o1
							.getCourseType().compareTo(o2.getCourseType()) : o1
							.getDocName().compareTo(o2.getDocName());
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 98 is shared by the add screens and the detail screen. Any of them
		// returning RESULT_OK reloads the list, and other results are ignored.
		if(requestCode == 98 && resultCode == RESULT_OK){
			getDataForNet();
		}
	}
}
