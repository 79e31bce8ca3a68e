/*
 * Lists past meetings grouped by date, one row per MeetingDate. Each row shows the date on the
 * left and, stacked to its right, one clickable child view per meeting. A click opens
 * MeetingDetailMainActivity with the tapped meeting and the adapter's type. The data list can be
 * replaced through setNewDatas or setDatas, which behave the same.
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
import com.daldedex.oa.meeting.ui.MeetingDetailMainActivity;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议时间list的Adapter
 */
public class HisMeetingAdapter extends BaseAdapter {

	/** 上下文对象 */
	private Context ctx = null;
	
	/**
	 * The type is stored only to be passed on as the "type" extra when a meeting is opened.
	 */
	private int type = 0;
	
	/** 数据源，用于显示的 */
	private List<MeetingDate> datas = null;
	
	/** 用于绘制 */
	LayoutInflater inflater = null;
	
	public HisMeetingAdapter(Context context, int type, List<MeetingDate> allData) {
		inflater =  LayoutInflater.from(context);
		datas = (allData == null) ? new ArrayList<MeetingDate>() : allData;
		ctx = context;
		this.type = type;
	}
	
	/**
	 * 这个方法返回适配器中的数据源
	 * */
	public List<MeetingDate> getOldDatas() {
		return this.datas;
	}
	
	/**
	 * 当发现数据需要更新的时候，调用这个方法
	 * 
	 * @param allData  新的数据源
	 */
	public void setNewDatas(List<MeetingDate> allData) {
		// For null, the held list is emptied in place; that is the same list object an earlier
		// caller passed in, so the caller's list is emptied too.
		if (allData == null) {
			datas.clear();
		} else {
			datas = allData;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * 设置数据源
	 * 
	 * @param datas 数据源对象
	 */
	public void setDatas(List<MeetingDate> datas) {
		// Same rule as setNewDatas: null clears the current list in place, and anything else
		// replaces the reference.
		if (datas == null) {
			this.datas.clear();
		} else {
			this.datas = datas;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.meeting_main_his_item, null);	
		MeetingDate objs = datas.get(position);
		List<Meeting> meeting = objs.getMettings();		
		TextView txtView = (TextView) view.findViewById(R.id.item_date_txt);
		txtView.setText(objs.getShowDate());
		
		LinearLayout content = (LinearLayout) view.findViewById(R.id.item_content);
		
		//生成线
		android.widget.RelativeLayout.LayoutParams rlp =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.dip2px(ctx, 1));		
		// -1 is RelativeLayout.TRUE, so the separator lines sit at the bottom of each meeting
		// child. All separators share this one LayoutParams object.
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		
		//没有会议时左侧日期栏高度为0
		int totalHight = 0;
		
		//判断是否有数据
		if (meeting != null && meeting.size() > 0) {	
			for (int i = 0; i < meeting.size(); i++) {
				RelativeLayout itemcontent = (RelativeLayout) inflater.inflate(R.layout.meeting_main_his_list_child_item, null);
				// The tag carries the meeting, so the click handler reads it back from the view
				// and does not depend on the loop index.
				itemcontent.setTag(meeting.get(i));
				TextView tx = (TextView) itemcontent.findViewById(R.id.meeting_item_txt);
				itemcontent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ctx, MeetingDetailMainActivity.class);
						intent.putExtra("bean", (Meeting) v.getTag());
						intent.putExtra("type", type);
						ctx.startActivity(intent);
					}
				});
				tx.setText(meeting.get(i).getMotift());
								
				//设置字体颜色
				tx.setTextColor(Color.rgb(0, 0, 0));
				
				// A line is drawn under every meeting except the last one, e.g. three meetings get
				// two lines.
				if (i < meeting.size() - 1) {
					//画线
					View tempLine =  new View(ctx);
					tempLine.setBackgroundColor(Color.BLACK);
					tempLine.setLayoutParams(rlp);
					itemcontent.addView(tempLine);
				}
				content.addView(itemcontent);
			}	
			
			// The date column is sized on the assumption that each meeting child is 40dp tall,
			// e.g. 3 meetings give 120dp converted to pixels. With no meetings the height stays 0
			// and the date column collapses.
			totalHight = UIHelper.dip2px(ctx, 40) * meeting.size();
		}
		
		RelativeLayout leftRel = (RelativeLayout) view.findViewById(R.id.item_date);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(UIHelper.dip2px(ctx, 60), totalHight);
		leftRel.setLayoutParams(llp);
		
		return view;
	}
}
