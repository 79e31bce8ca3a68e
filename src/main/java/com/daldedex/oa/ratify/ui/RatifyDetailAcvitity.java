/*
 * Detail page of a single bill, with the detail view in a fragment and three buttons below it. The
 * intent's "type" extra picks the fragment; FragmentModule2 also gets it as its table index. The
 * page acts on the bill numbered by RatifyVar.BLNO. Adding it to the review pool moves
 * RatifyVar.BLNO on to the next bill and rebuilds the fragment. When no next bill remains, the
 * page closes and the review pool opens instead. A returning activity with result code 1 also
 * rebuilds the fragment.
 */
package com.daldedex.oa.ratify.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.ratify.utils.RatifyVar;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RatifyDetailAcvitity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * type: -1 shows FragmentModule, any other value FragmentModule2
	 */
	int type;
	private View view;
	private LinearLayout addPoolBtn;
	private LinearLayout disAgreeBtn;
	private LinearLayout returnBtn;
	private TextView headTxt;
	private Handler mHandler;
	private String values;
	private List<String> resultData;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ratify_details);

		getData();
		iniView();
		iniEvent();

	};

	/**
	 * read the type from the intent
	 */
	private void getData() {
		// An absent extra gives 0, which shows FragmentModule2 for table index 0.
		type = getIntent().getIntExtra("type", 0);
	}

	/**
	 * header text and buttons
	 */
	@SuppressLint("HandlerLeak")
	private void iniView() {
		headTxt = (TextView) findViewById(R.id.head_left_text);
		String nowAction = getResources().getString(R.string.ratify_list);
		// The header combines the bill kind name from RatifyVar with the list label.
		headTxt.setText(getResources().getString(R.string.ratify_head_detail,
				RatifyVar.BLKINDNAME, nowAction));

		addPoolBtn = (LinearLayout) findViewById(R.id.retify_details_add_pool_llayout);
		addPoolBtn.setOnClickListener(this);

		disAgreeBtn = (LinearLayout) findViewById(R.id.retify_details_disagree_llayout);
		disAgreeBtn.setOnClickListener(this);

		returnBtn = (LinearLayout) findViewById(R.id.retify__details_return_llayout);
		returnBtn.setOnClickListener(this);
	}

	/**
	 * put the detail fragment into place
	 */
	private void iniEvent() {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transction = fm.beginTransaction();
		// replace drops any fragment already in the frame, so calling this again builds a fresh
		// fragment that loads data for the current RatifyVar.BLNO.
		if (type == -1) {
			transction.replace(R.id.ratify_details_fl, new FragmentModule(type));
		} else {
			transction
					.replace(R.id.ratify_details_fl, new FragmentModule2(type));
		}
		transction.commit();
	}

	/**
	 * get data from server
	 */
	private void mutual() {
		Thread t = new Thread() {
			@Override
			public void run() {
				// Requests the bill's detail list as a plain string; an empty or null reply maps
				// to code 0, a failed request to -1 with its exception type.
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",
						((InfoApplication) RatifyDetailAcvitity.this
								.getApplication()).getUserMarkNo());
				param.put("BlKindNo", RatifyVar.BLKINDNO);
				param.put("BlNo", RatifyVar.BLNO);
				HttpTools ht = new HttpTools(
						(InfoApplication) RatifyDetailAcvitity.this
								.getApplication(), "GetUnExDetailList", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
				if (result.isIsSuccess()) {
					values = result.getResultStr();
					if (values == null || values.length() <= 0) {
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
		// The wait dialog is opened on the main thread right after the thread starts.
		UIHelper.showCustomWaitDialog(this, "", true, false);

	}

	private List<String> iniData() {
		resultData = new ArrayList<String>();
		// Splits the comma-separated reply; "a,b,c" gives three entries, and Java's split drops
		// trailing empties, so "a,b," gives two.
		String[] tables = values.split(",");
		for (String temp : tables) {
			resultData.add(temp);
		}
		return resultData;
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.retify_details_add_pool_llayout:
			addReviewPool();
			break;
		case R.id.retify_details_disagree_llayout:
			UIHelper.showDisagreeRatify(this, -1);
			break;
		case R.id.retify__details_return_llayout:
			finish();
			break;
		}
	}

	private void addReviewPool() {
		// Copies the current bill's entry from ALLBILLS into REVIEWPOOL under the same bill
		// number, then advances RatifyVar.BLNO.
		RatifyVar.REVIEWPOOL.put(RatifyVar.BLNO,
				RatifyVar.ALLBILLS.get(RatifyVar.BLNO));
		/**
		 * jump page
		 */
		RatifyVar.GETNEXTBLNO(RatifyVar.BLNO);
		UIHelper.showCustomTost(this, 1, getResources().getString(
				R.string.add_review_pool_success), 0);
		/**
		 * page judge
		 */
		if (RatifyVar.BLNO.equals("")) {
			// Reached when advancing left the bill number empty, meaning no bill follows. The page
			// closes and the review pool page opens.
			UIHelper.showCustomTost(this, 1,
					getResources().getString(R.string.ratify_is_null), 0);
			this.finish();
			UIHelper.showReviewPool(this);
		} else {
			// Otherwise the fragment is rebuilt, so it loads the bill RatifyVar.BLNO now names.
			iniEvent();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from an activity started here rebuilds the detail fragment so it reflects
		// the current RatifyVar bill.
		if (resultCode == 1) {
			iniEvent();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes to view when one is set, and false is returned. Without a view the
			// activity's default back handling runs.
			if (view != null) {
				view.onKeyDown(keyCode, event);
				ret = false;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// Closes any wait dialog still open so it does not outlive this activity.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}

}
