/*
 * Edits a reminder's date, time and send-message flag on a two-page ViewPager, reading the
 * starting values from the launching Intent and returning them as a result. Page 0 holds the date
 * and time fields and the checkbox. Page 1 means no reminder. The radio buttons and the page
 * listener keep currPage and the checked button in step. Tapping a field opens a wheel popup that
 * is built on first use and then reused, and confirming writes a zero-padded value back into that
 * field. doSave reads currPage and the fields, then finishes with extras under the same keys the
 * Activity was started with.
 */
package com.daldedex.oa.base.widget;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.adapter.NumericWheelAdapter;
import com.daldedex.oa.base.util.StringUtils;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SetRemindActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout mainrel = null;
	private RelativeLayout returnBtn;	
	private RelativeLayout saveBtn;
	private RadioButton setRBtn;	
	private RadioButton delRBtn;
	private ViewPager viewPager;
	private List<View> views;
	
	private EditText rdateEdt;	
	private EditText rtimeEdt;	
	private CheckBox sendMsg;
	private RelativeLayout sendMsgRel;
	private View lineFDate;//分割线
	private View lineFTime;
	
	/**
	 * Each popup is created the first time it is needed and kept, so later opens reuse the same
	 * content view and only re-attach listeners and adapters.
	 */
	private PopupWindow pw4D;
	private PopupWindow pw4T;
	/**
	 * The adapters are rebuilt every time a popup opens, and the confirm listeners read the
	 * selection from whichever adapters were created last.
	 */
	private NumericWheelAdapter year_adapter = null;
	private NumericWheelAdapter month_adapter = null;
	private NumericWheelAdapter day_adapter = null;
	private NumericWheelAdapter hour_adapter = null;
	private NumericWheelAdapter mine_adapter = null;
	
	//页面
	private int currPage = 0;

	
	
	@Override
	public void onClick(View v) {
		// Date and time fields open their pickers, and the send-message row toggles the checkbox
		// through performClick. The radio buttons only move the pager; onPageSelected then records
		// currPage.
		switch (v.getId()) {
		case R.id.remind_date_edt:
			//选择日期 
			showDataSwitch(v);
			break;
		case R.id.remind_time_edt:
			//选择时间
			showTimeSwitch(v);
			break;
		case R.id.remind_check_sendmsg_rel:
			sendMsg.performClick();
			break;			
		case R.id.remind_set_radio_bt:
			viewPager.setCurrentItem(0);
			break;
		case R.id.remind_delete_radio_bt:
			viewPager.setCurrentItem(1);
			break;
		
		case R.id.remind_cancel:
			this.finish();
			break;
		case R.id.remind_save:
			doSave();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_remind_dialog);
		
		// iniView has to run first, because it binds sendMsg, rdateEdt and rtimeEdt, which the
		// next lines fill from the Intent extras.
		iniView();
		
		Intent myIntent = getIntent();
		
		String myifSendMsg =  myIntent.getStringExtra("ifSendMsg");
		String myrdate = myIntent.getStringExtra("rdate");
		String myrtime = myIntent.getStringExtra("rtime");
		
		// Only the exact string "0" leaves the checkbox unchecked; any other value checks it.
		if(myifSendMsg.equals("0")){
			sendMsg.setChecked(false);			
		}
		else {
			sendMsg.setChecked(true);
		}
		
		rdateEdt.setText(myrdate);
		rtimeEdt.setText(myrtime);
		
		// The root layout is stretched to full width and centred, with its height fitting the
		// content.
		LayoutParams rel = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rel.gravity = Gravity.CENTER;
		mainrel.setLayoutParams(rel);
	}

	private void iniView() {
		mainrel = (LinearLayout) findViewById(R.id.remind_main);
		returnBtn = (RelativeLayout)findViewById(R.id.remind_cancel);
		returnBtn.setOnClickListener(this);
		
		saveBtn = (RelativeLayout)findViewById(R.id.remind_save);
		saveBtn.setOnClickListener(this);
		
		setRBtn = (RadioButton)findViewById(R.id.remind_set_radio_bt);
		setRBtn.setOnClickListener(this);
		
		delRBtn = (RadioButton)findViewById(R.id.remind_delete_radio_bt);
		delRBtn.setOnClickListener(this);
		
		viewPager = (ViewPager)findViewById(R.id.remind_viewpager);
		// Both pages are inflated once here and held in views for the adapter to add and remove,
		// so the fields found below stay the same objects for the Activity's life.
		views = new ArrayList<View>();
		
		// viewpager里页面的初始化
		LayoutInflater inflater = getLayoutInflater();
		
		View setDatetime = inflater.inflate(R.layout.set_remind_datetime, null);
		View setNone = inflater.inflate(R.layout.set_remind_none, null);
		
		views.add(setDatetime);
		views.add(setNone);
		
		rdateEdt = (EditText)setDatetime.findViewById(R.id.remind_date_edt);
		rdateEdt.setOnClickListener(this);		
		rtimeEdt = (EditText)setDatetime.findViewById(R.id.remind_time_edt);
		rtimeEdt.setOnClickListener(this);
		lineFDate = setDatetime.findViewById(R.id.remind_date_line);
		lineFTime = setDatetime.findViewById(R.id.remind_time_line);
		sendMsg = (CheckBox)setDatetime.findViewById(R.id.remind_check_sendmsg);
		sendMsgRel = (RelativeLayout)setDatetime.findViewById(R.id.remind_check_sendmsg_rel);
		sendMsgRel.setOnClickListener(this);

		// currPage changes only through this listener, which swipes and radio taps both reach.
		viewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		viewPager.setAdapter(new MyPagerAdapter());
	}

	private void addPoints() {
	}

	/**
	 * 选择日期
	 */
	private void showDataSwitch(View tagView) {
		View view;

		if (pw4D == null) {
			LayoutInflater layoutInflater = getLayoutInflater();
			view = layoutInflater.inflate(R.layout.choose_date, null);

			pw4D = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pw4D.getContentView();
		}

		Date tempDate;
		
		// An empty field starts the wheels at today. Otherwise the text is parsed by
		// StringUtils.formatString2YMD, so it must be in the form that method reads.
		if(((EditText)tagView).getText().toString().equals("")){
			tempDate = new Date();
		}else{
			tempDate = StringUtils.formatString2YMD(((EditText)tagView).getText().toString());
		}

		// 年
		final WheelView year = (WheelView) view.findViewById(R.id.year);
		year.setLabel("年");

		// The wheel index is the year minus 2014, matching the offset applied below, so 2016
		// selects item 2.
		year_adapter = new NumericWheelAdapter(2014, 2100);

		// 月
		final WheelView month = (WheelView) view.findViewById(R.id.month);
		month.setLabel("月");

		month_adapter = new NumericWheelAdapter(1, 12);

		// 日
		final WheelView day = (WheelView) view.findViewById(R.id.day);
		day.setLabel("日");

		day_adapter = new NumericWheelAdapter(1, 31);

		LinearLayout ok = (LinearLayout) view.findViewById(R.id.cdate_sure);
		// A one-character month or day gets a leading zero, so year 2016, month 3 and day 7 are
		// written as "2016-03-07".
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击确定按钮时

				String tempy = year_adapter.getValues();
				String tempm = month_adapter.getValues();
				String tempd = day_adapter.getValues();

				if (tempm.length() != 2) {
					tempm = "0" + tempm;
				}

				if (tempd.length() != 2) {
					tempd = "0" + tempd;
				}

				String tempDate = tempy + "-" + tempm + "-" + tempd;

				((EditText) tagView).setText(tempDate);

				pw4D.dismiss();
			}
		});

		LinearLayout cencal = (LinearLayout) view
				.findViewById(R.id.cdate_cencal);
		cencal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击取消按钮时
				pw4D.dismiss();
			}
		});

		LinearLayout clear = (LinearLayout) view.findViewById(R.id.cdate_clear);
		// Clearing the date also empties the time field.
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击清除按钮时				
				((EditText) tagView).setText("");
				rtimeEdt.setText("");
				
				pw4D.dismiss();
			}
		});

		// 设置默认日期
		Calendar c = Calendar.getInstance();
		c.setTime(tempDate);

		// Calendar.MONTH is 0-based, so it is already the index into the 1 to 12 adapter. The day
		// of month minus 1 is likewise its index: the 7th selects item 6.
		int curMonth = c.get(Calendar.MONTH);// 月份从0开始
		int curYear = c.get(Calendar.YEAR);	
		curYear = curYear - 2014;
		int curDay = c.get(Calendar.DAY_OF_MONTH);
		curDay = curDay - 1;
		
		// Each adapter is attached before its current item is set, so the index is applied against
		// the new range.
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
		// The background drawable, together with focusable and outside-touchable, lets a tap
		// outside the popup dismiss it.
		pw4D.setBackgroundDrawable(new BitmapDrawable());

		// The date popup opens just below the date divider line.
		pw4D.showAsDropDown(lineFDate, 0, 0);
	}

	/**
	 * 选择时间
	 */
	private void showTimeSwitch(View tagView) {
		View view;

		if (pw4T == null) {
			view = getLayoutInflater().inflate(R.layout.choose_time, null);

			pw4T = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pw4T.getContentView();
		}

		EditText temp = (EditText) tagView;
		String[] temps;
		
		// The starting time comes from the tapped field, then from rtimeEdt, then from
		// StringUtils.getNow(). The text is split on ":", so index 0 is the hour and index 1 the
		// minute.
		if(!temp.getText().toString().equals("")){
			temps = temp.getText().toString().split(":");
		}else if (!rtimeEdt.getText().toString().equals("")) {
			temps = rtimeEdt.getText().toString().split(":");
		} else {
			temps = StringUtils.getNow().split(":");
		}
		// 小时
		final WheelView hour = (WheelView) view.findViewById(R.id.hour);
		hour.setLabel("点");

		hour_adapter = new NumericWheelAdapter(0, 23);
		hour.setAdapter(hour_adapter);
		// The hour adapter starts at 0, so the parsed hour is itself the index: "08" parses to 8
		// and selects item 8. The minute wheel below works the same way.
		hour.setCurrentItem(Integer.parseInt(temps[0]));

		// 分钟
		final WheelView mine = (WheelView) view.findViewById(R.id.mine);
		mine.setLabel("分");
		mine_adapter = new NumericWheelAdapter(0, 59);
		mine.setAdapter(mine_adapter);
		mine.setCurrentItem(Integer.parseInt(temps[1]));

		LinearLayout ok = (LinearLayout) view.findViewById(R.id.ctime_sure);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击确定按钮时
				// Single digits are padded as for the date, so hour 9 and minute 5 become "09:05".
				String temph = hour_adapter.getValues();
				String tempm = mine_adapter.getValues();

				if (temph.length() != 2) {
					temph = "0" + temph;
				}

				if (tempm.length() != 2) {
					tempm = "0" + tempm;
				}

				String tempTime = temph + ":" + tempm;
				((EditText) tagView).setText(tempTime);
				pw4T.dismiss();
			}
		});

		LinearLayout cencal = (LinearLayout) view
				.findViewById(R.id.ctime_cencal);
		cencal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击取消按钮时
				pw4T.dismiss();
			}
		});

		LinearLayout clear = (LinearLayout) view.findViewById(R.id.ctime_clear);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击清除按钮时
				((EditText) tagView).setText("");
				pw4T.dismiss();
			}
		});

		pw4T.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw4T.setOutsideTouchable(true);
		pw4T.setBackgroundDrawable(new BitmapDrawable());

		// The time popup is anchored under the time divider.
		pw4T.showAsDropDown(lineFTime, 0, 0);

	}

	private void doSave() {		
		// ifSendMsg stays "0" on the no-reminder page, or when the checkbox is clear.
		String ifSendMsg = "0";
		String cdate = rdateEdt.getText().toString();
		String ctime = rtimeEdt.getText().toString();
		
		// A date with no time is saved with "00:00"; a time with no date is left as it is.
		if(!cdate.equals("") && ctime.equals("")){
			rtimeEdt.setText("00:00");
		}
		
		// On page 1 both fields are emptied, so the caller receives an empty date, an empty time
		// and "0".
		if(currPage == 1){
			rdateEdt.setText("");
			rtimeEdt.setText("");
		}else{
			if(sendMsg.isChecked()){
				ifSendMsg = "1";
			}
		}
		
		Intent intent=new Intent();
		intent.putExtra("ifSendMsg", ifSendMsg);
		intent.putExtra("rdate", rdateEdt.getText().toString());
		intent.putExtra("rtime", rtimeEdt.getText().toString());
		
		// -1 is Activity.RESULT_OK. The extras use the same keys onCreate reads, so the caller can
		// pass them straight back in next time.
		setResult(-1, intent);
		
		this.finish();
	}

	/**
	 * Serves the two pre-built pages from views. instantiateItem adds the stored view to the pager
	 * and returns it as the page key, destroyItem removes it, and isViewFromObject matches them by
	 * identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View v, int position, Object obj) {
			((ViewPager) v).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

	}

	/**
	 * Page 0 checks the set button and any other page checks the delete button, so the radio group
	 * follows swipes as well as taps.
	 */
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			//记录当前页面
			currPage = position;
			//切换radiogroup
			if(position == 0){
				setRBtn.setChecked(true);							
			}else{
				delRBtn.setChecked(true);								
			}
		}
	}
}
