/*
 * Lists contact groups by name and marks at most one of them with a visible indicator, the row
 * whose position equals currPos. Rows are reused through a holder stored as a view tag. Each row
 * also carries its position and group object as tags for click handlers.
 */
package com.daldedex.oa.linkman.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldedex.oa.linkman.entity.LinkManCls;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class LinkmanGroupingAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	private List<LinkManCls> datas;
	/**
	 * -1 matches no row, so nothing is marked until setCurrPos is called.
	 */
	private int currPos = -1;

	public LinkmanGroupingAdapter(Context context, List<LinkManCls> Group) {
		inflater = LayoutInflater.from(context);
		datas = (Group == null) ? new ArrayList<LinkManCls>() : Group;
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

	public int getCurrPos() {
		return currPos;
	}

	/**
	 * Refreshes the list right away so the marker moves to the new row.
	 */
	public void setCurrPos(int currPos) {
		this.currPos = currPos;
		this.notifyDataSetChanged();
	}

	/**
	 * Holds the row's two child views so a reused row skips the findViewById lookups.
	 */
	public class GroupHolder {
		public TextView tvText;
		public ImageView cBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GroupHolder holder = null;
		// A new row is inflated only when there is none to reuse; a reused row gets its holder
		// back from the same tag key.
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.linkman_group_list_item,
					null);
			holder.tvText = (TextView) convertView
					.findViewById(R.id.lable_name);
			holder.cBox = (ImageView) convertView
					.findViewById(R.id.lable_is_sel);
			convertView.setTag(R.id.data_holder, holder);
		} else {
			holder = (GroupHolder) convertView.getTag(R.id.data_holder);
		}
		// Visibility is set on every pass, not just the marked one, because a reused row may still
		// show a marker from its earlier position.
		if (currPos == position) {
			holder.cBox.setVisibility(View.VISIBLE);
		} else {
			holder.cBox.setVisibility(View.GONE);
		}
		LinkManCls lmc =  datas.get(position);

		holder.tvText.setText(lmc.getClsName());

		// Set on each call so a reused row reports its current position and group, not the ones it
		// was first built for.
		convertView.setTag(R.id.data_pos, position);
		convertView.setTag(R.id.data_object, lmc);

		return convertView;
	}

}
