/*
 * Shows a list of Receipts as text rows of their names. Each row view is tagged with the receipt
 * number so a click handler can read it back. getOldDatas hands out the same list the adapter
 * draws from.
 */
package com.daldedex.oa.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.base.entity.Receipts;
import com.valbenor.oa.R;

import java.util.List;

public class CanAddObjectAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<Receipts> datas;

	public CanAddObjectAdapter(Context context, List<Receipts> allData) {
		super();
		inflater = LayoutInflater.from(context);
		// The list is kept as given with no null check, so it must not be null: getCount calls
		// size on it.
		datas = allData;
		
	}

	public List<Receipts> getOldDatas() {
		return datas;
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
		View view = inflater.inflate(R.layout.memo_main_item, null);
		Receipts rec = datas.get(position);

		TextView receiptsName = (TextView) view.findViewById(R.id.memo_text);
		receiptsName.setText(rec.getRecNm());

		// The tag is the receipt number, not the Receipts object.
		view.setTag(rec.getRecNo());
		return view;
	}

}
