/*
 * Supplies rows for a list or spinner of ExpenseDetail items, with each row a single text view
 * showing the item's bill type name. The list is held by reference and read on every getCount and
 * getView call, so it must not be null.
 */
package com.daldedex.oa.expense.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.valbenor.oa.R;

import java.util.List;

public class BillDetailListAdapter extends BaseAdapter {

	private List<ExpenseDetail> datas;
	private LayoutInflater inflater;

	/**
	 * 构造函数
	 * 
	 * @param datas
	 * @param ctx
	 */
	public BillDetailListAdapter(List<ExpenseDetail> datas, Context ctx) {
		this.datas = datas;

		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setNewDatas(List<ExpenseDetail> datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.spinner_item, null);
		ExpenseDetail e = this.datas.get(position);
		TextView text = (TextView) view.findViewById(R.id.spinner_item);
		text.setText(e.billTypeName);
		// The whole item is stored as the view's plain tag, not under the data_object key, so
		// callers read it back with getTag().
		view.setTag(e);
		return view;
	}

}
