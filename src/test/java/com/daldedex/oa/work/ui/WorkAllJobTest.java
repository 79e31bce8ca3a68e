/*
 * Checks that the all-work list shows the caller's open tasks and to-dos, and that marking a to-do
 * 当前 from its edit screen changes its row. The server data is set up first, then the screen is
 * driven, and each step waits until the server or list shows the expected state.
 */
package com.daldedex.oa.work.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.daldedex.oa.backlog.ui.BacklogEditActivity;
import com.daldedex.oa.schedule.ScheduleCase;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

import oa.OaServer;

/** All of my work in one list; a to-do marked 当前 from it moves to 当前. */
public class WorkAllJobTest extends ScheduleCase {

	@Test
	public void listsMyOpenWorkByKind() {
		OaServer.insert("Backlog", "BacklogNo", "1", "BacklogTitle", "核对合同", "BacklogText", "", "RegManNo", "3", "OrderManNo", "4",
				"StartTime", "", "CompTime", "", "RegTime", "2030-05-01 08:00", "CompMark", "0"); // 王芳 gave 李娜 a to-do
		desktop("LI", "li123");
		WorkAllJobActivity all = open(WorkAllJobActivity.class, null);
		ListView list = (ListView) all.findViewById(R.id.work_all_list);
		waitUntil(() -> list.getAdapter() != null);
		// The to-do is listed third, so the clicks below use index 2.
		assertEquals("[任务 客户回访, 任务 接口文档评审, 待办 核对合同 登记时间:2030-05-01 08:00]", rows(list).toString());

		clickRow(list, 2);
		IntentForResult open = shadowOf(all).getNextStartedActivityForResult();
		BacklogEditActivity todo = Robolectric.buildActivity(BacklogEditActivity.class, open.intent).setup().get();
		waitUntil(() -> "核对合同".equals(text(todo, R.id.bl_edit_title_edt)));
		click(todo, R.id.backlog_edit_popmenu_rel);
		popup().findViewById(R.id.bl_set_care).performClick();
		// Waiting for the BacklogCare row makes sure the server has saved the mark before the edit
		// screen closes.
		waitUntil(() -> OaServer.find("BacklogCare", "BacklogNo", "1") != null);
		click(todo, R.id.bl_edit_cansel);
		if (open.requestCode >= 0) // a device hands a result back only to a screen started for one
			back(all, open.intent, todo);
		// The list must reload from the server for the row's type to read 当前.
		waitUntil(() -> rows(list).get(2).startsWith("当前 核对合同"));
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			out.add((text(row(list, i), R.id.all_job_type) + " " + text(row(list, i), R.id.all_job_title) + " " + text(row(list, i), R.id.all_job_date)).trim());
		return out;
	}
}
