/*
 * Screen for entering or changing one expense claim. onCreate copies the launching intent's extras
 * into fields through getDataFromIntent, and that intent's mode value decides both the form and
 * which submit method the OK button calls. Each submit method builds a parameter map, sends it on
 * a worker thread with HttpTools, and posts the reply to MyExpenseHandler. The handler runs on the
 * main thread, where it closes the wait dialog and decides the result and whether to finish.
 * Picker screens for details, accounting subject and company report back through onActivityResult,
 * which updates the same fields the submit methods later read.
 */
package com.daldedex.oa.expense.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.inteface.OnDateOkClickListener;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.DateWidget;
import com.daldedex.oa.config.entity.Company;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.daldedex.oa.expense.entity.Subject;
import com.daldedex.oa.expense.entity.TravelPath;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExpenseAddActivity extends Activity implements View.OnClickListener {
	/**
	 * Values for Message.what that the worker threads send to MyExpenseHandler; MESSAGE_ERROR
	 * carries an ExceptionType in obj, the others carry the server's reply string.
	 */
	private static final int MESSAGE_ERROR = -1;
	private static final int REFRESH_COM = 1;
	private static final int ADD_EXPENSE = 2;
	private static final int ADD_TRAVEL_EXPENSE = 3;
	private static final int EDIT_EXPENSE = 4;
	private PopupWindow pw;
	private View tagView;
	private DateWidget dateWidget;
	private TextView mtvExpenseDt;// 支出时间
	private TextView mtvHappenDt;// 发生时间
	private TextView mtvSubject;// 预算科目
	public TextView mtvCom;// 公司
	private TextView mtvAccountSubject;// 会计科目
	private TextView mtvMoney;// 金额
	private EditText mtvMemo;// 摘要
	private List<ExpenseDetail> mlist;// 报销列表
	private List<TravelPath> travelPathList;// 差旅报销列表
	/**
	 * Lists and maps from the intent; in normal mode mdetaillist is keyed by bill type number, and
	 * in travel modes mbilldetaillist is keyed first by travel path number, then by bill type
	 * number.
	 */
	private List<ExpenseDetail> _travelExpenseBill;
	private Subject mSubject;// 预算科目
	private Subject mAccountSubject;// 会计科目
	private HashMap<String, List<ExpenseDetail>> mdetaillist;
	private Map<String, List<ExpenseDetail>> mtraveldetaillist; // 出差明细
	private Map<String, Map<String, List<ExpenseDetail>>> mbilldetaillist;// 常规报销定时所有报销项目及明细
	private boolean isShowMore = false;// 隐藏更多字段
	private RelativeLayout mrelHidden;// 隐藏更多
	/**
	 * Total amount shown in the money field and sent as ExpenseSum; calCount sums it from mlist in
	 * normal mode, and travel modes read it from the "Sum" extra.
	 */
	private double count;
	private Company mMycom;// 公司查询成员变量
	public DataSet mDataSetCom;// 公司数据集
	private String travelPathNos;
	private String mTravelNo;// 出差编号
	private String subjectNo;
	private String strMemo;
	private String mChargeExpenseNo;
	/************************* showDialog ******************/
	private Dialog dialog;
	private TextView msgTxt;
	private Button cancel, ok;

	/**
	 * Mode read from the intent: -1 is a normal add, 1 a travel add, 2 a travel edit, 3 a normal
	 * edit; onClick picks the submit method by this value.
	 */
	private int travelExpenseModeType = -1;
	private TextView mtvTitle;

	TextView tvmore = null;
	/**
	 * Created in onCreate before any submit can run; every worker thread reports through it.
	 */
	private MyExpenseHandler mHandler;

	/**
	 * 处理后台请求结果
	 */
	static class MyExpenseHandler extends Handler {
		/**
		 * The handler holds the activity only weakly, so a pending reply does not keep a finished
		 * screen in memory.
		 */
		WeakReference<ExpenseAddActivity> mActivity;

		public MyExpenseHandler(ExpenseAddActivity aActivity) {
			mActivity = new WeakReference<ExpenseAddActivity>(aActivity);
		}

		/**
		 * Every reply first closes the wait dialog shown by the submit method, then reads msg.obj
		 * as a server string whose meaning depends on msg.what.
		 */
		@Override
		public void handleMessage(Message msg) {
			ExpenseAddActivity mctx = mActivity.get();
			UIHelper.cancelCustomWaitDialog();
			switch (msg.what) {
			case MESSAGE_ERROR:
				UIHelper.showConnetionErrorTost(mctx, (ExceptionType) msg.obj);
				break;
			case ADD_EXPENSE:
				// For a new claim, "0" means the add failed and the form stays open; "-1" means
				// the user has no access to the expense system, so the screen closes without
				// RESULT_OK; any other value counts as success.
				if (msg.obj.toString().equals("0")) {
					UIHelper.showCustomTost(mctx, 3, "新增失败！",
							1);
				} else if (msg.obj.toString().equals("-1")) {
					UIHelper.showCustomTost(mctx, 3,
							"您还未使用“报销系统”,不能进行报销。如需使用请联系客服（www.kefu.example）。", 1);
					mctx.finish();
				} else {
					UIHelper.showCustomTost(mctx, 1,
							"新增成功！", 1);
					mctx.setResult(Activity.RESULT_OK);
					mctx.finish();
				}
				break;
			case ADD_TRAVEL_EXPENSE:
				// Both the travel add and the travel edit report under this code; only "0" counts
				// as failure, and on failure the screen stays open so the user can retry.
				if (msg.obj.toString().equalsIgnoreCase("0")) {
					UIHelper.showCustomTost(mctx, 2, "更新失败！", 1);
					return;
				} else {
					// 更新差旅报销
					UIHelper.showCustomTost(mctx, 1,
							"更新成功！", 1);
					mctx.setResult(Activity.RESULT_OK);
					mctx.finish();
				}
				break;
			case EDIT_EXPENSE:
				// For a normal edit, success is signalled only by "1"; any other string is shown
				// as a failure.
				if (msg.obj.toString().equals("1")) {
					UIHelper.showCustomTost(mctx, 1,
							"修改成功！", 1);
					mctx.setResult(Activity.RESULT_OK);
					mctx.finish();
				} else {
					UIHelper.showCustomTost(mctx, 3, "修改失败！",
							1);
				}
				break;
			}
		}
	}

	/**
	 * The three request codes are checked one after another, and each branch runs only for
	 * RESULT_OK, so a cancelled picker leaves the form unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 明细
		if (requestCode == EDIT_DETAIL && resultCode == RESULT_OK) {
			// Reloads state from the returned intent, including the mode value, which falls back
			// to -1 when the extra is absent; the money field is then refreshed from the new
			// count.
			getDataFromIntent(data);
			mtvMoney.setText(String.format("%.2f", count));
		}
		// 会计科目选择
		if (requestCode == CHOOSE_SUBJECT && resultCode == RESULT_OK) {
			Subject s = null;
			s = (Subject) data.getSerializableExtra("Subject");
			if (s != null) {
				mAccountSubject = s;
				mtvAccountSubject.setText(s.subjectName);
			}
		}
		// 公司选择
		if (requestCode == CHOOSE_COMPANY && resultCode == RESULT_OK) {
			// The name goes to the field and the code to its tag, because the edit requests read
			// ComNo from the tag.
			mMycom = (Company) data.getSerializableExtra("Company");
			mtvCom.setText(mMycom.getCompanyNm());
			mtvCom.setTag(mMycom.getCompanyCode());
		}
	}

	/**
	 * Request codes for startActivityForResult; they are separate from the Message.what values,
	 * even though the numbers overlap.
	 */
	private final int EDIT_DETAIL = 1;// 编辑明细

	private final int CHOOSE_SUBJECT = 2;// 选择会计科目

	private final int CHOOSE_COMPANY = 3;// 选择公司

	/**
	 * Intent data is read before the layout is set, so the mode, subject and amount are ready when
	 * iniView fills the fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		getDataFromIntent(intent);
		mMycom = new Company();
		mMycom.setCompanyCode(intent.getStringExtra("ComNo"));
		mMycom.setCompanyName(intent.getStringExtra("ComNm"));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_add_activity);
		mHandler = new MyExpenseHandler(this);
		// One date picker serves both date fields; tagView, set in onClick just before the picker
		// opens, decides whether the chosen value goes to the expense date or the happen date.
		dateWidget = new DateWidget(ExpenseAddActivity.this,
				new OnDateOkClickListener() {
					@Override
					public void onokClick(String value) {
						if (tagView.getId() == R.id.expense_date) {
							mtvExpenseDt.setText(value);
						} else {
							mtvHappenDt.setText(value);
						}
					}
				});
		iniView();
	}

	/**
	 * Fills fields from an intent according to its "TravelExpenseModeType" extra; it is called
	 * both at creation and with the detail editor's result.
	 */
	private void getDataFromIntent(Intent intent) {
		travelExpenseModeType = intent.getIntExtra("TravelExpenseModeType", -1);
		if (travelExpenseModeType == -1) {
			mlist = (List<ExpenseDetail>) intent.getSerializableExtra("detail");
			mdetaillist = (HashMap<String, List<ExpenseDetail>>) intent
					.getSerializableExtra("detaillist");
			Subject s = null;
			s = (Subject) intent.getSerializableExtra("Subject");
			if (s != null) {
				mSubject = s;
			}
			// The accounting subject defaults to the budget subject only when none is set yet, so
			// a subject picked earlier survives a later detail edit.
			if (mAccountSubject == null) mAccountSubject = mSubject; // 会计科目默认值放成预算科目
			count = calCount();
		} else if (travelExpenseModeType == ADD_TRAVEL_EXPENSE) {
			strMemo = intent.getStringExtra("Memo");
			mChargeExpenseNo = intent.getStringExtra("ChargeExpenseNo");
			subjectNo = intent.getStringExtra("SubjectNo");
			mSubject = (Subject) intent.getSerializableExtra("Subject");
			if (mSubject != null) {
				mAccountSubject = mSubject;
			}
			count = intent.getDoubleExtra("Sum", 0.0D);
		} else {
			// Modes 1 and 2 (travel add and edit) carry the nested per-path detail map that the
			// travel submit methods turn into the Detail string.
			strMemo = intent.getStringExtra("Memo");
			travelPathList = (List<TravelPath>) intent
					.getSerializableExtra("TravelPathList");
			mTravelNo = intent.getStringExtra("TravelNo");
			subjectNo = intent.getStringExtra("SubjectNo");
			_travelExpenseBill = (List<ExpenseDetail>) intent
					.getSerializableExtra("ExpenseBillList");
			travelPathNos = intent.getStringExtra("TravelPathNos");
			mChargeExpenseNo = intent.getStringExtra("ChargeExpenseNo");
			mtraveldetaillist = (Map<String, List<ExpenseDetail>>) intent
					.getSerializableExtra("DetailList");
			mbilldetaillist = (Map<String, Map<String, List<ExpenseDetail>>>) intent
					.getSerializableExtra("BillDetailList");
			mSubject = (Subject) intent.getSerializableExtra("Subject");
			if (mSubject != null) {
				mAccountSubject = mSubject; // 会计科目默认值放成预算科目
			}
			count = intent.getDoubleExtra("Sum", 0.0D);
		}
	}

	/**
	 * mSubject must be non-null here, because its name fills both subject fields; the accounting
	 * field starts out showing the budget subject's name.
	 */
	private void iniView() {
		mtvExpenseDt = (TextView) findViewById(R.id.expense_date);// 日期
		mtvExpenseDt.setOnClickListener(this);

		mtvTitle = (TextView) findViewById(R.id.expense_title_text);
		// Modes 2 and 3 are edits, so the title changes to the edit wording; modes -1 and 1 keep
		// the layout's title.
		if (travelExpenseModeType == 2
				|| travelExpenseModeType == 3) {
			mtvTitle.setText("修改报销");
		}

		// Both dates start as today in yyyy-MM-dd form, the format the date picker writes and the
		// server requests receive.
		Date date = new Date();
		mtvExpenseDt
				.setText(StringUtils.getFormatDateTime(date, "yyyy-MM-dd"));
		tvmore = (TextView) this.findViewById(R.id.expense_more_txt);

		mtvHappenDt = (TextView) findViewById(R.id.happen_date);// 发生日期
		mtvHappenDt.setOnClickListener(this);
		mtvHappenDt
				.setText(StringUtils.getFormatDateTime(date, "yyyy-MM-dd"));

		mtvSubject = (TextView) findViewById(R.id.expense_subject);// 预算科目
		mtvAccountSubject = (TextView) findViewById(R.id.account_subject);// 会计科目
		mtvMoney = (TextView) findViewById(R.id.expense_money);// 金额
		mtvMoney.setOnClickListener(this);
		mtvSubject.setText(mSubject.subjectName);// 预算科目
		mtvAccountSubject.setText(mSubject.subjectName);// 会计科目
		mtvAccountSubject.setOnClickListener(this);
		mtvMoney.setText(String.format("%.2f", count));// 金额
		mtvMemo = (EditText) findViewById(R.id.expense_memo);
		mtvMemo.setText(strMemo);
		mtvCom = (TextView) findViewById(R.id.account_com);
		mtvCom.setOnClickListener(this);
		mtvCom.setText(mMycom.getCompanyName());
		// The company code is kept in the view's tag, because the travel edit and edit requests read
		// it from there rather than from mMycom.
		mtvCom.setTag(mMycom.getCompanyCode());
		RelativeLayout mrelOperate = (RelativeLayout) findViewById(R.id.expense_operate_rel);
		mrelOperate.setOnClickListener(this);
		mrelOperate.setVisibility(View.VISIBLE);
		RelativeLayout mrelOk = (RelativeLayout) findViewById(R.id.expense_ok_rel);
		mrelOk.setOnClickListener(this);
		RelativeLayout mrelReturn = (RelativeLayout) findViewById(R.id.expense_return_rel);
		mrelReturn.setOnClickListener(this);
		/***************************************** 隐藏更多选项 *******************************/
		mrelHidden = (RelativeLayout) findViewById(R.id.hidden_rel);
		// The extra fields start hidden, matching isShowMore being false.
		mrelHidden.setVisibility(View.GONE);
	}

	/**
	 * 计算总金额
	 */
	private double calCount() {
		// Adds up billMoney for entries whose count and money are both non-empty; for example,
		// entries ("2","30"), ("","10") and ("1","5.5") give 30 + 5.5 = 35.5. A money value that
		// is not a number makes parseDouble throw.
		double result = 0;
		for (ExpenseDetail e : mlist) {
			if (e.billCount == null || e.billCount.equals(""))
				continue;
			if (e.billMoney == null || e.billMoney.equals(""))
				continue;
			result += Double.parseDouble(e.billMoney);
		}
		return result;
	}

	/**
	 * One listener serves every clickable view on the screen and in the popup, and switches on the
	 * view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expense_return_rel: // 返回
			confirmAlert();
			break;
		case R.id.expense_ok_rel: // 添加
			if (travelExpenseModeType == -1) {
				doAdd();
			} else if (travelExpenseModeType == 1) {
				// 新增
				doAddTravelExpense();
			} else if (travelExpenseModeType == 2) {
				// 修改
				doEditTravelExpense();
			} else if (travelExpenseModeType == 3) {
				doEdit();
			}
			break;
		case R.id.expense_operate_rel: // 更多按钮
			// Each tap flips the hidden panel and its label, so two taps bring the form back to
			// its first state.
			isShowMore = !isShowMore;
			if (isShowMore) {
				mrelHidden.setVisibility(View.VISIBLE);
			} else {
				mrelHidden.setVisibility(View.GONE);
			}
			if (isShowMore)
				tvmore.setText("隐藏更多字段");
			else
				tvmore.setText("显示更多字段");
			break;
		case R.id.expense_more: // 显示更多报销字段
			// This id lives in the popup from showMoreSelView, so the popup is closed before the
			// panel is toggled.
			pw.dismiss();
			isShowMore = !isShowMore;
			if (isShowMore) {
				mrelHidden.setVisibility(View.VISIBLE);
			} else {
				mrelHidden.setVisibility(View.GONE);
			}
			break;
		case R.id.expense_money: // 编辑明细列表
			if (travelExpenseModeType == -1) {
				// With several bill types the list editor opens; with exactly one, that type's
				// detail editor opens directly, using mdetaillist keyed by the first entry's
				// billTypeNo, so mlist must not be empty.
				if (mlist.size() > 1) {
					Intent intent = new Intent(this, ExpenseDetailActivity.class);
					intent.putExtra("List", (Serializable) mlist);
					intent.putExtra("detaillist", mdetaillist);
					intent.putExtra("Subject", mSubject);
					startActivityForResult(intent, EDIT_DETAIL);
				} else {
					Intent intent = new Intent(this, ExpenseAddDetailListActivity.class);
					List<ExpenseDetail> elist = mdetaillist.get(mlist.get(0).billTypeNo);
					intent.putExtra("DetailList", (Serializable) mlist);
					intent.putExtra("Data", (Serializable) elist);
					intent.putExtra("Type", 3);
					intent.putExtra("Subject", mSubject);
					startActivityForResult(intent, EDIT_DETAIL);
				}
			} else {
				// In every mode except normal add, tapping the amount closes the screen without
				// setting a result.
				finish();
			}
			break;
		case R.id.expense_date:
		case R.id.happen_date:
			// Records which date field was tapped so the shared picker callback writes into the
			// right one.
			tagView = v;
			dateWidget.showDateSwitch(v);
			break;
		case R.id.account_subject: {
			// 会计科目选择
			Intent chooseSubject = new Intent(ExpenseAddActivity.this,
					ChooseSubjectActivity.class);
			// Tells the chooser to offer accounting subjects; the reply arrives in
			// onActivityResult under CHOOSE_SUBJECT.
			chooseSubject.putExtra("ChooseAccountSubject", true);
			startActivityForResult(chooseSubject, CHOOSE_SUBJECT);
			break;
		}
		case R.id.account_com: {
			Intent intentCom = new Intent(ExpenseAddActivity.this,
					ChooseCompanyActivity.class);
			startActivityForResult(intentCom, CHOOSE_COMPANY);
			break;
		}
		}
	}

	/**
	 * 编辑出差报销
	 */
	private void doEditTravelExpense() {
		// Sends an edited travel claim; a total of zero or less stops it with a prompt to fill in
		// details first.
		final InfoApplication ia = (InfoApplication) getApplication();
		String detail = "";
		if (count > 0) {
			for (String travelPathNo : mbilldetaillist.keySet()) {
				Map<String, List<ExpenseDetail>> detaillist = mbilldetaillist
						.get(travelPathNo);
				for (String billTypeNo : detaillist.keySet()) {
					List<ExpenseDetail> value = detaillist.get(billTypeNo);
					if (value != null) {
						for (ExpenseDetail e : value) {
							if (!StringUtils.isNotZero(e.billCount)
									|| !StringUtils.isNotZero(e.billPrice)) {
								continue;
							}
							// The line amount is recomputed as price times count and written back
							// into the shared entry; for example, price "12.5" and count "2" give
							// "25.0".
							e.billMoney = ""
									+ Double.parseDouble(e.billPrice)
									* Integer.parseInt(e.billCount);
							// Each kept entry adds ";path|type|count|money|memo", for example
							// ";P1|T1|2|25.0|taxi"; entries whose count or price fails
							// StringUtils.isNotZero are skipped.
							detail += ";" + travelPathNo + "|" + billTypeNo
									+ "|" + e.billCount + "|" + e.billMoney
									+ "|" + e.billMemo;

						}
					}

				}
			}
		} else {
			UIHelper.showCustomTost(ExpenseAddActivity.this, 3, "请先填写明细！", 1);
			return;
		}
		// Removes the leading ";" added before the first entry; an empty string is sent unchanged.
		if (StringUtils.isNotNullEmpty(detail)) {
			detail = detail.substring(1);
		}
		final String _detail = detail;
		// The network call runs off the main thread; the wait dialog is shown right after start
		// and is closed by the handler whenever any message arrives.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("ChargeExpenseNo", mChargeExpenseNo);
				param.put("TravelPathNo", travelPathNos);
				param.put("Detail", _detail);
				param.put("ExpenseSum", "" + count);
				param.put("ExpenseDt", mtvExpenseDt.getText().toString());
				param.put("Memo", mtvMemo.getText().toString());
				param.put("HappenDt", mtvHappenDt.getText().toString());
				param.put("SubjectNo", mAccountSubject.subjectNo);// 会计科目
				// The company code comes from the view's tag, which iniView and the company picker
				// keep in step with the shown name.
				param.put("ComNo", mtvCom.getTag().toString());
				HttpTools ht = new HttpTools(ia, "EditTravelBx", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					// The reply is tagged as a travel update, which the handler treats as failed
					// only when it is "0".
					msg.what = ADD_TRAVEL_EXPENSE;
					msg.obj = value;
				} else {
					msg.what = MESSAGE_ERROR;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ExpenseAddActivity.this, "数据添加中...",
				true, false);
	}

	/**
	 * Builds the same path/type/count/money/memo Detail string as doEditTravelExpense, but submits
	 * it as a new travel claim under the trip number and budget subject number from the intent.
	 */
	private void doAddTravelExpense() {
		final InfoApplication ia = (InfoApplication) getApplication();

		String detail = "";
		// A total of zero or less means no details were entered, so nothing is sent.
		if (count > 0) {
			for (String travelPathNo : mbilldetaillist.keySet()) {
				Map<String, List<ExpenseDetail>> detaillist = mbilldetaillist
						.get(travelPathNo);
				for (String billTypeNo : detaillist.keySet()) {
					List<ExpenseDetail> value = detaillist.get(billTypeNo);
					if (value != null) {
						for (ExpenseDetail e : value) {
							if (!StringUtils.isNotZero(e.billCount)
									|| !StringUtils.isNotZero(e.billPrice)) {
								continue;
							}
							e.billMoney = ""
									+ Double.parseDouble(e.billPrice)
									* Integer.parseInt(e.billCount);
							detail += ";" + travelPathNo + "|" + billTypeNo
									+ "|" + e.billCount + "|" + e.billMoney
									+ "|" + e.billMemo;

						}
					}

				}
			}
		} else {
			UIHelper.showCustomTost(ExpenseAddActivity.this, 3, "请先填写明细！", 1);
			return;
		}
		if (StringUtils.isNotNullEmpty(detail)) {
			detail = detail.substring(1);
		}
		final String _detail = detail;
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				// BudgetSubjectNo comes from the intent's SubjectNo extra, while SubjectNo is the
				// accounting subject the user may have changed.
				param.put("BudgetSubjectNo", subjectNo);
				param.put("TravelNo", mTravelNo);
				param.put("Detail", _detail);
				param.put("ExpenseSum", count + "");
				param.put("ExpenseDt", mtvExpenseDt.getText().toString());
				param.put("Memo", mtvMemo.getText().toString());
				param.put("HappenDt", mtvHappenDt.getText().toString());
				param.put("SubjectNo", mAccountSubject.subjectNo);// 会计科目
				// The company code comes from mMycom, which onCreate fills from the intent and the
				// company picker can replace.
				param.put("ComNo", mMycom.getCompanyCode());

				HttpTools ht = new HttpTools(ia, "NewTravelBX", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = ADD_TRAVEL_EXPENSE;
					msg.obj = value;
				} else {
					msg.what = MESSAGE_ERROR;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ExpenseAddActivity.this, "数据添加中...",
				true, false);
	}

	/**
	 * 编辑报销
	 */
	private void doEdit() {
		// Changes only the claim's header fields (dates, memo, accounting subject, company) for
		// the claim number taken from the intent; no item lines are sent.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",
						((InfoApplication) getApplication()).getUserMarkNo());
				param.put("ChargeExpenseNo", mChargeExpenseNo);
				// Uses the parameter names of the normal claim requests (RenderAccountDt, pDt,
				// CalcSubjectNo) rather than the travel ones.
				param.put("RenderAccountDt", mtvExpenseDt.getText().toString());
				param.put("Memo", mtvMemo.getText().toString());
				param.put("pDt", mtvHappenDt.getText().toString());
				param.put("CalcSubjectNo", mAccountSubject.subjectNo);// 会计科目
				param.put("ComNo", mtvCom.getTag().toString());

				HttpTools ht = new HttpTools((InfoApplication) getApplication(),
						"UpDateTCA004", param);

				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
				if (result.isIsSuccess()) {
					String obj = result.getResultStr();
					// The handler accepts only "1" from this request as success.
					msg.what = EDIT_EXPENSE;
					msg.obj = obj;
				} else {
					msg.what = MESSAGE_ERROR;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ExpenseAddActivity.this,
				"正在新增...", true, false);
	}

	/**
	 * 添加报销
	 */
	private void doAdd() {
		// Submits a new normal claim in two requests: TCA004_Append creates the header and returns
		// the new claim number, and TCA026_Append then attaches the detail lines under that
		// number.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",
						((InfoApplication) getApplication()).getUserMarkNo());
				param.put("BudgetSubjectNo", mSubject.subjectNo);// 预算科目
				param.put("ExpenseSum", count + "");// 总金额
				param.put("RenderAccountDt", mtvExpenseDt.getText().toString());
				param.put("Memo", mtvMemo.getText().toString());
				param.put("pDt", mtvHappenDt.getText().toString());
				param.put("CalcSubjectNo", mAccountSubject.subjectNo);// 会计科目
				param.put("ComNo", mMycom.getCompanyCode());
				String detail = "";
				// Header Detail is "type|count|money" per entry, joined by ";" with no leading
				// separator; for example, ("T1","2","30") and ("T2","1","5.5") give
				// "T1|2|30;T2|1|5.5".
				for (ExpenseDetail e : mlist) {
					if (StringUtils.isNotZero(e.billCount)
							&& StringUtils.isNotZero(e.billMoney)) {
						String temp = e.billTypeNo + "|" + e.billCount + "|"
								+ e.billMoney;
						if (detail.equalsIgnoreCase("")) {
							detail = temp;
						} else {
							detail += ";" + temp;
						}
					}
				}
				param.put("Detail", detail);
				HttpTools ht = new HttpTools((InfoApplication) getApplication(),
						"TCA004_Append", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
				// The second Detail string is built only after the header request succeeds, and it
				// is built from mdetaillist, not mlist.
				if (result.isIsSuccess()) {
					String detaillist = "";
					// Each key is a bill type number and becomes the first field of its lines;
					// entries with an empty or "0" count or price are left out.
					for (String no : mdetaillist.keySet()) {
						List<ExpenseDetail> list = mdetaillist.get(no);

						if (list != null) {
							for (ExpenseDetail e : list) {
								if (e.billCount.equals("")
										|| e.billCount.equalsIgnoreCase("0")
										|| e.billPrice.equals("")
										|| e.billPrice.equalsIgnoreCase("0")) {
									continue;
								}
								// Stores price times count back into the entry, for example "3.5"
								// and "4" give "14.0".
								e.billMoney = ""
										+ Double.parseDouble(e.billPrice)
										* Integer.parseInt(e.billCount);
								String temp = no + "|" + e.billCount + "|"
										+ e.billMoney + "|" + e.billMemo;
								if (detaillist.equalsIgnoreCase("")) {
									detaillist = temp;
								} else {
									detaillist += ";" + temp;
								}
							}
						}
					}
					String obj = result.getResultStr();

					// The second request is skipped when the header failed ("0" or "-1") or when no
					// item is left. In that case the handler gets the header reply itself.
					if (!obj.equalsIgnoreCase("0") && !obj.equalsIgnoreCase("-1")
							&& !detaillist.equalsIgnoreCase("")) {
						Map<String, String> param1 = new HashMap<String, String>();
						param1.put("UserMark",
								((InfoApplication) getApplication())
										.getUserMarkNo());
						// The header reply is the new claim's number, so the detail lines are
						// attached to the claim just created.
						param1.put("ChargeExpenseNo", obj);
						param1.put("Detail", detaillist);
						HttpTools ht1 = new HttpTools(
								(InfoApplication) getApplication(),
								"TCA026_Append", param1);
						// The header result is replaced by the second reply, so the handler
						// reports the outcome of attaching the details.
						result = ht1.getResult(HttpTools.GetResultType.String);
						if (result.isIsSuccess()) {
							obj = result.getResultStr();

							msg.what = ADD_EXPENSE;
							msg.obj = obj;
						} else {
							msg.what = MESSAGE_ERROR;
							msg.obj = result.getErrMsg().getExcType();
						}
					} else {
						msg.what = ADD_EXPENSE;
						msg.obj = obj;
					}
				} else {
					msg.what = MESSAGE_ERROR;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ExpenseAddActivity.this,
				"正在新增...", true, false);
	}

	/**
	 * Back is sent to the same exit confirmation as the return button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
			confirmAlert();
		}
		// Returns true for every key, so the activity's default key handling never runs and Back
		// does not close the screen by itself.
		return true;
	}

	/**
	 * 显示更多按钮
	 */
	@SuppressLint("InflateParams")
	private void showMoreSelView(View anchor, View button) {
		// The popup is inflated once and reused; later calls only rebind the listener and refresh
		// the label to match isShowMore.
		View view;
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.expense_operate_pw, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		RelativeLayout more = (RelativeLayout) view
				.findViewById(R.id.expense_more);
		more.setOnClickListener(this);
		TextView tvmore = (TextView) view.findViewById(R.id.expense_more_txt);
		if (isShowMore)
			tvmore.setText("隐藏更多字段");
		else
			tvmore.setText("显示更多字段");
		// The popup is placed at the bottom-left of the anchor's window, offset by the button's
		// left edge and height.
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT,
				button.getLeft(), button.getHeight());
	}

	/**
	 * Each call inflates a fresh dialog view and replaces the dialog field, which both buttons
	 * read when clicked.
	 */
	@SuppressLint("InflateParams")
	private void confirmAlert() {
		View view = this.getLayoutInflater().inflate(R.layout.base_dialog,
				null);
		String msg = ExpenseAddActivity.this.getResources().getString(
				R.string.add_expense_exit_hint);
		msgTxt = (TextView) view.findViewById(R.id.base_alert_msg);
		msgTxt.setText(msg);
		cancel = (Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok = (Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Leaving through the confirmation returns RESULT_CANCELED, so the caller can tell
				// it apart from a successful save.
				ExpenseAddActivity.this.setResult(Activity.RESULT_CANCELED);
				ExpenseAddActivity.this.finish();
			}
		});
		// The field is assigned before show, so the button listeners have a dialog to dismiss once
		// the user can tap them.
		dialog = UIHelper.showCustomDialog(view, this, true);
		dialog.show();
	}
}
