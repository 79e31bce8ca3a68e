/*
 * Sends a text entry for a topic, either as a reply to the entry named by the TOPICPNO extra or,
 * when ISADD is true, as a new entry with an empty parent. Both paths post to
 * AppendORRevertNewInfo on a worker thread under a wait dialog. The handler built in iniView reads
 * the server string: "1" sets RESULT_OK and closes the screen, while anything else shows a failure
 * toast and keeps the typed text for another try.
 */
package com.daldedex.oa.topic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 主题回复
 */
public class TopicReplyActivity extends Activity implements View.OnClickListener {

	private RelativeLayout returnBtn, sendMesBtn;
	private Handler mHandler;
	private EditText contentEdt;
	private String topicNo, topicPNo;
	private InfoApplication ia;

	/**
	 * Set once from the ISADD extra; it picks the title and whether the save button calls doSave
	 * or doAdd.
	 */
	private boolean isAdd = false;
	private TextView titleStr;

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.topic_reply_return_rel:// 返回
			finish();
			break;
		case R.id.topic_reply_save_rel:// 添加回复
			if (!isAdd)
				doSave();//回复
			else
				doAdd();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_reply);
		// Extras must be read before iniView, which uses isAdd to set the title.
		iniRequertData();
		iniView();
	}

	/**
	 * 数据初始化
	 */
	private void iniRequertData() {
		ia = (InfoApplication) getApplication();
		Intent intent = getIntent();
		isAdd = intent.getBooleanExtra("ISADD", false);
		topicNo = intent.getStringExtra("TOPICNO");
		topicPNo = intent.getStringExtra("TOPICPNO");
	}

	@SuppressLint("HandlerLeak")
	private void iniView() {

		returnBtn = (RelativeLayout) findViewById(R.id.topic_reply_return_rel);
		returnBtn.setOnClickListener(this);
		sendMesBtn = (RelativeLayout) findViewById(R.id.topic_reply_save_rel);
		sendMesBtn.setOnClickListener(this);
		contentEdt = (EditText) findViewById(R.id.topic_reply_content_txt);
		titleStr = (TextView) findViewById(R.id.topic_reply_text);
		if (isAdd)
			titleStr.setText("新增");
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int mid = msg.what;
				// 取消加载提示
				UIHelper.cancelCustomWaitDialog();
				// Codes 1 and 2 differ only in their toast text, one for a reply and one for a new
				// entry.
				switch (mid) {
				case -1:// 失败
					UIHelper.showConnetionErrorTost(TopicReplyActivity.this,
							(ExceptionType) msg.obj);
					break;
				case 1:// 回复
					if (msg.obj.toString().equals("1")) {
						UIHelper.showCustomTost(ia, 1, "回复成功", 0);
						// The caller gets RESULT_OK only when the server answered "1".
						setResult(Activity.RESULT_OK);
						finish();
					} else
						UIHelper.showCustomTost(ia, 1, "回复失败", 0);
					break;
				case 2:// 发送
					if (msg.obj.toString().equals("1")) {
						UIHelper.showCustomTost(ia, 1, "发送成功", 0);
						setResult(Activity.RESULT_OK);
						finish();
					} else
						UIHelper.showCustomTost(ia, 1, "发送失败", 0);
					break;
				}
			}

		};
	}

	/**
	 * 回复
	 */
	private void doSave() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("TopicNo", topicNo);
				// The parent entry number makes this a reply; doAdd makes the same call with an
				// empty parent instead.
				param.put("ParentInfoNo", topicPNo);
				// The field's text is sent as typed, an empty string included.
				param.put("Text", contentEdt.getText().toString());
				param.put("IFNode", "0");
				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(),
						"AppendORRevertNewInfo", param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();

					msg.what = 1;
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
		UIHelper.showCustomWaitDialog(TopicReplyActivity.this, "发送中...", false,
				false);
	}

	/**
	 * 发送
	 */
	private void doAdd() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("TopicNo", topicNo);
				// An empty parent number marks a new entry rather than a reply.
				param.put("ParentInfoNo", "");
				param.put("Text", contentEdt.getText().toString());
				param.put("IFNode", "0");
				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(),
						"AppendORRevertNewInfo", param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();

					msg.what = 2;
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
		UIHelper.showCustomWaitDialog(TopicReplyActivity.this, "发送中...", false,
				false);
	}

}
