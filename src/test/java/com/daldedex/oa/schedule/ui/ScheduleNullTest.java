/*
 * Exercises the unarranged-schedule screen from end to end. The test logs in on the desktop, opens
 * ScheduleNullActivity with an empty list and adds an item through ScheduleAddActivity dated
 * today. It then checks the WorkPlan record that OaServer holds and the row the list shows.
 * Finally it taps that row and checks that the edit intent carries the same plan number. It also
 * opens ScheduleEditActivity by an InfoNo extra and expects the same text to load.
 */
package com.daldedex.oa.schedule.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.daldedex.oa.schedule.ScheduleCase;
import com.daldedex.oa.schedule.entity.Schedule;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import oa.OaServer;

/** The unarranged schedule: an item added there without a time is listed until it gets one. */
public class ScheduleNullTest extends ScheduleCase {

	@Test
	public void anItemWithoutATimeIsListedAndOpensTheEditor() {
		desktop("LI", "li123");
		ScheduleNullActivity unarranged = open(ScheduleNullActivity.class, null);
		ListView list = (ListView) unarranged.findViewById(R.id.sc_null_list);
		// The list must be seen empty before adding, so the later count of 1 can only come from
		// the new item.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 0);
		click(unarranged, R.id.sc_null_add_rel);
		Intent add = nextStarted(unarranged);
		ScheduleAddActivity form = Robolectric.buildActivity(ScheduleAddActivity.class, add).setup().get();
		// The date field starts blank; confirming the date popup is what fills it with today.
		assertEquals("", text(form, R.id.sc_add_data_edt));
		click(form, R.id.sc_add_data_edt);
		click(popup(), R.id.cdate_sure); // today
		type(form, R.id.sc_add_context, "整理客户资料");
		click(form, R.id.sc_add_save_rel);
		// back is given the list, the intent that started the form and the form, so the form's
		// result reaches the list, which then reloads.
		back(unarranged, add, form);
		Map<String, String> plan = OaServer.find("WorkPlan", "PlanText", "整理客户资料");
		// The expected value joins Course, CalendarStartTime and EmpNo with bars, for example
		// "2024-05-06||3". The empty middle part means the item has a day but no start time, and 3
		// is the employee number the tests use for the LI login.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "||3", plan.get("Course") + "|" + plan.get("CalendarStartTime") + "|" + plan.get("EmpNo"));
		waitUntil(() -> list.getCount() == 1);
		assertEquals("整理客户资料", text(row(list, 0), R.id.schedule_workdescr));

		clickRow(list, 0);
		Intent edit = nextStarted(unarranged);
		assertEquals(ScheduleEditActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent carries the whole Schedule as the serializable "entity" extra, and its
		// id must equal the record's No.
		assertEquals(plan.get("No"), ((Schedule) edit.getSerializableExtra("entity")).getId());
		ScheduleEditActivity editor = Robolectric.buildActivity(ScheduleEditActivity.class, edit).setup().get();
		waitUntil(() -> text(editor, R.id.sc_edit_context).equals("整理客户资料"));
		assertEquals(plan.get("Course"), text(editor, R.id.sc_edit_data_edt));
		// This second way in gives only the number, so the editor has to load the text itself,
		// hence the wait.
		ScheduleEditActivity byNo = open(ScheduleEditActivity.class, new Intent().putExtra("InfoNo", plan.get("No"))); // opened by its number
		waitUntil(() -> text(byNo, R.id.sc_edit_context).equals("整理客户资料"));
	}
}
