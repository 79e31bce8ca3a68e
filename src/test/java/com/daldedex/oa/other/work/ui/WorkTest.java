/*
 * Tests the work screens under the others' menu. As the issuer, work is created in the add form,
 * given a due time, listed, changed with a reminder and deleted. As the receiver, seeded work is
 * filtered by issuer, marked finished after one refused attempt, given a reminder and followed.
 * Each screen is built from the intent its parent started, and inherited helpers (pick, setRemind,
 * back, waitToast) move between screens. Assertions read the server tables Backlog, RemindTime and
 * BacklogCare and the list pages after they reload.
 */
package com.daldedex.oa.other.work.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.daldedex.oa.backlog.ui.BacklogSetCompTimeActivity;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.other.ui.OtherManMainActivity;
import com.daldedex.oa.schedule.ScheduleCase;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import oa.OaServer;

/** Others' menu: work issued and received, issuing, changing and acting on work. */
public class WorkTest extends ScheduleCase {

	/** The work list the others' menu row opens (assign_work or receive_work). */
	private static WorkMainActivity work(String user, String pwd, int menuRow) {
		// Logs in to the desktop, opens the others' menu through UIHelper, clicks the given row id
		// and opens the work list it starts; that row decides whether issued or received work is
		// shown.
		MainActivity main = desktop(user, pwd);
		UIHelper.showOthersMain(main);
		OtherManMainActivity menu = follow(main, OtherManMainActivity.class);
		click(menu, menuRow);
		return follow(menu, WorkMainActivity.class);
	}

	private static ListView page(WorkMainActivity list, int page) {
		// Each ViewPager child holds one page's list; the tests use page 0 for open work and page
		// 1 for finished work.
		return (ListView) ((ViewPager) list.findViewById(R.id.work_body_vp)).getChildAt(page).findViewById(R.id.work_body_list);
	}

	@Test
	public void workIsIssuedListedChangedRemindedAndDeleted() {
		final WorkMainActivity issued = work("LI", "li123", R.id.assign_work);
		// The title is read from the decor view to confirm the assign row opened the issued list.
		assertEquals("下达的工作", text(issued.getWindow().getDecorView(), R.id.work_title));
		click(issued, R.id.work_add_llayout);
		Intent add = nextStarted(issued);
		WorkAddActivity form = Robolectric.buildActivity(WorkAddActivity.class, add).setup().get();
		click(form, R.id.workd_add_save);
		// Saving with no receiver is refused; the receiver is picked and the title and text are
		// typed before the next save.
		assertEquals("请选择接收人!", toast());
		click(form, R.id.workd_add_orderman);
		pick(form, "王芳");
		type(form, R.id.workd_add_title_edt, "整理客户名单");
		type(form, R.id.workd_add_context, "华北区");
		click(form, R.id.backlog_edit_popmenu_rel);
		// The popup's due-time entry starts the time screen; date and time are typed, saved and
		// handed back to the form.
		popup().findViewById(R.id.bl_set_comptime).performClick();
		Intent t = nextStarted(form);
		BacklogSetCompTimeActivity time = Robolectric.buildActivity(BacklogSetCompTimeActivity.class, t).setup().get();
		type(time, R.id.bl_ct_date_edt, "2030-06-01");
		type(time, R.id.bl_ct_time_edt, "17:00");
		click(time, R.id.bl_ct_save);
		back(form, t, time);
		click(form, R.id.workd_add_save);
		// The second save succeeds, and the form returns to the issued list.
		waitToast("保存成功");
		back(issued, add, form);
		Map<String, String> b = OaServer.find("Backlog", "BacklogTitle", "整理客户名单");
		// The stored row joins RegManNo, OrderManNo and CompTime with "|": 4, 3, and the due time
		// as entered.
		assertEquals("4|3|2030-06-01 17:00", b.get("RegManNo") + "|" + b.get("OrderManNo") + "|" + b.get("CompTime"));
		final ListView open = page(issued, 0);
		waitUntil(() -> open.getCount() == 1);
		// The open page's row shows the title, only the date part of the due time, and the
		// receiver's name in parentheses.
		assertEquals("整理客户名单|2030-06-01|(王芳)", text(row(open, 0), R.id.backlog_text) + "|" + text(row(open, 0), R.id.backlog_time)
				+ "|" + text(row(open, 0), R.id.backlog_memo));

		clickRow(open, 0);
		Intent e = nextStarted(issued);
		WorkModifyActivity change = Robolectric.buildActivity(WorkModifyActivity.class, e).setup().get();
		click(change, R.id.work_order_edit_more_rel);
		popup().findViewById(R.id.set_remind_time).performClick();
		setRemind(change, "2030-05-31", "09:00", false);
		// The remind label ends with a space, and the server stores the time with seconds: 09:00
		// becomes 09:00:00.
		waitUntil(() -> "2030-05-31 09:00 ".equals(text(change.getWindow().getDecorView(), R.id.work_order_edit_remind_txt)));
		assertEquals("2030-05-31 09:00:00", OaServer.find("RemindTime", "BlNo", b.get("BacklogNo")).get("Rtime"));
		type(change, R.id.bl_edit_title_edt, "整理华北客户名单");
		// The changed title shows once the list reloads, and a BacklogCare row for employee 3
		// exists afterwards.
		click(change, R.id.work_order_edit_save_rel);
		waitToast("更新成功");
		back(issued, e, change);
		waitUntil(() -> "整理华北客户名单".equals(text(row(open, 0), R.id.backlog_text)));
		assertEquals("3", OaServer.find("BacklogCare", "BacklogNo", b.get("BacklogNo")).get("EmpNo"));

		clickRow(open, 0);
		Intent d = nextStarted(issued);
		WorkModifyActivity del = Robolectric.buildActivity(WorkModifyActivity.class, d).setup().get();
		// Reopening shows the stored reminder, read back from the server; the delete entry then
		// empties both the page and the Backlog table.
		waitUntil(() -> "2030-05-31 09:00 ".equals(text(del.getWindow().getDecorView(), R.id.work_order_edit_remind_txt)));
		click(del, R.id.work_order_edit_more_rel);
		popup().findViewById(R.id.del_blg).performClick();
		back(issued, d, del);
		waitUntil(() -> open.getCount() == 0);
		assertTrue(OaServer.rows("Backlog").isEmpty());
	}

	@Test
	public void receivedWorkIsFilteredCompletedRemindedAndFollowed() {
		// Two unfinished pieces of work (CompMark 0) are seeded directly into Backlog; the open
		// page must list both before filtering.
		OaServer.insert("Backlog", "BacklogNo", "1", "BacklogTitle", "整理客户名单", "BacklogText", "华北区", "RegManNo", "4", "OrderManNo", "3",
				"StartTime", "", "CompTime", "2030-06-01 17:00", "RegTime", "2030-05-01 08:00", "CompMark", "0");
		OaServer.insert("Backlog", "BacklogNo", "2", "BacklogTitle", "需求评审", "BacklogText", "", "RegManNo", "4", "OrderManNo", "2",
				"StartTime", "", "CompTime", "", "RegTime", "2030-05-01 08:00", "CompMark", "0");
		final WorkMainActivity received = work("WANG", "wang123", R.id.receive_work);
		final ListView open = page(received, 0);
		waitUntil(() -> open.getCount() == 2);
		click(received, R.id.work_popmenu_rel);
		popup().findViewById(R.id.work_filter_rel).performClick();
		Intent f = nextStarted(received);
		WorkFilterActivity filter = Robolectric.buildActivity(WorkFilterActivity.class, f).setup().get();
		ListView men = (ListView) filter.findViewById(R.id.care_body_list);
		// The filter screen lists people, and only the row showing the chosen name is clicked;
		// returning leaves one piece of work on the open page.
		for (int i = 0; i < men.getCount(); i++)
			if ("李娜".equals(text(row(men, i), R.id.care_content))) clickRow(men, i);
		back(received, f, filter);
		assertEquals(1, open.getCount());
		assertEquals("整理客户名单|(李娜)", text(row(open, 0), R.id.backlog_text) + "|" + text(row(open, 0), R.id.backlog_memo));

		clickRow(open, 0);
		Intent o = nextStarted(received);
		final WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class, o).setup().get();
		assertEquals("李娜|2030-06-01 17:00", text(detail.getWindow().getDecorView(), R.id.work_receive_regman_edt) + "|"
				+ text(detail.getWindow().getDecorView(), R.id.work_receive_date_txt));
		OaServer.Proc comp = OaServer.PROCS.put("SetBLCompState", r -> "0"); // refused once: the work stays open
		try {
			click(detail, R.id.work_receive_more_rel);
			popup().findViewById(R.id.set_finish_rel).performClick();
			waitToast("设置失败!");
		} finally {
			OaServer.PROCS.put("SetBLCompState", comp);
		}
		click(detail, R.id.work_receive_more_rel);
		popup().findViewById(R.id.set_finish_rel).performClick();
		waitToast("设置成功!");
		click(detail, R.id.work_receive_more_rel);
		popup().findViewById(R.id.set_remin_rel).performClick();
		setRemind(detail, "2030-05-31", "09:00", false);
		waitToast("设置成功!");
		// The reminder set from the detail screen is stored for employee 4 with kind TDE022.
		assertEquals("4|TDE022", OaServer.find("RemindTime", "BlNo", "1").get("EmpNo") + "|" + OaServer.find("RemindTime", "BlNo", "1").get("BlKindNo"));
		click(detail, R.id.work_receive_more_rel);
		// Following records a BacklogCare row. After returning, the work has moved from page 0 to
		// page 1, and its CompMark is 1.
		popup().findViewById(R.id.care_rel).performClick();
		waitToast("关注成功!");
		back(received, o, detail);
		final ListView done = page(received, 1);
		waitUntil(() -> done.getCount() == 1 && open.getCount() == 0);
		assertEquals("整理客户名单", text(row(done, 0), R.id.backlog_text));
		assertEquals("1|4", OaServer.find("Backlog", "BacklogNo", "1").get("CompMark") + "|" + OaServer.find("BacklogCare", "BacklogNo", "1").get("EmpNo"));
	}
}
