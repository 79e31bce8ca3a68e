/*
 * Sends an SMS invitation to each stored employee except the current user, then closes the screen.
 * onCreate reads the launch type, the shared IniConfig and the user's own name before iniView
 * fills the userName and conCode placeholders of a string resource. nikeName is then replaced per
 * recipient with that employee's code. Launch type 3 goes on to the password update screen.
 */
package com.daldedex.oa.config.ui.employee;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.config.entity.Employee;
import com.daldedex.oa.config.entity.IniConfig;
import com.daldedex.oa.config.ui.selft.PasswordUpdateActivity;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InformEmployeeActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout sendBtn;
	private RelativeLayout returnBtn;
	private String msgStr;
	private IniConfig ini;
	private int type;
	private List<String> userCode;
	private String selfName = "";

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// There is no break here: after the messages go out, control falls into the next-button
		// case, so sending also closes the screen and, for type 3, opens the password screen.
		case R.id.ini_inform_send:
			doSendInform();
			UIHelper.showCustomTost(InformEmployeeActivity.this,1,"发送成功!",0);
		case R.id.ini_inform_next_btn:
			if (type == 3) {
				Intent intent = new Intent(this, PasswordUpdateActivity.class);
				intent.putExtra("TYPE", 3);
				startActivity(intent);
			}
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ini_inform_emp);
		// Must run before iniView, which substitutes selfName into the message.
		getRequestData();
		iniView();

	}

	private void iniView() {
		sendBtn = (RelativeLayout) findViewById(R.id.ini_inform_send);
		sendBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout) findViewById(R.id.ini_inform_next_btn);
		returnBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.scheduel_return_btn));
		returnBtn.setOnClickListener(this);
		SharedPreferences sp = getSharedPreferences("daldedex", Context.MODE_PRIVATE);
		String comID = sp.getString("UserKey", "");
		msgStr = this.getResources().getString(R.string.ini_inform_emp_content);
		msgStr = msgStr.replace("userName", selfName);
		msgStr = msgStr.replace("conCode", comID);
		
	}

	private void getRequestData() {

		type = getIntent().getIntExtra("TYPE", 0);
		ini = IniConfig.getInstance(this);
		userCode = ini.getUsersCodes();
		// Uses the configured self name when one exists and is non-empty; otherwise falls back to
		// the name kept in the preferences file.
		if(ini.getSelf()!=null&&(ini.getSelf()==null||!ini.getSelf().getName().equals(""))){
			selfName = ini.getSelf().getName();
		}else{
			SharedPreferences sp = getSharedPreferences("daldedex", Context.MODE_PRIVATE);
			selfName = sp.getString("selfName", "");
		}

	}

	private void doSendInform() {

		SmsManager sms = SmsManager.getDefault();
		Iterator<String> keys = ini.getEmploryees().keySet().iterator();
		for (; keys.hasNext();) {
			String key = keys.next();
			Employee emp = ini.getEmploryees().get(key);
			// The sender's own entry is skipped by matching on name, and entries with no phone are
			// skipped too.
			if (!selfName.equals(emp.getName())) {
				if (emp.getPhone() != null && !emp.getPhone().equals("")) {
					String temp = msgStr.replace("nikeName", emp.getEmpCode());
					// Texts over 70 characters are split by divideMessage and sent as one
					// multipart message; no sent or delivery intents are requested.
					if (temp.length() > 70) {
						ArrayList<String> msgs = sms.divideMessage(temp);
						sms.sendMultipartTextMessage(emp.getPhone(), null, msgs,
								null, null);
					} else {
						sms.sendTextMessage(emp.getPhone(), null, temp,
								null, null);
					}
				}
			}
		}
	}
}
