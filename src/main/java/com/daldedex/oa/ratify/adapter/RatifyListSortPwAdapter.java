/*
 * Supplies a list view with one row per RatifyLookType, showing its ShowText and storing the
 * object itself on the row under the data_object tag, so a click handler can read it back.
 * setNewDatas swaps the list and redraws the rows.
 */
package com.daldedex.oa.ratify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.ratify.entity.RatifyLookType;
import com.valbenor.oa.R;

import java.util.List;

public class RatifyListSortPwAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	private List<RatifyLookType> datas;

	public int currentPositon;

	public RatifyListSortPwAdapter(Context context, List<RatifyLookType> allData) {
		inflater = LayoutInflater.from(context);
		this.datas = allData;
	}

	public List<RatifyLookType> getOldDatas() {
		return this.datas;
	}

	public void setNewDatas(List<RatifyLookType> allData) {
		// A null argument empties the current list in place rather than replacing it, so the list
		// passed to the constructor is itself cleared.
		if (allData == null)
			this.datas.clear();
		else
			this.datas = allData;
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
		// A fresh row is inflated on every call, and convertView is not reused.
		View view = inflater.inflate(R.layout.ratify_list_sort_adapter, null);
		RatifyLookType type = datas.get(position);
		TextView memoText = (TextView) view.findViewById(R.id.item_text);
		memoText.setText(type.ShowText);
		view.setTag(R.id.data_object, type);
		return view;
	}

}
