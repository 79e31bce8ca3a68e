/*
 * Two-child container that lays the menu out at negative x (-menuWidth to 0) and the main view at
 * 0 to width, and opens the menu by scrolling the whole group to -menuWidth. openMenu and
 * closeMenu set menuShowing first and animate with the shared Scroller, which computeScroll steps
 * frame by frame. onLayout re-applies the resting position only when no animation is running.
 * Interception decides when a horizontal drag belongs to the menu; onTouchEvent then follows the
 * finger within range and on release snaps open or closed by velocity or by position. The locked
 * flag turns off both touch paths.
 */
package com.daldedex.oa.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单：第一个子视图是菜单，第二个是主界面。
 * 菜单收起时只显示主界面；打开时主界面右移，露出左侧的菜单（占宽度的 4/5）。
 * 可左右拖动打开或收起，打开时点主界面露出的部分收起；lock() 后不响应拖动，只能用 openMenu/closeMenu。
 */
public class SlideMenu extends ViewGroup {

	/**
	 * Fling threshold in pixels per second, matching computeCurrentVelocity(1000); it is not
	 * scaled by density.
	 */
	private static final int SNAP_VELOCITY = 500;
	private static final int DURATION = 300;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int menuWidth;
	private boolean menuShowing = false;
	private boolean locked = false;
	private boolean isDragging = false;
	private float downX, downY, lastX;

	public SlideMenu(Context context) {
		this(context, null);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 主界面是否完全显示（菜单已收起）。 */
	public boolean isMainScreenShowing() {
		return !menuShowing;
	}

	public void openMenu() {
		menuShowing = true;
		smoothScrollTo(-menuWidth);
	}

	public void closeMenu() {
		menuShowing = false;
		smoothScrollTo(0);
	}

	/** 禁止手指拖动开关菜单。 */
	public void lock() {
		locked = true;
	}

	public void unlock() {
		locked = false;
	}

	private void smoothScrollTo(int x) {
		// Aborting leaves scrollX where the running animation had got to, so the new animation
		// starts from there.
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		int dx = x - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			// postInvalidate schedules another draw, which calls computeScroll again until the
			// Scroller reports it is done.
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// The menu gets four fifths of the width: a 1080 px wide group gives an 864 px menu.
		menuWidth = width * 4 / 5;
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (getChildCount() > 0) {
			getChildAt(0).measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), h);
		}
		if (getChildCount() > 1) {
			getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		if (getChildCount() > 0) {
			getChildAt(0).layout(-menuWidth, 0, 0, height);
		}
		if (getChildCount() > 1) {
			getChildAt(1).layout(0, 0, r - l, height);
		}
		// Skipped during an animation so that a relayout does not jump to the end of it.
		if (scroller.isFinished()) {
			scrollTo(menuShowing ? -menuWidth : 0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (locked) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			isDragging = false;
			// 菜单打开时，点在主界面露出的部分上由本控件处理（收起菜单）
			if (menuShowing && ev.getX() > menuWidth) {
				isDragging = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// Only a mostly horizontal move beyond the slop in the closing direction while open,
			// or the opening direction while closed, is claimed as a drag.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
					&& (menuShowing ? dx < 0 : dx > 0)) {
				isDragging = true;
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			break;
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (locked) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (lastX - event.getX());
			lastX = event.getX();
			// delta is positive for a leftward finger move; clamping keeps scrollX between
			// -menuWidth (fully open) and 0 (closed).
			scrollTo(Math.max(-menuWidth, Math.min(0, getScrollX() + delta)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			// The tracker is released at the end of each gesture and obtained again on the next
			// event.
			velocityTracker.recycle();
			velocityTracker = null;
			boolean moved = Math.abs(event.getX() - downX) > touchSlop;
			// Order of checks: a move within the slop closes; a velocity above 500 px/s to the
			// right opens and below -500 closes; otherwise position decides, e.g. with menuWidth
			// 864 a scrollX of -500 is past -432 and opens.
			if (!moved) {
				// 轻点主界面露出的部分
				closeMenu();
			} else if (velocityX > SNAP_VELOCITY) {
				openMenu();
			} else if (velocityX < -SNAP_VELOCITY) {
				closeMenu();
			} else if (getScrollX() < -menuWidth / 2) {
				openMenu();
			} else {
				closeMenu();
			}
			isDragging = false;
			break;
		}
		return true;
	}
}
