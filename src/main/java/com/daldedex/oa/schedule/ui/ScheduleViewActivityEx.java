/*
 * Shows one work-plan entry (a daily schedule, weekly plan or monthly plan) and lets the user edit
 * it, add a summary, set or clear its finished state, publish it to or withdraw it from an
 * employee board, and delete it. The entry comes either as a serialized object in the Intent or,
 * when an info number is given, from a "GetWorkDetail" request. Every server call builds a
 * parameter map, runs HttpTools on a new worker thread and posts one Message to mHandler, which
 * updates the views on the main thread and closes the wait dialog. The shared Schedule in sc is
 * read by all requests and changed both by fillDatas on a worker thread and by the handler. Child
 * screens report back through onActivityResult, which turns their answers into further server
 * calls.
 */
package com.daldedex.oa.schedule.ui;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.DateTools;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.board.entity.Board;
import com.daldedex.oa.board.ui.ChooseWorkBoardActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.schedule.entity.Schedule;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日程安排查看界面
 */
public class ScheduleViewActivityEx extends BaseActivity implements OnClickListener{
	//其他用途操作常量，在onActivityResult使用
	private final int SET_FINISH_STATE = 99;	//设置完结状态操作
	/**
	 * Request codes for startActivityForResult; NET_EDIT_OK (1) also serves as the edit request
	 * code, so these must stay distinct from it.
	 */
	private final int SET_SUMUP = 98;	//添加总结操作
	private final int SET_PUBLISH = 97;	//发布到员工看板
	
	//网络请求返回消息
	private final byte NET_EDIT_OK = 1;	//编辑信息后操作
	/**
	 * Values of msg.what posted by the worker threads and switched on in mHandler; the byte
	 * constants widen to int in the switch, so -1 still matches.
	 */
	private final byte NET_RESULT_GET = 2;	//已获取数据操作
	private final byte NET_RESULT_GET_NULL = 3;	//没有获取到数据操作
	private final byte NET_SET_STATE_SUCCEED = 4;	//设置状态成功
	private final byte NET_SUMUP_SUCCEED = 5;	//添加总结成功
	private final byte NET_DEL_SUCCEED = 6;	//删除成功
	private final byte NET_PUB_STATE_GET = 7;	//是否发布状态获取成功
	private final byte NET_CANCEL_PUBLISH_SUCCEED = 8;	//取消发布成功
	private final byte NET_PUBLISH_SUCCEED = 9;	//发布成功
	private final byte NET_RESULT_ERROR = -1;	//网络异常
	
	/**
	 * 0 means daily schedule, 1 weekly plan, 2 monthly plan, as used by fillUIData; fillDatas
	 * overwrites it from the server's CourseType.
	 */
	private int mCalendarMode;	//日程安排类型
	/**
	 * dialogCancel is shared by the cancel-publish and cancel-finish confirmations; each one
	 * replaces the reference before showing.
	 */
	private Dialog dialogDelete,dialogCancel;
	private InfoApplication ia = null;
	private Context ctx = null;
	private Handler mHandler = null;
	private RelativeLayout returnBtn = null;	//返回按钮
	private RelativeLayout editBtn = null;	//编辑按钮
	private RelativeLayout moreBtn = null;	//更多按钮
	private ImageView publishImg = null;	//发布图标
	private RelativeLayout mainRel = null;
	private RelativeLayout buttomRel = null;
	private RelativeLayout timeRel = null;
	private RelativeLayout stateRel = null;
	private RelativeLayout sumupRel = null;
	private RelativeLayout whourRel = null;
	private TextView mtxtTitle = null;	//标题文本框
	private TextView contextEdt = null;	//内容文本框
	private TextView timeTxt = null;	//时间文本框
	private TextView stateTxt = null;	//状态文本框
	private TextView sumupEdt = null;	//总结文本框
	private TextView whourTxt = null;	//工时文本框
	/**
	 * Created on the first showSetView call and reused afterwards.
	 */
	private PopupWindow pw = null;
	/**
	 * Boards the entry may be published to; only read by doPublishToBoard, where null leads to the
	 * board chooser.
	 */
	private List<Board> boardList = null;
	
	//要显示的日程安排实例
	private Schedule sc = null;
	/**
	 * onCreate replaces this with the WeekNo extra, which may be null; fillUIData then computes it
	 * from the entry date.
	 */
	private String weekNo = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_view_rel);	
		
		this.ia = (InfoApplication) getApplication();
		ctx = this;
		// Views and mHandler must exist before fillUIData or any request, so this runs first.
		iniView();
		Intent intent = getIntent();
		sc = (Schedule) intent.getSerializableExtra("entity");
		String infoNo = intent.getStringExtra("InfoNo");
		mCalendarMode = intent.getIntExtra("CalendarMode",0);		
		weekNo = intent.getStringExtra("WeekNo");

		// With an info number the passed entity is dropped for a blank Schedule that fillDatas
		// fills on the worker thread; the screen is drawn only once NET_RESULT_GET arrives.
		if(infoNo != null){
			sc = new Schedule();
			getDataByNet(infoNo);
		}else{
			// Without an info number the Intent entity is shown at once, then its publish state is
			// fetched.
			fillUIData();
			getPublishState();
		}
		// Only needed later when publishing, so it is read after the initial load is started.
		boardList = (List<Board>) intent.getSerializableExtra("BoardList");
	}


	/**
	 * 初始化界面
	 */
	private void iniView(){
		mainRel = (RelativeLayout) findViewById(R.id.sc_view);
		buttomRel = (RelativeLayout) findViewById(R.id.sc_view_bottom);
		mtxtTitle = (TextView) findViewById(R.id.sc_data_text);
		returnBtn = (RelativeLayout) findViewById(R.id.sc_view_return_rel);
		returnBtn.setOnClickListener(this);
		editBtn = (RelativeLayout) findViewById(R.id.sc_view_edit_rel);
		editBtn.setOnClickListener(this);
		moreBtn = (RelativeLayout) findViewById(R.id.sc_view_more_rel);
		moreBtn.setOnClickListener(this);
		publishImg = (ImageView) findViewById(R.id.sc_view_publish);
		timeRel = (RelativeLayout) findViewById(R.id.sc_view_time_rel);
		timeTxt = (TextView) findViewById(R.id.sc_view_time_txt);
		contextEdt = (TextView) findViewById(R.id.sc_view_context);
		stateRel = (RelativeLayout) findViewById(R.id.sc_view_state_rel);
		stateTxt = (TextView) findViewById(R.id.sc_view_state_txt);
		sumupRel = (RelativeLayout) findViewById(R.id.sc_view_sumup_rel);
		sumupEdt = (TextView) findViewById(R.id.sc_view_sumup);
		whourRel = (RelativeLayout) findViewById(R.id.sc_view_whour_rel);
		whourTxt = (TextView) findViewById(R.id.sc_view_whour_txt);
		// Built on the main thread during onCreate, so handleMessage runs there and may touch
		// views and sc.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NET_RESULT_ERROR:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				case NET_RESULT_GET: //已获取数据
					fillUIData();
					getPublishState();
					break;
				case NET_RESULT_GET_NULL://没有找到该数据
					UIHelper.showCustomTost(ctx, 3, "找不到该数据，请刷新数据", Toast.LENGTH_SHORT);
					break;
				case NET_SET_STATE_SUCCEED://设置状态成功
					Map<String,String> res4s = (Map<String, String>) msg.obj;
					// "1" applies the change, "0" shows a failure toast, and any other reply
					// changes nothing but still closes the wait dialog.
					if(res4s.get("result").equals("1")){
						setResult(RESULT_OK);
						// The stored state is the one that was sent, echoed back through the
						// message map, not a value read from the server.
						sc.setFinishState(res4s.get("state"));
						String state = sc.getFinishState(); //完结状态
						// "-1" means not finished and hides the row; "2" reads 已完成, "1" 部分完成,
						// anything else such as "0" 未启动.
						if(!state.equals("-1")){
							stateRel.setVisibility(View.VISIBLE);
							if(state.equals("2"))
								stateTxt.setText("已完成");
							else if(state.equals("1"))
								stateTxt.setText("部分完成");
							else
								stateTxt.setText("未启动");
						}else
							stateRel.setVisibility(View.GONE);
					}else if(res4s.get("result").equals("0")){
						UIHelper.showCustomTost(ctx, 2, "设置失败", Toast.LENGTH_SHORT);
					}
					break;
				case NET_SUMUP_SUCCEED://添加总结成功
					Map<String,String> res4T = (Map<String, String>) msg.obj;
					if(res4T.get("result").equals("1")){
						setResult(RESULT_OK);
						// The summary saved locally is the text that was sent; an empty text (as
						// sent when finishing is cancelled) makes the row INVISIBLE, so it keeps
						// its space.
						sc.otherContext = res4T.get("text");
						String sumup = sc.otherContext;
						if(!sumup.equals("")){
							sumupRel.setVisibility(View.VISIBLE);
							sumupEdt.setText(sumup);
						}else
							sumupRel.setVisibility(View.INVISIBLE);							
					}else if(res4T.get("result").equals("0")){
						UIHelper.showCustomTost(ctx, 2, "设置失败", Toast.LENGTH_SHORT);
					}
					break;
				case NET_DEL_SUCCEED://删除成功							
					// A "1" reply closes this screen with RESULT_OK so the caller can refresh its
					// list.
					String res4d = msg.obj.toString();
					if(res4d.equals("1")){
						UIHelper.showCustomTost(ctx, 1, "删除成功", Toast.LENGTH_SHORT);	
						setResult(RESULT_OK);
						finish();
					}else if(res4d.equals("0")){
						UIHelper.showCustomTost(ctx, 2, "删除失败", Toast.LENGTH_SHORT);
					}
					break;
				case NET_PUB_STATE_GET://是否发布状态获取成功
					// Only "1" sets the published flag; other replies hide the icon and leave
					// sc.isPublished as it was.
					if(msg.obj.toString().equals("1")){
						sc.isPublished = true;
						publishImg.setVisibility(View.VISIBLE);
					}else{
						publishImg.setVisibility(View.GONE);
					}
					break;
				case NET_CANCEL_PUBLISH_SUCCEED://取消发布成功
					if(msg.obj.toString().equals("1")){
						UIHelper.showCustomTost(ctx, 1, "设置成功", Toast.LENGTH_SHORT);
						publishImg.setVisibility(View.GONE);
						sc.isPublished = false;
					}else{
						UIHelper.showCustomTost(ctx, 2, "设置失败", Toast.LENGTH_SHORT);
					}
					break;
				case NET_PUBLISH_SUCCEED://发布成功
					if(msg.obj.toString().equals("1")){
						UIHelper.showCustomTost(ctx, 1, "发布成功", Toast.LENGTH_SHORT);
						publishImg.setVisibility(View.VISIBLE);
						sc.isPublished = true;
					}else{
						UIHelper.showCustomTost(ctx, 2, "发布失败", Toast.LENGTH_SHORT);
					}
					break;
				default:
					break;
				}
				// Runs after every message, including unknown codes, so each request's wait dialog
				// is closed whatever the outcome.
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Handles the header buttons and two popup items; the finish and publish items get their
		// own listeners in showSetView.
		switch(v.getId()){
		case R.id.sc_view_return_rel://返回日程安排列表
			finish();
			break;
		case R.id.sc_view_edit_rel://编辑日程安排
			editPlan();
			break;
		case R.id.sc_view_more_rel://更多操作
			showSetView(mainRel, buttomRel);
			break;
		case R.id.sc_set_sumup://总结 pw View
			pw.dismiss();
			Intent intent = new Intent(ctx,ScheduleSetFinishActivity.class);
			// IfSetState false opens the finish screen for the summary only; its answer comes back
			// under SET_SUMUP.
			intent.putExtra("IfSetState", false);
			intent.putExtra("Sumup",sc.otherContext);
			startActivityForResult(intent, SET_SUMUP);
			break;
		case R.id.sc_set_delete://删除
			pw.dismiss();
			confirmDelete();
			break;
		}
	}

	/**
	 * 根据intent中的日程对象填充界面
	 */
	private void fillUIData(){
		//设置标题
		String titleTmp = "";
		// The date must be "yyyy-MM-dd"-shaped; fewer than two dashes makes parts[1] or parts[2]
		// throw. The parts keep leading zeros, so month "03" gives "03月".
		String[] parts = sc.getDt().split("-");
		String year = parts[0];
		String month = parts[1];
		String day = parts[2];
		// Modes outside 0 to 2 leave the title empty and the time row as the layout has it.
		switch(mCalendarMode){
		case  0:	//日程
			titleTmp = year + "年" + month + "月" + day + "日日程";
			break;
		case  1:	//周计划
			// Null only when the caller sent no WeekNo; if parsing fails, date stays null and is
			// still passed to DateTools.
			if(weekNo == null){
				Date date = null;
				try {
					date = StringUtils.getStrToDate(sc.getDt(), "yyyy-MM-dd");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				weekNo = DateTools.getWeekNoOfMonthByDate(date).get("WeekNo");
			}
			titleTmp = month + "月" + "第" + weekNo + "周" + "周计划";
			// Weekly and monthly plans have no start or end time, so the time row is hidden.
			timeRel.setVisibility(View.GONE);
			break;
		case  2:	//月计划
			titleTmp = month + "月计划";
			timeRel.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		mtxtTitle.setText(titleTmp);

		//格式化时间
		if(mCalendarMode == 0){
			String st = sc.getStartTime(); 
			String et = sc.getEndTime();
			String time;
			// If either end is empty or the text "null", the two are just joined, so a lone start
			// shows alone: "09:00" and "" give "09:00", while "09:00" and "10:00" give
			// "09:00～10:00".
			if((st.equals("") || st.equalsIgnoreCase("null")) || (et.equals("") || et.equalsIgnoreCase("null")))
				time = st + et;
			else
				time = st + "～" + et;
			if(time.equals("")){
				timeRel.setVisibility(View.GONE);
			}else{
				timeRel.setVisibility(View.VISIBLE);
				timeTxt.setText(time);
			}
		}
		contextEdt.setText(sc.getWorkDescr()); //内容
		String state = sc.getFinishState(); //完结状态
		// Same state mapping as NET_SET_STATE_SUCCEED, but for "-1" the row keeps the visibility
		// set by the layout.
		if(!state.equals("-1")){
			stateRel.setVisibility(View.VISIBLE);
			if(state.equals("2"))
				stateTxt.setText("已完成");
			else if(state.equals("1"))
				stateTxt.setText("部分完成");
			else
				stateTxt.setText("未启动");
		}
		String sumup = sc.otherContext; //总结
		// Relies on otherContext being non-null; fillDatas turns a missing or "null" summary into
		// "".
		if(!sumup.equals("")){
			sumupRel.setVisibility(View.VISIBLE);
			sumupEdt.setText(sumup);
		}
		String whour = sc.getWorkHour(); //工时
		// "0" hours hides the row; "3" is shown as " 3 个小时".
		if(!whour.equals("0")){
			whourRel.setVisibility(View.VISIBLE);
			whourTxt.setText(" " + whour + " 个小时");
		}else
			whourRel.setVisibility(View.GONE);
	}
	/**
	 * 通过网络请求获取安排信息
	 * @param infoNo
	 */
	private void getDataByNet(final String infoNo) {

		// Runs off the main thread because HttpTools performs a blocking request.
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("No", infoNo);
				HttpTools ht = new HttpTools(ia,
						"GetWorkDetail", param);
				Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					DataSet ds = result.getResultDs();
					if (ds != null) {
						msg.what = NET_RESULT_GET;
						// fillDatas fills sc on this worker thread before the message is posted,
						// so the handler sees complete data when it calls fillUIData.
						fillDatas(ds);
					}else
						msg.what = NET_RESULT_GET_NULL;
				} else {
					msg.what = NET_RESULT_ERROR;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// Shown after the thread starts; the handler closes it when the reply message is
		// processed.
		UIHelper.showCustomWaitDialog(ScheduleViewActivityEx.this,
				"数据加载中...", false, false);
	}


	/**
	 * 用dataSet填充对象设置
	 * @param dataSet
	 */
	private void fillDatas(DataSet dataSet) {
		// Every row is copied into the same sc, so with several rows the last one wins; an empty
		// DataSet leaves sc blank.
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
			// Turns a missing summary into "" so fillUIData's equals call cannot hit null.
			if(sc.otherContext == null || sc.otherContext.equalsIgnoreCase("null"))
				sc.otherContext = "";
			sc.setWorkHour(dataSet.getFieldValue("WorkTime"));
			sc.setFinishState(dataSet.getFieldValue("PlanState"));	//完结状态
			// CourseType must be an integer string, otherwise Integer.parseInt throws
			// NumberFormatException.
			mCalendarMode = Integer.parseInt(dataSet.getFieldValue("CourseType"));
			dataSet.next();
		}
	}

	/**
	 * 编辑信息
	 */
	private void editPlan() {
		// A RESULT_OK answer under request code NET_EDIT_OK makes onActivityResult reload the
		// entry from the server.
		Intent intent = new Intent(ctx,ScheduleEditActivityEx.class);
		intent.putExtra("CalendarMode", mCalendarMode);
		intent.putExtra("entity", sc);
		intent.putExtra("WeekNo",weekNo);
		startActivityForResult(intent, NET_EDIT_OK);
	}
	
	/**
	 * 显示设置view
	 * @param anchor	要依靠的view
	 * @param button	视图偏移量
	 */
	private void showSetView(View anchor, View button) {	
		View view;
		// The popup is inflated once; later calls reuse its content view, and the listeners and
		// labels below are rebound each time so they match the current state of sc.
		if (pw == null) {
		      LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		      view = mLayoutInflater.inflate(R.layout.schedule_view_pw, null);
		      pw = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		} else	view = pw.getContentView();

		/*		初始化 pw中的各个view	*/
		//1、总结
		RelativeLayout setSump = (RelativeLayout) view.findViewById(R.id.sc_set_sumup);
		setSump.setOnClickListener(this);
		//2、删除
		RelativeLayout setDelete = (RelativeLayout) view.findViewById(R.id.sc_set_delete);
		setDelete.setOnClickListener(this);
		//3、完结(取消完结)
		RelativeLayout setFinish = (RelativeLayout) view.findViewById(R.id.sc_set_finish);
		//4、发布
		RelativeLayout setPublish = (RelativeLayout) view.findViewById(R.id.sc_set_publish);
		
		// "-1" (not finished) offers 完结, which opens the finish screen with state and summary; any
		// other state offers 取消完结 via a confirmation.
		if(sc.getFinishState().equals("-1")){	//未完结，设置完结
			((TextView) setFinish.findViewById(R.id.set_txt)).setText("完结");
			setFinish.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					Intent intent = new Intent(ctx,ScheduleSetFinishActivity.class);
					intent.putExtra("IfSetState", true);
					intent.putExtra("State",sc.getFinishState());
					intent.putExtra("Sumup",sc.otherContext);
					startActivityForResult(intent, SET_FINISH_STATE);
				}
			});
		}else{	//已完结，取消完结
			((TextView) setFinish.findViewById(R.id.set_txt)).setText("取消完结");
			setFinish.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw.dismiss();
					confirmCancel();
				}
			});
		}
		
		// The label and action follow sc.isPublished, which the publish-state, publish and
		// cancel-publish replies keep up to date.
		if(sc.isPublished){	//已发布，取消发布
			((TextView) setPublish.findViewById(R.id.set_txt)).setText("取消发布");
			setPublish.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					pw.dismiss();
					confirmCancelPublish();
				}
			});
		}else{	//未发布，发布
			((TextView) setPublish.findViewById(R.id.set_txt)).setText("发布");
			setPublish.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					pw.dismiss();
					doPublishToBoard();
				}
			});
		}		

		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// A non-null background is what lets PopupWindow react to outside touches, so tapping
		// outside dismisses it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		int w = UIHelper.dip2px(this, 10.0F);
		// Placed at the bottom-left of the main layout, 10dp from the left edge and raised by the
		// bottom bar's height so it sits just above that bar.
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w, button.getHeight());
	}

	/**
	 * 确认是否取消发布
	 */
	private void confirmCancelPublish() {
		// The listeners read the dialogCancel field, which is assigned below before either button
		// can be clicked.
		View view =  getLayoutInflater().inflate(R.layout.base_dialog, null);
		((TextView) view.findViewById(R.id.base_alert_msg)).setText("是否取消发布？");				
		Button cancel = (Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCancel.dismiss();
			}
		});
		Button ok = (Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCancel.dismiss();
				cancelPublish();
			}
		});	
		dialogCancel = UIHelper.showCustomDialog(view, ctx, true);
		dialogCancel.show();				
	}

	/**
	 * 取消发布
	 */
	private void cancelPublish() {
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("EmpCalendarID", sc.getId());
				// Type "1" matches the value sent by doPublish and the BlFromType sent by
				// getPublishState.
				param.put("Type", "1");
				HttpTools ht = new HttpTools(ia,"CancelPublishToBoard", param);
				Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {					
					msg.what = NET_CANCEL_PUBLISH_SUCCEED;
					msg.obj = resutl.getResultStr();	
				} else {
					msg.what = NET_RESULT_ERROR;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ScheduleViewActivityEx.this, "设置中", false, false);
	}

	/**
	 * 确认是否取消完结
	 */
	private void confirmCancel() {
		View view =  getLayoutInflater().inflate(R.layout.base_dialog, null);
		((TextView) view.findViewById(R.id.base_alert_msg)).setText("是否取消完结？");				
		Button cancel = (Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCancel.dismiss();
			}
		});
		Button ok = (Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCancel.dismiss();
				// Cancelling finish sends two separate requests, state "-1" and an empty summary;
				// they run on their own threads, so their replies may arrive in either order.
				doSetFinishState("-1");
				doSumUp("");
			}
		});	
		dialogCancel = UIHelper.showCustomDialog(view, ctx, true);
		dialogCancel.show();				
	}

	/**
	 * 设置完结状态
	 * @param state
	 */
	private void doSetFinishState(final String state) {
		// The state is echoed into the message map because the reply string carries only the
		// outcome code.
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("No", sc.getId());
				param.put("State", state);
				HttpTools ht = new HttpTools(ia,"SetWorkPlanFinish", param);
				Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {		
					Map<String,String> map = new HashMap<String,String>();
					map.put("result", resutl.getResultStr());
					map.put("state", state);
					msg.what = NET_SET_STATE_SUCCEED;
					msg.obj = map;	
				} else {
					msg.what = NET_RESULT_ERROR;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ScheduleViewActivityEx.this, "", false, false);
	}

	/**
	 * 确认删除本日程
	 */
	private void confirmDelete() {
		View view =  getLayoutInflater().inflate(R.layout.base_dialog, null);
		((TextView) view.findViewById(R.id.base_alert_msg)).setText("是否确定删除？");				
		Button cancel = (Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDelete.dismiss();
			}
		});
		Button ok = (Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDelete.dismiss();
				doDelete();
			}
		});	
		dialogDelete = UIHelper.showCustomDialog(view, ctx, true);
		dialogDelete.show();		
	}

	/**
	 * 添加总结
	 * @param text
	 */
	private void doSumUp(final String text){
		// The text is echoed in the message so the handler can store and show exactly what was
		// sent.
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("No", sc.getId());
				param.put("SumupText", text);
				HttpTools ht = new HttpTools(ia,"AppendWorkSumup", param);
				Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {	
					msg.what = NET_SUMUP_SUCCEED;
					Map<String,String> map = new HashMap<String,String>();
					map.put("result", resutl.getResultStr());
					map.put("text", text);
					msg.obj = map;	
				} else {
					msg.what = NET_RESULT_ERROR;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ScheduleViewActivityEx.this, "", false, false);
	}

	/**
	 * 删除当前日程安排
	 */
	private void doDelete(){
		// A "1" reply makes the handler close this screen; any other reply leaves it open.
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("No", sc.getId());
				HttpTools ht = new HttpTools(ia,"DeleteWorkPlan", param);
				Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {	
					String str = resutl.getResultStr();
					msg.what = NET_DEL_SUCCEED;
					msg.obj = str;
				} else {
					msg.what = NET_RESULT_ERROR;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ScheduleViewActivityEx.this, "删除中", false, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the result code the finish screen uses for a confirmed answer; either extra may
		// be absent, and only those present are sent.
		if(requestCode==SET_FINISH_STATE && resultCode==100){
			String state = data.getStringExtra("State");	//返回的完结状态
			String sumup = data.getStringExtra("Sumup");		//返回的本期总结
			if(state != null)
				doSetFinishState(state);
			if(sumup != null)
				doSumUp(sumup);
		}else if(requestCode==SET_SUMUP && resultCode==100){
			String sumup = data.getStringExtra("Sumup");		//返回的本期总结
			// Adding a summary to an unfinished entry ("-1") also marks it done: state "2" is sent
			// alongside the summary.
			doSumUp(sumup);
			if(sc.getFinishState().equals("-1"))
				doSetFinishState("2");	//添加总结完结状态设为已完成
		}else if(resultCode==RESULT_OK && requestCode==NET_EDIT_OK){	//编辑成功后刷新数据
			setResult(RESULT_OK);
			// After a successful edit the entry is fetched again by its id, and RESULT_OK is
			// passed on to this screen's caller.
			getDataByNet(sc.getId());
		}else if(resultCode==RESULT_OK && requestCode==SET_PUBLISH){
			// BoardNo is the board picked in ChooseWorkBoardActivity, opened from
			// doPublishToBoard.
			String boardNo = data.getStringExtra("BoardNo");
			doPublish(boardNo);
		}
	}

	/**
	 * 执行获取安排对象的发布状态
	 */
	private void getPublishState(){
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				// Asks whether this entry, as source type "1", is already on a board; the reply
				// drives the publish icon and popup label.
				param.put("BlNo", sc.getId());
				param.put("BlFromType", "1");
				HttpTools ht = new HttpTools(ia,"GetIfBoardItemPublish", param);
				Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {	
					String str = resutl.getResultStr();	
					msg.what = NET_PUB_STATE_GET;
					msg.obj = str;	//1:已发布	其他：没发布
				} else {
					msg.what = NET_RESULT_ERROR;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ScheduleViewActivityEx.this, "数据加载中", false, false);
	}

	/**
	 * 执行发布
	 * @param boardNo	发布到看板编号
	 */
	private void doPublish(final String boardNo){
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("EmpCalendarID", sc.getId());
				param.put("Type", "1");
				param.put("LookBoardNo", boardNo);
				HttpTools ht = new HttpTools(ia,"PublishToBoard", param);
				Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {	
					String str = resutl.getResultStr();	
					msg.what = NET_PUBLISH_SUCCEED;
					msg.obj = str;	//1:成功	其他：失败
				} else {
					msg.what = NET_RESULT_ERROR;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ScheduleViewActivityEx.this, "发布中", false, false);
	}

	/**
	 * 发布到员工看板
	 */
	private void doPublishToBoard(){
		// No boards shows a toast, one board publishes straight to it, and two or more boards, or
		// a null list, open the board chooser, whose choice returns under SET_PUBLISH.
		if(boardList != null){
			if(boardList.size() == 0){	//未设置看板
				UIHelper.showCustomTost(ctx, 3, "尚未设置员工看板，无法发布。", Toast.LENGTH_SHORT);
			}else if(boardList.size() == 1){	//只有一个看板，只需发布
				doPublish(boardList.get(0).lookBoardNo);
			}else{	//有多个看板，则需要选择看板
				Intent intent = new Intent(ctx,ChooseWorkBoardActivity.class);
				intent.putExtra("BoardList",(Serializable)boardList);
				startActivityForResult(intent, SET_PUBLISH);
			}
		}else{
			Intent intent = new Intent(ctx,ChooseWorkBoardActivity.class);
			intent.putExtra("BoardList",(Serializable)boardList);
			startActivityForResult(intent, SET_PUBLISH);
		}
	}
}
