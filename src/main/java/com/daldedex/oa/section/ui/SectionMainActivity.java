/*
 * Shows a section menu with three tappable rows: the plan row opens WorkevaResultActivity, the
 * task row only shows a toast, and the return row closes the screen. One click listener serves all
 * three rows and picks the action by view id.
 */
package com.daldedex.oa.section.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.workevaluation.ui.WorkevaResultActivity;
import com.valbenor.oa.R;

public class SectionMainActivity extends BaseActivity implements View.OnClickListener
{
	
	private RelativeLayout orgPlan = null;
	private RelativeLayout orgTask = null;
	private RelativeLayout returnBtn = null;
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.sec_plan:
				Intent intentPlan = new Intent();
				intentPlan.setClass(SectionMainActivity.this, WorkevaResultActivity.class);
				// The extra is an int under the key PLANTYPE, so WorkevaResultActivity must read
				// it with that key and type.
				intentPlan.putExtra("PLANTYPE", 2);
				startActivity(intentPlan);
				break;
				
			case R.id.sec_task:
				UIHelper.showCustomTost(SectionMainActivity.this, 3, "功能开发中", Toast.LENGTH_SHORT);
				break;
				
			case R.id.sec_main_return:
				finish();
				break;
				
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.section_main_activity);
		iniView();
	}
	
	/**
	 * Must run after setContentView, because the rows are looked up in that layout; an id missing
	 * from it would make findViewById return null and the listener call throw.
	 */
	private void iniView()
	{
		orgPlan = (RelativeLayout) findViewById(R.id.sec_plan);
		orgPlan.setOnClickListener(this);
		
		orgTask = (RelativeLayout) findViewById(R.id.sec_task);
		orgTask.setOnClickListener(this);
		
		returnBtn = (RelativeLayout) findViewById(R.id.sec_main_return);
		returnBtn.setOnClickListener(this);
	}
}
