/*
 * Lists the user's memos fetched from the "GetDraftData" service, hiding or showing favourites
 * (iFStore "1") according to isInclude. iniData fetches on a worker thread and posts a result code
 * to mHandler on the main thread. On success the handler turns the DataSet into Memolgl rows and
 * pushes the filtered list to the adapter. The popup menu switches isInclude, a tap opens the
 * detail screen with the rows converted to Memo, and any return from request 99 fetches again.
 */
package com.daldedex.oa.memolgl.ui;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.memo.entity.Memo;
import com.daldedex.oa.memo.ui.MemoDetailAcvitity;
import com.daldedex.oa.memo.ui.MemoOperatAcvitity;
import com.daldedex.oa.memolgl.adapter.LglAdapter;
import com.daldedex.oa.memolgl.entity.Memolgl;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记事本主页面
 * 
 */
public class lglMainAcvitify extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout mainRel;
	private RelativeLayout buttomRel;
	// 无数据
	private RelativeLayout listNull = null;
	private DataSet dataSet;
	// 头部操作按钮
	private RelativeLayout returnBtn = null;
	private RelativeLayout addBtn = null;
	// 设置菜单
	private RelativeLayout notInBtn;
	private RelativeLayout allInBtn;
	// 列表
	private ListView list = null;
	private InfoApplication ia;
	// 适配器
	private LglAdapter mAdapter;
	private List<Memolgl> allData;
	private Handler mHandler;
	private Context ctx;
	// 刷新按钮
	private RelativeLayout refreshRel = null;
	/**
	 * Nothing in this class changes it from 0, so refData always takes its non-2 branch.
	 */
	private int nowTypeNum = 0;
	/**
	 * false hides memos whose iFStore is "1"; true shows every row.
	 */
	private boolean isInclude = false;
	private RelativeLayout includeRel = null;
	private PopupWindow pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lgl_main);
		ctx = this;
		ia = (InfoApplication) getApplication();
		iniView();
		iniData();
	}

	

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, MemoDetailAcvitity.class);
		// The child screen reads Memo rows: it receives the adapter's full list plus the tapped
		// memo, each as a Memo, as the memo list hands them on.
		ArrayList<Memo> memos = new ArrayList<Memo>();
		for (Memolgl m : mAdapter.getOldDatas()) {
			Memo memo = new Memo();
			memo.setInfoNo(m.getInfoNo());
			memo.setInfoTitle(m.getInfoTitle());
			memo.setInfoText(m.getInfoText());
			memo.setBlKindNo(m.getBlKindNo());
			memo.setBlKindNm(m.getBlKindNm());
			memo.setRegDt(m.getRegDt());
			memo.setiFStore(m.getiFStore());
			memo.setIfAttach(m.getIfAttach());
			memos.add(memo);
		}
		intent.putExtra("list", memos);
		intent.putExtra("memo", memos.get(position));
		// Request 99 is shared with the add screen so that coming back from either one reloads the
		// list.
		startActivityForResult(intent, 99);
	}

	public void onClick(View v) {
		Intent it;
		int vid = v.getId();
		switch (vid) {
		case R.id.lgl_return_llayout:
			finish();
			break;
		case R.id.lgl_add_llayout: // 增加备忘
			it = new Intent(this, MemoOperatAcvitity.class);
			it.putExtra("TYPE", "1");
			startActivityForResult(it, 99);
			break;
		case R.id.lgl_main_include_rel:
			showSettingView(mainRel, buttomRel);
			break;
		case R.id.lgl_res_btn:
			// Fetches the whole list again; iniData hides this button while loading.
			iniData();
			break;
		case R.id.memo_not_include_rel:
			isInclude = false;
			doResListView(isInclude);
			pw.dismiss();
			break;
		case R.id.memo_include_rel:
			isInclude = true;
			doResListView(isInclude);
			pw.dismiss();
			break;
		}
	}

	private void iniView() {
		mainRel = (RelativeLayout) this.findViewById(R.id.lgl_main_rel);
		buttomRel = (RelativeLayout) this.findViewById(R.id.lgl_foot);
		includeRel = (RelativeLayout) this
				.findViewById(R.id.lgl_main_include_rel);
		includeRel.setOnClickListener(this);// 设置过滤设置
		returnBtn = (RelativeLayout) this.findViewById(R.id.lgl_return_llayout);
		returnBtn.setOnClickListener(this);
		addBtn = (RelativeLayout) this.findViewById(R.id.lgl_add_llayout);
		addBtn.setOnClickListener(this);

		listNull = (RelativeLayout) this.findViewById(R.id.lgl_body_list_null);
		list = (ListView) this.findViewById(R.id.lgl_body_list);
		list.setOnItemClickListener(this);
		list.setEmptyView(listNull);

		allData = new ArrayList<Memolgl>();
		mAdapter = new LglAdapter(this, allData);
		list.setAdapter(mAdapter);
		refreshRel = (RelativeLayout) this.findViewById(R.id.lgl_res_btn);
		refreshRel.setOnClickListener(this);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int resutl = msg.what;
				switch (resutl) {
				// On failure the error is shown and the refresh button comes back (0 is
				// View.VISIBLE).
				case -1:
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					refreshRel.setVisibility(0);
					break;
				// With zero rows both the adapter and allData are emptied so that the empty view
				// shows.
				case 0:
					UIHelper.showCustomTost(lglMainAcvitify.this, 3, "没有数据",
							0);
					if (mAdapter != null) {
						mAdapter.setNewDatas(null);
					}
					if (allData != null) {
						allData.clear();
					}
					break;
				case 1:
					// The order matters: iniAllData rebuilds allData from dataSet, doFilter pushes
					// a filtered copy, and then doResListView replaces it using the current
					// isInclude.
					iniAllData();
					doFilter();
					doResListView(isInclude); 
					break;
				default:
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}

	/**
	 * 初始化数据
	 */

	private void iniData() {
		// 8 is View.GONE, which hides the refresh button while a load is running.
		refreshRel.setVisibility(8);
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				// "2147483647" is Integer.MAX_VALUE written as a string.
				param.put("MC", "2147483647");
				HttpTools ht = new HttpTools(ia, "GetDraftData", param);
				HttpTools.Result res = ht
						.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					// dataSet is written on this worker thread and read by iniAllData on the main
					// thread only after the message is delivered.
					dataSet = res.getResultDs();
					if (dataSet.getRecordCount() == 0) {
						msg.what = 0;
					} else {
						msg.what = 1;
					}
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	/**
	 * 初始化所有数据
	 */
	private void iniAllData() {
		allData = new ArrayList<Memolgl>();
		// Walks the DataSet cursor-style from first() until eof(), making one Memolgl per record;
		// the server's "Title" column fills InfoTitle.
		for (dataSet.first(); !dataSet.eof(); dataSet.next()) {
			Memolgl memo = new Memolgl();
			memo.setInfoNo(dataSet.getFieldValue("InfoNo"));
			memo.setInfoTitle(dataSet.getFieldValue("Title"));
			memo.setInfoText(dataSet.getFieldValue("InfoText"));
			memo.setBlKindNo(dataSet.getFieldValue("BlKindNo"));
			memo.setBlKindNm(dataSet.getFieldValue("BlKindNm"));
			memo.setRegDt(dataSet.getFieldValue("RegDt"));
			memo.setiFStore(dataSet.getFieldValue("IFStore"));
			memo.setIfAttach(dataSet.getFieldValue("IfAttach"));
			allData.add(memo);
		}
	}

	/**
	 * 过滤数据
	 */
	private void doFilter() {
		if (allData == null) {
			allData = new ArrayList<Memolgl>();
		}
		refData(nowTypeNum);
	}

	/**
	 * 存储过滤好的数据
	 * 
	 * @param type
	 *            类型 1、2等
	 */
	private void refData(int type) {
		// Example with iFStore values "1", "0" and "0": type 2 keeps one row, any other type keeps
		// two when isInclude is false and all three when it is true.
		List<Memolgl> result = new ArrayList<Memolgl>();
		for (int i = 0; i < allData.size(); i++) {
			if (type == 2) {

				if (allData.get(i).getiFStore().equals("1")) {
					result.add(allData.get(i));
				}
			} else {
				if (isInclude == false) {
					if (!allData.get(i).getiFStore().equals("1")) {
						result.add(allData.get(i));
					}
				} else {
					result.add(allData.get(i));
				}
			}
		}
		if (mAdapter != null) {
			mAdapter.setNewDatas(result);
		}
	}

	/**
	 * 显示数据列表
	 */

	private void doResListView(boolean isHave) {
		// This matches refData's non-2 branch; with isHave true the adapter receives allData
		// itself rather than a copy.
		if (isHave == false) {
			List<Memolgl> memos = new ArrayList<Memolgl>();
			for (Memolgl m : allData) {
				if (!m.getiFStore().equals("1")) {
					memos.add(m);
				}
			}
			mAdapter.setNewDatas(memos);
		} else {
			mAdapter.setNewDatas(allData);
		}
	}

	/**
	 * 显示操作菜单
	 * 
	 * @param anchor
	 */
	private void showSettingView(View anchor, View button) {
		View view;
		// The menu is inflated once and reused, and its listeners are rebound each time it is
		// shown.
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.memo_main_alert, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else
			view = pw.getContentView();
		notInBtn = (RelativeLayout) view
				.findViewById(R.id.memo_not_include_rel);
		notInBtn.setOnClickListener(this);
		allInBtn = (RelativeLayout) view.findViewById(R.id.memo_include_rel);
		allInBtn.setOnClickListener(this);
		// The selection mark follows isInclude. The buttons call this class's onClick, which
		// applies the chosen filter.
		if (isInclude) {
			notInBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			allInBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
		} else {
			notInBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			allInBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
		}
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		int w = UIHelper.dip2px(this, 10);
		pw.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, w,
				button.getHeight());
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from request 99 reloads the list, whatever the resultCode.
		if (requestCode == 99) {
			iniData();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes a wait dialog that is still open so that it does not outlive this activity.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
}
