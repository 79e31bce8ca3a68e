/*
 * A password dialog that confirms an approval. The trimmed text in the edit field is compared with
 * the password held by the application object. On a match, the activity returns result code 1 and
 * closes. A wrong password shows an error toast and keeps the dialog open, and cancel closes it
 * without setting a result.
 */
package com.daldedex.oa.ratify.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

public class AgreeRatifyAcvitity extends BaseActivity implements
		android.view.View.OnClickListener {

	private Button cancelBtn;
	private Button submitBtn;
	private EditText disagreeOpinion;
	private InfoApplication app = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ratify_check_pwd_dialog);
		app = (InfoApplication) getApplication();
		iniView();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.ratify_check_pwd_ok:
			if (checkPwd()) {
				// Result 1 tells the calling activity that the password matched. Cancel leaves the
				// default RESULT_CANCELED.
				setResult(1);
				finish();
			} else {
				UIHelper.showCustomTost(
						AgreeRatifyAcvitity.this,
						2,
						getResources().getString(R.string.review_check_pwd_error),
						Toast.LENGTH_SHORT);

			}
			break;
		case R.id.ratify_check_pwd_cancel:
			finish();
			break;

		default:
			break;
		}
	}

	private void iniView() {
		cancelBtn = (Button) findViewById(R.id.ratify_check_pwd_cancel);
		submitBtn = (Button) findViewById(R.id.ratify_check_pwd_ok);
		disagreeOpinion = (EditText) this
				.findViewById(R.id.ratify_check_pwd_opinion_edt);
		iniEvent();
	}

	private void iniEvent() {
		submitBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * 校验提交的密码是否正确。
	 * 
	 * @return 密码正确时返回true
	 */
	private boolean checkPwd() {
		boolean real = false;
		// Surrounding spaces are dropped before comparing, and the comparison is case-sensitive,
		// so "abc " matches "abc" but "ABC" does not.
		String pwd = this.disagreeOpinion.getText().toString().trim();
		if (pwd.equals(app.getPWD())) {
			real = true;
		}
		return real;
	}
}
