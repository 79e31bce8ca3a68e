/*
 * Builds one row per employee, with the name on the left and a vertical stack of that employee's
 * plan entries on the right. Each entry shows its finish time, plan text and work hours in black.
 * Entries are inflated and added into the row's content layout on every getView call, with thin
 * grey lines between them. The left column's height is set to 40dp per entry so it lines up with
 * the stack. Tapping any of an entry's three text views opens a detail screen, but only for
 * entries with non-empty plan text.
 */
package com.daldedex.oa.board.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.board.entity.EmpBoardContext;
import com.daldedex.oa.board.entity.EmpBoardItem;
import com.daldedex.oa.board.ui.EmpBoardItemViewActivity;
import com.valbenor.oa.R;

import java.util.List;

/**
 * ListView适配器
 */
public class EmpBoardItemAdapter extends BaseAdapter {

	private Context ctx = null;
	private List<EmpBoardItem> datas = null;
	private LayoutInflater inflater = null;

	private boolean isAllMan = true;

	/**
	 * datas may be null here; getCount then reports 0.
	 */
	public EmpBoardItemAdapter(Context ctx, List<EmpBoardItem> datas) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
		this.datas = datas;
	}

	@Override
	public int getCount() {

		return (datas == null) ? 0 : datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A null argument clears the current list in place; otherwise the reference is swapped, and
	 * the list redraws.
	 */
	public void setNewDatas(List<EmpBoardItem> datas) {
		if (datas == null) {
			this.datas.clear();
		} else {
			this.datas = datas;
		}
		this.notifyDataSetChanged();
	}

	@SuppressLint("InlinedApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		EmpBoardItem objs = datas.get(position);

		// A new row is inflated each call, so entries from an earlier binding never pile up in
		// content.
		View view = inflater.inflate(R.layout.schedule_other_item, null);
		TextView txtView = (TextView) view.findViewById(R.id.item_date_txt);
		txtView.setText(objs.EmpName);
		final String EmpName = objs.EmpName;

		LinearLayout content = (LinearLayout) view
				.findViewById(R.id.item_content);

		List<EmpBoardContext> boardItems = objs.list;

		// One LayoutParams is shared by all separator views: full width, 1dp tall, aligned to the
		// bottom of their entry.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, // 此处的LayoutParams要用RelativeLayout.LayoutParams
				UIHelper.dip2px(ctx, 1));
		// The value -1 equals RelativeLayout.TRUE, which turns the rule on.
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		int totalHight = 0;

		if (boardItems != null && boardItems.size() > 0) {
			for (int i = 0; i < boardItems.size(); i++) {
				final RelativeLayout itemcontent = (RelativeLayout) inflater
						.inflate(R.layout.schedule_other_list_child_item1, null);
				itemcontent.setTag(boardItems.get(i));
				TextView tx = (TextView) itemcontent.findViewById(R.id.date);
				final String workOutTime = boardItems.get(i).workOutTime;
				if (StringUtils.isNotNullEmpty(workOutTime)) {
					tx.setText(workOutTime);

				}

				tx.setTextColor(Color.rgb(0x00, 0x00, 0x00));

				TextView tx1 = (TextView) itemcontent
						.findViewById(R.id.context);
				tx1.setText(boardItems.get(i).planText);
				final String context = boardItems.get(i).planText;

				tx1.setTextColor(Color.rgb(0x00, 0x00, 0x00));

				TextView tx2 = (TextView) itemcontent
						.findViewById(R.id.worktime);
				tx2.setText(boardItems.get(i).workTime);

				tx2.setTextColor(Color.rgb(0x00, 0x00, 0x00));

				final String workhour = boardItems.get(i).workTime;

				// The "State" extra is the same workOutTime value shown in the date column.
				final String finishstate = boardItems.get(i).workOutTime;

				// A separator goes on every entry except the last; for example, 3 entries get 2
				// lines.
				if (i < boardItems.size() - 1) {
					View tempLine = new View(ctx);
					tempLine.setBackgroundColor(Color.LTGRAY);
					tempLine.setLayoutParams(rlp);
					itemcontent.addView(tempLine);

				}

				content.addView(itemcontent);

				// The listener copies the final locals into its own fields, so each entry's
				// listener keeps its own values after the loop moves on.
				OnClickListener clickListener = new OnClickListener() {
					String planText = context;

					String workTime = workhour;

					String EmpNm = EmpName;

					String state = finishstate;

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ctx,
								EmpBoardItemViewActivity.class);
						intent.putExtra("EmpName", EmpNm);
						intent.putExtra("Context", planText);
						intent.putExtra("State", state);
						intent.putExtra("WorkTime", workTime);
						ctx.startActivity(intent);
					}
				};
				// Entries with empty or null plan text get no listener and stay inert.
				if (StringUtils.isNotNullEmpty(context)) {
					tx.setOnClickListener(clickListener);
					tx1.setOnClickListener(clickListener);
					tx2.setOnClickListener(clickListener);
				}
			}
			// For example, 3 entries give 3 × dip2px(40), about 120dp in pixels. With no entries,
			// totalHight stays 0.
			totalHight = UIHelper.dip2px(ctx, 40f) * boardItems.size();

		}
		RelativeLayout leftRel = (RelativeLayout) view
				.findViewById(R.id.item_date);
		// The left column is a fixed 81dp wide, and its height matches the entry stack computed
		// above.
		LayoutParams llp = new LayoutParams(UIHelper.dip2px(ctx, 81.0f),
				totalHight);
		leftRel.setLayoutParams(llp);

		return view;
	}

}
