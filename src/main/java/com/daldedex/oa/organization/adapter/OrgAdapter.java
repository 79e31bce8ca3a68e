/*
 * Feeds a ListView with Org rows. Each row shows the organization name and carries the Org itself
 * as the row view's tag, so click handlers can read it back. The adapter keeps the list it is
 * given, not a copy, so later changes the caller makes to that list appear after
 * notifyDataSetChanged.
 */
package com.daldedex.oa.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.organization.entity.Org;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织列表显示适配器
 * 
 */
public class OrgAdapter extends BaseAdapter {
	// 上下文对象
	private Context ctx = null;
	// 数据缓存
	private List<Org> datas;
	// 用于加载列表项布局
	LayoutInflater inflater = null;

	/**
	 * 组织列表显示适配器构造函数
	 * 
	 * @param context
	 *            上下文对象
	 * @param allData
	 *            数据缓存
	 */
	public OrgAdapter(Context context, List<Org> allData) {
		ctx = context;
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount and getView never meet null.
		datas = allData == null ? new ArrayList<Org>() : allData;
	}

	/**
	 * 获取当前显示的数据
	 */
	public List<Org> getOldDatas() {
		return datas;
	}

	/**
	 * 更新新的数据
	 */
	public void setNewDatas(List<Org> allData) {
		if (allData == null) {
			// Null clears the list currently held, which is the caller's own list object whenever
			// one was passed in.
			datas.clear();
		} else {
			datas = allData;
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 适配数据源放回个数
	 */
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
		// 组成条目对应的view
		View view = inflater.inflate(R.layout.org_list_item, null);
		Org o = datas.get(position);
		TextView NameTxt = (TextView) view.findViewById(R.id.org_name);
		NameTxt.setText(o.getOrgName());
		view.setTag(o);// 绑定相关对象
		return view;
	}
}
