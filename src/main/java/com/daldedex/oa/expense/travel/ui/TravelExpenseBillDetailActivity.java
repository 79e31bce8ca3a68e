/*
 * Lets the user enter expense details, grouped by bill type, for one travel path of a travel
 * expense claim. On start it reads the subject, travel path, lists and detail map from the intent
 * extras. If no path was passed, it fetches the user's travels on a worker thread, then opens
 * either the add-travel-path screen or the choose-travel screen. Bill types come from
 * "TCA004_BillType" and fill the list. Tapping a row opens a detail editor, and its result is
 * stored in mdetaillist and totalled into that row. Worker threads post results to
 * MyExpenseHandler. Confirm either posts the details to "TCA004_AddTravelDetail" or hands the
 * collected data on through an Intent.
 */
package com.daldedex.oa.expense.travel.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.expense.adapter.ExpenseDeatilAdapter;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.daldedex.oa.expense.entity.Subject;
import com.daldedex.oa.expense.entity.TravelPath;
import com.daldedex.oa.expense.travel.entity.Travel;
import com.daldedex.oa.expense.travel.utils.TravelPathUtils;
import com.daldedex.oa.expense.ui.ChooseUsingTravelActivity;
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

/**
 * 第一步 填写明细信息
 */
public class TravelExpenseBillDetailActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Message codes for MyExpenseHandler. They are matched only in handleMessage, so they never
	 * mix with the request codes below, which are matched only in onActivityResult.
	 */
	private static final int MESSAGE_ERROR = -1;
	private static final int REFRESH_LIST = 1;
	private static final int REFRESH_TRAVEL_LIST = 2;
	private static final int ADD_EXPENSE = 3;
	private static final int OPEN_ADD = 4;
	/**
	 * Request codes for startActivityForResult. This one shares the value 3 with ADD_EXPENSE, but
	 * the two are read on different channels.
	 */
	private static final int OPEN_CHOOSE_TRAVEL_PATH = 3;
	protected static final int OPEN_ADD_BILL = 5;
	/**
	 * 计算金额的实体
	 */
	private PublicImpl impl;
	private Subject mSubject;
	/**
	 * One row per bill type. The adapter shows these rows and onActivityResult writes each row's
	 * totals back into them.
	 */
	private List<ExpenseDetail> mlist;
	/**
	 * Built from the same DataSet as mlist but as separate objects. It is passed as
	 * "ExpenseBillList" to TravelExpenseAddActivity.
	 */
	private List<ExpenseDetail> mNulllist;
	private MyExpenseHandler mHandler;
	private ListView mlvList;
	private TextView mtvTitle,mtvTitle1;
	private TextView mtvDate;
	private TextView mtvDate1;
	private View mviewDate;

	private RelativeLayout mrelReturn;
	private RelativeLayout mrelOk;
	private ExpenseDeatilAdapter mAdapter;
	private TextView mtvCount;
	private String ExpenseNo;

	private List<TravelPath> mTravelPathList;
	private TravelPath curtravelPath;
	private String travelNo;
	private List<Travel> mTravelList;
	/**
	 * Detail entries keyed by billTypeNo. Confirm sends them on, and doAddBill serialises them.
	 */
	private Map<String, List<ExpenseDetail>> mdetaillist;
	/**
	 * Row last tapped. Its billTypeNo and position tell onActivityResult where to store the edited
	 * details.
	 */
	protected ExpenseDetail mselectItem;
	/**
	 * Index into mTravelPathList of the path whose count and money are updated on confirm.
	 */
	private int mPosition = -1;
	// 判断是否是新增行程起点
	private boolean isStartAdd = true;
	/**
	 * When true, confirm sends the details to the server for ExpenseNo instead of returning them
	 * to the caller.
	 */
	private boolean isAddExpense = false;
	private TextView msgTxt;
	private Button cancel;
	private Button ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_travel_detail_activity);
		// The handler must exist before iniView, because iniView may start getUnBXTravel, whose
		// thread posts to mHandler.
		mHandler = new MyExpenseHandler(this);
		iniView();
	}

	private void iniView() {
		mtvTitle1 = (TextView) findViewById(R.id.expense_tv_subject1);
		mtvTitle1.setText("差旅行程：");
		mtvTitle1.setOnClickListener(this);
		mtvTitle = (TextView) findViewById(R.id.expense_tv_subject2);
		mtvTitle.setText("未设置");
		mtvTitle.setOnClickListener(this);
		mtvDate = (TextView) findViewById(R.id.expense_tv_date);
		mtvDate1 = (TextView) findViewById(R.id.expense_tv_date1);
		mviewDate = findViewById(R.id.line0);
		Intent intent = getIntent();
		mSubject = (Subject) intent.getSerializableExtra("Subject");
		curtravelPath = (TravelPath) intent
				.getSerializableExtra("TravelPath");
		isAddExpense = intent.getBooleanExtra("isAddExpense", false);
		ExpenseNo = intent.getStringExtra("ExpenseNo");
		mTravelPathList = (List<TravelPath>) intent
				.getSerializableExtra("TravelPathList");
		mlist = (List<ExpenseDetail>) intent.getSerializableExtra("List");
		mdetaillist = (Map<String, List<ExpenseDetail>>) intent
				.getSerializableExtra("Detail");
		mPosition = intent.getIntExtra("Position", 0);
		if (mdetaillist == null) {
			mdetaillist = new HashMap<String, List<ExpenseDetail>>();
		}
		// A path passed by the caller is fixed: the title stops reacting to clicks, and
		// isStartAdd=false makes confirm return to the caller.
		if (curtravelPath != null) {
			mtvTitle.setText(curtravelPath.travelPathName);
			travelNo = curtravelPath.travelNo;
			mtvTitle.setOnClickListener(null);
			isStartAdd=false;
			dealTravelTime(curtravelPath);
		} else {
			// mTravelList is still null here during onCreate, so this branch fetches the travels
			// from the server.
			if (mTravelList == null) {
				getUnBXTravel();
			} else if (mTravelList.size() == 0) {
				TravelPathUtils.OpenAddTravelPath(this);
			} else {
				OpenChooseTravelPath();
			}
		}
		mtvCount = (TextView) findViewById(R.id.expense_bill_sigma_ammount);
		mlvList = (ListView) findViewById(R.id.expense_list);
		mlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * itemClick for expense
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's data comes from the tapped view's tag, not from the position argument.
				ExpenseDetail e = (ExpenseDetail) view
						.getTag(R.id.data_object);
				mselectItem = e;
				// The stored list for this bill type, which is null on the first tap, goes to
				// ExpenseUtils, and whatever it returns is stored back under the same key.
				List<ExpenseDetail> elist = mdetaillist.get(e.billTypeNo);
				elist = ExpenseUtils.openExpenseDetailActivity(
						TravelExpenseBillDetailActivity.this, elist, e,
						OPEN_ADD_BILL);
				mdetaillist.put(e.billTypeNo, elist);
			}
		});

		mrelReturn = (RelativeLayout) findViewById(R.id.expense_return_rel);
		mrelReturn.setOnClickListener(this);
		mrelOk = (RelativeLayout) findViewById(R.id.expense_ok_rel);
		mrelOk.setOnClickListener(this);
		// Callback handed to the adapter. It shows the adapter's running total cal with two
		// decimals, so a cal of 12.5 is shown as "￥12.50".
		impl = new PublicImpl() {
			@Override
			public void publicMethod() {
				if (mAdapter != null) {
					mtvCount.setText("￥"
							+ String.format("%.2f", mAdapter.cal));
				}
			}
		};
		// With no list in the intent, the bill types are loaded from the server. Otherwise the
		// adapter is built straight from the passed rows.
		if (mlist == null) {
			iniData();
		} else {
			mAdapter = new ExpenseDeatilAdapter(mlist, this,
					impl);
			mlvList.setAdapter(mAdapter);
		}

	}

	/**
	 * Needs mSubject to be non-null for its subjectNo. The worker posts REFRESH_LIST or
	 * MESSAGE_ERROR, and the handler closes the wait dialog opened below.
	 */
	private void iniData() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put(
						"UserMark",
						((InfoApplication) getApplication())
								.getUserMarkNo());
				param.put("SubjectNo", mSubject.subjectNo);// 科目No
				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(),
						"TCA004_BillType", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					DataSet dataSet = result.getResultDs();
					// fillData is called twice on the same DataSet to get two lists with equal
					// content but no shared row objects.
					mlist = fillData(dataSet);
					mNulllist = fillData(dataSet);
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
	 * Walks the DataSet from first to eof, giving each row its index as position. The third row
	 * gets position 2, which later indexes mlist. A null DataSet gives an empty list.
	 */
	protected List<ExpenseDetail> fillData(DataSet dataSet) {
		List<ExpenseDetail> result = new ArrayList<ExpenseDetail>();
		if (dataSet != null) {
			dataSet.first();
			int i = 0;
			while (!dataSet.eof()) {
				ExpenseDetail e = new ExpenseDetail();
				e.position=i++;
				e.billTypeNo = dataSet.getFieldValue("BillTypeNo");
				e.billTypeName = dataSet.getFieldValue("BillTypeName");
				result.add(e);
				dataSet.next();
			}
		}
		return result;
	}

	/**
	 * Set only when confirm is pressed with no travel path chosen. The base_exit, base_cancel and
	 * base_ok cases dismiss it.
	 */
	private Dialog dialog;
	
	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expense_return_rel:
			// 0 is the value of Activity.RESULT_CANCELED.
			setResult(0);
			finish();
			break;
		case R.id.expense_ok_rel:
			// In add-expense mode the travel-path check is skipped and the details go straight to
			// the server.
			if(isAddExpense){
				doAddBill();
				return;
			}
			// The title still holding the placeholder text set in iniView means no path has been
			// chosen. The prompt's three buttons route back into this onClick.
			if (mtvTitle.getText().toString().equalsIgnoreCase("未设置")) {
				View view = getLayoutInflater().inflate(
						R.layout.base_white_cor_dialog, null);
				String msg = "您没有选择差旅行程,请先选择差旅行程！";
				msgTxt = (TextView) view.findViewById(R.id.base_alert_msg);
				msgTxt.setText(msg);
				cancel = (Button) view.findViewById(R.id.base_cancel);
				cancel.setOnClickListener(this);
				RelativeLayout exit = (RelativeLayout) view
						.findViewById(R.id.base_exit);
				exit.setOnClickListener(this);
				ok = (Button) view.findViewById(R.id.base_ok);
				ok.setOnClickListener(this);
				dialog = UIHelper.showCustomDialog(view, this,
						false);
				dialog.show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("TravelNo", travelNo);

			// If the bill types are not loaded yet, loading starts again and this press ends
			// there; the user must confirm once more.
			if (mAdapter == null) {
				iniData();
				break;
			}
			// Stores the row count and total on the current path. Locale.US keeps a '.' decimal
			// point, so 1234.5 becomes "1234.50".
			mTravelPathList.get(mPosition).count = mAdapter.count + "";
			mTravelPathList.get(mPosition).money = String.format(Locale.US, "%.2f",
					mAdapter.cal);
			intent.putExtra("TravelPathList", (Serializable) mTravelPathList);
			intent.putExtra("Position", mPosition);
			intent.putExtra("ExpenseDetail", (Serializable) mlist);
			if (mSubject != null) {
				intent.putExtra("SubjectNo", mSubject.subjectNo);
			}
			intent.putExtra("Subject", mSubject);
			intent.putExtra("Detail", (Serializable) mdetaillist);
			// When no path came from the caller, the flow goes on to TravelExpenseAddActivity. Its
			// result comes back under OPEN_ADD and is passed on unchanged.
			if (isStartAdd) {
				intent.setClass(this, TravelExpenseAddActivity.class);
				intent.putExtra("ExpenseBillList", (Serializable) mNulllist);
				startActivityForResult(intent, OPEN_ADD);
			} else {
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

			break;
		case R.id.expense_tv_subject1:
		case R.id.expense_tv_subject2:
			// The title only reacts while no path is set.
			if (mtvTitle.getText().toString().equalsIgnoreCase("未设置")) {
				if (mTravelList == null) {
					getUnBXTravel();
				} else if (mTravelList.size() == 0) {
					TravelPathUtils.OpenAddTravelPath(this);
				} else {
					OpenChooseTravelPath();
				}
			}
			break;
		case R.id.base_exit:
		case R.id.base_cancel:
			dialog.dismiss();
			break;
		// Confirming the prompt follows the same route as iniView: fetch the travels, add a path,
		// or choose one.
		case R.id.base_ok:
			dialog.dismiss();
			if (mTravelList == null) {
				getUnBXTravel();
			} else if (mTravelList.size() == 0) {
				TravelPathUtils.OpenAddTravelPath(this);
			} else {
				OpenChooseTravelPath();
			}
			break;
		}
	}
	
	/**
	 * Joins the entries with ";" and each entry's fields with "|" as
	 * pathNo|billTypeNo|count|money|memo. Count "2" and price "15.5" give billMoney "31.0" and the
	 * entry "P|B|2|31.0|memo". It needs curtravelPath to be set.
	 */
	private void doAddBill() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				String detaillist = "";
				for (String no : mdetaillist.keySet()) {
					List<ExpenseDetail> list = mdetaillist.get(no);
					if (list != null) {
						for (ExpenseDetail e : list) {
							// Rows with a null billCount or billPrice are skipped here, as in the
							// onActivityResult loop.
							if(e.billCount == null||e.billCount.equals("")||e.billCount.equalsIgnoreCase("0")){
								continue;
							}
							if(e.billPrice == null||e.billPrice.equals("")||e.billPrice.equalsIgnoreCase("0")){
								continue;
							}
							// billMoney is written back onto the stored entry, so the objects in
							// mdetaillist change as well. The value is Double's toString, not a
							// two-decimal format.
							e.billMoney = (Double.parseDouble(e.billPrice) * Integer.parseInt(e.billCount))+"";
							String temp = curtravelPath.travelPathNo + "|" + no
									+ "|" + e.billCount + "|" + e.billMoney
									+ "|" + e.billMemo;
							// The first entry gets no leading separator.
							if (detaillist.equalsIgnoreCase("")) {
								detaillist = temp;
							} else {
								detaillist += ";" + temp;
							}
						}
					}
				}
				param.put(
						"UserMark",
						((InfoApplication) getApplication())
								.getUserMarkNo());
				param.put("ChargeExpenseNo", ExpenseNo);
				param.put("Detail", detaillist);
				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(),
						"TCA004_AddTravelDetail", param);
				// The reply is read as a plain string. The handler treats "0" as failure, "-1" as
				// not enabled, and anything else as success.
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
				if (result.isIsSuccess()) {
					msg.what = ADD_EXPENSE;
					msg.obj = result.getResultStr();
				} else {
					msg.what = MESSAGE_ERROR;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}

		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "正在更新...", false, false);
	}

	/**
	 * The choice comes back under OPEN_CHOOSE_TRAVEL_PATH with the extras "TravelPathList" and
	 * "Pos".
	 */
	private void OpenChooseTravelPath() {
		Intent intent = new Intent(this, ChooseUsingTravelActivity.class);
		intent.putExtra("TravelList", (Serializable) mTravelList);
		intent.putExtra("TravelPathList", (Serializable) mTravelPathList);
		startActivityForResult(intent, OPEN_CHOOSE_TRAVEL_PATH);
	}

	/**
	 * mTravelList is assigned on the worker thread before the message is sent. That lets the
	 * handler's REFRESH_TRAVEL_LIST case read its size to choose between adding and choosing a
	 * path.
	 */
	private void getUnBXTravel() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put(
						"UserMark",
						((InfoApplication) getApplication())
								.getUserMarkNo());
				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(),
						"GetUnBXTravel", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					DataSet dataSet = result.getResultDs();
					mTravelList = fillTravelData(dataSet);

					msg.what = REFRESH_TRAVEL_LIST;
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
	 * Same DataSet walk as fillData, keeping only the travel number and name of each row.
	 */
	protected List<Travel> fillTravelData(DataSet dataSet) {
		List<Travel> result = new ArrayList<Travel>();
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				Travel t = new Travel();
				t.TravelNo = dataSet.getFieldValue("TravelNo");
				t.TravelName = dataSet.getFieldValue("TravelName");
				result.add(t);
				dataSet.next();
			}
		}
		return result;
	}

	/**
	 * Static, holding the activity only weakly, so queued messages don't keep it alive. It is
	 * built in onCreate, so it runs on the main thread. Each message first closes the current wait
	 * dialog.
	 */
	static class MyExpenseHandler extends Handler {
		WeakReference<TravelExpenseBillDetailActivity> mActivity;

		public MyExpenseHandler(
				TravelExpenseBillDetailActivity aActivity) {
			mActivity = new WeakReference<TravelExpenseBillDetailActivity>(
					aActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			TravelExpenseBillDetailActivity mctx = mActivity.get();
			UIHelper.cancelCustomWaitDialog();
			switch (msg.what) {
			case MESSAGE_ERROR:
				UIHelper.showConnetionErrorTost(mctx,
						(ExceptionType) msg.obj);
				break;
			// The adapter is created only once, so a repeat load doesn't replace the rows already
			// shown.
			case REFRESH_LIST:
				if (mctx.mAdapter == null) {
					mctx.mAdapter = new ExpenseDeatilAdapter(
							mctx.mlist, mctx,
							mctx.impl);
					mctx.mlvList.setAdapter(mctx.mAdapter);
				}
				break;
			case REFRESH_TRAVEL_LIST:
				if (mctx.mTravelList.size() == 0) {
					TravelPathUtils.OpenAddTravelPath(mctx);
				} else {
					mctx.OpenChooseTravelPath();
				}
				break;
			case ADD_EXPENSE:
				// "0" shows a failure. "-1" shows a notice and closes without a result. Any other
				// reply sets RESULT_OK and closes.
				if (msg.obj.toString().equals("0")) {
					UIHelper.showCustomTost(mctx, 3, "新增失败！", 1);
				} else if (msg.obj.toString().equals("-1")) {
					UIHelper.showCustomTost(mctx, 3, "您还未使用“报销系统”,不能进行报销。如需使用请联系客服（www.support.example）。", 1);
					mctx.finish();
				} else {
					UIHelper.showCustomTost(mctx, 1, "新增成功！", 1);					
					mctx.setResult(Activity.RESULT_OK);
					mctx.finish();
				}
				break;
			// Posted by TravelPathUtils.doAddTravelPath in the form travelNo|pathNo1,pathNo2.
			// "T9|P1,P2" gives the current path T9/P1 and a follow-on path from its end city with
			// T9/P2. The list is rebuilt with these two entries and the position is reset to 0.
			case TravelPathUtils.ADD_TRAVELPATH:
				String value = msg.obj.toString();
				if (value.equalsIgnoreCase("0")) {
					UIHelper.showCustomTost(mctx, 2, "新增差旅出错！", 1);
				} else {
					String[] data = value.split("\\|");
					mctx.mPosition=0;
					mctx.travelNo = data[0];
					String[] pathNos = data[1].split(",");
					mctx.curtravelPath.travelNo=mctx.travelNo;
					mctx.curtravelPath.travelPathNo=pathNos[0];
					mctx.mTravelPathList=new ArrayList<TravelPath>();
					mctx.mTravelPathList.add(mctx.curtravelPath);
					TravelPath tp=new TravelPath();
					tp.startCityName=mctx.curtravelPath.endCityName;
					tp.startCityNo=mctx.curtravelPath.endCityNo;
					tp.travelPathName=mctx.curtravelPath.endCityName;
					tp.startTime=mctx.curtravelPath.endTime;
					tp.travelNo=mctx.travelNo;
					tp.travelPathNo=pathNos[1];
					mctx.mTravelPathList.add(tp);
				}
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from TravelExpenseAddActivity are passed up unchanged and this screen closes.
		if (requestCode == OPEN_ADD) {
			setResult(resultCode);
			finish();
		}
		// Builds the same result Intent as confirm in onClick, but for the chosen path. It then
		// continues to TravelExpenseAddActivity or returns to the caller.
		if (requestCode == OPEN_CHOOSE_TRAVEL_PATH
				&& Activity.RESULT_OK == resultCode) {
			if (data != null) {
				UIHelper.showCustomWaitDialog(this, "正在处理数据", false, true);
				mTravelPathList = (List<TravelPath>) data
						.getSerializableExtra("TravelPathList");
				mPosition = data.getIntExtra("Pos", 0);
				curtravelPath = mTravelPathList.get(mPosition);
				travelNo = curtravelPath.travelNo;
				Intent intent = new Intent();
				intent.putExtra("TravelNo", travelNo);

				mTravelPathList.get(mPosition).count = mAdapter.count + "";
				mTravelPathList.get(mPosition).money = String.format(Locale.US, "%.2f",
						mAdapter.cal);
				intent.putExtra("TravelPathList", (Serializable) mTravelPathList);
				intent.putExtra("Position", mPosition);
				intent.putExtra("ExpenseDetail", (Serializable) mlist);
				if (mSubject != null) {
					intent.putExtra("SubjectNo", mSubject.subjectNo);
				}
				intent.putExtra("Subject", mSubject);
				intent.putExtra("Detail", (Serializable) mdetaillist);
				UIHelper.cancelCustomWaitDialog();
				if (isStartAdd) {
					intent.setClass(this, TravelExpenseAddActivity.class);
					intent.putExtra("ExpenseBillList",
							(Serializable) mNulllist);
					startActivityForResult(intent, OPEN_ADD);
				} else {
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}
		if (requestCode == TravelPathUtils.OPEN_ADD_TRAVEL && Activity.RESULT_OK == resultCode) {
			if (data != null) {
				curtravelPath = (TravelPath) data
						.getSerializableExtra("TravelPath");
				// The path name is built from the start and end city names with a fixed suffix.
				// Then the dates are shown and the path is sent to the server, whose reply arrives
				// as ADD_TRAVELPATH.
				curtravelPath.travelPathName=curtravelPath.startCityName+"→"+curtravelPath.endCityName+"(在途)";
				mtvTitle.setText(curtravelPath.travelPathName);
				dealTravelTime(curtravelPath);
				TravelPathUtils.doAddTravelPath(curtravelPath, "", this, mHandler);
			}
		}
		// 返回新增报销明细信息
		if (requestCode == OPEN_ADD_BILL && Activity.RESULT_OK == resultCode) {
			List<ExpenseDetail> elist = (List<ExpenseDetail>) data
					.getSerializableExtra("result");
			// Totals the edited entries, skipping those with an empty count or price. Entries (2,
			// 10.0) and (1, 5.5) give count 3 and money "25.50". The totals go onto the tapped
			// row, and the adapter is refreshed and its total recalculated.
			double cal = 0;
			int count = 0;
			// The edited list replaces the stored one before totalling, so mdetaillist always
			// holds the editor's latest result.
			mdetaillist.put(mselectItem.billTypeNo, elist);
			for (ExpenseDetail e : elist) {
				if (e.billCount == null || "".equals(e.billCount)
						|| e.billPrice == null || "".equals(e.billPrice)) {
					continue;
				}
				cal += (Integer.parseInt(e.billCount) * Double
						.parseDouble(e.billPrice));
				count += Integer.parseInt(e.billCount);
			}
			mlist.get(mselectItem.position).billCount = count + "";
			mlist.get(mselectItem.position).billMoney = String
					.format("%.2f", cal);
			mAdapter.setNewDatas(mlist);
			mAdapter.calMoney();
		}
	}

	/**
	 * Expects times in a fixed layout: [2,10) is compared as the date part, [11, len-3) as the
	 * clock part, and the last three characters are dropped. When start and end fall on the same
	 * date, only the end clock is appended after "~". With no times at all, the date views are
	 * hidden.
	 */
	private void dealTravelTime(TravelPath t) {
		String startDate = "";
		String date = "";
		String endTime = "";
		if (t != null) {
			if (StringUtils.isNotNullEmpty(t.startTime)) {
				startDate = t.startTime.substring(2, 10);
				endTime = t.startTime.substring(11,
						t.startTime.length() - 3);
				// For a value laid out as yyyy-MM-dd HH:mm:ss, this gives yy-MM-dd HH:mm.
				date = t.startTime.substring(2, t.startTime.length()-3);
			}
			if (StringUtils.isNotNullEmpty(t.endTime)) {
				String endDate = t.endTime.substring(2,
						10);
				endTime = t.endTime.substring(11,
						t.endTime.length() - 3);
				// With no start time startDate stays "", which never equals the eight-character
				// endDate, so the else branch runs.
				if (startDate.equals(endDate)) {
					date += "~" + endTime;
				} else {
					// With no start time only the end appears. Otherwise the full end is appended
					// after "~".
					if (date.equalsIgnoreCase("")) {
						date = t.endTime.substring(2, t.endTime.length()-3);
					}else{
						date += "~" + t.endTime.substring(2, t.endTime.length()-3);
					}
				}
			}
		}
		// With text shown, mtvDate1 becomes INVISIBLE and so keeps its space, while the line view
		// is removed.
		if (!date.equalsIgnoreCase("")) {
			mtvDate.setText(date);
			mviewDate.setVisibility(View.GONE);
			mtvDate1.setVisibility(View.INVISIBLE);
			mtvDate.setVisibility(View.VISIBLE);
		} else {
			mviewDate.setVisibility(View.GONE);
			mtvDate1.setVisibility(View.GONE);
			mtvDate.setVisibility(View.GONE);
		}
	}
}
