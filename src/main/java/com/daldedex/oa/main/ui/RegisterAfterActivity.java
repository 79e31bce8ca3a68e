package com.daldedex.oa.main.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.MyManager;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 正式注册后的等待页面。
 * Asks webloginservice.dll whether the order has been opened. Once it has,
 * the exclusive aaS oa server address, intranet address and database name are
 * fetched from SAASService.dll and saved, and the user can enter the login page.
 * If the request fails, a connection error tost is shown.
 */
public class RegisterAfterActivity extends BaseActivity implements OnClickListener{
	/**
	 * Holds the exit confirmation built by exitAlert(). The base_cancel and base_ok buttons exist
	 * only inside that dialog, so it is set whenever their clicks arrive.
	 */
	private Dialog dialog;
	private TextView hint1;
	private RelativeLayout hintR1, hintR2;
	private TextView registerHint;
	private Button res, exit;
	private TextView userName, userName2;
	private TextView msgTxt;
	private Button cancel, ok;
	private Context ctx;
	/**
	 * Customer number read from the "UserKey" preference. It is sent as "CustNo" to both
	 * GetOAOrderState and GetLoginInfo.
	 */
	private String CustNo;
	private InfoApplication ia;
	private Handler mHandler;//用于与线程通信的Handler
	/**
	 * Set only after GetLoginInfo has returned connection data. From then on the reg_res_btn
	 * button opens the login page instead of refreshing.
	 */
	private boolean canEnter=false;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.base_cancel:
			dialog.cancel();
			break;
		case R.id.base_ok:
			MyManager.getMyManager().AppExit(RegisterAfterActivity.this, true);
			break;
		case R.id.reg_exit_btn://exit button onclick
			exitAlert();
			break;
		case R.id.reg_res_btn://refresh or login button onclick
			// The same button refreshes the order state until canEnter is true, then enters the
			// login page.
			if(!canEnter){
				doGetResultForNet();
			}else{
				//enter the login page with the registered link man and the default password
				SharedPreferences sp = getSharedPreferences("daldedex", Activity.MODE_PRIVATE);
				Intent intent = new Intent(RegisterAfterActivity.this,LoginActivity.class);
				intent.putExtra("loginName", sp.getString("RLinkMan", ""));
				intent.putExtra("loginPwd", "123456");
				intent.putExtra("ifSavePwd", true);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 监听退出键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitAlert();
		}
		// Returning false without calling super means this method never consumes the key itself.
		return false;
	}

	/**
	 * Every call inflates a new dialog and replaces the dialog, cancel and ok fields.
	 */
	private void exitAlert(){
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.base_dialog, null);
		String msg = getResources().getString(R.string.oa_main_return_msg);
		msgTxt = (TextView)view.findViewById(R.id.base_alert_msg);
		msgTxt.setText(msg);
		cancel = (Button)view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(this);
		ok = (Button)view.findViewById(R.id.base_ok);
		ok.setOnClickListener(this);
		dialog = UIHelper.showCustomDialog(view, this, true);
		dialog.show();
	} 	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_after_view);
		ctx = this;
		// iniView() must run before doGetResultForNet(), because the worker thread posts to
		// mHandler, which iniView() creates.
		iniView();
		//start a thread to get data from server and then a handler to show data
		doGetResultForNet();
	}

	private void iniView() {
		ia = (InfoApplication)getApplication();
		SharedPreferences sp = getSharedPreferences("daldedex", MODE_PRIVATE);
		userName = (TextView)findViewById(R.id.reg_username_edt);
		userName.setText(sp.getString("RUserName", ""));
		userName2 = (TextView)findViewById(R.id.reg_username_edt_2);
		userName2.setText(sp.getString("RUserName", ""));
		hint1 = (TextView)findViewById(R.id.register_hint_1);
		hint1.setVisibility(View.GONE);
		
		CustNo = sp.getString("UserKey", "");
		
		res = (Button)findViewById(R.id.reg_res_btn);//intialize and make listener both for refresh button
		res.setOnClickListener(this);
		
		exit = (Button)findViewById(R.id.reg_exit_btn);//intialize and make listener both for exit button
		exit.setOnClickListener(this);
		
		registerHint = (TextView)findViewById(R.id.register_result_hint);
		hintR1 = (RelativeLayout)findViewById(R.id.register_after_1);
		hintR2 = (RelativeLayout)findViewById(R.id.register_after_2);

		//create a handler to handle response from server, refresh or enter the program.
		mHandler = new Handler() 
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what) {
					// msg.obj carries the ExceptionType from the failed Result.
					case -1://exception of server connection failed
						UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
						UIHelper.cancelCustomWaitDialog();//cancel waiting window
						break;
					case 0://run to this when the order is not opened yet or no exclusively aaS oa server address was returned.
						UIHelper.showCustomTost(RegisterAfterActivity.this, 3, "刷新成功...", Toast.LENGTH_SHORT);
						UIHelper.cancelCustomWaitDialog();//cancel waiting window
						break;
					// The wait dialog stays open here. getSAASAddr() always ends in a -1, 0 or 2
					// message, and each of those closes it.
					case 1://run to this when the order has been opened.
						UIHelper.showCustomTost(RegisterAfterActivity.this, 3, "刷新成功...", Toast.LENGTH_SHORT);
						getSAASAddr();//然后再进入获取服务器地址以及服务名称等信息
						break;
					case 2://run to this when the login info has returned, now save the connection parameters.
						hintR1.setVisibility(View.VISIBLE);
						hintR2.setVisibility(View.GONE);
						res.setText("进入使用");
						registerHint.setText(getResources().getString(R.string.register_pass));
						hint1.setVisibility(View.VISIBLE);
						canEnter=true;
						// The string is expected as "outer address,intranet address,db name", and
						// indexes 0 to 2 are read.
						String[] path = msg.obj.toString().split(",");
						
						//strPath是外网服务器地址，没有端口时补上:89
						String strPath = path[0];
						if(strPath!=null&&!strPath.equals("")){
							// The scheme check is case-insensitive. The added prefix is upper
							// case.
							if(strPath.toUpperCase().indexOf("HTTP://")==-1)
								strPath = "HTTP://"+strPath;
							if(strPath.lastIndexOf(":")<strPath.indexOf("//"))
								strPath = strPath + ":89";
						}
						//get the oa route server address
						ia = (InfoApplication)getApplication();
						ia.setSERVER_PATH(strPath);//将外网服务器地址保存
						
						ia.setINTRANET_PATH(path[1]);//将内网服务器地址保存
						
						ia.setDB_NAME(path[2]);//将数据库名保存
						
						// The values are also saved to preferences, so they persist past this
						// process. The in-memory copies in InfoApplication exist only while the
						// process runs.
						SharedPreferences sp = getSharedPreferences("daldedex", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("SERVER_PATH", ia.getSERVER_PATH());
						editor.putString("INTRANET_PATH", ia.getINTRANET_PATH());
						editor.putString("DB_NAME", ia.getDB_NAME());
						editor.commit();
						
						UIHelper.cancelCustomWaitDialog();//cancel waiting window	
						break;
				}
			}
		};
	}

	/**
	 * Asks webloginservice.dll whether the order for CustNo has been opened. A reply of exactly
	 * "1" gives 1, any other successful reply gives 0, and a failed request gives -1.
	 */
	private void doGetResultForNet()
	{
		Thread t = new Thread(){
			public void run()
			{
				Message msg = new Message();//新一个数据传送单位
				Map<String, String> param = new HashMap<String, String>();
				param.put("CustNo", CustNo);
				HttpTools ht = new HttpTools(ia, "GetOAOrderState", param);
				ht.setCustomServerPath(ia.getLinkPath(RegisterAfterActivity.this), "webloginservice.dll/");
				Result res = ht.getResult(GetResultType.String);
				if(res.isIsSuccess()){
					//请求数据成功，返回1表示已开通
					if(res.getResultStr().equals(Integer.toString(1)))
						msg.what = 1;
					else
						msg.what = 0;
				}else{
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// This is shown after start(), but on the UI thread. The handler's reply cannot be
		// processed until this method returns, so the cancel always follows the show.
		UIHelper.showCustomWaitDialog(this, "刷新中...", false, false);

	}

	/**只有在已开通后才调用此函数*/
	private void getSAASAddr() {//先取saas服务器地址，再从中取客户oa数据库的外网地址，内网地址以及db_name
		
		Thread t = new Thread(){
			public void run()
			{
				Message msg = new Message();//新一个数据传送单位
				HttpTools ht = new HttpTools(ia, "GetSAASAddr", null);
				ht.setCustomServerPath(ia.getLinkPath(RegisterAfterActivity.this), "webloginservice.dll/");
				Result res = ht.getResult(GetResultType.String);
				
				if(res.isIsSuccess()){//指运行到webloginservice.dll有返回值了，不是指返回值有无意义
					String result = res.getResultStr();
					if(!result.equals("")){
						if(result.toUpperCase().indexOf("HTTP://")==-1)
							result="http://"+result;
						if(result.lastIndexOf(":")<result.indexOf("//"))
							result=result+":89/";
						//在此传用户数据库编号
						Map<String, String> param = new HashMap<String, String>();
						param.put("CustNo", CustNo);
						HttpTools ht1 = new HttpTools(ia, "GetLoginInfo", param);
						ht1.setCustomServerPath(result, "SAASService.dll/");
						Result res1 = ht1.getResult(GetResultType.String);
						if(res1.isIsSuccess()){//指运行到SAASService.dll有返回值了，不是指返回值有无意义
							result = res1.getResultStr();
							// An empty reply or "-1" from GetLoginInfo means no login info, which
							// is reported as 0 rather than as an error.
							if(!result.equals("") && !result.equals("-1")){
								msg.what = 2;
								msg.obj = result;
							}
							else
								msg.what = 0;//未取到登录信息
						}else{
							msg.what = -1;
							msg.obj = res1.getErrMsg().getExcType();
						}
					}
					else{
						msg.what = 0;//webloginservice.dll取出来的是空字符串，无法连接SAASService.dll
					}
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
