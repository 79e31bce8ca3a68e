/*
 * Logs in, opens group chat from the main menu and checks the group list, a group's posts and a
 * new post. Each check looks at both the list adapters and the server tables GroupRead, GroupPost
 * and GroupAttach. Screens are reached with followPolling or follow, and results go back with
 * returnResult. waitRows waits for a list to reach a row count before it is read.
 */
package com.daldedex.oa.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldedex.oa.base.widget.UploadProgressDialog;
import com.daldedex.oa.group.entity.Group;
import com.daldedex.oa.group.entity.GroupInfo;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.message.ui.MessageTestCase;
import com.valbenor.oa.R;

import org.junit.Test;

import java.util.Map;

import oa.OaServer;

/** Group chat: the groups with unread badges, a group's conversation, a post naming members with "@" and a photo. */
public class GroupMessageActivityTest extends MessageTestCase {

	@Test
	public void readsAGroupAndPostsToItWithAMentionAndAPhoto() throws Exception {
		// The gallery photo's content, PLAN, is what the attachment row must hold at the end.
		photoInGallery("plan.jpg", "PLAN");
		MainActivity main = login("LI", "li123");
		main.findViewById(R.id.oa_main_menu_group).performClick();
		GroupMessageActivity groups = followPolling(main, GroupMessageActivity.class);
		ListView list = (ListView) groups.findViewById(R.id.group_lv);
		waitRows(list, 2);
		assertEquals("软件组", ((Group) list.getAdapter().getItem(0)).getBlNm());
		View rd = list.getAdapter().getView(1, null, list);
		assertEquals("研发部", ((TextView) rd.findViewById(R.id.group_title)).getText().toString());
		// The group_num badge shows one unread post for the second group.
		assertEquals("1", ((TextView) rd.findViewById(R.id.group_num)).getText().toString());

		tapRow(list, 1);
		GroupDetailActivity detail = followPolling(groups, GroupDetailActivity.class);
		ListView posts = (ListView) detail.findViewById(R.id.group_detail_lv);
		waitRows(posts, 1);
		assertEquals("新版本周五发布", ((GroupInfo) posts.getAdapter().getItem(0)).getInfoText());
		// Opening the group records its post as read for employee 3, the logged-in user.
		assertEquals("1", OaServer.find("GroupRead", "EmpNo", "3").get("ReadNo"));

		click(detail, R.id.group_emp_sendbtn);
		GroupSendActivity send = follow(detail, GroupSendActivity.class);
		click(send, R.id.Select_bt);
		AiteGroupAcitivity mention = follow(send, AiteGroupAcitivity.class);
		ListView men = (ListView) mention.findViewById(R.id.ManList_vl);
		waitRows(men, 1);
		// Row 0 of the member list is the one the send screen then names in its mentions title,
		// and whose number 2 ends up in AiteEmpNoList.
		tapRow(men, 0);
		click(mention, R.id.Select_bt);
		returnResult(send, mention);
		assertEquals("张伟", ((TextView) send.findViewById(R.id.send_msg_title_mans)).getText().toString());
		type(send, R.id.editMan, "计划已更新");
		attachPhoto(send);
		click(send, R.id.bt_SendMessage);
		// The upload screen's result must reach the send screen before the send screen's own
		// result goes back to the detail screen, which then fetches posts again.
		returnResult(send, follow(send, UploadProgressDialog.class));
		returnResult(detail, send);

		waitRows(posts, 2);
		GroupInfo mine = (GroupInfo) posts.getAdapter().getItem(1);
		assertEquals("计划已更新", mine.getInfoText());
		// The new post's row renders the mention with an @ prefix.
		assertTrue(texts(posts.getAdapter().getView(1, null, posts)).contains("@张伟"));
		Map<String, String> post = OaServer.find("GroupPost", "infoText", "计划已更新");
		assertEquals("T8:2", post.get("GroupKey"));
		assertEquals("2", post.get("AiteEmpNoList"));
		assertEquals("PLAN", OaServer.find("GroupAttach", "SpeakNo", post.get("InfoNo")).get("Content"));
	}

	@Test
	public void aNewPostFetchedByTwoOverlappingFetchesIsShownOnce() throws Exception {
		MainActivity main = login("LI", "li123");
		main.findViewById(R.id.oa_main_menu_group).performClick();
		GroupMessageActivity groups = followPolling(main, GroupMessageActivity.class);
		ListView list = (ListView) groups.findViewById(R.id.group_lv);
		waitRows(list, 2);
		tapRow(list, 1);
		GroupDetailActivity detail = followPolling(groups, GroupDetailActivity.class);
		final ListView posts = (ListView) detail.findViewById(R.id.group_detail_lv);
		waitRows(posts, 1);

		// The post is written on the server directly, so only a fetch can bring it into the list.
		OaServer.insert("GroupPost", "InfoNo", OaServer.nextNo("GroupPost", "InfoNo"), "GroupKey", "T8:2", "ParentInfoNo", "",
				"NoPath", "/", "SendManNo", "2", "infoText", "今晚加班", "SendTime", OaServer.now(), "AiteEmpNoList", "", "SendType", "0");
		// two sends coming back at once: each fetches the new posts
		detail.onActivityResult(99, Activity.RESULT_OK, null);
		detail.onActivityResult(99, Activity.RESULT_OK, null);
		// Waiting for at least two rows and then settling lets any late second fetch land before
		// the test asserts exactly two, so a post appended twice would fail.
		waitUntil(() -> posts.getAdapter().getCount() >= 2);
		settle();
		assertEquals(2, posts.getAdapter().getCount());
		assertEquals("今晚加班", ((GroupInfo) posts.getAdapter().getItem(1)).getInfoText());
	}
}
