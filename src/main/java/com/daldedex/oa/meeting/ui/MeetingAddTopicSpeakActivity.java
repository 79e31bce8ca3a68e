/*
 * Lets the user write a speech on a meeting topic and send it to the server. The meeting number
 * comes from the "No" extra, and an optional "Content" extra fills the text box in advance.
 * Pressing save runs an "AddMeetingTopicSpeak" request on a background thread, sending the text
 * under "SpeakText", while a wait dialog shows. The thread posts a code to a Handler on the main
 * thread. A reply of 1 shows success and finishes the activity, 0 shows a failure toast, and -1
 * shows a connection error for the ExceptionType passed along.
 */
package com.daldedex.oa.meeting.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 议题发言界面
 * 
 *
 */
public class MeetingAddTopicSpeakActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout returnBtn;
	private RelativeLayout submitBtn;
	private Handler mHandler;
	private InfoApplication ia;
	private EditText speakContent;
	private Context ctx;
	private String meetingNo;
    /**
     * Stays null when the launching Intent has no "Content" extra, and then the text box starts
     * empty.
     */
    private String content =null;
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.speak_add_return_rel:
			finish();
			break;
		case R.id.speak_add_save_rel:
			doSumintSpeak();
			break;
		default:
			break;
		}
	}

	/****
	 * 提交发言
	 */
	private void doSumintSpeak() {

		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("MeetingNo", meetingNo);
				// Unlike the plain speech screen, the text goes under "SpeakText".
				param.put("SpeakText", speakContent.getText().toString());
				HttpTools ht = new HttpTools(ia, "AddMeetingTopicSpeak", param);
				HttpTools.Result res = ht
						.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String resStr = res.getResultStr();
					// Throws if the reply is not a number; the handler handles the codes 1 and 0.
					msg.what = Integer.parseInt(resStr);
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};

		t.start();
		// Shown after the thread starts; the handler closes it once any result message arrives.
		UIHelper.showCustomWaitDialog(this, "数据加载中...", false, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_speak_add);
		ctx = this;
		meetingNo = getIntent().getStringExtra("No");
		content = getIntent().getStringExtra("Content");
		iniView();
	}

	private void iniView() {
		ia = (InfoApplication) this.getApplication();
		returnBtn = (RelativeLayout) findViewById(R.id.speak_add_return_rel);
		returnBtn.setOnClickListener(this);
		submitBtn = (RelativeLayout) findViewById(R.id.speak_add_save_rel);
		submitBtn.setOnClickListener(this);
		speakContent = (EditText) findViewById(R.id.speak_add_content_txt);
		// Fills the box only when a value was passed, so the user can edit it before saving.
		if(content != null){
			speakContent.setText(content);
		}
		// Built in onCreate on the main thread, so results from the worker thread are handled on
		// the UI thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case 1: {
					UIHelper.showCustomTost(
							MeetingAddTopicSpeakActivity.this, 1, "发言成功",
							Toast.LENGTH_SHORT);
					finish();
					break;
				}
				case 0: {
					UIHelper.showCustomTost(
							MeetingAddTopicSpeakActivity.this, 1, "发言失败",
							Toast.LENGTH_SHORT);
					break;
				}
				// A failed request; obj holds the ExceptionType set on the worker thread.
				case -1: {
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
				}
				}
			}
		};
	}

}
