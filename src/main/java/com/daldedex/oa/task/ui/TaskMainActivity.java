/*
 * Task menu screen with six clickable rows. Return closes the screen. "Undertaken" and
 * "registered" each open TaskListActivity, with TaskType "3" or "5". Manage, focus and package
 * only show a toast saying the feature is in development.
 */
package com.daldedex.oa.task.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.valbenor.oa.R;

/** 
 * 日程安排-主界面
 * @ClassName: TaskMainActivity 
 */
public class TaskMainActivity extends BaseActivity implements View.OnClickListener
{
	private RelativeLayout returnRel;//返回按钮
	private RelativeLayout taskManageRel;//任务管理
	private RelativeLayout taskUndertakeRel;//我承担的任务
	private RelativeLayout taskFocusRel; //关注的任务
	private RelativeLayout taskRegitRel;//我登记的任务
	private RelativeLayout taskPackageRel;//任务包
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_main_activity);
		iniView();
	}
	/**
	 * Each of the six rows is wired to this activity as its click listener, so onClick tells them
	 * apart by view id.
	 */
	private void iniView()
	{
		returnRel=(RelativeLayout)findViewById(R.id.task_main_return);
		returnRel.setOnClickListener(this);
		taskManageRel=(RelativeLayout)findViewById(R.id.task_main_manage);
		taskManageRel.setOnClickListener(this);
		taskUndertakeRel=(RelativeLayout)findViewById(R.id.task_main_undertake);
		taskUndertakeRel.setOnClickListener(this);
		taskFocusRel=(RelativeLayout)findViewById(R.id.task_main_focus);
		taskFocusRel.setOnClickListener(this);
		taskRegitRel=(RelativeLayout)findViewById(R.id.task_main_regit);
		taskRegitRel.setOnClickListener(this);
		taskPackageRel=(RelativeLayout)findViewById(R.id.task_main_package);
		taskPackageRel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		int id=v.getId();
		switch(id)
		{
		case R.id.task_main_return:
							this.finish();
		break;
		case R.id.task_main_manage:
		// These three entries share one branch and only show the in-development toast.
		case R.id.task_main_focus:
		case R.id.task_main_package:
							UIHelper.showCustomTost(this, 3, "正在开发中..", 0);
		break;
		case R.id.task_main_undertake://我承担的任务
					{
							Intent intentUndertake=new Intent(this,TaskListActivity.class);
							// "3" is the value TaskListActivity checks to set its title, its
							// request parameter and the detail screen its adapter opens.
							intentUndertake.putExtra("TaskType", "3");
							this.startActivity(intentUndertake); 
					}
		break;
		case R.id.task_main_regit://我登记的任务
			{
					Intent intentRegit=new Intent(this,TaskListActivity.class);
					// "5" selects the registered-task title in TaskListActivity, and its adapter
					// then opens TaskRegitDetailActivity.
					intentRegit.putExtra("TaskType", "5");
					this.startActivity(intentRegit);
			}
		break;
		}
	}
	
}
