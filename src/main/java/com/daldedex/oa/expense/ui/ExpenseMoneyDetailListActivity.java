/*
 * Lists the detail lines of one bill type within a bill. When "BillTypeNo" is present, a worker
 * thread fetches the rows from TCA026_Get and the handler rebinds the adapter. Otherwise the rows
 * from the "data" extra are shown directly, with no request. The edit button hands off to
 * ExpenseUtils.openExpenseDetailActivity, and an OK result marks this screen's result OK and
 * fetches again.
 */
package com.daldedex.oa.expense.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.expense.adapter.ExpenseDetailDetailViewAdapter;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.daldedex.oa.expense.entity.Subject;
import com.daldedex.oa.expense.utils.ExpenseUtils;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExpenseMoneyDetailListActivity extends Activity implements
		View.OnClickListener {
	private ListView mListView;
	private ExpenseDetailDetailViewAdapter mAdapter;
	private RelativeLayout mrelReturn, mrelAdd;
	private TextView mtvTitle;
	private TextView mtvCal;
	/**
	 * Created at the end of iniView, before getDataForNet starts its thread.
	 */
	private Handler mHandler;
	/**
	 * mstrBlNo is the bill number from "no". mbillTypeNo comes from "BillTypeNo" and decides
	 * between fetching rows and showing the "data" extra.
	 */
	private String mstrBlNo, mbillTypeNo;
	private List<ExpenseDetail> mlist;
	/**
	 * Serves as both the success Message.what and the request code that onActivityResult checks.
	 */
	private final int REFRESH_LIST = 1;
	private int TypeNo;
	private List<ExpenseDetail> selectExpenseDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_money_detail_list);
		iniView();
	}

	private void iniView() {
		mListView = (ListView) findViewById(R.id.expense_list);
		mrelReturn = (RelativeLayout) findViewById(R.id.expense_return_rel);
		mrelReturn.setOnClickListener(this);

		mrelAdd = (RelativeLayout) findViewById(R.id.expense_edit_rel);
		mrelAdd.setOnClickListener(this);

		mtvTitle = (TextView) findViewById(R.id.expense_title_text);
		mtvCal = (TextView) findViewById(R.id.expense_bill_sigma_ammount);
		mlist = new ArrayList<ExpenseDetail>();
		mstrBlNo = getIntent().getStringExtra("no");
		String cal = getIntent().getStringExtra("cal");
		mbillTypeNo = getIntent().getStringExtra("BillTypeNo");
		String TypeName = getIntent().getStringExtra("TypeName");
		TypeNo = getIntent().getIntExtra("Type", 0);
		// Null when the opener sends no "DetailList" extra; it is only read by the edit button.
		selectExpenseDetail = (List<ExpenseDetail>) getIntent()
				.getSerializableExtra("DetailList");
		// A missing TypeName extra is concatenated as the text "null" in front of the suffix.
		mtvTitle.setText(TypeName + "明细");
		mAdapter = new ExpenseDetailDetailViewAdapter(mlist, this);
		mListView.setAdapter(mAdapter);
		// The add button can only be made visible when a bill type is known and Type is 1.
		if (mbillTypeNo != null) {
			if (TypeNo == 1)
				mrelAdd.setVisibility(View.VISIBLE);
		} else {
			// Without a bill type there is nothing to query, so the passed rows are bound
			// directly.
			mlist = (ArrayList<ExpenseDetail>) getIntent().getSerializableExtra(
					"data");
			mAdapter.setNewDatas(mlist);

		}

		mtvCal.setText("￥" + cal);

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int resutl = msg.what;
				switch (resutl) {
				// -1 matches the failure value set in getDataForNet, with the exception type in
				// msg.obj.
				case -1:
					UIHelper.showConnetionErrorTost(ExpenseMoneyDetailListActivity.this, (ExceptionType) msg.obj);
					break;
				case REFRESH_LIST:
					mAdapter.setNewDatas(mlist);
				}
				// Runs after either case, so the wait dialog closes whether the request succeeded
				// or failed.
				UIHelper.cancelCustomWaitDialog();
			}
		};
		if (mbillTypeNo != null)
			getDataForNet();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expense_return_rel:
			this.finish();
			break;
		case R.id.expense_edit_rel:
			// A null first list is passed on purpose: the rows start from the bill type of the
			// first entry of selectExpenseDetail (the "DetailList" extra).
			List<ExpenseDetail> elist = null;
			// onActivityResult refetches only for request code REFRESH_LIST, the value passed
			// here.
			ExpenseUtils.openExpenseDetailActivity(this, elist,
					selectExpenseDetail, mstrBlNo, new Subject(),
					REFRESH_LIST);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REFRESH_LIST:
			if (resultCode == RESULT_OK) {
				// ExpenseMoneyBillDetail sees this OK result and reloads its summary through
				// iniData.
				setResult(RESULT_OK);
				getDataForNet();
			}
			break;
		}
	}

	/**
	 * Sends the same request as ExpenseMoneyBillDetail.getDataForNet, keyed by this screen's bill
	 * number and type, but stores no cache.
	 */
	private void getDataForNet() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",
						((InfoApplication) getApplication()).getUserMarkNo());
				param.put("ChargeExpenseNo", mstrBlNo);
				param.put("BillTypeNo", mbillTypeNo);
				HttpTools ht = new HttpTools(
						((InfoApplication) getApplication()),
						"TCA026_Get", param);

				HttpTools.Result result = ht
						.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					DataSet dataSet = result.getResultDs();
					// Written on the worker thread and read by the handler only after the message
					// is posted.
					mlist = fillData(dataSet);

					msg.what = REFRESH_LIST;
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// Shown after the thread starts; the handler cancels it on either result.
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	/**
	 * Same row mapping as ExpenseMoneyBillDetail.fillData: money to two decimals, then price
	 * equals money divided by Pages. Pages of 0 gives "Infinity", a non-integer Pages leaves the
	 * price empty, and a non-numeric money throws on the worker thread.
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
}
