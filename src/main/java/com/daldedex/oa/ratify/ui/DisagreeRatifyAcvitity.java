/*
 * A dialog that submits a disagree opinion for one or more bills to the SPNotAgree service. OK
 * starts a background thread that builds the request from shared RatifyVar state and the typed
 * text, shows a wait dialog, and posts the outcome to mHandler on the main thread. On acceptance,
 * the shared check flags are set, result 1 is returned and the dialog closes. A refusal or
 * connection error shows a toast and leaves it open.
 */
package com.daldedex.oa.ratify.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.ratify.utils.RatifyVar;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class DisagreeRatifyAcvitity extends BaseActivity implements
		android.view.View.OnClickListener {

	private Button cancelBtn;
	private Button submitBtn;
	private EditText disagreeOpinion;
	private int inId;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ratify_disagree_dialog);
		// whatIn names the caller. A value of 1 also marks ISCHECK_BLNO on success, and a missing
		// extra gives -1.
		inId = getIntent().getIntExtra("whatIn", -1);
		iniView();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.ratify_disagree_ok:
			mutual();
			break;
		case R.id.ratify_disagree_cancel:
			finish();
			break;

		default:
			break;
		}
	}

	private void iniView() {
		cancelBtn = (Button) findViewById(R.id.ratify_disagree_cancel);
		submitBtn = (Button) findViewById(R.id.ratify_disagree_ok);
		disagreeOpinion = (EditText) this
				.findViewById(R.id.ratify_disagree_opinion_edt);
		iniEvent();
	}

	private void iniEvent() {
		submitBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		// iniEvent creates the handler during onCreate, before any click can start mutual, so the
		// worker thread finds it set.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what is 0 when accepted, 1 when refused by the server, and -1 on a connection
				// error, with the ExceptionType in obj.
				int result = msg.what;
				UIHelper.cancelCustomWaitDialog();
				if (result == 0) {
					RatifyVar.ISCHECK_BLKINDNO = true;
					UIHelper.showCustomTost(
							DisagreeRatifyAcvitity.this,
							1,
							getResources().getString(R.string.ratify_true),
							Toast.LENGTH_SHORT);
					if (inId == 1) {
						RatifyVar.ISCHECK_BLNO = true;
					}
					setResult(1);
					finish();
					
				} else if (result == 1) {
					UIHelper.showCustomTost(
							DisagreeRatifyAcvitity.this,
							2,
							getResources().getString(R.string.ratify_false),
							Toast.LENGTH_SHORT);

				} else if (result == -1) {
					UIHelper.showConnetionErrorTost(
							DisagreeRatifyAcvitity.this,
							(ExceptionType) msg.obj);
				}
			}
		};
	}

	private void mutual() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("BlKindNo", RatifyVar.BLKINDNO);
				String blNos = "";
				// Without a single bill number, every key of CHECKBLNO is sent comma-joined: keys
				// A and B give "A,B" once the trailing comma is cut. An empty key set makes
				// substring throw.
				if (RatifyVar.BLNO == null || RatifyVar.BLNO == "") {
					Set<String> tempSet = RatifyVar.CHECKBLNO.keySet();
					for (String tempStr : tempSet) {
						blNos += (tempStr + ",");
					}
					blNos = blNos.substring(0, blNos.length() - 1);
				} else {
					blNos = RatifyVar.BLNO;
				}
				param.put("BlNoList", blNos);
				param.put("Text", disagreeOpinion.getText().toString());
				HttpTools ht = new HttpTools(
						((InfoApplication) getApplication()), "SPNotAgree",
						param);
				HttpTools.Result resutl = ht
						.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();
					// The reply must parse as an integer; 0 means accepted and any other number
					// means refused.
					if (Integer.parseInt(resultStr) == 0) {
						msg.what = 0;
					} else {
						msg.what = 1;
					}
					msg.obj = resultStr;
				} else {
					msg.what = -1;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The handler dismisses this wait dialog on every reply, and onDestroy dismisses it if the
		// dialog closes first.
		UIHelper.showCustomWaitDialog(this, "", true, false);
	}

	@Override
	protected void onDestroy() {
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
}
