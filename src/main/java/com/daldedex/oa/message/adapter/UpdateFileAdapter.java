/*
 * Adapts a list of ImageAdjunct items to thumbnail views, each image loaded from the item's file
 * path through ImageManager. The adapter holds the caller's list by reference, not a copy, so
 * changes to that list appear after notifyDataSetChanged.
 */
package com.daldedex.oa.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldedex.oa.base.util.ImageManager;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class UpdateFileAdapter extends BaseAdapter {

	private List<ImageAdjunct> datas;
	private LayoutInflater inflater = null;

	public UpdateFileAdapter(Context context, List<ImageAdjunct> allData) {
		if (allData == null) {
			this.datas = new ArrayList<ImageAdjunct>();
		} else
			this.datas = allData;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A null argument empties the current list in place, which also empties any list the caller
	 * passed in earlier; otherwise the new list replaces the reference.
	 */
	public void setNewDatas(List<ImageAdjunct> allData) {
		if (allData == null)
			datas.clear();
		else
			this.datas = allData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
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
	public View getView(int pos, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.message_adjunct_up_item, null);
		ImageAdjunct adjunct = datas.get(pos);

		ImageView imagePreview = (ImageView) convertView
				.findViewById(R.id.image_preview);
		ImageManager.from(inflater.getContext()).displayImage(imagePreview,
				adjunct.getFilePath(),R.drawable.image_load, 100, 100);

		// The item and its position are stored as view tags so that click handlers can recover
		// both from the row view alone.
		convertView.setTag(adjunct);
		convertView.setTag(R.id.data_pos, pos);
		return convertView;
	}
}
