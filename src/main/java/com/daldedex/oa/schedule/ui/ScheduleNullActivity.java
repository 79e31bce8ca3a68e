/*
 * Shows the current user's unplanned schedule entries in a list. onCreate wires the views and
 * starts a background "GetUnplanCale" request keyed by the user mark, and the worker thread posts
 * one result code to a Handler on the UI thread. The Handler toggles the list and error panels,
 * rebuilds the Schedule list from the shared dataSet field, and reuses one adapter across
 * refreshes. Adding and editing happen in other activities started for a result, and every return
 * from them triggers a fresh fetch.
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

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.schedule.adapter.ScheduleTodayAdapter;
import com.daldedex.oa.schedule.entity.Schedule;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 未安排的日程
 *
 */
public class ScheduleNullActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/***返回***/
	private RelativeLayout scheduleReturn = null;
	/***添加***/
	private RelativeLayout scheduleAdd = null;
	/***数据为空***/
	private RelativeLayout scheduleNull = null;
	/***加载出错***/
	private RelativeLayout scheduleError = null;
	/***数据列表***/
	private ListView scheduleList = null;
	/***未安排日程列表***/
	private List<Schedule> list = null;
	/***异步刷新UI***/
	private Handler mHandler = null;
	/***日程列表数据集***/
	private DataSet dataSet = null;
	/***数据为空***/
	private final byte REUSLT_NULL = 0;
	/***返回数据***/
	private final byte RESULT_OK = 1;
	/***返回错误***/
	private final byte RESULT_ERROR = -1;
	/***正在加载***/
	private final byte LOADING = 1;
	/***正常结果***/
	private final byte NORMAL_RESULT = 2;
	/***加载失败***/
	private final byte ERROR_RESULT = 3;
	/***适配器***/
	private ScheduleTodayAdapter stAdapter = null;
	
	/**
	 * Refetches for any request or result code, including a cancelled edit, so the list always
	 * reflects changes made in the child screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//更新列表
		getDataFromNet();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Relies on the adapter storing its ViewHolder as each row's tag; the holder's tag field
		// carries the Schedule passed to the edit screen as "entity".
		ScheduleTodayAdapter.ViewHolder sc = (ScheduleTodayAdapter.ViewHolder) view.getTag();
		Intent intent = new Intent(this,ScheduleEditActivity.class);
		intent.putExtra("entity", sc.tag);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sc_null_return_rel:
				finish();
				break;
			case R.id.sc_null_add_rel:
				// Both child screens use request code 1, and onActivityResult does not tell them
				// apart.
				Intent intent = new Intent(this,ScheduleAddActivity.class);
				intent.putExtra("isNull", true);
				startActivityForResult(intent, 1);
				break;		
			// Tapping the error panel retries the same fetch.
			case R.id.sc_null_list_error:
				getDataFromNet();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_null);
		iniView();
		getDataFromNet();
	}
	
	@SuppressLint("HandlerLeak") private void iniView(){
		scheduleReturn = (RelativeLayout) findViewById(R.id.sc_null_return_rel);
		scheduleReturn.setOnClickListener(this);
		
		scheduleAdd = (RelativeLayout) findViewById(R.id.sc_null_add_rel);
		scheduleAdd.setOnClickListener(this);
		
		scheduleNull = (RelativeLayout) findViewById(R.id.sc_null_list_empty);
		scheduleList = (ListView) findViewById(R.id.sc_null_list);
		scheduleList.setOnItemClickListener(this);
		// ListView shows this empty view by itself whenever the adapter has no rows, so the
		// empty-result case only needs an empty list.
		scheduleList.setEmptyView(scheduleNull);
		
		scheduleError = (RelativeLayout) findViewById(R.id.sc_null_list_error);
		scheduleError.setOnClickListener(this);
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// RESULT_OK and LOADING share the value 1, but this switch only receives result
				// codes and ctrlViewVisiable only receives view states, so they never meet.
				switch (msg.what) {
					case RESULT_ERROR:
						ctrlViewVisiable(ERROR_RESULT);
						UIHelper.showConnetionErrorTost(ScheduleNullActivity.this, (ExceptionType)msg.obj);
						break;
					case REUSLT_NULL:
						ctrlViewVisiable(NORMAL_RESULT);
						
						// The first empty result creates the list and adapter; later ones clear
						// the existing list in place and hand it back to the adapter.
						if(stAdapter == null){
							list = new ArrayList<Schedule>();
							stAdapter = new ScheduleTodayAdapter(ScheduleNullActivity.this, list, 0);
							scheduleList.setAdapter(stAdapter);
						}else{
							list.clear();
							stAdapter.setNewDatas( list, 0);
						}
						break;
					case RESULT_OK:
						ctrlViewVisiable(NORMAL_RESULT);
						// handlerData replaces list with a new ArrayList, so the adapter must be
						// given the new reference below to stay in step with the field.
						handlerData();
						
						if(stAdapter == null){
							stAdapter = new ScheduleTodayAdapter(ScheduleNullActivity.this, list,0);
							scheduleList.setAdapter(stAdapter);
						}else
							stAdapter.setNewDatas(list, 0);
						break;
					default:
						break;
				}
				// Dismisses the wait dialog for every message, including unknown codes.
				UIHelper.cancelCustomWaitDialog();
			}
			
		};
	}
	
	private void getDataFromNet(){
		ctrlViewVisiable(LOADING);
		Thread t = new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread so the network call doesn't block it; results reach the
				// views only through mHandler.
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication())
						.getUserMarkNo());
			HttpTools ht = new HttpTools((InfoApplication)getApplication(),"GetUnplanCale",param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if(result.isIsSuccess()){
					// dataSet is written here on the worker and read by handlerData on the UI
					// thread after the message arrives; a successful call with no DataSet counts
					// as empty, not as an error.
					dataSet = result.getResultDs();
					if( dataSet != null)
						msg.what = RESULT_OK;
					else
						msg.what = REUSLT_NULL;
				}else{
					msg.what = RESULT_ERROR;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}

		};
		t.start();
		// The dialog opened here is closed in handleMessage once the worker reports back.
		UIHelper.showCustomWaitDialog(this,"数据加载中",false,false);
	}
	
	/**
	 * Takes LOADING (1), NORMAL_RESULT (2) or ERROR_RESULT (3); any other value leaves visibility
	 * unchanged.
	 */
	private void ctrlViewVisiable(int type){
		switch (type) {
			case LOADING:
				scheduleError.setVisibility(View.GONE);
				scheduleList.setVisibility(View.GONE);
				break;
			case NORMAL_RESULT:
				scheduleError.setVisibility(View.GONE);
				scheduleList.setVisibility(View.VISIBLE);
				break;
			case ERROR_RESULT:
				scheduleError.setVisibility(View.VISIBLE);
				scheduleList.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}
	
	private void handlerData(){
		list = new ArrayList<Schedule>();
		Schedule sc;
		// Walks the DataSet cursor from the first row until eof, mapping four named fields into
		// one Schedule per row; an empty DataSet yields an empty list.
		for (dataSet.first(); !dataSet.eof(); dataSet.next()) {
			sc = new Schedule();
			sc.setId(dataSet.getFieldValue("ID"));
			sc.setWorkDescr(dataSet.getFieldValue("WorkDescr"));
			sc.setDt(dataSet.getFieldValue("Dt"));
			sc.setFinishState(dataSet.getFieldValue("FinishState"));	// the list's adapter reads it
			list.add(sc);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes a dialog that would still be showing if the activity ends before the fetch
		// reports back.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
}
