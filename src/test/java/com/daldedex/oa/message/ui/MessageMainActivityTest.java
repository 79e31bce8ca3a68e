/*
 * Exercises the message home that the main screen's message icon opens; its list rows are maps,
 * read by column. Each test first brings the "only unconfirmed" checkbox to a known state. The
 * tests switch between received, sent and both, and add a message as a second client through
 * asOther while the home is open. They also recreate the screen as a rotation would, and drive the
 * row menu's confirm, mark-important, copy, reply and forward entries. One test removes the
 * confirm procedure so the request fails, and restores it in finally.
 */
package com.daldedex.oa.message.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;
import java.util.Map;

import oa.OaServer;

/** The message home the main screen opens: received / sent / both, only unconfirmed, new messages while open. */
public class MessageMainActivityTest extends MessageTestCase {

	@Test
	public void timelineShowsReceivedSentAndNewMessages() throws Exception {
		MessageMainActivity home = openHome("LI", "li123");
		ListView list = (ListView) home.findViewById(R.id.listView1);
		CheckBox onlyUnconfirmed = (CheckBox) home.findViewById(R.id.checkBox1);
		// The text next to the checkbox toggles it; it is made ticked here so only the one
		// unconfirmed message is listed.
		if (!onlyUnconfirmed.isChecked()) click(home, R.id.info_get_send_txt);

		waitRows(list, 1);
		assertEquals(Arrays.asList("请查收本周报表"), column(list, "InfoText"));
		// Toggled off, both messages are listed, in this order.
		click(home, R.id.info_get_send_txt);
		waitRows(list, 2);
		assertEquals(Arrays.asList("下午三点在一号会议室开会", "请查收本周报表"), column(list, "InfoText"));
		// The sent-only button leaves one row, whose receiver-name column is checked.
		click(home, R.id.main_button_send_msg);
		waitRows(list, 1);
		assertEquals(Arrays.asList("王芳"), column(list, "ReceiveManNm"));

		// asOther logs in as another user outside the app and calls RevertTo to send the text to
		// employee 3; the line it returns is the new message's number.
		String no = asOther("WANG", "wang123", "RevertTo", "OrgID", "0", "InfoType", "0", "InfoTypeNo", "", "ManList", "3", "Text", "会议改到四点");
		// After the reload, four rows are expected, with the new message last.
		click(home, R.id.main_button_get_send);
		waitRows(list, 4);
		assertEquals(no, column(list, "InfoNo").get(3));
		assertEquals("会议改到四点", column(list, "InfoText").get(3));
	}

	@Test
	public void theTimelineIsShownAgainAfterARotation() {
		MessageMainActivity home = openHome("LI", "li123");
		// The checkbox is unticked first so both messages are listed before the rotation.
		if (((CheckBox) home.findViewById(R.id.checkBox1)).isChecked()) click(home, R.id.info_get_send_txt);
		waitRows((ListView) home.findViewById(R.id.listView1), 2);

		// recreate only accepts screens opened by followPolling, which openHome uses. The new
		// instance builds its list again, so the view is awaited before rows are counted.
		MessageMainActivity turned = recreate(home);
		waitUntil(() -> turned.findViewById(R.id.listView1) != null);
		ListView list = (ListView) turned.findViewById(R.id.listView1);
		waitRows(list, 2);
		assertEquals(Arrays.asList("下午三点在一号会议室开会", "请查收本周报表"), column(list, "InfoText"));
	}

	@Test
	public void rowMenuConfirmsMarksImportantCopiesRepliesAndForwards() throws Exception {
		MessageMainActivity home = openHome("LI", "li123");
		ListView list = (ListView) home.findViewById(R.id.listView1);
		if (((CheckBox) home.findViewById(R.id.checkBox1)).isChecked()) click(home, R.id.info_get_send_txt);
		waitRows(list, 2);

		// Row 1 is message 3, the received report. Each entry is chosen after tapping the row
		// again, because every action needs the row menu reopened.
		tapRow(list, 1);
		menu("确认");
		// Confirming is checked on the server: the InfoMan row of message 3 gets a non-empty
		// AffirmTime.
		waitUntil(() -> !OaServer.where("InfoMan", "InfoNo", "3").get(0).get("AffirmTime").isEmpty());
		tapRow(list, 1);
		menu("设为重要消息");
		waitUntil(() -> "设置成功".equals(toast()));
		assertEquals(1, OaServer.where("InfoImportant", "InfoNo", "3").size());
		tapRow(list, 1);
		menu("复制");
		// Copy puts the row's text on the application's clipboard.
		ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("请查收本周报表", clip.getText().toString());

		tapRow(list, 1);
		menu("回复");
		InfoReback reply = follow(home, InfoReback.class);
		type(reply, R.id.editMan, "已收到报表");
		click(reply, R.id.bt_SendMessage);
		waitUntil(reply::isFinishing);
		// The reply is stored as a new Info row whose ParentInfoNo is 3 and whose recipient is
		// employee 2; an SMS of "<InfoNo>@<text>" goes to that recipient's number.
		Map<String, String> sent = OaServer.find("Info", "ParentInfoNo", "3");
		assertEquals("已收到报表", sent.get("InfoText"));
		assertEquals("2", OaServer.find("InfoMan", "InfoNo", sent.get("InfoNo")).get("ManNo"));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800000001", sms.getDestinationAddress());
		assertEquals(sent.get("InfoNo") + "@已收到报表", sms.getText());

		tapRow(list, 1);
		menu("转发");
		// Forward opens the picker with the original text in its InfoText extra.
		assertEquals("请查收本周报表", follow(home, InfoSelect_Man.class).getIntent().getStringExtra("InfoText"));
	}

	@Test
	public void aConfirmThatFailsLeavesTheMessageUnconfirmed() throws Exception {
		MessageMainActivity home = openHome("LI", "li123");
		ListView list = (ListView) home.findViewById(R.id.listView1);
		if (((CheckBox) home.findViewById(R.id.checkBox1)).isChecked()) click(home, R.id.info_get_send_txt);
		waitRows(list, 2);

		// Removing AffireMessage makes the confirm call fail; settle lets that call finish before
		// the procedure is put back in finally.
		OaServer.Proc affirm = OaServer.PROCS.remove("AffireMessage"); // the confirm request fails (404)
		try {
			tapRow(list, 1);
			menu("确认");
			settle();
		} finally {
			OaServer.PROCS.put("AffireMessage", affirm);
		}
		// The row's AffirmTime stays the text "null", and the menu still offers confirm, so a
		// second attempt reaches the server.
		assertEquals("null", column(list, "AffirmTime").get(1));
		tapRow(list, 1);
		menu("确认"); // still offered; now it goes through
		waitUntil(() -> !OaServer.where("InfoMan", "InfoNo", "3").get(0).get("AffirmTime").isEmpty());
	}
}
