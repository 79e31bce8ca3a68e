/*
 * Shows the CRM menu screen from the crm_main layout and routes taps on its three buttons: one
 * opens the customer list, one the contact list, and one closes this screen. onCreate must set the
 * content view before iniView, because the buttons are looked up in that layout and the activity
 * registers itself as their click listener.
 */
package com.daldedex.oa.crm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbenor.oa.R;

public class CRMmainActivity extends Activity implements View.OnClickListener {
	// 客户按钮
	private RelativeLayout comBtn;

	// 员工按钮
	private RelativeLayout empBtn;

	// 关闭按钮
	private RelativeLayout returnBtn;

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Ids that match none of the buttons are ignored.
		switch (vid) {
		case R.id.crm_com_rel:
			openCustList();
			break;
		case R.id.crm_emp_rel:
			openLinkManList();
			break;
		case R.id.crm_close_rel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crm_main);
		iniView();
	}

	/**
	 * 函数iniView 功能:页面初始化 参数:无 返回值:无
	 */
	private void iniView() {
		comBtn = (RelativeLayout) findViewById(R.id.crm_com_rel);
		comBtn.setOnClickListener(this);

		empBtn = (RelativeLayout) findViewById(R.id.crm_emp_rel);
		empBtn.setOnClickListener(this);

		returnBtn = (RelativeLayout) findViewById(R.id.crm_close_rel);
		returnBtn.setOnClickListener(this);
	}

	/**
	 * 函数openLinkManList 功能:打开联系人列表 参数:无 返回值:无
	 */
	private void openLinkManList() {
		Intent intent = new Intent(this, CrmLinkManListActivity.class);
		startActivity(intent);
	}

	/**
	 * 函数openCustList 功能:打开客户列表 参数:无 返回值:无
	 */
	private void openCustList() {
		Intent intent = new Intent(this, CrmCustListActivity.class);
		startActivity(intent);
	}
}
