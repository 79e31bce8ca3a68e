/*
 * Drives the notes screens against DocCls and EmpDoc rows seeded for employee 3, logged in as LI.
 * Helpers open the list from the desktop, pick a side-menu group, open a note in the paged reader
 * and choose reader menu entries; the list and group helpers wait for an exact row count. The
 * tests check what the screens show and what the tables hold after adding, paging, flagging,
 * reclassing, editing and deleting notes and classes, and the form and picker offline.
 */
package com.daldedex.oa.note.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.daldedex.oa.base.widget.DefinedScrollView;
import com.daldedex.oa.board.BoardCase;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import oa.OaServer;

/** Notes: browsing by group, adding, reading and acting on them, editing, and their classes. */
public class NoteTest extends BoardCase {

	/**
	 * Seeds a DocCls row for employee 3; the tests pass docType 1 or 3, and classes made through
	 * the manager get DocType 3.
	 */
	private static void cls(String no, String name, String docType) {
		OaServer.insert("DocCls", "DocClsNo", no, "DocClsName", name, "DocType", docType, "EmpNo", "3");
	}

	/**
	 * Seeds an unreviewed, unflagged note for employee 3 whose body is the title plus a fixed
	 * suffix; both dates append no to a fixed prefix, so no must be a single digit.
	 */
	private static void note(String no, String cls, String title, String collected) {
		OaServer.insert("EmpDoc", "DocNo", no, "EmpNo", "3", "DocName", title, "DocText", title + "的内容", "DocClsNo", cls, "AuditState", "0",
				"ifAttention", "0", "IsImportant", "0", "IfCollection", collected, "DocDt", "2024-03-0" + no, "RegDt", "2024-03-0" + no + " 10:00:00");
	}

	/** The note list as the desktop's 笔记 icon opens it, once it shows that many notes. */
	private static NoteListActivity notes(int count) {
		NoteListActivity notes = icon(desktop("LI", "li123"), R.id.oa_main_menu_note, NoteListActivity.class);
		final ListView list = (ListView) notes.findViewById(R.id.note_type_ls);
		// The count must match exactly, so a caller expecting zero rows returns at once without
		// waiting for any load.
		waitUntil(() -> list.getCount() == count);
		return notes;
	}

	/** Picks the side menu's group at that row and waits for its notes. */
	private static void group(NoteListActivity notes, int row, int count) {
		final ListView groups = (ListView) notes.findViewById(R.id.all_type_list);
		// Waits until the side menu has more rows than the index, so clickRow never gets a missing
		// row.
		waitUntil(() -> groups.getCount() > row);
		clickRow(groups, row);
		final ListView list = (ListView) notes.findViewById(R.id.note_type_ls);
		waitUntil(() -> list.getCount() == count);
	}

	/** Opens the list's note at that row in the paged reader. */
	private static NoteDetailViewActivity read(NoteListActivity notes, int row) {
		clickRow((ListView) notes.findViewById(R.id.note_type_ls), row);
		return follow(notes, NoteDetailViewActivity.class);
	}

	private static String page(NoteDetailViewActivity detail, int id) {
		DefinedScrollView pages = (DefinedScrollView) detail.findViewById(R.id.definedview);
		// Reads from the page the DefinedScrollView currently shows, so after setToScreen the same
		// ids give the other note's fields.
		return text(pages.getChildAt(pages.getPage()), id);
	}

	/** Chooses an entry of the open detail screen's menu. */
	private static void menu(NoteDetailViewActivity detail, int item) {
		click(detail, R.id.note_setting_rel);
		// The menu button is clicked first because the entry is looked up on the popup that click
		// shows.
		popup().findViewById(item).performClick();
	}

	@Test
	public void notesAreBrowsedByGroupAndAddedIntoTheGroup() {
		cls("1", "工作", "3");
		note("1", "1", "周报", "0");
		// Class 999999 has no DocCls row here; note 2 is filed under it and note 3 is the only
		// collected note.
		note("2", "999999", "杂记", "0");
		note("3", "1", "旧方案", "1");
		NoteListActivity notes = notes(2);
		ListView list = (ListView) notes.findViewById(R.id.note_type_ls);
		assertEquals("杂记|登记时间:2024-03-02 10:00:00", text(row(list, 0), R.id.note_object) + "|" + text(row(list, 0), R.id.note_time));
		click(notes, R.id.note_main_setting_rel);
		// note_cls_inhind in the list's menu is expected to raise the count from two to three
		// notes.
		click(popup(), R.id.note_cls_inhind);
		assertEquals(3, list.getCount());
		// Side-menu row 2 is expected to be the 工作 class, listing notes 1 and 3 with 旧方案 first.
		group(notes, 2, 2);
		assertEquals("工作|旧方案", text(notes, R.id.note_title_text) + "|" + text(row(list, 0), R.id.note_object));

		click(notes, R.id.note_add_rel);
		// The add form is built from the intent the list started, and that same intent is passed
		// to back when the form is left.
		Intent add = nextStarted(notes);
		NoteAddActivity form = child(notes, add, NoteAddActivity.class);
		assertEquals("工作", text(form, R.id.note_cls_lbl));
		type(form, R.id.note_title_edt, "客户拜访");
		click(form, R.id.note_add_rel);
		// Saving with a title but no body is expected to be refused with this toast.
		waitToast("请补全内容");
		type(form, R.id.note_context_edt, "周三拜访华东客户");
		click(form, R.id.note_add_rel);
		waitToast("添加成功");
		back(notes, add, form);
		waitUntil(() -> ((ListView) notes.findViewById(R.id.note_type_ls)).getCount() == 3);
		Map<String, String> d = OaServer.find("EmpDoc", "DocName", "客户拜访");
		// The stored note takes the chosen group's class 1, employee 3 and an uncollected flag.
		assertEquals("3|1|周三拜访华东客户|0", d.get("EmpNo") + "|" + d.get("DocClsNo") + "|" + d.get("DocText") + "|" + d.get("IfCollection"));
	}

	@Test
	public void aNoteIsReadPagedAndActedOn() {
		cls("1", "博文", "1");
		cls("2", "生活", "3");
		note("1", "1", "春游", "0");
		note("2", "1", "读书", "0");
		NoteListActivity notes = notes(2);
		group(notes, 2, 2);
		NoteDetailViewActivity detail = read(notes, 0);
		// List row 0 is note 2, 读书, and its page names note 1, 春游, as the next one.
		assertEquals("读书|读书的内容|博文|下一篇：春游", page(detail, R.id.note_detail_title) + "|" + page(detail, R.id.note_detail_context) + "|"
				+ page(detail, R.id.note_detail_type) + "|" + page(detail, R.id.note_next_title));
		((DefinedScrollView) detail.findViewById(R.id.definedview)).setToScreen(1);
		assertEquals("春游", page(detail, R.id.note_detail_title));

		menu(detail, R.id.note_set_attention);
		waitToast("设置成功");
		menu(detail, R.id.note_set_collect);
		waitToast("收藏成功");
		click(detail, R.id.note_setting_rel);
		// After both actions the menu labels switch to their undo wording, and the audit entry is
		// shown.
		assertEquals("取消关注|取消收藏|发布笔记", text(popup(), R.id.attention_txt) + "|" + text(popup(), R.id.collect_txt) + "|"
				+ text(popup(), R.id.audit_txt));
		assertEquals(View.VISIBLE, popup().findViewById(R.id.note_set_audit).getVisibility());
		popup().findViewById(R.id.note_set_audit).performClick();
		waitToast("设置成功");
		Map<String, String> d = OaServer.find("EmpDoc", "DocNo", "1");
		// All three flags are set on note 1, the note on the page turned to, not on note 2 that
		// was opened.
		assertEquals("1|1|1", d.get("ifAttention") + "|" + d.get("IfCollection") + "|" + d.get("AuditState"));

		menu(detail, R.id.note_alert_cls);
		Intent pick = nextStarted(detail);
		NoteTypeSelectActivity types = child(detail, pick, NoteTypeSelectActivity.class);
		final ListView l = (ListView) types.findViewById(R.id.note_type_list);
		waitUntil(() -> l.getCount() == 2);
		clickRow(l, 1);
		back(detail, pick, types);
		waitUntil(() -> "生活".equals(page(detail, R.id.note_detail_type)));
		// d was fetched before the reclass and is read again here for the new class number 2.
		assertEquals("2", d.get("DocClsNo"));

		menu(detail, R.id.note_alert_delete);
		confirm();
		waitToast("删除成功");
		// Deleting from note 1's page leaves only note 2 in EmpDoc.
		assertEquals(1, OaServer.rows("EmpDoc").size());
		assertEquals("2", OaServer.rows("EmpDoc").get(0).get("DocNo"));
	}

	@Test
	public void aNoteIsEdited() {
		note("1", "999999", "周报", "0");
		NoteDetailViewActivity detail = read(notes(1), 0);
		click(detail, R.id.note_edit_lin);
		Intent e = nextStarted(detail);
		NoteDetailActivity form = child(detail, e, NoteDetailActivity.class);
		// Class 999999 is shown in the edit form as 未分类.
		assertEquals("周报|周报的内容|未分类", text(form, R.id.sc_edit_data_edt) + "|" + text(form, R.id.sc_edit_context) + "|" + text(form, R.id.note_cls_lbl));
		type(form, R.id.sc_edit_data_edt, "第十周周报");
		type(form, R.id.sc_edit_context, "完成接口联调");
		click(form, R.id.note_save_rel);
		waitToast("更新成功");
		back(detail, e, form);
		assertEquals("第十周周报|完成接口联调", page(detail, R.id.note_detail_title) + "|" + page(detail, R.id.note_detail_context));
		Map<String, String> d = OaServer.find("EmpDoc", "DocNo", "1");
		// Saving the edit rewrites title and body but keeps the note in class 999999.
		assertEquals("第十周周报|完成接口联调|999999", d.get("DocName") + "|" + d.get("DocText") + "|" + d.get("DocClsNo"));
	}

	@Test
	public void noteClassesAreAddedRenamedAndDeleted() {
		cls("1", "工作", "3");
		note("1", "1", "周报", "0");
		NoteListActivity notes = notes(1);
		click(notes, R.id.note_main_setting_rel);
		click(popup(), R.id.note_cls_manage);
		NoteTypeManage manage = follow(notes, NoteTypeManage.class);
		final ListView list = (ListView) manage.findViewById(R.id.note_type_list);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 1);
		assertEquals("工作(1)", text(row(list, 0), R.id.note_object) + text(row(list, 0), R.id.note_object_count));

		click(manage, R.id.note_type_add_rel);
		Intent add = nextStarted(manage);
		NoteTypeOperateActivity form = child(manage, add, NoteTypeOperateActivity.class);
		type(form, R.id.type_name_edt, "学习");
		click(form, R.id.nat_add_llayout);
		waitToast("添加成功");
		back(manage, add, form);
		waitUntil(() -> list.getCount() == 2);
		// A class added through the manager is stored with DocType 3 and employee 3.
		assertEquals("3|3", OaServer.find("DocCls", "DocClsName", "学习").get("DocType") + "|" + OaServer.find("DocCls", "DocClsName", "学习").get("EmpNo"));

		clickRow(list, 0);
		Intent edit = nextStarted(manage);
		NoteTypeOperateActivity change = child(manage, edit, NoteTypeOperateActivity.class);
		// Tapping a class row opens the same form in edit mode, titled 修改笔记分类 and prefilled with
		// the name.
		assertEquals("修改笔记分类|工作", text(change, R.id.add_type_text) + "|" + text(change, R.id.type_name_edt));
		type(change, R.id.type_name_edt, "工作日志");
		click(change, R.id.nat_add_llayout);
		waitToast("修改成功");
		back(manage, edit, change);
		waitUntil(() -> "工作日志".equals(text(row(list, 0), R.id.note_object)));

		clickRow(list, 0);
		Intent del = nextStarted(manage);
		NoteTypeOperateActivity gone = child(manage, del, NoteTypeOperateActivity.class);
		click(gone, R.id.nat_delete_llayout);
		waitToast("删除成功");
		back(manage, del, gone);
		waitUntil(() -> list.getCount() == 1);
		// Removing the class moves its note to class 999999 instead of deleting the note.
		assertEquals("999999", OaServer.find("EmpDoc", "DocNo", "1").get("DocClsNo"));
	}

	@Test
	public void theNoteFormAndItsClassPickerOpenedOfflineSaySo() {
		NoteListActivity notes = notes(0);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// From here on the connectivity service reports no active network, for both the form and
		// the picker.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(notes, R.id.note_add_rel);
		NoteAddActivity form = child(notes, nextStarted(notes), NoteAddActivity.class);
		// Each screen is expected to show the offline toast and leave no dialog showing.
		waitUntil(() -> "设备未连接网络".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
		click(form, R.id.note_type_sp);
		// Clearing the toasts makes the next wait need a toast raised by the picker, not the
		// form's earlier one.
		ShadowToast.reset();
		NoteTypeSelectActivity types = child(form, nextStarted(form), NoteTypeSelectActivity.class);
		waitUntil(() -> "设备未连接网络".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) types.findViewById(R.id.note_type_list)).getCount());
	}
}
