/*
 * Lists the legs of one travel expense claim with their amounts and a total, and opens a detail
 * screen for a tapped leg or an edit screen for the whole claim. Each network load runs on a new
 * worker thread that fills the activity's fields and posts a message code to MyExpenseHandler,
 * which dismisses the wait dialog and updates the list or starts the next screen on the main
 * thread. A leg's detail lists are cached by travel path number, so a second tap reuses them. When
 * a detail screen returns RESULT_OK, both caches are cleared and the claim is reloaded.
 */
package com.daldedex.oa.expense.travel.ui;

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
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.daldedex.oa.expense.entity.Subject;
import com.daldedex.oa.expense.entity.TravelPath;
import com.daldedex.oa.expense.travel.adapter.TravelExpenseAdapter;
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

public class TravelExpenseBillActivity extends Activity implements View.OnClickListener {
	public static final int OPEN_ADD_EXPENSE = 2;
	public static final int OPNE_TRAVEL_EXPENSE = 1;
	public static final int REFRESH_EXPENSE_EDIT_LIST = 4;
	
	/**
	 * Message codes for MyExpenseHandler. REFRESH_LIST is also the request code for the detail
	 * screen; message codes and request codes travel on separate channels, so sharing the value is
	 * harmless.
	 */
	protected static final int REFRESH_EXPENSE_LIST = 2;
	private static final int MESSAGE_ERROR = -1;
	public static final int REFRESH_LIST = 1;
	
	private ListView mListView;
	
	private TextView mtvCal;
	private RelativeLayout mrelReturn;
	private RelativeLayout mrelEdit;
	
	private MyExpenseHandler mHandler;
	
	/**
	 * Claim number from the "BlNo" extra, sent as ChargeExpenseNo in every request.
	 */
	private String mstrBlNo;
	/**
	 * Legs of the claim; replaced by iniData's worker thread and read by the handler and the edit
	 * thread.
	 */
	private List<TravelPath> mlist;
	private double sum;
	
	private TravelExpenseAdapter mAdapter;
	
	/**
	 * Cache from travel path number to that leg's rows from GetTravelPathBXDetail; a missing entry
	 * means the leg has not been fetched.
	 */
	private Map<String,List<ExpenseDetail>> mdetaillist;
	/**
	 * Cache from travel path number to that leg's bills from GetTravelPathBXDetail2, grouped by
	 * bill type number.
	 */
	private Map<String,Map<String,List<ExpenseDetail>>> mbillDeatailList;
	
	private TravelPath mcurTravelPath;
	/**
	 * Carry the tapped leg's data from the worker thread to the REFRESH_EXPENSE_LIST case of the
	 * handler.
	 */
	List<ExpenseDetail> expenseList;
	Map<String, List<ExpenseDetail>> detaillist;
	
	private Subject subject;
	
	//编辑时查询的数据
	private Map<String,List<ExpenseDetail>> meditdetaillist;
	private Map<String,Map<String,List<ExpenseDetail>>> meditbillDeatailList;
	private List<ExpenseDetail> mtypeList;//申请中所有的type
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_travel_watch_list);
		iniView();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The bill is reloaded, and the legs' cached bills dropped, only when a detail screen that
		// was opened with REFRESH_LIST reports RESULT_OK; this screen then returns RESULT_OK too.
		if(requestCode == REFRESH_LIST && resultCode == RESULT_OK)
		{
			// Makes the return button pass RESULT_OK to the caller.
			isEdit = true;
			// Emptying both caches forces the next tap to refetch the leg.
			mdetaillist.clear();
			mbillDeatailList.clear();
			iniData();
		}
	}
	
	private void  iniView(){
		// Both caches must exist before iniData and before any tap, since worker threads and the
		// click listener read and write them.
		mbillDeatailList = new HashMap<String,Map<String,List<ExpenseDetail>>>();
		mHandler = new MyExpenseHandler(this);
		
		mListView = (ListView)findViewById(R.id.expense_list);
		mtvCal = (TextView)findViewById(R.id.expense_bill_sigma_ammount);
		mdetaillist = new HashMap<String,List<ExpenseDetail>>();
		
		Intent intent = getIntent();
		mstrBlNo = intent.getStringExtra("BlNo");
		subject = (Subject) intent.getSerializableExtra("Subject");
		
		iniData();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on each row view carrying its TravelPath as its tag.
				TravelPath tp = (TravelPath) view.getTag();
				expenseList = mdetaillist.get(tp.travelPathNo);
				detaillist = mbillDeatailList.get(tp.travelPathNo);
				mcurTravelPath = tp;
				if(expenseList == null){
					//查询数据
					getExpenseDetailFromNet(tp.travelPathNo);
				}else{
					//打开界面
					OpenExpenseDetail(expenseList,detaillist);
				}
			}
		});
		
		mrelReturn = (RelativeLayout) findViewById(R.id.expense_return_rel);
		mrelReturn.setOnClickListener(this);
		mrelEdit = (RelativeLayout)findViewById(R.id.expense_edit_rel);
		mrelEdit.setVisibility(View.GONE);
	}
	
	private void OpenExpenseDetail(List<ExpenseDetail> list,
			Map<String,List<ExpenseDetail>> detail) {
		// The Serializable casts need serializable runtime types, which ArrayList and HashMap are;
		// detail is null when the second detail request failed.
		Intent intent = new Intent(TravelExpenseBillActivity.this,TravelExpensseBillWatchDetailActivity.class);
		intent.putExtra("data",((Serializable) list));
		intent.putExtra("TravelPath",(Serializable)mcurTravelPath);
		intent.putExtra("ExpenseNo", mstrBlNo);
		intent.putExtra("Subject", subject);
		intent.putExtra("Detail",(Serializable)detail);
		// onActivityResult reacts only to this request code.
		startActivityForResult(intent,REFRESH_LIST);
	}

	private void iniData() {
		// Asks GetTravelBXDetail for the claim's legs; success parses them into mlist and posts
		// REFRESH_LIST, and failure posts MESSAGE_ERROR carrying the exception type.
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				Map<String,String> param = new HashMap<String, String>();
				param.put("UserMark",((InfoApplication)getApplication()).getUserMarkNo());
				param.put("ChargeExpenseNo", mstrBlNo);
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),"GetTravelBXDetail",param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if(result.isIsSuccess())
				{
					DataSet dataSet = (DataSet) result.getResultDs();
					mlist = fillData(dataSet);
					msg.what = REFRESH_LIST;
				}else{
					msg.what = MESSAGE_ERROR;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
				
			}
		};
		t.start();
		// The dialog is shown right after the thread starts; the handler cancels it on any
		// message.
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}
	
	/**
	 * 差旅费用申报
	 */
	private String TravelNo="";

	/**
	 * Walks the data set from first to eof, one TravelPath per row; a null data set gives an empty
	 * list.
	 */
	private List<TravelPath> fillData(DataSet dataSet) {
		List<TravelPath> result = new ArrayList<TravelPath>();
		if(dataSet != null)
		{
			dataSet.first();
			while(!dataSet.eof())
			{
				TravelPath t = new TravelPath();
				t.travelNo = dataSet.getFieldValue("TravelNo");
				if(StringUtils.isNotNullEmpty(t.travelNo)){
					// Keeps the last non-empty TravelNo across rows; it is later passed to the
					// edit screen.
					TravelNo = t.travelNo;
				}
				t.travelPathNo = dataSet.getFieldValue("TravelPathNo");
				t.travelPathName = dataSet.getFieldValue("TravelPathName");
				t.startCityName = dataSet.getFieldValue("StartCityName");
				t.startCityNo = dataSet.getFieldValue("StartCityNo");
				t.endCityNo = dataSet.getFieldValue("EndCityNo");
				t.endCityName = dataSet.getFieldValue("EndCityName");
				t.startTime = dataSet.getFieldValue("StartTime");
				// Appends seconds, so "08:30" becomes "08:30:00".
				if(StringUtils.isNotNullEmpty(t.startTime)){
					t.startTime = dataSet.getFieldValue("StartTime")+":00";
				}
				t.endTime = dataSet.getFieldValue("EndTime");
				if(StringUtils.isNotNullEmpty(t.endTime)){
					t.endTime = dataSet.getFieldValue("EndTime") + ":00";
				}
				t.count = dataSet.getFieldValue("Pages");
				t.money = dataSet.getFieldValue("Sum");
				if(StringUtils.isNotNullEmpty(t.money)){
					// Locale.US keeps the decimal point a dot, e.g. "12.5" becomes "12.50";
					// non-numeric text makes parseDouble throw.
					t.money = String.format(Locale.US, "%.2f", Double.parseDouble(t.money));
				}
				
				result.add(t);
				dataSet.next();
			}
		}
		return result;
	}

	/**
	 * Created in iniView on the main thread, so messages posted from worker threads are handled
	 * there.
	 */
	class MyExpenseHandler extends  Handler{
		WeakReference<TravelExpenseBillActivity> mActivity;
		public MyExpenseHandler(TravelExpenseBillActivity aActivity){
			mActivity = new WeakReference<TravelExpenseBillActivity>(aActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			TravelExpenseBillActivity mctx = mActivity.get();
			UIHelper.cancelCustomWaitDialog();
			switch (msg.what)
			{
				case REFRESH_EXPENSE_LIST:
					OpenExpenseDetail(expenseList,detaillist);
					break;
				case REFRESH_LIST:
					if(mAdapter == null){
						mctx.mAdapter = new TravelExpenseAdapter(mlist,mctx);
						mctx.mListView.setAdapter(mAdapter);
					}else{
						mAdapter.setNewDatas(mlist);
					}
					// Resets and re-totals from the formatted amounts, skipping legs with empty
					// money; e.g. "12.50" and "7.25" give 19.75, shown through double-to-string
					// conversion.
					mctx.sum = 0;
					for (TravelPath tp : mlist) {
						if(StringUtils.isNotNullEmpty(tp.money)){
							mctx.sum += Double.parseDouble(tp.money);
						}
					}
					
					mctx.mtvCal.setText(sum+"");
					break;
				case MESSAGE_ERROR:
					UIHelper.showConnetionErrorTost(mctx,(ExceptionType)msg.obj);
					break;
				// Gathers the data the edit thread prepared and opens the add screen in edit mode.
				case REFRESH_EXPENSE_EDIT_LIST:
					//打开编辑界面
					Intent intent = new Intent(mctx,TravelExpenseAddActivity.class);
					intent.putExtra("Edit", true);
					intent.putExtra("ChargeExpenseNo", mstrBlNo);
					intent.putExtra("ExpenseBillList",(Serializable)mtypeList);
					
					intent.putExtra("TravelNo",TravelNo);
					intent.putExtra("TravelPathNos",travelPathNos);
					intent.putExtra("TravelPathList",(Serializable)mlist);
					intent.putExtra("DetailList",(Serializable)meditdetaillist);
					intent.putExtra("BillDetailList",(Serializable)meditbillDeatailList);
					// onActivityResult only acts on REFRESH_LIST, so a result from this screen
					// triggers no reload.
					TravelExpenseBillActivity.this.startActivityForResult(intent,OPEN_ADD_EXPENSE);
					break;
			}
		}
		
	}
	
	/**
	 * Runs two requests for one leg. The bill request is made only if the row request succeeds,
	 * and its failure still posts REFRESH_EXPENSE_LIST, with detaillist keeping the value it had
	 * at the tap.
	 */
	private void getExpenseDetailFromNet(final String travelPathNo) {
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				DataSet dataSet;
				HttpTools.Result result;
				
				Map<String,String> param = new HashMap<String, String>();
				param.put("UserMark",((InfoApplication)getApplication()).getUserMarkNo());
				param.put("ChargeExpenseNo", mstrBlNo);
				param.put("TravelPathNo", travelPathNo);
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),"GetTravelPathBXDetail",param);
				result = ht.getResult(HttpTools.GetResultType.DataSet);
				if(result.isIsSuccess()){
					dataSet = (DataSet) result.getResultDs();
					expenseList = fillExpenseDetailData(dataSet);
					// Cached from the worker thread before the message is posted, so the handler
					// sees the entry.
					mdetaillist.put(travelPathNo, expenseList);
					
					Map<String,String> param1 = new HashMap<String, String>();
					param1.put("UserMark",((InfoApplication)getApplication()).getUserMarkNo());
					param1.put("ChargeExpenseNo", mstrBlNo);
					param1.put("TravelPathNo", travelPathNo);
					HttpTools ht1 = new HttpTools((InfoApplication)getApplication(),"GetTravelPathBXDetail2",param1);
					result = ht1.getResult(HttpTools.GetResultType.DataSet);
					if(result.isIsSuccess())
					{
						DataSet dataSetDetail = (DataSet) result.getResultDs();
						detaillist = fillExpenseBillDetailData(dataSetDetail);
						mbillDeatailList.put(travelPathNo, detaillist);
					}
					
					msg.what = REFRESH_EXPENSE_LIST;
					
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
	 * Groups consecutive rows by bill type. A new list starts whenever BillTypeNo differs,
	 * ignoring case, from the previous row's; e.g. types A, A, B give {A: [0, 1], B: [2]}. If a
	 * type returns after another, put replaces its earlier list, while position keeps counting
	 * across all rows.
	 */
	protected Map<String, List<ExpenseDetail>> fillExpenseBillDetailData(
			DataSet dataSet) {
		Map<String,List<ExpenseDetail>> result = new HashMap<String, List<ExpenseDetail>>();
		List<ExpenseDetail> list = null;
		if(dataSet != null)
		{
			dataSet.first();
			int i = 0;
			String expenseTypeNo = "";
			while(!dataSet.eof())
			{
				ExpenseDetail e = new ExpenseDetail();
				e.position = i ++;
				e.billTypeNo = dataSet.getFieldValue("BillTypeNo");
				e.billTypeName = dataSet.getFieldValue("BillTypeName");
				e.billMoney = dataSet.getFieldValue("Sum");
				e.billCount = dataSet.getFieldValue("Pages");
				// Unit price is money divided by page count, e.g. "120" over "3" gives "40.0".
				// A non-numeric field leaves the price empty, and a "0" count makes the division by a
				// double give Infinity.
				e.billPrice = ExpenseUtils.unitPrice(e.billMoney, e.billCount);
				if(StringUtils.isNotNullEmpty(dataSet.getFieldValue("Memo")))
				{
					e.billMemo = dataSet.getFieldValue("Memo");
				}else{
					e.billMemo = "";
				}
				if(!e.billTypeNo.equalsIgnoreCase(expenseTypeNo)){
					expenseTypeNo = e.billTypeNo;
					list = new ArrayList<ExpenseDetail>();
					result.put(expenseTypeNo, list);
				}
				
				list.add(e);

				dataSet.next();
			}
		}
		
		return result;
	}


	/**
	 * Builds one item per row in order; money is formatted to two decimals, and empty money or
	 * count becomes "".
	 */
	protected List<ExpenseDetail> fillExpenseDetailData(
			DataSet dataSet) {
		List<ExpenseDetail> result = new ArrayList<ExpenseDetail>();
		if(dataSet != null)
		{
			dataSet.first();
			int i = 0;
			while(!dataSet.eof())
			{
				ExpenseDetail e = new ExpenseDetail();
				e.position = i ++;;
				e.billTypeNo = dataSet.getFieldValue("BillTypeNo");
				e.billTypeName = dataSet.getFieldValue("BillTypeName");
				e.billMoney = dataSet.getFieldValue("Sum");
				if(StringUtils.isNotNullEmpty(e.billMoney)){
					e.billMoney = String.format(Locale.US, "%.2f", Double.parseDouble(e.billMoney));
				}else{
					e.billMoney = "";
				}
				e.billCount = dataSet.getFieldValue("Pages");
				if(!StringUtils.isNotNullEmpty(e.billCount)){
					e.billCount = "";
				}
				result.add(e);
				dataSet.next();
			}
		}
		
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expense_return_rel:
			// isEdit is set once bills were added, so the caller reloads the claim.
			if(isEdit){
				setResult(Activity.RESULT_OK);
			}
			this.finish();
			
			break;
		case R.id.expense_edit_rel:
			editTravelExpense();
			break;
		}
	}

	private boolean isEdit = false;
	
	private final int OPEN_ADD = 1;
	/**
	 * 查询全部明细，打开编辑界面
	 * 
	 */
	private void editTravelExpense() {
		// Walks the legs in order, stopping with MESSAGE_ERROR on the first failed row request. A
		// leg is fetched when its count is non-zero or no type template exists yet, so the first
		// leg is always fetched. After that, zero-count legs are skipped.
		Thread t=new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				mtypeList = null;
				boolean isNull = true;
				meditdetaillist = new HashMap<String, List<ExpenseDetail>>();
				meditbillDeatailList = new HashMap<String,Map<String,List<ExpenseDetail>>>();
				for (TravelPath tp : mlist) {
					String travelPathNo = tp.travelPathNo;
					if(StringUtils.isNotZero(tp.count) || isNull )
					{
						// Builds a comma-led list, e.g. ",P1,P2", trimmed afterwards.
						travelPathNos += "," + tp.travelPathNo;
						Map<String,String> param=new HashMap<String, String>();
						param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
						param.put("ChargeExpenseNo", mstrBlNo);
						param.put("TravelPathNo", travelPathNo);
						HttpTools ht=new HttpTools((InfoApplication)getApplication(),"GetTravelPathBXEditDetail",param);
						HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
						if(result.isIsSuccess())
						{
							DataSet dataSet = (DataSet) result.getResultDs();
							expenseList = fillExpenseDetailData(dataSet);
							if(mtypeList == null || StringUtils.isNotZero(tp.count)){
								// Parses the data set a second time, which first() rewinds, so the
								// blanked template objects stay separate from those stored in
								// meditdetaillist. Each later non-zero leg replaces the template.
								mtypeList = fillExpenseDetailData(dataSet);
								for (ExpenseDetail e : mtypeList) {
									e.billCount = "";
									e.billMoney = "";
									e.billPrice = "";
									e.billMemo = "";
								}
								isNull = false;
							}
							meditdetaillist.put(travelPathNo, expenseList);
						}else{
							msg.what = MESSAGE_ERROR;
							msg.obj = result.getErrMsg().getExcType();
							mHandler.sendMessage(msg);
							return;
						}
						// Bill-level detail is fetched only for legs with a non-zero count, and a
						// failure here is ignored.
						if(StringUtils.isNotZero(tp.count)){
							//查询明细数据
							Map<String,String> param1 = new HashMap<String, String>();
							param1.put("UserMark",((InfoApplication)getApplication()).getUserMarkNo());
							param1.put("ChargeExpenseNo", mstrBlNo);
							param1.put("TravelPathNo", travelPathNo);
							HttpTools ht1 = new HttpTools((InfoApplication)getApplication(),"GetTravelPathBXDetail2",param1);
							result = ht1.getResult(HttpTools.GetResultType.DataSet);
							if(result.isIsSuccess())
							{
								DataSet dataSetDetail = (DataSet) result.getResultDs();
								detaillist = fillExpenseBillDetailData(dataSetDetail);
								meditbillDeatailList.put(travelPathNo, detaillist);
							}
						}
					}
				}

				// Drops the leading comma, turning ",P1,P2" into "P1,P2".
				travelPathNos=travelPathNos.substring(1);
				msg.what = REFRESH_EXPENSE_EDIT_LIST;
				mHandler.sendMessage(msg);

			}
		
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}
	
	/**
	 * 差旅费用申报行程编号集合
	 * 
	 */
	private String travelPathNos = "";

}
