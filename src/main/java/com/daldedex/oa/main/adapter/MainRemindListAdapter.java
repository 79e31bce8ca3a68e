/*
 * Draws a reminder list that mixes section headers and item rows from NotificationBean entries. A
 * bean with no kind number is drawn as a header showing only its kind name. Any other bean gets a
 * row with its name, a count and an image resource. setNewData swaps the list and redraws.
 */
package com.daldedex.oa.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldedex.oa.base.entity.NotificationBean;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class MainRemindListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<NotificationBean> datas;

	public MainRemindListAdapter(Context context,
			List<NotificationBean> allData) {
		inflater = LayoutInflater.from(context);
		datas = allData == null ? new ArrayList<NotificationBean>() : allData;
	}
	
	public void setNewData(List<NotificationBean> allData){
		// Null becomes a new empty list, so getCount always has a list.
		datas = allData == null ?  new ArrayList<NotificationBean>(): allData;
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
		NotificationBean nb = datas.get(position);
		View view;
		// A null kind number marks a header row, e.g. a bean with a kind name set and no number
		// shows as a title line only.
		if(nb.getBlKindNo() == null ){
			view = inflater.inflate(R.layout.oa_main_remind_title_item, null);
			TextView blKindText = (TextView) view.findViewById(R.id.blKind_text);
			blKindText.setText(nb.getBlKindNm());
		}
		else{	
			view = inflater.inflate(R.layout.oa_main_remind_item, null);

			TextView blKind = (TextView) view.findViewById(R.id.blKind_text);
			TextView num = (TextView) view.findViewById(R.id.num_text);
			ImageView pointImg=(ImageView)view.findViewById(R.id.info_image);
			blKind.setText(nb.getBlKindNm());
		
			if(nb.getNum()!= null){
				// A count of 5 shows as "5条". With no count, the count text stays as the layout
				// gives it.
				num.setText(nb.getNum()+"条");
			}
			// getImgNm is used directly as a drawable resource id.
			pointImg.setImageResource(nb.getImgNm());
	
		}
		view.setTag(nb);
		return view;
	}
}
