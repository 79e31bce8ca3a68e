/*
 * Screen for writing a new plan or summary entry, or editing one, for a chosen period type: wtCode
 * 0 day, 1 week, 2 month, 3 quarter, 4 year. The spinner picks the type and onItemSelected writes
 * a matching date label into the date field. showTimeSwitch opens wheel pickers preset from that
 * label, and doSetedit writes the picked values back as a label. On save, getInsertDateByType
 * parses the label into a date string, and a worker thread posts the entry over HttpTools. The
 * result comes back through mHandler, which shows a toast and on success finishes with RESULT_OK.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.adapter.NumericWheelAdapter;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.listener.OnWheelChangedListener;
import com.daldedex.oa.base.util.DateTools;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.WheelView;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.workevaluation.adapter.WorkevaTypeAdapter;
import com.daldedex.oa.workevaluation.entity.Workeva;
import com.daldedex.oa.workevaluation.entity.WorkevaType;
import com.valbenor.oa.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 工作计划总结新增或编辑页面
 */
public class WorkevaOperationActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	private Spinner sp = null;
	private EditText date = null;
	private EditText context = null;
	private RelativeLayout saveBtn = null;
	private RelativeLayout returnBtn = null;
	private TextView title = null;

	private WorkevaTypeAdapter wtAdapyer = null;
	private Workeva wo;// 传过来的数据
	private WorkevaType wt;// 选择的数据
	private String typeCode;// 传过来的类型
	/**
	 * Read from the "PLANTYPE" extra, default 1; together with isScheduleAdd and isLock it decides
	 * whether tapping the date field opens the picker.
	 */
	private int planType;
	/*** 日计划新增与总结  isSchedule：true 日计划,false:日总结 */
	private Boolean isScheduleAdd;
	/*** 被锁定的计划，只能新增日总结*/
	private Boolean isLock;
	/**
	 * Base date in yyyy-MM-dd form; onItemSelected builds every spinner-driven label from it
	 * rather than from the current label.
	 */
	private String CurDate ="";
	 private String cType;
	private String typeStr;
	private InfoApplication ia;
	/**
	 * Chooses doModify over doSave on confirm; it starts false.
	 */
	private boolean isUpdate = false;
	/**
	 * Receives worker-thread results on the UI thread: what 1 = add, 2 = edit, -1 = failure
	 * carrying an ExceptionType.
	 */
	private Handler mHandler;

	/**
	 * Created on the first showTimeSwitch call and reused afterwards.
	 */
	private PopupWindow pw;

	/**
	 * All four adapters are replaced on each showTimeSwitch call; doSetedit reads their current
	 * values, so it only works after the picker has been shown.
	 */
	private NumericWheelAdapter yeah_adapter;
	private NumericWheelAdapter month_adapter;
	private NumericWheelAdapter day_adapter;
	private NumericWheelAdapter quarter_adapter;
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.we_add_return_rel:
			finish();
			break;
		case R.id.we_add_ok_btn:
			// Only an empty string blocks saving; text is not trimmed, so whitespace-only content
			// is sent.
			if (!context.getText().toString().equalsIgnoreCase("")) {
				if (isUpdate) {
					doModify();
				} else {
					doSave();
				}
			} else {
				UIHelper.showCustomTost(WorkevaOperationActivity.this, 3,
						"请输入内容", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.we_date_edt:
			//总结时按日总结可选时间，计划时按月计划可选时间
			if((!isScheduleAdd && planType == 2) || (isLock && planType == 1))
				showTimeSwitch(date);
			break;
		case R.id.we_cd_sure:
			// Copy the wheel values into the date field before dismissing the popup.
			doSetedit();
			pw.dismiss();
			break;
		case R.id.we_cd_cencal:
			pw.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the label in the same format that showTimeSwitch and getInsertDateByType parse back;
	 * for example wtCode 2 with year 2015 and month 3 gives "2015年3月".
	 */
	private void doSetedit() {
		String lbl = "";
		String y = yeah_adapter.getValues();
		String m = month_adapter.getValues();
		String d = day_adapter.getValues();
		String q = quarter_adapter.getValues();
		switch (wt.getWtCode()) {
		case 0:
			lbl = y + "年" + m + "月" + d + "日";
			break;
		case 1:
			// Later parsing strips "周", parentheses and dots and keeps the first ten characters,
			// so this DateTools output must begin with a date that DateTools.getYear and getWeek
			// accept.
			lbl = "周" + DateTools.getWeekAboutDay(y + "-" + m + "-" + d);
			break;
		case 2:
			lbl = y + "年" + m + "月";
			break;
		case 3:
			lbl = y + "年" + "第" + q + "季度";
			break;
		case 4:
			lbl = y + "年";
			break;
		// An unknown code leaves the label empty.
		default:
			break;
		}
		date.setText(lbl);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		StringBuffer lbl = null;
		// The adapter's row view carries the WorkevaType as its tag; the selection replaces wt,
		// which drives every later label and request.
		wt = (WorkevaType) arg1.getTag();
		lbl = new StringBuffer();
		lbl.append(DateTools.getYear(CurDate));
		lbl.append("年");
		// Code 4 has no case, so a yearly type keeps just "yyyy年"; for CurDate "2015-05-20" a
		// quarter type gives "2015年第" + quarter + "季度".
		switch (wt.getWtCode()) {
		case 0:
			lbl.append(DateTools.getMonth(CurDate));
			lbl.append("月");
			lbl.append(DateTools.getDay(CurDate));
			lbl.append("日");
			break;
		case 1:
			// A week label drops the year prefix appended above.
			lbl.setLength(0);
			lbl.append("周");
			lbl.append(DateTools.getWeekAboutDay(CurDate));
			break;
		case 2:
			lbl.append(DateTools.getMonth(CurDate));
			lbl.append("月");
			break;
		case 3:
			lbl.append("第");
			lbl.append(DateTools.getQuarter(CurDate));
			lbl.append("季度");
			break;
		}

		date.setText(lbl);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workeva_add);
		Intent intent = getIntent();
		typeCode = intent.getStringExtra("TYPE");
		//GetPlanType类型	0 全年计划 1 月计划   2 日总结--------
		planType = intent.getIntExtra("PLANTYPE", 1);
		isLock = intent.getBooleanExtra("Lock", false);
		CurDate = intent.getStringExtra("DATE");
		cType=intent.getStringExtra("CourseType");
		//如果没有传当前日期，则获取系统时间
		if (CurDate==null) {
			Calendar cal = Calendar.getInstance();
			CurDate = StringUtils.getFormatDateTime(cal.getTime(),
					"yyyy-MM-dd");
		}
		isScheduleAdd = intent.getBooleanExtra("isScheduleAdd", false);
		// The "TYPE" extra is required here; "A" means plan and any other value means summary.
		typeStr = typeCode.equals("A") ? "计划" : "总结";
		iniView();
	}

	@SuppressLint("HandlerLeak")
	private void iniView() {
		ia = (InfoApplication) getApplication();
		saveBtn = (RelativeLayout) findViewById(R.id.we_add_ok_btn);
		saveBtn.setOnClickListener(this);

		context = (EditText) findViewById(R.id.we_context_edt);
		returnBtn = (RelativeLayout) findViewById(R.id.we_add_return_rel);
		returnBtn.setOnClickListener(this);

		// 表头
		sp = (Spinner) findViewById(R.id.we_type_sp);
		sp.setOnItemSelectedListener(this);
		//如果是日计划，就只能加日计划，日总结就只能加日总结
		wtAdapyer = new WorkevaTypeAdapter(this, typeStr,isScheduleAdd);
		sp.setAdapter(wtAdapyer);
		// A default wt exists before the spinner's first callback, so code that reads wt does not
		// see null.
		wt = new WorkevaType();
		if (isScheduleAdd) {
			wt.setWtCode(0);
			wt.setWtName("日" + typeStr);
		} else {
			wt.setWtCode(4);
			wt.setWtName("年度" + typeStr);
		}

		date = (EditText) findViewById(R.id.we_date_edt);
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		String text = year + "年";
		// Initial label is the current year only, until the spinner callback replaces it.
		date.setText(text);
		date.setOnClickListener(this);
		title = (TextView) findViewById(R.id.we_add_title);
		title.setText(typeStr.equals("计划") ? "制定计划" : "编写总结");

		/**
		 * 操作结果
		 */
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int mResult = msg.what;
				// The wait dialog opened by doSave or doModify is closed for every result code.
				UIHelper.cancelCustomWaitDialog();
				switch (mResult) {
				case -1:
					UIHelper.showConnetionErrorTost(
							WorkevaOperationActivity.this,
							(ExceptionType) msg.obj);
					break;

				case 1:
					// The server answers the string "1" for success; any other text counts as
					// failure.
					if (msg.obj.toString().equalsIgnoreCase("1")) {
						UIHelper.showCustomTost(ia,
								1, "新增成功",
								Toast.LENGTH_SHORT);
						// 设置activity处理结果，并指定跳转的返回
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						UIHelper.showCustomTost(ia,
								2, "新增失败",
								Toast.LENGTH_SHORT);
					}
					break;
				case 2:
					if (msg.obj.toString().equalsIgnoreCase("1")) {
						UIHelper.showCustomTost(ia,
								1, "保存成功",
								Toast.LENGTH_SHORT);
						// 设置activity处理结果，并指定跳转的返回
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						UIHelper.showCustomTost(ia,
								2, "保存失败",
								Toast.LENGTH_SHORT);
					}
					break;
				default:
					break;
				}
			};
		};
		// Maps the "CourseType" extra to spinner positions: "3"→1, "2"→2, "1"→3, "0"→4; null or
		// any other value keeps the adapter's default position.
		if(cType != null){
			if(cType.equalsIgnoreCase("3")){
				sp.setSelection(1);
			} else if(cType.equalsIgnoreCase("2")){
				sp.setSelection(2);
			} else if(cType.equalsIgnoreCase("1")){
				sp.setSelection(3);
			}else if(cType.equalsIgnoreCase("0")){
				sp.setSelection(4);
			}
		}
	}

	private void showTimeSwitch(View tagView) {
		View view = null;
		if (pw == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.workeva_choose_date, null);
			pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else{
			view = pw.getContentView();
		}
		 // Every wheel is made visible again, because a reused popup may still have wheels hidden
		 // for an earlier type.
		 WheelView yeah = (WheelView) view.findViewById(R.id.yeah);
		 yeah.setLabel("年");
		 yeah.setVisibility(View.VISIBLE);
		 // The year range starts at 2014 and ends 8 after DateTools.getYear(""), so a wheel index
		 // is year − 2014.
		 yeah_adapter = new NumericWheelAdapter(2014, DateTools.getYear("") + 8);
		 yeah.setAdapter(yeah_adapter);
		 // quarter
		 WheelView quarter = (WheelView) view.findViewById(R.id.quarter);
		 quarter.setLabel("季度");
		 quarter.setVisibility(View.VISIBLE);
		 quarter_adapter = new NumericWheelAdapter(1, 4);
		 quarter.setAdapter(quarter_adapter);
		 
		 
		// month
		 final WheelView month = (WheelView) view.findViewById(R.id.month);
		 month.setLabel("月");
		 month.setVisibility(View.VISIBLE);
		 month_adapter = new NumericWheelAdapter(1, 12);
		 month.setAdapter(month_adapter);
		 // day
		 final WheelView day = (WheelView) view.findViewById(R.id.day);
		 day.setLabel("日");
		 day.setVisibility(View.VISIBLE);
		 day_adapter = new NumericWheelAdapter(1, 31);
		 day.setAdapter(day_adapter);

		// Rebuilds the day adapter to the month's length; February gets 29 days when the year is
		// divisible by 4, so 2016 gives 1–29.
		month.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String mStr = month_adapter.getValues();
				String yStr = yeah_adapter.getValues();
				// An empty month value leaves the day wheel unchanged; an empty year falls back to
				// DateTools.getYear("").
				if (mStr == null || mStr.equals(""))
					return;
				if (yStr == null || yStr.equals(""))
					yStr = DateTools.getYear("") + "";
				int resM = Integer.parseInt(mStr);
				int resY = Integer.parseInt(yStr);
				switch (resM) {
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					day_adapter = new NumericWheelAdapter(1, 31);
					break;
				case 2:
					if (resY % 4 == 0)
						day_adapter = new NumericWheelAdapter(1, 29);
					else
						day_adapter = new NumericWheelAdapter(1, 28);
					break;
				case 4:
				case 6:
				case 9:
				case 11:
					day_adapter = new NumericWheelAdapter(1, 30);
					break;
				}
				day.setAdapter(day_adapter);
			}
		});
		 String dateText = date.getText().toString();
		 int isWeek = dateText.indexOf("周");
		 String dStr = "";
		 String[] dStrs = null;
		// Turns the label back into numbers; "2015年3月" becomes "2015-3-" and splits to
		// ["2015","3"], and "2015年第2季度" likewise splits to ["2015","2"], because split drops
		// trailing empty parts.
		if (isWeek == -1) {
			dStr = dateText.replace("年", "-").replace("月", "-")
					.replace("第", "").replace("季度", "-").replace("周", "-")
					.replace("日", "-");
			dStrs = dStr.split("-");
		} else {
			// Week labels are reduced to their first ten date characters and then to [year,
			// weekNumber].
			dStr = dateText.replace("周", "").replace("(", "").replace(")", "")
					.replace(".", "-");
			dStr = dStr.substring(0, 10);
			int year = DateTools.getYear(dStr);
			int week = DateTools.getWeek(dStr);
			dStr = year + "-" + week + "-";
			dStrs = dStr.split("-");
		}

		int[] dInts = new int[dStr.length()];
		for (int i = 0; i < dStrs.length; i++)
			dInts[i] = Integer.parseInt(dStrs[i].trim());
		switch (wt.getWtCode()) {
		case 0:
			 // Years before 2014 clamp to the first wheel item.
			 yeah.setCurrentItem(dInts[0] - 2014 < 0 ? 0 : dInts[0] - 2014);
			 month.setCurrentItem(dInts[1] - 1 < 0 ? DateTools.getMonth("")
					:dInts[1] - 1);
			 day.setCurrentItem(dInts[2] - 1 < 0 ? DateTools.getDay("")
					: dInts[2] - 1);
			 quarter.setVisibility(View.GONE);
			break;
		case 1:
			 yeah.setCurrentItem(dInts[0] - 2014 < 0 ? 0 : dInts[0] - 2014);
			 month.setCurrentItem(DateTools.getMonth("") - 1);
			 // A week label parses to only two parts, so dInts[2] is 0 and the day wheel falls
			 // back to DateTools.getDay("").
			 day.setCurrentItem(dInts[2] - 1 < 0 ? DateTools.getDay("")
					: dInts[2] - 1);
			 quarter.setVisibility(View.GONE);
			break;
		case 2:
			 quarter.setVisibility(View.GONE);
			 day.setVisibility(View.GONE);
			 yeah.setCurrentItem(dInts[0] - 2014 < 0 ? 0 : dInts[0] - 2014);
			 month.setCurrentItem(dInts[1] - 1);
			break;
		case 3:
			 month.setVisibility(View.GONE);
			 day.setVisibility(View.GONE);
			 yeah.setCurrentItem(dInts[0] - 2014 < 0 ? 0 : dInts[0] - 2014);
			 quarter.setCurrentItem(dInts[1] - 1);
			break;
		case 4:
			 quarter.setVisibility(View.GONE);
			 day.setVisibility(View.GONE);
			 month.setVisibility(View.GONE);
			 yeah.setCurrentItem(dInts[0] - 2014 < 0 ? 0 : dInts[0] - 2014);
			break;
		}
		LinearLayout ok = (LinearLayout) view.findViewById(R.id.we_cd_sure);
		ok.setOnClickListener(this);
		LinearLayout cencal = (LinearLayout) view.findViewById(R.id.we_cd_cencal);
		cencal.setOnClickListener(this);
		LinearLayout clear = (LinearLayout) view.findViewById(R.id.we_cd_clear);
		// The clear action is hidden; only confirm and cancel are offered.
		clear.setVisibility(View.GONE);
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.showAsDropDown(date, 0, 0);
	}

	private void doSave() {
		// The HTTP call blocks, so it runs off the UI thread, and the result is handed back
		// through mHandler as what 1.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put(
						"UserMark",
						((InfoApplication) WorkevaOperationActivity.this
								.getApplication()).getUserMarkNo());
				// A 计划 B 总结
				param.put("KindNo", typeCode);
				// 类型
				param.put("CourseType", wt.getWtCode() + "");
				// 获取时间
				param.put("DocDt", getInsertDateByType());
				// 名称
				param.put("DocName", date.getText().toString() + typeStr);
				param.put("DocText", context.getText().toString());
				HttpTools ht = new HttpTools(
						(InfoApplication) WorkevaOperationActivity.this
								.getApplication(), "NewTAM022",
						param);
				// A failed call sends the ExceptionType from getErrMsg as msg.obj with what -1.
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
				if (result.isIsSuccess()) {
					String resultStr = result.getResultStr();
					msg.what = 1;
					msg.obj = resultStr;
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// Shown after the thread starts; the handler closes it when the result arrives.
		UIHelper.showCustomWaitDialog(this, "数据载入中", false, false);
	}


	/**
	 * Converts the date label into the DocDt value the server receives, using the same parsing as
	 * showTimeSwitch.
	 */
	private String getInsertDateByType() {
		date.getText().toString().split("-");
		String reStr = "";
		String[] dStrs = null;
		String dateText = date.getText().toString();
		int isWeek = dateText.indexOf("周");
		if (isWeek == -1) {
			dStrs = dateText.replace("年", "-").replace("月", "-")
					.replace("第", "").replace("季度", "-").replace("周", "-")
					.replace("日", "-").split("-");
		} else {
			String dStr = dateText.replace("周", "").replace("(", "")
					.replace(")", "").replace(".", "-");
			dStr = dStr.substring(0, 10);
			int year = DateTools.getYear(dStr);
			int week = DateTools.getWeek(dStr);
			dStr = year + "-" + week + "-";
			dStrs = dStr.split("-");
		}

		// Day labels are rejoined directly: "2015年3月8日" splits to ["2015","3","8"] and gives
		// "2015-3-8"; the other types pass year and week, month or quarter numbers to DateTools
		// range helpers.
		switch (wt.getWtCode()) {
		//日
		case 0:
			reStr = dStrs[0] + "-" + dStrs[1] + "-"
					+ dStrs[2];
			break;
		//周
		case 1:
			reStr = DateTools.getDateSEByWeek(Integer.parseInt(dStrs[0]),
					Integer.parseInt(dStrs[1]));
			break;
		//月
		case 2:
			reStr = DateTools.getDateSEByMonth(Integer.parseInt(dStrs[0]),
					Integer.parseInt(dStrs[1]));
			break;
		//季度
		case 3:
			reStr = DateTools.getDateSEByQuarter(Integer.parseInt(dStrs[0]),
					Integer.parseInt(dStrs[1]));
			break;
		//年
		case 4:
			reStr = DateTools.getDateSEByYear(Integer.parseInt(dStrs[0]));
			break;
		}
		return reStr;
	}

	/**
	 * Same request as doSave, but it identifies the entry by wo's DocNo, calls "EditTAM022"
	 * without KindNo, and reports back as what 2.
	 */
	private void doModify() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put(
						"UserMark",
						((InfoApplication) WorkevaOperationActivity.this
								.getApplication()).getUserMarkNo());
				// 单号
				param.put("DocNo", wo.getDocNo());
				// 类型
				param.put("CourseType", wt.getWtCode() + "");
				// 获取时间
				param.put("DocDt", getInsertDateByType());
				// 名称
				param.put("DocName", date.getText().toString() + typeStr);
				param.put("DocText", context.getText().toString());
				HttpTools ht = new HttpTools(
						(InfoApplication) WorkevaOperationActivity.this
								.getApplication(), "EditTAM022", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
				if (result.isIsSuccess()) {
					String resultStr = result.getResultStr();
					msg.what = 2;
					msg.obj = resultStr;
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据载入中", false, false);
	}
}
