/*
 * Lists contacts from the "GetUnRegManData" service with checkboxes, lets the user filter them by
 * name and pick several, and returns the picked employee numbers to the caller. onCreate binds the
 * views and starts a worker thread that fetches the DataSet and builds list; mHandler then shows
 * either the empty view or the checkable list, and creates a fresh selList. Selections are kept in
 * selList by employee number and mirrored into the adapter's chklist by row position, which the
 * text watcher rebuilds after each filter. The OK button returns the numbers as one
 * comma-separated "list" extra with RESULT_OK.
 */
package com.daldedex.oa.linkman.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.linkman.adapter.LinkManCUAdapter;
import com.daldedex.oa.linkman.entity.LinkMan;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加常用联系人
 *
 */
public class LinkmanUnselCUActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private Context ctx;
	
	private InfoApplication ia = null;
	
	private Handler mHandler = null;
	
	private LinkManCUAdapter lmAdapter = null;
	
	private DataSet dataSet = null;
	
	private List<LinkMan> list = null;
	
	/**
	 * Selected employee numbers; stays null until a non-empty list has loaded, and each number
	 * appears at most once because clicks toggle it.
	 */
	private List<String> selList = null;
	
	private RelativeLayout emptyRel = null;
	
	private ListView linkmanList = null;
	
	private RelativeLayout cancelBtn = null;
	
	private RelativeLayout okBtn = null;
	
	private RelativeLayout clearBtn = null;
	
	private EditText searEdt = null;

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the LinkMan and CheckBox that the adapter stored as tags on the row view, so the
		// click acts on the row shown even when the list is filtered.
		LinkMan man = (LinkMan) view.getTag(R.id.data_object);
		CheckBox cBox = (CheckBox) view.getTag(R.id.data_c_view);
		// The choice depends on whether the number is already selected. A selected row is being
		// unchecked, so its number is removed.
		if(selList.contains(man.getEmpNo())){
			selList.remove(man.getEmpNo());
		}else{
			selList.add(man.getEmpNo());
		}
		cBox.setChecked(selList.contains(man.getEmpNo()));
		// chklist is keyed by the row's position in the list currently shown, not by employee
		// number.
		lmAdapter.chklist.put(position, cBox.isChecked());
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch(vid){
		case R.id.linkman_unsel_cancel_btn:
			this.finish();
			break;
		case R.id.linkman_unsel_ok_btn:
			// doSave needs at least one selection, so an empty selList, or one not yet created,
			// only shows a toast.
			if(this.selList == null || this.selList.size() == 0){
				UIHelper.showCustomTost(LinkmanUnselCUActivity.this, 3, "请选择联系人", 0);
			}else{
				doSave();
			}
			break;
		case R.id.linkman_unsel_edit_clear:
			this.searEdt.setText("");
			break;
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.ia = (InfoApplication) this.getApplication();
		this.setContentView(R.layout.linkman_cu_unsel_list);
		this.ctx = this;
		
		this.iniView();
		// iniView has already created mHandler, which the worker thread started here posts to.
		this.doGetLinkMan();
	}
	
	private void iniView(){
		this.emptyRel = (RelativeLayout) findViewById(R.id.linkman_unsel_empty);
		
		this.lmAdapter = new LinkManCUAdapter(this,null);
		this.linkmanList = (ListView) findViewById(R.id.linkman_unsel_lv);
		this.linkmanList.setOnItemClickListener(this);
		this.linkmanList.setAdapter(lmAdapter);
		
		this.cancelBtn = (RelativeLayout) findViewById(R.id.linkman_unsel_cancel_btn);
		this.cancelBtn.setOnClickListener(this);
		
		this.okBtn = (RelativeLayout) findViewById(R.id.linkman_unsel_ok_btn);
		this.okBtn.setOnClickListener(this);
		
		this.clearBtn = (RelativeLayout) findViewById(R.id.linkman_unsel_edit_clear);
		this.clearBtn.setOnClickListener(this);
		
		this.searEdt = (EditText) findViewById(R.id.linkman_unsel_search_edt);
		this.searEdt.addTextChangedListener(new MyTextWatcher());
		
		this.mHandler = new Handler(){
			public void handleMessage(Message msg){
				UIHelper.cancelCustomWaitDialog();
				
				int mRes = msg.what;
				switch(mRes){
				case 1:
					// fillData filled list on the worker thread before this message was sent.
					if(list.size() == 0){
						emptyRel.setVisibility(View.VISIBLE);
					}else{
						selList = new ArrayList<String>();
						lmAdapter.setChkVisibel(true);
						// Each successful load starts a new, empty selection.
						lmAdapter.setNewDatas(list,-1);
					}
					break;
				case -1:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				}
				
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}
	
	private void doGetLinkMan(){
		Thread t = new Thread(){
			public void run(){
				Message msg = new Message();
				
				Map<String,String> param = new HashMap<String,String>();
				param.put("UserMark", ia.getUserMarkNo());
				
				HttpTools ht = new HttpTools(ia,"GetUnRegManData",param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess()){
					dataSet = res.getResultDs();
					fillData();
					msg.what = 1;
				}else{
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(LinkmanUnselCUActivity.this, "数据加载中", true, false);
	}
	
	private void fillData(){
		// Reuses the list when it exists by clearing it, so a reload replaces the rows rather than
		// adding to them.
		if(list == null){
			this.list = new ArrayList<LinkMan>();
		}else{
			list.clear();
		}
		LinkMan linkMan;
		this.dataSet.first();
		while(this.dataSet.eof() == false){
			linkMan = new LinkMan();
			linkMan.setEmpNo(this.dataSet.getFieldValue("EmpNo"));
			linkMan.setEmpNm(this.dataSet.getFieldValue("EmpNm"));
			this.dataSet.next();
			list.add(linkMan);
		}
	}
	
	private void doSave(){
		String s = "";
		for(int i=0;i<this.selList.size();i++){
			s += "," + this.selList.get(i);
		}
		// Drops the leading comma: selections A1 and B2 build ",A1,B2" and become "A1,B2"; onClick
		// ensures at least one entry, so the string is never empty here.
		s = s.substring(1);
		Intent intent = new Intent();
		intent.putExtra("list", s);
		setResult(RESULT_OK,intent);
		finish();
	}
	
	class MyTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear button is shown only while the search box has text.
			if(s.toString().equals("")){
				clearBtn.setVisibility(View.GONE);
			}else{
				clearBtn.setVisibility(View.VISIBLE);
			}
			// nothing to filter until the list has been loaded
			if(list == null){
				return;
			}
			List<LinkMan> tempList = new ArrayList<LinkMan>();
			if(s.equals("")){
				tempList = LinkmanUnselCUActivity.this.list; 
			}else{
				for(int i=0;i<list.size();i++){
					// Filtering is a case-sensitive substring match on the name and keeps the
					// order of list.
					if(list.get(i).getEmpNm().indexOf(s.toString()) != -1){
						tempList.add(list.get(i));
					}
				}
			}
			lmAdapter.setNewDatas(tempList,-1);
			// Positions change after filtering, so the check flags are rebuilt from selList for
			// each row of the new list.
			for(int i=0;i<tempList.size();i++){
				lmAdapter.chklist.put(i, selList != null && selList.contains(tempList.get(i).getEmpNo()));
			}
		}
		
	}
}
