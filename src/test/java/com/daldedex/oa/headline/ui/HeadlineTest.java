/*
 * Seeds a note (EmpDoc) and a memo (Draft) for LI next to the meetings and tasks already present,
 * opens the headline screen, and checks its rows as type, title and time, newest first. The note
 * row is opened for a result and deleted there, and the list reloads without it on return. The
 * memo, meeting and task rows then open their own detail screens, which are checked through the
 * started intents. rows() renders every row the same way for comparison.
 */
package com.daldedex.oa.headline.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daldedex.oa.meeting.entity.Meeting;
import com.daldedex.oa.meeting.ui.MeetingDetailActivity;
import com.daldedex.oa.memo.ui.MemoDetailAcvitity;
import com.daldedex.oa.note.ui.NoteDetailViewActivity;
import com.daldedex.oa.schedule.ScheduleCase;
import com.daldedex.oa.task.ui.TaskUnderTakeDetailActivity;
import com.valbenor.oa.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import oa.OaServer;

/** My work headlines, newest first; a row opens its note, memo, meeting or task. */
public class HeadlineTest extends ScheduleCase {

	@Test
	public void listsMyWorkNewestFirstAndOpensIt() {
		OaServer.insert("EmpDoc", "DocNo", "1", "EmpNo", "3", "DocName", "周报", "DocText", "本周完成接口", "DocClsNo", "999999", "AuditState", "0",
				"ifAttention", "0", "IsImportant", "0", "IfCollection", "0", "DocDt", "2024-03-02", "RegDt", "2024-03-02 10:00:00");
		OaServer.insert("Draft", "InfoNo", "TDA002_3_1", "No", "1", "EmpNo", "3", "Title", "", "InfoText", "续签合同", "BlKindNo", "TDA002_3",
				"BlKindNm", "备忘", "RegDt", "2024-03-01 09:00:00", "IFStore", "0", "IFImportant", "0");
		desktop("LI", "li123");
		HeadlineActivity headlines = open(HeadlineActivity.class, null);
		ListView list = (ListView) headlines.findViewById(R.id.headline_list);
		// The adapter stays null until the headlines have loaded.
		waitUntil(() -> list.getAdapter() != null);
		// Rows without a time (年会筹备 and the two tasks) end after the title, because rows() trims
		// the trailing space.
		assertEquals("[笔记 周报 2024-03-02 10:00:00, 备忘录 续签合同 2024-03-01 09:00:00, 会议 项目评审会 2015-04-10 14:00, "
				+ "会议 季度总结会 2015-03-02 09:30, 会议 年会筹备, 任务 客户回访, 任务 接口文档评审]", rows(list).toString());

		clickRow(list, 0);
		// A request code of zero or more means the note was started for a result, which is what
		// lets the list refresh when it returns.
		assertTrue("Android hands a result back only to a start for a result", shadowOf(headlines).peekNextStartedActivityForResult().requestCode >= 0);
		NoteDetailViewActivity note = follow(headlines, NoteDetailViewActivity.class);
		waitUntil(() -> note.findViewById(R.id.note_detail_title) != null && "周报".equals(text(note, R.id.note_detail_title)));
		click(note, R.id.note_setting_rel); // 删除笔记, and the list leaves it out on the way back
		popup().findViewById(R.id.note_alert_delete).performClick();
		confirm();
		back(headlines, note);
		// After the deletion six rows remain, and the memo is now first.
		waitUntil(() -> rows(list).size() == 6 && rows(list).get(0).startsWith("备忘录"));
		clickRow(list, 0);
		MemoDetailAcvitity memo = follow(headlines, MemoDetailAcvitity.class);
		ViewGroup pages = (ViewGroup) memo.findViewById(R.id.memo_detail_vp);
		waitUntil(() -> pages.getChildCount() > 1 && "续签合同".equals(text(pages.getChildAt(1), R.id.memo_detail_text))); // the middle page
		// Row 1 is now the newer meeting, whose Meeting bean carries meeting number 2.
		clickRow(list, 1);
		Intent meeting = nextStarted(headlines);
		assertEquals(MeetingDetailActivity.class.getName(), meeting.getComponent().getClassName());
		assertEquals("2", ((Meeting) meeting.getSerializableExtra("bean")).getMeetingNo());
		// With the note gone, row 4 is the task 客户回访, whose InfoNo is 1.
		clickRow(list, 4);
		Intent task = nextStarted(headlines);
		assertEquals(TaskUnderTakeDetailActivity.class.getName() + " 1", task.getComponent().getClassName() + " " + task.getStringExtra("InfoNo"));
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			out.add((text(row(list, i), R.id.headline_type) + " " + text(row(list, i), R.id.headline_title) + " " + text(row(list, i), R.id.headline_time)).trim());
		return out;
	}
}
