/*
 * Shows a list of label/value pairs, one row per map. Each map must hold a "key" entry for the
 * label and a "value" entry for the text, and both are trimmed before display. setNewDatas either
 * swaps in a new list or, given null, empties the current one in place.
 */
package com.daldedex.oa.linkman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenor.oa.R;

import java.util.List;
import java.util.Map;

public class LinkManOtherLinkAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	private List<Map<String, String>> datas;

	public LinkManOtherLinkAdapter(Context context,List<Map<String, String>> allData) {
		inflater = LayoutInflater.from(context);
		datas = allData;
	}

	public List<Map<String, String>> getOldDatas() {
		return datas;
	}

	public void setNewDatas(List<Map<String, String>> allData) {
		if (allData == null) {
			datas.clear();
		} else {
			datas = allData;
		}
		this.notifyDataSetChanged();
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
		View view = inflater.inflate(R.layout.linkman_other_link_list_item,null);
		
		// A row whose map lacks "key" or "value" fails on trim, so every entry must have both.
		Map<String, String> links = datas.get(position);
		// 标签名称
		TextView linkLBL = (TextView) view.findViewById(R.id.link_lbl);
		linkLBL.setText(links.get("key").trim());
		// 标签内容
		TextView linkVAL = (TextView) view.findViewById(R.id.link_val);
		linkVAL.setText(links.get("value").trim());
		return view;
	}
}
