/*
 * Shows the pending records of the category in RatifyVar.BLKINDNO as ViewPager pages, with a row
 * of dot indicators, and lets the user approve them. mutual fetches a comma-separated string from
 * "GetUnExDetailList" on a worker thread. mHandler splits that string into resultData and builds
 * one leading page plus one page per item. Approval starts from the confirmation dialog's OK
 * button, or from a returning screen with result code 1. Either way it sends "SPAgree" with
 * RatifyVar.BLNO, and a "0" reply posts code 2. The handler then calls RatifyVar.GETNEXT and
 * either rebuilds the pages or finishes. BLNO is cleared on the return button and in onStop.
 */
package com.daldedex.oa.ratify.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.ratify.adapter.MyPagerAdapter;
import com.daldedex.oa.ratify.listener.DetailPageChangeListener;
import com.daldedex.oa.ratify.utils.RatifyVar;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewPoolDetailAcvitity extends FragmentActivity implements
		View.OnClickListener {
	
	/**
	 * Handles codes from the worker threads: 1 data loaded, 0 empty or approval not confirmed, -1
	 * network error with the ExceptionType in obj, and 2 approval succeeded.
	 */
	private Handler mHandler;
	
	private TextView headTxt;		//主标题
	//弹出窗体控件
	private View view;
	private Dialog dialog;
	private TextView msgTxt;			//显示的信息对象
	private Button cancel;
	private Button ok;

	// 翻页
	private ViewPager viewPager;
	private ViewGroup viewPoints; 		//底部显示点的对象
	private List<Fragment> fragmentList;
	/**
	 * One dot per fragment. The array is handed to DetailPageChangeListener so it can switch the
	 * highlighted dot.
	 */
	private ImageView[] imageViews;
	private ImageView imageView;

	/**
	 * The raw comma-separated reply, written by the worker thread before it posts status 1.
	 */
	private String values;			//服务器返回的值
	private List<String> resultData; 	//保存截取后的数据集
	
	private LinearLayout addPoolBtn;
	private LinearLayout returnBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_pool_details);
		
		//初始化控件
		iniView();
		mutual();
	}

	/**
	 * Inflates the shared dialog layout and routes both buttons to onClick. The dialog is kept in
	 * a field so that the base_ok and base_cancel branches can cancel it.
	 */
	private void agreeAlert(){
		//创建View
		View view = getLayoutInflater().inflate(R.layout.base_dialog, null);
		//控件赋值，信息值
		String msg = getResources().getString(R.string.agree_alert_msg);
		msgTxt = (TextView) view.findViewById(R.id.base_alert_msg);
		msgTxt.setText(msg);
		//取消、确定按钮
		cancel = (Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(this);
		ok = (Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(this);
		//返回创建的弹出窗体
		dialog = UIHelper.showCustomDialog(view,this,true);
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		// This button only opens the confirmation. The request itself is sent from the base_ok
		// branch.
		case R.id.review_pool_details_agree_llayout: //同意操作
			agreeAlert();
			break;
		case R.id.review_pool_details_return_llayout:
			RatifyVar.BLNO = ""; //返回时，将值清空
			this.finish();
			break;
		case R.id.base_ok: //确定按钮按下事件
			dialog.cancel();			
			//确认后实现同意在功能
			agree();
			break;
		case R.id.base_cancel: //取消按钮按下事件
			dialog.cancel();
			break;
		default:
			break;
		}
	}
	
	 @Override
	protected void onStop() {
		// BLNO is cleared whenever the activity stops being visible, not only when it is closed
		// with the return button.
		RatifyVar.BLNO = ""; //离开时，将值清空
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//返回标识为1时，进行同意操作
		if(resultCode == 1){
			agree();
		}		
	}
	
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// When view is non-null, Back is passed to it and false is returned. Otherwise the default
		// key handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK && view != null){
			view.onKeyDown(keyCode, event);
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	// 初始化控件以及逻辑编写
	@SuppressLint("HandlerLeak")
	private void iniView() {
		
		viewPager = (ViewPager) findViewById(R.id.review_pool_details_viewpager);
		headTxt = (TextView) findViewById(R.id.head_left_text);
		String nowAction = getResources().getString(R.string.review_pool);
		//命名规则：中文 ：（父节点项内容 - 当前所在操作）
		headTxt.setText(getResources().getString(R.string.ratify_head_detail,RatifyVar.BLKINDNAME,nowAction));
		
		viewPoints = (ViewGroup) findViewById(R.id.viewGroup);

		addPoolBtn = (LinearLayout) findViewById(R.id.review_pool_details_agree_llayout);
		addPoolBtn.setOnClickListener(this);

		returnBtn = (LinearLayout) findViewById(R.id.review_pool_details_return_llayout);
		returnBtn.setOnClickListener(this);
		
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				int result = msg.what;
				switch (result) {
				case 1:
					UIHelper.cancelCustomWaitDialog();
					// iniData must run before iniEvent, because the fragment count is taken from
					// resultData.
					iniData();
					iniEvent();
					break;
				case 0:
					//数据为空时	
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showCustomTost(ReviewPoolDetailAcvitity.this, 3, getResources().getString(R.string.result_null), 0);
					break;
				case -1:
					//网络链接出现错误
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showConnetionErrorTost(ReviewPoolDetailAcvitity.this, (ExceptionType) msg.obj);
					break;
				case 2: 
					//执行当前所选项同意成功，进行下一条同意
					RatifyVar.GETNEXT(RatifyVar.BLNO);
					//判断是否还有数据，如果有则按照同样的方式继续刷新页面，如果没有则退出
					if(RatifyVar.BLNO != ""){
						// The pages are rebuilt from the existing resultData. iniData is not run
						// again here.
						iniEvent();
						UIHelper.showCustomTost(ReviewPoolDetailAcvitity.this, 1, getResources().getString(R.string.ratify_true_next), 0);
					}else{
						//全部完毕
						UIHelper.cancelCustomWaitDialog();
						UIHelper.showCustomTost(ReviewPoolDetailAcvitity.this, 1, getResources().getString(R.string.ratify_true), 0);						
						//退出
						ReviewPoolDetailAcvitity.this.finish();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void iniEvent() {

		// A fresh fragment list is created on each rebuild. Fragments are added before the dots,
		// because the dot count is read from this list.
		fragmentList = new ArrayList<Fragment>();
		FragmentManager fm = getSupportFragmentManager();
		
		addFragmentForViewPager();
		addPoints();

		viewPager.setAdapter(new MyPagerAdapter(fm, fragmentList));
		viewPager.setOnPageChangeListener(new DetailPageChangeListener(imageViews));
		// Keeps up to two pages on each side of the current page alive instead of recreating them.
		viewPager.setOffscreenPageLimit(2);
	}

	private void mutual(){
		
		Thread t = new Thread(){
			public void run() {
				Message msg = new Message();
				Map<String,String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)ReviewPoolDetailAcvitity.this.getApplication()).getUserMarkNo());
				param.put("BlKindNo", RatifyVar.BLKINDNO);
				//实例化请求类
				HttpTools ht = new HttpTools((InfoApplication)ReviewPoolDetailAcvitity.this.getApplication(), "GetUnExDetailList", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
				
				if(result.isIsSuccess()){
					values = result.getResultStr();
					// A null or zero-length reply is reported as status 0, which shows the
					// empty-result toast.
					if(values == null || values.length() <= 0){
						msg.what = 0;
					}else{
						msg.what = 1;
					}
				}else{
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}				
				mHandler.sendMessage(msg);
			}
		};
		UIHelper.showCustomWaitDialog(ReviewPoolDetailAcvitity.this, "", true, false);
		t.start();
	}
	
	// 创建fragment加入容器
	private void addFragmentForViewPager() {
		// One page built with -1 comes before the item pages. Three items therefore give four
		// fragments and four dots.
		fragmentList.add(new FragmentModule(-1));
		for (int i = 0; i < resultData.size(); i++) {
			fragmentList.add(new FragmentModule(i)); // 根据返回值数目，创建fragment
		}
	}

	private void addPoints() {
		// Old dots are removed so that a rebuild after an approval does not add a second row of
		// them.
		viewPoints.removeAllViews();
		// 根据fragmentList进行添加，创建出来的点数目应该跟fragment数目一致
		imageViews = new ImageView[fragmentList.size()];
		for (int i = 0; i < fragmentList.size(); i++) {
			imageView = new ImageView(this);

			// 点的大小 10dp
			int px = UIHelper.dip2px(this, 10.0F);
			ViewGroup.LayoutParams pl = new ViewGroup.LayoutParams(px, px);

			imageView.setLayoutParams(pl);
			// 设置point距离
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;

			// The first dot starts highlighted to match page 0.
			if (i == 0) {
				// 第一张图片显示为选中状态
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				// 其他图片全部设置为未选中状态
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
			viewPoints.addView(imageViews[i]);
		}
	}
	
	//将数据进行截取存入到集合数据中
	private List<String> iniData(){
		resultData = new ArrayList<String>();
		// A reply of "a,b,c" gives three entries. String.split drops trailing empty strings, so
		// "a,b," gives two.
		String [] tables = values.split(",");
		for(String temp : tables)
		{
			resultData.add(temp);
		}
		return resultData;
	}
	
	//同意事件，发送请求返回数据
	private void agree(){
		Thread t = new Thread(){
			public void run() {
				Message msg = new Message();
				Map<String,String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)ReviewPoolDetailAcvitity.this.getApplication()).getUserMarkNo());
				param.put("BlKindNo", RatifyVar.BLKINDNO);
				String blNos = RatifyVar.BLNO;
				// The current BLNO is read on the worker thread when the request is built.
				param.put("BlNoList", blNos);
				//实例化请求类
				HttpTools ht = new HttpTools((InfoApplication)ReviewPoolDetailAcvitity.this.getApplication(), "SPAgree", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
				if(result.isIsSuccess()){
					// Only a reply of exactly "0" counts as success. Any other successful reply
					// posts 0.
					if(result.getResultStr().equals("0")){						
						msg.what = 2;
					}else{
						msg.what = 0;
					}
				}else{
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}				
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The dialog is shown after the thread starts. The handler cannot close it before this
		// method returns on the main thread.
		UIHelper.showCustomWaitDialog(this, "", true, false);
	};
	
	@Override
	protected void onDestroy() {		
		// Closes any open wait dialog if the activity is destroyed while a request is still
		// running.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
}
