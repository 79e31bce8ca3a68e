/*
 * Lets the user pick a due date and a time for a backlog item, then returns both to the caller as
 * the "cdate" and "ctime" result extras. onCreate fills the two fields from the launching intent.
 * Tapping a field opens a wheel popup, and the popup's confirm, cancel and clear buttons write to
 * or empty that field. Each popup is inflated once and reused, but its adapters and button
 * listeners are rebuilt on every show, so confirm always reads the adapters made for the current
 * display. doSave fills in a default time when only a date was chosen.
 */
package com.daldedex.oa.backlog.ui;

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
 * 设置待办时间
 */
public class BacklogSetCompTimeActivity extends Activity implements OnClickListener{
  private LinearLayout mainrel = null;
  private RelativeLayout returnBtn;
  private RelativeLayout saveBtn;
  private TextView titleTxt; //标题
  private EditText cdateEdt, ctimeEdt;//日期
  private PopupWindow pw4D,pw4T;
  
  private View lineFDate,lineFTime;
  /**
   * Replaced on every showDataSwitch or showTimeSwitch call; the confirm listeners read these
   * fields rather than local copies, so they see the adapters from the latest show.
   */
  private NumericWheelAdapter year_adapter=null;
  private NumericWheelAdapter month_adapter=null;
  private NumericWheelAdapter day_adapter=null;
  private NumericWheelAdapter hour_adapter=null;//设置分时
  private NumericWheelAdapter mine_adapter=null;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bl_ct_date_edt://年月日
        showDataSwitch(v);
        break;
      case R.id.bl_ct_time_edt://时分
        showTimeSwitch(v);
        break;
      case R.id.bl_ct_cansel://返回
        finish();
        break;
      case R.id.bl_ct_save://保存
        doSave();
        break;
    }
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.backlog_set_comptime);
    // Must run before the setText calls below, because the view fields stay null until iniView
    // assigns them.
    iniView();
    Intent intent = getIntent();
    titleTxt.setText(intent.getStringExtra("title"));
    String cdate = intent.getStringExtra("cdate");
    String ctime = intent.getStringExtra("ctime");
    cdateEdt.setText(cdate);
    ctimeEdt.setText(ctime);
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the panel spans the width, is as tall as its
    // content and is centred; this assumes its parent is a FrameLayout.
    FrameLayout.LayoutParams rel =new FrameLayout.LayoutParams(-1,-2);
    rel.gravity =Gravity.CENTER;
    mainrel.setLayoutParams(rel);
  }
  private void iniView() {
    mainrel = (LinearLayout) findViewById(R.id.bl_ct_rel);
    returnBtn = (RelativeLayout) findViewById(R.id.bl_ct_cansel);
    returnBtn.setOnClickListener(this);
    saveBtn = (RelativeLayout) findViewById(R.id.bl_ct_save);
    saveBtn.setOnClickListener(this);
    titleTxt = (TextView) findViewById(R.id.bl_ct_title);
    cdateEdt = (EditText) findViewById(R.id.bl_ct_date_edt);//年月日
    cdateEdt.setOnClickListener(this);
    ctimeEdt = (EditText) findViewById(R.id.bl_ct_time_edt);//时分
    ctimeEdt.setOnClickListener(this);
    lineFDate = findViewById(R.id.bl_ct_date_line);
    lineFTime = findViewById(R.id.bl_ct_time_line);
  }
  /**
   * 显示切换日期的PW
   */
  private void showDataSwitch(View tagView) {
    View view = null;
    // The first call inflates the layout and keeps it in the popup; later calls take that same
    // view back, so the wheels below are found again each time.
    if (pw4D == null) {
      LayoutInflater cdateInflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view  = cdateInflater.inflate(R.layout.choose_date,null);
      pw4D = new PopupWindow(view, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    }else {
      view = pw4D.getContentView();
    }
    Date date;
    // An empty field starts the wheels at the current date; otherwise the text is parsed by
    // StringUtils.formatString2YMD.
    if (((EditText)tagView).getText().toString().equals("")) {
      date = new Date();
    }else {
      date = StringUtils.formatString2YMD(((EditText)tagView).getText().toString());
    }
    WheelView year = (WheelView) view.findViewById(R.id.year);
    year.setLabel("年");
    year_adapter = new NumericWheelAdapter(2014,2100);
    WheelView month = (WheelView) view.findViewById(R.id.month);
    month.setLabel("月");
    month_adapter = new NumericWheelAdapter(1,12);
    WheelView day = (WheelView) view.findViewById(R.id.day);
    day.setLabel("日");
    day_adapter = new NumericWheelAdapter(1,31);
    //确定
    LinearLayout ok = (LinearLayout) view.findViewById(R.id.cdate_sure);
    ok.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        String year =year_adapter.getValues();
        String month = month_adapter.getValues();
        String day = day_adapter.getValues();
        // Single-digit values are zero-padded so the result keeps a fixed width, for example year
        // 2016, month 3, day 5 gives "2016-03-05".
        if (month.length() != 2) {
          month="0"+month;
        }
        if (day.length() !=2) {
          day="0"+day;
        }
        String data = new StringBuilder().append(year).append("-").append(month).append("-").append(day).toString();
        ((EditText)tagView).setText(data);
        pw4D.dismiss();
      }
    });
    //取消
    LinearLayout cencal = (LinearLayout) view.findViewById(R.id.cdate_cencal);
    cencal.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        pw4D.dismiss();
      }
    });
    //清除
    LinearLayout clear = (LinearLayout) view.findViewById(R.id.cdate_clear);
    clear.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((EditText)tagView).setText("");
        // Clearing the date also clears the time, so a time is never left without a date.
        ctimeEdt.setText("");
        pw4D.dismiss();
      }
    });

    Calendar c = Calendar.getInstance();
    c.setTime(date);
    int curMonth = c.get(Calendar.MONTH);
    // Wheel positions are indexes into the adapters. Years start at 2014, so 2016 becomes index 2.
    // Calendar.MONTH is already zero-based, so March (2) matches the adapter's "3" at index 2.
    // Days start at 1, so day 5 becomes index 4.
    int curYear = c.get(Calendar.YEAR) - 2014;
    int curDay = c.get(Calendar.DAY_OF_MONTH)-1;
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
    // A popup needs a background drawable for outside touches to dismiss it, together with
    // setOutsideTouchable.
    pw4D.setBackgroundDrawable(new BitmapDrawable());
    pw4D.showAsDropDown(lineFDate,0,0);
  }
  /**
   * 显示切换时间的PW
   */
  private void showTimeSwitch(View tagView) {
    View view = null;
    if (pw4T == null) {
      LayoutInflater cdateInflater =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view  = cdateInflater.inflate(R.layout.choose_time,null);
      pw4T = new PopupWindow(view, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    }else {
      view = pw4T.getContentView();
    }

    EditText temp =(EditText)tagView;
    String[] temps;
    // The tapped field's text is used first, then ctimeEdt's, then StringUtils.getNow(). Whichever
    // is used must split on ":" into at least two integers, or parseInt or the temps[1] lookup
    // fails.
    if (!temp.getText().toString().equals("")) {
      temps = temp.getText().toString().split(":");
    }else {
      if (!ctimeEdt.getText().toString().equals("")) {
        temps = ctimeEdt.getText().toString().split(":");
      }else {
        temps = StringUtils.getNow().split(":");
      }
    }
    
    WheelView hour = (WheelView) view.findViewById(R.id.hour);
    hour.setLabel("点");
    hour_adapter = new NumericWheelAdapter(0,23);
    hour.setAdapter(hour_adapter);
    // Both adapters start at 0, so a parsed value is also its index; "09:30" selects hour 9 and
    // minute 30.
    hour.setCurrentItem(Integer.parseInt(temps[0]));
    WheelView mine = (WheelView) view.findViewById(R.id.mine);
    mine.setLabel("分");
    mine_adapter = new NumericWheelAdapter(0,59);
    mine.setAdapter(mine_adapter);
    mine.setCurrentItem(Integer.parseInt(temps[1]));

    //确定
    LinearLayout ok = (LinearLayout) view.findViewById(R.id.ctime_sure);
    ok.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        String h =hour_adapter.getValues();
        String m = mine_adapter.getValues();
        // Pads to two digits, so hour 7 and minute 5 give "07:05".
        if (h.length()!=2) {
          h="0" +h;
        }
        if (m.length() !=2) {
          m="0"+m;
        }
        ((EditText)tagView).setText(new StringBuilder().append(h).append(":").append(m).toString());
        pw4T.dismiss();
      }
    });
    //取消
    LinearLayout cencal = (LinearLayout) view.findViewById(R.id.ctime_cencal);
    cencal.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        pw4T.dismiss();
      }
    });
    //清除
    LinearLayout clear = (LinearLayout) view.findViewById(R.id.ctime_clear);
    clear.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((EditText)tagView).setText("");
        pw4T.dismiss();
      }
    });
    pw4T.setFocusable(true);
    view.setFocusable(true);
    view.setFocusableInTouchMode(true);
    pw4T.setOutsideTouchable(true);
    pw4T.setBackgroundDrawable(new BitmapDrawable());
    pw4T.showAsDropDown(lineFTime,0,0);
  }

  /**
   * 保存
   */
  private void doSave(){
    String cdate = cdateEdt.getText().toString();
    String ctime = ctimeEdt.getText().toString();
    // A date with no time gets "00:00". It is written to the field first, because the extras below
    // are read back from the fields.
    if (!cdate.equals("") && ctime.equals("")) {
      ctimeEdt.setText("00:00");
    }
    Intent intent = new Intent();
    intent .putExtra("cdate", cdateEdt.getText().toString());
    intent .putExtra("ctime",ctimeEdt.getText().toString());
    // Only the save path sets RESULT_OK; the back button finishes without a result, so the caller
    // gets RESULT_CANCELED.
    setResult(RESULT_OK, intent);
    finish();
  }
}
