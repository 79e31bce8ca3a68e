/*
 * Shows the current user's headline list and opens the matching detail screen when an entry is
 * tapped. Loading runs on a worker thread that sends the user mark to the GetworkHeadline service
 * and turns the returned DataSet into HeadLine objects in mlistAll. It then posts a message to a
 * main-thread Handler, which either fills the adapter or shows a connection error, and then closes
 * the wait dialog. Returning from any detail screen runs the same load again.
 */
package com.daldedex.oa.headline.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.headline.adapter.HeadlineAdapter;
import com.daldedex.oa.headline.entity.HeadLine;
import com.daldedex.oa.meeting.entity.Meeting;
import com.daldedex.oa.meeting.ui.MeetingDetailActivity;
import com.daldedex.oa.memo.ui.MemoDetailAcvitity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.note.ui.NoteDetailViewActivity;
import com.daldedex.oa.task.ui.TaskUnderTakeDetailActivity;
import com.daldedex.oa.workevaluation.entity.Workeva;
import com.daldedex.oa.workevaluation.ui.WorkevaDetailActivity;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeadlineActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout relReturn;// 返回

	private RelativeLayout relNull;// 没有记录

	private ListView lvList;// 主数据列表

	private HeadlineAdapter adapter;// 列表适配器

	private List<HeadLine> mlistAll;// 全部数据

	/**
	 * Message code for a successful load; -1 marks a failure whose obj carries the exception type.
	 */
	private final int REFRESH_HEADLINE = 1;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headline_activity);

		iniView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads on every return, regardless of requestCode and resultCode.
		iniAllJobData();
	}

	@SuppressLint("HandlerLeak")
	private void iniView() {
		relReturn = (RelativeLayout) findViewById(R.id.headline_return_rel);
		relReturn.setOnClickListener(this);
		relNull = (RelativeLayout) findViewById(R.id.headline_ls_empty);
		lvList = (ListView) findViewById(R.id.headline_list);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the HeadLine set by HeadlineAdapter.getView; its blkindNo picks the
				// screen, and a null or unknown code falls through to the memo detail.
				HeadLine headline = (HeadLine) view.getTag();
				Intent intent = new Intent();
				if ("TAS076".equalsIgnoreCase(headline.blkindNo)) {
					intent.setClass(HeadlineActivity.this, NoteDetailViewActivity.class);
					intent.putExtra("InfoNo", headline.blno);
				} else if ("TDF014".equalsIgnoreCase(headline.blkindNo)) {
					intent.setClass(HeadlineActivity.this, TaskUnderTakeDetailActivity.class);
					intent.putExtra("InfoNo", headline.blno);
				} else if ("TDE020".equalsIgnoreCase(headline.blkindNo)) {
					intent.setClass(HeadlineActivity.this, MeetingDetailActivity.class);
					// The meeting and work-evaluation screens take a bean carrying the record
					// number rather than the InfoNo extra that the other screens read.
					Meeting m = new Meeting();
					m.setMeetingNo(headline.blno);
					intent.putExtra("bean", m);
				} else if ("TAM022".equalsIgnoreCase(headline.blkindNo)) {
					intent.setClass(HeadlineActivity.this, WorkevaDetailActivity.class);
					Workeva wo = new Workeva();
					wo.setDocNo(headline.blno);
					intent.putExtra("woObject", wo);
				} else {
					intent.setClass(HeadlineActivity.this, MemoDetailAcvitity.class);
					intent.putExtra("InfoNo", headline.blno);
				}
				// Started for a result, so that the list reloads on the way back.
				startActivityForResult(intent, 0);
			}

		});
		// Created on the main thread, so handleMessage runs there and may touch views; the worker
		// thread only posts messages to it.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int result = msg.what;
				switch (result) {
				case -1:
					ExceptionType e = (ExceptionType) msg.obj;
					UIHelper.showConnetionErrorTost(HeadlineActivity.this, e);
					break;
				case REFRESH_HEADLINE:
					fillAdapter(mlistAll);
					break;
				default:
					break;
				}
				// Runs for every message, success or failure, closing the dialog opened in
				// iniAllJobData.
				UIHelper.cancelCustomWaitDialog();
				super.handleMessage(msg);
			}
		};
		iniAllJobData();
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its data; a null or empty
	 * list hides the list and shows the empty-state layout instead.
	 */
	private void fillAdapter(List<HeadLine> list) {
		if (list == null) {
			list = new ArrayList<HeadLine>();
		}

		if (adapter == null) {
			adapter = new HeadlineAdapter(this, list);
			lvList.setAdapter(adapter);
		} else {
			adapter.setDatas(list);
		}

		if (list.size() == 0) {
			relNull.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.GONE);
		} else {
			relNull.setVisibility(View.GONE);
			lvList.setVisibility(View.VISIBLE);
		}
	}

	private void iniAllJobData() {
		Thread t = new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				// The user mark comes from the application object and is the only request
				// parameter.
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				HttpTools ht = new HttpTools(((InfoApplication) getApplication()), "GetworkHeadline", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					DataSet dataSet = result.getResultDs();
					// mlistAll is written here on the worker thread and read in handleMessage
					// after the message is delivered.
					mlistAll = fillData(dataSet);
					msg.what = REFRESH_HEADLINE;
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The dialog is shown once the thread has started; the handler cancels it when the result
		// arrives.
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	/**
	 * Walks the DataSet like a cursor (first, then next until eof), making one HeadLine per row; a
	 * null DataSet yields an empty list.
	 */
	private List<HeadLine> fillData(DataSet dataSet) {
		List<HeadLine> result = new ArrayList<HeadLine>();
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				HeadLine h = new HeadLine();
				// setBlKindNo also sets the display label from the code, and setRegdt turns the
				// text "null" into an empty string.
				h.setBlKindNo(dataSet.getFieldValue("BlKindNo"));
				h.blno = dataSet.getFieldValue("BlNo");
				h.context = dataSet.getFieldValue("Title");
				h.setRegdt(dataSet.getFieldValue("RegTime"));
				result.add(h);
				dataSet.next();
			}
		}
		return result;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headline_return_rel:
			this.finish();
			break;
		default:
			break;
		}
	}
}
