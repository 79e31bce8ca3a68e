/*
 * Shows the legs of one trip with a money total and carries per-leg bill details between a detail
 * screen, TravelPathUtils and ExpenseAddActivity through intent extras. getDataFromIntent reads
 * the launch intent and later each detail result, recomputing the total and storing one leg's
 * details in mdetaillist and mbilldetaillist under its travelPathNo. Adding a leg hands a starting
 * TravelPath to TravelPathUtils; the TravelPath returned to onActivityResult is sent back to
 * TravelPathUtils with mHandler, whose messages append legs to mlist and refresh the adapter.
 * Saving either returns everything to the caller in edit mode or opens ExpenseAddActivity.
 */
package com.daldedex.oa.expense.travel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.daldedex.oa.expense.entity.Subject;
import com.daldedex.oa.expense.entity.TravelPath;
import com.daldedex.oa.expense.travel.adapter.TravelExpenseAdapter;
import com.daldedex.oa.expense.travel.utils.TravelPathUtils;
import com.daldedex.oa.expense.ui.ExpenseAddActivity;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelExpenseAddActivity extends Activity implements View.OnClickListener {
	
	
    private static final int MESSAGE_ERROR=-1;
	private ListView mListView;
	private TravelExpenseAdapter mAdapter;
	public static final int ADD_TRAVEL_EXPENSE=1;
	public static final int OPEN_ADD_EXPENSE=2;
	private MyExpenseHandler mHandler;
	
	private RelativeLayout mrelReturn;
	private RelativeLayout mrelSave;
	 private TextView mtvCal;
	 private ImageView mbtnAddTravelPath;
	
	 private String mChargeExpenseNo = "";
	 
	private String subjectNo;
	
	private Subject subject;
	
	
	/**
	 * Total of every leg's money, recomputed only in getDataFromIntent; row edits do not change it
	 * until that runs again.
	 */
	private double sum;
	/**
	 * Same list object the adapter holds and its row watchers write into; the handler appends new
	 * legs to it.
	 */
	private List<TravelPath> mlist;

	public static final int OPNE_TRAVEL_EXPENSE=1;
	
	/**
	 *  bill对象为fromAdd或者Detail传递过来的。若需要修改可能有多次变动。
	 *  key为差旅路径编号
	 */
	private Map<String,List<ExpenseDetail>> mdetaillist;
	
	/**
	 * 镜像
	 */
	private Map<String,Map<String,List<ExpenseDetail>>> mbilldetaillist;

	/**
	 * Once an intent sets it true it stays true, and it decides whether saving returns a result or
	 * opens ExpenseAddActivity.
	 */
	private boolean isEdit=false;
	
	/**
	 * True only for the single getDataFromIntent call that loads the saved detail maps in edit
	 * mode.
	 */
	private boolean isFirst=false;
	
	/**
	 * Stays empty until an intent carries a non-empty TravelNo or a handler reply supplies one.
	 */
	private String travelNo="";
	private String travelPathNos;
	private int mode=TravelExpenseAddActivity.OPNE_TRAVEL_EXPENSE;
	/**
	 * Fallback bill list sent to the detail screen for legs with no entry in mdetaillist.
	 */
	private List<ExpenseDetail> travelExpenseBill;
	
	/**
	 * Start city of the first leg; a new leg ending in this city is sent as a return path.
	 */
	private String firstCityNo;
	private String firstCityName;
	/**
	 * Leg returned by the add-path result, held until a handler reply supplies its path number.
	 */
	private TravelPath curtravelPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_travel_list);
		iniView();
	}

	/**
	 * The maps are created empty before getDataFromIntent runs, because its non-edit branch puts
	 * into them.
	 */
	private void iniView() {
		mListView = (ListView) findViewById(R.id.expense_list);
		mtvCal = (TextView) findViewById(R.id.expense_bill_sigma_ammount);
		mdetaillist=new HashMap<String,List<ExpenseDetail>>();
		mbilldetaillist=new HashMap<String,Map<String,List<ExpenseDetail>>>();
		Intent intent = this.getIntent();
		getDataFromIntent(intent);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // The leg comes from the row's tag because the adapter's getItem returns null.
				 TravelPath tp = (TravelPath) view.getTag();
				 Intent intent = new Intent(TravelExpenseAddActivity.this,
						 TravelExpenseBillDetailActivity.class);
				 intent.putExtra("Subject",subject);
				 intent.putExtra("TravelPath", tp);
				 intent.putExtra("Position", position);
				 intent.putExtra("TravelPathList", (Serializable) mlist);
				 intent.putExtra("Detail", (Serializable)mbilldetaillist.get(tp.travelPathNo));
				 List<ExpenseDetail> tempList=mdetaillist.get(tp.travelPathNo);
				 if(tempList==null){
					 tempList=travelExpenseBill;
				 }
				 intent.putExtra("List", (Serializable) tempList);
				 // The result comes back through onActivityResult into getDataFromIntent, which
				 // reads TravelPathList, Position, Detail and ExpenseDetail from it.
				 startActivityForResult(intent, TravelExpenseAddActivity.OPNE_TRAVEL_EXPENSE);
			}
		});

		mrelReturn = (RelativeLayout) findViewById(R.id.expense_return_rel);
		mrelReturn.setOnClickListener(this);
		mrelSave = (RelativeLayout) findViewById(R.id.expense_ok_rel);
		mrelSave.setOnClickListener(this);
		mbtnAddTravelPath = (ImageView) findViewById(R.id.add_travel);
		mbtnAddTravelPath.setOnClickListener(this);
		mHandler = new MyExpenseHandler(this);
	}

	/**
	 * Needs a non-null, non-empty TravelPathList, since it reads the first leg's start city.
	 */
	private void getDataFromIntent(Intent intent) {
		
		UIHelper.showCustomWaitDialog(TravelExpenseAddActivity.this, "正在加载", false, true);

		mlist =(List<TravelPath>) intent.getSerializableExtra("TravelPathList");
		
		// The first call creates and attaches the adapter; later calls hand it the new list.
		if (mAdapter == null) {
			mAdapter = new TravelExpenseAdapter(mlist, TravelExpenseAddActivity.this);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setNewDatas(mlist);
		}
		
		// Legs with money "12.5" and "7" give 19.5, shown as ￥19.50; a leg with empty money is
		// skipped, while a non-numeric value throws.
		sum = 0;
		for (TravelPath tp : mlist) {
			if (StringUtils.isNotNullEmpty(tp.money)) {
				sum += Double.parseDouble(tp.money);
			}
		}
		
		firstCityNo=mlist.get(0).startCityNo;
		firstCityName=mlist.get(0).startCityName;
		
		mtvCal.setText("￥"+String.format("%.2f", sum));
		
		// A missing or empty TravelNo keeps the number already held.
		if(StringUtils.isNotNullEmpty(intent.getStringExtra("TravelNo"))){
			this.travelNo = intent.getStringExtra("TravelNo");
		}
		
		subjectNo= intent.getStringExtra("SubjectNo");
		
		subject = (Subject) intent.getSerializableExtra("Subject");

		List<ExpenseDetail> expenseBillList = (List<ExpenseDetail>) intent.getSerializableExtra("ExpenseBillList");
		
		if(expenseBillList!=null){
			travelExpenseBill = expenseBillList;
		}
		
		// While isEdit is false, every call re-reads Edit and the mode from the given intent, so
		// an intent without TravelExpenseModeType resets mode to OPNE_TRAVEL_EXPENSE.
		if(!isEdit){
			isEdit=intent.getBooleanExtra("Edit", false);
			mode=intent.getIntExtra("TravelExpenseModeType", OPNE_TRAVEL_EXPENSE);
			isFirst = isEdit;
		}
		
		// On an edit launch the saved maps come from the intent, with null replaced by an empty
		// map.
		if(isFirst){
			isFirst=false;
			travelPathNos=intent.getStringExtra("TravelPathNos");
			mChargeExpenseNo = intent.getStringExtra("ChargeExpenseNo");
			mdetaillist = (Map<String, List<ExpenseDetail>>) intent.getSerializableExtra("DetailList");
			if(mdetaillist==null){
				 mdetaillist=new HashMap<String,List<ExpenseDetail>>();
			}
			mbilldetaillist = (Map<String,Map<String, List<ExpenseDetail>>>) intent
					.getSerializableExtra("BillDetailList");
			if(mbilldetaillist==null){
				mbilldetaillist =  new HashMap<String,Map<String, List<ExpenseDetail>>>();
			}
			
		}else{
			 // Otherwise the intent is treated as a detail result for the leg at Position (default
			 // 0), and its Detail map and ExpenseDetail list replace that leg's entries; on a
			 // non-edit launch this branch runs too, so leg 0 gets whatever those extras hold,
			 // possibly null.
			 Map<String, List<ExpenseDetail>> detail = (Map<String, List<ExpenseDetail>>) intent.getSerializableExtra("Detail");
			if(detail==null){
				detail =  new HashMap<String, List<ExpenseDetail>>();
			}
			int pos = intent.getIntExtra("Position",0);
			
			String travelPathNo = mlist.get(pos).travelPathNo;
			List<ExpenseDetail> travelPathBillList = (List<ExpenseDetail>) intent.getSerializableExtra("ExpenseDetail");
			
			mdetaillist.put(travelPathNo, travelPathBillList);
			
			mbilldetaillist.put(travelPathNo, detail);
		
		}
		
		UIHelper.cancelCustomWaitDialog();

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expense_return_rel:
			finish();
			break;
		case R.id.expense_ok_rel:
			Intent intent = new Intent(this,ExpenseAddActivity.class);
			intent.putExtra("TravelPathList", (Serializable) mlist);
			intent.putExtra("TravelNo", this.travelNo);
			intent.putExtra("ExpenseBillList",  (Serializable) mlist);
			intent.putExtra("TravelExpenseModeType", mode);
			intent.putExtra("TravelPathNos", travelPathNos);
			intent.putExtra("ChargeExpenseNo", mChargeExpenseNo);
			this.mChargeExpenseNo=intent.getStringExtra("ChargeExpenseNo");
			intent.putExtra("DetailList", (Serializable) mdetaillist);
			intent.putExtra("BillDetailList", (Serializable) mbilldetaillist);
			mdetaillist = (Map<String, List<ExpenseDetail>>) intent.getSerializableExtra("DetailList");
			mbilldetaillist = (Map<String,Map<String, List<ExpenseDetail>>>) intent
					.getSerializableExtra("BillDetailList");
			intent.putExtra("Subject", subject);
			intent.putExtra("SubjectNo", subjectNo);
			intent.putExtra("Sum", sum);
			
			//如果是编辑模式
			if(isEdit){
				setResult(RESULT_OK,intent);
				finish();
			}else{
				startActivityForResult(intent,OPEN_ADD_EXPENSE);
			}
			
			break;
		case R.id.add_travel:
			 // If the last path is still open, the new path starts from the end city of the path
			 // before it, when there is one.
			 TravelPath temp = mlist.get(mlist.size() - 1);
			 TravelPath tp;
			// When the last leg has both end city fields, the new leg starts from that city.
			if (StringUtils.isNotNullEmpty(temp.endCityNo)
					&& StringUtils.isNotNullEmpty(temp.endCityName)) {
				tp = new TravelPath();
				tp.startCityNo = temp.endCityNo;
				tp.startCityName = temp.endCityName;
			} else if (mlist.size() > 1) {
				temp = mlist.get(mlist.size() - 2);
				tp = new TravelPath();
				tp.startCityNo = temp.endCityNo;
				tp.startCityName = temp.endCityName;
			} else {
				tp = new TravelPath();
			}
			TravelPathUtils.OpenAddTravelPath(this,tp);
			break;

		}

	}
		
	/**
	 * Holds the activity weakly and closes the wait dialog on every message before branching on
	 * msg.what.
	 */
	class MyExpenseHandler extends Handler {
		WeakReference<TravelExpenseAddActivity> mActivity;

		public MyExpenseHandler(TravelExpenseAddActivity aActivity) {
			mActivity = new WeakReference<TravelExpenseAddActivity>(aActivity);

		}

		@Override
		public void handleMessage(Message msg) {
			TravelExpenseAddActivity mctx = mActivity.get();
			UIHelper.cancelCustomWaitDialog();

			// A non-null obj is read as a string, where "0" means the add failed.
			String value = "";
			if (msg.obj != null) {
				value = msg.obj.toString();
			}
			switch (msg.what) {
			case MESSAGE_ERROR:
				UIHelper.showConnetionErrorTost(mctx, (ExceptionType) msg.obj);
				break;
			//新增差旅（含返程路径）
			case TravelPathUtils.ADD_TRAVELPATH:{
				if (value.equalsIgnoreCase("0")) {
					UIHelper.showCustomTost(mctx, 2, "新增差旅出错！", 1);
					return;
				}
				
				// A reply such as "T1|P1,P2" sets travelNo to T1, gives the new leg P1 and the
				// following open leg P2.
				String [] data = value.split("\\|");
				
				mctx.travelNo = data[0];
				
				String [] pathNos = data[1].split(",");
						
				mctx.curtravelPath.travelPathNo = pathNos[0];
				mctx.curtravelPath.travelNo = mctx.travelNo;
				mctx.mlist.add(mctx.curtravelPath);
			
				// A previous leg with no end time is closed at the new leg's start time.
				if(mctx.mlist.size()>1&&!StringUtils.isNotNullEmpty(mctx.mlist.get(mctx.mlist.size()-2).endTime)){
					mctx.mlist.get(mctx.mlist.size()-2).endTime=mctx.curtravelPath.startTime;
				}
				
				// The appended leg starts at the new leg's end city and end time and has no end
				// city, so the list shows it as open.
				TravelPath tp = new TravelPath();
				tp.startCityName = mctx.curtravelPath.endCityName;
				tp.startCityNo = mctx.curtravelPath.endCityNo;
				tp.travelPathName = mctx.curtravelPath.endCityName;
				tp.travelNo = mctx.travelNo;
				tp.startTime = mctx.curtravelPath.endTime;
				tp.travelPathNo = pathNos[1];
				
				mctx.mlist.add(tp);
					
				mAdapter.setNewDatas(mctx.mlist);
			}
				break;
			//新增差旅路径
			case TravelPathUtils.ADD_TRAVELRETURNPATH:{
				
				if (value.equalsIgnoreCase("0")) {
					UIHelper.showCustomTost(mctx, 2, "新增差旅出错！", 1);
					return;
				}
				
				// This reply carries a single path number, so only the new leg is appended.
				String [] data = value.split("\\|");
				
				mctx.travelNo = data[0];
				String pathNo = data[1];
				mctx.curtravelPath.travelPathNo = pathNo;
				mctx.mlist.add(mctx.curtravelPath);
				
				if(mctx.mlist.size()>1){
					TravelPath path = mctx.mlist.get(mctx.mlist.size()-2);
					if(!StringUtils.isNotNullEmpty(mctx.mlist.get(mctx.mlist.size()-2).endTime)){
						mctx.mlist.get(mctx.mlist.size()-2).endTime=mctx.curtravelPath.startTime;
					}
				}
				
				mAdapter.setNewDatas(mctx.mlist);
			
					
			}
				default:
				break;
			}
			
		}
		
	}


	/**
	 * The three checks are independent, and each one acts only on its own request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//添加差旅路径后返回
		if (requestCode == TravelPathUtils.OPEN_ADD_TRAVEL && RESULT_OK == resultCode && null != data) {
			curtravelPath = (TravelPath) data.getSerializableExtra("TravelPath");
			// A leg from A to B is named "A→B(在途)" until its details change it.
			curtravelPath.travelPathName=curtravelPath.startCityName + "→" + curtravelPath.endCityName+"(在途)";
			// A leg ending at the first leg's start city goes out as a return path, with that
			// city's name passed along.
			if(curtravelPath.endCityNo.equalsIgnoreCase(firstCityNo)){
				TravelPathUtils.doAddTravelReturnPath(firstCityName, 
						curtravelPath, travelNo,
						TravelExpenseAddActivity.this,mHandler);
			}else{
				TravelPathUtils.doAddTravelPath(curtravelPath, travelNo, TravelExpenseAddActivity.this,mHandler);
			}
	    }
		
		if(requestCode==TravelExpenseAddActivity.OPNE_TRAVEL_EXPENSE&&  RESULT_OK == resultCode){
			// A detail result reloads the list, total and that leg's details through
			// getDataFromIntent.
			getDataFromIntent(data);
			
		}
		
		if(requestCode==TravelExpenseAddActivity.OPEN_ADD_EXPENSE&&  RESULT_OK == resultCode){
			
			// Passes ExpenseAddActivity's success back to whatever opened this screen.
			setResult(RESULT_OK);
			finish();
			
		}
	}


	

}
