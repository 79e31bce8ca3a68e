/*
 * Shows a list of Mail objects as rows, inflating a new email_list_item for each position and
 * tagging each row with its Mail so click code can read it back. The list is held by reference, so
 * setNewDatas and getOldDatas act on the caller's list. The isMyEmailBox flag, fixed at
 * construction, picks what the hint line shows.
 */
package com.daldedex.oa.email.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldedex.oa.email.entity.Mail;
import com.valbenor.oa.R;

import java.util.List;

/**
 * 邮件列表适配器
 * 
 * 
 */
public class MailAdapter extends BaseAdapter {
	private Context ctx = null;
	LayoutInflater inflater = null;
	private List<Mail> datas;
	/**
	 * True shows each mail's box name in the hint line; false shows its sender instead.
	 */
	private boolean isMyEmailBox=true;
	public MailAdapter(Context context,List<Mail> allData,boolean isMyEmailBox) {
		ctx = context;
		inflater = LayoutInflater.from(ctx);
		datas = allData;
		this.isMyEmailBox=isMyEmailBox;
	}
	
	public List<Mail> getOldDatas(){
		return datas;
	}

	/**
	 * 向Adapter对象添加当前要显示的集合信息
	 * 
	 * @param allData
	 */
	public void setNewDatas(List<Mail> allData) {
		// Null empties the held list in place; any other list replaces the reference.
		if (allData == null) {
			datas.clear();
		} else
			datas = allData;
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
		View view = inflater.inflate(R.layout.email_list_item, null);
		Mail m = datas.get(position);
		TextView mailHint=(TextView) view.findViewById(R.id.mail_hint);
		TextView mailTime=(TextView) view.findViewById(R.id.mail_time);
		TextView mailTxt=(TextView) view.findViewById(R.id.mail_txt);
		ImageView adjunct=(ImageView) view.findViewById(R.id.mail_adjunct);
		String tempT=m.getMailTitle();
		// An empty title, or the text 'null' in any case, falls back to the mail body.
		if((!tempT.equals(""))&&!tempT.equalsIgnoreCase("null")){
			mailTxt.setText(tempT);
		}else{
			mailTxt.setText(m.getMailText());
		}
		
		// A time with exactly one space, such as 'D T', shows only 'D'; any other shape is shown
		// whole.
		String[] tempS=m.getSendTime().split(" ");
		if(tempS.length==2){
			mailTime.setText(tempS[0]);
		}else{
			mailTime.setText(m.getSendTime());
		}
		if(isMyEmailBox){
			mailHint.setText(m.getMailBoxName());
		}else{mailHint.setText(m.getSendMan());}
			
		
		// The icon is only made visible here, so when the flag is false it keeps the layout's
		// default visibility.
		if(m.ifHaveAdjunct){
			adjunct.setVisibility(View.VISIBLE);
		}
		view.setTag(m);
		return view;
	}
}
