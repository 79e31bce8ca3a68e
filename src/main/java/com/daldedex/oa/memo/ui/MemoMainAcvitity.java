/*
 * Shows the user's memo list. onCreate builds the views, adapter and UI-thread Handler before
 * starting a background request, whose outcome comes back as message code -1 (error), 0 (empty) or
 * 1 (data). On data, rows become Memo objects in allData and are pushed to the adapter, filtered
 * by isInclude, which a reusable popup toggles. Opening or creating a memo uses request code 99,
 * and a RESULT_OK reply reloads the list.
 */
package com.daldedex.oa.memo.ui;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.memo.adapter.MemoAdapter;
import com.daldedex.oa.memo.entity.Memo;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoMainAcvitity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout listNull = null;
	private RelativeLayout mainRel;
	private RelativeLayout buttomRel;
	private RelativeLayout allInBtn;
	private RelativeLayout notInBtn;
	private RelativeLayout returnBtn = null;
	private RelativeLayout addBtn = null;
	private ListView list = null;
	private MemoAdapter mAdapter;
	private Context ctx;
	private PopupWindow pw;
	private DataSet dataSet;
	private RelativeLayout refreshRel = null;
	private List<Memo> allData;
	private Handler mHandler;
	/**
	 * Filter kind passed to refData; it stays 0 here, so refData never takes its stored-only
	 * branch.
	 */
	private int nowTypeNum = 0;
	/**
	 * When false, entries whose iFStore is "1" are hidden; when true, every entry is listed. Only
	 * the popup choices change it.
	 */
	private boolean isInclude = false;
	private InfoApplication ia;
	private RelativeLayout includeRel=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memo_main);
		ctx = this;
		ia = (InfoApplication) getApplication();
		iniView();
		iniData();
	}

	/**
	 * 获取备忘录列表数据
	 */
	private void iniData() {
		// Hides the retry button while a load runs; the handler shows it again only on failure.
		refreshRel.setVisibility(View.GONE);
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("MC", "2147483647");
				HttpTools ht = new HttpTools(ia, "GetDraftData", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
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
		UIHelper.showCustomWaitDialog(MemoMainAcvitity.this, "数据加载中", true,
				false);
	}

	private void iniView() {
		mainRel = (RelativeLayout) findViewById(R.id.memo_main_rel);
		buttomRel = (RelativeLayout) findViewById(R.id.memo_foot);
		includeRel=(RelativeLayout)findViewById(R.id.memo_main_include_rel);
		includeRel.setOnClickListener(this);
		returnBtn = (RelativeLayout) findViewById(R.id.memo_return_llayout);
		returnBtn.setOnClickListener(this);
		addBtn = (RelativeLayout) findViewById(R.id.memo_add_llayout);
		addBtn.setOnClickListener(this);
		listNull = (RelativeLayout) findViewById(R.id.memo_body_list_null);
		list = (ListView) findViewById(R.id.memo_body_list);
		list.setOnItemClickListener(this);
		list.setEmptyView(listNull);
		allData = new ArrayList<Memo>();
		mAdapter = new MemoAdapter(this, allData);
		list.setAdapter(mAdapter);
		refreshRel = (RelativeLayout) findViewById(R.id.memo_res_btn);
		refreshRel.setOnClickListener(this);

		// Runs on the UI thread, so every list and adapter change after a load happens here; the
		// wait dialog is closed for every code, including unknown ones.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int resutl = msg.what;
				switch (resutl) {
				case -1: {
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					refreshRel.setVisibility(View.VISIBLE);
				}
					break;
				case 0: {
					UIHelper.showCustomTost(MemoMainAcvitity.this,
							3, "没有数据", 0);
					if (mAdapter != null)
						mAdapter.setNewDatas(null);
					if (allData != null)
						allData.clear();
				}
					break;
				case 1: {
					iniAllData();
					// doFilter sets the adapter through refData, then doResListView sets it again
					// from isInclude; with nowTypeNum at 0, both apply the same stored-entry rule.
					doFilter();
					doResListView(isInclude);
				}
					break;
				default:
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}

	/**
	 * Rebuilds allData as a fresh list by walking the data set from its first row until eof,
	 * making one Memo per row; remindInfo is not read from the row.
	 */
	private void iniAllData() {
		allData = new ArrayList<Memo>();
		dataSet.first();
		while (!dataSet.eof()) {
			Memo memo = new Memo();
			memo.setInfoNo(dataSet.getFieldValue("InfoNo"));
			memo.setInfoTitle(dataSet.getFieldValue("Title"));
			memo.setInfoText(dataSet.getFieldValue("InfoText"));
			memo.setBlKindNo(dataSet.getFieldValue("BlKindNo"));
			memo.setBlKindNm(dataSet.getFieldValue("BlKindNm"));
			memo.setRegDt(dataSet.getFieldValue("RegDt"));
			memo.setiFStore(dataSet.getFieldValue("IFStore"));
			memo.setIfAttach(dataSet.getFieldValue("IfAttach"));
			allData.add(memo);

			dataSet.next();
		}
	}

	/**
	 * Builds a filtered copy of allData. Type 2 keeps only stored entries ("1"); any other type
	 * keeps the non-stored ones, or all of them when isInclude is true. For example, flags
	 * "1","0","1" give 2 entries for type 2, and for type 0 give 1 entry or 3. Each memo needs a
	 * non-null iFStore.
	 */
	private void refData(int type) {

		List<Memo> result = new ArrayList<Memo>();
		for (int i = 0; i < allData.size(); i++) {
			if (type == 2) {
				if (allData.get(i).getiFStore().equals("1")) {
					result.add(allData.get(i));
				}
			} else {
				if (!isInclude) {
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
	 * Reloads from the server only when a child started with request code 99 returns RESULT_OK; a
	 * cancelled child leaves the list as it is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 99 && resultCode == RESULT_OK) {
			iniData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, MemoDetailAcvitity.class);
		intent.putExtra("list", (Serializable) mAdapter.getOldDatas());
		intent.putExtra("memo", (Serializable) mAdapter.getItem(position));
		startActivityForResult(intent, 99);
	}

	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.memo_return_llayout: {
			finish();
		}
			break;
		case R.id.memo_add_llayout:
			// 跳转新建
			Intent intent = new Intent(this, MemoOperatAcvitity.class);
			intent.putExtra("TYPE", "1");
			startActivityForResult(intent, 99);
			break;
		case R.id.memo_main_include_rel:
			showSettingView(mainRel, buttomRel);
			break;
		case R.id.memo_res_btn:
			iniData();
			break;
		// Both popup choices act only when they change the current setting, then redraw the list
		// and close the popup; tapping the choice already selected leaves the popup open.
		case R.id.memo_not_include_rel:
			if (isInclude) {
				isInclude = false;
				doResListView(isInclude);
				pw.dismiss();
			}
			break;
		case R.id.memo_include_rel:
			if (!isInclude) {
				isInclude = true;
				doResListView(isInclude);
				pw.dismiss();
			}
			break;
		default:
			break;
		}
	}

	private void doFilter() {
		if (allData == null) {
			allData = new ArrayList<Memo>();
		}
		refData(nowTypeNum);
	}

	@Override
	protected void onDestroy() {
		// Closes any wait dialog still showing when the activity is torn down, for example if it
		// finishes during a load.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}

	/**
	 * Creates the popup once and reuses its content view after that; the click listeners are bound
	 * again on every show.
	 */
	@SuppressLint("InflateParams")
	private void showSettingView(View anchor, View button) {
		View view = null;
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.memo_main_alert, null);
			pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		notInBtn = (RelativeLayout) view.findViewById(R.id.memo_not_include_rel);
		notInBtn.setOnClickListener(this);
		allInBtn = (RelativeLayout) view.findViewById(R.id.memo_include_rel);
		allInBtn.setOnClickListener(this);

		if (isInclude) {
			notInBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			allInBtn.findViewById(R.id.lable_is_sel).setVisibility(
					View.VISIBLE);
		} else {
			notInBtn.findViewById(R.id.lable_is_sel).setVisibility(
					View.VISIBLE);
			allInBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
		}

		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// A background drawable together with setOutsideTouchable lets taps outside the popup
		// dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// Anchored at the bottom-left with a 10dp left offset, and lifted by the footer height so
		// it sits just above the footer bar.
		int w = UIHelper.dip2px(this, 10);
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,
				button.getHeight());
	}

	/**
	 * When isHave is true, the adapter gets allData itself; otherwise it gets a new list holding
	 * only the entries whose iFStore is not "1".
	 */
	private void doResListView(boolean isHave) {

		if (!isHave) {
			List<Memo> memos = new ArrayList<Memo>();
			for (Memo m : allData) {
				if (!m.getiFStore().equals("1")) {
					memos.add(m);
				}
			}
			mAdapter.setNewDatas(memos);
			return;
		}
		mAdapter.setNewDatas(allData);

	}

}
