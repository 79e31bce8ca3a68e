/*
 * Backs a list view with one row per Task, showing the task's name, carrier and full finish date.
 * Each row also carries its Task as the view's tag, so code that gets the view back can read the
 * task from it.
 */
package com.daldedex.oa.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.task.entity.Task;
import com.valbenor.oa.R;

import java.util.List;

/**
 * 责任：我登记的/我承担的
 * @ClassName: TaskChildAdapter 
 */
public class TaskChildAdapter extends BaseAdapter
{
	private List<Task>datas;
	private LayoutInflater inflater=null;
	/**
	 * @param datas
	 * @param ctx
	 */
	public TaskChildAdapter(List<Task> datas, Context ctx)
	{
		this.datas=datas;
		inflater=LayoutInflater.from(ctx);
	}
	@Override
	public int getCount()
	{
		
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return datas==null?0:datas.size();
	}
	@Override
	public Object getItem(int arg0)
	{
		
		return null;
	}
	@Override
	public long getItemId(int arg0)
	{
		
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call and convertView is never reused, so scrolling builds
		// fresh views each time.
		View view=inflater.inflate(R.layout.task_regit_child_item, null);
		Task task=datas.get(position);
		TextView taskNm=(TextView)view.findViewById(R.id.task_name);
		TextView taskMan=(TextView)view.findViewById(R.id.task_undertake);
		TextView taskFinishDate=(TextView)view.findViewById(R.id.task_finish_date);
		taskNm.setText(task.getTaskNm());
		taskMan.setText(task.getCarrier());
		taskFinishDate.setText(task.getFinishAllDate());
		// The tag stores the Task itself, not its position, so a handler can read the task even if
		// the list changes later.
		view.setTag(task);
		return view;
	}

}
