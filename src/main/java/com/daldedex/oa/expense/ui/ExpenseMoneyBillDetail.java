/*
 * Shows a bill's expense totals per bill type and lets the user drill into one type or add a new
 * bill. The summary rows, bill number, Subject, total text and mode come from intent extras.
 * Tapping a row saves that row's type, amount and name, then a worker thread fetches its detail
 * rows and posts to MyExpenseHandler, which opens ExpenseMoneyDetailListActivity with them. An OK
 * result from a child screen marks this screen's result OK and reloads the summary through
 * iniData. Worker threads write mlist and mdetaillist, and the handler reads them on the main
 * thread.
 */
package com.daldedex.oa.expense.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.expense.adapter.ExpenseBillDetailAdapter;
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

public class ExpenseMoneyBillDetail extends Activity implements
		View.OnClickListener {
	private ListView mListView;
	private ExpenseBillDetailAdapter mAdapter;
	private RelativeLayout moreBtn,mrelBottom;
	private RelativeLayout mrelReturn;
	private TextView mtvCal;
	/**
	 * Built in iniView on the main thread, so messages sent from worker threads are handled on the
	 * main thread.
	 */
	private MyExpenseHandler mHandler;
	/**
	 * Keyed by the bill number selectedItem, not by bill type, so each row tap replaces the one
	 * entry, and the handler reads it back under the same key.
	 */
	private Map<String, List<ExpenseDetail>> mdetaillist;
	/**
	 * Holds the summary rows from "data" at first; getDataForNet swaps in the tapped type's detail
	 * rows and iniData swaps in fresh summary rows.
	 */
	private List<ExpenseDetail> mlist;
	/**
	 * Set on the main thread by a row tap, then read by the worker thread and by the handler when
	 * it builds the detail Intent.
	 */
	private String selectedType, selectedcal, selectedTypeName;
	private static final int REFRESH_LIST = 1;
	private static final int MESSAGE_ERROR = -1;
	private static final int REFRESH_BILL_LIST = 2;
	private String selectedItem;
	/**
	 * Equal in value to REFRESH_LIST, but this is a request code, not a Message.what, so the two
	 * never meet.
	 */
	private final int OPEN_ADD_EXPENSE = 1;
	/**
	 * From the "Type" extra, 0 when absent. Only 1 keeps the add button, and the value is passed
	 * on to the detail list.
	 */
	private int TypeNo;
	Subject subject;
	private PopupWindow pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_money_list);
		iniView();
	}

	private void iniView() {
		mListView = (ListView) findViewById(R.id.expense_list);
		mrelBottom = (RelativeLayout) findViewById(R.id.expense_button_line);
		mrelReturn = (RelativeLayout) findViewById(R.id.expense_return_rel);
		mrelReturn.setOnClickListener(this);
		moreBtn = (RelativeLayout) findViewById(R.id.expense_add_rel);
		moreBtn.setOnClickListener(this);
		mtvCal = (TextView) findViewById(R.id.expense_bill_sigma_ammount);
		mHandler = new MyExpenseHandler(this);
		mdetaillist = new HashMap<String, List<ExpenseDetail>>();
		mlist = new ArrayList<ExpenseDetail>();
		// The "data" extra must hold an ArrayList of ExpenseDetail, or this cast throws
		// ClassCastException.
		mlist = (ArrayList<ExpenseDetail>) getIntent()
				.getSerializableExtra("data");
		selectedItem = getIntent().getStringExtra("no");
		subject = (Subject) getIntent().getSerializableExtra("Subject");
		String cal = getIntent().getStringExtra("cal");
		TypeNo = getIntent().getIntExtra("Type", 0);
		if (TypeNo != 1)
			moreBtn.setVisibility(View.GONE);
		// The "cal" text is shown as passed; only a reload through REFRESH_BILL_LIST reformats the
		// total to two decimals.
		mtvCal.setText("￥" + cal);
		mAdapter = new ExpenseBillDetailAdapter(mlist, this);
		mListView.setAdapter(mAdapter);
		mAdapter.setNewDatas(mlist);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's ExpenseDetail is taken from the view tag under R.id.data_object rather
				// than looked up by position.
				ExpenseDetail e = (ExpenseDetail) view.getTag(R.id.data_object);

				selectedType = e.billTypeNo;
				selectedcal = e.billMoney;
				selectedTypeName = e.billTypeName;

				// The fields set above must be filled before this call, because the worker thread
				// reads them.
				getDataForNet();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expense_return_rel:
			this.finish();
			break;
		case R.id.expense_operate_rel:
			showPopMenu(mrelBottom);
			break;
		case R.id.expense_add_rel:
			// Same extras as the popup menu item, so both entry points open ExpenseDetailActivity
			// in add-bill mode for this bill.
			Intent addBill = new Intent(this, ExpenseDetailActivity.class);
			addBill.putExtra("Subject", subject);
			addBill.putExtra("IsAddBill", true);
			addBill.putExtra("ExpenseNo", selectedItem);
			startActivityForResult(addBill, OPEN_ADD_EXPENSE);
			break;
		}

	}

	/**
	 * Handles worker results on the main thread: MESSAGE_ERROR shows a connection toast,
	 * REFRESH_LIST opens the detail list, and REFRESH_BILL_LIST rebinds the summary and recomputes
	 * the total.
	 */
	class MyExpenseHandler extends Handler {
		WeakReference<ExpenseMoneyBillDetail> mActivity;

		public MyExpenseHandler(ExpenseMoneyBillDetail activity) {
			mActivity = new WeakReference<ExpenseMoneyBillDetail>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ExpenseMoneyBillDetail mctx = mActivity.get();
			// Runs before the switch, so the wait dialog is dismissed for every message kind.
			UIHelper.cancelCustomWaitDialog();
			switch (msg.what) {
			case MESSAGE_ERROR:
				UIHelper.showConnetionErrorTost(mctx, (ExceptionType) msg.obj);
				break;
			case REFRESH_LIST:
				// Reads the list getDataForNet just stored under the same bill number.
				List<ExpenseDetail> elist = mdetaillist.get(selectedItem);
				// A missing or empty list shows a toast instead of opening an empty detail screen.
				if (elist != null && elist.size() > 0) {
					Intent intent = new Intent(mctx,
							ExpenseMoneyDetailListActivity.class);
					// The same list goes out as "data" and as "DetailList". The detail screen
					// shows "data" only when BillTypeNo is null, and it uses "DetailList" for its
					// edit button.
					intent.putExtra("data", (Serializable) elist);
					intent.putExtra("cal", selectedcal);
					intent.putExtra("TypeName", selectedTypeName);
					intent.putExtra("no", selectedItem);
					intent.putExtra("Type", TypeNo);
					// Because this type is non-null for a tapped row, the detail screen fetches
					// its rows again instead of only showing "data".
					intent.putExtra("BillTypeNo", selectedType);
					intent.putExtra("DetailList", (Serializable) elist);
					// Started for result with OPEN_ADD_EXPENSE, so an OK result from the detail
					// list also reaches onActivityResult and reloads the summary.
					mctx.startActivityForResult(intent, OPEN_ADD_EXPENSE);

				} else
					UIHelper.showCustomTost(mctx, 3, "没有明细!", 1);
				break;
			case REFRESH_BILL_LIST:
				mAdapter.setNewDatas(mlist);
				double sum = 0;
				// Example: rows "12.50" and "7.25" sum to 19.75, shown as "￥19.75". Locale.US
				// keeps the dot as the decimal mark.
				for (ExpenseDetail e : mlist)
					sum += Double.parseDouble(e.billMoney);
				mtvCal.setText("￥" + String.format(Locale.US, "%.2f", sum));
				break;
			}

		}
	}

	private void getDataForNet() {
		// Runs the TCA026_Get request off the main thread. mlist and mdetaillist are written here
		// before the message is posted.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",
						((InfoApplication) getApplication()).getUserMarkNo());
				param.put("ChargeExpenseNo", selectedItem);
				param.put("BillTypeNo", selectedType);
				HttpTools ht = new HttpTools(
						((InfoApplication) getApplication()),
						"TCA026_Get", param);

				HttpTools.Result result = ht
						.getResult(HttpTools.GetResultType.DataSet);
				// On failure, the exception type goes in msg.obj for the handler's error toast.
				if (result.isIsSuccess()) {
					DataSet dataSet = result.getResultDs();
					mlist = fillData(dataSet);

					mdetaillist.put(selectedItem, mlist);

					msg.what = REFRESH_LIST;
				} else {
					msg.what = MESSAGE_ERROR;
					msg.obj = result.getErrMsg().getExcType();

				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// Shown after the thread starts; the handler dismisses it when the result message arrives.
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	/**
	 * Reloads the per-type summary for bill selectedItem with TCA004_Billlist and posts
	 * REFRESH_BILL_LIST.
	 */
	private void iniData() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",
						((InfoApplication) getApplication()).getUserMarkNo());
				Map<String, String> param1 = new HashMap<String, String>();
				param1.put("UserMark",
						((InfoApplication) getApplication()).getUserMarkNo());
				param1.put("BlNo", selectedItem);
				// Only param1, which carries BlNo, is sent with this request.
				HttpTools ht = new HttpTools(
						((InfoApplication) getApplication()),
						"TCA004_Billlist", param1);

				HttpTools.Result result = ht
						.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					DataSet dataSet = result.getResultDs();
					mlist = fillBillData(dataSet);
					msg.what = REFRESH_BILL_LIST;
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
	 * Maps each summary row to one ExpenseDetail per bill type. Sum1 becomes two decimals, so
	 * "19.5" turns into "19.50". A non-numeric Sum1 makes Double.parseDouble throw. A null dataSet
	 * returns an empty list.
	 */
	private List<ExpenseDetail> fillBillData(DataSet dataSet) {
		List<ExpenseDetail> result = new ArrayList<ExpenseDetail>();
		if (dataSet != null) {
			// Moves the cursor back to the first row so the eof/next loop covers every row.
			dataSet.first();
			while (!dataSet.eof()) {
				ExpenseDetail e = new ExpenseDetail();

				e.billTypeNo = dataSet.getFieldValue("BillTypeNo");
				e.billTypeName = dataSet.getFieldValue("BillTypeName");
				e.billCount = dataSet.getFieldValue("Pages");
				e.billMoney = String.format(Locale.US, "%.2f", Double.parseDouble(dataSet
						.getFieldValue("Sum1")));

				result.add(e);
				dataSet.next();
			}
		}

		return result;
	}

	/**
	 * Converts each row into a detail line and numbers it by row order starting at 0. billMoney is
	 * formatted to two decimals first. billPrice is then billMoney divided by Pages: for example,
	 * "100.00" over 3 gives "33.333333333333336". If Pages is 0 the result is "Infinity", and a
	 * non-integer Pages leaves the price empty.
	 */
	protected List<ExpenseDetail> fillData(DataSet dataSet) {
		List<ExpenseDetail> result = new ArrayList<ExpenseDetail>();
		if (dataSet != null) {
			dataSet.first();
			int i = 0;
			while (!dataSet.eof()) {
				ExpenseDetail e = new ExpenseDetail();
				e.position = i;
				i++;
				e.billTypeNo = dataSet.getFieldValue("BillTypeNo");
				e.billTypeName = dataSet.getFieldValue("BillTypeName");

				e.billMoney = String.format(Locale.US, "%.2f", Double.parseDouble(dataSet
						.getFieldValue("ExteriorMoneySum")));
				e.billCount = dataSet.getFieldValue("Pages");
				e.billMemo = dataSet.getFieldValue("Memo");
				e.billPrice = ExpenseUtils.unitPrice(e.billMoney, e.billCount);

				result.add(e);
				dataSet.next();
			}
		}

		return result;
	}

	/**
	 * Builds the popup only on the first call and reuses its content view on later calls, so the
	 * click listener is set once.
	 */
	private void showPopMenu(View button) {
		View view = null;
		if (pw == null) {
			LayoutInflater factory = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			view = factory.inflate(R.layout.base_popmenu_one_item, null);

			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			TextView add = (TextView) view.findViewById(R.id.popmenu_item_text);
			add.setText("添加票据");

			RelativeLayout item = (RelativeLayout) view
					.findViewById(R.id.popmenu_item);

			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					pw.dismiss();
					Intent addBill = new Intent(ExpenseMoneyBillDetail.this,
							ExpenseDetailActivity.class);
					addBill.putExtra("Subject", subject);
					addBill.putExtra("IsAddBill", true);
					addBill.putExtra("ExpenseNo", selectedItem);
					startActivityForResult(addBill, OPEN_ADD_EXPENSE);
				}
			});
		} else {
			view = pw.getContentView();
		}

		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// A background drawable is the usual requirement for a PopupWindow to close on outside
		// touches and the back key.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// Shifted 10dp right and up by the anchor's height plus 60dp, so the menu sits above the
		// bottom bar instead of dropping below it.
		pw.showAsDropDown(button, UIHelper.dip2px(this, 10),
				-button.getHeight() - UIHelper.dip2px(this, 60));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Both the add flows and the detail list use this request code, so an OK result from any
		// of them reloads the summary.
		case OPEN_ADD_EXPENSE:
			if (resultCode == RESULT_OK) {
				// Passes the change up to whatever screen opened this one before reloading.
				setResult(RESULT_OK);
				iniData();
			}
			break;
		}
	}

}
