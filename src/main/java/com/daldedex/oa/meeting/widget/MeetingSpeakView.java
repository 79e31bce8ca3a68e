/*
 * Shows a meeting's speech list and keeps it updated by polling. setActivity runs iniView,
 * restores the saved background, then fetches the first page on a worker thread. When the Handler
 * gets message 1, it fills the adapter and starts a polling thread that queries GetMeetingSpeak
 * about every 30 seconds, posting message 2 whenever rows come back so they are added to the list.
 * onPause and onRestart stop and restart polling through isExit and the pollThread field. A popup
 * lets the user pick a background, which onActivityResult applies and stores in shared
 * preferences.
 */
package com.daldedex.oa.meeting.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.ColorsUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SelectColorActivity;
import com.daldedex.oa.meeting.adapter.MeetingSpeakAdapter;
import com.daldedex.oa.meeting.entity.Meeting;
import com.daldedex.oa.meeting.entity.MeetingSpeak;
import com.daldedex.oa.meeting.ui.MeetingAddSpeakActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingSpeakView extends RelativeLayout implements View.OnClickListener{
	private RelativeLayout returnBtn;
	private RelativeLayout moreBtn;
	private RelativeLayout speakBtn;
	private RelativeLayout speakTemp;
	private ListView speakLv;
	private MeetingSpeakAdapter msAdapter;
	private List<MeetingSpeak> list;
	/**
	 * Holds the latest rows from the polling thread, which the Handler reads on message 2. Each
	 * poll that returns rows overwrites it.
	 */
	private List<MeetingSpeak> more;
	private Context ctx;
	private Activity mActivity;
	private PopupWindow pw;
	private RelativeLayout footLin;
	private RelativeLayout mainViewRel;
	private InfoApplication ia;
	/**
	 * Set by onPause and cleared by onRestart. The polling loop reads it once per cycle and once
	 * per second while waiting.
	 */
	private boolean isExit=false;
	// 当前有效的轮询线程
	private volatile Thread pollThread;
	/**
	 * Sets the poll period: the wait loop sleeps in 1000 ms steps until 30000 ms have passed, so
	 * up to 30 steps, and a stop is noticed within one step.
	 */
	private final int nowWait=30000;
	private final int intervalTime=1000;
	private boolean isHisMeeting=false;
	/**
	 * Colour list passed to SelectColorActivity. It is filled from ColorsUtil on first use and
	 * kept for later picks.
	 */
	private int[] cols;
	public final int TO_CHANGE_BG=1;
	private Handler mHandler;
	private String meetingNo;
	private Meeting mt;
	
	private LayoutInflater mLayoutInflater;
	private View mView;
	public MeetingSpeakView(Context context) {
		super(context);
		mLayoutInflater = LayoutInflater.from(context);
		mView = mLayoutInflater.inflate(R.layout.meeting_speak, this);
	}
	public MeetingSpeakView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutInflater = LayoutInflater.from(context);
		mView = mLayoutInflater.inflate(R.layout.meeting_speak, this);
	}
	
	/**
	 * iniView must come first because it creates ia, the adapter, mHandler and mainViewRel, which
	 * iniBackground and the fetch thread use. When isHisMeeting is true, the send button is
	 * hidden.
	 */
	public void setActivity(Activity act, Meeting mt,String meetingNo,boolean isHisMeeting)
	{
		 this.meetingNo=meetingNo;
		 this.isHisMeeting=isHisMeeting;
		 this.mt=mt;
		 this.mActivity=act;
		 iniView();
		 iniBackground();
		 getDataForNet();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.meeting_speak_return_btn:
				mActivity.finish();
				break;
			// Opens MeetingAddSpeakActivity with the meeting number as the "No" extra.
			case R.id.meeting_speak_send_btn:
				Intent intent = new Intent(mActivity,MeetingAddSpeakActivity.class);
				intent.putExtra("No", meetingNo);
				mActivity.startActivity(intent);
				break;
			case R.id.meeting_speak_more_btn:
				showMoreView(mainViewRel,footLin);
				break;
			// Reached only from the popup, so pw exists here. The picker's result returns with
			// request code TO_CHANGE_BG, and this view sees it only if the host activity calls its
			// onActivityResult.
			case R.id.change_bg_btn:
				pw.dismiss();
				if(cols==null){
					ColorsUtil c = new ColorsUtil();
					cols = c.chatBgCols;
				}
				Intent intentBg = new Intent();
				intentBg.setClass(mActivity, SelectColorActivity.class);
				intentBg.putExtra("Colors", cols);
				mActivity.startActivityForResult(intentBg, TO_CHANGE_BG);
				break;
		}
	}
	
    /**
     * Fetches the first page on a worker thread. It sends what=1 after list is replaced, using an
     * empty list when there are no records, and what=-1 with the ExceptionType in obj on failure.
     */
    private void getDataForNet()
	{
		Thread t = new Thread()
		{
				public void run()
				{
		    		Message msg=new Message();
					HttpTools.Result res = baseMethod();
					if (res.isIsSuccess())
					{
						DataSet ds = res.getResultDs();
						if (ds.getRecordCount() != 0 )
						{
							list = analysisData(ds);
						}else{
							list = new ArrayList<MeetingSpeak>();
						}	
					    msg.what=1;
					}else{
			    		msg.what=-1;
			    		msg.obj=res.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
				}
		};
		t.start();
		UIHelper.showCustomWaitDialog(mActivity, "获取发言列表", false, false);
	}
	
	private void iniView()
	{   
		ia = ((InfoApplication)mActivity.getApplication());
		mainViewRel=(RelativeLayout)mView.findViewById(R.id.meeting_speak_all_rel);
		footLin=(RelativeLayout)mView.findViewById(R.id.meeting_speak_foot);
		speakBtn = (RelativeLayout)mView.findViewById(R.id.meeting_speak_send_btn);
		if(isHisMeeting)
			speakBtn.setVisibility(View.GONE);
		speakBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout)mView.findViewById(R.id.meeting_speak_return_btn);
		returnBtn.setOnClickListener(this);
		
		moreBtn=(RelativeLayout)mView.findViewById(R.id.meeting_speak_more_btn);
		moreBtn.setOnClickListener(this);
		
		speakTemp = (RelativeLayout)mView.findViewById(R.id.meeting_speak_lv_empty);
		speakLv = (ListView)mView.findViewById(R.id.meeting_speak_lv);
		
		msAdapter=new MeetingSpeakAdapter(mActivity, list);
		speakLv.setAdapter(msAdapter);
		speakLv.setEmptyView(speakTemp);
		
	    mHandler = new Handler()
		{
	    	public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case -1:
						UIHelper.cancelCustomWaitDialog();
						UIHelper.showConnetionErrorTost(mActivity, (ExceptionType)msg.obj);
						break;
					case 1:
						UIHelper.cancelCustomWaitDialog();
		                msAdapter.setNewDatas(list);
		                // Polling starts only after a successful first load, so the adapter
		                // already holds that page when baseMethod reads getTopNo. A failed first
		                // load does not start polling; only onRestart does.
		                startGetService();
						break;
					case 2:
						// Rows from a poll go to setNewItems, and the list then scrolls to the
						// index equal to getOldDatas().size().
						msAdapter.setNewItems(more);
						speakLv.setSelection(msAdapter.getOldDatas().size());
						break;
					default:
						break;
				}
			}
	   };
	}
	
	/**
	 * Called from both the first-fetch thread and the polling thread. SpeakNo comes from the
	 * adapter's getTopNo(), so each request reflects what the adapter holds at that moment.
	 */
	private HttpTools.Result baseMethod()
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark",ia.getUserMarkNo());
		param.put("MeetingNo",meetingNo);
		param.put("SpeakNo",msAdapter.getTopNo());
		HttpTools ht=new HttpTools(ia,"GetMeetingSpeak",param);
		return ht.getResult(HttpTools.GetResultType.DataSet);
	}
	
	/**
	 * Each call creates a thread and makes it current through pollThread. A thread that no longer
	 * matches pollThread stops waiting and leaves its loop at the next check, so calling onRestart
	 * replaces the running loop rather than stacking another.
	 */
	private void startGetService(){
		Thread t=new Thread(){
			public void run(){
				// isExit is checked per cycle; onPause sets it and onRestart clears it and starts
				// a fresh thread, which replaces this one.
				while(!isExit&&pollThread==this){
		    		Message msg=new Message();
					int aCurWaitTime=0;
					try
					{
						HttpTools.Result res = baseMethod();
						if (res.isIsSuccess())
						{
							DataSet ds = res.getResultDs();
							// Empty results post nothing. Posting is also skipped when this thread
							// has been replaced since the request began.
							if (ds.getRecordCount() != 0 &&pollThread==this)
							{
								more = analysisData(ds);
							    msg.what=2;
								mHandler.sendMessage(msg);
							}	
						}
						// wait before the next poll, also after a failed request
						while((!isExit)&&pollThread==this&&aCurWaitTime<nowWait){
							Thread.sleep(intervalTime);
							aCurWaitTime+=intervalTime;
						}
					}catch(Exception e){}
				}
			}
		};
		pollThread=t;
		t.start();
	}
	
	/**
	 * Walks the DataSet from first() to eof(), making one MeetingSpeak per row with content,
	 * speaker name and number, time and speak number.
	 */
	private List<MeetingSpeak> analysisData(DataSet ds)
	{
		List<MeetingSpeak> temp=new ArrayList<MeetingSpeak>();
		ds.first();
		while(!ds.eof())
		{
			MeetingSpeak ms=new MeetingSpeak();
			ms.setSpeakContent(ds.getFieldValue("SpeakContent"));
			ms.setSpeakerNm(ds.getFieldValue("SpeakerNm"));
			ms.setSpeakerNo(ds.getFieldValue("SpeakerNo"));
			ms.setSpeakTime(ds.getFieldValue("SpeakTime"));
			ms.setSpeakNo(ds.getFieldValue("SpeakNo"));
			temp.add(ms);
			ds.next();
		}
		return temp;
	}
	
	/**
	 * Starts a new polling thread each call; the previous one ends when it sees it was replaced.
	 */
	public void onRestart(){
		isExit=false;
		startGetService();
	}
	
	/**
	 * Only flags the loop; the thread ends after its current request or within one sleep step.
	 */
	public void onPause(){
		isExit=true;
	}
	
	private void showMoreView(View anchor, View button) {
		View view;
		if (pw == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mLayoutInflater.inflate(R.layout.msg_change_background_pw, null);
			pw = new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}else{
			view = pw.getContentView();
		}
		RelativeLayout ChangeBgLin=(RelativeLayout)view.findViewById(R.id.change_bg_btn);
		ChangeBgLin.setOnClickListener(this);
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		int w=UIHelper.dip2px(mActivity, 10);
		pw.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, w, button.getHeight());
	}
	/**
	 * Restores the saved background colour or resource; -526345 is the default when none was saved.
	 */
	private void iniBackground() {
		SharedPreferences mSharedPreferences = mActivity.getSharedPreferences("daldedex",Context.MODE_PRIVATE);
		int bgColor = mSharedPreferences.getInt("oaMsgBackground",-526345);
		// Positive values are used as a drawable resource id and the rest as an ARGB colour.
		// Opaque colours have alpha 0xFF in the top byte, so they are negative ints.
		if(bgColor>0){
			mainViewRel.setBackgroundResource(bgColor);
		}else {
			mainViewRel.setBackgroundColor(bgColor);
		}
	}
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// Accepts only TO_CHANGE_BG results that carry data and RESULT_OK. The value is applied by
		// the same positive-means-resource rule as iniBackground and saved under oaMsgBackground,
		// so the next iniBackground restores it.
		if (requestCode == TO_CHANGE_BG && data != null && resultCode==Activity.RESULT_OK) {
			int color = data.getIntExtra("Color", Color.argb(0, 0,
					0, 255));
			if(color>0){
				mainViewRel.setBackgroundResource(color);
			}else {
				mainViewRel.setBackgroundColor(color);
			}
			String editorName = "oaMsgBackground";
			SharedPreferences mSharedPreferences = mActivity.getSharedPreferences("daldedex",Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putInt(editorName, color);
			// commit writes the preference synchronously on the calling thread.
			mEditor.commit();
		}
	}
}
