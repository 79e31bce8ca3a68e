/*
 * Shows the current user's pending-approval categories with their counts and opens the matching
 * list screen when a row is tapped. mutual runs a background thread that asks the server for
 * "GetUnExList" and posts a status code to mHandler, which runs on the main thread. The handler
 * then fills the list from dataSet, shows the empty layout, or shows an error toast, and it always
 * closes the wait dialog. A tapped row's category number and name go into static RatifyVar fields
 * for later screens. When the list screen returns RESULT_OK, the data is fetched again.
 */
package com.daldedex.oa.ratify.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.ratify.adapter.BillsAdapter;
import com.daldedex.oa.ratify.utils.RatifyVar;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RatifyMainAcvitity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	public ListView bills;
	public LinearLayout returnBtn;
	public TextView head;
	
	/**
	 * Request code for the list screen, so onActivityResult reloads only when that screen returns.
	 */
	private final int OPEN_RATIFY_LIST = 1;
	
 	/**
 	 * Written by the worker thread before it posts status 1, and read by the handler on the main
 	 * thread.
 	 */
 	private DataSet dataSet;	//存储所有数据集	
 	private List<String> allData;
	
 	private RelativeLayout contentRlayout; //存放内容
 	
	/**
	 * 空信息值全部显示
	 */
	private RelativeLayout nullRlayout;
	/**
	 * Created in iniEvent on the main thread, so handleMessage runs there even though the worker
	 * thread posts to it.
	 */
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ratify_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// iniView must run before mutual, because mHandler has to exist before the worker thread
		// posts to it.
		iniView();
		mutual();
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {		
		//清空当前缓冲区内容
		RatifyVar.REVIEWPOOL.clear();
		//根据点击的类别ID进行操作
		TextView blKindNoTxt = (TextView) view.findViewById(R.id.ratify_main_blkindno);
		TextView titleTxt = (TextView) view.findViewById(R.id.ratify_main_item_details);
		String blKingNo = blKindNoTxt.getText().toString();
		String title = titleTxt.getText().toString();
		//去掉后面的个数,如果没有个数，将出现异常。BUG
		title = title.substring(0,title.indexOf("("));
		// These static values are read later, for example by the review-pool detail screen for its
		// header and its requests.
		RatifyVar.BLKINDNO = blKingNo;
		RatifyVar.BLKINDNAME = title;
		Intent intent = new Intent(this,RatifyListAcvitity.class);
		//跳转到相应的页面
		this.startActivityForResult(intent, OPEN_RATIFY_LIST);
    }
	
	 @Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.ratify_return_llayout: //点击返回按钮
			//清空当前缓冲的内容
			RatifyVar.REVIEWPOOL.clear();
			this.finish();	//关闭当前窗体
			break;
		default:
			break;
		}		
	}
	
	//控件初始化
	private void iniView(){
		
		head = (TextView) findViewById(R.id.head_center_text);
		returnBtn = (LinearLayout) findViewById(R.id.ratify_return_llayout); //返回按钮
		
		contentRlayout = (RelativeLayout) findViewById(R.id.ratify_content_rlayout);
		
		nullRlayout = (RelativeLayout) findViewById(R.id.ratify_content_null_rlayout); //返回空信息图片
		
		bills = (ListView) findViewById(R.id.ratify_bills_list);
		
		iniEvent();
	}
	
	//控件逻辑初始化
	@SuppressLint("HandlerLeak")
	private void iniEvent(){		
		
		head.setText(getResources().getString(R.string.ratify_head_text));
		
		returnBtn.setOnClickListener(this);
		
		// Codes from mutual: 1 means rows exist, 0 means the server returned no data set, and -1
		// means a failure, with the ExceptionType in obj.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				int resutl = msg.what;
				
				switch (resutl) {
				case 1:
					contentRlayout.setVisibility(View.VISIBLE);
					// allData has to be rebuilt before the adapter is created, because the adapter
					// receives that list.
					iniAllData(); //初始化
					BillsAdapter bAdapter = new BillsAdapter(RatifyMainAcvitity.this,allData);
					bills.setAdapter(bAdapter);
					bills.setOnItemClickListener(RatifyMainAcvitity.this);
					break;
				//没有信息时
				case 0:
					nullRlayout.setVisibility(View.VISIBLE);
					break;
				//当网络出现链接异常时
				case -1:
					UIHelper.showConnetionErrorTost(RatifyMainAcvitity.this, (ExceptionType) msg.obj);
					break;
				default:
					break;
				}				
				// This runs after every branch and closes the wait dialog opened in mutual.
				UIHelper.cancelCustomWaitDialog();
			}
		};
		
	}

	//逻辑控制
	private void mutual(){		
		
		//获取数据
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				Map<String,String> param = new HashMap<String, String>();
				// The user mark is the only request parameter. A successful reply with a null data
				// set is reported as status 0.
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				//实例化请求类
				HttpTools ht = new HttpTools((InfoApplication)RatifyMainAcvitity.this.getApplication(), "GetUnExList", param);
				//获取结果集
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if(result.isIsSuccess()){
					dataSet = result.getResultDs();					
					if(dataSet == null){
						msg.what = 0;
					}else{
						msg.what = 1;
					}
				}else{
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}			
		};
		t.start();
		// The dialog is shown after the thread starts. This is still in time, because
		// handleMessage cannot run on the main thread until this method returns.
		UIHelper.showCustomWaitDialog(RatifyMainAcvitity.this, "", true, false);
	}
	
	//将数据集中的值向集合中添加
	private void iniAllData(){
		allData = new ArrayList<String>();
		// Rows are read from first() until eof(). For BlKindNo "3", ObjectName "Leave" and Num "2"
		// the entry is "3.Leave(2)". An empty data set gives an empty list.
		dataSet.first();
		
		while(!dataSet.eof()){
			StringBuffer sb = new StringBuffer();
			
			sb.append(dataSet.getFieldValue("BlKindNo"));
			sb.append(".");
			sb.append(dataSet.getFieldValue("ObjectName"));
			sb.append("(");
			sb.append(dataSet.getFieldValue("Num"));
			sb.append(")");
			
			allData.add(sb.toString());
			
			dataSet.next();
		}		
	}
	
	@Override
	protected void onDestroy() {		
		// Closes the wait dialog if the activity is destroyed while a request is still running.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
	
	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		 
		if(requestCode == OPEN_RATIFY_LIST && resultCode == RESULT_OK){
			mutual();
		}
	}
	
}
