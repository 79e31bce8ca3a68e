/*
 * Shows the current user's own letters. They are fetched from the GetEmpMailList service on a
 * worker thread and handed back to the UI thread through mHandler, which rebuilds both lists and
 * refreshes the adapter. analysisData puts every row in mails and the rows whose SendState is "0"
 * in unOverMails. isAllMail picks which of the two lists the adapter and title show, and the popup
 * menu switches it. Opening a row starts EmailDetailActivity, and a RESULT_OK from it triggers a
 * reload; a successful send from SelMailBoxActivity closes this screen. When opened with isShare,
 * the return button also opens the app package before finishing.
 */
package com.daldedex.oa.email.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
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
import com.daldedex.oa.main.ui.SystemShareDialog;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmailListForMineActivity extends Activity implements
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
	private ListView mailLv;
	private RelativeLayout lvEmptyView;
	private MailAdapter mAdapter;
	private PopupWindow pw;
	/**
	 * False means the unprocessed list is shown. It starts false, and the handler forces it to
	 * true whenever a load yields no unprocessed mail.
	 */
	private boolean isAllMail = false;
	private Mail mail;
	private DataSet ds;
	private List<Mail> mails;
	private List<Mail> unOverMails;
	/**
	 * These are message codes for mHandler's what field. The request codes below are compared with
	 * onActivityResult's int arguments after widening.
	 */
	private final byte AppError = -1;
	private final byte GetDataSucces = 1;
	private final byte SEND_MAIL = 97;
	private final byte VIEW_DETAIL = 96;

	private boolean isShare = false;// 判断邮件箱模块，是否属于分享

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The clicked row view's tag holds its Mail. The whole list currently in the adapter goes
		// along as "list", cast to Serializable for the extra.
		mail = (Mail) arg1.getTag();
		Intent intent = new Intent(this, EmailDetailActivity.class);
		intent.putExtra("IsMyEmailBox", true);
		intent.putExtra("mail", mail);
		intent.putExtra("list", (Serializable) mAdapter.getOldDatas());
		startActivityForResult(intent, VIEW_DETAIL);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.mail_list_return:
				// Only a screen launched with isShare opens the app package before closing. If
				// openApp throws NameNotFoundException, the catch below runs and finish is
				// skipped.
				if (isShare) {
					SystemShareDialog.openApp(this, "com.valbenor.oa");
				}
				finish();
				break;
			case R.id.mail_list_add:
				openAddActivity();
				break;
			case R.id.mail_list_more:
				showPopMenu(mainRel, buttomRel);
				break;
			case R.id.mail_all_rel:
				pw.dismiss();
				// The list is swapped only when the mode actually changes, so tapping the
				// already-selected item does not reset the adapter.
				if (!isAllMail) {
					isAllMail = true;
					titleTxt.setText("全部信件");
					mAdapter.setNewDatas(mails);
				}
				break;
			case R.id.mail_unover_rel:
				pw.dismiss();
				if (isAllMail) {
					isAllMail = false;
					titleTxt.setText("未处理信件");
					mAdapter.setNewDatas(unOverMails);
				}
				break;
			default:
				break;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A detail screen returning RESULT_OK means the data may have changed, so the list is
		// refetched. Any other result leaves the list as it is.
		if (requestCode == VIEW_DETAIL && resultCode == RESULT_OK) {
			getDataForNet();
		} else if (requestCode == SEND_MAIL && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_list);
		isShare = getIntent().getBooleanExtra("isShare", false);
		ctx = this;
		// iniObject must run before getDataForNet so that mHandler exists when the worker thread
		// posts. iniView must also run first, because it creates the lists and adapter that the
		// handler fills.
		iniObject();
		iniView();
		getDataForNet();
	}

	private void iniView() {
		mainRel = (RelativeLayout) findViewById(R.id.mail_list_main);
		buttomRel = (RelativeLayout) findViewById(R.id.mail_list_foot);
		titleTxt = (TextView) findViewById(R.id.mail_title_text);
		returnBtn = (RelativeLayout) findViewById(R.id.mail_list_return);
		returnBtn.setOnClickListener(this);
		moreBtn = (RelativeLayout) findViewById(R.id.mail_list_more);
		moreBtn.setOnClickListener(this);
		addBtn = (RelativeLayout) findViewById(R.id.mail_list_add);
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setOnClickListener(this);
		mails = new ArrayList<Mail>();
		unOverMails = new ArrayList<Mail>();
		mailLv = (ListView) findViewById(R.id.mail_lv);
		lvEmptyView = (RelativeLayout) findViewById(R.id.mail_lv_empty);
		mailLv.setEmptyView(lvEmptyView);
		// The adapter starts on mails, which stays empty until the first load arrives.
		mAdapter = new MailAdapter(this, mails, true);
		mailLv.setAdapter(mAdapter);
		mailLv.setOnItemClickListener(this);
	}

	private void iniObject() {
		ia = (InfoApplication) getApplication();
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The wait dialog shown by getDataForNet is closed on both success and failure.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case AppError:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
					break;
				case GetDataSucces:
					// Both lists are cleared first so that a reload replaces rows rather than
					// appending them. A null ds leaves both lists empty.
					mails.clear();
					unOverMails.clear();
					if (ds != null)
						analysisData(ds);
					// With nothing unprocessed, the filter menu is hidden and the view falls back
					// to all mail. For example, rows with SendState "1" and "2" give an empty
					// unOverMails, so both rows are shown.
					if (unOverMails.size() == 0) {
						moreBtn.setVisibility(View.GONE);
						isAllMail = true;
					} else {
						moreBtn.setVisibility(View.VISIBLE);
					}
					if (isAllMail) {
						titleTxt.setText("全部信件");
						mAdapter.setNewDatas(mails);
					} else {
						titleTxt.setText("未处理信件");
						mAdapter.setNewDatas(unOverMails);
					}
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
		// The network call runs off the UI thread. The resulting DataSet is kept in ds, and only
		// an outcome code travels in the Message, with the ExceptionType as obj on failure.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "GetEmpMailList", param);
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
		// The dialog is shown after the thread starts, and mHandler dismisses it whichever way the
		// request ends.
		UIHelper.showCustomWaitDialog(this, "加载中..", false, false);
	}

	private void analysisData(DataSet ds) {
		// Rewinds the DataSet and reads one Mail per row until eof. For example, rows with
		// SendState "0", "1", "0" give three entries in mails and two in unOverMails.
		ds.first();
		while (!ds.eof()) {
			Mail m = new Mail();
			m.setMailNo(ds.getFieldValue("MailNo"));
			m.setMailTitle(ds.getFieldValue("MailTitle"));
			m.setMailText(ds.getFieldValue("MailText"));
			m.setMailBoxNo(ds.getFieldValue("MailBoxNo"));
			m.setMailBoxName(ds.getFieldValue("MailBoxName"));
			m.setSendTime(ds.getFieldValue("SendTime"));
			String adj = ds.getFieldValue("AdjunctNo");
			// An AdjunctNo that is empty or the text "null" marks the mail as having no
			// attachment. Otherwise ifHaveAdjunct keeps whatever value Mail gives it.
			if (adj.equals("") || adj.equalsIgnoreCase("null"))
				m.ifHaveAdjunct = false;
			m.setOverState(ds.getFieldValue("SendState"));
			if (m.getOverState().equals("0"))
				unOverMails.add(m);
			mails.add(m);
			ds.next();
		}
	}

	/**
	 * Method:打开新增信件
	 */
	private void openAddActivity() {
		Intent intent = new Intent(this, SelMailBoxActivity.class);
		intent.putExtra("IsFromMain", true);
		// The SEND_MAIL request code lets onActivityResult close this list when the send flow
		// returns RESULT_OK.
		startActivityForResult(intent, SEND_MAIL);
	}

	/**
	 * Method:显示信件筛选的下拉菜单
	 */
	private void showPopMenu(View anchor, View button) {
		View view;
		// The popup is inflated once and reused. Its item listeners and check marks are refreshed
		// on each show so that they match the current isAllMail.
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
		if (isAllMail) {
			viewAll.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			viewUnOver.findViewById(R.id.lable_is_sel)
					.setVisibility(View.GONE);
		} else {
			viewAll.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			viewUnOver.findViewById(R.id.lable_is_sel).setVisibility(
					View.VISIBLE);
		}
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);

		// A background drawable is set together with the focusable and outside-touchable flags so
		// that taps outside the popup can dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());

		// The menu is placed 10 dp in from the left and raised from the bottom of anchor by the
		// footer's height, so it sits just above the footer bar.
		int w = UIHelper.dip2px(this, 10);
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,
				button.getHeight());
	}
}
