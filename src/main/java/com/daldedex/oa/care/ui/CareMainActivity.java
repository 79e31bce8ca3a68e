/*
 * Shows the current user's care and greeting items as a list. onCreate builds the list, then a
 * worker thread sends a GetBacklogData request with BType 0 and isCare 1 and turns the returned
 * DataSet into Backlog objects. The thread reports back through mHandler, which closes the wait
 * dialog and then either refreshes the adapter or shows an error toast. Tapping a row opens its
 * detail screen and doAdd opens the edit screen, both under one request code, so a RESULT_OK
 * return from either reloads the list.
 */
package com.daldedex.oa.care.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.backlog.entity.Backlog;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.care.adapter.CareMainAdapter;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问候和关怀(列表)
 */
public class CareMainActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Message codes posted to mHandler; an AppErr message carries an ExceptionType in obj.
	 */
	private final int AppErr = -1;
	private final int GetDataSuccess = 1;
	private final int GetDataErr = 0;
	
	private ListView careLv;// 关怀列表
	private CareMainAdapter cAdapter;// 关怀列表适配器
	private List<Backlog> beans;// 关怀列表数据源
	private Activity ctx;
	private InfoApplication ia;
	private RelativeLayout emptyView;
	private Handler mHandler;
	
	/**
	 * Request code shared by the detail and add screens, so onActivityResult cannot tell which one
	 * returned.
	 */
	private final int sIntent4A=99;
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row's Backlog is read from the view tag rather than by position, so each row view
		// the adapter returns must be tagged with its Backlog.
		Backlog temp = (Backlog) view.getTag();
		Intent intent = new Intent(ctx,CareDetailActivity.class);
		intent.putExtra("bean", temp);
		startActivityForResult(intent , sIntent4A);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.care_main);
		ia = (InfoApplication) getApplication();
		ctx = CareMainActivity.this;
		iniView();
	}

	private void iniView() {
		careLv=(ListView)findViewById(R.id.care_body_list);
		beans=new ArrayList<Backlog>();
		cAdapter=new CareMainAdapter(ctx , beans);
		careLv.setAdapter(cAdapter);
		careLv.setOnItemClickListener(this);
		emptyView = (RelativeLayout) findViewById(R.id.care_body_list_null);
		// With no rows, including the empty list set above before the first load finishes, the
		// empty layout is shown in place of the list.
		careLv.setEmptyView(emptyView);
		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Closed before the switch, so the dialog goes away on success and on failure
				// alike.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case AppErr:
					UIHelper.showConnetionErrorTost(ctx, ((ExceptionType)msg.obj));
					break;
				case GetDataErr:
					UIHelper.showCustomTost(ctx, 3, "数据获取失败..", 0);
					break;
				case GetDataSuccess:
					// beans now points at the list fillDataList built on the worker thread, and
					// handing it over here lets the adapter show it on the UI thread.
					cAdapter.setNewDatas(beans);
					break;
				default:
					break;
				}
			}
		};
		getDataFromNet();
	}

	private void getDataFromNet(){
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BType", "0");
				param.put("isCare", "1");
				
				HttpTools ht = new HttpTools(ia, "GetBacklogData", param);
				HttpTools.Result res = ht
						.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					fillDataList(dataSet);
					msg.what = GetDataSuccess;
				}else {
					msg.what = AppErr;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ctx, "数据加载中...", false, false);
	}
	
	private void fillDataList(DataSet dataSet){
		// Runs on the worker thread, so the rows go into a new list rather than the one the
		// adapter holds; GetDataSuccess hands it to the adapter. Rows are rebuilt on every load.
		beans = new ArrayList<Backlog>();
		Backlog blg;
		// An empty result skips the loop and leaves beans empty, so the empty view appears.
		if(dataSet.getRecordCount() != 0){
			dataSet.first();
			while (!dataSet.eof()) {
				blg = new Backlog();
				blg.setBacklogNo(dataSet.getFieldValue("BacklogNo"));
				blg.setTitle(dataSet.getFieldValue("BacklogTitle"));
				blg.setBacklogText(dataSet.getFieldValue("BacklogText"));
				blg.setRegManNm(dataSet.getFieldValue("RegManNm"));
				blg.setRegManNo(dataSet.getFieldValue("RegManNo"));
				blg.setOrderMan(dataSet.getFieldValue("OrderManNm"));
				blg.setOrderManNo(dataSet.getFieldValue("OrderManNo"));
				blg.setStartTime(dataSet.getFieldValue("StartTime"));
				blg.setCompTime(dataSet.getFieldValue("CompTime"));
				blg.setRegTime(dataSet.getFieldValue("RegTime"));
				blg.setIfComp(dataSet.getFieldValue("CompMark"));
				// The cursor moves on before the built row is added, which is harmless; with 3
				// records the loop runs three times and eof turns true after the third next.
				dataSet.next();
				beans.add(blg);
			}
		}
	}
  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled returns leave the current list as it is.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case sIntent4A:
				getDataFromNet();
				break;
			}
		}
	}
	public void doAdd(View v) {
		Intent intent = new Intent(ctx,CareModifyActivity.class);
		startActivityForResult(intent, sIntent4A);
	}
	public void doExit(View v) {
		ctx.finish();
	}
}
