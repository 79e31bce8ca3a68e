/*
 * Collects one leg of a trip, made of start and end city, date and time, and returns it as a
 * TravelPath with RESULT_OK. A "TravelPath" extra, if present, fills the fields first. Cities come
 * from SelectCityActivity under request code 99, and selCityType records which field asked for it.
 * The city code is kept in the view's tag and the name in its text. Dates and times are picked in
 * reusable popup wheels that write zero-padded text back into the tapped field. Save runs
 * checkValue, then doPost builds a new TravelPath from the field text.
 */
package com.daldedex.oa.expense.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.adapter.NumericWheelAdapter;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.base.widget.SelectCityActivity;
import com.daldedex.oa.base.widget.WheelView;
import com.daldedex.oa.expense.entity.TravelPath;
import com.valbenor.oa.R;

import java.util.Calendar;
import java.util.Date;

public class ExpenseAddTravelPathActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Refers to this activity; used for toasts, results and finishing.
	 */
	private BaseActivity ctx;
	private TextView startTime;
	private TextView endTime;

	/**
	 * Created on first use and then reused. Each showing rebinds the adapters and button listeners
	 * to the field that was tapped.
	 */
	private PopupWindow pw4T;

	/**
	 * 时间初始化
	 */
	private NumericWheelAdapter hour_adapter = null;
	/**
	 * Replaced on each showing; the OK listener reads whichever adapter was set last.
	 */
	private NumericWheelAdapter mine_adapter = null;

	private TextView startDate;
	private TextView endDate;

	/**
	 * Reused like pw4T, but for the year/month/day picker.
	 */
	private PopupWindow pwDate;

	private NumericWheelAdapter day_adapter;
	private NumericWheelAdapter month_adapter;
	private NumericWheelAdapter year_adapter;

	private TextView startCity;
	private TextView endCity;
	/**
	 * Used only to prefill the fields; doPost always builds a new object.
	 */
	private TravelPath newPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_add_travel_path);
		ctx = this;
		iniView();
		iniData();
	}

	private void iniView() {
		RelativeLayout returnBtn = (RelativeLayout) findViewById(R.id.expense_return_rel);
		returnBtn.setOnClickListener(this);
		RelativeLayout saveBtn = (RelativeLayout) findViewById(R.id.expense_save_rel);
		saveBtn.setOnClickListener(this);
		startCity = (TextView) findViewById(R.id.expense_add_tp_start_city_txt);
		startCity.setOnClickListener(this);
		startDate = (TextView) findViewById(R.id.expense_add_tp_start_date);
		startDate.setOnClickListener(this);
		startTime = (TextView) findViewById(R.id.expense_add_tp_start_time);
		startTime.setOnClickListener(this);
		endCity = (TextView) findViewById(R.id.expense_add_tp_end_city_txt);
		endCity.setOnClickListener(this);
		endDate = (TextView) findViewById(R.id.expense_add_tp_end_date);
		endDate.setOnClickListener(this);
		endTime = (TextView) findViewById(R.id.expense_add_tp_end_time);
		endTime.setOnClickListener(this);
	}

	/**
	 * Stored times are split at the first space into a date part and a time part. The first five
	 * characters of the time part give HH:mm. A non-empty value without a space throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void iniData() {
		newPath = (TravelPath) this.getIntent().getSerializableExtra(
				"TravelPath");
		if (newPath != null) {
			startCity.setText(newPath.startCityName);
			// The tag carries the city number, which doPost reads back.
			startCity.setTag(newPath.startCityNo);
			endCity.setText(newPath.endCityName);
			endCity.setTag(newPath.endCityNo);
			if (newPath.startTime != null && !newPath.startTime.equals("")) {
				String[] dates = newPath.startTime.split(" ");
				startDate.setText(dates[0]);
				startTime.setText(dates[1].substring(0, 5));
			}
			if (newPath.endTime != null && !newPath.endTime.equals("")) {
				String[] dates = newPath.endTime.split(" ");
				endDate.setText(dates[0]);
				endTime.setText(dates[1].substring(0, 5));
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.expense_return_rel:
			ctx.finish();
			break;
		case R.id.expense_save_rel:
			if (checkValue())
				doPost();
			break;
		case R.id.expense_add_tp_start_city_txt:
		case R.id.expense_add_tp_end_city_txt:
			// Remembers which city field to fill when the picker returns.
			selCityType = v.getId();
			chooseCity();
			break;
		case R.id.expense_add_tp_start_date:
		case R.id.expense_add_tp_end_date:
			showDateSwitch(v);
			break;
		case R.id.expense_add_tp_start_time:
		case R.id.expense_add_tp_end_time:
			showTimeSwitch(v);
			break;
		default:
			break;
		}

	}

	/**
	 * Runs the checks in order, and only the first failure shows a toast. Cities are compared by
	 * name, ignoring case. Equal start and end times are rejected, because the end must be
	 * strictly later.
	 */
	private boolean checkValue() {
		boolean valid = false;

		String scity = startCity.getText().toString();
		String ecity = endCity.getText().toString();
		String sdate = startDate.getText().toString();
		String edate = endDate.getText().toString();
		String stime = startTime.getText().toString();
		String etime = endTime.getText().toString();
		if (scity.equals(""))
			UIHelper.showCustomTost(ctx, 3, "出发城市不可为空", 0);
		else if (ecity.equals(""))
			UIHelper.showCustomTost(ctx, 3, "到达城市不可为空", 0);
		else if (sdate.equals("") || stime.equals(""))
			UIHelper.showCustomTost(ctx, 3, "出发时间不可为空", 0);
		else if (edate.equals("") || etime.equals(""))
			UIHelper.showCustomTost(ctx, 3, "到达时间不可为空", 0);
		else if (scity.equalsIgnoreCase(ecity))
			UIHelper.showCustomTost(ctx, 3, "到达城市与出发城市相同！", 0);
		else {

			// Builds the same "date time:00" text that doPost stores, so the check and the result
			// agree.
			Date sdt = StringUtils.formatString2YMDHMS(sdate + " " + stime
					+ ":00");
			Date edt = StringUtils.formatString2YMDHMS(edate + " " + etime
					+ ":00");
			if (sdt.getTime() - edt.getTime() >= 0) {
				UIHelper.showCustomTost(ctx, 3, "到达时间应晚于出发时间！", 0);
			} else {
				valid = true;
			}

		}
		return valid;
	}

	private void doPost() {
		TravelPath tp = new TravelPath();

		// The tag is set only by iniData or by the city picker; checkValue looks at the text, not
		// the tag.
		tp.startCityNo = startCity.getTag().toString();
		tp.startCityName = startCity.getText().toString();
		tp.endCityNo = endCity.getTag().toString();
		tp.endCityName = endCity.getText().toString();
		tp.startTime = startDate.getText().toString() + " "
				+ startTime.getText().toString() + ":00";
		tp.endTime = endDate.getText().toString() + " "
				+ endTime.getText().toString() + ":00";

		Intent intent = new Intent();
		intent.putExtra("TravelPath", tp);
		ctx.setResult(RESULT_OK, intent);
		ctx.finish();

	}

	private void showDateSwitch(final View tagView) {
		View view;
		if (pwDate == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.choose_date, null);
			pwDate = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			view = pwDate.getContentView();
		}
		Date date;
		// An empty field starts the wheels on today; otherwise the field's own date is parsed.
		if (((TextView) tagView).getText().toString().equals("")) {
			date = new Date();
		} else {
			date = StringUtils.formatString2YMD(((TextView) tagView).getText()
					.toString());
		}
		WheelView year = (WheelView) view.findViewById(R.id.year);
		year.setVisibleItems(3);
		year.setLabel("年");
		// Years run from 2014 to 2100, so a wheel index is the year minus 2014. For example, 2016
		// gives index 2.
		year_adapter = new NumericWheelAdapter(2014, 2100);
		WheelView month = (WheelView) view.findViewById(R.id.month);
		month.setVisibleItems(3);
		month.setLabel("月");
		month_adapter = new NumericWheelAdapter(1, 12);
		WheelView day = (WheelView) view.findViewById(R.id.day);
		day.setVisibleItems(3);
		day.setLabel("日");
		// The day wheel always offers 1 to 31, whatever the month.
		day_adapter = new NumericWheelAdapter(1, 31);

		LinearLayout ok = (LinearLayout) view.findViewById(R.id.cdate_sure);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String year = year_adapter.getValues();
				String month = month_adapter.getValues();
				String day = day_adapter.getValues();
				// Pads single digits: month "3" becomes "03". The year is left as it is.
				if (month.length() != 2)
					month = "0" + month;
				if (day.length() != 2)
					day = "0" + day;
				String data = year + "-" + month + "-" + day;
				((TextView) tagView).setText(data);
				pwDate.dismiss();
			}
		});
		LinearLayout cencal = (LinearLayout) view.findViewById(R.id.cdate_cencal);
		cencal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pwDate.dismiss();

			}
		});
		LinearLayout clear = (LinearLayout) view.findViewById(R.id.cdate_clear);
		// Clear empties the field, which checkValue then reports as missing.
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((TextView) (tagView)).setText("");
				pwDate.dismiss();
			}
		});

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.MONTH is zero-based, which matches the index in the 1 to 12 adapter. The day
		// index is day-of-month minus 1.
		int curMonth = c.get(Calendar.MONTH);
		int curYear = c.get(Calendar.YEAR) - 2014;
		int curDay = c.get(Calendar.DAY_OF_MONTH) - 1;

		year.setAdapter(year_adapter);
		year.setCurrentItem(curYear);
		month.setAdapter(month_adapter);
		month.setCurrentItem(curMonth);

		day.setAdapter(day_adapter);
		day.setCurrentItem(curDay);

		pwDate.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pwDate.setOutsideTouchable(true);

		// A non-null background lets touches outside the popup, or the back key, dismiss it.
		pwDate.setBackgroundDrawable(new BitmapDrawable());

		pwDate.showAsDropDown(tagView, 0, 0);
	}

	private void showTimeSwitch(final View tagView) {
		View view;
		if (pw4T == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.choose_time, null);
			pw4T = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			view = pw4T.getContentView();
		}
		TextView temp = ((TextView) (tagView));
		String[] temps;
		// An existing "HH:mm" value is reused; otherwise the parts of StringUtils.getNow() split
		// on ":" give the starting hour and minute.
		if (!temp.getText().toString().equals("")) {
			temps = temp.getText().toString().split(":");
		} else {
			temps = StringUtils.getNow().split(":");
		}
		WheelView hour = (WheelView) view.findViewById(R.id.hour);
		hour.setVisibleItems(3);
		hour.setLabel("点");
		hour_adapter = new NumericWheelAdapter(0, 23);
		hour.setAdapter(hour_adapter);
		// Hours run from 0 to 23, so the index equals the hour; "08" parses to 8.
		hour.setCurrentItem(Integer.parseInt(temps[0]));
		WheelView mine = (WheelView) view.findViewById(R.id.mine);
		mine.setVisibleItems(3);
		mine.setLabel("分");
		mine_adapter = new NumericWheelAdapter(0, 59);
		mine.setAdapter(mine_adapter);
		mine.setCurrentItem(Integer.parseInt(temps[1]));

		LinearLayout ok = (LinearLayout) view.findViewById(R.id.ctime_sure);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String h = hour_adapter.getValues();
				String m = mine_adapter.getValues();
				// Pads to two digits, so 7 and 5 become "07:05", the form iniData and doPost
				// expect.
				if (h.length() != 2)
					h = "0" + h;
				if (m.length() != 2)
					m = "0" + m;
				((TextView) (tagView)).setText(h + ":" + m);
				pw4T.dismiss();
			}
		});
		LinearLayout cencal = (LinearLayout) view.findViewById(R.id.ctime_cencal);
		cencal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pw4T.dismiss();

			}
		});
		LinearLayout clear = (LinearLayout) view.findViewById(R.id.ctime_clear);
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((TextView) (tagView)).setText("");
				pw4T.dismiss();
			}
		});

		pw4T.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw4T.setOutsideTouchable(true);

		pw4T.setBackgroundDrawable(new BitmapDrawable());

		pw4T.showAsDropDown(tagView, 0, 0);
	}

	private int selCityType;

	/**
	 * Request code 99 is the one onActivityResult matches.
	 */
	private void chooseCity() {

		Intent intent = new Intent();
		intent.setClass(ctx, SelectCityActivity.class);
		ctx.startActivityForResult(intent, 99);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a missing intent leaves both fields unchanged.
		if (requestCode == 99 && resultCode == RESULT_OK && data != null) {
			String cityNo = data.getStringExtra("CityNo");
			String cityName = data.getStringExtra("CityName");
			switch (selCityType) {
			case R.id.expense_add_tp_start_city_txt:
				startCity.setText(cityName);
				startCity.setTag(cityNo);
				break;
			case R.id.expense_add_tp_end_city_txt:
				endCity.setText(cityName);
				endCity.setTag(cityNo);
				// After an end city is picked, an empty end date takes the start date as a
				// default.
				if (endDate.getText().toString().trim().equalsIgnoreCase(""))
					endDate.setText(startDate.getText().toString());
				break;
			default:
				break;
			}
		}
	}
}
