/*
 * A custom view that shows the list of speeches for one meeting topic, refreshes it by polling,
 * and lets the user post a speech or change the background colour. The host activity must call
 * setActivity once after construction. That call wires the inflated views, applies the saved
 * background and loads the list on a worker thread. Worker threads pass results to the main thread
 * through mHandler: what 1 is the first load, 2 is a poll refresh and -1 is an error. The first
 * successful load starts a poller that queries again every 30 seconds. The host must forward
 * onPause, onRestart and onActivityResult so polling stops and resumes and a chosen colour is
 * applied.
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
import com.daldedex.oa.meeting.ui.MeetingAddTopicSpeakActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingTopicView extends RelativeLayout implements View.OnClickListener{

	public MeetingTopicView(Context context) {
		super(context);
		mLayoutInflater = LayoutInflater.from(context);
		mView = mLayoutInflater.inflate(R.layout.meeting_topic_speak, this);
	}
	public MeetingTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutInflater = LayoutInflater.from(context);
		mView = mLayoutInflater.inflate(R.layout.meeting_topic_speak, this);
	}
	
	/**
	 * The order inside matters: iniView creates mHandler and sets ia, and the thread started by
	 * getDataForNet reads ia and posts to mHandler.
	 */
	public void setActivity(Activity act,Meeting mt,String meetingNo,boolean isHisMeeting){
		this.meetingNo = meetingNo;
		this.isHisMeeting = isHisMeeting;
		this.mt = mt;
		mActivity = act;
		iniView();
		iniBackground();
		getDataForNet();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.meeting_speak_return_btn:
			// Returning closes the host activity as a whole, not just this view.
			mActivity.finish();
			break;
		case R.id.meeting_speak_send_btn:
			Intent intent = new Intent(mActivity, MeetingAddTopicSpeakActivity.class);
			intent.putExtra("No", meetingNo);
			// If the current user already has a speech in the loaded list, its text is passed
			// along so the add screen opens prefilled.
			if(mySpeak != null) 
				intent.putExtra("Content", mySpeak.getSpeakContent());
			mActivity.startActivity(intent);
			break;
		case R.id.meeting_speak_more_btn:
			showMoreView(mainViewRel,footLin);
			break;
		case R.id.change_bg_btn:
			// pw is non-null here because this button lives inside the popup that showMoreView
			// creates.
			pw.dismiss();
			// The colour palette is read from ColorsUtil only once and cached in cols for later
			// opens.
			if(cols == null){
				ColorsUtil c = new ColorsUtil();
				cols = c.chatBgCols;
			}
			Intent intentBg = new Intent();
			intentBg.setClass(mActivity, SelectColorActivity.class);
			intentBg.putExtra("Colors", cols);
			// The picked colour comes back only if the host activity forwards its onActivityResult
			// to this view's method.
			mActivity.startActivityForResult(intentBg, TO_CHANGE_BG);
			break;
		}
		
	}
	/**
	 * 获取发言列表
	 */
	private void getDataForNet(){
		Thread t = new Thread(){
			public void run(){
				Message msg = new Message();
				// empcode must be set before analysisData runs, because analysisData compares each
				// speaker number against it to find mySpeak.
				empcode = ia.getUserCode();
				HttpTools.Result res = baseMethod();
				if(res.isIsSuccess()){
					DataSet ds = res.getResultDs();
					// When there are zero records, an empty list is used instead of parsing, so
					// the handler always receives a non-null list.
					if(ds.getRecordCount() != 0){
						list = analysisData(ds); //获取了发言的所有数据
					}else {
						list = new ArrayList<MeetingSpeak>();
					}
					
					msg.what = 1;
				}else {
					msg.what = -1;
					// The exception type travels in obj and is cast back in the handler's -1
					// branch to pick the error toast.
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The wait dialog is closed in handleMessage on either the success path (1) or the error
		// path (-1).
		UIHelper.showCustomWaitDialog(mActivity, "获取发言列表", false, false);
	}
	private Handler mHandler;
	private void iniView(){
		ia = (InfoApplication)mActivity.getApplication();
		mainViewRel = (RelativeLayout)mView.findViewById(R.id.meeting_speak_all_rel);
		footLin = (RelativeLayout)mView.findViewById(R.id.meeting_speak_foot);
		speakBtn = (RelativeLayout)mView.findViewById(R.id.meeting_speak_send_btn);
		speakBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout)mView.findViewById(R.id.meeting_speak_return_btn);
		returnBtn.setOnClickListener(this);
		moreBtn = (RelativeLayout)mView.findViewById(R.id.meeting_speak_more_btn);
		moreBtn.setOnClickListener(this);
		
		speakTemp = (RelativeLayout)mView.findViewById(R.id.meeting_speak_lv_empty);
		speakLv = (ListView)mView.findViewById(R.id.meeting_speak_lv);
		// list has not been loaded yet at this point. The loaded rows reach the adapter later
		// through setNewDatas in handleMessage.
		msAdapter = new MeetingSpeakAdapter(mActivity, list);
		speakLv.setAdapter(msAdapter);
		speakLv.setEmptyView(speakTemp);
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					UIHelper.cancelCustomWaitDialog();
					
					msAdapter.setNewDatas(list);
					// Selects the position equal to the adapter's data size, which moves the list
					// to its newest rows.
					speakLv.setSelection(msAdapter.getOldDatas().size());
					// Polling starts only after a successful first load. After an error (-1), no
					// poller runs until onRestart.
					startGetService();
					break;
				case 2:
					// more holds the full result of a fresh query for the meeting, not only the
					// rows added since the last query.
					msAdapter.setNewDatas(more);
					speakLv.setSelection(msAdapter.getOldDatas().size());
					break;
				case -1:
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showConnetionErrorTost(mActivity, (ExceptionType)msg.obj);
					break;
				default:
					break;
				}
			}
			
		};
	}
	/**
	 * 查询会议议题发言
	 */
	private HttpTools.Result baseMethod() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ia.getUserMarkNo());
		param.put("MeetingNo", meetingNo);
		HttpTools ht = new HttpTools(ia,"GetMeetingTopicSpeak",param);
		return ht.getResult(HttpTools.GetResultType.DataSet);
	}
	/**
	 * Polls are spaced 30000 ms apart, and the wait is slept in 1000 ms slices. With that spacing,
	 * a stop or a replacement is noticed within about one second.
	 */
	private final int nowWait = 30 * 1000;//毫秒
	private final int intervalTime = 1000;
	private boolean isExit = false;
	// 当前有效的轮询线程
	private volatile Thread pollThread;
	private void startGetService(){
		Thread t = new Thread(){
			public void run(){
				// Runs until onPause sets isExit or a newer poller replaces it; the flag is read
				// without synchronization, so the loop may notice the change late.
				while(!isExit && pollThread == this){
					// The wait counter restarts on each pass. Thirty sleeps of 1000 ms reach 30000
					// and end the wait.
					int aCurWaitTime = 0;
					Message msg = new Message();
					// Any exception, including an interrupt during sleep, is swallowed. It ends
					// the current pass, and the while condition then decides whether to query
					// again.
					try{					
						HttpTools.Result res = baseMethod();
						if(res.isIsSuccess()){
							DataSet ds = res.getResultDs();
							// When the result is empty, no message is sent and the shown list
							// stays as it was. A poller that has been replaced does not post its
							// data.
							if(ds.getRecordCount() != 0 && pollThread == this){
								more = analysisData(ds);
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						}	
						for(;!isExit && pollThread == this && aCurWaitTime < nowWait;aCurWaitTime += intervalTime){
							Thread.sleep(intervalTime);	
						}
					}catch(Exception e){
						
					}	
				}
			}
		};
		// The new thread is recorded before it starts, so its own first check sees itself, and any
		// older poller sees that it has been replaced.
		pollThread = t;
		t.start();
	}
	private List<MeetingSpeak> list;
	private List<MeetingSpeak> more;
	private MeetingSpeak mySpeak;
	/**
	 * Walks the DataSet from its first row to eof and builds one MeetingSpeak per row. If several
	 * rows belong to empcode (compared case-insensitively), the last of them becomes mySpeak.
	 */
	private List<MeetingSpeak> analysisData(DataSet ds){
		List<MeetingSpeak> temp = new ArrayList<MeetingSpeak>();
		ds.first();
		while(!ds.eof()){
			MeetingSpeak ms = new MeetingSpeak();
			ms.setSpeakContent(ds.getFieldValue("SpeakText"));
			ms.setSpeakerNm(ds.getFieldValue("SpeakManNm"));
			ms.setSpeakerNo(ds.getFieldValue("SpeakManNo"));
			ms.setSpeakTime(ds.getFieldValue("SpeakTime"));
			ms.setSpeakNo(ds.getFieldValue("SpeakNo"));
			if(ms.getSpeakerNo().equalsIgnoreCase(empcode)){
				mySpeak = ms;
			}
			temp.add(ms);
			ds.next();
		}
		return temp;
	}
	/**
	 * Each call starts another polling thread; the earlier one ends when it sees it was replaced.
	 */
	public void onRestart(){
		// isExit must be cleared first, or the new poller would see the flag from onPause and stop
		// at once.
		isExit = false;
		startGetService();//启动获取更新信息服务
	}
	/**
	 * Only raises the flag, so the running poller ends after its current query or within one sleep
	 * slice.
	 */
	public void onPause(){
		isExit = true;
	}
	private View mView;
	private LayoutInflater mLayoutInflater;
	private InfoApplication ia ;
	private Activity mActivity;
	private Context ctx ;
	private RelativeLayout mainViewRel,footLin,speakBtn,returnBtn,moreBtn,speakTemp;
	private PopupWindow pw;
	private Meeting mt;
	private ListView speakLv;
	private MeetingSpeakAdapter msAdapter;
	/**
	 * Request code that onActivityResult matches to recognise the colour picker's reply.
	 */
	private final int TO_CHANGE_BG = 1;
	/**
	 * 显示更多
	 */
	private void showMoreView(View anchor, View button) {
			View view = null;
			// The popup is built once and reused. Later calls take its existing content view and
			// re-attach the click listener.
			if (pw == null) {
				LayoutInflater inflater = (LayoutInflater) mActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.msg_change_background_pw,
						null);
				pw = new PopupWindow(view, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				view = pw.getContentView();
			}
			RelativeLayout ChangeBgLin = (RelativeLayout) view
					.findViewById(R.id.change_bg_btn);
			ChangeBgLin.setOnClickListener(this);
			pw.setFocusable(true);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			pw.setOutsideTouchable(true);
			// A background drawable is set so that outside touches and the back key can dismiss
			// the popup.
			pw.setBackgroundDrawable(new BitmapDrawable());
			int w = UIHelper.dip2px(mActivity, 10);
			// With LEFT|BOTTOM gravity, the popup sits 10 dp from the left, raised by the footer's
			// height so it appears just above the footer.
			pw.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, w,
					button.getHeight());
	}
	private void iniBackground(){
		SharedPreferences mySharedPreferences = mActivity
				.getSharedPreferences("daldedex", Activity.MODE_PRIVATE);
		int bgColor = mySharedPreferences.getInt(
				"oaMsgBackground",-0x80809
				);
		// Positive values are treated as resource ids and the rest as ARGB colours. For example,
		// opaque black is 0xFF000000, which is -16777216 as an int and so goes to
		// setBackgroundColor.
		if(bgColor > 0)
			mainViewRel.setBackgroundResource(bgColor);
		else
			mainViewRel.setBackgroundColor(bgColor);
	}
	/**
	 * Saves to the same preferences file and key that iniBackground reads, so the choice is
	 * applied again the next time this view is set up.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TO_CHANGE_BG && data != null && resultCode == Activity.RESULT_OK) {
			int color = data.getIntExtra("Color", Color.argb(0, 0, 0, 255));
			if(color > 0) 
				mainViewRel.setBackgroundResource(color);
			else
				mainViewRel.setBackgroundColor(color);
			String editorName = "oaMsgBackground";
			SharedPreferences mSharedPreferences = mActivity
					.getSharedPreferences("daldedex", Activity.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			// The raw value is stored either way. iniBackground applies it the same way as here.
			mEditor.putInt(editorName, color);
			mEditor.commit();
		} 
	}
	private int[] cols;
	private String meetingNo;
	private boolean isHisMeeting = false;
	private String empcode = "";
}
