/*
 * Renders each Subject as one left/right row, with the name and count on the left and the expense
 * sum on the right. Rows reuse convertView, keeping the holder in the view's default tag and the
 * Subject under R.id.data_object.
 */
package com.daldedex.oa.expense.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldedex.oa.base.adapter.LineLeftAndRightItemAdapter;
import com.daldedex.oa.base.viewholder.LineLeftAndRightItemViewHolder;
import com.daldedex.oa.expense.entity.Subject;
import com.valbenor.oa.R;

import java.util.List;

/**
 * 
 * 项目：OA
 */
@SuppressLint("InflateParams")
public class MyBillPoolAdapter extends LineLeftAndRightItemAdapter {
	public MyBillPoolAdapter(List<Subject> datas, Context ctx) {
		super(datas, ctx);
	}

	@SuppressLint({ "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LineLeftAndRightItemViewHolder viewHolder = null;
		// A view is inflated only when none is offered for reuse. A reused view carries its
		// holder, which saves the two findViewById lookups.
		if (convertView == null) {
			viewHolder = new LineLeftAndRightItemViewHolder();
			convertView = inflater.inflate(R.layout.base_item_left_right, null);
			viewHolder.tvLeft = (TextView) convertView
					.findViewById(R.id.left_object);
			viewHolder.tvRight = (TextView) convertView
					.findViewById(R.id.right_object);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LineLeftAndRightItemViewHolder) convertView.getTag();
		}

		final Subject exType = (Subject) datas.get(position);
		// For subjectName "Taxi" and count 3, the left text reads "Taxi(3)".
		viewHolder.tvLeft.setText(exType.subjectName + "(" + exType.count + ")");
		viewHolder.tvRight.setText(exType.expenseSum);
		// This keyed tag is separate from the default tag that holds the view holder, so a click
		// handler can read the Subject without disturbing the cached holder.
		convertView.setTag(R.id.data_object, exType);
		return convertView;
	}

}
