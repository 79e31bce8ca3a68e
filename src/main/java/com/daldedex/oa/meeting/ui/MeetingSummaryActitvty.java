/*
 * Shows the record of one meeting. onCreate takes the Meeting passed in the "bean" extra, binds
 * the views and a UI-thread Handler, then getViewShowData starts a worker thread. That thread
 * calls "IfUnOpenMeeting" and then "GetMeetingByNo", copies the first returned record into mt,
 * builds the display time in mTime and posts a result code to mHandler. The handler then fills the
 * views, reports a missing record, or reports a connection error. mt and mTime are written by the
 * worker and read on the UI thread only after its message arrives.
 */
package com.daldedex.oa.meeting.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.meeting.entity.Meeting;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

// 会议记录界面
public class MeetingSummaryActitvty extends BaseActivity {

	private TextView mNameTxt;

	private RelativeLayout mTimeRel;

	/**
	 * The caller passes this meeting under the "bean" extra. The worker thread overwrites its
	 * fields from the server record before it posts the success message.
	 */
	private Meeting mt;

	private TextView summaryTv;

	private Handler mHandler;

	private Context ctx;

	/**
	 * The worker thread builds this display time. It stays empty when no record arrives, and
	 * fillNativeData then leaves the time row unchanged.
	 */
	private String mTime = "";

	private final byte NET_RESULT_ERROR = -1;
	private final byte NET_RESULT_NULL = 0;
	private final byte NET_RESULT_SUCCEED = 1;

	private InfoApplication ia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_summary);
		ctx = this;
		ia = (InfoApplication) getApplication();
		this.mt = (Meeting) this.getIntent().getSerializableExtra("bean");
		iniView();
		getViewShowData();
	}

	public void exit(View v) {
		this.finish();
	}

	private void iniView() {
		this.mNameTxt = (TextView) this.findViewById(R.id.meeting_title_txt);
		this.mTimeRel = (RelativeLayout) this.findViewById(R.id.meeting_summ_time);
		this.summaryTv = (TextView) this.findViewById(R.id.meeting_summ_txt);

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NET_RESULT_SUCCEED:
					// 填充数据
					fillNativeData();
					// 取消等待对话框
					UIHelper.cancelCustomWaitDialog();
					break;
				case NET_RESULT_NULL:
					// 取消等待对话框
					UIHelper.cancelCustomWaitDialog();
					// Sets result code -1 for an activity that started this one for a result.
					MeetingSummaryActitvty.this.setResult(-1);
					UIHelper.showCustomTost(ctx, 3, "找不到该会议记录，请刷新数据", 0);
					break;
				// Same value as NET_RESULT_ERROR; msg.obj holds the ExceptionType.
				case -1:
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);

					break;
				default:
					break;
				}

			}
		};
	}

	private void getViewShowData() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("MeetingNo", mt.getMeetingNo());
				HttpTools ht = new HttpTools(ia, "IfUnOpenMeeting", param);
				Result res = ht.getResult(GetResultType.String);
				// The second request runs only after the first succeeds. A failure of either
				// request posts -1 with that request's exception type.
				if (res.isIsSuccess()) {
					String mType = res.getResultStr();
					Integer.parseInt(mType);

					param.clear();
					HttpTools ht1 = new HttpTools(ia, "GetMeetingByNo", param);
					param.put("UserMark", ia.getUserMarkNo());
					param.put("MeetingNo", mt.getMeetingNo());
					Result res2 = ht1.getResult(GetResultType.DataSet);
					if (res2.isIsSuccess()) {
						DataSet ds = res2.getResultDs();
						// Only the first row is read. An empty set posts NET_RESULT_NULL, so
						// nothing is filled.
						if (ds.getRecordCount() != 0) {
							ds.first();
							// 填充数据
							mt.setMotif(ds.getFieldValue("Motif"));
							mt.setText(ds.getFieldValue("Text"));
							String st = ds.getFieldValue("StartTime");
							String et = ds.getFieldValue("EndTime");
							// When start equals end, or end holds the fixed placeholder value, a
							// single time is shown. A start whose time part is exactly "00:00" is
							// cut to its day part, so "D 00:00" shows as "D".
							if (st.equalsIgnoreCase(et) || et.equalsIgnoreCase("1899-12-30 00:00")) {
								String [] temp= st.split(" ");
								if (temp.length==2&& temp[1].equals("00:00")) {
									mTime = temp[0];
								}else {
									mTime = st;
								}
							} else {
								String[] tempS = st.split(" ");
								String[] tempE = et.split(" ");
								// When both values split into a day and a time and the days match,
								// the end keeps only its time. For example, "D 09:00" and "D
								// 11:00" give "D 09:00～11:00". In every other case both full
								// values are joined.
								if (tempS.length == 2 && tempE.length == 2) {
									if (tempS[0].equalsIgnoreCase((tempE[0]))) {
										mTime = st + "～" + tempE[1];
									} else {
										mTime = st + "～" + et;
									}
								} else {
									mTime = st + "～" + et;
								}
							}

							mt.setPlace(ds.getFieldValue("Place"));
							mt.setContactMan(ds.getFieldValue("ContactMan"));
							mt.setParticMan(ds.getFieldValue("ParticMan"));
							mt.setExamineMan(ds.getFieldValue("ExamineMan"));
							mt.setSummary(ds.getFieldValue("Summary"));

							// 封装消息为我们发往handler的Message对象
							msg.what = NET_RESULT_SUCCEED;
						} else {
							msg.what = NET_RESULT_NULL;
						}
					} else {
						// 是网络错误引发的异常
						msg.what = -1;
						msg.obj = res2.getErrMsg().getExcType();
					}
				} else {
					// 封装消息为我们发往handler的Message对象
					// 是网络错误引发的异常
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}

				mHandler.sendMessage(msg);
			}
		};

		// mHandler was created on the UI thread, so its messages run only after this method
		// returns. The dialog shown below is therefore open before any handler case cancels it.
		t.start();

		// 打开等待对话框
		UIHelper.showCustomWaitDialog(this, "数据获取中...", false, false);

	}

	/**
	 * 填充数据
	 */
	private void fillNativeData() {

		// 标题
		String mName = this.mt.getMotift().toString();
		// The title is set only when the motif is neither empty nor the literal text "null".
		// Otherwise the layout's own text stays.
		if (!mName.equals("") && !mName.equalsIgnoreCase("null")) {
			this.mNameTxt.setText(mName);
		}

		// 时间
		if (!mTime.equals("") && !mTime.equalsIgnoreCase("null")) {
			this.mTimeRel.setVisibility(View.VISIBLE);
			TextView time = (TextView) this.mTimeRel.findViewById(R.id.meeting_summ_time_txt);
			time.setText(mTime);
		}
		this.summaryTv.setText(this.mt.getSummary());
		
	}
}
