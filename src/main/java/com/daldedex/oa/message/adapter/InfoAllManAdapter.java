/*
 * Shows people by name in a ListView and filters them by typed text. Each row is a map whose
 * "ManNm" value is displayed. The filter keeps rows whose "EmpCode" starts with the text or whose
 * "ManNm" contains it, ignoring case. getFilter builds one PersonFilter over the full list.
 * publishResults swaps the displayed list lst for the filtered one, while the filter keeps the
 * full original, so every search starts again from all rows.
 */
package com.daldedex.oa.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InfoAllManAdapter extends BaseAdapter implements Filterable {
	
	 private LayoutInflater mInflater;

	 
	 /**
	  * lst is the list currently displayed; after filtering it holds the filtered result, not the
	  * full data.
	  */
	 List<Map<String,String>> lst;public InfoAllManAdapter(Context context,  
            List<Map<String,String>> lst) {  
	
		 
		 this.lst = lst;

        mInflater = LayoutInflater.from(context);  
    } 
 
	@Override
	public int getCount() {
		return lst.size();
	}

	@Override
	public Object getItem(int index) {
		return lst.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id is simply the position, so it changes whenever filtering changes the list.
		return index;
	}
	
	public void setNewDatas(List<Map<String,String>> data){
		// Replaces the list shown, and an existing filter searches the new list from now on.
		this.lst = data;
		// filter is only ever assigned a PersonFilter in getFilter, so the cast holds; before the
		// first getFilter call there is no filter to update.
		if (filter != null) {
			((PersonFilter) filter).original = data;
		}
		this.notifyDataSetChanged();
	}
 
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
        // A recycled row is reused as is, and only its name text is overwritten.
        if (convertView == null) { 
            convertView=mInflater.inflate(R.layout.infoallmanlist, null);
        }
        TextView  tv_RelaManName=(TextView)convertView.findViewById(R.id.SendMan);

    	
    	String ManNm=lst.get(position).get("ManNm");

    	tv_RelaManName.setText(ManNm);

        return convertView;  
    }    
    
    /**
	 * 过滤筛选器
	 */
	private Filter filter;

	/**
	 * 获得过滤器，本类实现了Filterable接口需要实现本方法，用于ListView中的筛选功能
	 */
	@Override
	public Filter getFilter() {
		if (filter == null) {
			// Created once; setNewDatas updates the list it searches.
			filter = new PersonFilter(lst);
		}
		return filter;
	}

	private class PersonFilter extends Filter {
		/**
		 * 存放原始数据
		 */
		private List<Map<String,String>> original;

		public PersonFilter(List<Map<String,String>> list) {
			this.original = list;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// An empty query returns the original list object itself, so publishResults points lst
			// back at the full data.
			if (constraint == null || constraint.toString().equalsIgnoreCase("")) {
				results.values = original;
				results.count = original.size();
				return results;
			}

			List<Map<String,String>> mList = new ArrayList<Map<String,String>>();
			// Both sides are uppercased: typing "ab" keeps EmpCode "ab12", since "AB12" starts
			// with "AB", and keeps ManNm "Gab", since "GAB" contains "AB".
			String ManName = constraint.toString().toUpperCase(); //全部转换成大写，因为汉字不存在差异
			String EmpCode = "";
			String ManNm = "";
			
			// Filtering always runs over original, so deleting characters widens the result again
			// instead of searching an already narrowed list.
			for (Map<String,String> p : original) {
				EmpCode = p.get("EmpCode");	
				ManNm = p.get("ManNm");
				
				//编号以输入开头，或姓名包含输入时保留
				if (ManName.equalsIgnoreCase("") || EmpCode.toUpperCase().startsWith(ManName) || ManNm.toUpperCase().indexOf(ManName) >= 0) {
					mList.add(p);
				}
			}

			results.values = mList;
			results.count = mList.size();

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Android runs performFiltering on a worker thread and this method on the UI thread,
			// so lst is swapped only on the UI thread before the redraw.
			lst = (List<Map<String,String>>)results.values; 
			notifyDataSetChanged();
		}
	}
	
}
