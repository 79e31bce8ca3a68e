package com.daldedex.oa.backlog.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.main.ui.MainObjectAddSelDialog;
import com.daldedex.oa.schedule.ScheduleCase;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import oa.OaServer;

/** My to-do list, adding, changing and acting on a to-do. */
public class BacklogTest extends ScheduleCase {

	/** The list as the desktop's 待办 icon opens it, once loaded with the subtitle. */
	private static BacklogMainActivity todos(MainActivity main, final String subtitle) {
		// The backlog icon sits inside the desktop's icon pager, so the click is aimed at that
		// pager and not at the activity.
		click(main.findViewById(R.id.icons_viewpager), R.id.oa_main_menu_backlog);
		final BacklogMainActivity list = follow(main, BacklogMainActivity.class);
		// The subtitle names the active filter, such as (全部) or (当前). Waiting for it means the
		// caller gets a list that has already finished its first load.
		waitUntil(() -> subtitle.equals(text(list.getWindow().getDecorView(), R.id.backlog_type_title)));
		return list;
	}

	private static ListView rows(BacklogMainActivity list) {
		return (ListView) list.findViewById(R.id.backlog_body_list);
	}

	/**
	 * Assigns the to-do to employee `to`, with `from` as the one who issued it. It has a fixed
	 * deadline of 2030-06-01 17:00 and is not done (CompMark 0). The matching BacklogCare row
	 * makes it current for `to`.
	 */
	private static void todo(String no, String title, String to, String from) {
		OaServer.insert("Backlog", "BacklogNo", no, "BacklogTitle", title, "BacklogText", "", "RegManNo", to, "OrderManNo", from,
				"StartTime", "", "CompTime", "2030-06-01 17:00", "RegTime", "2030-05-01 08:00", "CompMark", "0");
		OaServer.insert("BacklogCare", "BacklogNo", no, "EmpNo", to);
	}

	@Test
	public void myToDoIsAddedWithADeadlineListedAndChanged() {
		// With no to-dos seeded, the list opens on (全部). The other tests seed a current to-do for
		// LI, and their list opens on (当前).
		final BacklogMainActivity list = todos(desktop("LI", "li123"), "(全部)");
		click(list, R.id.backlog_add_llayout);
		Intent add = nextStarted(list);
		BacklogEditActivity edit = Robolectric.buildActivity(BacklogEditActivity.class, add).setup().get();
		type(edit, R.id.bl_edit_title_edt, "准备投标文件");
		type(edit, R.id.bl_edit_context, "技术部分");
		click(edit, R.id.backlog_edit_popmenu_rel);
		popup().findViewById(R.id.bl_set_comptime).performClick();
		Intent t = nextStarted(edit);
		BacklogSetCompTimeActivity time = Robolectric.buildActivity(BacklogSetCompTimeActivity.class, t).setup().get();
		type(time, R.id.bl_ct_date_edt, "2030-06-01");
		type(time, R.id.bl_ct_time_edt, "17:00");
		click(time, R.id.bl_ct_save);
		// The deadline screen was built by hand, so its result is handed back to the edit screen
		// explicitly. The same is done for the edit screen's result at the next save.
		back(edit, t, time);
		click(edit, R.id.bl_edit_save);
		back(list, add, edit);
		Map<String, String> b = OaServer.find("Backlog", "BacklogTitle", "准备投标文件");
		// The text is stored as typed, RegManNo is 3 (LI), and OrderManNo stays empty because no
		// executor was chosen. The separate date and time fields are joined into one CompTime,
		// "2030-06-01 17:00".
		assertEquals("技术部分|3||2030-06-01 17:00", b.get("BacklogText") + "|" + b.get("RegManNo") + "|" + b.get("OrderManNo") + "|" + b.get("CompTime"));
		final ListView rows = rows(list);
		waitUntil(() -> rows.getCount() == 1);
		// The row shows the title, then "时限:" with only the date part of the deadline, then an
		// empty memo because nobody else issued this to-do.
		assertEquals("准备投标文件|时限:2030-06-01|", text(row(rows, 0), R.id.backlog_text) + "|" + text(row(rows, 0), R.id.backlog_time)
				+ "|" + text(row(rows, 0), R.id.backlog_memo));

		click(list, R.id.backlog_popmenu_rel);
		popup().findViewById(R.id.backlog_to_curr).performClick();
		// Switching to (当前) still lists the new to-do, so a to-do saved from this list counts as
		// current.
		waitUntil(() -> "(当前)".equals(text(list.getWindow().getDecorView(), R.id.backlog_type_title)) && rows.getCount() == 1);
		clickRow(rows, 0);
		Intent open = nextStarted(list);
		final BacklogEditActivity change = Robolectric.buildActivity(BacklogEditActivity.class, open).setup().get();
		// The edit screen fills its fields only after it loads the to-do, so the test waits for
		// the text before checking the header.
		waitUntil(() -> "技术部分".equals(text(change.getWindow().getDecorView(), R.id.bl_edit_context)));
		assertEquals("修改事项", text(change.getWindow().getDecorView(), R.id.bl_edit_head_txt));
		type(change, R.id.bl_edit_title_edt, "准备投标文件终稿");
		click(change, R.id.bl_edit_save);
		back(list, open, change);
		waitUntil(() -> "准备投标文件终稿".equals(text(row(rows, 0), R.id.backlog_text)));
		// `b` is the stored row itself, since the filters test edits rows through the map that
		// find returns. This shows that renaming left the deadline unchanged.
		assertEquals("2030-06-01 17:00", b.get("CompTime"));
	}

	@Test
	public void aToDoIsCompletedRemindedTakenOffCurrentAndDeleted() {
		todo("1", "年度预算", "3", "");
		BacklogMainActivity list = todos(desktop("LI", "li123"), "(当前)");
		final ListView rows = rows(list);
		waitUntil(() -> rows.getCount() == 1);
		clickRow(rows, 0);
		final BacklogEditActivity todo = follow(list, BacklogEditActivity.class);
		waitUntil(() -> "年度预算".equals(text(todo.getWindow().getDecorView(), R.id.bl_edit_title_edt)));

		click(todo, R.id.backlog_edit_popmenu_rel);
		// For a current to-do that is not done, the menu offers 完成 and 取消当前事项. Both labels flip
		// once those states change.
		assertEquals("完成|取消当前事项", text(popup(), R.id.comp_txt) + "|" + text(popup(), R.id.care_txt));
		popup().findViewById(R.id.bl_set_comp).performClick();
		waitToast("设置成功");
		// Completing the to-do changes CompMark from 0 to 1 on the stored row.
		assertEquals("1", OaServer.find("Backlog", "BacklogNo", "1").get("CompMark"));

		click(todo, R.id.backlog_edit_popmenu_rel);
		popup().findViewById(R.id.bl_set_remind).performClick();
		setRemind(todo, "2030-05-31", "09:00", true);
		waitUntil(() -> "2030-05-31 09:00 短信提醒".equals(text(todo.getWindow().getDecorView(), R.id.bl_edit_remind_txt)));
		Map<String, String> m = OaServer.find("RemindTime", "BlNo", "1");
		// The reminder row belongs to employee 3 under kind TDE022, and its time has seconds
		// appended. IfSendMsg is 1 because SMS was chosen in setRemind.
		assertEquals("3|TDE022|2030-05-31 09:00:00|1", m.get("EmpNo") + "|" + m.get("BlKindNo") + "|" + m.get("Rtime") + "|" + m.get("IfSendMsg"));

		click(todo, R.id.backlog_edit_popmenu_rel);
		popup().findViewById(R.id.bl_set_care).performClick();
		waitToast("设置成功");
		// Taking the to-do off current deletes its BacklogCare row. The menu then offers the
		// reverse action, 设为当前事项.
		assertTrue(OaServer.rows("BacklogCare").isEmpty());
		click(todo, R.id.backlog_edit_popmenu_rel);
		assertEquals("设为当前事项", text(popup(), R.id.care_txt));

		popup().findViewById(R.id.bl_set_delete).performClick();
		confirm();
		waitUntil(todo::isFinishing);
		// Deleting removes the to-do's reminder together with the to-do, which leaves both tables
		// empty.
		assertTrue(OaServer.rows("Backlog").isEmpty() && OaServer.rows("RemindTime").isEmpty());
	}

	@Test
	public void aToDoWithAnExecutorGoesToHimAndOpensReadOnly() {
		MainActivity main = desktop("LI", "li123");
		click(main.findViewById(R.id.icons_viewpager), R.id.oa_main_zone_add);
		MainObjectAddSelDialog chooser = Robolectric.buildActivity(MainObjectAddSelDialog.class, nextStarted(main)).setup().get();
		clickRow((ListView) chooser.findViewById(R.id.obj_add_sel_lv), 1);
		BacklogEditActivity edit = follow(chooser, BacklogEditActivity.class);
		click(edit, R.id.bl_edit_save);
		assertEquals("请填写事项标题!", toast());
		// Five runs of 一 to 十 plus one 一 make 51 characters, one more than the 50 allowed.
		type(edit, R.id.bl_edit_title_edt, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		click(edit, R.id.bl_edit_save);
		assertEquals("标题超过50字，请删减字数!", toast());
		type(edit, R.id.bl_edit_title_edt, "核对合同");
		click(edit, R.id.backlog_edit_popmenu_rel);
		popup().findViewById(R.id.bl_set_orderman).performClick();
		// The executor is picked by name, and the executor field then shows 王芳.
		pick(edit, "王芳");
		assertEquals("王芳", text(edit.getWindow().getDecorView(), R.id.bl_edit_orderman_edt));
		click(edit, R.id.bl_edit_save);
		waitUntil(edit::isFinishing);
		Map<String, String> b = OaServer.find("Backlog", "BacklogTitle", "核对合同");
		// With an executor set, RegManNo holds the executor (4, 王芳) and OrderManNo holds the
		// creator (3, LI).
		assertEquals("4|3", b.get("RegManNo") + "|" + b.get("OrderManNo"));

		final BacklogMainActivity list = todos(desktop("WANG", "wang123"), "(全部)");
		final ListView rows = rows(list);
		waitUntil(() -> rows.getCount() == 1);
		// Under WANG, the memo names the issuer, 李娜, and not a deadline note.
		assertEquals("下达人:李娜", text(row(rows, 0), R.id.backlog_memo));
		clickRow(rows, 0);
		BacklogEditActivity detail = follow(list, BacklogEditActivity.class);
		assertEquals("待办详细", text(detail.getWindow().getDecorView(), R.id.bl_edit_head_txt));
		// A to-do issued by someone else opens as 待办详细 with the save button gone, so the executor
		// cannot edit it.
		assertEquals(View.GONE, detail.findViewById(R.id.bl_edit_save).getVisibility());
	}

	@Test
	public void theFiltersSplitMyToDosIntoCurrentOverdueAndNotDone() {
		// LI gets three to-dos: 1 stays current and open, 2 becomes overdue and not current, and 3
		// becomes done. To-do 4 belongs to employee 4, so it must never appear for LI.
		todo("1", "续签合同", "3", "");
		todo("2", "报销差旅", "3", "");
		OaServer.find("Backlog", "BacklogNo", "2").put("CompTime", "2001-01-01 08:00");
		OaServer.delete("BacklogCare", "BacklogNo", "2");
		todo("3", "交周报", "3", "");
		OaServer.find("Backlog", "BacklogNo", "3").put("CompMark", "1");
		todo("4", "王芳的事", "4", "");
		final BacklogMainActivity list = todos(desktop("LI", "li123"), "(当前)");
		final ListView rows = rows(list);
		// Each group of three is a menu item id name, the subtitle that item shows, and the row
		// titles joined in list order. For example, overdue lists only 报销差旅, while (当前) lists 交周报
		// and 续签合同.
		String[] filters = { "backlog_to_overdue", "(逾期)", "报销差旅", "backlog_to_todo", "(待办)", "报销差旅续签合同",
				"backlog_to_all", "(全部)", "交周报报销差旅续签合同", "backlog_to_curr", "(当前)", "交周报续签合同" };
		for (int f = 0; f < filters.length; f += 3) {
			click(list, R.id.backlog_popmenu_rel);
			// The id is looked up by name at run time, so the table above can hold plain strings.
			popup().findViewById(list.getResources().getIdentifier(filters[f], "id", list.getPackageName())).performClick();
			final String sub = filters[f + 1], titles = filters[f + 2];
			// Each filter reloads the list, so the test waits until both the subtitle and the
			// concatenated titles match.
			waitUntil(() -> {
				String all = "";
				for (int i = 0; i < rows.getCount(); i++) all += text(row(rows, i), R.id.backlog_text);
				return sub.equals(text(list.getWindow().getDecorView(), R.id.backlog_type_title)) && titles.equals(all);
			});
		}
		// The loop ends on (当前), whose first row is 交周报. That to-do is done, so its menu offers
		// 取消完成.
		clickRow(rows, 0);
		BacklogEditActivity done = follow(list, BacklogEditActivity.class);
		assertEquals("交周报", text(done.getWindow().getDecorView(), R.id.bl_edit_title_edt));
		click(done, R.id.backlog_edit_popmenu_rel);
		assertEquals("取消完成", text(popup(), R.id.comp_txt));
	}

	@Test
	public void anEmptyFilterPickedAfterTheFirstLoadShowsItsEmptyHint() {
		todo("1", "续签合同", "3", "");
		final BacklogMainActivity list = todos(desktop("LI", "li123"), "(当前)");
		final ListView rows = rows(list);
		waitUntil(() -> rows.getCount() == 1);
		click(list, R.id.backlog_popmenu_rel);
		popup().findViewById(R.id.backlog_to_overdue).performClick();
		// The hint only appears when the chosen filter loads nothing after an earlier load showed
		// rows.
		waitUntil(() -> "暂无逾期事项".equals(text(list.getWindow().getDecorView(), R.id.backlog_txt_hint)));
		assertEquals("(逾期)|0", text(list.getWindow().getDecorView(), R.id.backlog_type_title) + "|" + rows.getCount());
	}
}
