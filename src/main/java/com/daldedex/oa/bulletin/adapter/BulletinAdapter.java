/*
 * Lists Bulletin entries as rows showing the title, department and publish date, with an option
 * for white text.
 */
package com.daldedex.oa.bulletin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.bulletin.entity.Bulletin;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class BulletinAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<Bulletin> datas;
	private boolean isShowWhite;

	public BulletinAdapter(Context context, List<Bulletin> allData) {
		this.inflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one, so getCount and setNewDatas never see null.
		this.datas = allData == null ? new ArrayList<Bulletin>() : allData;
	}
	
	/**
	 * Passing true for isNotShow turns the title and department text white.
	 */
	public BulletinAdapter(Context context, List<Bulletin> allData, boolean isNotShow) {
		this.inflater = LayoutInflater.from(context);
		this.datas = allData == null ? new ArrayList<Bulletin>() : allData;
		this.isShowWhite = isNotShow;
	}

	public List<Bulletin> getOldDatas() {
		return this.datas;
	}

	/**
	 * A null argument clears the current list in place, and that list is the one passed in earlier
	 * if there was one. Otherwise the new list is held by reference.
	 */
	public void setNewDatas(List<Bulletin> allData) {
		if (allData == null) {
			this.datas.clear();
		} else {
			this.datas = allData;
		}
		this.notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, and convertView is not reused.
		View view = inflater.inflate(R.layout.bulletin_main_item, null);
		Bulletin imp = datas.get(position);
		TextView title = (TextView) view.findViewById(R.id.bulletin_title);
		title.setText(imp.getAnnouncementTitle());
		TextView dept = (TextView) view.findViewById(R.id.bulletin_dept);
		// An empty department name leaves the layout's default text in place.
		if(!imp.getDeptNm().equalsIgnoreCase("")){
			dept.setText(imp.getDeptNm());
		}
		TextView time = (TextView) view.findViewById(R.id.bulletin_time);
		time.setText(imp.getPublishDt());
		if(isShowWhite){
			dept.setTextColor(Color.WHITE);
			title.setTextColor(Color.WHITE);
		}
		// The Bulletin is kept on the row's tag for code that handles row clicks.
		view.setTag(imp);
		return view;
	}

}
