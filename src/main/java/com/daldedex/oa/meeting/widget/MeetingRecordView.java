/*
 * Shows a meeting's record text supplied by the caller. A return button finishes the host
 * activity, and a more button, hidden by default, opens a popup that leads to
 * MeetingDetailActivity for the meeting. Nothing is fetched, and all wiring happens in
 * setActivity, which must run before any click because onClick and the popup use the activity it
 * stores.
 */
package com.daldedex.oa.meeting.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.meeting.entity.Meeting;
import com.daldedex.oa.meeting.ui.MeetingDetailActivity;
import com.valbenor.oa.R;

public class MeetingRecordView extends RelativeLayout implements View.OnClickListener{
	private Activity mActivity;
	private PopupWindow pw;
	private RelativeLayout footLin;
	private RelativeLayout mainViewRel;
	private Meeting mt;
	
	private LayoutInflater mLayoutInflater;
	private View mView;
	
	public MeetingRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutInflater = LayoutInflater.from(context);
		mView = mLayoutInflater.inflate(R.layout.meeting_record_activity, this);
	}
	public MeetingRecordView(Context context) {
		super(context);
		mLayoutInflater = LayoutInflater.from(context);
		mView = mLayoutInflater.inflate(R.layout.meeting_record_activity, this);
	}
	
	/**
	 * Looks up the views in the already inflated layout and fills in the text. The more button
	 * gets a listener but is then hidden.
	 */
	public void setActivity(Activity act, Meeting mt,String content)
	{
		 mActivity=act;
		 this.mt=mt;
		 mainViewRel=(RelativeLayout)mView.findViewById(R.id.meeting_record_all_rel);
		 footLin=(RelativeLayout)mView.findViewById(R.id.meeting_record_foot);
		 TextView tvContent=(TextView)mView.findViewById(R.id.meeting_record_txt);
		 tvContent.setText(content);
		 
		 RelativeLayout cancel=(RelativeLayout)mView.findViewById(R.id.meeting_record_return_btn); 
		 cancel.setOnClickListener(this); 
		 
		 RelativeLayout more=(RelativeLayout)mView.findViewById(R.id.meeting_record_more_btn); 
		 more.setOnClickListener(this); 
		 more.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.meeting_record_return_btn:
				mActivity.finish();
				break;
			case R.id.meeting_record_more_btn:
				showMoreView(mainViewRel,footLin);
				break;
			// Only showMoreView attaches this listener, after pw is created, so pw is non-null
			// when this runs. The meeting travels as the "bean" extra.
			case R.id.change_bg_btn:
				pw.dismiss();
				Intent intent = new Intent(mActivity,MeetingDetailActivity.class);
				intent.putExtra("bean", mt);
				mActivity.startActivity(intent);
				break;
		}
	}
	
	/**
	 * Builds the popup once and reuses it, reattaching the listener on each show. It is placed 10
	 * dp from the left and raised by the footer's height from the bottom of the window.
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
		pw.setOutsideTouchable(true);
		// A non-null background together with outside-touchable lets a tap outside dismiss the
		// popup.
		pw.setBackgroundDrawable(new BitmapDrawable());
		int w=UIHelper.dip2px(mActivity, 10);
		pw.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, w, button.getHeight());
	}
}
