/*
 * Shows CrmEmp records as list rows inflated from crm_emp_list_item, with the employee name as
 * text and the record stored as the row tag so a listener can recover it from the clicked view.
 * The data lives in datas, which setNewDatas swaps out or clears before asking the widget to
 * redraw.
 */
package com.daldedex.oa.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.crm.bean.CrmEmp;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表Adapter
 * 
 *
 */
public class CrmEmpAdapter extends BaseAdapter {
	public List<CrmEmp> datas;
	LayoutInflater inflater = null;

	// 构造函数
	public CrmEmpAdapter(Context context, List<CrmEmp> pAllData) {
		inflater = LayoutInflater.from(context);
		datas = pAllData == null ? new ArrayList<CrmEmp>() : pAllData;
	}

	// 重新设定数据
	public void setNewDatas(List<CrmEmp> pAllData) {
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

		View view = inflater.inflate(R.layout.crm_emp_list_item, null);

		TextView tvText = (TextView) view.findViewById(R.id.crm_emp_name);

		// position must be within 0..getCount()-1, because the list is read directly with no
		// bounds check.
		CrmEmp ce = datas.get(position);

		tvText.setText(ce.getEmpName());

		view.setTag(ce);

		return view;
	}

}
