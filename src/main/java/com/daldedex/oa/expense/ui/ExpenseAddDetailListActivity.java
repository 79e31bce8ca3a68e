/*
 * Lets the user edit the line items of one bill type, received in the "Data" extra, and then hands
 * them on in one of four ways chosen by the "Type" extra. The adapter shares mlist, so rows added
 * through the "more" button and edits made in the list are already in mlist when OK is pressed.
 * Types 1 and 3 first write the quantity and money totals into the first entry of mdetaillist.
 * Type 2 builds a request on a worker thread and posts the server's answer to mHandler, which
 * shows a toast and may finish the screen. iniView must run before doAddBill, because it creates
 * mHandler.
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
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.expense.adapter.ExpenseDetailDetialAdapter;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.daldedex.oa.expense.entity.Subject;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExpenseAddDetailListActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Sent as the ChargeExpenseNo parameter when Type is 2.
	 */
	String ExpenseNo;
	/**
	 * Must be non-empty: iniView reads its first element for the bill type and the title.
	 */
	private List<ExpenseDetail> mlist;
	/**
	 * Only its first entry is written, receiving the summed count and money in openAddExpense and
	 * finishActivityToAddExpense.
	 */
	private List<ExpenseDetail> mdetaillist;
	private TextView mtvTitle;
	private TextView mtvCal;
	private ExpenseDetailDetialAdapter mAdapter;
	private ListView mlv;
	private RelativeLayout mrelReturn;
	private RelativeLayout mrelMore;
	private RelativeLayout mrelOK;
	/**
	 * Taken from the first line. It is copied into each new row and used as the map key and as the
	 * first field of each posted detail.
	 */
	private String typeNo;
	private String typeName;
	private PublicImpl impl;
	private Subject mSubject;

	/**
	 * Selects what OK does: 0 returns mlist, 1 opens ExpenseAddActivity, 2 posts to the server, 3
	 * returns totals. Other values do nothing.
	 */
	private int Type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_input_detail_list);
		iniView();
	}

	private void iniView() {
		mrelReturn = (RelativeLayout) findViewById(R.id.expense_return_rel);
		mrelReturn.setOnClickListener(this);
		mrelOK = (RelativeLayout) findViewById(R.id.expense_ok_rel);
		mrelOK.setOnClickListener(this);
		mrelMore = (RelativeLayout) findViewById(R.id.more_btn);
		mrelMore.setOnClickListener(this);
		Intent intent = this.getIntent();
		mlist = (List<ExpenseDetail>) intent.getSerializableExtra("Data");
		mdetaillist = (List<ExpenseDetail>) intent
				.getSerializableExtra("DetailList");
		mSubject = (Subject) intent.getSerializableExtra("Subject");
		Type = intent.getIntExtra("Type", 0);
		ExpenseNo = intent.getStringExtra("ExpenseNo");
		typeNo = mlist.get(0).billTypeNo;
		typeName = mlist.get(0).billTypeName;
		mtvTitle = (TextView) findViewById(R.id.expense_tv_subject1);
		mtvTitle.setText("票据：" + mlist.get(0).billTypeName + "明细");
		mtvCal = (TextView) findViewById(R.id.expense_bill_sigma_ammount);
		// Passed to the adapter. When publicMethod runs, it writes the adapter's cal field into
		// the sum view with two decimals.
		impl = new PublicImpl() {

			@Override
			public void publicMethod() {
				mtvCal.setText(String.format("%.2f", mAdapter.cal));
			}
		};
		mAdapter = new ExpenseDetailDetialAdapter(mlist, this, impl);
		mlv = (ListView) findViewById(R.id.expense_list);
		mlv.setAdapter(mAdapter);
		// Built on the main thread in onCreate, so the worker's message from doAddBill is handled
		// on the UI thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// what -1 means the request failed and obj holds an ExceptionType; any other what
				// carries a numeric string in obj, and parsing it throws if it is not an integer.
				int result = msg.what;
				int value = -1;
				if (result != -1) {
					value = Integer.parseInt(msg.obj.toString());

				}
				switch (result) {

				case -1:
					UIHelper.showConnetionErrorTost(ExpenseAddDetailListActivity.this, (ExceptionType) msg.obj);
					break;
				case ADD_EXPENSE:

					// Every inner case returns, so the dismiss after the switch runs only for what
					// -1 or an unknown what.
					switch (value) {
					case 0:
						UIHelper.showCustomTost(
								ExpenseAddDetailListActivity.this, 2, "添加失败",
								0);
						UIHelper.cancelCustomWaitDialog();
						return;
					case 1:

						UIHelper.showCustomTost(
								ExpenseAddDetailListActivity.this, 1, "添加成功",
								0);
						// -1 equals RESULT_OK, which tells the caller the lines were stored.
						ExpenseAddDetailListActivity.this.setResult(-1);
						ExpenseAddDetailListActivity.this.finish();
						UIHelper.cancelCustomWaitDialog();
						return;
					default:
						UIHelper.cancelCustomWaitDialog();
						return;
					}
				default:
					break;

				}
				UIHelper.cancelCustomWaitDialog();

			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mlist != null && mlist.size() > 0) {
			ExpenseDetail e = mlist.get(0);
			// Moves focus into the first edit field when StringUtils.isNotZero rejects the first
			// line's price.
			if (e != null & !StringUtils.isNotZero(e.billPrice)) {
				if (mAdapter.firstEditText != null) {
					mAdapter.firstEditText.setFocusable(true);
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.expense_return_rel:
			// 0 is RESULT_CANCELED; no data goes back.
			this.setResult(0);
			this.finish();
			break;
		case R.id.expense_ok_rel:

			switch (Type) {
			case 0:
				Intent data = new Intent();
				data.putExtra("result", (Serializable) mlist);
				this.setResult(-1, data);
				this.finish();
				break;
			case 1:
				openAddExpense();
				break;
			case 2:
				doAddBill();
				break;
			case 3:
				finishActivityToAddExpense();
				break;
			default:
				break;
			}

			break;
		case R.id.more_btn:
			// Appends an empty row that carries the same bill type as the first line.
			ExpenseDetail detail = new ExpenseDetail();
			detail.billTypeNo = typeNo;
			detail.billTypeName = typeName;
			mAdapter.addItem(detail);
			break;
		default:
			break;
		}

	}

	private void openAddExpense() {
		Intent intent = new Intent(this, ExpenseAddActivity.class);

		intent.putExtra("detail", (Serializable) mdetaillist);
		// Only lines whose count and price are both non-empty are summed. Counts "2" and "1" with
		// prices "3.5" and "10" give cal 17.0, count 3 and billMoney "17.00". Locale.US forces a
		// decimal point. Non-numeric text throws NumberFormatException.
		double cal = 0;
		int count = 0;
		for (ExpenseDetail e : mlist) {
			if (e.billCount != null && !"".equals(e.billCount)) {
				if (e.billPrice != null && !"".equals(e.billPrice)) {

					cal += Integer.parseInt(e.billCount)
							* Double.parseDouble(e.billPrice);
					count += Integer.parseInt(e.billCount);
				}
			}
		}
		// The summary row in mdetaillist is overwritten even for a zero total; the first entry must
		// exist.
		mdetaillist.get(0).billCount = count + "";
		mdetaillist.get(0).billMoney = String.format(Locale.US, "%.2f", cal);
		// Holds the whole mlist under typeNo, empty rows included.
		Map<String, List<ExpenseDetail>> mMapList = new HashMap<String, List<ExpenseDetail>>();
		mMapList.put(typeNo, mlist);
		intent.putExtra("detaillist", (Serializable) mMapList);
		intent.putExtra("Subject", mSubject);
		startActivityForResult(intent, OPEN_ADD);
	}

	/**
	 * Same totals as openAddExpense, but sends them back to the caller as RESULT_OK instead of
	 * starting another screen. No Subject is added.
	 */
	private void finishActivityToAddExpense() {

		Intent intent = new Intent();

		intent.putExtra("detail", (Serializable) mdetaillist);
		double cal = 0;
		int count = 0;
		for (ExpenseDetail e : mlist) {
			if (e.billCount != null && !"".equals(e.billCount)) {
				if (e.billPrice != null && !"".equals(e.billPrice)) {

					cal += Integer.parseInt(e.billCount)
							* Double.parseDouble(e.billPrice);
					count += Integer.parseInt(e.billCount);
				}
			}
		}
		mdetaillist.get(0).billCount = count + "";
		mdetaillist.get(0).billMoney = String.format(Locale.US, "%.2f", cal);
		Map<String, List<ExpenseDetail>> mMapList = new HashMap<String, List<ExpenseDetail>>();
		mMapList.put(typeNo, mlist);
		intent.putExtra("detaillist", (Serializable) mMapList);
		setResult(-1, intent);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from ExpenseAddActivity other than 3 closes this screen and passes the code
		// on. A result of 3 keeps it open for more edits.
		if (requestCode == OPEN_ADD && resultCode != 3) {
			this.setResult(resultCode);
			this.finish();
		}

	}

	private final int OPEN_ADD = 1;
	private Handler mHandler;

	private final static int ADD_EXPENSE = 1;

	/**
	 * The wait dialog opens right after the thread starts, and mHandler closes it when the reply
	 * arrives.
	 */
	private void doAddBill() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();

				String detaillist = "";
				// Lines whose count or price is "" or "0" are skipped. For count "2" and price
				// "1.5", billMoney becomes "3.0" and the part sent is typeNo|2|3.0|memo. Parts are
				// joined with ";".
				for (ExpenseDetail e : mlist) {
					if (e.billCount.equals("") || e.billCount.equals("0")
							|| e.billPrice.equals("")
							|| e.billPrice.equals("0"))
						continue;
					// Overwrites billMoney on the shared list item, so the adapter's rows see the
					// new value.
					e.billMoney = (Double.parseDouble(e.billPrice) * Integer
							.parseInt(e.billCount)) + "";
					String temp = typeNo + "|" + e.billCount + "|" + e.billMoney
							+ "|" + e.billMemo;
					if (detaillist.equalsIgnoreCase(""))
						detaillist = temp;
					else
						detaillist += ";" + temp;
				}

				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("ChargeExpenseNo", ExpenseNo);
				param.put("Detail", detaillist);
				HttpTools ht = new HttpTools(
						(InfoApplication) ExpenseAddDetailListActivity.this
								.getApplication(), "TCA004_AddDetail", param);
				HttpTools.Result result = ht
						.getResult(HttpTools.GetResultType.String);
				if (result.isIsSuccess()) {
					msg.what = ADD_EXPENSE;
					msg.obj = result.getResultStr();
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				// Sends the message to the main thread, where mHandler shows the result.
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "正在更新...", false, false);
	}

}
