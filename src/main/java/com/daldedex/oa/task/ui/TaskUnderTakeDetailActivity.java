/*
 * Shows one task's details read-only, with no child list or menu. onCreate builds the views and a
 * Handler, reads InfoNo and finishdate from the Intent, and fetches GetTaskDetail on a background
 * thread only when InfoNo is present. The worker fills the string fields and posts a code; the
 * Handler then fills the header through fillNativeData, shows a not-found toast, or shows a
 * connection error. The display rules match the registered-task screen: a section appears only
 * when its value is neither "" nor "null".
 */
package com.daldedex.oa.task.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 *下属配置任务详情界面
 *
 */
public class TaskUnderTakeDetailActivity extends Activity implements 
		View.OnClickListener{
	private TextView tNameTxt;
	private RelativeLayout tManagerRel;
	private RelativeLayout tParticRel;
	private RelativeLayout tAffiliationRel;
	private RelativeLayout tExpRel;
	/**
	 * These start as "" so the equals checks in fillNativeData cannot throw on fields the load
	 * never set.
	 */
	private String tName="",tManager="",tFinishdate="",tAffiliation="",tExp="";
	private RelativeLayout exitBtn;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_undertake_detail);
		iniView();		
		Intent intent = getIntent();
		String  info_NO = intent.getStringExtra("InfoNo");
		// The finish date comes only from the caller, not from the detail request.
		tFinishdate = intent.getStringExtra("finishdate");
		
		// Without InfoNo no request is made, and the views stay as the layout defines them.
		if(info_NO !=null)
		{
			getDataByNet(info_NO);
		}			
	}
	
	@SuppressLint("HandlerLeak") 
	private void iniView() {
		tNameTxt = (TextView)findViewById(R.id.task_title_txt);
		tManagerRel = (RelativeLayout)findViewById(R.id.task_detail_manager);
		tParticRel = (RelativeLayout)findViewById(R.id.task_detail_finishstate);
		tExpRel = (RelativeLayout)findViewById(R.id.task_detail_exp);
		tAffiliationRel = (RelativeLayout)findViewById(R.id.task_detail_affiliation);
		
		exitBtn = (RelativeLayout)findViewById(R.id.task_detail_exit);
		exitBtn.setOnClickListener(this);
		
		// Created in iniView, before getDataByNet can start a worker that sends to it.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case 0:
					// RESULT_OK marks the task as missing for a caller that waits for a result;
					// the screen stays open.
					setResult(RESULT_OK);
					UIHelper.showCustomTost(TaskUnderTakeDetailActivity.this, 3, "找不到该任务，请刷新数据", 0);
					break;
				case 1:// 列表加载
					fillNativeData();
					break;
			
				case -1:// 连网错误
					UIHelper.showConnetionErrorTost(TaskUnderTakeDetailActivity.this, (ExceptionType)msg.obj);
					break;
				default:
					break;
				}
			}
		};
	}

	// 网络获取数据
			private void getDataByNet(final String infoNo) {
				// A single request: a dataset maps to 1, a null dataset to 0, and a failure to -1
				// with its exception type.
				Thread t = new Thread() {
					public void run() {
						Message msg = new Message();
						Map<String, String> param1 = new HashMap<String, String>();

						// 任务详情信息
							param1.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
							param1.put("TaskNo", infoNo); // 任务no
							HttpTools ht1 = new HttpTools(((InfoApplication) getApplication()) ,"GetTaskDetail", param1);
							Result result = ht1.getResult(GetResultType.DataSet);
							if (result.isIsSuccess()) {
								DataSet ds = result.getResultDs();
								if (ds != null) {
									msg.what = 1;
									fillDatas(ds);
								}
								else {
									msg.what = 0;
								}

							} else {
								msg.what = -1;
								msg.obj = result.getErrMsg().getExcType();
							}
		
						mHandler.sendMessage(msg);
					}
				};
				t.start();
				UIHelper.showCustomWaitDialog(TaskUnderTakeDetailActivity.this, "数据加载中...",
						false, false);
			}
		
		//填充任务详细信息
		private void fillDatas(DataSet dataSet) {
			// Each row overwrites the fields, so the last row's values are the ones shown.
			for(dataSet.first();!dataSet.eof();dataSet.next())
			{
				tName =  dataSet.getFieldValue("TaskNm");
				tExp = dataSet.getFieldValue("TaskDetail");
				tManager = dataSet.getFieldValue("Custodian");
				tAffiliation = dataSet.getFieldValue("affiliation");
			}
		}
	
	private void fillNativeData() {
		if(!tName.equals("") && !tName.equalsIgnoreCase("null"))
		{
			tNameTxt.setText(tName);
		}
		
		if(!tManager.equals("") && !tManager.equalsIgnoreCase("null"))
		{
			tManagerRel.setVisibility(View.VISIBLE);		
			final TextView conTxt = (TextView)tManagerRel.findViewById(R.id.task_detail_manager_txt);
			conTxt.setText(tManager);
			
		}
		
		// Written literal-first, so a null finish date from a missing extra does not throw here;
		// null fails both equality tests, so the block still runs.
		if(!"".equalsIgnoreCase(tFinishdate) && !"null".equalsIgnoreCase(tFinishdate))
		{
			tParticRel.setVisibility(View.VISIBLE);		
			final TextView datetxt = (TextView)tParticRel.findViewById(R.id.task_detail_partic_txt);
			datetxt.setText(tFinishdate);
		}
		
		if(!tAffiliation.equals("") && !tAffiliation.equalsIgnoreCase("null"))
		{
			tAffiliationRel.setVisibility(View.VISIBLE);		
			final TextView afftxt = (TextView)tAffiliationRel.findViewById(R.id.task_detail_affiliation_txt);
			afftxt.setText(tAffiliation);
		}
		
		
		if(!tExp.equals("") && !tExp.equalsIgnoreCase("null"))
		{
			tExpRel.setVisibility(View.VISIBLE);		
			final TextView exptxt = (TextView)tExpRel.findViewById(R.id.task_detail_exp_txt);
			exptxt.setText(tExp);
		}

	}
	
	@Override
	public void onClick(View v) {
		// Only the exit button is registered, so any click closes the screen.
		finish();
	}
}
