package com.daldedex.oa.ratify.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 审核详情页的ViewPager适配器：每页就是列表中对应位置的fragment。
 */
public class MyPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentList;

	public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
