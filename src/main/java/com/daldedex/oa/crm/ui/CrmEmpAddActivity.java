/*
 * Form for adding a contact under a customer company. On create it loads the customer list from
 * "GetCustList" on a worker thread, puts it into the company spinner, and preselects the company
 * given by the CustNo extra. Choosing a spinner item updates comNo. Saving checks the name and
 * comNo, then sends "NewCustMan" on a worker thread; the handler closes the screen with RESULT_OK
 * when the reply is "1" and shows a toast when it is "0".
 */
package com.daldedex.oa.crm.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.crm.adapter.CrmCustAdapter;
import com.daldedex.oa.crm.bean.CrmCust;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 添加客户联系人
 */
public class CrmEmpAddActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	private EditText nameEdt, mphoneEdt, tphoneEdt, emailEdt;
	private Spinner comSp;

	private RelativeLayout cancelBtn, saveBtn;

	/**
	 * The chosen company's number: first taken from the intent extra, then replaced by each
	 * spinner selection.
	 */
	private String comNo;

	private CrmCustAdapter cAdapter;
	private List<CrmCust> list = null;
	private Handler mHandler;

	private InfoApplication ia;
	private Context ctx;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crm_eadd_cancel:// 取消
			finish();
			break;
		case R.id.crm_eadd_save:
			if(checkVal()){
				doSave();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.ia = (InfoApplication) getApplication();
		setContentView(R.layout.crm_emp_add);
		this.ctx = this;
		iniView();
		// iniView must come first because iniData starts the load, which posts to mHandler and
		// fills cAdapter.
		iniData();
	}

	private void iniView() {
		cancelBtn = (RelativeLayout) findViewById(R.id.crm_eadd_cancel);
		cancelBtn.setOnClickListener(this);
		saveBtn = (RelativeLayout) findViewById(R.id.crm_eadd_save);
		saveBtn.setOnClickListener(this);

		nameEdt = (EditText) findViewById(R.id.crm_eadd_name_edt);
		mphoneEdt = (EditText) findViewById(R.id.crm_eadd_mphone_edt);
		tphoneEdt = (EditText) findViewById(R.id.crm_eadd_tphone_edt);
		emailEdt = (EditText) findViewById(R.id.crm_eadd_email_edt);

		comSp = (Spinner) findViewById(R.id.crm_eadd_com_sp);
		comSp.setOnItemSelectedListener(this);

		cAdapter = new CrmCustAdapter(this, null);

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				// Code 0 (no customers) only closes the dialog, leaving the spinner without an
				// adapter.
				switch (msg.what) {
				case -1:// 网络错误
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
					break;
				case 1:
					cAdapter.setNewDatas(list);
					comSp.setAdapter(cAdapter);
					// The position comes from findCustNo, which falls back to 0, so an unknown
					// CustNo selects the first customer; the selection then triggers
					// onItemSelected, which sets comNo from that row.
					comSp.setSelection(findCustNo(comNo),true);
					break;
				case 2:// 保存反馈
					String res =msg.obj.toString();
					// Replies other than "1" or "0" only close the dialog and leave the form open.
					if(res.equals("1")){
						setResult(RESULT_OK);
						finish();
					}else if(res.equals("0")){
						UIHelper.showCustomTost(CrmEmpAddActivity.this,1,
								"保存失败", 0);
					}
					break;
				}
			}
		};
	}

	private void iniData() {
		comNo = this.getIntent().getStringExtra("CustNo");
		list = new ArrayList<CrmCust>();
		getEmpListFromNet();
	}

	private void getEmpListFromNet() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("MaxCount", "");
				HttpTools ht = new HttpTools(ia, "GetCustList", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet ds = res.getResultDs();
					if (ds.getRecordCount() != 0) {
						msg.what = 1;
						fillListDatas(ds);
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
		UIHelper.showCustomWaitDialog(this, "正在加载...", false, false);
	}

	private void fillListDatas(DataSet ds) {
		list.clear();
		ds.first();
		while (!ds.eof()) {
			CrmCust cc = new CrmCust();
			cc.setCustNo(ds.getFieldValue("CAUnitNo"));
			cc.setCustName(ds.getFieldValue("CAUnitNm"));
			list.add(cc);
			ds.next();
		}
	}

	private boolean checkVal(){
		boolean ret=false;
		// Only the name and the company are required; the phone and email fields may be left
		// empty.
		if(nameEdt.getText().toString().equals("")){
			UIHelper.showCustomTost(this,3,"请填写联系人姓名!",0);
		}else if(comNo.equals("")){
			UIHelper.showCustomTost(this,3,"请选择所属公司!",0);
		}else{
			ret=true;
		}
		
		return ret;
	}
	
	private void doSave(){
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("CustManNm", nameEdt.getText().toString());
				param.put("CustNo", comNo);
				// Empty optional fields are left out of the request entirely rather than sent as
				// empty values.
				if(!mphoneEdt.getText().toString().equals(""))
					param.put("OfficeTELNo", mphoneEdt.getText().toString());
				if(!tphoneEdt.getText().toString().equals(""))
					param.put("MobileNo", tphoneEdt.getText().toString());
				if(!emailEdt.getText().toString().equals(""))
					param.put("email", emailEdt.getText().toString());;
				HttpTools ht = new HttpTools(ia, "NewCustMan", param);
				// The save reply is read as a plain string, which the handler compares against "1"
				// and "0".
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String value =res.getResultStr();
					msg.what = 2;
					msg.obj=value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据保存中", false, false);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// As in the customer list, the record is taken from the row view's tag, which the adapter
		// is expected to set.
		CrmCust cc = (CrmCust) view.getTag();
		comNo = cc.getCustNo();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Returns the first customer whose CustNo equals value, ignoring case; 0 when none matches.
	 */
	private int findCustNo(String value){
		int indexNo=0;
		for(CrmCust c:list){
			// value is compared literally with the whole customer number.
			if(c.getCustNo().equalsIgnoreCase(value)){
				// indexOf returns the position of the first element equal to c, which is the
				// matching entry found by this loop.
				indexNo=list.indexOf(c);
				break;
			}
		}
		return indexNo;
	}
}
