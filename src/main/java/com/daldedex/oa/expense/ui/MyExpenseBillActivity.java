/*
 * Shows the current user's expense bills for one type, given by the TypeNo and TypeName extras,
 * with their total in a footer. iniView binds the views and creates the handler, then iniData
 * fetches rows from the TCA004_GetBlList call on a worker thread. fillData turns those rows into
 * sorted MyExpenseBill items and sums SigmaMoney. The worker then posts REFRESH_LIST or
 * MESSAGE_ERROR to MyExpenseHandler, which closes the wait dialog and updates the list and footer
 * on the main thread. An OK result from the add or detail screen starts a fresh load.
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
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.expense.adapter.ExpenseBillListAdapter;
import com.daldedex.oa.expense.entity.MyExpenseBill;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyExpenseBillActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request codes for the add and detail screens; onActivityResult reloads the list after either
	 * one.
	 */
	private final int OPEN_ADD=1;
	private final int OPEN_DETAIL=2;	
	private ListView mlistview;
	private List<MyExpenseBill> mList;
	private MyExpenseHandler mHandler;
	private ExpenseBillListAdapter mAdapter;
	private TextView mtvTitle,mtvSigma;
	private RelativeLayout mrelReturn,mrelAdd, mListFoot;
	private String TypeNo,TypeName;
	/**
	 * Running total of the rounded amounts, reset at the start of each fillData pass and read by
	 * the handler for the footer.
	 */
	private Float SigmaMoney =0.0f;
	/**
	 * Message codes posted from the worker thread to MyExpenseHandler; MESSAGE_ERROR carries the
	 * ExceptionType in msg.obj.
	 */
	private static final int REFRESH_LIST = 1 ;  
	private static final int MESSAGE_ERROR = -1 ;  
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_bill_list);
		iniView();
	}
	
	  private void iniView(){
		  Intent intent = this.getIntent();
          // TypeNo goes into the server query and is parsed as an int when a detail is opened;
          // TypeName builds the title.
          TypeNo = intent.getStringExtra("TypeNo");
          TypeName = intent.getStringExtra("TypeName");
		  
		  mListFoot = ((RelativeLayout) findViewById(R.id.expense_bill_foot));		  
		  mtvSigma=(TextView) mListFoot.findViewById(R.id.expense_bill_sigma_ammount);		  
		  mlistview=(ListView)this.findViewById(R.id.expense_list);		  
		  mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked bill is read from the row view's data_object tag, not looked up
					// by position.
					MyExpenseBill b = (MyExpenseBill) view.getTag(R.id.data_object);
					Intent intent=new Intent(MyExpenseBillActivity.this,ExpenseBillDetailActivity.class);
					intent.putExtra("BlNo", b.expenseNo);
					intent.putExtra("TypeNo", Integer.parseInt(TypeNo));
					intent.putExtra("SubjectNo", b.subjectNo);
					// IsTravel is true only when the subject name equals this literal, ignoring
					// case.
					intent.putExtra("IsTravel", b.subjectName.equalsIgnoreCase("差旅费"));
		            startActivityForResult(intent,OPEN_DETAIL);
			  }});		  
		  mtvTitle=(TextView)findViewById(R.id.expense_title_text);
		  // The Java literal "\\" puts a single backslash between the fixed prefix and the type
		  // name.
		  mtvTitle.setText("我的报销\\"+TypeName);
		  mrelReturn=(RelativeLayout)findViewById(R.id.expense_return_rel);
		  mrelReturn.setOnClickListener(this);;
		  mrelAdd=(RelativeLayout)findViewById(R.id.expense_add_rel);
		  mrelAdd.setOnClickListener(this);
		  // The handler must exist before iniData starts the worker thread, because the thread
		  // posts to mHandler when the request finishes.
		  mHandler = new MyExpenseHandler(this);
		  iniData();
	  }
	  
	  private void iniData(){
		  // The network call runs off the main thread, and its outcome comes back as a Message
		  // instead of touching views here.
		  Thread t = new Thread() {
			    public void run() {
			    	Message msg = new Message();
			    	Map<String, String> param = new HashMap<String, String>();
			    	param.put("UserMark", ((InfoApplication)MyExpenseBillActivity.this.getApplication()).getUserMarkNo());
			    	param.put("TypeNo", TypeNo);  
			     	HttpTools ht = new HttpTools(((InfoApplication)MyExpenseBillActivity.this.getApplication()),"TCA004_GetBlList", param);
			    	HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
			    	if (result.isIsSuccess()) {
			    		DataSet dataSet = result.getResultDs();
			    		// mList is assigned on the worker thread and read by the handler once the
			    		// message arrives.
			    		mList = fillData(dataSet);
			    		msg.what = REFRESH_LIST;
                    }else {
                        msg.what = MESSAGE_ERROR ;
                        msg.obj = result.getErrMsg().getExcType();
                    }
			    	mHandler.sendMessage(msg);
			    };
			};
			t.start();			
			// The wait dialog opens right after the thread starts, and the handler closes it on
			// either outcome.
			UIHelper.showCustomWaitDialog(MyExpenseBillActivity.this, "数据加载中", true, false);
	  }
	  
	  
	/**
	 * Walks the DataSet from its first row until eof and builds one bill per row; a null DataSet
	 * yields an empty list and a zero total.
	 */
	protected List<MyExpenseBill> fillData(DataSet dataSet) {
		List<MyExpenseBill> result = new ArrayList<MyExpenseBill>();
		SigmaMoney =0.0f;
		if (dataSet!=null){
			dataSet.first();
			while(!dataSet.eof()) {
				MyExpenseBill m = new MyExpenseBill();
				m.expenseNo = dataSet.getFieldValue("ChargeExpenseNo");
				m.subjectName=dataSet.getFieldValue("ChargeSubjectName");
				m.subjectNo=dataSet.getFieldValue("ChargeSubjectNo");
				// Locale.US keeps a period as the decimal separator so that Float.parseFloat can
				// read the string back; "12.345" becomes "12.35".
				m.ammount =String.format(Locale.US, "%.2f", Double.parseDouble(dataSet.getFieldValue("ExpenseSum")));
				m.expenseDate = dataSet.getFieldValue("RenderAccountDt");
				m.expenseType=TypeNo;
				// The total is summed from the rounded strings, so rows of 10.50 and 2.25 give
				// 12.75.
				SigmaMoney+=Float.parseFloat(m.ammount);
				result.add(m);
				dataSet.next(); 
			}
			Collections.sort(result, new Comparator<MyExpenseBill>() {
		    	public int compare(MyExpenseBill s1, MyExpenseBill s2) {
		    		// The negated comparison sorts by the expenseDate text in descending order, so
		    		// with keys "B" and "A", "B" comes first; the order is textual, not by parsed
		    		// date.
		    		return -s1.expenseDate.compareToIgnoreCase(s2.expenseDate);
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
				startActivityForResult(intent, OPEN_ADD);
				break;		
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so a cancelled child screen leaves the list as it is.
		if((requestCode == OPEN_ADD || requestCode==OPEN_DETAIL) && resultCode == -1)
			iniData();
		super.onActivityResult(requestCode, resultCode, data);
	}
	  

	/**
	 * Static and holding only a WeakReference, so a queued message does not keep the activity
	 * strongly reachable; it is built on the main thread in iniView, so handleMessage runs there.
	 */
	static class MyExpenseHandler extends Handler {  
        WeakReference<MyExpenseBillActivity> mActivity;   
        public MyExpenseHandler(MyExpenseBillActivity aActivity) {  
            mActivity = new WeakReference<MyExpenseBillActivity>(aActivity);  
        }                 
        @Override  
        public void handleMessage(Message msg) {  
        	MyExpenseBillActivity mctx = mActivity.get();
        	UIHelper.cancelCustomWaitDialog();
            switch (msg.what) {  
                case REFRESH_LIST:
                	// The adapter is created on the first successful load only; later loads just
                	// pass it the new list.
                	if (mctx.mAdapter == null) {
                		
                		mctx.mAdapter = new ExpenseBillListAdapter(mctx.mList, mctx);
                		mctx.mlistview.setAdapter(mctx.mAdapter);                		
                		mctx.mAdapter.setNewDatas(mctx.mList, true);
					}else {
						mctx.mAdapter.setNewDatas(mctx.mList, true);
					}
                	// Shows SigmaMoney after a currency sign with two decimals, formatted in the
                	// default locale.
                	mctx.mtvSigma.setText("￥"+String.format("%.2f", mctx.SigmaMoney));
                	break;	
                case MESSAGE_ERROR:
                    UIHelper.showConnetionErrorTost(mctx,(ExceptionType) msg.obj) ;
                    break ;
                } 
        }  
    } 

	
}
