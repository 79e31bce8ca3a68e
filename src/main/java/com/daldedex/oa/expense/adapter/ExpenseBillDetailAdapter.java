/*
 * Shows editable bill rows for ExpenseDetail items and writes edits back into mList. Each getView
 * inflates a fresh row and attaches two GetTextWatcher instances, one for the count field and one
 * for the money field. Each watcher holds the row position, so afterTextChanged knows which item
 * and which field to update. mList is therefore the live editing model: reading it after the user
 * types yields the entered strings.
 */
package com.daldedex.oa.expense.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.valbenor.oa.R;

import java.util.List;

/**
 * 添加费用池 加载适配器
 * 
 */
@SuppressLint("ViewHolder")
public class ExpenseBillDetailAdapter extends BaseAdapter {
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
	public ExpenseBillDetailAdapter(List<ExpenseDetail> datas, Context ctx) {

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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final View view = inflater.inflate(R.layout.expense_bill_detail_list_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.billType = (TextView) view.findViewById(R.id.expense_bill_type);
		holder.billMoney = (TextView) view.findViewById(R.id.expense_bill_money);
		holder.billCount = (TextView) view.findViewById(R.id.expense_bill_count);
		GetTextWatcher w = new GetTextWatcher();
		w.position = position;
		w.type = 1;
		// Watchers are attached before the texts are set below, so the setText calls themselves
		// fire afterTextChanged and write the values back into the item; a null billCount or
		// billMoney comes back as an empty string.
		holder.billCount.addTextChangedListener(w);
		GetTextWatcher w2 = new GetTextWatcher();
		w2.position = position;
		w2.type = 2;
		holder.billMoney.addTextChangedListener(w2);
		ExpenseDetail e = this.mList.get(position);

		holder.billCount.setText(e.billCount);
		holder.billMoney.setText(e.billMoney);
		holder.billType.setText(e.billTypeName);
		view.setTag(R.id.data_object, e);
		return view;
	}

	class ViewHolder {
		public TextView billType;
		public TextView billMoney;
		public TextView billCount;
	}

	class GetTextWatcher implements TextWatcher {
		/**
		 * Fixed when the row is inflated; since every getView builds a new row, the watcher never
		 * needs rebinding.
		 */
		int position;
		// 1 = count ,2 = money
		int type;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any type other than 1 is treated as money.
			if (this.type == 1) {
				ExpenseBillDetailAdapter.this.mList.get(this.position).billCount = s.toString();
			} else {
				ExpenseBillDetailAdapter.this.mList.get(this.position).billMoney = s.toString();
			}
		}

	}

}
