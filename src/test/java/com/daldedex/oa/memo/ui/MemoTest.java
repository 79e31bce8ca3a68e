/*
 * Exercises the memo screens against the test server's Draft, DraftAttach and RemindTime tables.
 * The memo helper seeds Draft rows directly, memos opens the list from the desktop icon and waits
 * for the expected count, and open and page reach the detail pager's page that shows text. The
 * tests cover adding a memo with an attachment, the refusals for blank text and an unreachable
 * server, a retry after a failed load, and collecting, reminding, editing and deleting. They also
 * cover keeping an edit after paging away and downloading an attachment.
 */
package com.daldedex.oa.memo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daldedex.oa.board.BoardCase;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.ui.AccessoryActivity;
import com.valbenor.oa.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import oa.OaServer;

/** Memos: writing one with an attachment, refusals, acting on one, and downloading its attachment. */
public class MemoTest extends BoardCase {

	private static void memo(String no, String text) {
		// InfoNo is "TDA002_3_" plus the memo number, so memo "1" gets "TDA002_3_1", and the
		// attachment seeded in the download test reuses that InfoNo. The flags start at "0", so
		// collecting turns IFStore from "0" to "1".
		OaServer.insert("Draft", "InfoNo", "TDA002_3_" + no, "No", no, "EmpNo", "3", "Title", "", "InfoText", text, "BlKindNo", "TDA002_3",
				"BlKindNm", "备忘", "RegDt", "2024-03-01 09:00:00", "IFStore", "0", "IFImportant", "0");
	}

	/** The memo list as the desktop's 备忘 icon opens it, once it shows that many memos. */
	private static MemoMainAcvitity memos(int count) {
		MemoMainAcvitity memos = icon(desktop("LI", "li123"), R.id.oa_main_menu_memo, MemoMainAcvitity.class);
		final ListView list = (ListView) memos.findViewById(R.id.memo_body_list);
		// An empty list is signalled by the toast "没有数据", so count 0 waits for that toast; a list
		// count of 0 would already hold before any load ends.
		waitUntil(() -> count == 0 ? "没有数据".equals(toast()) : list.getCount() == count);
		return memos;
	}

	private static MemoDetailAcvitity open(MemoMainAcvitity memos) {
		clickRow((ListView) memos.findViewById(R.id.memo_body_list), 0);
		return follow(memos, MemoDetailAcvitity.class);
	}

	/** The detail's memo page: the pager's middle page, the one that shows a text. */
	private static View page(MemoDetailAcvitity detail) {
		ViewGroup pager = (ViewGroup) detail.findViewById(R.id.memo_detail_vp);
		// Every pager child is scanned rather than the current item, because the pager also keeps
		// neighbouring pages. The first child with a non-empty memo_detail_text is returned. Null
		// means no page shows text yet, which is why the waits test page(detail) != null first.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (!text(pager.getChildAt(i), R.id.memo_detail_text).isEmpty()) return pager.getChildAt(i);
		return null;
	}

	/** The intent as the started screen gets it on a device: its extras go through a parcel. */
	private static Intent parceled(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// The read position must be reset to 0 after writing, or createFromParcel would start
		// reading at the end of the data.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	private static void menu(MemoDetailAcvitity detail, int item) {
		click(detail, R.id.memo_detail_delete_lin);
		// The delete button opens a popup menu, and the item id picks collect, remind, delete or
		// attachments.
		popup().findViewById(item).performClick();
	}

	@Test
	public void aMemoIsWrittenWithAnAttachmentAndListed() throws Exception {
		MemoMainAcvitity memos = memos(0);
		click(memos, R.id.memo_add_llayout);
		Intent add = nextStarted(memos);
		MemoOperatAcvitity form = child(memos, add, MemoOperatAcvitity.class);
		type(form, R.id.memo_info_text, "周五前交报告\n附上提纲");
		click(form, R.id.memo_add_file_llayout);
		attach(form, "提纲.txt", "一、背景");
		// The adjunct count reads "1" after one attached file, so the attachment reached the form
		// before the save.
		assertEquals("1", text(form, R.id.adjunct_count));
		click(form, R.id.memo_add_save_llayout);
		upload(form);
		waitToast("添加成功");
		back(memos, add, form);

		ListView list = (ListView) memos.findViewById(R.id.memo_body_list);
		waitUntil(() -> list.getCount() == 1);
		assertEquals("周五前交报告", text(row(list, 0), R.id.memo_text));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.memo_fj).getVisibility());
		Map<String, String> d = OaServer.rows("Draft").get(0);
		Map<String, String> a = OaServer.rows("DraftAttach").get(0);
		// The fields are joined with "|" so that one assertion shows owner "3", kind "TDA002_3"
		// and the full two-line text together on failure.
		assertEquals("3|TDA002_3|周五前交报告\n附上提纲", d.get("EmpNo") + "|" + d.get("BlKindNo") + "|" + d.get("InfoText"));
		// The attachment row's InfoNo must equal the saved memo's own InfoNo, which ties
		// DraftAttach to Draft.
		assertEquals(d.get("InfoNo") + "|提纲.txt|一、背景", a.get("InfoNo") + "|" + a.get("AttachName") + "|" + a.get("Content"));
	}

	@Test
	public void aBlankMemoIsRefusedAndAnUnreachableServerIsReported() {
		MemoMainAcvitity memos = memos(0);
		click(memos, R.id.memo_add_llayout);
		MemoOperatAcvitity form = child(memos, nextStarted(memos), MemoOperatAcvitity.class);
		click(form, R.id.memo_add_save_llayout);
		waitToast("请先填写备注内容!");
		// Text of blanks only gets past the empty check that gave the first toast, but the save
		// answers "添加失败" and the form stays open.
		type(form, R.id.memo_info_text, "   ");
		click(form, R.id.memo_add_save_llayout);
		waitToast("添加失败");
		assertFalse(form.isFinishing());
		((InfoApplication) app()).setSERVER_PATH("http://127.0.0.1:1");
		type(form, R.id.memo_info_text, "周五前交报告");
		click(form, R.id.memo_add_save_llayout);
		waitToast("连接错误");
		assertFalse(form.isFinishing());
		assertTrue(OaServer.rows("Draft").isEmpty());
	}

	@Test
	public void aListThatFailedToLoadIsLoadedAgainOnRetry() {
		memo("1", "续签合同");
		MainActivity main = desktop("LI", "li123");
		InfoApplication ia = (InfoApplication) app();
		// The working address is kept so it can be restored before the retry click.
		String server = ia.getSERVER_PATH();
		ia.setSERVER_PATH("http://127.0.0.1:1");
		MemoMainAcvitity memos = icon(main, R.id.oa_main_menu_memo, MemoMainAcvitity.class);
		waitToast("连接错误");
		// The retry button shows after the failed load. Once the address is restored and the
		// button clicked, the list loads the one seeded memo and the button goes GONE.
		assertEquals(View.VISIBLE, memos.findViewById(R.id.memo_res_btn).getVisibility());
		ia.setSERVER_PATH(server);
		click(memos, R.id.memo_res_btn);
		final ListView list = (ListView) memos.findViewById(R.id.memo_body_list);
		waitUntil(() -> list.getCount() == 1);
		assertEquals(View.GONE, memos.findViewById(R.id.memo_res_btn).getVisibility());
	}

	@Test
	public void aMemoIsCollectedRemindedEditedAndDeleted() {
		memo("1", "续签合同");
		MemoDetailAcvitity detail = open(memos(1));
		waitUntil(() -> page(detail) != null && "续签合同".equals(text(page(detail), R.id.memo_detail_text)));
		// A fresh memo has no reminder, so its remind row is hidden until one is set.
		assertEquals(View.GONE, page(detail).findViewById(R.id.memo_remind_rel).getVisibility());
		click(detail, R.id.memo_detail_delete_lin);
		assertEquals("收藏备忘", text(popup(), R.id.memo_txt));
		popup().findViewById(R.id.memo_save_rel).performClick();
		waitToast("收藏成功");
		assertEquals("1", OaServer.find("Draft", "No", "1").get("IFStore"));

		menu(detail, R.id.memo_set_remind_rel);
		setRemind(detail, "2030-05-31", "09:00", false);
		waitUntil(() -> page(detail).findViewById(R.id.memo_remind_rel).getVisibility() == View.VISIBLE);
		assertTrue(text(page(detail), R.id.memo_remind_txt).contains("2030-05-31 09:00"));
		Map<String, String> m = OaServer.find("RemindTime", "BlNo", "1");
		// The reminder row is keyed by BlNo, which is the memo's No "1". The date "2030-05-31" and
		// time "09:00" are stored as "2030-05-31 09:00:00", with IfSendMsg "0".
		assertEquals("3|TDA002_3|2030-05-31 09:00:00|0", m.get("EmpNo") + "|" + m.get("BlKindNo") + "|" + m.get("Rtime") + "|" + m.get("IfSendMsg"));

		click(detail, R.id.memo_detail_save_lin);
		Intent e = nextStarted(detail);
		MemoModifyAcvitity edit = child(detail, e, MemoModifyAcvitity.class);
		type(edit, R.id.memo_detail_value, "续签合同，周三前");
		click(edit, R.id.memo_detail_save_lin);
		waitToast("保存成功");
		back(detail, e, edit);
		// The detail page shows the edited text as soon as the edit screen's result comes back.
		assertEquals("续签合同，周三前", text(page(detail), R.id.memo_detail_text));
		assertEquals("续签合同，周三前", OaServer.find("Draft", "No", "1").get("InfoText"));

		menu(detail, R.id.memo_delete_rel);
		confirm();
		waitToast("删除成功");
		// Deleting the memo also removes its RemindTime row, so both tables end empty.
		assertTrue(OaServer.rows("Draft").isEmpty() && OaServer.rows("RemindTime").isEmpty());
	}

	@Test
	public void anEditedMemoKeepsItsTextWhenPagedAwayAndBack() {
		memo("1", "续签合同");
		memo("2", "交周报");
		MemoDetailAcvitity detail = open(memos(2));
		waitUntil(() -> page(detail) != null);
		String first = text(page(detail), R.id.memo_detail_text);
		click(detail, R.id.memo_detail_save_lin);
		Intent e = nextStarted(detail);
		// The edit screen is built from a parceled copy of the intent, so its extras arrive as
		// they would on a device, while the original intent is kept for handing the result back.
		MemoModifyAcvitity edit = child(detail, parceled(e), MemoModifyAcvitity.class);
		type(edit, R.id.memo_detail_value, first + "，已改");
		click(edit, R.id.memo_detail_save_lin);
		waitToast("保存成功");
		back(detail, e, edit);
		ViewPager pages = (ViewPager) detail.findViewById(R.id.memo_detail_vp);
		// Item 2 shows the other memo, whose text does not start with the first one. Paging back
		// to item 0 must show the edited text again, not the text seeded before the edit.
		pages.setCurrentItem(2);
		waitUntil(() -> page(detail) != null && !text(page(detail), R.id.memo_detail_text).startsWith(first));
		pages.setCurrentItem(0);
		waitUntil(() -> page(detail) != null && (first + "，已改").equals(text(page(detail), R.id.memo_detail_text)));
	}

	@Test
	public void aMemosAttachmentIsDownloaded() throws Exception {
		memo("1", "续签合同");
		// This row shares InfoNo "TDA002_3_1" with memo "1", which makes it that memo's
		// attachment; its Content is what the downloaded file must hold.
		OaServer.insert("DraftAttach", "AttachNo", "1", "InfoNo", "TDA002_3_1", "AttachName", "合同.txt", "FileSize", "12",
				"SendTime", "2024-03-01 09:00:00", "Content", "合同正文");
		MemoDetailAcvitity detail = open(memos(1));
		waitUntil(() -> page(detail) != null && "续签合同".equals(text(page(detail), R.id.memo_detail_text)));
		menu(detail, R.id.memo_fj_rel);
		AccessoryActivity files = follow(detail, AccessoryActivity.class);
		final ListView list = (ListView) files.findViewById(R.id.accaccessory_lv);
		waitUntil(() -> list.getCount() == 1);
		assertEquals("合同.txt", text(row(list, 0), R.id.file_name_text));
		row(list, 0).findViewById(R.id.icon_for_dow_hint).performClick();
		File f = downloaded("合同.txt");
		// The file's bytes are read as UTF-8 and trimmed before they are compared with the seeded
		// Content.
		assertEquals("合同正文", new String(Files.readAllBytes(f.toPath()), "UTF-8").trim());
	}
}
