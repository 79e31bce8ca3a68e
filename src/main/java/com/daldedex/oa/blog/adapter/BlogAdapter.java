/*
 * Backs a list of blog entries with one row per Blog, inflated from the blog_item layout. The
 * constructor keeps the given list by reference, and setNewDatas and clearData replace or empty
 * that list and then trigger a redraw. getView fills the title, date and author fields and tags
 * each row with its Blog so that click listeners can read it back.
 */
package com.daldedex.oa.blog.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.base.entity.User;
import com.daldedex.oa.blog.entity.Blog;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 博客适配器
 */
public class BlogAdapter extends BaseAdapter
{
	LayoutInflater inflater = null;
	private List<Blog> datas;
	private String uCode = "";
	InfoApplication ia = null;
	private User user;
	/**
	 * Public and set by the caller after construction; when true, getView hides the author field.
	 */
	public boolean isSelf = false;
	private boolean isShowWhite;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param allData
	 * @param object
	 * @param isShow
	 */
	public BlogAdapter(Context context, List<Blog> allData, User object,
			boolean isShow)
	{
		isShowWhite = isShow;
		List<Blog> list;
		// A null list is replaced by an empty ArrayList so that getCount and clear never meet
		// null; a non-null list is kept by reference, so clearData also empties the caller's list.
		if (allData == null)
		{
			list = new ArrayList<Blog>();
		} else
		{
			list = allData;
		}

		// The context must be an Activity whose application is an InfoApplication, otherwise the
		// casts throw ClassCastException.
		ia = (InfoApplication) ((Activity) context).getApplication();
		uCode = ia.getUserCode();

		user = object;
		inflater = LayoutInflater.from(context);
		datas = list;
	}

	/**
	 * 获取旧数据
	 * 
	 * @return list
	 */
	public List<Blog> getOldDatas()
	{
		return this.datas;
	}

	/**
	 * 设置新数据
	 * 
	 * @param allData
	 */
	public void setNewDatas(List<Blog> allData, User object)
	{
		// With null, the current list is emptied in place instead of being replaced.
		if (allData == null)
		{
			this.datas.clear();
		} else
		{
			this.datas = allData;
		}

		user = object;
		notifyDataSetChanged();
	}

	/**
	 * 清空数据
	 */
	public void clearData()
	{
		this.datas.clear();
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
		View view = inflater.inflate(R.layout.blog_item, null);

		Blog imp = datas.get(position);
		TextView bContent = (TextView) view.findViewById(R.id.blog_object);
		bContent.setText(imp.getDocName());

		TextView blogtime = (TextView) view.findViewById(R.id.blog_date);
		TextView bMan = (TextView) view.findViewById(R.id.blog_man);
		// The author name is written only when no user is given or the user's code is empty;
		// otherwise the field keeps whatever the layout holds.
		if (user == null || user.getuCode().equals(""))
		{
			bMan.setText(imp.getEmpNm());
		}
		if (isSelf)
		{
			blogtime.setText(imp.getDocDt());
		} else
		{
			blogtime.setText(imp.getDocDt());
		}

		if (isSelf)
		{
			bMan.setVisibility(View.GONE);
		} else
		{
			bMan.setVisibility(View.VISIBLE);
		}

		if (isShowWhite)
		{
			bContent.setTextColor(Color.WHITE);
			bMan.setTextColor(Color.WHITE);
		}
		// The tag carries the Blog so that item click listeners can recover it from the row view.
		view.setTag(imp);
		return view;
	}
}
