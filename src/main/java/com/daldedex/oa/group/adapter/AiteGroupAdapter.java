/*
 * Lists group members with a check box each, keyed by the "ParticManNo" value of each row map. The
 * checked numbers live in the shared mSelectList set, which getView reads and SelectAll,
 * UnSelectAll and GetSelect change or report. mSelectList has to be assigned before any of these
 * run. The nested filter narrows the shown rows by a text match on "ParticManName".
 */
package com.daldedex.oa.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AiteGroupAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater mInflater;
	private AiteFilter aiteFilter;
	private String ParticManNo;
	public List<Map<String, String>> lst;
	public HashSet<String> mSelectList;

	public AiteGroupAdapter(Context context, List<Map<String, String>> lst) {
		this.lst = lst;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {		
		return lst.size();
	}

	@Override
	public Object getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.infoselectmanlist,
					null);
		}
		TextView tv_ParticManName = (TextView) convertView
				.findViewById(R.id.EmpNm);
		CheckBox tv_EmpCheck = (CheckBox) convertView
				.findViewById(R.id.EmpCheck);
		Map<String, String> wordListMap = lst
				.get(position);
		ParticManNo = wordListMap.get("ParticManNo");
		String ParticManName = wordListMap.get("ParticManName");
		
		tv_ParticManName.setText(ParticManName);
		// add doubles as a membership test: true means the number was not selected, so it is
		// removed again at once and the box is unchecked, leaving the set as it was.
		if (mSelectList.add(ParticManNo)) {
			mSelectList.remove(ParticManNo);
			tv_EmpCheck.setChecked(false);
		} else {
			tv_EmpCheck.setChecked(true);
		}
		return convertView;
	}

	public void SelectAll() {
		int aItemCount = getCount();
		for (int i = 0; i <= aItemCount - 1; i++) {
			Map<String, String> listMap = (Map<String, String>) getItem(i);
			String ParticManNo = listMap.get("ParticManNo");

			mSelectList.add(ParticManNo);

		}
		notifyDataSetChanged();
	}

	public void UnSelectAll() {
		int aItemCount = getCount();
		for (int i = 0; i <= aItemCount - 1; i++) {
			Map<String, String> listMap = (Map<String, String>) getItem(i);
			String ParticManNo = listMap.get("ParticManNo");
			mSelectList.remove(ParticManNo);
		}
		notifyDataSetChanged();
	}

	/**
	 * HashSet.toString gives "[a, b]", and cutting the brackets gives "a, b"; an empty set gives
	 * "[]" and so "". The order follows the set, not the list.
	 */
	public String GetSelect() {
		String SelectEmps = mSelectList.toString();
		if (!SelectEmps.equalsIgnoreCase(""))
			SelectEmps = SelectEmps.substring(1, SelectEmps.length() - 1);
		return SelectEmps;
	}

	public void setListValue(List<Map<String, String>> lst) {
		this.lst = lst;
		notifyDataSetChanged();
	}
	
	
	@Override
	public Filter getFilter(){
		// The filter is made once and keeps the list held at that moment, so later setListValue
		// calls do not change what it searches.
		if (aiteFilter == null)
			aiteFilter = new AiteFilter(this.lst);
		return aiteFilter;
	}
	
	class AiteFilter extends Filter{
		private List<Map<String, String>> original;
		
		public AiteFilter(List<Map<String, String>> list){
			original = list;
		}
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			
			List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
			for (Map<String, String> p : original) {
				String name = p.get("ParticManName");
				// contains is case-sensitive, and an empty constraint matches every row.
				if (name.contains(constraint)) {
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
			// The matches replace lst, the list that getCount and getView read. With no match, the
			// view is told the data is invalid rather than changed.
			lst = (List<Map<String, String>>) results.values;
			if (results.count > 0){
				notifyDataSetChanged();
			}
			else {
				notifyDataSetInvalidated();
			}
		}
		
	}

}
