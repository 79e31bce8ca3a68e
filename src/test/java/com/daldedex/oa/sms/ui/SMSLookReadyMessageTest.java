package com.daldedex.oa.sms.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.message.ui.MessageTestCase;
import com.valbenor.oa.R;

import org.junit.Test;

import oa.OaServer;

/** The pending SMS of the SMS setting's 未发短信: list, delete, and a row dropping when the service has sent it. */
public class SMSLookReadyMessageTest extends MessageTestCase {

	@Test
	public void listsDeletesAndDropsTheSentSms() {
		SMSLookReadyMessage pending = pending();
		ListView list = (ListView) pending.findViewById(R.id.sms_list_view);
		TextView count = (TextView) pending.findViewById(R.id.sms_send_num);
		// WANG starts with two queued SMS, and the counter text follows the list's size.
		waitRows(list, 2);
		assertEquals("2条短信等待发送", count.getText().toString());

		tapRow(list, 0);
		click(pending, R.id.sms_delete_btn);
		waitUntil(() -> "1条短信等待发送".equals(count.getText().toString()));
		// Deleting row 0 leaves message 2 as employee 4's row in ReadyMessage.
		assertEquals("2", OaServer.find("ReadyMessage", "EmpNo", "4").get("MessageNo"));

		// the service starts sending when told to (as the unsent list's 立即发送 tells it)
		smsService();
		// The service sends the one row left, so the list empties and the counter switches to its
		// empty wording.
		pending.sendBroadcast(new Intent("send.service.start"));
		waitUntil(() -> "您没有未发短信".equals(count.getText().toString()));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aRowTappedTwiceStaysUnselected() {
		tapTwiceThenDelete(pending(), R.id.sms_list_view, R.id.sms_delete_btn);
	}

	/** WANG's SMS setting, then its 未发短信. */
	private static SMSLookReadyMessage pending() {
		MainActivity main = login("WANG", "wang123");
		UIHelper.showSMSMain(main);
		SMSMainActivity sms = follow(main, SMSMainActivity.class);
		click(sms, R.id.sms_look_send_rel);
		return follow(sms, SMSLookReadyMessage.class);
	}
}
