/*
 * Lists the unsent messages fetched from the server and lets the user pick some by tapping rows,
 * collecting their MessageNo values in selList. Delete sends the picked numbers as one
 * comma-joined string, and Send broadcasts a start action and closes the screen. Each request runs
 * on a worker thread and posts a Message to mHandler, which refills the shared list on the UI
 * thread. After a delete it reloads the list, or it closes the screen when every row was removed.
 */
package com.daldedex.oa.sms.ui;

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
import com.daldedex.oa.sms.adapter.UnsentMsgAdapter;
import com.daldedex.oa.sms.entity.MessageBean;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnSendListActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private RelativeLayout deleteBtn;
    private RelativeLayout sendBtn;
    
    /**
     * This same list object was given to the adapter, and it is only changed on the UI thread
     * inside the handler.
     */
    private List<MessageBean> list;
    
    private UnsentMsgAdapter umAdapter;
    private ListView unsentMsgList;
    /**
     * Holds the MessageNo strings of the checked rows; entries are removed by value, not by
     * position.
     */
    private List<String> selList;
    
    /**
     * Codes for msg.what; -1 is also used, for a failed request, with the ExceptionType in obj.
     */
    private final int GET_LIST_RESULT = 1;            //获取短信列表成功
    private final int DEL_LIST_OK = 2;                   //删除正常
    private final int DEL_LIST_ERROR = 3;           //删除失败
    private Handler mHandler; 


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unsent_msg_delete_btn:
			this.deleteSms();
			break;
		case R.id.unsent_msg_sned_btn:
			// The broadcast is sent before the screen closes.
			sendBroadcastToSevice();
			this.finish();
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the bean and the view holder stored as tags on the tapped row.
		MessageBean mb = (MessageBean) view.getTag(R.id.data_object);
		UnsentMsgAdapter.ViewHolder vHollder = (UnsentMsgAdapter.ViewHolder) view.getTag(R.id.data_holder);
		// The selection is updated from the state before the toggle: a checked row is removed and
		// an unchecked row is added. The new state is then stored in chklist by position.
		if(vHollder.cBox.isChecked()){
			this.selList.remove(mb.getMessageNo());
		}else{
			this.selList.add(mb.getMessageNo());
		}
		vHollder.cBox.toggle();
		umAdapter.chklist.put(position, vHollder.cBox.isChecked());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.unsent_msg_list_view);
		
		iniView();
		// Must come after iniView, which creates list, selList and mHandler that the worker result
		// relies on.
		getMessageList();
	}
    
	@SuppressLint("HandlerLeak")
	private void iniView(){
		list = new ArrayList<MessageBean>();
		selList = new ArrayList<String>();
		umAdapter = new UnsentMsgAdapter(this,list);
		this.deleteBtn = (RelativeLayout)findViewById(R.id.unsent_msg_delete_btn);
		deleteBtn.setOnClickListener(this);
		this.sendBtn = (RelativeLayout)findViewById(R.id.unsent_msg_sned_btn);
		sendBtn.setOnClickListener(this);
		unsentMsgList = (ListView)this.findViewById(R.id.unsend_msg_list);
		unsentMsgList.setAdapter(umAdapter);
		unsentMsgList.setOnItemClickListener(this);

	
		
		
		mHandler =new Handler(){
			public void handleMessage (Message msg){ 
				 UIHelper.cancelCustomWaitDialog();
			     switch(msg.what){	
			     case GET_LIST_RESULT:  		
			    	// The adapter is given the same list object, refilled here on the UI thread.
			    	list.clear();
			    	list.addAll((List<MessageBean>) msg.obj);
			    	umAdapter.setDatas(list);
			            break;
			     case DEL_LIST_OK:
			    	 UIHelper.showCustomTost(UnSendListActivity.this, 1,"删除成功！",0);
			    	 // Compares the selection count with the row count: with 3 of 3 deleted
			    	 // nothing is left, so the service is started and the screen closes. With 1 of
			    	 // 3 the selection is cleared and the list is reloaded.
			    	 if(selList.size()==list.size()){
			    		 sendBroadcastToSevice();
				    	 UnSendListActivity.this.finish();
			    	 }else{
			    		 selList.clear();
			    		 getMessageList();
			    	 }
			    	 break;
			     case DEL_LIST_ERROR:
			    	 UIHelper.showCustomTost(UnSendListActivity.this, 2,"删除失败！",0);
			    	 break;
			     case -1:
					UIHelper.showConnetionErrorTost(UnSendListActivity.this, (ExceptionType) msg.obj);
			        break;
			
			     }
			}
		};
	}
	 private void getMessageList(){
  	    Thread t = new Thread(){
			   public void run(){
			       Message msg = new Message(); 
				   
				   
				   Map<String, String> param = new HashMap<String, String>();
				   param.put("UserMark",((InfoApplication) getApplication()).getUserMarkNo());
				   HttpTools ht = new HttpTools((InfoApplication)getApplication(),"getMyMessageForRead", param );
				   HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				   if (result.isIsSuccess()) {
					  
					   DataSet dataSet = result.getResultDs();
					   // A new list is built even when the DataSet is null, so a null reply shows
					   // an empty list.
					   List<MessageBean> newList = new ArrayList<MessageBean>();
					   if(dataSet!=null){
						   dataSet.first();
					
						   while (!dataSet.eof()){
							    MessageBean mb = new MessageBean();
							   
							    mb.setEmpNm(dataSet.getFieldValue("EmpNm"));
							    mb.setMessageNo(dataSet.getFieldValue("MessageNo"));
							    mb.setCalledNo(dataSet.getFieldValue("CalledNo"));
							    mb.setMessageText(dataSet.getFieldValue("MessageText"));
							    mb.setSendDt(dataSet.getFieldValue("SendDt"));
							  
							    // Moves the cursor on before adding the bean, and the loop stops
							    // when eof() turns true.
							    dataSet.next();
							    newList.add(mb);
						   }
					   }	   
					   msg.what = GET_LIST_RESULT;
					   msg.obj = newList;
				   }else{
					   msg.what = -1;		        
				       msg.obj=result.getErrMsg().getExcType();
				   }
				   mHandler.sendMessage(msg);
				  
			   }
		    };
		    t.start();
		    
		    // The dialog opens after the thread starts, and the handler closes it for every result
		    // code it handles.
		    UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}
		   

 private void deleteSms(){
	 // An empty selection only shows a toast and sends no request, which also keeps the comma trim
	 // below from running on an empty string.
	 if(selList.size()==0){
		 UIHelper.showCustomTost(UnSendListActivity.this, 3,"请选择需删除的短信",1);
	 }else{
		 Thread t = new Thread(){
			 public void run() {
			   	 Message msg = new Message(); 
				 Map<String, String> param = new HashMap<String, String>();
				 param.put("UserMark",((InfoApplication) getApplication()).getUserMarkNo());
				 String messageNo = "";
			
				 // Joins the numbers with a trailing comma: ["12","15"] gives "12,15,", and the
				 // substring then drops the last character to give "12,15".
				 for (int i=0;i<selList.size();i++) {
					 messageNo=messageNo+selList.get(i)+",";
				 }
				 messageNo = messageNo.substring(0,messageNo.length()-1);
				 param.put("MessageNos",messageNo);
				 HttpTools ht = new HttpTools((InfoApplication)getApplication(), "DeleteReadyMessage", param);
				 HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				 if(resutl.isIsSuccess()){
					String resultStr = resutl.getResultStr();
					// Only the reply "1", in any case, counts as success; any other string gives
					// DEL_LIST_ERROR.
					if (resultStr.equalsIgnoreCase("1")) {
						msg.what = DEL_LIST_OK;	
					}else{
						msg.what = DEL_LIST_ERROR;
					}
					msg.obj = resultStr;
					 
				 }else{
					 msg.what = -1;		        
					 msg.obj=resutl.getErrMsg().getExcType();
				 }
				 mHandler.sendMessage(msg);	   
			   }
			};
			t.start();
			UIHelper.showCustomWaitDialog(this, "正在删除", true, false);
	 }
 }
 
 private void sendBroadcastToSevice(){
	 // The broadcast carries only the action and no extras.
	 Intent mIntent = new Intent("send.service.start");
	 sendBroadcast(mIntent);
 }
}
