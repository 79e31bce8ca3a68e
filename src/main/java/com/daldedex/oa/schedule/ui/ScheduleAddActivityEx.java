/*
 * Screen for adding a daily, weekly or monthly work plan. onCreate reads the mode, date string and
 * optional week number from the Intent. From these it derives mselDate (the day itself, the first
 * day of its week, or the first of its month) and sets the title and which rows are visible.
 * Saving first validates the form in checkVal. doSave then posts the fields on a background thread
 * and passes the outcome to mHandler on the UI thread, which closes the screen with result -1 on
 * success. Start and end times are picked in one shared popup of hour and minute wheels.
 */
package com.daldedex.oa.schedule.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.adapter.NumericWheelAdapter;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.DateTools;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.base.widget.WheelView;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.schedule.entity.Schedule;
import com.valbenor.oa.R;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Describe:添加日程计划
 */
public class ScheduleAddActivityEx extends BaseActivity implements View.OnClickListener{
	private Context ctx;
	/**
	 * Created in iniView during onCreate. doSave's worker thread sends its Message here, so toasts
	 * and finish() run on the UI thread.
	 */
	private Handler mHandler=null;
	
	private TextView mtxtTitle,dDateTxt,weekTimeTxt,titleDate;
	
	private View moreBtn;
	private RelativeLayout wTimeRel,dTimeRel,returnBtn,addBtn,dDateRel;
	private EditText contextEdt,stimeEdt,etimeEdt,whourEdt;
	private View lineFTime,timeLayout;
	/**
	 * Inflated on first use, then reused for both the start and end time fields.
	 */
	private PopupWindow pw4T;
	
	private NumericWheelAdapter hour_adapter = null;
	private NumericWheelAdapter mine_adapter = null;
	private Schedule sc=null;
	
	/**
	 * Sent as Course. In mode 0 it is the date string as given; in mode 1 it is the week's first
	 * day; in mode 2 it is the month's first day.
	 */
	private String mselDate;
	/**
	 * 0 is a day plan, 1 a week plan and 2 a month plan. The value is sent unchanged as
	 * CourseType.
	 */
	private int mCalendarMode;
	private final byte NET_RESULT_OK = 1;//网络请求成功
	private final byte NET_RESULT_ERROR = -1;//网络请求出错
	/**
	 * Week number shown in the week-mode title. A missing extra leaves null, which mode 1 replaces
	 * with a computed value.
	 */
	private String weekNo = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.schedule_modify);
		ctx = this;
	    iniView();//初始化窗体
	    
		Intent intent = getIntent();
		
		mCalendarMode = intent.getIntExtra("CalendarMode", 0);
		String dataStr = intent.getStringExtra("dataStr");
		weekNo = intent.getStringExtra("WeekNo");
		
		// A missing or empty date falls back to today. The split below expects three '-' parts
		// (year, month, day).
		if(dataStr==null || dataStr.equals("")){
			dataStr = StringUtils.getToday();
		}
		String titleTmp = "";
		String[] dateParts =  dataStr.split("-");
		String year = dateParts[0];
		String month = dateParts[1];
		String day = dateParts[2];
		switch (mCalendarMode){
			case 0:
				mselDate=dataStr; 
				titleTmp = "添加日程";
				dDateTxt.setText(dataStr);
				dTimeRel.setVisibility(View.VISIBLE);
				wTimeRel.setVisibility(View.GONE);
				break;
			// In week mode the title shows the month, the week number, the last two characters of
			// the week's first date and the "dd" of its last day. For example, first day "…-05"
			// and last day "11" give 月第2周(05~11).
			case 1:
				Date date = null;
				try {
					date = StringUtils.getStrToDate(dataStr, "yyyy-MM-dd");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				mselDate = StringUtils.getFormatDateTime(DateTools.getFirstDayOfWeek(date),"yyyy-MM-dd");
				String fromDay = mselDate;
				String endDay = StringUtils.getFormatDateTime(DateTools.getLastDayOfWeek(date),"dd");
				if(weekNo == null){
					weekNo = DateTools.getWeekNoOfMonthByDate(date).get("WeekNo");
				}
				titleTmp = "添加周计划";
				weekTimeTxt.setText(month+"月第"+weekNo+"周("+fromDay.substring(fromDay.length()-2)+"~"+endDay+")");
				dTimeRel.setVisibility(View.GONE);
				dDateRel.setVisibility(View.GONE);
				wTimeRel.setVisibility(View.VISIBLE);
				break;
			case 2:
				// Month mode keeps the month text exactly as given and leaves the row visibility
				// from the layout unchanged.
				mselDate = year+"-"+month+"-"+"01";
				titleTmp = "添加" + month+"月计划";
				break;
		}
		mtxtTitle.setText(titleTmp);
	}
	
	private void iniView(){
		timeLayout = findViewById(R.id.sc_modify_workhour_rel);
		moreBtn=findViewById(R.id.sc_modify_more_rel);
		moreBtn.setOnClickListener(this);
		
		View delImg = findViewById(R.id.sc_modify_workhour_del);
		delImg.setOnClickListener(this);
		mtxtTitle = (TextView) findViewById(R.id.sc_data_text);
		dTimeRel = (RelativeLayout) findViewById(R.id.sc_modify_time_rel);
		wTimeRel = (RelativeLayout) findViewById(R.id.sc_modify_week_time_rel);
		dDateRel = (RelativeLayout) findViewById(R.id.sc_modify_data_rel); 
		returnBtn = (RelativeLayout) findViewById(R.id.sc_modify_return_rel);
		returnBtn.setOnClickListener(this);
		addBtn = (RelativeLayout) findViewById(R.id.sc_modify_save_rel);
		addBtn.setOnClickListener(this);
		contextEdt=(EditText) findViewById(R.id.sc_modify_context);
		stimeEdt=(EditText) findViewById(R.id.sc_modify_starttime_edt);
		stimeEdt.setOnClickListener(this);
		etimeEdt=(EditText) findViewById(R.id.sc_modify_endtime_edt);
		etimeEdt.setOnClickListener(this);
		lineFTime = findViewById(R.id.sc_modify_time_line);
		
		weekTimeTxt = (TextView) findViewById(R.id.sc_modify_week_time_txt);
		dDateTxt = (TextView) findViewById(R.id.sc_modify_data_txt);
		whourEdt = (EditText) findViewById(R.id.sc_modify_workhour_edt);
		whourEdt.addTextChangedListener(MyTextWatcher);
		//消息处理器
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case NET_RESULT_OK:
					String res = msg.obj.toString();
					// A reply of "0" (which doSave also substitutes for an empty reply) means
					// failure. "-1" means the plan was saved but the reminder failed. Any other
					// reply is plain success.
					if(res.equals("0")){
						UIHelper.showCustomTost(ctx,2,"添加失败",0);
					}else{
						if(res.equals("-1")){//返回值为-1表示设置日程提醒失败，但计划保存成功
							UIHelper.showCustomTost(ctx,3,"设置提醒失败，请重试。",0);
							setResult(-1);
							finish();
						}else{
							UIHelper.showCustomTost(ctx,1,"添加成功",0);
							setResult(-1);
							finish();
						}
					}
					break;
				case NET_RESULT_ERROR:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				default:
		   			break;
				}
			}
		};
	}
	
	//显示时分切换界面
	private void showTimeSwitch(final View tagView){
		View view;
		// The popup view is inflated only once. Each call rebinds the adapters and listeners so
		// they refer to the field just tapped.
		if(pw4T == null){
			LayoutInflater stInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = stInflater.inflate(R.layout.choose_time, null);
			pw4T = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);		
		}else{
			view = pw4T.getContentView();
		}
		EditText temp = (EditText)tagView;
		String[] temps;
		// The wheels start from the tapped field, else from the start-time field, else from the
		// current time. The chosen text is split on ':' and its first two parts are parsed as hour
		// and minute.
		if(!temp.getText().toString().equals("")){
			temps=temp.getText().toString().split(":");
		}else if(!stimeEdt.getText().toString().equals("")){
			temps=stimeEdt.getText().toString().split(":");
		}else{
			temps=StringUtils.getNow().split(":");
		}
		
		WheelView hour=(WheelView)view.findViewById(R.id.hour);
		hour.setLabel("点");
		hour_adapter=new NumericWheelAdapter(0, 23);
		hour.setAdapter(hour_adapter);
		hour.setCurrentItem(Integer.parseInt(temps[0]));
		WheelView mine=(WheelView)view.findViewById(R.id.mine);
		mine.setLabel("分");
		mine_adapter=new NumericWheelAdapter(0, 59);
		mine.setAdapter(mine_adapter);
		mine.setCurrentItem(Integer.parseInt(temps[1]));
		LinearLayout ok=(LinearLayout)view.findViewById(R.id.ctime_sure);
		// OK writes the wheel values back zero-padded into the field that opened the popup, so 9
		// and 5 become "09:05".
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String h=hour_adapter.getValues(),m=mine_adapter.getValues();
				h=h.length()==2?h:"0"+h;
				m=m.length()==2?m:"0"+m;
				((EditText)tagView).setText(h+":"+m);
				pw4T.dismiss();
			}
		});
		LinearLayout cencal=(LinearLayout)view.findViewById(R.id.ctime_cencal);
		cencal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw4T.dismiss();
			}
		});
		LinearLayout clear=(LinearLayout)view.findViewById(R.id.ctime_clear);
		clear.setOnClickListener(new View.OnClickListener() {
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
	    // Together with setOutsideTouchable, the background drawable lets taps outside the popup
	    // close it.
	    pw4T.setBackgroundDrawable(new BitmapDrawable());
	    pw4T.showAsDropDown(lineFTime, 0, 0);
	}
	
	
	private boolean checkVal() {
		boolean  temp=false;
		String stime=stimeEdt.getText().toString();
		String etime=etimeEdt.getText().toString();
		// Content is required. Times are compared only when both are filled in, by hour and then
		// minute, so equal times pass. If either time is empty, validation passes.
		if(contextEdt.getText().toString().equals("")){
			UIHelper.showCustomTost(ctx, 3 ,"请填写日程内容！",0);
		}else{
				//判断开始时间大于结束时间
				if(!stime.equals("") && !etime.equals("")){
					String[] stimes=stime.split(":");
					String[] etimes=etime.split(":");
					if(Integer.parseInt(stimes[0])<Integer.parseInt(etimes[0])){
						temp=true;
					}else if(Integer.parseInt(stimes[0])==Integer.parseInt(etimes[0])){
						if(Integer.parseInt(stimes[1])<=Integer.parseInt(etimes[1])){
							temp=true;
						}else{
							UIHelper.showCustomTost(ctx, 3 ,"结束时间应大于开始时间！",0);
						}
					}else{
						UIHelper.showCustomTost(ctx, 3 ,"结束时间应大于开始时间！",0);								
					}
				}else {
					temp=true;
				}
		}
		return temp;
	}
	private void doSave() {
		// The EditTexts are read and the blocking HTTP call is made on this worker thread. The
		// wait dialog is shown after start() and closed by mHandler when the Message arrives.
		Thread t=new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				
				Map<String, String> param = new HashMap<String, String>();				
				param.put( "UserMark" , ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("CourseType",mCalendarMode+"");
				param.put("Course",mselDate);
				
				String sTime=stimeEdt.getText().toString();
				// Picker times are HH:mm, so seconds are appended for the request: "09:05" becomes
				// "09:05:00". An empty time stays empty.
				if(!sTime.equals("")){
					sTime += ":00";
				}
				String eTime=etimeEdt.getText().toString();
				if(!eTime.equals("")){
					eTime += ":00";
				}
				param.put("CalendarStartTime**dontNeedUnCode",sTime);
				param.put("CalendarEndTime**dontNeedUnCode",eTime);
				param.put("PlanText", contextEdt.getText().toString());
				String whour=whourEdt.getText().toString();
				// An empty work-hour field is sent as "0".
				if(whour.equals("")){
					whour="0";
				}
				param.put("WorkTime", whour);
				HttpTools ht=new HttpTools((InfoApplication)getApplication(), "AppendWorkPlan", param);
				HttpTools.Result resutl=ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()){
					String resultStr=resutl.getResultStr();
					// A null or empty reply string is reported as "0", which the handler shows as
					// a failure.
					if(resultStr!=null && !resultStr.equals("")){
						msg.what=NET_RESULT_OK;
						msg.obj=resultStr;
					}else{
						msg.what=NET_RESULT_OK;
						msg.obj="0";
					}
				}else{
					msg.what=NET_RESULT_ERROR;
					msg.obj=resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据保存中", false, false);
	}
	
	TextWatcher MyTextWatcher =new TextWatcher(){
		  @Override
		  public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}
		  @Override
		  public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}
		  @Override
		  public void afterTextChanged(Editable s) {
			  // Removes a leading zero unless the next character is '.', so "05" becomes "5" and
			  // "0.5" is kept. delete() triggers this watcher again, so "005" ends as "5".
			  if(s.length() >  1){
				   String md = s.subSequence(0, 1).toString();
				   if(md.equals("0") && !s.subSequence(1,2).toString().equals(".")){
					     s.delete(0, 1);
				   }
			  }
		  }
	 };

	@Override
	public void onClick(View v) {
		switch(v.getId()){
				case R.id.sc_modify_more_rel:
					timeLayout.setVisibility(View.VISIBLE);
					moreBtn.setVisibility(View.GONE);
					break;
				case R.id.sc_modify_return_rel:
					finish();
					break;
				case R.id.sc_modify_save_rel:
					if(checkVal()){
						doSave();
					}
					break;
				case R.id.sc_modify_starttime_edt:
					showTimeSwitch(v);
					break;
				case R.id.sc_modify_endtime_edt:
					showTimeSwitch(v);
					break;
				// Clearing the work-hour text before hiding its row means doSave will send "0" for
				// it.
				case R.id.sc_modify_workhour_del:
					whourEdt.setText("");
					timeLayout.setVisibility(View.GONE);
					moreBtn.setVisibility(View.VISIBLE);
					break;

		}
	}

}
