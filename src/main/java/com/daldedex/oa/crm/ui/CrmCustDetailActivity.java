/*
 * Shows one customer's details: the CrmCust arrives as a serialized intent extra and its name is
 * shown at once. When the customer has a number, a worker thread calls GetCustDetailByNo and
 * writes the results into the shared cc object. It then posts a code to mHandler, which fills the
 * views, reports no match, or shows the error. Tapping a contact opens its detail screen, and a
 * successful return from the add-contact screen triggers a fresh fetch.
 */
package com.daldedex.oa.crm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.crm.adapter.CrmEmp4GVAdapter;
import com.daldedex.oa.crm.bean.CrmCust;
import com.daldedex.oa.crm.bean.CrmEmp;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CrmCustDetailActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private CrmCust cc = null;

	/**
	 * Request code for the add-contact screen, matched in onActivityResult.
	 */
	private final byte ALTER_NEW = 1;

	private InfoApplication ia;

	private Context ctx;

	// 客户名称输出显示
	private TextView custName;

	// 客户区域输出显示
	private TextView custArea;

	// 邮编显示
	private TextView cMail;

	// 地址显示
	private TextView cAddress;

	// 联系人网格
	private GridView cEmpGV;

	// 联系人网格文字
	private TextView cEmpNone;
	
	// 备注显示
	private TextView cMemo;

	// Handler
	private Handler mHandler;

	// 返回按钮
	private RelativeLayout returnBtn;

	// 添加按钮
	private RelativeLayout addBtn;
	
	private CrmEmp4GVAdapter GAdapter;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid cell's tag holds the CrmEmp set by CrmEmp4GVAdapter.getView, so no lookup by
		// position is needed.
		CrmEmp ce = (CrmEmp) view.getTag();

		Intent intent = new Intent(this, CrmDetailEmpActivity.class);

		intent.putExtra("CrmEmp", ce);
		
		intent.putExtra("IfGetDataByNet", true);

		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crm_cdetail_close:
			finish();
			break;
		case R.id.crm_cdetail_add:
			openNewView();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crm_cust_detail);
		ia = (InfoApplication) getApplication();
		ctx = this;
		// The caller must supply this extra, since iniView and the check below read cc without a
		// null test.
		cc = (CrmCust) getIntent().getSerializableExtra("CrmCust");
		iniView();
		// The string "null" counts as a missing number, so no fetch starts and the detail fields
		// stay empty.
		if((cc.getCustNo()!=null)&&!(cc.getCustNo().equalsIgnoreCase("null"))){
			getDataForNet();
		}
	}

	/**
	 * 函数iniView 功能:页面初始化 参数:无 返回值:无
	 */
	private void iniView() {
		custName = (TextView) findViewById(R.id.crm_cdetail_name_txt);
		custArea = (TextView) findViewById(R.id.crm_cdetail_area_txt);
		cMail = (TextView) findViewById(R.id.crm_cdetail_mail_txt);
		cAddress = (TextView) findViewById(R.id.crm_cdetail_address_txt);
		cEmpNone = (TextView) findViewById(R.id.crm_cdetail_emp_none);
		cEmpGV = (GridView) findViewById(R.id.crm_cdetail_emp_gv);
		cEmpGV.setOnItemClickListener(this);
		cMemo = (TextView) findViewById(R.id.crm_cdetail_memo_txt);

		returnBtn = (RelativeLayout) findViewById(R.id.crm_cdetail_close);
		returnBtn.setOnClickListener(this);

		addBtn = (RelativeLayout) findViewById(R.id.crm_cdetail_add);
		addBtn.setOnClickListener(this);
		
		if (cc.getCustName() != null
				&& !cc.getCustName().equalsIgnoreCase("null")) {
			custName.setText(cc.getCustName());
		}

		// The handler is created on the main thread, so handleMessage runs there and may touch
		// views; the codes are -1 for a failed request, 0 for an empty result, and 1 for data
		// already copied into cc.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The wait dialog opened by getDataForNet is closed for every code, including
				// unknown ones.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case -1:
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					break;
				case 0:
					UIHelper.showCustomTost(CrmCustDetailActivity.this, 3,
							"查无此客户", 0);
					break;
				case 1:
					fillNativeData();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 函数getDataForNet 功能:网络获取基本信息 参数:无 返回值:无
	 */
	private void getDataForNet() {

		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("CustNo", cc.getCustNo());
				HttpTools ht = new HttpTools(ia, "GetCustDetailByNo", param);

				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet ds = res.getResultDs();
					if (ds != null) {
						// fillCustData runs on this worker thread and only fills cc; the views are
						// updated later, when the handler receives what=1.
						msg.what = 1;
						fillCustData(ds);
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

		UIHelper.showCustomWaitDialog(this, "数据加载中...", false, false);
	}

	/**
	 * 函数fillCustData 功能:填充基本信息 参数:DataSet 返回值:无
	 */
	private void fillCustData(DataSet ds) {
		// Each row is read in turn and overwrites the same fields of cc, so the last row wins; for
		// example, two rows with Memo A and then B leave B.
		ds.first();
		while (!ds.eof()) {
			cc.setAreaNm(ds.getFieldValue("AdminAreaName"));
			cc.setAddresse(ds.getFieldValue("ExteriorUnitAddress"));
			cc.setMailNo(ds.getFieldValue("MailNo"));
			cc.setMemo(ds.getFieldValue("Memo"));
			
			// A fresh list is made for each row, so contacts from earlier rows are not kept.
			ArrayList<CrmEmp> cEmpList = new ArrayList<CrmEmp>();
			
			// 联系人列表格式: 编号_姓名,编号_姓名
			if(!ds.getFieldValue("CustManList").toString().equalsIgnoreCase("null")){
				String[] empList = ds.getFieldValue("CustManList").split(",");
				for (int i = 0; i < empList.length; i++) {
					CrmEmp ce = new CrmEmp();
					// Each entry must have the form number_name, for example "12_Li" gives number
					// 12 and name Li; an entry without "_" is skipped.
					String[] e = empList[i].split("_");
					if (e.length < 2) {
						continue;
					}
					ce.setEmpNo(e[0]);
					ce.setEmpName(e[1]);
					ce.setEmpComNo(cc.getCustNo());
					ce.setEmpCompany(cc.getCustName());
					cEmpList.add(ce);
				}
			}
			
			cc.setLinkManList(cEmpList);
			
			ds.next();
		}

	}

	/**
	 * 函数fillNativeData 功能:填充本地数据 参数:无 返回值:无
	 */
	private void fillNativeData() {

		if (cc.getAreaNm() != null && !cc.getAreaNm().equalsIgnoreCase("null")) {
			custArea.setText(cc.getAreaNm());
		}

		if (cc.getMailNo() != null && !cc.getMailNo().equalsIgnoreCase("null")) {
			cMail.setText(cc.getMailNo());
		}

		if (cc.getAddresse() != null
				&& !cc.getAddresse().equalsIgnoreCase("null")) {
			cAddress.setText(cc.getAddresse());
		}
		
		// With no contacts, cEmpNone stays visible and the grid gets no adapter.
		if(!(cc.getLinkManList()==null)&&!(cc.getLinkManList().size()==0)){
			cEmpNone.setVisibility(View.GONE);
			CrmEmp4GVAdapter GAdapter = new CrmEmp4GVAdapter(this,cc.getLinkManList());
			cEmpGV.setAdapter(GAdapter);
			RelativeLayout.LayoutParams rel=(RelativeLayout.LayoutParams)cEmpGV.getLayoutParams();  
			int itemMargin = UIHelper.dip2px(this, 8);
			// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the grid width fits its content.
			rel.width=(-2);
			int itemHeight = UIHelper.dip2px(this, 45);
			// 每行3个, 按行数计算网格高度
			int itemSum = cc.getLinkManList().size()/3 + (cc.getLinkManList().size()%3 >0? 1:0);
			rel.height=itemSum * itemHeight;
			cEmpGV.setLayoutParams(rel);
			cEmpGV.setVisibility(View.VISIBLE);
		}

		if (cc.getMemo() != null && !cc.getMemo().equalsIgnoreCase("null")) {
			cMemo.setText(cc.getMemo());
		}

	}
	
	/**
	 * 函数openNewView 功能:打开新建/编辑视窗 参数:无 返回值:无
	 */
	public void openNewView() {
		// Without a usable customer number the add button does nothing.
		if(!(cc.getCustNo()==null)&&!(cc.getCustNo().equalsIgnoreCase("null"))){
			Intent intent = new Intent(this, CrmEmpAddActivity.class);
			intent.putExtra("CustNo", cc.getCustNo());
			startActivityForResult(intent, ALTER_NEW);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only a RESULT_OK return from the add screen triggers a refetch, which rebuilds cc's
	    // fields and the contact grid; a cancel leaves the screen as it is.
	    if (requestCode == ALTER_NEW && resultCode == RESULT_OK){
	    	getDataForNet();
	    }
	}
}
