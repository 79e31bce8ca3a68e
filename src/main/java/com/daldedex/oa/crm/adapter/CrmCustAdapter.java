/*
 * Feeds a list of CrmCust records to an Android list widget. Each customer's name goes into one
 * inflated row, and the record is attached to that row as its tag so click handlers can read it
 * back from the view. The list reference lives in datas, and setNewDatas replaces or empties it.
 */
package com.daldedex.oa.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.crm.bean.CrmCust;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户列表Adapter
 * 
 *
 */
public class CrmCustAdapter extends BaseAdapter {
	public List<CrmCust> datas;
	LayoutInflater inflater = null;

	// 构造函数
	public CrmCustAdapter(Context context, List<CrmCust> pAllData) {
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		datas = pAllData == null ? new ArrayList<CrmCust>() : pAllData;
	}

	// 重新设定数据
	public void setNewDatas(List<CrmCust> pAllData) {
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

		View view = inflater.inflate(R.layout.crm_cust_list_item, null);

		TextView tvText = (TextView) view.findViewById(R.id.crm_cust_name);

		CrmCust cc = datas.get(position);

		tvText.setText(cc.getCustName());

		view.setTag(cc);

		return view;
	}

}
