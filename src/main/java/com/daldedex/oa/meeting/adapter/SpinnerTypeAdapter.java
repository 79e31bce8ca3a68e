/*
 * Backs a spinner with a fixed array of five labels; getItem returns the label and getItemId the
 * position, so the selected id equals the index described below.
 */
package com.daldedex.oa.meeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenor.oa.R;

/**
 * 参与人类型下拉框。第0行是提示行，不对应类型；第1..4行依次是公司、部门、组织、员工，
 * 即选中位置减一就是SelectPatisipateActivity的POS，再加一是ParticManType。
 */
public class SpinnerTypeAdapter extends BaseAdapter {
	LayoutInflater inflater = null;

	/**
	 * Reordering this array changes which type each position maps to.
	 */
	private static final String[] TYPES = { "请选择", "公司", "部门", "组织", "员工" };

	public SpinnerTypeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return TYPES.length;
	}

	@Override
	public Object getItem(int position) {
		return TYPES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView; the row is tagged with its label
		// text.
		View view = inflater.inflate(R.layout.spinner_item, null);
		TextView text = (TextView) view.findViewById(R.id.spinner_item);
		text.setText(TYPES[position]);
		view.setTag(TYPES[position]);
		return view;
	}
}
