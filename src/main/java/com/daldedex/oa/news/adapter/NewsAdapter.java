/*
 * Backs a list view with News items, inflating one row per position that shows the title, publish
 * date and department, and tagging each row view with its News so a click handler can recover the
 * item. The adapter holds the caller's list reference directly. setNewDatas replaces or clears
 * that list and then asks the attached view to redraw. An optional flag turns the title and date
 * text white.
 */
package com.daldedex.oa.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.news.entity.News;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter{

	/**
	 * Never null after construction, because a null list passed to either constructor becomes an
	 * empty ArrayList.
	 */
	private List<News> datas;
	LayoutInflater inflater = null;
	private boolean isShowWhite=false;
	public NewsAdapter(Context context,List<News> allData)
	{
		this.inflater = LayoutInflater.from(context);
		this.datas = allData == null ? new ArrayList<News>() : allData;
	}
	public NewsAdapter(Context context,List<News> allData,boolean isShow)
	{
		this.isShowWhite=isShow;
		this.inflater = LayoutInflater.from(context);
		this.datas = allData == null ? new ArrayList<News>() : allData;
	}
	public List<News> getOldDatas()
	{
		return datas;
	}
	/**
	 * A non-null argument replaces the held reference. Null clears the current list in place, so
	 * the caller's original list, or one obtained from getOldDatas, is emptied too.
	 */
	public void setNewDatas(List<News> allData)
	{

		if(allData==null)
		{
			this.datas.clear();
		}else
		{
			this.datas = allData;
		}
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
		View view = inflater.inflate(R.layout.news_main_item, null);
		News news = datas.get(position);
		TextView title =  (TextView) view.findViewById(R.id.news_title);
		title.setText(news.getNewsTitle());
		TextView dt =  (TextView) view.findViewById(R.id.news_dt);
		dt.setText(news.getPublishDt());
		TextView dept =  (TextView) view.findViewById(R.id.news_dept);
		dept.setText(news.getPublishDept());
		// Only the title and date turn white; the department keeps the layout's color.
		if(isShowWhite)
		{
			title.setTextColor(Color.WHITE);
			dt.setTextColor(Color.WHITE);
		}
		// The tag carries the News, so an item click can read it straight from the row view.
		view.setTag(news);
		return view;
	}

}
