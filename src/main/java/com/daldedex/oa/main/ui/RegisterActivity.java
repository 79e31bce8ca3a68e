/*
 * Lets a new company register: it loads the province list into a spinner on start, checks the
 * required fields, then submits the form to the BuyOAOrderEx call on the login service path. Each
 * network call runs on its own thread and posts a what code to a UI-thread handler, areaHandler
 * for areas and mHandler for registration, and both handlers close the wait dialog. A reply longer
 * than four characters is taken as the user key and saved to preferences, then every tracked
 * activity closes and RegisterAfterActivity starts; shorter replies are error codes shown as
 * toasts.
 */
package com.daldedex.oa.main.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldedex.oa.base.MyManager;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.main.adapter.AreaAdapter;
import com.daldedex.oa.main.bean.Area;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private Button regBtn,returnBtn;
	private EditText userName,linkman,phone,email,source;
	private TextView areaEdt;
	/**
	 * Holds only the fields whose emptiness blocks submission: company name, phone and email.
	 */
	private List<EditText> lst;
	private InfoApplication ia;
	private Context ctx;
	private Handler mHandler,areaHandler;
	/**
	 * Shared with aAdapter; the area thread fills it, and areaHandler then hands it back to the
	 * adapter.
	 */
	private List<Area> list;
	private AreaAdapter aAdapter;
	private Spinner areaSp;
	/**
	 * The selected area; it starts as an empty Area, so doReg sends that default's area number if
	 * the user never picks one.
	 */
	private Area tager=null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_register_btn:
			if(!checkNull())
			{
				doReg();
			}
			else
			{
				// Reached when any field in lst is empty; shows one toast per empty field, linkman
				// included, but linkman is not in lst, so an empty linkman alone does not stop
				// doReg.
				if(userName.getText().toString().equalsIgnoreCase(""))
				{
					UIHelper.showCustomTost(this, 3, "企业名不能为空!", 0);
				}
				if(linkman.getText().toString().equalsIgnoreCase(""))
				{
					UIHelper.showCustomTost(this, 3, "联系人不能为空!", 0);
				}
				if(phone.getText().toString().equalsIgnoreCase(""))
				{
					UIHelper.showCustomTost(this, 3, "手机号不能为空!", 0);
				}
				if(email.getText().toString().equalsIgnoreCase(""))
				{
					UIHelper.showCustomTost(this, 3, "邮箱不能为空!", 0);
				}
			}
			break;
		case R.id.reg_exit_btn:
			finish();
			break;
		// The text view stands in for the spinner, and tapping it opens the spinner's dropdown.
		case R.id.reg_province_edt:
			areaSp.performClick();
			break;
		}
	}
	private boolean checkNull()
	{
		// Returns true at the first empty field in lst, and false when all are filled.
		for(int i=0;i<lst.size();i++)
		{
			if(lst.get(i).getText().toString().equals(""))
			{
				return true;
			}
		}
		return false;
	}
	private void doReg()
	{
		// The worker reads the edit texts and tager directly, so it sends their values as they are
		// when the thread runs.
		Thread t=new Thread(){

			@Override
			public void run() {
				
				Message msg=new Message();
				Map<String, String> param=new HashMap<String, String>();
				param.put("CustName", userName.getText().toString());
				param.put("CustCellPhone", phone.getText().toString());
				param.put("CustManName", linkman.getText().toString());
				param.put("CustEmail",email.getText().toString());
				param.put("ComeFrom", source.getText().toString());
				param.put("CustAreaNo",tager.getAreaNo());
				param.put("EmailNo", "4389");
				HttpTools ht=new HttpTools(ia, "BuyOAOrderEx", param);
				ht.setCustomServerPath(ia.getLinkPath(RegisterActivity.this),"webloginservice.dll/");
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess())
				{
					String value=res.getResultStr();
					// Replies longer than four characters count as success and hold the key;
					// shorter ones are numeric codes, so "-2" (length 2) gives what 0 and the
					// username-taken toast.
					if (value.length()>4)
					{
						msg.what=1;
					}
					else
					{
						msg.what=0;
					}
					msg.obj=value;
					
				}
				else
				{
					msg.what=-1;
					msg.obj=res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
			
		};
		t.start();
		UIHelper.showCustomWaitDialog(RegisterActivity.this, "", false, false);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register_view);
		ctx=this;
		iniView();
		// iniView must come first, because the area thread uses the ia, list and areaHandler it
		// creates.
		getAreaFromNet();
	}
	private void getAreaFromNet()
	{
		Thread t=new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				HttpTools ht=new HttpTools(ia, "GetArea", null);
				ht.setCustomServerPath(ia.getLinkPath(RegisterActivity.this),"webloginservice.dll/");
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess())
				{
					DataSet ds=res.getResultDs();
					// After a successful request the code starts at 2, and the row check below
					// replaces it with 1 or 0.
					msg.what=2;
					if(ds.getRecordCount()!=0)
					{
						ds.first();
						list.clear();
						// Index 0 is a placeholder with only the name "未选择" (none selected) and no
						// area number set.
						Area obj=new Area();
						obj.setAreaName("未选择");
						list.add(obj);
						while(!ds.eof())
						{
							Area area=new Area();
							area.setAreaNo(ds.getFieldValue("AdminAreaNo"));
							area.setAreaName(ds.getFieldValue("AdminAreaName"));
							list.add(area);
							ds.next();
						}
						msg.what=1;
					}
					else
					{
						msg.what=0;
					}
				} 
				else
				{
					msg.what=-1;
					msg.obj=res.getErrMsg().getExcType();
				}
				areaHandler.sendMessage(msg);	
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this,"数据载入中...",false,false);
	}
	private void iniView()
	{
		ia=(InfoApplication)getApplication();
		lst=new ArrayList<EditText>();
		userName=(EditText)findViewById(R.id.reg_username_edt);
		linkman=(EditText)findViewById(R.id.reg_linkman_edt);
		phone=(EditText)findViewById(R.id.reg_phone_edt);
		email=(EditText)findViewById(R.id.reg_email_edt);
		source=(EditText)findViewById(R.id.reg_sourc_edt);
		areaEdt=(TextView)findViewById(R.id.reg_province_edt);
		areaEdt.setOnClickListener(this);
		areaSp=(Spinner)findViewById(R.id.reg_province_sp);
		list=new ArrayList<Area>();
		aAdapter=new AreaAdapter(this, list);
		areaSp.setAdapter(aAdapter);
		tager=new Area();
		areaSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The row view's tag must be an Area for this cast; it becomes the area sent on
				// registration.
				tager=(Area)view.getTag();
				areaEdt.setText(tager.getAreaName());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
		regBtn=(Button)findViewById(R.id.reg_register_btn);
		regBtn.setOnClickListener(this);
		returnBtn=(Button)findViewById(R.id.reg_exit_btn);
		returnBtn.setOnClickListener(this);
		lst.add(userName);
		lst.add(phone);
		lst.add(email);
		mHandler=new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case -1:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				case 0:
					// Only reached for replies of four characters or fewer; codes -100, -2, -9 and
					// -7 get a message, and any other code shows nothing.
					int res=Integer.parseInt(msg.obj.toString());
						switch(res)	
						{
						case -100:
							UIHelper.showCustomTost(RegisterActivity.this, 3, "服务器错误", 0);
							break;
						case -2:
							UIHelper.showCustomTost(RegisterActivity.this, 3, "用户名已存在，请重新输入", 0);
							break;
						case -9:
							UIHelper.showCustomTost(RegisterActivity.this, 3, "请输入正确的电子邮箱", 0);
							break;
						case -7:
							UIHelper.showCustomTost(RegisterActivity.this, 3, "请输入正确的手机号", 0);
							break;
						}
					break;
				case 1:
					String tm=msg.obj.toString();
					// The info is saved first, so the key is stored before every tracked activity
					// closes and the post-registration screen opens.
					doSaveRegisterInfo(tm);
					MyManager.getMyManager().finishAllActivity();
					Intent intent=new Intent(RegisterActivity.this,RegisterAfterActivity.class);
					RegisterActivity.this.startActivity(intent);
					break;
				case 2:
					break;
				}
			}
		};
		areaHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case -1:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				case 0:
					UIHelper.showCustomTost(RegisterActivity.this, 3, "省份信息获取失败", 0);
					break;
				case 1:
					// Refreshes the spinner with the list the thread filled, then clears the area
					// text.
					aAdapter.setNewDatas(list);
					areaEdt.setText("");
					break;
				}
			}
		};
	}
	private void doSaveRegisterInfo(String uKey)
	{
		// Stored in the private "daldedex" preferences. IsRegister and UserKey mark the device as
		// registered.
		SharedPreferences sp = this.getSharedPreferences("daldedex",
				MODE_PRIVATE );
		// commit writes synchronously, so the values are stored before the handler goes on to
		// close the activities.
		SharedPreferences.Editor mEditor=sp.edit();
		mEditor.putBoolean("IsRegister",true);
		mEditor.putString("RUserName",userName.getText().toString());
		mEditor.putString("RLinkMan", linkman.getText().toString());
		mEditor.putString("REmail", email.getText().toString());
		mEditor.putString("RPhone", phone.getText().toString());
		mEditor.putString("RRemark", source.getText().toString());
		mEditor.putString("RArea", tager.getAreaNo());
		mEditor.putString("UserKey", uKey);
		mEditor.commit();
	}
}
