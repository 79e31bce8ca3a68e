/*
 * Shows one announcement read from the "bull" Intent extra and lets the user mark it read or
 * toggle its collection flag from a popup menu. Each action starts a worker thread that makes one
 * HttpTools service call and posts the outcome to mHandler. On the main thread, mHandler updates
 * bull, shows a toast and closes the wait dialog. A confirmed change sets the result to -1
 * (RESULT_OK) so the calling list can reload. iniView must run before iniData, because refData
 * writes into the views that iniView looks up.
 */
package com.daldedex.oa.bulletin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.bulletin.entity.Bulletin;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Lint is silenced for the anonymous Handler subclass built in iniData.
 */
@SuppressLint("HandlerLeak")
public class BulletinDetailAcvitity extends Activity implements View.OnClickListener {

	private Context ctx;

	private TextView titleDate = null;
	private TextView textInfo = null;
	private TextView sendDept = null;
	private TextView title = null;
	private RelativeLayout returnBtn = null;
	private Bulletin bull = null;

	private InfoApplication ia;

	/**
	 * mHandler is created in iniData on the main thread, so messages from the worker threads are
	 * handled there. It exists before any menu click can start a request.
	 */
	private Handler mHandler = null;
	/**
	 * pw is built lazily on the first menu open and then reused. The save and read rows live
	 * inside it, so pw is non-null whenever their clicks arrive.
	 */
	private PopupWindow pw;
	private RelativeLayout showmore = null;
	private RelativeLayout relSave = null;
	private TextView txtSave = null;
	private RelativeLayout relRead = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulletin_detail);
		ctx = this;
		ia = (InfoApplication) getApplication();
		iniView();
		iniData();
	}

	private void iniView() {
		titleDate = (TextView) findViewById(R.id.bulletin_send_date);
		textInfo = (TextView) findViewById(R.id.bulletin_detail_value);
		title = (TextView) findViewById(R.id.bulletin_title);
		sendDept = (TextView) findViewById(R.id.bulletin_send_dept_txt);
		returnBtn = (RelativeLayout) findViewById(R.id.bulletin_detail_return_lin);
		returnBtn.setOnClickListener(this);

		showmore = (RelativeLayout) findViewById(R.id.bulletin_show_menu_rel);
		showmore.setOnClickListener(this);
	}

	private void iniData() {
		// bull must be set before refData, which dereferences it.
		bull = (Bulletin) getIntent().getSerializableExtra("bull");
		refData();
		// msg.what -1 carries an ExceptionType from a failed call. 1, 2 and 3 carry the server's
		// reply text, where "1" means success and "0" failure. Any other reply shows nothing.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int resutl = msg.what;
				switch (resutl) {
				case -1:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
					break;
				case 1:
					String value = msg.obj.toString();
					if (value.equals("1")) {
						bull.setReadState("1");
						// -1 equals RESULT_OK, so BulletinMainAcvitity reloads its list when this
						// screen closes.
						setResult(-1);
					} else if (value.equals("0")) {
						UIHelper.showCustomTost(BulletinDetailAcvitity.this, 2, "设置失败，请稍后重试！", 0);
					}
					break;
				case 2:
					String result0 = msg.obj.toString();
					if (result0.equals("1")) {

						setResult(-1);
						// ifCollection still holds the value from before the request, so it picks
						// the toast and flips: "1" becomes "0" and "0" becomes "1".
						String old = bull.getIfCollection();
						if (old.equalsIgnoreCase("1")) {
							UIHelper.showCustomTost(BulletinDetailAcvitity.this, 1, "取消成功！", 0);
							bull.setIfCollection("0");
						} else if (old.equalsIgnoreCase("0")) {
							UIHelper.showCustomTost(BulletinDetailAcvitity.this, 1, "收藏成功！", 0);
							bull.setIfCollection("1");
						}
					} else if (result0.equals("0")) {
						UIHelper.showCustomTost(BulletinDetailAcvitity.this, 2, "设置失败，请稍后重试！", 0);
					}
					break;
				case 3:
					String result2 = msg.obj.toString();
					if (result2.equals("1")) {
						UIHelper.showCustomTost(BulletinDetailAcvitity.this, 1, "转存备忘录成功！", 0);
					} else if (result2.equals("0")) {
						UIHelper.showCustomTost(BulletinDetailAcvitity.this, 2, "转存失败，请稍后重试！", 0);
					}
					break;
				}
				// Runs for every message, closing the dialog that the do* method opened.
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}

	private void refData() {
		titleDate.setText(bull.getPublishDt());
		textInfo.setText(bull.getAnnouncementText());
		sendDept.setText(bull.getDeptNm());
		title.setText(bull.getAnnouncementTitle());
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.bulletin_show_menu_rel:
			// The menu row is both the anchor and the height source for the popup offset.
			showAddSelView(showmore, showmore);
			break;
		case R.id.bulletin_detail_return_lin:
			finish();
			break;
		case R.id.bulletin_save_lin:
			// The popup closes before the request so the wait dialog is not covered.
			pw.dismiss();
			doSave();
			break;
		case R.id.bulletin_detail_read_lin:
			pw.dismiss();
			doRead();
			break;
		}
	}

	private void doMove() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("InfoNo",bull.getAnnouncementNo());
				HttpTools ht = new HttpTools(ia, "SetBulletinToDraft", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String reuslt = res.getResultStr();
					msg.what=3;
					msg.obj=reuslt;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			};
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "设置中...", true, false);
	}

	/**
	 * Toggles collection by sending the opposite of the current flag; for example, a current "1"
	 * sends "0". The reply is handled on the main thread only after this method returns, so the
	 * wait dialog is already showing when the handler cancels it.
	 */
	private void doSave() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("InfoNo",bull.getAnnouncementNo());
				// ifCollection must not be null here.
				param.put("IfCollection", bull.getIfCollection().equalsIgnoreCase("1") ? "0" : "1");
				HttpTools ht = new HttpTools(ia, "SetBulletinCollectState", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String reuslt = res.getResultStr();
					msg.what = 2;
					msg.obj = reuslt;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			};
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "设置中...", true, false);
	}

	/**
	 * Asks the server to mark this announcement read. The handler records it locally only when the
	 * reply is "1".
	 */
	private void doRead() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("InfoNo",bull.getAnnouncementNo());
				HttpTools ht = new HttpTools(ia, "SetBulletinReadState", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String reuslt = res.getResultStr();
					msg.what = 1;
					msg.obj = reuslt;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			};
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "设置中...", true, false);
	}

	@Override
	protected void onDestroy() {
		// Closes a wait dialog left open if the user leaves during a request.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}

	/**
	 * Listeners, visibility and label are reapplied on every opening, because read and collection
	 * state can change between openings. An unread announcement offers only the read row. A read
	 * one offers only the collection row, labelled by the current flag.
	 */
	private void showAddSelView(View anchor, View button) {
		View view;
		if (pw == null) {
			LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflator.inflate(R.layout.bulletin_detail_other_pw, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		relSave = (RelativeLayout) view.findViewById(R.id.bulletin_save_lin);
		relSave.setOnClickListener(this);
		relRead = (RelativeLayout) view.findViewById(R.id.bulletin_detail_read_lin);
		relRead.setOnClickListener(this);
		// readState must not be null.
		if (bull.getReadState().equals("1")) {
			relRead.setVisibility(View.GONE);
			relSave.setVisibility(View.VISIBLE);

		} else {
			relRead.setVisibility(View.VISIBLE);
			relSave.setVisibility(View.GONE);

		}

		txtSave = (TextView) view.findViewById(R.id.bulletin_save_lin_txt);
		if (bull.getIfCollection().equalsIgnoreCase("1")) {
			txtSave.setText("取消收藏");
		}else{
			txtSave.setText("收藏");
		}
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);

		// The popup gets a background drawable along with the outside-touch and focus settings
		// above.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// Anchored at the bottom centre and raised by the menu row's height.
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, button.getHeight());
	}

}
