/*
 * Backs the blogger list with one row per User, inflated from blog_user_item. Each row shows the
 * user name and is tagged with its User so that a click can select that blogger. A null list
 * becomes an empty one, and setNewDatas either swaps in the new list or empties the current one in
 * place before redrawing.
 */
package com.daldedex.oa.blog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.base.entity.User;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 博主适配器
 */
public class BlogerAdapter extends BaseAdapter
{
	LayoutInflater inflater = null;
	private List<User> datas;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param allData
	 */
	public BlogerAdapter(Context context, List<User> allData)
	{
		List<User> list;
		if (allData == null)
		{
			list = new ArrayList<User>();
		} else
		{
			list = allData;
		}
		
		inflater = LayoutInflater.from(context);
		datas = list;
	}

	/**
	 * 获取旧数据
	 * 
	 * @return list
	 */
	public List<User> getOldDatas()
	{
		return this.datas;
	}

	/**
	 * 设置新数据
	 * 
	 * @param allData
	 */
	public void setNewDatas(List<User> allData)
	{
		if (allData == null)
		{
			this.datas.clear();
		} else
		{
			this.datas = allData;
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
		View view = inflater.inflate(R.layout.blog_user_item, null);

		User imp = datas.get(position);		
		
		TextView bContent = (TextView)view.findViewById(R.id.blog_object);
		bContent.setText(imp.getuName());
		
		// The item click listener on the blogger list reads this tag to learn which User was
		// picked.
		view.setTag(imp);
		return view;
	}
}
