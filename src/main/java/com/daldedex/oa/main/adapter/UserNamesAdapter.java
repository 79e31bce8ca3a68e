/*
 * Lists plain name strings as text rows, with each row view tagged with its name. setNewDatas
 * swaps or clears the list and redraws; getOldDatas returns the list currently drawn.
 */
package com.daldedex.oa.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenor.oa.R;

import java.util.List;

public class UserNamesAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<String> datas;

	public UserNamesAdapter(Context context, List<String> names) {
		super();
		inflater = LayoutInflater.from(context);
		// Kept as given, so it must be non-null, since getCount and setNewDatas call methods on
		// it.
		datas = names;

	}

	public List<String> getOldDatas() {
		return datas;
	}

	public void setNewDatas(List<String> allData) {
		// Null clears the current list in place. The same list is held, so this empties the
		// caller's list too.
		if (allData == null)
			datas.clear();
		else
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
		View view = inflater.inflate(R.layout.memo_main_item, null);
		String name = datas.get(position);

		TextView memoText = (TextView) view.findViewById(R.id.memo_text);
		memoText.setText(name);
		view.setTag(name);
		return view;
	}

}
