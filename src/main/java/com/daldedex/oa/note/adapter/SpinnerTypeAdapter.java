/*
 * Offers the three fixed document types to a spinner, one inflated row per position, with the type
 * code stored in each row's tag.
 */
package com.daldedex.oa.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenor.oa.R;

/**
 * 笔记分类的文档类型下拉框：位置加一就是DocType（1=博客，2=知识，3=笔记）。
 */
public class SpinnerTypeAdapter extends BaseAdapter {
	LayoutInflater inflater = null;

	/**
	 * Reordering these entries changes which code each label maps to, since the code comes from
	 * the index.
	 */
	private static final String[] DOC_TYPES = { "博客", "知识", "笔记" };

	public SpinnerTypeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return DOC_TYPES.length;
	}

	@Override
	public Object getItem(int position) {
		// The label itself, not the code.
		return DOC_TYPES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = inflater.inflate(R.layout.spinner_item, null);
		TextView text = (TextView) view.findViewById(R.id.spinner_item);
		text.setText(DOC_TYPES[position]);
		// The tag holds the DocType code as a string; for example, position 2 (笔记) gets "3".
		view.setTag(String.valueOf(position + 1));
		return view;
	}
}
