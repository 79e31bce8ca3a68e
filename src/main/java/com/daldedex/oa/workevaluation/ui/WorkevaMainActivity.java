/*
 * Shows the work evaluation menu and opens the screen for the chosen entry, tagging the intent
 * with a PLANTYPE. The self entry opens WorkevaSelfMainListActivity with PLANTYPE 1. The dept,
 * other and org entries open WorkevaResultActivity with PLANTYPE 2, 3 or 4.
 */
package com.daldedex.oa.workevaluation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbenor.oa.R;

public class WorkevaMainActivity extends Activity implements View.OnClickListener{

	private RelativeLayout selfBtn,deptBtn,otherBtn,orgBtn,returnBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workeva_main);
		iniView();
	}
	private void iniView(){
		selfBtn = (RelativeLayout)findViewById(R.id.we_self_rel);
		selfBtn.setOnClickListener(this);
		deptBtn = (RelativeLayout)findViewById(R.id.we_dept_rel);
		deptBtn.setOnClickListener(this);
		otherBtn = (RelativeLayout)findViewById(R.id.we_other_rel);
		otherBtn.setOnClickListener(this);
		orgBtn = (RelativeLayout)findViewById(R.id.we_org_rel);
		orgBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout)findViewById(R.id.we_main_return);
		returnBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// One intent is filled in by the switch and started after it.
		Intent intent = new Intent();
		switch (vid) {
		case R.id.we_self_rel:
			intent.setClass(this, WorkevaSelfMainListActivity.class);
			intent.putExtra("PLANTYPE", 1);
			break;
		case R.id.we_dept_rel:
			intent.setClass(this, WorkevaResultActivity.class);
			intent.putExtra("PLANTYPE", 2);
			break;
		case R.id.we_other_rel:
			intent.setClass(this, WorkevaResultActivity.class);
			intent.putExtra("PLANTYPE", 3);
			break;
		case R.id.we_org_rel:
			intent.setClass(this, WorkevaResultActivity.class);
			intent.putExtra("PLANTYPE", 4);
			break;
		case R.id.we_main_return:
			finish();
			// Returns here so that leaving the screen never starts the empty intent.
			return;
		}
		startActivity(intent);
	}

}
