/*
 * Exercises the news screen opened from the desktop's first icon page. One test checks both titles
 * with their departments in list order, filters them by typing 高新, and opens the match to check
 * its date, department and body. The other makes GetNewsTitle throw during the first load, types
 * the same search and taps retry, expecting both rows back.
 */
package com.daldedex.oa.news.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.daldedex.oa.board.BoardCase;
import com.daldedex.oa.main.ui.MainActivity;
import com.valbenor.oa.R;

import org.junit.Test;

import oa.OaServer;

/** News: the titles newest first, a search by title, and one news item's text. */
public class NewsTest extends BoardCase {

	/**
	 * Builds 'title|dept;' for every row in order, so an empty list yields an empty string.
	 */
	private static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			sb.append(text(row(list, i), R.id.news_title)).append('|').append(text(row(list, i), R.id.news_dept)).append(';');
		return sb.toString();
	}

	@Test
	public void newsListsNewestFirstIsSearchedByTitleAndShowsItsText() {
		MainActivity main = desktop("LI", "li123");
		click(main.findViewById(R.id.icons_viewpager), R.id.oa_main_menu_info_bt_1);
		NewsMainActivity news = icon(main, R.id.oa_main_menu_news, NewsMainActivity.class);
		final ListView list = (ListView) news.findViewById(R.id.new_body_list);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
		assertEquals("新品发布会圆满举行|市场部;公司获评高新技术企业|总经理办公室;", titles(list));

		click(news, R.id.news_search_llayout);
		type(news, R.id.new_search_edt, "高新");
		assertEquals("公司获评高新技术企业|总经理办公室;", titles(list));

		clickRow(list, 0);
		NewsDetailAcvitity detail = follow(news, NewsDetailAcvitity.class);
		waitUntil(() -> !text(detail, R.id.news_detail_value).isEmpty());
		assertEquals("公司获评高新技术企业|2024-01-10 10:00:00|总经理办公室|经评审，公司获评高新技术企业。", text(detail, R.id.news_title) + "|"
				+ text(detail, R.id.news_data) + "|" + text(detail, R.id.news_dept) + "|" + text(detail, R.id.news_detail_value));
	}

	@Test
	public void aSearchTypedAfterAFailedLoadLeavesTheRetryToShowTheList() {
		MainActivity main = desktop("LI", "li123");
		click(main.findViewById(R.id.icons_viewpager), R.id.oa_main_menu_info_bt_1);
		// put returns the handler it replaces, and the finally block restores it even if opening
		// or waiting throws, so the retry and later calls reach the normal procedure.
		OaServer.Proc titles = OaServer.PROCS.put("GetNewsTitle", r -> { throw new IllegalStateException("the server is down"); });
		final NewsMainActivity news;
		try {
			news = icon(main, R.id.oa_main_menu_news, NewsMainActivity.class);
			waitUntil(() -> news.findViewById(R.id.new_res_btn).getVisibility() == View.VISIBLE);
		} finally {
			OaServer.PROCS.put("GetNewsTitle", titles);
		}
		click(news, R.id.news_search_llayout);
		type(news, R.id.new_search_edt, "高新");
		click(news, R.id.new_res_btn);
		final ListView list = (ListView) news.findViewById(R.id.new_body_list);
		// Two rows, not just the one match, are expected after the retry despite the typed search
		// text.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
	}
}
