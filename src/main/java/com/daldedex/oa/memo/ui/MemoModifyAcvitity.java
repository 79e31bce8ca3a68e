/*
 * Edits the text of one memo passed in as the "memo" extra, showing it in an EditText. Saving
 * either sends the text to the server on a background thread or, when it is unchanged, posts
 * success directly. Both paths deliver code 2 with a numeric result to the UI-thread Handler.
 * Result 1 copies the new text into the memo and returns it to the caller with RESULT_OK; result 0
 * shows a failure toast and keeps the screen open.
 */
package com.daldedex.oa.memo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.memo.entity.Memo;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class MemoModifyAcvitity extends Activity implements View.OnClickListener {
	private Context ctx;
	private EditText textInfo = null;
	private RelativeLayout saveBtn = null;
	private RelativeLayout returnBtn = null;
	private Memo memo = null;
	private Handler mHandler = null;
	private InfoApplication ia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memo_modify);
		ctx = this;
		ia = (InfoApplication) getApplication();
		// iniView must run first, because iniData fills textInfo through refData.
		iniView();
		iniData();
	}

	private void iniView() {
		textInfo = (EditText) findViewById(R.id.memo_detail_value);
		returnBtn = (RelativeLayout) findViewById(R.id.memo_detail_return_lin);
		returnBtn.setOnClickListener(this);
		saveBtn = (RelativeLayout) findViewById(R.id.memo_detail_save_lin);
		saveBtn.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private void iniData() {
		memo = (Memo) getIntent().getSerializableExtra("memo");
		refData();
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				int resutl = msg.what;
				switch (resutl) {
				case -1: {
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
				}
					break;
				case 2: {
					// msg.obj is either a server string or the Integer 1 from the unchanged path,
					// and its text must parse as an int or parseInt throws NumberFormatException.
					// Values other than 0 and 1 do nothing further.
					int saveResult = Integer.parseInt(msg.obj.toString());
					switch (saveResult) {
					case 0:
						UIHelper.showCustomTost(MemoModifyAcvitity.this,
								3, "保存失败", 0);

						break;
					case 1:
						// The memo is updated only after the server reports 1, so the caller
						// receives the saved text.
						memo.setInfoText(textInfo.getText().toString());
						UIHelper.showCustomTost(MemoModifyAcvitity.this,
								1, "保存成功", 0);
						Intent intent = new Intent();
						intent.putExtra("memo", memo);
						setResult(RESULT_OK, intent);
						finish();
						break;

					default:
						break;
					}

				}
					break;

				default:
					break;
				}

			}
		};
	}

	private void refData() {
		textInfo.setText(memo.getInfoText());
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.memo_detail_return_lin: {
			finish();
		}
			break;
		case R.id.memo_detail_save_lin:
			doSave();
			break;
		default:
			break;
		}
	}

	private void doSave() {
		Thread t;
		// Compares against the memo's original text, which must be non-null here.
		if (!memo.getInfoText().equals(textInfo.getText().toString())) {
			t = new Thread() {
				public void run() {
					Message msg = new Message();

					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark",
							((InfoApplication) getApplication()).getUserMarkNo());
					param.put("InfoNo", memo.getInfoNo());
					param.put("InfoText", textInfo.getText().toString());
					// Title is sent empty; this screen edits only the text.
					param.put("Title", "");
					HttpTools ht = new HttpTools(ia, "EditDraft", param);
					HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
					if (res.isIsSuccess()) {
						String value = res.getResultStr();
						msg.what = 2;
						msg.obj = value;
					} else {
						msg.what = -1;
						msg.obj = res.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
				}
			};
		} else {
			// 内容未变化时直接按保存成功处理
			t = new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					// Integer 1 matches the server's success value once it passes through toString
					// and parseInt.
					msg.obj = 1;
					mHandler.sendMessage(msg);
				}
			};

		}

		t.start();
		// The dialog is shown after the thread starts; the handler closes it whatever the result.
		UIHelper.showCustomWaitDialog(MemoModifyAcvitity.this, "保存中", false,
				false);
	}

	@Override
	protected void onDestroy() {
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
}
