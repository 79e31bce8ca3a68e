/*
 * Shows the SMS settings screen, whose checkbox starts from the SMS state stored by the
 * application. Tapping the state row flips the checkbox at once and then makes two server requests
 * on a worker thread. The outcome is posted to mHandler, which closes the wait dialog and then
 * either saves the new state or flips the checkbox back. mHandler is only created in iniView, so
 * iniView must run in onCreate before any click can reach OpenOrCloseSmsServer.
 */
package com.daldedex.oa.sms.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.service.MessageService;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class SMSMainActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout returnBtn = null;
	private RelativeLayout smsStateRel = null;
	private RelativeLayout smsRecieveRel = null; 
	private RelativeLayout smsSendMessageRel = null; 
	private CheckBox smsStatebtn = null;
	private RelativeLayout smsReadyMessagebtn = null;
	private InfoApplication ia;
	/**
	 * Holds the state read once in iniView; nothing later in this class reads or updates it.
	 */
	private boolean curState;
	/**
	 * Result codes posted by the worker thread: 1 means the server confirmed the change, 2 means
	 * the reply was empty, "null" or "0", and -1 means a request failed, with the ExceptionType in
	 * obj.
	 */
	private Handler mHandler; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sms_main);
		
		iniView();
	
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		Intent intent;
		
		switch (vid) {
		case R.id.sms_return_btn:   //返回
			// Result code 3 is returned to the activity that started this screen.
			setResult(3);
			this.finish();
			break;
        case R.id.sms_service_state_rel: //是否开启短信服务
        	// The checkbox is flipped before the request is sent, and the handler flips it back in
        	// cases 2 and -1. Without this step the saved value in case 1 would be the old one.
        	smsStatebtn.performClick();

        	OpenOrCloseSmsServer();
			break;
			//收件箱
		case R.id.sms_look_recieve_rel:
		// Both rows fall through to the same toast.
		case R.id.sms_send_message_rel:
			UIHelper.showCustomTost(this, 3,"该功能研发中！",1);
			break;
		case R.id.sms_look_send_rel:        //未发短信
			intent = new Intent(this, SMSLookReadyMessage.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
		
	/**
	 * The second request is only sent after the first succeeds, and a failure of either one gives
	 * what -1. The thread only builds a Message, and all UI work is left to mHandler.
	 */
	private void OpenOrCloseSmsServer() {
		
	    Thread t = new Thread(){
		   public void run(){
			   Message msg = new Message(); 
		       Map<String, String> param = new HashMap<String, String>();
		       param.put("UserMark",((InfoApplication) getApplication()).getUserMarkNo());
		       HttpTools ht = new HttpTools((InfoApplication)getApplication(), "initMySendState", param);
		       HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
		       if(resutl.isIsSuccess()){  
		    	   //更新服务器端用户发送状态
		    	   Map<String, String> param1 = new HashMap<String, String>();
	    		   param1.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
		    	   HttpTools ht1 = new HttpTools((InfoApplication)getApplication(), "OAndCInfoServer", param);
			       HttpTools.Result resutl1 = ht1.getResult(HttpTools.GetResultType.String);
		    	   if(resutl1.isIsSuccess()){
			    	   String resultStr = resutl1.getResultStr();
			    	   // Any reply other than these counts as success: "0" gives what 2, and "5"
			    	   // gives what 1.
			    	   if (resultStr==null || resultStr.equalsIgnoreCase("") || resultStr.equalsIgnoreCase("null") || resultStr.equalsIgnoreCase("0") ) {
			    		   msg.what = 2;
			    		   
			    	   }else{
			    		   msg.what = 1;
			    	   }
			       }else{
			    	   msg.what = -1;
			    	   msg.obj = resutl1.getErrMsg().getExcType();
			       }
		       }else{
			       msg.what = -1;		        
			       msg.obj=resutl.getErrMsg().getExcType();
		       }
		       mHandler.sendMessage(msg);
		   }
	    };
	    t.start();
	    // The dialog is shown right after the thread starts, and only the handler closes it.
	    UIHelper.showCustomWaitDialog(this, "提交数据请等待...", false, false);
	   
	}
	@SuppressLint("HandlerLeak")
	private void iniView() {
        this.ia = (InfoApplication) getApplication();
		
		this.returnBtn = (RelativeLayout)this.findViewById(R.id.sms_return_btn);
		this.returnBtn.setOnClickListener(this);
		
		this.smsStateRel = (RelativeLayout)this.findViewById(R.id.sms_service_state_rel);
		this.smsStateRel.setOnClickListener(this);
		
		this.smsStatebtn = (CheckBox)this.findViewById(R.id.sms_service_state);
		this.curState = this.ia.isSMSState(this);
		this.smsStatebtn.setChecked(this.curState);
		
		
		this.smsRecieveRel = (RelativeLayout)this.findViewById(R.id.sms_look_recieve_rel);
		this.smsRecieveRel.setOnClickListener(this);
		
		this.smsSendMessageRel = (RelativeLayout)this.findViewById(R.id.sms_send_message_rel);
		this.smsSendMessageRel.setOnClickListener(this);
		
		this.smsReadyMessagebtn = (RelativeLayout)this.findViewById(R.id.sms_look_send_rel);
		this.smsReadyMessagebtn.setOnClickListener(this);
		
		
		// With no Looper given, the Handler binds to the thread that runs iniView, which is the UI
		// thread from onCreate, so worker results are handled there.
		mHandler =new Handler(){
			public void handleMessage (Message msg){ 
				 UIHelper.cancelCustomWaitDialog();
				 int mRes = msg.what;
			     switch(mRes){	
			     case 1:  		
			    	// Saves the checkbox value that onClick already flipped, and then reads the
			    	// state back to choose the follow-up.
			    	ia.setSMSState(SMSMainActivity.this,smsStatebtn.isChecked());  
			    	if (ia.isSMSState(SMSMainActivity.this)) {

						// When the service is on, a broadcast with counts 0 is sent. When it is
						// off, the static flag on MessageService is set instead.
						Intent mIntent = new Intent("action.notification.service");
						mIntent.putExtra("counts", 0);
						sendBroadcast(mIntent);
					}else{
						MessageService.isSendMsg = true;
					}
			            break;
			     case 2:
			    	 // Undoes the early toggle made in onClick, so the checkbox again shows the
			    	 // state that was stored.
			    	 smsStatebtn.performClick();
			    	 UIHelper.showCustomTost(SMSMainActivity.this, 3,"保存失败！",1);
			    	 break;
			     case -1:
			    	smsStatebtn.performClick();
			    	UIHelper.showConnetionErrorTost(SMSMainActivity.this, (ExceptionType) msg.obj);			    	
			        break;
			
			     }
			}
		};
	}
	

	
}
