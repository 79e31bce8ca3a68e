/*
 * Binds MessageBean rows to a list view, each row showing sender name, send time, text and a
 * read-only checkbox. Check state lives in the public chklist, keyed by row position; setDatas
 * resets it to false for every row and callers may write into it. getView reuses row views through
 * a holder kept in a view tag and also tags each row with its bean, so click handlers can read
 * both back from the row view.
 */
package com.daldedex.oa.sms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldedex.oa.sms.entity.MessageBean;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnsentMsgAdapter extends BaseAdapter {
	
	private List<MessageBean> datas = null;
	LayoutInflater inflater = null; 
	/**
	 * Keyed by position; reset in setDatas, read in getView, and open to callers for recording
	 * taps.
	 */
	public Map<Integer, Boolean> chklist;
	
	public class ViewHolder{
		public TextView EmpNm;
		public TextView SendDt;
		public TextView MessageText;
		public CheckBox cBox;
	}

	public UnsentMsgAdapter(Context context,List<MessageBean> datas){
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount and getView never meet null.
		this.datas = datas == null ? new ArrayList<MessageBean>() : datas;
		chklist=new HashMap<Integer, Boolean>();
	}
	
	public void setDatas(List<MessageBean> datas) {
		// A null argument clears the list currently held, which is the caller's own list, since
		// non-null lists are kept by reference.
		if(datas == null){
			this.datas.clear();
		}else{
			this.datas = datas;
		}
		iniChkList();
		notifyDataSetChanged();
	}
	
	private void iniChkList() {
		for (int i = 0; i < datas.size(); i++) {
			chklist.put(i, false);
		}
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
		ViewHolder holder = null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView = inflater.inflate(R.layout.sms_look_ready_list_adapter,null);
			holder.EmpNm = (TextView) convertView.findViewById(R.id.sms_list_item_emp);
			holder.SendDt = (TextView) convertView.findViewById(R.id.sms_list_item_time);
			holder.MessageText = (TextView) convertView.findViewById(R.id.sms_list_item_message);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.sms_list_item_check);
			convertView.setTag(R.id.data_holder,holder);
		}else{
			holder=(ViewHolder) convertView.getTag(R.id.data_holder);
		}
		// Disabled so the box itself can't be ticked; selection changes must come through chklist.
		holder.cBox.setEnabled(false);
		MessageBean message = datas.get(position); 
		holder.EmpNm.setText(message.getEmpNm());
		holder.SendDt.setText(message.getSendDt());
		holder.MessageText.setText(message.getMessageText());
		// Every bind shows the stored checked state for this row.
		holder.cBox.setChecked(Boolean.TRUE.equals(chklist.get(position)));
		// Tags are set again on each bind, so a recycled view carries the bean of its current
		// position.
		convertView.setTag(R.id.data_object, message);
		convertView.setTag(R.id.data_holder,holder);
		return convertView;
	}
}
