/*
 * Fills the list for choosing a travel entry, where the backing list holds either TravelPath or
 * Travel objects and dataIsPath says which. Each row is one text view, cached as the row's plain
 * tag so recycled rows skip findViewById. The shown object is stored under the data_object key for
 * click handlers.
 */
package com.daldedex.oa.expense.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.expense.entity.TravelPath;
import com.daldedex.oa.expense.travel.entity.Travel;
import com.valbenor.oa.R;

import java.util.List;

/**
 * 选择启用差旅列表加载适配器
 * 
 */
public class ChooseUsingTravelAdapter extends BaseAdapter {

	private List<?> datas;
	private LayoutInflater inflater;
	/**
	 * Must match the element type of the current list before rows are drawn: true casts to
	 * TravelPath and shows travelPathName, and false casts to Travel and shows TravelName. A
	 * mismatch throws ClassCastException.
	 */
	public boolean dataIsPath = true;

	/**
	 * 构造函数
	 * 
	 * @param datas
	 * @param ctx
	 */
	public ChooseUsingTravelAdapter(List<?> datas, Context ctx) {
		this.datas = datas;
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setNewDatas(List<?> datas) {
		this.datas = datas;
		this.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TextView t;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expense_choose_using_travel_item, null);
			t = (TextView) convertView.findViewById(R.id.expense_tv_using_travel);
			convertView.setTag(t);
		} else {
			t = (TextView) convertView.getTag();
		}
		if (dataIsPath) {
			TravelPath tp = (TravelPath) datas.get(position);
			convertView.setTag(R.id.data_object, tp);
			t.setText(tp.travelPathName);
		} else {
			Travel tra = (Travel) datas.get(position);
			convertView.setTag(R.id.data_object, tra);
			t.setText(tra.TravelName);
		}
		return convertView;
	}

}
