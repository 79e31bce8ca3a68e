/*
 * Compound view for the news list screen: it inflates its own layout, loads news titles from
 * "GetNewsTitle" on a worker thread, and filters them by title as the user types. setActivity must
 * be called first, since it stores the host activity, binds views and builds the Handler, then
 * starts the first load. The worker turns result rows into the list field and posts 1 or -1. The
 * handler then shows the error or empty panel, or hands the list to the adapter. list always keeps
 * the full result, while the adapter may hold a filtered subset.
 */
package com.daldedex.oa.news.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.news.adapter.NewsAdapter;
import com.daldedex.oa.news.entity.News;
import com.daldedex.oa.news.ui.NewsDetailAcvitity;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsMainView extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher
{

	private RelativeLayout returnBtn;
	private RelativeLayout searchBtn;
	private RelativeLayout searchRel;
	private RelativeLayout errorRel;
	private RelativeLayout emptyRel;
	private ListView newsLv;
	private EditText searchEdt;
	private Activity mActivity;
	private Handler mHandler = null;
	/**
	 * Set to true by the handler once any load result, success or failure, has arrived.
	 */
	public boolean mIsGetData;
	private DataSet dataSet;
	private NewsAdapter nAdapter;
	private InfoApplication ia;
	/**
	 * Full unfiltered result of the last successful load; null before the first one and replaced
	 * by each later load.
	 */
	private List<News> list;
	/**
	 * True hides the return button and shows the main logo title. It is also passed as the
	 * white-text flag when filtering creates an adapter.
	 */
	private boolean isNotShowReturn = false;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private View mView;
	public NewsMainView(Context context)
	{
		super(context);
		mLayoutInflater = LayoutInflater.from(context);
		mView =mLayoutInflater.inflate(R.layout.news_main_view, this);
		mContext=context;
	}

	public NewsMainView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mLayoutInflater = LayoutInflater.from(context);
		mView=mLayoutInflater.inflate(R.layout.news_main_view, this);
		mContext=context;
	}

	public NewsMainView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	public int getDataSize()
	{
		return list != null ? list.size() : 0;
	}
	public void setActivity(Activity activity, boolean isNotShow)
	{
		this.mActivity = activity;
		this.isNotShowReturn = isNotShow;
		iniView();
		iniData();
	}
	@Override
	public void afterTextChanged(Editable s)
	{
		List<News> newList = new ArrayList<News>();
		// Nothing to filter until a load has succeeded.
		if (list == null)
		{
			return;
		}
		if(nAdapter==null)
		{
			nAdapter=new NewsAdapter(ia,null,isNotShowReturn);
		}
	
		// For example, typing "meet" keeps titles containing "Meeting" or "MEET" because the match
		// ignores case. Clearing the box restores the full list.
		if (!s.toString().equals(""))
		{
			// the typed text is matched literally, not as a regular expression
			String value = ".*" + Pattern.quote(s.toString()) + ".*";
			// list is set here, since typing before a successful load returns above.
			for (News i : list)
			{
				Pattern pat = Pattern.compile(value, Pattern.CASE_INSENSITIVE);
				Matcher mat = pat.matcher(i.getNewsTitle());
				boolean us = mat.find();
				if (us)
				{
					newList.add(i);
				}
			}
			nAdapter.setNewDatas(newList);

		} else
		{
			// The adapter then holds the same list object as this view.
			nAdapter.setNewDatas(list);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Reading the row tag gives the right News even when the adapter shows a filtered subset,
		// where positions differ from list.
		News news = (News) view.getTag();
		Intent intent = new Intent(mContext, NewsDetailAcvitity.class);
		intent.putExtra("NEWS", news);
		mActivity.startActivity(intent);
	}

	@Override
	public void onClick(View v)
	{
		int vid = v.getId();
		switch (vid)
		{
		case R.id.new_return_llayout:
			mActivity.finish();
			break;
		case R.id.news_search_llayout:
			// Each tap toggles the search bar between shown and gone.
			searchRel.setVisibility(searchRel.getVisibility() == VISIBLE ? GONE
					: VISIBLE);
			break;
		case R.id.new_res_btn:
			// Tapping the error panel retries the load, and iniData hides the panel first.
			iniData();
			break;
		}
	}

	private void iniView()
	{
		ia=(InfoApplication)mActivity.getApplication();
		returnBtn = (RelativeLayout) mView.findViewById(R.id.new_return_llayout);
		returnBtn.setOnClickListener(this);
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.news_main_widget);
		RelativeLayout relMainTitle = (RelativeLayout) mView.findViewById(
				R.id.oa_main_logo_rlayout);
		if (isNotShowReturn)
		{
			returnBtn.setVisibility(View.GONE);
			relMainTitle.setVisibility(View.VISIBLE);
		}
		searchBtn = (RelativeLayout)mView.findViewById(R.id.news_search_llayout);
		searchBtn.setOnClickListener(this);
		emptyRel = (RelativeLayout) mView.findViewById(R.id.new_body_list_null);
		errorRel = (RelativeLayout) mView.findViewById(R.id.new_res_btn);
		errorRel.setOnClickListener(this);
		newsLv = (ListView)mView.findViewById(R.id.new_body_list);
		newsLv.setOnItemClickListener(this);
		searchRel = (RelativeLayout) mView.findViewById(R.id.new_search_rel);
		searchEdt = (EditText) mView.findViewById(R.id.new_search_edt);
		searchEdt.addTextChangedListener(this);
		// Built on the thread that calls setActivity, which is onCreate's main thread here, so its
		// callbacks may touch views.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				mIsGetData=true;
				int resCode = msg.what;
				// The dialog closes before either branch, so it also closes on failure.
				UIHelper.cancelCustomWaitDialog();
				switch (resCode)
				{
				case -1:
					UIHelper.showConnetionErrorTost(mActivity, (ExceptionType) msg.obj);
					errorRel.setVisibility(View.VISIBLE);
					break;
				case 1:
					// An empty result shows the empty panel.
					if(list.size()==0)
					{
						emptyRel.setVisibility(View.VISIBLE);
					}
					// The first success attaches a new adapter; later loads, such as retries, swap
					// its data and redraw.
					if(nAdapter==null)
					{
						nAdapter=new NewsAdapter(ia,list,false);
						newsLv.setAdapter(nAdapter);
					}else
					{
						nAdapter.setNewDatas(list);
					}
					break;
				}
			}
		};
		
	}

	private void iniData()
	{
		// Hides the panel left by a previous failure before retrying.
		errorRel.setVisibility(View.GONE);
		Thread t = new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				Map<String,String> param=new HashMap<String,String> ();
				param.put("UserMark",ia.getUserMarkNo());
				HttpTools ht=new HttpTools(ia,"GetNewsTitle",param);
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess())
				{
					// dataSet and list are written on this worker thread and read by the handler
					// after the message arrives.
					dataSet=res.getResultDs();
					fillNewsList();
					msg.what=1;
				}else{
					msg.what=-1;
					msg.obj=res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);

			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(mContext, "载入中...", false, false);
	}

	private void fillNewsList()
	{
		// A fresh list on each call means a reload replaces rather than appends. A null data set
		// yields an empty list, which the handler reports as empty.
		list=new ArrayList<News>();
		if(dataSet!=null)
		{
			dataSet.first();
			// Walks every row from the first until eof, one News per row, leaving the body text
			// for the detail screen to fetch.
			while(!dataSet.eof())
			{
				News news=new News();
				news.setNewsNo(dataSet.getFieldValue("NewsNo"));
				news.setNewsTitle(dataSet.getFieldValue("NewsTitle"));
				news.setPublishDept(dataSet.getFieldValue("PublishDeptNm"));
				news.setPublishDt(dataSet.getFieldValue("PublishDt"));
				list.add(news);
				dataSet.next();
			}
		}
		
	}

}
