/*
 * Form that adds a child task under the parent task number passed in the Intent. resolveTask sends
 * NewChildTast on a background thread with the typed title and content, and a Handler created in
 * iniView maps the reply to a toast or to closing the form. A success returns RESULT_OK, which the
 * registered-task detail screen uses as its cue to reload.
 */
package com.daldedex.oa.task.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务分解
 *
 */
public class TaskResolveActivity extends Activity {

	private EditText title;
	private EditText content;
	private Handler mHandler;
	private Context ctx = null;
	/**
	 * Read from the "ParentTaskNo" extra and sent under the same key.
	 */
	private String pNo = "";//父任务no

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.task_resolve);
		ctx = this;
		Intent intent = getIntent();
		pNo = intent.getStringExtra("ParentTaskNo");
		iniView();
	}
	
	@SuppressLint("HandlerLeak") 
	private void iniView(){
		title = (EditText)findViewById(R.id.task_resolve_name_edt);
		content = (EditText)findViewById(R.id.task_context_edt);
	
		//---------处理消息--------		
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case 0://失败
					UIHelper.showCustomTost(ctx,3, "分解失败，请重试!", 0);
					break;				
					
				case 1://成功
					UIHelper.showCustomTost(ctx, 3, "分解成功!", 0);
					// RESULT_OK set before finishing is what makes the parent screen reload its
					// children.
					setResult(RESULT_OK);
					exitThisView(null);
					break;
			
				case -1:// 连网错误
					UIHelper.showConnetionErrorTost(TaskResolveActivity.this, (ExceptionType)msg.obj);
					break;
				default:
					break;
				}
			}
		};
		
	}

	
	
	//退出界面
	public void exitThisView(View v){
		this.finish();
	}
	
	/**
	 * The two text fields are read on the worker thread at send time. A reply of "1" (any case)
	 * maps to 1, any other string to 0, and a transport failure to -1.
	 */
	public void resolveTask(View v){
		Thread t = new Thread()
		{
			 public void run()
			    {
			    	Message msg = new Message();
			    	Map<String, String> param = new HashMap<String, String>(); 
					param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
					param.put("ParentTaskNo", pNo);
					param.put("TaskName",title.getText().toString());
					param.put("TaskText",content.getText().toString());
					// The end date and participant list are always sent empty from this form.
					param.put("EndDt", "");
					param.put("ParticManList", "");
					
		    		HttpTools  ht = new HttpTools(((InfoApplication)  	getApplication()),	"NewChildTast", param);
		    		HttpTools.Result resutl = ht.getResult(GetResultType.String);
		    		
					if(resutl.isIsSuccess())
					{
						if(resutl.getResultStr().equalsIgnoreCase("1"))
						{
							msg.what =1;
						}else
						{
							msg.what =0;
						}
					}else
					{
						msg.what =-1;
						msg.obj = resutl.getErrMsg().getExcType();
					}
						
					mHandler.sendMessage(msg);
			    }
		};
		t.start();
		UIHelper.showCustomWaitDialog(this,"任务分解中...",false,false);
	}
	

}
