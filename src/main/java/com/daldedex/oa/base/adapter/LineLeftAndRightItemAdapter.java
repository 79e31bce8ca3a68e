/*
 * Base list adapter that holds a replaceable data list and an inflater built from the given
 * context. Subclasses supply getView and read their rows through datas and inflater.
 */
package com.daldedex.oa.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 左右两栏行（base_item_left_right，配合 LineLeftAndRightItemViewHolder）列表适配器的基类；
 * 子类只写 getView。
 */
public abstract class LineLeftAndRightItemAdapter extends BaseAdapter {

	protected List<?> datas;
	protected LayoutInflater inflater;

	public LineLeftAndRightItemAdapter(List<?> datas, Context ctx) {
		this.datas = datas;
		this.inflater = LayoutInflater.from(ctx);
	}

	/** 换成新数据并刷新列表。 */
	public void setDataSet(List<?> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so the same id can mean a different item after setDataSet.
		return position;
	}
}
