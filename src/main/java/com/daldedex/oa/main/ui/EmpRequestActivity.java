/*
 * Sends an employee registration request and reports the server's answer. The phone field is
 * prefilled from the "phoneNumber" extra. OK posts the name and phone to "CommitEmpApply" on a
 * worker thread, together with the server path and database name from InfoApplication. The thread
 * sends one Message to mHandler, which runs on the main thread, closes the wait dialog and shows a
 * toast. Only a server code of 1 sets RESULT_OK and closes the screen.
 */
package com.daldedex.oa.main.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 员工注册申请
 * 
 */
public class EmpRequestActivity extends Activity implements View.OnClickListener {

	private Context ctx;
	private EditText userName;
	private EditText phone;
	private Button okBtn;
	private Button cancelBtn;
	private String reqPhone;
	private InfoApplication ia;
	/**
	 * Created in iniView on the main thread, so handleMessage runs there and may touch views.
	 */
	private Handler mHandler;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.eajr_ok_btn:
			// 申请
			doPostRequest();
			break;
		case R.id.eajr_cancel_btn:
			this.finish();
			break;

		default:
			break;
		}
	}

	private void doPostRequest() {

		// The network call runs off the main thread, and its outcome is passed back only through
		// mHandler.
		new Thread() {
			public void run() {

				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("ServerName", ia.getINTRANET_PATH());
				param.put("SuiteNo", ia.getDB_NAME());
				param.put("ApplyName", userName.getText().toString());
				param.put("ApplyText", phone.getText().toString());

				HttpTools ht = new HttpTools(ia, "CommitEmpApply", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String resString = res.getResultStr();
					// A missing body or the text "null" becomes what 0, shown as server busy.
					if (resString == null || resString.equalsIgnoreCase("null")) {
						msg.what = 0;
					} else {
						msg.what = 1;
						msg.obj = resString;
					}
				} else {
					// A failed transport becomes what -1, carrying the ExceptionType for
					// showConnetionErrorTost.
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		}.start();

		// The dialog is shown after the thread starts, but handleMessage cannot run until this
		// click handler returns, so the cancel always follows the show.
		UIHelper.showCustomWaitDialog(this, "申请中...", false, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emp_apply_join_request);
		ctx = this;
		// getRequestData must run before iniView, because iniView copies reqPhone into the phone
		// field.
		getRequestData();
		iniView();
	}

	private void getRequestData() {
		reqPhone = this.getIntent().getStringExtra("phoneNumber");
	}

	private void iniView() {
		ia = (InfoApplication) this.getApplication();
		userName = (EditText) this.findViewById(R.id.eajr_username_edt);
		phone = (EditText) this.findViewById(R.id.eajr_phone_edt);
		phone.setText(reqPhone);
		okBtn = (Button) this.findViewById(R.id.eajr_ok_btn);
		okBtn.setOnClickListener(this);
		cancelBtn = (Button) this.findViewById(R.id.eajr_cancel_btn);
		cancelBtn.setOnClickListener(this);
		mHandler = new Handler() {

			public void handleMessage(Message msg) {

				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case 1:
					// The body must be a number: 0 means failed, 1 submitted, 2 name taken, 3
					// phone taken; any other number shows nothing.
					int code = Integer.parseInt(msg.obj.toString());
					switch (code) {
					case 0:
						UIHelper.showCustomTost(EmpRequestActivity.this,
								2, "注册申请失败！",
								0);
						break;
					case 1:
						UIHelper.showCustomTost(EmpRequestActivity.this,
								1, "注册申请已提交，请等待短信通知.",
								0);
						setResult(RESULT_OK);
						EmpRequestActivity.this.finish();
						break;
					case 2:
						UIHelper.showCustomTost(EmpRequestActivity.this,
								3, "用户名已存在！",
								0);
						break;
					case 3:
						UIHelper.showCustomTost(EmpRequestActivity.this,
								3, "手机号码已存在！",
								0);
						break;
					default:
						break;
					}
					break;
				case 0:
					UIHelper.showCustomTost(EmpRequestActivity.this,
							2, "服务器繁忙，请稍后重试",
							0);
					break;
				case -1:
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					break;
				}
			}
		};
	}
}
