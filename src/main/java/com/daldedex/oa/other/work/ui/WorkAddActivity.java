/*
 * A form for creating a work item addressed to another employee: the user picks a receiver, enters
 * a title and body, and may set a start time and a required completion time. Each picker is a
 * separate activity started for a result, and onActivityResult copies its answer into the receiver
 * number and date/time fields. Network calls run on plain threads that post a Message to mHandler,
 * which closes the wait dialog and acts on msg.what: -1 for a connection error, 1 for the save
 * reply, 2 for a ready employee list. The employee map is fetched once and reused on later picks.
 */
package com.daldedex.oa.other.work.ui;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.backlog.ui.BacklogSetCompTimeActivity;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.care.ui.CareSelManActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class WorkAddActivity extends Activity implements View.OnClickListener {
	private InfoApplication ia;
	private Context ctx;
	private RelativeLayout mainRel;
	private RelativeLayout buttomRel;

	private RelativeLayout orderRel;
	private EditText ordermanEdt;
	private RelativeLayout sDateTimeRel;
	private TextView sdateTxt;
	private RelativeLayout cDateTimeRel;
	private TextView cdateTxt;

	private EditText contEdt;
	private EditText titleEdt;
	private RelativeLayout returnBtn;
	private RelativeLayout saveBtn;
	private RelativeLayout moreBtn;
	private PopupWindow pw;
	private RelativeLayout setStartTime;
	private RelativeLayout setOrderMan;
	private RelativeLayout setCompTime;

	private Handler mHandler;
	/**
	 * Employee picker entries keyed by employee number. getManListForOrder fills the map, and
	 * showSelManView passes it whole to the picker screen.
	 */
	private Map<String, SelItem> manList4O = new HashMap<String, SelItem>();
	/**
	 * Receiver number returned by the picker. An empty value means no receiver is chosen, which
	 * checkVal rejects.
	 */
	private String ordermanNo = "";
	/**
	 * These fields stay empty until a time picker returns a value. An empty date keeps the
	 * matching parameter out of the save request.
	 */
	private String startDate = "";
	private String startTime = "";
	private String compDate = "";
	private String compTime = "";

	private DataSet dataSet;

	/**
	 * Request codes that tell onActivityResult which picker answered.
	 */
	private final byte ALTER_ORDER = 1;
	private final byte ALTER_COMPT = 3;
	private final byte ALTER_STARTT = 5;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bl_set_starttime:
			pw.dismiss();
			openSetStartTimeView();
			break;
		case R.id.bl_set_orderman:
			pw.dismiss();
			// falls through to choose the receiver
		case R.id.workd_add_orderman:
			// The first pick loads the list from the server. Later picks reuse the cached map and
			// post message 2 straight to the handler, which opens the picker at once.
			if (manList4O == null || manList4O.size() == 0) {
				getManListForOrder();
			} else {
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
			break;
		case R.id.bl_set_comptime:
			pw.dismiss();
			openSetCompTimeView();
			break;
		case R.id.backlog_edit_popmenu_rel:
			showPopMenu(mainRel, buttomRel);
			break;
		case R.id.workd_add_cansel:
			finish();
			break;
		case R.id.workd_add_save:
			// checkVal shows its own toast when a check fails, so no request is sent in that case.
			if (checkVal())
				doNewBacklog();
			break;
		}
	}



	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning without a result gives null data. Every branch below reads extras from it, so
		// the method stops here.
		if (data == null)
			return;

		if (requestCode == ALTER_ORDER && data != null
				&& resultCode == RESULT_OK) {
			String selMan = data.getStringExtra("SelNms");
			// An empty name list keeps the previous receiver.
			if (!selMan.equals("")) {
				ordermanEdt.setText(selMan);
				ordermanNo = data.getStringExtra("SelNos");
			}
		} else if (requestCode == ALTER_STARTT && resultCode == RESULT_OK) {
			String sdate = data.getStringExtra("cdate");
			String stime = data.getStringExtra("ctime");
			// An empty date clears both start fields and hides the start row.
			if (!sdate.equals("")) {
				this.sDateTimeRel.setVisibility(View.VISIBLE);
				this.startDate = sdate;
				this.startTime = stime;
				this.sdateTxt.setText("开始时间："+ sdate + " " + stime);
			} else {
				startDate = "";
				startTime = "";
				sDateTimeRel.setVisibility(View.GONE);
			}
		} else if (requestCode == ALTER_COMPT && resultCode == RESULT_OK) {
			String cdate = data.getStringExtra("cdate");
			String ctime = data.getStringExtra("ctime");
			// Follows the same rule as the start time: an empty date clears both fields and hides
			// the row.
			if (!cdate.equals("")) {
				this.cDateTimeRel.setVisibility(View.VISIBLE);
				compDate = cdate;
				compTime = ctime;
				this.cdateTxt.setText("要求完成时间："+cdate + " "
						+ctime);
			} else {
				compDate = "";
				compTime = "";
				this.cDateTimeRel.setVisibility(View.GONE);
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.ia = (InfoApplication) this.getApplication();
		setContentView(R.layout.work_add);
		ctx=this;
				iniView();

	}

	private void iniView() {
		mainRel = (RelativeLayout) this.findViewById(R.id.workd_add_main);
		buttomRel = (RelativeLayout) this
				.findViewById(R.id.workd_add_bottom);

		orderRel = (RelativeLayout) this
				.findViewById(R.id.workd_add_orderman);
		orderRel.setOnClickListener(this);
		
		returnBtn = (RelativeLayout) this.findViewById(R.id.workd_add_cansel);
		returnBtn.setOnClickListener(this);
		saveBtn = (RelativeLayout) this.findViewById(R.id.workd_add_save);
		saveBtn.setOnClickListener(this);
		moreBtn = (RelativeLayout) this
				.findViewById(R.id.backlog_edit_popmenu_rel);
		moreBtn.setOnClickListener(this);

		ordermanEdt = (EditText) this
				.findViewById(R.id.workd_add_orderman_edt);
		sDateTimeRel = (RelativeLayout) this
				.findViewById(R.id.workd_add_start_date);
		sdateTxt= (TextView) this
		.findViewById(R.id.workd_add_start_date_txt);
		cDateTimeRel = (RelativeLayout) this.findViewById(R.id.workd_add_date);
		cdateTxt= (TextView) this
		.findViewById(R.id.bl_eidt_date_txt);
		
		titleEdt = (EditText) this.findViewById(R.id.workd_add_title_edt);
		contEdt = (EditText) this.findViewById(R.id.workd_add_context);
	
		// The Handler is created on the main thread, so handleMessage runs there and may update
		// views even though the messages come from worker threads.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// This runs for every message, including a message 2 posted when no dialog was
				// shown.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case -1:
					UIHelper.showConnetionErrorTost(ctx,(ExceptionType) msg.obj);
					break;
				case 1:
					String res = msg.obj.toString();
					// Only the replies 1 and 0 are acted on; any other reply just closes the
					// dialog. On 1 the caller receives RESULT_OK before this screen closes.
					if (res.equals("1")) {
						UIHelper.showCustomTost(WorkAddActivity.this,
								1, "保存成功",0);
						setResult(RESULT_OK);
						finish();
					} else if (res.equals("0")) {
						UIHelper.showCustomTost(WorkAddActivity.this,
								2, "保存失败",0);
					}
					break;
				case 2:
					// The map is empty when the query returned no rows or only the current user's
					// row.
					if (manList4O.size() == 0) {
						UIHelper.showCustomTost(WorkAddActivity.this,
								3, "暂无可选员工!",0);
					} else
						showSelManView();
					break;
				}
			}
		};
	}

	private void getManListForOrder() {
		Thread t = new Thread() {
			// Runs the QueryEmp request off the main thread and reports back only through
			// mHandler.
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
					// The map is rebuilt from scratch on each successful load, so employees
					// missing from the new reply do not linger.
					if (manList4O != null)
						manList4O.clear();
					else
						manList4O = new HashMap<String, SelItem>();
					if (dataSet.getRecordCount() != 0) {
						String selNo;
						String selNm;
						String UserNm = ia.getUserName();
						// Only the first row whose name equals the user's name is skipped; a later
						// row with the same name is kept.
						boolean keepcheck = true;
						dataSet.first();
						while (!dataSet.eof()) {
							selNo = dataSet.getFieldValue("EmpNo");
							selNm = dataSet.getFieldValue("EmpNm");
							// skip the first entry matching the current user
							if ((keepcheck) && selNm.equals(UserNm)) {
								keepcheck = false;
								dataSet.next();
								continue;
							}
							SelItem item = new SelItem();
							item.setselNo(selNo);
							item.setselName(selNm);
							// For names that HanziUtil reports as Chinese, the selection code is
							// what getFirstPinYin returns for the name. Other names use the name
							// itself as the code.
							if (HanziUtil.isChineseChar(selNm))
								selNm = HanziUtil.getFirstPinYin(selNm);
							item.setselCode(selNm);
							dataSet.next();
							// Keying by employee number means that when a number repeats, only the
							// last row with it is kept.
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
		// Shown after the thread starts. The handler closes it whichever message arrives.
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	private void showSelManView() {
		Intent intent = new Intent(this, CareSelManActivity.class);
		// The map travels as a Serializable extra. onActivityResult reads the picker's answer from
		// SelNms and SelNos.
		intent.putExtra("Datas", (Serializable) manList4O);
		startActivityForResult(intent, ALTER_ORDER);
	}

	private void openSetStartTimeView() {
		// Both time pickers use the same screen. They differ only in the title and the request
		// code, and each is prefilled with the current values.
		Intent intent = new Intent(this, BacklogSetCompTimeActivity.class);
		intent.putExtra("title", getResources().getString(
				R.string.backlog_set_starttime));
		intent.putExtra("cdate", this.startDate);
		intent.putExtra("ctime", this.startTime);
		startActivityForResult(intent, ALTER_STARTT);
	}

	private void openSetCompTimeView() {
		Intent intent = new Intent(this, BacklogSetCompTimeActivity.class);
		intent.putExtra("title", getResources().getString(R.string.backlog_ctime));
		intent.putExtra("cdate", this.compDate);
		intent.putExtra("ctime", this.compTime);
		startActivityForResult(intent, ALTER_COMPT);
	}

	/**
	 * Returns false after a toast at the first failed check, tested in this order: receiver, empty
	 * title, title length.
	 */
	private boolean checkVal() {
		boolean checkVal = false;
		if (this.ordermanNo.equals("")) {
			UIHelper.showCustomTost(this, 3,
					"请选择接收人!",0);
			return checkVal;
		}
		String titletext = titleEdt.getText().toString();
		if (titletext.equals("")) {
			UIHelper.showCustomTost(this, 3,
					"请填写事项标题!",0);
			return checkVal;
		}
		try {
			// GB2312 stores each Chinese character in two bytes and each ASCII character in one,
			// so the 100-byte limit allows 50 Chinese characters. 51 Chinese characters make 102
			// bytes and are rejected, while 100 Latin letters pass.
			if (titletext.toString().getBytes("gb2312").length > 100) {
				UIHelper.showCustomTost(this, 3,
						"标题超过50字，请删减字数!",0);
				return checkVal;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		checkVal = true;
		return checkVal;
	}

	private void doNewBacklog() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BacklogTitle", titleEdt.getText().toString());
				param.put("BacklogText", contEdt.getText().toString());
				// The current user is sent as the order man and the chosen receiver as the
				// registered man.
				param.put("OrderManNo", ia.getUserCode());
				param.put("RegManNo", ordermanNo);
				String cdate = compDate;
				if (!cdate.equals("")) {
					// Date and time are joined and seconds are added, so 2020-01-05 and 09:30
					// become 2020-01-05 09:30:00.
					cdate += " " + compTime + ":00";
					param.put("CompTime", cdate);
				}
				String sdate = startDate;
				if (!sdate.equals("")) {
					sdate += " " + startTime + ":00";
					param.put("StartTime", sdate);
				}
				param.put("IsCare", 0 + "");
				HttpTools ht = new HttpTools(ia,"NewBacklog", param);
				// Asks for a plain string reply, which the handler compares with 1 and 0.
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

	private void showPopMenu(View anchor, View button) {

		View view = null;
		// The popup and its content view are built once and reused. The item listeners are bound
		// again on every show, to the same views each time.
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.work_add_setting, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else
			view = pw.getContentView();
		
		setOrderMan = (RelativeLayout) view
				.findViewById(R.id.bl_set_orderman);
		setOrderMan.setOnClickListener(this);
		
		setStartTime = (RelativeLayout) view
				.findViewById(R.id.bl_set_starttime);
		setStartTime.setOnClickListener(this);
		
		setCompTime = (RelativeLayout) view.findViewById(R.id.bl_set_comptime);
		setCompTime.setOnClickListener(this);


		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// PopupWindow needs a background drawable before outside touches can dismiss it, so an
		// empty BitmapDrawable is set.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// Bottom gravity makes the y offset lift the popup, so it sits 10dp in from the left edge
		// of the main layout and the bottom bar's height above the bottom.
		int w = UIHelper.dip2px(WorkAddActivity.this, 10);
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w, button.getHeight());
	}

}
