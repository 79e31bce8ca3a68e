package com.daldedex.oa.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.base.entity.SelItem;
import com.valbenor.oa.R;

import java.util.HashMap;

/**
 * Shows the values of a map of SelItem, one row each, in the order of a key array taken from the
 * map. keys is a snapshot, so changes to the map appear only after setNewDatas rebuilds it.
 */
public class SelectMainAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	private HashMap<String, SelItem> datas;
	/**
	 * Keys copied from the map's key set. Row positions index this array, and its order is
	 * whatever order the HashMap iterates in, not insertion order.
	 */
	private Object[] keys;

	public SelectMainAdapter(Context ctx, HashMap<String, SelItem> cols) {
		super();
		inflater = LayoutInflater.from(ctx);
		if (cols == null) {
			cols = new HashMap<String, SelItem>();
		}
		datas = cols;
		keys = cols.keySet().toArray();
	}

	@Override
	public int getCount() {
		return keys.length;
	}

	public void setNewDatas(HashMap<String, SelItem> cols) {
		if (cols == null) {
			// A null argument clears the current map in place and empties the keys, so getCount
			// becomes 0.
			datas.clear();
			keys = new Object[0];
		} else {
			keys = cols.keySet().toArray();
			datas = cols;
		}
		// 调用BaseAdapter的方法，重新加载显示。
		this.notifyDataSetChanged();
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
		final View view = inflater.inflate(R.layout.select_dialog_main_item, null);

		TextView seLbl = (TextView) view.findViewById(R.id.item_lbl);
		// The position picks a key, and the key picks the item from the map.
		final String key = keys[position].toString();
		final SelItem sItem=	datas.get(key);

		seLbl.setText(sItem.getselName());

		// The item and its position are tagged on the row for click handlers.
		view.setTag(R.id.data_object, sItem);
		view.setTag(R.id.data_pos, position);

		return view;
	}
}
