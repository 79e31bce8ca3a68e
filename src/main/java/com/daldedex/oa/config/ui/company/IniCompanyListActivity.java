/*
 * Lists the locally stored companies and opens IniCompanyAddActivity to add one (request 99) or to
 * edit a tapped row (request 97). onStart rebuilds the views from IniConfig each time the screen
 * starts. When launched with IsFrist true, it opens the add screen at once and, after a successful
 * add, moves on to EmployeeListActivity and closes. Otherwise a successful add refetches the list
 * from the server, which is stored and then shown through mHandler.
 */
package com.daldedex.oa.config.ui.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.config.adapter.CompanyAdapter;
import com.daldedex.oa.config.entity.Company;
import com.daldedex.oa.config.entity.IniConfig;
import com.daldedex.oa.config.ui.employee.EmployeeListActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class IniCompanyListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private RelativeLayout addCompanyBtn = null;
	private RelativeLayout returnBtn = null;
	private ListView companyLv = null;
	private CompanyAdapter cAdapter = null;
	private Map<String,Company> companys = null;
	private IniConfig ini = null;
	private InfoApplication ia;
	private Handler mHandler;
	/**
	 * Set from the IsFrist extra; it decides what follows a successful add in onActivityResult.
	 */
	private boolean first;
	
	/**
	 * 事件处理函数
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch(vid){
		case R.id.ic_list_next_btn:
			finish();
			break;
		case R.id.ic_list_add_btn:
			startAddView();
			break;
		default:
				break;
		}
	}
	
	/**
	 * 事件处理函数
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,IniCompanyAddActivity.class);
		intent.putExtra("IsModify", true);
		// The tapped row view's tag is cast to Company and sent as ComBean with IsModify true, so
		// the add screen opens in edit mode.
		intent.putExtra("ComBean", (Company)view.getTag());
		startActivityForResult(intent,97);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		first = intent.getBooleanExtra("IsFrist", false);
		if(first){
			startAddView();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Setting the layout here rather than in onCreate rebuilds the views and adapter from the
		// stored map each time the screen starts again.
		setContentView(R.layout.ini_company_list);
		iniView();
	}
	
	private void iniView(){
		ini = IniConfig.getInstance(this);
		ia = (InfoApplication)getApplication();
		companys = ini.getCompanyList();
		addCompanyBtn = (RelativeLayout) findViewById(R.id.ic_list_add_btn);
		addCompanyBtn.setOnClickListener(this);
		
		returnBtn = (RelativeLayout) findViewById(R.id.ic_list_next_btn);
		returnBtn.setOnClickListener(this);
		
		companyLv = (ListView) findViewById(R.id.ic_list_lv);
		cAdapter = new CompanyAdapter(this, companys);
		companyLv.setAdapter(cAdapter);
		companyLv.setOnItemClickListener(this);
		
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				// Every reply closes the wait dialog; 0 (no rows) changes nothing and -1 shows a
				// connection error.
				UIHelper.cancelCustomWaitDialog();
				int mReult = msg.what;
				switch(mReult){
				case 1:
					cAdapter.setNewDatas(companys);
					break;
				case 0:
					
					break;
				case -1:
					UIHelper.showConnetionErrorTost(IniCompanyListActivity.this, (ExceptionType)msg.obj);
					break;
				}//switch
			}//public void
		};
		
	}
	
	private void startAddView(){
		Intent intent = new Intent(this,IniCompanyAddActivity.class);
		startActivityForResult(intent,99);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result of request 99 is acted on; a result for request 97 is ignored
		// here.
		if(requestCode==99 &&
				resultCode == RESULT_OK){
			companys = ini.getCompanyList();
			if(first){
				// In first-run mode the employee list opens with isImpl true and this screen
				// finishes, with no server refetch.
				startEmpListView();
				finish();
			}else{
				doGetCompanyList();
			}
		}
	}
	
	
	private void doGetCompanyList(){
		Thread t = new Thread(){
			public void run(){
				final Message msg = new Message();
				Map<String,String> param = new HashMap<String,String>();
				param.put("UserMark", ini.getAdminCode());
				HttpTools ht = new HttpTools(ia, "GetComList", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess()){
					DataSet dataSet = res.getResultDs();
					if(dataSet.getRecordCount()!=0){
						dataSet.first();
						String value = null;
						// The field gets a fresh map on the worker thread, and the handler later
						// hands this field to the adapter.
						companys = new HashMap<String,Company>();
						Company c = null;
						// lastID is reset to 1 for each row, so after the loop it holds the last
						// row's ComCode as a number, or 1 if that code is not numeric; a final
						// "012" gives 12 and a stored position of 13.
						int lastID = 1;
						while(!dataSet.eof()){
							c = new Company();
							value = dataSet.getFieldValue("ComNo");
							c.setCompanyCode(value);
							value = dataSet.getFieldValue("ComNm");
							c.setCompanyName(value);
							value = dataSet.getFieldValue("ComCode");
							c.setCompanyNm(value);
							companys.put(c.getCompanyCode(), c);
							
							lastID = 1;
							try{
								lastID = Integer.parseInt(c.getCompanyNm());
							}catch(NumberFormatException e){}
							dataSet.next();
						}//while
						ini.setCompanyList(companys);
						ini.setZjmPosition(lastID+1);
						msg.what = 1;
					}else{
						msg.what = 0;
					}
				}else{
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "请稍等，正在获取数据...", false, false);
	}
	
	private void startEmpListView(){
		Intent intent = new Intent(this,EmployeeListActivity.class);
		intent.putExtra("isImpl", true);
		startActivity(intent);
	}
}
