/*
 * Hosts a four-tab information centre whose pages are, in order, bulletins, news, blogs and file
 * downloads, held in a ViewPager. The constructor only inflates the layout; the tabs, pages and
 * listeners are built when setmActivity is called, so that call must come before any tab is
 * clicked. Tab clicks go through onClick, which moves the pager to a page index. The page-change
 * listener then redraws the tab highlights for that index. Both switches use the same index order
 * as the page list.
 */
package com.daldedex.oa.infomation.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

/**
 * 资讯中心
 * 
 */
public class InfomationView extends RelativeLayout implements
		View.OnClickListener {

	private ViewPager viewPager;
	private List<View> views;
	private RelativeLayout relBulletin,relNews,relBlog,relWebDoc;
	private TextView txtBulletin,txtNews,txtBlog,txtWebDoc;
	private View vBulletin,vNews,vBlog,vWebDoc;
	
	private Activity mActivity;
	/**
	 * Builds every page with the given activity, so calling it again creates a fresh set of pages
	 * and listeners.
	 */
	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
		iniView();
	}

	private LayoutInflater mLayoutInflater;
	private View mView;

	/**
	 * Only inflates the layout into this view; every field except mView stays null until
	 * setmActivity runs iniView.
	 */
	public InfomationView(Context context) {
		super(context);
		mLayoutInflater = LayoutInflater.from(context);
		mView = mLayoutInflater.inflate(R.layout.infomation_activity, this);
	}

	private PublicImpl implAll,implClassy,implNoRead;
	@SuppressWarnings("deprecation")
	private void iniView() {
		relBulletin = (RelativeLayout) mView.findViewById(R.id.bulletin);
		relBulletin.setOnClickListener(this);
		relNews = (RelativeLayout) mView.findViewById(R.id.news);
		relNews.setOnClickListener(this);
		relBlog = (RelativeLayout) mView.findViewById(R.id.blog);
		relBlog.setOnClickListener(this);
		relWebDoc = (RelativeLayout) mView.findViewById(R.id.webdoc);
		relWebDoc.setOnClickListener(this);
		
		txtBulletin = (TextView) mView.findViewById(R.id.bulletin_txt);
		txtNews = (TextView) mView.findViewById(R.id.news_txt);
		txtBlog = (TextView) mView.findViewById(R.id.blog_txt);
		txtWebDoc = (TextView) mView.findViewById(R.id.webdoc_txt);
		
		vBulletin = mView.findViewById(R.id.bulletin_selected);
		vNews = mView.findViewById(R.id.news_selected);
		vBlog = mView.findViewById(R.id.blog_selected);
		vWebDoc = mView.findViewById(R.id.webdoc_selected);
		
		// Insertion order fixes page indexes 0 to 3, which onClick and onPageSelected rely on, so
		// new or reordered pages must be changed in all three places.
		views = new ArrayList<View>();
		BulletinMainView bulletin = new BulletinMainView(mActivity);//公告
		// These three callbacks are handed only to the bulletin page, and each one does nothing
		// when it is invoked.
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
		bulletin.setActivity(mActivity, true);
		views.add(bulletin);
		NewsMainView newMainView = new NewsMainView(mActivity); //新闻资讯
		newMainView.setActivity(mActivity, true);
		views.add(newMainView);
		BlogMainView blogMainView = new BlogMainView(mActivity);//职场博客
		blogMainView.setActivity(mActivity, true);
		views.add(blogMainView);
		WebDocMainView docMainView = new WebDocMainView(mActivity);//文件下载
		docMainView.setActivity(mActivity, true, false);
		views.add(docMainView);
		viewPager = (ViewPager) mView.findViewById(R.id.infomation_vp);
		viewPager.setAdapter(new WelcomeAdapter(views));
		// The page-change listener is registered only after this call, so it never runs for the
		// first page, and the first tab's text colour is set by hand on the next line.
		viewPager.setCurrentItem(0);
		txtBulletin.setTextColor(0xFFCCFFFF);
		
		// swiping is disabled; pages change only through the tabs
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, which is what keeps the pager from being
				// swiped.
				return true;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Every tab is reset to hidden markers and the unselected colour first, so only
				// the chosen tab is highlighted afterwards; an index outside 0 to 3 leaves all
				// four unhighlighted.
				vBulletin.setVisibility(View.GONE);
				vNews.setVisibility(View.GONE);
				vBlog.setVisibility(View.GONE);
				vWebDoc.setVisibility(View.GONE);
				
				txtBulletin.setTextColor(0xAAFFFFFF);
				txtNews.setTextColor(0xAAFFFFFF);
				txtBlog.setTextColor(0xAAFFFFFF);
				txtWebDoc.setTextColor(0xAAFFFFFF);
				switch (arg0) {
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
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each tab's view id maps to its page index; setCurrentItem then fires onPageSelected,
		// which redraws the highlight.
		switch (v.getId()) {
		case R.id.bulletin:
			viewPager.setCurrentItem(0);
			break;
		case R.id.news:
			viewPager.setCurrentItem(1);
			break;
		case R.id.blog:
			viewPager.setCurrentItem(2);
			break;
		case R.id.webdoc:
			viewPager.setCurrentItem(3);
			break;
		}
	}
}
