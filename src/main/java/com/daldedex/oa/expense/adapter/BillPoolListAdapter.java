/*
 * Backs the expense pool list, where each row shows an ExpenseDetail's bill type, money and date
 * plus a mark checkbox. Row views are recycled through a ViewHolder whose position field is
 * rebound on every getView. The checkbox and text listeners, created once per inflated row, read
 * that field to find their item. Ticking the box writes isMark straight into the data list.
 * Tapping any of the three texts stores the item in selectedItem and then calls tvCallBack, so
 * that callback reads selectedItem to learn which row was tapped.
 */
package com.daldedex.oa.expense.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消费列表 加载适配器
 * 
 */
public class BillPoolListAdapter extends BaseAdapter {
	/*
	 * 存放显示的数据
	 */
	public List<ExpenseDetail> datas = null;

	private LayoutInflater inflater;
	public PublicImpl callback;
	private List<String> selectedNos;
	public ExpenseDetail selectedItem;
	public PublicImpl tvCallBack;

	/**
	 * 构造函数
	 * 
	 * @param datas
	 * @param ctx
	 */
	public BillPoolListAdapter(List<ExpenseDetail> datas, Context ctx) {
		this.datas = datas;
		selectedNos = new ArrayList<String>();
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
		// Clears selectedNos along with swapping the list; selectedItem is left as it was.
		selectedNos.clear();
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// general View
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.expense_pool_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvSubject = (TextView) convertView.findViewById(R.id.expense_tv_subject);
			viewHolder.tvAnmmount = (TextView) convertView.findViewById(R.id.expense_tv_ammount);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.expense_tv_date);
			viewHolder.cbMark = (CheckBox) convertView.findViewById(R.id.expense_cb_mark);

			viewHolder.cbMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// callback fires only on unchecking, and it runs before isMark is cleared
					// below, so at that moment the item still reads as marked.
					if (!isChecked && callback != null) {
						callback.publicMethod();
					}
					datas.get(viewHolder.position).isMark = isChecked;
				}
			});
			View.OnClickListener c = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedItem = datas.get(viewHolder.position);
					if (tvCallBack != null) {
						tvCallBack.publicMethod();
					}
				}
			};
			viewHolder.tvSubject.setOnClickListener(c);
			viewHolder.tvDate.setOnClickListener(c);
			viewHolder.tvAnmmount.setOnClickListener(c);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// recycled rows must act on the item they currently show
		viewHolder.position = position;
		ExpenseDetail e = this.datas.get(position);
		viewHolder.tvSubject.setText(e.billTypeName);
		viewHolder.tvAnmmount.setText(e.billMoney);
		viewHolder.tvDate.setText(e.billDate);
		// setChecked fires the listener above when the state changes, so binding a recycled
		// checked row to an unmarked item also runs callback. Because position was already
		// updated, the isMark write goes to the item now shown.
		viewHolder.cbMark.setChecked(e.isMark);
		convertView.setTag(R.id.data_object, e);
		return convertView;
	}

	class ViewHolder {
		public TextView tvSubject;
		public TextView tvAnmmount;
		public TextView tvDate;
		public CheckBox cbMark;
		int position;
	}

}
