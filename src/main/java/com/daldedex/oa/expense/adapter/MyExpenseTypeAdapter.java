/*
 * Renders each MyExpenseType as a left/right row, reusing convertView with its holder kept in the
 * default tag. The left label depends on the type name and count, and the right side shows the
 * expense sum unless it is zero. The item is stored under R.id.data_object so it can be found from
 * the row view.
 */
package com.daldedex.oa.expense.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldedex.oa.base.adapter.LineLeftAndRightItemAdapter;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.viewholder.LineLeftAndRightItemViewHolder;
import com.daldedex.oa.expense.entity.MyExpenseType;
import com.valbenor.oa.R;

import java.util.List;

/**
 * 
 * 报销类型适配器 <br>
 * 项目：OA
 */
@SuppressLint("InflateParams")
public class MyExpenseTypeAdapter extends LineLeftAndRightItemAdapter {
	public MyExpenseTypeAdapter(List<MyExpenseType> datas, Context ctx) {
		super(datas, ctx);
	}

	@SuppressLint({ "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LineLeftAndRightItemViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new LineLeftAndRightItemViewHolder();
			convertView = inflater.inflate(R.layout.base_item_left_right, null);
			viewHolder.tvLeft = (TextView) convertView
					.findViewById(R.id.left_object);
			viewHolder.tvRight = (TextView) convertView
					.findViewById(R.id.right_object);
			convertView.setTag(viewHolder);
		} else {
			// A reused view still carries the previous row's text, which is why both labels are
			// set on every call below.
			viewHolder = (LineLeftAndRightItemViewHolder) convertView.getTag();
		}

		final MyExpenseType type = (MyExpenseType) datas.get(position);
		// The type named 票据池 shows its count only when the count is nonzero, and it has no 报销
		// suffix. Every other type always shows the suffix and its count, so typeName 差旅 with
		// count 2 reads 差旅报销 (2). typeName must be non-null.
		if (type.typeName.equals("票据池"))
			if (StringUtils.isNotZero(type.count))
				viewHolder.tvLeft.setText(type.typeName + "(" + type.count + ")");
			else
				viewHolder.tvLeft.setText(type.typeName);
		else
			viewHolder.tvLeft.setText(type.typeName + "报销 (" + type.count + ")");

		// 该字段为0，界面不显示
		if (StringUtils.isNotZero(type.expenseSum))
			viewHolder.tvRight.setText(type.expenseSum);
		else
			viewHolder.tvRight.setText("");

		// Lets click handlers fetch the type from the row view, since the holder already occupies
		// the default tag.
		convertView.setTag(R.id.data_object, type);
		return convertView;
	}
}
