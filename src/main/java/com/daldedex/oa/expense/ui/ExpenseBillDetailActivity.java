/*
 * Shows one expense bill and lets the user submit it, delete it, edit it or open its bill lines.
 * Each server call runs on a new worker thread that fills activity fields and then posts a Message
 * to MyExpenseHandler, which closes the wait dialog and updates views or starts the next activity
 * on the main thread. Loading starts in onCreate: bill header and bill-line list via iniData, plus
 * a travel-route probe via getTravel for travel bills. Editing a travel bill chains getTravelPath,
 * then editTravelExpense, then an ExpenseAddActivity launch, each step triggered by the previous
 * step's message. Results returned as RESULT_OK from child activities reload the data and pass
 * RESULT_OK up to this activity's caller.
 */
package com.daldedex.oa.expense.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.expense.adapter.ExpenseBillDetailAdapter;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.daldedex.oa.expense.entity.Subject;
import com.daldedex.oa.expense.entity.TravelPath;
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

public class ExpenseBillDetailActivity extends Activity implements OnClickListener {
	private RelativeLayout mrelReturn;
	private RelativeLayout mrelOperate;
	private RelativeLayout mrelEdit;
	private TextView mtvExpenseSubject;
	private TextView mtvExpenseMoney;
	private TextView mtvExpenseDate;
	private TextView mtvHappenDate;
	private TextView mtvMemo;
	private TextView mtvAccountSubject;
	private TextView mtvCom;
	private ListView mListView;
	private RelativeLayout mrelBottom;
	private PopupWindow pw;
	private ExpenseBillDetailAdapter mAdapter;
	private List<ExpenseDetail> mList;
	private Button ok;
	private Button cancel;
    private MyExpenseHandler mHandler;
	private String mstrBlNo = null;
	private Dialog dialog;
	private String mstrExpenseSubject;
	private String mstrExpenseMoney;
	private String mstrExpenseDate;
	private String mstrHappenDate;
	private String mstrAccountString;
	private String mstrCom;
	private String mstrComNo;
	private String mstrMemo;
	private InfoApplication ia;
	
	private RelativeLayout relAdd;
	private RelativeLayout relDelete;
	private RelativeLayout relUpdate;
	private RelativeLayout relMore;
	
	private RelativeLayout mrelHidden;	
	private RelativeLayout sumbitBottom;
	
	/**
	 * Travel routes loaded by getTravelPath; editTravelExpense iterates them and the edit launch
	 * passes them on whole.
	 */
	private List<TravelPath> mlist;
	
	/**
	 * Message codes and request codes share one number space: REFRESH_LIST and OPEN_DETAIL are
	 * both 1, and OPEN_ADD_EXPENSE and DELETE are both 2, so any request started with code 1 or 2
	 * is handled alike in onActivityResult.
	 */
	private static final int MESSAGE_ERROR = -1;
	private static final int REFRESH_LIST = 1;
	private static final int OPEN_DETAIL = 1;
	private static final int OPEN_ADD_EXPENSE = 2;	
	private static final int DELETE = 2;
	private static final int SUMBIT = 3;
	private static final int REFRESH_EXPENSE_DETAIL_LIST = 100;
	private static final int REFRESH_EXPENSE_MONEY_DETAIL_LIST = 200;
	public static final int REFRESH_EXPENSE_EDIT_LIST = 40;
	
	private int TypeNo;
	
	List<ExpenseDetail> expenseList ;
	
	Map<String, List<ExpenseDetail>> detaillist ;
	/**
	 * Comes from the "IsTravel" extra; it chooses the travel flows for the money, add and edit
	 * actions.
	 */
	private boolean isTravelExpense = false;
	
	/**
	 * Cached bill types for the subject; a non-empty list is reused by getExpenseDetail without
	 * another request.
	 */
	private List<ExpenseDetail> selectExpenseDetail;
	
	private Subject subject;
	
	private String SubjectNo;
	// 是否更多字段隐藏
	private boolean isHidden = true;
	// 是否允许差旅报销
	boolean isTravelDis = true;
	private Map<String, Map<String, List<ExpenseDetail>>> mbillDeatailList;
	private Map<String, List<ExpenseDetail>> mdetaillist;
	private String travelPathNos = "";

	/**
	 * Outputs of editTravelExpense, read by the REFRESH_EXPENSE_EDIT_LIST branch: mtypeList is a
	 * template with blanked amounts, meditdetaillist maps route number to its rows,
	 * meditbillDeatailList maps route number to rows grouped by bill type.
	 */
	private List<ExpenseDetail> mtypeList;
	private Map<String, List<ExpenseDetail>> meditdetaillist;
	private Map<String, Map<String, List<ExpenseDetail>>> meditbillDeatailList;
	private String TravelNo = "";
	public static final int REFRESH_DATA = 10;
	/**
	 * Reads the bill number, subject number, TypeNo (default 1) and travel flag from the launching
	 * intent before any view or request uses them; the handler is created before iniView because
	 * iniView already starts a request that posts to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_bill_detail);
		ia = (InfoApplication) getApplication();
		Intent intent = this.getIntent();
		mstrBlNo = intent.getStringExtra("BlNo");
		SubjectNo = intent.getStringExtra("SubjectNo"); 
		subject = new Subject();
		subject.subjectNo = SubjectNo;
		TypeNo = intent.getIntExtra("TypeNo", 1);
		isTravelExpense = intent.getBooleanExtra("IsTravel", false);
		mHandler = new MyExpenseHandler(this);
		iniView();
		if (isTravelExpense) {
			getTravel();
		}
	}
	
	/**
	 * Binds views and listeners, then starts the first data load, so it must run after
	 * setContentView.
	 */
	private void iniView() {
		mtvExpenseSubject = (TextView) findViewById(R.id.expense_subject);
		mtvExpenseMoney = (TextView) findViewById(R.id.expense_money);
		mtvExpenseMoney.setOnClickListener(this);
		mtvExpenseDate = (TextView) findViewById(R.id.expense_date);
		mtvMemo = (TextView) findViewById(R.id.expense_memo);
		mtvHappenDate = (TextView) findViewById(R.id.happen_date);
		mtvAccountSubject = (TextView) findViewById(R.id.account_subject);
		mtvCom = (TextView) findViewById(R.id.account_com);
		mListView = (ListView) findViewById(R.id.billlist);
		
		mrelReturn = (RelativeLayout)findViewById(R.id.expense_return_rel);
    	mrelReturn.setOnClickListener(this);
		mrelOperate = (RelativeLayout)findViewById(R.id.expense_operate_rel);
    	mrelOperate.setOnClickListener(this);
		mrelEdit = (RelativeLayout)findViewById(R.id.expense_edit_rel);
    	mrelEdit.setOnClickListener(this);
    	//隐藏编辑按钮
    	mrelEdit.setVisibility(View.GONE);
		mrelBottom = (RelativeLayout) findViewById(R.id.expense_button_line);
		mrelHidden = (RelativeLayout) findViewById(R.id.hidden_rel);
    	//隐藏隐藏菜单
    	mrelHidden.setVisibility(View.GONE);
		sumbitBottom = (RelativeLayout)findViewById(R.id.expense_ok_rel);
		sumbitBottom.setOnClickListener(this);
    	// Only TypeNo 1 keeps the submit button; showPopMenu hides add, edit and delete under the
    	// same test.
    	if(TypeNo != 1){
    		sumbitBottom.setVisibility(View.GONE);
    	}
		// The adapter starts on an empty list; the handler later supplies the loaded list through
		// setNewDatas.
		mList = new ArrayList<ExpenseDetail>();
		mAdapter = new ExpenseBillDetailAdapter(mList, this);
		iniData();
	}
	
	/**
	 * Runs two requests one after the other on a worker thread: the bill header, then the
	 * bill-line list only if the header request succeeded. Header values go into the mstr fields
	 * and the subject, which the REFRESH_LIST branch and later intents read; either failure posts
	 * MESSAGE_ERROR with the exception type.
	 */
	private void iniData() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("BlNo", mstrBlNo);
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),"TCA004_BlDetail", param);
				Result result = ht.getResult(GetResultType.DataSet);
				DataSet dataSet;
				if (result.isIsSuccess()) {
					dataSet = result.getResultDs();
					dataSet.first();
					if(!dataSet.eof()){
						mstrExpenseSubject = dataSet.getFieldValue("ChargeSubjectName");
						subject.subjectName = mstrExpenseSubject;
						subject.subjectNo = dataSet.getFieldValue("ChargeSubjectNo");
						mstrExpenseMoney = dataSet.getFieldValue("ExpenseSum");
						mstrExpenseDate = dataSet.getFieldValue("RenderAccountDt");
						mstrMemo = dataSet.getFieldValue("Memo");
						// The server can return the literal text "null" for an empty memo; it is
						// cleared so the memo line hides.
						if("null".equalsIgnoreCase(mstrMemo)){
							mstrMemo = "";
						}
						mstrHappenDate = dataSet.getFieldValue("pDt");
						mstrAccountString = dataSet.getFieldValue("CalcSubjectName");
						mstrCom = dataSet.getFieldValue("ComNm");
						mstrComNo = dataSet.getFieldValue("ComNo");
					}
					
					// 加载费用明细
					Map<String, String> param1 = new HashMap<String, String>();
					param1.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
					param1.put("BlNo", mstrBlNo);
					HttpTools ht1 = new HttpTools((InfoApplication)getApplication(),"TCA004_Billlist", param1);
					result = ht1.getResult(GetResultType.DataSet);
					if (result.isIsSuccess()) {
						dataSet = result.getResultDs();
						// mList is replaced by a new list here instead of being filled, which is
						// why the handler passes it to the adapter again.
						mList = fillData(dataSet);
						msg.what = REFRESH_LIST;
					} else {
						msg.what = MESSAGE_ERROR;
						msg.obj = result.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);		
				} else {
					msg.what = MESSAGE_ERROR;
					msg.obj = result.getErrMsg().getExcType();
					mHandler.sendMessage(msg);
				}
			}
		};
		t.start();
		// The wait dialog opens on the main thread after the thread starts; every handler branch
		// closes it first.
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}
	
	/**
	 * Turns each bill-line row into an ExpenseDetail with type, page count and amount; a null
	 * DataSet gives an empty list.
	 */
	private List<ExpenseDetail> fillData(DataSet dataSet) {
		List<ExpenseDetail> result = new ArrayList<ExpenseDetail>();
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				ExpenseDetail e = new ExpenseDetail();
				e.billTypeNo = dataSet.getFieldValue("BillTypeNo");
				e.billTypeName = dataSet.getFieldValue("BillTypeName");
				e.billCount = dataSet.getFieldValue("Pages");
				// Sum1 is parsed and shown with two decimals in the default locale, for example
				// "12.5" becomes "12.50".
				e.billMoney = String.format("%.2f", Double.parseDouble(dataSet.getFieldValue("Sum1")));
				result.add(e);
				dataSet.next();
			}
		}
		return result;
	}
	
	/**
	 * Serves both the screen's own views and the popup rows, which showPopMenu binds to this
	 * listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expense_return_rel:
			// Returns result code -1 before closing.
			this.setResult(-1);
			finish();
			break;
		case R.id.expense_ok_rel:
			doSumbit();
			break;
		case R.id.expense_operate_rel:
			// The popup is both anchored to and offset by the bottom button bar.
			showPopMenu(mrelBottom, mrelBottom);
			break;
		case R.id.expense_more:
			if (isHidden) {
				mrelHidden.setVisibility(View.VISIBLE);
			} else {
				mrelHidden.setVisibility(View.GONE);
			}
			// Flips the flag, so the next popup shows the opposite label.
			isHidden = !isHidden ? true : false;
			pw.dismiss();
			break;
		case R.id.expense_money:
			// isTravelDis starts true and only getTravel clears it, so until that probe finishes a
			// travel bill takes the travel-bill screen.
			if (isTravelExpense && isTravelDis) {
	    		Intent intent = new Intent(ExpenseBillDetailActivity.this, com.daldedex.oa.expense.travel.ui.TravelExpenseBillActivity.class);
				intent.putExtra("BlNo", mstrBlNo);
	    		intent.putExtra("TypeNo", TypeNo);
	    		intent.putExtra("SubjectNo", SubjectNo);
				intent.putExtra("Subject", subject);
	        	startActivityForResult(intent, REFRESH_LIST);
			} else {
				getExpenseDetail(REFRESH_EXPENSE_MONEY_DETAIL_LIST); 
			}
			break;
		case R.id.expense_edit_rel:
			// 拆单
			Intent addBill = new Intent(this,ExpenseDetailActivity.class);
        	addBill.putExtra("Subject", subject);
        	addBill.putExtra("IsAddBill", true);
        	addBill.putExtra("ExpenseNo", mstrBlNo);
        	startActivityForResult(addBill, OPEN_ADD_EXPENSE);
			break;
		case R.id.expense_add:
			pw.dismiss();
			if (isTravelExpense && isTravelDis) {
	    		Intent intent = new Intent(ExpenseBillDetailActivity.this, com.daldedex.oa.expense.travel.ui.TravelExpenseBillActivity.class);
				intent.putExtra("BlNo", mstrBlNo);
	    		intent.putExtra("TypeNo", TypeNo);
	    		intent.putExtra("SubjectNo", SubjectNo);
				intent.putExtra("Subject", subject);
	        	startActivityForResult(intent, REFRESH_LIST);
			} else {
				getExpenseDetail(REFRESH_EXPENSE_DETAIL_LIST); 
			}
			break;
		case R.id.expense_update:
			// 编辑
			pw.dismiss();
			// Travel edits need the route data first, so they start the getTravelPath chain; plain
			// bills open the edit screen at once with mode 3.
			if (isTravelExpense) {
				getTravelPath();
			} else {
				Intent intent = new Intent(this,ExpenseAddActivity.class);
				intent.putExtra("Edit", true);
				intent.putExtra("ChargeExpenseNo", mstrBlNo);
				intent.putExtra("Memo", mstrMemo);
				intent.putExtra("TravelExpenseModeType", 3);
				intent.putExtra("Subject", subject);
				intent.putExtra("SubjectNo",SubjectNo);
				intent.putExtra("ComNo", mstrComNo);
				intent.putExtra("ComNm", mstrCom);
				// Parses the amount loaded by iniData, so it depends on that load having finished.
				intent.putExtra("Sum", Double.parseDouble(mstrExpenseMoney));
				startActivityForResult(intent, REFRESH_LIST);
			}
			break;
		case R.id.expense_delete:
			// The popup is dismissed right after the dialog is shown; the delete itself waits for
			// the dialog's OK button.
			confirmAlert();
			pw.dismiss();
			break;
		default:
			break;
		}
	}

	// 主要是下面子表的编辑进去
	public void getExpenseDetail(final int refreshCode) {
		// 如果已经加载过，不需要再加载
		Thread t = new Thread() {
			@Override
			public void run() {
				// A non-empty cache skips the request and posts refreshCode straight away; an
				// empty list is fetched again on the next call.
				if (selectExpenseDetail != null && selectExpenseDetail.size() > 0) {
					Message msg = new Message();
					msg.what = refreshCode;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					// A null result posts MESSAGE_ERROR with no object, which the handler shows as
					// an unknown-error toast.
					selectExpenseDetail = ExpenseUtils.getExpenseDetail(ia,subject.subjectNo);
					if (selectExpenseDetail == null) {
						msg.what = MESSAGE_ERROR;
					} else {
						msg.what = refreshCode;
					}
					mHandler.sendMessage(msg);
				}
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}


	/**
	 * Checks whether the bill has any travel-route rows; none sets isTravelDis to false so money
	 * and add fall back to the plain bill-type flow.
	 */
	private void getTravel() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("ChargeExpenseNo", mstrBlNo);
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),"GetTravelBXDetail", param);
				Result result = ht.getResult(GetResultType.DataSet);
				DataSet dataSet;
				if (result.isIsSuccess()) {
					dataSet = result.getResultDs();						
					dataSet.first();
					if(dataSet.eof()){
						isTravelDis = false;
					} else {
						isTravelDis = true;
					}
				} else {
					msg.what = MESSAGE_ERROR;
					msg.obj = result.getErrMsg().getExcType();
				}
				// On success the message keeps what 0, which matches no handler case, so the
				// handler only closes the wait dialog.
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
		
	}
	
	/**
	 * Submits the bill through "BudgetExec"; the string reply is handed to the SUMBIT branch,
	 * where "1" means success and "0" failure.
	 */
	private void doSumbit() {
		Thread t = new Thread() {
    		@Override
    		public void run() {	
    			Message msg = new Message();
    			Map<String, String> param = new HashMap<String, String>();
    			param.put("UserMark",((InfoApplication)getApplication()).getUserMarkNo());
    			param.put("ChargeExpenseNo", mstrBlNo);
        		HttpTools ht = new HttpTools((InfoApplication)getApplication(),"BudgetExec", param);
    			Result resutl = ht.getResult(GetResultType.String);
    			String resultStr;
    			if (resutl.isIsSuccess()) {
    				resultStr = resutl.getResultStr();
    				msg.what = SUMBIT;
    				msg.obj = resultStr;
				}else{
	    			msg.what = MESSAGE_ERROR;
	    			msg.obj = resutl.getErrMsg().getExcType();
    			}
    			mHandler.sendMessage(msg);
    		}
    	};
    	t.start();
    	UIHelper.showCustomWaitDialog(this, "正在提交",false, false);
	}
	
	/**
	 * Deletes the bill through "TCA004_Delete"; the reply is read in the DELETE branch the same
	 * way as a submit reply.
	 */
	private void doDelete() {
		Thread t = new Thread() {
    		@Override
    		public void run() {	
    			Message msg = new Message();
    			Map<String, String> param = new HashMap<String, String>();
    			param.put("UserMark",((InfoApplication)getApplication()).getUserMarkNo());
    			param.put("ChargeExpenseNo", mstrBlNo);
        		HttpTools ht = new HttpTools((InfoApplication)getApplication(),"TCA004_Delete", param);
    			Result resutl = ht.getResult(GetResultType.String);
    			String resultStr;
    			if (resutl.isIsSuccess()) {
    				resultStr = resutl.getResultStr();
    				msg.what = DELETE;
    				msg.obj = resultStr;
				}else{
	    			msg.what = MESSAGE_ERROR;
	    			msg.obj = resutl.getErrMsg().getExcType();
    			}
    			mHandler.sendMessage(msg);
    		}
    	};
    	t.start();
    	UIHelper.showCustomWaitDialog(this, "数据删除中",false, false);
	}
	
	/**
	 * Builds the popup once and reuses it, but rebinds its rows and refreshes the "more fields"
	 * label on every show, since TypeNo and isHidden decide what is visible.
	 */
	private void showPopMenu(final View anchor, final View button) {
		View view = null;
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.expense_detail_pw, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		relDelete = (RelativeLayout) view.findViewById(R.id.expense_delete);
		relDelete.setOnClickListener(this);
		relUpdate = (RelativeLayout) view.findViewById(R.id.expense_update);
		relUpdate.setOnClickListener(this);
    	relAdd = (RelativeLayout) view.findViewById(R.id.expense_add);
    	relAdd.setOnClickListener(this);
    	// For TypeNo other than 1 only the "more fields" row stays visible.
    	if(TypeNo != 1){
    		relDelete.setVisibility(View.GONE);
    		relUpdate.setVisibility(View.GONE);
    		relAdd.setVisibility(View.GONE);
    	}
    	relMore = (RelativeLayout) view.findViewById(R.id.expense_more);
    	relMore.setOnClickListener(this);
    	TextView txt = (TextView) view.findViewById(R.id.expense_more_txt);
    	if (isHidden) {
    		txt.setText("更多字段");
    	} else {
    		txt.setText("隐藏字段");
    	}
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so a touch outside the
		// popup closes it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		int w = UIHelper.dip2px(this, 10);
		// Placed at the bottom-left, 10dp from the left edge and raised by the button bar's height
		// so it sits just above the bar.
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w, button.getHeight());
	}
	
	/**
	 * Loads the travel routes of this bill; on success REFRESH_DATA makes the handler start
	 * editTravelExpense.
	 */
	private void getTravelPath() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("ChargeExpenseNo", mstrBlNo);
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),"GetTravelBXDetail", param);
				Result result = ht.getResult(GetResultType.DataSet);
				DataSet dataSet;
				if (result.isIsSuccess()) {
					dataSet = result.getResultDs();
					// fillTravelPathData also sets TravelNo as a side effect, which the edit
					// launch later passes on.
					mlist = fillTravelPathData(dataSet);
					msg.what = REFRESH_DATA;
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
	 * Turns each route row into a TravelPath; TravelNo ends up holding the last non-empty travel
	 * number seen.
	 */
	private List<TravelPath> fillTravelPathData(DataSet dataSet) {
		List<TravelPath> result = new ArrayList<TravelPath>();
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				TravelPath t = new TravelPath();
				t.travelNo = dataSet.getFieldValue("TravelNo");
				if (StringUtils.isNotNullEmpty(t.travelNo)) {
					TravelNo = t.travelNo;
				}
				t.travelPathNo = dataSet.getFieldValue("TravelPathNo");
				t.travelPathName = dataSet.getFieldValue("TravelPathName");
				t.startCityName = dataSet.getFieldValue("StartCityName");
				t.startCityNo = dataSet.getFieldValue("StartCityNo");
				t.endCityNo = dataSet.getFieldValue("EndCityNo");
				t.endCityName = dataSet.getFieldValue("EndCityName");
				t.startTime = dataSet.getFieldValue("StartTime");
				// Times get seconds appended, for example "08:30" becomes "08:30:00"; empty times
				// stay as read.
				if (StringUtils.isNotNullEmpty(t.startTime)) {
					t.startTime = dataSet.getFieldValue("StartTime") + ":00";
				}
				t.endTime = dataSet.getFieldValue("EndTime");
				if (StringUtils.isNotNullEmpty(t.endTime)) {
					t.endTime = dataSet.getFieldValue("EndTime") + ":00";
				}
				t.count = dataSet.getFieldValue("Pages");
				t.money = dataSet.getFieldValue("Sum");
				if (StringUtils.isNotNullEmpty(t.money)) {
					// Money is formatted with Locale.US to two decimals, for example "150" becomes
					// "150.00".
					t.money = String.format(Locale.US, "%.2f", Double.parseDouble(t.money));
				}
				result.add(t);
				dataSet.next();
			}
		}
		return result;
	}
	
	/**
	 * For each route, fetches the editable rows and, when the route has bills, their grouped bill
	 * details, then collects the route numbers into a comma list. Outputs are reset at the start
	 * so a repeated edit does not carry old routes; any failed row request posts MESSAGE_ERROR and
	 * stops the loop.
	 */
	private void editTravelExpense() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				mtypeList = null;
				travelPathNos = "";
				boolean isNull = true;
				meditdetaillist = new HashMap<String, List<ExpenseDetail>>();
				meditbillDeatailList = new HashMap<String, Map<String,List<ExpenseDetail>>>();
				for( TravelPath tp : mlist) {
					String travelPathNo = tp.travelPathNo;
					// Routes whose count fails isNotZero are skipped only after a template exists.
					// Example with routes A (count 0), B (2), C (0): A is still fetched and
					// becomes the template, B replaces the template and gets bill details, C is
					// skipped, giving "A,B".
					if (!StringUtils.isNotZero(tp.count) && !isNull) {
						continue;
					} else {
						// 如果这条数据有票据在加入提交
						travelPathNos = travelPathNos + "," + tp.travelPathNo;
					}
					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
					param.put("ChargeExpenseNo", mstrBlNo);
					param.put("TravelPathNo", travelPathNo);
					HttpTools ht = new HttpTools((InfoApplication)getApplication(),"GetTravelPathBXEditDetail", param);
					Result result = ht.getResult(GetResultType.DataSet);
					DataSet dataSet;
					if (result.isIsSuccess()) {
						dataSet = result.getResultDs();
					} else {
						msg.what = MESSAGE_ERROR;
						msg.obj = result.getErrMsg().getExcType();
						mHandler.sendMessage(msg);
						return;
					}
					expenseList = fillExpenseDetailData(dataSet);
					// The template is refilled from every route with bills, so the last such route
					// supplies it; amount, count, price and memo are blanked so it only lists the
					// bill types.
					if (mtypeList == null || StringUtils.isNotZero(tp.count)) {
						// 填充mtypeList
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
					// Bill details are fetched only for routes with bills; a failure of this
					// request is not reported and just leaves the route out of the map.
					if (StringUtils.isNotZero(tp.count)) {
						Map<String, String> param1 = new HashMap<String, String>();
						param1.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
						param1.put("ChargeExpenseNo", mstrBlNo);
						param1.put("TravelPathNo", travelPathNo);
						HttpTools ht1 = new HttpTools((InfoApplication)getApplication(),"GetTravelPathBXDetail2", param1);
						result = ht1.getResult(GetResultType.DataSet);
						if (result.isIsSuccess()) {
							DataSet dataSetDetail = result.getResultDs();
							detaillist = fillExpenseBillDetailData(dataSetDetail);
							meditbillDeatailList.put(travelPathNo, detaillist);
						} 
					}
				}
				// 去掉开头的逗号
				if (!StringUtils.isEmpty(travelPathNos) && travelPathNos.length() > 1) {
					// Drops the leading comma that the loop puts before the first route number.
					travelPathNos = travelPathNos.substring(1);
				}
				msg.what = REFRESH_EXPENSE_EDIT_LIST;
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}
	
	/**
	 * Groups consecutive rows with the same bill type (compared ignoring case) into one list keyed
	 * by that type; position counts across all rows.
	 */
	protected Map<String, List<ExpenseDetail>> fillExpenseBillDetailData(DataSet dataSet) {
		Map<String, List<ExpenseDetail>> result = new HashMap<String, List<ExpenseDetail>>();
		List<ExpenseDetail> list = null;
		if (dataSet != null) {
			dataSet.first();
			int i = 0;
			String expenseTypeNo = "";
			while (!dataSet.eof()) {
				ExpenseDetail e = new ExpenseDetail();
				e.position = i++;
				e.billTypeNo = dataSet.getFieldValue("BillTypeNo");
				e.billTypeName = dataSet.getFieldValue("BillTypeName");
				e.billMoney = dataSet.getFieldValue("Sum");
				e.billCount = dataSet.getFieldValue("Pages");
				// Unit price is Sum / Pages, for example 30 / 3 gives "10.0". A non-integer Pages
				// leaves it empty.
				e.billPrice = ExpenseUtils.unitPrice(e.billMoney, e.billCount);
				if (StringUtils.isNotNullEmpty(dataSet.getFieldValue("Memo"))) {
					e.billMemo = dataSet.getFieldValue("Memo");
				} else {
					e.billMemo  = "";
				}
				// A type that comes back after a different type starts a new list that replaces
				// its earlier entry; for rows X, X, Y, X the map ends with X holding only the last
				// row.
				if (!e.billTypeNo.equalsIgnoreCase(expenseTypeNo)) {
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
	 * Builds flat editable rows: a missing Sum or Pages becomes empty text, and a present Sum gets
	 * two decimals with Locale.US.
	 */
	protected List<ExpenseDetail> fillExpenseDetailData(DataSet dataSet) {
		List<ExpenseDetail> result = new ArrayList<ExpenseDetail>();
		if (dataSet != null) {
			dataSet.first();
			int i = 0;
			while (!dataSet.eof()) {
				ExpenseDetail e = new ExpenseDetail();
				e.position = i++;
				e.billTypeNo = dataSet.getFieldValue("BillTypeNo");
				e.billTypeName = dataSet.getFieldValue("BillTypeName");
				e.billMoney = dataSet.getFieldValue("Sum");
				if (!StringUtils.isNotNullEmpty(e.billMoney)) {
					e.billMoney = "";
				} else {
					e.billMoney = String.format(Locale.US, "%.2f", Double.parseDouble(e.billMoney));
				}
				e.billCount = dataSet.getFieldValue("Pages");
				if (!StringUtils.isNotNullEmpty(e.billCount)) {
					e.billCount = "";
				}
				result.add(e);
				dataSet.next();
			}
		}
		return result;
	}
	
	/**
	 * The dialog is kept in a field because both button listeners dismiss it; OK starts the delete
	 * request before dismissing.
	 */
	private void confirmAlert() {
		View view = this.getLayoutInflater().inflate(R.layout.base_dialog, null);
		String msg = "是否删除该记录？";
		TextView msgTxt = (TextView) view.findViewById(R.id.base_alert_msg);
		msgTxt.setText(msg);
		// 取消按钮
		cancel = (Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 确定按钮 
		ok = (Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				doDelete();
				dialog.dismiss();
			}
		});
		dialog = UIHelper.showCustomDialog(view, this, true);
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Also matches the request code 2 used by the handler's launches, so any of those screens
		// returning RESULT_OK passes RESULT_OK on and reloads the bill.
		if ((requestCode == REFRESH_LIST || requestCode == OPEN_ADD_EXPENSE)&& (resultCode == RESULT_OK)) {
			this.setResult(RESULT_OK);
			iniData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	
	}

	/**
	 * Holds the activity weakly and reads it back as mctx; being an inner class, some branches
	 * also reach the enclosing activity's fields directly.
	 */
	class MyExpenseHandler extends Handler {
		WeakReference<ExpenseBillDetailActivity> mActivity;
    	@SuppressLint("HandlerLeak")
		public MyExpenseHandler(ExpenseBillDetailActivity  aActivity) {
    		mActivity = new WeakReference<ExpenseBillDetailActivity>(aActivity);
    	}
    	
        public void handleMessage(Message msg) {
        	ExpenseBillDetailActivity mctx = mActivity.get();
        	// Closed before any branch, so every posted message, including one whose code has no
        	// branch, ends the wait dialog.
        	UIHelper.cancelCustomWaitDialog();
	    	switch (msg.what) {
	        	case MESSAGE_ERROR:
	    			// Messages posted without an exception type fall back to a generic toast.
	    			if (msg.obj == null) {
	    				UIHelper.showCustomTost(mctx, 2, "未知错误！", 1);
	    			} else {
	    				UIHelper.showConnetionErrorTost(mctx,(ExceptionType)msg.obj);
	    			}
	    			break;
	        	case REFRESH_LIST:	
	        		mctx.mtvExpenseSubject.setText(mctx.mstrExpenseSubject);
	        		// The amount is shown only when isNotZero accepts it; otherwise the field
	        		// keeps its earlier text.
	        		if (StringUtils.isNotZero(mctx.mstrExpenseMoney)) {
	        			mctx.mtvExpenseMoney.setText(String.format("%.2f", Double.parseDouble(mctx.mstrExpenseMoney)));
	        		}
	        		mctx.mtvExpenseDate.setText(mctx.mstrExpenseDate);
	        		mctx.mtvMemo.setText("备忘:" + mctx.mstrMemo);
	        		mctx.mtvHappenDate.setText(mctx.mstrHappenDate);
        			if (StringUtils.isNotNullEmpty(mctx.mstrAccountString)) {
		        		mctx.mtvAccountSubject.setText(mctx.mstrAccountString);
        			}
	        		mctx.mtvCom.setText(mctx.mstrCom);
	        		// The memo line is hidden when the memo is null or empty, which includes the
	        		// server's "null" text cleared in iniData.
	        		if(mctx.mstrMemo == null || mctx.mstrMemo.equals("")){
	        			mtvMemo.setVisibility(View.GONE);
	        		}else{
	        			mtvMemo.setVisibility(View.VISIBLE);
	        		}
	        		
	        		mctx.mListView.setAdapter(mctx.mAdapter);
	        		mctx.mAdapter.setNewDatas(mctx.mList);	
	        		break;
	        	case DELETE:
	        		String deleteRe = msg.obj.toString();
	        		// Only "1" finishes with RESULT_OK and only "0" shows a failure toast; any
	        		// other reply leaves the screen unchanged.
	        		if(deleteRe.equalsIgnoreCase("1")){
	        			UIHelper.showCustomTost(mctx, 1, "删除成功", 0);
	        			setResult(RESULT_OK);
	        			mctx.finish();
	        		}else if(deleteRe.equalsIgnoreCase("0")) {
	        			UIHelper.showCustomTost(mctx, 2, "删除失败", 0);
	        		}
	        		break;
	        	case SUMBIT:
	        		String ret = msg.obj.toString();
	        		if(ret.equalsIgnoreCase("1")){
	        			UIHelper.showCustomTost(mctx, 1, "提交成功", 0);
	        			setResult(RESULT_OK);
	        			mctx.finish();
	        		}else if(ret.equalsIgnoreCase("0")) {
	        			UIHelper.showCustomTost(mctx, 2, "提交失败", 0);
	        		}
	        		break;
	        	// Second step of the travel edit chain, reached once getTravelPath has filled
	        	// mlist.
	        	case REFRESH_DATA:
	        		editTravelExpense();
	        		break;
	        	case REFRESH_EXPENSE_EDIT_LIST:
					Intent intent = new Intent(mctx,ExpenseAddActivity.class);
					intent.putExtra("Edit", true);
					intent.putExtra("ChargeExpenseNo", mstrBlNo);
					intent.putExtra("Memo", mstrMemo);
					// The subject name is overwritten for the travel edit, and the route data from
					// editTravelExpense travels as Serializable extras under mode 2.
					subject.subjectName = "差旅费";
					intent.putExtra("TravelExpenseModeType", 2);
					intent.putExtra("ExpenseBillList", (Serializable) mtypeList);
					intent.putExtra("TravelNo", TravelNo);
					intent.putExtra("TravelPathNos", travelPathNos);
					intent.putExtra("TravelPathList", (Serializable) mlist);
					intent.putExtra("DetailList", (Serializable) meditdetaillist);
					intent.putExtra("BillDetailList", (Serializable) meditbillDeatailList);
					intent.putExtra("ComNo", mstrComNo);
					intent.putExtra("ComNm", mstrCom);
					intent.putExtra("Subject", subject);
					intent.putExtra("SubjectNo",SubjectNo);
					intent.putExtra("Sum", Double.parseDouble(mstrExpenseMoney));
					mctx.startActivityForResult(intent, 2);
	        		break;
	        	case REFRESH_EXPENSE_DETAIL_LIST:
	    			if (selectExpenseDetail != null) {
						// More than one bill type opens the type list; exactly one goes through
						// ExpenseUtils with a null first list; an empty list shows an error toast.
						if (selectExpenseDetail.size() > 1) {
							Intent intent1 = new Intent(ExpenseBillDetailActivity.this, ExpenseDetailActivity.class);
							intent1.putExtra("List", (Serializable)selectExpenseDetail);
							intent1.putExtra("Subject", subject);
				        	intent1.putExtra("IsAddBill", true);
				        	intent1.putExtra("ExpenseNo", mstrBlNo);
							ExpenseBillDetailActivity.this.startActivityForResult(intent1,2);
						} else if (selectExpenseDetail.size() == 1){
							List<ExpenseDetail> elist = null;
							ExpenseUtils.openExpenseDetailActivity(ExpenseBillDetailActivity.this, elist,selectExpenseDetail,mstrBlNo, subject, 2);
						} else {
							UIHelper.showCustomTost(mctx, 2, "未知错误！", 1);
						}
	    			}
	        		break;
	        	case REFRESH_EXPENSE_MONEY_DETAIL_LIST:
		    		if (selectExpenseDetail != null) {
		    			// Otherwise the per-type list of the first bill line opens straight away, or an
		    			// error toast shows when no bill line is loaded.
		    			if(selectExpenseDetail.size()>1){
				    		Intent intent2 = new Intent(ExpenseBillDetailActivity.this, ExpenseMoneyBillDetail.class);
				    		intent2.putExtra("data", (Serializable)mList);
				    		intent2.putExtra("cal", mstrExpenseMoney);
				    		intent2.putExtra("no", mstrBlNo);
				    		intent2.putExtra("Type",TypeNo);
				    		intent2.putExtra("Subject", subject);
						 	ExpenseBillDetailActivity.this.startActivityForResult(intent2,2);
		    			}else if(!mList.isEmpty()){
				    		Intent intent2 = new Intent(ExpenseBillDetailActivity.this, ExpenseMoneyDetailListActivity.class);
				    		intent2.putExtra("data", (Serializable)mList);
				    		intent2.putExtra("cal", mstrExpenseMoney);
				    		intent2.putExtra("no", mstrBlNo);
				    		intent2.putExtra("Type",TypeNo);
				    		intent2.putExtra("TypeName", mList.get(0).billTypeName);
				    		intent2.putExtra("BillTypeNo",mList.get(0).billTypeNo);
				    		intent2.putExtra("Subject", subject);
				    		intent2.putExtra("DetailList", (Serializable)selectExpenseDetail);
				    		ExpenseBillDetailActivity.this.startActivityForResult(intent2,2);
		    			}else{
		    				UIHelper.showCustomTost(mctx, 2, "未知错误！", 1);
		    			}
		    		}
	    	}
    	}
	}
	
}
