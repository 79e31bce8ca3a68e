/*
 * Shows the user's organizations in a list that switches between all organizations and the
 * common-use ones, and opens OrgMainActivity for the tapped row. onCreate wires the views and a
 * main-thread Handler, then getDataFromNet fetches on a worker thread and posts one message.
 * handleMessage closes the wait dialog and either shows the error panel or calls fillDataList and
 * loads one of the two lists into the adapter. Both lists are filled once per fetch, so switching
 * through the bottom popup only swaps the adapter data and the title, with no new request.
 */
package com.daldedex.oa.organization.ui;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.organization.adapter.OrgAdapter;
import com.daldedex.oa.organization.entity.Org;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织列表显示
 * 
 */
public class OrgListActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	// 全局Application
	private InfoApplication ia;
	// 异常类型
	private final int AppErr = -1;
	// 获取数据成功
	private final int GetDataSuccess = 1;
	// 获取数据失败
	private final int GetDataErr = 0;
	// 全部组织列表，用于解决第一次默认用数据，防止再次显示时候还需要请求数据
	private List<Org> mAllOrgList;
	// 常用组织列表，用于解决第一次默认用数据，防止再次显示时候还需要请求数据
	private List<Org> mComUseOrgList;
	// Handler
	private Handler mHandler;
	// Adapter
	private OrgAdapter oAdapter;
	// 组织控件
	private ListView orgLv;
	private Activity ctx;
	// 自定义空视图控件
	private RelativeLayout emptyView;
	// 空视图控件（在网络连接异常或服务器出错的情况下显示）
	private RelativeLayout errorView;
	// 标题栏显示内容
	private TextView mtxtTitle;
	// 底部弹出框对象
	private PopupWindow mPwOperate;
	// 弹出框全部选项
	private RelativeLayout mrelAll;
	// 全部组织的文字提示
	private final String mstrAllTitle = "全部组织";
	// 弹出框常用选项
	private RelativeLayout mrelComUsedBtn;
	// 常用组织的文字提示
	private final String mstrComUseTitle = "常用组织";
	// 当前是否显示常用组织
	private boolean mIsUseComShow;
	// 操作按钮，点击弹出切换菜单
	private RelativeLayout mRelOperate;
	// 底部操作和提示栏
	private RelativeLayout mrelFooter;

	/**
	 * 列表项点击事件监听方法
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The Org comes from the row tag set in OrgAdapter.getView. OrgMainActivity reads it back
		// with getSerializableExtra under the same "bean" key.
		Org temp = (Org) view.getTag();
		Intent intent = new Intent(ctx, OrgMainActivity.class);
		intent.putExtra("bean", temp);
		startActivity(intent);
	}

	/**
	 * 当Activity被第一次创建时调用该方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.org_list);
		ia = (InfoApplication) getApplication();
		// Defaults to true, so the common-use list is shown unless the caller passes false.
		mIsUseComShow = getIntent().getBooleanExtra("IsComUseShow", true);
		ctx = this;
		// iniView must run before getDataFromNet, because the worker thread posts to mHandler,
		// which iniView creates.
		iniView();
		getDataFromNet();

	}

	/**
	 * 列表栏目初始化
	 */
	private void iniView() {
		orgLv = (ListView) this.findViewById(R.id.org_list_list_view);
		mRelOperate = (RelativeLayout) findViewById(R.id.org_rel_operate);
		mRelOperate.setOnClickListener(this);
		mAllOrgList = new ArrayList<Org>();
		mComUseOrgList = new ArrayList<Org>();
		mtxtTitle = (TextView) this.findViewById(R.id.org_list_txt_title);
		// 初始化列表Adapter
		mAllOrgList = new ArrayList<Org>();
		// The adapter starts on mAllOrgList itself, so fillDataList's clear and refill change what
		// it holds until setNewDatas swaps lists.
		oAdapter = new OrgAdapter(ctx, mAllOrgList);
		orgLv.setAdapter(oAdapter);
		orgLv.setOnItemClickListener(this);
		// 初始化自定义空视图
		emptyView = (RelativeLayout) this
				.findViewById(R.id.org_list_lv_empty);
		// The ListView shows emptyView whenever the adapter count is zero, for example when no
		// organization is common-use and that list is chosen.
		orgLv.setEmptyView(emptyView);
		mrelFooter = (RelativeLayout) findViewById(R.id.org_list_foot);
		errorView = (RelativeLayout) this
				.findViewById(R.id.org_list_res_btn);
		// Created on the UI thread in onCreate, so handleMessage runs there and may touch views.
		// Every message first closes the wait dialog that getDataFromNet opened.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case AppErr:// 网络连接异常或服务器出错的情况
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					errorView.setVisibility(View.VISIBLE);
					orgLv.setVisibility(View.GONE);
					break;
				case GetDataErr:// 获取服务器提示的错误
					UIHelper.showCustomTost(ctx, 3,
							"数据获取失败", 0);
					errorView.setVisibility(View.VISIBLE);
					orgLv.setVisibility(View.GONE);
					break;
				case GetDataSuccess:// 当获取到服务器数据后的更新
					// fillDataList runs here on the UI thread because it mutates lists the adapter
					// may hold. setNewDatas below then calls notifyDataSetChanged.
					fillDataList((DataSet) msg.obj);
					if (mComUseOrgList.size() == 0) {
						mRelOperate.setVisibility(View.VISIBLE);
					}
					// mIsUseComShow picks both the list and the title. With the intent default of
					// true, the common-use list and its title appear.
					if (mIsUseComShow) {
						oAdapter.setNewDatas(mComUseOrgList);
						mtxtTitle.setText(mstrComUseTitle);
					} else {
						oAdapter.setNewDatas(mAllOrgList);
						mtxtTitle.setText(mstrAllTitle);
					}
					errorView.setVisibility(View.GONE);
					orgLv.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
	}

	/**
	 * 从后台获取数据方法
	 */
	private void getDataFromNet() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "GetOrgList", param);
				// 封装返回结果
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {// 判断是否成功
					DataSet list = res.getResultDs();// 取得结果集
					// The data set goes with the success message; fillDataList runs on the UI
					// thread in handleMessage.
					msg.obj = list;
					msg.what = GetDataSuccess;// 获取信息成功
				} else {// 返回的异常类型
					msg.what = AppErr;
					// 封装后的异常类型
					msg.obj = res.getErrMsg().getExcType();
				}
				// Sent for both outcomes, so the handler always dismisses the wait dialog.
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The dialog is shown after the thread starts, yet the reply cannot be handled first: the
		// message waits in the UI thread's queue until onCreate returns.
		UIHelper.showCustomWaitDialog(ctx, "数据加载中...", false, false);
	}

	/**
	 * 数据访问后显示列表
	 * 
	 * @param dataSet
	 *            数据集
	 */
	private void fillDataList(DataSet dataSet) {
		mAllOrgList.clear();
		mComUseOrgList.clear();
		// A null data set leaves both lists empty.
		if (dataSet != null) {
			for (dataSet.first(); !(dataSet.eof()); dataSet.next()) {
				Org o = new Org();
				o.setOrgNo(dataSet.getFieldValue("OrgNo"));
				o.setOrgName(dataSet.getFieldValue("OrgNm"));
				String isComUse = dataSet.getFieldValue("IsComUse");
				// Only "1", in any letter case, marks common use. The same Org instance goes into
				// both lists, so the two share it.
				if ("1".equalsIgnoreCase(isComUse)) {
					o.setComUse(true);
					mComUseOrgList.add(o);
				} else {
					o.setComUse(false);
				}
				mAllOrgList.add(o);
			}
		}
	}

	/**
	 * 点击返回时触发方法
	 * 
	 * @param view
	 *            当前监听的View
	 */
	public void onReturnClick(View view) {
		ctx.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.org_rel_operate:
			// The footer serves as both the parent and the offset anchor, so the popup sits just
			// above it.
			showPopMenu(mrelFooter, mrelFooter);
			break;
		// These ids belong to the popup content, so these cases arise only after showPopMenu has
		// created mPwOperate.
		case R.id.org_oper_rel_all:
			mIsUseComShow = false;
			mPwOperate.dismiss();
			oAdapter.setNewDatas(mAllOrgList);
			mtxtTitle.setText(mstrAllTitle);
			break;
		case R.id.org_oper_rel_comused:
			mIsUseComShow = true;
			mPwOperate.dismiss();
			oAdapter.setNewDatas(mComUseOrgList);
			mtxtTitle.setText(mstrComUseTitle);
			break;
		default:
			break;
		}
	}

	/**
	 * 底部弹出菜单设置
	 * 
	 * @param recycle
	 *            弹出框依附的控件
	 * @param anchor
	 *            用于计算弹出框纵向偏移的控件
	 */
	private void showPopMenu(View recycle, View anchor) {
		// 加载布局文件
		View view;
		// The popup is inflated once and reused; later calls take its existing content view.
		if (mPwOperate == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.org_list_operate_pw, null);
			mPwOperate = new PopupWindow(view,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			view = mPwOperate.getContentView();
		}
		// Listeners and selection marks are set again on each call, so the marks follow the
		// current mIsUseComShow.
		mrelAll = (RelativeLayout) view.findViewById(R.id.org_oper_rel_all);
		mrelAll.setOnClickListener(this);
		mrelComUsedBtn = (RelativeLayout) view.findViewById(R.id.org_oper_rel_comused);
		mrelComUsedBtn.setOnClickListener(this);
		if (mIsUseComShow) {
			mrelAll.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			mrelComUsedBtn.findViewById(R.id.lable_is_sel).setVisibility(
					View.VISIBLE);
		} else {
			mrelAll.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			mrelComUsedBtn.findViewById(R.id.lable_is_sel).setVisibility(
					View.GONE);
		}
		if (getCurrentFocus() != null) {
			// 将软键盘隐藏
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		mPwOperate.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		mPwOperate.setOutsideTouchable(true);
		// 设置PopupWindow的背景
		mPwOperate.setBackgroundDrawable(new BitmapDrawable());
		// The left margin comes from UIHelper.dip2px of 10. The y offset, the anchor's height,
		// lifts the popup from the bottom edge by the footer's height.
		int w = UIHelper.dip2px(OrgListActivity.this, 10.0f);
		mPwOperate.showAtLocation(recycle, Gravity.LEFT | Gravity.BOTTOM, w,
				anchor.getHeight());
	}
}
