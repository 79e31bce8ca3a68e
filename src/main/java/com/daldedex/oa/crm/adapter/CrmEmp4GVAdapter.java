/*
 * Feeds CrmEmp records to a grid: each cell is inflated from crm_emp_gv_item and shows the
 * employee name. The record is set as the cell's tag, which CrmCustDetailActivity.onItemClick
 * reads back to open the detail screen.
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
public class CrmEmp4GVAdapter extends BaseAdapter {
	public List<CrmEmp> datas;
	LayoutInflater inflater = null;

	// 构造函数
	public CrmEmp4GVAdapter(Context context, List<CrmEmp> pAllData) {
		inflater = LayoutInflater.from(context);
		datas = pAllData == null ? new ArrayList<CrmEmp>() : pAllData;
	}

	// 重新设定数据
	public void setNewDatas(List<CrmEmp> pAllData) {
		if (pAllData == null) {
			// A null argument empties the current list in place rather than replacing the
			// reference, then the widget is told to redraw.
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

		View view = inflater.inflate(R.layout.crm_emp_gv_item, null);

		TextView tvText = (TextView) view.findViewById(R.id.items_name);

		CrmEmp ce = datas.get(position);

		tvText.setText(ce.getEmpName());

		view.setTag(ce);

		return view;
	}

}
