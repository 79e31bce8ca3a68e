/*
 * Shows a dialog-style screen for editing a date and a time and returns both to the caller as
 * strings. The caller's "date", "time" and "titleStr" extras fill the two fields and the title.
 * Tapping a field opens a wheel popup that starts from the field's text or the current date or
 * time. Confirming writes back a zero-padded year-month-day or hour:minute string. Each popup is
 * inflated once and reused, but its adapters and listeners are rebuilt every time it opens. Save
 * returns both field texts as "date" and "time" extras, and a date with a blank time gets 00:00.
 */
package com.daldedex.oa.care.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.adapter.NumericWheelAdapter;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.widget.WheelView;
import com.valbenor.oa.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择日期
 * 
 */

public class CareSetTimeActivity extends Activity implements OnClickListener {

	private LinearLayout mainrel = null;
	private NumericWheelAdapter year_adapter = null;
	private NumericWheelAdapter month_adapter = null;
	private NumericWheelAdapter day_adapter = null;
	private NumericWheelAdapter hour_adapter = null;
	private NumericWheelAdapter mine_adapter = null;
	private RelativeLayout returnBtn, saveBtn;
	private EditText cdateEdt, ctimeEdt;
	private PopupWindow pw4D, pw4T;
	private View lineFDate, lineFTime;
	private TextView titleTxt;

	/**
	 * Both edit fields, cancel and save all share this one listener, which is chosen by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bl_ct_date_edt:
			showDataSwitch(v);
			break;
		case R.id.bl_ct_time_edt:
			showTimeSwitch(v);
			break;
		case R.id.bl_ct_cansel:
			finish();
			break;
		case R.id.bl_ct_save:
			doSave();
			break;

		}

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backlog_set_comptime);
		iniView();
		Intent intent = getIntent();
		String cdate = intent.getStringExtra("date");
		String ctime = intent.getStringExtra("time");
		String titleStr = intent.getStringExtra("titleStr");
		cdateEdt.setText(cdate);
		ctimeEdt.setText(ctime);
		titleTxt.setText(titleStr);
		// Replaces the root panel's layout params with full-width, content-height ones centred in
		// a frame parent.
		FrameLayout.LayoutParams rel = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		rel.gravity = Gravity.CENTER;
		mainrel.setLayoutParams(rel);
	}

	/**
	 * 初始化界面
	 */
	private void iniView() {
		mainrel = (LinearLayout) findViewById(R.id.bl_ct_rel);
		returnBtn = (RelativeLayout) findViewById(R.id.bl_ct_cansel);
		returnBtn.setOnClickListener(this);
		saveBtn = (RelativeLayout) findViewById(R.id.bl_ct_save);
		saveBtn.setOnClickListener(this);
		titleTxt = (TextView) findViewById(R.id.bl_ct_title);
		cdateEdt = (EditText) findViewById(R.id.bl_ct_date_edt);
		cdateEdt.setOnClickListener(this);
		ctimeEdt = (EditText) findViewById(R.id.bl_ct_time_edt);
		ctimeEdt.setOnClickListener(this);
		lineFDate = findViewById(R.id.bl_ct_date_line);
		lineFTime = findViewById(R.id.bl_ct_time_line);
	}

	/**
	 * 日期选择器
	 */
	private void showDataSwitch(final View tagView) {
		View view = null;
		// Like the time popup, the date popup is inflated once; reopening reuses its content view
		// but rebinds the wheels and buttons.
		if (pw4D == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.choose_date, null);
			pw4D = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pw4D.getContentView();
		}

		Date date;
		// An empty field opens on today's date; otherwise the field text is parsed with
		// StringUtils.formatString2YMD.
		if (((EditText) tagView).getText().toString().equals("")) {
			date = new Date();
		} else {
			date = StringUtils.formatString2YMD(((EditText) tagView)
					.getText().toString());
		}
		// 绑定年月日滚轮
		final WheelView year = (WheelView) view.findViewById(R.id.year);
		year.setLabel("年");
		// The year wheel runs from 2014 to 2100, so a year's item index is the year minus 2014
		// (see the offsets below).
		year_adapter = new NumericWheelAdapter(2014, 2100);
		final WheelView month = (WheelView) view.findViewById(R.id.month);
		month.setLabel("月");
		month_adapter = new NumericWheelAdapter(1, 12);
		final WheelView day = (WheelView) view.findViewById(R.id.day);
		day.setLabel("日");
		// The day wheel always offers 1 to 31, whatever month is selected.
		day_adapter = new NumericWheelAdapter(1, 31);

		final LinearLayout ok = (LinearLayout) view
				.findViewById(R.id.cdate_sure);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String year = year_adapter.getValues();
				String month = CareSetTimeActivity.this.month_adapter
						.getValues();
				String day = CareSetTimeActivity.this.day_adapter.getValues();
				// Values shorter than two characters get a leading zero, so year 2015, month 3,
				// day 7 becomes "2015-03-07".
				if (month.length() != 2) {
					month = "0" + month;
				}
				if (day.length() != 2) {
					day = "0" + day;
				}
				String data = new StringBuilder(String.valueOf(year)).append("-")
						.append(month).append("-").append(day).toString();
				((EditText) tagView).setText(data);
				CareSetTimeActivity.this.pw4D.dismiss();

			}
		});

		final LinearLayout cencal = (LinearLayout) view
				.findViewById(R.id.cdate_cencal);
		cencal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CareSetTimeActivity.this.pw4D.dismiss();
			}
		});

		final LinearLayout clear = (LinearLayout) view
				.findViewById(R.id.cdate_clear);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditText) tagView).setText("");
				// Clearing the date also blanks the time field.
				CareSetTimeActivity.this.ctimeEdt.setText("");
				CareSetTimeActivity.this.pw4D.dismiss();
			}
		});

		// The wheel positions are zero-based offsets. For 2016-03-07, Calendar gives MONTH 2
		// (already zero-based), year index 2016 - 2014 = 2, and day index 7 - 1 = 6.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int curMonth = c.get(Calendar.MONTH);
		int curYear = c.get(Calendar.YEAR) - 2014;
		int curDay = c.get(Calendar.DAY_OF_MONTH) - 1;
		year.setAdapter(year_adapter);
		year.setCurrentItem(curYear);
		month.setAdapter(month_adapter);
		month.setCurrentItem(curMonth);
		day.setAdapter(day_adapter);
		day.setCurrentItem(curDay);

		pw4D.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw4D.setOutsideTouchable(true);
		pw4D.setBackgroundDrawable(new BitmapDrawable());
		// The popup drops down under the date field's divider line.
		pw4D.showAsDropDown(lineFDate, 0, 0);

	}

	/**
	 * 时间选择器
	 */
	private void showTimeSwitch(final View tagView) {
		View view = null;
		if (pw4T == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.choose_time, null);
			pw4T = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pw4T.getContentView();
		}
		EditText temp = (EditText) tagView;
		String[] temps;
		// The starting time comes from this field's text, or else ctimeEdt's text, or else
		// StringUtils.getNow(). Whichever is used is split on ':', and its first two parts are
		// parsed as hour and minute.
		if (!temp.getText().toString().equals("")) {
			temps = temp.getText().toString().split(":");
		} else if (!ctimeEdt.getText().toString().equals("")) {
			temps = ctimeEdt.getText().toString().split(":");
		} else {
			temps = StringUtils.getNow().split(":");
		}
		final WheelView hour = (WheelView) view.findViewById(R.id.hour);
		hour.setLabel("点");
		hour_adapter = new NumericWheelAdapter(0, 23);
		hour.setAdapter(hour_adapter);
		// The hour wheel (0 to 23) and minute wheel (0 to 59) start at index 0, so the parsed
		// numbers are the indexes: "09:45" selects items 9 and 45.
		hour.setCurrentItem(Integer.parseInt(temps[0]));
		final WheelView mine = (WheelView) view.findViewById(R.id.mine);
		mine.setLabel("分");
		mine_adapter = new NumericWheelAdapter(0, 59);
		mine.setAdapter(mine_adapter);
		mine.setCurrentItem(Integer.parseInt(temps[1]));

		final LinearLayout ok = (LinearLayout) view
				.findViewById(R.id.ctime_sure);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String h = CareSetTimeActivity.this.hour_adapter.getValues();
				String m = CareSetTimeActivity.this.mine_adapter.getValues();
				// Single digits get a leading zero, so hour 7 and minute 5 become "07:05".
				if (h.length() != 2) {
					h = "0" + h;
				}
				if (m.length() != 2) {
					m = "0" + m;
				}
				((EditText) tagView).setText(h + ":" + m);
				CareSetTimeActivity.this.pw4T.dismiss();
			}
		});

		final LinearLayout cencal = (LinearLayout) view
				.findViewById(R.id.ctime_cencal);
		cencal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CareSetTimeActivity.this.pw4T.dismiss();
			}
		});

		final LinearLayout clear = (LinearLayout) view
				.findViewById(R.id.ctime_clear);
		clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditText) tagView).setText("");
				CareSetTimeActivity.this.pw4T.dismiss();
			}
		});

		pw4T.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw4T.setOutsideTouchable(true);
		pw4T.setBackgroundDrawable(new BitmapDrawable());
		pw4T.showAsDropDown(lineFTime, 0, 0);
	}

	/**
	 * 保存
	 */
	private void doSave() {

		String cdate = cdateEdt.getText().toString();
		String ctime = ctimeEdt.getText().toString();
		// A date with no time gets "00:00" written into the field before the fields are read for
		// the result. A time with no date is returned as it is, and both may be empty.
		if (!cdate.equals("") && ctime.equals("")) {
			ctimeEdt.setText("00:00");
		}
		Intent intent = new Intent();
		// The fields are read again here, so the result includes the default time just set.
		intent.putExtra("date", cdateEdt.getText().toString());
		intent.putExtra("time", ctimeEdt.getText().toString());
		setResult(RESULT_OK, intent);
		finish();

	}
}
