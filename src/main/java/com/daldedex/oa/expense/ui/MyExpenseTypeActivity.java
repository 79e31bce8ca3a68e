/*
 * Lists the current user's expense types with each type's bill count and total, loaded from the
 * TCA004_MyExpense call. iniView wires the clicks and creates the handler, then iniData starts a
 * worker thread. fillData turns the DataSet into MyExpenseType items sorted by typeNo, and
 * MyExpenseHandler closes the wait dialog and then fills the adapter or shows an error on the main
 * thread. Tapping a type opens either the bill pool screen or MyExpenseBillActivity, and any
 * result for request code 1 reloads the list.
 */
package com.daldedex.oa.expense.ui;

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
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.expense.adapter.MyExpenseTypeAdapter;
import com.daldedex.oa.expense.entity.MyExpenseType;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyExpenseTypeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * OPENADD and REFRESH_OPEN both equal 1, so onActivityResult sees every result for request 1
	 * under both checks.
	 */
	private final int OPENADD=1;
	private final int REFRESH_OPEN=1;
	private ListView mlistview;
	private List<MyExpenseType> mList;
	private MyExpenseHandler mHandler;
	private  MyExpenseTypeAdapter  mAdapter;
	private RelativeLayout  mrelReturn;
	private RelativeLayout  mrelAdd;
	private static final int REFRESH_LIST = 1 ;
	private static final int MESSAGE_ERROR = -1 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_type_activity);
		iniView();
	}
	
	
	private void iniView(){		
		mlistview=(ListView)this.findViewById(R.id.expense_list);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				MyExpenseType m=(MyExpenseType) view.getTag(R.id.data_object);
				// Only the type whose name matches this literal, ignoring case, opens
				// MyBillPoolActivity with a result request that triggers a reload; every other
				// type opens MyExpenseBillActivity.
				if (m.typeName.equalsIgnoreCase("票据池")){
					intent=new Intent(MyExpenseTypeActivity.this,MyBillPoolActivity.class);
					intent.putExtra("TypeNo", m.typeNo);
             	    intent.putExtra("TypeName", m.typeName);
				    startActivityForResult(intent,REFRESH_OPEN);
				}else {
					intent=new Intent(MyExpenseTypeActivity.this,MyExpenseBillActivity.class);
					intent.putExtra("TypeNo", m.typeNo);
             	    intent.putExtra("TypeName", m.typeName);
				    // Started without a result request, so coming back from the bill list does not
				    // reload the types here.
				    startActivity(intent);
				}
			}
		});
		mrelAdd=(RelativeLayout)findViewById(R.id.expense_add_rel);
		mrelAdd.setOnClickListener(this);
		mrelReturn=(RelativeLayout)findViewById(R.id.expense_return_rel);
		mrelReturn.setOnClickListener(this);
		// The handler is created before iniData so the worker thread has a target when it posts.
		mHandler = new MyExpenseHandler(this);
		iniData();
	}
	
	  private void iniData(){
		  // The fetch runs off the main thread; its outcome returns as REFRESH_LIST, or as
		  // MESSAGE_ERROR with the ExceptionType in msg.obj.
		  Thread t = new Thread() {
			    public void run() {
			    	Message msg = new Message();
			    	Map<String, String> param = new HashMap<String, String>();
			    	param.put("UserMark", ((InfoApplication)MyExpenseTypeActivity.this.getApplication()).getUserMarkNo());	    	  
			     	HttpTools ht = new HttpTools(((InfoApplication)MyExpenseTypeActivity.this.getApplication()),"TCA004_MyExpense", param);
			    	HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
			    	if (result.isIsSuccess()) {
			    		DataSet dataSet = result.getResultDs();
	                    mList = fillData(dataSet); 
	                    msg.what = REFRESH_LIST ;
                    }else {
                        msg.what = MESSAGE_ERROR ;
                        msg.obj = result.getErrMsg().getExcType();
                    }
			    	mHandler.sendMessage(msg);
			    };
			};
			t.start();			
			// The handler closes this dialog on either outcome.
			UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	  }
	  
	  
	/**
	 * Builds one MyExpenseType per row, from the first row to eof; a null DataSet gives an empty
	 * list.
	 */
	protected List<MyExpenseType> fillData(DataSet dataSet) {
		List<MyExpenseType> result = new ArrayList<MyExpenseType>();
		if (dataSet!=null){
			dataSet.first();
			while(!dataSet.eof()) {
				MyExpenseType m = new MyExpenseType();
				m.typeNo = dataSet.getFieldValue("TypeNo");
				m.typeName = dataSet.getFieldValue("TypeName");
				m.count=dataSet.getFieldValue("BlNum");
				// When StringUtils.isNotNullEmpty accepts the count, ExpenseSum is formatted to
				// two decimals, so "7.5" becomes "7.50"; otherwise count and sum are set to "0"
				// and "0.00" and ExpenseSum is not read.
				if (StringUtils.isNotNullEmpty(m.count)) {
					m.expenseSum=String.format("%.2f", Double.parseDouble(dataSet.getFieldValue("ExpenseSum")));
				}else {
					m.count="0";
					m.expenseSum="0.00";
				}
				result.add(m);
				dataSet.next();
			}
			Collections.sort(result, new Comparator<MyExpenseType>() {
		    	public int compare(MyExpenseType s1, MyExpenseType s2) {
		    		// Sorts ascending by typeNo as text, ignoring case, so "10" comes before "2".
		    		return s1.typeNo.compareToIgnoreCase(s2.typeNo);
		    	} 
		    });           
		}
		return result;
	}
	
	
	@Override
	public void onClick(View v) { 
		switch (v.getId()){
			case R.id.expense_return_rel:	
				finish();
				break;
			case R.id.expense_add_rel:				
				Intent intent=new Intent(this,ChooseSubjectActivity.class);
				startActivityForResult(intent, OPENADD);
				break;		
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After an add screen returns RESULT_OK (-1), opens the bill list for type "1" with a
		// fixed title under REFRESH_OPEN, so its return reloads this list.
		if (requestCode ==OPENADD && resultCode == -1){
			Intent intent = new Intent(MyExpenseTypeActivity.this,MyExpenseBillActivity.class);
			intent.putExtra("TypeNo", "1");
        	intent.putExtra("TypeName", "未提交");
			startActivityForResult(intent,REFRESH_OPEN);
		}
		 // Reloads on any result for request code 1, whatever the result code; because OPENADD is
		 // also 1, this runs right after the bill list above is launched as well.
		 if (requestCode == REFRESH_OPEN ){
			 iniData();
		 }
	}
	
	
	/**
	 * Static, with a WeakReference to the activity; it is created on the main thread in iniView,
	 * so handleMessage runs there.
	 */
	static class MyExpenseHandler extends Handler {  
        WeakReference<MyExpenseTypeActivity> mActivity;   
        public MyExpenseHandler(MyExpenseTypeActivity aActivity) {  
            mActivity = new WeakReference<MyExpenseTypeActivity>(aActivity);  
        }                 
        @Override  
        public void handleMessage(Message msg) {  
        	MyExpenseTypeActivity mctx = mActivity.get();
        	UIHelper.cancelCustomWaitDialog();
            switch (msg.what) {  
                case REFRESH_LIST:
                	// The adapter is created on the first successful load only; later loads just
                	// pass it the new list.
                	if (mctx.mAdapter == null) {
                		mctx.mAdapter = new MyExpenseTypeAdapter(mctx.mList, mctx);
                		mctx.mlistview.setAdapter(mctx.mAdapter);
                		mctx.mAdapter.setDataSet(mctx.mList);						
					}else {
						mctx.mAdapter.setDataSet(mctx.mList);
					}
                		break;	
                case MESSAGE_ERROR:
                    UIHelper.showConnetionErrorTost(mctx,(ExceptionType) msg.obj) ;
                    break ;
                } 
        }  
    } 
	

}
