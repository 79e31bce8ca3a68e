/*
 * Shows a contact's name and phone list in a dialog-sized panel and lets the user open a message
 * composer addressed to that contact. onCreate binds the views first, then reads the contact's
 * number, name and phone list from the launching intent and sizes the panel to the number of
 * phones. The message button checks that the contact is not the current user before starting
 * InfoSend and closing this screen. addCommonMan posts a server call's outcome to mHandler, which
 * turns it into a toast on the main thread.
 */
package com.daldedex.oa.linkman.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.linkman.adapter.LinkmanOperateAdapter;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.ui.InfoSend;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人操作界面
 */
public class LinkmanEmpOperateActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private Context ctx;
	
	private InfoApplication ia = null;
	
	private Handler mHandler = null;
	
	private RelativeLayout mainrel = null;
	
	private RelativeLayout msgbtn = null;
	
	private RelativeLayout addCUbtn = null;
	
	private ListView phonelist = null;
	
	private View headline = null;
	
	private TextView nametxt = null;
	
	private RelativeLayout exitbtn = null;
	
	private List<Map<String,String>> phonedatas = null;
	
	private LinkmanOperateAdapter opAdapter = null;
	
	/**
	 * Contact number and name, replaced in iniDate by the intent extras "linkmanNo" and
	 * "linkmanNm"; the message launch and the self check both read them.
	 */
	private String linkmanNo = "";
	private String linkmanNm = "";

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch(vid){
		// The composer opens and this screen finishes only when checkMySelf passes; otherwise a
		// toast is shown and this screen stays open.
		case R.id.linkman_op_msg_rel:
			if(checkMySelf()){
				doOpenMsgView();
				this.finish();
			}
			break;
		case R.id.linkman_op_ext:
			this.finish();
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.ia = (InfoApplication) this.getApplication();
		
		this.setContentView(R.layout.linkman_emp_operate);
		
		this.ctx = this;
		
		// iniView must run before iniDate, because iniDate fills the adapter, name label, head
		// line and panel that iniView creates.
		this.iniView();
		
		this.iniDate();
	}
	
	private void iniView(){
		this.mainrel = (RelativeLayout) findViewById(R.id.linkman_op_rel);

		this.nametxt = (TextView) findViewById(R.id.linkman_op_user_name);
		
		this.msgbtn = (RelativeLayout) findViewById(R.id.linkman_op_msg_rel);
		this.msgbtn.setOnClickListener(this);
		
		this.phonelist = (ListView) findViewById(R.id.linkman_op_list_view);
		this.phonelist.setOnItemClickListener(this);
		
		this.headline = (View) findViewById(R.id.linkman_op_head_line);
		
		this.exitbtn = (RelativeLayout) findViewById(R.id.linkman_op_ext);
		this.exitbtn.setOnClickListener(this);
		
		// phonedatas is still null at this point; the adapter receives the real list in iniDate
		// through setNewDatas.
		this.opAdapter = new LinkmanOperateAdapter(this,this.phonedatas);
		this.phonelist.setAdapter(this.opAdapter);
		
		this.mHandler = new Handler(){
			public void handleMessage(Message msg){
				// what -1 carries an ExceptionType for a connection error toast; what 1 carries
				// the server reply sent by addCommonMan.
				int mid = msg.what;
				switch(mid){
				case -1:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				case 1:
					// The reply string is parsed as an int: 1 shows a success toast and 0 a
					// failure toast, each returning after closing the wait dialog; any other
					// number falls through to the final cancel.
					int r1 = Integer.parseInt(msg.obj.toString());
					switch(r1){
					case 1:
						UIHelper.showCustomTost(LinkmanEmpOperateActivity.this, 1, "添加成功", 0);
						UIHelper.cancelCustomWaitDialog();
						return;
					case 0:
						UIHelper.showCustomTost(LinkmanEmpOperateActivity.this, 3, "操作失败", 0);
						UIHelper.cancelCustomWaitDialog();
						return;
					}
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}
	
	private void iniDate(){
		Intent intent = this.getIntent();
		this.linkmanNo = intent.getStringExtra("linkmanNo");
		this.linkmanNm = intent.getStringExtra("linkmanNm");
		
		// The serializable "phones" extra is cast to a list; if the extra is missing, phonedatas
		// is null, which the check below treats as empty.
		this.phonedatas = (ArrayList<Map<String,String>>) intent.getSerializableExtra("phones");
		
		this.opAdapter.setNewDatas(this.phonedatas);
		
		this.nametxt.setText(this.linkmanNm);
		
		// With no phones the head line is hidden and the panel gets a fixed 320 by 115 dp size,
		// centred in its FrameLayout parent.
		if(this.phonedatas == null || this.phonedatas.size() == 0){
			this.headline.setVisibility(View.GONE);
			
			FrameLayout.LayoutParams rel = new FrameLayout.LayoutParams(UIHelper.dip2px(this, 320),UIHelper.dip2px(this, 115));
			rel.gravity=Gravity.CENTER;
			this.mainrel.setLayoutParams(rel);
			
		}else{
			// Height grows with the phone count: 55 dp per phone, one extra 55 dp row and 60 dp
			// more, so 2 phones give (2+1)*55+60 = 225 dp at a width of 330 dp.
			FrameLayout.LayoutParams rel = new FrameLayout.LayoutParams(UIHelper.dip2px(this, 330),UIHelper.dip2px(this, ((this.phonedatas.size() + 1) * 55) + 60));
			rel.gravity=Gravity.CENTER;
			this.mainrel.setLayoutParams(rel);
		}
	}
	
	private void doOpenMsgView(){
		Intent intent = new Intent(LinkmanEmpOperateActivity.this, InfoSend.class);
		intent.putExtra("UserMark", ia.getUserMarkNo());
		intent.putExtra("OldSelect", "");
		intent.putExtra("ManNo",this.linkmanNo);
		intent.putExtra("ManNm",this.linkmanNm);
		intent.putExtra("EmpNms",this.linkmanNm);
		// The contact number is wrapped in square brackets, so number 1002 is sent as "[1002]",
		// while the name is sent as it is.
		intent.putExtra("EmpNos","["+this.linkmanNo+"]");
		intent.putExtra("NearManNos", "");
		startActivity(intent);
	}
	
	private boolean checkMySelf(){
		boolean isNotMySelt = true;
		// The check compares display names, not numbers, against the logged-in user's name from
		// the application object.
		if(this.linkmanNm.equals(this.ia.getUserName())){
			isNotMySelt = false;
			String msg = "不能发消息给自己";
			UIHelper.showCustomTost(this, 3, msg, 0);
		}
		return isNotMySelt;
	}
	
	private void addCommonMan(){
		Thread t = new Thread(){
			public void run(){
				Message msg = new Message();
				
				Map<String,String> param = new HashMap<String,String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("EmpNo", linkmanNo);
				
				HttpTools ht = new HttpTools(ia,"AddToRegMan",param);
				// Runs on the worker thread; the result reaches the UI only through mHandler.
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess()){
					String reuslt = res.getResultStr();
					msg.what = 1;
					msg.obj = reuslt;
				}else{
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	}
}
