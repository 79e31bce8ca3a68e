/*
 * Vertical pager that stacks its children one full height apart and moves between them by
 * scrolling itself. Touches go to the children first. onInterceptTouchEvent takes over only when
 * the current page cannot scroll any further in the drag direction. onTouchEvent then drags the
 * content and, on release, snaps to a page through setToScreen, whose Scroller animation
 * computeScroll applies frame by frame.
 */
package com.daldedex.oa.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 上下翻页容器：每个子视图占满一屏，上下排列。
 * 当前页内容已滚到顶（或底）时继续上下拖动即翻到上一页（或下一页）；
 * setToScreen 直接翻到指定页，翻页后通过 PageListener 通知当前页号。
 */
public class DefinedScrollView extends ViewGroup {

	/** 翻页回调。 */
	public interface PageListener {
		void page(int page);
	}

	/**
	 * Velocity in pixels per second. A faster release turns the page even when less than half of
	 * it has moved.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int currentPage = 0;
	private float lastY;
	private float downY;
	private boolean isDragging = false;
	private PageListener pageListener;

	public DefinedScrollView(Context context) {
		this(context, null);
	}

	public DefinedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	/** 当前页号（从 0 开始）。 */
	public int getPage() {
		return currentPage;
	}

	/** 翻到指定页（超出范围时取首页或末页）。 */
	public void setToScreen(int whichScreen) {
		// Clamps the index into range: with 3 pages, 5 becomes 2 and -1 becomes 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		boolean changed = whichScreen != currentPage;
		currentPage = whichScreen;
		// Before the first layout the height is 0. Only currentPage changes then, and onLayout
		// later jumps straight to that page.
		if (getHeight() > 0) {
			int dy = whichScreen * getHeight() - getScrollY();
			// Duration is twice the distance in milliseconds, capped at 600, so a 200px move takes
			// 400 ms.
			scroller.startScroll(0, getScrollY(), 0, dy, Math.min(Math.abs(dy) * 2, 600));
			invalidate();
		}
		if (changed && pageListener != null) {
			pageListener.page(currentPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Each child is forced to exactly this view's size, which makes each child one full page.
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
		// Repositions only when the view is idle, so a relayout cannot cut a running animation
		// short. It also keeps the same page after a size change.
		if (scroller.isFinished()) {
			scrollTo(0, currentPage * height);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			// If a snap animation is still running, the touch is taken at once so the user can
			// catch the moving page.
			isDragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// 手指下拉且本页已到顶，或上推且本页已到底，才由本控件翻页
			if (Math.abs(dy) > touchSlop && currentPage < getChildCount()
					&& !canScroll(getChildAt(currentPage), dy > 0 ? -1 : 1)) {
				isDragging = true;
				// Resetting lastY here makes the first drag step in onTouchEvent start from this
				// point instead of jumping by the slop distance.
				lastY = ev.getY();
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
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up gives a positive delta and scrolls toward later pages. The target
			// is clamped between the first and last page.
			int delta = (int) (lastY - event.getY());
			lastY = event.getY();
			int maxY = Math.max(0, (getChildCount() - 1) * getHeight());
			int target = Math.max(0, Math.min(getScrollY() + delta, maxY));
			scrollTo(0, target);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// Picks the nearest page by rounding at half height. With height 1000 and scrollY
			// 1400, (1400+500)/1000 gives page 1.
			int page = (getScrollY() + getHeight() / 2) / Math.max(getHeight(), 1);
			// A positive velocity is a downward fling, which goes to the page before currentPage
			// rather than to the rounded page.
			if (velocityY > SNAP_VELOCITY && currentPage > 0) {
				page = currentPage - 1;
			} else if (velocityY < -SNAP_VELOCITY && currentPage < getChildCount() - 1) {
				page = currentPage + 1;
			}
			setToScreen(page);
			isDragging = false;
			break;
		}
		return true;
	}

	// 视图（或其中某个子视图）还能否向 direction 方向（负为向上，正为向下）滚动
	private static boolean canScroll(View v, int direction) {
		// Checks the view itself, then recurses into its children. A scrollable view nested
		// anywhere in the page blocks paging until it reaches its edge.
		if (v.canScrollVertically(direction)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScroll(group.getChildAt(i), direction)) {
					return true;
				}
			}
		}
		return false;
	}
}
