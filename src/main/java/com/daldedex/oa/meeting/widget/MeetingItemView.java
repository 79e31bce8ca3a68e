/*
 * Shows the task list of one meeting. setActivity stores the meeting details, wires the layout's
 * buttons and list, then fetches the list on a worker thread. The worker calls the GetMeetingTask
 * service through HttpTools and turns each returned row into a MeetingItem. It stores the result
 * in the shared list field and posts a message. The Handler created in iniView then closes the
 * wait dialog and hands the list to the adapter, or shows an error toast. setActivity must run
 * before any click, since the click handlers and the popup use the activity it stores.
 */
package com.daldedex.oa.meeting.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.meeting.adapter.MeetingItemAdapter;
import com.daldedex.oa.meeting.entity.Meeting;
import com.daldedex.oa.meeting.entity.MeetingItem;
import com.daldedex.oa.meeting.ui.MeetingDetailActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingItemView extends RelativeLayout implements View.OnClickListener{
	private RelativeLayout returnBtn;
	private RelativeLayout moreBtn;
	private RelativeLayout speakTemp;
	private ListView speakLv;
	private MeetingItemAdapter msAdapter;
	/**
	 * Written by the worker thread in getDataForNet and read by the Handler on message 1. It stays
	 * null until the first successful fetch, so the adapter is built while it is still null.
	 */
	private List<MeetingItem> list;
	private Context ctx;
	private Activity mActivity;
	private PopupWindow pw;
	private RelativeLayout footLin;
	private RelativeLayout mainViewRel;
	private InfoApplication ia;
	private Meeting mt;
	private String meetingNo;
	private boolean isHisMeeting=false;
	private Handler mHandler;
	public final int TO_CHANGE_BG=1;
	
	private LayoutInflater mLayoutInflater;
	private View mView;
	public MeetingItemView(Context context) {
		super(context);
		mLayoutInflater = LayoutInflater.from(context);
		mView = mLayoutInflater.inflate(R.layout.meeting_item, this);
	}
	public MeetingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutInflater = LayoutInflater.from(context);
		mView = mLayoutInflater.inflate(R.layout.meeting_item, this);
	}
	
	/**
	 * Order matters: iniView creates ia, the adapter and mHandler, and getDataForNet's worker
	 * thread uses all three, so the fetch starts only after them.
	 */
	public void setActivity(Activity act, Meeting meeting,String meetingNo,boolean isHisMeeting)
	{
		 this.meetingNo=meetingNo;
		 this.isHisMeeting=isHisMeeting;
		 this.mt=meeting;
		 this.mActivity=act;
		 iniView();
	     getDataForNet();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.meeting_item_return_btn:
				mActivity.finish();
				break;
			case R.id.meeting_item_more_btn:
				showMoreView(mainViewRel,footLin);
				break;
			// This listener is attached only inside showMoreView, after pw is assigned, so pw is
			// non-null here. It opens MeetingDetailActivity with the meeting passed as the "bean"
			// extra.
			case R.id.change_bg_btn:
				pw.dismiss();
				Intent intent = new Intent(mActivity,MeetingDetailActivity.class);
				intent.putExtra("bean", mt);
				mActivity.startActivity(intent);
				break;
		}
	}
	
    /**
     * Runs the request off the UI thread and reports back through mHandler. It sends what=1 after
     * list has been replaced, using an empty list rather than null when the DataSet has zero
     * records. On failure it sends what=-1 with the ExceptionType in obj.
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
							list = new ArrayList<MeetingItem>();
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
		// Shown on the calling thread right after the worker starts. Both handler branches cancel
		// it, so either outcome closes the dialog.
		UIHelper.showCustomWaitDialog(mActivity, "获取发言列表", false, false);
	}
	
	private void iniView()
	{   
		ia = ((InfoApplication)mActivity.getApplication());
		mainViewRel=(RelativeLayout)mView.findViewById(R.id.meeting_item_all_rel);
		footLin=(RelativeLayout)mView.findViewById(R.id.meeting_item_foot);
		returnBtn = (RelativeLayout)mView.findViewById(R.id.meeting_item_return_btn);
		returnBtn.setOnClickListener(this);
		
		moreBtn=(RelativeLayout)mView.findViewById(R.id.meeting_item_more_btn);
		moreBtn.setOnClickListener(this);
		moreBtn.setVisibility(View.GONE);
		
		speakTemp = (RelativeLayout)mView.findViewById(R.id.meeting_item_lv_empty);
		speakLv = (ListView)mView.findViewById(R.id.meeting_item_lv);
		
		msAdapter=new MeetingItemAdapter(mActivity, list);
		speakLv.setAdapter(msAdapter);
		// The ListView shows this placeholder layout while the adapter reports no rows.
		speakLv.setEmptyView(speakTemp);
		
	    // Created with the no-argument constructor, so it binds to the looper of the thread that
	    // calls setActivity, and handleMessage runs on that thread. Message codes other than -1
	    // and 1 are ignored.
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
						break;
					default:
						break;
				}
			}
	   };
	}
	
	/**
	 * Builds the request from the user's mark number, taken from the application object, and the
	 * meeting number stored by setActivity. It sends them to GetMeetingTask and asks for the reply
	 * parsed as a DataSet.
	 */
	private HttpTools.Result baseMethod()
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark",ia.getUserMarkNo());
		param.put("MeetingNo",meetingNo);
		HttpTools ht=new HttpTools(ia,"GetMeetingTask",param);
		return ht.getResult(HttpTools.GetResultType.DataSet);
	}
	
	
	/**
	 * Rewinds the cursor with first() and reads rows until eof(). Each row's TaskNo, TaskName,
	 * TaskText, StartDt and EndDt are copied into one MeetingItem, in DataSet order; for example,
	 * a 3-record set yields a list of 3.
	 */
	private List<MeetingItem> analysisData(DataSet ds)
	{
		List<MeetingItem> temp=new ArrayList<MeetingItem>();
		ds.first();
		while(!ds.eof())
		{
			MeetingItem ms=new MeetingItem();
			ms.taskNo=ds.getFieldValue("TaskNo");
			ms.taskName=ds.getFieldValue("TaskName");
			ms.taskText=ds.getFieldValue("TaskText");
			ms.startDt=ds.getFieldValue("StartDt");
			ms.endDt=ds.getFieldValue("EndDt");
			temp.add(ms);
			ds.next();
		}
		return temp;
	}
	
	/**
	 * Inflates the popup only on first use and reuses its content view afterwards, reattaching the
	 * click listener on each show. It is placed at the bottom-left of the window, 10 dp in from
	 * the left and raised by the footer's height; for example, a 48 px footer lifts it 48 px above
	 * the bottom edge.
	 */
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
		TextView lablName=(TextView)view.findViewById(R.id.lable_name);
		lablName.setText("会议内容");
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// Being focusable and outside-touchable with a non-null background lets a tap outside the
		// popup dismiss it.
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		int w=UIHelper.dip2px(mActivity, 10);
		pw.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, w, button.getHeight());
	}
}
