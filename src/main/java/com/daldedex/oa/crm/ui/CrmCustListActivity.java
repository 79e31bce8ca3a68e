/*
 * Shows the user's customers in a list, narrows it as the user types, and opens a detail screen
 * for a tapped row. onCreate builds the handler and the empty adapter, wires the views, then
 * starts a worker thread that calls the "GetCustList" service. That thread fills the shared list
 * and posts a result code to the handler, which closes the wait dialog and either hands list to
 * the adapter or shows a toast. The text watcher filters the same list into a fresh list on each
 * change, so it has rows to match only after the load has filled it.
 */
package com.daldedex.oa.crm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HanziUtil;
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

public class CrmCustListActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private ListView custList;
	/**
	 * Full, unfiltered customer set: written by fillListDatas on the loader thread, then read by
	 * the handler and by the filter.
	 */
	private List<CrmCust> list = null;
	private EditText filterEdt;
	private RelativeLayout closeBtn;
	
	private CrmCustAdapter ccAdapter;
	private Handler mHandler;
	private InfoApplication ia;
	private Context ctx;
	
	@Override
	public void onItemClick(AdapterView<?> arg0, 
			View view, int position, long arg3) {
		// The customer is read from the row's tag rather than from list by position, so the right
		// record is opened even while the adapter shows a filtered subset.
		CrmCust cc=(CrmCust) view.getTag();
		Intent intent = new Intent(this,CrmCustDetailActivity.class);
		intent.putExtra("CrmCust", cc);
		this.startActivity(intent);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crm_cust_close: // 关闭
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.crm_cust_list);
	    ctx=this;	    
	    
	    // iniNativeData must run first: iniView attaches ccAdapter to the list view, and the
	    // loader thread posts to mHandler.
	    iniNativeData();
	    iniView();

	    getEmpListFromNet();
 	}
	
	private void iniNativeData(){
		ia = (InfoApplication) getApplication();
		list=new ArrayList<CrmCust>();
		// The adapter starts with no data; rows arrive only through setNewDatas.
		ccAdapter=new CrmCustAdapter(this, null);
		mHandler=new Handler(){
			public void handleMessage(Message msg){
				// Runs on the main thread; the dialog is closed for every outcome. Codes: -1
				// carries an ExceptionType in obj, 0 means an empty result, 1 means list was
				// filled.
				UIHelper.cancelCustomWaitDialog();
				switch(msg.what){
				case -1://网络错误
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				case 0://无客户
					UIHelper.showCustomTost(CrmCustListActivity.this, 
							3, "暂无客户", 0);
					break;
				case 1:
					ccAdapter.setNewDatas(list);
					break;
				}
			}
		};
	}

	private void iniView(){
		custList=(ListView) findViewById(R.id.crm_cust_list_view);
		custList.setOnItemClickListener(this);
		
		custList.setAdapter(ccAdapter);
		
		filterEdt=(EditText) findViewById(R.id.cust_filter_search_edt);
		filterEdt.addTextChangedListener(new MyTextWatcher());
		closeBtn=(RelativeLayout) findViewById(R.id.crm_cust_close);
		closeBtn.setOnClickListener(this);
	}

	private void getEmpListFromNet(){
		Thread t=new Thread(){
			public void run(){
				Message msg=new Message();
				Map<String,String> param=new HashMap<String,String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("MaxCount", "");
				HttpTools ht=new
						HttpTools(ia, "GetCustList",param);
	    		// Blocking network call, which is why it runs on this worker thread and not on the
	    		// main thread.
	    		HttpTools.Result res=ht.getResult(HttpTools.GetResultType.DataSet);
	    		if(res.isIsSuccess()){
	    			DataSet ds=res.getResultDs();
	    			if(ds.getRecordCount()!=0){
	    				msg.what=1;
	    				// list is filled before the message is sent, so the handler always sees
	    				// the complete list when it gets code 1.
	    				fillListDatas(ds);
	    			}else{
	    				msg.what=0;
	    			}
	    		}else{
	    			msg.what=-1;
	    			msg.obj=res.getErrMsg().getExcType();
	    		}  		
	    		mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The dialog is shown after the thread starts; the handler cancels it whatever the result.
		UIHelper.showCustomWaitDialog(this, "正在载入客户...", false, false);
	}

	private void fillListDatas(DataSet ds){
		// Clearing first keeps a repeated load from adding the same customers twice.
		list.clear();
		ds.first();
		while(!ds.eof()){
			CrmCust cc=new CrmCust();
			cc.setCustNo(ds.getFieldValue("CAUnitNo"));
			cc.setCustName(ds.getFieldValue("CAUnitNm"));
			// 助记码: the initials of the name's pinyin, which the code search matches
			cc.setCustCode(HanziUtil.getFirstPinYin(cc.getCustName()));
			list.add(cc);
			ds.next();
		}
	} 
	
	class MyTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {//文本变化后
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {//文本变化前
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {//文本变化时
			List<CrmCust> tempList=new ArrayList<CrmCust>();
			// Empty text restores the full list; any other text builds a new subset, leaving list
			// itself untouched.
			if(!s.toString().equals("")){
				for(int i=0;i<list.size();i++){
					boolean hasName=false;
					boolean hasCode=false;
					// The name match is case-sensitive and uses the text untrimmed, while the code
					// match trims and upper-cases the text, e.g. typing "ab " matches a customer
					// whose code is "ABC".
					if(list.get(i).getCustName()!=null)
						if(list.get(i).getCustName().indexOf(s.toString())!=-1)
							hasName=true;
						else hasName=false;
					if(list.get(i).getCustCode()!=null)
						if(list.get(i).getCustCode().toUpperCase().indexOf(s.toString().trim().toUpperCase()) != -1)
							hasCode=true;
						else hasCode=false;
					if(hasName||hasCode){
						tempList.add(list.get(i));
					}
				}
				ccAdapter.setNewDatas(tempList);
			}else{
				ccAdapter.setNewDatas(list);
			}
		}

	}
}
