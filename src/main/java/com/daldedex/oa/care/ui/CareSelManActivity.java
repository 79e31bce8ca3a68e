/*
 * Lets the user pick one employee and returns that choice to the calling activity as its result.
 * On create it keeps the caller's selection map, binds an empty user list to the adapter, then
 * runs a background request whose rows become User objects, which reach the adapter through
 * mHandler on the main thread. A wait dialog stays up until the handler runs. Tapping a row
 * returns that user's name and code at once. The popup's option opens SelectActivity in
 * single-select mode instead, and whatever that screen returns is passed back unchanged as this
 * activity's own result.
 */
package com.daldedex.oa.care.ui;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.entity.User;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SelectActivity;
import com.daldedex.oa.care.adapter.CareSelManAdapter;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 销售关怀技专员选择界面
 * 
 */
public class CareSelManActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	/**
	 * Message codes: GetUser follows a successful load and AppErr a failed request. sIntent4M is
	 * the request code for SelectActivity, matched again in onActivityResult.
	 */
	private final int GetUser = 1;
	private final int AppErr = -1;
	private final int sIntent4M = 99;
	private InfoApplication ia;
	private RelativeLayout emptyView, bottomRel, mainRel, allEmpRel;
	private CareSelManAdapter csmAdapter;
	private ListView selManLv;
	private List<User> users;
	private Activity ctx;
	private Handler mHandler;
	/**
	 * iniData replaces this empty map with the caller's "Datas" extra, which goes unchanged to
	 * SelectActivity.
	 */
	private Map<String, SelItem> manList4O = new HashMap<String, SelItem>();
	// 弹出窗口
	private PopupWindow pw;

	@Override
	public void onClick(View v) {
		// Closes the popup first, then opens the full selection screen.
		pw.dismiss();
		showSelManView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's tag is read as its User, so only the tapped user's name (SelNms) and code
		// (SelNos) are returned.
		User temp = (User) view.getTag();
		Intent data = new Intent();
		data.putExtra("SelNms", temp.getuName());
		data.putExtra("SelNos", temp.getuCode());
		setResult(RESULT_OK, data);
		ctx.finish();
	}

	/**
	 * 显示多选人员的activity
	 */
	private void showSelManView() {
		Intent intent = new Intent(CareSelManActivity.this,
				SelectActivity.class);
		intent.putExtra("Datas", (Serializable) manList4O);
		// The caller's map goes back to the selection screen with single selection turned on.
		intent.putExtra("singleSel", true);
		startActivityForResult(intent, sIntent4M);
	}

	/**
	 * 初始化
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.care_add_sel_main);
		iniData();
		iniView();
		// Order matters: iniData creates mHandler and iniView creates the adapter, and the message
		// from the worker thread needs both.
		getDataFromNet();
	}

	/**
	 * 现从客户接口取数据
	 */
	private void getDataFromNet() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "getLatelyOrderMan", param);
				Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					fillDataList(dataSet);
					msg.what = GetUser;
				} else {
					msg.what = AppErr;
					// The exception type travels in msg.obj so the handler can show a matching
					// connection error toast.
					msg.obj = res.getErrMsg().getExcType();
				}
				// A message is sent on success and on failure alike, so the handler always cancels
				// the wait dialog.
				mHandler.sendMessage(msg);

			}

			private void fillDataList(DataSet dataSet) {
				User u;
				// Filled on the worker thread, so the rows go into a new list rather than the
				// adapter's; handleMessage hands it to the adapter. A null DataSet leaves the
				// list empty.
				users = new ArrayList<User>();
				if (dataSet != null) {
					dataSet.first();
					while (!dataSet.eof()) {
						u = new User();
						u.setuCode(dataSet.getFieldValue("EmpNo"));
						u.setuName(dataSet.getFieldValue("EmpNm"));
						users.add(u);
						dataSet.next();
					}
				}

			}
		};
		t.start();
		// Shown right after the thread starts; handleMessage cancels it however the request ends.
		UIHelper.showCustomWaitDialog(ctx, "数据加载中...", false, false);

	}

	/**
	 * 初始化数据
	 */
	private void iniData() {
		ctx = this;
		ia = (InfoApplication) getApplication();
		// Overwrites the field's empty map with the caller's map; if the extra is absent, the
		// field becomes null.
		manList4O = (HashMap<String, SelItem>) getIntent()
				.getSerializableExtra("Datas");
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case AppErr:
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					break;
				case GetUser:
					// users is now the list the worker filled, not the one bound in iniView. If it
					// is empty, the adapter keeps its empty list, so the empty view stays and only
					// a toast appears.
					if (users.size() == 0) {
						UIHelper.showCustomTost(ctx,
								3, "暂无常用人员", 0);
					} else {
						csmAdapter.setNewDatas(users);
					}
					break;
				default:
					break;
				}

			}
		};
	}

	/**
	 * 初始化界面
	 */
	private void iniView() {
		emptyView = (RelativeLayout) findViewById(R.id.care_body_list_null);
		selManLv = (ListView) findViewById(R.id.care_body_list);
		users = new ArrayList<User>();
		csmAdapter = new CareSelManAdapter(ctx, users);
		// The empty layout shows while the adapter has no rows, which includes the time before
		// loading finishes.
		selManLv.setEmptyView(emptyView);
		selManLv.setAdapter(csmAdapter);
		selManLv.setOnItemClickListener(this);
		mainRel = (RelativeLayout) findViewById(R.id.care_add_sel_main);
		bottomRel = (RelativeLayout) findViewById(R.id.care_sel_man_foot);

	}

	/**
	 * 显示pop窗口
	 * 
	 * @param v
	 */
	public void doShowPup(View v) {
		View view = null;
		// The popup is built once and reused; later calls take its existing content view, and the
		// click listener is set again each time.
		if (pw == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.care_sel_man_pw, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		allEmpRel = (RelativeLayout) view.findViewById(R.id.all_emp_rel);
		allEmpRel.setOnClickListener(this);

		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup and the back key can
		// dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// The popup is placed 10 dp from the left edge of mainRel and raised by the footer's
		// current height, so it sits just above bottomRel.
		int w = UIHelper.dip2px(CareSelManActivity.this, 10);
		pw.showAtLocation(mainRel, Gravity.LEFT | Gravity.BOTTOM, w,
				bottomRel.getHeight());

	}

	/**
	 * 退出
	 * 
	 * @param v
	 */
	public void doExit(View v) {
		ctx.finish();
	}

	/**
	 * 回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case sIntent4M:
				if (data != null) {
					// The Intent from SelectActivity is passed back as it is, so the caller gets
					// whatever extras that screen set.
					setResult(RESULT_OK, data);
					ctx.finish();
				}
			default:
				break;
			}
		}
	}

}
