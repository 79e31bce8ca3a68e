/*
 * Hosts a BlogMainView, handing it the title view and the "isMyBlog" intent flag before calling
 * setActivity, which builds the view and starts loading. When a child activity returns RESULT_OK,
 * the blog list is reloaded for a user with an empty code and name.
 */
package com.daldedex.oa.blog.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.daldedex.oa.base.entity.User;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.blog.widget.BlogMainView;
import com.valbenor.oa.R;

/**
 * 博客一览
 */
@SuppressLint("HandlerLeak")
public class BlogMainActivity extends Activity
{
	private BlogMainView mBlogMainView;
	
	private TextView title;//标题

	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blog_main);

		title = (TextView) findViewById(R.id.blog_title_text);
		
		mBlogMainView = (BlogMainView) findViewById(R.id.blog_main_content);
		// These fields are set before setActivity because iniView reads title and isMyBlog.
		mBlogMainView.title = title;
		mBlogMainView.isMyBlog = getIntent().getBooleanExtra("isMyBlog", false);
		mBlogMainView.setActivity(this, false);
	}

	@Override
	protected void onDestroy()
	{
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
	private  User recordUser = null;
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == Activity.RESULT_OK)
		{
			// recordUser is created lazily with an empty code and name, so getBlogs queries with
			// an empty employee number.
			if (recordUser == null)
			{
				recordUser = new User();
				recordUser.setuCode("");
				recordUser.setuName("");
			}
			mBlogMainView.getBlogs(recordUser);
		}

	}
}
