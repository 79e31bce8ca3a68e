/*
 * Drives the followed-items screens against the in-process server and checks the rows the server
 * ends up holding. add fills the form: it first saves with no content to check the prompt, then
 * sets either a receiver or a finish time through the form's popup, and hands the form's result
 * back to the list. open taps the only row and returns both the detail screen and the intent that
 * started it, so the result can be returned later. The first test reads the map from OaServer.find
 * again after later actions, relying on it to show the row's current values.
 */
package com.daldedex.oa.care.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.schedule.ScheduleCase;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import oa.OaServer;

/** Followed items (关注事项): list, add and edit, detail with its actions. */
public class CareTest extends ScheduleCase {

	/** Adds an item through the list's "+" and returns to the list. */
	private static void add(CareMainActivity care, String title, String to) {
		click(care, R.id.care_main_add_rel);
		Intent add = nextStarted(care);
		CareModifyActivity form = Robolectric.buildActivity(CareModifyActivity.class, add).setup().get();
		type(form, R.id.bl_edit_title_edt, title);
		click(form, R.id.care_add_save_rel);
		// The first save has a title but no content, so the form is expected to refuse it with a
		// prompt before the real save.
		assertEquals("请输入内容...", toast());
		type(form, R.id.bl_edit_context, "按合同条款");
		click(form, R.id.care_add_more_rel);
		// With a receiver, the popup's receiver entry opens the picker; without one, the
		// finish-time entry is used, so each call sets exactly one of the two.
		if (to != null) {
			popup().findViewById(R.id.set_reg_man).performClick();
			pick(form, to);
		} else {
			popup().findViewById(R.id.set_finish_time).performClick();
			Intent t = nextStarted(form);
			CareSetTimeActivity time = Robolectric.buildActivity(CareSetTimeActivity.class, t).setup().get();
			type(time, R.id.bl_ct_date_edt, "2030-07-01");
			click(time, R.id.bl_ct_save);
			// back waits for the time screen to finish before passing its result, so the date
			// reaches the form before the form saves.
			back(form, t, time);
		}
		click(form, R.id.care_add_save_rel);
		waitToast("添加成功");
		back(care, add, form);
	}

	/**
	 * Expects exactly one row. started is an out-parameter holding the intent the detail was
	 * started with, for a later back(care, intent, detail).
	 */
	private static CareDetailActivity open(CareMainActivity care, Intent[] started) {
		final ListView list = (ListView) care.findViewById(R.id.care_body_list);
		waitUntil(() -> list.getCount() == 1);
		clickRow(list, 0);
		started[0] = nextStarted(care);
		return Robolectric.buildActivity(CareDetailActivity.class, started[0]).setup().get();
	}

	@Test
	public void aFollowedItemIsAddedCompletedRemindedAndUnfollowed() throws InterruptedException {
		MainActivity main = desktop("LI", "li123");
		UIHelper.showCareMain(main);
		CareMainActivity care = follow(main, CareMainActivity.class);
		add(care, "季度回款", null);
		Map<String, String> b = OaServer.find("Backlog", "BacklogTitle", "季度回款");
		// The expected string joins RegManNo, OrderManNo and CompTime with "|", so the empty
		// OrderManNo shows up as "||".
		assertEquals("3||2030-07-01 00:00", b.get("RegManNo") + "|" + b.get("OrderManNo") + "|" + b.get("CompTime"));
		ListView list = (ListView) care.findViewById(R.id.care_body_list);
		waitUntil(() -> list.getCount() == 1);
		// The row shows only the date part of CompTime, without the time.
		assertEquals("2030-07-01", text(row(list, 0), R.id.care_comp_time));

		Intent[] opened = new Intent[1];
		final CareDetailActivity detail = open(care, opened);
		assertEquals("季度回款|2030-07-01 00:00", text(detail.getWindow().getDecorView(), R.id.care_detail_title_edt) + "|"
				+ text(detail.getWindow().getDecorView(), R.id.care_detail_date_txt));
		// For this item, made without a receiver, both the edit button and the popup's delete
		// entry are hidden; the second test, whose item has a receiver, uses both.
		assertEquals(View.GONE, detail.findViewById(R.id.care_detail_save).getVisibility());
		click(detail, R.id.care_detail_more_rel);
		assertEquals(View.GONE, popup().findViewById(R.id.delete_backlog_rel).getVisibility());
		popup().findViewById(R.id.set_finish_rel).performClick();
		waitToast("设置成功!");
		// b is not fetched again, so this check relies on the map showing the completion flag
		// written after the find.
		assertEquals("1", b.get("CompMark"));

		click(detail, R.id.care_detail_more_rel);
		popup().findViewById(R.id.set_remin_rel).performClick();
		setRemind(detail, "2030-06-30", "08:30", false);
		waitToast("设置成功!");
		// The reminder is stored in a RemindTime row keyed by the item's BacklogNo, with seconds
		// added to the time that was picked.
		assertEquals("2030-06-30 08:30:00", OaServer.find("RemindTime", "BlNo", b.get("BacklogNo")).get("Rtime"));

		click(detail, R.id.care_detail_more_rel);
		popup().findViewById(R.id.cancel_care_rel).performClick();
		back(care, opened[0], detail);
		// while the reload's reply is on its way to the screen, the list is laid out with the row it was told of
		for (long end = System.currentTimeMillis() + 1000; list.getAdapter().getCount() == 1 && System.currentTimeMillis() < end; )
			Thread.sleep(10);
		// Moving the bottom by one pixel changes the list's bounds, so it lays itself out again
		// after the loop above has seen the adapter's count drop.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
		waitUntil(() -> list.getCount() == 0);
		// Unfollowing removes only the BacklogCare row; the Backlog item itself stays.
		assertTrue(OaServer.rows("BacklogCare").isEmpty());
		assertEquals(1, OaServer.rows("Backlog").size());
	}

	@Test
	public void aFollowedItemGivenToSomeoneIsEditedAndDeletedByItsIssuer() {
		MainActivity main = desktop("LI", "li123");
		UIHelper.showCareMain(main);
		CareMainActivity care = follow(main, CareMainActivity.class);
		add(care, "跟进回款", "王芳");
		Map<String, String> b = OaServer.find("Backlog", "BacklogTitle", "跟进回款");
		// With a receiver, OrderManNo is filled, unlike the item without one in the other test.
		assertEquals("4|3", b.get("RegManNo") + "|" + b.get("OrderManNo"));

		Intent[] opened = new Intent[1];
		final CareDetailActivity detail = open(care, opened);
		assertEquals("接收人:王芳", text(detail.getWindow().getDecorView(), R.id.care_detail_regman_lbl)
				+ text(detail.getWindow().getDecorView(), R.id.care_detail_regman_edt));
		click(detail, R.id.care_detail_save);
		Intent e = nextStarted(detail);
		CareModifyActivity edit = Robolectric.buildActivity(CareModifyActivity.class, e).setup().get();
		// The edit form opens with the edit heading and the receiver already filled in.
		assertEquals("修改关注事项|王芳", text(edit.getWindow().getDecorView(), R.id.care_add_head_txt) + "|"
				+ text(edit.getWindow().getDecorView(), R.id.care_add_regman_edt));
		type(edit, R.id.bl_edit_title_edt, "跟进回款进度");
		click(edit, R.id.care_add_save_rel);
		waitToast("更新成功");
		back(detail, e, edit);
		waitUntil(() -> "跟进回款进度".equals(text(detail.getWindow().getDecorView(), R.id.care_detail_title_edt)));
		// Renaming changes only the title; both man numbers stay as they were.
		assertEquals("跟进回款进度|4|3", b.get("BacklogTitle") + "|" + b.get("RegManNo") + "|" + b.get("OrderManNo"));

		click(detail, R.id.care_detail_more_rel);
		popup().findViewById(R.id.delete_backlog_rel).performClick();
		waitToast("删除成功!");
		// The delete both closes the detail screen and removes the only Backlog row.
		assertTrue(detail.isFinishing() && OaServer.rows("Backlog").isEmpty());
	}
}
