/*
 * Shows MailBox objects as rows, each an emailbox_sel_list_item filled with the box name and
 * department name and tagged with its MailBox for click handling. The list is kept by reference,
 * so setNewDatas and getOldDatas act on the caller's list.
 */
package com.daldedex.oa.email.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.email.entity.MailBox;
import com.valbenor.oa.R;

import java.util.List;

/**
 * 选择邮箱列表适配器
 * 
 * 
 */
public class SelMailBoxAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<MailBox> datas;

	public SelMailBoxAdapter(Context context,List<MailBox> allData) {
		inflater = LayoutInflater.from(context);
		datas = allData;
	}
	
	public List<MailBox> getOldDatas(){
		return datas;
	}

	/**
	 * 向Adapter对象添加当前要显示的集合信息
	 * 
	 * @param allData
	 */
	public void setNewDatas(List<MailBox> allData) {
		// Null clears the current list in place; any other list replaces the reference before the
		// view is told to redraw.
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
		View view = inflater.inflate(R.layout.emailbox_sel_list_item, null);
		MailBox mb = datas.get(position);
		TextView boxName=(TextView) view.findViewById(R.id.mail_box_name);
		TextView deptName=(TextView) view.findViewById(R.id.dept_name);
		boxName.setText(mb.getMailBoxName());
		deptName.setText(mb.getDeptName());
		// The tag lets a click handler read the chosen MailBox, since getItem returns null.
		view.setTag(mb);
		return view;
	}
}
