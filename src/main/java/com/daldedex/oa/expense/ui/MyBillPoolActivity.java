/*
 * Shows the current user's bill pool as a list of subjects loaded from the server. iniData runs
 * the "GetTCA035" request on a worker thread and turns the returned DataSet into Subject objects
 * with fillData. It then posts a message to MyExpenseHandler, which runs on the main thread and
 * either fills the list adapter or shows a connection error. Tapping a row opens that subject's
 * bill list, and the add button opens subject selection. Returning from either screen triggers a
 * reload.
 */
package com.daldedex.oa.expense.ui;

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
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.expense.adapter.MyBillPoolAdapter;
import com.daldedex.oa.expense.entity.Subject;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的票据池-我的科目
 */
public class MyBillPoolActivity extends Activity implements View.OnClickListener {

	/**
	 * REFRESH_LIST and MESSAGE_ERROR are Message.what codes for the handler, while OPEN_DETAIL and
	 * OPENADD are request codes for startActivityForResult.
	 */
	private static final int REFRESH_LIST = 1;
	private static final int MESSAGE_ERROR = -1;
	private static final int OPEN_DETAIL = 1;

	private final int OPENADD = 1;

	private ListView mlistview;
	private RelativeLayout mrelAdd;// 增加

	private MyBillPoolAdapter mAdapter;

	private RelativeLayout mrelReturn;

	/**
	 * Written by the worker thread before it sends REFRESH_LIST, then read by the handler on the
	 * main thread.
	 */
	private List<Subject> mList;

	private MyExpenseHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_type_activity);
		iniView();
	}

	private void iniView() {
		mlistview = (ListView) findViewById(R.id.expense_list);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Subject t = (Subject) arg1.getTag(R.id.data_object);
				Intent intent = new Intent(MyBillPoolActivity.this, MyBillPoolBillListActivity.class);
				intent.putExtra("SubjectNo", t.subjectNo);
				intent.putExtra("SubjectName", t.subjectName);
				MyBillPoolActivity.this.startActivityForResult(intent, OPEN_DETAIL);
			}
		});
		mrelAdd = (RelativeLayout) findViewById(R.id.expense_add_rel);
		mrelAdd.setOnClickListener(this);
		mrelReturn = (RelativeLayout) findViewById(R.id.expense_return_rel);
		mrelReturn.setOnClickListener(this);
		((TextView) findViewById(R.id.expense_title_text)).setText("票据池");
		mHandler = new MyExpenseHandler(this);
		iniData();
	}

	/**
	 * Each call starts a new worker thread and opens the wait dialog, which the handler closes
	 * when the result message arrives.
	 */
	private void iniData(){
		Thread t = new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) MyBillPoolActivity.this.getApplication()).getUserMarkNo());
				HttpTools ht = new HttpTools(((InfoApplication) MyBillPoolActivity.this.getApplication()), "GetTCA035", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					DataSet ds = result.getResultDs();
					mList = MyBillPoolActivity.this.fillData(ds);
					msg.what = REFRESH_LIST;
				} else {
					msg.what = MESSAGE_ERROR;
					// The ExceptionType is carried in obj and cast back in the handler for the
					// error toast.
					msg.obj = result.getErrMsg().getExcType();
				}
				MyBillPoolActivity.this.mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	/**
	 * @description 方法说明:填充数据
	 * @param ds
	 * @return
	 * List<Subject>
	 */
	protected List<Subject> fillData(DataSet ds) {
		// A null DataSet gives an empty list, so the adapter still gets a non-null list.
		List<Subject> result = new ArrayList<Subject>();
		if (ds != null) {
			// Rewinds the cursor so every row is read, even if the DataSet was already iterated.
			ds.first();
			while (!ds.eof()) {
				Subject t = new Subject();
				t.subjectNo = ds.getFieldValue("SubjectNo");
				t.subjectName = ds.getFieldValue("ChargeSubjectName");
				t.count = ds.getFieldValue("PageCount");
				// Sum is shown with two decimals, so "12.5" becomes "12.50". A Sum that is not
				// numeric makes parseDouble throw.
				t.expenseSum = String.format("%.2f", Double.parseDouble(ds.getFieldValue("Sum")));
				result.add(t);
				// Without advancing, eof never turns true and the loop never ends.
				ds.next();
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expense_return_rel:
			finish();
			break;
		case R.id.expense_add_rel: {
			Intent it = new Intent(this, ChooseSubjectActivity.class);
			it.putExtra("AddPool", true);
			this.startActivityForResult(it, OPENADD);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// OPENADD and OPEN_DETAIL both equal 1, so any result for request code 1 reloads the list,
		// whatever the result code.
		if (requestCode == OPENADD && resultCode == Activity.RESULT_OK) {
			iniData();
		} else if (requestCode == OPEN_DETAIL) {
			iniData();
		}
	}

	static class MyExpenseHandler extends Handler {
		/**
		 * A weak reference lets a finished activity be collected while a load is still pending.
		 */
		WeakReference<MyBillPoolActivity> mActivity;

		public MyExpenseHandler(MyBillPoolActivity aActivity) {
			mActivity = new WeakReference<MyBillPoolActivity>(aActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyBillPoolActivity mctx = mActivity.get();
			// The dialog is closed before the null check, so it is dismissed even when the
			// activity is gone.
			UIHelper.cancelCustomWaitDialog();
			// the activity may already be gone when the load finishes
			if (mctx == null) {
				return;
			}
			switch (msg.what) {
			case REFRESH_LIST:
				// The adapter is created on the first successful load; later loads only swap in
				// the new list.
				if (mctx.mAdapter == null) {
					mctx.mAdapter = new MyBillPoolAdapter(mctx.mList, mctx);
					mctx.mlistview.setAdapter(mctx.mAdapter);
				}
				mctx.mAdapter.setDataSet(mctx.mList);
				break;
			case MESSAGE_ERROR:
				UIHelper.showConnetionErrorTost(mctx, (ExceptionType) msg.obj);
				break;
			default:
				break;
			}
		}
	}

}
