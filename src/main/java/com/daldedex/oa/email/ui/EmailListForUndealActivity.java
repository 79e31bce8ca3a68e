/*
 * Lists letters still awaiting handling, fetched from the GetManageUnDealMailList service on a
 * worker thread and applied on the UI thread by mHandler. Every parsed row is marked with
 * OverState "0" and shown in a single list. The popup's all-mail item leaves for
 * EmailBoxForMineActivity instead of switching lists. When the screen is launched with
 * FromMainView, an empty first load redirects straight to that mailbox screen and closes this one.
 * Opening a row starts EmailDetailActivity, and a RESULT_OK from it triggers a reload.
 */
package com.daldedex.oa.email.ui;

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
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.email.adapter.MailAdapter;
import com.daldedex.oa.email.entity.Mail;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmailListForUndealActivity extends Activity implements
		OnClickListener, OnItemClickListener {
	private InfoApplication ia;
	private Context ctx;
	private Handler mHandler;
	private RelativeLayout returnBtn;
	private RelativeLayout moreBtn;
	private RelativeLayout addBtn;
	private RelativeLayout mainRel;
	private RelativeLayout buttomRel;
	private RelativeLayout viewAll;
	private RelativeLayout viewUnOver;
	private TextView titleTxt;
	private TextView noneTxt;
	private ListView mailLv;
	private RelativeLayout lvEmptyView;
	private MailAdapter mAdapter;
	private PopupWindow pw;
	private Mail mail;
	private DataSet ds;
	private List<Mail> mails;
	private final byte AppError = -1;
	private final byte GetDataSucces = 1;
	private final byte VIEW_DETAIL = 96;
	/**
	 * This flag stays true only until the first successful load is handled. While true, it enables
	 * the empty-list redirect for launches from the main view.
	 */
	private boolean isFirst;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		mail = (Mail) arg1.getTag();
		Intent intent = new Intent(this, EmailDetailActivity.class);
		// IsMyEmailBox is false here, unlike in the own-mail list. The list passed along is
		// whatever the adapter currently holds.
		intent.putExtra("IsMyEmailBox", false);
		intent.putExtra("mail", mail);
		intent.putExtra("list", (Serializable) mAdapter.getOldDatas());
		startActivityForResult(intent, VIEW_DETAIL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mail_list_return:
			finish();
			break;
		case R.id.mail_list_more:
			showPopMenu(mainRel, buttomRel);
			break;
		case R.id.mail_all_rel:
			pw.dismiss();
			// Choosing all mail leaves this screen for EmailBoxForMineActivity. UnDealIsNull is
			// set when the current list is empty, for example after a load that returned zero
			// rows.
			Intent intent = new Intent(this, EmailBoxForMineActivity.class);
			if (mails.size() == 0) {
				intent.putExtra("UnDealIsNull", true);
			}
			intent.putExtra("IsMyEmailBox", false);
			startActivity(intent);
			finish();
			break;
		case R.id.mail_unover_rel:
			// This screen already shows only unprocessed mail, so the item just closes the menu.
			pw.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == VIEW_DETAIL && resultCode == RESULT_OK) {
			getDataForNet();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ia = (InfoApplication) getApplication();
		// The flag is read before any load so that the first handler run knows whether to
		// redirect.
		isFirst = getIntent().getBooleanExtra("FromMainView", false);
		setContentView(R.layout.email_list);
		ctx = this;
		iniObject();
		iniView();
		getDataForNet();
	}

	private void iniView() {
		mainRel = (RelativeLayout) findViewById(R.id.mail_list_main);
		buttomRel = (RelativeLayout) findViewById(R.id.mail_list_foot);
		titleTxt = (TextView) findViewById(R.id.mail_title_text);
		// The title and empty-list text are fixed here because this screen never switches to
		// another list.
		titleTxt.setText("未处理信件");
		noneTxt = (TextView) findViewById(R.id.mail_none_txt);
		noneTxt.setText("无未处理的信件");
		returnBtn = (RelativeLayout) findViewById(R.id.mail_list_return);
		returnBtn.setOnClickListener(this);
		moreBtn = (RelativeLayout) findViewById(R.id.mail_list_more);
		// The menu button is always shown, since its all-mail item is the way to the mailbox
		// screen.
		moreBtn.setVisibility(View.VISIBLE);
		moreBtn.setOnClickListener(this);
		mails = new ArrayList<Mail>();
		mailLv = (ListView) findViewById(R.id.mail_lv);
		lvEmptyView = (RelativeLayout) findViewById(R.id.mail_lv_empty);
		mailLv.setEmptyView(lvEmptyView);
		mAdapter = new MailAdapter(this, mails, false);
		mailLv.setAdapter(mAdapter);
		mailLv.setOnItemClickListener(this);
	}

	private void iniObject() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case AppError:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
					break;
				case GetDataSucces:
					// The list is cleared before parsing so that a reload replaces rows. A null ds
					// leaves the list empty.
					mails.clear();
					if (ds != null)
						analysisData(ds);
					// The redirect happens only on the first load. For example, a reload after a
					// detail screen that returns zero rows just shows the empty view, because
					// isFirst is already false.
					if (isFirst && mails.size() == 0) {
						Intent intent = new Intent(
								EmailListForUndealActivity.this,
								EmailBoxForMineActivity.class);
						intent.putExtra("UnDealIsNull", true);
						intent.putExtra("IsMyEmailBox", false);
						startActivity(intent);
						finish();
					} else {
						mAdapter.setNewDatas(mails);
					}
					isFirst = false;
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Method:获取数据
	 */
	private void getDataForNet() {
		// The worker stores the DataSet in ds and posts only a code, with the ExceptionType as obj
		// on failure.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "GetManageUnDealMailList",
						param);
				Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					ds = res.getResultDs();
					msg.what = GetDataSucces;
				} else {
					msg.what = AppError;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// mHandler dismisses this dialog on either outcome.
		UIHelper.showCustomWaitDialog(this, "加载中..", false, false);
	}

	private void analysisData(DataSet ds) {
		ds.first();
		while (!ds.eof()) {
			Mail m = new Mail();
			m.setMailNo(ds.getFieldValue("MailNo"));
			m.setMailTitle(ds.getFieldValue("MailTitle"));
			m.setMailText(ds.getFieldValue("MailText"));
			// The sender name comes from EmpNm, and no mailbox number is read for this list.
			m.setSendMan(ds.getFieldValue("EmpNm"));
			m.setMailBoxName(ds.getFieldValue("MailBoxName"));
			m.setSendTime(ds.getFieldValue("SendTime"));
			String adj = ds.getFieldValue("AdjunctNo");
			if (adj.equals("") || adj.equalsIgnoreCase("null"))
				m.ifHaveAdjunct = false;
			// Every row from this service is treated as unprocessed, so OverState is set to "0"
			// regardless of the data.
			m.setOverState("0");
			mails.add(m);
			ds.next();
		}
	}

	/**
	 * Method:显示信件筛选的下拉菜单
	 */
	private void showPopMenu(View anchor, View button) {
		View view;
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.email_list_pw, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}

		viewAll = (RelativeLayout) view.findViewById(R.id.mail_all_rel);
		viewAll.setOnClickListener(this);
		viewUnOver = (RelativeLayout) view.findViewById(R.id.mail_unover_rel);
		viewUnOver.setOnClickListener(this);
		// The check mark always sits on the unprocessed item, since that is the only view this
		// screen shows.
		viewAll.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
		viewUnOver.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);

		pw.setBackgroundDrawable(new BitmapDrawable());

		// The menu is placed 10 dp from the left and raised from the bottom of anchor by the
		// footer height.
		int w = UIHelper.dip2px(this, 10);
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,
				button.getHeight());
	}
}
