/*
 * Shows the details of one task, looked up by the number passed in the "InfoNo" extra. onCreate
 * builds the views and the handler, then getDataByNet runs the "GetTaskByNo" request on a worker
 * thread. That thread stores the result fields and posts a code to the handler. On the main thread
 * the handler closes the wait dialog and reacts to the code: -1 shows a connection error, 0 sets
 * RESULT_OK and says the task is missing, and 1 fills the views. The manager, participant and
 * extra rows are made visible only when their values are present.
 */
package com.daldedex.oa.task.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务详情 
 * @ClassName: TaskDetailActivity 
 */
public class TaskDetailActivity extends Activity implements View.OnClickListener
{
	private RelativeLayout exitBtn;
	private Handler mHandler;
	private TextView tNameTxt;
	/**
	 * These fields start as empty strings, so the checks in fillNativeData still work when no row
	 * was read.
	 */
	private String tName="";//任务名称
	private RelativeLayout tManagerRel;
	private RelativeLayout tParticRel;
	private RelativeLayout tExpRel;
	private String tManager="";//负责人
	private String tPartic="";//参与人
	private String tExp="";//其他
	
	@Override
	public void onClick(View v)
	{
		// Only the exit button is given this listener, so any click here closes the screen.
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detail);
		iniView();
		String infoNo=getIntent().getStringExtra("InfoNo");
		// Without an InfoNo no request is made, and the screen keeps its layout defaults.
		if(infoNo!=null)getDataByNet(infoNo);
	}
	@SuppressLint("HandlerLeak")
	private void iniView()
	{
		tNameTxt=(TextView)findViewById(R.id.task_detail_name_txt);
		tManagerRel=(RelativeLayout)findViewById(R.id.task_detail_manager);
		tParticRel=(RelativeLayout)findViewById(R.id.task_detail_partic);
		tExpRel=(RelativeLayout)findViewById(R.id.task_detail_exp);
		exitBtn=(RelativeLayout)findViewById(R.id.task_detail_exit);
		exitBtn.setOnClickListener(this);
		// The handler must exist before getDataByNet starts the thread that calls sendMessage.
		// Created here on the main thread, it binds to the main looper, so handleMessage can touch
		// views.
		mHandler=new Handler(){

			@Override
			public void handleMessage(Message msg)
			{
				UIHelper.cancelCustomWaitDialog();
				switch(msg.what)
				{
				case -1:
						UIHelper.showConnetionErrorTost(TaskDetailActivity.this,(ExceptionType)msg.obj );
				break;
				case 0:
						// RESULT_OK tells the calling list to fetch again, since TaskListActivity
						// reloads when it gets this result.
						TaskDetailActivity.this.setResult(RESULT_OK);
						UIHelper.showCustomTost(TaskDetailActivity.this, 3,"找不到该任务，请刷新数据", 0);
				break;
				case 1:
						fillNativeData();
				break;
				}
			}
			
		};
	}
	/**
	 * 通过网络获取数据
	 */
	private void getDataByNet(final String infoNo)
	{
		Thread t=new Thread()
		{

			@Override
			public void run()
			{
				Message msg=new Message();
				Map<String, String>param=new HashMap<>();
				param.put("UserMark", ((InfoApplication)TaskDetailActivity.this.getApplication()).getUserMarkNo());
				param.put("TaskNo", infoNo);
				HttpTools ht=new HttpTools((InfoApplication)TaskDetailActivity.this.getApplication(), "GetTaskByNo", param);
				HttpTools.Result result=ht.getResult(HttpTools.GetResultType.DataSet);
				if(result.isIsSuccess())
				{
					DataSet ds=result.getResultDs();
					if(ds!=null)
					{
						msg.what=1;
						// The fields are filled on the worker thread before the message is sent,
						// so the handler reads them after they are set.
						fillDatas(ds);
					}else 
					{
						msg.what=0;
					}
				}
				else
				{
					msg.what=-1;
					// The exception type travels in msg.obj and is cast back in the handler's -1
					// case.
					msg.obj=result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
				
			}
			
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中...", false, false);
	}
	/**
	 * 数据填充
	 * @param dataSet
	 */
	private void fillDatas(DataSet dataSet)
	{
		if(dataSet!=null)
		{
			dataSet.first();
			// Each row overwrites the fields, so with several rows the last row's values are the
			// ones shown.
			while(!dataSet.eof())
			{
				tName=dataSet.getFieldValue("TaskName");
				tExp=dataSet.getFieldValue("TaskExp");
				tManager=dataSet.getFieldValue("TakeOnManNm");
				tPartic=dataSet.getFieldValue("ParticManListNm");
				dataSet.next();
			}
		}
	}
	/**
	 * 将数据填充到各控件
	 */
	private void fillNativeData()
	{
		// Each value is shown only when it is non-empty and not the literal text "null". Its row
		// is switched to VISIBLE only in that case.
		if(!tName.equals("")&&!tName.equalsIgnoreCase("null"))
			tNameTxt.setText(tName);
		if(!tManager.equals("")&&!tManager.equalsIgnoreCase("null"))
		{
			tManagerRel.setVisibility(View.VISIBLE);
			((TextView)tManagerRel.findViewById(R.id.task_detail_manager_txt)).setText(tManager);
		}
		if(!tPartic.equals("")&&!tPartic.equalsIgnoreCase("null"))
		{
			tParticRel.setVisibility(View.VISIBLE);
			((TextView)tParticRel.findViewById(R.id.task_detail_partic_txt)).setText(tPartic);
		}
		if(!tExp.equals("")&&!tExp.equalsIgnoreCase("null"))
		{
			tExpRel.setVisibility(View.VISIBLE);
			((TextView)tExpRel.findViewById(R.id.task_detail_exp_txt)).setText(tExp);
		}
	}
}
