/*
 * Screen for creating a topic: the user enters a name and text, picks participants and saves.
 * Network calls run on worker threads that post a Message to mHandler, which runs on the main
 * thread, closes the wait dialog and acts on msg.what. Choosing participants first loads employees
 * into the static convenerMap, then opens SelectActivity with request code 99. The chosen names go
 * into mtvMan's text and their numbers into its tag. Saving validates the form and sends NewTopic
 * with those numbers; on success it returns RESULT_OK and finishes.
 */
package com.daldedex.oa.topic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SelectActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class TopicAddActivity extends Activity implements View.OnClickListener {

	private EditText medtName, medtContext;
	private TextView mtvMan;
	private RelativeLayout mrelAdd, mrelReturn;
	/**
	 * Static, so the loaded employees outlive this activity and later instances skip the query.
	 * Null means the list is not loaded yet.
	 */
	private static HashMap<String, SelItem> convenerMap;
	private InfoApplication ia;
	private final int MESSAGE_GETEMP = 1;
	private final int MESSAGE_ADD = 2;
	private final int MESSAGE_ERROR = -1;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_add_activity);
		ia = (InfoApplication) getApplication();
		iniView();
	}

	private void iniView() {
		medtName = (EditText) findViewById(R.id.topic_title_edt);
		medtContext = (EditText) findViewById(R.id.topic_context_edt);
		mtvMan = (TextView) findViewById(R.id.topic_participate_man_edt);
		mtvMan.setOnClickListener(this);
		mrelAdd = (RelativeLayout) findViewById(R.id.topic_add_rel);
		mrelAdd.setOnClickListener(this);
		mrelReturn = (RelativeLayout) findViewById(R.id.topic_return_rel);
		mrelReturn.setOnClickListener(this);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every reply closes the wait dialog that its request opened.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case MESSAGE_GETEMP:
					showSelectManDialog();
					break;
				case MESSAGE_ADD:
					// The server replies with a string in which "0" means failure; any other value
					// counts as success.
					if (msg.obj.toString().equalsIgnoreCase("0")) {
						UIHelper.showCustomTost(TopicAddActivity.this,
								3, "添加失败！",
								1);
					} else {
						UIHelper.showCustomTost(TopicAddActivity.this,
								1, "添加成功！",
								1);
						TopicAddActivity.this.setResult(RESULT_OK);
						TopicAddActivity.this.finish();
					}
					break;
				// doGetUnselMan sends 0 when the employee query returns no records.
				case 0:
					UIHelper.showCustomTost(TopicAddActivity.this,
							3, "暂无可选员工!",
							1);
					break;
				case MESSAGE_ERROR:
					UIHelper.showConnetionErrorTost(TopicAddActivity.this,
							(ExceptionType) msg.obj);
					break;
				}
			}
		};
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 99 matches the request code in showSelectManDialog. Other results are ignored, so
		// cancelling keeps the previous selection.
		if (requestCode == 99 && resultCode == RESULT_OK) {
			mtvMan.setText(data.getStringExtra("SelNms"));
			// The tag holds the selected numbers. doSave sends them as ParticNoList, and they are
			// passed back to the picker as its preselection.
			mtvMan.setTag(data.getStringExtra("SelNos"));
		}
	}

	private void showSelectManDialog() {
		Intent intent = new Intent(TopicAddActivity.this, SelectActivity.class);
		intent.putExtra("Datas", convenerMap);
		if (mtvMan.getTag() != null)
			intent.putExtra("selItems", mtvMan.getTag().toString());
		startActivityForResult(intent, 99);
	}

	// 取得可选择的人员
	private void doGetUnselMan() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "QueryEmp", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					convenerMap = new HashMap<String, SelItem>();
					String temp;
					// An empty result still leaves convenerMap as an empty map, so later clicks go
					// straight to the picker instead of querying again. A failed query leaves it
					// null, so the next click retries.
					if (dataSet.getRecordCount() != 0) {
						dataSet.first();
						while (!dataSet.eof()) {
							SelItem item = new SelItem();
							item.setselNo(dataSet.getFieldValue("EmpNo"));
							item.setselName(dataSet.getFieldValue("EmpNm"));
							temp = item.getselName();
							// Chinese names are coded with HanziUtil.getFirstPinYin of the name;
							// other names use the name unchanged as their code.
							if (HanziUtil.isChineseChar(temp))
								temp = HanziUtil.getFirstPinYin(temp);
							item.setselCode(temp);
							dataSet.next();
							// Keyed by EmpNo, so a repeated number keeps the last record read.
							convenerMap.put(item.getselNo(), item);
						}
						msg.what = MESSAGE_GETEMP;
					} else
						msg.what = 0;
				} else {
					msg.what = MESSAGE_ERROR;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_return_rel:
			this.finish();
			break;
		case R.id.topic_add_rel:
			doSave();
			break;
		case R.id.topic_participate_man_edt:
			if (convenerMap == null)
				doGetUnselMan();
			else
				showSelectManDialog();
			break;
		}
	}

	// 数据验证
	private String isCanAdd() {
		// Returns the first failing message, or null when both the name and the participants are
		// filled; the content text is optional.
		String name = medtName.getText().toString();
		if (name.equalsIgnoreCase("")) {
			return "请填写话题名称!";
		}
		if (mtvMan.getText().toString().equalsIgnoreCase("")) {
			return "选择参与人！";
		}
		return null;
	}

	// 执行保存动作
	private void doSave() {
		// Invalid input shows the validation message as a toast and sends nothing.
		String hit = isCanAdd();
		if (hit == null) {
			Thread t = new Thread() {
				public void run() {
					Message msg = new Message();
					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark",
							((InfoApplication) getApplication()).getUserMarkNo());
					param.put("TopicName", medtName.getText().toString());
					param.put("TopicText", medtContext.getText().toString());
					param.put("ParticNoList", mtvMan.getTag().toString());
					HttpTools ht = new HttpTools(
							(InfoApplication) getApplication(), "NewTopic",
							param, HttpTools.RequsetType.POST);
					HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
					if (resutl.isIsSuccess()) {
						String resultStr = resutl.getResultStr();
						msg.what = MESSAGE_ADD;
						msg.obj = resultStr;
					} else {
						msg.what = MESSAGE_ERROR;
						msg.obj = resutl.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
				}
			};
			t.start();
			UIHelper.showCustomWaitDialog(this, "正在更新...", false, false);
		} else {
			UIHelper.showCustomTost(this, 3, hit,
					1);
		}
	}
}
