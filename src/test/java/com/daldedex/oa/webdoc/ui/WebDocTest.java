/*
 * Covers web digests: the user's own list opened from its desktop icon, and the public list
 * grouped by share class. Before each test, Robolectric's real spinner selection is turned on so
 * spinner picks fire their listeners, and after each test the property is cleared. Helpers seed
 * rows, open the list, open a form's menu, pick spinner rows from their dialogs, and open a digest
 * for editing. The tests add, validate, classify, share, browse and delete digests.
 */
package com.daldedex.oa.webdoc.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.daldedex.oa.board.BoardCase;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.webdoc.adapter.ClsSpinnerAdapter;
import com.valbenor.oa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import oa.OaServer;

/** Web digests: my digests and the public ones by class; adding, editing, classifying, sharing, deleting. */
public class WebDocTest extends BoardCase {

	/** A spinner pick fires onItemSelected the way Android does: once the spinner lays out, with its selected row. */
	@Before
	public void realSpinners() {
		// Robolectric reads this system property, so it must be set before the activities are
		// built.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinners() {
		// Clearing it keeps the setting from carrying over into later tests in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private static void digest(String no, String emp, String title, String cls, String share) {
		// RegDt appends no to "2024-03-0", so no must be a single digit, e.g. "3" gives
		// "2024-03-03 09:00:00".
		OaServer.insert("Web", "WebNo", no, "EmpNo", emp, "WebTitle", title, "WebAddress", "www.example.com/" + no, "ClsNo", cls,
				"ShareClsNo", share, "RegDt", "2024-03-0" + no + " 09:00:00");
	}

	/** 我的网摘 as the desktop icon opens it, once it shows that many digests. */
	private static WebDocMainActivity mine(int count) {
		WebDocMainActivity mine = icon(desktop("LI", "li123"), R.id.oa_main_menu_my_webdoc, WebDocMainActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.web_list);
		final ListView cls = (ListView) mine.findViewById(R.id.web_memu_cls_list);
		// The class list has three rows once it loads, and the digest list must reach the given
		// count.
		waitUntil(() -> cls.getCount() == 3 && list.getCount() == count);
		return mine;
	}

	/** Opens the form's menu once both class lists have arrived. */
	private static View menu(WebDocDetailActivity form) {
		// Reads the form's private scAdapter field by reflection and waits for it to be non-empty,
		// so the menu's spinners have rows before a pick.
		waitUntil(() -> ((ClsSpinnerAdapter) ReflectionHelpers.getField(form, "scAdapter")).getCount() > 0);
		click(form, R.id.web_edit_menu_rel);
		return popup();
	}

	/** Taps the spinner in the form's menu and picks the row in its dialog. */
	private static void pick(WebDocDetailActivity form, int spinner, int row) {
		menu(form).findViewById(spinner).performClick();
		// The spinner opens a dialog, and the row is picked through that dialog's shadow.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
		// Running the main looper lets onItemSelected and the work it starts finish before the
		// test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps my digest's row and picks 编辑文摘 in the menu it opens. */
	private static Intent edit(WebDocMainActivity mine) {
		clickRow((ListView) mine.findViewById(R.id.web_list), 0);
		// The row tap opens a dialog, and item 1 of that dialog leads to the edit form.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		return nextStarted(mine);
	}

	private static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Each row becomes "title|author;", and the rows are appended in list order.
		for (int i = 0; i < list.getCount(); i++) sb.append(text(row(list, i), R.id.web_title)).append('|').append(text(row(list, i), R.id.web_author)).append(';');
		return sb.toString();
	}

	@Test
	public void aDigestIsAddedUnderMyClassThenEditedAndSharedToAPublicClass() {
		WebDocMainActivity mine = mine(0);
		assertEquals("我的网摘", text(mine, R.id.web_title_text));
		click(mine, R.id.web_add_rel);
		Intent add = nextStarted(mine);
		WebDocDetailActivity form = child(mine, add, WebDocDetailActivity.class);
		type(form, R.id.web_edit_title_edt, "Java教程");
		click(form, R.id.web_edit_save_rel);
		// A digest without an address is rejected before anything is saved.
		waitToast("请输入网址");
		type(form, R.id.web_edit_addr_edt, "www.example.com/java");
		pick(form, R.id.web_set_cls_sp, 0);
		click(form, R.id.web_edit_save_rel);
		waitToast("保存成功!");
		back(mine, add, form);
		final ListView list = (ListView) mine.findViewById(R.id.web_list);
		waitUntil(() -> list.getCount() == 1);
		assertEquals("Java教程|李娜;", titles(list));
		Map<String, String> w = OaServer.find("Web", "WebNo", "1");
		// The first digest gets WebNo "1". Class row 0 is stored as ClsNo "3", the address is kept
		// exactly as typed, and ShareClsNo stays empty.
		assertEquals("3|www.example.com/java|3|", w.get("EmpNo") + "|" + w.get("WebAddress") + "|" + w.get("ClsNo") + "|" + w.get("ShareClsNo"));

		Intent open = edit(mine);
		WebDocDetailActivity change = child(mine, open, WebDocDetailActivity.class);
		assertEquals("修改文摘|Java教程", text(change, R.id.web_edit_title) + "|" + text(change, R.id.web_edit_title_edt));
		pick(change, R.id.web_set_share_sp, 0);
		// Picking a share class saves it straight away with its own toast, before the form's save.
		waitToast("设置成功!");
		type(change, R.id.web_edit_title_edt, "Java入门教程");
		click(change, R.id.web_edit_save_rel);
		waitToast("保存成功!");
		back(mine, open, change);
		waitUntil(() -> titles(list).equals("Java入门教程|李娜;"));
		// w reflects the later edits: the new title, and ShareClsNo "1" from the share pick.
		assertEquals("Java入门教程|3|1", w.get("WebTitle") + "|" + w.get("ClsNo") + "|" + w.get("ShareClsNo"));
	}

	@Test
	public void publicDigestsListByClassAndOpenInTheBrowser() {
		// Seeds two shared digests of employee 4 and one private digest of employee 3 that has a
		// class but no share class.
		digest("1", "4", "行业报告", "", "2");
		digest("2", "4", "设计模式", "", "1");
		digest("3", "3", "私人收藏", "3", "");
		MainActivity main = desktop("LI", "li123");
		// The public digests icon is on another desktop page, so this tap switches to it first.
		click(main.findViewById(R.id.icons_viewpager), R.id.oa_main_menu_info_bt_1);
		WebDocMainActivity docs = icon(main, R.id.oa_main_menu_webdoc, WebDocMainActivity.class);
		final ListView list = (ListView) docs.findViewById(R.id.web_list);
		final ListView cls = (ListView) docs.findViewById(R.id.web_memu_cls_list);
		// Only the two shared digests are listed. The private one is not.
		waitUntil(() -> list.getCount() == 2);
		assertEquals("公共网摘|设计模式|王芳;行业报告|王芳;", text(docs, R.id.web_title_text) + "|" + titles(list));
		assertEquals("最新文摘", text(row(cls, 0), R.id.lable_name));

		click(docs, R.id.web_more_rel);
		popup().findViewById(R.id.web_sel_cls_rel).performClick();
		// Class row 2 narrows the list to share class "2", which only digest 1 has.
		clickRow(cls, 2);
		waitUntil(() -> list.getCount() == 1);
		assertEquals("行业报告|王芳;", titles(list));
		clickRow(list, 0);
		Intent browse = nextStarted(docs);
		assertEquals(Intent.ACTION_VIEW + " http://www.example.com/1", browse.getAction() + " " + browse.getData());
	}

	@Test
	public void aDeletedDigestLeavesMyList() {
		digest("1", "3", "旧链接", "", "");
		WebDocMainActivity mine = mine(1);
		Intent open = edit(mine);
		WebDocDetailActivity form = child(mine, open, WebDocDetailActivity.class);
		// Delete asks for confirmation before the row is removed.
		menu(form).findViewById(R.id.web_set_delete).performClick();
		confirm();
		back(mine, open, form);
		// The list reloads after the form returns, and the table is then empty too.
		waitUntil(() -> ((ListView) mine.findViewById(R.id.web_list)).getCount() == 0);
		assertEquals(0, OaServer.rows("Web").size());
	}
}
