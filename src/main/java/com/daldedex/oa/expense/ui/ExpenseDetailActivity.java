/*
 * Shows the bill types of one expense subject as a list, lets the user edit the detail entries of
 * each bill type, and then returns the entries to the caller, forwards them to ExpenseAddActivity,
 * or uploads them. At creation it reads from the launching intent the subject, an optional row
 * list and a map of entries keyed by bill type number. A background thread then fetches the bill
 * types and posts the result to MyExpenseHandler, which builds the adapter on the main thread. Row
 * clicks and onActivityResult keep mdetaillist and the row totals in mlist in step.
 */
package com.daldedex.oa.expense.ui;

import android.app.Activity;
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
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.expense.adapter.ExpenseDeatilAdapter;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.daldedex.oa.expense.entity.Subject;
import com.daldedex.oa.expense.utils.ExpenseUtils;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExpenseDetailActivity extends Activity implements
		View.OnClickListener {
	
	private TextView mtvTitle;
	private TextView mtvCount;
	private RelativeLayout mrelReturn;
	private RelativeLayout mrelOk;
	private RelativeLayout mrelOk1;
	private ListView mlvList;
	
	private RelativeLayout mrelAddBill;
	private PublicImpl impl;
	
	private Subject mSubject;
	private List<ExpenseDetail> mlist;
	private ExpenseDeatilAdapter mAdapter;
	private MyExpenseHandler mHandler;
	/**
	 * True means fetched bill types replace mlist and confirm forwards to ExpenseAddActivity; it
	 * stays true only when no "List" extra was passed, otherwise it follows "IsFromSubject".
	 */
	private boolean startAdd=true;
	
	/**
	 * Set from the "IsAddBill" extra; in this mode confirm uploads the entries for ExpenseNo
	 * instead of returning them.
	 */
	private boolean isAddBill=false;
	private String ExpenseNo="";
	
	private final int OPEN_ADD=1;
	/**
	 * Request code for the per-bill-type editor, matched in onActivityResult.
	 */
	private final int OPEN_ADD_BILL=2;
	

	private Map<String,List<ExpenseDetail>> mdetaillist;	//储存所有保存选中的明细账
	/**
	 * Row last clicked; onActivityResult uses its billTypeNo and position to write the edited
	 * entries back, so it must be set before the editor returns.
	 */
	private ExpenseDetail mselectItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_detail_activity);
		mHandler = new MyExpenseHandler(this);
		iniView();
		
	}
	
	private void iniView() {
		Intent mintent=getIntent();
		mSubject=(Subject) mintent.getSerializableExtra("Subject");
		mlist=  (List<ExpenseDetail>) mintent.getSerializableExtra("List");
		mdetaillist=(HashMap<String,List<ExpenseDetail>>)mintent.getSerializableExtra("detaillist");
		mtvTitle=(TextView)findViewById(R.id.expense_tv_subject1);
		mtvTitle.setText("报销科目："+mSubject.subjectName);
		mtvCount=(TextView)findViewById(R.id.expense_bill_sigma_ammount);
		isAddBill=mintent.getBooleanExtra("IsAddBill", false);
		ExpenseNo=mintent.getStringExtra("ExpenseNo");
		// Handed to the adapter; when called it shows the adapter's cal field with a yuan sign,
		// and does nothing before the adapter exists.
		impl = new PublicImpl() {
			
			@Override
			public void publicMethod() {
				if (mAdapter!=null)
					mtvCount.setText("￥"+mAdapter.cal);
				
			}
		};
		mlvList=(ListView)findViewById(R.id.expense_list);
		mrelReturn=(RelativeLayout)findViewById(R.id.expense_return_rel);
		mrelReturn.setOnClickListener(this);
		mrelOk=(RelativeLayout)findViewById(R.id.expense_ok_rel);
		mrelOk.setOnClickListener(this);
		mrelOk1=(RelativeLayout)findViewById(R.id.expense_ok_rel1);
		mrelOk1.setOnClickListener(this);
		mrelAddBill=(RelativeLayout)findViewById(R.id.expense_bill_add_detail);
		mrelAddBill.setOnClickListener(this);

		// Add-bill mode shows the second confirm button in place of the first; both reach the same
		// onClick branch.
		if (isAddBill){
			mrelOk.setVisibility(View.GONE);
			mrelOk1.setVisibility(View.VISIBLE);
		}

		mlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The row's ExpenseDetail comes from the view tag under data_object, not from the
				// adapter position.
				ExpenseDetail e=(ExpenseDetail)view.getTag(R.id.data_object);
				mselectItem = e;
				// The bill type's current entries, null if none yet, go to the editor, and the map
				// is updated with what openExpenseDetailActivity returns.
				List<ExpenseDetail>  elist = mdetaillist.get(e.billTypeNo);
				elist=ExpenseUtils.openExpenseDetailActivity(ExpenseDetailActivity.this,elist,e,OPEN_ADD_BILL);
				mdetaillist.put(e.billTypeNo, elist);
				
			}
		});
		// When a row list was passed in, startAdd takes the "IsFromSubject" value, false if
		// absent, so the fetch keeps the passed rows unless that flag is set.
		if (mlist!=null){
			startAdd=false;
			startAdd = mintent.getBooleanExtra("IsFromSubject", false);
		}


		// The map must not be null, because row clicks, the upload and onActivityResult all read
		// or write it.
		if (mdetaillist==null)
			mdetaillist=new HashMap<String,List<ExpenseDetail>>();
		iniData();
		
	}

	/**
	 * Sends the TCA004_BillType request with the user mark and subject number off the main thread;
	 * the wait dialog shown afterwards is cancelled by the handler on either outcome.
	 */
	private void iniData() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("SubjectNo", mSubject.subjectNo);
				com.daldedex.oa.base.util.HttpTools ht = new com.daldedex.oa.base.util.HttpTools(
						((InfoApplication) getApplication()),
						"TCA004_BillType", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					DataSet dataSet = result.getResultDs();
					// mlist is assigned on the worker thread before the message is sent, so the
					// handler sees the new rows.
					if (startAdd)
						mlist = fillData(dataSet);
					msg.what = REFRESH_LIST;					
				} else {
					msg.what = MESSAGE_ERROR;
					msg.obj = result.getErrMsg().getExcType();
				}

				mHandler.sendMessage(msg);

			}
		};

		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);

		
	}
	
	
	/**
	 * Walks the data set from its first row to eof and makes one entry per row, with position set
	 * to the row index (0, 1, 2…); onActivityResult uses that index into mlist. A null data set
	 * gives an empty list.
	 */
	protected  List<ExpenseDetail> fillData(DataSet dataSet) {
		List<ExpenseDetail> result=new ArrayList<ExpenseDetail>();
		if (dataSet!=null){

			dataSet.first();
			int i=0;
			while (!dataSet.eof()) {
				ExpenseDetail e=new ExpenseDetail();
				e.position=i;
				i++;
				e.billTypeNo = dataSet.getFieldValue("BillTypeNo");
				e.billTypeName = dataSet.getFieldValue("BillTypeName");
				result.add(e);
				dataSet.next();
			}
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.expense_return_rel:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.expense_ok_rel:
			case R.id.expense_ok_rel1:
				if (isAddBill){
					doAddBill();
				}else{
					// The result of ExpenseAddActivity comes back under request code REFRESH_LIST
					// and is handled in onActivityResult.
					if (startAdd){
						Intent intent=new Intent(this,ExpenseAddActivity.class);
						intent.putExtra("detail", (Serializable)mlist);
						intent.putExtra("detaillist",(Serializable)mdetaillist);
						intent.putExtra("Subject", mSubject);
						startActivityForResult(intent, REFRESH_LIST);
					}else{
						// Returns both collections to the caller under "detail" and "detaillist"
						// with RESULT_OK.
						Intent intent=new Intent();
						intent.putExtra("detail", (Serializable)mlist);
						intent.putExtra("detaillist",(Serializable)mdetaillist);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
				break;
			default:break;
		}
	}
	
	/**
	 * Builds one Detail string from every bill type's entries, sends it with ExpenseNo to
	 * TCA004_AddDetail on a worker thread, and posts the reply string as ADD_EXPENSE.
	 */
	private void doAddBill(){
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String,String> param=new HashMap<String,String>();
				// Entries are "billTypeNo|count|money|memo", joined by ';'
				String detaillist="";
				for (String no :mdetaillist.keySet()){
					List<ExpenseDetail> list = mdetaillist.get(no);
					if (list!=null)	{
						for (ExpenseDetail e :list ){
							// Entries with an empty or "0" count or price are left out of the
							// upload.
							if (e.billCount.equals("")||e.billCount.equalsIgnoreCase("0")
								||e.billPrice.equals("")||e.billPrice.equalsIgnoreCase("0") )
								continue;

							// The money is recomputed as price times count, e.g. price "12.5" and
							// count "2" give "25.0", and it is written back into the entry.
							e.billMoney = String.valueOf(
									Double.parseDouble(e.billPrice)
											* Integer.parseInt(e.billCount));

							// One entry reads like "no|2|25.0|memo".
							String temp = no+"|"+e.billCount+"|"+e.billMoney+"|"+e.billMemo;
							if (detaillist.equalsIgnoreCase("")){
								detaillist=temp;
							}else{
								detaillist=detaillist+";"+temp;
							}
						}
					}
					
				}
						
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("ChargeExpenseNo", ExpenseNo);
				param.put("Detail", detaillist);
				HttpTools ht = new HttpTools(
						((InfoApplication) getApplication()),
						"TCA004_AddDetail", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
				if (result.isIsSuccess()) {
					msg.what = ADD_EXPENSE;
					msg.obj = result.getResultStr();
				} else {
					msg.what = MESSAGE_ERROR;
					msg.obj = result.getErrMsg().getExcType();
				}

				mHandler.sendMessage(msg);
			};
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "正在更新...", false, false);
	}
	
	private static final int REFRESH_LIST=1;
	private static final int ADD_EXPENSE=2;


	private static final int MESSAGE_ERROR = -1;

	/**
	 * Holds the activity only weakly and is created in onCreate, so messages run on the main
	 * thread; every message first cancels the wait dialog.
	 */
	static class MyExpenseHandler extends Handler {
		WeakReference<ExpenseDetailActivity> mActivity;

		public MyExpenseHandler(ExpenseDetailActivity aActivity) {
			mActivity = new WeakReference<ExpenseDetailActivity>(aActivity);
		}

		@Override
		public void handleMessage(Message msg) {

			ExpenseDetailActivity mctx = mActivity.get();
			UIHelper.cancelCustomWaitDialog();
			switch (msg.what){
				case MESSAGE_ERROR:
					UIHelper.showConnetionErrorTost(mctx, (ExceptionType) msg.obj);
					break;
				case REFRESH_LIST:
					// The adapter is built only on the first successful fetch.
					if (mctx.mAdapter==null){
						mctx.mAdapter= new ExpenseDeatilAdapter(mctx.mlist, mctx, mctx.impl);
						mctx.mlvList.setAdapter(mctx.mAdapter);
						
					}
					break;
				case ADD_EXPENSE:
					// A reply of "0" shows a failure toast and keeps the screen open; "-1" shows a
					// notice and finishes without a result; any other reply finishes with
					// RESULT_OK.
					if (msg.obj.toString().equals("0"))
						UIHelper.showCustomTost(mctx, 3, "新增失败！",
								1);
					else {
						if(msg.obj.toString().equals("-1")){
							UIHelper.showCustomTost(mctx, 3, "您还未使用“报销系统”,不能进行报销。如需使用请联系客服（www.oa-service.example）。",
									1);
							mctx.finish();
							break;
						}
						UIHelper.showCustomTost(mctx, 1, "新增成功！",
								1);
						mctx.setResult(RESULT_OK);
						mctx.finish();
					}
					break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any ExpenseAddActivity result except code 3 is passed up and closes this screen too;
		// with 3 it stays open.
		if (requestCode==REFRESH_LIST && resultCode!=3 ){
			setResult(resultCode);
			finish();
		}
		
		if (requestCode==OPEN_ADD_BILL && RESULT_OK==resultCode){
			List<ExpenseDetail>  elist = (List<ExpenseDetail> )data.getSerializableExtra("result");
			double cal=0;
			int count=0;
			// The editor's list replaces the clicked bill type's entries.
			mdetaillist.put(mselectItem.billTypeNo, elist);
			// Only entries with a non-empty count and price are summed; e.g. counts 2 and 1 at
			// prices 10 and 5.5 give count 3 and cal 25.5, stored as "25.50".
			for (ExpenseDetail e : elist) {
				if (e.billCount!=null && !"".equals(e.billCount) && e.billPrice!=null && !"".equals(e.billPrice)){
					cal+=Integer.parseInt(e.billCount) * Double.parseDouble(e.billPrice);
					count+=Integer.parseInt(e.billCount);
				}
			}

			// The list row and the adapter total change even for a zero sum, so clearing
			// everything also resets the row's figures.
			mlist.get(mselectItem.position).billCount=String.valueOf(count);
			mlist.get(mselectItem.position).billMoney=String.format(Locale.US, "%.2f",cal);
			
			// The adapter gets the changed rows and then recomputes its total.
			mAdapter.setNewDatas(mlist);
			mAdapter.calMoney();
		}
		
	}

}
