/*
 * Opens message screens straight from intents after making rows in OaServer's tables: a common
 * contact and talk, system notices, the message query with its condition screen, and a message
 * class. Procedures in OaServer.PROCS are swapped for failing, missing or delayed versions inside
 * try/finally, and each original is put back afterwards. The tests check listed columns, how the
 * query's start date narrows results, that a failed call closes its wait, and that contacts and
 * class lists come through a failed or slow load.
 */
package com.daldedex.oa.message.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.daldedex.oa.base.widget.WheelView;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oa.OaServer;

/** The screens of one person's talk, system messages and the message query, opened as their intents say. */
public class ContactsSystemAndQueryTest extends MessageTestCase {

	@Test
	public void talkWithACommonContactSystemMessagesAndAQuery() throws Exception {
		asOther("LI", "li123", "AddToRegMan", "EmpNo", "4"); // 王芳 made a common contact on the PC
		OaServer.insert("Info", "InfoNo", "9", "ParentInfoNo", "", "NoPath", "/9/", "SendManNo", "0", "SendTime", "2024-05-08 08:00:00",
				"InfoText", "系统将于今晚维护", "InfoClsNo", ""); // a notice the server sent LI
		// A recipient row with an empty AffirmTime plus a reminder make the notice an unconfirmed
		// message waiting for the user.
		OaServer.insert("InfoMan", "InfoNo", "9", "ManNo", "3", "AffirmTime", "");
		OaServer.remind("3", "TDA002_Remind", "9");
		login("LI", "li123");
		String mark = ((InfoApplication) app()).getUserMarkNo();

		// With the user's mark and an empty NearManNos, the contacts screen is expected to open on
		// common contacts and list the one contact added above.
		InfoAllManActivity men = open(InfoAllManActivity.class, new Intent().putExtra("UserMark", mark).putExtra("NearManNos", ""));
		ListView contacts = (ListView) men.findViewById(R.id.listView1);
		assertEquals("常用联系人", text(men, R.id.TextinfoType));
		assertEquals(Arrays.asList("王芳"), column(contacts, "ManNm"));
		tapRow(contacts, 0);
		InfoManActivity talk = followPolling(men, InfoManActivity.class);
		ListView bubbles = (ListView) talk.findViewById(R.id.InfoManlist);
		waitRows(bubbles, 1); // only the unconfirmed at first
		click(talk, R.id.info_get_send_txt);
		waitRows(bubbles, 2);
		assertEquals(Arrays.asList("下午三点在一号会议室开会", "收到，准时参加"), column(bubbles, "InfoText"));
		assertEquals(Arrays.asList("王芳", "李娜"), column(bubbles, "SendManNm"));

		SystemMessageActivity system = open(SystemMessageActivity.class, null);
		ListView notices = (ListView) system.findViewById(R.id.msg_system_listview);
		waitRows(notices, 1);
		assertEquals(Arrays.asList("系统"), column(notices, "SendManNm"));
		waitUntil(() -> OaServer.where("Remind", "BlNo", "9").isEmpty()); // its reminder is cleared

		MessageQueryResultActivity result = open(MessageQueryResultActivity.class, null);
		ListView found = (ListView) result.findViewById(R.id.message_query_listview);
		waitRows(found, 3);
		// put returns the procedure it replaced, which the finally block restores whether or not
		// the wait closes.
		OaServer.Proc important = OaServer.PROCS.put("SetInfoImportantState", r -> { throw new IllegalStateException("the server is down"); });
		try { // a failed 设为重要消息 closes its wait
			tapRow(found, 0);
			menu("MENU_IMT");
			// waiting() must turn false, so the failed call closes its wait instead of leaving it
			// open.
			waitUntil(() -> !waiting());
		} finally {
			OaServer.PROCS.put("SetInfoImportantState", important);
		}
		click(result, R.id.message_query_new_tv); // the confirmed ones too
		waitRows(found, 4);
		click(result, R.id.message_query_query_btn);
		MessageQueryConActivity con = follow(result, MessageQueryConActivity.class);
		// Wheel items count from 2014, so item 10 is 2024; month item 0 and day item 0 give
		// 2024-01-01, the text checked after the query returns.
		click(con, R.id.msg_query_con_date_s_et);
		((WheelView) popup().findViewById(R.id.year)).setCurrentItem(2024 - 2014);
		((WheelView) popup().findViewById(R.id.month)).setCurrentItem(0);
		((WheelView) popup().findViewById(R.id.day)).setCurrentItem(0);
		click(popup(), R.id.cdate_sure);
		type(con, R.id.msg_query_con_text_edt, "报表");
		click(con, R.id.msg_query_con_ok_btn);
		// Keyword and start date together leave one of the four messages.
		returnResult(result, con);
		waitRows(found, 1);
		assertEquals(Arrays.asList("请查收本周报表"), column(found, "InfoText"));
		assertEquals("2024-01-01", text(con, R.id.msg_query_con_date_s_et));

		click(result, R.id.message_query_query_btn); // from 2024-05-08: none
		con = follow(result, MessageQueryConActivity.class);
		// Month item 4 is May and day item 7 the 8th, counting from zero; the keyword typed before
		// still applies, as the single row after clearing the date shows.
		click(con, R.id.msg_query_con_date_s_et);
		((WheelView) popup().findViewById(R.id.year)).setCurrentItem(2024 - 2014);
		((WheelView) popup().findViewById(R.id.month)).setCurrentItem(4);
		((WheelView) popup().findViewById(R.id.day)).setCurrentItem(7);
		click(popup(), R.id.cdate_sure);
		click(con, R.id.msg_query_con_ok_btn);
		returnResult(result, con);
		waitRows(found, 0);
		click(result, R.id.message_query_query_btn); // the start cleared: any date again
		con = follow(result, MessageQueryConActivity.class);
		click(con, R.id.msg_query_con_date_s_et);
		// cdate_clear empties the start field, leaving only the keyword, which again finds one
		// message.
		click(popup(), R.id.cdate_clear);
		click(con, R.id.msg_query_con_ok_btn);
		returnResult(result, con);
		waitRows(found, 1);
	}

	@Test
	public void contactsReopenedAfterTheListOfEveryoneFailedAreListedOnce() throws Exception {
		asOther("LI", "li123", "AddToRegMan", "EmpNo", "4"); // 王芳 made a common contact on the PC
		login("LI", "li123");
		InfoAllManActivity.Nearlist = null; // the app's lists as a new start has them
		InfoAllManActivity.Comlist = null;
		InfoAllManActivity.Alllist = null;
		InfoAllManActivity.mInfoNo = "0";
		Intent intent = new Intent(app(), InfoAllManActivity.class).putExtra("UserMark", ((InfoApplication) app()).getUserMarkNo())
				.putExtra("NearManNos", "");
		OaServer.Proc everyone = OaServer.PROCS.remove("QueryEmp"); // the list of everyone fails to load (404)
		try {
			// The first screen runs with QueryEmp gone and is then destroyed; the second must list
			// the common contact exactly once, not repeated from what the first load left in the
			// static lists.
			ActivityController<InfoAllManActivity> first = Robolectric.buildActivity(InfoAllManActivity.class, intent).setup();
			settle();
			first.pause().stop().destroy();
		} finally {
			OaServer.PROCS.put("QueryEmp", everyone);
		}
		ActivityController<InfoAllManActivity> again = Robolectric.buildActivity(InfoAllManActivity.class, intent).setup();
		settle();
		assertEquals(Arrays.asList("王芳"), column((ListView) again.get().findViewById(R.id.listView1), "ManNm"));
		again.pause().stop().destroy();
	}

	@Test
	public void aSendFromAClassSwitchesItsListToAll() {
		login("LI", "li123");
		OaServer.Proc classList = OaServer.PROCS.get("GetAllNewSortText");
		// The latch holds the class-list call for up to five seconds, so the 接收 tap lands while
		// the list is still loading; await's timeout lets the call go on by itself.
		CountDownLatch slow = new CountDownLatch(1);
		OaServer.PROCS.put("GetAllNewSortText", r -> { slow.await(5, TimeUnit.SECONDS); return classList.call(r); });
		MessageClsInfoActivity cls;
		try {
			cls = open(MessageClsInfoActivity.class,
					new Intent().putExtra("InfoClsNo", "2").putExtra("InfoClsNm", "通知").putExtra("NearManNos", ""));
			click(cls, R.id.message_cls_get_btn); // 接收, before the list has loaded
		} finally {
			// Releasing the latch in finally lets the held call finish even if opening the screen
			// fails.
			slow.countDown();
			OaServer.PROCS.put("GetAllNewSortText", classList);
		}
		ListView list = (ListView) cls.findViewById(R.id.message_cls_listview);
		waitUntil(() -> list.getAdapter() != null);
		// The receive box must still be ticked after the delayed list arrives, so the late load
		// does not undo the earlier tap.
		assertTrue(((CheckBox) cls.findViewById(R.id.message_cls_get_btn).findViewById(R.id.btn_checkbox)).isChecked());
		click(cls, R.id.message_cls_add_btn);
		// pickOne chooses a single recipient; the send screen keeps the class, as the stored
		// InfoClsNo 2 shows.
		pickOne(cls, "WANG");
		InfoSend send = follow(cls, InfoSend.class);
		type(send, R.id.editMan, "周五下午停电");
		click(send, R.id.bt_SendMessage);
		returnResult(cls, send);
		waitRows(list, 1); // the list switches to 全部
		assertEquals(Arrays.asList("周五下午停电"), column(list, "InfoText"));
		assertEquals("2", OaServer.find("Info", "InfoText", "周五下午停电").get("InfoClsNo"));
	}
}
