/*
 * Lets the user add a company or rename an existing one by sending the name to the server, then
 * mirrors the result in the locally stored company map. onCreate reads the IsModify and ComBean
 * extras. Once the name is non-empty, the add button calls doAddCompany or doUpdateCompany. Each
 * runs its HTTP call on a background thread and reports back through mHnadler; on success the
 * screen returns RESULT_OK to its caller and closes.
 */
package com.daldedex.oa.config.ui.company;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.config.entity.Company;
import com.daldedex.oa.config.entity.IniConfig;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class IniCompanyAddActivity extends BaseActivity implements View.OnClickListener{
	private EditText companyName = null;
	
	private RelativeLayout addCompanyBtn = null;
	private RelativeLayout returnBtn = null;
	private TextView addTitle;
	/**
	 * Company code to Company, loaded from IniConfig; each successful save puts into this map and
	 * writes it back with setCompanyList.
	 */
	private Map<String,Company> companys = null;
	private IniConfig ini = null;
	private Handler mHnadler = null;
	private InfoApplication ia = null;
	//判断是否为编辑模式
	private boolean isModify = false;
	/**
	 * Company being edited, from the ComBean extra; it is read only in edit mode, so it may be
	 * null when adding.
	 */
	private Company company = null;
	/**
	 * 事件处理函数
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch(vid){
		case R.id.ini_com_add_btn:
			// An empty name shows a warning toast and sends no request; whitespace-only text still
			// passes this check.
			if(!companyName.getText().toString().equals("")){
				if(isModify)
					doUpdateCompany();
				else
				   doAddCompany();
			}else{
				UIHelper.showCustomTost(this, 3, "公司名称不能为空!", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.ini_com_add_return_btn:
			finish();
			break;
		default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ini_company_add);
		iniView();
		Intent intent = getIntent();
		isModify = intent.getBooleanExtra("IsModify", false);
		company = (Company) intent.getSerializableExtra("ComBean");
		if(isModify){
			addTitle.setText("编辑公司");
			// This runs after iniView, so in edit mode the existing name replaces any prefilled
			// text.
			companyName.setText(company.getCompanyName());
		}
	}
	
	private void iniView(){
		ia = (InfoApplication)getApplication();
		ini = IniConfig.getInstance(this);
		companys = ini.getCompanyList();
		
		companyName = (EditText) findViewById(R.id.ini_com_add_name_edt);
		addTitle = (TextView) findViewById(R.id.ini_com_add_head_txt);
		addCompanyBtn = (RelativeLayout) findViewById(R.id.ini_com_add_btn);
		addCompanyBtn.setOnClickListener(this);
		
		returnBtn = (RelativeLayout) findViewById(R.id.ini_com_add_return_btn);
		returnBtn.setOnClickListener(this);
		
		// With no companies stored yet, the name field is prefilled from RUserName in the daldedex
		// preferences, or left empty.
		if(ini.getCompanyList().size()==0){
			SharedPreferences sp = getSharedPreferences("daldedex", 0);
			companyName.setText(sp.getString("RUserName", ""));
		}
		
		mHnadler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what is 1 for success, 0 for a save the server rejected with the code string in
				// obj, and -1 for a failed request with its ExceptionType in obj.
				int mResult = msg.what;
				switch(mResult){
				case 1:
				     setResult(RESULT_OK);
				     finish();
					break;
				case 0:
					// obj holds the server's code string; for example "-2" parses to -2 and shows
					// the short-name-exists warning, while a code with no case here only closes
					// the wait dialog.
					int resultCode = Integer.parseInt(msg.obj.toString());
					switch(resultCode){
					case -1:
						 UIHelper.showCustomTost(IniCompanyAddActivity.this,
								 3,
								 "名称已存在！", Toast.LENGTH_SHORT);
						 UIHelper.cancelCustomWaitDialog();
						 break;
					case -2:
						UIHelper.showCustomTost(IniCompanyAddActivity.this,
								 3,
								 "简称已存在！", Toast.LENGTH_SHORT);
						UIHelper.cancelCustomWaitDialog();
						break;
					case 0:
						UIHelper.showCustomTost(IniCompanyAddActivity.this,
								3,
								 "服务器错误，保存失败！", Toast.LENGTH_SHORT);
						UIHelper.cancelCustomWaitDialog();
						break;
					default:
						UIHelper.cancelCustomWaitDialog();
						break;
					}
					
					// Returning skips the shared cancel below, since each branch above has already
					// closed the dialog.
					return;
				case -1:
					UIHelper.showConnetionErrorTost(IniCompanyAddActivity.this, (ExceptionType)msg.obj);
					break;
				}//switch
				UIHelper.cancelCustomWaitDialog();
			}//handler
		};
	}
	
	private void doAddCompany(){
		Thread t = new Thread(){
			public void run(){
				final String name = companyName.getText().toString();
			    Message msg = new Message();
			    Map<String,String> param = new HashMap<String,String>();
				// ComCode is the stored zjm position padded to three digits.
				param.put("UserMark", ini.getAdminCode());
				param.put("ComNm", companyName.getText().toString());
				int i = ini.getZjmPosition();
				param.put("ComCode", fillZero(i));
				HttpTools ht = new HttpTools(ia,"AppendCompany", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess()){
					final String code = res.getResultStr();
					// The server replies with the new company's code; a value above zero means
					// created and becomes the map key, while zero or a negative value goes to the
					// handler for its message.
					if(Integer.parseInt(code)>0){
						Company c = new Company();
						c.setCompanyCode(code);
						c.setCompanyName(name);
						companys.put(code, c);
						ini.setCompanyList(companys);
						i+=1;
						// The position advances only after a successful add, so the next company
						// gets the next ComCode.
						ini.setZjmPosition(i);
						msg.what = 1;
					}else{
						msg.what = 0;
						msg.obj = code;
					}
				}else{
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHnadler.sendMessage(msg);
			}
		};
		
		t.start();
		// The dialog is shown after start but still before it is cancelled, because mHnadler
		// handles the reply on the main thread, which is busy until this click handler returns.
		UIHelper.showCustomWaitDialog(this, "添加中...", false, false);
	}
	
	/**
	 * Left-pads i to three characters: 7 gives "007" and 42 gives "042"; 100 and above come back
	 * unpadded, so 150 gives "150".
	 */
	private String fillZero(int i){
		String res = "";
		if(i<10)
			res = "00"+i;
		else if(i<100)
			res = "0"+i;
		else if(i>99)
			res = i+"";
		
		return res;
	}
	
	private void doUpdateCompany(){
		Thread t = new Thread(){
			public void run(){
				final String name = companyName.getText().toString();
			    Message msg = new Message();
			    Map<String,String> param = new HashMap<String,String>();
				param.put("UserMark", ini.getAdminCode());
				// ComNo carries the existing code; ComCode is sent empty on update.
				param.put("ComNo", company.getCompanyCode());
				param.put("ComNm", companyName.getText().toString());
				param.put("ComCode", "");
				HttpTools ht = new HttpTools(ia,"EditCompany", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess()){
					final String code = res.getResultStr();
					// Only the exact reply "1" counts as success; the entry under the same code is
					// replaced with one holding the new name, and the zjm position is left
					// unchanged.
					if(code.equals("1")){
						Company c = new Company();
						c.setCompanyCode(company.getCompanyCode());
						c.setCompanyName(name);
						companys.put(company.getCompanyCode(), c);
						ini.setCompanyList(companys);
						msg.what = 1;
					}else{
						msg.what = 0;
						msg.obj = code;
					}
				}else{
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHnadler.sendMessage(msg);
			}
		};
		
		t.start();
		UIHelper.showCustomWaitDialog(this, "添加中...", false, false);
	}
}
