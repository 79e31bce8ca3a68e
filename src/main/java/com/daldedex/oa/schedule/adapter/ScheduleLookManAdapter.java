/*
 * Lists one name per ScheduleLookMan row in the slide menu layout. The first row this adapter
 * builds shows its check icon and hands that ImageView to the checkV field of the hosting
 * ScheduleOtherActivity, so the context must be that activity. Each row carries its entity, its
 * position and its icon as view tags.
 */
package com.daldedex.oa.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldedex.oa.schedule.entity.ScheduleLookMan;
import com.daldedex.oa.schedule.ui.ScheduleOtherActivity;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduleLookManAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<ScheduleLookMan> datas;
	private Context ctx = null;
	/**
	 * Cleared by the first getView call and never set again, so only one row per adapter gets the
	 * visible icon.
	 */
	boolean isFrist = true;

	public ScheduleLookManAdapter(Context context, List<ScheduleLookMan> allData) {
		List<ScheduleLookMan> temp = allData;
		if (temp == null) {
			temp = new ArrayList<ScheduleLookMan>();
		}
		this.ctx = context;
		inflater = LayoutInflater.from(context);
		datas = temp;
	}

	public List<ScheduleLookMan> getOldDatas() {
		return datas;
	}

	/**
	 * A null list empties the current list in place, and that may be the very list the caller
	 * passed in earlier.
	 */
	public void setNewDatas(List<ScheduleLookMan> allData) {
		if (allData == null) {
			datas.clear();
		} else {
			datas = allData;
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
		// A new row is inflated on each call; convertView is not reused.
		convertView = inflater.inflate(R.layout.slide_menu_item, null);
		ScheduleLookMan imp = datas.get(position);
		TextView bContent = (TextView) convertView.findViewById(R.id.label_name);
		ImageView cBox = (ImageView) convertView.findViewById(R.id.lable_is_sel);
		if (isFrist) {
			cBox.setVisibility(View.VISIBLE);
			isFrist = false;
			((ScheduleOtherActivity) ctx).checkV = cBox;
		}
		bContent.setText(imp.getEmpName());
		convertView.setTag(R.id.data_object, imp);
		convertView.setTag(R.id.data_pos, position);
		// The plain tag holds the check icon, while the keyed tags hold the entity and its
		// position.
		convertView.setTag(cBox);
		return convertView;
	}
}
