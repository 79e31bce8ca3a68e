/*
 * Builds the seven fixed weekday headers as centered TextViews, with weekend days colored red.
 */
package com.daldedex.oa.schedule.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenor.oa.R;

/**
 * 月历上方的星期标题：周一在前，与CalendarGridViewAdapter的行从周一开始一致；周六、周日用红色。
 */
public class TitleGridAdapter extends BaseAdapter {

	private static final int[] TITLES = new int[] { R.string.Mon, R.string.Tue,
			R.string.Wed, R.string.Thu, R.string.Fri, R.string.Sat, R.string.Sun };

	private Context ctx;

	public TitleGridAdapter(Context context) {
		ctx = context;
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public Object getItem(int position) {
		// A string resource id, not the day text.
		return TITLES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built on every call; convertView is not reused.
		TextView txtDay = new TextView(ctx);
		txtDay.setGravity(Gravity.CENTER);
		txtDay.setText(TITLES[position]);
		// Positions 5 and 6 are Saturday and Sunday in the TITLES order. Reordering TITLES would
		// change which headers turn red.
		if (position >= 5) {
			txtDay.setTextColor(ctx.getResources().getColor(R.color.sc_red_for_zm));
		} else {
			txtDay.setTextColor(ctx.getResources().getColor(R.color.Text));
		}
		return txtDay;
	}
}
