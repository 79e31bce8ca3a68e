/*
 * Shows one memo passed in the launching Intent and lets the user mark or unmark it as a
 * favourite, or delete it after confirming. Header buttons, popup items and dialog buttons all
 * report to onClick. Network work runs on short-lived threads (doDel, setDraftStoreState), each of
 * which posts a Message to mHandler. The handler runs on the main thread, updates memo and map,
 * shows a toast and closes the wait dialog. setResult(RESULT_OK) tells the caller that data
 * changed, and onActivityResult takes back the edited memo or the reminder values from child
 * screens.
 */
package com.daldedex.oa.memolgl.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.memolgl.entity.Memolgl;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记事本详细页面
 * 
 */
public class lglDetailActivity extends Activity implements View.OnClickListener {
	// 提示文本
	private TextView textInfo = null;
	// 头部操作按钮
	private RelativeLayout operationBtn = null;
	private RelativeLayout editBtn = null;
	private RelativeLayout returnBtn = null;
	private RelativeLayout mainRel;
	private RelativeLayout buttomRel;
	private ViewPager mViewPager;
	private List<View> mViews = null;
	private Memolgl memo = null;
	private Handler mHandler = null;
	private List<Memolgl> list = null;
	/**
	 * Memos changed on this screen, keyed by InfoNo, so a later change to the same memo replaces
	 * the earlier entry.
	 */
	private Map<String, Memolgl> map = new HashMap<String, Memolgl>();
	private int myPosition = 0;
	private InfoApplication ia;
	private Context ctx;
	
	// alert
	private RelativeLayout saveBtn;
	private RelativeLayout deleteBtn;
	private RelativeLayout setRemind;
	private RelativeLayout rDateTimeRel;//显示提醒信息区域
	private TextView rdateTxt;
	private PopupWindow pw;
	private Button ok;
	private Button cancel;
	private Dialog dialog;
	private TextView msgTxt;

	/**
	 * Reminder values taken from a START_REMIND result; ifSendMsg "0" leaves the SMS wording out
	 * of the reminder text, and an empty remindDate means the reminder was cleared.
	 */
	private  String ifSendMsg="0";
	private String remindDate="";
	private String remindTime="";
	/**
	 * NET_* values are msg.what codes read by mHandler, where -1 matches what the worker threads
	 * send on failure; START_* are request codes checked in onActivityResult.
	 */
	private final byte NET_RESULT_ERROR=-1;
	private final byte NET_GET_REMIND_RESULT=7;
	private final byte NET_SET_REMIND_RESULT_OK=8;
	private final byte START_EDIT=1;
	private final byte START_REMIND=2;
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.memo_detail_return_lin:
			finish();
			break;
		case R.id.memo_detail_save_lin:
			// Only memos of kind "TDA002_3" go on to doSave; memos of any other kind get a toast
			// naming their source kind instead.
			if (memo.getBlKindNo().equalsIgnoreCase("TDA002_3")) {
				doSave();
			} else {
				UIHelper.showCustomTost(this, 3, "该备忘由" + memo.getBlKindNm()
						+ "转入，无法修改!", 0);
			}
			break;
		case R.id.memo_detail_delete_lin:
			showSettingView(mainRel, buttomRel);
			break;
			
		case R.id.memo_save_rel:
			// The toggle request starts before the popup closes, and its result arrives later as
			// handler case 4.
			setDraftStoreState();
			pw.dismiss();
			break;
		case R.id.memo_set_remind_rel:
			pw.dismiss();
			pw.dismiss();
			break;
		case R.id.memo_delete_rel:
			pw.dismiss();
			// The popup closes first and only the confirmation dialog's base_ok button actually
			// starts the delete.
			deleteAlert();
			break;
		case R.id.base_ok:
			dialog.dismiss();
			doDel();
			break;
		case R.id.base_cancel:
			dialog.dismiss();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memo_detail);
		ctx = this;
		ia = (InfoApplication) getApplication();
		Intent intent = getIntent();
		// The popup and both network methods read memo without a null check, so the launching
		// Intent has to carry a "memo" extra.
		memo = (Memolgl) intent.getSerializableExtra("memo");
		list = (List<Memolgl>) intent.getSerializableExtra("list");
		String infoNo = intent.getStringExtra("InfoNo");

		
		iniView();
		iniData();
	}

	@Override
	protected void onDestroy() {
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An edit result replaces memo, records it in map and marks this screen's result OK so the
		// caller reloads; resultCode is not checked here, only that data is present.
		if (requestCode == START_EDIT && data != null) {
			memo = (Memolgl) data.getSerializableExtra("memo");
			map.put(memo.getInfoNo(), memo);
			setResult(RESULT_OK);
		}
		// The reminder values are only stored at this point; the screen shows them when a
		// NET_SET_REMIND_RESULT_OK message arrives.
		if (requestCode == START_REMIND && resultCode == RESULT_OK) {
			ifSendMsg = data.getStringExtra("ifSendMsg");
			remindDate=data.getStringExtra("rdate");
			remindTime=data.getStringExtra("rtime");
		}

	}


	/**
	 * 初始化视图控件
	 */
	private void iniView() {
		operationBtn = (RelativeLayout) this
				.findViewById(R.id.memo_detail_delete_lin);
		operationBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout) this
				.findViewById(R.id.memo_detail_return_lin);
		returnBtn.setOnClickListener(this);
		editBtn = (RelativeLayout) this.findViewById(R.id.memo_detail_save_lin);
		editBtn.setOnClickListener(this);
		mainRel = (RelativeLayout) this.findViewById(R.id.memo_detail_rel);
		buttomRel = (RelativeLayout) this.findViewById(R.id.memo_detail_foot);
	}

	/**
	 * 初始化数据
	 */
	private void iniData() {
		// Created on the main thread during onCreate, so handleMessage runs there even though the
		// messages come from worker threads; every branch ends at cancelCustomWaitDialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				int result = msg.what;
				switch (result) {
				case NET_RESULT_ERROR:
					UIHelper.showConnetionErrorTost(lglDetailActivity.this,
							(ExceptionType) msg.obj);
					break;
				case 4:
					// The server replies with a numeric string, where "1" means success and "0"
					// means failure; any other number only closes the wait dialog, and non-numeric
					// text makes parseInt throw.
					int r4 = Integer.parseInt(msg.obj.toString());
					switch (r4) {
					case 0:
						UIHelper
								.showCustomTost(lglDetailActivity.this, 3, "操作失败",
										0);
						break;
					case 1:
						// -1 is the value of RESULT_OK.
						setResult(-1);
						String alertMes = "";
						// This mirrors the state that setDraftStoreState sent: for example,
						// iFStore "1" means State "0" was sent, so memo becomes "0" and the toast
						// reads "取消成功".
						if (memo.getiFStore().equals("1")) {
							alertMes = "取消成功";
							memo.setiFStore("0");
						} else {
							alertMes = "收藏成功";
							memo.setiFStore("1");
						}
						UIHelper.showCustomTost(lglDetailActivity.this, 1,
								alertMes, 0);
						map.put(memo.getInfoNo(), memo);
						break;
					default:
						break;
					}
					break;
				case 6:
					UIHelper.showCustomTost(lglDetailActivity.this, 3,
							"找不到该备忘，请刷新数据", 0);
					break;
				// Result of doDel: on "1" the screen reports OK and closes so the caller reloads
				// its list.
				case 1:
					int r = Integer.parseInt(msg.obj.toString());
					switch (r) {
					case 0:
						UIHelper
								.showCustomTost(lglDetailActivity.this, 3, "删除失败",
										0);
						break;
					case 1:
						UIHelper
								.showCustomTost(lglDetailActivity.this, 3, "删除成功",
										0);
						setResult(RESULT_OK);
						finish();
						break;
					default:
						break;
					}
					break;
				case NET_GET_REMIND_RESULT:// 获取提醒信息
					String res5 = msg.obj.toString();
					// The comparison ignores case, so a reply such as "NULL" is stored as
					// lowercase "null".
					if (!res5.equalsIgnoreCase("null")) {
						memo.setRemindInfo(res5);
					} else {
						memo.setRemindInfo("null");
					}
					break;
				case NET_SET_REMIND_RESULT_OK:// 设置提醒信息
					String res6 = msg.obj.toString();
					// On "1", a non-empty date is shown and stored as "ifSendMsg,date time", and
					// an empty date stores "none"; replies other than "1" and "0" change nothing.
					if (res6.equals("1")) {
						if(!remindDate.equals("")){
							rDateTimeRel.setVisibility(View.VISIBLE);
							String temp=remindDate+" "+remindTime;
							rdateTxt.setText(getResources().getString(
									R.string.set_remind_info_txt, temp,ifSendMsg.equals("0")?"":"短信提醒"));
							memo.setRemindInfo(ifSendMsg+","+remindDate+" "+remindTime);
						}else{
							rDateTimeRel.setVisibility(View.GONE);
							memo.setRemindInfo("none");
						}
					} else if (res6.equals("0")) {
						UIHelper.showCustomTost(lglDetailActivity.this, 1, "设置失败",
								0);
					}
					break;
				default:
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};
		
	}

	

	
	

	/**
	 * 显示操作菜单
	 * 
	 * @param anchor
	 */
	private void showSettingView(View anchor, View button) {
		View view;
		// The popup is inflated once and reused, but its listeners are rebound and its label is
		// reset from the current iFStore on every show.
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.memo_operation_alert, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else
			view = pw.getContentView();
		deleteBtn = (RelativeLayout) view
				.findViewById(R.id.memo_delete_rel);
		deleteBtn.setOnClickListener(this);
		
		TextView memoSaveLbl=(TextView) view.findViewById(R.id.memo_txt);
		if(memo.getiFStore().equals("1")){
			memoSaveLbl.setText("取消收藏");
		}else{
			memoSaveLbl.setText("收藏备忘");
		}
		saveBtn = (RelativeLayout) view
				.findViewById(R.id.memo_save_rel);
		saveBtn.setOnClickListener(this);
		setRemind = (RelativeLayout) view
				.findViewById(R.id.memo_set_remind_rel);
		setRemind.setOnClickListener(this);
		
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches and the back key to dismiss
		// it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		int w = UIHelper.dip2px(this, 10);
		// The popup is pinned to the anchor's bottom-left corner, 10dp in from the left and raised
		// by the footer's height so it sits above the footer.
		pw.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, w,
				button.getHeight());
	}
	
	/**
	 * 删除草稿
	 */
	private void doDel() {
		// Sends DeleteDraft with the user mark and this memo's InfoNo; success posts what=1 with
		// the reply string, and failure posts -1 with the exception type.
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("InfoNo", memo.getInfoNo());
				HttpTools ht = new HttpTools(ia, "DeleteDraft", param);

				HttpTools.Result res = ht
						.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String reuslt = res.getResultStr();
					msg.what = 1;
					msg.obj = reuslt;

				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The dialog is shown after the thread starts, but the handler cannot run until this
		// main-thread call returns, so its cancel always comes after the show.
		UIHelper.showCustomWaitDialog(this, "删除中", true, false);
	}

	private void doSave() {
	}

	/**
	 * 删除提示
	 */
	private void deleteAlert() {
		// A new dialog is inflated on each call, and the ok and cancel fields are rebound to its
		// buttons.
		View view = this.getLayoutInflater()
				.inflate(R.layout.base_dialog, null);
		String msg = getResources().getString(R.string.memo_delete_hint);
		msgTxt = (TextView) view.findViewById(R.id.base_alert_msg);
		msgTxt.setText(msg);
		cancel = (Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(this);// 取消
		ok = (Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(this);// 确定
		dialog = UIHelper.showCustomDialog(view, this, true);
		dialog.show();
	}
	
	private void setDraftStoreState(){
		Thread th = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> params = new HashMap<String, String>();
				params.put("UserMark", ia.getUserMarkNo());
				params.put("InfoNo", memo.getInfoNo());
				String state;
				// The requested state is the opposite of the current one; memo itself is left
				// unchanged until the handler confirms success.
				if (memo.getiFStore().equals("1")) {
					state = "0";
				} else {
					state = "1";
				}
				params.put("State", state);
				HttpTools hpt = new HttpTools(ia, "SetDraftStoreState", params);
				HttpTools.Result res = hpt
						.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					msg.obj = res.getResultStr();
					msg.what = 4;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		th.start();
		UIHelper.showCustomWaitDialog(this, "设置中...", true, false);
	}

}
