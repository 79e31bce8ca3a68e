/*
 * Opens the important-message list from the message home's more menu and waits for its one row,
 * then cancels that row through the row menu and the confirmation dialog. The test ends once the
 * list is empty and the server holds no InfoImportant row for EmpNo "3".
 */
package com.daldedex.oa.message.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import oa.OaServer;

/** Important messages, opened from the message home's menu: the list, and cancelling one. */
public class ImportantMsgActivityTest extends MessageTestCase {

	@Test
	public void listsImportantMessagesAndCancelsOne() {
		MessageMainActivity home = openHome("LI", "li123");
		click(home, R.id.msg_main_more_rel);
		click(popup(), R.id.important_msg);
		ImportantMsgActivity important = follow(home, ImportantMsgActivity.class);
		ListView list = (ListView) important.findViewById(R.id.msg_imt_listview);
		waitRows(list, 1);
		assertEquals("下午三点在一号会议室开会", column(list, "InfoText").get(0));

		tapRow(list, 0);
		menu("取消重要消息");
		ShadowDialog.getLatestDialog().findViewById(R.id.base_ok).performClick();
		waitRows(list, 0);
		assertTrue(OaServer.where("InfoImportant", "EmpNo", "3").isEmpty());
	}
}
