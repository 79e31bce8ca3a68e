/*
 * Shows the speeches of one meeting and keeps the list updated by polling. onCreate builds the
 * views, restores the saved background and loads the first batch on a worker thread. mHandler
 * applies that batch on the main thread and then starts the poller, which asks for newer speeches
 * every 30 seconds and posts any it receives. Each request sends the adapter's top speech number,
 * so the server is queried relative to what is already shown. Only the thread stored in pollThread
 * keeps running: onPause stops it and onRestart starts a new one. A popup leads to a colour
 * picker, and the chosen colour is applied and saved to preferences.
 */
package com.daldedex.oa.meeting.ui;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.ColorsUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SelectColorActivity;
import com.daldedex.oa.meeting.adapter.MeetingSpeakAdapter;
import com.daldedex.oa.meeting.entity.MeetingSpeak;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看发言记录
 * */
public class MeetingSpeakActivity extends Activity implements OnClickListener {
	private Context ctx;

	private RelativeLayout returnBtn;
	private RelativeLayout speakBtn;
	private RelativeLayout moreBtn;

	private RelativeLayout speakTemp;
	private ListView speakLv;

	// 记录传递过来的meetingNo
	private String meetingNo;
	private InfoApplication ia;

	private MeetingSpeakAdapter msAdapter;

	/**
	 * Written by worker threads and read in mHandler. list holds the initial batch and more holds
	 * the latest polled batch.
	 */
	private List<MeetingSpeak> list; 
	private List<MeetingSpeak> more;

	// 是否结束
	private boolean isExit = false;
	// 当前有效的轮询线程
	private volatile Thread pollThread;
	private Handler mHandler;
	/**
	 * Holds the day (MM.dd) of the previous row while analysisData walks a batch.
	 */
	private String tempDate = "";

	// 设置当获取异常的三十秒再次请求
	private final int nowWait = 30 * 1000;
	/**
	 * The poller sleeps in steps of this many milliseconds. A stop request is therefore noticed
	 * within about one second instead of after the full 30-second nowWait.
	 */
	private final int intervalTime = 1000;
    /**
     * Read from the intent; when true, the speak button is hidden.
     */
    private boolean isHisMeeting = false;
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.meeting_speak_return_btn:// 返回
			finish();
			break;
		case R.id.meeting_speak_send_btn:// 发言
			Intent intent = new Intent(this, MeetingAddSpeakActivity.class);
			intent.putExtra("No", meetingNo);
			startActivity(intent);
			break;
		case R.id.meeting_speak_more_btn:// 设置
			// The popup is placed over the main layout and raised by the footer's height.
			showMoreView(mainViewRel, footLin);
			break;
		case R.id.change_bg_btn:// 聊天背景
			pw.dismiss();
			// The palette is taken from ColorsUtil once and cached for later opens.
			if (cols == null) {
				ColorsUtil c = new ColorsUtil();
				cols = c.chatBgCols;
			}
			Intent intentBg = new Intent();
			intentBg.setClass(this, SelectColorActivity.class);
			intentBg.putExtra("Colors", cols);
			// The chosen colour comes back to onActivityResult under TO_CHANGE_BG.
			startActivityForResult(intentBg, TO_CHANGE_BG);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_speak);
		ctx = this;
		meetingNo = getIntent().getStringExtra("meetingNo");
		isHisMeeting=getIntent().getBooleanExtra("isHisMeeting", false);
		// Order matters here. iniView creates mHandler, msAdapter and mainViewRel, which
		// iniBackground and getDataForNet's worker thread both use.
		iniView();
		iniBackground();
		getDataForNet();
	}

	// 用于加载初始化数据
	private void getDataForNet() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				// msAdapter was created in iniView before this thread started, so baseMethod can
				// read its top number.
				HttpTools.Result res = baseMethod();
				if (res.isIsSuccess()) {// 返回数据成功
					DataSet ds = res.getResultDs();
					if (ds.getRecordCount() != 0) {
						list = analysisData(ds);
					} else {
						list = new ArrayList<MeetingSpeak>();
					}
					msg.what = 1;
				} else {// 链接服务器失败
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The dialog is not cancelable; mHandler closes it on either outcome.
		UIHelper.showCustomWaitDialog(this, "获取发言列表", false, false);
	}

	/** 初始化各个控件 **/
	private void iniView() {
		ia = (InfoApplication) getApplication();

		mainViewRel = (RelativeLayout) findViewById(R.id.meeting_speak_all_rel);
		footLin = (RelativeLayout) findViewById(R.id.meeting_speak_foot);

		speakBtn = (RelativeLayout) findViewById(R.id.meeting_speak_send_btn);
		if(isHisMeeting){
			speakBtn.setVisibility(View.GONE);
		}
		speakBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout) findViewById(R.id.meeting_speak_return_btn);
		returnBtn.setOnClickListener(this);
		moreBtn = (RelativeLayout) findViewById(R.id.meeting_speak_more_btn);
		moreBtn.setOnClickListener(this);

		speakTemp = (RelativeLayout) findViewById(R.id.meeting_speak_lv_empty);
		speakLv = (ListView) findViewById(R.id.meeting_speak_lv);
		// list is still null at this point. The first batch reaches the adapter later, through
		// setNewDatas in the handler.
		msAdapter = new MeetingSpeakAdapter(this, list);
		speakLv.setAdapter(msAdapter);
		speakLv.setEmptyView(speakTemp);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:// 接口异常
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					break;
				case 1:// 发言列表
					UIHelper.cancelCustomWaitDialog();
					// The initial rows go to the adapter and the list moves to the position given
					// by the adapter's accumulated size. Polling starts only after that, so the
					// poller's first SpeakNo reflects the loaded rows.
					msAdapter.setNewDatas(list);
					speakLv.setSelection(msAdapter.getOldDatas().size());
					startGetService();

					break;
				case 2:// 请求更多
					// Polled rows are added without touching the wait dialog, which is already
					// closed by this point.
					msAdapter.setNewDatas(more);
					speakLv.setSelection(msAdapter.getOldDatas().size());
					break;
				default:
					break;
				}
			}
		};
	}

	/** 调用方法 **/
	private HttpTools.Result baseMethod() {
		// 发送数据项
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ia.getUserMarkNo());
		param.put("MeetingNo", meetingNo);
		// SpeakNo carries the adapter's current top speech number, which changes as batches are
		// added.
		param.put("SpeakNo", msAdapter.getTopNo());
		HttpTools ht = new HttpTools(ia, "GetMeetingSpeak", param);
		return ht.getResult(GetResultType.DataSet);
	}

	// 用于获取更多的发言
	private void startGetService() {
		Thread t = new Thread() {
			@Override
			public void run() {
				// One poll per cycle. Empty or failed results send nothing. Any exception is
				// swallowed and the loop keeps going until isExit is set or a newer poller replaces it.
				while (!isExit && pollThread == this) {
					int aCurWaitTime = 0;
					Message msg = new Message();
					try {
						HttpTools.Result res = baseMethod();
						if (res.isIsSuccess()) {// 返回成功
							DataSet ds = res.getResultDs();
							// The ownership check is repeated just before posting, so a replaced
							// poller does not deliver a batch after a newer one has taken over.
							if (ds.getRecordCount() != 0 && pollThread == this) {
								more = analysisData(ds);
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						}
						// Waits up to nowWait in intervalTime steps. It leaves early on isExit or
						// when pollThread points to another thread.
						while (!isExit && pollThread == this && aCurWaitTime < nowWait) {// 设置超过设置时间才用再次发送
							Thread.sleep(intervalTime);
							aCurWaitTime += intervalTime;
						}
					} catch (Exception e) {
					}
				}
			}
		};
		// Assigned before start() so the new thread passes its pollThread == this check on the
		// first pass. Any older poller fails the same check and ends.
		pollThread = t;
		t.start();
	}

	// 资料的解析
	private List<MeetingSpeak> analysisData(DataSet ds) {
		List<MeetingSpeak> temp = new ArrayList<MeetingSpeak>();
		// 用于判断时间记录
		tempDate = "";
		ds.first();
		while (!ds.eof()) {
			MeetingSpeak ms = new MeetingSpeak();
			ms.setSpeakContent(ds.getFieldValue("SpeakContent"));
			ms.setSpeakerNm(ds.getFieldValue("SpeakerNm"));
			ms.setSpeakerNo(ds.getFieldValue("SpeakerNo"));
			ms.setSpeakTime(ds.getFieldValue("SpeakTime"));
			String aSendTime = ds.getFieldValue("SpeakTime");
			// 若为当天记录 则只需显示时间 否则 需显示月日
			if (aSendTime.length() > 10) {
				// Values longer than 10 characters carry a time and are reformatted to MM.dd
				// HH:mm. Characters 0 to 5 give the day, which is compared with the previous row's
				// tempDate. On a match, the string resource is filled with only the HH:mm part
				// from index 6.
				Date date = StringUtils.formatString2YMDHMS(aSendTime);
				aSendTime = StringUtils.getFormatDateTime(date,
						"MM.dd HH:mm");
				if (tempDate.equalsIgnoreCase(aSendTime.substring(0, 5))) {
					aSendTime = String
							.format(getResources().getString(
									R.string.get_send_format_sendtime),
									aSendTime.substring(6));
				}
				tempDate = StringUtils.getFormatDateTime(date, "MM.dd");
			}
			ms.setSpeakNo(ds.getFieldValue("SpeakNo"));
			temp.add(ms); 
			ds.next();
		}
		return temp;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isExit = false;
		// Paired with onPause: clearing isExit and starting a fresh poller resumes updates when
		// the activity comes back from being stopped.
		startGetService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The running poller sees this flag on its next check, within about one intervalTime, and
		// ends.
		isExit = true;
	}

	/** 设置 */
	private RelativeLayout mainViewRel;
	private RelativeLayout footLin;
	private PopupWindow pw;
	private final int TO_CHANGE_BG = 1;
	private int[] cols;

	// 显示更多
	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@SuppressWarnings("deprecation")
	private void showMoreView(View anchor, View button) {
		View view;
		// Inflated once and reused; the change-background listener is re-attached on each show.
		if (pw == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.msg_change_background_pw,
					null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		RelativeLayout ChangeBgLin = (RelativeLayout) view
				.findViewById(R.id.change_bg_btn);
		ChangeBgLin.setOnClickListener(this);
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// 设置可以dismiss
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		// 10dp is converted to pixels for the left offset. The y offset is the footer height, so
		// the popup sits above the footer.
		int w = UIHelper.dip2px(this, 10);
		pw.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, w,
				button.getHeight());
	}

	private void iniBackground() {
		// 初始化背景
		SharedPreferences mSharedPreferences = getSharedPreferences("daldedex",
				Activity.MODE_PRIVATE);
		// The colour saved by onActivityResult, under the same "daldedex" preferences key, is
		// restored on open.
		int bgColor = mSharedPreferences.getInt("oaMsgBackground", -526345);
		// The default -526345 is negative, so when nothing has been saved the main layout gets it
		// as a plain colour.
		if (bgColor > 0) {
			mainViewRel.setBackgroundResource(bgColor);
		} else {
			mainViewRel.setBackgroundColor(bgColor);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_CHANGE_BG && data != null && resultCode == -1) {
			// 获取获返回的数据
			int color = data.getIntExtra("Color", Color.argb(0, 0, 0, 255));
			// A positive value is applied as a resource id and any other value as an ARGB colour.
			// The same int is stored either way and iniBackground applies it the same way.
			if (color > 0) {
				mainViewRel.setBackgroundResource(color);
			} else {
				mainViewRel.setBackgroundColor(color);
			}
			String editorName = "oaMsgBackground";
			SharedPreferences mSharedPreferences = getSharedPreferences(
					"daldedex", Activity.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putInt(editorName, color);
			// commit() writes synchronously, so iniBackground sees the new value the next time the
			// activity opens.
			mEditor.commit();
		}
	}

}
