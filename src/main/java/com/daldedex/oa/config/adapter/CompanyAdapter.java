/*
 * Shows the companies in a Map as list rows, one per entry, each with the company name in a single
 * text view. The key array taken in the constructor or in setNewDatas fixes the row order. getView
 * looks up each row's Company through that array and stores it as the view's tag, so click
 * handlers can read it back.
 */
package com.daldedex.oa.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.config.entity.Company;
import com.valbenor.oa.R;

import java.util.Map;

/**
 * 注释:企业列表
 */
public class CompanyAdapter extends BaseAdapter {
	
	private Map<String, Company> datas;
	private Object[] keys;
	LayoutInflater inflater = null;
	
	public CompanyAdapter(Context context, Map<String, Company> adatas) {
		
		inflater = LayoutInflater.from(context);
		datas = adatas;
		// Row order is whatever order keySet yields, so a HashMap gives no fixed sort.
		keys = adatas.keySet().toArray();
	}
	
	public void setNewDatas(Map<String, Company> adatas) {
		if (adatas == null) {
			datas.clear();
		} else {
			keys = adatas.keySet().toArray();
			datas = adatas;
		}
		
		this.notifyDataSetChanged();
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
	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		View view = inflater.inflate(R.layout.ini_item, null);
		String currentKey = keys[position].toString();
		Company c = datas.get(currentKey);
		TextView companyText = (TextView) view.findViewById(R.id.object_text);
		companyText.setText(c.getCompanyName());
		view.setTag(c);
		return view;
	}
}
