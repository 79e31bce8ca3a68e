/*
 * Pull-to-refresh container that stacks a text header above its content and hides it with a
 * negative top margin equal to the header height. A downward drag past the touch slop with the
 * content at its top is taken over by onInterceptTouchEvent. onTouchEvent then moves the header
 * with the drag and, on release past the header height, enters the refreshing state and calls the
 * listener. While refreshing, every touch is ignored until finishRefreshing stores the time in
 * shared preferences under a per-id key and hides the header again.
 */
package com.daldedex.oa.base.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新容器：放一个列表（或其他可滚动视图）作为子视图。
 * 列表已在顶部时继续下拉，顶部露出提示；拉过提示高度后松手即开始刷新并调用 PullToRefreshListener.onRefresh()
 * （在界面线程调用，刷新工作由调用方自己开线程）；刷新完成后调用方调用 finishRefreshing() 收起提示。
 */
public class RefreshableView extends LinearLayout {

	/** 下拉刷新的回调。 */
	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	private static final String PREF_NAME = "pull_to_refresh";
	private static final String UPDATED_AT = "updated_at";

	private TextView header;
	private int headerHeight;
	private LayoutParams headerParams;
	private PullToRefreshListener mListener;
	private int mId = -1;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private int touchSlop;
	private float yDown;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Header is 50 dp tall; at density 2 that is 100 px.
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A negative margin of the full height places the header just above the visible area;
		// setHeaderMargin later moves it from there to 0 or beyond.
		headerParams.topMargin = -headerHeight;
		addView(header, 0, headerParams);
	}

	/**
	 * @param listener 刷新回调
	 * @param id       区分不同界面的上次更新时间
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	/** 刷新完成，收起顶部提示并记下更新时间。 */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		getPrefs().edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		setHeaderMargin(-headerHeight);
	}

	private SharedPreferences getPrefs() {
		return getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	// 列表是否已滚到顶部（没有列表时视为在顶部）
	private boolean isAtTop() {
		// Child 0 is always the header added in the constructor, so the content is child 1;
		// canScrollVertically(-1) being false means it cannot scroll further up.
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		return content == null || !content.canScrollVertically(-1);
	}

	private void setHeaderMargin(int margin) {
		headerParams.topMargin = margin;
		header.setLayoutParams(headerParams);
	}

	private void updateHeaderText() {
		String text;
		if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
			text = "释放立即刷新";
		} else if (currentStatus == STATUS_REFRESHING) {
			text = "正在刷新...";
		} else {
			text = "下拉可以刷新";
		}
		// The key is "updated_at" plus mId, so each id keeps its own time; the -1 default and the
		// > 0 check mean no time line appears until a refresh has finished once.
		long updatedAt = getPrefs().getLong(UPDATED_AT + mId, -1);
		if (updatedAt > 0) {
			text += "\n上次更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
					.format(new Date(updatedAt));
		}
		header.setText(text);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false while refreshing leaves touches to the content and blocks a second
		// refresh until finishRefreshing resets the status.
		if (currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move larger than the touch slop, with the content at its top, is
			// claimed; later events of the gesture then go to onTouchEvent.
			if (ev.getY() - yDown > touchSlop && isAtTop()) {
				currentStatus = STATUS_PULL_TO_REFRESH;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getY() - yDown);
			// Dragging back to or above the start point hides the header again but keeps consuming
			// the gesture.
			if (distance <= 0) {
				setHeaderMargin(-headerHeight);
				return true;
			}
			// 拉动距离减半，拉过提示高度即可松手刷新
			int margin = distance / 2 - headerHeight;
			currentStatus = margin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			updateHeaderText();
			setHeaderMargin(margin);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only the release state starts a refresh; the header is held fully visible at margin
			// 0 while the listener runs, and any other release hides it.
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				updateHeaderText();
				setHeaderMargin(0);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				currentStatus = STATUS_REFRESH_FINISHED;
				setHeaderMargin(-headerHeight);
			}
			break;
		}
		return true;
	}
}
