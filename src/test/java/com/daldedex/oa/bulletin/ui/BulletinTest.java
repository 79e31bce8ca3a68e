/*
 * Reads a bulletin as LI and checks the read and collect rows this leaves on the server, then
 * checks how the list changes. titles() joins the rows' titles with ';'. menu() opens the detail's
 * popup, asserts that the wanted item is visible (and, if a label is given, shows that label),
 * then taps it. The list shows unread bulletins first. Once one is read it drops out, and the
 * collected view shows it again.
 */
package com.daldedex.oa.bulletin.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.daldedex.oa.board.BoardCase;
import com.daldedex.oa.main.ui.MainActivity;
import com.valbenor.oa.R;

import org.junit.Test;

import oa.OaServer;

/** Bulletins: the unread ones first, reading one, marking it read and collecting it. */
public class BulletinTest extends BoardCase {

	private static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) sb.append(text(row(list, i), R.id.bulletin_title)).append(';');
		return sb.toString();
	}

	/** Opens the detail's menu and taps the item it offers (the collect item under that label). */
	private static void menu(BulletinDetailAcvitity detail, int item, String label) {
		click(detail, R.id.bulletin_show_menu_rel);
		View v = popup().findViewById(item);
		assertEquals(View.VISIBLE, v.getVisibility());
		if (label != null) assertEquals(label, text(popup(), R.id.bulletin_save_lin_txt));
		v.performClick();
	}

	@Test
	public void aBulletinIsReadMarkedReadAndCollected() {
		MainActivity main = desktop("LI", "li123");
		click(main.findViewById(R.id.icons_viewpager), R.id.oa_main_menu_info_bt_1);
		BulletinMainAcvitity bulletins = icon(main, R.id.oa_main_menu_bulletin, BulletinMainAcvitity.class);
		final ListView list = (ListView) bulletins.findViewById(R.id.bulletin_body_list);
		// Both seeded bulletins start unread for employee 3, so both are listed.
		waitUntil(() -> list.getCount() == 2);
		assertEquals("办公室搬迁;春节放假通知;", titles(list));

		clickRow(list, 0);
		Intent read = nextStarted(bulletins);
		BulletinDetailAcvitity detail = child(bulletins, read, BulletinDetailAcvitity.class);
		assertEquals("办公室搬迁|2024-03-01 09:00:00|研发部|研发部3月起搬到五层。", text(detail, R.id.bulletin_title) + "|"
				+ text(detail, R.id.bulletin_send_date) + "|" + text(detail, R.id.bulletin_send_dept_txt) + "|" + text(detail, R.id.bulletin_detail_value));
		menu(detail, R.id.bulletin_detail_read_lin, null);
		// Marking it read sets the detail's result to RESULT_OK. That is asynchronous, so the test
		// waits for it before checking the server.
		waitUntil(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
		// Row 0 is announcement "2", and the read record carries the reader's EmpNo "3".
		assertEquals("3", OaServer.find("BulletinRead", "AnnouncementNo", "2").get("EmpNo"));
		// The collect item reads "收藏" because this bulletin has not been collected yet.
		menu(detail, R.id.bulletin_save_lin, "收藏");
		waitToast("收藏成功！");
		assertEquals("3", OaServer.find("BulletinCollect", "AnnouncementNo", "2").get("EmpNo"));
		click(detail, R.id.bulletin_detail_return_lin);
		back(bulletins, read, detail);

		// The returned result makes the list reload without the bulletin just read.
		waitUntil(() -> list.getCount() == 1);
		assertEquals("春节放假通知;", titles(list));
		click(bulletins, R.id.bulletin_more_menu);
		popup().findViewById(R.id.bulletin_coll_rel).performClick();
		// The collected view shows only the bulletin just collected and retitles the screen.
		assertEquals("办公室搬迁;", titles(list));
		assertEquals("收藏公告", text(bulletins, R.id.bulletin_text));
	}
}
