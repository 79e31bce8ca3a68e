/*
 * Shows the current user's group topics, fetched from the GetOrgTopic service, and keeps the list
 * up to date. Worker threads fetch a DataSet, rebuild mAllGroupList while holding the activity's
 * monitor, and post a what-code to mHandler, which pushes the list into the adapter on the main
 * thread. The first successful load starts a polling thread that refetches every five seconds
 * while the activity is in the foreground. Tapping a row opens GroupDetailActivity with request
 * code 99. Coming back from it runs a one-off refresh that re-adds the tapped group if the server
 * no longer returns it.
 */
package com.daldedex.oa.group.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.group.adapter.GroupAdapter;
import com.daldedex.oa.group.entity.Group;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组留言(此处存储消息信息列表，listview点击进入详细信息页)
 */
public class GroupMessageActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener
{
	private ListView topicLv;
	private GroupAdapter tAdapter;
	private RelativeLayout returnBtn;
	private RelativeLayout errorRel;
	private RelativeLayout emptyRel;
	/**
	 * fillDatas replaces this list on each fetch, and code that reads or writes it holds the
	 * activity's monitor.
	 */
	private List<Group> mAllGroupList;
	private DataSet dataSet;
	/**
	 * The handler checks this for null, so only one polling thread is created. Clearing it in
	 * onDestroy does not stop the loop; only IsDestroy does.
	 */
	private Thread ThreadGetData = null;
	/**
	 * The polling thread reads these two flags without locking. IsDestroy ends its loop and IsGet
	 * skips requests while the activity is paused.
	 */
	private boolean IsDestroy = false;
	private boolean IsGet = true;
	/**
	 * This is the last tapped row, kept so checkDatas can restore it after the detail page
	 * returns.
	 */
	private Group group;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.group_message);
		// Views must be bound before the load, because getDataForNet hides errorRel straight away.
		iniView();
		getDataForNet();
	}
	
	
	protected void onResume()
	{
		IsGet = true;
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		IsGet = false;
		super.onPause();
	}
	@Override
	protected void onDestroy()
	{
		IsGet = false;
		IsDestroy = true;
		ThreadGetData = null;
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		group = (Group) tAdapter.getItem(position);
		
		Intent intent = new Intent(this,GroupDetailActivity.class);
		intent.putExtra("GROUP", group);
	    // Request code 99 is matched in onActivityResult to trigger a refresh.
	    startActivityForResult(intent, 99);
		
	}
	
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Every outcome first dismisses the wait dialog shown by the fetch methods. Code 1
			// means the first load, 3 a refresh, and -1 a failure with the ExceptionType in obj.
			UIHelper.cancelCustomWaitDialog();
			switch (msg.what)
			{
				case 1:
					synchronized (GroupMessageActivity.this)
					{
						// The empty view is only made visible here, on the first load; refresh
						// codes leave its visibility unchanged.
						if (mAllGroupList.size() == 0)
						{
							emptyRel.setVisibility(View.VISIBLE);
						}
						tAdapter.setNewDatas(mAllGroupList);
					}
					// Polling starts only after the first load succeeds. A retry through the error
					// view reaches here again but does not start a second polling thread.
					if (ThreadGetData == null)
					{
						Thread_GetRemoveData();
					}
					
					
					break;
				case 2:
					synchronized (GroupMessageActivity.this)
					{
						tAdapter.setNewDatas(mAllGroupList);
					}
					break;
				case 3:
					synchronized (GroupMessageActivity.this)
					{
						tAdapter.setNewDatas(mAllGroupList);
					}
					break;
				case -1:
					// The error view is clickable, and onClick retries through getDataForNet.
					errorRel.setVisibility(View.VISIBLE);
					UIHelper.showConnetionErrorTost(GroupMessageActivity.this,
							(ExceptionType) msg.obj);
					break;
			}
		}
	};
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.group_return_btn:
				finish();
				break;
			case R.id.topic_return_btn:
				finish();
				break;
			case R.id.group_lv_error:
				getDataForNet();
				break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is checked, so a cancelled detail page also triggers the refresh.
		if (requestCode == 99)
		{
			getNewDataForNet();
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	private void iniView()
	{
		returnBtn = (RelativeLayout) findViewById(R.id.group_return_btn);
		returnBtn.setOnClickListener(this);
		
		errorRel = (RelativeLayout) findViewById(R.id.group_lv_error);
		errorRel.setOnClickListener(this);
		emptyRel = (RelativeLayout) findViewById(R.id.group_lv_empty);
		topicLv = (ListView) findViewById(R.id.group_lv);
		// No fetch has finished yet, so the adapter gets the field's current value; real rows
		// arrive later through setNewDatas.
		tAdapter = new GroupAdapter(this, mAllGroupList);
		topicLv.setAdapter(tAdapter);
		topicLv.setOnItemClickListener(this);
		
	}
	
	private void getNewDataForNet()
	{
		// It sends the same request as getDataForNet but posts code 3 and also runs checkDatas.
		Thread t = new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",
						((InfoApplication) getApplication()).getUserMarkNo());
				HttpTools ht = new HttpTools(
						((InfoApplication) getApplication()), "GetOrgTopic",
						param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess())
				{
					synchronized (GroupMessageActivity.this)
					{
						dataSet = result.getResultDs();
						msg.what = 3;
						fillDatas();
						checkDatas();
					}
					
				}
				else
				{
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据载入中...", false, false);
		
	}
	
	public void Thread_GetRemoveData()
	{
		
		ThreadGetData = new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// Poll for updates every 5 seconds while visible, until destroyed
				while (!IsDestroy)
				{
					try
					{
						// While paused, the loop still sleeps each turn, so requests resume within
						// about five seconds of onResume.
						if (IsGet)
						{
							Message msg = new Message();
							Map<String, String> param = new HashMap<String, String>();
							param.put(
									"UserMark",
									((InfoApplication) GroupMessageActivity.this
											.getApplication())
											.getUserMarkNo());
							HttpTools ht = new HttpTools(
									((InfoApplication) GroupMessageActivity.this
											.getApplication()), "GetOrgTopic",
									param);
							HttpTools.Result result = ht
									.getResult(HttpTools.GetResultType.DataSet);
							
							if (result.isIsSuccess())
							{
								if (result.isIsSuccess())
								{
									synchronized (GroupMessageActivity.this)
									{
										dataSet = result.getResultDs();
										msg.what = 3;
										fillDatas();
										checkDatas();
									}
									mHandler.sendMessage(msg);
									
								}
								
							}
							else
							{
								msg.what = -1;
								msg.obj = result.getErrMsg().getExcType();
								mHandler.sendMessage(msg);
								
							}
						}
						// An interrupt is only logged, and the loop carries on until IsDestroy is
						// set.
						Thread.sleep(5000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		ThreadGetData.start();
	}
	
	private void getDataForNet()
	{
		// The error view is hidden before each attempt so that a retry starts from a clean screen.
		errorRel.setVisibility(View.GONE);
		Thread t = new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",
						((InfoApplication) getApplication()).getUserMarkNo());
				HttpTools ht = new HttpTools(
						((InfoApplication) getApplication()), "GetOrgTopic",
						param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess())
				{
					synchronized (GroupMessageActivity.this)
					{
						dataSet = result.getResultDs();
						// The first load skips checkDatas, because no row has been tapped yet.
						msg.what = 1;
						fillDatas();
					}
				}
				else
				{
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据载入中...", false, false);
	}
	
	private void fillDatas()
	{
		// A new list is built on every call. A null dataSet yields an empty list, which the first
		// load shows as the empty state.
		mAllGroupList = new ArrayList<Group>();
		if (dataSet != null)
		{
			// The cursor walk is first(), then read one row and call next() until eof() is true;
			// each row becomes one Group.
			dataSet.first();
			while (!dataSet.eof())
			{
				Group group = new Group();
				group.setClsNo(dataSet.getFieldValue("ClsNo"));
				group.setBlKindNo(dataSet.getFieldValue("BlKindNo"));
				group.setBlNo(dataSet.getFieldValue("BlNo"));
				group.setBlNm(dataSet.getFieldValue("BlNm"));
				group.setUnReadCount(dataSet.getFieldValue("UnReadCount"));
				group.setListSn(dataSet.getFieldValue("ListSn"));
				group.setIfRemind(dataSet.getFieldValue("IfRemind"));
				group.setDiscussPointNo(dataSet.getFieldValue("DiscussPointNo"));
				group.setAscrpID(dataSet.getFieldValue("AscrpID"));
				mAllGroupList.add(group);
				dataSet.next();
			}
		}
	}
	
	private void checkDatas()
	{
		// For example, if the tapped group has BlNo "7" and no fetched row has BlNo "7", the
		// tapped group is appended with its unread count reset to "0". If a row with BlNo "7"
		// exists, the list is left exactly as fetched.
		if (dataSet != null && group != null)
		{
			int size = mAllGroupList.size();
			String gId = group.getBlNo();
			for (int i =0; i < size; i ++) {
				Group tagGroup = mAllGroupList.get(i);
				String tId = tagGroup.getBlNo();
				if (gId.equals(tId)) {//如果存在该组
					return;
				}
			}
			/*如果不存在*/
			group.setUnReadCount("0");
			mAllGroupList.add(group);			
		}
	}

}
