/*
 * Drives the mail screens end to end on Robolectric. Each test seeds letters or attachments into
 * OaServer tables, logs in, and walks the screens as a user would. It then checks what the lists
 * and the detail pager show, and the rows OaServer holds afterwards. mail() taps through the
 * desktop menu to the mail entry, and write() goes on from LI's letters to the writing screen with
 * the first mailbox picked. Lists fill after loading, so each read of a list or pager waits inside
 * waitUntil first; state() packs a letter's SendState and ManageState into two characters such as
 * "10", so one assertion covers both flags.
 */
package com.daldedex.oa.email.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.base.util.FileUtil;
import com.daldedex.oa.base.widget.DownloadProgressDialog;
import com.daldedex.oa.base.widget.FileChooserActivity;
import com.daldedex.oa.base.widget.UpdateFileListActivity;
import com.daldedex.oa.base.widget.UploadProgressDialog;
import com.daldedex.oa.linkman.ui.AddressBookTest;
import com.daldedex.oa.linkman.ui.AddressBookTest.Device;
import com.daldedex.oa.main.ui.MainActivity;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import oa.OaServer;

/** Mail: the manager's home or my letters, reading and marking letters, writing one, managing mailboxes, attachments. */
public class MailTest extends OaTestCase {

	@Test
	public void opensTheMailHomeForAManager() {
		// ADMIN lands on the manager home, while LI in the other tests goes straight from the same
		// icon to EmailListForMineActivity.
		EmailMainActivity home = follow(mail(login("ADMIN", "admin")), EmailMainActivity.class);
		click(home, R.id.mail_main_mine);
		// Only the started intent is checked; the letters screen itself is not followed here.
		assertEquals(EmailListForMineActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		click(home, R.id.mail_main_manage);
		EmailListForUndealActivity undealt = follow(home, EmailListForUndealActivity.class);
		// nothing to handle: straight on to the mailboxes
		EmailBoxForMineActivity boxes = follow(undealt, EmailBoxForMineActivity.class);
		// Row 0 is the mailbox that write() also picks, which is stored as MailBoxNo 1.
		waitUntil(() -> rows(boxes, R.id.mail_box_lv) == 2);
		assertEquals("总经理信箱", text(boxes, R.id.mail_box_lv, 0, R.id.mail_box_name));
	}

	@Test
	public void readsPagesAndMarksMyLetters() {
		// Three letters from employee 3, whom later assertions tie to LI; 设备报修 is seeded with
		// SendState "1" and the other two with "0".
		letter("3", "1", "加班餐补", "0", "2024-05-01 09:00:00");
		letter("3", "2", "设备报修", "1", "2024-05-02 09:00:00");
		letter("3", "2", "网络故障", "0", "2024-05-03 09:00:00");
		EmailListForMineActivity mine = follow(mail(login("LI", "li123")), EmailListForMineActivity.class);
		// Two rows at first show that the default list holds only the SendState "0" letters,
		// matching the 未处理信件 title.
		waitUntil(() -> rows(mine, R.id.mail_lv) == 2);
		assertEquals("未处理信件", ((TextView) mine.findViewById(R.id.mail_title_text)).getText().toString());
		click(mine, R.id.mail_list_more);
		// The popup's all entry lifts the filter to all three letters, newest SendTime first, so
		// row 0 is 网络故障 of 05-03.
		click(popup(), R.id.mail_all_rel);
		assertEquals(3, rows(mine, R.id.mail_lv));
		assertEquals("网络故障", text(mine, R.id.mail_lv, 0, R.id.mail_txt));

		EmailDetailActivity detail = follow(clickRow(mine, R.id.mail_lv, 0), EmailDetailActivity.class);
		// For LI the hint line names the mailbox, here 研发部信箱 for box "2"; for a manager it names
		// the sender instead.
		waitUntil(() -> shown(detail).equals("网络故障 研发部信箱"));
		((ViewPager) detail.findViewById(R.id.mail_detail_vp)).setCurrentItem(2); // swipe to the next letter
		// Page 2 brings the next row of the list, 设备报修, which state("2") reads as the second
		// letter seeded.
		waitUntil(() -> shown(detail).equals("设备报修 研发部信箱"));
		click(detail, R.id.mail_detail_undeal);
		waitUntil(() -> "设置成功".equals(toast()));
		// Undeal turns SendState from "1" to "0" and leaves ManageState at "0", giving "00", and
		// the deal button then shows.
		assertEquals("00", state("2"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.mail_detail_deal).getVisibility());
		click(detail, R.id.mail_detail_deal);
		// Dealing again sets SendState back to "1" without touching ManageState.
		waitUntil(() -> "10".equals(state("2")));
	}

	@Test
	public void writesALetterWithAnAttachment() throws Exception {
		// The attachment is a real file in the app's cache, so its bytes can be compared with what
		// the server stores.
		File file = new File(app().getCacheDir(), "报价.txt");
		Files.write(file.toPath(), "报价 100 元".getBytes("UTF-8"));
		// Registering the file as a row of the device's image media table is what lets the chooser
		// list it.
		Device.rows("media", MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME)
				.addRow(new Object[] { 1, file.getPath(), file.getName() });
		SendMailActivity send = write(login("LI", "li123"));
		type(send, R.id.send_mail_cont_edt, "请查收报价。");
		// Saving with text but no title is refused by a toast, before any dialog or upload.
		click(send, R.id.send_mail_save);
		assertEquals("信件标题不允许为空。", toast());
		type(send, R.id.send_mail_title_edt, "报价单");
		click(send, R.id.send_mail_sel_att);
		UpdateFileListActivity files = follow(send, UpdateFileListActivity.class);
		FileChooserActivity chooser = follow(files, FileChooserActivity.class);
		// The file is picked at row 1 of the chooser, and the choice travels back through the two
		// result hand-offs below.
		clickRow(chooser, R.id.imges_list, 1);
		click(chooser, R.id.file_sure_btn);
		back(files, chooser);
		click(files, R.id.msg_main_return);
		back(send, files);
		click(send, R.id.send_mail_save);
		// Save only asks for confirmation; pressing base_ok starts the upload dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.base_ok).performClick();
		UploadProgressDialog upload = follow(send, UploadProgressDialog.class);
		waitUntil(upload::isFinishing);
		back(send, upload);
		// After a successful send, the screen starts LI's letters list.
		assertEquals(EmailListForMineActivity.class.getName(), nextStarted(send).getComponent().getClassName());
		Map<String, String> letter = OaServer.find("Mail", "MailTitle", "报价单");
		// EmpNo 3 is LI, and MailBoxNo 1 is the first mailbox that write() picked.
		assertEquals("3 1 请查收报价。", letter.get("EmpNo") + " " + letter.get("MailBoxNo") + " " + letter.get("MailText"));
		Map<String, String> attach = OaServer.find("MailAttach", "MailNo", letter.get("MailNo"));
		// The attachment row is found by the new letter's MailNo, which proves the file went up
		// with this letter.
		assertEquals("报价.txt 报价 100 元", attach.get("AttachName") + " " + attach.get("Content"));
	}

	@Test
	public void aLetterTheServerRefusesIsShownAsAFailure() {
		SendMailActivity send = write(login("LI", "li123"));
		// The mailbox is deleted while the writing screen already shows it, so the refusal only
		// comes when the letter is sent.
		OaServer.delete("MailBox", "MailBoxNo", "1"); // the mailbox is gone by the time the letter is sent
		type(send, R.id.send_mail_title_edt, "报价单");
		click(send, R.id.send_mail_save);
		ShadowDialog.getLatestDialog().findViewById(R.id.base_ok).performClick();
		waitUntil(() -> "发送失败".equals(toast()));
		// On failure the screen stays open and no Mail row is stored.
		assertFalse(send.isFinishing());
		assertEquals(0, OaServer.rows("Mail").size());
	}

	@Test
	public void managesMailboxes() {
		// Two unhandled letters to mailbox 1, from employees 3 and 4; 年会建议 is newer, so it heads
		// the list.
		letter("3", "1", "加班餐补", "0", "2024-05-01 09:00:00");
		letter("4", "1", "年会建议", "0", "2024-05-02 09:00:00");
		EmailMainActivity home = follow(mail(login("ADMIN", "admin")), EmailMainActivity.class);
		click(home, R.id.mail_main_manage);
		EmailListForUndealActivity undealt = follow(home, EmailListForUndealActivity.class);
		waitUntil(() -> rows(undealt, R.id.mail_lv) == 2);
		// In the manager's list the hint is the sender, 王芳 for employee 4.
		assertEquals("王芳", text(undealt, R.id.mail_lv, 0, R.id.mail_hint));
		EmailDetailActivity detail = follow(clickRow(undealt, R.id.mail_lv, 0), EmailDetailActivity.class);
		waitUntil(() -> shown(detail).equals("年会建议 王芳"));
		click(detail, R.id.mail_detail_deal);
		// A manager's deal sets ManageState to "1" and leaves SendState at "0", giving "01" for
		// letter 2.
		waitUntil(() -> "01".equals(state("2")));
		back(undealt, detail);
		// Handing the result back makes the list reload; the dealt letter drops out, which leaves
		// one row.
		waitUntil(() -> rows(undealt, R.id.mail_lv) == 1);

		click(undealt, R.id.mail_list_more);
		// In this list the all entry opens the mailboxes screen instead of widening the list.
		click(popup(), R.id.mail_all_rel);
		EmailBoxForMineActivity boxes = follow(undealt, EmailBoxForMineActivity.class);
		waitUntil(() -> rows(boxes, R.id.mail_box_lv) == 2);
		// The bracketed count is mailbox 1's unhandled letters: two were seeded and one was dealt,
		// so "(1)".
		assertEquals("(1)", text(boxes, R.id.mail_box_lv, 0, R.id.mails_count));
		EmailListActivity box = follow(clickRow(boxes, R.id.mail_box_lv, 0), EmailListActivity.class);
		waitUntil(() -> rows(box, R.id.mail_lv) == 1);
		// A mailbox opened from there starts filtered to its unhandled letters, and its title
		// names the filter.
		assertEquals("总经理信箱（未处理）", ((TextView) box.findViewById(R.id.mail_title_text)).getText().toString());
		click(box, R.id.mail_list_more);
		click(popup(), R.id.mail_all_rel);
		assertEquals(2, rows(box, R.id.mail_lv));
	}

	@Test
	public void listsAndDownloadsAttachments() throws Exception {
		letter("3", "1", "报价单", "0", "2024-05-01 09:00:00");
		// The attachment row points by MailNo at letter 1, the letter seeded just above.
		OaServer.insert("MailAttach", "AttachNo", "1", "MailNo", "1", "AttachName", "报价.txt", "FileSize", "13", "Content", "报价 100 元");
		EmailListForMineActivity mine = follow(mail(login("LI", "li123")), EmailListForMineActivity.class);
		waitUntil(() -> rows(mine, R.id.mail_lv) == 1);
		EmailDetailActivity detail = follow(clickRow(mine, R.id.mail_lv, 0), EmailDetailActivity.class);
		// Both conditions are awaited, so the click below acts on a loaded letter whose attachment
		// button is visible.
		waitUntil(() -> detail.findViewById(R.id.mail_detail_att).getVisibility() == View.VISIBLE && shown(detail).startsWith("报价单"));
		click(detail, R.id.mail_detail_att);
		EmailAttachActivity attach = follow(detail, EmailAttachActivity.class);
		waitUntil(() -> rows(attach, R.id.accaccessory_lv) == 1);
		ListView lv = (ListView) attach.findViewById(R.id.accaccessory_lv);
		// The row is drawn fresh from the adapter; clicking its download item marks the file for
		// the operate menu.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("报价.txt", ((TextView) row.findViewById(R.id.file_name_text)).getText().toString());
		click(row, R.id.file_download_item); // select it
		click(attach, R.id.msg_accaccessory_operate);
		click(popup(), R.id.file_download);
		DownloadProgressDialog download = follow(attach, DownloadProgressDialog.class);
		waitUntil(download::isFinishing);
		File got = new File(FileUtil.getFilePath(attach, "1___报价.txt")); // AttachNo_sender_time_name, no sender or time here
		// The downloaded file's text is trimmed before it is compared with the Content seeded
		// above.
		assertEquals("报价 100 元", new String(Files.readAllBytes(got.toPath()), "UTF-8").trim());
	}

	/** LI's letters, from the mail icon, then + and the first mailbox: the writing screen. */
	static SendMailActivity write(MainActivity main) {
		EmailListForMineActivity mine = follow(mail(main), EmailListForMineActivity.class);
		// The + on LI's letters leads to the mailbox picker, which lists the two mailboxes.
		click(mine, R.id.mail_list_add);
		SelMailBoxActivity boxes = follow(mine, SelMailBoxActivity.class);
		waitUntil(() -> rows(boxes, R.id.sel_mb_lv) == 2);
		SendMailActivity send = follow(clickRow(boxes, R.id.sel_mb_lv, 0), SendMailActivity.class);
		// Row 0 of the picker is 总经理信箱, so letters written through here go to MailBoxNo 1.
		assertEquals("总经理信箱", ((TextView) send.findViewById(R.id.send_mail_selmb_txt)).getText().toString());
		return send;
	}

	/** Presses the desktop's mail icon; returns the desktop, which asks IfMailManageMan and opens the mail screen. */
	static MainActivity mail(MainActivity main) {
		// The desktop menu is built after login, so each tap first waits for its button to exist.
		waitUntil(() -> main.findViewById(R.id.oa_main_menu_comm_bt_1) != null);
		click(main, R.id.oa_main_menu_comm_bt_1);
		waitUntil(() -> main.findViewById(R.id.oa_main_menu_mail) != null);
		click(main, R.id.oa_main_menu_mail);
		return main;
	}

	static void letter(String empNo, String box, String title, String sendState, String time) {
		// MailNo comes from OaServer.nextNo on the Mail table. The body is the title followed by
		// 的内容, and ManageState always starts at "0".
		OaServer.insert("Mail", "MailNo", OaServer.nextNo("Mail", "MailNo"), "EmpNo", empNo, "MailBoxNo", box, "MailTitle", title,
				"MailText", title + "的内容", "SendTime", time, "SendState", sendState, "ManageState", "0");
	}

	/** SendState and ManageState of the letter. */
	static String state(String mailNo) {
		Map<String, String> m = OaServer.find("Mail", "MailNo", mailNo);
		// Joins two one-character flags: SendState "1" and ManageState "0" give "10".
		return m.get("SendState") + m.get("ManageState");
	}

	/** Title and hint line the detail screen shows. */
	static String shown(EmailDetailActivity d) {
		ViewPager vp = (ViewPager) d.findViewById(R.id.mail_detail_vp);
		String shown = "";
		// A blank page adds only " ", which trim removes, so " " + "网络故障 研发部信箱" + " " reads back
		// as "网络故障 研发部信箱".
		for (int i = 0; i < vp.getChildCount(); i++) // the middle page shows the letter, the others are blank
			shown += ((TextView) vp.getChildAt(i).findViewById(R.id.mail_detail_title)).getText() + " "
					+ ((TextView) vp.getChildAt(i).findViewById(R.id.mail_detail_hint)).getText();
		return shown.trim();
	}

	static int rows(Activity a, int list) {
		// The count comes from the adapter, so rows not yet scrolled onto the screen are counted
		// too.
		return ((AdapterView<?>) a.findViewById(list)).getAdapter().getCount();
	}

	static String text(Activity a, int list, int i, int id) {
		AdapterView<?> lv = (AdapterView<?>) a.findViewById(list);
		// getView with a null convert view inflates a fresh row, so this reads the adapter's data
		// for row i whether or not it is on screen.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	static Activity clickRow(Activity a, int list, int i) {
		// Returns the activity, so the call can feed follow() directly.
		clickRow((AdapterView<?>) a.findViewById(list), i);
		return a;
	}
}
