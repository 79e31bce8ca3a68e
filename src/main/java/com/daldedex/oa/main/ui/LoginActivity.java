/*
 * Drives the login screen: it fills the name and password fields from the "daldedex" preferences
 * or the launch extras, checks the input, and runs the Login, GetEmpNo and GetObjectHandleList
 * service calls on a worker thread. Each result comes back as a Message to mHandler. On the UI
 * thread, mHandler shows a toast, records the login and the remembered user list in preferences,
 * restarts MessageService and opens the next screen. iniView must run before iniEvent, because
 * iniEvent wires listeners to the views it finds and creates mSharedPreferences, which onCreate
 * reads afterwards. A popup list of remembered names lets the user pick a saved name together with
 * its saved password.
 */
package com.daldedex.oa.main.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.MyManager;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.listener.EditTextFocusChangeListener;
import com.daldedex.oa.base.service.MessageService;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.config.ui.selft.PasswordUpdateActivity;
import com.daldedex.oa.main.adapter.UserNamesAdapter;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.ui.InfoAllManActivity;
import com.daldedex.oa.message.ui.InfoGetSendActivity;
import com.daldedex.oa.message.ui.InfoManActivity;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Public so other code can reach the login widgets; they are bound in iniView.
	 */
	public Button loginBtn;
	private Button ok;
	private Button cancel;
	public Button settingBtn;
	public CheckBox savePwd;
	public EditText userName;
	private RelativeLayout ddiRel;
	public EditText userPwd;
	public RelativeLayout settingRel;
	private LinearLayout mainRel;

	/**
	 * Receives the worker-thread results from doPost and checkCon, keyed by Message.what (LoginOK,
	 * ServerError, PathError).
	 */
	public Handler mHandler;

	private Context ctx;

	private Dialog dialog;

	private EditText serverPath;
	private EditText dbName;

	/**
	 * Stored server path and database name; checkNull refuses a login when both are empty.
	 */
	private String serverPathStr;
	private String dbNameStr;

	/**
	 * Normalized server address and database name taken from the connection dialog fields before
	 * checkCon runs.
	 */
	private String path;
	private String db;

	private PopupWindow pw;
	private ListView userNameLv;
	private List<String> names;
	/**
	 * Maps each remembered user name to its saved password, with "" when none was saved; names
	 * keeps the same names in stored order for the popup adapter.
	 */
	private Map<String, String> userNames;
	private UserNamesAdapter unAdapter;

	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;

	private List<View> tempView;

	private TextView msgTxt;

	/** 输入框焦点变化监听 **/
	private EditTextFocusChangeListener efcListen = EditTextFocusChangeListener
			.getListener();

	/**
	 * Copy of a share intent's action, type and stream extras, forwarded to SystemShareDialog
	 * after a relogin that came from a share.
	 */
	private Intent receiveIntent;
	private boolean fromReLogin;
	private boolean isShare;
	/**
	 * Message.what codes shared by the worker threads and mHandler; checkCon also sends what 0,
	 * which matches no case, so for that reply the handler only closes the wait dialog.
	 */
	private final int LoginOK = 1;
	private final int PathError = -4;
	private final int ServerError = -1;
	private InfoApplication ia = null;

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the stored connection settings so checkNull sees values saved while another
		// screen was in front.
		serverPathStr = mSharedPreferences.getString("SERVER_PATH", "");
		dbNameStr = mSharedPreferences.getString("DB_NAME", "");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		pw.dismiss();
		// The row view's tag holds the user name, and its saved password is looked up in
		// userNames; an empty saved password unchecks savePwd, and any other value checks it.
		String name = view.getTag().toString();
		String pwd = userNames.get(name);
		userName.setText(name);
		userPwd.setText(pwd);
		if (pwd.equals("")) {
			savePwd.setChecked(false);
		} else {
			savePwd.setChecked(true);
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// Marks the application as running before the base class onCreate runs.
		ia = (InfoApplication) getApplication();
		ia.appIsRun = true;
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ctx = this;
		setContentView(R.layout.login);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Order matters: iniEvent needs the views from iniView and creates mSharedPreferences,
		// which the prefill below reads.
		iniView();
		iniEvent();
		Intent intent = getIntent();
		fromReLogin = intent.getBooleanExtra("fromReLogin", false);
		isShare = intent.getBooleanExtra("isShare", false);
		// Only the action, type and EXTRA_STREAM of a single or multiple send are copied; other
		// extras of the launch intent are not kept.
		receiveIntent = new Intent();
		receiveIntent.setAction(getIntent().getAction());
		receiveIntent.setType(getIntent().getType());
		if (android.content.Intent.ACTION_SEND.equals(getIntent().getAction())
				&& getIntent().getType() != null) {
			receiveIntent.putExtra(Intent.EXTRA_STREAM, (Parcelable) getIntent()
					.getParcelableExtra(Intent.EXTRA_STREAM));
		} else if (android.content.Intent.ACTION_SEND_MULTIPLE
				.equals(getIntent().getAction())
				&& getIntent().getType() != null) {
			receiveIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
					getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		}
		// Reached only when iniEvent found no stored loginName. Launch extras come first, then the
		// stored RLinkMan name paired with the password 123456. The ifSavePwd extra sets the
		// checkbox in either case and defaults to false.
		if (userName.getText().toString().equalsIgnoreCase("")) {
			String tempName = intent.getStringExtra("loginName");
			String tempPwd = intent.getStringExtra("loginPwd");
			Boolean ifSavePwd = intent.getBooleanExtra("ifSavePwd", false);
			if (tempName != null && !tempName.equals("")) {
				userName.setText(tempName);
				userPwd.setText(tempPwd);
			} else {
				String tempName1 = mSharedPreferences.getString("RLinkMan", "");
				if (tempName1 != null && !tempName1.equals("")) {
					userName.setText(tempName1);
					userPwd.setText("123456");
				}
			}
			if (ifSavePwd) {
				savePwd.setChecked(true);
			} else {
				savePwd.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// base_cancel and base_ok come from the exit dialog built in exitAlert; OK exits the whole
		// app through MyManager.
		case R.id.base_cancel:
			dialog.cancel();
			break;
		case R.id.base_ok:
			if (dialog != null) {
				dialog.cancel();
			}
			MyManager.getMyManager().AppExit(this, true);// 退出整个程序
			break;
		case R.id.login_input_username_dwi:
			// ddiRel is hidden unless at least two names are remembered, so names is filled by the
			// time this runs.
			if (names.size() != 0) {
				showAddSelView(mainRel, userName);
			}
			break;
		case R.id.login_btn:
			// checkNull returns true when something is missing and has already shown a toast, so
			// the login is only posted when it returns false.
			if (!checkNull()) {
				doPost();
			}
			break;
		case R.id.login_setting_btn:
			Intent intentlocal = new Intent(this, WelcomeActivity.class);
			// WelcomeActivity gets nowType 1 when no UserKey is stored and 0 otherwise.
			if (mSharedPreferences.getString("UserKey", "").equalsIgnoreCase("")) {
				intentlocal.putExtra("nowType", 1);
			} else {
				intentlocal.putExtra("nowType", 0);
			}
			startActivity(intentlocal);
			break;
		case R.id.login_input_checkbox_llayout:
			savePwd.performClick();
			break;
		case R.id.welcome_dialog_btn:
			if (!checkNull()) {
				path = serverPath.getText().toString().trim();
				if (path.toUpperCase().indexOf("HTTP://") == -1) {
					path = "http://" + path;
				}
				if (path.lastIndexOf(":") < path.indexOf("//")) {
					path += ":89";
				}
				db = dbName.getText().toString().trim();
				// The new values go into the application before checkCon; if that check fails,
				// mHandler's PathError case restores them from preferences.
				ia.setSERVER_PATH(path);
				ia.setDB_NAME(db);
				checkCon();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no repeat opens the exit confirmation rather than leaving directly; Home
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitAlert();
		}
		if ((keyCode == KeyEvent.KEYCODE_HOME
				&& event.getRepeatCount() == 0)) {
			finish();
		}
		return false;
	}

	/**
	 * 初始化视图
	 */
	private void iniView() {
		mainRel = (LinearLayout) findViewById(R.id.login_main_rel);
		userName = (EditText) findViewById(R.id.login_input_username_edt);
		ddiRel = (RelativeLayout) findViewById(R.id.login_input_username_dwi);
		ddiRel.setOnClickListener(this);
		userPwd = (EditText) findViewById(R.id.login_input_userpwd_edt);
		// Only the password field gets the shared focus-change listener.
		userPwd.setOnFocusChangeListener(efcListen);
		savePwd = (CheckBox) findViewById(R.id.login_check_savepwd);
		loginBtn = (Button) findViewById(R.id.login_btn);
		settingBtn = (Button) findViewById(R.id.login_setting_btn);
		settingRel = (RelativeLayout) findViewById(R.id.login_input_checkbox_llayout);
		settingRel.setOnClickListener(this);
		tempView = new ArrayList<View>();
		tempView.add(userName);
		tempView.add(userPwd);
	}

	/**
	 * 初始化事件
	 */
	@SuppressLint("HandlerLeak")
	private void iniEvent() {
		loginBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		// Runs on the UI thread, so it can update widgets and start activities. In every case it
		// closes the wait dialog at the end.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				InfoApplication app = (InfoApplication) getApplication();
				switch (msg.what) {
				case LoginOK:
					String reuslt = msg.obj.toString();
					// The Login reply is a status code or a user mark: "-2", "-3", "null", "-1"
					// and "-4" each show an error toast, "-2" and "-3" also clear the stored
					// password, and any other string counts as success.
					if (reuslt.equals("-2")) {
						app.setPWD("");
						UIHelper.showCustomTost(LoginActivity.this,
								2,
								getResources().getString(
										R.string.login_username_null),
								0);

					} else if (reuslt.equals("-3")) {
						app.setPWD("");
						UIHelper.showCustomTost(LoginActivity.this,
								2,
								getResources().getString(
										R.string.login_userpwd_error),
								0);
					} else if (reuslt.equals("null")) {
						UIHelper.showCustomTost(LoginActivity.this,
								2,
								getResources().getString(
										R.string.login_server_not_response),
								0);
					} else if (reuslt.equals("-1")) {
						UIHelper.showCustomTost(LoginActivity.this,
								2,
								getResources().getString(R.string.login_erroe),
								0);
					} else if (reuslt.equals("-4")) {
						UIHelper.showCustomTost(LoginActivity.this,
								3, getResources()
										.getString(R.string.login_check),
								0);
					} else {
						UIHelper.showCustomTost(LoginActivity.this,
								1,
								getResources().getString(R.string.login_ok),
								0);
						// Name and password are read back from the fields, trimmed the same way
						// doPost sent them.
						String name = userName.getText().toString().trim();
						String pwd = userPwd.getText().toString().trim();
						mEditor.putBoolean("logining", true);
						mEditor.putString("loginName", name);
						mEditor.putString("loginPwd", pwd);

						// userList is a comma-separated list of "name:password" entries. For an
						// existing name, the matching entry is rewritten with the password, or
						// with "" when saving is off. A new name is appended, so "" plus amy with
						// password x gives ",amy:x", and the leading comma is then dropped to
						// leave "amy:x".
						boolean isSavePwd = savePwd.isChecked();
						String uList = mSharedPreferences.getString("userList",
								"");
						if (uList.indexOf(name) != -1) {
							String[] temp = uList.split(",");
							String tempStr = "";
							String tagetStr = "";
							for (int i = 0; i < temp.length; i++) {
								if (temp[i].split(":")[0]
										.equalsIgnoreCase(name)) {
									tempStr = temp[i];
									tagetStr = temp[i].split(":")[0] + ":"
											+ (isSavePwd ? pwd : "");
									break;
								}
							}
							uList = uList.replace(tempStr, tagetStr);
						} else {
							String s = !isSavePwd ? "" : pwd;
							uList += "," + name + ":" + (!isSavePwd ? "" : s);
						}
						if (uList.indexOf(",") == 0) {
							uList = uList.substring(1, uList.length());
						}
						mEditor.putString("userList", uList);
						if (isSavePwd) {
							mEditor.putBoolean("save", true);
						} else {
							mEditor.putBoolean("save", false);
						}
						mEditor.commit();
						// UserMark
						ia.setUserMarkNo(reuslt);
						SharedPreferences sp = getSharedPreferences("daldedex",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor4 = sp.edit();
						editor4.putString("SERVER_PATH",
								ia.getSERVER_PATH());
						editor4.putString("INTRANET_PATH",
								ia.getINTRANET_PATH());
						editor4.putString("DB_NAME",
								ia.getDB_NAME());
						editor4.commit();
						// 信息模块（清空原先信息数据）
						InfoAllManActivity.mInfoNo = "0";
						if (InfoAllManActivity.Nearlist != null) {
							InfoAllManActivity.Nearlist.clear();
						}
						if (InfoAllManActivity.Comlist != null) {
							InfoAllManActivity.Comlist.clear();
						}
						if (InfoAllManActivity.Alllist != null) {
							InfoAllManActivity.Alllist.clear();
						}
						InfoGetSendActivity.mInfoNo = "0";
						if (InfoGetSendActivity.Alllist != null) {
							InfoGetSendActivity.Alllist.clear();
						}
						if (InfoManActivity.AllInfolist != null) {
							InfoManActivity.AllInfolist.clear();
						}
						// A password equal to 123456 opens PasswordUpdateActivity with TYPE 1 and
						// leaves this screen open. Otherwise a relogin returns RESULT_OK to its
						// caller, forwarding a pending share first, and a normal login opens
						// MainActivity. All three paths restart MessageService.
						if (pwd.equalsIgnoreCase("123456")) {
							Intent intent = new Intent(LoginActivity.this,
									PasswordUpdateActivity.class);
							intent.putExtra("TYPE", 1);
							isServiceWorked();
							startActivity(intent);
						} else {
							if (fromReLogin) {
								isServiceWorked();
								setResult(RESULT_OK);
								if (isShare) {
									receiveIntent.setClass(LoginActivity.this,
											SystemShareDialog.class);
									startActivity(receiveIntent);
								}
								finish();
							} else {
								isServiceWorked();
								Intent intent = new Intent(LoginActivity.this,
										MainActivity.class);
								startActivity(intent);
								LoginActivity.this.finish();
							}
						}
					}
					break;
				case ServerError:
					// For ServerError, msg.obj carries the ExceptionType taken from the failed
					// HttpTools result.
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					break;
				case PathError:
					SharedPreferences sp2 = getSharedPreferences("daldedex",
							Context.MODE_PRIVATE);
					// Undoes the server path and database name set from the connection dialog by
					// reloading the last saved values, which are null when none were ever saved.
					ia.setSERVER_PATH(sp2.getString("SERVER_PATH", null));
					ia.setDB_NAME(sp2.getString("DB_NAME", null));
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};
		mSharedPreferences = getSharedPreferences("daldedex", MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		// Prefills from the last successful login; the password is filled and the box checked only
		// when "save" was stored as true.
		if (userName.getText().toString().equals("")) {
			userName.setText(mSharedPreferences.getString("loginName", ""));
			if (mSharedPreferences.getBoolean("save", false)) {
				userPwd.setText(mSharedPreferences.getString("loginPwd", ""));
				savePwd.setChecked(true);
			}
		}
		serverPathStr = mSharedPreferences.getString("SERVER_PATH", "");
		dbNameStr = mSharedPreferences.getString("DB_NAME", "");
		String temp = mSharedPreferences.getString("userList", "");
		if (!temp.equals("")) {
			userNames = new HashMap<String, String>();
			names = new ArrayList<String>();
			// Entries without a password part map to "", and empty entries from stray commas are
			// skipped; the dropdown trigger shows only for two or more names.
			String[] tempArr = temp.split(",");
			for (String v : tempArr) {
				if (v != null && !v.equalsIgnoreCase("")) {
					String[] temps = v.split(":");
					if (temps.length < 2) {
						userNames.put(temps[0], "");
					} else {
						userNames.put(temps[0], temps[1]);
					}
					names.add(temps[0]);
				}
			}
			if (names.size() < 2) {
				ddiRel.setVisibility(View.GONE);
			} else {
				ddiRel.setVisibility(View.VISIBLE);
			}
		} else {
			ddiRel.setVisibility(View.GONE);
		}
	}

	private void exitAlert() {
		View view = getLayoutInflater().inflate(R.layout.base_dialog, null);
		String msg = this.getResources().getString(R.string.exit_msg);
		msgTxt = (TextView) view.findViewById(R.id.base_alert_msg);
		msgTxt.setText(msg);
		cancel = (Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(this);
		ok = (Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(this);
		// The dialog's two buttons route back through onClick.
		dialog = UIHelper.showCustomDialog(view, this, true);
		dialog.show();
	}

	private void doPost() {
		// All three service calls run in sequence on this thread, and a single Message reports the
		// outcome. msg.what is set to LoginOK first and is switched to ServerError if GetEmpNo or
		// GetObjectHandleList fails, carrying that call's ExceptionType. An empty employee number
		// skips the privilege call but still reports LoginOK.
		Thread t = new Thread() {
			@Override
			public void run() {
				InfoApplication app = (InfoApplication) getApplication();
				String strUserName = userName.getText().toString();
				// The display name 超级用户 is replaced by the admin_usercode string resource; every
				// user code is sent trimmed and in upper case.
				if ("超级用户".equals(strUserName)) {
					strUserName = getResources().getString(
							R.string.admin_usercode);
				}
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserCode", strUserName.toUpperCase().trim());
				param.put("PassWord", userPwd.getText().toString().trim());
				param.put("DataBase", ia.getDB_NAME());
				param.put("ServerName", ia.getINTRANET_PATH());
				app.setPWD(userPwd.getText().toString().trim());// 全局保存密码
				HttpTools ht = new HttpTools(ia, "Login", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String result = res.getResultStr();
					msg.what = 1;
					msg.obj = result;
					Map<String, String> param2 = new HashMap<String, String>();
					param2.put("UserMark", result);
					HttpTools ht2 = new HttpTools(ia, "GetEmpNo", param2);
					Result res2 = ht2.getResult(GetResultType.String);
					if (res2.isIsSuccess()) { // 成功调用服务返回结果
						String empNo = res2.getResultStr();
						if (empNo != null && !empNo.equalsIgnoreCase("")) {
							ia.setUserCode(empNo);
							// 获取某用户在某对象下操作功能列表
							Map<String, String> param3 = new HashMap<String, String>();
							param3.put("UserMark", result);
							param3.put("ManNo", empNo);
							param3.put("ObjectNo", "1503");
							param3.put("HandleNos", "");
							HttpTools ht3 = new HttpTools(ia,
									"GetObjectHandleList", param3);
							Result res3 = ht3.getResult(GetResultType.String);
							if (res3.isIsSuccess()) { // 成功调用服务返回结果
								String privilege = res3.getResultStr();
								// A null, "null" or empty privilege reply is stored as "", and any
								// other reply is stored unchanged.
								if (privilege == null
										|| privilege.equalsIgnoreCase("null")
										|| privilege.equalsIgnoreCase("")) {
									privilege = "";
									// 保存权限！！！
									ia.setPrivilege(LoginActivity.this,
											privilege);
								} else {
									// 保存权限！！！
									ia.setPrivilege(LoginActivity.this,
											privilege);
								}
							} else {
								msg.what = ServerError;
								msg.obj = res3.getErrMsg().getExcType();
							}
						}
					} else {
						msg.what = ServerError;
						msg.obj = res2.getErrMsg().getExcType();
					}
				} else {
					msg.what = ServerError;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The wait dialog opens right after the thread starts and closes when mHandler handles the
		// reply.
		UIHelper.showCustomWaitDialog(this, "", true, false);
	}

	private boolean checkNull() {
		boolean isNull = false;
		String msg = "";
		// With the connection dialog showing, only its two fields are checked. Otherwise, a
		// missing server path and database set the settings prompt first, and an empty user name
		// or password then replaces that message, so only the last problem found is shown.
		if (serverPath != null && dbName != null && dialog.isShowing()) {
			if (serverPath.getText().toString().trim().equals("")) {
				isNull = true;
				msg = "服务器地址不能为空!";
			} else if (dbName.getText().toString().trim().equals("")) {
				isNull = true;
				msg = "帐套名不能为空!";
			}
		} else if (dialog == null || !dialog.isShowing()) {
			if (serverPathStr.equals("") && dbNameStr.equals("")) {
				isNull = true;
				msg = "请点击右下角图标，进行连接设置！";
			}
			if (userName.getText().toString().trim().equals("")) {
				isNull = true;
				msg = "请输入用户名！";
			} else if (userPwd.getText().toString().trim().equals("")) {
				isNull = true;
				msg = "请输入密码！";
			}
		}
		if (isNull) {
			UIHelper.showCustomTost(this, 3, msg,
					0);
		}
		return isNull;

	}

	public void checkCon() {
		Thread t = new Thread() {
			@Override
			public void run() {
				// Probes the server with an empty user code and password. A reply of "-1" or "-2"
				// shows the server answered, and the check succeeds. Any other reply, or a failed
				// call, is sent as PathError, which restores the saved settings.
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserCode", "");
				param.put("PassWord", "");
				param.put("DataBase", dbName.getText().toString().trim());
				param.put("ServerName", ia.getINTRANET_PATH());
				HttpTools ht = new HttpTools(ia, "Login", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String result = res.getResultStr();
					if (result.equals("-1")) {
						msg.what = 0;
						msg.obj = result;
					} else if (result.equals("-2")) {
						msg.what = 0;
						msg.obj = "";
					} else {
						ExceptionType et = ExceptionType.CONNECT_ERROR;
						msg.what = PathError;
						msg.obj = et;
					}
				} else {
					ExceptionType et = res.getErrMsg().getExcType();
					msg.what = PathError;
					msg.obj = et;
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "", true, false);
	}

	public void isServiceWorked() {
		boolean service_sms = false;
		// Scans the running services for MessageService by class name, stops it if present, and
		// then always starts it again, so each call leaves a fresh instance.
		ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().toString()
					.equals("com.daldedex.oa.base.service.MessageService")) {
				service_sms = true;
			}
		}
		Log.i("yeah", service_sms + "");
		if (service_sms) {
			// 存在
			Intent aIntent = new Intent(LoginActivity.this, MessageService.class);
			stopService(aIntent);
		}
		Intent aIntent1 = new Intent(LoginActivity.this, MessageService.class);
		aIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(aIntent1);
	}

	private void showAddSelView(View anchor, View button) {
		View view;
		// The popup is built once and reused. Its list adapter is rebuilt from names on every
		// call, and a selection lands in onItemClick.
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.user_record_pw, null);
			// 创建PopupWindow对象，指定宽度和高度
			pw = new PopupWindow(view,
					UIHelper.dip2px(LoginActivity.this, 200),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		userNameLv = (ListView) view.findViewById(R.id.user_record_lv);
		userNameLv.setOnItemClickListener(this);
		unAdapter = new UserNamesAdapter(this, names);
		userNameLv.setAdapter(unAdapter);
		// 设置PopupWindow获取焦点
		pw.setFocusable(true);
		// 设置允许在外点击消失
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// Focusable with outside touch allowed, so a tap outside the popup closes it; it is shown
		// as a drop-down under the given button.
		pw.setOutsideTouchable(true);
		// 设置背景
		pw.setBackgroundDrawable(new BitmapDrawable());
		// 在按钮下方显示
		pw.showAsDropDown(button);
	}
}
