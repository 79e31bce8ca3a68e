/*
 * Shows the mail list of one mailbox, either the user's own or a managed one, as chosen by intent
 * extras. onCreate reads the extras, builds the views, then starts a load; each network call runs
 * on its own thread, refills the mails and unOverMails fields through analysisData, and posts a
 * what code to mHandler, which closes the wait dialog and rebinds the adapter on the UI thread.
 * isAllMail decides which of the two lists is shown, and the popup menu switches it. A RESULT_OK
 * from the send or detail screens, or a successful state change, reloads the list.
 */
package com.daldedex.oa.email.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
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

/**
 * 邮件列表：个人邮箱、邮箱管理
 * 
 */
public class EmailListActivity extends Activity implements View.OnClickListener {

	private InfoApplication infoApplication;

	private Context ctx;
	private String mailBoxNo;
	private String mailBoxNm;
	/**
	 * Selects the list service, which state field is read and written, and whether the add button
	 * is wired up.
	 */
	private boolean isMyEmailBox = true;
	private boolean isAllMail = false;// 是否显示全部邮件

	private RelativeLayout addBtn;
	private RelativeLayout returnBtn;
	private RelativeLayout moreBtn;
	private RelativeLayout viewAll;
	private RelativeLayout viewUnOver;

	private TextView titleTxt;

	private RelativeLayout lvEmptyView;
	private ListView mailLv;
	/**
	 * unOverMails is the subset of mails whose over state is "0"; analysisData replaces both lists
	 * wholesale rather than editing them.
	 */
	private List<Mail> mails;
	private List<Mail> unOverMails;
	private MailAdapter mAdapter;
	/**
	 * The last tapped row's mail, read later by the context menu and by doSetMailState.
	 */
	private Mail mail;

	// popWindow要定位的空间
	private RelativeLayout mainRel;
	private RelativeLayout buttomRel;

	/**
	 * Created lazily by the first showPopMenu call and reused afterwards.
	 */
	private PopupWindow pw;

	// Handler
	private Handler mHandler;

	/**
	 * The first three are what codes for mHandler messages; the last four serve as menu item ids
	 * and activity request codes, and their values are distinct so each switch can tell them
	 * apart.
	 */
	private final byte AppError = -1;
	private final byte GetDataSucces = 1;
	private final byte SetSucces = 2;
	private final byte MENU_ATTACH = 99;
	private final byte MENU_DEAL = 98;
	private final byte SEND_MAIL = 97;
	private final byte VIEW_DETAIL = 96;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mail_list_add:
			openAddActivity();
			break;
		case R.id.mail_list_return:
			finish();
			break;
		case R.id.mail_list_more:
			showPopMenu(mainRel, buttomRel);
			break;
		case R.id.mail_all_rel:
			// Popup items dismiss the popup first; the isAllMail guard skips rebinding when the
			// chosen list is already showing.
			pw.dismiss();
			if (!isAllMail) {
				isAllMail = true;
				titleTxt.setText(mailBoxNm);
				mAdapter.setNewDatas(mails);
			}
			break;

		case R.id.mail_unover_rel:
			pw.dismiss();
			if (isAllMail) {
				isAllMail = false;
				titleTxt.setText(mailBoxNm + "（未处理）");
				mAdapter.setNewDatas(unOverMails);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int ResultCode,
			Intent data) {
		super.onActivityResult(requestCode, ResultCode, data);
		// A sub-screen that returns any result other than RESULT_OK leaves the current list as it
		// is.
		if ((requestCode == SEND_MAIL || requestCode == VIEW_DETAIL)
				&& ResultCode == RESULT_OK) {
			if (isMyEmailBox)
				getMineDataForNet();
			else
				getManageDataForNet();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_list);
		ctx = this;
		// 获得传入信息
		Intent intent = getIntent();
		mailBoxNo = intent.getStringExtra("MailBoxNo");
		mailBoxNm = intent.getStringExtra("MailBoxNm");
		// Defaults to the user's own mailbox when the extra is absent.
		isMyEmailBox = intent.getBooleanExtra("IsMyEmailBox", true);

		iniObject();
		iniView();

		// The load starts only after iniObject and iniView, so mHandler, the views and the adapter
		// all exist when its message arrives.
		if (isMyEmailBox)
			getMineDataForNet();
		else
			getManageDataForNet();
	}

	private void iniView() {
		mainRel = (RelativeLayout) findViewById(R.id.mail_list_main);
		buttomRel = (RelativeLayout) findViewById(R.id.mail_list_foot);

		titleTxt = (TextView) findViewById(R.id.mail_title_text);

		returnBtn = (RelativeLayout) findViewById(R.id.mail_list_return);
		returnBtn.setOnClickListener(this);
		moreBtn = (RelativeLayout) findViewById(R.id.mail_list_more);
		moreBtn.setOnClickListener(this);

		if (isMyEmailBox) {
			addBtn = (RelativeLayout) findViewById(R.id.mail_list_add);
			addBtn.setVisibility(View.VISIBLE);
			addBtn.setOnClickListener(this);
		}

		mails = new ArrayList<Mail>();
		unOverMails = new ArrayList<Mail>();
		mailLv = (ListView) findViewById(R.id.mail_lv);
		lvEmptyView = (RelativeLayout) findViewById(R.id.mail_lv_empty);
		mailLv.setEmptyView(lvEmptyView); // 设置空列表的提示
		// The adapter starts on the empty mails list; mHandler later swaps in the loaded data
		// through setNewDatas.
		mAdapter = new MailAdapter(this, mails, isMyEmailBox);
		mailLv.setAdapter(mAdapter);
		mailLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The Mail comes from the row view's tag, not from the position, and is kept in
				// the field for the context menu.
				mail = (Mail) arg1.getTag();
				// 查看详细
				Intent intent = new Intent(EmailListActivity.this,
						EmailDetailActivity.class);
				intent.putExtra("IsMyEmailBox", false);
				intent.putExtra("mail", mail);
				// The list the adapter currently holds is cast to Serializable so it can travel as
				// an intent extra.
				intent.putExtra("list", (Serializable) mAdapter.getOldDatas());
				startActivityForResult(intent, VIEW_DETAIL);

			}
		});

	}

	private void iniObject() {
		infoApplication = (InfoApplication) getApplication();

		// handler
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each worker shows one wait dialog, so every message closes it before anything
				// else.
				UIHelper.cancelCustomWaitDialog(); // 取消Diolog
				switch (msg.what) {
				case AppError:// 程序错误
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				case GetDataSucces:
					// With no unprocessed mails the more button is hidden and the view is forced
					// to all mails; e.g. 5 mails all in state "1" give title mailBoxNm and all 5
					// rows.
					if (unOverMails.size() == 0) {
						moreBtn.setVisibility(View.GONE);
						isAllMail = true;
					}
					else{
						moreBtn.setVisibility(View.VISIBLE);
					}
					// 显示列表
					if (isAllMail) {
						titleTxt.setText(mailBoxNm);
						mAdapter.setNewDatas(mails);
					} else {
						titleTxt.setText(mailBoxNm + "（未处理）");
						mAdapter.setNewDatas(unOverMails);
					}
					break;
				case SetSucces:

					// SetMailState returns a string: "1" means success and "0" failure; any other
					// value shows nothing.
					String res = msg.obj.toString();

					// 根据结果，显示
					if (res.equals("1")) {
						UIHelper.showCustomTost(EmailListActivity.this, 1,
								"设置成功", Toast.LENGTH_SHORT);
						// Tells the calling screen that something changed, then reloads so the new
						// state shows.
						setResult(RESULT_OK);
						if (isMyEmailBox)
							getMineDataForNet();
						else
							getManageDataForNet();
					} else if (res.equals("0")) {
						UIHelper.showCustomTost(EmailListActivity.this, 1,
								"设置失败", Toast.LENGTH_SHORT);
					}
					break;
				}
			}
		};

	}

	// 获得网络列表，个人邮箱
	private void getMineDataForNet() {
		// The request runs off the UI thread; its results reach the views only through mHandler.
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", infoApplication.getUserMarkNo());
				param.put("MailBoxNo", mailBoxNo);

				HttpTools ht = new HttpTools(infoApplication,
						"GetMailListByMailNo", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);

				if (res.isIsSuccess()) {
					DataSet ds = res.getResultDs();
					// With zero records analysisData is skipped, so the lists keep their previous
					// contents and the handler redisplays them.
					if (ds.getRecordCount() != 0) {
						analysisData(ds);
					}
					msg.what = GetDataSucces;
				} else {
					msg.what = AppError;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};

		t.start();
		// The dialog opens after the thread starts; mHandler cancels it when the message arrives.
		UIHelper.showCustomWaitDialog(this, "加载中..", false, false);
	}

	// 解析数据并存入本地
	private void analysisData(DataSet ds) {
		// 重新载入: into new lists, so the list the adapter holds is not changed from this worker
		// thread; the handler hands them over.
		List<Mail> all = new ArrayList<Mail>();
		List<Mail> unOver = new ArrayList<Mail>();

		// Rewinds the cursor, then reads one row per pass until eof, with next advancing it.
		ds.first();
		while (!ds.eof()) {
			Mail m = new Mail();

			m.setMailNo(ds.getFieldValue("MailNo"));
			m.setMailTitle(ds.getFieldValue("MailTitle"));
			m.setMailText(ds.getFieldValue("MailText"));
			m.setSendMan(ds.getFieldValue("EmpNm"));
			m.setSendTime(ds.getFieldValue("SendTime"));
			String adj = ds.getFieldValue("AdjunctNo");
			// An empty value or the literal text "null" means the mail has no attachment.
			if (adj.equals("") || adj.equalsIgnoreCase("null"))
				m.ifHaveAdjunct = false; // 默认有附件。如果为空，设为无附件
			// 根据邮箱类型确定状态
			if (isMyEmailBox)
				m.setOverState(ds.getFieldValue("SendState"));
			else
				m.setOverState(ds.getFieldValue("MailManageState"));

			// State "0" counts as unprocessed; e.g. states "0","1","0" give 3 mails in all and 2
			// in unOver.
			if (m.getOverState().equals("0"))
				unOver.add(m);

			all.add(m);

			ds.next();
		}
		// Both fields are assigned only after the loop has finished.
		mails = all;
		unOverMails = unOver;
	}

	// 获得网络列表，邮箱管理
	private void getManageDataForNet() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", infoApplication.getUserMarkNo());
				param.put("MailBoxNo", mailBoxNo);

				HttpTools ht = new HttpTools(infoApplication,
						"GetAllMailListByMailNo", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);

				if (res.isIsSuccess()) {
					DataSet ds = res.getResultDs();
					// Unlike the personal load, this runs analysisData whenever the set is
					// non-null, so an empty set clears both lists and the handler then shows the
					// empty view.
					if (ds != null)
						analysisData(ds);
					msg.what = GetDataSucces;
				} else {
					msg.what = AppError;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};

		t.start();
		UIHelper.showCustomWaitDialog(this, "加载中..", false, false);
	}

	// 打开新增的Activity
	private void openAddActivity() {
		Intent intent = new Intent(this, SendMailActivity.class);
		intent.putExtra("MailBoxNo", mailBoxNo);
		intent.putExtra("MailBoxNm", mailBoxNm);
		// SEND_MAIL lets onActivityResult reload the list when sending reports RESULT_OK.
		startActivityForResult(intent, SEND_MAIL);
	}

	/***
	 * 生成上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The attachment item appears only for mails that have one; the deal item's label names
		// the state the toggle will set, so a mail in state "1" offers "未处理".
		if (mail.ifHaveAdjunct)
			menu.add(0, MENU_ATTACH, 0, "附件");
		if (mail.getOverState().equals("1"))
			menu.add(0, MENU_DEAL, 0, "未处理");
		else
			menu.add(0, MENU_DEAL, 0, "已处理");
	}

	// 菜单选择事件
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		switch (aItem.getItemId()) {
		case MENU_ATTACH:
			Intent intent = new Intent(this, EmailAttachActivity.class);
			intent.putExtra("MailNo", mail.getMailNo());
			startActivity(intent);
			break;
		case MENU_DEAL:
			doSetMailState();
			break;
		}
		// Every item is reported as handled.
		return true;
	}

	// 设置邮件状态
	private void doSetMailState() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", infoApplication.getUserMarkNo());
				param.put("MailNo", mail.getMailNo());

				// Toggle: a mail in state "1" has both ManageState and SendState reset to "0";
				// otherwise only the field for the current mailbox type is set to "1".
				if (mail.getOverState().equals("1")) {
					param.put("ManageState", "0");
					param.put("SendState", "0");
				} else {
					if (isMyEmailBox)
						param.put("SendState", "1");
					else
						param.put("ManageState", "1");
				}

				HttpTools ht = new HttpTools(infoApplication, "SetMailState",
						param);
				// The string result is what the SetSucces branch compares with "1" and "0".
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = SetSucces;
					msg.obj = value;
				} else {
					msg.what = AppError;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};

		t.start();
		UIHelper.showCustomWaitDialog(EmailListActivity.this, "", false, false);
	}

	// 显示下拉视图
	private void showPopMenu(View anchor, View button) {
		View view;
		// The layout is inflated once; the listeners and check marks below are refreshed on every
		// call so they follow isAllMail.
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
		viewUnOver = (RelativeLayout) view
				.findViewById(R.id.mail_unover_rel);
		viewUnOver.setOnClickListener(this);
		// Only the row for the list being shown displays its selection mark.
		if (isAllMail) {
			viewAll.findViewById(R.id.lable_is_sel).setVisibility(
					View.VISIBLE);
			viewUnOver.findViewById(R.id.lable_is_sel).setVisibility(
					View.GONE);
		} else {
			viewAll.findViewById(R.id.lable_is_sel).setVisibility(
					View.GONE);
			viewUnOver.findViewById(R.id.lable_is_sel).setVisibility(
					View.VISIBLE);
		}

		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);

		pw.setOutsideTouchable(true);
		// Set together with outside-touchable so that a tap outside the popup can dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());

		// A 10dp x offset is converted to pixels; the y offset is the footer's height, so the
		// popup sits just above the footer, measured from the bottom-left of the anchor.
		int w = UIHelper.dip2px(this, 10);
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,
				button.getHeight());
	}

}
