/*
 * Lets the user edit meeting search criteria (convener, start date, end date and keyword) and
 * returns them in a SearchBean as the activity result. An incoming bean prefills the fields;
 * otherwise a new one is created. Tapping the convener field first fetches the selectable people
 * on a worker thread, which fills convenerMap and posts to mHandler; the handler then opens
 * SelectActivity, and its reply in onActivityResult writes the chosen number and name into the
 * bean. Both date fields share one PopupWindow of three wheels, which writes the picked date back
 * into whichever field opened it.
 */
package com.daldedex.oa.meeting.ui;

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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.adapter.NumericWheelAdapter;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SelectActivity;
import com.daldedex.oa.base.widget.WheelView;
import com.daldedex.oa.meeting.entity.SearchBean;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 会议检索
 * */
public class MeetingSearchActivity extends Activity implements
		OnClickListener {
	private RelativeLayout okBtn, cancelBtn;
	private Context ctx;
	/**
	 * Holds the criteria being edited. iniView creates it when none arrives, so it is non-null
	 * before any click can reach onClick.
	 */
	private SearchBean sb = null;
	private InfoApplication ia;

	private EditText convenerEdt, startEdt, endEdt, keywordEdt;

	/**
	 * Created in iniView. It receives the outcome of doGetUnselMan's worker thread on the main
	 * thread: -1 for failure, 0 for no records, 1 for records loaded.
	 */
	private Handler mHandler = null;

	/**
	 * These adapters are rebuilt on each showDataSwitch call. The popup's OK listener reads the
	 * picked values from these fields, not from the wheels.
	 */
	private NumericWheelAdapter year_adapter = null;
	private NumericWheelAdapter month_adapter = null;
	private NumericWheelAdapter day_adapter = null;

	/**
	 * Created on the first date tap and reused for both date fields. Its listeners are re-attached
	 * on every show so they point at the field that opened it.
	 */
	private PopupWindow pw4D;
	// 召集人
	private Map<String, SelItem> convenerMap = new HashMap<String, SelItem>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.meeting_return:
			finish();
			break;
		case R.id.meeting_search:
			// The convener number and name are already in sb from onActivityResult, so only the
			// typed fields are copied here. The bean is then returned with result code -1
			// (RESULT_OK).
			sb.setStartDate(startEdt.getText().toString());
			sb.setEndDate(endEdt.getText().toString());
			sb.setKeyword(keywordEdt.getText().toString());
			Intent intent = new Intent();
			intent.putExtra("searchBean", sb);
			setResult(-1, intent);
			finish();
			break;
		case R.id.meeting_convener_edt:
			// The map starts empty, so the first tap fetches. After a fetch that returns records,
			// later taps go straight to the selector. A fetch that finds nothing leaves the map
			// empty, so the next tap fetches again.
			if (convenerMap == null || convenerMap.size() <= 0) {
				doGetUnselMan();
			} else {
				showLinkmanDialog();
			}
			break;
		case R.id.meeting_start_edt:
			showDataSwitch(v);
			break;
		case R.id.meeting_end_edt:
			showDataSwitch(v);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_search);
		ctx = this;
		// This is null when the caller passes no bean; iniView handles that case.
		sb = (SearchBean) getIntent().getSerializableExtra("searchBean");
		iniView();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 99 is the request code used by showLinkmanDialog and -1 is RESULT_OK. A cancelled
		// selection leaves the bean unchanged.
		if (requestCode == 99 && resultCode == -1) {
			if (data == null) {
				return;
			} else {
				sb.setConverneNo(data.getStringExtra("SelNos"));
				sb.setConverneNm(data.getStringExtra("SelNms"));
				convenerEdt.setText(sb.getConverneNm());
			}
		}
	}

	private void iniView() {
		ia = (InfoApplication) getApplication();
		convenerEdt = (EditText) findViewById(R.id.meeting_convener_edt);
		convenerEdt.setOnClickListener(this);
		startEdt = (EditText) findViewById(R.id.meeting_start_edt);
		startEdt.setOnClickListener(this);
		endEdt = (EditText) findViewById(R.id.meeting_end_edt);
		endEdt.setOnClickListener(this);
		keywordEdt = (EditText) findViewById(R.id.meeting_keyword_edt);

		okBtn = (RelativeLayout) findViewById(R.id.meeting_search);
		okBtn.setOnClickListener(this);
		cancelBtn = (RelativeLayout) findViewById(R.id.meeting_return);
		cancelBtn.setOnClickListener(this);

		if (sb != null) {
			convenerEdt.setText(sb.getConverneNm());
			startEdt.setText(sb.getStartDate());
			endEdt.setText(sb.getEndDate());
			keywordEdt.setText(sb.getKeyword());
		} else {
			sb = new SearchBean();
		}
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The wait dialog shown by doGetUnselMan is closed for every outcome before the
				// message is acted on.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case -1:// 错误
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
					break;
				case 0:// 没有数据可选
					UIHelper.showCustomTost(MeetingSearchActivity.this, 3, "无可选召集人", 0);
					break;
				case 1:// 有数据可选
					showLinkmanDialog();
					break;
				default:
					break;
				}
			}
		};
	}

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	private void showDataSwitch(final View tagView) {
		View view;
		if (pw4D == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.choose_date, null);
			pw4D = new PopupWindow(view,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {// 由于多个EditText使用同一个popupWindow 所有同一View对象不能说修改
			view = pw4D.getContentView();
		}
		Date date;
		// An empty field opens the wheels on today's date; otherwise the field's text is parsed
		// back into a date.
		if (((EditText) tagView).getText().toString().equals("")) {
			date = new Date(System.currentTimeMillis());
		} else {
			date = StringUtils.formatString2YMD(((EditText) tagView).getText()
					.toString());
		}
		WheelView year = (WheelView) view.findViewById(R.id.year);
		year.setLabel("年");
		// Wheel positions are offsets from each adapter's minimum. That is why the indexes
		// computed below subtract 2014 for the year and 1 for the day.
		year_adapter = new NumericWheelAdapter(2014, 2100);
		WheelView month = (WheelView) view.findViewById(R.id.month);
		month.setLabel("月");
		month_adapter = new NumericWheelAdapter(1, 12);
		WheelView day = (WheelView) view.findViewById(R.id.day);
		day.setLabel("日");
		day_adapter = new NumericWheelAdapter(1, 31);
		LinearLayout ok = (LinearLayout) view.findViewById(R.id.cdate_sure);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String yearStr = year_adapter.getValues();
				String monthStr = month_adapter.getValues();
				String dayStr = day_adapter.getValues();

				// A single-digit month or day gets a leading zero (month 5 becomes "05"), so the
				// joined string keeps a fixed yyyy-MM-dd shape.
				if (monthStr.length() != 2) {
					monthStr = "0" + monthStr;
				}
				if (dayStr.length() != 2) {
					dayStr = "0" + dayStr;
				}

				String data = yearStr + "-" + monthStr + "-" + dayStr;
				// Dropping the first two characters leaves a two-digit year, turning yyyy-MM-dd
				// into yy-MM-dd.
				data = data.substring(2);
				((EditText) tagView).setText(data);
				pw4D.dismiss();

			}
		});
		LinearLayout cencal = (LinearLayout) view.findViewById(R.id.cdate_cencal);
		cencal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pw4D.dismiss();
			}
		});
		LinearLayout clear = (LinearLayout) view.findViewById(R.id.cdate_clear);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditText) tagView).setText("");
				pw4D.dismiss();
			}
		});

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.MONTH is zero-based, which already matches the zero-based wheel index for the
		// 1..12 adapter. The year and day are shifted by their adapter minimums instead.
		int curMonth = c.get(Calendar.MONTH);
		int curYear = c.get(Calendar.YEAR) - 2014;
		int curDay = c.get(Calendar.DAY_OF_MONTH) - 1;

		year.setAdapter(year_adapter);
		year.setCurrentItem(curYear);
		month.setAdapter(month_adapter);
		month.setCurrentItem(curMonth);
		day.setAdapter(day_adapter);
		day.setCurrentItem(curDay);

		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// 设置可以dismiss
		pw4D.setOutsideTouchable(true);
		// A background drawable is set together with setOutsideTouchable so that a touch outside
		// the popup closes it.
		pw4D.setBackgroundDrawable(new BitmapDrawable());
		// 设置popupWindow显示的位置，参照对象，和基于xoff,yoff的偏移量
		pw4D.showAsDropDown(tagView, 0, 0);
	}

	// ----------------获取召集人------------------
	private void doGetUnselMan() {
		// The request runs off the main thread, and its result reaches the UI only through
		// mHandler.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				// 发送数据项
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "GetUnRegManData", param);
				HttpTools.Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					// A fresh map replaces the old one, so entries from an earlier fetch do not
					// linger. Rows are keyed by EmpNo, so when a number repeats, the last row
					// wins.
					convenerMap = new HashMap<String, SelItem>();
					if (dataSet.getRecordCount() != 0) {
						dataSet.first();
						while (!dataSet.eof()) {
							SelItem item = new SelItem();
							item.setselNo(dataSet.getFieldValue("EmpNo"));
							item.setselName(dataSet.getFieldValue("EmpNm"));

							// selCode is the first-pinyin form of the name when it is Chinese
							// text, and the unchanged name otherwise.
							String temp = item.getselName();
							// 若为中文汉字
							if (HanziUtil.isChineseChar(temp)) {
								temp = HanziUtil.getFirstPinYin(temp);
							}
							item.setselCode(temp);

							dataSet.next();
							convenerMap.put(item.getselNo(), item);
						}
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} else { // 链接服务器失败
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The dialog is shown after start(), and the handler cancels it once the worker posts its
		// message.
		UIHelper.showCustomWaitDialog(this, "数据加载中",true,false);
	}

	private void showLinkmanDialog() {
		Intent intent = new Intent(this, SelectActivity.class);
		// The map is passed as the selectable data with single selection requested. The reply
		// comes back to onActivityResult under request code 99.
		intent.putExtra("Datas", (Serializable) convenerMap);
		intent.putExtra("singleSel", true);
		startActivityForResult(intent, 99);
	}
}
