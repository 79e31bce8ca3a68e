/*
 * Runs the entry screen: when UIHelper.checkFristUse returns true, a tap starts the setup flow;
 * otherwise an app update check runs first, followed by a registration check and login. Each
 * network step runs on its own Thread and posts a Message to mHandler, which runs on the UI
 * thread; the message's what code picks the next step or the screen to show. Registration, login
 * and official/test path flags and a user key live in a private SharedPreferences file.
 * checkUpdate stores the server version details in fields before it posts checkUpdate, and
 * doShowUpdateDialog reads them only when the handler gets that code.
 */
package com.daldedex.oa.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.util.UserLoginUtil;
import com.daldedex.oa.base.widget.UpdateDialog;
import com.daldedex.oa.base.widget.UserLoginHandler;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Also serves as the click listener for the full-screen layout and for both buttons of the exit
 * dialog, and onClick dispatches on the view id.
 */
public class WelcomeMainActivity extends Activity  implements View.OnClickListener
{
    private InfoApplication ia;
	private TextView hintTxt;
	private SharedPreferences sp;//用于保存OA的注册信息     
	private Handler mHandler;
	/**
	 * Read once in onCreate from IsRegister; it decides where a first-use tap goes and whether
	 * doAppIni queries the order state.
	 */
	private boolean isRegister=false;
	private RelativeLayout mainRel;
	private Dialog dialog;
	private RelativeLayout changeModelBtn;
	 /**
	  * Filled by the last request of checkUpdate; only its first record supplies the update
	  * details.
	  */
	 private DataSet dataset;
		/**
		 * These five fields are written on the checkUpdate worker thread before it posts
		 * checkUpdate, and read by doShowUpdateDialog when that message is handled; they keep
		 * their earlier values if no details record is read.
		 */
		private String downLoadFileName;
		private String serverVersionCode;
		private String serverVersionName;
		private String serverUpdateDate;
		private String serverSize;
		private String serverRemark;
	//handler的what值
	private final int checkUpdate=3;
	/**
	 * The handler's case labels are literals (3, 4, -2, 5, 6, 7) matching these constants, so
	 * changing a value here without changing the switch sends messages to the wrong branch; codes
	 * -1, 0, 1, 2 and 8 have no constant.
	 */
	private final int checkUpdateNull=4;
	private final int checkUpdateError=-2;
	private final int checkImpl=5;
	private final int checkImplNull=6;
	private final int databaseNull = 7;

	private UserLoginHandler  lHandler;
	/**
	 * From the logining preference; when true, onCreate installs the login handler instead of the
	 * tap listener, and doAppIni starts an automatic login.
	 */
	private boolean isLogining = false;
	/**
	 * Set in doAppIni and read by the getRegisterResult thread when it runs, so it must be
	 * assigned before that thread starts.
	 */
	private String CustNo;
	@Override
	public void onClick(View v)
	{
		Intent intent;
		// base_cancel and base_ok come from the dialog built in exitAlert; wlm_main gets this
		// listener only when isLogining is false.
		switch (v.getId())
		{
			case R.id.base_cancel:
				dialog.cancel();
				break;
			case R.id.base_ok:
				if(dialog!=null){
					dialog.cancel();
				}
				// Ends the whole process, not just this activity.
				System.exit(0);
				break;
			case R.id.wlm_main:
			    //是否第一次使用应用程序
			    if(UIHelper.checkFristUse(this)){
			        //判断OA
			        if(isRegister){
			            //进入注册成功页面
			            intent=new Intent(this, RegisterAfterActivity.class);
			            startActivity(intent);
			        }else{
			          //先去操作使用提示页面
			            intent=new Intent(this, UseHintActivity.class);
			            startActivity(intent);
			        }
			    }else{
			        // Here the tap starts the background deployment check, and its result comes
			        // back to mHandler as 5, 6, 7, 8 or -1.
			        checkIsImpl();
			    }
			    break;
			default:
				break;
		}

	}

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Exits only when IsExit is true and the flags equal FLAG_ACTIVITY_CLEAR_TOP exactly; an
        // intent with that flag plus any other flag fails the equality test.
        if (intent.getBooleanExtra("IsExit", false) && (Intent.FLAG_ACTIVITY_CLEAR_TOP == intent.getFlags()))
        {
            finish();
            System.exit(0);
        }
    }
    
	
	/**
	 * Logs in with the admin credentials from resources against the current database and intranet
	 * path. When the reply is a user mark, it then lists all employees and reduces the outcome to
	 * a single handler code.
	 */
	private void checkIsImpl()
	{
          //未注册的时候 查询试用的是否有部署过
	      Thread t=new Thread()
	      {
	          @Override
	          public void run()
	          {
	              // The Message is sent exactly once on every path, either before an early return
	              // or by the final sendMessage.
	              Message msg=new Message();
	              Map<String,String> param=new HashMap<String,String>();
                  param.put("UserCode", getResources().getString(R.string.admin_usercode));
                  param.put("PassWord", getResources().getString(R.string.admin_pwd));
	              param.put("DataBase", ia.getDB_NAME());
	              param.put("ServerName", ia.getINTRANET_PATH());
	              //Login
	              HttpTools ht=new HttpTools(ia, "Login", param);
	              HttpTools.Result res=ht.getResult(HttpTools.GetResultType.String);
	              if(res.isIsSuccess())
	              {
	                  //是否有数据库 
	                  String usermark=res.getResultStr();
	                  // A reply of "-2" or "-3" goes to checkImpl and "-1" goes to databaseNull,
	                  // both without the employee query; any other reply is passed on as UserMark.
	                  if(usermark.equalsIgnoreCase("-2")||usermark.equalsIgnoreCase("-3"))
	                  {
	                      msg.what=checkImpl;
	                	  mHandler.sendMessage(msg);
	                	  return;
	                  }
	                  else if(usermark.equalsIgnoreCase("-1")){
	                	  //数据库不存在
	                      msg.what=databaseNull;
	                	  mHandler.sendMessage(msg);
	                	  return;
	                  }
	                  else
	                  {
	                      //查询员工 
	                      Map<String,String> param2=new HashMap<String,String>();
	                      param2.put("UserMark", usermark);
	                      HttpTools ht2=new HttpTools(ia, "GetAllEmp", param2);
	                      HttpTools.Result res2=ht2.getResult(HttpTools.GetResultType.DataSet);
	                      if(res2.isIsSuccess())
	                      {
	                          DataSet dataSet=res2.getResultDs();
	                          // Record counts map as follows: 0 gives checkImplNull, 2 or more
	                          // give checkImpl, and exactly 1 also gives checkImplNull. So only a
	                          // list with several records leads to the login dialog; the other
	                          // cases open RegisterAfterActivity.
	                          if(dataSet.getRecordCount()==0)
	                          {
	                              msg.what=checkImplNull;
	                          }
	                          else if(dataSet.getRecordCount()>1)
	                          {
	                              msg.what=checkImpl;
	                          }else
	                          {
	                              msg.what=checkImplNull;
	                          }
	                      }else
	                      {
	                          // With -1, the handler shows a connection error toast for the
	                          // exception type placed in obj.
	                          msg.what=-1;
	                          msg.obj=res2.getErrMsg().getExcType();
	                      }
	                  }
	              }else
	              {
	                //查看500错误
	                  int errCode=res.getErrMsg().getErrCode();
                      // An error code of 500 or 0 still becomes checkImpl, except for the timeout,
                      // connect error and malformed URL types, which become 8 and send the user to
                      // WelcomeActivity to set the address again; any other code becomes -1.
                      if(errCode==500||errCode==0){
                          msg.what=checkImpl;
                          switch (res.getErrMsg().getExcType()) {
                        case CONNECT_TIME_OUT:
                        case SOCKET_TIME_OUT:
                        case CONNECT_ERROR:
                        case MALFORMED_URL_ERROR:
                            msg.what=8;
                            break;
                        default:
                            break;
                        }
                      }else{
                    	  msg.what = -1;
                      }
	                  // obj is set on every failure, including the 500/0 cases where the handler
	                  // ignores it.
	                  msg.obj=res.getErrMsg().getExcType();
	              }
	              mHandler.sendMessage(msg);
	          }
	      };
	      t.start();
	      // The wait dialog opens after the thread starts; every handler case this thread can
	      // reach (5, 6, 7, 8, -1) closes it.
	      UIHelper.showCustomWaitDialog(this, "正在初始化...", false, false);
	}
	/**
	 * Builds the screen from the stored flags, creates the handler that all worker threads post
	 * to, and starts the update check unless checkFristUse returns true.
	 */
	@SuppressLint("HandlerLeak") 
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_main);
		//清空数据
        ((InfoApplication)getApplication()).clear();
        // The application's clear() runs before ia is stored and before any request reads from it.
        ia=(InfoApplication) getApplication();
		Intent intent=getIntent();
		if(intent!=null){
			// Type 1 opens RegisterAfterActivity at once, while this screen still finishes its own
			// setup; -1 is the default when the extra is absent.
			int type = intent.getIntExtra("Type", -1);
			switch (type) {
			case 1:
				Intent i2=new Intent(this,RegisterAfterActivity.class);
				startActivity(i2);
				break;
			default:
				break;
			}
		}
		//初始化
		 sp = getSharedPreferences("daldedex", Activity.MODE_PRIVATE);
		 isRegister = sp.getBoolean("IsRegister", false);
		 boolean isOfficialPath = sp.getBoolean("IsOfficialPath", true);
		 isLogining = sp.getBoolean("logining", false);
		mainRel=(RelativeLayout) findViewById(R.id.wlm_main);		
		// With a stored login in progress, no background or tap listener is set, so taps do
		// nothing and the automatic login in doAppIni runs once the update check settles.
		if (isLogining) {
			iniUserLoginHandler();
			
		}
		else {
			mainRel.setBackgroundResource(R.drawable.welcome_main);
			
			mainRel.setOnClickListener(this);
		}
		
		//测试模式
		changeModelBtn = (RelativeLayout) findViewById(R.id.app_change_model);
		// A long press flips IsOfficialPath and shows the test-mode label when the new value is
		// false; for example, stored true becomes false and the label appears.
		changeModelBtn.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				SharedPreferences.Editor edit = sp.edit();
				boolean reuslt = sp.getBoolean("IsOfficialPath", true);
				edit.putBoolean("IsOfficialPath", !reuslt);
				// reuslt now holds the newly stored value, so the label hides when the official
				// path is switched back on.
				reuslt = reuslt ? false : true;
				if (reuslt)
				{
					hintTxt.setVisibility(View.GONE);
				}else
				{
					hintTxt.setVisibility(View.VISIBLE);
				}
				edit.commit();
				return false;
			}
		});
		// Assigned after the listener is registered; the listener only reads it on a later long
		// press, after this line has run.
		hintTxt = (TextView) findViewById(R.id.app_model_text);
		if (!isOfficialPath)
		{
			hintTxt.setVisibility(View.VISIBLE);
		}
		
		 // Runs on the main thread, so each case can touch views and start activities that the
		 // worker threads must not touch directly.
		 mHandler=new Handler(){
	    	    @Override
	    	    public void handleMessage(Message msg) {
	    	        switch (msg.what) {
	    	        // A failed update check is reported to the user, and initialisation then
	    	        // continues as if no update existed.
	    	        case -2:
	    	            //检查更新失败
	    	            UIHelper.cancelCustomWaitDialog();
	    	            UIHelper.showCustomTost(WelcomeMainActivity.this, 2, "检查更新失败，请稍后重试！", 0);
	    	            doAppIni();
	    	            break;
	    	        case -1:
	    	            UIHelper.showConnetionErrorTost(WelcomeMainActivity.this, (ExceptionType) msg.obj);
	    	            UIHelper.cancelCustomWaitDialog();
	    	            break;
	    	        case 0:
	    	            UIHelper.cancelCustomWaitDialog();
	    	            break;
	    	        // Order state "1": the SAAS address is fetched next, and the wait dialog stays
	    	        // open until that request's code arrives.
	    	        case 1:
	    	            //已注册
	    	            getSAASAddr();
	    	            break;
				// obj carries the returned address; this branch only closes the wait dialog.
				case 2:
	    	            //注册，验证已经成功
	    	            UIHelper.cancelCustomWaitDialog();
	    	            break;             
	    	        // The version details were stored in fields by checkUpdate before this code
	    	        // was sent.
	    	        case 3:
	    	            UIHelper.cancelCustomWaitDialog();
	    	            doShowUpdateDialog();
	    	            break;
	    	        // No update, or the check could not decide; registration and login continue.
	    	        case 4:
	    	            UIHelper.cancelCustomWaitDialog();
	    	            doAppIni();
	    	            break;
	    	        case 5:
	    	            UIHelper.cancelCustomWaitDialog();
	    	            // 显示用户登录对话框
	    	            UIHelper.showLogin(WelcomeMainActivity.this);
	    	            break;
	    	        case 6:
	    	        {
	    	            UIHelper.cancelCustomWaitDialog();
	    	            Intent intent=new Intent(WelcomeMainActivity.this,RegisterAfterActivity.class);
	    	            startActivity(intent);
	    	            //进入欢迎注册成功界面
	    	            break;
	    	        }
	    	        // databaseNull is handled the same way as checkImpl, by showing the login
	    	        // dialog.
	    	        case 7:
	    	            UIHelper.cancelCustomWaitDialog();
						UIHelper.showLogin(WelcomeMainActivity.this);
	    	            break;
                case 8:
                {
                    //SAAS地址不可用
                    UIHelper.cancelCustomWaitDialog();
                    UIHelper.showCustomTost(WelcomeMainActivity.this, 2, "服务器地址错误，请重新设置连接！", 0);
                    Intent intent=new Intent(WelcomeMainActivity.this,WelcomeActivity.class);
					// nowType is 1 when no UserKey is stored and 0 otherwise.
					if (getSharedPreferences("daldedex", Activity.MODE_PRIVATE).getString("UserKey", "").equalsIgnoreCase("")) {
						intent.putExtra("nowType", 1);
					}else {
						intent.putExtra("nowType", 0);
					}
	                startActivity(intent);
	                break;
                }
	    	        }
	    	    }
	    	};
	    	// When checkFristUse returns true, no network work starts here, and the user must tap
	    	// the screen.
	    	if(!UIHelper.checkFristUse(this)){
	            //更新
	            checkUpdate();
	    	}      	
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
    /**
     * 注册之后的操作：查询注册状态、用户登录
     */
    private void doAppIni()
    {
    	// Called once the update check settles: from cases -2 and 4, from doShowUpdateDialog when
    	// no newer version exists, and from the update dialog's callback. The order-state query
    	// and the login resume are independent, so both can run.
    	if(isRegister)
    	{
    		//是用OA访问时  
    		CustNo = sp.getString("UserKey", "");
    		if (!CustNo.equals("")) {
				getRegisterResult();
			}
    		
    		
    	}
    	if (isLogining) {
			// The handler already exists if onCreate saw isLogining; this guard avoids building a
			// second one.
			if (lHandler == null) {
				iniUserLoginHandler();
			}
			UserLoginUtil login = new UserLoginUtil(this, lHandler);
			login.Login();
		}
		
    	
    }
    /**
     * 显示更新的对话框
     */
    private void doShowUpdateDialog()
    {
		// Checks the stored server version against the installed versionCode again; for example,
		// server 12 against installed 10 shows the dialog, while 10 against 10 goes straight to
		// doAppIni.
		try {
			int versionCode = Integer.parseInt(serverVersionCode);
			int nVersion = WelcomeMainActivity.this.getPackageManager()
					.getPackageInfo(WelcomeMainActivity.this.getPackageName(), 0).versionCode;
			if (nVersion < versionCode) {
				Map<String, String> values = new HashMap<String, String>();
				values.put("VersionCode", serverVersionCode);
				String versionName = serverVersionName;
				values.put("VersionName", versionName);
				String updateDate = serverUpdateDate;
				values.put("UpdateDate", updateDate);
				String size = serverSize;
				values.put("Size", size);
				String remark = serverRemark;
				values.put("Remark", remark);
				values.put("FileName", downLoadFileName);
				UpdateDialog uDialog = new UpdateDialog(this, values);
				// The dialog cannot be cancelled, and its PublicImpl callback is the route back
				// into doAppIni.
				uDialog.setCancelable(false);
				uDialog.setPublicImp(new PublicImpl() {

					@Override
					public void publicMethod() {
						doAppIni();
					}
				});
				uDialog.show();
				// The width is set after show(), by reading the shown dialog's window attributes
				// and stretching them to the width from UIHelper.
				WindowManager.LayoutParams lp = uDialog.getWindow().getAttributes();
				lp.width = UIHelper.getWidth(this);
				uDialog.getWindow().setAttributes(lp);
			}else {
				doAppIni();
			}
		} catch (Exception e) {
			// A non-numeric version or a package lookup failure is only logged, so neither the
			// dialog nor doAppIni runs.
			e.printStackTrace();
		}

        
    }
    /**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back key event opens the exit dialog; auto-repeat events are skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// 退出确认
			this.exitAlert(getResources().getString(R.string.exit_msg));
		}
		return false;
	}

    /**
     * 退出确认
     */
    private void exitAlert(String showmessage)
    {
        // Both buttons route to onClick, where cancel closes the dialog and OK exits the process;
        // the dialog is kept in a field so onClick can reach it.
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.base_dialog, null);
        String msg = showmessage;
        TextView msgTxt = (TextView) view.findViewById(R.id.base_alert_msg);
        msgTxt.setText(msg);
        Button cancel = (Button) view.findViewById(R.id.base_cancel);
        cancel.setOnClickListener(this);
        Button ok = (Button) view.findViewById(R.id.base_ok);
        ok.setOnClickListener(this);
        dialog = UIHelper.showCustomDialog(view, this, true);
        dialog.show();
    }
    /**
     * 获取注册结果
     */
    private void getRegisterResult()
    {
        // Sends CustNo to the login service at the link path: a reply of "1" gives code 1, which
        // leads on to getSAASAddr; any other reply gives 0; a failure gives -1. The wait dialog
        // opened here is closed by whichever of those codes ends the chain.
        Thread t=new Thread(){
            public void run() {
                //checkIsRegister
                Message msg=new Message();
                Map<String,String> param=new HashMap<String,String>();
                
                param.put("CustNo", CustNo);
                HttpTools ht=new HttpTools(ia,"GetOAOrderState",param);
                ht.setCustomServerPath(ia.getLinkPath(WelcomeMainActivity.this), "webloginservice.dll/");
                HttpTools.Result res=ht.getResult(HttpTools.GetResultType.String);
                if(res.isIsSuccess())
                {
                    if(res.getResultStr().equals("1")){
                        msg.what=1;
                    }else{
                        msg.what=0;
                    }
                }else
                {
                    msg.what=-1;
                    msg.obj=res.getErrMsg().getExcType();
                }
                mHandler.sendMessage(msg);
            };
        };
        t.start();
        UIHelper.showCustomWaitDialog(this, "正在初始化...", false, false);
    }
	/**
	 * 获取SAAS路径
	 */
	private void getSAASAddr()
	{
		// Opens no wait dialog of its own and relies on the one left open by getRegisterResult; a
		// non-empty reply is posted as 2 with the string in obj, and an empty one as 0.
		Thread t=new Thread(){
			public void run() {
				Message msg=new Message();
				HttpTools ht=new HttpTools(ia,"GetSAASAddr",null);
				ht.setCustomServerPath(ia.getLinkPath(WelcomeMainActivity.this), "webloginservice.dll/");
				
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess())
				{
					String result = res.getResultStr();
					if(!result.equals("")){
						msg.obj = result;
						msg.what=2;
					}else{
						msg.what=0;
					}
				}else
				{
					msg.what=-1;
					msg.obj=res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			};
		};
		t.start();
	}
	//查看是否需要更新
	private void checkUpdate()
	{
		// Chains up to four requests: the maximum app version, then the database's PC and OA
		// versions, then the app version matched to that pair, then that version's details. Each
		// step ends with checkUpdateNull on an empty reply or when the installed versionCode is
		// not lower; failed requests end with checkUpdateError.
		Thread t=new Thread(){
			public void run() {
				Message msg=new Message();
				Map<String,String> param=new HashMap<String,String>();
				param.put("APPID", "APP001");
				HttpTools ht=new HttpTools(ia, "GetMaxAppVersionNo", param);
				ht.setCustomServerPath("http://update.vendor.example:83/", "AppUpdateManage.dll/");
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess()){
					//获取最大版本号
					String servermaxVersion=res.getResultStr();
					// The comparison ignores case, so "NULL" also counts as no version.
					if(servermaxVersion==null||servermaxVersion.equalsIgnoreCase("null")||servermaxVersion.equalsIgnoreCase("")||servermaxVersion.equalsIgnoreCase("-1")) {
						msg.what=checkUpdateNull;
						mHandler.sendMessage(msg);
						return;
					}
					int nVersion=0;
					try
					{
						 nVersion =  WelcomeMainActivity.this.getPackageManager().getPackageInfo(WelcomeMainActivity.this.getPackageName(), 0).versionCode; 
					} catch (Exception e) {
						msg.what=checkUpdateNull;
						mHandler.sendMessage(msg);
						return;
					}
					// For example, installed 10 against a server maximum of 12 continues, while
					// installed 12 against 12 ends with checkUpdateNull.
					int intmaxServerVersion=Integer.parseInt(servermaxVersion);
					if(nVersion<intmaxServerVersion){
						//需要更新
						//根据pc版和oa版获取APP版本
						InfoApplication  infoApplication=(InfoApplication) getApplication();
						//先获取数据库的pc版和OA版
						Map<String,String > param2=new HashMap<String,String>();
						param2.put("ServerName", infoApplication.getINTRANET_PATH());
						param2.put("SuiteNo", infoApplication.getDB_NAME());
						HttpTools ht2=new HttpTools(infoApplication, "GetTwoVersionNo", param2);
						HttpTools.Result res2=ht2.getResult(HttpTools.GetResultType.String);
						if(res2.isIsSuccess()){
							//pc和oa版版本号
							String twoServerVersion=res2.getResultStr();
							if(twoServerVersion==null||twoServerVersion.equalsIgnoreCase("null")||twoServerVersion.equalsIgnoreCase("")) {
								msg.what=checkUpdateNull;
								mHandler.sendMessage(msg);
								return;
							}
							// The reply is split on commas; part 0 is sent as PCVersionNO and part
							// 1 as OAVersionNo.
							String[] temps=twoServerVersion.split(",");
							Map<String,String> param3=new HashMap<String,String>();
							param3.put("APPID", "APP001");
							param3.put("PCVersionNO", temps[0]);//pc版本号
							param3.put("OAVersionNo", temps[1]);//OA版本号
							HttpTools ht3=new HttpTools(infoApplication,"GetAPPVersionNo",param3);
							ht3.setCustomServerPath("http://update.vendor.example:83/", "AppUpdateManage.dll/");
							HttpTools.Result res3=ht3.getResult(HttpTools.GetResultType.String);
							if(res3.isIsSuccess())
							{
								//更新后的app版本
								String appNeedUpdateVersion=   res3.getResultStr();
								if(appNeedUpdateVersion==null||appNeedUpdateVersion.equalsIgnoreCase("null")||appNeedUpdateVersion.equalsIgnoreCase("")||appNeedUpdateVersion.equalsIgnoreCase("-1")){
									msg.what=checkUpdateNull;
									mHandler.sendMessage(msg);
									return;
								}
								int intappNeedUpdateVersion =Integer.parseInt(appNeedUpdateVersion);
								// Passing the earlier check against the maximum does not mean this
								// matched version is newer than the installed one, so the
								// installed version is compared again.
								if(nVersion<intappNeedUpdateVersion)
								{
									//需要更新  获取版本的描述信息
									Map<String,String> param4=new HashMap<String,String>();
									param4.put("APPID", "APP001");
									param4.put("EditionSn", appNeedUpdateVersion);
									HttpTools ht4=new HttpTools(infoApplication,"GetVersionInfo",param4);
									ht4.setCustomServerPath("http://update.vendor.example:83/", "AppUpdateManage.dll/");
									HttpTools.Result res4=ht4.getResult(HttpTools.GetResultType.DataSet);
									if(res4.isIsSuccess()){

										dataset=res4.getResultDs();
										if(dataset.getRecordCount()==0){
											msg.what=checkUpdateNull;
											mHandler.sendMessage(msg);
										}else
										{
											dataset.first();
											// The same version number serves as both code and
											// name.
											serverVersionCode=appNeedUpdateVersion;
											serverVersionName=appNeedUpdateVersion;
											// If the cursor is already at eof after first(), the
											// update is still reported, but file name, size, date
											// and remark keep their earlier values.
											if(!dataset.eof())
											{
												downLoadFileName=dataset.getFieldValue("APPFileName");
												serverSize=dataset.getFieldValue("APPSize");
												serverUpdateDate=dataset.getFieldValue("UpdateDate");
												serverRemark=dataset.getFieldValue("UpdateMemo");
											}
											msg.what=checkUpdate;
											mHandler.sendMessage(msg);
										}
										
									}else{
										msg.what=checkUpdateError;
										msg.obj=res4.getErrMsg().getExcType();
										mHandler.sendMessage(msg);
									}
								}else{
									msg.what=checkUpdateNull;
									mHandler.sendMessage(msg);
								}
								
								
							}else{
								msg.what=checkUpdateError;
								msg.obj=res3.getErrMsg().getExcType();
								mHandler.sendMessage(msg);
							}
						}else{
							msg.what=checkUpdateError;
							msg.obj=res2.getErrMsg().getExcType();
							mHandler.sendMessage(msg);
						}
					}else{
						msg.what=checkUpdateNull;
						mHandler.sendMessage(msg);
					}
				}else{
					msg.what=checkUpdateError;
					msg.obj=res.getErrMsg().getExcType();
					mHandler.sendMessage(msg);
				}
			}
		};
		t.start();
		// The checkUpdate, checkUpdateNull and checkUpdateError handler cases close this dialog.
		UIHelper.showCustomWaitDialog(this, "检查更新...", false, false);
	}
	/**
	 * 初始化UserLoginHandler
	 */
	private void iniUserLoginHandler()
	{
		// On a successful login it opens MainActivity with fromReLogin set; the login itself is
		// started through UserLoginUtil in doAppIni.
		lHandler = new UserLoginHandler(WelcomeMainActivity.this){

			@Override
			protected void onSucceed() {
				Intent intent_m=new Intent(WelcomeMainActivity.this,MainActivity.class);
				intent_m.putExtra("fromReLogin", true);
				startActivity(intent_m);
			}
			
		};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK opens MainActivity with fromReLogin, the same target
		// as the login handler's success path; all other results are ignored.
		if (requestCode == 1&&resultCode == Activity.RESULT_OK)
			{
			Intent intent_m=new Intent(this,MainActivity.class);
				intent_m.putExtra("fromReLogin", true);
				startActivity(intent_m);
			
		}
		
	}
}
