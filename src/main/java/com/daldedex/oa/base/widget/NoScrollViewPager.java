/*
 * Adds a switch to ViewPager: with setScrollble(false) both touch entry points return false, so
 * swipes cannot drag or change pages, while setCurrentItem still works. The flag starts true.
 */
package com.daldedex.oa.base.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手指左右滑动翻页的 ViewPager（setScrollble(false) 后只能用 setCurrentItem 翻页）。
 */
public class NoScrollViewPager extends ViewPager {

	private boolean isCanScroll = true;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollble(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so while scrolling is off the superclass never sees the event and
		// builds no drag state from it.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
