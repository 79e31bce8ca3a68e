/*
 * A menu screen whose five clickable rows either close it or open another screen. onCreate
 * inflates the layout, then iniView looks up each row and registers this activity as its click
 * listener, so every click lands in the single onClick, which switches on the clicked view's id.
 */
package com.daldedex.oa.other.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.other.work.ui.WorkMainActivity;
import com.daldedex.oa.schedule.ui.ScheduleOtherActivity;
import com.daldedex.oa.workevaluation.ui.WorkevaResultActivity;
import com.valbenor.oa.R;

public class OtherManMainActivity extends BaseActivity implements View.OnClickListener
{
	private RelativeLayout otherSchedule= null;
	private RelativeLayout otherPlan= null;
	private RelativeLayout assignWork= null;
	private RelativeLayout receiveWork= null;
	private RelativeLayout	returnBtn= null;
	/**
	 * Only the five views registered in iniView reach this switch, and each has a case. Every case
	 * that opens a screen builds a fresh explicit Intent aimed at one target activity.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			case R.id.we_main_return:
			{
				finish();
				break;
			}
			case R.id.other_shcedule:
			{
				intent = new Intent(OtherManMainActivity.this, ScheduleOtherActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.other_plan:
			{
				intent = new Intent();
				intent.setClass(OtherManMainActivity.this, WorkevaResultActivity.class);
				intent.putExtra("PLANTYPE",3);
				startActivity(intent);
				break;
			}
			// Both work rows open the same WorkMainActivity and differ only in the type extra: the
			// assign row passes 1 and the receive row passes 2.
			case R.id.assign_work:
			{
				intent = new Intent();
				intent.setClass(OtherManMainActivity.this, WorkMainActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			}
			case R.id.receive_work:
			{
				intent = new Intent();
				intent.setClass(OtherManMainActivity.this, WorkMainActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_main_activity);
		iniView();
	}
	/**
	 * setContentView in onCreate must run before this method, or findViewById returns null and the
	 * following setOnClickListener call throws.
	 */
	private void iniView()
	{
		otherSchedule = (RelativeLayout) findViewById(R.id.other_shcedule);
		otherSchedule.setOnClickListener(this);
		assignWork = (RelativeLayout) findViewById(R.id.assign_work);
		assignWork.setOnClickListener(this);
		receiveWork = (RelativeLayout) findViewById(R.id.receive_work);
		receiveWork.setOnClickListener(this);
		otherPlan = (RelativeLayout) findViewById(R.id.other_plan);
		otherPlan.setOnClickListener(this);
		returnBtn = (RelativeLayout) findViewById(R.id.we_main_return);
		returnBtn.setOnClickListener(this);
	}

}
