/*
 * Serves ViewPager pages straight from the caller's fragment list by index. The adapter keeps that
 * list itself, so the page count follows its current size.
 */
package com.daldedex.oa.ratify.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 审核详情页的ViewPager适配器：每页就是列表中对应位置的fragment。
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentList;
	/**
	 * Kept so destroyItem can remove pages directly.
	 */
	private FragmentManager fm;

	public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fm = fm;
		this.fragmentList = fragmentList;
	}

	/**
	 * 离开的页被移除（而不是分离）：审核详情换到下一张单据时会用新的fragment列表建新的适配器，
	 * 同一位置上旧单据的fragment不能再被按标签找回来。
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		fm.beginTransaction().remove((Fragment) object).commit();
		// Runs the removal at once, so the fragment is gone before the pager adds another page.
		fm.executePendingTransactions();
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the list's own instance; no fragment is created here.
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
