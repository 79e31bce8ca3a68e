/*
 * Lets the user write a day, week or month plan or summary and post it to the server, with an
 * optional reminder. Launch extras set the calendar mode, the show mode and the starting date, and
 * iniView turns them into the date field and the normalized mselDate that is posted later.
 * onCreate opens the detail editor at once; cancelling it before any text is accepted closes this
 * screen. Saving runs checkVal, then a background thread posts AppendWorkPlan. When a reminder
 * date is set and the server returns a record number, a second thread posts SetRemindOnTime. Both
 * threads report through mHandler, which closes the wait dialog and shows the outcome.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.adapter.NumericWheelAdapter;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.DateTools;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SetRemindActivity;
import com.daldedex.oa.base.widget.WheelView;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks for its own buttons, the fields, and the date and remind popups; the time popup's
 * OK and clear buttons get their own listeners because they need the field that opened the popup.
 */
public class ScheduleAddActivity extends Activity implements OnClickListener{

	private RelativeLayout returnBtn = null;
	private RelativeLayout addBtn = null;
	private RelativeLayout moreBtn = null;
	private EditText dataEdt = null;
    private EditText stimeEdt = null;
    private EditText etimeEdt = null;
    private EditText contextEdt = null;
    private RelativeLayout rDateTimeRel;
    private TextView rdateTxt;
    
    private View lineFDate = null;
    private View lineFTime = null;
    
    private RelativeLayout setRemind;
    private RelativeLayout timeRel;
    
    private RelativeLayout workRel;
    private RelativeLayout privateRel;
    private CheckBox workCB;
    private CheckBox privateCB;
    
    private TextView mtxtTitle;
  
    /**
     * Popups for the date wheels, the time wheels and the more menu; each is built on first use
     * and then reused with its inflated content view.
     */
    private PopupWindow pw4D;
    private PopupWindow pw4T;
    private PopupWindow pw;
    
    /**
     * These are recreated each time a picker opens, and the OK handlers read the chosen values
     * from the adapters set most recently.
     */
    private NumericWheelAdapter year_adapter = null;
    private NumericWheelAdapter month_adapter = null;
    private NumericWheelAdapter day_adapter = null;
    private NumericWheelAdapter hour_adapter = null;
    private NumericWheelAdapter mine_adapter = null;
    
    private RelativeLayout mainRel;
    private RelativeLayout buttomRel;
    
    /**
     * Created in iniView on the main thread, so messages from the save threads are handled on the
     * UI thread.
     */
    private Handler mHandler = null;
    
    // 0 为  不发送    1为 发送
	private String ifSendMsg = "0";
	// 空 表示 未指定
	private String remindDate = "";
	// 空 表示 未指定
	private String remindTime = "";   
    
    //日历类型  0：日视图日程    1：周视图日程   2：月试图日程;
    private int mCalendarMode;
    //显示模式  0:总结模式      1：计划模式
    private int mShowMode;
    /**
     * Normalized yyyy-MM-dd date sent as Course: the chosen day in day mode, the first day of the
     * week in week mode, and the first of the month in month mode, so it can differ from the text
     * in dataEdt.
     */
    private String mselDate;
    //日程是否为私密日程
    private boolean theScheduleIsPrivate=false;
    
    /**
     * Stays true until the detail editor returns RESULT_OK once; while it is true, cancelling that
     * editor closes this screen.
     */
    private boolean isFirstOpenCont=true;
    
    /**
     * Values for the what field of messages sent to mHandler.
     */
    private final byte NET_RESULT_OK=1;
    private final byte NET_RESULT_ERROR=-1;
    
	/**
	 * Request codes matched in onActivityResult.
	 */
	private final byte START_DETAIL=1;
	private final byte START_USERS=2;
	private final byte START_REMIND=3;
    @Override
    public void onClick(View v) {
    	switch (v.getId()){	
    		case R.id.sc_add_return_rel:
    			finish();
    			break;
    		case R.id.sc_add_save_rel:
    			// Save runs only after validation passes; checkVal has already shown a toast when
    			// it returns false.
    			if(checkVal())
    				doSave();
    			break;
    		case R.id.sc_add_data_edt:
    			showDataSwitch();
    			break;
    		case R.id.sc_add_starttime_edt:
    			showTimeSwitch(v);
    			break;
    		case R.id.sc_add_endtime_edt:
    			showTimeSwitch(v);
    			break;
    		case R.id.cdate_sure:
    			// 确定
    			String year=year_adapter.getValues();
    			String month=month_adapter.getValues();
    			String day=day_adapter.getValues();
    			
    			// Pads single-digit values so the string matches yyyy-MM-dd, e.g. month 3 becomes
    			// 03.
    			if(month.length()!=2){
    				month="0"+month;
    			}
    			if(day.length()!=2){
    				day="0"+day;
    			}
    			
    			String data="";
    			// Uses the same conversion as iniView: day mode keeps the full date, week mode
    			// shows the year and week number and moves mselDate to the week's first day, and
    			// month mode shows year-month and anchors mselDate to day 01.
    			switch(mCalendarMode){
	    			case 0:
	    				data=year+"-"+month+"-"+day;
	    				mselDate=data;
	    				dataEdt.setText(data);
	    				break;
	    			case 1:  // 周
	    				Date date=null;
	    				try {
							date= StringUtils.getStrToDate(year+"-"+month+"-"+day, "yyyy-MM-dd");
						} catch (ParseException e) {
							e.printStackTrace();
						}
	    				int week=DateTools.getWeek(year+"-"+month+"-"+day);
	    				data=year+"年第"+week+"周";
	    				
	    				date=DateTools.getFirstDayOfWeek(date);
	    				mselDate=StringUtils.getFormatDateTime(date, "yyyy-MM-dd");
	    				dataEdt.setText(data);
	    				break;
	    			case 2:   // 月
	    				data=year+"-"+month;
	    				// For year 2016 and month 03, mselDate becomes 2016-03-01.
	    				mselDate=data+"-"+"01";
	    				dataEdt.setText(data);
	    				break;
    			}
    			
    			pw4D.dismiss();
    			break;
    		case R.id.cdate_clear:
    			// 清空
    			dataEdt.setText("");
    			pw4D.dismiss();
    			break;
    		case R.id.cdate_cencal:
    			// 取消
    			pw4D.dismiss();
    			break;
    		case R.id.ctime_cencal:
    			// 取消
    			pw4T.dismiss();
    			break;
    		case R.id.sc_add_more_rel:
    			//更多
    			showPopMenu(mainRel,buttomRel); 				
    			break;
    		case R.id.schedule_is_work_rel:
    			// The work and private rows act as a two-way choice: a tap checks one box,
    			// unchecks the other and updates theScheduleIsPrivate.
    			workCB.setChecked(true);
    			privateCB.setChecked(false);
    			theScheduleIsPrivate=false;
    			break;
    		case R.id.schedule_is_private_rel:
    			privateCB.setChecked(true);
    			workCB.setChecked(false);
    			theScheduleIsPrivate=true;
    			break;
    		case R.id.sc_add_context:
    			openContextDetail();
    			break;
    		case R.id.sc_set_remind:
    			// The more menu is closed before the remind screen opens.
    			pw.dismiss();
    			openSetRemindView();
    			break;
    		default:
    			break;
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   
    	// 日程内容
    	if(requestCode==START_DETAIL){
    		// An accepted editor result replaces the content; a cancel closes this screen only if
    		// no text has ever been accepted, which covers the editor opened from onCreate.
    		if(resultCode==Activity.RESULT_OK){
	    		isFirstOpenCont=false;
	    		String val=data.getStringExtra("val");
	    		contextEdt.setText(val);	    		
    		}else {
    			if(isFirstOpenCont)
        			finish();
    		}
    	}
    	
    	// 选人
    	if(requestCode==START_USERS){
    		if(resultCode==Activity.RESULT_OK){    		
	    		String val=data.getStringExtra("val");
	    		contextEdt.setText(val);	    		
    		}
    	}
    	
    	//提醒
    	if(requestCode==START_REMIND){
    		if(resultCode==Activity.RESULT_OK){    		
	    		// Stores the remind settings for openSetRemindView and doSaveRemind; an empty
	    		// rdate hides the remind row and makes doSave skip the reminder request.
	    		ifSendMsg=data.getStringExtra("ifSendMsg");
	    		remindDate=data.getStringExtra("rdate");
	    		remindTime=data.getStringExtra("rtime");
	    		
	    		String temp="";
	    		if(!remindDate.equals("")){
	    			rDateTimeRel.setVisibility(View.VISIBLE);
	    			temp=remindDate+" "+remindTime;
		    		// The second format argument adds the SMS note only when ifSendMsg is not 0.
		    		rdateTxt.setText(this.getResources().getString(R.string.set_remind_info_txt,temp,
		    				ifSendMsg.equals("0")?"":"短信提醒"));
	    		}else{
	    			rDateTimeRel.setVisibility(View.GONE);
	    		}
	    		    		    		
    		}
    	}
    	
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_add);
        // iniView must run first because it reads mCalendarMode and mShowMode from the intent, and
        // the switch below depends on them.
        iniView();
        
        String temp="";
        
        // Only day mode shows the time row; week and month entries hide it.
        switch(mCalendarMode){
   			case 0:
   				temp="新增日";
   				timeRel.setVisibility(View.VISIBLE);
   				break;
   			case 1:  // 周
   				temp="新增周";   
   				timeRel.setVisibility(View.GONE);   				
   				break;
   			case 2:   // 月
   				timeRel.setVisibility(View.GONE);
   				temp="新增月";
   				break;
        }
        
        // Overwrites the provisional title set in iniView, e.g. week mode with show mode 1 gives
        // 新增周计划.
        if(mShowMode==1){
        	mtxtTitle.setText(temp+"计划");
        }else{
        	mtxtTitle.setText(temp+"总结");
        }
        
        // Opens the detail editor right away; onActivityResult decides what a cancel does.
        openContextDetail();
    }

    @SuppressLint("HandlerLeak")
	private void iniView() {
    	mainRel=(RelativeLayout)this.findViewById(R.id.sc_add_main);
    	mtxtTitle=(TextView)this.findViewById(R.id.sc_data_text);
    	timeRel=(RelativeLayout)this.findViewById(R.id.sc_add_time_rel);
    	buttomRel=(RelativeLayout)this.findViewById(R.id.sc_add_button_line);
    	returnBtn=(RelativeLayout)this.findViewById(R.id.sc_add_return_rel);
    	returnBtn.setOnClickListener(this);
    	addBtn=(RelativeLayout)this.findViewById(R.id.sc_add_save_rel);
    	addBtn.setOnClickListener(this);
    	moreBtn=(RelativeLayout)this.findViewById(R.id.sc_add_more_rel);
    	moreBtn.setOnClickListener(this);
    	
    	dataEdt=(EditText)this.findViewById(R.id.sc_add_data_edt);
    	dataEdt.setOnClickListener(this);
    	stimeEdt=(EditText)this.findViewById(R.id.sc_add_starttime_edt);
    	stimeEdt.setOnClickListener(this);
    	etimeEdt=(EditText)this.findViewById(R.id.sc_add_endtime_edt);
    	etimeEdt.setOnClickListener(this);
    	contextEdt=(EditText)this.findViewById(R.id.sc_add_context);
    	contextEdt.setOnClickListener(this);
    	lineFDate=(View)findViewById(R.id.sc_add_data_line);
    	lineFTime=(View)findViewById(R.id.sc_add_time_line);
    	// 私密日程 
    	privateRel=(RelativeLayout)this.findViewById(R.id.schedule_is_private_rel);
    	privateRel.setOnClickListener(this);
    	
    	rDateTimeRel=(RelativeLayout)this.findViewById(R.id.sc_remind_rel);
    	rdateTxt=(TextView)findViewById(R.id.sc_remind_txt);
    	
    	// 工作日程  默认
    	workRel=(RelativeLayout)this.findViewById(R.id.schedule_is_work_rel);
    	workRel.setOnClickListener(this);
    	
    	
    	privateCB=(CheckBox)this.findViewById(R.id.schedule_is_private_cb);
    	workCB=(CheckBox)this.findViewById(R.id.schedule_is_work_cb);
    	
    	// Work is the default type, matching theScheduleIsPrivate=false.
    	workCB.setChecked(true);
    	
    	//接收参数
    	Intent intent=this.getIntent();
    	// With isNull true and no dataStr, the date stays empty instead of defaulting to today.
    	boolean isNull=intent.getBooleanExtra("isNull",false);
    	String the_date=intent.getStringExtra("dataStr");
    	mselDate=the_date;
    	mCalendarMode=intent.getIntExtra("CalendarMode",0);
    	// When the extras are absent, the show mode defaults to 1 (plan) and the calendar mode to
    	// 0 (day).
    	mShowMode=intent.getIntExtra("ShowMode",1);
    	
    	 // 根据显示模式设置标题
        if(mShowMode==1){
        	mtxtTitle.setText("新增日计划");
        }else{
        	mtxtTitle.setText("新增日总结");
        }    	
    	
        String todayStr="";
        
        
        // 根据日历类型显示相应的日期，未传入日期时显示当天
        if(the_date!=null && !the_date.equals("")){
        	
        	// dataStr is expected as year-month-day split by hyphens; fewer than three parts
        	// throws here.
        	String[] temps=the_date.split("-");
        	String year=temps[0];
        	String month=temps[1];
        	String day=temps[2];
        
        	String data="";
			// Same conversion as the picker's OK branch in onClick.
			switch(mCalendarMode){
				case 0:
					data=year+"-"+month+"-"+day;
					mselDate=data;
					dataEdt.setText(data);
					break;
				case 1:  // 周
					Date date=null;
					try {
						date= StringUtils.getStrToDate(year+"-"+month+"-"+day, "yyyy-MM-dd");
					} catch (ParseException e) {
						e.printStackTrace();
					}
		
					int week=DateTools.getWeek(year+"-"+month+"-"+day);
					data=year+"年第"+week+"周";
					
					date=DateTools.getFirstDayOfWeek(date);
					mselDate=StringUtils.getFormatDateTime(date, "yyyy-MM-dd");
					dataEdt.setText(data);
					break;
				case 2:   // 月
					data=year+"-"+month;
					mselDate=data+"-"+"01";
					dataEdt.setText(data);
					break;
			}
        }else{
        	if(!isNull){
	        	// Today's string serves as both the displayed date and mselDate.
	        	todayStr=StringUtils.getToday();
	        	dataEdt.setText(todayStr);
	        	mselDate=todayStr;
        	}
        }
        
        mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				
				// Every result, success or error, first closes the wait dialog opened by doSave.
				UIHelper.cancelCustomWaitDialog();
				
				switch(msg.what){
					//错误信息
					case NET_RESULT_ERROR:
						UIHelper.showConnetionErrorTost(ScheduleAddActivity.this, (ExceptionType)msg.obj);
						break;
					case NET_RESULT_OK:
						// obj holds the reply string: 0 means the plan was not added, -1 means
						// doSaveRemind saved the plan but not its reminder, and any other value
						// counts as success.
						String res=msg.obj.toString();
						if(res.equals("0")){
							UIHelper.showCustomTost(ScheduleAddActivity.this,2,"添加失败",Toast.LENGTH_SHORT);
						}
						else if(res.equals("-1")){
							UIHelper.showCustomTost(ScheduleAddActivity.this,3,"设置提醒失败，请重试。",Toast.LENGTH_SHORT);
							// The plan was stored, so the caller still gets RESULT_OK.
							setResult(RESULT_OK);
							finish();
						}
						else{
							UIHelper.showCustomTost(ScheduleAddActivity.this,1,"添加成功",Toast.LENGTH_SHORT);
							setResult(RESULT_OK);
							finish(); 
						}
						break;
				}
			}	
        };
    }

    /*
     * 日期选择上拉框
     */
	private void showDataSwitch() {
		View pView=null;
		if(pw4D==null){
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			pView= inflater.inflate(R.layout.choose_date, null);
			pw4D=new PopupWindow(pView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}else{
			pView=pw4D.getContentView();
		}
		
		Date date=null;
		// An empty field starts the wheels at the current date.
		if(dataEdt.getText().toString().equals("")){
			date=new Date();
			
		}else{
			date = StringUtils.formatString2YMD(dataEdt.getText().toString());
		}

		WheelView year = (WheelView) pView.findViewById(R.id.year);
		year.setLabel("年");
		// Wheel ranges are years 2014 to 2100, months 1 to 12, and days 1 to 31 whatever the
		// month.
		year_adapter = new NumericWheelAdapter(2014, 2100);
		
		WheelView month = (WheelView) pView.findViewById(R.id.month);
		month.setLabel("月");
		month_adapter = new NumericWheelAdapter(1, 12);
		
		WheelView day = (WheelView) pView.findViewById(R.id.day);
		day.setLabel("日");
		day_adapter = new NumericWheelAdapter(1, 31);
		
		LinearLayout ok=(LinearLayout)pView.findViewById(R.id.cdate_sure);
		ok.setOnClickListener(this);
		LinearLayout cencal=(LinearLayout)pView.findViewById(R.id.cdate_cencal);
		cencal.setOnClickListener(this);
		LinearLayout clear=(LinearLayout)pView.findViewById(R.id.cdate_clear);
		clear.setOnClickListener(this);
		
		// Converts the date to wheel indexes, where index 0 is the first value of each range:
		// 2016-03-09 gives year 2, month 2 (Calendar.MONTH counts from zero) and day 8.
		Calendar c=Calendar.getInstance();
		c.setTime(date);
		int curMonth=c.get(Calendar.MONTH);
		int curYear=c.get(Calendar.YEAR)-2014;
		int curDay=c.get(Calendar.DAY_OF_MONTH)-1;
		
	
		year.setAdapter(year_adapter);
		year.setCurrentItem(curYear);
		
		month.setAdapter(month_adapter);
		month.setCurrentItem(curMonth);
		
		day.setAdapter(day_adapter);
		day.setCurrentItem(curDay);
		
        // A focusable popup with a non-null background closes on outside touches and the back key.
        pw4D.setFocusable(true);	
        pView.setFocusable(true);
        pView.setFocusableInTouchMode(true);
        pw4D.setOutsideTouchable(true);   
        
        pw4D.setBackgroundDrawable(new BitmapDrawable());
        // The popup drops down below the date field's divider line.
        pw4D.showAsDropDown(lineFDate,0,0);
	}

	/*
     * 时间选择上拉框
     */
	private void showTimeSwitch(final View tagView) {
		View pView=null;
		if(pw4T==null){
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			pView= inflater.inflate(R.layout.choose_time, null);
			pw4T=new PopupWindow(pView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}else{
			pView=pw4T.getContentView();
		}
		
		// The wheels start at the tapped field's own value, else the start time, else
		// StringUtils.getNow, each split as HH:mm; an empty end field after a 09:30 start opens at
		// 9 and 30.
		EditText temp=(EditText)tagView;
		String[] temps=null;
		if(!temp.getText().toString().equals("")){
			temps=temp.getText().toString().split(":");
		}else if(!stimeEdt.getText().toString().equals("")){
			temps=stimeEdt.getText().toString().split(":");
		}else{
			temps=(StringUtils.getNow()).split(":");
		}
	
		WheelView hour = (WheelView) pView.findViewById(R.id.hour);
		hour.setLabel("点");
		hour_adapter = new NumericWheelAdapter(0, 23);
		hour.setAdapter(hour_adapter);
		// The index equals the value because the hour range starts at 0, and the same holds for
		// minutes.
		hour.setCurrentItem(Integer.parseInt(temps[0]));
		
		WheelView mine = (WheelView) pView.findViewById(R.id.mine);
		mine.setLabel("分");
		mine_adapter = new NumericWheelAdapter(0, 59);
		mine.setAdapter(mine_adapter);
		mine.setCurrentItem(Integer.parseInt(temps[1]));
		
		LinearLayout ok=(LinearLayout)pView.findViewById(R.id.ctime_sure);
		// These anonymous listeners capture tagView so OK and clear write to the field that opened
		// the popup, and they are replaced each time the popup is shown.
		ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// 确定
				String h=hour_adapter.getValues();
				String m=mine_adapter.getValues();
				
				// Pads to two digits, e.g. 7 and 5 give 07:05.
				if(h.length()!=2){
					h="0"+h;
				}
				if(m.length()!=2){
					m="0"+m;
				}
				EditText temp=(EditText)tagView;
				temp.setText(h+":"+m);
				pw4T.dismiss();
			}
		});
		LinearLayout cencal=(LinearLayout)pView.findViewById(R.id.ctime_cencal);
		// Cancel goes through the ctime_cencal case in onClick.
		cencal.setOnClickListener(this);
		LinearLayout clear=(LinearLayout)pView.findViewById(R.id.ctime_clear);
		clear.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// 清空
				((EditText)tagView).setText("");
				pw4T.dismiss();
			}	  
			});
		
        pw4T.setFocusable(true);	
        pView.setFocusable(true);
        pView.setFocusableInTouchMode(true);
        pw4T.setOutsideTouchable(true);   
        
        pw4T.setBackgroundDrawable(new BitmapDrawable());
        pw4T.showAsDropDown(lineFTime,0,0);
		
	}
    
	/*
	 * 日程内容详情
	 */
	private void openContextDetail() {	
		
		Intent intent=new Intent(this,ScheduleDetailActivity.class);
		// Passes the current content so the editor starts from it, and the result comes back under
		// START_DETAIL.
		intent.putExtra("val",contextEdt.getText().toString());
		startActivityForResult(intent, START_DETAIL);
	}
    
	/**
	 * Returns true when content and date are filled and either time is empty or the start is not
	 * after the end, so equal times pass. For 09:30 to 09:15 the hours tie and 30 > 15, so the
	 * end-before-start toast is shown.
	 */
	private boolean checkVal(){
		boolean result=false;
		String stime=stimeEdt.getText().toString();
    	String etime=etimeEdt.getText().toString();
    	String context=contextEdt.getText().toString();
    	String data=dataEdt.getText().toString();
    	
    	if(context.equals("")){
    		UIHelper.showCustomTost(this, 3,"请填写日程内容！", Toast.LENGTH_SHORT);
    	}else if(data.equals("")){
	    	UIHelper.showCustomTost(this, 3,"请填写日期！", Toast.LENGTH_SHORT);
	    }else if(stime.equals("") || etime.equals("")){
	    	// If either time is empty, the comparison is skipped.
	    	result=true;
	    }else{
	    	String[] stimes=stime.split(":");
	    	String[] etimes=etime.split(":");
	    	if(Integer.parseInt(stimes[0]) < Integer.parseInt(etimes[0])){
	    		result=true;
	    	}else if(Integer.parseInt(stimes[0]) == Integer.parseInt(etimes[0])){
	    		if(Integer.parseInt(stimes[1]) <= Integer.parseInt(etimes[1])){
	    	    	result=true;
	    		}else{
	    			UIHelper.showCustomTost(this, 3,"结束时间应大于开始时间！", Toast.LENGTH_SHORT);
		    	}		    		
	    	}else{
				UIHelper.showCustomTost(this, 3,"结束时间应大于开始时间！", Toast.LENGTH_SHORT);
	    	}
	    }
	return result;
	}
	
	private void doSave(){
		// The network call runs off the UI thread, and mHandler closes the wait dialog shown
		// below.
		Thread t=new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				Map<String,String> param=new HashMap<String,String>();
				String Course="";
				
				param.put("UserMark",((InfoApplication)getApplication()).getUserMarkNo());
				// CourseType is the calendar mode number, 0, 1 or 2.
				param.put("CourseType",mCalendarMode+"");
				
				Course=mselDate;
				param.put("Course",Course);
				
				String sTime=stimeEdt.getText().toString();
				if(!sTime.equals("")){
					// Times are sent as HH:mm:ss; empty times are sent empty.
					sTime+=":00";
				}
				
				String eTime=etimeEdt.getText().toString();
	    		if(!eTime.equals("")){
	    			eTime+=":00";
	    		}
	    		
				param.put("CalendarStartTime**dontNeedUnCode",sTime);
				param.put("CalendarEndTime**dontNeedUnCode",eTime);
				
				// Plan mode posts the text as PlanText, summary mode as SumupText.
				if(mShowMode==1){
					param.put("PlanText",contextEdt.getText().toString());
				}else{
					param.put("SumupText",contextEdt.getText().toString());
				}
				
				HttpTools ht=new HttpTools(((InfoApplication)getApplication()),"AppendWorkPlan",param);
				HttpTools.Result resutl=ht.getResult(HttpTools.GetResultType.String);
				 if (resutl.isIsSuccess()) {
					
					String resultStr = resutl.getResultStr();
	
					// An empty reply is reported as 0, the add-failed case.
					if(resultStr==null||resultStr.equals("")){
						msg.what=NET_RESULT_OK;
						msg.obj="0";
					}else{
						// A nonzero reply is taken as the new record number. With a reminder date
						// set, it goes to doSaveRemind, which sends the handler message itself, so
						// this thread returns without sending one.
						if(resultStr.equals("0")||remindDate.equals("")){
							msg.what = NET_RESULT_OK;
							msg.obj=resultStr;
						}else{
							doSaveRemind(resultStr);
							return;
						}					
					}
				 } else {
					msg.what=NET_RESULT_ERROR;
					// The error path carries the ExceptionType for showConnetionErrorTost.
					msg.obj=resutl.getErrMsg().getExcType();
				 }
				
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		
    	UIHelper.showCustomWaitDialog(this,"数据保存中",false,false);
	}
	@Override
	protected void onDestroy() {
		// Closes the wait dialog in case the screen is destroyed while a save is running.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}

	private void showPopMenu(View anchor,View button) {
		View pView=null;
		if(pw==null){
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			pView= inflater.inflate(R.layout.schedule_add_set_pw, null);
			pw=new PopupWindow(pView,  LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		}else{
			pView=pw.getContentView();
		}
		setRemind=(RelativeLayout)pView.findViewById(R.id.sc_set_remind);
		setRemind.setOnClickListener(this);
		
        pw.setFocusable(true);	
        pView.setFocusable(true);
        pView.setFocusableInTouchMode(true);
        pw.setOutsideTouchable(true);   
        
        pw.setBackgroundDrawable(new BitmapDrawable());
        // Places the menu 10dp from the left edge, raised by the bottom bar's height.
        int w=UIHelper.dip2px(this, 10f);
        pw.showAtLocation(anchor, Gravity.LEFT|Gravity.BOTTOM,w, button.getHeight());
	}
	
	/*
	 * 设置提醒
	 */
	private void openSetRemindView() {
		Intent intent=new Intent(this,SetRemindActivity.class);
		// Passes the current settings so the remind screen starts from them.
		intent.putExtra("ifSendMsg", ifSendMsg);
		intent.putExtra("rdate", remindDate);
		intent.putExtra("rtime", remindTime);
		startActivityForResult(intent, START_REMIND);		
	}
	
	private void doSaveRemind(final String blNo){
		Thread t=new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				Map<String,String> param=new HashMap<String,String>();
								
				param.put("UserMark",((InfoApplication)getApplication()).getUserMarkNo());
				// BlNo links the reminder to the plan number returned by AppendWorkPlan, and Rtime
				// joins remindDate and remindTime, e.g. 2016-03-09 and 08:30 give 2016-03-09
				// 08:30:00.
				param.put("BlKindNo","TDF006");
				param.put("BlNo", blNo);
				param.put("Rtime", remindDate+" "+remindTime+":00");
				param.put("IfSendMsg", ifSendMsg);
				
				HttpTools ht=new HttpTools(((InfoApplication)getApplication()),"SetRemindOnTime",param);
				HttpTools.Result resutl=ht.getResult(HttpTools.GetResultType.String);
				 if (resutl.isIsSuccess()) {
					
					String resultStr = resutl.getResultStr();
					if(resultStr==null||resultStr.equals("")){
						msg.what=NET_RESULT_OK;
						msg.obj="0";
					}else{
						if(resultStr.equals("0")){
							// A 0 reply becomes -1 so mHandler reports the reminder failure while
							// still closing with RESULT_OK.
							msg.obj="-1";
						}else{
							msg.obj = resultStr;
						}
					}
					// Set after the branches so every successful call is posted as NET_RESULT_OK.
					msg.what=NET_RESULT_OK;
				 } else {
					msg.what=NET_RESULT_ERROR;
					msg.obj=resutl.getErrMsg().getExcType();
				 }
				
				mHandler.sendMessage(msg);
			}
		};
		t.start();

	}
}
