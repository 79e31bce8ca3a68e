/*
 * Shows the bills pooled under one expense subject, with their total, and lets the user view,
 * delete or file a marked set of them. Each server call (bill list, one bill's details, details of
 * all marked bills, delete) runs on a new thread and posts a Message to MyExpenseHandler. The
 * handler closes the wait dialog and, on the main thread, updates the list or opens the next
 * screen. Data passes through shared fields (mList, mDetailList, mBillList, mBillDetailList,
 * selNos), which the worker thread or the click code fills before the handler reads them. Filing
 * sends grouped totals and details to ExpenseAddActivity, and only a RESULT_OK reply makes the
 * filed bills be deleted from the pool.
 */
package com.daldedex.oa.expense.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.expense.adapter.BillPoolListAdapter;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.daldedex.oa.expense.entity.Subject;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 报销费用列表
 */
@SuppressLint("InflateParams") public class MyBillPoolBillListActivity extends Activity implements View.OnClickListener 
{
	/**
	 * Message.what codes that the worker threads post and MyExpenseHandler switches on;
	 * MESSAGE_ERROR and MESSAGE_DELETE below belong to the same set.
	 */
	private static final int REFRESH_LIST = 1;//数据刷新
	
	private static final int REFRESH_DETATIL_LIST = 2;
	
    private static final int REFRESH_DETATIL_ALL_LIST = 3;
	
	/**
	 * Request codes for startActivityForResult, checked in onActivityResult; they share numbers
	 * with the message codes above but are never compared with them.
	 */
	private static final int OPEN_ADD = 1;
	
	private static final int OPEN_ADD_EXPENSE = 2;
	
	private static final int MESSAGE_ERROR = -1;
	
	private static final int MESSAGE_DELETE = 4;
	
	private RelativeLayout mrelReturn;//返回
	private RelativeLayout mrelAdd;//新建费用
	private RelativeLayout mrelBottom;//底部布局容器
	private RelativeLayout mrelOperate;//操作是更多按钮
	
	private TextView mtvSigma;//合计
	private TextView mtvTitle;//标题
	
	private ListView mlistview;//列表
	
	private RelativeLayout mListFoot;//显示合计
	
	
	private String subjectNo;
	private String subjectName;
	/**
	 * Sum of the bill amounts in mList, rebuilt from zero by fillData on each load and shown in
	 * the footer.
	 */
	private Float SigmaMoney = 0.0f;//合计
	
	/**
	 * Replaced as a whole by each successful list load on the worker thread; the isMark flags of
	 * its entries decide which bills are deleted or filed.
	 */
	private List<ExpenseDetail> mList = new ArrayList<ExpenseDetail>();//列表数据源
	private List<ExpenseDetail> mDetailList;//报销明细
	/**
	 * Detail lines of the marked bills, keyed by billTypeNo, so bills of the same type share one
	 * list.
	 */
	private Map<String,List<ExpenseDetail>> mBillDetailList;//报销明细
	
	/**
	 * One summary entry per bill type among the marked bills, holding the summed amount and page
	 * count, built by newExpense.
	 */
	private List<ExpenseDetail> mBillList;
	
	private BillPoolListAdapter mAdapter;//适配器
	private MyExpenseHandler mHandler;
	
	private CheckBox mcbAll;
	
	private PublicImpl adapterCallBack;//适配器调用接口
	private PublicImpl adapterCallBackDetail;//适配器调用接口
	
	private String selectedcal;
	private String selectedTypeName;
	
	private PopupWindow pw;//布局
	private RelativeLayout relDelete;//删除
	private RelativeLayout relMore;//新建
	
	/**
	 * Comma-joined poolNo values of the marked bills, such as "P1,P2"; it keeps its value after
	 * filing so onActivityResult can delete the same bills.
	 */
	private String selNos;//删除和更多操作
	
	private final int OPEN_DETAIL = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_pool_list_activity);
		iniView();
	}

	/**
	 * Binds the views and reads the SubjectName and SubjectNo extras. The handler is created
	 * before iniData because the load thread posts to it.
	 */
	private void iniView() {
		Intent intent  = getIntent();
		
		mListFoot = (RelativeLayout) findViewById(R.id.expense_bill_foot); 
		mtvSigma = (TextView) mListFoot.findViewById(R.id.expense_bill_sigma_ammount);
		mlistview = (ListView) findViewById(R.id.expense_list);
		
		mtvTitle = (TextView) findViewById(R.id.subject_name);
		mtvTitle.setText("报销科目："+intent.getStringExtra("SubjectName"));
		subjectName = intent.getStringExtra("SubjectName");
		subjectNo = intent.getStringExtra("SubjectNo");
		
		mcbAll = (CheckBox) findViewById(R.id.expense_cb_mark);
		mcbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// mAdapter stays null until the first REFRESH_LIST arrives, so the loop is skipped
				// until then.
				if (mAdapter != null) {
					for (ExpenseDetail e : mList) {
						e.isMark = isChecked;
					}
					mAdapter.setNewDatas(mList);
				}
			}
		});
		
		mrelReturn = (RelativeLayout) findViewById(R.id.expense_return_rel);
		mrelReturn.setOnClickListener(this);
		
		mrelAdd = (RelativeLayout) findViewById(R.id.expense_add_rel);
		mrelAdd.setOnClickListener(this);
		
		mrelOperate = (RelativeLayout) findViewById(R.id.expense_operate_rel);
		mrelOperate.setOnClickListener(this);
		
		mrelBottom = (RelativeLayout) findViewById(R.id.expense_button_line);
		
		mHandler = new MyExpenseHandler(this);
		
		// Passed to the adapter as callback; its body is empty, so calls through it change nothing
		// here.
		adapterCallBack = new PublicImpl(){
			@Override
			public void publicMethod() {
				
			}
		};
		
		adapterCallBackDetail = new PublicImpl(){
			@Override
			public void publicMethod() {
				// Takes the adapter's selectedItem as the bill to expand and saves its amount and
				// type name for the detail screen.
				ExpenseDetail e = mAdapter.selectedItem;
				selectedcal = e.billMoney;
				selectedTypeName = e.billTypeName;
				getDetailForNet(e);
			}
		};
		
		iniData();
	}
	
	/**
	 * Fetches the detail lines of one pooled bill from GetTCA036 by its poolNo, off the main
	 * thread; the handler opens the detail list only when at least one line comes back.
	 */
	private void getDetailForNet(final ExpenseDetail e) {
		Thread t = new Thread(){
			public void run() {
				Message msg = new Message();
				
				Map<String,String> param = new HashMap<String,String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				
				param.put("BillNo", e.poolNo);
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),"GetTCA036",param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				
				if (result.isIsSuccess()) {
					DataSet dataSet = result.getResultDs();
					// Written on the worker thread and read by the handler only after this message
					// arrives.
					mDetailList = fillDetailData(e,dataSet);
					msg.what = REFRESH_DETATIL_LIST;
				}else{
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
	 * Fetches details for each given bill in turn and groups them by billTypeNo. For example, two
	 * bills of type T produce one list holding both bills' lines in request order.
	 */
	private void getDetailForNet(final List<ExpenseDetail> elist) {
		// A fresh map is made on the calling thread before the worker starts, so lines from an
		// earlier filing cannot mix in.
		mBillDetailList = new HashMap<String,List<ExpenseDetail>>();
		
		Thread t = new Thread(){
			public void run() {
				Message msg = new Message();
				
				for (ExpenseDetail e : elist) {
					// An existing list for the type is reused, so this bill's lines are appended
					// after those of earlier bills of the same type.
					List<ExpenseDetail> list = mBillDetailList.get(e.billTypeNo);
					if (list == null) {
						list = new ArrayList<ExpenseDetail>();
					}
					
					Map<String,String> param = new HashMap<String,String>();
					param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
					
					param.put("BillNo", e.poolNo);
					HttpTools ht = new HttpTools((InfoApplication)getApplication(),"GetTCA036",param);
					HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
					
					if (result.isIsSuccess()) {
						DataSet dataSet = result.getResultDs();
						List<ExpenseDetail> DetailList = fillDetailData(e,dataSet);
						// A bill with no detail lines adds no key for its type.
						if (DetailList.size() > 0) {
							for (ExpenseDetail temp : DetailList) {
								list.add(temp);
							}
							mBillDetailList.put(e.billTypeNo, list);
						}
					}else{
						msg.what = MESSAGE_ERROR;
						msg.obj = result.getErrMsg().getExcType();
						break;
					}
				}
				// A failed request stops the loop and reaches the handler as MESSAGE_ERROR, so the
				// form is opened only when every bill's details were gathered.
				if (msg.what != MESSAGE_ERROR) {
					msg.what = REFRESH_DETATIL_ALL_LIST;
				}
				mHandler.sendMessage(msg);
			}
		};
		
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}
	
	/**
	 * Turns one bill's detail rows into entries numbered from 0 by position. Each entry takes its
	 * type number and name from the pool entry, not from the row. Sum and Price are rounded to two
	 * decimals in US format, so "12.5" becomes "12.50".
	 */
	protected List<ExpenseDetail> fillDetailData(ExpenseDetail pool,DataSet dataSet) {
		List<ExpenseDetail> result = new ArrayList<ExpenseDetail>();
		if (dataSet != null) {
			dataSet.first();
			int i = 0;
			while (!dataSet.eof()) {
				ExpenseDetail e = new ExpenseDetail();
				e.position = i;
				i++;
				e.billTypeNo = pool.billTypeNo;
				e.billTypeName = pool.billTypeName;
				e.DetailNo = dataSet.getFieldValue("DetailNo");
				e.billMoney = String.format(Locale.US, "%.2f", Double.parseDouble(dataSet.getFieldValue("Sum")));
				e.billPrice = String.format(Locale.US, "%.2f", Double.parseDouble(dataSet.getFieldValue("Price")));
				e.billCount = dataSet.getFieldValue("Pages");
				e.billMemo = dataSet.getFieldValue("Memo");
				result.add(e);
				dataSet.next();
			}
		}
		return result;
	}
	
	/**
	 * Loads the subject's pooled bills from GetTCA035Detail by subjectNo. It runs at start, after
	 * an add or filing screen returns OK, and after a successful delete.
	 */
	private void iniData() {
		Thread t = new Thread(){
			public void run() {
				Message msg = new Message();
				
				Map<String,String> param = new HashMap<String,String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				
				param.put("SubjectNo", subjectNo);
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),"GetTCA035Detail",param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				
				if (result.isIsSuccess()) {
					DataSet dataSet = result.getResultDs();
					mList = fillData(dataSet);
					msg.what = REFRESH_LIST;
				}else{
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
	 * 格式化数据源
	 */
	protected List<ExpenseDetail> fillData(DataSet dataSet) {
		// SigmaMoney adds the already rounded strings. For example, Sum values 12.5 and 3.104
		// become "12.50" and "3.10", giving 15.6, which the handler shows as ￥15.60.
		List<ExpenseDetail> result = new ArrayList<ExpenseDetail>();
		SigmaMoney = 0.0f;
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				ExpenseDetail m = new ExpenseDetail();
				m.poolNo = dataSet.getFieldValue("BillNo");
				m.billTypeNo = dataSet.getFieldValue("BillTypeNo");
				m.billTypeName = dataSet.getFieldValue("BillTypeName");
				m.billMemo = dataSet.getFieldValue("Exp");
				m.billCount = dataSet.getFieldValue("Pages");
				m.billMoney = String.format(Locale.US, "%.2f", Double.parseDouble(dataSet.getFieldValue("Sum")));
				m.billDate = dataSet.getFieldValue("pDt");
				m.regDt = dataSet.getFieldValue("RegDt");
				SigmaMoney = SigmaMoney + Float.parseFloat(m.billMoney);
				result.add(m);
				dataSet.next();
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Handles both the screen's buttons and the popup rows, since showPopMenu registers this
		// activity as their click listener.
		switch (v.getId()) {
		//返回键的操作
		case R.id.expense_return_rel:
			finish();
			break;
		case R.id.expense_operate_rel:
			// The popup is placed over the bottom bar; see showPopMenu for the offsets.
			showPopMenu(mrelBottom,mrelBottom);
			break;
			//更多
		case R.id.expense_more:
			// The popup is closed before the action so it does not stay over the next screen or
			// toast.
			pw.dismiss();
			newExpense();
			break;
		//新建一条费用
		case R.id.expense_add_rel:
			Intent intent = new Intent(this,ChooseSubjectActivity.class);
			intent.putExtra("AddPool", true);
			startActivityForResult(intent, OPEN_ADD);
			break;	
			//删除
		case R.id.expense_delete:
			pw.dismiss();
			// Marked bills P1 and P2 build ",P1,P2", and substring(1) trims it to "P1,P2". With
			// nothing marked, selNos stays empty and only the toast is shown.
			selNos = "";
			
			mBillList = new ArrayList<ExpenseDetail>();
			for (ExpenseDetail e : mList) {
				if (e.isMark) {
					selNos = selNos + "," + e.poolNo;
				}
			}
			if (StringUtils.isNotNullEmpty(selNos)) {
				selNos = selNos.substring(1);
				doDelete(selNos);
			}else{
				UIHelper.showCustomTost(MyBillPoolBillListActivity.this, 3, "请先选择票据！", 1);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Sends the comma list to DeleteTCA035 and passes the returned string to the handler as
	 * MESSAGE_DELETE.
	 */
	private void doDelete(final String selNos) {
		Thread t = new Thread(){
			public void run() {
				Message msg = new Message();
				
				Map<String,String> param = new HashMap<String,String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				
				param.put("BillNo", selNos);
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),"DeleteTCA035",param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
				
				if (result.isIsSuccess()) {
					msg.what = MESSAGE_DELETE;
					msg.obj = result.getResultStr();
				}else{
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
	 * Collects the marked bills into selNos and elist, starts the detail fetch for them, then
	 * builds mBillList with one summary per bill type.
	 */
	private void newExpense() {
		selNos = "";
		mBillList = new ArrayList<ExpenseDetail>();
		List<ExpenseDetail> elist = new ArrayList<ExpenseDetail>();
		for (ExpenseDetail e : mList) {
			if (e.isMark) {
				selNos = selNos + "," + e.poolNo;
				elist.add(e);
			}
		}
		
		//获取每张票据明细
		if (StringUtils.isNotNullEmpty(selNos)) {
			selNos = selNos.substring(1);
			// The detail fetch runs on its own thread, over a copy of the list the sort below
			// reorders. Its result reaches the handler as REFRESH_DETATIL_ALL_LIST, which reads
			// mBillList and mBillDetailList at that time.
			getDetailForNet(new ArrayList<ExpenseDetail>(elist));
			
			// Sorts by billTypeNo in descending order, ignoring case, so equal types sit next to
			// each other, which the grouping loop below needs. With two entries or fewer the order
			// is left as is.
			if (elist.size() > 2) {
				//排序
				Collections.sort(elist, new Comparator<ExpenseDetail>(){
					@Override
					public int compare(ExpenseDetail o1, ExpenseDetail o2) {
						return o2.billTypeNo.compareToIgnoreCase(o1.billTypeNo);
					}
				});
			}
			
			String temp = "";
			ExpenseDetail e1 = null;
			// Example: marked (A, 10.00, 2 pages), (B, 5.00, 1), (A, 2.50, 1) sort to B, A, A and
			// yield mBillList [B: "5.0", "1"], [A: "12.5", "3"]. The amounts are Double strings,
			// not two-decimal strings.
			for (ExpenseDetail e : elist) {
				// A new summary starts whenever the type differs from the previous entry's type,
				// compared without regard to case.
				if (!temp.equalsIgnoreCase(e.billTypeNo)) {
					e1 = new ExpenseDetail();
					e1.billTypeNo = e.billTypeNo;
					e1.billTypeName = e.billTypeName;
					e1.billMoney = "0";
					e1.billCount = "0";
					temp = e.billTypeNo;
					mBillList.add(e1);
				}
				
				e1.billMoney = "" + (Double.parseDouble(e.billMoney) + Double.parseDouble(e1.billMoney));
				e1.billCount = "" + (Integer.parseInt(e.billCount) + Integer.parseInt(e1.billCount));
			}
		}else{
			UIHelper.showCustomTost(MyBillPoolBillListActivity.this, 3, "请先选择票据！", 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == OPEN_ADD || requestCode == OPEN_ADD_EXPENSE) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// A returned Subject replaces the current one; with no data the same subject
					// is reloaded.
					Subject s = (Subject) data.getSerializableExtra("Subject");
					mtvTitle.setText("报销科目："+s.subjectName);
					subjectName = s.subjectName;
					subjectNo = s.subjectNo;
				}
				iniData();
			}
		}
		
		// The filed bills leave the pool by deleting the selNos saved by the last newExpense.
		if (requestCode == OPEN_ADD_EXPENSE && resultCode == RESULT_OK) {//添加后需要从票据池删除
			doDelete(selNos);
		}
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The popup is inflated once and reused. Its click listeners and "填报" label are set again on
	 * every show.
	 */
	private void showPopMenu(View anchor,View button) {
		final View view;
		// 创建一个PopuWidow对象
		if (pw == null) {
			view = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.expense_detail_pw, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		}else{
			view = pw.getContentView();
		}
		
		relDelete = (RelativeLayout) view.findViewById(R.id.expense_delete);
		relDelete.setOnClickListener(this);
		
		relMore = (RelativeLayout) view.findViewById(R.id.expense_more);
		relMore.setOnClickListener(this);
		
		TextView tvMore = (TextView) view.findViewById(R.id.expense_more_txt);
		tvMore.setText("填报");
		
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// With focus and outside touch enabled, a tap outside the popup dismisses it.
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句。
		int w = UIHelper.dip2px(this, 10);
		// Placed at the bottom-left, 10 dp from the left edge and lifted by the bottom bar's
		// height so it sits just above the bar.
		pw.showAtLocation(anchor, Gravity.BOTTOM|Gravity.LEFT, w,button.getHeight());
	}
	
	@SuppressLint("HandlerLeak")
	class MyExpenseHandler extends Handler{
		
		/**
		 * Holds the activity weakly, and each branch uses it as the context for toasts and new
		 * screens.
		 */
		WeakReference<MyBillPoolBillListActivity> mActivity;    
        public MyExpenseHandler(MyBillPoolBillListActivity aActivity) {    
            mActivity = new WeakReference<MyBillPoolBillListActivity>(aActivity);    
        }    
        
		@Override
		public void handleMessage(Message msg) {
			MyBillPoolBillListActivity mctx = mActivity.get();  
			// Every message closes the wait dialog first, whatever its outcome.
			UIHelper.cancelCustomWaitDialog();
			Intent intent;
			switch (msg.what) 
			{
			case MESSAGE_ERROR:
				UIHelper.showConnetionErrorTost(mctx, (ExceptionType)msg.obj);
				break;
			case REFRESH_LIST:
				// The adapter is made on the first load with both callbacks attached; later loads
				// only give it the new list.
				if (mAdapter == null) {
					mAdapter = new BillPoolListAdapter(mList,mctx);
					mAdapter.callback = adapterCallBack;
					mAdapter.tvCallBack = adapterCallBackDetail;
					mlistview.setAdapter(mAdapter);
					mAdapter.setNewDatas(mList);
				}else{
					mAdapter.setNewDatas(mList);
				}
				
				// An empty pool closes the screen, for example after the last bills were deleted
				// or filed.
				if (mList.size() == 0) {
					finish();
				}
				
				mtvSigma.setText("￥"+String.format("%.2f", mctx.SigmaMoney));
				break;
			case REFRESH_DETATIL_LIST:
				// An empty or absent detail list shows a toast instead of opening the detail
				// screen.
				if (mDetailList != null && mDetailList.size() > 0) {
					intent = new Intent(mctx, ExpenseMoneyDetailListActivity.class);
					intent.putExtra("data", (Serializable)mDetailList);
					intent.putExtra("cal", selectedcal);
					intent.putExtra("TypeName", selectedTypeName);
					mctx.startActivity(intent);
				}else{
					UIHelper.showCustomTost(mctx, 3, "没有明细!", 1);
				}
				break;
			case REFRESH_DETATIL_ALL_LIST:
				// Opens the filing form with the per-type summaries, the grouped details and the
				// current subject, and waits for OPEN_ADD_EXPENSE.
				intent = new Intent(mctx, ExpenseAddActivity.class);
				intent.putExtra("detail", (Serializable)mBillList);
				intent.putExtra("detaillist", (Serializable)mBillDetailList);
				
				Subject s = new Subject();
				s.subjectNo = subjectNo;
				s.subjectName = subjectName;
				
				intent.putExtra("Subject", s);
				mctx.startActivityForResult(intent, OPEN_ADD_EXPENSE);
				break;
			case MESSAGE_DELETE:
				// The delete call returns "0" on failure; any other string counts as success.
				if (msg.obj.toString().equalsIgnoreCase("0")) {
					UIHelper.showCustomTost(mctx, 2, "更新失败！", 1);
				}else{
					UIHelper.showCustomTost(mctx, 1, "更新成功！", 1);
					// Marks this screen's result as OK so the calling screen can tell the pool
					// changed, then reloads the list.
					mctx.setResult(RESULT_OK);
					iniData();
				}
				break;
			default:
				break;
			}
		}
	}
	
}
