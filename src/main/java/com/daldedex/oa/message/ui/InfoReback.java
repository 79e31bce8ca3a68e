/*
 * Lets the user reply to one message. The message number, sender, text and class arrive as intent
 * extras, and the sender's name and the text are shown above an input box. Sending a non-empty
 * reply starts a worker thread that posts it, raises the application's newest message number if
 * the server's is higher, texts offline recipients, and reports back through mHandler. On success
 * the screen returns result 1 with the original InfoNo and closes; on a failed post it shows the
 * connection error and stays open.
 */
package com.daldedex.oa.message.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.PhoneHelper;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class InfoReback extends Activity {

	private InfoApplication ia;
	private String mInfoNo;
	private String mManNo;
	private String mManNm;
	private String mInfoText;
	private String mInfoclsNo;
	private Context ctx;
	private Handler mHandler;
	private TextView mTitle = null;
	private TextView mInfo = null;
	private EditText mEditText = null;
	private Button mButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.activity_info_reback);

		ctx = this;
		ia = (InfoApplication) this.getApplication();
		
		Intent FIntent=this.getIntent();
		mInfoNo = FIntent.getStringExtra("InfoNo");
		mManNo = FIntent.getStringExtra("ManNo");
		mManNm = FIntent.getStringExtra("ManNm");
		mInfoText = FIntent.getStringExtra("InfoText");
		mInfoclsNo = FIntent.getStringExtra("InfoClsNo");


		mTitle = (TextView) findViewById(R.id.textTitle);
		mInfo = (TextView) findViewById(R.id.undealcount);

		mTitle.setText("回复 " + mManNm);
		mInfo.setText(mInfoText);

		mEditText = (EditText) findViewById(R.id.editMan);
		mButton = (Button) findViewById(R.id.bt_SendMessage);

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only an exactly empty box is refused; a reply of spaces alone passes.
				if (mEditText.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(InfoReback.this, "回复内容不允许为空。", Toast.LENGTH_LONG).show();
				} else {
					SenMessage();
				}
			}
		});

		// Created on the UI thread in onCreate, so it can finish the activity; every message also
		// closes the wait dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 成功获取数据，更新数据
				case 1:
					Intent data=new Intent();
					data.putExtra("InfoNo", mInfoNo);
					setResult(1, data);

					InfoReback.this.finish();
					break;
				// 连接错误
				case -1:
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					break;
				}

				UIHelper.cancelCustomWaitDialog();
			}
		};

	}

	private void SenMessage() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("OrgID", mInfoNo);
				param.put("InfoType", "2");
				param.put("ManList", mManNo);
				param.put("Text", mEditText.getText().toString());
				
				
				
				// The class number is sent only when one was given.
				if (mInfoclsNo != null && !mInfoclsNo.equalsIgnoreCase(""))
					param.put("InfoTypeNo", mInfoclsNo);
				
				
				HttpTools ht = new HttpTools(ia, "RevertTo",
						param);

				HttpTools.Result res = ht
						.getResult(HttpTools.GetResultType.String);

				if (res.isIsSuccess()) {
					String InfoNo = res.getResultStr();
					
					try{
						// Keeps the larger of the stored and the returned number: stored 57 and
						// returned 60 gives 60. If either is not a number, the stored value stays.
						int oldInfoNo=Integer.parseInt(ia.mInfoNoNew);
						int newInfoNo=Integer.parseInt(InfoNo);
						if(oldInfoNo<newInfoNo){
							ia.mInfoNoNew=InfoNo;
						}						
					}catch(Exception e){
						
					}
					
					
					param.clear();
					param.put("UserMark",
							((InfoApplication) getApplication()).getUserMarkNo());
					param.put("ReManNos", mManNo);
					HttpTools ht1 = new HttpTools(ia,
							"GetNotOnLineCallsList", param);

					HttpTools.Result res2 = ht1
							.getResult(HttpTools.GetResultType.String);

					if (res2.isIsSuccess()) {
						String resPhone = res2.getResultStr();
						// The literal "null" means there are no offline recipients. Otherwise each
						// comma-separated phone gets an SMS such as "60@ok" for message 60 with
						// the reply ok.
						if (!resPhone.equalsIgnoreCase("null")) {
							String[] phones = resPhone.split(",");
							PhoneHelper
									.sendSmsByPhone(
											phones,
											InfoNo
													+ "@"
													+ mEditText.getText()
															.toString());
						}

					}

					// Success depends only on the reply post; a failed phone lookup does not
					// change it.
					msg.what = 1;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);

			}
		};
		t.start();
		// Shown after the thread starts, and closed by mHandler when the thread's message arrives.
		UIHelper.showCustomWaitDialog(ctx, "请等待", false, false);

	}

}
