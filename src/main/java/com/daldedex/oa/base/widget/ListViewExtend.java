/*
 * Changes only how the list is measured; everything else is plain ListView behaviour.
 */
package com.daldedex.oa.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在滚动视图里的列表：按全部行的高度测量，不自己滚动，由外层一起滚动。
 */
public class ListViewExtend extends ListView {

	public ListViewExtend(Context context) {
		super(context);
	}

	public ListViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewExtend(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size makes ListView measure every row and report their total
		// height. The value is shifted right by two because the top two bits of a measure spec
		// hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
