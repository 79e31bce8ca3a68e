/*
 * Backs an editable list of expense line items, one row per ExpenseDetail in the shared mList.
 * Each getView call builds a row and attaches three GetTextWatcher instances that copy count,
 * price and memo edits back into the list item for that row. A count or price edit redraws that
 * row's product, recomputes the overall total into cal through calMoney, and then calls
 * impl.publicMethod so the owner can react. The remove icon deletes its row, or blanks the only
 * remaining row, and then redraws the list.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.valbenor.oa.R;

import java.util.List;

/**
 * 报销项目明细适配器
 * 
 */
public class ExpenseDetailDetialAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Rows edit these objects in place, and addItem and the remove icon change the list's size, so
	 * the caller's list always matches the screen.
	 */
	public List<ExpenseDetail> mList;
	/**
	 * One listener is shared by the price, count and memo fields of every row; it only switches
	 * the field background between two colors as focus is gained or lost.
	 */
	private View.OnFocusChangeListener mofc;
	/**
	 * Set to the price field of the most recent row built for position 0, and null until that row
	 * is drawn.
	 */
	public EditText firstEditText;

	public PublicImpl impl;
	/**
	 * Holds the total from calMoney. It is refreshed only when a count or price field changes, not
	 * by addItem or by removing a row.
	 */
	public double cal;

	public ExpenseDetailDetialAdapter(List<ExpenseDetail> mlist,
			Context context, PublicImpl impl) {
		this.impl = impl;
		mList = mlist;
		inflater = LayoutInflater.from(context);
		mofc = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasfocus) {
				if (hasfocus) {
					v.setBackgroundColor(0xFF3399CC);
				} else {
					v.setBackgroundColor(0xFFFFFFFF);
				}
			}
		};
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Row data is not served here; getView stores each ExpenseDetail in the row view's tag
		// under R.id.data_object instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 
	 * 方法名：addItem<br>
	 * 功能说明： 添加一个ExpenseDetail并通知界面适配器刷新数据
	 */
	public void addItem(ExpenseDetail ed) {
		mList.add(ed);
		notifyDataSetChanged();
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each call attaches
		// fresh watchers and listeners to a fresh view.
		final View view = inflater.inflate(
				R.layout.expense_input_detail_list_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.no = (TextView) view.findViewById(R.id.expense_no);
		holder.cal = (TextView) view.findViewById(R.id.expense_cal);

		holder.price = (EditText) view.findViewById(R.id.expense_price);
		holder.price.setOnFocusChangeListener(mofc);
		holder.price.setSelectAllOnFocus(true);

		holder.count = (EditText) view.findViewById(R.id.expense_count);
		holder.count.setSelectAllOnFocus(true);
		holder.count.setOnFocusChangeListener(mofc);

		holder.memo = (EditText) view.findViewById(R.id.expense_memo);
		holder.memo.setSelectAllOnFocus(true);
		holder.memo.setOnFocusChangeListener(mofc);

		holder.close = (ImageView) view.findViewById(R.id.remove);
		holder.close.setOnClickListener(new View.OnClickListener() {
			// The position is fixed when the row is built; notifyDataSetChanged below makes the
			// list call getView again, so rebuilt rows get listeners with updated positions.
			int pos = position;

			@Override
			public void onClick(View v) {
				// When only one row is left, it is cleared instead of removed, so this button
				// never leaves the list empty.
				if (mList.size() == 1) {
					mList.get(0).billCount = "";
					mList.get(0).billPrice = "";
					mList.get(0).billMemo = "";
				} else {
					mList.remove(pos);
				}

				notifyDataSetChanged();
			}
		});
		// The type value picks the field each watcher handles: 1 is count, 2 is price and 3 is
		// memo. All three watchers write into mList at this row's position.
		GetTextWatcher gtw;
		gtw = new GetTextWatcher();
		gtw.position = position;
		gtw.type = 1;
		gtw.tvcal = holder.cal;
		holder.count.addTextChangedListener(gtw);

		gtw = new GetTextWatcher();
		gtw.position = position;
		gtw.type = 2;
		gtw.tvcal = holder.cal;
		holder.price.addTextChangedListener(gtw);

		gtw = new GetTextWatcher();
		gtw.position = position;
		gtw.type = 3;
		gtw.tvcal = holder.cal;
		holder.memo.addTextChangedListener(gtw);

		final ExpenseDetail e = mList.get(position);
		// The watchers are already attached, so these setText calls fire afterTextChanged. That
		// writes the same values back, refreshes cal and calls impl.publicMethod.
		holder.count.setText(e.billCount);
		holder.price.setText(e.billPrice);
		holder.no.setText(position + 1 + "");

		// The product is shown only when both strings are non-null and non-empty. For count "3"
		// and price "12.5" the cell reads 37.50. Both strings must parse as numbers, or
		// Double.parseDouble throws.
		if (e.billCount != null && !"".equalsIgnoreCase(e.billCount)
				&& e.billPrice != null && !"".equalsIgnoreCase(e.billPrice)) {
			holder.cal.setText(String.format(
					"%.2f",
					Double.parseDouble(e.billCount)
							* Double.parseDouble(e.billPrice)));
		}

		holder.position = position;
		view.setTag(R.id.data_object, e);

		// The memo is set only when it is non-empty, so the memo watcher does not fire for a blank
		// memo.
		if (StringUtils.isNotNullEmpty(e.billMemo))
			holder.memo.setText(e.billMemo);

		if (position == 0)
			firstEditText = holder.price;
		return view;
	}

	class ViewHolder {
		TextView no;
		public TextView cal;
		EditText price;
		EditText count;
		EditText memo;
		ImageView close;
		int position;
	}

	class GetTextWatcher implements TextWatcher {
		int position;
		int type;
		TextView tvcal;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 数量、单价
			if (type == 1) {
				// The raw text is stored unvalidated; it is parsed only when both count and price
				// are non-empty.
				mList.get(position).billCount = s.toString();
			} else if (type == 2) {
				mList.get(position).billPrice = s.toString();
			}

			if (type == 1 || type == 2) {
				final ExpenseDetail e = mList.get(position);
				if (e.billCount != null && !"".equalsIgnoreCase(e.billCount)
						&& e.billPrice != null && !"".equalsIgnoreCase(e.billPrice)) {
					tvcal.setText(String.format(
							"%.2f",
							Double.parseDouble(e.billCount)
									* Double.parseDouble(e.billPrice)));
				}

				// The total is recomputed over every row, not just this one, and only then is the
				// owner told, so publicMethod can read the new cal.
				cal = calMoney();

				if (impl != null) {
					impl.publicMethod();
				}
			}

			// 备注
			if (type == 3) {
				mList.get(position).billMemo = s.toString();
			}
		}
	}

	/**
	 * 
	 * 方法名：calMoney<br>
	 * 功能说明： 计算报销项目总费用
	 */
	public double calMoney() {
		// Sums count times price over rows where both are filled. The count goes through
		// Double.parseDouble, so "2" and "2.5" both work, as in the row display.
		double cal = 0;
		for (ExpenseDetail ed : mList) {
			if (ed.billCount != null && !"".equals(ed.billCount)
					&& ed.billPrice != null && !"".equals(ed.billPrice))
				cal += Double.parseDouble(ed.billCount)
						* Double.parseDouble(ed.billPrice);
		}
		// Returns 0 for an empty list, or when no row has both count and price filled.
		return cal;
	}

}
