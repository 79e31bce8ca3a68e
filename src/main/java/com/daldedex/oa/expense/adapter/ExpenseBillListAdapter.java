/*
 * Shows MyExpenseBill entries with subject name, amount and expense date, reusing row views
 * through a ViewHolder stored as the plain tag. The bound bill is also put under the data_object
 * key, so a click handler can recover it from the row view.
 */
package com.daldedex.oa.expense.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldedex.oa.expense.entity.MyExpenseBill;
import com.valbenor.oa.R;

import java.util.List;

/**
 * 费用池费用列表 加载适配器
 * 
 */
public class ExpenseBillListAdapter extends BaseAdapter {
	/*
	 * 存放显示的数据
	 */
	public List<MyExpenseBill> datas = null;

	private LayoutInflater inflater;

	/**
	 * 构造函数
	 * 
	 * @param datas
	 * @param ctx
	 */
	public ExpenseBillListAdapter(List<MyExpenseBill> datas, Context ctx) {
		this.datas = datas;
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// Requires datas to be non-null; the field starts as null and is set by the constructor.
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

	public void setNewDatas(List<MyExpenseBill> datas, boolean isAll) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// general View
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.expense_bl_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvSubject = (TextView) convertView.findViewById(R.id.expense_tv_subject);
			viewHolder.tvAnmmount = (TextView) convertView.findViewById(R.id.expense_tv_ammount);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.expense_tv_date);
			viewHolder.cbMark = (CheckBox) convertView.findViewById(R.id.expense_cb_mark);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Lookups happen only when a row is first inflated, and recycled rows go straight to
		// binding. Every field shown must therefore be set here, or it keeps the previous item's
		// text.
		MyExpenseBill b = this.datas.get(position);
		viewHolder.tvSubject.setText(b.subjectName);
		viewHolder.tvAnmmount.setText(b.ammount);
		viewHolder.tvDate.setText(b.expenseDate);
		convertView.setTag(R.id.data_object, b);
		return convertView;
	}

	/**
	 * Holds the views found once per inflated row, so rebinding avoids repeated findViewById.
	 */
	class ViewHolder {
		public TextView tvSubject;
		public TextView tvAnmmount;
		public TextView tvDate;
		public CheckBox cbMark;
	}

}
