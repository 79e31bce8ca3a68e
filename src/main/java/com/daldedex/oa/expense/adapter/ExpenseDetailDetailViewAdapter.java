/*
 * Read-only view of an expense bill's detail lines, where each row shows a 1-based number, count,
 * price, count times price, and memo. Every call inflates a fresh row, so fields skipped for empty
 * input stay at the layout's defaults rather than showing another item's values.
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

import java.text.DecimalFormat;
import java.util.List;

/**
 * 我的费用 查看单据查看费用明细 加载适配器
 * 
 * 
 */
public class ExpenseDetailDetailViewAdapter extends BaseAdapter {
	/*
	 * 存放显示的数据
	 */
	public List<ExpenseDetail> mList;

	private LayoutInflater inflater;

	/**
	 * 构造函数
	 * 
	 * @param datas
	 * @param ctx
	 */
	public ExpenseDetailDetailViewAdapter(List<ExpenseDetail> datas, Context ctx) {

		this.mList = datas;
		this.inflater = LayoutInflater.from(ctx);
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

	public void setNewDatas(List<ExpenseDetail> datas) {
		this.mList = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final View view = inflater.inflate(R.layout.expense_view_detail_list_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.no = (TextView) view.findViewById(R.id.expense_no);
		holder.cal = (TextView) view.findViewById(R.id.expense_cal);
		holder.price = (TextView) view.findViewById(R.id.expense_price);
		holder.count = (TextView) view.findViewById(R.id.expense_count);
		holder.memo = (TextView) view.findViewById(R.id.expense_memo);
		ExpenseDetail e = mList.get(position);

		holder.count.setText(e.billCount);
		if (e.billPrice != null && !"".equalsIgnoreCase(e.billPrice)) {
			// The pattern #.## drops trailing zeros and keeps at most two decimals, so 12.50 shows
			// as 12.5 and 3.456 as 3.46.
			DecimalFormat df = new DecimalFormat("#.##");
			double d = Double.parseDouble(e.billPrice);
			holder.price.setText(df.format(d));
		}
		holder.no.setText((position + 1) + "");

		// The subtotal needs both strings non-empty; count 3 and price 2.5 give 7.50, always with
		// two decimals.
		if (e.billCount != null && !"".equalsIgnoreCase(e.billCount) && e.billPrice != null
				&& !"".equalsIgnoreCase(e.billPrice)) {

			holder.cal.setText(String.format("%.2f",
					(Double.parseDouble(e.billCount) * (Double.parseDouble(e.billPrice)))));
		}
		// A memo that is the literal text null, in any letter case, is shown as blank like a
		// missing one.
		if (e.billMemo != null && !"".equalsIgnoreCase(e.billMemo) && !"null".equalsIgnoreCase(e.billMemo)) {
			holder.memo.setText(e.billMemo);
		} else {
			holder.memo.setText("");
		}
		holder.position = position;
		view.setTag(R.id.data_object, e);
		return view;
	}

	class ViewHolder {
		TextView no;

		TextView cal;
		TextView price;
		TextView count;
		TextView memo;
		int position;
	}

}
