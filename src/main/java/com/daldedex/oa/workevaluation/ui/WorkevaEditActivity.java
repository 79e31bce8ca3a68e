/*
 * Lets the user edit an existing work plan or summary and save it to the server; the record
 * arrives as a serialized Workeva extra. onCreate reads the record and builds the screen. The
 * period label in the date field is shown to the user and also parsed back: showTimeSwitch uses it
 * to position the picker wheels, and getInsertDateByType uses it to build the DocDt sent on save.
 * The wt field holds the period type code 0 to 4 that most formatting and parsing switches key on.
 * Saving runs the request on a worker thread, and mHandler handles the outcome on the UI thread,
 * closing the screen with RESULT_OK on success.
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

import com.daldedex.oa.base.adapter.NumericWheelAdapter;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.listener.OnWheelChangedListener;
import com.daldedex.oa.base.util.DateTools;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.WheelView;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.workevaluation.adapter.WorkevaTypeAdapter;
import com.daldedex.oa.workevaluation.entity.Workeva;
import com.daldedex.oa.workevaluation.entity.WorkevaType;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class WorkevaEditActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private Intent intent;
	private Workeva wo;
	private InfoApplication ia;
	private Spinner sp = null;
	private EditText date = null;
	private EditText context = null;
	private RelativeLayout saveBtn = null;
	private RelativeLayout returnBtn = null;
	private PopupWindow pw;
	private NumericWheelAdapter yeah_adapter;
	private NumericWheelAdapter quarter_adapter;
	private NumericWheelAdapter month_adapter;
	private NumericWheelAdapter day_adapter;
	private TextView title = null;
	/**
	 * Maps a course type code to its spinner position in reverse order: code 0 selects position 4,
	 * and code 4 selects position 0.
	 */
	private int[] nums = { 4, 3, 2, 1, 0 };
	private String typeStr;
	private Handler mHandler;
	private WorkevaType wt;
	private WorkevaTypeAdapter wtAdapyer;
	private boolean isFristStar = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workeva_add);
		intent = getIntent();
		wo = (Workeva) intent.getSerializableExtra("Workeva");
		// Kind "A" picks the plan label and any other kind picks the summary label; typeStr later
		// picks the title and is appended to DocName on save.
		typeStr = wo.getKindNo().equals("A") ? "计划" : "总结";
		iniView();
	}

	@SuppressLint("HandlerLeak")
	private void iniView() {
		ia = (InfoApplication) getApplication();
		saveBtn = (RelativeLayout) findViewById(R.id.we_add_ok_btn);
		saveBtn.setOnClickListener(this);
		context = (EditText) findViewById(R.id.we_context_edt);
		context.setText(wo.getDocText());
		returnBtn = (RelativeLayout) findViewById(R.id.we_add_return_rel);
		returnBtn.setOnClickListener(this);
		sp = (Spinner) findViewById(R.id.we_type_sp);
		sp.setOnItemSelectedListener(this);
		// The spinner is disabled, so the period type stays the one stored on the record.
		sp.setEnabled(false);
		wtAdapyer = new WorkevaTypeAdapter(this, typeStr, false);
		sp.setAdapter(wtAdapyer);
		// CourseType must parse to 0 to 4; otherwise parseInt or the nums lookup throws.
		sp.setSelection(nums[Integer.parseInt(wo.getCourseType())]);
		// wt is built from the stored type rather than read from the spinner, so the switches
		// below see the record's own code.
		wt = new WorkevaType();
		wt.setWtCode(Integer.parseInt(wo.getCourseType()));
		date = (EditText) findViewById(R.id.we_date_edt);
		date.setOnClickListener(this);
		// Runs after the date field is found and wt is set, so the label shown matches the
		// record's type.
		getShowDateByType();
		title = (TextView) findViewById(R.id.we_add_title);
		title.setText(typeStr.equals("计划") ? "修改计划" : "修改总结");
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int mResult = msg.what;
				// The wait dialog opened in doModify is closed before either outcome is handled.
				UIHelper.cancelCustomWaitDialog();
				switch (mResult) {
				case 1:
					// A server reply of "1" means saved; any other reply shows the failure toast
					// and keeps the screen open for another try.
					if (msg.obj.toString().equalsIgnoreCase("1")) {
						UIHelper.showCustomTost(ia, 1, "保存成功", 0);
						setResult(RESULT_OK);
						finish();
					} else {
						UIHelper.showCustomTost(ia, 2, "保存失败", 0);
					}
					break;
				case -1:
					UIHelper.showConnetionErrorTost(WorkevaEditActivity.this,
							(ExceptionType) msg.obj);
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.we_add_return_rel:
			finish();
			break;
		case R.id.we_add_ok_btn:
			// Only an empty body is refused; whitespace-only text still goes to doModify.
			if (!context.getText().toString().equalsIgnoreCase("")) {
				doModify();
			} else {
				UIHelper.showCustomTost(this, 3, "请输入内容", 0);
			}
			break;
		case R.id.we_date_edt:
			showTimeSwitch(date);
			break;
		case R.id.we_cd_sure:
			// Copies the wheel values into the date label before the popup closes.
			doSetedit();
			pw.dismiss();
			break;
		case R.id.we_cd_cencal:
			pw.dismiss();
			break;
		}
	}

	/**
	 * Reads the adapters built by showTimeSwitch, so it depends on the popup having been shown.
	 * For example, type 3 with year 2020 and quarter 2 gives 2020年第2季度, while type 1 builds a week
	 * label from the picked day.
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
			lbl = "周"
					+ DateTools.getWeekAboutDay(y + "-" + m + "-" + d);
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
		}
		date.setText(lbl);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isFristStar) {
			wt = (WorkevaType) view.getTag();
			StringBuffer lbl = new StringBuffer();
			lbl.append(DateTools.getYear(""));
			lbl.append("年");
			switch (wt.getWtCode()) {
			case 0:
				lbl.append(DateTools.getMonth(""));
				lbl.append("月");
				lbl.append(DateTools.getDay(""));
				lbl.append("日");
				break;
			case 1:
				lbl.setLength(0);
				lbl.append("周"
						+ DateTools.getWeekAboutDay(""));
				break;
			case 2:
				lbl.append(DateTools.getMonth(""));
				lbl.append("月");
				break;
			case 3:
				lbl.append("第");
				lbl.append(DateTools.getQuarter(""));
				lbl.append("季度");
				break;
			}
			date.setText(lbl);
			isFristStar = false;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private void showTimeSwitch(View tagView) {
		View view = null;
		// The popup is inflated only on the first call; later calls reuse its content view but
		// rebuild every adapter.
		if (pw == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.workeva_choose_date, null);
			pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

		} else {
			view = pw.getContentView();
		}
		WheelView yeah = (WheelView) view.findViewById(R.id.yeah);
		yeah.setLabel("年");
		// Every wheel is made visible first, because an earlier call may have hidden some for a
		// different type.
		yeah.setVisibility(View.VISIBLE);
		// The year wheel runs from 2014 to eight years after this one, so item index = year - 2014.
		yeah_adapter = new NumericWheelAdapter(2014, DateTools.getYear("") + 8);
		yeah.setAdapter(yeah_adapter);
		WheelView quarter = (WheelView) view.findViewById(R.id.quarter);
		quarter.setLabel("季度");
		quarter.setVisibility(View.VISIBLE);
		quarter_adapter = new NumericWheelAdapter(1, 4);
		quarter.setAdapter(quarter_adapter);
		WheelView month = (WheelView) view.findViewById(R.id.month);
		month.setLabel("月");
		month.setVisibility(View.VISIBLE);
		month_adapter = new NumericWheelAdapter(1, 12);
		month.setAdapter(month_adapter);

		final WheelView day = (WheelView) view.findViewById(R.id.day);
		day.setLabel("日");
		day.setVisibility(View.VISIBLE);
		day_adapter = new NumericWheelAdapter(1, 31);
		day.setAdapter(day_adapter);
		// Refits the day range to the month shown. The switch is keyed on the month 1-12.
		// Any leap test is only year % 4, so 1900 would also get 29 days.
		month.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String mStr = month_adapter.getValues();
				String yStr = yeah_adapter.getValues();
				if (mStr == null || mStr.equals("")) {
					return;
				}
				// If the year is blank, the current year is used for the leap test.
				if (yStr == null || yStr.equals("")) {
					yStr = DateTools.getYear("") + "";
				}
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
					if (resY % 4 == 0) {
						day_adapter = new NumericWheelAdapter(1, 29);
					} else {
						day_adapter = new NumericWheelAdapter(1, 28);
					}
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
		String[] dStrs;
		String dStr;
		String dateText = date.getText().toString();
		// Turns the current label back into numbers. For example, 2020年5月 becomes 2020-5-, and
		// split drops the trailing empty piece, giving 2020 and 5.
		int isWeek = dateText.indexOf("周");
		if (isWeek == -1) {
			dStr = dateText.replace("年", "-").replace("月", "-")
					.replace("第", "").replace("季度", "-").replace("周", "-")
					.replace("日", "-");
			dStrs = dStr.split("-");
		} else {
			// A week label is stripped of its marks, and its first ten characters are handed to
			// DateTools for the year and week number, giving a year-week pair.
			dStr = dateText.replace("周", "").replace("(", "").replace(")", "")
					.replace(".", "-");
			dStr = dStr.substring(0, 10);
			int year = DateTools.getYear(dStr);
			int week = DateTools.getWeek(dStr);
			dStr = year + "-" + week + "-";
			dStrs = dStr.split("-");
		}
		int[] dInts = new int[dStr.length()];
		for (int i = 0; i < dStrs.length; i++) {
			dInts[i] = Integer.parseInt(dStrs[i].trim());
		}
		switch (wt.getWtCode()) {
		case 0:
			// Years before 2014 clamp to the first wheel item; a month or day below 1 falls back
			// to today's value.
			yeah.setCurrentItem(((dInts[0] - 2014) < 0 ? 0 : (dInts[0] - 2014)));
			month.setCurrentItem((dInts[1] - 1) < 0 ? DateTools.getMonth("")
					: (dInts[1] - 1));
			day.setCurrentItem((dInts[2] - 1) < 0 ? DateTools.getDay("")
					: (dInts[2] - 1));
			quarter.setVisibility(View.GONE);
			break;
		case 1:
			// The week type ignores the parsed text and positions the wheels on today.
			yeah.setCurrentItem(DateTools.getYear("") - 2014);
			month.setCurrentItem((DateTools.getMonth("") - 1));
			day.setCurrentItem((DateTools.getDay("") - 1));
			quarter.setVisibility(View.GONE);
			break;
		case 2:
			// A month period needs only the year and month wheels, so quarter and day are hidden.
			quarter.setVisibility(View.GONE);
			day.setVisibility(View.GONE);
			yeah.setCurrentItem(((dInts[0] - 2014) < 0 ? 0 : (dInts[0] - 2014)));
			month.setCurrentItem((dInts[1] - 1));
			break;
		case 3:
			month.setVisibility(View.GONE);
			day.setVisibility(View.GONE);
			yeah.setCurrentItem(((dInts[0] - 2014) < 0 ? 0 : (dInts[0] - 2014)));
			quarter.setCurrentItem((dInts[1] - 1));
			break;
		case 4:
			quarter.setVisibility(View.GONE);
			day.setVisibility(View.GONE);
			month.setVisibility(View.GONE);
			yeah.setCurrentItem(((dInts[0] - 2014) < 0 ? 0 : (dInts[0] - 2014)));
			break;
		}

		LinearLayout ok = (LinearLayout) view.findViewById(R.id.we_cd_sure);
		ok.setOnClickListener(this);
		LinearLayout cencal = (LinearLayout) view
				.findViewById(R.id.we_cd_cencal);
		cencal.setOnClickListener(this);
		LinearLayout clear = (LinearLayout) view.findViewById(R.id.we_cd_clear);
		clear.setVisibility(View.GONE);
		// A focusable popup with outside touch and a background drawable lets a tap outside close
		// it.
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.showAsDropDown(date, 0, 0);
	}

	private void doModify() {
		// The request runs off the UI thread, and its result reaches the UI only through mHandler.
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",
						((InfoApplication) getApplication()).getUserMarkNo());
				param.put("DocNo", wo.getDocNo());
				// CourseType and DocName follow the current wt and date label, so the saved type
				// and name match the period shown.
				param.put("CourseType", wt.getWtCode() + "");
				param.put("DocDt", getInsertDateByType());
				param.put("DocName", date.getText().toString() + typeStr);
				param.put("DocText", context.getText().toString());
				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(), "EditTAM022", param);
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
		// The wait dialog is shown right after the thread starts and is closed by the handler.
		UIHelper.showCustomWaitDialog(this, "数据载入中", false, false);
	}

	/**
	 * 根据类别获取插入的参数
	 */
	private String getInsertDateByType() {
		// Parses the date label the same way showTimeSwitch does. Type 0 rejoins the parts, so
		// 2020年5月3日 gives 2020-5-3; types 1 to 4 pass the year and period number to the matching
		// DateTools method.
		String reStr = "";
		String[] dStrs;
		String dateText = date.getText().toString();
		if (dateText.indexOf("周") == -1) {
			dStrs = dateText.replace("年", "-").replace("月", "-")
					.replace("第", "").replace("季度", "-").replace("周", "-")
					.replace("日", "-").split("-");
		} else {
			String dStr = dateText.replace("周", "").replace("(", "")
					.replace(")", "").replace(".", "-");
			dStr = dStr.substring(0, 10);
			int y = DateTools.getYear(dStr);
			int w = DateTools.getWeek(dStr);
			dStrs = (y + "-" + w + "-").split("-");
		}
		switch (wt.getWtCode()) {
		case 0:
			reStr = dStrs[0] + "-" + dStrs[1] + "-" + dStrs[2];
			break;
		case 1:
			reStr = DateTools.getDateSEByWeek(
					Integer.parseInt(dStrs[0]), Integer.parseInt(dStrs[1]));
			break;
		case 2:
			reStr = DateTools.getDateSEByMonth(
					Integer.parseInt(dStrs[0]), Integer.parseInt(dStrs[1]));
			break;
		case 3:
			reStr = DateTools.getDateSEByQuarter(
					Integer.parseInt(dStrs[0]), Integer.parseInt(dStrs[1]));
			break;
		case 4:
			reStr = DateTools.getDateSEByYear(Integer.parseInt(dStrs[0]));
		}
		return reStr;
	}

	/**
	 * 根据类型将时间数据格式化之后显示在文件框中
	 */
	private void getShowDateByType() {
		String targetStr = "";
		// DocDt is split on dashes and each part is parsed, so 2020-05-03 with type 2 shows
		// 2020年5月; a part that is not a number throws.
		String[] strs = wo.getDocDt().split("-");
		int[] stri = new int[strs.length];
		for (int i = 0; i < strs.length; i++) {
			stri[i] = Integer.parseInt(strs[i]);
		}
		switch (Integer.parseInt(wo.getCourseType())) {
		case 0:
			targetStr = stri[0] + "年" + stri[1] + "月" + stri[2] + "日";
			break;
		case 1:
			targetStr = "周"
					+ DateTools.getWeekAboutDay(wo.getDocDt());
			break;
		case 2:
			targetStr = stri[0] + "年" + stri[1] + "月";
			break;
		case 3:
			targetStr = stri[0] + "年" + "第"
					+ DateTools.getQuarter(wo.getDocDt()) + "季度";
			break;
		case 4:
			targetStr = stri[0] + "年";
			break;
		}
		// An empty label means the type matched no case, so the date is reset to today and the
		// formatting is run again.
		if (targetStr.equalsIgnoreCase("")) {
			wo.setDocDt(DateTools.getToday());
			getShowDateByType();
		} else {
			date.setText(targetStr);
		}
	}

}
