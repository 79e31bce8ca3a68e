/*
 * Runs a polling thread for the life of the service. The thread wakes every second and starts a
 * sending round only after the start broadcast has enabled sending, and then only when isSendMsg
 * is set or the interval has passed. Each round first checks SMS mode and the stored user mark. It
 * then fetches rows, sends each one, reports the sent numbers to the server, and broadcasts the
 * failure count. onDestroy stops the loop and unregisters the receiver that onCreate registered.
 */
package com.daldedex.oa.base.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.message.InfoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短信代发服务（登录后启动）：收到 "send.service.start" 后开始工作，
 * 此后每分钟、以及 isSendMsg 被置 true 时，取服务器上排给本机代发的短信（getMyMessageForRead），
 * 逐条用本机 SmsManager 发出，发出的条目从队列中删除（DeleteReadyMessage）。
 * 每发出一条广播 "action.sms.send"（No4M=短信编号），每轮结束广播 "action.notification.service"（counts=未能发出的条数）。
 */
public class MessageService extends Service {

	/** 发送了消息、回复或切换了短信服务后置 true，服务尽快检查一次待发短信。 */
	public static boolean isSendMsg = false;

	/**
	 * Sixty seconds. Because the loop sleeps one second per pass, a round starts at most about a
	 * second after it becomes due.
	 */
	private static final long CHECK_INTERVAL = 60 * 1000;

	// 收到 send.service.start 后才代发（登录时若有积压短信，先由用户在提示框里决定）
	private volatile boolean sendEnabled = false;
	private volatile boolean running = false;
	private Thread worker;

	private BroadcastReceiver startReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Until this broadcast arrives, the loop never calls sendReadyMessages.
			sendEnabled = true;
			isSendMsg = true;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(startReceiver, new IntentFilter("send.service.start"));
		running = true;
		worker = new Thread() {
			@Override
			public void run() {
				// Starting at zero makes the first enabled tick exceed the interval, so sending
				// begins as soon as it is enabled.
				long lastCheck = 0;
				while (running) {
					long now = System.currentTimeMillis();
					if (sendEnabled && (isSendMsg || now - lastCheck > CHECK_INTERVAL)) {
						// Cleared before the round runs, so a request that sets it during the
						// round triggers another round on a later tick instead of being lost.
						isSendMsg = false;
						lastCheck = now;
						sendReadyMessages();
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// The interrupt from onDestroy ends the thread even mid-sleep;
						// running=false covers the case where the thread is awake.
						return;
					}
				}
			}
		};
		worker.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: after the system kills and recreates the service, a new instance starts with
		// sendEnabled false, so sending waits for a fresh start broadcast.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		worker.interrupt();
		unregisterReceiver(startReceiver);
		super.onDestroy();
	}

	// 发出一轮待发短信
	private void sendReadyMessages() {
		InfoApplication ia = (InfoApplication) getApplication();
		// The round ends early, with no count broadcast, when SMS mode is off, no user mark is
		// stored, or the fetch fails.
		if (!ia.isSMSState(this)) {
			return;
		}
		String userMark = ia.getUserMarkNo();
		if (userMark == null || userMark.equals("")) {
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", userMark);
		HttpTools.Result result = new HttpTools(ia, "getMyMessageForRead", param)
				.getResult(HttpTools.GetResultType.DataSet);
		if (!result.isIsSuccess()) {
			return;
		}

		int unsent = 0;
		List<String> sentNos = new ArrayList<String>();
		DataSet ds = result.getResultDs();
		if (ds != null) {
			SmsManager sms = SmsManager.getDefault();
			ds.first();
			while (!ds.eof()) {
				String no = ds.getFieldValue("MessageNo");
				String phone = ds.getFieldValue("CalledNo");
				String text = ds.getFieldValue("MessageText");
				// The cursor advances before sending, so an exception on this row cannot stall the
				// loop on it.
				ds.next();
				try {
					// Rows without a phone number or without text are counted as unsent rather
					// than sent.
					if (phone == null || phone.trim().equals("") || text == null) {
						throw new IllegalArgumentException("no phone or text");
					}
					sendSms(sms, phone.trim(), text);
					// Only rows whose send call returned are added here; failed rows are left out
					// of the deletion request.
					sentNos.add(no);
					Intent sent = new Intent("action.sms.send");
					sent.putExtra("No4M", no);
					sendBroadcast(sent);
				} catch (Exception e) {
					e.printStackTrace();
					unsent++;
				}
			}
		}

		if (sentNos.size() > 0) {
			// Joins the numbers with commas, so ["12","15"] becomes "12,15".
			StringBuilder nos = new StringBuilder();
			for (String no : sentNos) {
				if (nos.length() > 0) {
					nos.append(",");
				}
				nos.append(no);
			}
			Map<String, String> delParam = new HashMap<String, String>();
			delParam.put("UserMark", userMark);
			delParam.put("MessageNos", nos.toString());
			new HttpTools(ia, "DeleteReadyMessage", delParam).getResult(HttpTools.GetResultType.String);
		}

		// Also sent when nothing was fetched, in which case it carries zero.
		Intent counts = new Intent("action.notification.service");
		counts.putExtra("counts", unsent);
		sendBroadcast(counts);
	}

	// 一条短信最多 70 个字，更长的按每段 67 个字分段发出
	private static void sendSms(SmsManager sms, String phone, String text) {
		if (text.length() <= 70) {
			sms.sendTextMessage(phone, null, text, null, null);
			return;
		}
		ArrayList<String> parts = new ArrayList<String>();
		// Splits the text into 67-character pieces. A 150-character text gives parts of 67, 67 and
		// 16.
		for (int i = 0; i < text.length(); i += 67) {
			parts.add(text.substring(i, Math.min(text.length(), i + 67)));
		}
		sms.sendMultipartTextMessage(phone, null, parts, null, null);
	}
}
