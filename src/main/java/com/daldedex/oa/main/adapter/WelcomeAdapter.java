/*
 * PagerAdapter that uses each View in the list directly as its page object: instantiateItem adds
 * the view to the pager and returns it, isViewFromObject matches by identity, and destroyItem
 * removes the same view again.
 */
package com.daldedex.oa.main.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 左右翻页的页面适配器：每页就是列表中的一个 View。
 */
public class WelcomeAdapter extends PagerAdapter {

	private List<View> views;

	public WelcomeAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return views == null ? 0 : views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		// Returning the view itself is what makes the identity check in isViewFromObject hold.
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, so restoreState has nothing to read.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
