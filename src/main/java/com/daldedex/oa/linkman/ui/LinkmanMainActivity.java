/*
 * Lets the user search employees by name and hands the matches to LinkmanCommonUseActicitiy. A
 * blank query is rejected; otherwise a worker thread calls the "QueryEmp" service, stores the
 * returned DataSet in a field and then signals mHandler. On the main thread the handler converts
 * that DataSet into allList. It then either launches the result screen with the list and the query
 * and finishes, or shows a not-found toast.
 */
package com.daldedex.oa.linkman.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.linkman.entity.LinkMan;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人主界面
 */
public class LinkmanMainActivity extends Activity implements View.OnClickListener{
	
	private Context ctx;
	
	private InfoApplication ia;
	
	private EditText searchMan = null;

	private RelativeLayout searchBtn = null;

	private RelativeLayout returnLin = null;
	
	private Handler mHandler = null;
	
	private DataSet dataSet = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.linkman_main);
		
		this.ctx = this;

		this.ia = (InfoApplication) this.getApplication();

		this.iniView();
	}
	
	@SuppressLint("HandlerLeak") 
	private void iniView(){
		this.searchMan = (EditText) findViewById(R.id.linkman_search_edt);

		this.searchBtn = (RelativeLayout) findViewById(R.id.linkman_search_img);
		this.searchBtn.setOnClickListener(this);
		
		this.returnLin = (RelativeLayout) findViewById(R.id.linkman_return_llayout);
		this.returnLin.setOnClickListener(this);
		
		this.mHandler = new Handler(){
			public void handleMessage(Message msg) {
				int mid = msg.what;
				switch(mid){
				case -1:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				case 1:
					// fillData runs here on the main thread, after the worker has stored dataSet,
					// so allList is set only once a search succeeds.
					if(dataSet != null){
						fillData();
					}
					if(dataSet != null && allList.size() > 0){
						Intent intent = new Intent(LinkmanMainActivity.this,LinkmanCommonUseActicitiy.class);
						intent.putExtra("linkMans", (Serializable)allList);
						intent.putExtra("keywords", searchMan.getText().toString().trim());
						startActivity(intent);
						finish();
					}else if(dataSet == null || allList.size() == 0){
						UIHelper.showCustomTost(LinkmanMainActivity.this, 
								3, "查无此人", 0);
					}
					break;
				}
				// Closes the wait dialog for every message, success or error.
				UIHelper.cancelCustomWaitDialog();
			};
		};
	}
	

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch(vid){
		case R.id.linkman_return_llayout:
			finish();
			break;
		case R.id.linkman_search_img:
			doSreachManByName();
			break;
		}
	}
	
	private void doSreachManByName(){
		// The thread is built first but started only if the trimmed query is non-empty.
		Thread t = new Thread(){
			public void run(){
				Message msg = new Message();
				
				Map<String,String> param = new HashMap<String,String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("Emp", searchMan.getText().toString().trim());
				
				HttpTools ht = new HttpTools(ia,"QueryEmp",param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess()){
					dataSet = res.getResultDs();
					msg.what = 1;
				}else{
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		if(searchMan.getText().toString().trim().equals("")){
			UIHelper.showCustomTost(this, 3, "查询内容不能为空", 0);
		}else{
			t.start();
			// The dialog opened here is closed by mHandler, or by onDestroy if the screen is
			// closed first.
			UIHelper.showCustomWaitDialog(this, "查询中...", true, false);
		}
	}
	
	private List<LinkMan> allList = null;

	private void fillData(){
		this.allList = new ArrayList<LinkMan>();
		LinkMan linkMan;
		// Rewinds the cursor before reading; each row gives one LinkMan with its EmpNo and EmpNm,
		// in DataSet order.
		dataSet.first();
		while(dataSet.eof() == false){
			linkMan = new LinkMan();
			linkMan.setEmpNo(dataSet.getFieldValue("EmpNo"));
			linkMan.setEmpNm(dataSet.getFieldValue("EmpNm"));
			allList.add(linkMan);
			dataSet.next();
		}
	}

	
	
	@Override
	protected void onDestroy() {
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
}
