/*
 * Shows Subject names in a grid and filters them by a text constraint. mlist is the list on
 * screen, while filterlst, set through setFilterList, is the source the filter searches.
 * publishResults replaces mlist with the matches and redraws the grid. setNewDatas also replaces
 * mlist directly, so the list on screen and the filter source can differ.
 */
package com.daldedex.oa.expense.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.daldedex.oa.expense.entity.Subject;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 报销时报销项目类型适配器
 * 
 */
public class SubjectGridAdapter extends BaseAdapter implements Filterable {
	/**
	 * Holds the list currently shown; setNewDatas and each filter result replace it.
	 */
	private List<Subject> mlist;
	/**
	 * Source list for filtering. It must be set through setFilterList before filtering runs,
	 * because performFiltering iterates over it.
	 */
	private List<Subject> filterlst;
	private LayoutInflater inflater;
	/**
	 * Created on the first getFilter call and kept, so later calls return the same Filter.
	 */
	private ExpenseFilter filter;

	public SubjectGridAdapter(List<Subject> datas, Context ctx) {
		this.mlist = datas;
		this.inflater = LayoutInflater.from(ctx);

	}

	public void setNewDatas(List<Subject> datas) {
		this.mlist = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mlist.size();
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
		TextView tvSubject;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expense_subjuect_item, null);
			tvSubject = (TextView) convertView
					.findViewById(R.id.expense_subject_name_tv);
			convertView.setTag(tvSubject);
		} else {
			// A reused view keeps its TextView in the default tag, so only the inflate path calls
			// findViewById.
			tvSubject = (TextView) convertView.getTag();
		}

		Subject s = mlist.get(position);
		tvSubject.setText(s.subjectName);

		// getItem returns null, so callers read the row's Subject from this keyed tag instead.
		convertView.setTag(R.id.data_object, s);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Every call points the filter at the current filterlst, so a list passed to setFilterList
		// later takes effect on the next getFilter call.
		if (filter == null) {
			filter = new ExpenseFilter(filterlst);
		} else {
			filter.updateData(filterlst);
		}

		return filter;
	}

	public void setFilterList(List<Subject> mlist) {
		this.filterlst = mlist;
	}

	/**
	 * Filter runs performFiltering on a background thread and publishResults on the UI thread, so
	 * only publishResults touches mlist and notifies the adapter.
	 */
	class ExpenseFilter extends Filter {
		private List<Subject> original;

		public ExpenseFilter(List<Subject> original) {
			this.original = original;
		}

		public void updateData(List<Subject> original) {
			this.original = original;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			String fiterStr = constraint == null ? "" : constraint.toString();
			// A null or empty constraint returns the source list object itself as the result, not
			// a copy.
			if (constraint != null && constraint.length() != 0) {
				List<Subject> mList = new ArrayList<Subject>();
				for (Subject subject : original) {
					// Subjects with an empty name always pass. Other subjects pass when the name
					// contains the constraint as a case-sensitive substring, so "交" keeps 交通费 and
					// drops 餐费. subjectName must be non-null.
					if (subject.subjectName.equalsIgnoreCase("")
							|| subject.subjectName.indexOf(fiterStr) >= 0) {
						mList.add(subject);
					}
				}
				results.values = mList;
				results.count = mList.size();
			} else {
				results.values = original;
				results.count = original.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The grid now shows the match list while filterlst stays untouched, so a later empty
			// constraint brings back the full source.
			mlist = (List<Subject>) results.values;
			notifyDataSetChanged();
		}
	}


}
