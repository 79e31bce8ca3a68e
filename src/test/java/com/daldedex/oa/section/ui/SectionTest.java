/*
 * Logs in, opens the section screen and checks its two entries. The task entry only shows an
 * in-development toast. The plan entry starts WorkevaResultActivity with the int extra PLANTYPE
 * set to 2.
 */
package com.daldedex.oa.section.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.workevaluation.ui.WorkevaResultActivity;
import com.valbenor.oa.R;

import org.junit.Test;

/** 企业解析: department plans open the plan results; department tasks are not there yet. */
public class SectionTest extends OaTestCase {

	@Test
	public void deptPlansOpenThePlanResultsAndDeptTasksAreNotDeveloped() {
		MainActivity main = login("LI", "li123");
		UIHelper.showSectionMain(main);
		SectionMainActivity section = follow(main, SectionMainActivity.class);
		click(section, R.id.sec_task);
		assertEquals("功能开发中", toast());
		click(section, R.id.sec_plan);
		Intent plans = nextStarted(section);
		// Class name and extra are joined so one assertion checks both. A missing extra would read
		// as the default 0.
		assertEquals(WorkevaResultActivity.class.getName() + " 2", plans.getComponent().getClassName() + " " + plans.getIntExtra("PLANTYPE", 0));
	}
}
