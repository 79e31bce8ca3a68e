/*
 * Keeps a row of page dots in step with a ViewPager. On each page change, every dot is reset and
 * only the dot at the new index gets the focused drawable.
 */
package com.daldedex.oa.ratify.listener;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.ImageView;

import com.valbenor.oa.R;

/**
 * 审核详情翻页时更新底部的圆点：当前页的点为选中状态，其余为未选中。
 */
public class DetailPageChangeListener implements OnPageChangeListener {

	private ImageView[] imageViews;

	public DetailPageChangeListener(ImageView[] imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Example: with four dots and position 2, dot 2 is focused and dots 0, 1 and 3 are plain.
		// A position beyond the array leaves every dot plain.
		for (int i = 0; i < imageViews.length; i++) {
			if (i == position) {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
		}
	}
}
