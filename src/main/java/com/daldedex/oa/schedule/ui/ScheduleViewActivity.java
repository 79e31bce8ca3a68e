/*
 * Shows one schedule entry read-only, taken either from a Schedule passed as the "entity" extra or
 * fetched by the "InfoNo" extra. When fetched, a worker thread calls GetCalendarByNo, copies the
 * returned rows into the shared sc field through fillDatas and posts a result code to mHandler.
 * mHandler then closes the wait dialog and either fills the fields from sc or shows an error
 * toast. The close button is the only click with an action.
 */
package com.daldedex.oa.schedule.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.schedule.entity.Schedule;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 功  能：点击日程转到这个界面进行日程的查看
 */
public class ScheduleViewActivity extends Activity implements View.OnClickListener{
	// 控件属性声明区域
	private RelativeLayout returnBtn = null;
	
	private EditText dataEdt = null;
	/**
	 * The start and end time fields also route clicks to onClick, where they reach the default
	 * branch and do nothing.
	 */
	private EditText stimeEdt = null;
	private EditText etimeEdt = null;
	private EditText contextEdt = null;
	
	private TextView titleTxt = null;
	
	/**
	 * Shared between threads: the worker fills it in fillDatas before posting the message, and the
	 * handler reads it afterwards on the UI thread.
	 */
	private Schedule sc = null;
	
	//网络请求结果
	private final byte NET_RESULT_GET = 3;				//网络请求成功，并且有返回数据
	/**
	 * Result codes that getDataByNet puts in Message.what; the handler has no case for any other
	 * value.
	 */
	private final byte NET_RESULT_GET_NULL = 4;			//网络请求成功，但是没有返回数据
	private final byte NET_RESULT_ERROR = -1;			//网络请求错误
	
	private Handler mHandler = null;
	
	/**
	 * 方法描述：这个界面中控件监听器函数
	 */
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.sc_edit_del_rel:			//退出按钮点击事件
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 方法描述：进入Activity调用的方法，做一些资源的初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.schedule_view);
		// Runs before the intent is read, so mHandler exists before getDataByNet can post to it.
		iniView();
		
		Intent intent = getIntent();
		sc = (Schedule) intent.getSerializableExtra("entity");
		
		String infoNo = intent.getStringExtra("InfoNo");
		
		// "InfoNo" takes precedence: when present, any passed entity is replaced by an empty
		// Schedule that the fetch fills; otherwise the "entity" extra must be present, because its
		// fields are read directly.
		if (infoNo != null) {
			sc = new Schedule();
			getDataByNet(infoNo);
		}else {
			dataEdt.setText(sc.getDt());
			stimeEdt.setText(sc.getStartTime());
			etimeEdt.setText(sc.getEndTime());
			contextEdt.setText(sc.getWorkDescr());
			titleTxt.setText(getResources().getString(R.string.schedule_body_view, sc.getPerformManNm()));
		}
	}
	
	/**
	 * 功能描述：初始化界面资源
	 */
	@SuppressLint("HandlerLeak")
	private void iniView(){
		returnBtn = (RelativeLayout) findViewById(R.id.sc_edit_del_rel);
		returnBtn.setOnClickListener(this);
		
		dataEdt = (EditText) findViewById(R.id.sc_edit_data_edt);
		stimeEdt = (EditText) findViewById(R.id.sc_edit_starttime_edt);
		stimeEdt.setOnClickListener(this);
		etimeEdt = (EditText) findViewById(R.id.sc_edit_endtime_edt);
		etimeEdt.setOnClickListener(this);
		contextEdt = (EditText) findViewById(R.id.sc_edit_context);
		
		titleTxt = (TextView) findViewById(R.id.sc_data_text);
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The dialog is closed first, for every message.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
					case NET_RESULT_GET:
						dataEdt.setText(sc.getDt());
						stimeEdt.setText(sc.getStartTime());
						etimeEdt.setText(sc.getEndTime());
						contextEdt.setText(sc.getWorkDescr());
						titleTxt.setText(getResources().getString(R.string.schedule_body_view, sc.getPerformManNm()));
						break;
					case NET_RESULT_ERROR:
						UIHelper.showConnetionErrorTost(ScheduleViewActivity.this, (ExceptionType) msg.obj);
						break;
					case NET_RESULT_GET_NULL:
						// A successful call that returned no DataSet leaves sc empty and only
						// shows a toast, so the fields stay blank.
						UIHelper.showCustomTost(ScheduleViewActivity.this, 3, "找不到该日程，请刷新数据", 0);
						break;
					default:
						break;
				}
			}
		};
	}
	
	private void getDataByNet(final String infoNo){
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("CID", infoNo);
				
				HttpTools ht = new HttpTools((InfoApplication) getApplication(), "GetCalendarByNo", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					DataSet ds = result.getResultDs();
					if (ds != null) {
						msg.what = NET_RESULT_GET;
						
						// Runs on the worker thread before the message is sent, so sc is complete
						// by the time the handler reads it.
						fillDatas(ds);
					}else {
						msg.what = NET_RESULT_GET_NULL;
					}
				}else {
					msg.what = NET_RESULT_ERROR;
					msg.obj = result.getErrMsg().getExcType();
				}
				
				mHandler.sendMessage(msg);
			}
		};
		
		t.start();
		UIHelper.showCustomWaitDialog(ScheduleViewActivity.this, "数据加载中...", false, false);
	}
	
	private void fillDatas(DataSet dataSet){
		dataSet.first();
		// Every row overwrites the same sc, so if several rows come back, the last one is shown;
		// an empty DataSet leaves sc blank but still reports success.
		while (!dataSet.eof()) {
			sc.setId(dataSet.getFieldValue("ID"));
			sc.setPerFormManNo(dataSet.getFieldValue("PerformManNo"));
			sc.setPerformManNm(dataSet.getFieldValue("PerformManNm"));
			sc.setDt(dataSet.getFieldValue("Dt"));
			sc.setStartTime(dataSet.getFieldValue("StartTime"));
			sc.setEndTime(dataSet.getFieldValue("EndTime"));
			sc.setWorkDescr(dataSet.getFieldValue("WorkDescr"));
			sc.setPublicState(dataSet.getFieldValue("PublishState"));
			sc.setFinishState(dataSet.getFieldValue("FinishState"));
			sc.setAuditState(dataSet.getFieldValue("AuditState"));
			
			dataSet.next();
		}
	}
	
	/**
	 * 功能描述：Activity被释放的时候调用的方法，在这里关闭等待对话框
	 */
	@Override
	protected void onDestroy() {
		// Closes a wait dialog that may still be open if the screen is left during a fetch.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
}
