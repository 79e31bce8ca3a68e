/*
 * Shows one followed backlog item and lets the user edit it, unfollow it, toggle its completion,
 * set a reminder or delete it. Each server call runs on a new background thread through HttpTools
 * and posts one Message to mHandler, which runs on the main thread, closes the wait dialog and
 * updates the views or finishes the activity. The shared bean holds the item's data: it comes from
 * the "bean" intent extra, or is filled from the server when an "InfoNo" extra is given. Both the
 * edit screen and the reminder screen return here through onActivityResult, which saves the
 * reminder or reloads the item.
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
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.backlog.entity.Backlog;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SetRemindActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class CareDetailActivity extends Activity implements OnClickListener {
	/**
	 * Message codes: each background request sets msg.what to one of these, and handleMessage
	 * switches on them. AppErr is shared by every request whose HTTP call failed.
	 */
	private final int DelBackLog = 1;
	private final int AppErr = -1;
	private final int SetRemin = 2;
	private final int CancelCare = 3;
	private final int SetFinish = 4;
	private final int GetRemin = 5;
	private final int GetBackLog = 6;
	// 设置提醒信息intent
	private final int sIntent4R = 99;
	// 编辑待办intent
	private final int sIntent4E = 98;
	/**
	 * Only "0" is treated as "no SMS"; any other value makes the reminder text add the SMS label.
	 * It is replaced by the server value in GetRemin and by the reminder screen's result.
	 */
	private String ifSendMsg = "0";
	/**
	 * Stays empty until a reminder is loaded or chosen; doSaveRemind sends no Rtime while this is
	 * empty.
	 */
	private String remindDate = "";
	private String remindTime = "";
	/**
	 * Item number from the "InfoNo" extra; when present, the full item is fetched from the server
	 * instead of relying only on the passed bean.
	 */
	String infoNo = null;
	private Activity ctx;
	/**
	 * Created in iniData on the UI thread, so its messages are handled on the main thread and may
	 * touch views.
	 */
	private Handler mHandler;
	// view
	private EditText contentTxt;
	private TextView reminTxt;
	private TextView startTxt;
	private TextView finishTxt;
	private RelativeLayout reminRel;
	private RelativeLayout startRel;
	private RelativeLayout finishRel;
	private RelativeLayout mainView;
	private RelativeLayout bottomView;// 提交按钮所在的view
	private PopupWindow moreOpera;
	private RelativeLayout cancelCareRel;
	private RelativeLayout setFinishRel;
	private RelativeLayout setReminRel;
	private RelativeLayout delBackLogRel;
	/**
	 * Shared with the worker threads: doGetBacklogDetailByNo writes its fields in the background,
	 * and the handler reads them only after the GetBackLog message arrives.
	 */
	private Backlog bean;
	private RelativeLayout modifyRel;
	private RelativeLayout regRel;
	private TextView regLbl;
	private TextView regTxt;
	private TextView titleTxt;
	private InfoApplication ia;// 全局对象

	@Override
	public void onClick(View v) {
		// The popup is dismissed before each action so it does not stay over the wait dialog or
		// the next screen.
		switch (v.getId()) {
		case R.id.set_remin_rel:// 设置提醒
			this.moreOpera.dismiss();
			this.openSetRmindView();
			break;
		case R.id.cancel_care_rel:// 取消关注
			this.moreOpera.dismiss();
			this.doCancelCare();
			break;
		case R.id.set_finish_rel:// 设置/取消 完成标志
			this.moreOpera.dismiss();
			this.doSetComp();
			break;
		case R.id.delete_backlog_rel:
			this.moreOpera.dismiss();
			this.doDelete();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.care_detail);
		this.iniData();
		this.iniView();
		// Read after iniView, so an item passed only by number is shown first with its views
		// hidden and is filled later by the GetBackLog message.
		this.infoNo = this.getIntent().getStringExtra("InfoNo");
		if (this.infoNo != null)
			this.doGetBacklogDetailByNo();
		// Runs even when no "InfoNo" was given, and uses bean.getBacklogNo() on its thread, so a
		// bean must already exist by this point.
		this.getRemindInfoByNet();// 获取提醒信息
	}

	/**
	 * 初始化控件
	 */
	private void iniView() {
		this.regRel = (RelativeLayout) this
				.findViewById(R.id.care_detail_regman);
		this.regLbl = (TextView) this.findViewById(R.id.care_detail_regman_lbl);
		this.regTxt = (TextView) this.findViewById(R.id.care_detail_regman_edt);
		this.titleTxt = (TextView) this.findViewById(R.id.care_detail_title_edt);
		this.contentTxt = (EditText) findViewById(R.id.care_content__context);
		this.reminRel = (RelativeLayout) this
				.findViewById(R.id.care_detail_remind);
		this.reminTxt = (TextView) findViewById(R.id.care_detail_remind_txt);
		this.startRel = (RelativeLayout) this
				.findViewById(R.id.care_detail_start_date);
		this.startTxt = (TextView) findViewById(R.id.care_detail_start_date_txt);
		this.finishRel = (RelativeLayout) this
				.findViewById(R.id.care_detail_date);
		this.finishTxt = (TextView) findViewById(R.id.care_detail_date_txt);
		this.mainView = (RelativeLayout) findViewById(R.id.care_detail_main);
		bottomView = (RelativeLayout) findViewById(R.id.care_detail_bottom);
		this.modifyRel = (RelativeLayout) this
				.findViewById(R.id.care_detail_save);
		// The edit button is kept only when the order-man number is non-empty and equals the user
		// code exactly. Visibility is decided only here, and a later reload through fillViewData
		// does not revisit it.
		if (this.bean != null) {// 填值
			if (this.bean.getOrderManNo().equals("")
					|| !this.bean.getOrderManNo().equals(
							this.ia.getUserCode()))
				// 不能编辑
				this.modifyRel.setVisibility(View.GONE);
			this.fillViewData();
		} else
			this.modifyRel.setVisibility(View.GONE);

	}

	/**
	 * 根据bean填充相应的数据
	 */
	private void fillViewData() {
		// All three optional rows are hidden first so that a second call, after a reload, starts
		// from a clean state and only re-shows rows the new data supports.
		this.regRel.setVisibility(View.GONE);
		this.startRel.setVisibility(View.GONE);
		this.finishRel.setVisibility(View.GONE);
		// A personal item is one with no order man (empty or the text "null") or whose order man
		// is the current user, compared ignoring case. For such items the receiver is shown.
		// Otherwise the person who issued the item is shown.
		if (this.bean.getOrderManNo().equals("")
				|| this.bean.getOrderManNo().equalsIgnoreCase("null")
				|| this.bean.getOrderManNo().equalsIgnoreCase(
						this.ia.getUserCode())) {// 个人待办
			// The receiver row appears only when a registering person exists and is not the
			// current user. A user's own personal item therefore shows no person row.
			if (!this.bean.getRegManNo().equals("")
					&& !this.bean.getRegManNo().equals(this.ia.getUserCode())) {
				this.regRel.setVisibility(View.VISIBLE);
				this.regLbl.setText("接收人:");
				this.regTxt.setText(this.bean.getRegManNm());
			}
		} else {
			this.regRel.setVisibility(View.VISIBLE);
			this.regLbl.setText("下达人:");
			this.regTxt.setText(this.bean.getOrderMan());
		}
		this.titleTxt.setText(this.bean.getTitle());
		this.contentTxt.setText(this.bean.getBacklogText());
		// The server may send the literal text "null" for a missing time, so both that and the
		// empty string keep the row hidden. The completion time below follows the same rule.
		if (!this.bean.getStartTime().equals("")
				&& !this.bean.getStartTime().equalsIgnoreCase("null")) {
			this.startRel.setVisibility(View.VISIBLE);
			this.startTxt.setText(this.bean.getStartTime());
		}
		if (!this.bean.getCompTime().equals("")
				&& !this.bean.getCompTime().equalsIgnoreCase("null")) {
			this.finishRel.setVisibility(View.VISIBLE);
			this.finishTxt.setText(this.bean.getCompTime());
		}
	}

	private void iniData() {
		// May be null when the activity is opened with only "InfoNo"; doGetBacklogDetailByNo then
		// creates it.
		this.bean = (Backlog) this.getIntent().getSerializableExtra("bean");
		this.ctx = this;
		ia = (InfoApplication) this.getApplication();
		// One handler serves every request, telling replies apart by msg.what. For every code
		// except AppErr, msg.obj is the server's result string, with "1" meaning success.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Runs for every message, whichever request it came from. This closes the wait
				// dialog shown by the method that started that request.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case AppErr:// 异常消息
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					break;
				case GetBackLog:// 获取相关信息
					// The worker sets "1" only when the data set had at least one record, and by
					// then it has already copied the fields into bean.
					if (msg.obj.toString().equals("1"))// 有数据

						fillViewData();
					else {
						UIHelper.showCustomTost(ctx, 2, "数据获取失败!",
								Toast.LENGTH_SHORT);
						// RESULT_OK is set even on failure so the calling screen refreshes its
						// list after this screen closes.
						CareDetailActivity.this.setResult(RESULT_OK);// 通知上级activity作相关操作
						ctx.finish();
					}
					break;
				case DelBackLog:// 删除待办
					if (msg.obj.toString().equals("1")) {// 删除成功
						UIHelper.showCustomTost(ctx, 1, "删除成功!",
								Toast.LENGTH_SHORT);
						CareDetailActivity.this.setResult(RESULT_OK);// 通知上级activity作相关操作
						ctx.finish();
					} else
						UIHelper.showCustomTost(ctx, 2, "删除失败!",
								Toast.LENGTH_SHORT);
					break;
				case SetRemin:// 设置提醒

					if (msg.obj.toString().equals("1")) {
						CareDetailActivity.this.reminRel
								.setVisibility(View.VISIBLE);
						String temp = CareDetailActivity.this.remindDate + " "
								+ CareDetailActivity.this.remindTime;
						CareDetailActivity.this.reminTxt
								.setText(temp
										+ " "
										+ (CareDetailActivity.this.ifSendMsg
												.equals("0") ? "" : "短信提醒"));
						UIHelper.showCustomTost(ctx, 1, "设置成功!",
								Toast.LENGTH_SHORT);
					} else
						UIHelper.showCustomTost(ctx, 2, "设置失败!",
								Toast.LENGTH_SHORT);
					break;
				case CancelCare:
					if (msg.obj.toString().equals("1")) {// 取消成功
						UIHelper.showCustomTost(ctx, 1, "设置成功!",
								Toast.LENGTH_SHORT);
						CareDetailActivity.this.setResult(RESULT_OK);// 通知上级activity作相关操作
						ctx.finish();
					} else
						UIHelper.showCustomTost(ctx, 2, "设置失败!",
								Toast.LENGTH_SHORT);
					break;
				case SetFinish:
					String tag, tagStr;
					// The local completion flag is inverted whenever a SetFinish message arrives,
					// matching the State value doSetComp sent. The result string decides only
					// whether the success or failure toast is shown.
					if (CareDetailActivity.this.bean.getIfComp().equals("1"))
						tag = "0";
					else
						tag = "1";
					CareDetailActivity.this.bean.setIfComp(tag);

					if (tag.equals("1"))
						tagStr = "设置";
					else
						tagStr = "取消";
					// For example, if ifComp was "0", tag becomes "1" and the toast reads "设置成功!"
					// on success or "设置失败!" otherwise.
					if (msg.obj.toString().equals("1"))
						UIHelper.showCustomTost(ctx, 1, tagStr + "成功!",
								Toast.LENGTH_SHORT);
					else
						UIHelper.showCustomTost(ctx, 2, tagStr + "失败!",
								Toast.LENGTH_SHORT);
					break;
				case GetRemin:// 获取提醒信息
					String res = msg.obj.toString();
					// The server returns the literal "null" when no reminder exists. Otherwise the
					// string is read by fixed positions: character 0 is the SMS flag, characters
					// 2–11 a ten-character date, and characters 13–17 a five-character time. A
					// reply shorter than 18 characters would make substring throw.
					if (!res.equalsIgnoreCase("null")) {// 说明存在提醒信息
						CareDetailActivity.this.ifSendMsg = res.substring(0, 1);
						CareDetailActivity.this.remindDate = res.substring(2,
								12);
						CareDetailActivity.this.remindTime = res.substring(13,
								18);
						CareDetailActivity.this.reminRel
								.setVisibility(View.VISIBLE);
						String temp = CareDetailActivity.this.remindDate + " "
								+ CareDetailActivity.this.remindTime;
						CareDetailActivity.this.reminTxt
								.setText(getResources()
										.getString(
												R.string.set_remind_info_txt,
												temp,
												(CareDetailActivity.this.ifSendMsg
														.equals("0") ? ""
														: "短信提醒")));
					}
					break;
				}
			}

		};
	}

	/**
	 * 通过网络获取是否已设置了提醒信息
	 */
	private void getRemindInfoByNet() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				// Uses the same BlKindNo value as doSaveRemind, so this reads back the reminder
				// that method stores.
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("BlNo", bean.getBacklogNo());// 待办号
				param.put("BlKindNo", "TDE022");// 关注提醒
				param.put("RemindManNo", ia.getUserCode());
				HttpTools ht = new HttpTools(ia, "GetRemindOnTime", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = GetRemin;
					msg.obj = value;
				} else {
					msg.what = AppErr;
					msg.obj = res.getErrMsg().getExcType();
				}
				// A failed call sends AppErr with the exception type, which the handler turns into
				// a connection-error toast.
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// Showing the dialog after start is enough, because the reply is handled on the main
		// thread only after this method returns, so it is never cancelled before it appears.
		UIHelper.showCustomWaitDialog(ctx, "数据加载中...", false, false);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onReturnClick(View v) {
		this.ctx.finish();
	}

	/**
	 * 显示编辑界面
	 * 
	 * @param v
	 */
	public void doEdit(View v) {
		Intent intent = new Intent(this, CareModifyActivity.class);
		intent.putExtra("bean", this.bean);
		this.startActivityForResult(intent, this.sIntent4E);
	}

	public void showPopMenu(View v) {
		View view = null;
		// The popup and its view are built once and then reused. Listeners and visibility are
		// reapplied on every call, because the completion state can change between calls.
		if (this.moreOpera == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.care_detail_pw, null);
			moreOpera = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

		} else
			view = this.moreOpera.getContentView();
		this.cancelCareRel = (RelativeLayout) view
				.findViewById(R.id.cancel_care_rel);
		this.cancelCareRel.setOnClickListener(this);
		this.setReminRel = (RelativeLayout) view
				.findViewById(R.id.set_remin_rel);
		this.setReminRel.setOnClickListener(this);
		this.setFinishRel = (RelativeLayout) view
				.findViewById(R.id.set_finish_rel);
		this.setFinishRel.setOnClickListener(this);
		TextView temp = (TextView) this.setFinishRel
				.findViewById(R.id.set_finish_txt);
		this.delBackLogRel = (RelativeLayout) view
				.findViewById(R.id.delete_backlog_rel);
		this.delBackLogRel.setOnClickListener(this);
		// Delete and the divider line inside the finish row are hidden under the same rule that
		// hides the edit button. Once hidden they are not shown again, since later calls reuse the
		// same view.
		if (this.bean.getOrderManNo().equals("")
				|| !this.bean.getOrderManNo().equals(this.ia.getUserCode())) {
			this.delBackLogRel.setVisibility(View.GONE);
			View tempLine = this.setFinishRel.findViewById(R.id.temp_line);
			tempLine.setVisibility(View.GONE);
		}
		// The label follows the current flag: "1" offers to undo completion, and any other value
		// offers to complete.
		if (this.bean.getIfComp().equals("1"))
			temp.setText("取消完成");
		else
			temp.setText("完成");
		this.moreOpera.setFocusable(true); // 设置PopupWindow可获得焦点
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		moreOpera.setOutsideTouchable(true); // 设置PopupWindow可触摸补助焦点
		// A non-null background lets the popup close when touched outside, which works together
		// with setOutsideTouchable above.
		this.moreOpera.setBackgroundDrawable(new BitmapDrawable());// 使其聚集
		int w = UIHelper.dip2px(this, 10);
		// Anchored to the bottom-left of the main view, 10 dp from the left edge and raised by the
		// bottom bar's height so it sits just above the submit bar.
		this.moreOpera.showAtLocation(mainView, Gravity.BOTTOM | Gravity.LEFT, w,
				bottomView.getHeight());
	}

	private void doDelete() {// 删除待办

		Thread t = new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("BacklogNo", bean.getBacklogNo());
				HttpTools ht = new HttpTools(ia, "DeleteBacklog", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = DelBackLog;
					msg.obj = value;
				} else {
					msg.what = AppErr;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ctx, "数据删除中", false, false);
	}

	private void doSetComp() {// 设置完成
		Thread t = new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("BacklogNo", bean.getBacklogNo());
				// Requests the opposite of the current flag: "1" sends "0", and any other value
				// sends "1". The handler flips bean to the same value.
				param.put("State", bean.getIfComp().equals("1") ? "0" : "1");
				HttpTools ht = new HttpTools(ia, "SetBLCompState", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = SetFinish;
					msg.obj = value;
				} else {
					msg.what = AppErr;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();

		UIHelper.showCustomWaitDialog(ctx, "设置中...", false, false);
	}

	private void doCancelCare() {// 取消关注
		Thread t = new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BlNo", bean.getBacklogNo());
				param.put("IsCare", "0");
				HttpTools ht = new HttpTools(ia, "AttentionBacklog", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = CancelCare;
					msg.obj = value;
				} else {
					msg.what = AppErr;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ctx, "设置中...", false, false);
	}

	// 设置提醒
	private void openSetRmindView() {
		Intent intent = new Intent(ctx, SetRemindActivity.class);
		intent.putExtra("ifSendMsg", this.ifSendMsg);
		intent.putExtra("rdate", this.remindDate);
		intent.putExtra("rtime", this.remindTime);
		this.startActivityForResult(intent, this.sIntent4R);
	}

	// 保存提醒
	private void doSaveRemind() {

		Thread t = new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BlNo", bean.getBacklogNo());
				param.put("BlKindNo", "TDE022");// 提醒关注
				// The date and time are joined with ":00" seconds appended. With no date, the
				// request carries only the SMS flag and no time.
				if (!CareDetailActivity.this.remindDate.equals(""))
					param.put("Rtime", CareDetailActivity.this.remindDate + " "
							+ CareDetailActivity.this.remindTime + ":00");
				param.put("IfSendMsg", CareDetailActivity.this.ifSendMsg);
				HttpTools ht = new HttpTools(ia, "SetRemindOnTime", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = SetRemin;
					msg.obj = value;
				} else {
					msg.what = AppErr;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ctx, "设置中...", false, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing happens unless the child screen returned RESULT_OK. A reminder result without
		// data is ignored.
		if (resultCode == RESULT_OK)
			if (requestCode == this.sIntent4R && data != null) {
				this.ifSendMsg = data.getStringExtra("ifSendMsg");
				this.remindDate = data.getStringExtra("rdate");
				this.remindTime = data.getStringExtra("rtime");
				this.doSaveRemind();
			} else if (requestCode == this.sIntent4E) {
				// After an edit the item is fetched again, and this screen reports RESULT_OK to
				// its own caller so that screen can refresh too.
				this.doGetBacklogDetailByNo();
				this.setResult(RESULT_OK);
			}
	}

	/**
	 * 当编辑更新时,进入的待办没有附加数据
	 */
	private void doGetBacklogDetailByNo() {
		// When the activity was opened with only "InfoNo", the bean is created here, before the
		// thread starts, so getRemindInfoByNet, which starts right after in onCreate, sees it.
		if (this.bean == null) {
			this.bean = new Backlog();
			this.bean.setBacklogNo(this.infoNo);
		}
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BacklogNo", bean.getBacklogNo());
				HttpTools ht = new HttpTools(ia, "GetBacklogByNo", param);
				Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet ds = res.getResultDs();
					msg.what = GetBackLog;
					// When the item is found, msg.obj is set to "1" before the loop fills bean. An
					// empty result sends "0", which makes the handler close the screen.
					if (ds.getRecordCount() != 0) {
						msg.obj = "1";
						ds.first();
						// Every row overwrites the same bean, so with several records the last
						// row's values are kept.
						while (!ds.eof()) {
							CareDetailActivity.this.bean.setBacklogNo(ds
									.getFieldValue("BacklogNo"));
							CareDetailActivity.this.bean.setTitle(ds
									.getFieldValue("BacklogTitle"));
							CareDetailActivity.this.bean.setBacklogText(ds
									.getFieldValue("BacklogText"));
							CareDetailActivity.this.bean.setRegManNm(ds
									.getFieldValue("RegManNm"));
							CareDetailActivity.this.bean.setRegManNo(ds
									.getFieldValue("RegManNo"));
							CareDetailActivity.this.bean.setOrderMan(ds
									.getFieldValue("OrderManNm"));
							CareDetailActivity.this.bean.setOrderManNo(ds
									.getFieldValue("OrderManNo"));
							CareDetailActivity.this.bean.setStartTime(ds
									.getFieldValue("StartTime"));
							CareDetailActivity.this.bean.setCompTime(ds
									.getFieldValue("CompTime"));
							CareDetailActivity.this.bean.setRegTime(ds
									.getFieldValue("RegTime"));
							CareDetailActivity.this.bean.setIfComp(ds
									.getFieldValue("CompMark"));
							ds.next();
						}
					} else
						msg.obj = "0";
				} else {
					msg.what = AppErr;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ctx, "获取最新内容...", false, false);
	}
}
