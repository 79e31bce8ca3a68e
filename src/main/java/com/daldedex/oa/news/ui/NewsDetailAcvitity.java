/*
 * Shows one news item passed in under the "NEWS" extra, fetching its body text on a background
 * thread and showing it on the main thread. onCreate binds views and builds the Handler before
 * starting the request, so the worker always has a handler to post to. The worker calls
 * "GetNewsText" with the user mark and news number, copies the first result row into the News
 * object, and sends 1 on success or -1 with an exception type on failure. The handler then fills
 * the text views or shows an error toast.
 */
package com.daldedex.oa.news.ui;

import android.app.Activity;
import android.content.Context;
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
import com.daldedex.oa.news.entity.News;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class NewsDetailAcvitity extends Activity implements View.OnClickListener {
	private TextView newsDt=null;
	private TextView newsText=null;
	private TextView newsDept=null;
	private TextView newsTitle=null; 
	private RelativeLayout returnBtn=null;
	private News news=null;
	private Handler mHandler=null;
	private Context ctx;
	private DataSet dataSet;
	private InfoApplication ia;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		ctx=this;
		iniView();
		iniData();
	}

	private void iniView() {
		ia = (InfoApplication) getApplication();
		news = (News) getIntent().getSerializableExtra("NEWS");
		newsDt=(TextView)findViewById(R.id.news_data);
		newsText=(TextView)findViewById(R.id.news_detail_value);
		newsDept=(TextView)findViewById(R.id.news_dept);
		newsTitle=(TextView)findViewById(R.id.news_title);
		returnBtn=(RelativeLayout)findViewById(R.id.new_return_llayout); 
		returnBtn.setOnClickListener(this);
		// Created during onCreate on the main thread, so handleMessage runs there and may touch
		// the views.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int resutl = msg.what;
				switch (resutl) {
				case -1:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				case 1:
					newsDt.setText(news.getPublishDt());
					newsText.setText(news.getNewsText());
					newsDept.setText(news.getPublishDept());
					newsTitle.setText(news.getNewsTitle());
					break;
				}
				// The wait dialog closes for every message, whatever its code.
				UIHelper.cancelCustomWaitDialog();
			}
		};	
	}

	private void iniData() {
		Thread t = new Thread() {
			public void run() {
				Message msg=new Message();
				Map<String,String> param=new HashMap<String,String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("NewsNo", news.getNewsNo());
				HttpTools ht=new HttpTools(ia,"GetNewsText",param);
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess())
				{
					dataSet=res.getResultDs();
					fillNews();
					msg.what=1;
				}else{
					msg.what=-1;
					msg.obj=res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// Shown while the request runs; it is closed by the handler or by onDestroy.
		UIHelper.showCustomWaitDialog(this, "载入中...", false, false);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.new_return_llayout:		
				finish();
			break;
		}
	}
	/**
	 * Reads only the first row and leaves the title and number already on the News unchanged.
	 */
	private void fillNews(){
		dataSet.first();
		news.setNewsText(dataSet.getFieldValue("NewsText"));
		news.setPublishDept(dataSet.getFieldValue("PublishDeptNm"));
		news.setPublishDeptNo(dataSet.getFieldValue("PublishDeptNo"));
		news.setPublishDt(dataSet.getFieldValue("PublishDt"));
	}
	/**
	 * Closing the dialog here keeps it from outliving the screen when the user leaves during a
	 * load.
	 */
	protected void onDestroy() {
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}

}
