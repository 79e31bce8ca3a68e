/*
 * Seeds five plan entries, logs in, and opens the plans-or-summaries list directly with kind,
 * course and date-range extras. It checks which entries pass that filter, then deletes one from
 * its detail screen and checks that it leaves both the list and the server table.
 */
package com.daldedex.oa.schedule.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.daldedex.oa.schedule.ScheduleCase;
import com.daldedex.oa.workevaluation.ui.WorkevaDetailActivity;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import oa.OaServer;

import static com.daldedex.oa.workevaluation.ui.WorkevaTest.entry;

/** The schedule's list of one's plans (or summaries) of a period: nothing starts it, so the test opens it by its intent. */
public class SchedulePlanListTest extends ScheduleCase {

	/**
	 * Collects each row's title in list order, so one assertion can compare the whole list.
	 */
	private static List<String> names(ListView l) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getCount(); i++) out.add(text(row(l, i), R.id.workeva_title));
		return out;
	}

	@Test
	public void theMonthPlansOfAYearListAndOneIsDeleted() {
		// Only entries 11 and 12 match all three extras. Entry 13 differs only in kind (B), 14
		// only in course (4), and 15 only in its date (2024-12-01, before beginDt), and none of
		// those three is listed.
		entry("11", "3", "A", "2", "2025-03-01", "2025年3月计划", "完成一季度回款");
		entry("12", "3", "A", "2", "2025-11-01", "2025年11月计划", "筹备年会");
		entry("13", "3", "B", "2", "2025-11-01", "2025年11月总结", "年会已筹备");
		entry("14", "3", "A", "4", "2025-01-01", "2025年计划", "全年目标");
		entry("15", "3", "A", "2", "2024-12-01", "2024年12月计划", "去年的计划");
		desktop("LI", "li123");
		Intent intent = new Intent();
		intent.putExtra("kindNo", "A");
		intent.putExtra("courseNo", "2");
		intent.putExtra("beginDt", "2025-01-01");
		intent.putExtra("endDt", "2025-12-31");
		ScheduleLookPlanOrSummery plans = open(ScheduleLookPlanOrSummery.class, intent);
		ListView list = (ListView) plans.findViewById(R.id.we_result_lv);
		// The list fills asynchronously, so the test waits for exactly two rows before asserting.
		waitUntil(() -> list.getCount() == 2);
		assertEquals("计划|[2025年3月计划, 2025年11月计划]", text(plans, R.id.we_data_text) + "|" + names(list));

		// Row 1 is entry 12, and the final assertion checks that this document number is gone from
		// the server.
		clickRow(list, 1);
		Intent started = nextStarted(plans);
		// The detail is built by hand from the captured intent, because the test does not run
		// started activities itself.
		WorkevaDetailActivity detail = Robolectric.buildActivity(WorkevaDetailActivity.class, started).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.we_detail_delete_rel).getVisibility());
		click(detail, R.id.we_detail_delete_rel);
		waitToast("删除成功");
		back(plans, started, detail);
		// Waiting for one row shows that the list reloaded after returning from the detail.
		waitUntil(() -> list.getCount() == 1);
		assertEquals("[2025年3月计划]", names(list).toString());
		assertEquals(null, OaServer.find("TAM022", "DocNo", "12"));
	}
}
