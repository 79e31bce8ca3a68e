/*
 * Draws one list row per TaskList group, with the group's sort label in a left cell and one
 * stacked child view per Task on the right. Each child shows the task's short finish date and
 * name. Tapping a child opens a detail screen picked by the type string given at construction.
 * That screen is started for a result, so the hosting activity can reload when it returns.
 * setDatas swaps or clears the backing list and redraws the view.
 */
package com.daldedex.oa.task.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.task.entity.Task;
import com.daldedex.oa.task.entity.TaskList;
import com.daldedex.oa.task.ui.TaskRegitDetailActivity;
import com.daldedex.oa.task.ui.TaskUnderTakeDetailActivity;
import com.valbenor.oa.R;

import java.util.List;

/**
 * 责任：我的任务——我登记的/我承担的 任务数据适配器 
 * @ClassName: TaskListAdapter 
 */
public class TaskListAdapter extends BaseAdapter
{
	private Context ctx=null;
	private List<TaskList>datas=null;
	private LayoutInflater inflater=null;
	/**
	 * Only "3" and "5" lead anywhere on click, and any other value leaves the child rows doing
	 * nothing.
	 */
	private String type="3";//3--标识我承担的或5--标示我登记的
	/**
	 * @param ctx 上下文
	 * @param datas 集合
	 * @param type	任务类型
	 */
	public TaskListAdapter(Context ctx,List<TaskList>datas,String type)
	{
		this.ctx=ctx;
		inflater=LayoutInflater.from(ctx);
		this.datas=datas;
		this.type=type;
	}
	@Override
	public int getCount()
	{
		
		return datas==null?0:datas.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		
		return 0;
	}
	public void setDatas(List<TaskList>datas)
	{
		// A null argument clears the list already held, in place, so the caller's own list object
		// is emptied too. The list must already be non-null.
		if(datas==null)this.datas.clear();
		else this.datas=datas;
		this.notifyDataSetChanged();
	}
	@SuppressLint("InlinedApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final TaskList objs=datas.get(position);
		View view=inflater.inflate(R.layout.task_list_item, null);
		
		TextView txtView=(TextView)view.findViewById(R.id.item_date_txt);
		
		// A label longer than 8 characters keeps only its text from index 6 to the end, plus
		// "...". For example, a 10-character label shows its last 4 characters followed by "...".
		if(objs.getTaskSort().length()>8)
		txtView.setText(objs.getTaskSort().substring(6, objs.getTaskSort().length())+"...");
		else txtView.setText(objs.getTaskSort());
		
		LinearLayout content=(LinearLayout)view.findViewById(R.id.item_content);
		List<Task> tasks=objs.getTaskList();
		// This one set of params, 1dp tall, full width and bottom-aligned, is shared by every
		// separator line built below.
		RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIHelper.dip2px(ctx, 1));
        //设置视图view底部对齐
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1);
        // Stays 0 when the group has no tasks, so the left cell is then given zero height.
        int totalHight=0;
		if(tasks!=null&&tasks.size()>0)
		{
			for(int i=0;i<tasks.size();i++)
			{
				final RelativeLayout itemcontent=(RelativeLayout)inflater.inflate(R.layout.task_list_child_item, null);
				TextView taskfinishdt=(TextView)itemcontent.findViewById(R.id.task_finishdate_txt);
				taskfinishdt.setText(tasks.get(i).getFinishDate());
				itemcontent.setTag(tasks.get(i));
				TextView tx=(TextView)itemcontent.findViewById(R.id.schedule_item_txt);
				itemcontent.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						Task task=(Task)v.getTag();
						// A task whose number is "-1" makes no response to clicks.
						if(!task.getTaskNo().equalsIgnoreCase("-1"))
						{
							if(type.equalsIgnoreCase("3"))//我承担的，到详细
							{
		            			// Request code 1 goes back to ctx's onActivityResult, so ctx must
		            			// be an Activity or the cast fails.
		            			Intent intent=new Intent(ctx,TaskUnderTakeDetailActivity.class);
		            			intent.putExtra("InfoNo", task.getTaskNo());
		            			intent.putExtra("finishdate", task.getFinishDate());
		            			((Activity)ctx).startActivityForResult(intent, 1);
	            			}
	            			else if(type.equalsIgnoreCase("5"))//我登记的，到详细
	            			{
	            				Intent intent=new Intent(ctx,TaskRegitDetailActivity.class);
	            				intent.putExtra("InfoNo", task.getTaskNo());
	            				intent.putExtra("finishdate",task.getFinishDate());
	            				((Activity)ctx).startActivityForResult(intent, 1);
	            			}
						}
					}
				});
				tx.setText(tasks.get(i).getTaskNm());
				tx.setTextColor(Color.rgb(0, 0, 0));
				// A separator is added under every child except the last, so 3 tasks get 2 lines.
				if(i<(tasks.size()-1))
				{
					final View tempLine=new View(ctx);
					tempLine.setBackgroundColor(Color.BLACK);
					tempLine.setLayoutParams(rlp);
					itemcontent.addView(tempLine);
				}
				content.addView(itemcontent);	
			}
			 // The left cell's height assumes 45dp per child. For example, 3 tasks give 135dp,
			 // converted to pixels.
			 totalHight=UIHelper.dip2px(ctx, 45)*tasks.size();
		}
		RelativeLayout leftRel=(RelativeLayout)view.findViewById(R.id.item_date);
		RelativeLayout.LayoutParams llp=new RelativeLayout.LayoutParams(UIHelper.dip2px(ctx, 80),totalHight);
		leftRel.setLayoutParams(llp);
		return view;
	}

}
