/*
 * Shows meetings that have no start time yet as a flat list, with one row per meeting showing only
 * its subject. Tapping a row opens that meeting's detail screen. The list given to the constructor
 * or to setNewDatas is kept as the same object, not copied, and getView reads it by position. A
 * change to that list therefore shows on screen only after setNewDatas or notifyDataSetChanged.
 */
package com.daldedex.oa.meeting.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.meeting.entity.Meeting;
import com.daldedex.oa.meeting.ui.MeetingDetailMainActivity;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 待安排会议list的Adapter：平铺的会议列表，只显示主题（待安排会议没有开始时间）。
 */
public class TBAMeetingAdapter extends BaseAdapter {

	/** 上下文对象 */
	private Context ctx = null;

	/**
	 * Passed unchanged to the detail screen as the "type" extra and not read anywhere else here.
	 */
	private int type = 0;

	/** 数据源，用于显示的 */
	private List<Meeting> datas = null;

	LayoutInflater inflater = null;

	public TBAMeetingAdapter(Context context, int type, List<Meeting> allData) {
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount and getView never see null.
		datas = (allData == null) ? new ArrayList<Meeting>() : allData;
		ctx = context;
		this.type = type;
	}

	/**
	 * 当发现数据需要更新的时候，调用这个方法
	 *
	 * @param allData 新的数据源
	 */
	public void setNewDatas(List<Meeting> allData) {
		// With null, the current list is emptied in place, which also empties the list object the
		// caller handed in before.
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
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.meeting_main_tba_item, null);
		Meeting mt = datas.get(position);
		TextView motif = (TextView) view.findViewById(R.id.meeting_item_txt);
		motif.setText(mt.getMotift());
		// The tag carries the meeting to the click listener, which reads it back from the clicked
		// view rather than from position.
		view.setTag(mt);
		// The list's own item click does nothing, so the row opens the meeting itself.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转到信息页面
				Intent intent = new Intent(ctx, MeetingDetailMainActivity.class);
				intent.putExtra("bean", (Meeting) v.getTag());
				intent.putExtra("type", type);
				ctx.startActivity(intent);
			}
		});
		return view;
	}
}
