/*
 * Drives the new-message recipient picker through its sources of people: the contacts it opens
 * with, a department chosen in the tree screen, an address-book group from the switch popup, and
 * the name filter. Each test checks which staff rows each source leaves in the list. Screens are
 * stepped by following the intent each one started, and results are handed back by hand. Server
 * procedures in the static OaServer.PROCS table are swapped for slower versions inside
 * try/finally, so later tests get the real ones back.
 */
package com.daldedex.oa.message.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daldedex.oa.base.util.UIAddHelper;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import oa.OaServer;

/** The recipient picker of a new message, as the main screen's "发送消息" opens it. */
public class InfoSelect_ManTest extends MessageTestCase {

	@Test
	public void offersRecentDepartmentGroupAndFilteredStaff() throws Exception {
		final InfoSelect_Man picker = openPicker();
		ListView men = (ListView) picker.findViewById(R.id.ManList_vl);
		// The list is filled asynchronously, so exactly one row is awaited before its names are
		// read.
		waitRows(men, 1);
		assertEquals(Arrays.asList("王芳"), column(men, "EmpNm"));

		// The change row opens a popup whose department button starts the tree screen.
		click(picker, R.id.msg_sel_man_change_rel);
		click(popup(), R.id.msg_dept_btn);
		// Clearing the tree screen's static department cache by reflection makes it fetch the list
		// from the server, which the wrapped procedure below then holds back.
		Field cache = TreeActivity.class.getDeclaredField("mDeptList");
		cache.setAccessible(true);
		cache.set(null, ""); // the departments not loaded yet in this process
		OaServer.Proc deptList = OaServer.PROCS.get("GetDeptList");
		CountDownLatch slow = new CountDownLatch(1);
		AtomicBoolean answered = new AtomicBoolean();
		// Wraps the real GetDeptList so it blocks for up to five seconds on the latch and records
		// when it has answered; the tree screen must open while the call is still blocked.
		OaServer.PROCS.put("GetDeptList", r -> { slow.await(5, TimeUnit.SECONDS); answered.set(true); return deptList.call(r); });
		TreeActivity tree;
		try {
			tree = follow(picker, TreeActivity.class);
			assertFalse(answered.get()); // the screen is up before a slow server answers
		} finally {
			// Releasing the latch and restoring the procedure in finally keeps a failed assertion
			// from leaving the server slowed for later tests.
			slow.countDown();
			OaServer.PROCS.put("GetDeptList", deptList);
		}
		ListView depts = (ListView) tree.findViewById(R.id.code_list);
		// The office is read from row 1, so more than one row is awaited.
		waitUntil(() -> depts.getAdapter().getCount() > 1);
		View office = depts.getAdapter().getView(1, null, depts);
		assertTrue(texts(office).contains("总经理办公室"));
		((ViewGroup) office).getChildAt(1).performClick();
		// The office row's second child was clicked to select it. Select finishes the tree, and
		// returnResult hands its result to the picker, which then lists that department's single
		// member.
		click(tree, R.id.Select_bt);
		returnResult(picker, tree);
		waitRows(men, 1);
		assertEquals(Arrays.asList("系统管理员"), column(men, "EmpNm"));

		// Groups load on the picker's own thread, so its grouplist field is polled before the
		// popup is opened; tapping group 0 replaces the list with that group's two members.
		waitUntil(() -> !groups(picker).isEmpty());
		click(picker, R.id.msg_sel_man_change_rel);
		tapRow((ListView) popup().findViewById(R.id.msg_group_lv), 0);
		waitRows(men, 2);
		assertEquals(Arrays.asList("张伟", "王芳"), column(men, "EmpNm"));

		// The filter applies to the current group's rows: typing "zh" keeps one of the two.
		type(picker, R.id.filter_man_edit, "zh");
		waitRows(men, 1);
		assertEquals(Arrays.asList("张伟"), column(men, "EmpNm"));
	}

	@Test
	public void sendingWithoutRecipientOrTextIsRefused() {
		InfoSelect_Man picker = openPicker();
		// Select with nothing ticked is refused with a toast, and the picker stays open.
		click(picker, R.id.Select_bt);
		assertEquals("请勾选联系人！", toast());
		assertFalse(picker.isFinishing());

		type(picker, R.id.filter_man_edit, "WANG");
		ListView men = (ListView) picker.findViewById(R.id.ManList_vl);
		waitRows(men, 1);
		tapRow(men, 0);
		click(picker, R.id.Select_bt);
		InfoSend send = follow(picker, InfoSend.class);
		// Send with empty text is refused: the screen stays open and the Info table still holds 3
		// rows, so nothing was stored.
		click(send, R.id.bt_SendMessage);
		assertEquals("消息内容不允许为空。", toast());
		assertFalse(send.isFinishing());
		assertEquals(3, OaServer.rows("Info").size());
	}

	@Test
	public void anImageSharedWithNoFilePathIsLeftOut() {
		// Gallery.photo is static; setting it to null before the provider is registered makes the
		// DATA column of the provider's one row null.
		Gallery.photo = null; // the gallery's row names no file
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		login("LI", "li123");
		// A share intent carrying a media content URI opens the picker directly, as a share from
		// another app does.
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
		InfoSelect_Man picker = open(InfoSelect_Man.class, share);
		type(picker, R.id.filter_man_edit, "WANG");
		ListView men = (ListView) picker.findViewById(R.id.ManList_vl);
		waitRows(men, 1);
		tapRow(men, 0);
		click(picker, R.id.Select_bt);
		// The compose intent is inspected without being opened. It names recipient 4 and carries
		// an empty list under the app's own stream key, because the shared image had no file path.
		Intent send = nextStarted(picker);
		assertEquals("4", send.getStringExtra("EmpNos"));
		assertTrue(((List<?>) send.getSerializableExtra("android.intent.extra.STREAM_daldedex")).isEmpty());
	}

	private static InfoSelect_Man openPicker() {
		// Logs in, then starts the picker as the main screen's send-message entry does, passing
		// the session's user mark, and opens the screen that was started.
		MainActivity main = login("LI", "li123");
		UIAddHelper.showSendMessage(main, ((InfoApplication) main.getApplication()).getUserMarkNo());
		return follow(main, InfoSelect_Man.class);
	}

	/** The address-book groups the picker has loaded (on its own thread). */
	private static List<?> groups(InfoSelect_Man picker) throws Exception {
		// Reflection reads the private grouplist field each time it is called, so a polling caller
		// sees the list the picker's thread assigns.
		Field f = InfoSelect_Man.class.getDeclaredField("grouplist");
		f.setAccessible(true);
		return (List<?>) f.get(picker);
	}
}
