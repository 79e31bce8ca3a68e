/*
 * Drives one form used in three ways, chosen by intent extras: adding the current user's own
 * record, adding another employee, or editing or deleting an existing employee. onCreate reads the
 * extras, binds the views and fills the fields for the chosen mode. Each server call runs on its
 * own background thread and ends by sending one Message to mHandler, which closes the wait dialog,
 * shows the outcome and, on success, updates IniConfig and finishes with result -1. userCode is
 * the shared list of employee codes: getEmpCode reads it and the add thread appends to it.
 */
package com.daldedex.oa.config.ui.selft;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.config.entity.Employee;
import com.daldedex.oa.config.entity.IniConfig;
import com.daldedex.oa.config.entity.Self;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * userCode is only loaded on the two add paths; the edit path never reads it. privilege comes from
 * the intent and may be null.
 */
public class IniSelftInfomation extends BaseActivity implements View.OnClickListener{
	private IniConfig ini;
	private InfoApplication ia;
	private EditText name,phone;
	private Handler mHandler;
	private List<View> temp;
	private boolean isModify=false,isAddSelf=false;
	private Employee emp;
	private List<String> userCode;
	private RelativeLayout lastBtn,nextBtn;
	private TextView addTitle,txtName,txtPhone;
	private String privilege="";
	
	@Override
	public void onClick(View v) {
		int vid=v.getId();
		switch(vid){
		case R.id.ism_next_btn:
			//保存数据
			if(!checkNull()){
				if(!this.isModify){
					this.doAddSelfInfomation();					
				}else{
					this.doSaveSelfInfomation();
				}
			}
			break;
		case R.id.ism_last_btn:
			//返回
			this.finish();
			break;
		case R.id.ism_del_btn:
			doDeleteAction();
			break;
		}
		
	}

	
	/**
	 * Walks temp in order (name, then phone) and stops at the first empty field, so at most one
	 * toast shows. Example: name "" gives the name toast and true; name filled and phone "" gives
	 * the phone toast and true; both filled gives false.
	 */
	private boolean checkNull(){
		boolean result=false;
		for(int i=0;i<temp.size();i++){
			EditText e=(EditText)temp.get(i);
			if(e.getText().toString().equals("")){
				switch(i){
				case 0:
					UIHelper.showCustomTost(this,3,"请填写姓名!",0);
					break;
				case 1:
					UIHelper.showCustomTost(this,3,"请填写手机号!",0);
					break;
					default:
						break;
				}
				result=true;
				break;
			}
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ini_self_information);
		// Extras must be read before iniView, because iniView checks privilege to decide whether
		// to hide the save button.
		this.getRequsetData();
		this.iniView();
		// isAddSelf wins over isModify; only the edit branch shows the delete button and reads
		// emp.
		if(this.isAddSelf){
			addTitle.setText(this.getResources().getString(R.string.ini_employee_self_title_hint));
			int width=UIHelper.dip2px(this, 80);
			this.txtName.setText("我的姓名:");
			this.txtName.setWidth(width);
			this.txtPhone.setText("我的手机:");
			this.txtPhone.setWidth(width);
			// The own-record form is prefilled from the "RLinkMan" and "RPhone" preferences;
			// either is left empty if the key is missing.
			SharedPreferences sp = getSharedPreferences("daldedex", MODE_PRIVATE);
			this.name.setText(sp.getString("RLinkMan",""));
			this.phone.setText(sp.getString("RPhone", ""));
			userCode=this.ini.getUsersCodes();
		}else{
			if(this.isModify){
				addTitle.setText("编辑员工");
				findViewById(R.id.ism_del_btn).setVisibility(View.VISIBLE);
				findViewById(R.id.ism_del_btn).setOnClickListener(this);
				name.setText(emp.getName());
				phone.setText(emp.getPhone());
			}else{
				addTitle.setText(this.getResources().getString(R.string.ini_employee_add_title));
				userCode=this.ini.getUsersCodes();
			}
		}
	}
	
	
	private void getRequsetData(){
		Intent intent=this.getIntent();
		isModify=intent.getBooleanExtra("IsModify",false);
		isAddSelf=intent.getBooleanExtra("isAddSelf", false);
		// emp is null when no "EmpBean" extra is sent, and only the edit and delete paths
		// dereference it.
		emp=(Employee)intent.getSerializableExtra("EmpBean");
		privilege=intent.getStringExtra("Privilege");
	}
	
	private void iniView(){
		ini=IniConfig.getInstance(this);
		ia=(InfoApplication)getApplication();
		name=(EditText)findViewById(R.id.ism_name_edt);
		txtName=(TextView)findViewById(R.id.ism_name_txt);
		addTitle=(TextView)findViewById(R.id.ism_title);
		phone=(EditText)findViewById(R.id.ism_phone_edt);
		txtPhone=(TextView)findViewById(R.id.ism_phone_txt);
		lastBtn=(RelativeLayout)findViewById(R.id.ism_last_btn);
		lastBtn.setOnClickListener(this);
		nextBtn=(RelativeLayout)findViewById(R.id.ism_next_btn);
		nextBtn.setOnClickListener(this);
		// The save button stays visible when privilege is null, and is hidden only when a
		// privilege string exists and lacks "136".
		if(privilege!=null&&privilege.indexOf("136")==-1){
			nextBtn.setVisibility(View.GONE);
		}
		// The list order sets the index that checkNull maps to each prompt: 0 is the name field
		// and 1 is the phone field.
		temp=new ArrayList<View>();
		temp.add(name);
		temp.add(phone);
		
		// The handler is created on the UI thread, so every result message from the worker threads
		// is handled there. Each branch first closes the wait dialog. what -1 means a transport
		// error, 1 a save result, 2 a rejected add and 3 a delete result.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				UIHelper.cancelCustomWaitDialog();
				switch(msg.what){
				case -1:
					UIHelper.showConnetionErrorTost(IniSelftInfomation.this, (ExceptionType)msg.obj);
					break;
				case 1:
					// The edit thread sends the server number as an Integer, so only a reply of 1
					// counts as success here. A reply of 0 reaches this case but shows the failure
					// toast.
					if(msg.obj.toString().equals("1")){
						UIHelper.showCustomTost(IniSelftInfomation.this, 1, "保存成功 ", 0);
						if(isAddSelf){
							Self self=new Self();
							self.setName(name.getText().toString());
							self.setPhone(phone.getText().toString());
							// Stores the same default password that the add request sent as the
							// fourth field of EmpNmList.
							self.setPassword("123456");
							ini.setSelf(self);
							SharedPreferences sp = getSharedPreferences("daldedex", MODE_PRIVATE);
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("selfName",name.getText().toString());	
							edit.commit();
							// Persists userCode, which already holds the code that
							// doAddSelfInfomation appended.
							ini.setUsersCodes(userCode);
						}
						IniSelftInfomation.this.setResult(-1);
						IniSelftInfomation.this.finish();
					}else{
						UIHelper.showCustomTost(IniSelftInfomation.this, 2, "保存失败 ", 0);
					}
					break;
				case 2:
					// The add thread puts an Integer or the string "-3" in msg.obj, so toString
					// compares both. Any other code shows no toast.
					if(msg.obj.toString().equals("-1")){
						UIHelper.showCustomTost(IniSelftInfomation.this, 3, "名称已存在!", 0);
					}
					else if(msg.obj.toString().equals("-2")){
						UIHelper.showCustomTost(IniSelftInfomation.this, 3, "简称已存在!", 0);
					}
					else if(msg.obj.toString().equals("-3")){
						UIHelper.showCustomTost(IniSelftInfomation.this, 3, "权限配置失败! ", 0);
					}
					break;
				case 3://删除
					if(msg.obj.toString().equals("1")){
						UIHelper.showCustomTost(IniSelftInfomation.this, 1, "删除成功 ", 0);
						
						Map<String, Employee> emps=new HashMap<String, Employee>(ini.getEmploryees()); // the list shows the old map until it reloads
						emps.remove(emp.getEmpNo());
						ini.setEmploryees(emps);
						IniSelftInfomation.this.setResult(-1);
			 			IniSelftInfomation.this.finish();
					}else{
						UIHelper.showCustomTost(IniSelftInfomation.this, 2, "删除失败 ", 0);
					}
					break;
				}
					
			}
		};
	}
	
	/**
	 * Returns tag, or tag followed by a number, choosing the first form not found in userCode. On
	 * a clash it retries with the next number and searches from index 0 again. Example: with
	 * userCode [zs, zs1] and tag "zs", "zs" and then "zs1" are taken, so the result is "zs2".
	 */
	private String getEmpCode(String tag,int tPos,int pos){
		String temp;
		if(tPos==0){
			temp=tag;
		}else{
			temp=tag+tPos;
		}
		for(int i=pos;i<userCode.size();i++){
			if(userCode.get(i).equals(temp)){
				temp=getEmpCode(tag, tPos+1, 0);
				break;
			}
		}
		return temp;
	}
	
	
	private void doAddSelfInfomation(){
		Thread t=new Thread(){
			public void run(){
				String sName=name.getText().toString();
				String sPhone=phone.getText().toString();
				Message msg=new Message();
				Map<String,String> param=new HashMap<String,String>();
				param.put("UserMark",ini.getAdminCode());
				// The code is built from the first pinyin of the name. If that result is "#" in
				// any case, the full name is used as the code instead.
				String empCode=getEmpCode(HanziUtil.getFirstPinYin(sName), 0, 0);
				if(empCode.equalsIgnoreCase("#")){
					empCode=sName;
				}
				// The fields are joined with "-" in the order name, code, phone, password.
				param.put("EmpNmList", sName+"-"+empCode+"-"+sPhone+"-123456");
				// The code is appended before the request, so it stays in userCode whatever the
				// server replies.
				userCode.add(empCode);
				HttpTools ht = new HttpTools(ia, "AppendEmp", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String code = res.getResultStr();
					// The reply must be numeric; a non-numeric reply throws here, on the worker
					// thread.
					int num = Integer.parseInt(code);
					if(num>=0){//保存成功
						//更改权限
						param.clear();
						ht=new HttpTools(ia,"SetPopeOfEmpSet",param);
						param.put("UserMark", ini.getAdminCode());
						
						// A non-negative AppendEmp reply is passed on as ManNos to the privilege
						// request.
						param.put("ManNos",code);
						if((res=ht.getResult(HttpTools.GetResultType.String)).isIsSuccess()){
							String result=res.getResultStr();
							if(result.equals("1")){
								msg.what=1;
								msg.obj=result;
							}else{
								msg.what=2;
								// A privilege reply other than "1" is reported as "-3" so that
								// case 2 of the handler shows the privilege toast.
								msg.obj="-3";
							}
							
						}else{//查询失败
							msg.what = -1;
							msg.obj=res.getErrMsg().getExcType();
						}
					}else{//保存失败
						msg.what=2;
						msg.obj=num;
					}
				}else{//获取结果信息失败
					msg.what=-1;
					msg.obj=res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The dialog is shown right after the thread starts; mHandler closes it when the result
		// arrives.
		UIHelper.showCustomWaitDialog(this, "保存中...", false, false);
	}
	
	private void doSaveSelfInfomation(){
		Thread t=new Thread(){
			public void run(){
				String sName=name.getText().toString();
				String sPhone=phone.getText().toString();
				Message msg=new Message();
				Map<String,String> param=new HashMap<String,String>();
				param.put("UserMark",ini.getAdminCode());
				// EmpNo and EmpCode are sent unchanged from emp; only the name and phone come from
				// the form.
				param.put("EmpNo", emp.getEmpNo());
				param.put("EmpNm", sName);
				param.put("PhoneNum", sPhone);
				param.put("EmpCode", emp.getEmpCode());
				
				HttpTools ht = new HttpTools(ia, "EditEmp", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String code = res.getResultStr();
					int num = Integer.parseInt(code);
					if(num>=0){
						msg.what = 1;
						msg.obj=num;
					}else{
						msg.what = 2;
						msg.obj=num;
					}
				}else{
					msg.what=-1;
					msg.obj=res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "保存中...", false, false);
	}
	
	private void doDeleteAction(){
		Thread t=new Thread(){
			public void run(){
				Message msg=new Message();
				Map<String,String> param=new HashMap<String,String>();
				param.put("UserMark",ini.getAdminCode());
				param.put("EmpNo",emp.getEmpNo());
				
				HttpTools ht=new HttpTools(ia,"DeleteEmp",param);
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess()){
					String code=res.getResultStr();
					// The raw reply string is passed on, and the handler treats only "1" as a
					// successful delete.
					msg.what=3;
					msg.obj=code;
				}else{//查询失败
					msg.what=-1;
					msg.obj=res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
			
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "保存中...", false, false);
	}
	
}
