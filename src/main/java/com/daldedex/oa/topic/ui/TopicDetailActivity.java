/*
 * Shows the messages of one topic, passed in as the "TOPIC" extra, loads them from the server and
 * then polls for newer ones. Worker threads make every HTTP call through HttpTools and report back
 * to mHandler by message code, and the handler updates the list on the main thread. A full load
 * (GetTopicInfo followed by UpdateTopicOnline) fills tiList. On success the handler starts a
 * polling thread that asks every 5 seconds whether newer messages exist; if so, it fetches them
 * into newTiList and appends them. The isGet flag pauses polling while a fetch runs or the
 * activity is stopped, and isExit ends the loop.
 */
package com.daldedex.oa.topic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.ColorsUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SelectColorActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.topic.adapter.TopicInfoAdapter;
import com.daldedex.oa.topic.entity.Topic;
import com.daldedex.oa.topic.entity.TopicInfo;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicDetailActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Result of the latest GetTopicInfo or GetTopicNewInfo call, written by a worker thread and
	 * read right after by the fill method on that same thread.
	 */
	private DataSet dataSet;
	private Topic topic;
	private List<TopicInfo> tiList;
	private TopicInfoAdapter tiAdapter;
	private TextView title;
	private RelativeLayout errorRel, emptyRel, footLin, mainViewRel;
	private ListView topicInfoLv;
	/**
	 * isExit ends the polling loop once onDestroy sets it. isGet lets the loop send requests; it
	 * starts true and is cleared while new messages are fetched and while the activity is stopped.
	 */
	private boolean isExit = false, isGet = true;
	/**
	 * Holds the "MM.dd" day of the last row formatted, so a following row on the same day shows
	 * only its time; it is reset only on a full reload.
	 */
	private String tempDate = "";// 上次加载时输入的时间
	/**
	 * Rows from the latest incremental fetch, cleared and refilled on each fetch, then appended to
	 * the adapter by handler message 4.
	 */
	private List<TopicInfo> newTiList;

	private Handler mHandler;
	private Button send;

	// 用于记录可以点击更换的背景色
	private int[] cols;
	// 记录加载背景颜色选择页面的请求码
	private final int TO_CHANGE_BG = 1;
	/**
	 * Popup menu created on first use in showMoreView and reused afterwards; each of its items
	 * dismisses it before acting.
	 */
	private PopupWindow pw;
	private RelativeLayout returnBtn, moreBtn ,sendMsgBtn;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The row view's tag must hold its TopicInfo. Request code 99 returning RESULT_OK later
		// triggers a fetch of new messages.
		TopicInfo ti = (TopicInfo) view.getTag();
		Intent intent = new Intent(this, TopicMessageDetailActivity.class);
		intent.putExtra("TOPICNO", topic.getTopicNo());
		intent.putExtra("TOPICINFO", ti);
		startActivityForResult(intent, 99);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		Intent intent;
		switch (vid) {
		case R.id.topic_detail_return_btn:
			finish();
			break;
		case R.id.topic_detail_more_btn:
			showMoreView(mainViewRel, footLin);
			break;
		// Uses the same request code 99 as the message detail, so a successful reply also fetches
		// new messages.
		case R.id.topic_detail_send_btn:
			intent = new Intent(this, TopicReplyActivity.class);
			intent.putExtra("ISADD", true);
			intent.putExtra("TOPICNO", topic.getTopicNo());
			startActivityForResult(intent, 99);
			break;
		// Tapping the error view repeats the full load.
		case R.id.topic_detail_lv_error:
			getDataForNet();
			break;

		case R.id.change_bg_btn:
			pw.dismiss();
			// The colour list is loaded once and reused for later selections.
			if (cols == null) {
				ColorsUtil c = new ColorsUtil();
				cols = c.chatBgCols;
			}
			Intent intentBg = new Intent();
			intentBg.setClass(this, SelectColorActivity.class);
			intentBg.putExtra("Colors", cols);
			startActivityForResult(intentBg, TO_CHANGE_BG);

			break;
			
		case R.id.partic_man:
			pw.dismiss();
			Intent intentMan = new Intent(this, TopicParticipateActivity.class);
			intentMan.putExtra("TopicNo", topic.getTopicNo());
			startActivity(intentMan);
		
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail);

		iniRequestData();
		iniView();
		// 初始化背景
		iniBackground();
		getDataForNet();
	}

	private void iniRequestData() {
		topic = (Topic) this.getIntent().getSerializableExtra("TOPIC");

	}

	@SuppressLint("HandlerLeak")
	private void iniView() {
		mainViewRel = (RelativeLayout) findViewById(R.id.topic_detail_all_rel);
		footLin = (RelativeLayout) findViewById(R.id.topic_detail_foot);

		returnBtn = (RelativeLayout) findViewById(R.id.topic_detail_return_btn);
		returnBtn.setOnClickListener(this);
		moreBtn = (RelativeLayout) findViewById(R.id.topic_detail_more_btn);
		moreBtn.setOnClickListener(this);
		sendMsgBtn = (RelativeLayout) findViewById(R.id.topic_detail_send_btn);
		sendMsgBtn.setOnClickListener(this);

		emptyRel = (RelativeLayout) findViewById(R.id.topic_detail_lv_empty);
		errorRel = (RelativeLayout) findViewById(R.id.topic_detail_lv_error);
		errorRel.setOnClickListener(this);
		topicInfoLv = (ListView) findViewById(R.id.topic_detail_lv);
		topicInfoLv.setEmptyView(emptyRel);
		tiAdapter = new TopicInfoAdapter(this, tiList);
		topicInfoLv.setAdapter(tiAdapter);
		topicInfoLv.setOnItemClickListener(this);

		title = (TextView) findViewById(R.id.topic_title);
		title.setText(topic.getTopicName());

		send = (Button) findViewById(R.id.topic_send_msg_btn);
		send.setOnClickListener(this);

		// Message codes: -1 is an error, 1 a finished full load, 2 a send result, 3 means new
		// messages exist, 4 means they were fetched and 5 means the fetch failed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int mid = msg.what;
				switch (mid) {
				case -1:
					UIHelper.showConnetionErrorTost(TopicDetailActivity.this,
							(ExceptionType) msg.obj);
					UIHelper.cancelCustomWaitDialog();
					break;
				case 1:
					if (tiList.size() == 0) {
						emptyRel.setVisibility(View.VISIBLE);
					} else {
						emptyRel.setVisibility(View.GONE);
					}

					tiAdapter.setNewDatas(tiList);
					topicInfoLv.setSelection(tiAdapter.getOldDatas().size());
					// Polling starts once; the error view is hidden, so no reload starts a second
					// loop.
					errorRel.setVisibility(View.GONE);
					checkNewTopic();

					UIHelper.cancelCustomWaitDialog();
					break;
				case 2:

					// The result object is compared as text, and only "1" counts as success. A
					// failure re-enables polling here because no fetch follows it.
					if (msg.obj.toString().equalsIgnoreCase("1")) {
						UIHelper.showCustomTost(TopicDetailActivity.this, 1,
								"发送成功", 0);
						doGetNewMsg();
					} else {
						UIHelper.showCustomTost(TopicDetailActivity.this, 1,
								"发送失败", 0);
						isGet = true;
					}
					UIHelper.cancelCustomWaitDialog();
					break;
				case 3:
					// Polling pauses while this fetch runs so the loop does not ask again in the
					// meantime; message 4 or 5 turns it back on.
					isGet = false;
					doGetNewMsg();
					break;
				case 4:
					if (newTiList.size() != 0) {
						emptyRel.setVisibility(View.GONE);
						tiAdapter.setNewItems(newTiList);
						// Always-scroll transcript mode keeps the list at its end as rows are
						// appended.
						topicInfoLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						topicInfoLv.setSelection(tiAdapter.getOldDatas().size());
					}
				// Case 4 has no break and falls through to here, so both a successful and a failed
				// fetch re-enable polling.
				case 5:
					isGet = true;
					break;
				}
			}
		};
	}

	private void getDataForNet() {

		// Network work runs off the main thread, and its results reach the UI only through
		// mHandler.
		Thread t = new Thread() {
			public void run() {

				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("TopicNo", topic.getTopicNo());

				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(), "GetTopicInfo",
						param);
				HttpTools.Result result = ht
						.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					dataSet = result.getResultDs();
					fillTopicInfos();
					// The topic counts as loaded only if the UpdateTopicOnline call also succeeds;
					// otherwise message -1 is sent.
					if (updateTopicOnline()) {
						msg.what = 1;
					} else {
						msg.what = -1;
						msg.obj = result.getErrMsg().getExcType();
					}

				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The wait dialog is shown after the thread starts. Handler cases -1, 1 and 2 dismiss it, and
		// so does onDestroy.
		UIHelper.showCustomWaitDialog(this, "载入数据", false, false);
	}

	private void fillTopicInfos() {

		// On a reload the list is reused and tempDate is reset, so the first row again shows its
		// full date.
		if (tiList == null) {
			tiList = new ArrayList<TopicInfo>();
		} else {
			tiList.clear();
			tempDate = "";
		}

		if (dataSet != null) {

			dataSet.first();

			while (!dataSet.eof()) {

				TopicInfo ti = new TopicInfo();
				String aSendTime = dataSet.getFieldValue("sendTime");
				// Values of 10 characters or fewer are shown unchanged. Longer ones are
				// reformatted as "MM.dd HH:mm". Here substring(0, 5) is the "MM.dd" part and
				// substring(6) skips the space to reach "HH:mm", which alone goes into the format
				// string when the day matches the previous row.
				if (aSendTime.length() > 10) {
					Date date = StringUtils.formatString2YMDHMS(aSendTime);
					aSendTime = StringUtils.getFormatDateTime(date,
							"MM.dd HH:mm");
					if (tempDate.equalsIgnoreCase(aSendTime.substring(0, 5))) {
						aSendTime = String
								.format(getResources().getString(
										R.string.get_send_format_sendtime),
										aSendTime.substring(6));
					}
					// Remembers this row's day for comparison with the next row.
					tempDate = StringUtils.getFormatDateTime(date, "MM.dd");
				}

				ti.setTopicInfoNo(dataSet.getFieldValue("TopicInfoNo"));
				ti.setTopicInfoText(dataSet.getFieldValue("TopicInfoText"));
				ti.setSendManNo(dataSet.getFieldValue("SendManNo"));
				ti.setSendManName(dataSet.getFieldValue("SendManName"));
				ti.setSendTime(dataSet.getFieldValue("sendTime"));
				ti.setParentInfoNo(dataSet.getFieldValue("ParentInfoNo"));
				ti.sendTime4UI = aSendTime;

				tiList.add(ti);
				dataSet.next();
			}
		}
	}

	private void checkNewTopic() {
		Thread t = new Thread() {
			public void run() {
				// Each pass ends with a sleep of 5000 ms, so setting isExit takes effect only
				// after the current pass.
				while (!isExit) {

					try {
						if (isGet) {

							Message msg = new Message();
							Map<String, String> param = new HashMap<String, String>();
							param.put("UserMark",
									((InfoApplication) getApplication()).getUserMarkNo());
							param.put("TopicNo", topic.getTopicNo());
							// MaxInfoNo is the adapter's current top number, so the server checks
							// only for messages beyond what is already shown.
							param.put("MaxInfoNo", tiAdapter.getTopNo());

							HttpTools ht = new HttpTools(
									(InfoApplication) getApplication(),
									"IfHaveNewInfo", param);
							HttpTools.Result result = ht
									.getResult(HttpTools.GetResultType.String);
							if (result.isIsSuccess()) {
								// Only the string "1" means new messages exist; any other answer
								// just waits for the next pass.
								if (result.getResultStr().equals("1")) {
									msg.what = 3;
									mHandler.sendMessage(msg);
								}
							} else {
								msg.what = -1;
								msg.obj = result.getErrMsg().getExcType();
								mHandler.sendMessage(msg);
							}
						}
						// The sleep runs whether or not isGet allowed a request in this pass.
						sleep(5000);
					} catch (Exception e) {
					}
				}
			}
		};
		t.start();

	}

	private void doGetNewMsg() {

		Thread t = new Thread() {
			public void run() {

				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("TopicNo", topic.getTopicNo());
				// Requests only messages beyond MaxInfoNo, so the result can be appended without
				// duplicating rows already shown.
				param.put("MaxInfoNo", tiAdapter.getTopNo());

				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(), "GetTopicNewInfo",
						param);
				HttpTools.Result result = ht
						.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					dataSet = result.getResultDs();
					// Fills newTiList on this worker thread before message 4 reads it on the main
					// thread.
					fillNewTopicInfos();
					msg.what = 4;
				} else {
					msg.what = 5;
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();

	}

	private void fillNewTopicInfos() {

		if (newTiList == null) {
			newTiList = new ArrayList<TopicInfo>();
		} else {
			// tempDate is not reset here, so date grouping continues from the last row already
			// shown.
			newTiList.clear();
		}

		if (dataSet != null) {

			dataSet.first();

			while (!dataSet.eof()) {

				TopicInfo ti = new TopicInfo();

				String aSendTime = dataSet.getFieldValue("sendTime");
				if (aSendTime.length() > 10) {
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
				ti.setTopicInfoNo(dataSet.getFieldValue("TopicInfoNo"));
				ti.setTopicInfoText(dataSet.getFieldValue("TopicInfoText"));
				ti.setSendManNo(dataSet.getFieldValue("SendManNo"));
				ti.setSendManName(dataSet.getFieldValue("SendManName"));
				ti.setSendTime(dataSet.getFieldValue("SendTime"));
				ti.setParentInfoNo(dataSet.getFieldValue("ParentInfoNo"));
				ti.sendTime4UI = aSendTime;

				newTiList.add(ti);
				dataSet.next();
			}
		}
	}

	@Override
	protected void onDestroy() {
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
		// Setting isExit ends the polling loop after its current pass.
		isExit = true;
	}

	@Override
	protected void onStop() {
		// Pauses polling while the activity is hidden; onStart turns it back on.
		isGet = false;
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isGet = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 99 && resultCode == RESULT_OK) {
			Message msg = new Message();
			msg.what = 3;
			mHandler.sendMessage(msg);
		} else if (requestCode == TO_CHANGE_BG) {
			if (data != null && resultCode == RESULT_OK) {

				// Positive values are used as drawable resource ids and all others as ARGB
				// colours. An opaque colour such as 0xfff7f7f7 has its top bit set, so it is
				// negative as an int.
				int color = data.getIntExtra("Color",
						Color.argb(0, 0, 0, 0xff));

				if (color > 0) {
					mainViewRel.setBackgroundResource(color);
				} else {
					mainViewRel.setBackgroundColor(color);
				}

				// Stored under the same preferences file and key that iniBackground reads at the
				// next start.
				String editorName = "oaMsgBackground";
				SharedPreferences mSharedPreferences = getSharedPreferences(
						"daldedex", MODE_PRIVATE);
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				mEditor.putInt(editorName, color);
				mEditor.commit();
			}
		}
	}

	/**
	 * Blocking HTTP call, made only from the worker thread in getDataForNet.
	 */
	private boolean updateTopicOnline() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ((InfoApplication) getApplication())
				.getUserMarkNo());
		param.put("TopicNo", topic.getTopicNo());

		HttpTools ht = new HttpTools((InfoApplication) getApplication(),
				"UpdateTopicOnline", param);
		HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);

		return resutl.isIsSuccess();
	}

	/**
	 * The popup content is inflated once, but its item listeners are set again on every call.
	 */
	private void showMoreView(View anchor, View button) {

		View view = null;
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.topic_msg_operate_pw, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}

		RelativeLayout ChangeBgLin = (RelativeLayout) view
				.findViewById(R.id.change_bg_btn);
		ChangeBgLin.setOnClickListener(this);
		
		RelativeLayout patic = (RelativeLayout) view
				.findViewById(R.id.partic_man);
		patic.setOnClickListener(this);

		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);

		pw.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());

		int w = UIHelper.dip2px(this, 10);

		// With BOTTOM|LEFT gravity the offsets are 10 dp from the left and the footer's height
		// from the bottom, which places the popup just above the footer.
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,
				button.getHeight());
	}

	// 初始化界面背景
	private void iniBackground() {
		// Falls back to an opaque light grey, 0xfff7f7f7, when nothing has been saved. The stored
		// value is always applied as a colour here.
		int bgColor = getSharedPreferences("daldedex", MODE_PRIVATE).getInt(
				"oaMsgBackground", 0xfff7f7f7);
		mainViewRel.setBackgroundColor(bgColor);

	}

}
