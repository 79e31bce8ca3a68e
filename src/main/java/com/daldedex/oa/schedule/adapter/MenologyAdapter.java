/*
 * Adds nothing to WelcomeAdapter; the month pager gets its own type while the views pass through
 * unchanged.
 */
package com.daldedex.oa.schedule.adapter;

import android.view.View;

import com.daldedex.oa.main.adapter.WelcomeAdapter;

import java.util.List;

/**
 * 月历ViewPager的Adapter：页就是传入的视图（上月、本月、下月的日历网格）本身。
 */
public class MenologyAdapter extends WelcomeAdapter {

	public MenologyAdapter(List<View> views) {
		super(views);
	}
}
