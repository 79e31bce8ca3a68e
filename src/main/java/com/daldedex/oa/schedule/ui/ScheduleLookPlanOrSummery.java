/*
 * Shows a list of plan or summary records fetched from the server. The kind, course type and date
 * range come from the launching intent. onCreate reads these extras before iniView, which sets up
 * the list and handler and starts the first load. getDataForNet runs the query on a worker thread
 * and posts either a data set or an error to mHandler, which rebuilds resultList through
 * fillWorkevaList. Tapping a row opens its detail screen. A RESULT_OK return from that screen, or
 * a tap on the error panel, reloads the list.
 */
package com.daldedex.oa.schedule.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.workevaluation.adapter.WorkevaAdapter;
import com.daldedex.oa.workevaluation.entity.Workeva;
import com.daldedex.oa.workevaluation.ui.WorkevaDetailActivity;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleLookPlanOrSummery extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private ListView resultlv = null;
	private RelativeLayout returnbtn = null;
	private RelativeLayout emptyRel = null;
	private RelativeLayout errorRel = null;
	private DataSet dataSet;
	private TextView txtTitle = null;
	private Handler mHandler= null;
	private WorkevaAdapter wAdapter;
	private List<Workeva> resultList;
	private final int planType = 1;
	private InfoApplication ia;
	/**
	 * These defaults are replaced in onCreate by the intent extras. A missing extra gives null.
	 */
	private String kSrt = "A";
	private String cType = "5";
	private String beginDt = "";
	private String endDt = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_look_plan_summery);
		ia =(InfoApplication) getApplication();
		
		Intent intent = getIntent();
		// A "kindNo" extra is required, because iniView calls equalsIgnoreCase on kSrt.
		kSrt = intent.getStringExtra("kindNo");
		cType = intent.getStringExtra("courseNo");
		beginDt = intent.getStringExtra("beginDt");
		endDt = intent.getStringExtra("endDt");
		
		iniView();
	}
	@SuppressLint("HandlerLeak")
	private void iniView(){
		wAdapter = new WorkevaAdapter(ia,null);
		resultList = new ArrayList<>();

		emptyRel = (RelativeLayout) findViewById(R.id.we_result_empty);
	
		errorRel = (RelativeLayout) findViewById(R.id.we_result_error);
		errorRel.setOnClickListener(this);
				
		resultlv = (ListView) findViewById(R.id.we_result_lv);		
		resultlv.setOnItemClickListener(this);
		resultlv.setEmptyView(emptyRel);	
		resultlv.setAdapter(wAdapter);
		
		txtTitle = (TextView) findViewById(R.id.we_data_text);
		// Kind "A" (in any case) shows the plan title, and any other kind shows the summary title.
		if(kSrt.equalsIgnoreCase("A")){
			txtTitle.setText("计划");
		}else{
			txtTitle.setText("总结");
		}
		
		returnbtn = (RelativeLayout) findViewById(R.id.we_rl_return_rel);
		returnbtn.setOnClickListener(this);
		
		mHandler = new Handler() {			
			public void handleMessage(Message msg) {
				int mResult = msg.what;
				switch (mResult) {
				// -1 is an error: the error panel is shown and tapping it reloads. 1 fills the list
				// from the data set and pushes it to the adapter.
				case -1:		
					UIHelper.showConnetionErrorTost(ScheduleLookPlanOrSummery.this, (ExceptionType) msg.obj);
					errorRel.setVisibility(View.VISIBLE);
					break;
				case 1:			
					errorRel.setVisibility(View.GONE);
					dataSet = (DataSet) msg.obj;
					fillWorkevaList();
					wAdapter.setNewDataList(resultList);
					break;
				default:
					break;
				}
				// The wait dialog is closed for every message code, including unknown ones.
				UIHelper.cancelCustomWaitDialog();
			}
		};
		
		getDataForNet();
		
	}
	
	

	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.we_rl_return_rel:
			finish();
			break;
		case R.id.we_result_error:
			getDataForNet();
			break;
		case R.id.we_noread_btn:
			UIHelper.showCustomTost(ScheduleLookPlanOrSummery.this, 3,
					"功能开发中...", 0);
		default:
			break;
		}
	}
	
	private void getDataForNet(){
		
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				// PlanType is always "1" and Emp_Dept_No is always blank. Only the kind, course
				// type and date range vary.
				param.put("PlanType", "1");
				param.put("KindNo", kSrt);	
				param.put("CourseType", cType);
				param.put("DtFrom", beginDt);
				param.put("DtTo", endDt);
				param.put("Emp_Dept_No", "");

				HttpTools ht = new HttpTools((InfoApplication)getApplication(), "GetTAM022DataOfCond", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if(result.isIsSuccess()){
					msg.what = 1;					
					// The list is refilled from the data set in the handler on message 1.
					msg.obj = result.getResultDs();
				}else{
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}					
				mHandler.sendMessage(msg);
			}
		};		
		t.start();
		UIHelper.showCustomWaitDialog(this, "初始化中..", false, false);
	}
	
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Each row view's tag must hold its Workeva record. The whole list is passed along with
		// the chosen record's number.
		Workeva wo = (Workeva) arg1.getTag();
		Intent intent = new Intent(this,WorkevaDetailActivity.class);
		intent.putExtra("NO", wo.getDocNo());
		intent.putExtra("IsSelf", true);
		intent.putExtra("WOS", (Serializable)resultList);
		// Request code 99 is the one that onActivityResult checks before reloading.
		startActivityForResult(intent, 99);
	}

	private void fillWorkevaList() {
		// The existing list is cleared rather than replaced, so a reload does not duplicate rows
		// and the adapter keeps the same list instance.
		if (resultList == null) {
			resultList = new ArrayList<>();
		} else {
			resultList.clear();
		}
		// A null data set leaves the list empty, so the list's empty view is shown.
		if (dataSet != null) {
			dataSet.first(); // 把记录指针指到首位
			while (!dataSet.eof()) {
				Workeva wo = new Workeva();
				wo.setDocNo(dataSet.getFieldValue("DocNo"));
				wo.setDocName(dataSet.getFieldValue("DocName"));
				wo.setCourseType(dataSet.getFieldValue("CourseType"));
				wo.setKindNo(dataSet.getFieldValue("KindNo"));
				wo.setDocDt(dataSet.getFieldValue("DocDt"));
				wo.setDocText(dataSet.getFieldValue("DocText"));
				resultList.add(wo);
				dataSet.next(); // 把记录指针指到下一条
			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result leaves the list unchanged.
		if(requestCode == 99){
			if(resultCode == RESULT_OK){
				getDataForNet();
			}
		}
	}
}
