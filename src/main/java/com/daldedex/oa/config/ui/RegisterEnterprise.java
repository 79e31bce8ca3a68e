/*
 * Admin home screen shown after login. It fetches the company list, and the employee list unless
 * in setup mode, from the server on worker threads and stores them in the shared IniConfig; only
 * then does it build its layout. Each worker posts one Message to mHandler on the main thread, and
 * the message's what code picks the reaction. When the company fetch succeeds or a fetch fails,
 * iniView wires five clickable views to onClick. In setup mode (IsImpl extra true) the handler
 * also moves the admin on to the company or employee list screen. onClick handles the menu taps
 * and the exit dialog's buttons.
 */
package com.daldedex.oa.config.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.MyManager;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.config.entity.Company;
import com.daldedex.oa.config.entity.Employee;
import com.daldedex.oa.config.entity.IniConfig;
import com.daldedex.oa.config.ui.company.IniCompanyListActivity;
import com.daldedex.oa.config.ui.employee.EmployeeListActivity;
import com.daldedex.oa.config.ui.selft.PasswordUpdateActivity;
import com.daldedex.oa.main.ui.LoginActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 注释:管理员登录成功界面
 */
public class RegisterEnterprise extends BaseActivity implements View.OnClickListener {
	
	private RelativeLayout comRel;
	private RelativeLayout empRel;
	private RelativeLayout exitBtn;
	private RelativeLayout changeUserBtn;
	private RelativeLayout modifyPwd;
	
	/**
	 * Set from the IsImpl intent extra; when true the employee fetch is skipped and the handler
	 * opens the next setup screen.
	 */
	private boolean isImpl;
	
	private DataSet dataSet;
	private Handler mHandler = null;
	private InfoApplication ia = null;
	private IniConfig ini = null;
	private Map<String, Company> companys = null;
	
	/**
	 * Exit confirmation dialog built by exitAlert; the base_cancel and base_ok cases in onClick
	 * act on it.
	 */
	private Dialog dialog;
	
	@Override
	public void onClick(View arg0) {
		int vid = arg0.getId();
		
		switch (vid) {
		case R.id.re_en_return_btn:
			exitAlert();
			break;
		
		case R.id.ini_com_rel:
			Intent intent = new Intent(this, IniCompanyListActivity.class);
			startActivity(intent);
			break;
		
		case R.id.ini_emp_rel:
			Intent intent2 = new Intent(this, EmployeeListActivity.class);
			startActivity(intent2);
			break;
		
		case R.id.base_cancel:
			dialog.cancel();
			break;
		
		case R.id.base_ok:
			if (dialog != null) {
				dialog.cancel();
			}
			// The second argument is true here, while change_user_btn passes false and then
			// reopens the login screen.
			MyManager.getMyManager().AppExit(this, true);
			break;
		
		case R.id.ini_pwd_rel:
			openPwdView();
			break;
		
		case R.id.change_user_btn:
			MyManager.getMyManager().AppExit(this, false);
			
			// Prefills the login screen with the current user's name and password from IniConfig.
			Intent lintent = new Intent(this, LoginActivity.class);
			lintent.putExtra("loginName", ini.getSelf().getName());
			lintent.putExtra("loginPwd", ini.getSelf().getPassword());
			startActivity(lintent);
			break;
		
		default:
			break;
		}
	}
	
	private void openPwdView() {
		Intent intent = new Intent(this, PasswordUpdateActivity.class);
		this.startActivity(intent);
	}
	
	@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ia = (InfoApplication) getApplication();
		
		ini = IniConfig.getInstance(this);
		// The admin code is copied in before either fetch starts, because both fetches send it as
		// the UserMark parameter.
		ini.setAdminCode(ia.getUserMarkNo());
		
		isImpl = getIntent().getBooleanExtra("IsImpl", false);
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				int mResult = msg.what;
				switch (mResult) {
				// -1 means a request failed. msg.obj carries the ExceptionType for the toast, and
				// the layout is still built so the menu can be used.
				case -1:
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showConnetionErrorTost(RegisterEnterprise.this, (ExceptionType) msg.obj);
					iniView();
					break;
				// 0 means the company list came back empty, so in setup mode the company list
				// screen opens with IsFrist true.
				case 0:
					if (isImpl) {
						Intent intent = new Intent(RegisterEnterprise.this, IniCompanyListActivity.class);
						intent.putExtra("IsFrist", true);
						RegisterEnterprise.this.startActivity(intent);
					}
					iniView();
					UIHelper.cancelCustomWaitDialog();
					break;
				// 1 means companies were loaded into IniConfig; in setup mode the next screen is
				// the employee list.
				case 1:
					iniView();
					UIHelper.cancelCustomWaitDialog();
					if (isImpl) {
						Intent intent2 = new Intent(RegisterEnterprise.this, EmployeeListActivity.class);
						intent2.putExtra("isImpl", isImpl);
						RegisterEnterprise.this.startActivity(intent2);
					}
					UIHelper.cancelCustomWaitDialog();
					break;
				// 2 means the employee fetch finished, with or without rows; this case does not
				// build the layout.
				case 2:
					UIHelper.cancelCustomWaitDialog();
					break;
				default:
					break;
				}
			}
		};
		// The fetch threads post to mHandler, so they start once it is assigned.
		doGetCompanyList();
		if (!isImpl) doGetAllEmployee();
	}
	
	/**
	 * The layout is set only after a company result or a failed request arrives, so the buttons do
	 * not exist before that.
	 */
	private void iniView() {
		setContentView(R.layout.register_enterprise);
		
		comRel = (RelativeLayout) findViewById(R.id.ini_com_rel);
		comRel.setOnClickListener(this);
		
		empRel = (RelativeLayout) findViewById(R.id.ini_emp_rel);
		empRel.setOnClickListener(this);
		
		exitBtn = (RelativeLayout) findViewById(R.id.re_en_return_btn);
		exitBtn.setOnClickListener(this);
		
		modifyPwd = (RelativeLayout) findViewById(R.id.ini_pwd_rel);
		modifyPwd.setOnClickListener(this);
		
		changeUserBtn = (RelativeLayout) findViewById(R.id.change_user_btn);
		changeUserBtn.setOnClickListener(this);
	}
	
	/**
	 * 方法说明：查询公司信息，填充企业列表<br>
	 */
	private void doGetCompanyList() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ini.getAdminCode());
				HttpTools ht = new HttpTools(ia, "GetComList", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					dataSet = res.getResultDs();
					if (dataSet.getRecordCount() != 0) {
						dataSet.first();
						companys = new HashMap<String, Company>();
						int lastID = 1;
						while (!dataSet.eof()) {
							Company c = new Company();
							c.setCompanyCode(dataSet.getFieldValue("ComNo"));
							c.setCompanyName(dataSet.getFieldValue("ComNm"));
							c.setCompanyNm(dataSet.getFieldValue("ComCode"));
							// The map is keyed by ComNo, so rows that share a ComNo keep only the
							// last one.
							companys.put(c.getCompanyCode(), c);
							
							try {
								lastID = Integer.parseInt(c.getCompanyNm());
							} catch (NumberFormatException e) {
								lastID = 1;
							}
							dataSet.next();
						}
						ini.setCompanyList(companys);
						
						// The next mnemonic number is one past the last row's ComCode. A final
						// ComCode of "7" gives 8, and a non-numeric one falls back to 1 and gives
						// 2.
						ini.setZjmPosition(lastID + 1);
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The wait dialog opens right after the thread starts, and the handler closes it when the
		// result arrives.
		UIHelper.showCustomWaitDialog(this, "请稍等，正在获取数据...", false, false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first event of a held back key opens the exit dialog; repeats are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (event.getRepeatCount() == 0) {
				exitAlert();
			}
		}
		return false;
	}
	
	/**
	 * 功能描述：弹框,判断是否退出系统
	 */
	private void exitAlert() {
		View view = getLayoutInflater().inflate(R.layout.base_dialog, null);
		TextView msgTxt=(TextView)view.findViewById(R.id.base_alert_msg);
		String msg;
		// The plain exit prompt appears only when both companies and employees are loaded;
		// otherwise the text warns that setup is not finished.
		if (ini.getCompanyList().size() > 0 && ini.getEmploryees().size() > 0) {
			msg="是否要退出程序？";
		} else {
			msg="实施未完成，您真的要退出吗？";
		}
		msgTxt.setText(msg);
		Button cancel=(Button)view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(this);
		Button ok=(Button)view.findViewById(R.id.base_ok);
		ok.setOnClickListener(this);
		dialog = UIHelper.showCustomDialog(view, this, true);
		dialog.show();
	}
	
	private void doGetAllEmployee() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ini.getAdminCode());
				HttpTools ht = new HttpTools(ia, "GetAllEmp", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					if (dataSet.getRecordCount() != 0) {
						// msg.obj records 1 when rows were found and 0 when none were, but the
						// handler's case 2 does not read it.
						msg.obj = 1;
						Map<String, Employee> emps = new HashMap<String, Employee>();
						while (!dataSet.eof()) {
							Employee emp = new Employee();
							emp.setEmpNo(dataSet.getFieldValue("EmpNo"));
							emp.setName(dataSet.getFieldValue("EmpNm"));
							emp.setPhone(dataSet.getFieldValue("PhoneNum"));
							emp.setEmpCode(dataSet.getFieldValue("EmpCode"));
							dataSet.next();
							// Rows whose EmpCode is ADMIN, in any letter case, are left out of the
							// map.
							if (!emp.getEmpCode().equalsIgnoreCase("ADMIN")
									&& (!emp.getName().equalsIgnoreCase(ini.getSelf().getName()) || !emp.getPhone()
											.equalsIgnoreCase(ini.getSelf().getName()))) {
								// The map is keyed by EmpNo, so a repeated EmpNo keeps the later
								// row.
								emps.put(emp.getEmpNo(), emp);
							}
						}
						// Written from the worker thread; exitAlert reads this map back through
						// IniConfig to choose its message.
						ini.setEmploryees(emps);
					} else {
						msg.obj = 0;
					}
					msg.what = 2;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "获取数据请等待...", false, false);
	}
}
