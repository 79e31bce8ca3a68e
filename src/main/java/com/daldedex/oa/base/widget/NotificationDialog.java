/*
 * Shows pending reminders in a list and opens the module screen that a tapped reminder belongs to.
 * A tap drops every reminder of that kind from values, builds an Intent for the matching screen,
 * and runs doDeleteSysAlert on a background thread. Its result comes back through mHandler, which
 * starts the Intent and closes the dialog on success or shows a toast on failure. Closing by the
 * button, the back key or cancel() reports to the optional NotificationAlertImpl whether reminders
 * remain in values.
 */
package com.daldedex.oa.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldedex.oa.backlog.ui.BacklogMainActivity;
import com.daldedex.oa.base.adapter.NotificationAdapter;
import com.daldedex.oa.base.entity.NotificationBean;
import com.daldedex.oa.base.inteface.NotificationAlertImpl;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.bulletin.ui.BulletinMainAcvitity;
import com.daldedex.oa.email.ui.EmailMainActivity;
import com.daldedex.oa.meeting.ui.MeetingMainActivity;
import com.daldedex.oa.memo.ui.MemoMainAcvitity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.ui.MessageMainActivity;
import com.daldedex.oa.proposer.ui.ProposerListActivity;
import com.daldedex.oa.ratify.ui.RatifyMainAcvitity;
import com.daldedex.oa.schedule.ui.ScheduleMonthActivity;
import com.daldedex.oa.sms.ui.UnSendListActivity;
import com.daldedex.oa.topic.ui.TopicMainActivity;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout closeRel; // 关闭dialog
	private ListView alertLv;
	private Context mContext;
	private InfoApplication ia;
	private Intent intent;
	private NotificationAdapter nAdapter;
	private List<NotificationBean> values;
	private Handler mHandler;
	/**
	 * Set just before the close path calls cancel(), so cancel() does not click the close button a
	 * second time.
	 */
	private boolean isCloseClick = false;

	private NotificationAlertImpl nfImpl; // 用于通知tab页面，更新当前提醒图标
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_dialog);
		iniView();
		this.setCanceledOnTouchOutside(false);
		isCloseClick = false;
	}

	public NotificationDialog(Context context, List<NotificationBean> values) {
		super(context, R.style.Theme_CustomDialog);
		this.mContext = context;
		// The application context must be an InfoApplication; it supplies the user mark for the
		// delete request.
		ia = (InfoApplication) mContext.getApplicationContext();
		this.values = values;
	}

	private void iniView() {
		closeRel = (RelativeLayout) this.findViewById(R.id.sys_alert_close);
		closeRel.setOnClickListener(this);

		alertLv = (ListView) this.findViewById(R.id.sys_alert_lv);
		nAdapter = new NotificationAdapter(mContext, values);
		alertLv.setAdapter(nAdapter);
		alertLv.setOnItemClickListener(this);

		// Built in iniView, which onCreate runs, so messages from the request thread are handled
		// on the thread that created the dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				// what 1 means the server confirmed the delete: the prepared Intent is started and
				// the dialog closes through the close button so the listener is notified.
				case 1:
					mContext.startActivity(intent);
					closeRel.performClick();
					break;
				case -1:
					UIHelper.showCustomTost(mContext, 2, "对象打开失败!",
							Toast.LENGTH_SHORT);
					break;
				}
			}
		};
	}

	@Override
	public void cancel() {
		super.cancel();
		// Back or cancel goes through the close button once: the back key calls cancel(), the flag
		// is false, performClick runs onClick, which sets the flag and calls cancel() again, which
		// then stops.
		if (!isCloseClick) {
			closeRel.performClick();
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.sys_alert_close:
			// The listener is told whether values still holds reminders; with none set, closing
			// only cancels.
			if (nfImpl != null) {
				// 判断是否还有其他提醒
				if (values.size() > 0) {
					nfImpl.hasNotification();
				} else {
					nfImpl.dontHasNotification();
				}
			}
			isCloseClick = true;
			cancel();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<NotificationBean> tempList = new ArrayList<NotificationBean>();
		NotificationBean nb = (NotificationBean) view.getTag();

		// Kind TDE009 gets only a toast: nothing is removed and no request is sent.
		if (!nb.getBlKindNo().equalsIgnoreCase("TDE009")) { // 收料提醒 直接返回
			// Every reminder of the tapped kind leaves values before the kind is matched, so the
			// check on close no longer counts them.
			for (NotificationBean temp : values) {
				if (!temp.getBlKindNo().equals(nb.getBlKindNo())) {
					tempList.add(temp);
				}
			}
			values = tempList;

			intent = new Intent();
			// Needed because mContext may not be an Activity when startActivity runs from the
			// handler.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (nb.getBlKindNo().equalsIgnoreCase("TDA002_Remind")
					|| nb.getBlKindNo().equalsIgnoreCase("TDA002_New_Remind")) {
				// 信息
				intent.setClass(mContext, MessageMainActivity.class);
				intent.putExtra("FormNotification", true);
			} else if (nb.getBlKindNo().equalsIgnoreCase("TDE020_Remind")) {
				// 会议
				intent.setClass(mContext, MeetingMainActivity.class);
				intent.putExtra("CurrType", 1);

				nb.setBlKindNo("TDE020"); // 会议提醒 改成会议代码,删除提醒和发起类型一起的
			} else if (nb.getBlKindNo().equalsIgnoreCase("TDE020_DL")) {
				// 会议提醒（委托）
				intent.setClass(mContext, MeetingMainActivity.class);
				intent.putExtra("CurrType", 1);
			} else if (nb.getBlKindNo().equalsIgnoreCase("TDA038_Remind")) {
				// 投票
				intent.setClass(mContext, TopicMainActivity.class);
				// The delete request is sent for the base code TDA038, without the _Remind suffix.
				nb.setBlKindNo("TDA038");
			} else if (nb.getBlKindNo().equalsIgnoreCase("TDA052_Remind")) {
				// 邮件
				intent.setClass(mContext, EmailMainActivity.class);
			} else if (nb.getBlKindNo().equalsIgnoreCase("TDA052_DL")) {
				// 邮件复制
				intent.setClass(mContext, EmailMainActivity.class);
			} else if (nb.getBlKindNo().equalsIgnoreCase("TDA002Bulletin_Remind")) {
				// 公告 XX (标题)发布了新的xx公告
				intent.setClass(mContext, BulletinMainAcvitity.class);
			} else if (nb.getBlKindNo().equalsIgnoreCase("TDF006_Remind")) {
				// 日历
				intent.setClass(mContext, ScheduleMonthActivity.class);
				intent.putExtra("CalenderMode", 0);
			} else if (nb.getBlKindNo().equalsIgnoreCase("TAF074_Remind")) {
				// 呈文
				intent.setClass(mContext, ProposerListActivity.class);
			} else if (nb.getBlKindNo().equalsIgnoreCase("TDE022_Remind") || nb.getBlKindNo().equalsIgnoreCase("TDE022_3_DL")) {
				// 工作计划 XX负责的XX工作计划有变更
				intent.setClass(mContext, BacklogMainActivity.class);
			} else if (nb.getBlKindNo().equalsIgnoreCase("TDE022_JS")) {
				// 任务接收提醒
				intent.setClass(mContext, BacklogMainActivity.class);
			} else if (nb.getBlKindNo().equalsIgnoreCase("TDA002_3_Remind")) {
				// 备忘录
				intent.setClass(mContext, MemoMainAcvitity.class);
			} else if (nb.getBlKindNo().equalsIgnoreCase("TAW022_Remind")) {
				// 文秘处理提醒
				intent.setClass(mContext, RatifyMainAcvitity.class);
			} else if (nb.getBlKindNo().equalsIgnoreCase("TDA004_Remind")) {
				// 未发送短信提醒
				intent.setClass(mContext, UnSendListActivity.class);
			}

			// No branch set a class, so no screen matches this kind; the user is pointed to the PC
			// version and the server is not asked to delete it.
			if (intent.getComponent() == null) {
				UIHelper.showCustomTost(mContext, 3, "未实现该功能，请登录PC版查看。",
						Toast.LENGTH_SHORT);
			} else {
				// Uses the kind code after any renaming above.
				this.doDeleteSysAlert(nb.getBlKindNo());
			}
		} else {
			UIHelper.showCustomTost(mContext, 3, "请登录PC版接收资料。", Toast.LENGTH_SHORT);
		}
	}

	private void doDeleteSysAlert(final String blNo) {
		Thread t = new Thread() {
			@Override
			public void run() {
				// Counts failed attempts; the request is tried at most twice.
				int nExceptCount = 0;
				Message msg = new Message();
				// http请求
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BlkindNo", blNo);
				param.put("BlNo", "");
				param.put("EmpNo", "");

				HttpTools ht = new HttpTools(ia, "DeleteRemindInfo", param);
				while (true) {
					HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
					if (res.isIsSuccess()) {
						// Only a successful call returning the string 1 counts as deleted: a
						// failure then a 1 gives what 1 after two calls, and two failures give -1.
						if (res.getResultStr().equals("1")) {
							msg.what = 1;
							break;
						}
					}
					nExceptCount++;
					if (nExceptCount == 2) {
						msg.what = -1;
						break;
					}
				}
				// The result is handed to the handler so the UI work runs off this thread.
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	/**
	 * Optional; it must be set before closing to receive the remaining-reminder callback.
	 */
	public void setOnDialogColseImpl(NotificationAlertImpl temp) {
		this.nfImpl = temp;
	}

	@Override
	public void show() {
		super.show();
	}

}
