/*
 * Collects new employees on a grid of name, code and phone rows and submits them to the server in
 * one request. The rows are built in onWindowFocusChanged, once the list container has a measured
 * height. Their EditTexts are kept in three parallel lists indexed by row. Typing a name fills
 * that row's code from the name's first pinyin letters, made unique against existing user codes.
 * On the next button, checkNull and checkPhone gate doAddSelfInfomation, which posts on a worker
 * thread and reports back through mHandler. On success the new employees are returned to the
 * caller as the Emps extra.
 */
package com.daldedex.oa.config.ui.employee;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.config.entity.Employee;
import com.daldedex.oa.config.entity.IniConfig;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class IniEmployeeAdd extends BaseActivity implements View.OnClickListener {
	/**
	 * Parallel lists: index i in each holds the name, code and phone field of the same row.
	 */
	private List<EditText> names = new ArrayList<EditText>();
	private List<EditText> nickNames = new ArrayList<EditText>();
	private List<EditText> phones = new ArrayList<EditText>();
	private RelativeLayout lastBtn;
	private RelativeLayout nextBtn;
	private IniConfig ini;
	private List<String> userCode;
	private LinearLayout main;
	private Handler mHandler;
	private InfoApplication ia;
	private List<Employee> emps;
	/**
	 * Guards onWindowFocusChanged so the rows are built only the first time focus changes.
	 */
	private boolean isDraw = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ini_employee_add);
		ia = (InfoApplication) getApplication();
		isDraw = false;
		iniView();
	}

	private void iniView() {
		lastBtn = (RelativeLayout) findViewById(R.id.ism_last_btn);
		lastBtn.setOnClickListener(this);
		nextBtn = (RelativeLayout) findViewById(R.id.ism_next_btn);
		nextBtn.setOnClickListener(this);
		ini = IniConfig.getInstance(this);
		userCode = ini.getUsersCodes();

		main = (LinearLayout) findViewById(R.id.ie_list_content);
		// Created on the UI thread, so messages sent from the save thread are handled here; the
		// wait dialog is dismissed first.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case 1:
					// Only a server value of exactly 1 counts as saved; any other non-negative
					// value shows the failure toast.
					if (msg.obj.toString().equals("1")) {
						UIHelper.showCustomTost(IniEmployeeAdd.this,1,"保存成功 ",0);
						Intent intent = new Intent();
						intent.putExtra("Emps",(Serializable)emps );
						setResult(RESULT_OK,intent);
						finish();
					} else {
						UIHelper.showCustomTost(IniEmployeeAdd.this,2,"保存失败 ",0);
					}
					break;
				case -1:
					UIHelper.showConnetionErrorTost(IniEmployeeAdd.this,(ExceptionType) msg.obj);
					break;
				case 2:
					// For negative server values, -1 means a name is already taken and -2 a short
					// name; other negatives only dismiss the dialog.
					if (msg.obj.toString().equals("-1")) {
						UIHelper.showCustomTost(IniEmployeeAdd.this,3,"名称已存在 ",0);
					} else if (msg.obj.toString().equals("-2")) {
						UIHelper.showCustomTost(IniEmployeeAdd.this,3,"简称已存在 ",0);
					}
					break;
				}
			}
		};
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The container's height is zero before layout, so rows are sized from it here. For
		// example, a 700px container with 50dp = 150px gives count 4 and therefore 2 rows, leaving
		// two 50dp slots free.
		if (isDraw == false) {
			int fpx = UIHelper.dip2px(this, 50);
			int count = main.getHeight() / fpx;
			names.clear();
			nickNames.clear();
			phones.clear();
			for (int i = 0; i < count - 2; i++) {
				// 添加内容
				int height = UIHelper.dip2px(this, 50);
				LinearLayout link = new LinearLayout(this);
				LinearLayout.LayoutParams linLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, height);
				link.setLayoutParams(linLp);
				link.setOrientation(LinearLayout.HORIZONTAL);
				link.setPadding(5, 10, 5, 10);
				link.setGravity(Gravity.CENTER);
				link.setBackgroundColor(getResources()
						.getColor(R.color.white));
				LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(
						1, LinearLayout.LayoutParams.FILL_PARENT);
				// Name and code each take one share of the width and the phone takes two, with 1px
				// dividers between them.
				LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.FILL_PARENT, 1);
				LinearLayout.LayoutParams phoneLp = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.FILL_PARENT, 2);
				// 用户名
				final EditText name = new EditText(this);
				name.setLayoutParams(nameLp);
				name.setHint("姓名");
				name.setTextColor(getResources().getColor(R.color.black));
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
				name.setGravity(Gravity.LEFT | Gravity.CENTER);
				name.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.context_input_rel));
				link.addView(name, nameLp);
				View temp1 = new View(this);
				temp1.setLayoutParams(viewLp);
				link.addView(temp1, viewLp);
				// 绰号
				final EditText nickName = new EditText(this);
				nickName.setLayoutParams(nameLp);
				nickName.setHint("编码");
				nickName.setTextColor(getResources().getColor(R.color.black));
				nickName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
				nickName.setGravity(Gravity.LEFT | Gravity.CENTER);
				nickName.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.context_input_rel));
				link.addView(nickName, nameLp);
				View temp2 = new View(this);
				temp2.setLayoutParams(viewLp);
				link.addView(temp2, viewLp);
				// 电话、
				final EditText phone = new EditText(this);
				phone.setTextColor(getResources().getColor(R.color.black));
				phone.setLayoutParams(phoneLp);
				phone.setHint("手机");
				phone.setGravity(Gravity.LEFT | Gravity.CENTER);
				phone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
				phone.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.context_input_rel));
				link.addView(phone, phoneLp);

				names.add(name);
				nickNames.add(nickName);
				phones.add(phone);
				main.addView(link);
			
				// Every edit of the name regenerates the code, replacing whatever was typed in the
				// code field.
				name.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						String code = getEmpCode(HanziUtil.getFirstPinYin(s
								.toString()), 0, 0);
						nickName.setText(code);
					}
				});
			}
		}
		isDraw = true;
	}
	
	/**
	 * Returns tag, or tag followed by a number, that is not already among userCode; tPos is the
	 * suffix to try and pos is where the first scan starts; each retry scans from 0.
	 */
	private String getEmpCode(String tag, int tPos, int pos) {
		String temp;
		if (tPos == 0) {
			temp = tag;
		} else {
			temp = tag + tPos;
		}
		// Example: with userCode [zs, zs1] and tag zs, zs matches, so the call retries zs1. That
		// also matches, so it tries zs2, which is returned.
		for (int i = pos; i < userCode.size(); i++)
			if (userCode.get(i).equals(temp)) {
				temp = getEmpCode(tag, tPos + 1, 0);
				break;
			}
		return temp;
	}

	private void doAddSelfInfomation() {
		Thread t = new Thread() {
			@Override
			public void run() {
				String InsertText = "";
				emps = new ArrayList<Employee>();
				int location = 0;
				for (EditText e : names) {
					String name = e.getText().toString();
					String phone = phones.get(location).getText().toString();
					String code =  nickNames.get(location).getText().toString();
					// A code of # means the name itself is used as the code.
					if(code.equals("#")){
						code = name;
					}
					// Rows with an empty name are left out of both the request and emps, though
					// location still advances to keep the lists aligned.
					if (name != null && !name.equalsIgnoreCase("")) {
						// Entries are joined by commas, each as name-code-phone-123456. For
						// example, Li/l/13800000000 and Wang/w/empty phone give
						// Li-l-13800000000-123456,Wang-w--123456.
						if (InsertText.equalsIgnoreCase("")) {
							InsertText += name + "-" + code + "-"
									+ phone + "-" + "123456";
						} else {
							InsertText += "," + name + "-" + code + "-"
							+ phone + "-" + "123456";
						}
						Employee emp = new Employee();
						emp.setName(name);
						emp.setEmpCode(code);
						emp.setPhone(phone);
						emps.add(emp);
					}
					location++;
				}
				Message msg = new Message();
				Map<String,String> param = new HashMap<String,String>();
				param.put("UserMark", ini.getAdminCode());
				param.put("EmpNmList", InsertText);
				HttpTools ht = new HttpTools(ia,"AppendEmp",param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				
				// The reply is read as an integer: non-negative values go to case 1, and negative
				// ones go to case 2 as conflict codes. A failed request carries its exception type
				// in case -1.
				if(res.isIsSuccess()){
					String code = res.getResultStr();
					int value = Integer.parseInt(code);
					if (value >= 0) {
						msg.what = 1;
						msg.obj = value;
					} else {
						msg.what = 2;
						msg.obj = value;
					}
				}else{
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The dialog is shown after the thread starts; handleMessage cancels it before handling
		// any message.
		UIHelper.showCustomWaitDialog(this,"保存中...",false,false);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.ism_last_btn:
			finish();
			break;
		case R.id.ism_next_btn:
			// Checks run in order: missing fields first, then phone format, and the save starts
			// only when both pass.
			int res = checkNull();
			switch (res) {
			case 0:
				String tag = checkPhone();
				if (tag.equals("")) {
					doAddSelfInfomation();
				} else {
					UIHelper.showCustomTost(IniEmployeeAdd.this,3,tag + "不是有效的手机号！",0);
				}
				break;
			case 1:
				UIHelper.showCustomTost(IniEmployeeAdd.this,3,"用户名不能为空！ ",0);
				break;
			case 2:
				UIHelper.showCustomTost(IniEmployeeAdd.this,3,"简称不能为空！ ",0);
				break;
			}
			break;
		}
	}

	/**
	 * Every filled-in phone must be 1 followed by ten digits; the first bad value is returned, or
	 * "" when all match.
	 */
	private String checkPhone() {
		String phone;
		String pStr = "^1\\d{10}$";
		Pattern pattern = Pattern.compile(pStr);
		for (EditText p : phones) {
			phone = p.getText().toString();
			if (!phone.equals("") && !pattern.matcher(phone).matches()) {
				return phone;
			}

		}
		return "";
	}

	private int checkNull() {
		int count;
		// Uses the shorter of the two lists; both are filled in the same loop, so their sizes
		// match.
		if(names.size() > phones.size()){
			count = phones.size();
		}else{
			count = names.size();
		}
		for (int i = 0; i < count; i++) {
			String phone = phones.get(i).getText().toString();
			String name = names.get(i).getText().toString();
			String nickName = nickNames.get(i).getText().toString();
			// Only rows with a phone are checked: such a row returns 1 without a name or 2 without
			// a code. Rows lacking a phone pass even if they are partly filled.
			if (!phone.equalsIgnoreCase("")) {
				if (name.equalsIgnoreCase("")) {
					return 1;
				}
				if (nickName.equalsIgnoreCase("")) {
					return 2;
				}
			}
		}
		return 0;
	}
}
