/*
 * Shows one customer contact's name, phones and company, with buttons to call, text, or view
 * history. The contact arrives as a serialized CrmEmp extra; when the IfGetDataByNet extra is
 * true, a worker thread calls "GetCustManDetailByNo" with the contact's number and copies phones
 * and company into that same object, and the handler then renders it. Otherwise it is rendered
 * straight away. The log button opens a popup, built once and reused, whose two entries start the
 * call-history or SMS-history screen and close the popup.
 */
package com.daldedex.oa.crm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.crm.bean.CrmEmp;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/*
 * 客户联系人详细信息
 */
public class CrmDetailEmpActivity extends Activity implements
		View.OnClickListener{
	private TextView empName,cellPhoneTxt,phoneTxt,companyTxt;
	private RelativeLayout cPhoneCellBtn,cPhoneMsgBtn,phoneCellBtn,returnBtn,logBtn,main;
	private RelativeLayout foot;
	
	private RelativeLayout phoneLog,msgLog;
	
	/**
	 * The contact shown on screen; the worker thread writes its phone and company fields before
	 * the handler renders them.
	 */
	private CrmEmp ce;
	/**
	 * Built on the first tap of the log button and reused after that.
	 */
	private PopupWindow logPw = null;
	
	private Handler mHandler;
	
	private InfoApplication ia;
	private Context ctx;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crm_emp_log_rel: //记录与客户沟通的信息
			showLogPwView(main, foot);
			break;
		case R.id.crm_close_rel: // 关闭
			finish();
			break;
		case R.id.crm_msg_icon: // 发短信
			sendTheMessage(ce.getEmpCellPhone());
			break;
		case R.id.crm_call_icon: // 打电话
			callThePhone(ce.getEmpCellPhone());
			break;
		case R.id.crm_phone_cell_icon: // 联系人固定电话
			callThePhone(ce.getEmpPhone());
			break;
		case R.id.crm_phone_log_rel://已通电话
			openLog4PView();
			// These ids exist only in the popup's layout, so logPw has already been created
			// whenever they are clicked.
			logPw.dismiss();
			break;
		case R.id.crm_msg_log_rel://已发短信
			openLog4MView();
			logPw.dismiss();
			break;
		default:
			break;
		}
	}
	//打开通话记录界面
	private void openLog4PView(){
		Intent intent=new Intent(this,CrmLog4PActivity.class);	
		intent.putExtra("Name", ce.getEmpName());
		intent.putExtra("Phone", ce.getEmpPhone());
		intent.putExtra("CellPhone", ce.getEmpCellPhone());
		this.startActivity(intent);	
	}
	//打开短信发送记录界面
	private void openLog4MView(){
		Intent intent=new Intent(this,CrmLog4MActivity.class);	
		intent.putExtra("Name", ce.getEmpName());
		intent.putExtra("CellPhone", ce.getEmpCellPhone());
		this.startActivity(intent);	
	}

	// 发短信
	private void sendTheMessage(String empCellPhone) {
		// The smsto: URI opens a messaging app addressed to the number with an empty body; the
		// user still has to send it.
		Uri uri = Uri.parse("smsto:" + empCellPhone);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", "");
		startActivity(intent);
	}

	// 打电话
	private void callThePhone(String empCellPhone) {
		// ACTION_CALL dials at once without a confirmation screen and needs the CALL_PHONE
		// permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ empCellPhone));
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.crm_emp_detail);
	    this.ctx=this;
	    this.ia=(InfoApplication)getApplication();
	    
	    // Views and mHandler must exist before either branch below, since both render into the
	    // views and the network branch posts to the handler.
	    iniView();
	    
	    Intent intent=this.getIntent();
	    this.ce=(CrmEmp)intent.getSerializableExtra("CrmEmp");
	    // A missing extra defaults to false, so the contact as passed is rendered without a
	    // request.
	    boolean getDataByNet=intent.getBooleanExtra("IfGetDataByNet", false);

	    if(getDataByNet){
	    	getDataForNet();
	    }else{
	    	iniNativeData();
	    }
	}

	
	private void iniNativeData(){
		// null, an empty string, or the literal text "null" in any case all count as no number:
		// the field shows "无" and the matching action buttons are hidden.
		if(ce.getEmpCellPhone()!=null&&
				!ce.getEmpCellPhone().equals("")&&
				!ce.getEmpCellPhone().equalsIgnoreCase("null")){
			cellPhoneTxt.setText(ce.getEmpCellPhone());
		}else{
			cellPhoneTxt.setText("无");
			this.cPhoneCellBtn.setVisibility(View.GONE);
			this.cPhoneMsgBtn.setVisibility(View.GONE);
		}
		if(ce.getEmpPhone()!=null&&
				!ce.getEmpPhone().equals("")&&
				!ce.getEmpPhone().equalsIgnoreCase("null")){
			phoneTxt.setText(ce.getEmpPhone());
		}else{
			phoneTxt.setText("无");
			this.phoneCellBtn.setVisibility(View.GONE);
		}
		// Unlike the phone checks, an empty company string is not treated as missing, so it is
		// shown as blank text.
		if(ce.getEmpCompany()!=null&&
				!ce.getEmpCompany().equalsIgnoreCase("null")){
			companyTxt.setText(ce.getEmpCompany());
		}else{
			companyTxt.setText("无");
		}
		empName.setText(ce.getEmpName());	
	}

	private void iniView() {

		empName = (TextView) findViewById(R.id.crm_emp_name_text);
		cellPhoneTxt = (TextView) findViewById(R.id.crm_emp_cellphone_txt);
		phoneTxt = (TextView) findViewById(R.id.crm_emp_phone_txt);
		companyTxt = (TextView) findViewById(R.id.crm_emp_company_txt);
		
		cPhoneCellBtn = (RelativeLayout) findViewById(R.id.crm_call_icon);
		cPhoneCellBtn.setOnClickListener(this);
		cPhoneMsgBtn = (RelativeLayout) findViewById(R.id.crm_msg_icon);
		cPhoneMsgBtn.setOnClickListener(this);
		phoneCellBtn = (RelativeLayout) findViewById(R.id.crm_phone_cell_icon);
		phoneCellBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout) findViewById(R.id.crm_close_rel);
		returnBtn.setOnClickListener(this);
		logBtn = (RelativeLayout) findViewById(R.id.crm_emp_log_rel);
		logBtn.setOnClickListener(this);
		
		main=(RelativeLayout) findViewById(R.id.crm_emp_detail_main);
		foot=(RelativeLayout) findViewById(R.id.crm_button_rel);
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				UIHelper.cancelCustomWaitDialog();
				switch(msg.what){
				case -1://网络错误
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				case 0://无此联系人
					UIHelper.showCustomTost(CrmDetailEmpActivity.this, 3, "查无此联系人", 0);
					break;
				}	
				// Runs for every code, so on a network error or a missing record the contact data
				// passed in the intent is still shown.
				iniNativeData();
			}
		};
	}
	
	private void showLogPwView(View main,View footBar){
		View view;
		if(logPw==null){
			LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);     
		    view= inflater.inflate(R.layout.crm_emp_log_alert,null);     
		    /*弹出MainPop的Popupindow窗口*/   
		    logPw = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);          //底部显示
		    
		    phoneLog=(RelativeLayout) view.findViewById(R.id.crm_phone_log_rel);
		    phoneLog.setOnClickListener(this);
		    
		    msgLog=(RelativeLayout) view.findViewById(R.id.crm_msg_log_rel);
		    msgLog.setOnClickListener(this);
		}else{
			view=logPw.getContentView();
		}
		
		// Hides the soft keyboard before the popup appears, if a view currently has focus.
		if(this.getCurrentFocus()!=null){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

        	logPw.setFocusable(true);
        	view.setFocusable(true);
			view.setFocusableInTouchMode(true);
        	logPw.setOutsideTouchable(true);
        	// A background drawable is set so that, together with setOutsideTouchable, taps
        	// outside the popup dismiss it on platform versions that need a background for that.
        	logPw.setBackgroundDrawable(new BitmapDrawable());
			// The y offset equals the footer bar's height, so the popup sits just above the bottom
			// bar instead of covering it.
			logPw.showAtLocation(main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,footBar.getHeight());
	}

	private void getDataForNet(){
		Thread t=new Thread(){
			public void run(){
				Message msg=new Message();
				Map<String,String> param=new HashMap<String,String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("CustManNo", ce.getEmpNo());
				HttpTools ht=new
						HttpTools(ia, "GetCustManDetailByNo",param);
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess()){
					DataSet ds=res.getResultDs();
					if(ds.getRecordCount()!=0){
						msg.what=1;
						// The contact is updated on this worker thread before the message is sent,
						// so the handler renders the new values.
						fillData(ds);
					}else{
						msg.what=0;
					}
				}else{
					msg.what=-1;
					msg.obj=res.getErrMsg().getExcType();
				}  		
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中...", false, false);
	}

	private void fillData(DataSet ds) {
		// Only the first record is read, even if the service returns several.
		ds.first();
		this.ce.setEmpPhone(ds.getFieldValue("OfficeTELNo"));
		this.ce.setEmpCellPhone(ds.getFieldValue("MobileNo"));
		this.ce.setEmpComNo(ds.getFieldValue("CustNo"));
		this.ce.setEmpCompany(ds.getFieldValue("CustNm"));
	}
}
