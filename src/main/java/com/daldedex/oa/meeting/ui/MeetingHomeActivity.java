/*
 * Home screen of the meeting module: buttons open the meeting list in one of three modes or open
 * the add-meeting screen. A badge shows how many meetings the server returns for type 1. The count
 * is fetched on a background thread when the activity is created and again on every restart. A
 * Handler on the UI thread shows the badge for a non-zero count and hides it for "0" or on error.
 */
package com.daldedex.oa.meeting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class MeetingHomeActivity extends Activity {

	private InfoApplication ia;
	
	private RelativeLayout meetingNumRel;
	private TextView meetingNum;
	
	private Handler mHandler;

	/**
	 * The what code for a successful count; the failure path uses -1 instead.
	 */
	private final int GET_TOOPEN_MEETING_NUM = 1;
	
	private Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_home);
		ctx = this;
		ia = (InfoApplication) this.getApplication();
		iniView();
		getDataForNet();
	}
	
	/**
	 * The three list buttons differ only in the CurrType extra (1, 2 or 3) they pass to
	 * MeetingMainActivity. The View parameter matches the signature Android requires for handlers
	 * named in a layout's onClick attribute.
	 */
	public void showToStartMeeting(View v){
		 Intent intent = new Intent(this, MeetingMainActivity.class);
		 intent.putExtra("CurrType", 1);
		 startActivity(intent);
	}
	
	public void showHistoryMeeting(View v){
		 Intent intent = new Intent(this, MeetingMainActivity.class);
		 intent.putExtra("CurrType", 2);
		 startActivity(intent);
	}
	
	public void showMeetingSummary(View v){
		 Intent intent = new Intent(this, MeetingMainActivity.class);
		 intent.putExtra("CurrType", 3);
		 startActivity(intent);
	}
	
	public void exit(View v){
		this.finish();
	}
	
	public void addMeeting(View v){
		Intent intent = new Intent(this, MeetingAddActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 组件初始化
	 */
	private void iniView() {
		meetingNumRel = (RelativeLayout)findViewById(R.id.meeting_home_to_start_num);
		meetingNum = (TextView)findViewById(R.id.meeting_home_to_start_num_txt);
		//UI线程-实时获取Handler
        mHandler = new Handler(){
			public void handleMessage(Message msg) {
				int rMsg = msg.what;
				switch (rMsg) {
				case GET_TOOPEN_MEETING_NUM:
					String res = msg.obj.toString();
					// The count arrives as text, so zero is matched as "0". For example, 12 rows
					// give "12", which is shown in the badge.
					if(res.equals("0")){
						meetingNumRel.setVisibility(View.GONE);
					}else{
						meetingNumRel.setVisibility(View.VISIBLE);
						meetingNum.setText(res);
					}
					break;
				case -1:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					meetingNumRel.setVisibility(View.GONE);
					break;
				}
		    	// The wait dialog is cancelled after every message, whether it reports success or
		    	// an error.
		    	UIHelper.cancelCustomWaitDialog();
			}
		};
		
	}
	
	/**
	 * 查询（GetMeetingByType）未开会议的数量，type为1
	 */
	private void getDataForNet() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String,String> param = new HashMap<String,String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("MeetingType", "1");
				HttpTools ht = new HttpTools(ia,"GetMeetingByType",param);
				HttpTools.Result res = ht
						.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					if(dataSet.getRecordCount() > 99){
					
					}
					// The count is the number of rows returned, sent to the Handler as a String.
					msg.obj = dataSet.getRecordCount()+"";
					msg.what = GET_TOOPEN_MEETING_NUM;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);

			}
		};
		t.start();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetching again on restart updates the badge when the user comes back from another
		// screen.
		getDataForNet();
	}
}
