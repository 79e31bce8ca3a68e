/*
 * Feeds a context menu list in which each entry Map gives the label under "name" and an identifier
 * under "tag". getView inflates a fresh row on every call and shows the adjunct icon only for the
 * entry tagged MENU_ADJUNCTNO. setDatas swaps the entries and refreshes the list.
 */
package com.daldedex.oa.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文本聚焦时 显示选项的菜单 适配器
 */
public class MessageContextMenuAdapter extends BaseAdapter{
	private LayoutInflater inflater = null;
	private List<HashMap<String,String>> datas = null; 
	
	/**
	 * 构造函数
	 * @param context
	 * @param allData
	 */
	public MessageContextMenuAdapter(Context context , List<HashMap<String,String>> allData)
	{
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount works before setDatas is called.
		datas = allData != null ? allData : new ArrayList<HashMap<String,String>>();
		
	}
	/**
	 * 得到长度
	 */
	public int getCount() {
		return datas.size();
	}
	/**
	 * 始终返回null
	 */
	public Object getItem(int position) {
		return null;
	}
	/**
	 * 獲取id
	 */
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * 设置数据集合
	 * @param allData
	 */
	public void setDatas(List<HashMap<String,String>> allData)
	{
		datas = allData;
		this.notifyDataSetChanged();
	}
	/**
	 * 核心功能实现
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated each time, so no icon visibility
		// carries over between positions.
		View view = inflater.inflate(R.layout.message_context_menu_item, null);
		TextView aTxt = (TextView)view.findViewById(R.id.menu_txt);
		ImageView image = (ImageView)view.findViewById(R.id.menu_adjunct);
		Map<String, String> map = datas.get(position);
		aTxt.setText(map.get("name"));
		view.setTag(map.get("tag"));
		// The tag is compared ignoring case.
		if(view.getTag().toString().equalsIgnoreCase("MENU_ADJUNCTNO")){
			image.setVisibility(View.VISIBLE);
		}else{
			image.setVisibility(View.GONE);
		}
		
		return view;
	}

}
