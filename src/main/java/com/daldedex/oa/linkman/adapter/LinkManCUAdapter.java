/*
 * Lists contacts by name, with an optional checkbox on each row that the user cannot tick
 * directly. Checked state is kept in chklist, keyed by row position rather than by contact.
 * Callers flip entries there and refresh to change a box. When type is 0, at most the first 30
 * contacts are shown.
 */
package com.daldedex.oa.linkman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldedex.oa.linkman.entity.LinkMan;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkManCUAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	public List<LinkMan> datas;
	/**
	 * Keyed by list position, so the entries describe the current list only and must be rebuilt
	 * whenever the list changes.
	 */
	public Map<Integer, Boolean> chklist;
	private boolean chkVisibel = false;
	private int type = -1;

	public LinkManCUAdapter(Context context, List<LinkMan> allData) {
		inflater = LayoutInflater.from(context);
		datas = (allData == null) ? new ArrayList<LinkMan>() : allData;
		chklist = new HashMap<Integer, Boolean>();
	}

	private void iniChkList() {
		for (int i = 0; i < datas.size(); i++) {
			chklist.put(i, false);
		}
	}

	/**
	 * Clears every checked state; only showing the boxes triggers a redraw, so hiding them shows
	 * up on the next refresh.
	 */
	public void setChkVisibel(boolean visibel) {
		this.chkVisibel = visibel;
		chklist.clear();
		if (visibel) {
			this.notifyDataSetChanged();
		}
	}

	public List<LinkMan> getOldDatas() {
		return datas;
	}

	public void setNewDatas(List<LinkMan> allData, int type) {
		this.type = type;
		// A null list clears the held list in place, which may be the list the caller passed in
		// earlier.
		if (allData == null) {
			datas.clear();
		} else {
			datas = allData;
		}
		// Fills every position with false only while the boxes are shown; otherwise the map keeps
		// whatever it held.
		if (chkVisibel) {
			iniChkList();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, 45 contacts with type 0 gives a count of 30; any other type shows all 45.
		if (datas.size() > 30 && type == 0) {
			return 30;
		}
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
		View view = inflater.inflate(R.layout.linkman_cu_list_item, null);

		TextView tvText = (TextView) view.findViewById(R.id.link_man_name);
		CheckBox cBox = (CheckBox) view.findViewById(R.id.link_man_chkbox);
		cBox.setEnabled(false);

		if (chkVisibel) {
			cBox.setVisibility(View.VISIBLE);
			boolean Ischeck = false;
			// A position missing from the map, as after setChkVisibel cleared it, draws as
			// unchecked.
			if (chklist.containsKey(new Integer(position))) {
				Ischeck = chklist.get(new Integer(position)).booleanValue();
			}
			cBox.setChecked(Ischeck);
		} else {
			cBox.setVisibility(View.GONE);
		}
		LinkMan linkman = datas.get(position);

		// 显示名字
		tvText.setText(linkman.getEmpNm());

		// The contact and its checkbox are stored on the row so a click handler can read the
		// contact and toggle the box.
		view.setTag(R.id.data_object, linkman);
		view.setTag(R.id.data_c_view, cBox);
		return view;
	}
}
