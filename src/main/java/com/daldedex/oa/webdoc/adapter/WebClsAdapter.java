/*
 * List adapter that shows category rows and marks one selected row with an indicator image. Each
 * row shows the category name, with its count in parentheses when the count is non-empty and not
 * "0". setCurrPos stores the selected index and redraws, and setNewDatas swaps or empties the
 * backing list. Each row view carries its position and WebCls object as tags, so a caller can read
 * them back from the view.
 */
package com.daldedex.oa.webdoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldedex.oa.webdoc.entity.WebCls;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class WebClsAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	
	/**
	 * -1 matches no position, so no indicator is shown until setCurrPos is called.
	 */
	public int currPos = -1;
	

	private List<WebCls> datas;

	public WebClsAdapter(Context context, List<WebCls> allData) {
		inflater = LayoutInflater.from(context);
		// A null list becomes an empty one so getCount and getView never touch null.
		datas = allData == null ? new ArrayList<WebCls>() : allData;
	}

	/**
	 * 重新适配数据
	 */
	public void setNewDatas(List<WebCls> allData) {
		if (allData == null) {
			// The current list is cleared in place, so a list handed in earlier by the caller is
			// emptied too.
			datas.clear();
		} else {
			datas = allData;
		}
		notifyDataSetChanged();
	}

	// 设置选中的item 值， 触发适配器的重新加载
	public void setCurrPos(int curPos) {
		this.currPos = curPos;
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
		// A new row is inflated on every call and convertView is not reused.
		View view = inflater.inflate(R.layout.linkman_group_list_item, null);

		TextView tvText = (TextView) view.findViewById(R.id.lable_name);
		ImageView cBox = (ImageView) view.findViewById(R.id.lable_is_sel);
		if (currPos == position) {
			cBox.setVisibility(View.VISIBLE);
		}else 
		{
			cBox.setVisibility(View.GONE);
		}

		WebCls wc = datas.get(position);
        String showstr = "";
		// Example: name "News" with count "5" shows "News(5)"; with count null, "" or "0" it shows
		// "News".
		if (wc.getCount() != null && !wc.getCount().equals("") && !wc.getCount().equals("0")) {
			showstr = wc.getCName() + "(" + wc.getCount() + ")";
		} else {
			showstr = wc.getCName() ;
		}

		tvText.setText(showstr);

		view.setTag(R.id.data_pos, position);
		view.setTag(R.id.data_object, wc);

		return view;
	}

}
