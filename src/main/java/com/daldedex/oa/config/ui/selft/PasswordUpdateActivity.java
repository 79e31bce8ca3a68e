/*
 * Changes the logged-in user's password and then routes onward according to the TYPE extra. The
 * save button sends the old and new passwords to the server on a background thread, and the reply
 * comes back to mHandler on the UI thread. On success the handler saves the new password in the
 * Application and in preferences. With TYPE -1 it just finishes. Otherwise it refuses to continue
 * while the password is still "123456", then opens enterprise registration (TYPE 0), opens the
 * main screen after making sure MessageService runs (TYPE 1), or finishes (any other TYPE).
 */
package com.daldedex.oa.config.ui.selft;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.MyManager;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.service.MessageService;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.config.ui.RegisterEnterprise;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PasswordUpdateActivity extends BaseActivity implements View.OnClickListener
{
	private InfoApplication ia;
	private EditText newpwdedt=null;//新的密码输入控件
	private Handler mHandler;
	private TextView pwdHint=null;//提示信息显示控件
	private RelativeLayout addCompanyBtn = null;//保存按钮控件
	private RelativeLayout returnBtn=null;//返回按钮控件
	private final int saveSuccess = 1;//密码修改成功状态值，
	/**
	 * A Message's what defaults to 0, so any server reply other than "1" or "0" is also handled as
	 * this failure case.
	 */
	private final int saveUnSuccess = 0;//密码修改未成功状态值
	private String newpwd;//新的密码字符串
	/**
	 * This default is replaced in onCreate with the password held by the Application.
	 */
	private String oldpwd="123456";//旧的密码字符串
	private int TYPE=-1;
	private boolean isImpl=false;
	private String cw="";
	
	/**
	 * 页面创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ini_password_update);
		Intent intent=this.getIntent();
		this.TYPE=intent.getIntExtra("TYPE", -1);
		this.isImpl=intent.getBooleanExtra("IsImpl", false);
		InfoApplication app=(InfoApplication)getApplication();
		oldpwd=app.getPWD();
		// The prefix depends on TYPE: 0 or 3 address the super user, any other value addresses
		// "you". iniView appends the layout's hint text to it, so cw must be set before iniView
		// runs.
		if(TYPE==0||TYPE==3)
		cw="　　超级用户";
		else
		cw="　　您";
		iniView();
		// With TYPE -1 the hint is hidden, and a successful save just finishes.
		if(TYPE==-1)
			this.pwdHint.setVisibility(View.GONE);
	}
	
	/**
	 * 控件初始化
	 */
	@SuppressLint("HandlerLeak") private void iniView(){
		this.ia=(InfoApplication)getApplication();
		newpwdedt=(EditText)this.findViewById(R.id.ini_pwd_new_edt);//初始化新密码输入控件
		addCompanyBtn=(RelativeLayout)this.findViewById(R.id.ini_pwd_save_btn);//初始化是否保存控件
		addCompanyBtn.setOnClickListener(this);//设置监听
		pwdHint=(TextView)this.findViewById(R.id.ini_pwd_hint);//初始化提示信息控件
		cw+=this.pwdHint.getText();//设置提示信息
		this.pwdHint.setText(cw);
		returnBtn=(RelativeLayout)this.findViewById(R.id.ini_pwd_return_btn);
		returnBtn.setOnClickListener(this);
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				UIHelper.cancelCustomWaitDialog();
				switch(msg.what){
					case -1:
						UIHelper.showConnetionErrorTost(PasswordUpdateActivity.this, (ExceptionType)msg.obj);
					break;
					case saveUnSuccess:
						UIHelper.showCustomTost(PasswordUpdateActivity.this, 2, "更改失败 ", 0);
					 break;
					case saveSuccess:
						PasswordUpdateActivity.this.setResult(-1);
						// The new password is saved before the "123456" check, so it is stored
						// even when that check blocks moving on.
						doSaveNewPassword();
						if(TYPE==-1){
							UIHelper.showCustomTost(PasswordUpdateActivity.this, 1, "更改成功 ", 0);
							PasswordUpdateActivity.this.finish();
						}
						else{
							if(newpwd.equalsIgnoreCase("123456")){
								UIHelper.showCustomTost(PasswordUpdateActivity.this, 1, "没有更改原始密码，不能进行下一步操作！", 0);
								break;
							}
							if(TYPE==0){//跳转到企业注册页面
								// MyManager's finishAllActivity is called before the next screen
								// starts, and IsImpl is passed through unchanged.
								MyManager.getMyManager().finishAllActivity();
								Intent intent=new Intent(PasswordUpdateActivity.this, RegisterEnterprise.class);
								intent.putExtra("IsImpl", isImpl);
								PasswordUpdateActivity.this.startActivity(intent);
							}else if(TYPE==1){//启动服务，跳转到主界面
								PasswordUpdateActivity.this.isServiceWorked();
								MyManager.getMyManager().finishAllActivity();
								Intent intent=new Intent(PasswordUpdateActivity.this, MainActivity.class);
								PasswordUpdateActivity.this.startActivity(intent);
							}else//关闭本页面
								PasswordUpdateActivity.this.finish();
						}
					break;
				}
			}
		};
	}
	
	/**
	 * 密码更新之后数据保存操作
	 */
	private void doSaveNewPassword(){
		//1、同步数据到Application
		InfoApplication app=(InfoApplication)getApplication();
		//修改Application中的bean的数据
		app.setPWD(newpwd.trim());
		//2、同步数据到配置文件
		SharedPreferences mSharedPreferences = getSharedPreferences("daldedex", MODE_PRIVATE);
		// Both preference writes go into one editor and are committed together at the end.
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString("loginPwd", newpwd.trim());
		// userList holds comma-separated "name:password" entries. Only the first entry whose name
		// matches loginName, ignoring case, gets the new password. Example: with
		// "amy:111,bob:222", login "bob" and new password "333", the result is "amy:111,bob:333".
		String temp=mSharedPreferences.getString("userList", "");
		String loginName=mSharedPreferences.getString("loginName", "");
		String[] temps=temp.split(",");
		for(int i=0;i<temps.length;i++){
			if(temps[i].split(":")[0].equalsIgnoreCase(loginName)){
				temps[i]=temps[i].split(":")[0]+":"+newpwd.trim();
				break;
			}
		}
		String userList="";
		for(String str:temps){
			userList+=","+str;
		}
		// Each entry was joined with a leading comma, so the first character is removed.
		if(userList.length()>1)
			userList=userList.substring(1, userList.length());
		mEditor.putString("userList", userList);
		mEditor.commit();
	}
	
    
	
	/**
	 * 控件监听函数
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.ini_pwd_save_btn://获得输入的密码
				// The input is trimmed before the empty check, so a field holding only spaces
				// counts as empty.
				newpwd=newpwdedt.getText().toString().trim();
				if((!newpwd.equals("")))
					this.doUpdatePwd();//更新密码
				else 
					UIHelper.showCustomTost(PasswordUpdateActivity.this,3,"密码不能为空！",0);
		
			break;
			case R.id.ini_pwd_return_btn:
				setResult(0);
				finish();
				break;
			default:break;
		}
	}
	/**
	 * 密码更新操作
	 * 新、旧密码发送到企业专号服务器，返回修改结果
	 */
	private void doUpdatePwd(){
		Thread t=new Thread(){
			public void run(){
				Message msg=new Message();
				Map<String,String> param=new HashMap<String,String>();
				param.put("UserMark",ia.getUserMarkNo());
				param.put("OldPassWord",oldpwd);
				param.put("NewPassWord",newpwd);
				
				HttpTools ht=new HttpTools(ia,"EditEmpPassWord",param);
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess()){
					String code=res.getResultStr();
					if(code.equals("1")){
						msg.what=saveSuccess;
					}
					else if(code.equals("0"))
					{
						msg.what=saveUnSuccess;
					}
				}
				else{//修改失败
					msg.what=-1;
					msg.obj=res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "更改中...", false, false);
	}
	
	
	
	/**
	 * Scans the running services for MessageService's class name and starts the service only if no
	 * match is found.
	 */
	public void isServiceWorked() {  
        ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningServiceInfo> runningService = myManager    
                .getRunningServices(Integer.MAX_VALUE);  
        boolean service_sms = false;
        for (int i = 0; i < runningService.size(); i++) {  
            if (runningService.get(i).service.getClassName().toString()  
                    .equals("com.daldedex.oa.base.service.MessageService")) {  
            	service_sms= true;  
            }  
        }
        if (!service_sms) {  
            Intent aIntent = new Intent(PasswordUpdateActivity.this, MessageService.class); 
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            PasswordUpdateActivity.this.startService(aIntent);   
        }  
    }  
}
