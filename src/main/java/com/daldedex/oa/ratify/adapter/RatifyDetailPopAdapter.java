/*
 * Lists detail table names in a popup, one inflated row per name. The row position equals the
 * table index.
 */
package com.daldedex.oa.ratify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenor.oa.R;

/**
 * 审核详情弹出菜单：每行显示一个明细表名，点击位置即明细表序号。
 */
public class RatifyDetailPopAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	private String[] datas;

	public RatifyDetailPopAdapter(Context context, String[] tableNames) {
		inflater = LayoutInflater.from(context);
		// A null array becomes an empty one, so the popup simply shows no rows.
		this.datas = (tableNames == null) ? new String[0] : tableNames;
	}

	@Override
	public int getCount() {
		return datas.length;
	}

	@Override
	public Object getItem(int position) {
		// The table name at that index.
		return datas[position];
	}

	@Override
	public long getItemId(int position) {
		// The position itself, matching the table index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.ratify_detail_pop_layout, null);
		TextView text = (TextView) view.findViewById(R.id.ratify_detail_pop_txt);
		text.setText(datas[position]);
		return view;
	}
}
