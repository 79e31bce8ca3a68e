/*
 * Shows the user's system messages in a list. On creation a worker thread asks the server for up
 * to 50 entries, turns each row into a string map with a display time, and posts the outcome to a
 * main-thread handler. On success the handler passes the list to the adapter, and then a second
 * worker asks the server to delete reminders for the loaded message numbers. The adapter, the
 * worker threads and the handler all share the one imtList object, and every handled message
 * closes the wait dialog.
 */
package com.daldedex.oa.message.ui;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.adapter.InfoGetSendAdapter;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemMessageActivity extends BaseActivity implements 
		View.OnClickListener,  AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	
	private RelativeLayout mainViewRel;
	
	private RelativeLayout turnbackBtn;
	
	private ListView imtLV;
	/**
	 * The same list object is given to the adapter and refilled by the load thread; because each
	 * row is inserted at index 0, rows are held in reverse of the server's order.
	 */
	private List<Map<String, String>> imtList;
	private InfoGetSendAdapter imtAdapter;
	private RelativeLayout emptyView;
	
	private static final int GET_DATE_SUCC = 1;
	private static final int GET_DATE_ERROR = -1;
	/**
	 * CLEARREMIND_MSG has no case of its own in the handler, so that message only closes the wait
	 * dialog.
	 */
	private static final int CLEARREMIND_MSG = 10;

	private Context ctx;
	private Handler mHandler;
	private InfoApplication ia = null;
	/**
	 * Sent as MinInfoNo on each load; nothing here changes it, so each load sends "0".
	 */
	private String mCurInfoNo = "0";
	/**
	 * Comma-joined message numbers, built on the main thread and read by the delete thread.
	 */
	private String ClearinfolistStr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_system_list);
		ctx = this;
		ia = (InfoApplication)getApplication();
		// intView must run first: it creates mainViewRel, imtList and mHandler, which the next two
		// calls use.
		intView();
		iniBackground();
		iniData();
	}
	
	private void intView(){
		mainViewRel = (RelativeLayout) this.findViewById(R.id.msg_system_all_rel);
		
		turnbackBtn = (RelativeLayout) this.findViewById(R.id.message_system_turnback_btn);
		turnbackBtn.setOnClickListener(this);
		imtLV = (ListView) this.findViewById(R.id.msg_system_listview);
		emptyView = (RelativeLayout) findViewById(R.id.msg_system_list_null);
		// The list shows emptyView whenever the adapter has no rows, including while the first
		// load is still running.
		imtLV.setEmptyView(emptyView);
		imtLV.setOnItemClickListener(this);
		imtLV.setOnItemLongClickListener(this);
		imtList = new ArrayList<Map<String, String>>();
		imtAdapter = new InfoGetSendAdapter(ctx, imtList);
		imtAdapter.UIType = "3"; 
		// mListener is a field initialised when the object is constructed, so it is already set
		// before onCreate runs.
		imtAdapter.setDataSetChangedListener(mListener);
		imtLV.setAdapter(imtAdapter);
		
		// Created on the main thread, so handleMessage runs there; the worker threads reach the UI
		// only by posting to it.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				int resutl = msg.what;
				switch(resutl)
				{
					case GET_DATE_SUCC:
						// Re-applies the list the worker already filled, and only a successful
						// load starts the reminder deletion.
						imtAdapter.setNewDatas(imtList);
						clearEmpRemindData();
						break;
					case GET_DATE_ERROR:
						if (msg.obj!=null) 
						{
							UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
						}
						break;
					default:
						break;
				}
				// Runs for every message code, so both load results and the delete result close
				// any open wait dialog.
				UIHelper.cancelCustomWaitDialog();
			}
		};
		
	}
	
	private void iniBackground(){
		SharedPreferences prefs = getSharedPreferences("daldedex", MODE_PRIVATE);
		// When no colour is saved under this key, the fixed ARGB default is used.
		int bgColor = prefs.getInt("oaMsgBackground", 0xfff7f7f7);
		mainViewRel.setBackgroundColor(bgColor);
	}
	
	private void iniData(){
		Thread t=new Thread()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("ManNo", "0");
				param.put("MaxCount", "50");
				param.put("MinInfoNo", mCurInfoNo);
				
				// This is a blocking network call, which is why it runs on this worker thread and
				// not on the main thread.
				HttpTools ht = new HttpTools(ia, "GetNewSortText", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) 
				{
					DataSet dataSet = res.getResultDs();
					fillDataList(dataSet);
					msg.what = GET_DATE_SUCC;
				}
				else
				{
					msg.what = GET_DATE_ERROR;
					// The exception type travels as msg.obj so the handler can choose the toast to
					// show.
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		
		t.start();
		// The dialog is shown after the thread starts; the handler closes it when the result
		// message arrives.
		UIHelper.showCustomWaitDialog(ctx, "数据加载中", true, false);
	}
	
	private void fillDataList(DataSet dataSet){
		// The list is cleared on each call, so a later load replaces rows instead of appending
		// them; an empty result leaves it empty.
		imtList.clear();
		if (dataSet.getRecordCount() != 0)
		{
			dataSet.first();
			String tempDate = "";
			while (!dataSet.eof())
			{
				Map<String, String> map;
				String SendTime = dataSet.getFieldValue("SendTime");
				
				// Only values longer than 10 characters are reformatted; shorter ones reach
				// UISendTime unchanged.
				if (SendTime.length() > 10) 
				{
					Date date = StringUtils.formatString2YMDHMS(SendTime);
					SendTime = StringUtils.getFormatDateTime(date, "MM.dd  HH:mm");
					
		    		// A row on the same day as the last reformatted row shows only its time. For
		    		// example, "03.15  09:30" after another 03.15 row gives " 09:30" from
		    		// substring(6) for the format string, while a new day stores "03.15" in
		    		// tempDate and keeps the full text.
		    		if (tempDate.equalsIgnoreCase(SendTime.substring(0, 5))) 
		    		{
		    			SendTime = String.format(getResources().getString(R.string.get_send_format_sendtime), 
		    					SendTime.substring(6));
		    		}
		    		else
		    		{
		    			tempDate = StringUtils.getFormatDateTime(date, "MM.dd");
		    		}
				}
				
				
				map = new HashMap<String, String>();
				map.put("InfoNo", dataSet.getFieldValue("InfoNo"));
				map.put("InfoManHandleType", dataSet.getFieldValue("InfoManHandleType"));
				map.put("ParentInfoNo", dataSet.getFieldValue("ParentInfoNo"));
				map.put("NoPath", dataSet.getFieldValue("NoPath"));
 				// A sender stored as the text "null" is shown under a fixed placeholder name.
 				if (dataSet.getFieldValue("SendManNm").toString().equalsIgnoreCase("null")) 
				{
					map.put("SendManNm", "系统");
				}
				else
				{
					map.put("SendManNm", dataSet.getFieldValue("SendManNm"));
				}
 				
 				map.put("ReceiveManNm", dataSet.getFieldValue("ReceiveManNm"));
 				// SendTime keeps the raw server value; only UISendTime carries the reformatted
 				// text.
 				map.put("SendTime", dataSet.getFieldValue("SendTime"));
 				map.put("InfoText", dataSet.getFieldValue("InfoText"));
 				map.put("AffirmTime", dataSet.getFieldValue("AffirmTime"));
 				map.put("SendManNo", dataSet.getFieldValue("SendManNo"));
 				map.put("IFAllAffirm", dataSet.getFieldValue("IFAllAffirm"));
 				map.put("AdJunctNo", dataSet.getFieldValue("AdjunctNo"));
 				map.put("UISendTime", SendTime);
 				
 				map.put("IfHaveMore", dataSet.getFieldValue("IfHasChild"));
 				
 				imtList.add(0, map);
				dataSet.next();
			}
		}

	}
	
	private InfoGetSendAdapter.DataSetChangedListener mListener =
			new InfoGetSendAdapter.DataSetChangedListener() {
		// The adapter calls this after its data changes; it moves the selection toward the end of
		// the list.
		public void afterFilterChanged() {
            //当数据源改变时，把listview滚到最底部
			imtLV.setSelection(imtLV.getBottom());
			if (imtLV.getLastVisiblePosition() < imtLV.getBottom()) {
				imtLV.getLastVisiblePosition();
				imtLV.setSelection(imtLV.getBottom());
            }
		}
	};
	
	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id) 
		{
			case R.id.message_system_turnback_btn:
				this.finish();
				break;
			default:
				break;
		}
	}
	

	private void clearEmpRemindData(){
		ClearinfolistStr = "";
		// Walks from the end of the list, which holds the server's first rows, so the numbers are
		// joined in server order.
		for (int i = imtList.size() - 1; i >= 0; i--)
		{
			// Only positions where size minus i is below 50 qualify: with 60 rows, i runs from 59
			// down to 11, giving 49 numbers.
			if (imtList.size() - i < 50) 
			{
				String mInfoNo = imtList.get(i).get("InfoNo");
				if (ClearinfolistStr != "") 
					ClearinfolistStr += "," + mInfoNo;
				else 
					ClearinfolistStr = mInfoNo;
			}
		}
		if (ClearinfolistStr != "") 
		{
			Thread t=new Thread()
			{
				@Override
				public void run()
				{
					Message msg = new Message();
					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark", ia.getUserMarkNo());
					param.put("BlKindNo", "TDA002_Remind");
					param.put("BlNo", ClearinfolistStr);
					
					HttpTools ht = new HttpTools(ia, "DeleteRemindInfo", param);
					// Only success or failure is used here; the returned string is not read.
					HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
					if (res.isIsSuccess())
						msg.what = CLEARREMIND_MSG;
					else
					{
						// Failures reuse the load error code, so the handler shows the same
						// connection toast.
						msg.what = GET_DATE_ERROR;
						msg.obj = res.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
				}
			};
			
			t.start();
		}
	
	}
}
