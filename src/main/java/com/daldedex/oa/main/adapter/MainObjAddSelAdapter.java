/*
 * Shows rows built from string maps. The "name" entry is used as the label and the "tag" entry is
 * put on the row view as its tag; every row's image is made visible.
 */
package com.daldedex.oa.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainObjAddSelAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;

	private ArrayList<HashMap<String, String>> datas;

	public MainObjAddSelAdapter(Context context,
			ArrayList<HashMap<String, String>> allData) {
		inflater = LayoutInflater.from(context);
		// Null becomes an empty list so getCount always has something to size.
		datas = allData == null ? new ArrayList<HashMap<String, String>>()
				: allData;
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
		View view = inflater.inflate(R.layout.obj_add_sel_item, null);
		TextView aTxt = (TextView) view.findViewById(R.id.obj_add_sel_txt);
		final ImageView aImage = (ImageView) view
				.findViewById(R.id.obj_add_image);
		Map<String, String> map = datas.get(position);
		aTxt.setText(map.get("name"));
		aImage.setVisibility(View.VISIBLE);

		// The tag is the map's "tag" string, or null if the map has no such key.
		view.setTag(map.get("tag"));
		return view;
	}
}
