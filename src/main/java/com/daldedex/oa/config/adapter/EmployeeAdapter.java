/*
 * Lists employees from a Map, one row per entry, with name and code in one text view and the phone
 * number in a second. Row order comes from the key array taken from the map, and each row's
 * Employee is kept as the view's tag for click handlers. setNewDatas swaps in a new map and key
 * array and then redraws the list.
 */
package com.daldedex.oa.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.config.entity.Employee;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class EmployeeAdapter extends BaseAdapter {
	
	private Map<String, Employee> datas;
	private Object[] keys;
	LayoutInflater inflater = null;
	
	public EmployeeAdapter(Context context, Map<String, Employee> adatas) {
		inflater = LayoutInflater.from(context);
		// A null map becomes an empty HashMap, so getCount returns 0.
		datas = (adatas == null) ? new HashMap<String, Employee>() : adatas;
		keys = datas.keySet().toArray();
	}
	
	public void setNewDatas(Map<String, Employee> adatas) {
		if (adatas == null) {
			datas.clear();
		} else {
			keys = adatas.keySet().toArray();
			datas = adatas;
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
	public View getView(int position, View arg1, ViewGroup arg2) {
		View view = inflater.inflate(R.layout.ini_item, null);
		String currentKey = keys[position].toString();
		Employee e = datas.get(currentKey);
		TextView secionText = (TextView) view.findViewById(R.id.object_text);
		TextView phoneText = (TextView) view.findViewById(R.id.object_appendix_text);
		// Name "Wang" with code "E03" shows as "Wang (E03) ", with a trailing space.
		secionText.setText(e.getName() + " (" + e.getEmpCode() + ") ");
		phoneText.setText(e.getPhone());
		view.setTag(e);
		return view;
	}
}
