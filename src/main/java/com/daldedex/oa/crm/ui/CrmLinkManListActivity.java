/*
 * Shows a searchable list of customer contacts fetched from the server and opens a contact's
 * detail screen when a row is tapped. onCreate builds the data holders, then the views, then
 * starts a background request that fills the shared `list` and posts a status code to `mHandler`.
 * On the UI thread the handler closes the wait dialog and shows an error, shows an empty notice,
 * or hands `list` to the adapter. The text watcher filters that same `list` into a new list on
 * each keystroke, so the full set is never changed by searching.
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
import com.daldedex.oa.crm.adapter.CrmEmpAdapter;
import com.daldedex.oa.crm.bean.CrmEmp;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 客户界面联系人列表
 */
public class CrmLinkManListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Every contact from the last load; filtering builds separate lists, so this stays the full
	 * set to fall back to when the search box is cleared.
	 */
	private List<CrmEmp> list = null;
	private CrmEmpAdapter ceAdapter;
	private ListView  empList;
	private Context  ctx;
	private Handler mHandler;
	private InfoApplication ia;
	private EditText filterEdt;
	private RelativeLayout addBtn,closeBtn;
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The contact comes from the row view's tag, not from `list` by position; while a filter
		// is shown, position counts rows of the filtered list, which need not line up with `list`.
		CrmEmp ce=(CrmEmp) view.getTag();
		Intent intent=new Intent(this,CrmDetailEmpActivity.class);
		intent.putExtra("CrmEmp", ce);
		startActivity(intent);
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.crm_close_rel:
			finish();
			break;
		case R.id.crm_add_emp_rel:
			opAddEmpView();
			break;
		}
	}
	private void opAddEmpView(){
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crm_emp_list);
		ctx=this;
		// Order matters: iniView gives the ListView `ceAdapter`, which is created here, and the
		// network result later needs both `ceAdapter` and `mHandler`.
		iniNativeData();
		iniView();
		getEmpListFromNet();
		
	}
	private void iniNativeData(){
		ia=(InfoApplication)getApplication();
		list = new ArrayList<CrmEmp>();
		ceAdapter=new CrmEmpAdapter(this, null);
		// Created during onCreate on the main thread, so handleMessage runs there and may touch
		// views; `what` is -1 for a failed request with an ExceptionType in `obj`, 0 for no
		// records, 1 when `list` has been filled.
		mHandler=new Handler(){
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch(msg.what){
				case (-1):
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
					break;
				case 0:
					UIHelper.showCustomTost(CrmLinkManListActivity.this, 3, "暂无联系人", 0);
					break;
				case 1:
					ceAdapter.setNewDatas(list);
					break;
				}
			}
		};
	}
	private void iniView(){
		empList=(ListView)findViewById(R.id.crm_emp_list_view);
		empList.setOnItemClickListener(this);
		empList.setAdapter(ceAdapter);
		
		filterEdt=(EditText)findViewById(R.id.emp_filter_search_edt);
		filterEdt.addTextChangedListener(new MyTextWatcher());
		
		addBtn=(RelativeLayout)findViewById(R.id.crm_add_emp_rel);
		addBtn.setOnClickListener(this);
		
		closeBtn=(RelativeLayout)findViewById(R.id.crm_close_rel);
		closeBtn.setOnClickListener(this);
	}
	class MyTextWatcher implements TextWatcher{

		 public void afterTextChanged(Editable s) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Name matching is a case-sensitive substring test on the raw text, while the code
			// test trims the text and upper-cases both sides; e.g. code "ZS" and typed "zs " gives
			// "ZS".indexOf("ZS") = 0, a match.
			List<CrmEmp> tempList=new ArrayList<CrmEmp>();
			if(!s.toString().equals("")){//搜索
				for(int i=0;i<list.size();i++){
					boolean hasName=false;
					boolean hasCode=false;
					// A null name or code leaves its flag false, so a contact with both null never
					// matches a non-empty search.
					if(list.get(i).getEmpName()!=null)
						if(list.get(i).getEmpName().indexOf(s.toString())!=-1)
							hasName=true;
						else
							hasName=false;
					if(list.get(i).getEmpCode()!=null)
						if(list.get(i).getEmpCode().toUpperCase().indexOf(s.toString().trim().toUpperCase())!=-1)
							hasCode=true;
						else
							hasCode=false;
					if(hasName||hasCode){
						tempList.add(list.get(i));
					}
				}
				ceAdapter.setNewDatas(tempList);
			}else{

				ceAdapter.setNewDatas(list);
			}
		}
    	
    }
	private void getEmpListFromNet(){
		// The request runs off the UI thread; the wait dialog is shown right after start and every
		// outcome sends exactly one message, whose handling closes it.
		Thread t=new Thread(){
			public void run() {
				Message msg=new Message();
				Map<String, String> param=new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				// MaxCount is sent as an empty string.
				param.put("MaxCount", "");
				
				HttpTools ht=new HttpTools(ia, "GetCustMan", param);
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess()){
					DataSet ds=res.getResultDs();
					if(ds.getRecordCount()!=0){
						msg.what=1;
						// The list is filled on the worker thread before the message is sent, so
						// it is complete when what=1 reaches the handler.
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
		UIHelper.showCustomWaitDialog(this,"正在载入联系人...",false,false);
	}
	private void fillListDatas(DataSet ds) {
		// Clears first so a reload replaces the old contacts rather than appending, then walks
		// from the first record to eof, mapping server fields onto a CrmEmp.
		list.clear();
		ds.first();
		while(!ds.eof()){
			CrmEmp ce=new CrmEmp();
			ce.setEmpNo(ds.getFieldValue("CustManNo"));
			ce.setEmpName(ds.getFieldValue("Name"));
			// 助记码: the initials of the name's pinyin, which the code search matches
			ce.setEmpCode(HanziUtil.getFirstPinYin(ce.getEmpName()));
			ce.setEmpPhone(ds.getFieldValue("OfficeTELNo"));
			ce.setEmpCellPhone(ds.getFieldValue("MobileNo"));
			ce.setEmpCompany(ds.getFieldValue("CustNm"));
			list.add(ce);
			ds.next();
		}
	}
}
