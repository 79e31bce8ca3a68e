/*
 * Edits one existing schedule entry that the caller passes as a serialized Schedule, then sends
 * the changes to the server. onCreate uses the entry date and the "CalendarMode" extra to choose
 * the title and which date row is visible, then fills the edit fields from the entry. Tapping a
 * time field opens a shared hour/minute wheel popup. Saving runs checkVal, then doSave on a worker
 * thread, and the result reaches mHandler. On success the plan text goes back to the caller under
 * "Plan" and the screen closes.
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
 * 日程、周计划、月计划的修改界面。
 */
public class ScheduleEditActivityEx extends BaseActivity implements android.view.View.OnClickListener{
	
	private Context ctx;
	
	private View moreBtn,timeLayout;
	private RelativeLayout wTimeRel,dTimeRel,dDateRel;
	private TextView weekTimeTxt,dDateTxt,mtxtTitle,titleDate;
	private RelativeLayout returnBtn = null;
	private EditText whourEdt;
	private RelativeLayout addBtn = null;
	private EditText contextEdt = null;
	private EditText stimeEdt = null;
	private Handler mHandler= null;
	private EditText etimeEdt =null;
	//计划模式
	private int mCalendarMode;	
	/**
	 * Popup built on the first time-field tap and reused for both the start and end fields.
	 */
	private PopupWindow pw4T = null;
	private View lineFTime = null;
	/**
	 * Both adapters are rebuilt each time the popup opens, and the popup's confirm button reads
	 * the chosen hour and minute from them.
	 */
	private NumericWheelAdapter hour_adapter = null;
	private NumericWheelAdapter mine_adapter = null;
	/**
	 * Entry date as yyyy-MM-dd, taken from the entry and sent back unchanged as "Course" when
	 * saving.
	 */
	private String mselDate ;
	private Schedule sc =null;	
		
	/**
	 * Message codes that doSave posts to mHandler.
	 */
	private final byte NET_RESULT_OK = 1;
	private final byte NET_RESULT_ERROR = -1;
	/**
	 * Week-of-month number shown in week mode. The intent extra replaces this default and may be
	 * null, in which case onCreate computes it from the date.
	 */
	private String weekNo = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_modify);
		ctx =this;
		// iniView must run before the code below, because the mode switch and field filling write
		// to views that iniView binds.
		iniView();	
		
		Intent intent =getIntent();
		// The caller must pass the entry under "entity", because sc is dereferenced with no null
		// check.
		sc = (Schedule) intent.getSerializableExtra("entity");
		mCalendarMode = intent.getIntExtra("CalendarMode", 0);
		weekNo = intent.getStringExtra("WeekNo");
		
		String titleTmp = "";

		mselDate = sc.getDt();
		if(mselDate !=null&&!mselDate.equals("")){
			// The date is expected as yyyy-MM-dd, so the split gives year, month and day at
			// indices 0 to 2.
			String[] dateArr = mselDate.split("-");
			String dateYear = dateArr[0] ;
			String dateMonth = dateArr[1] ;
			String dateDay = dateArr[2] ;
			switch (mCalendarMode) {
			//工作日
			case 0:
				titleTmp = "修改日程";
				dDateTxt.setText(mselDate);
				dTimeRel.setVisibility(View.VISIBLE);
				wTimeRel.setVisibility(View.GONE);
				break;
			//工作周
			case 1:	
				Date date = null;
				try {
					date = StringUtils.getStrToDate(mselDate,"yyyy-MM-dd");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The entry date is used as the week's first day. For example, month "03", week
				// "2", start day "09" and end-of-week day "15" give the label "03月第2周(09~15)".
				String fromDay = mselDate;;
				String endDay = StringUtils.getFormatDateTime(DateTools.getLastDayOfWeek(date), "dd");
				
				// The week number is derived from the date only when the caller did not send
				// "WeekNo".
				if(weekNo==null){
					Map<String, String> wodm = DateTools.getWeekNoOfMonthByDate(date);
					weekNo =wodm.get("WeekNo");
				}
				
				titleTmp = "修改周计划";
				weekTimeTxt.setText(dateMonth+"月第"+weekNo+"周("+fromDay.substring(fromDay.length()-2)+"~"+endDay+")");
				dTimeRel.setVisibility(View.GONE);
				dDateRel.setVisibility(View.GONE);
				wTimeRel.setVisibility(View.VISIBLE);
				break;
			//工作月
			case 2:
				// Month mode changes only the title and leaves every row at its layout default.
				titleTmp = "修改"+dateMonth+"月月计划";
				break;
			default:
				break;
			}
		}
		// The title stays empty when the entry has no date or the mode is not 0, 1 or 2.
		mtxtTitle.setText(titleTmp);
		stimeEdt.setText(sc.getStartTime());
		etimeEdt.setText(sc.getEndTime());
		contextEdt.setText(sc.getWorkDescr());
		whourEdt.setText(sc.getWorkHour());
	
	}
	
	private void iniView(){	
		timeLayout = findViewById(R.id.sc_modify_workhour_rel);
		
		moreBtn = findViewById(R.id.sc_modify_more_rel);
		moreBtn.setOnClickListener(this);
		
		View delImg = findViewById(R.id.sc_modify_workhour_del);
		delImg.setOnClickListener(this);
		
		mtxtTitle = (TextView) findViewById(R.id.sc_data_text);
		titleDate = (TextView) findViewById(R.id.sc_data_day_text);
		
		dTimeRel = (RelativeLayout) findViewById(R.id.sc_modify_time_rel);
		wTimeRel = (RelativeLayout) findViewById(R.id.sc_modify_week_time_rel);
		dDateRel = (RelativeLayout) findViewById(R.id.sc_modify_data_rel);
		
		returnBtn = (RelativeLayout) findViewById(R.id.sc_modify_return_rel);
		returnBtn.setOnClickListener(this);
		
		addBtn = (RelativeLayout) findViewById(R.id.sc_modify_save_rel);
		addBtn.setOnClickListener(this);
		
		contextEdt = (EditText) findViewById(R.id.sc_modify_context);
		
		stimeEdt = (EditText) findViewById(R.id.sc_modify_starttime_edt);		
		stimeEdt.setOnClickListener(this);
		
		etimeEdt = (EditText) findViewById(R.id.sc_modify_endtime_edt);
		etimeEdt.setOnClickListener(this);
		
		lineFTime = findViewById(R.id.sc_modify_time_line);
		
		weekTimeTxt = (TextView) findViewById(R.id.sc_modify_week_time_txt);
		dDateTxt = (TextView) findViewById(R.id.sc_modify_data_txt);
		
		whourEdt = (EditText) findViewById(R.id.sc_modify_workhour_edt);
		whourEdt.addTextChangedListener(MyTextWatcher);
		
		
		// The handler is created on the main thread, so the worker's results are handled there. It
		// closes the wait dialog before handling any message code.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case NET_RESULT_ERROR:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
					break;
				case NET_RESULT_OK:
					// A reply of "0" means the edit failed. doSave also turns an empty or null
					// reply into "0".
					if(msg.obj.toString().equals("0")){
						UIHelper.showCustomTost(ctx, 2, "修改失败", 0);
					}else{
						UIHelper.showCustomTost(ctx, 1, "修改成功", 0);
						// The edited text is returned so the caller can show it without reloading.
						Intent data = new Intent();
						data.putExtra("Plan", contextEdt.getText().toString());
						setResult(RESULT_OK,data);
						finish();
					}
					break;
				default:				
					break;
				}
				
			}
		};
	
	}

	public void onClick(View v) {
		switch (v.getId()) {
		
		// The work-hour row is hidden until "more" is tapped. The delete button below clears the
		// field and hides the row again.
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
		case R.id.sc_modify_workhour_del:
			// A cleared work hour is sent as "0" by doSave.
			whourEdt.setText("");
			timeLayout.setVisibility(View.GONE);
			moreBtn.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void showTimeSwitch(View tagView) {
		View view = null;
		// The popup view is inflated only once. The listeners are set again on every call so that
		// they write to the field that was just tapped.
		if (pw4T == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.choose_time, null);
			pw4T = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			view = pw4T.getContentView();
		}
		
		String[] temps = null;
		
		EditText temp = (EditText) tagView;
		// The wheels start at the field's own time, or else the start time, or else the current
		// time. Each value must begin with "HH:mm" because parts 0 and 1 are parsed as integers.
		if(!temp.getText().toString().equals("")){
			temps = temp.getText().toString().split(":");
		}else{
			if(!stimeEdt.getText().toString().equals("")){
				temps = stimeEdt.getText().toString().split(":");
			}else{
				temps = StringUtils.getNow().split(":");
			}
		}
		
		WheelView hour = (WheelView) view.findViewById(R.id.hour);
		hour.setLabel("点");
		hour_adapter = new NumericWheelAdapter(0, 23);
		hour.setAdapter(hour_adapter);
		// Both adapters start at 0, so the hour value is also its wheel index. For example, "14"
		// selects item 14.
		hour.setCurrentItem(Integer.parseInt(temps[0]));
		// 分
		WheelView mine = (WheelView) view.findViewById(R.id.mine);
		mine.setLabel("分");
		mine_adapter = new NumericWheelAdapter(0, 59);
		mine.setAdapter(mine_adapter);
		mine.setCurrentItem(Integer.parseInt(temps[1]));
		
		// 确定
		LinearLayout ok = (LinearLayout) view.findViewById(R.id.ctime_sure);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String h = hour_adapter.getValues().toString();
				String m = mine_adapter.getValues().toString();

				// A single-digit value is padded to two digits, so 7 becomes "07" and the field
				// gets a value such as "07:05".
				h = h.length() != 2 ? '0' + h : h;
				m = m.length() != 2 ? '0' + m : m;
				((EditText) tagView).setText(h + ":" + m);
				pw4T.dismiss();
			}
		});
		// 取消
		LinearLayout cencal = (LinearLayout) view.findViewById(R.id.ctime_cencal);
		cencal.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pw4T.dismiss();

			}
		});
		// 清空
		LinearLayout clear = (LinearLayout) view.findViewById(R.id.ctime_clear);
		clear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				((EditText) tagView).setText("");
				pw4T.dismiss();

			}
		});
		pw4T.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw4T.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the popup on older
		// Android versions.
		pw4T.setBackgroundDrawable(new BitmapDrawable());
		// The popup is anchored below the time row's divider line.
		pw4T.showAsDropDown(lineFTime, 0, 0);
	}
	
	/**
	 * Returns true when the content is non-empty and either one time is blank or the start is not
	 * after the end. Hours are compared first, then minutes. For example, 09:15 to 09:15 passes
	 * and 09:30 to 09:15 fails.
	 */
	private boolean checkVal(){
		boolean val = false;
		String stime = stimeEdt.getText().toString();
		String etime = etimeEdt.getText().toString();
		if(contextEdt.getText().toString().equals("")){
			UIHelper.showCustomTost(ctx, 3, "请填写日程内容！", 0);
		}else if(!stime.equals("")&&!etime.equals("")){
			String[] stimes = stime.split(":");
			String[] etimes = etime.split(":");
			if(Integer.parseInt(stimes[0])<Integer.parseInt(etimes[0])){
				val= true;
			}else if(Integer.parseInt(stimes[0])==Integer.parseInt(etimes[0])){
				if(Integer.parseInt(stimes[1])<=Integer.parseInt(etimes[1])){
					val= true;
				}else{
					UIHelper.showCustomTost(ctx, 3, "结束时间应大于开始时间！", 0);
				}
			}else{
				UIHelper.showCustomTost(ctx, 3, "结束时间应大于开始时间！", 0);
			}
		}else{
			val= true;
		}
		return val;		
	}
	
	private void doSave(){
				 
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("No", sc.getId());
				param.put("Course", mselDate);
				String sTime = stimeEdt.getText().toString();
				// Seconds are appended for the server, so "08:30" is sent as "08:30:00". An empty
				// time is sent as "".
				if(!sTime.equals("")){
					sTime +=":00";
				}
				String eTime = etimeEdt.getText().toString();
				if(!eTime.equals("")){
					eTime +=":00";
				}			
				// The parameter keys are sent exactly as written, including their suffix.
				param.put("CalendarStartTime**dontNeedUnCode", sTime);
				param.put("CalendarEndTime**dontNeedUnCode",  eTime);
				param.put("PlanText", contextEdt.getText().toString());
				String whour =  whourEdt.getText().toString();
				// A blank work hour is sent as "0".
				if(whour.equals("")){whour = "0";}
				param.put("WorkTime", whour);
				
				HttpTools ht = new HttpTools((InfoApplication)getApplication(), "EditWorkPlan", param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if(resutl.isIsSuccess()){
					//返回"0"表示修改失败
					String resultStr = resutl.getResultStr();
					// A successful call with an empty or null reply is reported as "0", which the
					// handler shows as a failure.
					if(resultStr!=null&&!resultStr.equals("")){
						msg.what = NET_RESULT_OK;
						msg.obj = resultStr;
					}else{
						msg.what = NET_RESULT_OK;
						msg.obj = "0";
					}					
				}else{
					msg.what = NET_RESULT_ERROR;
					msg.obj = resutl.getErrMsg().getExcType();
				}					
				mHandler.sendMessage(msg);
			}
		};		
		t.start();
		// The dialog is shown right after the thread starts and is closed by mHandler when the
		// result arrives.
		UIHelper.showCustomWaitDialog(this, "数据保存中", false, false);
	}

	/**
	 * Strips a leading zero from the work-hour text unless a "." follows it. For example, "05"
	 * becomes "5" and "0.5" stays. Editing the Editable fires afterTextChanged again, so "007"
	 * becomes "07" and then "7".
	 */
	TextWatcher MyTextWatcher = new TextWatcher() { 
        @Override 
        public void onTextChanged(CharSequence s, int start, int before, int count) {                 
        } 
        @Override 
        public void beforeTextChanged(CharSequence s, int start, int count, 
                int after) {                       
        } 
        @Override 
        public void afterTextChanged(Editable s) {   
            if(s.length()>1){
            	if(s.subSequence(0, 1).toString().equals("0")&& !s.subSequence(1, 2).toString().equals(".")){ 
                	s.delete(0, 1); 
            	}
            }            
        }
    };


}
