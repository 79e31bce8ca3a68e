/*
 * Main detail page of a bill, showing FragmentModule with -1 in its frame and offering
 * add-to-pool, disagree, return and a "more" button. The first "more" click fetches the bill's
 * detail table names from the server as one comma-separated string on a background thread. The
 * handler splits that string and shows the names in a popup anchored near the button. Picking a
 * name opens the detail page for that position through UIHelper.showRatifyDetail. The reply
 * string, the split array and the popup are kept in fields, so later clicks reuse them instead of
 * asking the server again.
 */
package com.daldedex.oa.ratify.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.ratify.adapter.RatifyDetailPopAdapter;
import com.daldedex.oa.ratify.utils.RatifyVar;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class RatifyDetailMainAcvitity extends FragmentActivity implements
		View.OnClickListener {

	private Handler mHandler;
	/**
	 * Table names split from values, in server order; a popup row's position indexes this array.
	 */
	private String[] resultData;
	/**
	 * Raw reply of the list request, written on the request thread; empty means not loaded yet,
	 * and "null" means the server had no list.
	 */
	private String values;
	/**
	 * Built on first display and reused afterwards.
	 */
	private PopupWindow pw;
	/**
	 * Set in onDestroy so a late reply does not open a popup on a destroyed page.
	 */
	private boolean IsDestroy = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ratify_details_main);
		initViews();
		replace();
	};

	@Override
	protected void onDestroy() {
		IsDestroy = true;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retify_details_add_pool_llayout:
			addReviewPool();
			break;
		case R.id.retify_details_disagree_llayout:
			UIHelper.showDisagreeRatify(this, -1);
			break;
		case R.id.retify__details_return_llayout:
			finish();
			break;
		case R.id.retify_details_more_llayout:
			// Three states: nothing loaded yet fetches the list, a stored "null" reply shows the
			// no-result toast without asking again, and a loaded list reopens the popup. An empty
			// reply leaves values empty, so the next click fetches once more.
			if (StringUtils.isEmpty(values)) {
				mutual();
			} else if (values.equalsIgnoreCase("null")) {
				UIHelper.showCustomTost(this, 3,
						getResources().getString(R.string.result_null), 0);
			} else {
				showOperateSelView();
			}
			break;
		}
	}

	private void initViews() {
		((TextView) this.findViewById(R.id.head_left_text)).setText(
				getResources().getString(R.string.ratify_head_detail,
						RatifyVar.BLKINDNAME,
						getResources().getString(R.string.ratify_list)));
		findViewById(R.id.retify_details_more_llayout).setOnClickListener(this);
		findViewById(R.id.retify_details_disagree_llayout).setOnClickListener(
				this);
		findViewById(R.id.retify_details_add_pool_llayout).setOnClickListener(
				this);
		findViewById(R.id.retify__details_return_llayout).setOnClickListener(
				this);

		// Each reply closes the wait dialog first, since mutual opens it right after starting the
		// thread. A list that arrives after this page was destroyed (closed, or recreated on a
		// turn of the phone) is not shown on it.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					UIHelper.cancelCustomWaitDialog();
					iniData();
					if (!IsDestroy)
						showOperateSelView();
					break;
				case 0:
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showCustomTost(RatifyDetailMainAcvitity.this, 3,
							getResources().getString(R.string.result_null), 0);
					break;
				case -1:
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showConnetionErrorTost(
							RatifyDetailMainAcvitity.this,
							(ExceptionType) msg.obj);
					break;
				default:
					break;
				}
			}
		};

	}

	private void iniData() {
		// "Leave,Trip" yields two entries; Java's split drops trailing empty strings, so
		// "Leave,Trip," also yields two.
		resultData = values.split(",");
	}

	private void replace() {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transction = fm.beginTransaction();
		transction.replace(R.id.ratify_details_main_fm,
				new FragmentModule(-1));
		transction.commit();
	}

	// popup list of the detail tables; a click opens the chosen one
	private void showOperateSelView() {

		View view;
		// The popup and its list are built only once. The adapter is bound to the resultData array
		// present at that moment, and later calls only reshow the same content view.
		if (pw == null) {
			view = ((LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.ratify_main_operate_pw, null);
			pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ListView lv = (ListView) view.findViewById(R.id.ratify_main_pw_list);
			lv.setAdapter(new RatifyDetailPopAdapter(this, resultData));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked row's position is passed on, so it must match the order of
					// resultData.
					UIHelper.showRatifyDetail(RatifyDetailMainAcvitity.this,
							position);
				}
			});

		} else {
			view = pw.getContentView();
		}
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// Outside touch is enabled together with a background drawable, so a touch outside the
		// popup closes it.
		pw.setBackgroundDrawable(new BitmapDrawable());

		// 调整pop在操作按钮上方
		int w = UIHelper.dip2px(RatifyDetailMainAcvitity.this, 10);
		int h = UIHelper.dip2px(RatifyDetailMainAcvitity.this, 50);

		// With LEFT | BOTTOM gravity the offsets count from the window's bottom-left corner,
		// placing the popup w right and h up from there.
		pw.showAtLocation((View)findViewById(R.id.retify_details_more_llayout),
				Gravity.LEFT | Gravity.BOTTOM, w, h);
	}

	/**
	 * get data from server
	 */
	private void mutual() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",
						((InfoApplication) RatifyDetailMainAcvitity.this
								.getApplication()).getUserMarkNo());
				param.put("BlKindNo", RatifyVar.BLKINDNO);
				param.put("BlNo", RatifyVar.BLNO);
				HttpTools ht = new HttpTools(
						(InfoApplication) RatifyDetailMainAcvitity.this
								.getApplication(), "GetUnExDetailList", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
				if (result.isIsSuccess()) {
					values = result.getResultStr();
					// The literal reply "null" is treated like an empty reply and gives code 0. It
					// is still stored in values, which onClick later checks.
					if (values == null || values.length() <= 0
							|| values.equalsIgnoreCase("null")) {
						msg.what = 0;
					} else {
						msg.what = 1;
					}
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}

				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// Opened after the thread starts; the handler closes it first on every reply code.
		UIHelper.showCustomWaitDialog(this, "", true, false);
	}

	private void addReviewPool() {
		// Puts the current bill from ALLBILLS into REVIEWPOOL under its number. The page then
		// closes and the review pool page opens, with no move to a next bill here.
		RatifyVar.REVIEWPOOL.put(RatifyVar.BLNO,
				RatifyVar.ALLBILLS.get(RatifyVar.BLNO));
		UIHelper.showCustomTost(this, 1, getResources().getString(
				R.string.add_review_pool_success), 0);
		finish();
		UIHelper.showReviewPool(this);
	}
}
