/*
 * Presents four swipeable pages (bulletin, news, blog and web document views) under a row of four
 * tab headers. Tapping a header moves the ViewPager to that page. Each page change, whether by
 * swipe or by tap, resets all four headers and then highlights only the selected one with its
 * underline and text color. The order in which views are added to the list defines the page
 * indices, so it must match the 0 to 3 positions used in onClick and onPageSelected.
 */
package com.daldedex.oa.infomation.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.blog.widget.BlogMainView;
import com.daldedex.oa.bulletin.widget.BulletinMainView;
import com.daldedex.oa.main.adapter.WelcomeAdapter;
import com.daldedex.oa.news.widget.NewsMainView;
import com.daldedex.oa.webdoc.widget.WebDocMainView;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class InfomationActivity extends Activity implements View.OnClickListener {

	private RelativeLayout relBulletin;// 公告

	private RelativeLayout relNews;// 新闻

	private RelativeLayout relBlog;// 社区

	private RelativeLayout relWebDoc;// 共文

	private TextView txtBulletin;// 公告

	private TextView txtNews;// 新闻

	private TextView txtBlog;// 社区

	private TextView txtWebDoc;// 共文

	private View vBulletin;// 公告底线

	private View vNews;// 新闻底线

	private View vBlog;// 社区底线

	private View vWebDoc;// 共文底线

	private ViewPager viewPager;

	private PublicImpl implAll;

	private PublicImpl implNoRead;

	private PublicImpl implClassy;

	private List<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infomation_activity);
		iniView();
	}

	private void iniView() {
		relBulletin = (RelativeLayout) findViewById(R.id.bulletin);
		relBulletin.setOnClickListener(this);
		relNews = (RelativeLayout) findViewById(R.id.news);
		relNews.setOnClickListener(this);
		relBlog = (RelativeLayout) findViewById(R.id.blog);
		relBlog.setOnClickListener(this);
		relWebDoc = (RelativeLayout) findViewById(R.id.webdoc);
		relWebDoc.setOnClickListener(this);

		txtBulletin = (TextView) findViewById(R.id.bulletin_txt);
		txtNews = (TextView) findViewById(R.id.news_txt);
		txtBlog = (TextView) findViewById(R.id.blog_txt);
		txtWebDoc = (TextView) findViewById(R.id.webdoc_txt);

		vBulletin = (View) findViewById(R.id.bulletin_selected);
		vNews = (View) findViewById(R.id.news_selected);
		vBlog = (View) findViewById(R.id.blog_selected);
		vWebDoc = (View) findViewById(R.id.webdoc_selected);

		// Page order is bulletin 0, news 1, blog 2 and web document 3; changing it means updating
		// both switch statements to match.
		views = new ArrayList<View>();
		BulletinMainView bulletin = new BulletinMainView(this);
		bulletin.setActivity(this, false);
		// implAll, implNoRead and implClassy all have empty bodies, so when the bulletin view or
		// the web document view calls them, nothing happens in this activity.
		implAll = new PublicImpl() {

			@Override
			public void publicMethod() {
			}
		};
		implNoRead = new PublicImpl() {

			@Override
			public void publicMethod() {
			}
		};
		implClassy = new PublicImpl() {
			@Override
			public void publicMethod() {
			}
		};
		bulletin.setPublicImplAll(implAll);
		bulletin.setPublicImplNoRead(implNoRead);
		bulletin.setPublicImplClassy(implClassy);
		bulletin.setActivity(this, false);
		views.add(bulletin);
		NewsMainView newMainView = new NewsMainView(this);
		newMainView.setActivity(this, false);
		views.add(newMainView);
		BlogMainView blogMainView = new BlogMainView(this);
		blogMainView.setActivity(this, false);
		views.add(blogMainView);
		WebDocMainView docMainView = new WebDocMainView(InfomationActivity.this);
		// One callback object serves as both title hooks of the web document view, and it is the
		// same object given to the bulletin view as its implClassy.
		docMainView.SetPublicTitle = docMainView.SetSelfTitle = implClassy;
		docMainView.setActivity(InfomationActivity.this, false, false);
		views.add(docMainView);
		viewPager = (ViewPager) this.findViewById(R.id.infomation_vp);
		// The pager's pages are exactly the four views built above, in list order.
		viewPager.setAdapter(new WelcomeAdapter(views));
		viewPager.setCurrentItem(0);
		// Gives the first header the selected text color so it matches page 0 before any page
		// change happens.
		txtBulletin.setTextColor(0xFFCCFFFF);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Clearing every underline and dimming every header first ensures that only the
				// newly selected tab stays highlighted, whichever tab was selected before.
				vBulletin.setVisibility(View.GONE);
				vNews.setVisibility(View.GONE);
				vBlog.setVisibility(View.GONE);
				vWebDoc.setVisibility(View.GONE);

				txtBulletin.setTextColor(0xAAFFFFFF);
				txtNews.setTextColor(0xAAFFFFFF);
				txtBlog.setTextColor(0xAAFFFFFF);
				txtWebDoc.setTextColor(0xAAFFFFFF);

				switch (position) {
				case 0:
					vBulletin.setVisibility(View.VISIBLE);
					txtBulletin.setTextColor(0xFFCCFFFF);
					break;
				case 1:
					vNews.setVisibility(View.VISIBLE);
					txtNews.setTextColor(0xFFCCFFFF);
					break;
				case 2:
					vBlog.setVisibility(View.VISIBLE);
					txtBlog.setTextColor(0xFFCCFFFF);
					break;
				case 3:
					vWebDoc.setVisibility(View.VISIBLE);
					txtWebDoc.setTextColor(0xFFCCFFFF);
					break;
				// A position outside 0 to 3 leaves all four tabs dimmed with no underline.
				default:
					break;
				}
			}
		});
	}

	/**
	 * Header taps only move the pager; the highlight itself is updated by onPageSelected when the
	 * page changes.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bulletin:// 点击公告
			viewPager.setCurrentItem(0);
			break;
		case R.id.news:// 点击新闻
			viewPager.setCurrentItem(1);
			break;
		case R.id.blog:// 点击社区
			viewPager.setCurrentItem(2);
			break;
		case R.id.webdoc:// 点击共文
			viewPager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}
}
