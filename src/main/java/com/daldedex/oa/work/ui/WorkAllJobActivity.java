/*
 * Lists every work item for the user mark held by the application, and opens the matching detail
 * screen when one is tapped. iniView wires the views and a main-thread Handler, then calls
 * iniAllJobData. iniAllJobData fetches the items on a worker thread, converts the returned DataSet
 * with fillData into mlistAll and posts a message. The Handler then either calls fillAdapter or
 * shows a connection error, and in every case closes the wait dialog. Returning from any detail
 * screen triggers a fresh fetch.
 */
package com.daldedex.oa.work.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.backlog.ui.BacklogEditActivity;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.care.ui.CareDetailActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.schedule.ui.ScheduleViewActivity;
import com.daldedex.oa.task.ui.TaskUnderTakeDetailActivity;
import com.daldedex.oa.work.adapter.AllJobAdapter;
import com.daldedex.oa.work.entity.AllJob;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkAllJobActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Message code for a successful load; failures use -1 and carry the exception type in msg.obj.
	 */
	private final int REFRESH_AllJob = 1;//刷新待办事宜
	
	private RelativeLayout relReturn,relNull;
	
	private ListView lvList;
	private AllJobAdapter adapter;
	private List<AllJob> mlistAll;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_all_activity);
		iniView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the list on every return from a started screen, whatever the request and result
		// codes.
		iniAllJobData();
	}
	
	@SuppressLint("HandlerLeak")
	private void iniView()
	{

		relReturn = (RelativeLayout) findViewById(R.id.work_all_return_rel);
		relReturn.setOnClickListener(this);
		
		relNull = (RelativeLayout) findViewById(R.id.work_all_ls_empty);
		lvList=(ListView) findViewById(R.id.work_all_list);
		
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the AllJob set by AllJobAdapter.getView, because that adapter's
				// getItem returns null.
				AllJob job = (AllJob)view.getTag();
				
				Intent intent =new Intent();
				
				// These kind codes match the ones AllJob.setBlKindNo maps to names. An unmatched
				// code leaves the intent with no target class, and nothing is started.
				if("TDF006".equalsIgnoreCase(job.getBlKindNo())){
					intent.setClass(WorkAllJobActivity.this, ScheduleViewActivity.class);
					intent.putExtra("InfoNo", job.getBlNo());
				}
				
				if("TDF014".equalsIgnoreCase(job.getBlKindNo())){
					intent.setClass(WorkAllJobActivity.this, TaskUnderTakeDetailActivity.class);
					intent.putExtra("InfoNo", job.getBlNo());
				}
					
				if("TDE022_1".equalsIgnoreCase(job.getBlKindNo())){
					intent.setClass(WorkAllJobActivity.this, BacklogEditActivity.class);
					intent.putExtra("InfoNo", job.getBlNo());
				}
					
				if("TDE022_2".equalsIgnoreCase(job.getBlKindNo())){
					intent.setClass(WorkAllJobActivity.this, CareDetailActivity.class);
					intent.putExtra("InfoNo", job.getBlNo());
				}
					
				
				if(intent.getComponent()!=null){
					startActivityForResult(intent, 0);
				}
			}
		});
		
		// Created on the main thread without an explicit Looper, so handleMessage runs there and
		// may touch views even though the fetch runs on a worker thread.
		mHandler =new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case -1:
					UIHelper.showConnetionErrorTost(WorkAllJobActivity.this, (ExceptionType) msg.obj);
					break;
				case REFRESH_AllJob:
					fillAdapter(mlistAll);
					break;

				default:
					break;
				}
				// Runs for every message, whether success, error or an unknown code, so the dialog
				// opened in iniAllJobData is closed once the worker reports.
				UIHelper.cancelCustomWaitDialog();
				super.handleMessage(msg);
			};
		};
		iniAllJobData();
	}

	
	private void fillAdapter(List<AllJob> list){
		// A null list is treated as empty, which shows the empty-state layout.
		if(list==null){
			list =new ArrayList<AllJob>();
		}
		// The adapter is created once; later loads only swap its data, so the ListView stays bound
		// to the same adapter.
		if(adapter==null){
			adapter =new AllJobAdapter(this, list);
			lvList.setAdapter(adapter);
		}else{
			adapter.setDatas(list);
		}
		if(list.size()==0){
			relNull.setVisibility(View.VISIBLE);
			lvList.setVisibility(View.GONE);
		}else{
			relNull.setVisibility(View.GONE);
			lvList.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * 
	 * Description        获取全部项目数据
	 */
	private void iniAllJobData(){
		// Network work stays off the main thread, and the result travels back only through
		// mHandler.
		Thread t =new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				//初始化参数
				Map<String , String> param =new HashMap<String, String>();
				param.put("UserMark",((InfoApplication)getApplication()).getUserMarkNo());
				//new httptools
				HttpTools ht =new HttpTools((InfoApplication)getApplication(), "GetAllJob", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if(result.isIsSuccess()){
					DataSet dataSet = result.getResultDs();
					// mlistAll is assigned before the message is sent, so the Handler reads the
					// new list when REFRESH_AllJob arrives.
					mlistAll=fillData(dataSet);
					msg.what = REFRESH_AllJob;
					
					
				}else{
					msg.what=-1;
					msg.obj= result.getErrMsg().getExcType();
				}
				
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// Shown after the thread starts, yet always before it is cancelled. The Handler runs on
		// this same main thread and cannot process the reply until this call returns.
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	/**
	 * Walks the DataSet from its first row to eof and builds one AllJob per row, advancing with
	 * next. A null DataSet yields an empty list rather than null.
	 */
	private List<AllJob> fillData(DataSet dataSet){
		List<AllJob> result =new ArrayList<AllJob>();
		if(dataSet!=null){
			dataSet.first();
			while(!dataSet.eof()){
				AllJob alljob =new  AllJob();
				alljob.setBlKindNo(dataSet.getFieldValue("BlKindNo"));//类型ID
				alljob.setBlNo(dataSet.getFieldValue("BlNo")); //单据ID
				alljob.setTitle(dataSet.getFieldValue("Title"));//标题
				alljob.setDt(dataSet.getFieldValue("Dt"));//登记时间
				
				result.add(alljob);
				dataSet.next();
			}
		
		}
		return result;
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.work_all_return_rel:
			finish();
			break;
		default:
			break;
		}
	}

	
	
	

}
