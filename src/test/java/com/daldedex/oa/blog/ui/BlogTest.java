/*
 * Seeds one blog class and two posts for employee 4 before each test, one with AuditState "1" and
 * one with "0", then drives the blog screens through the UI. The first test walks the community
 * list, filters it by blogger and opens a post's detail. The second compares the owner's own blog
 * list, reached from the main menu, with the community list. posts() flattens a list's rows into
 * "object|date;" pieces so that a whole list is checked in one assertion.
 */
package com.daldedex.oa.blog.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.daldedex.oa.board.BoardCase;
import com.daldedex.oa.main.ui.MainActivity;
import com.valbenor.oa.R;

import org.junit.Before;
import org.junit.Test;

import oa.OaServer;

/** Blogs: 王芳's notes in her blog class, the published one for everyone, both in her own blog. */
public class BlogTest extends BoardCase {

	@Before
	public void blogs() {
		// Class "5" belongs to EmpNo "4", and post() files every post under DocClsNo "5", so both
		// posts land in this class.
		OaServer.insert("DocCls", "DocClsNo", "5", "DocClsName", "随笔", "DocType", "1", "EmpNo", "4");
		// The published post; the community screens expect it as their only row.
		post("1", "周末徒步", "1");
		post("2", "未完的草稿", "0");
	}

	/**
	 * The dates come from the number: "1" gives DocDt "2024-03-01" and RegDt "2024-03-01
	 * 10:00:00", and the lists show RegDt. This forms a valid date only for one-digit numbers.
	 */
	private static void post(String no, String title, String published) {
		OaServer.insert("EmpDoc", "DocNo", no, "EmpNo", "4", "DocName", title, "DocText", title + "的正文", "DocClsNo", "5", "AuditState", published,
				"ifAttention", "0", "IsImportant", "0", "IfCollection", "0", "DocDt", "2024-03-0" + no, "RegDt", "2024-03-0" + no + " 10:00:00");
	}

	/**
	 * An empty list gives "". Otherwise each row adds its blog_object text, '|', its blog_date
	 * text and ';'.
	 */
	private static String posts(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			sb.append(text(row(list, i), R.id.blog_object)).append('|').append(text(row(list, i), R.id.blog_date)).append(';');
		return sb.toString();
	}

	@Test
	public void theCommunityListsPublishedPostsByBloggerAndOpensOne() {
		MainActivity main = desktop("LI", "li123");
		click(main.findViewById(R.id.icons_viewpager), R.id.oa_main_menu_info_bt_1);
		BlogMainActivity blogs = icon(main, R.id.oa_main_menu_blog, BlogMainActivity.class);
		final ListView list = (ListView) blogs.findViewById(R.id.blog_list);
		// Exactly one row is expected, because the draft with AuditState "0" must not reach the
		// community list.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 1);
		assertEquals("博客社区|周末徒步|2024-03-01 10:00:00;王芳", text(blogs, R.id.blog_title_text) + "|" + posts(list) + text(row(list, 0), R.id.blog_man));

		click(blogs, R.id.blog_emp_rel);
		ListView bloggers = (ListView) blogs.findViewById(R.id.all_users_list);
		assertEquals(1, bloggers.getCount());
		clickRow(bloggers, 0);
		// Picking the only blogger retitles the same screen and reloads the same list. A visitor
		// still sees only the published post.
		waitUntil(() -> "王芳的博客".equals(text(blogs, R.id.blog_title_text)) && list.getCount() == 1);

		clickRow(list, 0);
		BlogDetailActivity post = follow(blogs, BlogDetailActivity.class);
		// The body is not filled when the detail opens, so the assertion waits for it.
		waitUntil(() -> !text(post, R.id.blog_detail_value).isEmpty());
		assertEquals("周末徒步|2024-03-01 10:00:00|王芳|周末徒步的正文", text(post, R.id.blog_title) + "|" + text(post, R.id.blog_data) + "|"
				+ text(post, R.id.blog_emp_nm) + "|" + text(post, R.id.blog_detail_value));
	}

	@Test
	public void myBlogListsMyUnpublishedPostsTooTheCommunityOnlyThePublished() {
		MainActivity main = desktop("WANG", "wang123");
		click(main, R.id.main_menu_rel);
		popup().findViewById(R.id.oa_menu_close_my_blog).performClick();
		BlogMainActivity mine = follow(main, BlogMainActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.blog_list);
		// The owner sees both posts, the newer draft (03-02) ahead of the published one (03-01).
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 2);
		assertEquals("我的博客|未完的草稿|2024-03-02 10:00:00;周末徒步|2024-03-01 10:00:00;", text(mine, R.id.blog_title_text) + "|" + posts(list));

		click(main.findViewById(R.id.icons_viewpager), R.id.oa_main_menu_info_bt_1);
		BlogMainActivity blogs = icon(main, R.id.oa_main_menu_blog, BlogMainActivity.class);
		final ListView all = (ListView) blogs.findViewById(R.id.blog_list);
		waitUntil(() -> all.getAdapter() != null && all.getCount() > 0);
		assertEquals("博客社区|周末徒步|2024-03-01 10:00:00;", text(blogs, R.id.blog_title_text) + "|" + posts(all));
	}
}
