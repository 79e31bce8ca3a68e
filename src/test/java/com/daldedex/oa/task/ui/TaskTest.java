/*
 * Drives the task area from the desktop icon: undertaken tasks grouped by category with a detail
 * screen, and a registered task whose detail lists it with its subtasks. The registered task is
 * converted into a day plan and then deleted along with its children. Category rows hold task
 * views in item_content, and task() takes the first one.
 */
package com.daldedex.oa.task.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daldedex.oa.meeting.MeetingCase;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import oa.OaServer;

/** Tasks: the menu, my tasks by type, an undertaken task, a registered one with subtasks, against the stand-in. */
public class TaskTest extends MeetingCase {

	@Test
	public void undertakenTasksByCategoryAndTheirDetail() {
		TaskMainActivity menu = menu();
		click(menu, R.id.task_main_manage);
		// The management entry only shows a toast and starts nothing.
		assertEquals("正在开发中..", toast());
		click(menu, R.id.task_main_undertake);
		TaskListActivity list = follow(menu, TaskListActivity.class);
		assertEquals("我承担的任务", text(list, R.id.we_data_text));
		ListView groups = (ListView) list.findViewById(R.id.task_result_lv);
		waitUntil(() -> groups.getAdapter() != null);
		// Two category rows are expected, each holding its tasks.
		assertEquals(2, groups.getAdapter().getCount());
		// The row's texts are joined in order: category, due date as MM-dd, then task name.
		assertEquals("市场 06-30 客户回访", texts(row(groups, 0)));
		assertEquals("待分类 07-10 接口文档评审", texts(row(groups, 1)));
		task(row(groups, 0)).performClick();
		TaskUnderTakeDetailActivity detail = follow(list, TaskUnderTakeDetailActivity.class);
		waitUntil(() -> "客户回访".equals(text(detail, R.id.task_title_txt)));
		assertEquals("李娜|06-30|季度总结会|回访十家重点客户", text(detail, R.id.task_detail_manager_txt) + "|" + text(detail, R.id.task_detail_partic_txt)
				+ "|" + text(detail, R.id.task_detail_affiliation_txt) + "|" + text(detail, R.id.task_detail_exp_txt));
	}

	@Test
	public void registeredTaskShowsSubtasksConvertsAndDeletes() {
		TaskMainActivity menu = menu();
		click(menu, R.id.task_main_regit);
		TaskListActivity list = follow(menu, TaskListActivity.class);
		ListView groups = (ListView) list.findViewById(R.id.task_result_lv);
		waitUntil(() -> groups.getAdapter() != null);
		assertEquals("研发 07-15 编写接口文档", texts(row(groups, 0)));
		task(row(groups, 0)).performClick();
		Intent open = nextStarted(list);
		// The detail is built by hand so the opening intent can later be used to return its result
		// to the list.
		TaskRegitDetailActivity detail = Robolectric.buildActivity(TaskRegitDetailActivity.class, open).setup().get();
		ListView children = (ListView) detail.findViewById(R.id.task_result_lv);
		waitUntil(() -> children.getAdapter() != null);
		// Row 0 is the task itself with its description and project. The next rows are its
		// subtasks with full dates.
		assertEquals("编写接口文档 王芳 07-15 整理服务器接口说明 客户端项目", texts(row(children, 0)));
		assertEquals("接口文档初稿 王芳 2015-07-05", texts(row(children, 1)));
		assertEquals("接口文档评审 李娜 2015-07-10", texts(row(children, 2)));

		click(detail, R.id.task_menu_rel);
		// The split item is hidden in this menu.
		assertEquals(View.GONE, popup().findViewById(R.id.task_resolve).getVisibility());
		click(popup(), R.id.task_convert_schedule);
		waitUntil(() -> "转换成功!".equals(toast()));
		Map<String, String> plan = OaServer.find("WorkPlan", "PlanText", "编写接口文档");
		// The converted plan belongs to employee 3 as a day plan (CourseType "0") on the task's
		// date.
		assertEquals("3|0|2015-07-15", plan.get("EmpNo") + "|" + plan.get("CourseType") + "|" + plan.get("Course"));

		click(detail, R.id.task_menu_rel);
		click(popup(), R.id.task_delete);
		waitUntil(detail::isFinishing);
		assertEquals("删除成功!", toast());
		assertNull(OaServer.find("Task", "TaskNo", "2"));
		// Deleting removes the subtasks as well as the task.
		assertNull(OaServer.find("Task", "ParentTaskNo", "2"));
		// Hands the detail's result to the list the way Android would, so the list reloads and
		// shows its empty view.
		shadowOf(list).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitUntil(() -> list.findViewById(R.id.task_result_empty).getVisibility() == View.VISIBLE);
	}

	/** Logs in as LI and opens 任务 in my space. */
	private static TaskMainActivity menu() {
		// Here desktop yields the icon pager view. Its context is the activity that starts the
		// task menu.
		View pager = desktop("LI", "li123");
		click(pager, R.id.oa_main_menu_task);
		return follow((Activity) pager.getContext(), TaskMainActivity.class);
	}

	/** The first task row inside a category row. */
	private static View task(View group) {
		return ((ViewGroup) group.findViewById(R.id.item_content)).getChildAt(0);
	}
}
