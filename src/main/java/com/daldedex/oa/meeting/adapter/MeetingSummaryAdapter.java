/*
 * Backs a list of meetings grouped by date: each row shows one date on the left and, beside it,
 * one child row per meeting that day. Each child row holds its Meeting in its tag, and a tap opens
 * MeetingSummaryActitvty with that meeting passed as the "bean" extra. Rows are drawn with thin
 * black lines between meetings, and the date column is sized to the total height of the child
 * rows.
 */
package com.daldedex.oa.meeting.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.meeting.entity.Meeting;
import com.daldedex.oa.meeting.entity.MeetingDate;
import com.daldedex.oa.meeting.ui.MeetingSummaryActitvty;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 会议列表
 * 
 *
 */
public class MeetingSummaryAdapter extends BaseAdapter
{

	private Context ctx = null;
	private List<MeetingDate> datas = null;
	LayoutInflater inflater = null;
	/**
	 * Set from the constructor.
	 */
	private int type;

	public MeetingSummaryAdapter(Context context, int type , List<MeetingDate> allData)
	{
		inflater = LayoutInflater.from(context);
		datas = allData == null ? new ArrayList<MeetingDate>() : allData;
		ctx = context;
		this.type = type;
	}

	public List<MeetingDate> getOldDatas()
	{
		return datas;
	}

	/**
	 * A null argument clears the list currently held; otherwise the new list replaces it by
	 * reference. setDatas below behaves the same way.
	 */
	public void setNewDatas(List<MeetingDate> allData)
	{
		if (allData == null)
		{
			datas.clear();
		} else
		{
			datas = allData;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return datas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	public void setDatas(List<MeetingDate> datas)
	{
		if (datas == null)
		{
			this.datas.clear();
		} else
		{
			this.datas = datas;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Every call inflates a new row and adds new child views to it, so convertView is not
		// reused.
		View view = inflater.inflate(R.layout.meeting_main_his_item, null);
		final MeetingDate objs = datas.get(position);
		List<Meeting> meeting = objs.getMettings();
		TextView txtView = (TextView) view.findViewById(R.id.item_date_txt);
		txtView.setText(objs.getShowDate());
		LinearLayout content = (LinearLayout) view
				.findViewById(R.id.item_content);
		// 通过代码实现动态的添加一条1dip高宽度为match_parent的控件在两个Item之间充当分隔线
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				UIHelper.dip2px(ctx, 1));
		// -1 is the value of RelativeLayout.TRUE, so the separator sits at the bottom edge of its
		// child row.
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		RelativeLayout itemcontent;
		TextView tx;
		View tempLine;
		int totalHight=0;
		if (meeting != null && meeting.size() > 0)
		{
			for (int i = 0; i < meeting.size(); i++)
			{
				// Each meeting gets its own child row, and the Meeting is set as the row's tag so
				// the click listener can read it from the view it receives.
				itemcontent = (RelativeLayout) inflater
						.inflate(R.layout.meeting_main_his_list_child_item, null);
				itemcontent.setTag(meeting.get(i));
				tx = (TextView) itemcontent.findViewById(R.id.meeting_item_txt);
				itemcontent.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v)
					{
	                      Intent intent = new Intent(ctx, MeetingSummaryActitvty.class);
	                      // Meeting is Serializable, which lets it travel as an Intent extra.
	                      intent.putExtra("bean", (Meeting)v.getTag());
	                      ctx.startActivity(intent);
					}
				});
				tx.setText(meeting.get(i).getMotift());
				tx.setTextColor(Color.rgb(0, 0, 0));
				// The line goes under every meeting but the last: three meetings get two lines.
				// All the lines share one LayoutParams object.
				if (i < meeting.size() - 1)
				{
				     tempLine = new View(ctx);
					tempLine.setBackgroundColor(Color.BLACK);
					tempLine.setLayoutParams(rlp);
					itemcontent.addView(tempLine);
				}
				content.addView(itemcontent);
			}
			// Assumes 40dp per child row; three meetings give 120dp in pixels. With no meetings
			// the height stays 0.
			totalHight = UIHelper.dip2px(ctx, 40) * meeting.size();
		}
		RelativeLayout leftRel = (RelativeLayout) view
				.findViewById(R.id.item_date);
		// The date column is 60dp wide and as tall as the meetings beside it.
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(UIHelper.dip2px(ctx, 60),
				totalHight);
		leftRel.setLayoutParams(llp);

		return view;
	}
}
