package com.daldedex.oa.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valbenor.oa.R;

/**
 * Shows a set of colour or image choices from an int array and marks one as selected. A positive
 * entry is loaded as a drawable resource id, and any other entry is painted as a colour value.
 * setSel stores the chosen position and redraws, and getView shows the selection marker only on
 * that row.
 */
public class SelColorAdapter extends BaseAdapter {

	private int[] mLists;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * -1 means nothing is selected, since no row position equals it.
	 */
	private int selPos = -1;
	private Context ctx;

	public SelColorAdapter(Context context, int[] list) {
		this.mLists = list;
		this.mLayoutInflater = LayoutInflater.from(context);
		ctx = context;
	}

	@Override
	public int getCount() {
		return mLists.length;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setSel(int pos) {
		selPos = pos;
		notifyDataSetChanged();
	}

	public void setNewDatas(int[] cols) {
		mLists = cols;
		// 调用BaseAdapter的方法，重新加载显示。
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		final View view = mLayoutInflater.inflate(R.layout.message_update_file_item, null);

		final int mCol = mLists[position];
		ImageView  imagePreview = (ImageView) view.findViewById(R.id.image_preview);
		RelativeLayout isSel = (RelativeLayout) view.findViewById(R.id.icon_for_sel_hint);

		// Resource ids are positive, while an opaque colour such as 0xFFFF0000 has its top bit set
		// and is negative as an int, so the sign tells the two apart. An entry of 0 is painted as
		// a colour.
		if(mCol>0){
			imagePreview.setImageResource(mCol);
		}else{
			imagePreview.setBackgroundColor(mCol);
		}

		if(position == selPos){
			isSel.setVisibility(View.VISIBLE);
		}else{
			isSel.setVisibility(View.GONE);
		}

		// The position and entry value are tagged on the row so a click handler can read back
		// which choice was tapped.
		view.setTag(R.id.data_pos, position);
		view.setTag(R.id.data_int, mCol);

		return view;
	}
}
