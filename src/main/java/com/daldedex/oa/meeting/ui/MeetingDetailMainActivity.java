/*
 * Shows one meeting's details in five switchable panels and refreshes that meeting from the server
 * when the screen opens. onCreate reads the Meeting passed as the "bean" extra and hands it to
 * every panel. It then starts a background thread that makes two requests and writes the fetched
 * fields into that same Meeting object. The thread reports back through a Handler on the UI
 * thread, which updates the record panel and the title and closes the wait dialog. The selected
 * tab number is kept in a field so that activity results reach the panel currently shown.
 */
package com.daldedex.oa.meeting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.meeting.entity.Meeting;
import com.daldedex.oa.meeting.widget.MeetingDetailContentView;
import com.daldedex.oa.meeting.widget.MeetingItemView;
import com.daldedex.oa.meeting.widget.MeetingRecordView;
import com.daldedex.oa.meeting.widget.MeetingSpeakView;
import com.daldedex.oa.meeting.widget.MeetingTopicView;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class MeetingDetailMainActivity extends Activity implements View.OnClickListener{
	
	private RadioGroup mrgMenuTab;
	private MeetingSpeakView mSpeekView;
	private MeetingTopicView mTopicView;
	private MeetingRecordView mRecordView;
	private MeetingItemView mItemView;
	private MeetingDetailContentView mContentView;
	/**
	 * The same object is shared with every panel and is written by the fetch thread; the Handler
	 * reads the fetched fields after that thread posts its message.
	 */
	private Meeting mt;
    private Handler mHandler;
    private TextView mtvTitle;
    
    private InfoApplication ia;
    /**
     * Number of the visible tab: 1 topic, 2 speak, 3 record, 4 item, 5 content. It starts at 1
     * because iniView makes the topic panel visible.
     */
    private int type = 1;
    int fragmentContentId = R.id.meeting_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_detail_main);
		ia = (InfoApplication) this.getApplication();
		// iniView must run first because it reads the Meeting from the intent and creates
		// mHandler, and the fetch thread uses both.
		iniView();	
		iniData();
	}
	
	/**
	 * 获取需要显示的数据，从从网络获取
	 */
	private void getViewShowData() {
		// The HTTP calls run on a worker thread because getResult returns its result
		// synchronously. Results go back as a Message because views may only be touched on the UI
		// thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String,String> param = new HashMap<String,String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("MeetingNo", mt.getMeetingNo());
				HttpTools ht = new HttpTools(ia,"IfUnOpenMeeting",param);
				HttpTools.Result res = ht
						.getResult(HttpTools.GetResultType.String);				
				// When either request fails, what is set to -1 and obj carries the error type. The
				// second request is made only if the first one succeeds.
				if (res.isIsSuccess()) {
					String mType = res.getResultStr();
					// The server's value is parsed into a local so the tab number is left alone;
					// a non-numeric reply throws NumberFormatException on this thread.
					int openType = Integer.parseInt(mType);
					param.clear();
					HttpTools ht1 = new HttpTools(ia,"GetMeetingByNo",param);
					param.put("UserMark", ia.getUserMarkNo());
					param.put("MeetingNo", mt.getMeetingNo());
					HttpTools.Result res2 = ht1
							.getResult(HttpTools.GetResultType.DataSet);
					if (res2.isIsSuccess()) {
						DataSet ds = res2.getResultDs();
						// An empty result is reported as 0 (not found).
						msg.what = ds.getRecordCount() != 0 ? 1 : 0;
						if(ds.getRecordCount()!=0){
							// Only the first row is read: ds.first() moves to it before its fields
							// are copied into mt, so any further rows are ignored.
							ds.first();
							mt.setMotif(ds.getFieldValue("Motif"));
							mt.setText(ds.getFieldValue("Text"));
							mt.setPlace(ds.getFieldValue("Place"));
							mt.setContactMan(ds.getFieldValue("ContactMan"));
							mt.setContactManNo(ds.getFieldValue("ContactManNo"));
							mt.setParticMan(ds.getFieldValue("ParticMan"));
							mt.setParticManNo(ds.getFieldValue("ParticManNo"));
							mt.setParticManType(ds.getFieldValue("ParticManType"));
							mt.setExamineMan(ds.getFieldValue("ExamineMan"));							
							mt.setSummary(ds.getFieldValue("Summary"));
						}
					} else {
						msg.what = -1;
						msg.obj = res2.getErrMsg().getExcType();
					}
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				// A message is sent on every branch, so the Handler always gets exactly one
				// message, and each of its cases closes the wait dialog shown just below.
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据获取中...", false, false);
	}

	private void iniData() {
		getViewShowData();
	}
	
	private void iniView() {
		mt = (Meeting) getIntent().getSerializableExtra("bean");
		mrgMenuTab = (RadioGroup)findViewById(R.id.meeting_tab_manu);
		mSpeekView = (MeetingSpeakView)findViewById(R.id.meeting_speak);
		mSpeekView.setActivity(this, mt,mt.getMeetingNo(),false);
		mTopicView = (MeetingTopicView)findViewById(R.id.meeting_topic);
		mTopicView.setActivity(this, mt, mt.getMeetingNo(),false);
		mTopicView.setVisibility(View.VISIBLE);
		mRecordView = (MeetingRecordView)findViewById(R.id.meeting_record);
		mRecordView.setActivity(this, mt,mt.getMeetingNo());
		mItemView = (MeetingItemView)findViewById(R.id.meeting_item);
		mItemView.setActivity(this, mt, mt.getMeetingNo(),false);
		mContentView = (MeetingDetailContentView)findViewById(R.id.meeting_content);
		mContentView.setActivity(this, mt);
		
		// Each tab shows exactly one panel and hides the other four, then stores its number in
		// type for onActivityResult. An id not listed leaves both the panels and type unchanged.
		mrgMenuTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_topic:
					mSpeekView.setVisibility(View.GONE);
					mTopicView.setVisibility(View.VISIBLE);
					mRecordView.setVisibility(View.GONE);
					mItemView.setVisibility(View.GONE);
					mContentView.setVisibility(View.GONE);
					type = 1;
					break;
				case R.id.rb_message:
					mSpeekView.setVisibility(View.VISIBLE);
					mTopicView.setVisibility(View.GONE);
					mRecordView.setVisibility(View.GONE);
					mItemView.setVisibility(View.GONE);
					mContentView.setVisibility(View.GONE);
					type = 2;
					break;
				case R.id.rb_record:
					mSpeekView.setVisibility(View.GONE);
					mTopicView.setVisibility(View.GONE);
					mRecordView.setVisibility(View.VISIBLE);
					mItemView.setVisibility(View.GONE);
					mContentView.setVisibility(View.GONE);
					type = 3;
					break;
				case R.id.rb_item:
					mSpeekView.setVisibility(View.GONE);
					mTopicView.setVisibility(View.GONE);
					mRecordView.setVisibility(View.GONE);
					mItemView.setVisibility(View.VISIBLE);
					mContentView.setVisibility(View.GONE);
					type = 4;
					break;
				case R.id.rb_context:
					mSpeekView.setVisibility(View.GONE);
					mTopicView.setVisibility(View.GONE);
					mRecordView.setVisibility(View.GONE);
					mItemView.setVisibility(View.GONE);
					mContentView.setVisibility(View.VISIBLE);		
					type = 5;
					break;
				}
			}
		});
		
		mtvTitle = (TextView)findViewById(R.id.meeting_detail_title);
		//UI线程-实时获取Handler
        mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The record panel is reset with the fetched summary.
					mRecordView.setActivity(MeetingDetailMainActivity.this, mt, mt.getSummary());
					String mName = mt.getMotift().toString();
					// The title keeps its layout text when the motif is empty or is the literal
					// string "null" in any letter case.
					if((!mName.equals("")) && (!mName.equalsIgnoreCase("null"))){
						mtvTitle.setText(mName);
					}
					UIHelper.cancelCustomWaitDialog();	
					break;
				case 0:
					UIHelper.cancelCustomWaitDialog();	
					// Only the not-found case sets RESULT_OK. It also puts a placeholder summary
					// in the record panel and shows a toast.
					setResult(RESULT_OK);
					mRecordView.setActivity(MeetingDetailMainActivity.this, mt, "暂无纪要");
					UIHelper.showCustomTost(MeetingDetailMainActivity.this,3, "找不到该会议记录，请刷新数据", 0);
					break;
				case -1:
					UIHelper.cancelCustomWaitDialog();	
					UIHelper.showConnetionErrorTost(MeetingDetailMainActivity.this, (ExceptionType) msg.obj);
					mRecordView.setActivity(MeetingDetailMainActivity.this, mt, "暂无纪要");
					break;
				}
			}
		};
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the speak, topic and content panels receive activity results. When the record or
		// item tab is shown (type 3 or 4), the result goes to no panel.
		if(type == 2)
			mSpeekView.onActivityResult(requestCode, resultCode, data);
		if(type == 1)
			mTopicView.onActivityResult(requestCode, resultCode, data);
		if(type == 5)
			mContentView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only the speak and topic panels are told about pause here and about restart below.
		mSpeekView.onPause();
		mTopicView.onPause();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		mSpeekView.onRestart();
		mTopicView.onRestart();
	}

}
