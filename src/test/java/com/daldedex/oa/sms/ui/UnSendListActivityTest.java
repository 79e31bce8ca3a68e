/*
 * Logs in as a user whose phone has two queued SMS and starts the SMS service, so the
 * unsent-message dialog appears. The list is then opened by tapping the dialog's hint. The tests
 * cover deleting one row and sending the rest, deleting every row, and a row tapped twice.
 */
package com.daldedex.oa.sms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import com.daldedex.oa.base.widget.UnsentMsgDialog;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.message.ui.MessageTestCase;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import oa.OaServer;

/** The SMS the server queued for this phone, as the login's unsent-SMS dialog shows them: list, delete, send now. */
public class UnSendListActivityTest extends MessageTestCase {

	@Test
	public void listsDeletesAndSendsTheQueuedSms() {
		UnSendListActivity unsent = openFromDialog();
		ListView list = (ListView) unsent.findViewById(R.id.unsend_msg_list);
		waitRows(list, 2);
		tapRow(list, 0);
		click(unsent, R.id.unsent_msg_delete_btn);
		waitRows(list, 1);
		assertEquals("删除成功！", toast());
		// One of employee 4's two ReadyMessage rows remains after the delete.
		assertEquals(1, OaServer.where("ReadyMessage", "EmpNo", "4").size());

		click(unsent, R.id.unsent_msg_sned_btn);
		// Send closes the list at once, and the sending finishes later, hence the following waits.
		assertTrue(unsent.isFinishing());
		waitUntil(() -> OaServer.where("ReadyMessage", "EmpNo", "4").isEmpty());
		// Robolectric's SmsManager shadow records the last text sent, with its destination and
		// body.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800000002", sms.getDestinationAddress());
		assertEquals("【OA】请查收本周报表", sms.getText());
		// The send broadcast carries the remaining message's number in No4M.
		waitUntil(() -> shadowOf((Application) app()).getBroadcastIntents().stream()
				.anyMatch(i -> "action.sms.send".equals(i.getAction()) && "2".equals(i.getStringExtra("No4M"))));
	}

	@Test
	public void deletingTheRestAfterAPartialDeleteClosesTheList() {
		UnSendListActivity unsent = openFromDialog();
		ListView list = (ListView) unsent.findViewById(R.id.unsend_msg_list);
		waitRows(list, 2);
		tapRow(list, 0);
		click(unsent, R.id.unsent_msg_delete_btn);
		waitRows(list, 1);
		tapRow(list, 0);
		click(unsent, R.id.unsent_msg_delete_btn);
		// Removing the last row makes the list finish itself.
		waitUntil(unsent::isFinishing);
		assertTrue(OaServer.where("ReadyMessage", "EmpNo", "4").isEmpty());
	}

	@Test
	public void aRowTappedTwiceStaysUnselected() {
		tapTwiceThenDelete(openFromDialog(), R.id.unsend_msg_list, R.id.unsent_msg_delete_btn);
	}

	/** WANG's phone has queued SMS: after login the main screen says so; tapping the hint opens the list. */
	private static UnSendListActivity openFromDialog() {
		MainActivity main = login("WANG", "wang123");
		// The hint dialog is awaited only after the service helper has run.
		smsService();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UnsentMsgDialog);
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("您有2条短信未发送，点击查看", ((TextView) hint.findViewById(R.id.unsent_msg_hint)).getText().toString());
		hint.findViewById(R.id.unsent_msg_hint_rel).performClick();
		return follow(main, UnSendListActivity.class);
	}
}
