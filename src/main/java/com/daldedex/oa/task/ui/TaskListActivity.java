/*
 * Lists the user's unfinished tasks of one kind, grouped by sort. The "TaskType" extra, "3" or
 * "5", sets the title, the request parameter and where the adapter's clicks lead. getTaskByType
 * calls "getTaskByType" on a worker thread. fillDataSet then turns the rows into Tasks, sorts them
 * with "待分类" last, and groups runs of equal sorts into TaskList entries. On the main thread the
 * handler creates or updates the adapter and switches between the list and the empty view. A
 * RESULT_OK from a detail screen runs the fetch again.
 */
package com.daldedex.oa.task.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.task.adapter.TaskListAdapter;
import com.daldedex.oa.task.entity.Task;
import com.daldedex.oa.task.entity.TaskList;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的任务_列表
 * @ClassName: TaskListActivity 
 */
public class TaskListActivity extends BaseActivity implements View.OnClickListener
{
	private DataSet dataSet=null;
	private ListView listview;//数据列表
	private Handler mHandler=null;
	/**
	 * The same list object is handed to the adapter, so clearing and refilling it in fillDataSet
	 * changes the adapter's data directly.
	 */
	private List<TaskList>tasklists;
	private TextView txtTitle;
	private RelativeLayout returnRel;//返回按钮
	private List<Task>tasks;//数据包集合
	private String taskType;//3--标识我承担的或5--标示我登记的
	private TaskListAdapter adapter;//我登记/承担的底层数据适配器
	private RelativeLayout mrelEmpty;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_list_activity);
		// The extra must be present, because iniView calls equalsIgnoreCase on it.
		taskType=this.getIntent().getStringExtra("TaskType");
		iniView();
		iniData();
	}
	/**
	 * 初始化页面控件及函数
	 */
	private void iniView()
	{
		listview=(ListView)findViewById(R.id.task_result_lv);
		returnRel=(RelativeLayout)findViewById(R.id.scheduel_return_rel);
		returnRel.setOnClickListener(this);
		txtTitle=(TextView)findViewById(R.id.we_data_text);
		mrelEmpty=(RelativeLayout)findViewById(R.id.task_result_empty);
		if(taskType.equalsIgnoreCase("3"))//为承担任务，则在标题设置为：我承担的任务
			txtTitle.setText("我承担的任务");
		else if(taskType.equalsIgnoreCase("5"))//任务登记，则在标题设置为：我登记的任务
			txtTitle.setText("我登记的任务");
	}
	@SuppressLint("HandlerLeak")
	private void iniData()
	{
		mHandler=new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				int id=msg.what;
				UIHelper.cancelCustomWaitDialog();
				switch(id)
				{
				case -1:
						UIHelper.showConnetionErrorTost(TaskListActivity.this, (ExceptionType)msg.obj);
				break;
				case 1://填充数据
						// The first success builds the adapter. Later successes pass the same list
						// to setDatas, which tells the ListView to redraw.
						if(adapter==null)
						{
							 adapter=new TaskListAdapter(TaskListActivity.this, tasklists, taskType);
							listview.setAdapter(adapter);
						}
						else 
						{
							adapter.setDatas(tasklists);
						}
						// tasklists is never null here, because fillDataSet always creates or
						// clears it before code 1 is sent.
						if(tasklists.size()==0)
						{
							mrelEmpty.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
						}
						else 
						{
							mrelEmpty.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
						}
				break;
				}
				
			}
			
		};
		getTaskByType();
	}
	/**
	 * 获取数据
	 */
	private void getTaskByType()
	{
		Thread t=new Thread()
		{

			@Override
			public void run()
			{
				Message msg=new Message();
				Map<String, String>param=new HashMap<>();
				param.put("UserMark", ((InfoApplication)TaskListActivity.this.getApplication()).getUserMarkNo());
				param.put("TaskType", TaskListActivity.this.taskType);
				// "0" restricts the query to tasks that are not finished.
				param.put("FinishState", "0");/*只查询未完成的*/
				HttpTools ht=new HttpTools((InfoApplication)TaskListActivity.this.getApplication(), "getTaskByType", param);
				HttpTools.Result result=ht.getResult(HttpTools.GetResultType.DataSet);
				if(result.isIsSuccess())
				{
					// A null DataSet leaves tasklists empty, so the handler shows the empty view.
					TaskListActivity.this.dataSet=result.getResultDs();
					msg.what=1;
					fillDataSet();
				}
				else
				{
					msg.what=-1;
					msg.obj=result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
			
		};
		t.start();
		UIHelper.showCustomWaitDialog(this,"数据加载中", true, false);
	}
	private void fillDataSet()
	{
		if(tasklists==null)tasklists=new ArrayList<>();
		else tasklists.clear();
		if(this.dataSet!=null)
		{
			if(tasks==null)tasks=new ArrayList<Task>();
			else tasks.clear();
			this.dataSet.first();
			while(!dataSet.eof())
			{
				Task task=new Task();
				task.setTaskNo(dataSet.getFieldValue("TaskNo"));//任务号
				task.setTaskNm(dataSet.getFieldValue("TaskNm"));//任务名字
				String tasksort=dataSet.getFieldValue("TaskSort");
				// A missing sort becomes "待分类", so every sort key is non-empty. That both gives
				// the group a label and lets the grouping loop below always open a first group.
				if(tasksort==null||tasksort.equalsIgnoreCase("")||tasksort.equalsIgnoreCase("null"))tasksort="待分类";
				task.setTaskSort(tasksort);//任务分类
				task.setFinishDate(dataSet.getFieldValue("FinishDate"));//任务截止日期
				tasks.add(task);
				dataSet.next();
			}
			if(tasks.size()>0)
			{
				// "待分类" sorts after every other sort and equal to itself, and all other sorts use
				// String.compareTo. For example, "B", "待分类", "A" becomes "A", "B", "待分类".
				Collections.sort(tasks, new Comparator<Task>() 
				{

					@Override
					public int compare(Task o1, Task o2)
					{
						if(o2.getTaskSort().equals("待分类"))//后面为待分类则不动
							return o1.getTaskSort().equals("待分类")?0:-1;
						else if(o1.getTaskSort().equalsIgnoreCase("待分类"))//前面为待分类则交换顺序
							return 1;
						else return o1.getTaskSort().compareTo(o2.getTaskSort());
					}

				});
				// Grouping depends on the sorted order: a new TaskList starts whenever the sort
				// differs from the one before. For example, A, A, B gives two groups, of 2 tasks
				// and 1 task. The "" start value never equals a real sort, so tl is set before the
				// first add.
				String tasksort="";
				TaskList tl=null;
				for(Task t:tasks)
				{
					if(!tasksort.equalsIgnoreCase(t.getTaskSort()))
					{
						tl=new TaskList();
						tl.setTaskSort(t.getTaskSort());
						List<Task>ts=new ArrayList<>();
						tl.setTaskList(ts);
						tasklists.add(tl);
						tasksort=t.getTaskSort();
					}
					tl.getTaskList().add(t);
				}
			}
		}
		
	}
	@Override
	public void onClick(View v)
	{
		int id=v.getId();
		switch(id)
		{
		// Only the return button is registered with this listener.
		case R.id.scheduel_return_rel:
					finish();
		break;
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts here, and only RESULT_OK triggers a reload. TaskDetailActivity
		// sets that result when the task is not found.
		if(resultCode==RESULT_OK)
		{
			this.getTaskByType();
		}
	}
	
}
