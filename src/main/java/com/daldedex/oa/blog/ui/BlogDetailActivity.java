/*
 * Shows one blog entry. The Blog passed in the intent under "Blog" supplies the number to query,
 * the date and the author. On each onResume, and on each tap of the error panel, a worker thread
 * calls the GetBlogByNo service, stores the returned DataSet and posts message 1 or -1 to a
 * main-thread Handler. The handler copies DocName and DocText into the Blog, then either fills the
 * four text fields or shows the error panel, and closes the wait dialog that was opened when the
 * request started.
 */
package com.daldedex.oa.blog.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.blog.entity.Blog;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 博客明细
 */
@SuppressLint("HandlerLeak")
public class BlogDetailActivity extends Activity implements View.OnClickListener
{
	private Blog bean = null;
	private Handler mHandler = null;
	private InfoApplication ia = null;
	private DataSet dataSet = null;
	private RelativeLayout returnRel = null;
	private RelativeLayout resRel = null;
	private TextView title = null;
	private TextView data = null;
	private TextView empNm = null;
	private TextView detail = null;

	@Override
	public void onClick(View v)
	{
		int vid = v.getId();

		switch (vid)
		{
		case R.id.blog_detail_return_lin:
			this.finish();
			break;
		case R.id.blog_detail_error_rel:
			iniData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_detail);

		iniView();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Loading runs on every resume, so the entry is fetched again whenever this screen returns
		// to the front.
		iniData();
	}

	/**
	 * 初始化视图
	 */
	private void iniView()
	{
		// This must run before iniData, whose worker thread reads bean and ia.
		bean = (Blog) getIntent().getSerializableExtra("Blog");

		ia = (InfoApplication) getApplication();

		returnRel = (RelativeLayout) findViewById(R.id.blog_detail_return_lin);
		returnRel.setOnClickListener(this);

		resRel = (RelativeLayout) findViewById(R.id.blog_detail_error_rel);
		resRel.setOnClickListener(this);

		title = (TextView) findViewById(R.id.blog_title);
		data = (TextView) findViewById(R.id.blog_data);
		empNm = (TextView) findViewById(R.id.blog_emp_nm);
		detail = (TextView) findViewById(R.id.blog_detail_value);

		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// A value of 1 means the request succeeded and dataSet holds the result; -1
				// carries an ExceptionType in obj.
				switch (msg.what)
				{
				case 1:
					boolean isHas = iniBlogDetail();
					if (!isHas)
					{
						resRel.setVisibility(View.VISIBLE);
						UIHelper.showCustomTost(BlogDetailActivity.this,
								3, "数据加载失败..",
								0);
					} else
					{
						fillBlogDetail();
					}
					break;
				case -1:
					UIHelper.showConnetionErrorTost(BlogDetailActivity.this,
							(ExceptionType) msg.obj);
					resRel.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				// Runs after every message, closing the dialog that iniData opened.
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}

	/**
	 * 初始化数据
	 */
	private void iniData()
	{
		// The retry panel is hidden before each attempt; the handler shows it again if the attempt
		// fails.
		resRel.setVisibility(View.GONE);
		Thread t = new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BlogNo", bean.getDocNo());
				HttpTools ht = new HttpTools(ia, "GetBlogByNo", param);

				HttpTools.Result res = ht
						.getResult(HttpTools.GetResultType.DataSet);

				if (res.isIsSuccess())
				{
					// dataSet is written on the worker thread and read only by the handler after
					// this message is delivered.
					dataSet = res.getResultDs();
					msg.what = 1;
				} else
				{
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中...", false, false);
	}

	/**
	 * 初始化博客的详情
	 */
	private boolean iniBlogDetail()
	{
		if (dataSet != null)
		{
			dataSet.first();
			// When there are several rows, the last row's values win; zero rows leave bean
			// unchanged and still return true.
			while (!dataSet.eof())
			{
				bean.setDocName(dataSet.getFieldValue("DocName"));
				bean.setDocText(dataSet.getFieldValue("DocText"));

				dataSet.next();
			}
			return true;
		}
		// This returns false only when no DataSet was stored.
		return false;
	}

	/**
	 * 填入数据
	 */
	private void fillBlogDetail()
	{
		title.setText(bean.getDocName());
		data.setText(bean.getDocDt());
		empNm.setText(bean.getEmpNm());
		detail.setText(bean.getDocText());	
	}
	
	@Override
	protected void onDestroy()
	{
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
}
