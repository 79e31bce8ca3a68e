/*
 * Shows a list of City rows, drawing items flagged isTag as section headings and the rest as
 * cities, and narrows that list through a Filter. datas is the list currently shown, allDatas is
 * the full list that an empty query restores, and filterDatas is the list searched for a non-empty
 * query, so it must be set through setFliterDatas before such a query runs. performFiltering
 * builds a new list off the UI thread, and publishResults swaps it into datas and redraws.
 */
package com.daldedex.oa.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.daldedex.oa.base.entity.City;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市信息视图适配器
 */
@SuppressLint({"DefaultLocale", "InflateParams"})
public class CityAdapter extends BaseAdapter implements Filterable{

	LayoutInflater mInflater = null;
	// getCount and getView read this list. The constructor and setNewDatas point it at the full
	// list, and publishResults replaces it with the filter output.
	List<City> datas;
	List<City> allDatas;
	List<City> filterDatas;
	private MyFilter mFilter;

	public CityAdapter(Context ctx, List<City> cols) {
		super();
		mInflater = LayoutInflater.from(ctx);
		// Both fields start as the same list, so before any filtering the full list is what is
		// shown.
		allDatas = cols;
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

	public void setNewDatas(List<City> cols) {
		allDatas = cols;
		datas = cols;
		// 调用BaseAdapter的方法，重新加载显示。
		this.notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		if(mFilter == null){
			mFilter = new MyFilter();
		}
		return mFilter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		City item = datas.get(position);
		View view = null;
		// Heading rows use their own layout. Both kinds put the name in a TextView and put the
		// City in the view tag for click handlers.
		if(item.isTag){
			view = mInflater.inflate(R.layout.select_city_tag_item, null);
			TextView textView = (TextView) view.findViewById(R.id.tag);
			textView.setText(item.getCityName());
		}else{
			view = mInflater.inflate(R.layout.select_city_item, null);
			TextView textView = (TextView) view.findViewById(R.id.city);
			textView.setText(item.getCityName());
		}
		view.setTag(item);
		return view;
	}

	public void setFliterDatas(List<City> aCityList) {
		filterDatas = aCityList;
	}

	class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<City> newValues = new ArrayList<City>();
			// The query is trimmed and lowercased, so "  SH " becomes "sh" and matches city code
			// "SHA" once that is lowercased too. An empty or blank query restores allDatas.
			String filterString = constraint.toString().trim().toLowerCase();
			if (TextUtils.isEmpty(filterString)) {
				newValues = allDatas;
			} else {
				for (City city : filterDatas) {
					// Headings are never kept in filtered results, so a search returns plain city
					// rows only.
					if(!city.isTag){
						// 名称或者编码匹配的增加到数据源
						if (-1 != city.getCityCode().toLowerCase().indexOf(filterString) || -1 != city.getCityName().indexOf(filterString)) {
							newValues.add(city);
						}
					}
				}
			}
			results.values = newValues;
			results.count = newValues.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			datas = (List<City>) results.values;

			// An empty result invalidates the list rather than only signalling a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

}
