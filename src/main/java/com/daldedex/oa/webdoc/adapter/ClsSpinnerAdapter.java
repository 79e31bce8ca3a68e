/*
 * Feeds website categories to a spinner, one inflated row per category showing its name, with the
 * WebCls itself stored as the row's tag.
 */
package com.daldedex.oa.webdoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.webdoc.entity.WebCls;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 网址分类下拉框：每行显示分类名，行视图的tag就是该WebCls（onItemSelected中读取）。
 */
public class ClsSpinnerAdapter extends BaseAdapter {
	LayoutInflater inflater = null;

	/**
	 * The caller's list itself, not a copy.
	 */
	private List<WebCls> datas;

	public ClsSpinnerAdapter(Context context, List<WebCls> allData) {
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount and getView never see null.
		datas = allData == null ? new ArrayList<WebCls>() : allData;
	}

	/**
	 * 重新适配数据
	 */
	public void setNewDatas(List<WebCls> allData) {
		if (allData == null) {
			// With null, the current list is emptied in place, which also empties the list object
			// the caller handed in before.
			datas.clear();
		} else {
			datas = allData;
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
		// A new row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.spinner_item, null);
		WebCls wc = datas.get(position);
		TextView tvText = (TextView) view.findViewById(R.id.spinner_item);
		tvText.setText(wc.getCName());
		// Selection code can get the category from the selected view, since getItem returns null.
		view.setTag(wc);
		return view;
	}

}
