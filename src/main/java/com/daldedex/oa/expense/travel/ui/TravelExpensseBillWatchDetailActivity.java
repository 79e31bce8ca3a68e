/*
 * Shows the bills recorded against one travel leg of an expense claim, with the leg's name, its
 * time span and the summed amount. The bill list, a per-type breakdown map, the leg, the subject
 * and the claim number all come in as intent extras. Tapping a bill opens its breakdown. The add
 * button opens the bill editor, and a successful return reloads both lists from the server on a
 * worker thread. The loaded data is handed back to the UI through a Handler, which updates the
 * total and the adapter.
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
import com.daldedex.oa.expense.adapter.ExpenseBillDetailAdapter;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.daldedex.oa.expense.entity.Subject;
import com.daldedex.oa.expense.entity.TravelPath;
import com.daldedex.oa.expense.ui.ExpenseMoneyDetailListActivity;
import com.daldedex.oa.expense.utils.ExpenseUtils;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TravelExpensseBillWatchDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * 标题
	 */
	private TextView mtvTitle1, mtvTitle;
	/**
	 * 时间
	 */
	private TextView mtvDate, mtvDate1;
	/**
	 * 分割线
	 */
	private View mviewDate;
	/**
	 * 检索ListView
	 */
	private ListView mListView;
	/**
	 * 检索记录
	 */
	private List<ExpenseDetail> mlist;

	/**
	 * Shows the summed bill amount, prefixed with the yuan sign.
	 */
	private TextView mtvCal;
	/**
	 * 带相应页面跳转
	 */
	private RelativeLayout mrelReturn;
	/**
	 * 新建
	 */
	private RelativeLayout mrelAdd;

	private Handler mHandler;
	/**
	 * Handler message codes. OPEN_ADD is a request code for startActivityForResult, so sharing the
	 * value 1 with REFRESH_EXPENSE_LIST causes no clash.
	 */
	private final int AppError = -1;
	private final int REFRESH_EXPENSE_LIST = 1;
	private final int OPEN_ADD = 1;
	/**
	 * Claim number from the "ExpenseNo" extra, sent to the bill editor and to both server calls.
	 */
	private String blNo;

	private TravelPath mcurTravelPath;
	private Subject subject;

	private ExpenseBillDetailAdapter mAdapter;
	/**
	 * 具体描述
	 */
	private Map<String, List<ExpenseDetail>> mdetailList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_travel_bill_watch_activity);
		iniView();
	}

	private void iniView() {
		mtvTitle1 = (TextView) findViewById(R.id.expense_tv_subject1);
		mtvTitle1.setText("差旅行程：");
		mtvTitle = (TextView) findViewById(R.id.expense_tv_subject2);
		mtvTitle.setText("未设置");
		mtvDate = (TextView) findViewById(R.id.expense_tv_date);
		mtvDate1 = (TextView) findViewById(R.id.expense_tv_date1);
		mviewDate = findViewById(R.id.line0);
		mListView = (ListView) findViewById(R.id.expense_list);
		mrelReturn = (RelativeLayout) findViewById(R.id.expense_return_rel);
		mrelReturn.setOnClickListener(this);
		mrelAdd = (RelativeLayout) findViewById(R.id.expense_add_rel);
		mrelAdd.setOnClickListener(this);

		mtvCal = (TextView) findViewById(R.id.expense_bill_sigma_ammount);

		// The empty list is replaced at once by the "data" extra.
		mlist = new ArrayList<ExpenseDetail>();
		mlist = (ArrayList<ExpenseDetail>) getIntent().getSerializableExtra("data");
		mdetailList = (Map<String, List<ExpenseDetail>>) getIntent().getSerializableExtra("Detail");
		mcurTravelPath = (TravelPath) getIntent().getSerializableExtra("TravelPath");
		subject = (Subject) getIntent().getSerializableExtra("Subject");
		blNo = getIntent().getStringExtra("ExpenseNo");
		dealTravelTime(mcurTravelPath);

		// Only bills with both a page count and an amount are added to the total. For example,
		// 12.50 and 7.00 give "￥19.5", because the double is concatenated without formatting.
		double cal = 0;
		for (ExpenseDetail e : mlist) {
			if (StringUtils.isNotNullEmpty(e.billCount) && StringUtils.isNotNullEmpty(e.billMoney)) {
				cal += Double.parseDouble(e.billMoney);
			}
		}

		// 添加单项监听器
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row view's tag under R.id.data_object holds the bill for that row.
				ExpenseDetail e = (ExpenseDetail) view.getTag(R.id.data_object);
				String msg = "该票据没有明细！";
				if (mdetailList == null) {
					UIHelper.showCustomTost(TravelExpensseBillWatchDetailActivity.this, 3, msg, 1);
					return;
				}
				// Breakdowns are keyed by bill type number, and a breakdown is opened only when it
				// has at least two entries. A single entry adds nothing to what the row already
				// shows.
				List<ExpenseDetail> list = mdetailList.get(e.billTypeNo);
				if (list == null || list.size() <= 1) {
					UIHelper.showCustomTost(TravelExpensseBillWatchDetailActivity.this, 3, msg, 1);
				} else {// 跳转到明细
					Intent intent = new Intent(TravelExpensseBillWatchDetailActivity.this,
							ExpenseMoneyDetailListActivity.class);
					intent.putExtra("data", (Serializable) list);
					intent.putExtra("cal", e.billMoney);
					intent.putExtra("TypeName", e.billTypeName);
					startActivity(intent);
				}
			}
		});
		mtvCal.setText("￥" + cal);
		mAdapter = new ExpenseBillDetailAdapter(mlist, this);
		mListView.setAdapter(mAdapter);
		mAdapter.setNewDatas(mlist);
		// The Handler is created here, before any fetch can start, because fetches only begin from
		// onActivityResult.
		iniData();
	}

	private void iniData() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Each message comes from one fetch, so the wait dialog it opened is closed first,
				// whatever the outcome.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case AppError:
					UIHelper.showConnetionErrorTost(TravelExpensseBillWatchDetailActivity.this,
							(ExceptionType) msg.obj);
					break;
				case REFRESH_EXPENSE_LIST:
					double cal = 0;
					// Recomputes the total the same way as iniView, over the list the worker
					// thread just replaced.
					for (ExpenseDetail e : mlist) {
						if (StringUtils.isNotNullEmpty(e.billCount) && StringUtils.isNotNullEmpty(e.billMoney)) {
							cal += Double.parseDouble(e.billMoney);
						}
					}
					mtvCal.setText("￥" + cal);
					mAdapter.setNewDatas(mlist);
					break;
				default:
					break;
				}

			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expense_return_rel:
			this.finish();
			break;
		case R.id.expense_add_rel:
			Intent intent = new Intent(this, TravelExpenseBillDetailActivity.class);
			intent.putExtra("Subject", subject);
			intent.putExtra("ExpenseNo", blNo);
			intent.putExtra("TravelPath", mcurTravelPath);
			// The flag tells the editor to create a new bill; the result arrives in
			// onActivityResult under OPEN_ADD.
			intent.putExtra("isAddExpense", true);
			startActivityForResult(intent, OPEN_ADD);
			break;

		default:
			break;
		}

	}

	private void dealTravelTime(TravelPath t) {
		String startDate = "";
		String date = "";
		if (t != null) {
			mtvTitle.setText(t.travelPathName);
			if (StringUtils.isNotNullEmpty(t.startTime)) {
				// Characters 2 to 9 of the start time serve as the day key that is compared with
				// the end time. The time part runs from index 11 up to the last three characters,
				// so the string must be at least 11 characters long.
				startDate = t.startTime.substring(2, 10);
				String startTime = t.startTime.substring(11, t.startTime.length() - 3);
				// Drops the first two and the last three characters. For a 19-character value this
				// keeps characters 2 to 15.
				date = t.startTime.substring(2, t.startTime.length() - 3);
			}
			if (StringUtils.isNotNullEmpty(t.endTime)) {
				String endDate = t.endTime.substring(2, 10);
				String endTime = t.endTime.substring(11, t.endTime.length() - 3);
				// On the same day only the end's time part is appended, giving "start~endTime".
				// Otherwise the whole trimmed end value is appended, or it stands alone if there
				// was no start.
				if (startDate.equals(endDate)) {// 同一天
					date = date + "~" + endTime;
				} else {
					if (date.equalsIgnoreCase("")) {
						date = t.endTime.substring(2, t.endTime.length() - 3);
					} else {
						date = date + "~" + t.endTime.substring(2, t.endTime.length() - 3);
					}

				}
			}
		}
		if (!date.equalsIgnoreCase("")) {
			mtvDate.setText(date);
			mviewDate.setVisibility(View.GONE);
			// INVISIBLE keeps the space of the second date view in the layout, whereas the empty
			// case removes all three views.
			mtvDate1.setVisibility(View.INVISIBLE);
			mtvDate.setVisibility(View.VISIBLE);
		} else {
			mviewDate.setVisibility(View.GONE);
			mtvDate1.setVisibility(View.GONE);
			mtvDate.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取单据列表
	 */
	private void getExpenseDetailFromNet(final String travelPathNo) {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("ChargeExpenseNo", blNo);
				param.put("TravelPathNo", travelPathNo);
				HttpTools ht = new HttpTools((InfoApplication) getApplication(), "GetTravelPathBXDetail",
						param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				// The breakdown request is made only after the bill list has loaded. If that
				// second request fails, the earlier mdetailList is kept, and a refresh is still
				// reported.
				if (result.isIsSuccess()) {

					DataSet dataSet = result.getResultDs();
					// mlist is reassigned on the worker thread before the refresh message is sent,
					// so the Handler reads the new list.
					mlist = fillExpenseDetailData(dataSet);
					Map<String, String> param1 = new HashMap<String, String>();
					param1.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
					param1.put("ChargeExpenseNo", blNo);
					param1.put("TravelPathNo", travelPathNo);
					HttpTools ht1 = new HttpTools((InfoApplication) getApplication(), "GetTravelPathBXDetail2",
							param1);
					result = ht1.getResult(HttpTools.GetResultType.DataSet);
					if (result.isIsSuccess()) {
						DataSet dataSetDetail = result.getResultDs();
						mdetailList = fillExpenseBillDetailData(dataSetDetail);
					}
					msg.what = REFRESH_EXPENSE_LIST;
				} else {
					msg.what = AppError;
					msg.obj = result.getErrMsg().getExcType();

				}
				mHandler.sendMessage(msg);
			}

		};
		t.start();
		// The dialog is shown after the thread starts and is closed by the Handler when the single
		// result message arrives.
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	/**
	 * 批量填充发票明细数据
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
				// position counts every row in the data set and is not reset for each type.
				e.position = i++;
				e.billTypeNo = dataSet.getFieldValue("BillTypeNo");
				e.billTypeName = dataSet.getFieldValue("BillTypeName");
				e.billMoney = dataSet.getFieldValue("Sum");
				e.billCount = dataSet.getFieldValue("Pages");
				// The unit price is Sum divided by Pages. For example, a Sum of 300 over 3 pages
				// gives "100.0". A non-integer Pages leaves it empty.
				e.billPrice = ExpenseUtils.unitPrice(e.billMoney, e.billCount);
				if (StringUtils.isNotNullEmpty(dataSet.getFieldValue("Memo"))) {
					e.billMemo = dataSet.getFieldValue("Memo");
				} else {
					e.billMemo = "";
				}
				// A new list starts whenever the type differs from the previous row's type,
				// ignoring case. The grouping therefore relies on rows of the same type being
				// adjacent. The first row always starts a list when its type is non-empty, because
				// the tracker starts as "".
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
	 * 批量填充发票数据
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
					// Locale.US fixes the decimal separator as '.', which the Double.parseDouble
					// totals depend on. For example, "12.5" becomes "12.50".
					e.billMoney = String.format(Locale.US, "%.2f", Double.parseDouble(e.billMoney));
				}
				e.billCount = dataSet.getFieldValue("Pages");
				// A missing page count becomes "", which leaves the bill out of the totals.
				if (!StringUtils.isNotNullEmpty(e.billCount)) {
					e.billCount = "";
				}
				result.add(e);
				dataSet.next();
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// setResult(RESULT_OK) lets this screen's caller know a bill was added. mcurTravelPath
		// must be set for the reload to run.
		if (requestCode == OPEN_ADD && resultCode == Activity.RESULT_OK) {
			getExpenseDetailFromNet(mcurTravelPath.travelPathNo);
			setResult(Activity.RESULT_OK);
		}
	}

}
