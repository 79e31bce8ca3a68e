/*
 * Seeds two memos, logs in through the desktop, then opens lglMainAcvitify directly with a null
 * intent. It checks that the second row shows memo "1" and that tapping it opens
 * MemoDetailAcvitity on that memo. Collecting the memo must set IFStore to "1" for memo "1" only.
 */
package com.daldedex.oa.memolgl.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daldedex.oa.board.BoardCase;
import com.daldedex.oa.memo.ui.MemoDetailAcvitity;
import com.valbenor.oa.R;

import org.junit.Test;

import oa.OaServer;

/** The memo list of memolgl, opened by its intent (nothing in the program starts it). */
public class LglMainTest extends BoardCase {

	@Test
	public void aTappedMemoOpensInTheMemoDetailAndIsCollected() {
		for (String[] m : new String[][] { { "1", "续签合同" }, { "2", "交周报" } })
			OaServer.insert("Draft", "InfoNo", "TDA002_3_" + m[0], "No", m[0], "EmpNo", "3", "Title", "", "InfoText", m[1], "BlKindNo",
					"TDA002_3", "BlKindNm", "备忘", "RegDt", "2024-03-01 09:00:00", "IFStore", "0", "IFImportant", "0");
		desktop("LI", "li123");
		lglMainAcvitify memos = open(lglMainAcvitify.class, null);
		ListView list = (ListView) memos.findViewById(R.id.lgl_body_list);
		waitUntil(() -> list.getCount() == 2);
		// Row 1 holds "续签合同", which is memo "1", so this list shows memo "2" in row 0.
		assertEquals("续签合同", text(row(list, 1), R.id.memo_text));
		clickRow(list, 1);
		MemoDetailAcvitity detail = follow(memos, MemoDetailAcvitity.class);
		waitUntil(() -> page(detail) != null && "续签合同".equals(text(page(detail), R.id.memo_detail_text)));
		click(detail, R.id.memo_detail_delete_lin);
		popup().findViewById(R.id.memo_save_rel).performClick();
		waitToast("收藏成功");
		// Both IFStore values are joined, so "1|0" shows that the collect acted on memo "1" and
		// left memo "2" untouched.
		assertEquals("1|0", OaServer.find("Draft", "No", "1").get("IFStore") + "|" + OaServer.find("Draft", "No", "2").get("IFStore"));
	}

	/** The detail's memo page: the pager's page that shows a text. */
	private static View page(MemoDetailAcvitity detail) {
		ViewGroup pager = (ViewGroup) detail.findViewById(R.id.memo_detail_vp);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (!text(pager.getChildAt(i), R.id.memo_detail_text).isEmpty()) return pager.getChildAt(i);
		return null;
	}
}
