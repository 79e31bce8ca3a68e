/*
 * Shows the speeches of one meeting and keeps them current by polling. onCreate reads the meeting
 * number, applies the stored background colour and loads the list once on a worker thread. When
 * mHandler gets the first result on the UI thread, it fills the adapter and starts a polling
 * thread. That thread asks the server again about every thirty seconds and posts each non-empty
 * result as message 2. Polling stops in onPause and restarts in onRestart; pollThread marks the
 * one live poller, so a replaced loop ends. A popup offers a background colour picker, and the
 * chosen colour is saved to the SharedPreferences key that iniBackground reads.
 */
package com.daldedex.oa.meeting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.ColorsUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SelectColorActivity;
import com.daldedex.oa.meeting.adapter.MeetingSpeakAdapter;
import com.daldedex.oa.meeting.entity.MeetingSpeak;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingTopicSpeakActivity extends Activity implements View.OnClickListener {

	private InfoApplication ia;

	private String meetingNo;

	private RelativeLayout speakBtn;

	private RelativeLayout returnBtn;

	private RelativeLayout moreBtn;

	private RelativeLayout speakTemp;

	private ListView speakLv;

	private MeetingSpeakAdapter msAdapter;

	private RelativeLayout footLin;

	private PopupWindow pw;

	private RelativeLayout mainViewRel;

	private List<MeetingSpeak> list;

	private List<MeetingSpeak> more;

	private Handler mHandler;

	private Context ctx;

	private boolean isExit = false;
	// 当前有效的轮询线程
	private volatile Thread pollThread;

	private final int nowWait = 30000; // 刷新最多间隔

	private final int intervalTime = 1000; // 每次休眠间隔

	private boolean isHisMeeting = false;

	private final int TO_CHANGE_BG = 1;

	private int[] cols;

	private String empcode = ""; // 当前登录人员编号

	/**
	 * analysisData sets this to the last parsed row whose speaker number matches empcode. The send
	 * button uses it to prefill the current user's text.
	 */
	private MeetingSpeak mySpeak; // 当前登录人员的发言

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.meeting_speak_return_btn:
			this.finish();
			break;
		case R.id.meeting_speak_send_btn:
			Intent intent = new Intent(MeetingTopicSpeakActivity.this, MeetingAddTopicSpeakActivity.class);
			intent.putExtra("No", meetingNo);
			// The add screen gets the current user's earlier speech, if any, under "Content".
			if (mySpeak != null) {
				intent.putExtra("Content", mySpeak.getSpeakContent());
			}
			this.startActivity(intent);
			break;
		case R.id.meeting_speak_more_btn:
			showMoreView(mainViewRel, footLin);
			break;
		case R.id.change_bg_btn:
			pw.dismiss();
			// The palette is built once, on the first use, and then reused.
			if (cols == null) {
				ColorsUtil c = new ColorsUtil();
				cols = c.chatBgCols;
			}
			Intent intentBg = new Intent();
			intentBg.setClass(MeetingTopicSpeakActivity.this, SelectColorActivity.class);
			intentBg.putExtra("Colors", cols);
			startActivityForResult(intentBg, TO_CHANGE_BG);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_topic_speak);
		ctx = this;
		this.meetingNo = getIntent().getStringExtra("meetingNo");
		this.isHisMeeting = getIntent().getBooleanExtra("isHisMeeting", false);
		iniView();
		iniBackground();
		getDataForNet();
	}

	private void getDataForNet() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				// empcode must be set before analysisData runs, because analysisData compares each
				// speaker number against it.
				empcode = ia.getUserCode();

				Result res = baseMethod();
				if (res.isIsSuccess()) {
					DataSet ds = res.getResultDs();
					if (ds.getRecordCount() != 0) {
						list = analysisData(ds);
					} else {
						list = new ArrayList<MeetingSpeak>();
					}
					msg.what = 1;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};

		t.start();
		UIHelper.showCustomWaitDialog(this, "获取发言列表", false, false);
	}

	private void iniView() {
		ia = (InfoApplication) getApplication();
		mainViewRel = (RelativeLayout) this.findViewById(R.id.meeting_speak_all_rel);
		footLin = (RelativeLayout) this.findViewById(R.id.meeting_speak_foot);
		speakBtn = (RelativeLayout) this.findViewById(R.id.meeting_speak_send_btn);
		speakBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout) this.findViewById(R.id.meeting_speak_return_btn);
		returnBtn.setOnClickListener(this);
		moreBtn = (RelativeLayout) this.findViewById(R.id.meeting_speak_more_btn);
		moreBtn.setOnClickListener(this);
		speakTemp = (RelativeLayout) this.findViewById(R.id.meeting_speak_lv_empty);
		speakLv = (ListView) this.findViewById(R.id.meeting_speak_lv);
		msAdapter = new MeetingSpeakAdapter(this, list);
		speakLv.setAdapter(msAdapter);
		speakLv.setEmptyView(speakTemp);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
					break;
				// Moves the list to the position equal to the adapter's old data size. Polling
				// starts only after this first successful load, so a failed load never starts it.
				case 1:
					UIHelper.cancelCustomWaitDialog();
					msAdapter.setNewDatas(list);
					speakLv.setSelection(msAdapter.getOldDatas().size());
					startGetService();
					break;
				// Message 2 comes only from the polling thread, and only when that thread is still
				// the current poller and got at least one row.
				case 2:
					// 更新数据
					msAdapter.setNewDatas(more);
					speakLv.setSelection(msAdapter.getOldDatas().size());
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * The initial load and every polling round use this same request.
	 */
	private Result baseMethod() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ia.getUserMarkNo());
		param.put("MeetingNo", meetingNo);
		HttpTools ht = new HttpTools(ia, "GetMeetingTopicSpeak", param);
		return ht.getResult(GetResultType.DataSet);
	}

	private void startGetService() {
		Thread t = new Thread() {
			@Override
			public void run() {
				// isExit is a plain field written from the UI thread, so this loop may see the
				// change late. onPause sets it and onRestart clears it and starts a new thread; an
				// old loop ends once a newer poller replaces it.
				while (!isExit && pollThread == this) {
					// Counts sleep time within one round. It resets each round, so with 30000 and
					// 1000 ms a round sleeps at most 30 times.
					int aCurWaitTime = 0;

					Message msg = new Message();
					// Any exception from the request or the sleep is caught and ignored. The outer
					// loop then starts another round if the thread is still current and not
					// stopped.
					try {
						Result res = baseMethod();
						if (res.isIsSuccess()) {
							DataSet ds = res.getResultDs();
							if (ds.getRecordCount() != 0 && pollThread == this) {
								// 获取到数据
								more = analysisData(ds);
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						}
						// Sleeping in one-second steps lets a pause or a newer poller end the wait
						// within about a second, not the full thirty.
						while (!isExit && pollThread == this && aCurWaitTime < nowWait) {
							Thread.sleep(intervalTime);
							aCurWaitTime += intervalTime;
						}
					} catch (Exception e) {
					}

				}
			}
		};

		// pollThread is set before start, so the new loop's "pollThread == this" check already
		// holds on its first pass.
		pollThread = t;
		t.start();
	}

	private List<MeetingSpeak> analysisData(DataSet ds) {
		List<MeetingSpeak> temp = new ArrayList<MeetingSpeak>();
		ds.first();
		// Walks the result set from the first row to eof and keeps the rows in server order. A set
		// with no rows gives an empty list.
		while (!ds.eof()) {
			MeetingSpeak ms = new MeetingSpeak();
			ms.setSpeakContent(ds.getFieldValue("SpeakText"));
			ms.setSpeakerNm(ds.getFieldValue("SpeakManNm"));
			ms.setSpeakerNo(ds.getFieldValue("SpeakManNo"));
			ms.setSpeakTime(ds.getFieldValue("SpeakTime"));
			ms.setSpeakNo(ds.getFieldValue("SpeakNo"));
			if (ms.getSpeakerNo().equalsIgnoreCase(empcode)) {
				mySpeak = ms;
			}
			temp.add(ms);
			ds.next();
		}
		return temp;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the stop flag and starts a fresh poller. The older loop sees that it is no longer
		// pollThread and exits.
		isExit = false;
		startGetService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isExit = true;
	}

	private void showMoreView(View anchor, View button) {

		View view = null;
		// The popup is inflated once and reused. The click listener is attached again on each
		// show.
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.msg_change_background_pw, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		RelativeLayout ChangeBgLin = (RelativeLayout) view.findViewById(R.id.change_bg_btn);
		ChangeBgLin.setOnClickListener(this);

		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);

		pw.setOutsideTouchable(true);

		// A background drawable is set so that touches outside the popup can dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());

		int w = UIHelper.dip2px(this, 10);

		// Places the popup 10 dp from the left edge and lifted by the footer's height from the
		// bottom, so it sits above the footer.
		pw.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, w, button.getHeight());

	}

	private void iniBackground() {
		SharedPreferences settings = getSharedPreferences("daldedex", 0);
		int bgColor = settings.getInt("oaMsgBackground", 0xFFF7F7F7);
		// A value above zero is used as a resource id, and anything else as an ARGB colour. The
		// default 0xFFF7F7F7 is negative as an int, so it goes to setBackgroundColor.
		if (bgColor > 0) {
			mainViewRel.setBackgroundResource(bgColor);
		} else {
			mainViewRel.setBackgroundColor(bgColor);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_CHANGE_BG && data != null) {
			if (resultCode == RESULT_OK) {
				int color = data.getIntExtra("Color", Color.argb(0, 0, 0, 0xFF));
				// The same sign rule as iniBackground decides how the colour is applied. The value
				// is then saved under the key iniBackground reads, so later visits keep it.
				if (color > 0) {
					mainViewRel.setBackgroundResource(color);
				} else {
					mainViewRel.setBackgroundColor(color);
				}
				String editorName = "oaMsgBackground";
				SharedPreferences mSharedPreferences = getSharedPreferences("daldedex", 0);
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				mEditor.putInt(editorName, color);
				mEditor.commit();
			}
		}
	}
}
