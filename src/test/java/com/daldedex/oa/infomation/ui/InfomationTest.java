/*
 * Opens the info centre from the desktop and switches its tabs, waiting on each tab's list for an
 * adapter and, for bulletins and news, two rows. Tab clicks move the ViewPager: the news tab to
 * page 1, the webdoc tab to page 3.
 */
package com.daldedex.oa.infomation.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.daldedex.oa.board.BoardCase;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.main.ui.MainActivity;
import com.valbenor.oa.R;

import org.junit.Test;

/** The info centre (UIHelper.showInfomationMain): bulletins, news, blog and shared digests as four tabs. */
public class InfomationTest extends BoardCase {

	@Test
	public void theFourTabsListTheirItems() {
		MainActivity main = desktop("LI", "li123");
		UIHelper.showInfomationMain(main);
		InfomationActivity info = follow(main, InfomationActivity.class);
		final ListView bulletins = (ListView) info.findViewById(R.id.bulletin_body_list);
		waitUntil(() -> bulletins.getAdapter() != null && bulletins.getCount() == 2);

		click(info, R.id.news);
		ViewPager pager = (ViewPager) info.findViewById(R.id.infomation_vp);
		assertEquals(1, pager.getCurrentItem());
		final ListView news = (ListView) info.findViewById(R.id.new_body_list);
		waitUntil(() -> news.getAdapter() != null && news.getCount() == 2);

		click(info, R.id.webdoc);
		assertEquals(3, pager.getCurrentItem());
		final ListView digests = (ListView) info.findViewById(R.id.web_list);
		// The digest list is only checked for an adapter, not for a row count.
		waitUntil(() -> digests.getAdapter() != null);
	}
}
