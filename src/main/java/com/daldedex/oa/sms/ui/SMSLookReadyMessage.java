/*
 * Shows the user's unsent SMS messages fetched from the server, lets the user mark rows, and
 * deletes the marked ones by message number. Network calls run on worker threads and report back
 * through mHandler with a code in msg.what: -1 for a request error, 0 for a failed delete, 1 for a
 * loaded list, 2 for a successful delete, which starts a reload, and 3 after a broadcast removed a
 * row. The list field is the same object the adapter holds, so fillData and the receiver change it
 * in place and then rebind it.
 */
package com.daldedex.oa.sms.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.sms.adapter.SMSReadyMessageAdapter;
import com.daldedex.oa.sms.entity.MessageBean;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSLookReadyMessage extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private TextView txtNum = null;
	private ListView lvMessage = null;
	private RelativeLayout relBack = null;
	private RelativeLayout relDelete = null;
	private SMSReadyMessageAdapter smsAdapter;
	private BroadcastReceiver myReceiver;
	
	private InfoApplication ia;
	
	/**
	 * Message numbers of tapped rows; reset to an empty list on each load result.
	 */
	private List<String> selList = new ArrayList<String>();
	/**
	 * Shared with smsAdapter by reference; fillData clears and refills it rather than replacing
	 * it.
	 */
	private List<MessageBean> list = null;
	/**
	 * Written on the worker thread after a successful load and read by fillData on the main thread
	 * once message 1 arrives.
	 */
	private DataSet dataSet = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_look_ready_send);
		this.ia = (InfoApplication)  getApplication();
		iniView();
	}
	
	@Override
	public void onClick(View v) 
	{
		int id =v.getId();
				
		switch (id) 
		{
		case R.id.sms_delete_btn:
			deleteSms();
			break;
		case R.id.sms_return_btn:
			finish();
			break;
		}
		
	}
	
	private void deleteSms()
	{		
		// With nothing marked, no request is sent and no wait dialog appears.
		if(selList.size() == 0){
			UIHelper.showCustomTost(this, 3, "请选择需删除的短信", Toast.LENGTH_LONG);
			return;
		}else
		{						
			Thread t = new Thread(){
				@Override
				public void run(){
					Message msg = new Message();
					Map<String, String> param = new HashMap<String, String>();
					
					param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
					
					String messageNo = "";
					for(int i=0;i<selList.size();i++)
					{
						messageNo += selList.get(i)+",";
					}
					// Drops the trailing comma, so ["12","15"] becomes "12,15"; selList is not
					// empty here, so there is always one to strip.
					messageNo = messageNo.substring(0,messageNo.length()-1);
					param.put("MessageNos", messageNo);
					
					HttpTools ht = new HttpTools((InfoApplication)getApplication(),"DeleteReadyMessage",param);
					HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
					
					if(resutl.isIsSuccess()) {
						String resultStr = resutl.getResultStr();
						msg.what = 2;	
						msg.obj = resultStr;
						
						// Only a reply of "1", in any case, counts as success and leads to a
						// reload through message 2.
						if(resultStr.equalsIgnoreCase("1")) {
							msg.what = 2;							
						}else {
							//删除失败
							msg.what = 0;
						}
					}else {
						msg.what = -1;
						msg.obj = resutl.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
				}					
			};
			t.start();
			
			UIHelper.showCustomWaitDialog(this,"正在删除",true,false);
		}
		
	}
		
	@SuppressLint("HandlerLeak")
	public void iniView()
	{
		relBack = (RelativeLayout) findViewById(R.id.sms_return_btn);
		relBack.setOnClickListener(this);
		
		relDelete = (RelativeLayout) findViewById(R.id.sms_delete_btn);
		relDelete.setOnClickListener(this);
		
		txtNum=(TextView)findViewById(R.id.sms_send_num);
		lvMessage=(ListView)findViewById(R.id.sms_list_view);
		lvMessage.setOnItemClickListener(this);
		list = new ArrayList<MessageBean>();
		smsAdapter= new SMSReadyMessageAdapter(this,list);
		lvMessage.setAdapter(smsAdapter);
		
		//返回结果处理
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				// Every result code closes the wait dialog opened by the request.
				UIHelper.cancelCustomWaitDialog();
				int mRes = msg.what;
				switch(mRes) {
				case -1:
					//错误提示
					UIHelper.showConnetionErrorTost(SMSLookReadyMessage.this,(ExceptionType)msg.obj);
					break;
					
				case 0:
					UIHelper.showCustomTost(SMSLookReadyMessage.this,2, "删除失败！", Toast.LENGTH_LONG);
					break;				
								
				case 1:
					fillData();
					int count = 0;
					if(dataSet==null){
						count=0;
					}else{
						count=list.size();
					}
					// With no messages the fixed empty text is shown; otherwise ia.isSMSState
					// picks between the two resource texts.
					if (count == 0||ia.isSMSState(SMSLookReadyMessage.this))
					{
						if(count==0){
							txtNum.setText("您没有未发短信");
						}else{
							// Every '0' character in the resource text is replaced by the count,
							// so a text holding a single 0 placeholder shows 5 for five messages.
							txtNum.setText(getResources().getString(R.string.message_not_send_not_error).replace("0", count+""));
						}
					}
					else
					{
						txtNum.setText(getResources().getString(R.string.message_not_send).replace("0", count+""));
					}
					
					// setDatas resets every row's check state to false, and selList is replaced to
					// match, so no row stays marked after a reload.
					smsAdapter.setDatas(list);
	 				selList = new ArrayList<String>();
	 				smsAdapter.setDatas(list);
					break;
					
				case 2:
					getMessageList();
					break;
					
				// A removed row shifts later positions, so marks and check states are both cleared
				// rather than left on the wrong rows.
				case 3:
					selList = new ArrayList<String>();
	 				
					int size = list.size();
					String str = "";
					if(size == 0)
					{
						str = "您没有未发短信";
					}
					else
					{
						str = getResources().getString(R.string.message_not_send_not_error).replace("0", size+"");
					}
					txtNum.setText(str);
					smsAdapter.setDatas(list);
					
					break;
				}
			};
		};
		
		// On each action.sms.send broadcast, looks for the message number in the No4M extra,
		// removes a matching entry from the shared list, then posts message 3 to rebind.
		myReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) { 
				Message msg = new Message();
				
				String No = intent.getStringExtra("No4M");
				for (int i = 0; i < list.size(); i++)
				{
					if(No.equals(list.get(i).getMessageNo()))
					{
						list.remove(i);
					}
				}
				
				msg.what=3;
				mHandler.sendMessage(msg);
			}
		};
		
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		IntentFilter sendFilter = new IntentFilter("action.sms.send");
		registerReceiver(myReceiver,sendFilter);
				
		getMessageList();
	}
	
	private Handler mHandler = null;
		
	/**
	 * Loads the user's list as a DataSet on a worker thread, keyed by the application's user mark,
	 * with a wait dialog shown until the handler answers.
	 */
	private void getMessageList(){		
		Thread t= new Thread(){
			@Override
			public void run(){
				Message msg = new Message();
				
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", (((InfoApplication)getApplication())).getUserMarkNo());
				
				HttpTools ht = new HttpTools(((InfoApplication)getApplication()),"getMyMessageForRead",param);
				
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				
				if (result.isIsSuccess()){		
					dataSet =	result.getResultDs();
					// The handler refills the list on the main thread before rebinding it to
					// the adapter.
					msg.what = 1;
				}else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				
				mHandler.sendMessage(msg);
			}					
		};
		t.start();
		
		UIHelper.showCustomWaitDialog(this,"数据加载中",true,false);
	}
	
	/**
	 * Walks dataSet from first() until eof() and adds one MessageBean per record; with no dataSet
	 * the list is left empty.
	 */
	private void fillData(){
		if(list==null){
			list = new ArrayList<MessageBean>();
		}else{
			list.clear();
		}
		if(dataSet!=null){
			dataSet.first();
			while(!dataSet.eof()){
				MessageBean mb = new MessageBean();
				mb.setEmpNm(dataSet.getFieldValue("EmpNm"));
				mb.setMessageNo( dataSet.getFieldValue("MessageNo"));
				mb.setCalledNo(dataSet.getFieldValue("CalledNo"));
				mb.setMessageText(dataSet.getFieldValue("MessageText"));
				mb.setSendDt(dataSet.getFieldValue("SendDt"));
				dataSet.next();
				
				list.add(mb);
			}
		}		
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) 
	{
		// Both tags come from the adapter's getView, so the clicked row view carries its own bean
		// and holder.
		MessageBean mb = (MessageBean) arg1.getTag(R.id.data_object);
		SMSReadyMessageAdapter.ViewHolder vHollder = (SMSReadyMessageAdapter.ViewHolder)arg1.getTag(R.id.data_holder);
		// The state before toggling decides the action: a checked row has its number removed from
		// selList, an unchecked one has it added.
		if(vHollder.cBox.isChecked()) 
		{
			selList.remove(mb.getMessageNo());
		}
		else
		{
			selList.add(mb.getMessageNo());
		}
		vHollder.cBox.toggle();
		// Stores the new state under the row position so later binds of that position show it.
		smsAdapter.chklist.put(arg2, vHollder.cBox.isChecked());		
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

}
