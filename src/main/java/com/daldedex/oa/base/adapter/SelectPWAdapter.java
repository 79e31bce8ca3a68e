package com.daldedex.oa.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of strings with a tick beside the row at currPos, reusing row views through a
 * ViewHolder kept under the data_holder tag. currPos is public and set from outside. A value of -1
 * ticks no row, and a change appears once the list is redrawn.
 */
public class SelectPWAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	private List<String> datas;
	/**
	 * Index of the ticked row, which getView compares with each position. This class never calls
	 * notifyDataSetChanged itself.
	 */
	public int currPos = -1;

	public SelectPWAdapter(Context ctx, List<String> cols) {
		super();
		inflater = LayoutInflater.from(ctx);
		if(cols==null){
			cols=new ArrayList<String>();
		}
		datas = cols;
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		// On reuse, the row's label is set again for the new position; the tick follows currPos.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.select_dialog_pw_item,
					null);
			TextView tvText = (TextView) convertView
					.findViewById(R.id.lable_name);
			holder.cBox = (ImageView) convertView
					.findViewById(R.id.lable_is_sel);

			// The holder is stored under a keyed tag so later calls can read it back from a
			// recycled view.
			convertView.setTag(R.id.data_holder, holder);

			// The holder records the row's current text and position. Both are rewritten on every
			// call.
			holder.pwItemNm = datas.get(position);
			holder.pos = position;

			tvText.setText(holder.pwItemNm);

		} else {
			holder = (ViewHolder) convertView.getTag(R.id.data_holder);
			holder.pwItemNm = datas.get(position);
			holder.pos = position;
			((TextView) convertView.findViewById(R.id.lable_name))
					.setText(holder.pwItemNm);
		}

		// Visibility is set in both branches so that a recycled row which was ticked loses its
		// tick.
		if (currPos == position) {
			holder.cBox.setVisibility(View.VISIBLE);
		} else {
			holder.cBox.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the tick image for a row along with the item text and position last bound to it.
	 */
	public class ViewHolder {
		public ImageView cBox;
		public String pwItemNm;
		public int pos = -1;
	}
}
