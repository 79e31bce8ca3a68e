/*
 * Lists Company objects by name, with one text view per row. The text view is kept as the row's
 * plain tag for reuse, while the Company goes under the data_object key. Both tags coexist on a
 * recycled row, and the keyed one is overwritten on each bind.
 */
package com.daldedex.oa.expense.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.config.entity.Company;
import com.valbenor.oa.R;

import java.util.List;

public class CompanyListAdapter extends BaseAdapter {

	private List<Company> datas;
	private LayoutInflater inflater;

	public CompanyListAdapter(List<Company> datas, Context ctx) {
		this.datas = datas;
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// Assumes a non-null list; unlike the travel adapter's getCount, there is no null check
		// here.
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

	public void setNewDatas(List<Company> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Company c = datas.get(position);
		TextView t;
		if (convertView != null) {
			t = (TextView) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.expense_choose_company_item, null);
			t = (TextView) convertView.findViewById(R.id.expense_tv_company);
			convertView.setTag(t);
		}
		convertView.setTag(R.id.data_object, c);
		t.setText(c.getCompanyNm());
		return convertView;
	}
}
