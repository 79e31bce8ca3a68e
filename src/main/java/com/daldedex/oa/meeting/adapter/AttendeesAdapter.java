/*
 * Lists attendee names from a plain string array, showing one name per row; a null array becomes
 * empty, and setNewData swaps the array and refreshes the list.
 */
package com.daldedex.oa.meeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenor.oa.R;

public class AttendeesAdapter extends BaseAdapter {

	private String[] datas = null;
	
	LayoutInflater inflater = null;
	
	public AttendeesAdapter(Context context, String[] allData) {
		inflater =  LayoutInflater.from(context);
		// Replacing null with an empty array lets getCount return 0 instead of failing.
		datas = (allData == null) ? new String[0] : allData;
	}
	
	
	public void setNewData(String[] newData) {
		// A null argument is ignored, so the previous names stay on screen and no refresh happens.
		if (newData != null) {
			datas = newData;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return datas.length;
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
		// A new row is inflated on every call and convertView is not reused, so each row always
		// shows only its own name.
		View view = inflater.inflate(R.layout.meeting_attendees_item, null);	
		String name = datas[position];
		
		TextView tv = (TextView) view.findViewById(R.id.attendees_name);
		tv.setText(name);
		
		return view;
	}

}
