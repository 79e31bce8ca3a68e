/*
 * Builds the blog screen as a slide menu holding a blogger list beside a blog list. setActivity
 * binds the host activity and wires the views and the handler. iniModule then fetches, on a worker
 * thread, the employee number, the blogger list and an unfiltered blog list; message 1 builds both
 * adapters from that data. Later, getBlogs reloads blogs for a chosen user and posts message 2,
 * which refills the existing blog adapter. DataSets are written on worker threads and turned into
 * lists on the main thread; failures post -1.
 */
package com.daldedex.oa.blog.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.User;
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SlideMenu;
import com.daldedex.oa.blog.adapter.BlogAdapter;
import com.daldedex.oa.blog.adapter.BlogerAdapter;
import com.daldedex.oa.blog.entity.Blog;
import com.daldedex.oa.blog.ui.BlogDetailActivity;
import com.daldedex.oa.blog.util.BlogUtil;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlogMainView extends RelativeLayout implements View.OnClickListener
{
	private SlideMenu slideMenu = null;// 滑动布局控件

	private RelativeLayout userRel = null;// 员工列表

	private RelativeLayout returnRel = null;// 返回

	private RelativeLayout otherBlogRel = null;// 其他人的博客一览

	private RelativeLayout mrelNoData = null;// 无数据

	private ListView uList = null;// 用户列表

	private ListView bList = null;// 博客列表

	private List<User> users = null;// 用户

	private List<Blog> blogs = null;// 博客

	private DataSet udataSet = null;// 用户数据集

	private DataSet bdataSet = null;// 博客数据集

	private Handler mHandler = null;

	private BlogAdapter bAdapter = null;// 博客适配器

	private BlogerAdapter berAdapter = null;// 博主适配器

	private InfoApplication ia = null;// 全局变量

	/**
	 * This must be set before setActivity. When true, the menu is locked, the employee list button
	 * is hidden, and queries use the user's own employee number.
	 */
	public boolean isMyBlog;// 是否为自己的BLOG

	private User recordUser = null;// 记录当前查看的用户

	/**
	 * Must be assigned before setActivity; changeTitleValue tolerates null, but the isMyBlog
	 * branch in iniView calls setText on it directly.
	 */
	public TextView title;//标题

	private LayoutInflater mLayoutInflater;
	private View mView;// 除了顶端title之外的内容
	
	private boolean isNotShowReturn;

	private Activity mActivity;
	
	/**
	 * Set to true once any handler message arrives, whether it reports success or failure.
	 */
	public boolean mIsGetData;// 是否获取数据

	// 构造方法一
	public BlogMainView(Context context)
	{
		super(context);
		mLayoutInflater = LayoutInflater.from(context);
		mView = mLayoutInflater.inflate(R.layout.blog_main_view, this);
	}

	// 构造方法二
	public BlogMainView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mLayoutInflater = LayoutInflater.from(context);
		mView = mLayoutInflater.inflate(R.layout.blog_main_view, this);
	}

	/**
	 * 得到该栏目的个数,如果获得数据，则获得List个数，若未获得，则为0
	 * @return int
	 */
	public int getDataSize()
	{
		// This returns 0 until the first load has built the blogs list.
		return blogs != null ? blogs.size() : 0;
	}
	
	private PublicImpl publicImpl;

	public PublicImpl getPublicImpl()
	{
		return publicImpl;
	}

	public void setPublicImpl(PublicImpl publicImpl)
	{
		this.publicImpl = publicImpl;
	}

	/**
	 * 设置对象
	 * @param activity
	 */
	public void setActivity(Activity activity, boolean isNotShow)
	{
		mActivity = activity;
		ia = (InfoApplication) activity.getApplication();
		isNotShowReturn = isNotShow;
		// iniView runs first so that mHandler exists before the worker thread started by iniModule
		// posts to it.
		iniView();// 初始化栏目视图
		iniModule();
	}

	@Override
	public void onClick(View v)
	{
		int vid = v.getId();
		switch (vid)
		{
		case R.id.blog_return_rel:
			mActivity.finish();
			break;
		case R.id.blog_emp_rel:
			if (slideMenu.isMainScreenShowing())
			{
				slideMenu.openMenu();
			} else
			{
				slideMenu.closeMenu();
			}
			break;
		case R.id.blog_memu_for_other:// 查看指定用户的博客信息
			// A user with an empty code requests the unfiltered list, and its empty name resets
			// the title to "博客社区".
			User other = new User();
			other.setuCode("");
			other.setuName("");
			getBlogs(other);
			slideMenu.closeMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化视图
	 */
	private void iniView()
	{
		slideMenu = (SlideMenu)mView.findViewById(R.id.slide_menu);

		userRel = (RelativeLayout) mView.findViewById(R.id.blog_emp_rel);
		userRel.setOnClickListener(this);

		returnRel = (RelativeLayout) mView.findViewById(R.id.blog_return_rel);
		returnRel.setOnClickListener(this);

		mrelNoData = (RelativeLayout) mView.findViewById(R.id.blog_is_empty);

		RelativeLayout relMainTitle = (RelativeLayout) mView
				.findViewById(R.id.oa_main_logo_rlayout);
		
		// isNotShowReturn has already been set by setActivity, so it is valid here.
		if(isNotShowReturn)
		{
			returnRel.setVisibility(View.GONE);
			relMainTitle.setVisibility(View.VISIBLE);
		}
		
		otherBlogRel = (RelativeLayout) mView
				.findViewById(R.id.blog_memu_for_other);
		otherBlogRel.setOnClickListener(this);

		uList = (ListView) mView.findViewById(R.id.all_users_list);
		uList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				getBlogs((User) view.getTag());
				slideMenu.closeMenu();
			}
		});

		bList = (ListView) mView.findViewById(R.id.blog_list);
		bList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Blog blog = (Blog) view.getTag();

				Intent intent = new Intent();
				intent.putExtra("Blog", blog);
				intent.setClass(mActivity, BlogDetailActivity.class);
				mActivity.startActivity(intent);
			}
		});

		changeTitleValue("");// 初始化首页的标题

		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				mIsGetData = true;
				int msgint = msg.what;
				Object o = msg.obj;
				
				switch (msgint)
				{
				case 1:
					iniUserData();// 初始化用户

					iniBlogData();
					// The adapters are created only here, on the first successful load; until then
					// getBlogs returns at once.
					bAdapter = new BlogAdapter(mActivity, blogs, recordUser, false);
					berAdapter = new BlogerAdapter(mActivity, users);

					// isSelf is applied after construction but before setAdapter, so the first
					// draw already honours it.
					bAdapter.isSelf = isMyBlog;

					uList.setAdapter(berAdapter);
					bList.setAdapter(bAdapter);					

					// Either the empty-data panel or the list is shown, never both.
					if (blogs.size() == 0)
					{
						mrelNoData.setVisibility(View.VISIBLE);
						bList.setVisibility(View.GONE);
					} else
					{
						mrelNoData.setVisibility(View.GONE);
						bList.setVisibility(View.VISIBLE);
					}

					break;
				case 2:
					iniBlogData();
					// recordUser tells the adapter whether to write author names; it writes them
					// only when the code is empty.
					bAdapter.setNewDatas(blogs, recordUser);
					if (blogs.size() == 0)
					{
						mrelNoData.setVisibility(View.VISIBLE);
						bList.setVisibility(View.GONE);
					} else
					{
						mrelNoData.setVisibility(View.GONE);
						bList.setVisibility(View.VISIBLE);
					}
					break;
				case -1:
					if (o instanceof ExceptionType)
					{
						UIHelper.showConnetionErrorTost(mActivity, (ExceptionType) o);
					}
					break;
				default:
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};

		if (isMyBlog)// 如果只查看自己的博客
		{
			slideMenu.lock();

			title.setText("我的博客");// 设置标题
			userRel.setVisibility(View.GONE);// 隐藏员工列表
		}
	}

	/**
	 * 获取用户博客信息
	 * 
	 * @param user
	 *            用户
	 */
	public void getBlogs(final User user)
	{
		// Calls made before module initialisation has finished are ignored.
		if (bAdapter == null)
		{
			return;
		}
		if (!isMyBlog)
		{
			changeTitleValue(user.getuName());
		}

		// The old entries are cleared at once so that they do not remain visible while the new
		// ones load.
		bAdapter.clearData();

		this.recordUser = user;

		Thread t = new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					// Runs on the worker thread and writes bdataSet, which case 2 of the handler
					// then reads.
					HttpTools.Result r = getBlogList(user.getuCode());
					if (r.isIsSuccess())
					{
						msg.what = 2;
					} else
					{
						msg.what = -1;
						msg.obj = r.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);

				} catch (Exception e)
				{
					msg.what = -1;
					// msg.obj here is the caught Exception, but the -1 handler shows a toast only
					// for an ExceptionType.
					msg.obj = e;
					mHandler.sendMessage(msg);
				}
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(mActivity, "数据加载中...", false, false);
	}

	/**
	 * 初始化模块
	 */
	private void iniModule()
	{
		Thread t = new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				BlogUtil b = new BlogUtil(ia);

				HttpTools.Result r1 = b.getEmpNoByCode();
				HttpTools.Result r2 = getBloggerList();
				HttpTools.Result r3 = getBlogList("");
				// All three requests always run in order; when any fails, the error type of the
				// first failed one is reported.
				if (r1.isIsSuccess() && r2.isIsSuccess() && r3.isIsSuccess())
				{
					msg.what = 1;
					mHandler.sendMessage(msg);
				} else
				{
					msg.what = -1;

					if (!r1.isIsSuccess())
					{
						msg.obj = r1.getErrMsg().getExcType();
					} else if (!r2.isIsSuccess())
					{
						msg.obj = r2.getErrMsg().getExcType();
					} else if (!r3.isIsSuccess())
					{
						msg.obj = r3.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
				}
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(mActivity, "模块初始化", false, false);
	}

	/**
	 * 获取博主一览
	 * 
	 * @return HttpTools.Result
	 */
	private HttpTools.Result getBloggerList()
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ia.getUserMarkNo());
		HttpTools ht = new HttpTools(ia, "GetBloggerList", param);

		HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
		if (res.isIsSuccess())
		{
			udataSet = res.getResultDs();
		} else
		{
			udataSet = null;
		}
		return res;
	}

	/**
	 * 获取用户博客列表
	 * 
	 * @param BlogNo
	 *            用户编号
	 * @return HttpTools.Result
	 */
	private HttpTools.Result getBlogList(String BlogNo)
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ia.getUserMarkNo());
		// In own-blog mode the argument is ignored and the code stored by getEmpNoByCode is used
		// instead.
		if (isMyBlog)
		{
			param.put("EmpNo", ia.getUserCode());
		} else
		{
			param.put("EmpNo", BlogNo);
		}
		HttpTools ht = new HttpTools(ia, "GetBlogByEmpNo", param);

		HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
		if (res.isIsSuccess())
		{
			bdataSet = res.getResultDs();
		} else
		{
			bdataSet = null;
		}
		return res;
	}

	/**
	 * 初始化用户数据
	 */
	private void iniUserData()
	{
		users = new ArrayList<User>();
		User user = null;
		// A null DataSet from a failed request gives an empty user list.
		if (udataSet != null)
		{
			udataSet.first();
			while (!udataSet.eof())
			{
				user = new User();
				user.setuCode(udataSet.getFieldValue("EmpNo"));
				user.setuName(udataSet.getFieldValue("EmpNm"));
				users.add(user);
				udataSet.next();
			}
		}
	}

	/**
	 * 初始化博客数据
	 */
	private void iniBlogData()
	{
		blogs = new ArrayList<Blog>();
		Blog blog = null;
		// A null DataSet gives an empty blog list, which the handler shows as the empty-data
		// panel.
		if (bdataSet != null)
		{
			bdataSet.first();
			while (!bdataSet.eof())
			{
				blog = new Blog();
				blog.setDocNo(bdataSet.getFieldValue("DocNo"));
				blog.setDocName(bdataSet.getFieldValue("DocName"));
				blog.setEmpNo(bdataSet.getFieldValue("EmpNo"));
				blog.setEmpNm(bdataSet.getFieldValue("EmpNm"));
				// The server's RegDt column becomes the date that the adapter and the detail
				// screen display.
				blog.setDocDt(bdataSet.getFieldValue("RegDt"));
				blog.setAuditState(bdataSet.getFieldValue("AuditState"));

				blogs.add(blog);
				bdataSet.next();
			}
		}
	}

	/**
	 * 改变标题的值
	 * 
	 * @param vlaue
	 *            标题
	 */
	private void changeTitleValue(String vlaue)
	{
		if (title != null)
		{
			// An empty value shows the default title; any other value X shows "X的博客".
			if (vlaue.equals(""))
			{
				title.setText("博客社区");
			} else if (!vlaue.equals(""))
			{
				title.setText(vlaue + "的博客");
			}
		}
	}
}
