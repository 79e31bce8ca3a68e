/*
 * Shows the participants of one topic, identified by the TopicNo extra, and lets the user change
 * them. Each network call runs on its own worker thread under a wait dialog and posts a Message
 * whose what code (-1 error, 1 list loaded, MESSAGE_GETEMP employees loaded, 9 save answered) the
 * handler built in iniView handles on the UI thread. The add button loads employees once into
 * convenerMap, opens SelectActivity with them and the current numbers in selMans, and on a
 * confirmed choice posts the new list with SetTopicParticMan and reloads.
 */
package com.daldedex.oa.topic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SelectActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.topic.adapter.PaticipateAdapter;
import com.daldedex.oa.topic.entity.Participate;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 参与人管理
 */
public class TopicParticipateActivity extends Activity implements View.OnClickListener {
	private ListView topicLv;
	private RelativeLayout returnBtn;
	private RelativeLayout errorRel, emptyRel;
	private RelativeLayout mrelAdd;
	private PaticipateAdapter tAdapter;
	private List<Participate> mlist;
	private DataSet dataSet;
	/**
	 * Request code whose OK result reloads the list; the selection screen itself is started with
	 * request code 99.
	 */
	private final int OPEN_ADD = 0x0001;
	private final int MESSAGE_GETEMP = 0x0003;
	private String topicNo = "";
	private Handler mHandler;
	/**
	 * Static, so employees loaded once stay cached, keyed by employee number, for later instances
	 * of this screen in the same process.
	 */
	private static HashMap<String, SelItem> convenerMap;
	/**
	 * Comma-separated participant numbers, built by fillDatas from the loaded rows and replaced by
	 * the SelNos answer of the selection screen before saving.
	 */
	private String selMans;
	InfoApplication ia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_participate_man_activity);
		iniView();
		topicNo = this.getIntent().getStringExtra("TopicNo");
		ia = (InfoApplication) getApplication();
		getDataForNet();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.topic_return_btn:// 返回
			finish();
			break;
		case R.id.topic_add_btn:// 添加
			// The first tap fetches employees and the handler opens the selector; later taps reuse
			// the cached map directly.
			if (convenerMap == null)
				doGetUnselMan();
			else
				showSelectManDialog();
			break;
		case R.id.topic_lv_error:// 重新加载
			getDataForNet();
			break;
		default:
			break;
		}
	}

	private void doGetUnselMan() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "QueryEmp", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet ds = res.getResultDs();
					// The map is replaced even when the query returns no rows, so later taps skip
					// the fetch.
					convenerMap = new HashMap<String, SelItem>();
					if (ds.getRecordCount() != 0) {
						ds.first();
						while (!ds.eof()) {
							SelItem item = new SelItem();
							item.setselNo(ds.getFieldValue("EmpNo"));
							item.setselName(ds.getFieldValue("EmpNm"));
							String temp = item.getselName();
							// The selection code is the name itself, or for a Chinese name what
							// HanziUtil.getFirstPinYin returns.
							if (HanziUtil.isChineseChar(temp))
								temp = HanziUtil.getFirstPinYin(temp);
							item.setselCode(temp);

							ds.next();
							convenerMap.put(item.getselNo(), item);
						}
						msg.what = MESSAGE_GETEMP;
					} else
						msg.what = 0;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(TopicParticipateActivity.this, "数据加载中",
				true, false);
	}

	/**
	 * 显示Select 页面
	 */
	private void showSelectManDialog() {
		Intent intent = new Intent(this, SelectActivity.class);
		intent.putExtra("Datas", convenerMap);
		// Current participants go along as selItems; before the first list load selMans is null
		// and the extra is left out.
		if (selMans != null)
			intent.putExtra("selItems", selMans);
		startActivityForResult(intent, 99);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OPEN_ADD && resultCode == Activity.RESULT_OK)
			getDataForNet();// 重新加载
		if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
			// 保存选择人员
			selMans = data.getStringExtra("SelNos");
			doSave();
		}

	}

	private void doSave() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("TopicNo", topicNo);
				param.put("ParticNoList", selMans);

				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(),
						"SetTopicParticMan", param, HttpTools.RequsetType.POST);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();

					// Code 9 carries the raw server string; the handler treats "0" as failure and
					// any other value as success.
					msg.what = 9;
					msg.obj = resultStr;
					// 无异常
				} else {
					msg.what = -1;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};

		t.start();
		UIHelper.showCustomWaitDialog(TopicParticipateActivity.this, "正在更新...",
				false, false);
	}
	
	@SuppressLint("HandlerLeak")
	private void iniView() {
		returnBtn = (RelativeLayout) findViewById(R.id.topic_return_btn);
		returnBtn.setOnClickListener(this);
		errorRel = (RelativeLayout) findViewById(R.id.topic_lv_error);
		errorRel.setOnClickListener(this);
		mrelAdd = (RelativeLayout) findViewById(R.id.topic_add_btn);
		mrelAdd.setOnClickListener(this);
		emptyRel = (RelativeLayout) findViewById(R.id.topic_lv_empty);
		topicLv = (ListView) findViewById(R.id.topic_lv);
		tAdapter = new PaticipateAdapter(this, mlist);
		topicLv.setAdapter(tAdapter);
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				int mid = msg.what;
				switch (mid) {
				case -1:
					errorRel.setVisibility(View.VISIBLE);
					UIHelper.showConnetionErrorTost(
							TopicParticipateActivity.this,
							(ExceptionType) msg.obj);
					break;
				case 1:
					// fillDatas rebuilt mlist on the worker before this message was sent, so the
					// adapter gets the fresh rows.
					if (mlist.size() == 0)
						emptyRel.setVisibility(View.VISIBLE);
					tAdapter.setNewDatas(mlist);
					break;
				case MESSAGE_GETEMP:
					showSelectManDialog();
					break;
				case 9:

					if (!msg.obj.toString().equalsIgnoreCase("0")) {
						UIHelper.showCustomTost(TopicParticipateActivity.this,
								1, "添加成功！", 1);
						// Reloading also rebuilds selMans from what the server now holds.
						getDataForNet();
					} else
						UIHelper.showCustomTost(TopicParticipateActivity.this,
								3, "添加失败！", 1);
					break;
				}
			}

		};
	}

	/**
	 * 从服务器获取数据
	 */
	private void getDataForNet() {
		// Hides an earlier error panel so a retry started from it begins clean.
		errorRel.setVisibility(View.GONE);
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("TopicNo", topicNo);
				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(),
						"GetTopicParticMan", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					// 无异常
					dataSet = result.getResultDs();
					msg.what = 1;
					fillDatas();
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(TopicParticipateActivity.this, "数据载入中...",
				false, false);
	}
	private void fillDatas() {
		// A new list each time, so a reload does not append to the old rows.
		mlist  = new ArrayList<Participate>();
		if (dataSet != null) {
			dataSet.first();
			// Reset only when a data set exists; otherwise selMans keeps its previous value.
			selMans = "";
			while (!dataSet.eof()) {
				Participate p = new Participate();
				p.particManNo = dataSet.getFieldValue("ParticManNo");
				p.particManName = dataSet.getFieldValue("ParticManName");
				p.speechCount = dataSet.getFieldValue("SpeechCount");
				p.MessageCount = dataSet.getFieldValue("MessageCount");
				// The first number is taken as is and later ones get a leading comma: rows
				// numbered 7, 12 and 30 give "7,12,30".
				if ("".equalsIgnoreCase(selMans))
					selMans = p.particManNo;
				else
					selMans = new StringBuilder(selMans).append(",").append(p.particManNo).toString();
				mlist.add(p);
				dataSet.next();
			}

		}
	}

}
