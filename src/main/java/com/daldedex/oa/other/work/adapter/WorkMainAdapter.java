/*
 * Feeds a list view with Backlog records, inflating one row per record that shows a heading, a
 * date and a bracketed name. The constructor fixes a mode value, and getView uses it to choose
 * which name goes in the brackets. setNewDatas swaps or empties the list and tells the view to
 * redraw.
 */
package com.daldedex.oa.other.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.backlog.entity.Backlog;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class WorkMainAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<Backlog> datas;
	/**
	 * Set once by the constructor. A value of 2 puts the order man in the brackets; every other
	 * value puts the registered man name there.
	 */
	private int bType = -1;

	public WorkMainAdapter(Context context, List<Backlog> allData, int type) {
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount and setNewDatas never touch null.
		this.datas = allData == null ? new ArrayList<Backlog>() : allData;
		this.bType = type;
	}

	public List<Backlog> getOldDatas() {
		return datas;
	}

	/**
	 * Null empties the held list in place instead of replacing it, so getOldDatas still returns
	 * the same list object afterwards. A non-null list is held as given.
	 */
	public void setNewDatas(List<Backlog> allData) {
		if (allData == null)
			this.datas.clear();
		else
			this.datas = allData;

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
		View view = inflater.inflate(R.layout.backlog_main_item, null);
		Backlog blg = datas.get(position);

		TextView blgText = (TextView) view.findViewById(R.id.backlog_text);
		// An empty title falls back to the body text.
		if (blg.getTitle().equals("")) {
			blgText.setText(blg.getBacklogText());
		} else {

			blgText.setText(blg.getTitle());
		}
		TextView blgTime = (TextView) view.findViewById(R.id.backlog_time);
		String showStr = "";
		// An empty value and the literal text null both leave the date blank.
		if (!blg.getCompTime().equals("")
				&& !blg.getCompTime().equalsIgnoreCase("null")) {
			showStr = blg.getCompTime();
			// Keeps only the part before the first space, so "2020-01-05 09:30:00" shows as
			// "2020-01-05". A value with no space is shown whole.
			int spaceIndex = showStr.indexOf(" ");
			if (spaceIndex >= 0)
				showStr = showStr.substring(0, spaceIndex);
		}
		blgTime.setText(showStr);

		TextView blgMemo = (TextView) view.findViewById(R.id.backlog_memo);
		if (bType==2){
			blgMemo.setText("("+blg.getOrderMan()+")");
			blgMemo.setVisibility(View.VISIBLE);			
		}else
		{
			blgMemo.setText("("+blg.getRegManNm()+")");
			blgMemo.setVisibility(View.VISIBLE);
		}
		// The record is stored as the row's tag, so a click handler can read it back from the
		// clicked view.
		view.setTag(blg);
		return view;
	}

}
