/*
 * Lets the user pick a travel path for an expense claim and returns the path list plus a chosen
 * index to the caller through setResult. If it is started with a "TravelList" extra it first shows
 * trips. Otherwise it shows the passed "TravelPathList" and loads unclaimed trips in the
 * background. Network calls run on worker threads that post codes to mHandler, and the handler
 * updates the screen or finishes the activity on the main thread. Adding a new path goes through
 * TravelPathUtils, and its outcome comes back to the same handler.
 */
package com.daldedex.oa.expense.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.expense.adapter.ChooseUsingTravelAdapter;
import com.daldedex.oa.expense.entity.TravelPath;
import com.daldedex.oa.expense.travel.entity.Travel;
import com.daldedex.oa.expense.travel.utils.TravelPathUtils;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ChooseUsingTravelActivity extends BaseActivity implements View.OnClickListener
{
	// Codes posted to mHandler by the worker threads. TravelPathUtils.ADD_TRAVELPATH shares the
	// same switch, so its value must differ from these three.
	private static final int REFRESH_TRAVEL_LIST = 1;
	private static final int REFRESH_PATH_LIST = 2;
	private static final int MESSAGE_ERROR = -1;
	
	private BaseActivity ctx;
	private RelativeLayout moreBtn;
	// Decides whether the switch-trip menu button shows while paths are listed; it is set when
	// more than one unclaimed trip exists or when trips were passed in.
	private boolean isShowMoreBtnVisible = false;
	private TextView titleTxt;
	private ListView mListView;
	// Replaced wholesale by iniData, the worker thread and the handler; the adapter only sees a
	// new list through setNewDatas.
	private List<TravelPath> mPathList;
	private List<Travel> mTravelList;
	private Handler mHandler;
	private ChooseUsingTravelAdapter mAdapter;
	private PopupWindow pw;
	
	// Holds the path returned by the add screen until the ADD_TRAVELPATH message fills in its
	// numbers and name.
	private TravelPath newTravelPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.expense_choose_using_travel);
		ctx = this;
		// iniView must run first because iniData's refresh methods use titleTxt, moreBtn and
		// mAdapter.
		iniView();
		iniData();
	}
	
	private void iniView()
	{
		titleTxt = (TextView)findViewById(R.id.expense_title_text);
		RelativeLayout returnBtn = (RelativeLayout)findViewById(R.id.expense_return_rel);
		returnBtn.setOnClickListener(this);
		RelativeLayout addBtn = (RelativeLayout)findViewById(R.id.expense_add_rel);
		addBtn.setOnClickListener(this);
		moreBtn = (RelativeLayout)findViewById(R.id.expense_more_rel);
		moreBtn.setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.expense_list);
		mPathList = new ArrayList<TravelPath>();
		mAdapter = new ChooseUsingTravelAdapter(mPathList, ChooseUsingTravelActivity.this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The same list shows either paths or trips; each row's object is read from its
				// view tag under R.id.data_object.
				if(mAdapter.dataIsPath)
				{
					TravelPath tp =(TravelPath)view.getTag(R.id.data_object);
					// A path flagged as not addable only shows a warning and leaves the screen
					// open.
					if(!tp.isCanAdd)
					{
						UIHelper.showCustomTost(ctx, 3, "差旅行程时间未确定，不能报销。", Toast.LENGTH_SHORT);
					}
					else
					{
						Intent intent = new Intent();
						// The whole list is returned with the clicked index, and the caller takes
						// the entry at Pos.
						intent.putExtra("TravelPathList", (Serializable)mPathList);
						intent.putExtra("Pos", position);
						ctx.setResult(Activity.RESULT_OK, intent);
						ctx.finish();
					}
				}
				else
				{
					Travel tra = (Travel)view.getTag(R.id.data_object);
					// Choosing a trip does not return yet: its paths are fetched, and
					// REFRESH_PATH_LIST then finishes with Pos 0.
					getUsingTravelPathByNo(tra.TravelNo);
				}
			}
		});
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					// The freshly fetched paths are returned at once without being displayed.
					case REFRESH_PATH_LIST:
					{
						Intent intent = new Intent();
						intent.putExtra("TravelPathList", (Serializable)mPathList);
						intent.putExtra("Pos", 0);
						ctx.setResult(Activity.RESULT_OK, intent);
						ctx.finish();
						break;
					}
					case REFRESH_TRAVEL_LIST:
					{
						// With one or no unclaimed trip there is nothing to switch to, so the menu
						// button stays hidden.
						if(mTravelList.size() > 1)
						{
							isShowMoreBtnVisible = true; 
							moreBtn.setVisibility(View.VISIBLE);
						}
						break;
					}
					case MESSAGE_ERROR:
						UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
						break;
					case TravelPathUtils.ADD_TRAVELPATH:
					{
						// The result is "0" on failure; otherwise it has the form
						// "trip|path1,path2". For example, "T1|P1,P2" makes the new path P1 and
						// adds a second path P2 that starts at the new path's end city and end
						// time.
						String value = msg.obj.toString();
						if(value.equalsIgnoreCase("0"))
						{
							UIHelper.showCustomTost(ctx, 2, "新增失败", Toast.LENGTH_LONG);
						}
						else
						{
							// The result holds exactly these two entries, and Pos 0 selects the
							// newly added path.
							mPathList = new ArrayList<TravelPath>();
							String[] datas = value.split("\\|");
							String[] paths = datas[1].split(",");
							newTravelPath.travelNo = datas[0];
							newTravelPath.travelPathNo = paths[0];
							newTravelPath.travelPathName = newTravelPath.startCityName+"→"+newTravelPath.endCityName+"(在途)";
							mPathList.add(newTravelPath);
							
							TravelPath tp2 = new TravelPath();
							tp2.travelNo = datas[0];
							tp2.travelPathNo = paths[1];
							tp2.startCityNo = newTravelPath.endCityNo;
							tp2.startCityName = newTravelPath.endCityName;
							tp2.startTime = newTravelPath.endTime;
							tp2.travelPathName = newTravelPath.endCityName;
							mPathList.add(tp2);
							Intent intent = new Intent();
							intent.putExtra("TravelPathList", (Serializable)mPathList);
							intent.putExtra("Pos", 0);
							ctx.setResult(Activity.RESULT_OK, intent);
							ctx.finish();
						}
						break;
					}
				}
				// Runs after every message, whichever case matched.
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}
	
	/**
	 * 刷新人员出差行程列表
	 */
	private void refreshTravelList()
	{
		titleTxt.setText("选择差旅行程");
		moreBtn.setVisibility(View.GONE);
		// Must be set before the rows change so the item click handler casts tags to Travel, not
		// TravelPath.
		mAdapter.dataIsPath = false;
		mAdapter.setNewDatas(mTravelList);
	}
	/**
	 * 刷新具体行程列表
	 */
	private void refreshPathList()
	{
		titleTxt.setText("选择具体行程");
		// Restores the switch button from the remembered flag, since refreshTravelList hides it.
		moreBtn.setVisibility(isShowMoreBtnVisible?View.VISIBLE:View.GONE);
		mAdapter.dataIsPath = true;
		mAdapter.setNewDatas(mPathList);
	}
	/**
	 * 加载数据，可能是人员出差行程列表,也可能是具体行程列表,视传入参数而定
	 */
	private void iniData()
	{
		Intent intent = getIntent();
		// Unchecked casts; either list is null when its extra is absent.
		mTravelList = (ArrayList<Travel>)intent.getSerializableExtra("TravelList");
		mPathList = (ArrayList<TravelPath>)intent.getSerializableExtra("TravelPathList");
		// Without trips, the given paths show immediately, and the unclaimed-trip list is fetched
		// in the background to drive the switch button and the switch menu.
		if(mTravelList == null)
		{
			refreshPathList();
			getUnBXTravel();
		}
		else
		{
			isShowMoreBtnVisible = true;
			refreshTravelList();
		}
	}
	/**
	 * 根据差旅编号加载具体行程列表
	 * @param aTravelNo 差旅编号
	 */
	private void getUsingTravelPathByNo(final String aTravelNo)
	{
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				// Runs off the main thread because of the network call; results reach the UI only
				// through mHandler.
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("TravelNo", aTravelNo);
				HttpTools ht = new HttpTools((InfoApplication)getApplication(), "GetTravelPath", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				
				if(result.isIsSuccess())
				{
					DataSet dataSet = result.getResultDs();
					// Written on the worker thread and read by the handler after the message
					// arrives.
					mPathList = fillPathData(dataSet);
					
					msg.what = REFRESH_PATH_LIST;
				}
				else
				{
					msg.what = MESSAGE_ERROR;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
        };
        t.start();
        
        // Shown after the thread starts; the handler cancels it when any message is handled.
        UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}
	
	/**
	 * 具体出差行程列表数据填充
	 * @param dataSet 数据源
	 * @return 具体出差行程列表
	 */
	private List<TravelPath> fillPathData(DataSet dataSet)
	{
		List<TravelPath> result = new ArrayList<TravelPath>();
		if (dataSet != null)
		{
			// Rewinds the cursor, then turns each row into one TravelPath until eof.
			dataSet.first();
			while (!dataSet.eof())
			{
				TravelPath tp = new TravelPath();
				tp.travelNo = dataSet.getFieldValue("TravelNo");
				tp.travelPathNo = dataSet.getFieldValue("TravelPathNo");
				tp.travelPathName = dataSet.getFieldValue("TravelPathName");
				
				tp.startCityNo = dataSet.getFieldValue("StartCityNo");
				tp.startCityName = dataSet.getFieldValue("StartCityName");
				tp.endCityNo = dataSet.getFieldValue("EndCityNo");
				tp.endCityName = dataSet.getFieldValue("EndCityName");
				
				tp.startTime = dataSet.getFieldValue("StartTime");
				// Non-empty times get seconds appended, so "08:30" becomes "08:30:00"; empty or
				// null times are left unchanged.
				if(StringUtils.isNotNullEmpty(tp.startTime))
				{
					tp.startTime += ":00";
				}
				tp.endTime = dataSet.getFieldValue("EndTime");
				if(StringUtils.isNotNullEmpty(tp.endTime))
				{
					tp.endTime += ":00";
				}
				// Only the value "0" clears the flag; any other value keeps whatever TravelPath
				// sets by default.
				if(dataSet.getFieldValue("isCanAdd").equals("0"))
				{
					tp.isCanAdd = false;
				}
				
				result.add(tp);
				dataSet.next();
			}
		}
		// A null dataSet yields an empty list, not null.
		return result;
	}
	
	/**
	 * 加载可报销的出差列表
	 */
	private void getUnBXTravel()
	{
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				HttpTools ht = new HttpTools((InfoApplication) getApplication(), "GetUnBXTravel", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);

				if (result.isIsSuccess())
				{
					DataSet dataSet = result.getResultDs();
					// Assigned before the message is sent, so REFRESH_TRAVEL_LIST can read its
					// size.
					mTravelList = fillTravelData(dataSet);
					
					msg.what = REFRESH_TRAVEL_LIST;
				}
				else
				{
					msg.what = MESSAGE_ERROR;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	}
	/**
	 * 可报销出差列表数据填充
	 * @param dataSet 数据源
	 * @return 可报销出差列表
	 */
	protected List<Travel> fillTravelData(DataSet dataSet)
	{
		// Uses the same cursor walk as fillPathData but keeps only the trip number and name.
		List<Travel> result = new ArrayList<Travel>();
		if (dataSet != null)
		{
			dataSet.first();
			while (!dataSet.eof())
			{
				Travel t = new Travel();
				t.TravelNo = dataSet.getFieldValue("TravelNo");
				t.TravelName = dataSet.getFieldValue("TravelName");
				result.add(t);
				dataSet.next();
			}
		}
		return result;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.expense_return_rel:
				ctx.finish();
				break;
			case R.id.expense_add_rel:
				// The add screen's result comes back through onActivityResult under
				// TravelPathUtils.OPEN_ADD_TRAVEL.
				TravelPathUtils.OpenAddTravelPath(ctx);
				break;
			case R.id.expense_more_rel:
				showPopMenu(moreBtn);
                break;
		}
	}
	/**
	 * 更多按钮的弹出菜单设置
	 * @param button 按钮
	 */
    private void showPopMenu(View button)
    {
    	View view;
    	// The popup is inflated once and reused; later calls take its existing content view.
    	if(pw == null)
    	{
	    	LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
	    	view = inflater.inflate(R.layout.base_popmenu_one_item, null);
	    	pw = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
	    	
	    	TextView text = (TextView)view.findViewById(R.id.popmenu_item_text);
	    	text.setText("切换行程");
	    	RelativeLayout item = (RelativeLayout)view.findViewById(R.id.popmenu_item);
	    	item.setOnClickListener(new View.OnClickListener()
	    	{
	    		@Override
	    		public void onClick(View v)
	    		{
	    			// Dismisses before switching so the menu does not stay over the trip list.
	    			pw.dismiss();
	    			refreshTravelList();
	    		}
	    	});
    	}
    	else
    	{
    		view = pw.getContentView();
    	}
    	
    	pw.setFocusable(true);
        view.setFocusable(true);
    	view.setFocusableInTouchMode(true);
    	pw.setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside touches and back presses to dismiss
        // it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        int xPos = UIHelper.dip2px(this, 10);
		// A negative offset places the popup above the button's bottom edge by the button height
		// plus 60dp, and 10dp to the right.
		int yPos = -button.getHeight() - UIHelper.dip2px(this, 60);
		pw.showAsDropDown(button, xPos, yPos);
    }

    /**
     * 新增行程后返回刷新
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful add that returns data is handled; a cancelled add leaves the list
		// unchanged.
		if(requestCode == TravelPathUtils.OPEN_ADD_TRAVEL && Activity.RESULT_OK == resultCode && data != null)
		{
			newTravelPath = (TravelPath)data.getSerializableExtra("TravelPath");
			// The new path is sent on through TravelPathUtils, which reports back to mHandler with
			// ADD_TRAVELPATH.
			TravelPathUtils.doAddTravelPath(newTravelPath, "", this, mHandler);
		}
	}
}
