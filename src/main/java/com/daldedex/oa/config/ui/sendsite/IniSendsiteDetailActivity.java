/*
 * Shows one SMS send site passed in as a serialized "Bean" extra, and lets the user toggle its
 * audit state, delete it, or change its linked departments. Each network action starts a new
 * background thread that builds a parameter map holding the user mark and site number, calls
 * HttpTools, and posts a Message whose what code tells mHandler on the UI thread which outcome to
 * show. The wait dialog is shown right after the thread starts and cancelled at the top of
 * handleMessage. sSite, deptList, DeptNos and DeptNms are shared between those threads and the
 * handler, and SmsStatusChange tells the caller whether to reload.
 */
package com.daldedex.oa.config.ui.sendsite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.User;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.config.entity.SmsSite;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.ui.TreeActivity;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IniSendsiteDetailActivity extends BaseActivity implements View.OnClickListener {
	private InfoApplication ia;
	private SmsSite sSite;
	private List<User> deptList;
	private RelativeLayout moreBtn;
	private RelativeLayout operaBtn;
	private RelativeLayout returnBtn;
	private RelativeLayout viewMainRel;

	/**
	 * Comma-separated department numbers, with DeptNms holding the names in the same order; filled
	 * by handler case 1 or by the tree screen's result, then sent to the server and handed back to
	 * the tree screen.
	 */
	private String DeptNos;
	private String DeptNms;
	private TextView name;
	private TextView phone;
	private TextView status;
	private TextView dept;
	private RelativeLayout buttomRel;
	private PopupWindow pw;
	private Handler mHandler;
	private RelativeLayout delBtn;
	private RelativeLayout setDeptBtn;
	/**
	 * Set after a successful audit toggle or department change, so that leaving through the return
	 * button reports RESULT_OK and the list screen reloads.
	 */
	private boolean SmsStatusChange=false;

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ini_sdetail_return_llayout:
				// Without a change no result is set, so the caller gets the default cancelled
				// result and skips its reload.
				if(SmsStatusChange)
				{
					setResult(RESULT_OK);
				}
				finish();
				break;
			case R.id.ini_sdetail_opera_llayout:
				doOperaSmsSite();
				break;
			case R.id.ini_sdetail_more_rel:
				showMoreMenuView(viewMainRel,buttomRel);
				break;
			case R.id.sms_station_set_dept:
				openDetpTreeView();
				pw.dismiss();
				break;
			case R.id.sms_station_delete:
				doSmsDelete();
				pw.dismiss();
				break;				
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches openDetpTreeView, and the tree screen must return result code 1
		// rather than RESULT_OK; the new selection is submitted to the server at once.
		if (requestCode == 1 && resultCode == 1) {
			DeptNos = data.getStringExtra("DeptNos");
			DeptNms = data.getStringExtra("DeptNms");
			doSetSmsDept();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ini_sendsite_detail);
		// Order matters: iniView finds the TextViews and creates mHandler, getRequsetData then
		// writes into those views and sets ia and sSite, and the department fetch needs all of
		// them.
		iniView();
		getRequsetData();
		getDeptListForNet();
	}
	
	private void getRequsetData(){
		ia=(InfoApplication)getApplication();
		sSite=(SmsSite)getIntent().getSerializableExtra("Bean");

		name.setText(sSite.getSmsName());
		phone.setText(sSite.getPhone());
		// Status "1" shows as audited; any other value shows as not audited.
		status.setText((sSite.getStatus().equals("1"))?"已审核":"未审核");

		changeIconByStatus(sSite.getStatus());

	}
	
	@SuppressLint("HandlerLeak") private void iniView() {
		moreBtn = (RelativeLayout) findViewById(R.id.ini_sdetail_more_rel);
		moreBtn.setOnClickListener(this);
		operaBtn = (RelativeLayout) findViewById(R.id.ini_sdetail_opera_llayout);
		operaBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout) findViewById(R.id.ini_sdetail_return_llayout);
		returnBtn.setOnClickListener(this);

		name = (TextView) findViewById(R.id.site_name);
		phone = (TextView) findViewById(R.id.number_txt);
		status = (TextView) findViewById(R.id.status_txt);
		dept = (TextView) findViewById(R.id.dept_txt);
		
		viewMainRel = (RelativeLayout) findViewById(R.id.ini_sdetail_all_rel);
		buttomRel = (RelativeLayout) findViewById(R.id.ini_sdetail_buttom_rel);
		
		// Message codes: -1 is a connection error carrying an ExceptionType, 0 and 1 are the
		// department fetch results, 2 and 3 the audit toggle, 4 and 5 the delete, and 6 and 7 the
		// department update. Creating it here binds it to the UI thread's looper, so the worker
		// threads can post to it.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case -1:
					UIHelper.showConnetionErrorTost(
							IniSendsiteDetailActivity.this,
							(ExceptionType) msg.obj);
					break;
				case 0:
					// An empty department list is shown as all departments, and DeptNos and
					// DeptNms keep their previous values.
					dept.setText("所有部门");
					break;
				case 1: {
					StringBuffer deptNmsSB = new StringBuffer();
					StringBuffer deptNosSB = new StringBuffer();
					// Each entry is prefixed with a comma and the leading one is cut off
					// afterwards. For example, departments D1 Sales and D2 HR give ",D1,D2", which
					// becomes "D1,D2".
					for (User u : deptList) {
						deptNosSB.append("," + u.getuCode());
						deptNmsSB.append("," + u.getuName());
					}
					DeptNos = deptNosSB.toString();
					DeptNms = deptNmsSB.toString();
					if (DeptNos.length() > 1)
						DeptNos = DeptNos.substring(1);
					if (DeptNms.length() > 1)
						DeptNms = DeptNms.substring(1);
					dept.setText(DeptNms);
				}
					break;
				case 2: {
					// msg.obj holds the new state, where "0" means the audit was cancelled. sSite
					// was already updated by the worker thread, so the icon and the label read the
					// new value.
					String resutltStr=(msg.obj.toString().equals("0"))?"取消审核成功！":"审核成功！";
					SmsStatusChange=true;
					changeIconByStatus(sSite.getStatus());
					status.setText((sSite.getStatus().equals("1"))?"已审核":"未审核");
					UIHelper.showCustomTost(
							IniSendsiteDetailActivity.this,
							3, resutltStr, 0);}
					break;
				case 3:
					UIHelper.showCustomTost(
							IniSendsiteDetailActivity.this,
							2, "操作失败!", 0);
					break;
					
				case 4:
					UIHelper.showCustomTost(
							IniSendsiteDetailActivity.this,
							3, "删除成功!", 0);
					// A deleted site closes this screen and makes the list screen reload.
					setResult(RESULT_OK);
					finish();
					break;
				case 5:
					UIHelper.showCustomTost(
							IniSendsiteDetailActivity.this,
							3, "删除失败!", 0);
					break;					
				case 6:
					SmsStatusChange=true;
					// The department list is fetched again so that the label and DeptNos reflect
					// what the server stored.
					getDeptListForNet();
					UIHelper.showCustomTost(
							IniSendsiteDetailActivity.this,
							3, "部门修改成功!", 0);
					break;
				case 7:
					UIHelper.showCustomTost(
							IniSendsiteDetailActivity.this,
							3, "部门修改失败!", 0);
					break;					
				}
			}
		};

	}
	/*连网获取关联部门*/
	private void getDeptListForNet() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("SendSiteNo", sSite.getSmsNo());
				HttpTools ht = new HttpTools(ia, "GetSendSiteDept",
						param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					msg.what = 2;
					if (dataSet.getRecordCount() != 0) {
						dataSet.first();
						// A fresh list is built on the worker thread and read by handler case 1
						// only after the message is posted.
						deptList = new ArrayList<User>();
						while (!dataSet.eof()) {
							User user=new User();
							user.setuCode(dataSet.getFieldValue("DeptNo"));
							user.setuName(dataSet.getFieldValue("DeptNm"));
							deptList.add(user);
							dataSet.next();
						}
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
		// The dialog cannot be cancelled by the user; only handleMessage closes it.
		UIHelper.showCustomWaitDialog(this, "获取关联部门...", false, false);
	}
	
	private void doOperaSmsSite(){
		Thread t = new Thread() {
			public void run() {
				// Flips the state: "1" sends "0", and any other value sends "1".
				String state=(sSite.getStatus().equals("1"))?"0":"1";
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("State", state);
				param.put("SendSiteNo", sSite.getSmsNo());

				HttpTools ht = new HttpTools(ia, "SetSendSiteState",
						param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					// A server string of "1" means success; only then is sSite updated, so on
					// failure the local state stays unchanged.
					if(res.getResultStr().equals("1")){
						sSite.setStatus(state);
						msg.what = 2;
						msg.obj=state;
					}else{
						msg.what = 3;
					}
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "正在提交处理...", false, false);	
	}
	
	private void showMoreMenuView(View anchor,View button) {
		View view = null;
		// The popup is inflated once and then reused, but the click listeners are bound again on
		// every show.
		if (pw == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.sms_station_pw, null);
			pw = new PopupWindow(view,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		delBtn = (RelativeLayout) view.findViewById(R.id.sms_station_delete);
		delBtn.setOnClickListener(this);
		setDeptBtn = (RelativeLayout) view.findViewById(R.id.sms_station_set_dept);
		setDeptBtn.setOnClickListener(this);
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that a touch outside the
		// popup dismisses it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		int w = UIHelper.dip2px(this, 10.0F);
		// With bottom-left gravity, the popup sits 10dp in from the left and is lifted by the
		// bottom bar's height, so it appears just above that bar.
		pw.showAtLocation(anchor, Gravity.BOTTOM|Gravity.LEFT, w, button.getHeight());
	}
	
	private void doSmsDelete(){
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("SendSiteNo", sSite.getSmsNo());

				HttpTools ht = new HttpTools(ia, "DeleteSendSite",
						param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					// Only the string "1" counts as a successful delete; any other reply posts
					// code 5.
					if(res.getResultStr().equals("1")){
						msg.what = 4;
					}else{
						msg.what = 5;
					}
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "正在删除...", false, false);			
	}
	
	private void openDetpTreeView(){
		Intent intentEx = new Intent(this, TreeActivity.class);
		intentEx.putExtra("UserMark", ((InfoApplication) getApplication())
				.getUserMarkNo());
		// The tree screen is pre-filled with the current selection so that the user edits it
		// instead of starting from empty.
		intentEx.putExtra("DeptNo", DeptNos);
		intentEx.putExtra("DeptNm", DeptNms);
		intentEx.putExtra("OnlyGetLeafItem", false);
		startActivityForResult(intentEx, 1);			
	}
	private void doSetSmsDept(){
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				// The comma-separated numbers come straight from the tree screen's DeptNos result.
				param.put("DeptNoList", DeptNos);
				param.put("SendSiteNo", sSite.getSmsNo());

				HttpTools ht = new HttpTools(ia, "SetSendSiteDept",
						param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					if(res.getResultStr().equals("1")){
						msg.what = 6;
					}else{
						msg.what = 7;
					}
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "正在提交处理...", false, false);					
	}
	/**
	 * Status "1" shows the disagree icon and "0" shows the save-ok icon on the toggle button; any
	 * other value leaves its background unchanged.
	 */
	private void changeIconByStatus(String status){
		Resources res=getResources();
		Drawable d=null;
		if(status.equals("1")){
			d=res.getDrawable(R.drawable.disagree_btn);
		}else if(status.equals("0")){
			d=res.getDrawable(R.drawable.schedule_save_ok);
		}
		if(d!=null)
			operaBtn.setBackgroundDrawable(d);
	}
}
