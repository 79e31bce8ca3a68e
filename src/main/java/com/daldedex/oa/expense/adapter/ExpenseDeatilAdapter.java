/*
 * Lists expense detail rows being entered, each showing type, money and count, and keeps a running
 * total for the screen. calMoney walks mList and stores the sum in cal and count, then calls impl
 * so the owner can read those public fields. The constructor runs it once. addItem appends to the
 * list held by reference, so the caller's list grows too.
 */
package com.daldedex.oa.expense.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.valbenor.oa.R;

import java.util.List;

/**
 * 添加费用池费用明细 加载适配器
 * 
 * 
 */
public class ExpenseDeatilAdapter extends BaseAdapter {
	/*
	 * 存放显示的数据
	 */
	public List<ExpenseDetail> mList;

	private LayoutInflater inflater;

	private PublicImpl impl;

	public double cal = 0.0;
	public int count = 0;

	/**
	 * 构造函数
	 * 
	 * @param datas
	 * @param ctx
	 */
	public ExpenseDeatilAdapter(List<ExpenseDetail> datas, Context ctx, PublicImpl impl) {

		this.mList = datas;
		this.inflater = LayoutInflater.from(ctx);
		// impl has to be assigned before calMoney, which calls it at the end.
		this.impl = impl;
		this.calMoney();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addItem(ExpenseDetail e) {
		this.mList.add(e);
		notifyDataSetChanged();
	}

	public void setNewDatas(List<ExpenseDetail> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final View view = inflater.inflate(R.layout.expense_input_detail_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.billType = (TextView) view.findViewById(R.id.expense_bill_type);
		holder.billMoney = (TextView) view.findViewById(R.id.expense_bill_money);
		holder.billMoney.setTag(holder.billMoney.getHint());
		holder.billCount = (TextView) view.findViewById(R.id.expense_bill_count);
		holder.billCount.setTag(holder.billMoney.getHint());

		ExpenseDetail e = mList.get(position);

		// Null or empty fields are skipped, so the freshly inflated view keeps its empty text and
		// shows the layout's hint.
		if (StringUtils.isNotNullEmpty(e.billCount)) {
			holder.billCount.setText(e.billCount);
		}
		if (StringUtils.isNotNullEmpty(e.billMoney)) {
			holder.billMoney.setText(e.billMoney);
		}

		if (StringUtils.isNotNullEmpty(e.billTypeName)) {
			holder.billType.setText(e.billTypeName);
		}
		view.setTag(R.id.data_object, e);
		return view;
	}

	public class ViewHolder {

		public TextView billType;
		public TextView billMoney;
		public TextView billCount;
		int position;

	}

	/**
	 * Only rows with both count and money filled in are counted, and money is summed as given, not
	 * multiplied by count. For rows (count 2, money 10.5) and (count 1, money 3), cal becomes 13.5
	 * and count becomes 3. Non-numeric strings make parseDouble or parseInt throw.
	 */
	public double calMoney() {
		double result = 0.0;
		count = 0;
		for (ExpenseDetail e : mList) {
			if (StringUtils.isNotNullEmpty(e.billCount) && StringUtils.isNotNullEmpty(e.billMoney)) {
				result += Double.parseDouble(e.billMoney);
				count += Integer.parseInt(e.billCount);
			}
		}
		this.cal = result;
		this.impl.publicMethod();
		return result;
	}
}
