/*
 * Draws adapter strings as rows centred on currentItem, with a line above and below the centre row
 * and an optional label after the current text. Dragging adds pixels to scrollingOffset, and
 * doScroll turns each whole itemHeight of it into a change of currentItem, keeping the remainder
 * for drawing. A fast release starts a Scroller fling that flingRunnable replays through doScroll.
 * A slow release goes straight to justify, which snaps to the nearest item. setCurrentItem and
 * scrolling change the index through changeCurrent, which pushes it to a NumericWheelAdapter and
 * then notifies listeners in the order they were added.
 */
package com.daldedex.oa.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.daldedex.oa.base.adapter.NumericWheelAdapter;
import com.daldedex.oa.base.adapter.WheelAdapter;
import com.daldedex.oa.base.listener.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动（可快速滑动）选择一项，当前项居中加粗，其后显示标签（如"年"）。
 * 当前项改变时，若数据是 NumericWheelAdapter 则把索引告诉它（getValues() 即选中值），
 * 再通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int ITEM_TEXT_SP = 20;
	private static final int LABEL_TEXT_SP = 16;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private String label;
	private boolean isCyclic = false;

	private Paint itemPaint;
	private Paint currentPaint;
	private Paint labelPaint;
	private Paint linePaint;
	private int itemHeight;

	// 拖动中尚未换项的偏移（像素，正值为向下）
	private int scrollingOffset = 0;
	private float lastTouchY;
	private int lastScrollY;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float scaled = context.getResources().getDisplayMetrics().scaledDensity;
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(ITEM_TEXT_SP * scaled);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint = new Paint(itemPaint);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setFakeBoldText(true);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setTextSize(LABEL_TEXT_SP * scaled);
		labelPaint.setColor(Color.BLACK);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		// Row height is twice the item text size: at scaledDensity 3, 20 sp text is 60 px and rows
		// are 120 px.
		itemHeight = (int) (ITEM_TEXT_SP * scaled * 2);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** 设置数据；当前项保持不变（超出新数据范围时取最后一项）。 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			// This clamp sets currentItem directly, so listeners are not told; an empty adapter
			// leaves it at 0.
			currentItem = Math.max(count - 1, 0);
		}
		scrollingOffset = 0;
		pushCurrentToAdapter();
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 设置当前项；索引超出范围时（非循环）不做改变。 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// The double modulo keeps negative indexes in range: with 10 items, -1 becomes 9 and
			// 12 becomes 2.
			index = ((index % count) + count) % count;
		}
		scrollingOffset = 0;
		changeCurrent(index);
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		this.visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void pushCurrentToAdapter() {
		if (adapter instanceof NumericWheelAdapter) {
			((NumericWheelAdapter) adapter).setCurrentIndex(currentItem);
		}
	}

	private void changeCurrent(int index) {
		// An unchanged index returns early, so listeners only hear real changes and old always
		// differs from new.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		pushCurrentToAdapter();
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, old, currentItem);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLen = adapter == null ? 0 : adapter.getMaximumLength();
		// Width holds getMaximumLength '0' glyphs (at least two), plus the label, plus one row
		// height as margin.
		int width = (int) (itemPaint.measureText("0") * Math.max(maxLen, 2)
				+ (label == null ? 0 : labelPaint.measureText(label)) + itemHeight);
		int height = itemHeight * visibleItems;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float textOffset = (itemPaint.descent() + itemPaint.ascent()) / 2;
		// Rows that fit above or below the centre plus one, so partly visible edge rows are drawn
		// while scrolling: a 600 px view with 120 px rows gives 600/120/2+1 = 3, rows -3 to 3.
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// scrollingOffset moves all rows together; subtracting the ascent/descent midpoint
			// centres each text on its row.
			float y = centerY + i * itemHeight + scrollingOffset - textOffset;
			canvas.drawText(text, centerX, y, i == 0 ? currentPaint : itemPaint);
		}
		// 当前项上下两条线和标签
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (label != null) {
			// The label starts 8 px past the right edge of the centred current text.
			float x = centerX + currentPaint.measureText(adapter.getItem(currentItem)) / 2 + 8;
			canvas.drawText(label, x, centerY - textOffset, labelPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any running fling so the finger takes over from the current position.
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Asks ancestors not to intercept the rest of the gesture, so a vertical drag
				// inside a scrolling parent stays with the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			doScroll((int) (event.getY() - lastTouchY));
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				lastScrollY = 0;
				// The fling starts at 0 with very wide limits; only the difference between
				// successive positions is used, through lastScrollY.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(flingRunnable);
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	// 按像素移动；每过一项高度换一次当前项，到两端（非循环）时停住
	private boolean doScroll(int delta) {
		scrollingOffset += delta;
		int count = getItemsCount();
		// Integer division truncates toward zero: with itemHeight 120, an offset of 250 gives 2
		// steps, moving the index back by 2 and leaving 10 px; -130 gives -1 step and leaves -10.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		boolean stopped = false;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0 || pos >= count) {
			// Without cycling, only the steps that reach the first or last item are taken and the
			// remainder is dropped; returning true tells the fling to stop.
			pos = pos < 0 ? 0 : count - 1;
			steps = currentItem - pos;
			stopped = true;
		}
		scrollingOffset -= steps * itemHeight;
		if (stopped) {
			scrollingOffset = 0;
		}
		changeCurrent(pos);
		invalidate();
		return stopped;
	}

	// 松手后对齐到最近的一项
	private void justify() {
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			// Past half a row the rest of the way is scrolled: with itemHeight 120 an offset of 70
			// adds 50, reaching 120 and one step; at 60 or less the offset is simply dropped.
			doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
		}
		scrollingOffset = 0;
		invalidate();
	}

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			// Each run applies the movement since the previous run and reposts itself while the
			// fling continues and the wheel has not hit an end.
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				boolean stopped = doScroll(y - lastScrollY);
				lastScrollY = y;
				if (!stopped && !scroller.isFinished()) {
					post(this);
					return;
				}
				scroller.forceFinished(true);
			}
			justify();
		}
	};
}
