/*
 * Lets the user create a backlog item for another employee, or edit, delete, follow or set a
 * reminder on an existing item passed in the launching Intent. onCreate binds the views and a
 * main-thread Handler, then iniData switches to edit mode when a Backlog extra is present and
 * loads its reminder. Each network action runs HttpTools on a new Thread and posts a Message whose
 * what code (-1, 1, 2, 4, 5, 6) selects a branch in the Handler. Receiver, content, completion
 * time and reminder are picked in child activities started for result, and their replies fill the
 * fields that a save later sends.
 */
package com.daldedex.oa.backlog.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.backlog.entity.Backlog;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SetRemindActivity;
import com.daldedex.oa.care.ui.CareSelManActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BacklogOrderEditActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Employee choices keyed by employee number, filled on the worker thread in getManListForOrder
	 * and passed to the picker screen; once it is non-empty it is reused instead of being queried
	 * again.
	 */
	private Map<String, SelItem> manList4O = new HashMap<String, SelItem>();
	/**
	 * Last employee query result, walked once to build manList4O.
	 */
	private DataSet dataSet;

	// 主UI
	private RelativeLayout mainRel, buttomRel;
	private RelativeLayout rDateTimeRel;
	// 顶栏UI
	private RelativeLayout returnBtn, saveBtn;
	// 底栏UI
	private RelativeLayout popMenuBtn, setCompTime, setRemind, setCare,
			setDelete;
	// 正文UI
	private EditText regmanEdt, titleEdt, contEdt;
	private TextView regdateTxt, sdateTxt, cdateTxt, rdateTxt;
	private RelativeLayout sDateTimeRel, cDateTimeRel;

	private PopupWindow pw;
	private Context ctx;
	private Handler mHandler;
	private Dialog dialog;
	private TextView msgTxt;
	private Button ok, cancel;

	// 当前数据赋值
	private Backlog backlog;
	/**
	 * regmanNo is the receiver's employee number, sent as RegManNo; compDate and compTime hold the
	 * "yyyy-MM-dd" and "HH:mm" parts, and both are empty when no completion time is set.
	 */
	private String regmanNo = "", compDate = "", compTime = "";
	/**
	 * Reminder state shared with the reminder screen; ifSendMsg "0" leaves out the SMS label in
	 * the reminder text, and an empty remindDate means no Rtime is sent.
	 */
	private String ifSendMsg = "0", remindDate = "", remindTime = "";
	// 1：新增事项，2：修改事项
	private Integer inputType = 1;
	/**
	 * Application object that supplies the user mark, user code and user name used by the
	 * requests.
	 */
	private InfoApplication ia;

	/**
	 * Blank final fields must be assigned in the constructor; these values are the request codes
	 * that onActivityResult matches.
	 */
	public BacklogOrderEditActivity() {
		ALTER_REGMAN = 1;
		ALTER_CONT = 2;
		ALTER_COMPT = 3;
		ALTER_REMIND = 4;
	}

	/**
	 * One request code per child screen: receiver picker, content editor, completion time and
	 * reminder.
	 */
	private final byte ALTER_REGMAN, ALTER_CONT, ALTER_COMPT, ALTER_REMIND;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 顶栏
		case R.id.bl_edit_cansel:
			finish();
			break;
		case R.id.bl_edit_save:
			// 新增或者修改事项
			if (checkVal()) {
				// Validation must pass first; inputType, set by iniData from the backlog extra,
				// chooses between the NewBacklog and EditBacklog calls.
				if (inputType == 1)
					doNewBacklog();
				else
					doEditBacklog();
			}
			break;
		// 底栏
		case R.id.backlog_edit_popmenu_rel:
			showPopMenu(mainRel, buttomRel);
			break;
		// 正文
		case R.id.bl_edit_context:
			// The content detail editor opens only while the completion-time row is visible.
			if (cDateTimeRel.getVisibility() == View.VISIBLE)
				openContextDetail();
			break;
		// 弹出菜单
		// 设置完成时间
		case R.id.bl_set_comptime:
			// Each popup entry dismisses the popup before it opens its screen or dialog.
			pw.dismiss();
			openSetCompTimeView();
			break;
		case R.id.bl_set_remind:
			pw.dismiss();
			openSetRmindView();
			break;
		// 关注事项
		case R.id.bl_set_care:
			pw.dismiss();
			doCare();
			break;
		case R.id.bl_set_delete:
			pw.dismiss();
			deleteAlert();
			break;
		case R.id.bl_edit_regman_edt:
			// 获取部门员工
			if (manList4O == null || manList4O.size() == 0)
				getManListForOrder();
			else {
				// With a cached list, message 2 is posted at once, so the Handler opens the picker
				// without a new query.
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
			break;
		// 自定义AlertDialog
		case R.id.base_cancel:
			dialog.dismiss();
			break;
		case R.id.base_ok:
			dialog.dismiss();
			// Deletion starts only from the OK button of the dialog built in deleteAlert.
			doDelete();
			break;
		}

	}

	/**
	 * Marks the current backlog as followed (IsCare "1") through AttentionBacklog; the reply
	 * arrives as message 6, and a result of "1" returns RESULT_OK and closes the screen.
	 */
	@SuppressWarnings("static-access")
	private void doCare() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BlNo", backlog.getBacklogNo());
				param.put("IsCare", "1");
				HttpTools ht = new HttpTools(ia, "AttentionBacklog", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = 6;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "设置中..", false, false);
	}

	/**
	 * Binds the views and builds mHandler; it must run before iniData, which may start a thread
	 * that posts to mHandler.
	 */
	private void iniView() {
		// 主UI
		mainRel = (RelativeLayout) this.findViewById(R.id.bl_edit_main);
		buttomRel = (RelativeLayout) this.findViewById(R.id.bl_edit_bottom);
		// 顶栏
		returnBtn = (RelativeLayout) this.findViewById(R.id.bl_edit_cansel);
		returnBtn.setOnClickListener(this);
		saveBtn = (RelativeLayout) this.findViewById(R.id.bl_edit_save);
		saveBtn.setOnClickListener(this);
		// 底栏
		popMenuBtn = (RelativeLayout) this
				.findViewById(R.id.backlog_edit_popmenu_rel);
		popMenuBtn.setOnClickListener(this);
		// 正文
		regmanEdt = (EditText) this.findViewById(R.id.bl_edit_regman_edt);
		regmanEdt.setOnClickListener(this);
		regdateTxt = (TextView) this.findViewById(R.id.bl_edit_reg_date_txt);
		sDateTimeRel = (RelativeLayout) this
				.findViewById(R.id.bl_edit_start_date);
		sdateTxt = (TextView) this.findViewById(R.id.bl_edit_start_date_txt);
		cDateTimeRel = (RelativeLayout) this.findViewById(R.id.bl_edit_date);
		cdateTxt = (TextView) this.findViewById(R.id.bl_eidt_date_txt);
		titleEdt = (EditText) this.findViewById(R.id.bl_edit_title_edt);
		contEdt = (EditText) this.findViewById(R.id.bl_edit_context);
		rDateTimeRel = (RelativeLayout) this.findViewById(R.id.bl_edit_remind);
		rdateTxt = (TextView) this.findViewById(R.id.bl_edit_remind_txt);
		// Runs on the main thread and receives every worker's Message; it cancels the wait dialog
		// before branching, so each reply, success or error, ends the spinner.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				// 错误信息提示
				case -1:
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					break;
				// Code 1 is shared by new, edit and delete: "1" sets RESULT_OK, shows the success
				// toast and finishes, "0" shows the failure toast, and any other string does
				// nothing.
				case 1:
					String res = msg.obj.toString();
					if (res.equals("1")) {
						setResult(RESULT_OK);
						UIHelper.showCustomTost(BacklogOrderEditActivity.this,
								1, "保存成功", 0);
						finish();
					} else if (res.equals("0")) {
						UIHelper.showCustomTost(BacklogOrderEditActivity.this,
								2, "保存失败", 0);
					}
					break;
				// Reached after the employee query or straight from a click when the list is
				// cached; an empty list shows a hint instead of the picker.
				case 2:
					if (manList4O.size() == 0)
						UIHelper.showCustomTost(BacklogOrderEditActivity.this,
								3, "暂无可选员工!", 0);
					else
						showSelManView();
					break;
				case 4:
					// 获取事项的提醒设置信息
					String res4 = msg.obj.toString();
					// The server answers with the literal text "null" when the item has no
					// reminder, and the row then stays as it is.
					if (!res4.equalsIgnoreCase("null")) {
						// Fixed positions: index 0 is the SMS flag, 2 to 11 the ten-character
						// date, 13 to 17 the five-character time, so a reply such as "1 yyyy-MM-dd
						// HH:mm" must be at least 18 characters long.
						ifSendMsg = res4.substring(0, 1);
						remindDate = res4.substring(2, 12);
						remindTime = res4.substring(13, 18);
						rDateTimeRel.setVisibility(View.VISIBLE);
						String temp = remindDate + " " + remindTime;
						rdateTxt.setText(getResources().getString(
								R.string.backlog_remind_txt, temp,
								(ifSendMsg.equals("0") ? "" : "短信提醒")));

					}
					break;
				case 5:
					// 设置事项的提醒信息
					String res5 = msg.obj.toString();
					// The reminder fields already hold the values just sent, so on success the row
					// is only redrawn from them, or hidden when the date was cleared.
					if (res5.equals("1")) {
						if (!remindDate.equals("")) {
							rDateTimeRel.setVisibility(View.VISIBLE);
							String temp = remindDate + " " + remindTime;
							rdateTxt.setText(getResources().getString(
									R.string.backlog_remind_txt, temp,
									(ifSendMsg.equals("0") ? "" : "短信提醒")));
						} else
							rDateTimeRel.setVisibility(View.GONE);
					} else if (res5.equals("0")) {
						UIHelper.showCustomTost(BacklogOrderEditActivity.this,
								2, "设置失败", 0);
					}
					break;
				case 6:
					// Follow result: "1" closes the screen with RESULT_OK, anything else shows a
					// failure toast.
					if (msg.obj.toString().equals("1")) {
						UIHelper.showCustomTost(BacklogOrderEditActivity.this,
								1, "设置成功", 0);
						setResult(RESULT_OK);
						finish();
					} else {
						UIHelper.showCustomTost(BacklogOrderEditActivity.this,
								2, "设置失败", 0);
					}

					break;
				}
			}

		};

	}

	/**
	 * A Backlog extra switches to edit mode (inputType 2) and fills title, content, receiver and
	 * issue time; without it the screen stays in new-item mode with empty fields.
	 */
	private void iniData() {
		// 获取修改事项信息
		backlog = (Backlog) getIntent().getSerializableExtra("backlog");
		if (backlog != null) {
			inputType = 2;
			((TextView) findViewById(R.id.bl_edit_head_txt)).setText("修改事项");
			titleEdt.setText((backlog.getTitle()));
			contEdt.setText((backlog.getBacklogText()));
			regmanEdt.setText(backlog.getRegManNm());
			regmanNo = backlog.getRegManNo();
			regdateTxt.setText("下达时间：" + backlog.getRegTime());
			// 修改状态下开始时间有效的时候显示
			if (!backlog.getStartTime().equalsIgnoreCase("null")) {
				// 截取出日期和时间
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				Date date;
				try {
					// The stored time is parsed as "yyyy-MM-dd HH:mm" and split again into date
					// and time; a ParseException is only logged, leaving the row unchanged.
					date = format.parse(backlog.getStartTime());
					String sdate = StringUtils.getFormatDateTime(date,
							"yyyy-MM-dd");
					String stime = StringUtils.getFormatDateTime(date, "HH:mm");
					if (!sdate.equals("")) {
						sdateTxt.setText("开始时间：" + sdate + " " + stime);
						sDateTimeRel.setVisibility(View.VISIBLE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
			if (!backlog.getCompTime().equalsIgnoreCase("null")) {
				// 截取出日期和时间
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				Date date;
				try {
					date = format.parse(backlog.getCompTime());
					String cdate = StringUtils.getFormatDateTime(date,
							"yyyy-MM-dd");
					String ctime = StringUtils.getFormatDateTime(date, "HH:mm");
					if (!cdate.equals("")) {
						// Copying the parts into compDate and compTime makes an edit save resend
						// the existing completion time unless the user changes it.
						compDate = cdate;
						compTime = ctime;
						cdateTxt.setText("要求完成时间：" + cdate + " " + ctime);
						cDateTimeRel.setVisibility(View.VISIBLE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
			// 获取提醒信息
			getRemindInfoByNet();
		}
	}

	/**
	 * Queries all employees through QueryEmp with empty Emp and DeptNo filters, rebuilds
	 * manList4O, and posts message 2 even when no DataSet came back, so the Handler can show the
	 * empty-list hint.
	 */
	@SuppressWarnings("static-access")
	private void getManListForOrder() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("Emp", "");
				param.put("DeptNo", "");
				HttpTools ht = new HttpTools(ia, "QueryEmp", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					dataSet = res.getResultDs();
					if (manList4O != null) {
						manList4O.clear();
					} else {
						manList4O = new HashMap<String, SelItem>();
					}
					if (dataSet != null) {
						// Only the first row whose name equals the current user's name is skipped;
						// later rows with the same name are kept.
						boolean keepcheck = true;
						String UserNm = ia.getUserName();
						dataSet.first();
						while (!dataSet.eof()) {
							String selNo = dataSet.getFieldValue("EmpNo");
							String selNm = dataSet.getFieldValue("EmpNm");
							// 去名单中去掉本人
							if (keepcheck && selNm.equals(UserNm)) {
								keepcheck = false;
								dataSet.next();
								continue;
							}
							SelItem item = new SelItem();
							item.setselNo(selNo);
							item.setselName(selNm);
							// 设置拼音号码
							if (HanziUtil.isChineseChar(selNm))
								selNm = HanziUtil.getFirstPinYin(selNm);
							// selCode is the first-letter pinyin of a Chinese name, otherwise the
							// name unchanged.
							item.setselCode(selNm);
							dataSet.next();
							manList4O.put(item.getselNo(), item);
						}
					}
					msg.what = 2;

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
	 * The map goes to the picker as a Serializable extra; the picker's SelNms and SelNos reply is
	 * handled under ALTER_REGMAN.
	 */
	private void showSelManView() {
		Intent intent = new Intent(this, CareSelManActivity.class);
		intent.putExtra("Datas", (Serializable) manList4O);
		startActivityForResult(intent, ALTER_REGMAN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without a data Intent are ignored for every request code.
		if (data != null) {
			if (requestCode == ALTER_REGMAN && data != null
					&& resultCode == RESULT_OK) {
				String selMan = data.getStringExtra("SelNms");
				// An empty selection keeps the previous receiver name and number.
				if (!selMan.equals("")) {
					regmanEdt.setText(selMan);
					regmanNo = data.getStringExtra("SelNos");
				}

			} else if (requestCode == ALTER_CONT && resultCode == RESULT_OK) {
				String val = data.getStringExtra("val");
				contEdt.setText(val);

			} else if (requestCode == ALTER_COMPT && resultCode == RESULT_OK) {
				String cdate = data.getStringExtra("cdate");
				String ctime = data.getStringExtra("ctime");
				// An empty date from the completion-time screen hides the row. compDate and
				// compTime are cleared, so a later save sends no completion time.
				if (!cdate.equals("")) {
					cDateTimeRel.setVisibility(View.VISIBLE);
					compDate = cdate;
					compTime = ctime;
					cdateTxt.setText("要求完成时间：" + cdate + " " + ctime);
				} else {
					cDateTimeRel.setVisibility(View.GONE);
					compDate = "";
					compTime = "";
				}
			} else if (requestCode == ALTER_REMIND && resultCode == RESULT_OK) {
				// The new reminder values are stored first, because doSaveRemind sends them at
				// once and message 5 redraws the row from them.
				ifSendMsg = data.getStringExtra("ifSendMsg");
				remindDate = data.getStringExtra("rdate");
				remindTime = data.getStringExtra("rtime");
				doSaveRemind();
			}
		}
	}

	private void openContextDetail() {
		Intent intent = new Intent(this, BacklogDetailActivity.class);
		intent.putExtra("val", contEdt.getText().toString());
		startActivityForResult(intent, ALTER_CONT);
	}

	/**
	 * The current completion values are passed so the screen opens prefilled; a reply with an
	 * empty cdate clears them.
	 */
	private void openSetCompTimeView() {
		Intent intent = new Intent(this, BacklogSetCompTimeActivity.class);
		intent.putExtra("cdate", compDate);
		intent.putExtra("ctime", compTime);
		intent.putExtra("title", getResources().getString(R.string.backlog_ctime));
		startActivityForResult(intent, ALTER_COMPT);
	}

	private void openSetRmindView() {
		Intent intent = new Intent(this, SetRemindActivity.class);
		intent.putExtra("ifSendMsg", ifSendMsg);
		intent.putExtra("rdate", remindDate);
		intent.putExtra("rtime", remindTime);
		startActivityForResult(intent, ALTER_REMIND);
	}

	/**
	 * Requires a receiver, then a title, then limits the title to 100 GB2312 bytes: 50 Chinese
	 * characters take 100 bytes and pass, 51 take 102 and are rejected, while 100 ASCII letters
	 * pass. An encoding failure is only logged and the input is accepted.
	 */
	private boolean checkVal() {
		boolean check = false;
		String titletext = titleEdt.getText().toString();
		if (regmanEdt.getText().toString().equals("")) {
			UIHelper.showCustomTost(this, 3, "请填写接收人!", 0);
		} else if (titletext.equals("")) {
			UIHelper.showCustomTost(this, 3, "请填写事项标题!", 0);
		} else if (check == false) {
			try {
				if (titletext.toString().getBytes("gb2312").length > 100) {
					UIHelper.showCustomTost(this, 3, "标题超过50字，请删减字数!", 0);
					return check;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			check = true;
		}
		return check;
	}

	/**
	 * Sends a new item with the title, content, chosen receiver as RegManNo, the current user's
	 * code as OrderManNo, isCare "0" and an optional completion time; the reply comes back as
	 * message 1.
	 */
	@SuppressWarnings("static-access")
	private void doNewBacklog() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BacklogTitle", titleEdt.getText().toString());
				if (!contEdt.equals(""))
					param.put("BacklogText", contEdt.getText().toString());
				param.put("RegManNo", regmanNo);
				param.put("OrderManNo", ia.getUserCode());
				// The completion time gains seconds: compDate "yyyy-MM-dd" and compTime "HH:mm"
				// become "yyyy-MM-dd HH:mm:00"; with no date, CompTime is left out.
				String cdate = compDate;
				if (!cdate.equals("")) {
					cdate += " " + compTime + ":00";
					param.put("CompTime", cdate);
				}
				param.put("isCare", "0");
				HttpTools ht = new HttpTools(ia, "NewBacklog", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = 1;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据保存中", false, false);
	}

	/**
	 * Builds the same request as a new item, plus BacklogNo from the edited item and without
	 * isCare, and reports through message 1.
	 */
	@SuppressWarnings("static-access")
	private void doEditBacklog() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BacklogNo", backlog.getBacklogNo().toString());
				param.put("BacklogTitle", titleEdt.getText().toString());
				if (!contEdt.equals(""))
					param.put("BacklogText", contEdt.getText().toString());
				param.put("RegManNo", regmanNo);
				param.put("OrderManNo", ia.getUserCode());
				String cdate = compDate;
				if (!cdate.equals("")) {
					cdate += " " + compTime + ":00";
					param.put("CompTime", cdate);
				}
				HttpTools ht = new HttpTools(ia, "EditBacklog", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = 1;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据保存中", false, false);
	}

	/**
	 * The popup is created once and its content view reused; listeners are bound again on each
	 * call, delete and reminder are made visible only in edit mode, and the follow entry is hidden
	 * in new mode.
	 */
	private void showPopMenu(View anchor, View button) {
		View view;
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.backlog_order_edit_setting, null);
			pw = new PopupWindow(view, RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT);
		} else
			view = pw.getContentView();

		// 设置完成时间
		setCompTime = (RelativeLayout) view.findViewById(R.id.bl_set_comptime);
		setCompTime.setOnClickListener(this);
		// 关注事项
		setCare = (RelativeLayout) view.findViewById(R.id.bl_set_care);
		setCare.setOnClickListener(this);
		if (inputType == 2) {
			// 删除事项
			setDelete = (RelativeLayout) view.findViewById(R.id.bl_set_delete);
			setDelete.setOnClickListener(this);
			setDelete.setVisibility(View.VISIBLE);
			// 事项设置提醒
			setRemind = (RelativeLayout) view.findViewById(R.id.bl_set_remind);
			setRemind.setOnClickListener(this);
			setRemind.setVisibility(View.VISIBLE);
		} else {
			// 关注事项只在修改状态显示
			setCare.setVisibility(View.GONE);

		}

		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true); // 点击popWindow外面部分时候pop窗口消失
		// A background drawable is set so that touching outside the popup dismisses it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// Placed 10dp from the left and lifted by the bottom bar's height from the bottom edge, so
		// the menu sits just above the bar.
		int w = UIHelper.dip2px(this, 10);
		pw.showAtLocation(anchor, android.view.Gravity.BOTTOM
				| android.view.Gravity.LEFT, w, button.getHeight());

	}

	/**
	 * The confirm dialog's buttons are routed to onClick under base_ok and base_cancel; the dialog
	 * is kept in a field so those branches can dismiss it.
	 */
	private void deleteAlert() {
		View view = getLayoutInflater()
				.inflate(R.layout.base_dialog, null);
		String msg = getResources().getString(
				R.string.backlog_delete_hint); // 提示内容
		msgTxt = (TextView) view.findViewById(R.id.base_alert_msg);
		msgTxt.setText(msg);
		cancel = (Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(this);
		ok = (Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(this);
		dialog = UIHelper.showCustomDialog(view, this, true);
		dialog.show();
	}

	// 删除一个事项
	@SuppressWarnings("static-access")
	private void doDelete() {
		// Deletion reports through code 1, so a "1" reply takes the same branch as a save and
		// finishes with RESULT_OK.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("BacklogNo", backlog.getBacklogNo());
				HttpTools ht = new HttpTools(ia, "DeleteBacklog", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = 1;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据删除中", false, false);
	}

	// 获取事项的提醒信息
	@SuppressWarnings("static-access")
	private void getRemindInfoByNet() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("BacklogNo", backlog.getBacklogNo());
				param.put("RemindManNo", ia.getUserCode());
				HttpTools ht = new HttpTools(ia, "GetBLRemindInfo", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = 4;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中...", false, false);
	}

	// 保存提醒设置
	@SuppressWarnings("static-access")
	private void doSaveRemind() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("BacklogNo", backlog.getBacklogNo());
				// With no date, Rtime is left out and only IfSendMsg is sent; on a "1" reply the
				// Handler hides the reminder row.
				if (!remindDate.equals(""))
					param.put("Rtime", remindDate + " " + remindTime + ":00");
				param.put("IfSendMsg", ifSendMsg);
				HttpTools ht = new HttpTools(ia, "SetBLRemind", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = 5;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "设置中...", false, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application is fetched before the views and data are set up, because the worker
		// threads started from iniData read it.
		ia = (InfoApplication) getApplication();
		setContentView(R.layout.backlog_order_edit);
		// ctx is used by the Handler's error toast.
		ctx = this;
		iniView();
		iniData();
	}

}
