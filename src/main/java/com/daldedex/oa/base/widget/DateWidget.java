/*
 * Shows a drop-down popup with year, month and day wheels under a TextView and writes the chosen
 * date back into that view as text. The popup and its layout are created on the first call and
 * reused after that. Each call rebuilds the adapters and click handlers, so they always act on the
 * latest target view. The optional listener is called only on OK, after the text is set.
 */
package com.daldedex.oa.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldedex.oa.base.adapter.NumericWheelAdapter;
import com.daldedex.oa.base.inteface.OnDateOkClickListener;
import com.daldedex.oa.base.util.StringUtils;
import com.valbenor.oa.R;

import java.util.Calendar;
import java.util.Date;

public class DateWidget {

	private PopupWindow pwDate;
	private Context ctx;
	private OnDateOkClickListener onOkClickListenner;

	private NumericWheelAdapter year_adapter;
	private NumericWheelAdapter month_adapter;
	private NumericWheelAdapter day_adapter;

	public DateWidget(Context ctx,OnDateOkClickListener onOkClickListenner) {
		this.ctx = ctx;
		this.onOkClickListenner=onOkClickListenner;
	}

	@SuppressLint("InflateParams")
	public void showDateSwitch(final View tagView) {

		View view;
		// Reusing the popup means one DateWidget can serve several fields, one at a time.
		if (pwDate == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mLayoutInflater.inflate(R.layout.choose_date, null);
			pwDate = new PopupWindow(view, LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			view = pwDate.getContentView();
		}

		// 获取当前日期
		Date now;
		// An empty field opens on today; otherwise the field's own text, as written by OK below,
		// is parsed back to a date.
		if (((TextView) tagView).getText().toString().equals("")) {
			now = new Date();
		} else {
			now = StringUtils.formatString2YMD(((TextView) tagView).getText().toString());
		}

		// 实例化WheelView对象
		WheelView year = (WheelView) view.findViewById(R.id.year);
		year.setLabel("年"); // 设置显示的标签
		// Wheel index 0 is 2014, so a year's index is the year minus 2014.
		year_adapter = new NumericWheelAdapter(2014, 2100); // 条目值为2014-2100

		// 实例化WheelView对象
		WheelView month = (WheelView) view.findViewById(R.id.month);
		month.setLabel("月");
		month_adapter = new NumericWheelAdapter(1, 12); // 条目值为1-12

		// 实例化WheelView对象
		WheelView day = (WheelView) view.findViewById(R.id.day);
		day.setLabel("日");
		day_adapter = new NumericWheelAdapter(1, 31); // 条目值为1-31

		// Handlers are replaced on every call because they capture tagView, which can differ
		// between calls.
		LinearLayout ok = (LinearLayout) view.findViewById(R.id.cdate_sure);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String ystr = year_adapter.getValues(); // 获取picker当前值
				String mstr = month_adapter.getValues();
				String dstr = day_adapter.getValues();
				// Pads to two digits: month "3" and day "7" become "03" and "07", giving
				// "2020-03-07".
				if (mstr.length() != 2)
					mstr = "0" + mstr;
				if (dstr.length() != 2)
					dstr = "0" + dstr;
				String datestr = ystr + "-" + mstr + "-" + dstr;

				((TextView) tagView).setText(datestr);

				pwDate.dismiss();
				if(onOkClickListenner!=null){
					onOkClickListenner.onokClick(datestr);
				}
			}
		});

		// Cancel closes the popup and leaves the field unchanged.
		LinearLayout cencal = (LinearLayout) view
				.findViewById(R.id.cdate_cencal);
		cencal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pwDate.dismiss();
			}
		});

		// Clear empties the field, so the next open starts on today.
		LinearLayout clear = (LinearLayout) view.findViewById(R.id.cdate_clear);
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((TextView) tagView).setText("");
				pwDate.dismiss();
			}
		});

		 	 Calendar c = Calendar.getInstance();   
			 c.setTime(now);  
			 int curMonth = c.get(Calendar.MONTH); 
			 // Traced for 2020-03-15: MONTH is zero-based, giving 2, the item for 3. The year
			 // index is 2020-2014=6, and the day index is 15-1=14.
			 int curYear=c.get(Calendar.YEAR)-2014;
			 int curDay=c.get(Calendar.DAY_OF_MONTH)-1;
			 year.setAdapter(year_adapter);
			 year.setCurrentItem(curYear);
			 month.setAdapter(month_adapter);
			 month.setCurrentItem(curMonth);
			 day.setAdapter(day_adapter);
			 day.setCurrentItem(curDay);

		// Focusable lets the popup take key and touch input, including the back key.
		pwDate.setFocusable(true);// 加上这句，位置要设置好，否则不起效果
		view.setFocusable( true ); // 设置view可以 focus，一些低版本android不需要
		view.setFocusableInTouchMode ( true ); // 设置view可以 触摸到，一些低版本android不需要
		pwDate.setOutsideTouchable(true);
		// A background drawable is needed for outside touches to dismiss the popup.
		pwDate.setBackgroundDrawable(new BitmapDrawable());
		pwDate.showAsDropDown(tagView, 0, 0);
	}
}
