/*
 * Lays out message log entries as chat-style rows: each MsgLog is inflated into
 * crm_log_4m_list_item, and its body and date go into two text views. Its type picks the bubble
 * background and side: type "1" gets the incoming background with left-aligned text, and any other
 * value gets the outgoing background aligned right.
 */
package com.daldedex.oa.crm.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.crm.bean.MsgLog;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信日志列表Adapter
 * 
 *
 */
public class CrmLog4MAdapter extends BaseAdapter {
	public List<MsgLog> datas;
	LayoutInflater inflater = null;

	// 构造函数
	public CrmLog4MAdapter(Context context, List<MsgLog> pAllData) {
		inflater = LayoutInflater.from(context);
		datas = pAllData == null ? new ArrayList<MsgLog>() : pAllData;
	}

	// 重新设定数据
	public void setNewDatas(List<MsgLog> pAllData) {
		if (pAllData == null) {
			datas.clear();
		} else {
			this.datas = pAllData;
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

		View view = inflater.inflate(R.layout.crm_log_4m_list_item, null);

		RelativeLayout bg = (RelativeLayout) view.findViewById(R.id.item_bg);

		TextView content = (TextView) view.findViewById(R.id.content);

		TextView date = (TextView) view.findViewById(R.id.date);

		MsgLog ce = datas.get(position);

		// getType() must be non-null here; for example, a type of "2" falls to the else branch and
		// is drawn as outgoing.
		if (ce.getType().equals("1")) {
			content.setGravity(Gravity.LEFT);
			bg.setBackgroundResource(R.drawable.incoming_off);
			date.setGravity(Gravity.LEFT);
		} else {
			bg.setBackgroundResource(R.drawable.outgoing_off);
			content.setGravity(Gravity.RIGHT);
			date.setGravity(Gravity.RIGHT);
		}

		content.setText(ce.getBody());

		date.setText(ce.getDate());

		// The record is kept as the row tag so a click handler can get it back from the view.
		view.setTag(ce);

		return view;
	}

}
