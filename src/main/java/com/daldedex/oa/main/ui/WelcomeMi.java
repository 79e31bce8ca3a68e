/*
 * Shows a full-screen introduction for one of the app's main modules, chosen by the caller through
 * the integer extra "Type". onCreate sets the layout and calls iniView, which reads the extra,
 * wires the return button and hands the type to iniViewPager. iniViewPager builds one page per
 * module from the same item layout, wraps them in a WelcomeAdapter and opens the pager at the page
 * whose index equals the type. The user can swipe to other modules' pages, and the return button
 * closes the activity.
 */
package com.daldedex.oa.main.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.main.adapter.WelcomeAdapter;
import com.valbenor.oa.R;

import java.util.ArrayList;

/**
* 主页大模块介绍页面
*/
public class WelcomeMi extends BaseActivity implements View.OnClickListener {
	
	/** 返回按钮 */
	private RelativeLayout returnBtn;
	/** ViewPager */
	private ViewPager viewPager;
	/** 模块介绍 */
	private TextView introduceTxt;
	/** logo */
	private ImageView moduleIcon;
	
	
	/**
	 * Only the return button registers this activity as its listener, so any other id falls
	 * through the switch and does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
			case R.id.wmi_return_btn:
				finish();
				break;
		}
	}
	
	/**
	 * The content view must be set before iniView, because iniView looks up views by id in that
	 * layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_module_introduce_viewpager);
		iniView();
	}
	
	/**
	* 初始化页面组件
	*/
	private void iniView() {
		//在这里根据传递过来的值来判定那个大模块被点击
		int type = getIntent().getIntExtra("Type", -1);
		// A missing extra gives -1, and the activity is asked to close; finish() does not return,
		// so the rest of the setup below still runs with type -1.
		if (type == -1) {
			finish();
		}

		//返回按钮
		returnBtn = (RelativeLayout) findViewById(R.id.wmi_return_btn);
		// Clicks on the return button reach onClick above, which matches its id and calls
		// finish().
		returnBtn.setOnClickListener(this);
		//在这里初始化ViewPager
		iniViewPager(type);
	}
	
	/**
	* 初始化ViewPager
	*/
	private void iniViewPager(int type) {
		// The order in which pages are added below fixes the index of each module: message 0,
		// topic 1, meeting 2, contacts 3, task 4, and so on through CRM at 16, 17 pages in all.
		// The incoming type is used as a page index, so inserting or reordering a block shifts
		// which module a given type opens.
		viewPager = (ViewPager) findViewById(R.id.welcome_introduce_viewpager);
		ArrayList<View> activitysPages = new ArrayList<View>();
		
		//取得资源
		Resources res = getResources();
		//消息
		View view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		// introduceTxt and moduleIcon are reassigned for every page, so after this method they
		// point at the views of the last page built, the CRM page.
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_msg));
		this.moduleIcon.setImageResource(R.drawable.message);
		activitysPages.add(view);
		//话题
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_topic));
		this.moduleIcon.setImageResource(R.drawable.topic);
		activitysPages.add(view);
		//会议
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_meeting));
		this.moduleIcon.setImageResource(R.drawable.meeting);
		activitysPages.add(view);
		//联系人
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_linkman));
		this.moduleIcon.setImageResource(R.drawable.linkman);
		activitysPages.add(view);
		//任务
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_task));
		this.moduleIcon.setImageResource(R.drawable.task);
		activitysPages.add(view);
		//工作考核
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_work_evaluation));
		this.moduleIcon.setImageResource(R.drawable.work_evaluation);
		activitysPages.add(view);
		//代办
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_backlog));
		this.moduleIcon.setImageResource(R.drawable.backlog);
		activitysPages.add(view);
		//今日
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_today));
		this.moduleIcon.setImageResource(R.drawable.today);
		activitysPages.add(view);
		//工作日程
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_schedule));
		this.moduleIcon.setImageResource(R.drawable.schedule);
		activitysPages.add(view);
		//备忘录
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_memo));
		this.moduleIcon.setImageResource(R.drawable.memo);
		activitysPages.add(view);
		//笔记
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_note));
		this.moduleIcon.setImageResource(R.drawable.note);
		activitysPages.add(view);
		//资源
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_resource));
		this.moduleIcon.setImageResource(R.drawable.resource);
		activitysPages.add(view);
		//新闻
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_news));
		this.moduleIcon.setImageResource(R.drawable.news);
		activitysPages.add(view);
		//公告
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_notice));
		this.moduleIcon.setImageResource(R.drawable.notice);
		activitysPages.add(view);
		//博客
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_blog));
		this.moduleIcon.setImageResource(R.drawable.blog);
		activitysPages.add(view);
		//审批
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_ratify));
		this.moduleIcon.setImageResource(R.drawable.ratify);
		activitysPages.add(view);
		//CRM
		view = getLayoutInflater().inflate(R.layout.welcome_module_introduce, null);
		this.introduceTxt = (TextView) view.findViewById(R.id.wmi_lbl);	
		this.moduleIcon = (ImageView) view.findViewById(R.id.type_icon_logo);
		this.introduceTxt.setText(res.getString(R.string.wmi_crm));
		this.moduleIcon.setImageResource(R.drawable.crm);
		activitysPages.add(view);
		
		// The adapter receives the fully built list of 17 inflated views; no page is created
		// later.
		WelcomeAdapter adpter = new WelcomeAdapter(activitysPages);
		viewPager.setAdapter(adpter);
		// The type picks the starting page, e.g. type 2 opens on the meeting page. The support
		// ViewPager clamps an index outside 0..16 to the nearest valid page, so -1 would show page
		// 0.
		viewPager.setCurrentItem(type);
	}
	
}
