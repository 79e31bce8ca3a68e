/*
 * Shows the user's work items in two swipeable lists, unfinished and finished, for either issued
 * work (type 1) or received work (type 2). getDataForNet fetches rows on a worker thread and posts
 * the outcome to mHandler. On success the handler runs fillDataList, which splits rows into
 * noFinishData and finishData and collects people into mans, and then doRefreshListData, which
 * pushes the lists, filtered by person when filterNo is set, into the two adapters. A popup menu
 * leads to a filter screen whose result sets filterNo. Any other screen returning RESULT_OK
 * triggers a fresh load.
 */
package com.daldedex.oa.other.work.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.backlog.entity.Backlog;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.User;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.other.work.adapter.WorkMainAdapter;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkMainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private List<View> mViews = null;
	private int workType = 0;// 1下达2接收
	/**
	 * Request codes for the detail, add and filter screens. Only sIntent4F is checked by name in
	 * onActivityResult; every other OK result reloads from the server.
	 */
	private int sIntent4D = 1;
	private int sIntent4A = 2;
	private int sIntent4F = 3;

	private Activity ctx;
	private DataSet dataSet;
	private WorkMainAdapter unFinishAdapter, finishAdapter;
	private List<Backlog> noFinishData, finishData;
	private RelativeLayout returnBtn, addBtn, popMenuBtn, filterRel;
	private RelativeLayout workMainRel, workBottonRel, cancelRel;
	private TextView subheadTxt, titleTxt;
	/**
	 * An empty string means no filter. Otherwise it holds a person number, matched against
	 * OrderManNo for received work and RegManNo for issued work.
	 */
	private String filterNo = "";
	private String filterStr = "过滤XXX";

	/**
	 * Maps person number to User and is only ever added to, so people from earlier loads stay
	 * listed. It is handed to the filter screen.
	 */
	private Map<String, User> mans = new HashMap<String, User>();

	private ViewPager mViewPager;

	/** 弹出的“操作”popupWindow */
	private PopupWindow pw;
	private Handler mHandler;
	private InfoApplication ia;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Relies on each row view carrying its Backlog as its tag.
		Backlog bean = (Backlog) view.getTag();
		openDetailView(bean);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.work_return_llayout:
			this.finish();
			break;
		case R.id.work_add_llayout:
			openAddView();
			break;
		case R.id.work_popmenu_rel:
			showFilterPop();
			break;
		case R.id.work_filter_rel:
			pw.dismiss();
			openFilterView();
			break;
		case R.id.work_cancel_filter_rel:
			pw.dismiss();
			// Clearing the filter re-filters the lists already in memory; no network call is made.
			filterNo = "";
			doRefreshListData();
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A filter result that comes back OK but without data falls through to the else branch and
		// reloads everything.
		if (requestCode == sIntent4F && resultCode == Activity.RESULT_OK
				&& data != null) {
			filterNo = data.getStringExtra("No");
			doRefreshListData();
		} else if (resultCode == Activity.RESULT_OK) {
			// 其它界面返回后重新加载
			getDataForNet();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_main);
		workType = this.getIntent().getIntExtra("type", 0);
		// finish() only schedules closing, so the rest of onCreate still runs after the error
		// toast.
		if (workType == 0) {
			UIHelper.showCustomTost(WorkMainActivity.this, 3, "数据错误！", 0);
			this.finish();
		}
		ia = (InfoApplication) getApplication();
		ctx = this;
		iniView();
		getDataForNet();
	}

	// 初始化控件
	private void iniView() {

		titleTxt = (TextView) this.findViewById(R.id.work_title);
		switch (workType) {
		case 1:
			titleTxt.setText("下达的工作");
			break;
		case 2:
			titleTxt.setText("接收的工作");
			break;
		}
		workMainRel = (RelativeLayout) this.findViewById(R.id.work_main);
		workBottonRel = (RelativeLayout) this.findViewById(R.id.work_foot);
		subheadTxt = (TextView) this.findViewById(R.id.work_type_title);
		subheadTxt.setText("(未完成)");
		returnBtn = (RelativeLayout) this
				.findViewById(R.id.work_return_llayout);
		returnBtn.setOnClickListener(this);
		addBtn = (RelativeLayout) this.findViewById(R.id.work_add_llayout);
		addBtn.setOnClickListener(this);
		// Received work has no add button, so openAddView is reachable only for type 1.
		if (workType == 2) {
			addBtn.setVisibility(View.GONE);
		}
		mViewPager = (ViewPager) this.findViewById(R.id.work_body_vp);
		popMenuBtn = (RelativeLayout) this.findViewById(R.id.work_popmenu_rel);
		popMenuBtn.setOnClickListener(this);
		// Both adapters must exist before iniViewPagerContext, which attaches them to the two
		// pages.
		noFinishData = new ArrayList<Backlog>();
		unFinishAdapter = new WorkMainAdapter(this, noFinishData, workType);
		finishData = new ArrayList<Backlog>();
		finishAdapter = new WorkMainAdapter(this, finishData, workType);
		iniViewPagerContext();
		// Created on the UI thread, so handleMessage runs there and may touch views. what 1 means
		// the load succeeded and dataSet is ready; what -1 carries an ExceptionType in obj. The
		// wait dialog is closed for every message.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int rMsg = msg.what;
				switch (rMsg) {
				case 1:
					fillDataList();
					doRefreshListData();
					break;

				case -1:
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					break;

				default:
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}

	private void iniViewPagerContext() {
		mViews = new ArrayList<View>();
		// Page 0 gets the unfinished adapter and page 1 the finished one; this order must match
		// the subheads set in onPageSelected.
		for (int i = 0; i < 2; i++) {
			WorkMainAdapter tempAdapter = null;
			View v = this.getLayoutInflater().inflate(
					R.layout.work_main_vp_context, null);
			ListView lv = (ListView) v.findViewById(R.id.work_body_list);
			RelativeLayout emptyView = (RelativeLayout) v
					.findViewById(R.id.work_list_empty);
			TextView emptyTxt = (TextView) emptyView
					.findViewById(R.id.work_txt_hint);
			switch (i) {
			case 0:
				tempAdapter = unFinishAdapter;
				emptyTxt.setText("暂无下达工作");
				break;
			case 1:
				tempAdapter = finishAdapter;
				emptyTxt.setText("暂无接收工作");
				break;

			default:
				break;
			}
			lv.setAdapter(tempAdapter);
			// The ListView shows emptyView in place of rows whenever its adapter has no items.
			lv.setEmptyView(emptyView);
			lv.setOnItemClickListener(this);
			mViews.add(v);
		}
		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					subheadTxt.setText("(未完成)");
					break;
				case 1:
					subheadTxt.setText("(已完成)");
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Serves the two views built in iniViewPagerContext. isViewFromObject can compare with ==
	 * because instantiateItem returns the page view itself as its key.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Removing a page detaches it from the pager but keeps it in mViews, so the same view is
		 * added again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * Sends GetBacklogData with UserMark, BType set to workType as text (for example "2"), and
	 * isCare "0". The blocking request runs on a new thread, and its result reaches the UI only
	 * through mHandler. The wait dialog is shown right after the thread starts and is closed by
	 * the handler.
	 */
	private void getDataForNet() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				// 1下达2接收
				param.put("BType", new StringBuilder(String.valueOf(workType))
						.toString());
				param.put("isCare", "0");
				HttpTools ht = new HttpTools(ia, "GetBacklogData", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					dataSet = res.getResultDs();
					msg.what = 1;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(WorkMainActivity.this, "数据加载中...", false,
				false);

	}

	/**
	 * 填充数据
	 */
	private void fillDataList() {
		// Clearing first makes each load replace the lists rather than append to them.
		noFinishData.clear();
		finishData.clear();
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				Backlog blg = new Backlog();
				blg.setBacklogNo(dataSet.getFieldValue("BacklogNo"));
				blg.setTitle(dataSet.getFieldValue("BacklogTitle"));
				blg.setBacklogText(dataSet.getFieldValue("BacklogText"));
				blg.setRegManNm(dataSet.getFieldValue("RegManNm"));
				blg.setRegManNo(dataSet.getFieldValue("RegManNo"));
				blg.setOrderMan(dataSet.getFieldValue("OrderManNm"));
				blg.setOrderManNo(dataSet.getFieldValue("OrderManNo"));
				blg.setStartTime(dataSet.getFieldValue("StartTime"));
				blg.setCompTime(dataSet.getFieldValue("CompTime"));
				blg.setRegTime(dataSet.getFieldValue("RegTime"));
				blg.setIfComp(dataSet.getFieldValue("CompMark"));
				// The cursor advances once all fields are copied, so classification below uses the
				// finished bean.
				dataSet.next();
				// Only a CompMark of exactly "1" counts as finished. For example, "0" or "2" both
				// land in the unfinished list.
				if (blg.getIfComp().equals("1")) {
					finishData.add(blg);
				} else {
					noFinishData.add(blg);
				}
				// Received work collects whoever gave the order, and issued work collects the
				// registrant. These are the same fields doRefreshListData filters on. For a
				// repeated number, the first name seen is kept.
				if (workType == 2) {
					if (!this.mans.containsKey(blg.getOrderManNo())) {
						User u = new User();
						u.setuCode(blg.getOrderManNo());
						u.setuName(blg.getOrderMan());
						mans.put(blg.getOrderManNo(), u);
					}
				} else if (workType == 1) {
					if (!this.mans.containsKey(blg.getRegManNo())) {
						User u = new User();
						u.setuCode(blg.getRegManNo());
						u.setuName(blg.getRegManNm());
						mans.put(blg.getRegManNo(), u);
					}
				}

			}
		}
	}

	/**
	 * 打开添加界面
	 */
	private void openAddView() {
		Intent intent = new Intent(this, WorkAddActivity.class);
		startActivityForResult(intent, sIntent4A);
	}

	private void openDetailView(Backlog bean) {
		Intent intent = null;
		// Issued items open WorkModifyActivity and received items open WorkDetailActivity, both
		// with the bean as the "bean" extra.
		if (workType == 1) {
			intent = new Intent(this, WorkModifyActivity.class);
		} else if (workType == 2) {
			intent = new Intent(this, WorkDetailActivity.class);
		}
		intent.putExtra("bean", bean);
		startActivityForResult(intent, sIntent4D);
	}

	private void doRefreshListData() {
		List<Backlog> nofList = new ArrayList<Backlog>();
		List<Backlog> fList = new ArrayList<Backlog>();
		// For example, with workType 2 and filterNo "A01", only items whose OrderManNo equals
		// "A01" are kept in each list.
		if (!filterNo.equals("")) {
			for (Backlog b : noFinishData) {
				if (workType == 2) {
					if (b.getOrderManNo().equals(filterNo))
						nofList.add(b);
				} else if (workType == 1) {
					if (b.getRegManNo().equals(filterNo))
						nofList.add(b);
				}
			}
			for (Backlog b : finishData) {
				if (workType == 2) {
					if (b.getOrderManNo().equals(filterNo))
						fList.add(b);
				} else if (workType == 1) {
					if (b.getRegManNo().equals(filterNo))
						fList.add(b);
				}
			}
		} else {
			// Without a filter, the backing lists themselves are handed to the adapters instead of
			// copies.
			nofList = noFinishData;
			fList = finishData;
		}
		finishAdapter.setNewDatas(fList);
		unFinishAdapter.setNewDatas(nofList);
	}

	private void openFilterView() {
		Intent intent = new Intent(ctx, WorkFilterActivity.class);
		// HashMap is Serializable, so the whole person map travels as one extra.
		intent.putExtra("Mans", (Serializable) mans);
		intent.putExtra("type", workType);
		startActivityForResult(intent, sIntent4F);
	}

	/**
	 * 展示弹出框
	 */
	private void showFilterPop() {
		View view;
		// The popup is inflated once and reused. Listeners and the cancel entry's visibility are
		// set again on every show, so the cancel entry appears only while a filter is active.
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.work_main_pw, null);
			pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else
			view = pw.getContentView();

		filterRel = (RelativeLayout) view.findViewById(R.id.work_filter_rel);
		filterRel.setOnClickListener(this);
		TextView tv = (TextView) filterRel.findViewById(R.id.filter_txt);
		String temp = "按人员过滤";
		tv.setText(temp);
		cancelRel = (RelativeLayout) view
				.findViewById(R.id.work_cancel_filter_rel);
		if (filterNo.equals(""))
			cancelRel.setVisibility(View.GONE);
		else
			cancelRel.setVisibility(View.VISIBLE);
		cancelRel.setOnClickListener(this);
		// 点击其它地方消失
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that a tap outside the
		// popup dismisses it.
		pw.setBackgroundDrawable(new BitmapDrawable());

		// The popup is anchored bottom-left, 10dp in from the edge and raised by the footer's
		// height so it sits just above the footer.
		int w = UIHelper.dip2px(this, 10.0F);
		pw.showAtLocation(workMainRel, Gravity.BOTTOM | Gravity.LEFT, w,
				workBottonRel.getHeight());
	}
}
