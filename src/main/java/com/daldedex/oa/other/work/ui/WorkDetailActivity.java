/*
 * Shows one backlog item passed in the launching Intent and lets the user set a reminder, toggle
 * its completion state or send a care request from a popup menu. onCreate must run iniData before
 * iniView, because the handler and bean that the views read are created there; it then starts the
 * reminder lookup. Each network call runs on its own background thread and posts a Message whose
 * what code picks the branch in mHandler. That branch updates the shared fields (bean, ifSendMsg,
 * remindDate, remindTime) and the views on the main thread. The reminder editor returns through
 * onActivityResult, which then saves the reminder.
 */
package com.daldedex.oa.other.work.ui;

import android.app.Activity;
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

import com.daldedex.oa.backlog.entity.Backlog;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SetRemindActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class WorkDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes that the background threads put in Message.what; AppErr carries an
	 * ExceptionType in obj, and the others carry the server's reply string.
	 */
	private final int AppErr = -1;
	private final int SetRemin = 2;
	private final int Care = 3;
	private final int SetFinish = 4;
	private final int GetRemin = 5;
	private final int GetBackLog = 6;
	/**
	 * Request code for the reminder editor, checked again in onActivityResult.
	 */
	private final int sIntent4R = 99;
	
	private InfoApplication ia;
	private Handler mHandler;
	private Activity ctx;
	private Backlog bean;
	/**
	 * Reminder state shared by the editor Intent, the save request and the remind row; ifSendMsg
	 * "0" means no SMS label is shown, and empty date and time mean no reminder.
	 */
	private String ifSendMsg = "0";
	private String remindDate = "",remindTime = "";
	
	private RelativeLayout mainView;
	private TextView titleTxt;
	private TextView reminTxt;
	private RelativeLayout reminRel;
	private TextView regTxt;
	private RelativeLayout startRel;
	private TextView startTxt;
	private RelativeLayout finishRel;
	private TextView finishTxt;
	private EditText contentTxt;
	private RelativeLayout bottomView;
	
	private PopupWindow moreOpera;
	private RelativeLayout careRel;
	private RelativeLayout setReminRel;
	private RelativeLayout setFinishRel;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_remin_rel:
			moreOpera.dismiss();
			openSetRmindView();
			break;
		case R.id.set_finish_rel:
			moreOpera.dismiss();
			doSetComp();
			break;
		case R.id.care_rel:
			moreOpera.dismiss();
			doCancelCare();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.work_receive_detail);
		iniData();
		iniView();
		getRemindInfoByNet();
	}

	private void iniData() {
		bean = (Backlog) this.getIntent().getSerializableExtra("bean");
		ctx = this;
		ia = (InfoApplication) getApplication();
		// Built in onCreate on the main thread, so every message from the worker threads is
		// handled there; each message first closes the wait dialog opened by the request that sent
		// it.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case AppErr:
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					break;
				case SetRemin:
					if (msg.obj.toString().equals("1")) {
						// The save succeeded, so the row follows the values just sent: it is
						// hidden when both date and time are empty, and shown otherwise.
						if (remindDate.equals("") && remindTime.equals("")) {
							reminRel.setVisibility(View.GONE);
						} else {
							reminRel.setVisibility(View.VISIBLE);
						}
						String temp = remindDate + " " + remindTime;
						reminTxt
								.setText((temp + " " + (ifSendMsg.equals("0") ? "" : "短信提醒")));
						UIHelper.showCustomTost(ctx, 1, "设置成功!", 0);
					} else {
						UIHelper.showCustomTost(ctx, 2, "失败成功!", 0);
					}
					break;
				case Care:
					if(msg.obj.toString().equals("1")){
						UIHelper.showCustomTost(ctx, 1, "关注成功!", 0);
						// A successful care request reports RESULT_OK and closes the screen, while
						// a failed one leaves it open.
						WorkDetailActivity.this.setResult(RESULT_OK);
						ctx.finish();
					}else{
						UIHelper.showCustomTost(ctx, 2, "关注失败!", 0);
					}
					break;
				case SetFinish:
					String tag = "";
					// tag is the requested state: "1" shows the set text, otherwise the cancel
					// text. bean.ifComp takes it only when the server replies "1".
					if(bean.getIfComp().equals("1"))
						tag = "0";
					else
						tag = "1";
					String tagStr = "";
					if(tag.equals("1"))
						tagStr = "设置";
					else
						tagStr = "取消";
					if(msg.obj.toString().equals("1")){
						bean.setIfComp(tag);
						UIHelper.showCustomTost(ctx, 1, tagStr + "成功!", 0);
						// The screen stays open after the toggle, but RESULT_OK tells the caller
						// the item changed.
						WorkDetailActivity.this.setResult(RESULT_OK);
					}else{
						UIHelper.showCustomTost(ctx, 2, tagStr + "失败!", 0);
					}
					break;
				case GetRemin:
					String remindInfo = msg.obj.toString();
					// The reply is the literal "null" when no reminder exists; otherwise fixed
					// positions are read: char 0 is the SMS flag, chars 2 to 11 the ten-character
					// date and chars 13 to 17 the five-character time. The reply therefore needs
					// at least 18 characters.
					if (!remindInfo.equalsIgnoreCase("null")) {
						ifSendMsg = remindInfo.substring(0, 1);
						remindDate = remindInfo.substring(2, 12);
						remindTime = remindInfo.substring(13, 18);
						reminRel.setVisibility(View.VISIBLE);
						String temp = remindDate + " " + remindTime;
						reminTxt
								.setText((temp + " " + (ifSendMsg.equals("0") ? "" : "短信提醒")));
					}
					break;
				case GetBackLog:
					if (msg.obj.toString().equals("1")) {
						fillViewData();
					} else {
						UIHelper.showCustomTost(ctx, 2, "数据获取失败!", 0);
						WorkDetailActivity.this.setResult(RESULT_OK);
						ctx.finish();
					}
					break;
				}
			}
		};
	}

	private void iniView() {
		regTxt = (TextView) findViewById(R.id.work_receive_regman_edt);
		titleTxt = (TextView) findViewById(R.id.work_receive_title_edt);
		contentTxt = (EditText) findViewById(R.id.care_content_context);
		reminRel = (RelativeLayout) findViewById(R.id.work_receive_remind);
		reminTxt = (TextView) findViewById(R.id.work_receive_remind_txt);
		startRel = (RelativeLayout) findViewById(R.id.work_receive_start_date);
		startTxt = (TextView) findViewById(R.id.work_receive_start_date_txt);
		finishRel = (RelativeLayout) findViewById(R.id.work_receive_date);
		finishTxt = (TextView) findViewById(R.id.work_receive_date_txt);
		mainView = (RelativeLayout) findViewById(R.id.work_receive_main);
		bottomView = (RelativeLayout) findViewById(R.id.work_receive_bottom);
		fillViewData();
	}

	/**
	 * Start and completion rows are hidden first, then shown only when the value is neither empty
	 * nor the text "null" in any case, so refilling never leaves a stale row visible.
	 */
	private void fillViewData() {
		startRel.setVisibility(View.GONE);
		finishRel.setVisibility(View.GONE);
		regTxt.setText(bean.getOrderMan());
		titleTxt.setText(bean.getTitle());
		contentTxt.setText(bean.getBacklogText());
		if (!bean.getStartTime().equals("") && !bean.getStartTime().equalsIgnoreCase("null")) {
			startRel.setVisibility(View.VISIBLE);
			startTxt.setText(bean.getStartTime());
		}
		if (!bean.getCompTime().equals("") && !bean.getCompTime().equalsIgnoreCase("null")) {
			finishRel.setVisibility(View.VISIBLE);
			finishTxt.setText(bean.getCompTime());
		}
	}
	
	private void getRemindInfoByNet() {
		// The request runs off the main thread, and its result reaches the UI only through
		// mHandler.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("BlNo", bean.getBacklogNo());
				// Same kind code as in doSaveRemind, so the lookup and the save address the same
				// reminder record.
				param.put("BlKindNo", "TDE022");
				param.put("RemindManNo", ia.getUserCode());
				
				HttpTools ht = new HttpTools(ia, "GetRemindOnTime", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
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
		// The dialog is opened after start(); the handler closes it on both the success and the
		// error message.
		UIHelper.showCustomWaitDialog(ctx, "数据加载中...", false, false);
	}
	
	public void onReturnClick(View v) {
		ctx.finish();
	}
	
	public void showPopMenu(View v) {
		View view;
		// The popup is inflated once and reused, but listeners and the completion label are set
		// again on every opening so the label matches the current bean.ifComp.
		if (moreOpera == null) {
			view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.work_detail_pw, null);
			moreOpera = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = moreOpera.getContentView();
		}

		careRel = (RelativeLayout) view.findViewById(R.id.care_rel);
		careRel.setOnClickListener(this);
		setReminRel = (RelativeLayout) view.findViewById(R.id.set_remin_rel);
		setReminRel.setOnClickListener(this);
		setFinishRel = (RelativeLayout) view.findViewById(R.id.set_finish_rel);
		setFinishRel.setOnClickListener(this);
		
		TextView temp = (TextView)setFinishRel.findViewById(R.id.set_finish_txt);
		if(bean.getIfComp().equals("1"))
			temp.setText("取消完成");
		else
			temp.setText("完成");
		
		moreOpera.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		moreOpera.setOutsideTouchable(true);

		// A background drawable is set together with outside-touch handling, so a touch outside
		// the popup can dismiss it.
		moreOpera.setBackgroundDrawable(new BitmapDrawable());
		// Placed 10dp from the left edge and raised by the bottom bar's height, so it sits just
		// above that bar.
		int w = UIHelper.dip2px(this, 10);
		moreOpera.showAtLocation(mainView, Gravity.LEFT | Gravity.BOTTOM, w,
				bottomView.getHeight());
	}
	
	private void doSetComp() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("BacklogNo", bean.getBacklogNo());
				// Sends the opposite of the current state: ifComp "1" sends "0", anything else
				// sends "1". bean changes only after the server confirms.
				param.put("State", bean.getIfComp().equals("1") ? "0" : "1");
				
				HttpTools ht = new HttpTools(ia, "SetBLCompState", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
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
	
	private void doCancelCare() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",ia.getUserMarkNo());
				param.put("BlNo", bean.getBacklogNo());
				// Always sends "1" for this backlog number, and the handler's Care branch closes
				// the screen on success.
				param.put("IsCare", "1");
				
				HttpTools ht = new HttpTools(ia, "AttentionBacklog", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = Care;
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

	private void openSetRmindView() {
		// The current reminder values go to the editor so it opens prefilled; its reply comes back
		// under the same three keys.
		Intent intent = new Intent(ctx, SetRemindActivity.class);
		intent.putExtra("ifSendMsg", ifSendMsg);
		intent.putExtra("rdate", remindDate);
		intent.putExtra("rtime", remindTime);
		startActivityForResult(intent, sIntent4R);
	}

	private void doSaveRemind() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BlNo", bean.getBacklogNo());
				param.put("BlKindNo", "TDE022");
				// Rtime is omitted when there is no date. Otherwise seconds are appended, so the
				// time "09:30" is sent as "09:30:00" after the date.
				if (!remindDate.equals("")) {
					param.put("Rtime", remindDate + " " + remindTime + ":00");
				}
				param.put("IfSendMsg", ifSendMsg);
				HttpTools ht = new HttpTools(ia, "SetRemindOnTime", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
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
		// Only an OK reply to the reminder request with data overwrites the three fields and saves
		// at once; a cancel keeps the old values and sends nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == sIntent4R) {
				if (data != null) {
					ifSendMsg = data.getStringExtra("ifSendMsg");
					remindDate = data.getStringExtra("rdate");
					remindTime = data.getStringExtra("rtime");
					doSaveRemind();
				}
			}
		}
	}
}
