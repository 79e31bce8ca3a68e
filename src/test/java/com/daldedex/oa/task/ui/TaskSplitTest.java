/*
 * Opens the split screen directly for parent task 2, enters a name and content, and checks the
 * stored part: its parent, custodian, registering employee and finish date. It then opens the
 * part's detail by its generated TaskNo and checks the name, manager and content shown.
 */
package com.daldedex.oa.task.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.daldedex.oa.OaTestCase;
import com.valbenor.oa.R;

import org.junit.Test;

import java.util.Map;

import oa.OaServer;

/** A registered task split into a part, and the part's detail. */
public class TaskSplitTest extends OaTestCase {

	@Test
	public void aTaskIsSplitAndItsPartShown() {
		login("LI", "li123");
		TaskResolveActivity split = open(TaskResolveActivity.class, new Intent().putExtra("ParentTaskNo", "2")); // 编写接口文档
		type(split, R.id.task_resolve_name_edt, "接口文档定稿");
		type(split, R.id.task_context_edt, "合并评审意见");
		click(split, R.id.task_resolve_btn);
		// The screen finishes before the toast text is read.
		waitUntil(split::isFinishing);
		assertEquals("分解成功!", toast());
		Map<String, String> part = OaServer.find("Task", "TaskNm", "接口文档定稿");
		// The four fields are joined with spaces and compared in one assertion.
		assertEquals("2 4 3 2015-07-15", part.get("ParentTaskNo") + " " + part.get("CustodianNo") + " " + part.get("RegManNo") + " " + part.get("FinishDate"));

		// The detail is located by the TaskNo the server generated for the part.
		TaskDetailActivity detail = open(TaskDetailActivity.class, new Intent().putExtra("InfoNo", part.get("TaskNo")));
		waitUntil(() -> "接口文档定稿".equals(text(detail, R.id.task_detail_name_txt)));
		assertEquals("王芳 合并评审意见", text(detail, R.id.task_detail_manager_txt) + " " + text(detail, R.id.task_detail_exp_txt));
	}
}
