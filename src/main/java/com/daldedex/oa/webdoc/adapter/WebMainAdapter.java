package com.daldedex.oa.webdoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.webdoc.entity.WebDoc;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that renders web document rows with title, author and registration date. A
 * constructor flag switches title and author text to opaque white. setNewDatas replaces or clears
 * the backing list and redraws, and each row view is tagged with its WebDoc.
 */
public class WebMainAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
    private boolean isShowWhite = false;
	private List<WebDoc> datas;
	
	public WebMainAdapter(Context context, List<WebDoc> allData, boolean isShow) 
	{
		inflater = LayoutInflater.from(context);
		isShowWhite = isShow;
		// A null list becomes an empty one so getCount never sees null.
		datas = allData == null ? new ArrayList<WebDoc>(): allData;
	}

	public void setNewDatas(List<WebDoc> allData) 
	{
		if (allData == null) {
			// Clears the current list in place, which empties a list the caller passed in earlier.
			datas.clear();
		} else {
			datas = allData;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() 
	{
		
		return datas.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = inflater.inflate(R.layout.web_main_list_item, null);
		
		WebDoc web = datas.get(position);

		TextView webTitle = (TextView) view.findViewById(R.id.web_title);
		TextView webAuthor = (TextView) view.findViewById(R.id.web_author);
		TextView webTime = (TextView) view.findViewById(R.id.web_time);
		
		webTitle.setText(web.getWebTitle());
		webAuthor.setText(web.getAuthor());
		
		// This if covers only the setText below; an empty date, including one that setRegdt turned
		// from "null", leaves the layout's default text.
		if(!"".equalsIgnoreCase(web.regdt))

		webTime.setText(web.regdt);
        
		// Rows are freshly inflated, so the color never carries over to rows built when the flag
		// is false.
		if(this.isShowWhite)
		{
			webTitle.setTextColor(0xffffffff);
			webAuthor.setTextColor(0xffffffff);
		}
		
		view.setTag(web);
		return view;
	}


}
