/*
 * An Android screen for editing an existing work item. The item is a Backlog that arrives in the
 * launching Intent, and changes are sent to a server through HttpTools. Each network call starts a
 * new thread that builds a parameter map, posts a Message to mHandler and then shows a wait
 * dialog; the Message's what code names the operation, or is AppErr carrying the exception type.
 * mHandler closes the dialog on the main thread, then updates views or finishes with RESULT_OK. A
 * popup menu opens sub-screens for choosing a person, times and a reminder, whose results return
 * through onActivityResult keyed by the sIntent4* codes. The bean holds the editable state:
 * choices are written into it and read back when saving.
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
import android.widget.Toast;

import com.daldedex.oa.backlog.entity.Backlog;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SetRemindActivity;
import com.daldedex.oa.care.ui.CareSelManActivity;
import com.daldedex.oa.care.ui.CareSetTimeActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener so that showPopMenu can register this activity as the listener for
 * every row of the popup.
 */
public class WorkModifyActivity extends Activity implements View.OnClickListener {

	private InfoApplication ia;
	private Activity ctx;
	/**
	 * Work item being edited. Its start time, completion time, registered-person name and number
	 * are overwritten by choices made here and read again when saving. An empty backlog number
	 * sends onSaveClick down the create path.
	 */
	private Backlog bean;
	
	/**
	 * Created in iniData on the main thread, so the worker threads' messages are handled there and
	 * may touch views.
	 */
	private Handler mHandler;
	
	/**
	 * Built lazily on the first showPopMenu call and reused afterwards.
	 */
	private PopupWindow moreOpera;
	private RelativeLayout setRegManRel, setStatTime, setFinishTime,
			setReminRel, setCareRel, delRel;// 更多操作中的执行动作 : 设置指派、开始日期、完成日期、提醒、关注、删除
	
	private RelativeLayout mainView, bottomView;
	private EditText reManEdt = null,titleEdt = null,conEdt = null;
	private RelativeLayout sTimeRel = null,fTimeRel = null,nTimeRel = null;
	private TextView sTimeTxt = null,fTimeTxt = null,nTimeTxt = null;

	/**
	 * Display templates: the "123" placeholder is replaced by the chosen time. getParam4Date later
	 * splits the shown text on "时间：" to recover the date and time.
	 */
	private String sTimeStr = "开始时间：123",fTimeStr = "完成时间：123";
	
	/**
	 * Message.what codes posted by the worker threads and dispatched in mHandler's switch.
	 */
	private final int GetManList = 1;// 获取人员列表
	private final int AddNewBacklog = 2;// 添加新工单
	private final int UpdateBacklog = 3;// 保存工单
	private final int GetRemin = 4;// 获取提醒
	private final int SetRemin = 5;// 设置提醒
	private final int DoCare = 6;// 关注工单
	private final int DoDelete = 7;// 删除工单
	/**
	 * Error code; its Message carries an ExceptionType in obj instead of the server's reply.
	 */
	private final int AppErr = -1;

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private final int sIntent4S = 98;// 开始时间返回回来的编号
	private final int sIntent4F = 97;// 完成时间返回回来的编号
	private final int sIntent4M = 99;// 数据选择回来的编号
	private final int sIntent4R = 96;// 提醒返回回来的编号
	
	// 提醒的默认返回数据
	private String ifSendMsg = "0";
	/**
	 * Current reminder: SMS flag, date and time. They are filled from the server reply, handed to
	 * SetRemindActivity as its starting values and replaced by its result; an empty date means no
	 * reminder is shown.
	 */
	private String remindDate = "";
	private String remindTime = "";
	
	/**
	 * Employees keyed by employee number and filled by getManListForOrder. An empty map counts as
	 * not loaded, so doSetRegMan fetches again.
	 */
	private Map<String, SelItem> manList4O = new HashMap<String, SelItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.work_order_edit);
		// iniData must run first: iniView and the reminder request both dereference bean, and the
		// request posts to mHandler.
		iniData();
		iniView();

		getRemindInfoByNet();// 获取提醒信息
	}

	@Override
	public void onClick(View v) {
		// moreOpera is non-null here because this listener is only attached inside showPopMenu,
		// after the popup exists.
		moreOpera.dismiss();
		switch (v.getId()) {
		case R.id.set_reg_man:// -------------------登记人
			doSetRegMan(v);
			break;
		case R.id.set_start_time:// -----------------开始时间
			// The row toggles: with no start time it opens the picker, otherwise it clears the
			// time in bean and hides the row immediately, with no server call.
			if (bean.getStartTime().equals("")) {
				setStartTime(v);
			} else {
				bean.setStartTime("");
				sTimeRel.setVisibility(View.GONE);
				sTimeTxt.setText("");
			}
			break;
		case R.id.set_finish_time:// ---------------完成时间
			// Same toggle as the start time, applied to the completion time.
			if (bean.getCompTime().equals("")) {
				setFinishTime(v);
			} else {
				bean.setCompTime("");
				fTimeRel.setVisibility(View.GONE);
				fTimeTxt.setText("");
			}
			break;
		case R.id.set_remind_time:// ---------------设置提醒
			openSetRmindView();
			break;
		case R.id.set_care:// ----------------------关注
			doCare();
			break;
		case R.id.del_blg:// -----------------------删除
			doDeleteBackLog();
			break;
		}
	}
	
	// 点击了关注
	private void doCare() {
		// Sends AttentionBacklog with IsCare fixed at "1". A reply of "1" makes the handler toast
		// and finish with RESULT_OK; any other reply shows a failure toast.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BlNo", bean.getBacklogNo());
				param.put("IsCare", "1");
				HttpTools ht = new HttpTools(ia, "AttentionBacklog",param);
				HttpTools.Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = DoCare;
					msg.obj = value;
				} else {
					msg.what = AppErr;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The dialog is shown after the thread starts; mHandler cancels it whatever code comes
		// back.
		UIHelper.showCustomWaitDialog(this, "关注中..", false, false);
	}

	// 点击了删除
	private void doDeleteBackLog() {
		// Sends DeleteBacklog. A reply of "1" finishes with RESULT_OK without a toast, "0" shows a
		// failure toast, and any other reply only closes the wait dialog.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("BacklogNo", bean.getBacklogNo());
				HttpTools ht = new HttpTools(ia, "DeleteBacklog", param);
				HttpTools.Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = DoDelete;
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

	// 打开设置提醒界面
	private void openSetRmindView() {
		// Passes the current reminder so the reminder screen starts from it; its answer comes back
		// under sIntent4R.
		Intent intent = new Intent(ctx, SetRemindActivity.class);
		intent.putExtra("ifSendMsg", ifSendMsg);
		intent.putExtra("rdate", remindDate);
		intent.putExtra("rtime", remindTime);
		startActivityForResult(intent, sIntent4R);
	}

	private void iniData() {
		ia = (InfoApplication) this.getApplication();
		ctx = this;
		// Every later step dereferences bean, so the launcher must put a Backlog under "bean".
		bean = (Backlog) this.getIntent().getSerializableExtra("bean");
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Cancelled first for every message code, including ones the switch ignores.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case AppErr:
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					break;
				case GetManList:
					// Reached both after a fresh fetch and when doSetRegMan replays a cached list,
					// so both paths end in the same check.
					if (manList4O.size() == 0) {
						UIHelper.showCustomTost(ctx, 3,
								"暂无可选员工!", Toast.LENGTH_SHORT);
					} else {
						showSelManView();// 显示选择人员的界面
					}
					break;
				case AddNewBacklog:// 无用
					break;
				case UpdateBacklog:
					// The server answers "1" for success; success also finishes the screen so the
					// caller can reload.
					if (msg.obj.toString().equals("1")) {
						UIHelper.showCustomTost(ctx, 1,
								"更新成功", Toast.LENGTH_SHORT);
						setResult(RESULT_OK);
						ctx.finish();
					} else {
						UIHelper.showCustomTost(ctx, 2,
								"更新失败", Toast.LENGTH_SHORT);
					}
					break;
				case GetRemin:
					// Unless the reply is the text "null", it is read by fixed positions: flag at
					// index 0, a 10-character date at 2 to 11 and a 5-character time at 13 to 17.
					// The reply must therefore be at least 18 characters long.
					String res4 = msg.obj.toString();
					if (!res4.equalsIgnoreCase("null")) {
						ifSendMsg = res4.substring(0, 1);
						remindDate = res4.substring(2, 12);
						remindTime = res4.substring(13, 18);
						nTimeRel.setVisibility(View.VISIBLE);
						String temp = remindDate + " " + remindTime;
						// The resource string gets the combined date and time, and the SMS label
						// only when the flag is not "0".
						nTimeTxt.setText(getResources().getString(
								R.string.backlog_remind_txt, temp,
								ifSendMsg.equals("0") ? "" : "短信提醒"));
					}
					break;
				case SetRemin:
					String res5 = msg.obj.toString();
					// On "1" the row follows the values already stored from SetRemindActivity: an
					// empty date hides it, which is how clearing a reminder appears. "0" shows a
					// failure toast, and other replies change nothing.
					if (res5.equals("1")) {
						if (!remindDate.equals("")) {
							nTimeRel.setVisibility(View.VISIBLE);
							String temp = remindDate + " " + remindTime;
							nTimeTxt.setText(getResources().getString(
									R.string.backlog_remind_txt, temp,
									ifSendMsg.equals("0") ? "" : "短信提醒"));
						} else {
							nTimeRel.setVisibility(View.GONE);
						}
					} else if (res5.equals("0")) {
						UIHelper.showCustomTost(ctx, 2,
								"设置失败", Toast.LENGTH_SHORT);
					}
					break;
				case DoCare:
					if (msg.obj.toString().equals("1")) {
						UIHelper.showCustomTost(ctx, 1,
								"关注成功", Toast.LENGTH_SHORT);
						setResult(RESULT_OK);
						ctx.finish();
					} else {
						UIHelper.showCustomTost(ctx, 2,
								"关注失败", Toast.LENGTH_SHORT);
					}
					break;
				case DoDelete:
					String res1 = msg.obj.toString();
					// Deletion success closes the screen at once with RESULT_OK.
					if (res1.equals("1")) {
						setResult(RESULT_OK);
						ctx.finish();
					} else if (res1.equals("0")) {
						UIHelper.showCustomTost(ctx, 1,
								"删除失败", Toast.LENGTH_SHORT);
					}
					break;
				}
			}
		};
	}
	
	private void iniView() {
		reManEdt = (EditText) this.findViewById(R.id.work_order_edit_regman_edt);
		titleEdt = (EditText) this.findViewById(R.id.bl_edit_title_edt);
		conEdt = (EditText) this.findViewById(R.id.bl_edit_context);

		sTimeRel = (RelativeLayout) this.findViewById(R.id.work_order_edit_start_date);
		sTimeTxt = (TextView) this.findViewById(R.id.work_order_edit_start_date_txt);
		fTimeRel = (RelativeLayout) this.findViewById(R.id.work_order_edit_date);
		fTimeTxt = (TextView) this.findViewById(R.id.bl_eidt_date_txt);
		nTimeRel = (RelativeLayout) this.findViewById(R.id.work_order_edit_remind);
		nTimeTxt = (TextView) this.findViewById(R.id.work_order_edit_remind_txt);

		mainView = (RelativeLayout)this.findViewById(R.id.work_order_edit_main);
		bottomView = (RelativeLayout) this.findViewById(R.id.work_order_edit_bottom);
		
		// Fields start from the bean; the title and content typed here are read again at save
		// time.
		reManEdt.setText(bean.getRegManNm());
		titleEdt.setText(bean.getTitle());
		conEdt.setText(bean.getBacklogText());

		// A time is shown only when it is neither empty nor the text "null" in any letter case;
		// otherwise its row keeps its layout visibility.
		if (!bean.getStartTime().equals("")&& !bean.getStartTime().equalsIgnoreCase("null")) {
			sTimeRel.setVisibility(View.VISIBLE);
			sTimeTxt.setText(sTimeStr.replace("123", bean.getStartTime()));
		}
		if (!bean.getCompTime().equals("")&& !bean.getCompTime().equalsIgnoreCase("null")) {
			fTimeRel.setVisibility(View.VISIBLE);
			fTimeTxt.setText(fTimeStr.replace("123", bean.getCompTime()));
		}
	}

	// 显示更多操作面板
	public void showPopMenu(View v) {
		View view = null;
		// Only the first call inflates the popup. Listeners and labels are reapplied on every
		// call, so the labels follow the bean's current times.
		if (moreOpera == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mLayoutInflater.inflate(R.layout.work_order_more_opera_pw,null);
			moreOpera = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		} else {
			view = moreOpera.getContentView();
		}

		setRegManRel = (RelativeLayout)view.findViewById(R.id.set_reg_man);
		setRegManRel.setOnClickListener(this);
		
		setStatTime = (RelativeLayout)view.findViewById(R.id.set_start_time);
		setStatTime.setOnClickListener(this);
		TextView stTxt = (TextView)setStatTime.findViewById(R.id.start_time_txt);
		// The label says cancel when a start time exists and set otherwise, matching the toggle in
		// onClick.
		if (!bean.getStartTime().equals("")&& !bean.getStartTime().equalsIgnoreCase("null")) {
			stTxt.setText("取消开始时间");
		}else{
			stTxt.setText("设置开始时间");
		}

		setFinishTime = (RelativeLayout)view.findViewById(R.id.set_finish_time);
		setFinishTime.setOnClickListener(this);
		TextView ftTxt = (TextView)setFinishTime.findViewById(R.id.finish_time_txt);
		if (!bean.getCompTime().equals("")&& !bean.getCompTime().equalsIgnoreCase("null")) {
			ftTxt.setText("取消完成时间");
		}else{
			ftTxt.setText("设置完成时间");
		}
		
		setReminRel = (RelativeLayout) view.findViewById(R.id.set_remind_time);
		setReminRel.setOnClickListener(this);
		
		setCareRel = (RelativeLayout) view.findViewById(R.id.set_care);
		setCareRel.setOnClickListener(this);
		
		delRel = (RelativeLayout)view.findViewById(R.id.del_blg);
		delRel.setOnClickListener(this);

		moreOpera.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		moreOpera.setOutsideTouchable(true);
		// 点击popuwindow以外部分消逝
		moreOpera.setBackgroundDrawable(new BitmapDrawable());
		// The popup is anchored to the bottom-left of mainView, 10dp from the left edge and raised
		// by the bottom bar's height. With a 48px bar, its lower edge sits 48px above the bottom,
		// just over the bar.
		int w = UIHelper.dip2px(this, 10);
		moreOpera.showAtLocation(mainView, Gravity.LEFT | Gravity.BOTTOM, w, bottomView.getHeight());
	}

	// 保存添加工单
	public void onSaveClick(View v) {
		// Title, then content, must be non-empty; the first empty one gets a toast and nothing is
		// sent.
		if (titleEdt.getText().toString().equals("")) {
			UIHelper.showCustomTost(ctx, 3,
					"请输入标题...", Toast.LENGTH_SHORT);
		} else if (conEdt.getText().toString().equals("")) {
			UIHelper.showCustomTost(ctx, 3,
					"请输入内容...", Toast.LENGTH_SHORT);
		} else {
			if(bean.getBacklogNo().equals("")){// 没有工单编号时新建工单
				doAddBacklog();
			}else{
				doUpdateBacklog();
			}
		}
	}
	
	// 更新工单网络请求
	private void doUpdateBacklog() {
		// Sends EditBacklog with the edited text and the times held in bean; an empty time is sent
		// as an empty string.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BacklogNo", bean.getBacklogNo());
				param.put("BacklogTitle", titleEdt.getText().toString());
				param.put("BacklogText", conEdt.getText().toString());
				param.put("StartTime", bean.getStartTime());
				param.put("CompTime", bean.getCompTime());
				// With no order man, the current user is sent as the registered person and the
				// order man is left empty. When the order man equals the user code (ignoring
				// case), the user stays order man; otherwise the bean's own order-man number is
				// sent.
				if(bean.getOrderMan().equals("")||bean.getOrderMan().equalsIgnoreCase("null") ){
					param.put("OrderManNo", "");
					param.put("RegManNo", ia.getUserCode());
				}else{
					if(bean.getOrderMan().equalsIgnoreCase(ia.getUserCode())){
						param.put("OrderManNo", ia.getUserCode());
						param.put("RegManNo", bean.getRegManNo());
					}else{
						param.put("OrderManNo", bean.getOrderManNo());
						param.put("RegManNo", bean.getRegManNo());
					}
				}
				param.put("isCare", "1");// --- 这里是常量
				HttpTools ht = new HttpTools(ia, "EditBacklog", param);
				HttpTools.Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = UpdateBacklog;
					msg.obj = value;
				} else {
					msg.what = AppErr;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ctx, "保存中...", false, false);
	}

	// 新建工单网络请求
	private void doAddBacklog() {
		// Sends NewBacklog. Its reply is posted as AddNewBacklog, which the handler only uses to
		// close the wait dialog.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BacklogTitle", titleEdt.getText().toString());
				param.put("BacklogText", conEdt.getText().toString());
				param.put("StartTime", bean.getStartTime());
				param.put("CompTime", bean.getCompTime());
				// With no registered person chosen, the current user is registered and there is no
				// order man. Once a person is picked, the current user becomes the order man.
				if(bean.getRegManNo().equals("")||bean.getRegManNo().equalsIgnoreCase("null") ){
					param.put("OrderManNo", "");
					param.put("RegManNo", ia.getUserCode());
				}else{
					param.put("OrderManNo", ia.getUserCode());
					param.put("RegManNo", bean.getRegManNo());
				}
				param.put("isCare", "1");// --- 这里是常量 
				HttpTools ht = new HttpTools(ia, "NewBacklog",param);
				HttpTools.Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = AddNewBacklog;
					msg.obj = value;
				} else {
					msg.what = AppErr;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ctx, "保存中...", false, false);
	}

	// 返回
	public void onReturnClick(View v) {
		finish();
	}

	// 设置登记人
	public void doSetRegMan(View v) {
		// A cached list skips the network and posts GetManList directly, so the handler's flow is
		// the same either way.
		if (manList4O == null || manList4O.size() == 0) {
			getManListForOrder();// 获取人员列表
		} else {
			Message msg = new Message();
			msg.what = GetManList;
			mHandler.sendMessage(msg);
		}
	}

	// 设置完成时间
	public void setFinishTime(View v) {
		// Recovers the date and time from the shown text to prefill the picker; an empty row gives
		// two empty strings.
		String[] tempF = getParam4Date(fTimeTxt.getText().toString());
		openSetCompTimeView(tempF[0], tempF[1], sIntent4F, "设置完成时间");
	}

	// 设置开始时间
	public void setStartTime(View v) {
		String[] tempS = getParam4Date(sTimeTxt.getText().toString());
		openSetCompTimeView(tempS[0], tempS[1], sIntent4S, "设置开始时间");
	}

	// -------------------------获取登记人的网络请求------------------------------------------------//
	private void getManListForOrder() {
		// Sends QueryEmp with empty Emp and DeptNo filters and asks for a DataSet result.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("Emp", "");
				param.put("DeptNo", "");
				HttpTools ht = new HttpTools(ia, "QueryEmp", param);
				HttpTools.Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					// Cleared before filling, so a repeated fetch does not keep stale entries.
					if (manList4O != null) {
						manList4O.clear();
					} else {
						manList4O = new HashMap<String, SelItem>();
					}
					if (dataSet.getRecordCount() != 0) {
						// Names are compared, not numbers; after the first match, later employees
						// with the same name are kept.
						boolean keepcheck = true;
						String UserNm = ia.getUserName();// 获取自己姓名
						String selNo;
						String selNm;
						dataSet.first();
						while (!dataSet.eof()) {
							selNo = dataSet.getFieldValue("EmpNo");
							selNm = dataSet.getFieldValue("EmpNm");
							// 跳过第一个与自己同名的人员
							if (keepcheck && selNm.equals(UserNm)) {
								keepcheck = false;
								dataSet.next();
								continue;
							}
							SelItem item = new SelItem();
							item.setselNo(selNo);
							item.setselName(selNm);
							if (HanziUtil.isChineseChar(selNm)) {
								selNm = HanziUtil.getFirstPinYin(selNm);// 获取第一个汉字的拼音首字母
							}
							// Non-Chinese names keep their full text as the code.
							item.setselCode(selNm);
							dataSet.next();
							// Keyed by EmpNo, so a repeated number keeps the last record read.
							manList4O.put(item.getselNo(), item);
						}
					}
					// Posted even when no rows came back; the handler then shows the empty-list
					// toast.
					msg.what = GetManList;
				} else {
					msg.what = AppErr;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ctx, "数据加载中", true, false);
	}

	// 显示选择人员界面
	private void showSelManView() {
		Intent intent = new Intent(this, CareSelManActivity.class);
		// HashMap implements Serializable, so the map can be put into the Intent as is.
		intent.putExtra("Datas", (Serializable) manList4O);
		startActivityForResult(intent, sIntent4M);
	}

	// 打开设置时间Activity
	private void openSetCompTimeView(String date, String time,
			int requsetCode, String titleStr) {
		Intent intent = new Intent(ctx, CareSetTimeActivity.class);
		intent.putExtra("date", date);
		intent.putExtra("time", time);
		intent.putExtra("titleStr", titleStr);
		startActivityForResult(intent, requsetCode);
	}

	// 拆分时间
	private String[] getParam4Date(String target) {
		// "完成时间：D T" splits into {"完成", "D T"} and then into {"D", "T"}. Empty text splits into
		// one element, so the else branch returns two empty strings.
		String[] temp = target.split("时间：");
		if (temp != null && temp.length == 2) {
			temp = temp[1].split(" ");
		} else {
			temp = new String[] { "", "" };
		}
		return temp;
	}

	// 回调函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// An empty name from the chooser leaves the current registered person unchanged.
			if (requestCode == sIntent4M && data != null) {// 登记人
				String selMan = data.getStringExtra("SelNms");
				String selManNo = data.getStringExtra("SelNos");
				if (!selMan.equals("")) {
					reManEdt.setText(selMan);
					bean.setRegManNm(selMan);
					bean.setRegManNo(selManNo);
				}
			}

			if (requestCode == sIntent4S && data != null) {// 开始时间
				String cdate = data.getStringExtra("date");
				String ctime = data.getStringExtra("time");
				String tagStr = "";
				tagStr = operaResData(cdate, ctime);
				// An empty combined value clears the time in both the view and the bean.
				if (tagStr.equals("")) {
					sTimeRel.setVisibility(View.GONE);
					sTimeTxt.setText("");
					bean.setStartTime("");
				} else {
					sTimeRel.setVisibility(View.VISIBLE);
					sTimeTxt.setText(sTimeStr.replace("123", tagStr));
					bean.setStartTime(tagStr);
				}
			}
			if (requestCode == sIntent4F && data != null) {// 完成时间
				String cdate = data.getStringExtra("date");
				String ctime = data.getStringExtra("time");
				String tagStr = "";
				tagStr = operaResData(cdate, ctime);
				if (tagStr.equals("")) {
					fTimeRel.setVisibility(View.GONE);
					fTimeTxt.setText("");
					bean.setCompTime("");
				} else {
					fTimeRel.setVisibility(View.VISIBLE);
					fTimeTxt.setText(fTimeStr.replace("123", tagStr));
					bean.setCompTime(tagStr);
				}
			}
			// The chosen reminder is stored first, then sent straight to the server; the row is
			// updated only when that call answers "1".
			if (requestCode == sIntent4R && resultCode == RESULT_OK) {
				// 设置提醒返回的数据
				ifSendMsg = data.getStringExtra("ifSendMsg");// 是否发送短信
				remindDate = data.getStringExtra("rdate");// 日期
				remindTime = data.getStringExtra("rtime");// 时间
				doSaveRemind();
			}
		}
	}

	/**
	 * 对数据进行处理
	 */
	private String operaResData(String date, String time) {
		// Date D and time T give "D T", and a date alone gives D. A time alone is replaced by
		// today's date from StringUtils, dropping the time. Both empty give "", which callers
		// treat as clearing.
		String tagStr = "";
		if ((date.equals("")) && (!time.equals(""))) {// 日期空，时间有
			tagStr = StringUtils.getToday();
		} else if ((!date.equals("")) && (time.equals(""))) {// 日期有，时间空
			tagStr = date;
		} else if ((date.equals("")) && (time.equals(""))) {// 都为空
			tagStr = "";
		} else if ((!date.equals("")) && (!time.equals(""))) {// 都有数据
			tagStr = date + " " + time;
		}
		return tagStr;
	}

	//----------------------------------保存提醒的网络请求------------------------------------------------//
	private void doSaveRemind() {
		// Sends SetBLRemind with the SMS flag. Rtime is added only when a date exists, with ":00"
		// appended as seconds, so date D and time T become "D T:00".
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",((InfoApplication) getApplication()).getUserMarkNo());
				param.put("BacklogNo", bean.getBacklogNo());
				if (!remindDate.equals("")) {
					param.put("Rtime", remindDate + " " + remindTime + ":00");
				}
				param.put("IfSendMsg", ifSendMsg);
				HttpTools ht = new HttpTools(ia, "SetBLRemind",param);
				HttpTools.Result res = ht.getResult(GetResultType.String);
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
	
	//----------------------------------获取提醒信息的网络请求去------------------------------------------------//
	private void getRemindInfoByNet() {
		// Runs on every onCreate and asks for the current user's reminder on this item; the
		// handler's GetRemin case parses the reply.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",((InfoApplication) getApplication()).getUserMarkNo());
				param.put("BacklogNo", bean.getBacklogNo());
				param.put("RemindManNo", ia.getUserCode());
				HttpTools ht = new HttpTools(ia, "GetBLRemindInfo", param);
				HttpTools.Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = GetRemin;
					msg.obj = value;
				} else {
					msg.what = AppErr;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ctx, "数据加载中...", false, false);
	}

}
