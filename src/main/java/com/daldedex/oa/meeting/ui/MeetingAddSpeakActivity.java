/*
 * Lets the user write a speech for one meeting and send it to the server. The meeting number comes
 * from the launching Intent's "No" extra. Pressing save runs an "AddMeetingSpeak" request on a
 * background thread while a wait dialog shows. The thread posts the result to a Handler built in
 * iniView, which closes the dialog and reacts to the code. A reply of 1 shows success and closes
 * the screen, 0 shows a failure toast, and a failed request shows a connection error.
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
 * 发言界面
 * 
 *
 */
public class MeetingAddSpeakActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout returnBtn;
	private RelativeLayout submitBtn;
	private Handler mHandler;
	private InfoApplication ia;
	private EditText speakContent;
	private Context ctx;
	/**
	 * Taken from the "No" extra in onCreate and sent as "MeetingNo".
	 */
	private String meetingNo;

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

		// The request runs off the main thread. The text is read from the EditText when the thread
		// runs, not when save is pressed.
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("MeetingNo", meetingNo);
				param.put("SpeakContent", speakContent.getText().toString());
				HttpTools ht = new HttpTools(ia, "AddMeetingSpeak", param);
				HttpTools.Result res = ht
						.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String resStr = res.getResultStr();
					// The reply text must be a number. "1" and "0" are handled in handleMessage,
					// and any other number only closes the dialog.
					msg.what = Integer.parseInt(resStr);
				} else {
					msg.what = -1;
					// For -1, obj carries the ExceptionType that the handler casts back.
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};

		t.start();
		// The dialog is closed in handleMessage, which runs for every message the thread sends.
		UIHelper.showCustomWaitDialog(this, "数据加载中...", false, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_speak_add);
		ctx = this;
		meetingNo = getIntent().getStringExtra("No");
		iniView();
	}

	private void iniView() {
		ia = (InfoApplication) this.getApplication();
		returnBtn = (RelativeLayout) findViewById(R.id.speak_add_return_rel);
		returnBtn.setOnClickListener(this);
		submitBtn = (RelativeLayout) findViewById(R.id.speak_add_save_rel);
		submitBtn.setOnClickListener(this);
		speakContent = (EditText) findViewById(R.id.speak_add_content_txt);
		// Created during onCreate, so it is bound to the main thread's looper and handleMessage
		// can touch the UI.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case 1: {
					UIHelper.showCustomTost(MeetingAddSpeakActivity.this, 1,
							"发言成功", Toast.LENGTH_SHORT);
					finish();
					break;
				}
				case 0: {
					UIHelper.showCustomTost(MeetingAddSpeakActivity.this, 1,
							"发言失败", Toast.LENGTH_SHORT);
					break;
				}
				// Last case, so running past its end does nothing further.
				case -1: {
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
				}
				}
			}
		};
	}

}
