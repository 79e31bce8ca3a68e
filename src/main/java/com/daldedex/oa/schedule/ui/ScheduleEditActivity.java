/*
 * Lets the user edit one schedule entry, either a plan or a summary, for a day, a week or a month,
 * and save it, delete it or set a reminder for it. onCreate reads the entity, an optional InfoNo
 * and the two modes from the intent. It then either loads the entry's details and after that its
 * reminder, or loads the reminder directly. Each network call runs on a new worker thread and
 * posts a Message code to mHandler, which runs on the UI thread, closes the wait dialog and
 * updates the form. Date and time pickers are popup windows whose buttons write into the EditTexts
 * and into mselDate. Saving sends mselDate, the times and the text.
 */
package com.daldedex.oa.schedule.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.adapter.NumericWheelAdapter;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.DateTools;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SetRemindActivity;
import com.daldedex.oa.base.widget.WheelView;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.schedule.entity.Schedule;
import com.valbenor.oa.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the form fields, the header buttons, the date popup's buttons,
 * the time popup's cancel button and the more-menu items, so every one of them is routed through
 * onClick.
 */
public class ScheduleEditActivity extends Activity implements View.OnClickListener{

	private RelativeLayout returnBtn=null;//返回按钮
	private RelativeLayout addBtn=null;//保存按钮
	private RelativeLayout moreBtn=null;//更多按钮
	
	private EditText dataEdt=null;//日期，如果是按周进行切换，则将日期转换为XXXX年第XX周
	private EditText stimeEdt=null;//开始时间
	private EditText etimeEdt=null;//结束时间
	private EditText contextEdt=null;//内容
	
	private TextView mtxtTitle=null;
	
	private View lineFDate=null;//字段分割线，用于指定popupwindow的显示位置（日期字段)
	private View lineFTime=null;//字段分割线，用于指定popupwindow的显示位置（时间字段)
	
	/**
	 * The entry being edited. It comes from the "entity" extra, or it is replaced by an empty
	 * Schedule that fillDatas fills when an InfoNo is given. Its id keys the save, delete and
	 * reminder requests.
	 */
	private Schedule sc=null;
	
	/**
	 * More-menu popup, created lazily in showPopMenu and reused afterwards; onClick dismisses it
	 * before opening the reminder screen or deleting.
	 */
	private PopupWindow pw;
	private PopupWindow pw4D;////用于选择日期弹出框
	private PopupWindow pw4T;////选择时间弹出框
	
	private NumericWheelAdapter year_adapter=null;//年份滚轮
	private NumericWheelAdapter month_adapter=null;//月份滚轮
	private NumericWheelAdapter day_adapter=null;//日期滚轮
	
	private NumericWheelAdapter hour_adapter=null;//小时滚轮
	private NumericWheelAdapter mine_adapter=null;//分钟滚轮
	
	/**
	 * 0 is day, 1 is week and 2 is month; onCreate defaults it to 0. It decides the title, whether
	 * the time row is shown, whether the day wheel is shown and how a picked date is formatted.
	 */
	private int mCalendarMode;//画面展示模型（日、周、月）
	/**
	 * 1 means plan and any other value means summary; it picks the title suffix and whether the
	 * text is sent as PlanText or SumupText.
	 */
	private int mShowMode;//展示模型（计划、总结）
	/**
	 * Date sent as Course when saving, kept apart from the shown text. In day mode it is the
	 * picked yyyy-MM-dd, in month mode the first of the month, and in week mode the first day of
	 * the week from DateTools. Only the date-picker confirm and the reminder-result handler set
	 * it.
	 */
	private String mselDate;//选择日期
	
	private RelativeLayout buttomRel;
	private RelativeLayout mainRel;
	
	private RelativeLayout privateRel;//私有日程
	private RelativeLayout workRel;//工作日程
	private CheckBox privateCB;
	private CheckBox workCB;
	private RelativeLayout timeRel;//时间区域
	
	private RelativeLayout rDateTimeRel;//设置提醒时间栏区域
	private TextView rdateTxt;//设置提醒时间文本框
	
	private RelativeLayout setDelete;//删除按钮
	private RelativeLayout setRemind;//设置提醒
	
	/**
	 * Only the value "0" hides the SMS label in the reminder text; any other value shows 短信提醒.
	 */
	private String ifSendMsg="0";//是否参与短信
	/**
	 * An empty reminder date means no reminder: doSaveRemind then omits Rtime, and a successful
	 * set hides the reminder row.
	 */
	private String remindDate="";//提醒日期
	private String remindTime="";//提醒时间
	
	/*消息区域*/
	private final byte  NET_UPDATE_RESULT_OK=1;//更新数据成功完成时（网络访问）
	/**
	 * Distinct message codes so the handler's switch can tell the results apart; errors use -1.
	 */
	private final byte  NET_DEL_RESULT_OK=2;//删除结束（网络访问）
	private final byte  NET_RESULT_GET=3;//获取调回数据成功完成时（网络访问）
	private final byte  NET_RESULT_GET_NULL=4;//获取调回数据成功完成但无数据（网络访问）
	private final byte  NET_RESULT_ERROR=-1;//获取数据失败（网络访问）
	private final byte  NET_GET_REMIND_RESULT=5;//获取提醒设置完成时
	private final byte  NET_SET_REMIND_RESULT_OK=6;//设置提醒结束
	
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private final byte START_DETAIL=0x01;//打开日程内容明细画面
	private final byte START_USERS=0x02;//打开人员画面
	private final byte START_REMIND=0x03;//打开提醒画面
	
	/**
	 * Created in iniView on the UI thread, so handleMessage runs there even though the worker
	 * threads call sendMessage.
	 */
	private Handler mHandler=null;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.sc_edit_data_edt://打开日期(日、周）选择框
				showDataSwitch();
				break;
			case R.id.sc_edit_context://打开明细	
				openContextDetail();
				break;
			case R.id.schedule_is_private_rel:
				privateCB.setChecked(true);
				workCB.setChecked(false);
				break;
			case R.id.schedule_is_work_rel:
				workCB.setChecked(true);
				privateCB.setChecked(false);
				break;
			case R.id.sc_set_remind://提醒设置
				pw.dismiss();
				openSetRemindView();
				break;
			case R.id.sc_set_delete://删除
				pw.dismiss();
				doDelete();
				break;
			case R.id.sc_edit_return_rel:
				finish();
				break;
			case R.id.sc_edit_save_rel:
				boolean isValid=checkVal();
				if(isValid){
					doSave();
				}
				break;
			case R.id.sc_edit_more_rel:
				showPopMenu(mainRel,buttomRel);
				break;
			case R.id.sc_edit_starttime_edt:
				showTimeSwitch(v);
				break;
			case R.id.sc_edit_endtime_edt:
				showTimeSwitch(v);
				break;
			// Confirm in the date popup. It reads the wheel values and left-pads month and day
			// with one zero, so 3 becomes 03. The values lie in 1..31, so one zero is always
			// enough.
			case R.id.cdate_sure:
				//更改日期
				String year = this.year_adapter.getValues();
				String month = this.month_adapter.getValues();
				String day = this.day_adapter.getValues();
				
				int tint1=month.length();
				int tint2=day.length();
				if(tint1!=2){
					month="0"+month;
				}
				if(tint2!=2){
					day="0"+day;
				}
				
				String data="";
				// The mode sets both the shown text and mselDate. For example, in month mode,
				// month 3 shows <year>-03 and stores <year>-03-01.
				switch(this.mCalendarMode){
				case 0://日
					data=year+"-"+month+"-"+day;
					mselDate=data;
					dataEdt.setText(data);
					break;
				case 2://月
					data=year+"-"+month;
					mselDate=data+"-"+"01";
					dataEdt.setText(data);
					break;
				// The picked day is parsed, and its week number is shown as <year>年第<n>周. mselDate
				// becomes the first day of that week in yyyy-MM-dd form.
				case 1://周
					Date date = null;
					try {
						date = StringUtils.getStrToDate(year+"-"+month+"-"+day, "yyyy-MM-dd");
					} catch (ParseException e) {
						e.printStackTrace();
					}
					int week=DateTools.getWeek(year+"-"+month+"-"+day);
					data=year+"年第"+week+"周";
					
					mselDate=StringUtils.getFormatDateTime(DateTools.getFirstDayOfWeek(date), "yyyy-MM-dd");
					dataEdt.setText(data);
					break;
				}
				pw4D.dismiss();
				break;
			case R.id.cdate_cencal:
				pw4D.dismiss();
				break;
			case R.id.ctime_cencal:
				pw4T.dismiss();
				break;
			// Clearing empties only the text and leaves mselDate as it was; checkVal still blocks
			// saving until a date is picked again.
			case R.id.cdate_clear:
				dataEdt.setText("");
				pw4D.dismiss();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no intent returns early and leaves the fields and reminder state
		// unchanged.
		if (data == null) {
			return;
		}
		if (requestCode == START_DETAIL && resultCode == RESULT_OK) {//画面跳转至日程内容明细画面后返回
			String val=data.getStringExtra("val");
			contextEdt.setText(val);
		}
		if (requestCode == START_USERS && resultCode == RESULT_OK) {//画面跳转至人员选择画面后返回
			String val=data.getStringExtra("val");
			contextEdt.setText(val);
		}
		// The reminder screen's result is copied into the three fields and saved to the server
		// straight away, apart from the main Save button.
		if (requestCode == START_REMIND && resultCode == RESULT_OK) {//画面跳转至日期时间选择画面后返回
			ifSendMsg=data.getStringExtra("ifSendMsg");
			remindDate=data.getStringExtra("rdate");
			remindTime=data.getStringExtra("rtime");
			doSaveRemind();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// iniView must run before the mode switch below, because that switch uses timeRel and
		// mtxtTitle.
		setContentView(R.layout.schedule_edit);
		iniView();//界面初始化
		
		Intent intent=getIntent();
		sc=(Schedule)intent.getSerializableExtra("entity");
		
		String infoNo=intent.getStringExtra("InfoNo");
		
		mCalendarMode=intent.getIntExtra("CalendarMode", 0);
		mShowMode=intent.getIntExtra("ShowMode", 1);
		
		String temp="";
		
		// Only day mode shows the start and end times. The title joins the mode word and the
		// show-mode word; for example, mode 1 with ShowMode 1 gives 修改周计划.
		switch(mCalendarMode){
			case 0://日
				temp="修改日";
				timeRel.setVisibility(View.VISIBLE);
				break;
			case 1://周
				temp="修改周";
				timeRel.setVisibility(View.GONE);
				break;
			case 2://月
				timeRel.setVisibility(View.GONE);
				temp="修改月";
				break;
		}
		if(mShowMode==1){
			mtxtTitle.setText(temp+"计划");
		}else{
			mtxtTitle.setText(temp+"总结");
		}
		
		// With an InfoNo the details are fetched first, and the NET_RESULT_GET message then
		// triggers the reminder fetch. Without one, sc must already come from the extra, because
		// getRemindInfoByNet reads sc.getId().
		if(infoNo!=null){
			sc=new Schedule();
			getDataByNet(infoNo);
		}else{
			getRemindInfoByNet();
		}
	}
	
	/*界面初始化*/
	@SuppressLint("HandlerLeak")
	private void iniView(){
		mainRel=(RelativeLayout) findViewById(R.id.sc_edit_main);
		buttomRel=(RelativeLayout) findViewById(R.id.sc_edit_button_line);
		timeRel=(RelativeLayout) findViewById(R.id.sc_edit_time_rel);
		
		mtxtTitle=(TextView) findViewById(R.id.sc_data_text);
		
		returnBtn=(RelativeLayout) findViewById(R.id.sc_edit_return_rel);//返回按钮
		returnBtn.setOnClickListener(this);
		addBtn=(RelativeLayout) findViewById(R.id.sc_edit_save_rel);//保存按钮
		addBtn.setOnClickListener(this);
		moreBtn=(RelativeLayout) findViewById(R.id.sc_edit_more_rel);//更多按钮
		moreBtn.setOnClickListener(this);
		
		dataEdt=(EditText) findViewById(R.id.sc_edit_data_edt);//日期，如果是按周进行切换，则将日期转换为XXXX年第XX周
		dataEdt.setOnClickListener(this);
		stimeEdt=(EditText) findViewById(R.id.sc_edit_starttime_edt);//开始时间
		stimeEdt.setOnClickListener(this);
		etimeEdt=(EditText) findViewById(R.id.sc_edit_endtime_edt);//结束时间
		etimeEdt.setOnClickListener(this);
		contextEdt=(EditText) findViewById(R.id.sc_edit_context);//内容
		contextEdt.setOnClickListener(this);
		
		lineFDate=findViewById(R.id.sc_edit_data_line);//日期字段分割线，用于获取日期popupwindow显示起点
		lineFTime=findViewById(R.id.sc_edit_time_line);//时间字段分割线，用于获取时间popupwindow显示起点
		
		privateRel=(RelativeLayout) findViewById(R.id.schedule_is_private_rel);
		privateRel.setOnClickListener(this);
		workRel=(RelativeLayout) findViewById(R.id.schedule_is_work_rel);
		workRel.setOnClickListener(this);
		
		privateCB=(CheckBox) findViewById(R.id.schedule_is_private_cb);
		workCB=(CheckBox) findViewById(R.id.schedule_is_work_cb);
		rDateTimeRel=(RelativeLayout) findViewById(R.id.sc_remind_rel);
		rdateTxt=(TextView) findViewById(R.id.sc_remind_txt);
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each worker shows a wait dialog before its message arrives, so every message
				// first closes it.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
					case NET_UPDATE_RESULT_OK://数据保存完成时
						// "1" shows a toast, returns RESULT_OK and closes the screen, "0" shows a
						// failure toast, and any other string changes nothing.
						String res1=msg.obj.toString();
						if(res1.equals("1")){
							UIHelper.showCustomTost(ScheduleEditActivity.this, 1, "保存成功", 0);
							setResult(RESULT_OK);
							finish();
						}else if(res1.equals("0")){
							UIHelper.showCustomTost(ScheduleEditActivity.this, 1, "保存失败", 0);
						}
						break;
					case NET_DEL_RESULT_OK://删除结束
						String res4d=msg.obj.toString();
						if(res4d.equals("1")){
							UIHelper.showCustomTost(ScheduleEditActivity.this, 1, "删除成功", 0);
							setResult(RESULT_OK);
							finish();
						}else if(res4d.equals("0")){
							UIHelper.showCustomTost(ScheduleEditActivity.this, 1, "删除失败", 0);
						}
						break;
					case NET_RESULT_GET:
						getRemindInfoByNet();
						break;
					case NET_RESULT_GET_NULL:
						UIHelper.showCustomTost(ScheduleEditActivity.this, 3, "找不到该日程，请刷新数据", 0);
						break;
					case NET_RESULT_ERROR:
						UIHelper.showConnetionErrorTost(ScheduleEditActivity.this, (ExceptionType)msg.obj);
						break;
					// The form is filled here, after the reminder fetch, from whatever sc holds by
					// then. sc.getDt() must split on "-" into at least three parts, and those
					// parts are used without padding.
					case NET_GET_REMIND_RESULT:
						dataEdt.setText(sc.getDt());
						
						String[] dateParts=sc.getDt().split("-");
						String year=dateParts[0];
						String month=dateParts[1];
						String day=dateParts[2];
						
						String data="";
						switch(mCalendarMode){
						case 0://日
							data=year+"-"+month+"-"+day;
							mselDate=data;
							dataEdt.setText(data);
							break;
						case 2://月
							data=year+"-"+month;
							mselDate=data+"-"+"01";
							dataEdt.setText(data);
							break;
						case 1://周
							Date date = null;
							try {
								date = StringUtils.getStrToDate(year+"-"+month+"-"+day, "yyyy-MM-dd");
							} catch (ParseException e) {
								e.printStackTrace();
							}
							int week=DateTools.getWeek(year+"-"+month+"-"+day);
							data=year+"年第"+week+"周";
							
							mselDate=StringUtils.getFormatDateTime(DateTools.getFirstDayOfWeek(date), "yyyy-MM-dd");
							dataEdt.setText(data);
							break;
						}
						
						stimeEdt.setText(sc.getStartTime());
						etimeEdt.setText(sc.getEndTime());
						contextEdt.setText(sc.getWorkDescr());
						
						
						// The literal "null" means no reminder. Otherwise character 0 is the SMS
						// flag, characters 2 to 11 are the ten-character date and characters 13 to
						// 17 are the five-character time; the characters at 1 and 12 are skipped
						// as separators.
						String res5=msg.obj.toString();
						if(!res5.equalsIgnoreCase("null")){
							ifSendMsg=res5.substring(0,1);
							remindDate=res5.substring(2,12);
							remindTime=res5.substring(13,18);
							
							rDateTimeRel.setVisibility(View.VISIBLE);
							String temp=remindDate+" "+remindTime;
							// The time and the optional SMS label are filled into the
							// set_remind_info_txt string resource.
							rdateTxt.setText(getResources().getString(R.string.set_remind_info_txt,temp,ifSendMsg.equals("0")?"":"短信提醒"));
						}
						break;
						
					case NET_SET_REMIND_RESULT_OK://设置提醒结束时
						// On success the row shows the new reminder if a date is set and is hidden
						// if the reminder was cleared. A "0" shows a failure toast.
						String res6=msg.obj.toString();
						if(res6.equals("1")){//处理成功
							if(!remindDate.equals("")){
								rDateTimeRel.setVisibility(View.VISIBLE);
								String temp=remindDate+" "+remindTime;
								rdateTxt.setText(getResources().getString(R.string.set_remind_info_txt,temp,ifSendMsg.equals("0")?"":"短信提醒"));
							}else{
								rDateTimeRel.setVisibility(View.GONE);
							}	
						}else if(res6.equals("0")){
							UIHelper.showCustomTost(ScheduleEditActivity.this, 1, "设置失败", 0);
						}
						break;
				}
			}
		};
	}
	
	/**
	 * 打开日期(日、周）选择框
	 */
	private void showDataSwitch(){
		View view;
		// The popup is built once and reused, but the wheels and listeners are set up again on
		// each opening, so they reflect the current field text.
		if(this.pw4D == null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.choose_date, null);
			this.pw4D = new PopupWindow(view, -1, -2);
		}else{
			view=this.pw4D.getContentView();
		}
		
		Date date=null;
		// This compares the field's text with an empty String.
		if(dataEdt.getText().toString().equals("")){
			date = new Date();
		}else{
			date=StringUtils.formatString2YMD(dataEdt.getText().toString());
		}
		
		final WheelView year = (WheelView) view.findViewById(R.id.year);
		year.setLabel("年");
		// The year wheel covers 2014 to 2100, so its index is year minus 2014; for example, 2020
		// is index 6.
		this.year_adapter = new NumericWheelAdapter(2014, 2100);
		final WheelView month = (WheelView) view.findViewById(R.id.month);
		month.setLabel("月");
		this.month_adapter = new NumericWheelAdapter(1, 12);
		final WheelView day = (WheelView) view.findViewById(R.id.day);
		day.setLabel("日");
		
		switch(this.mCalendarMode){
			case 0://日
				day.setVisibility(View.VISIBLE);
				break;
			case 2://月
				day.setVisibility(View.GONE);
				break;
			case 1://周
				day.setVisibility(View.VISIBLE);
				break;
		}
		
		// The day wheel always offers 1 to 31, whatever the month.
		this.day_adapter = new NumericWheelAdapter(1, 31);
		
		final LinearLayout ok=(LinearLayout) view.findViewById(R.id.cdate_sure);
		ok.setOnClickListener(this);
		final LinearLayout cencal=(LinearLayout) view.findViewById(R.id.cdate_cencal);
		cencal.setOnClickListener(this);
		final LinearLayout clear=(LinearLayout) view.findViewById(R.id.cdate_clear);
		clear.setOnClickListener(this);
		
		Calendar clc = Calendar.getInstance();
		clc.setTime(date);
		// Calendar.MONTH is zero-based, which matches the month wheel's index for values 1..12.
		// The day index is the date minus 1.
		int curMonth = clc.get(Calendar.MONTH);
		int curYear = clc.get(Calendar.YEAR) - 2014;
		int curDay = clc.get(Calendar.DATE) - 1;

		year.setAdapter(this.year_adapter);
		year.setCurrentItem(curYear);
		month.setAdapter(this.month_adapter);
		month.setCurrentItem(curMonth);
		day.setAdapter(this.day_adapter);
		day.setCurrentItem(curDay);
		

		// The popup is focusable, outside touches are allowed and a background drawable is set, so
		// a touch outside the popup can dismiss it.
		this.pw4D.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw4D.setOutsideTouchable(true);
		pw4D.setBackgroundDrawable(new BitmapDrawable());
		pw4D.showAsDropDown(lineFDate, 0, 0);
	}
	
	/**
	 *时间滚动轮打开
	 * @param tagView
	 */
	private void showTimeSwitch(final View tagView){
		View view;
		if(this.pw4T == null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.choose_time, null);
			this.pw4T = new PopupWindow(view, -1, -2);
		}else{
			view=this.pw4T.getContentView();
		}
		
		// The wheels start from the tapped field's own time, else from the start time, else from
		// StringUtils.getNow(). The first two parts split on ":" are used as indexes, because both
		// wheels start at 0; "09:30" gives hour index 9 and minute index 30.
		EditText temp=(EditText)tagView;
		String[] temps;
		if(!temp.getText().toString().equals("")){
			temps=temp.getText().toString().split(":");
		}else{
			if(!stimeEdt.getText().toString().equals("")){//获取开始时间
				temps=stimeEdt.getText().toString().split(":");
			}else{
				temps=StringUtils.getNow().split(":");
			}
		}
		
		final WheelView hour = (WheelView) view.findViewById(R.id.hour);
		hour.setLabel("点");
		this.hour_adapter = new NumericWheelAdapter(0, 23);
		hour.setAdapter(this.hour_adapter);
		hour.setCurrentItem(Integer.parseInt(temps[0]));
		
		final WheelView mine = (WheelView) view.findViewById(R.id.mine);
		mine.setLabel("分");
		this.mine_adapter = new NumericWheelAdapter(0, 59);
		mine.setAdapter(this.mine_adapter);
		mine.setCurrentItem(Integer.parseInt(temps[1]));
		
		
		final LinearLayout ok=(LinearLayout) view.findViewById(R.id.ctime_sure);
		// The confirm and clear listeners are new each time and capture tagView, so they write
		// into whichever time field opened the popup. The hour and minute are padded as in the
		// date confirm, for example 9:5 becomes 09:05.
		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//更改时间
				String h = ScheduleEditActivity.this.hour_adapter.getValues();
				String m = ScheduleEditActivity.this.mine_adapter.getValues();
				
				int tint1=h.length();
				int tint2=m.length();
				if(tint1!=2){
					h="0"+h;
				}
				if(tint2!=2){
					m="0"+m;
				}
				
				EditText temp=(EditText)tagView;
				temp.setText(h+":"+m);
				
				pw4T.dismiss();
			}});
		
		final LinearLayout cencal=(LinearLayout) view.findViewById(R.id.ctime_cencal);
		cencal.setOnClickListener(this);
		final LinearLayout clear=(LinearLayout) view.findViewById(R.id.ctime_clear);
		clear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//清空时间
				EditText temp=(EditText)tagView;
				temp.setText("");
				
				pw4T.dismiss();
			}});
		
		this.pw4T.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw4T.setOutsideTouchable(true);
		pw4T.setBackgroundDrawable(new BitmapDrawable());
		pw4T.showAsDropDown(lineFTime, 0, 0);
	}
	
	/**
	 * 打开日程内容明细画面
	 */
	private void openContextDetail(){
		Intent intent=new Intent(ScheduleEditActivity.this,ScheduleDetailActivity.class);
		intent.putExtra("val", contextEdt.getText().toString());
		startActivityForResult(intent, START_DETAIL);
	}
	
	/**
	 * 保存数据前的校验
	 */
	private boolean checkVal(){
		// Content is checked first, then the date. Times are compared only when both are filled,
		// and an equal start and end pass. For example, 09:30 to 09:15 has equal hours and 30 >
		// 15, so it shows a toast and returns false. If either time is empty, the check returns
		// true.
		boolean flag=false;
		String stime=stimeEdt.getText().toString();
		String etime=etimeEdt.getText().toString();
		String context=contextEdt.getText().toString();
		String data=dataEdt.getText().toString();
		
		if(context.equals("")){
			UIHelper.showCustomTost(ScheduleEditActivity.this, 3, "请填写内容！", 0);
		}else if(data.equals("")){
			UIHelper.showCustomTost(ScheduleEditActivity.this, 3, "请填写日期！", 0);	
		}else if(!stime.equals("") && !etime.equals("")){
			String[] stimes=stime.split(":");
			String[] etimes=etime.split(":");
			if(Integer.parseInt(stimes[0])<Integer.parseInt(etimes[0])){
				flag=true;
			}else if(Integer.parseInt(stimes[0])==Integer.parseInt(etimes[0])){
				if(Integer.parseInt(stimes[1])<=Integer.parseInt(etimes[1])){
					flag=true;	
				}else{
					UIHelper.showCustomTost(ScheduleEditActivity.this, 3, "结束时间不能小于开始时间", 0);
				}
			}else{
				UIHelper.showCustomTost(ScheduleEditActivity.this, 3, "结束时间不能小于开始时间", 0);
			}
		}else{
			flag=true;
		}
		return flag;
	}
	
	/**
	 * 保存数据
	 */
	private void doSave(){
		// The request runs on a worker thread. The wait dialog is shown after start, and the
		// handler closes it when the result arrives.
		Thread t = new Thread() {		
			@Override
			public void run() {
				Message msg=new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("No", sc.getId());
				param.put("Course", mselDate);
				String sTime=stimeEdt.getText().toString();
				// The server gets seconds added, so "09:30" is sent as "09:30:00"; an empty time
				// is sent empty.
				if(!sTime.equals("")){
					sTime=sTime+":00";
				}
				String eTime=etimeEdt.getText().toString();
				if(!eTime.equals("")){
					eTime=eTime+":00";
				}
				param.put("CalendarStartTime**dontNeedUnCode", sTime);
				param.put("CalendarEndTime**dontNeedUnCode", eTime);
				if(mShowMode==1){
					param.put("PlanText", contextEdt.getText().toString());
				}else{
					param.put("SumupText", contextEdt.getText().toString());
				}
				
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),
						"EditWorkPlan", param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				
				// Success passes the result string to NET_UPDATE_RESULT_OK. Failure passes the
				// exception type, which the handler casts to ExceptionType.
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();
					msg.what = NET_UPDATE_RESULT_OK;
					msg.obj = resultStr;
				} else {
					msg.what = NET_RESULT_ERROR;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		
		UIHelper.showCustomWaitDialog(this, "数据保存中", false, false);	
	}
	
	/**
	 * 删除
	 */
	private void doDelete(){
		// Same worker and handler pattern as doSave, but only the user mark and the entry id are
		// sent.
		Thread t = new Thread() {		
			@Override
			public void run() {
				Message msg=new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("No", sc.getId());
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),
						"DeleteWorkPlan", param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();
		    		msg.what = NET_DEL_RESULT_OK;
		    		msg.obj = resultStr;
		    	} else {
		    		msg.what = NET_RESULT_ERROR;
		    		msg.obj = resutl.getErrMsg().getExcType();
		    	}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		
		UIHelper.showCustomWaitDialog(this, "删除中", false, false);
	}
	
	/**
	 * 通过网络获取日程数据
	 * @param infoNo
	 */
	private void getDataByNet(final String infoNo){
		// The details are requested as a DataSet. fillDatas fills sc on the worker thread before
		// the message is sent, so sc is complete when the handler starts the reminder fetch.
		Thread t = new Thread() {		
			@Override
			public void run() {
				Message msg=new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("No", infoNo);
		    	
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),
						"GetWorkDetail", param);
		    	HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
		    	
		    	if (result.isIsSuccess()) {//返回数据成功

		    		DataSet ds = result.getResultDs();
		    		if(ds!=null){
		    			msg.what = NET_RESULT_GET;
		    			//数据设定
		    			fillDatas(ds);
		    		}else{
		    			// A successful call with no DataSet leads to the "cannot find this
		    			// schedule" toast, and no reminder fetch follows.
		    			msg.what = NET_RESULT_GET_NULL;
		    		}		    		
		    	} else {
		    		msg.what = NET_RESULT_ERROR;
		    		msg.obj = result.getErrMsg().getExcType();
		    	}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		
		UIHelper.showCustomWaitDialog(this, "数据加载中...", false, false);
	}
	
	/**
	 * 填充日程
	 * @param dataSet
	 */
	private void fillDatas(DataSet dataSet){
		// Each row overwrites the same sc, so the last row's values remain. otherContext is
		// assigned directly rather than through a setter.
		dataSet.first();
		 while (!dataSet.eof()) {
			 sc.setId(dataSet.getFieldValue("No"));
			 sc.setPerFormManNo(dataSet.getFieldValue("WorkoutManNo"));
			 sc.setPerformManNm(dataSet.getFieldValue("WorkoutManNm"));
			 sc.setDt(dataSet.getFieldValue("Course"));
			 sc.setStartTime(dataSet.getFieldValue("CalendarStartTime"));
			 sc.setEndTime(dataSet.getFieldValue("CalendarEndTime"));
			 sc.setWorkDescr(dataSet.getFieldValue("PlanText"));
			 sc.otherContext = dataSet.getFieldValue("SumupText");
		     dataSet.next();
		 }
	}

	@Override
	protected void onDestroy() {
		// Closes any open wait dialog so it does not outlive the activity.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
	
	/**
	 * 弹出更多处理弹出框
	 */
	private void showPopMenu(View anchor,View button){
		View view;
		if(this.pw == null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.schedule_edit_set_pw, null);
			// The menu is sized to its content. It is placed at the bottom-left of the anchor,
			// 10dp in from the left and raised by the bottom bar's height.
			this.pw = new PopupWindow(view, -2, -2);
		}else{
			view=this.pw.getContentView();
		}
		
		setRemind=(RelativeLayout)view.findViewById(R.id.sc_set_remind);
		setRemind.setOnClickListener(this);
		setDelete=(RelativeLayout)view.findViewById(R.id.sc_set_delete);
		setDelete.setOnClickListener(this);

		this.pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		this.pw.setOutsideTouchable(true);
		this.pw.setBackgroundDrawable(new BitmapDrawable());	
		int w=UIHelper.dip2px(this, 10.0f);
		this.pw.showAtLocation(anchor, Gravity.LEFT|Gravity.BOTTOM, w, button.getHeight());
	}
	
	/**
	 * 打开设置提醒选择框
	 */
	private void openSetRemindView(){
		Intent intent=new Intent(ScheduleEditActivity.this,SetRemindActivity.class);
		intent.putExtra("ifSendMsg", ifSendMsg);
		// If no reminder date is set yet, the date field's shown text is passed as the starting
		// date.
		intent.putExtra("rdate", "".equals(remindDate) ? ""+dataEdt.getText() : remindDate);
		intent.putExtra("rtime", remindTime);
		startActivityForResult(intent, START_REMIND);
	}
	
	/**
	 * 保存提醒设置
	 */
	private void doSaveRemind(){
		Thread t = new Thread() {		
			@Override
			public void run() {
				Message msg=new Message();
				Map<String, String> param = new HashMap<String, String>();
				
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				// The same BlKindNo and BlNo are used as in getRemindInfoByNet, so setting and
				// reading a reminder refer to the same record.
				param.put("BlKindNo", "TDF006");
				param.put("BlNo", sc.getId());
				
				// When the reminder is cleared, Rtime is left out. Otherwise it is sent as date,
				// space, time and ":00".
				if(!remindDate.equals("")){
					param.put("Rtime", remindDate+" "+remindTime+":00");
				}
				
				param.put("IfSendMsg", ifSendMsg);
			  
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),
					"SetRemindOnTime", param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
			  
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();
			    	msg.what = NET_SET_REMIND_RESULT_OK;
			    	msg.obj = resultStr;
			    } else {
			    	msg.what = NET_RESULT_ERROR;
			    	msg.obj = resutl.getErrMsg().getExcType();
			    }
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	  
		UIHelper.showCustomWaitDialog(ScheduleEditActivity.this, "设置中...", false, false);
	}
	
	/**
	 * 获取设置提醒
	 */
	private void getRemindInfoByNet(){
		Thread t = new Thread() {		
			@Override
			public void run() {
				Message msg=new Message();
				Map<String, String> param = new HashMap<String, String>();
				
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("BlNo", sc.getId());
				param.put("BlKindNo", "TDF006");
				// The current user's code is sent as RemindManNo in addition to the user mark. The
				// reply string goes to NET_GET_REMIND_RESULT, which parses it by fixed positions.
				param.put("RemindManNo", ((InfoApplication)getApplication()).getUserCode());
				  
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),
					"GetRemindOnTime", param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				
				if (resutl.isIsSuccess()) {//返回数据成功
					String resultStr = resutl.getResultStr();
			    	msg.what = NET_GET_REMIND_RESULT;
			    	msg.obj = resultStr;
			    } else {
			    	msg.what = NET_RESULT_ERROR;
			    	msg.obj = resutl.getErrMsg().getExcType();
			    }
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	  
		UIHelper.showCustomWaitDialog(ScheduleEditActivity.this, "数据加载中...", false, false);
	}
}
