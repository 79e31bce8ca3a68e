/*
 * Holds ImageAdjunct items and a map from file name to a ProgressBar slot. The constructor leaves
 * both null, so setNewDatas must run before getCount or getView is called.
 */
package com.daldedex.oa.resource.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.daldedex.oa.message.entity.ImageAdjunct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadListAdapter extends BaseAdapter {
	private List<ImageAdjunct> datas;
	private Map<String,ProgressBar> barMap = null;
	public UploadListAdapter(Context context, List<ImageAdjunct> allDatas) {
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
	/**
	 * Builds a new map on each call; items with equal file names share one key.
	 */
	public void setNewDatas(List<ImageAdjunct> allDatas,boolean isShow){
		barMap = new HashMap<String, ProgressBar>();
		this.datas = allDatas;
		for(ImageAdjunct data:allDatas){
			barMap.put(data.getFileName(), null);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageAdjunct im = datas.get(position);
		// A recycled row is returned as it is, and the item's map entry is set to null either way.
		if (convertView == null) {
			convertView = new ProgressBar(parent.getContext());
		}
		ProgressBar pb = null;
		barMap.put(im.getFileName(), pb);
		return convertView;
	}

}
