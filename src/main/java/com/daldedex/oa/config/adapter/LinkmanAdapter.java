/*
 * List adapter over employees that shows each name and phone with a check box whose state comes
 * from the public isSelected map, keyed by row position. getView reuses row views through a
 * ViewHolder stored under R.id.data_holder and tags each row with its Employee under
 * R.id.data_object. Replacing the data resets every position to unchecked, since positions then
 * refer to a different list.
 */
package com.daldedex.oa.config.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldedex.oa.config.entity.Employee;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录联系人选择列表：每行显示姓名、电话和一个勾选框。
 * 勾选状态按行位置记在isSelected中，由点击行的Activity写入。
 */
public class LinkmanAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	private List<Employee> datas;
	/**
	 * 行位置 -> 是否勾选。换数据（搜索过滤）时全部重置为未勾选。
	 */
	public Map<Integer, Boolean> isSelected;

	public LinkmanAdapter(Context context, List<Employee> allData) {
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one so later calls can use it without null checks.
		datas = (allData == null) ? new ArrayList<Employee>() : allData;
		isSelected = new HashMap<Integer, Boolean>();
		iniSelected();
	}

	/**
	 * Puts one false entry per position into the same map object, so code already holding
	 * isSelected sees the reset.
	 */
	private void iniSelected() {
		isSelected.clear();
		for (int i = 0; i < datas.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Null clears the held list in place; any other list replaces it. The check marks are reset
	 * because they are kept by position.
	 */
	public void setNewDatas(List<Employee> allData) {
		if (allData == null) {
			datas.clear();
		} else {
			datas = allData;
		}
		iniSelected();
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
		ViewHolder holder;
		// Rows are inflated only when no recycled view is offered; recycled rows already carry
		// their holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ini_item_to_checkbox, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.object_text);
			holder.phoneText = (TextView) convertView.findViewById(R.id.object_appendix_text);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.object_checkbox);
			convertView.setTag(R.id.data_holder, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.data_holder);
		}
		Employee e = datas.get(position);
		holder.nameText.setText(e.getName());
		holder.phoneText.setText(e.getPhone());
		Boolean checked = isSelected.get(position);
		// A position missing from the map shows as unchecked.
		holder.cBox.setChecked(checked != null && checked.booleanValue());
		// The click handler reads the row's Employee and holder back from these tags.
		convertView.setTag(R.id.data_object, e);
		return convertView;
	}

	public class ViewHolder {
		public TextView nameText;
		public TextView phoneText;
		public CheckBox cBox;
	}
}
