/*
 * Shows one work evaluation record and lets the user edit it, delete it or register its receipt
 * through server calls. When the intent carries a list, the record is shown in a three-page pager
 * so the user can swipe to its neighbours. onCreate reads the intent extras, builds the views and
 * the handler, then either shows the passed record or fetches it from the server. Worker threads
 * post their results to mHandler with a code (1 load, 2 delete, 3 receive, -1 error), and the
 * handler updates the screen and closes the wait dialog. After a swipe, the pager jumps back to
 * its middle page and refills its three pages around myPosition.
 */
package com.daldedex.oa.workevaluation.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.workevaluation.entity.Workeva;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作评价详情界面
 */
public class WorkevaDetailActivity extends Activity implements View.OnClickListener{
	private RelativeLayout modifyBtn;			            //修改按钮
	private RelativeLayout deleteBtn;			            //删除按钮
	private RelativeLayout receptBtn;						 //接收按钮
	private RelativeLayout returnBtn;			            //返回按钮
	private InfoApplication infoApplication;                //应用实例
	private Workeva currentWorkeva;				            //当前的评价
	private Workeva previousWorkeva;			            //前一个评价
	private Workeva nextWorkeva;					        //后一个评价
	/**
	 * Set from the "IsSelf" extra; when false, the modify and delete buttons are hidden.
	 */
	private boolean isSelf  = false;                        //是否可以修改或删除
	/**
	 * Set after a successful receive or edit; the return button then reports RESULT_OK so the
	 * caller can refresh.
	 */
	private boolean isChange = false;                       //数据是否有变化，如删除应该为true
	private boolean isNotRecept = false; 					//是否未签收
	private TextView previousContentText;		            //获取前一条内容
	private TextView contentText;							//当前内容
	private TextView nextContentText;						//下一条内容
	private TextView title;									//标题
	private TextView previousTitle;                         //前一条标题
	private TextView nextTitle;								//后一条标题
	/**
	 * Created in iniView on the main thread; every worker thread here posts its result to it.
	 */
	private Handler mHandler;									   
	/**
	 * Holds three pages (previous, current, next) in list mode, or a single page otherwise.
	 */
	private	List<View> mViews = null;
	private ViewPager mViewPager;
	/**
	 * Index in list of the record shown on the middle page; it stays 0 when no list entry matches.
	 */
	private int myPosition = 0;
	private List<Workeva> list = null;								//评价列表
	/**
	 * Set by onPageSelected when a swipe lands on a real neighbour, and cleared once scrolling
	 * settles.
	 */
	private boolean mIsChanged = false;
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.we_detail_return_rel :
			// Only the return path depends on isChange; a successful delete sets its own result in
			// the handler.
			if (isChange){
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.we_detail_modify_rel :
			// Request code 99 is matched in onActivityResult to reload the record after editing.
			Intent intent = new Intent(WorkevaDetailActivity.this,WorkevaEditActivity.class);
			intent.putExtra("Workeva", currentWorkeva);
			startActivityForResult(intent, 99);
			break;
		case R.id.we_detail_recept_rel :
			doRecept();
			break;
		case R.id.we_detail_delete_rel :
			doDelete();
			break;
		default :
				break;
		}
		
	}
	/**
	 * 登记接收
	 */
	private void doRecept(){
		// The server answers with a string, and the handler treats "1" as success, for example
		// hiding the receive button.
		Thread t = new Thread(){
			public void run(){
					Message msg = new Message();
					Map<String,String> param  = new HashMap<String,String>();
					param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
					param.put("DocNo", currentWorkeva.getDocNo());
					HttpTools ht = new HttpTools((InfoApplication)getApplication(),"ReceiveTAM022",param);
					HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
					if(result.isIsSuccess()){
						String strRes = result.getResultStr();
						msg.what = 3;
						msg.obj = strRes;
					}else{
						msg.what = -1;
						msg.obj = result.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The wait dialog stays open until the handler cancels it after any message, success or
		// error.
		UIHelper.showCustomWaitDialog(this, "接收中...", false, false);
	}
		
		  /**
	    * 重写oncreate（）方法
	    */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workeva_detail);
		getRequestData();
		iniView();
		// Without a list, an intent that carried only "NO" leaves DocName empty, so the record is
		// fetched; a full object is shown as it is.
		if (list==null){
			if (currentWorkeva.getDocName()==null||currentWorkeva.getDocName().equalsIgnoreCase("")){				
				getDataForNet();
			}else{
				title.setText(currentWorkeva.getDocName());
				contentText.setText(currentWorkeva.getDocText());
			}
		}else{
			// In list mode the previous and next pages are filled directly from the list entries,
			// and blanked at either end.
			title.setText(currentWorkeva.getDocName());
			contentText.setText(currentWorkeva.getDocText());
			if (previousWorkeva != null ){
				previousTitle.setText(previousWorkeva.getDocName());
				previousContentText.setText(previousWorkeva.getDocText());
			}else{
				previousTitle.setText("");
				previousContentText.setText("");
			}
			if (nextWorkeva != null){
				nextTitle.setText(nextWorkeva.getDocName());
				nextContentText.setText(nextWorkeva.getDocText());
			}else{
				nextTitle.setText("");
				nextContentText.setText("");
			}
		}
	}
	/**
	 *获取Intent中传送过来的信息
	 */
	private void getRequestData() {
		infoApplication = (InfoApplication) getApplication();
		Intent intent = getIntent();
		// A full record under "woObject" is preferred; otherwise a blank record holding only the
		// "NO" document number is created.
		currentWorkeva = (Workeva) intent.getSerializableExtra("woObject");
		if (currentWorkeva ==null){
			currentWorkeva = new Workeva();
			currentWorkeva.setDocNo(intent.getStringExtra("NO"));
		}
		//标记是否可以修改
		isSelf = intent.getBooleanExtra("IsSelf",false);
		isNotRecept = intent.getBooleanExtra("IsNotRecept",false);
		list = (List<Workeva>) intent.getSerializableExtra("WOS");
		if (list != null){
			// The loop does not break, so the last entry with the same DocNo wins; with no match,
			// the intent's own record stays current at position 0.
			for (int i=0;i<list.size();i++){
				if (list.get(i).getDocNo().equals(currentWorkeva.getDocNo())){
					myPosition = i;
					currentWorkeva = list.get(myPosition);
				}
			}
			// Example: with three entries and a match at index 0, previous is null and next is
			// entry 1; a match at index 2 gives entry 1 and null.
			if (myPosition>0){
				previousWorkeva = list.get(myPosition-1);
			}else{
				previousWorkeva = null;
			}
			if (myPosition<list.size()-1){
				nextWorkeva = list.get(myPosition+1);
			}else{
				nextWorkeva = null;
			}
		}
	}
	/**
	 * 初始化界面
	 */
	@SuppressLint("HandlerLeak")
	private void iniView() {
		modifyBtn = (RelativeLayout) findViewById(R.id.we_detail_modify_rel);
		modifyBtn.setOnClickListener(this);
		deleteBtn = (RelativeLayout) findViewById(R.id.we_detail_delete_rel);
		deleteBtn.setOnClickListener(this);
		receptBtn = (RelativeLayout)findViewById(R.id.we_detail_recept_rel);
		receptBtn.setOnClickListener(this);
		//根据是否可以修改来隐藏按钮
		if (!isSelf){
			modifyBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
		}
		//根据是否可以接收来隐藏按钮
		if (isNotRecept){
			receptBtn.setVisibility(View.VISIBLE);
		}else{
			receptBtn.setVisibility(View.GONE);
		}
		returnBtn = (RelativeLayout) findViewById(R.id.we_detail_return_rel);
		returnBtn.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.workeva_detail_vp);
		// The page listener is only attached in list mode, because paging reads list.
		if (list != null)
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		// This assigns title and contentText, which onCreate uses right after iniView returns.
		iniViewPagerContext();
		
		// Message codes match the worker threads: 1 load, 2 delete, 3 receive, -1 error with an
		// ExceptionType.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:				//读取评价数据完成
					if(currentWorkeva!=null){
							title.setText(currentWorkeva.getDocName());
							contentText.setText(currentWorkeva.getDocText());
					}
					break;	
				case 2:	
					if(msg.obj.toString().equalsIgnoreCase("1")){
						UIHelper.showCustomTost(infoApplication, 1, "删除成功", Toast.LENGTH_SHORT);
						setResult(RESULT_OK);
						finish();
					}else{
						UIHelper.showCustomTost(infoApplication, 1, "删除失败", Toast.LENGTH_SHORT);
					}
					break;
				case 3:	
					if(msg.obj.toString().equalsIgnoreCase("1")){
						isChange = true;
						receptBtn.setVisibility(View.GONE);
						UIHelper.showCustomTost(infoApplication, 1, "接收成功", Toast.LENGTH_SHORT);
					}else{
						UIHelper.showCustomTost(infoApplication, 1, "接收失败", Toast.LENGTH_SHORT);
					}
					break;
				case -1:				//有异常——错误信息
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showConnetionErrorTost(WorkevaDetailActivity.this,(ExceptionType)msg.obj);
					break;
				}
				// Runs after every case, so a caller never has to close the dialog itself.
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}
	/**
	 * 从网络读取当前评价的数据
	 */
	private void getDataForNet(){
		Thread t = new Thread(){
			public void run(){
					Message msg = new Message();
					Map<String,String> param  = new HashMap<String,String>();
					param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
					param.put("DocNo", currentWorkeva.getDocNo());
					HttpTools ht = new HttpTools((InfoApplication)getApplication(),"GeTAM022DataOfNo",param);
					HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
					if(result.isIsSuccess()){
						DataSet ds = result.getResultDs();
						msg.what = 1;
						// The position in obj is not read by case 1, which shows currentWorkeva
						// instead.
						msg.obj = myPosition;
						// fillWo changes currentWorkeva on the worker thread before the message is
						// sent, so the handler sees the loaded fields.
						fillWo(ds);		
					}else{
						msg.what = -1;
						msg.obj = result.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "载入数据...", false, false);
	}
	/**
	 * 用数据集填充当前评价
	 * @param ds 数据集
	 */
	private void fillWo(DataSet ds) {
		ds.first();
		// Only the first row is used; an empty data set leaves the record's fields unchanged.
		if ((ds != null) && ! ds.eof()) {
			this.currentWorkeva.setDocName(ds.getFieldValue("DocName"));
			this.currentWorkeva.setDocText(ds.getFieldValue("DocText"));
			this.currentWorkeva.setEmpNo(ds.getFieldValue("EmpNo"));
			this.currentWorkeva.setKindNo(ds.getFieldValue("KindNo"));
			this.currentWorkeva.setCourseType(ds.getFieldValue("CourseType"));
			this.currentWorkeva.setDocDt(ds.getFieldValue("DocDt"));
		}
	}
	  /**
		 * 刪除本条
		 */
		private void doDelete(){
			Thread t = new Thread(){
				public void run(){
						Message msg = new Message();
						Map<String,String> param  = new HashMap<String,String>();
						param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
						param.put("DocNo", currentWorkeva.getDocNo());
						HttpTools ht = new HttpTools((InfoApplication)getApplication(),"DeleteTam022",param);
						HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
						if(result.isIsSuccess()){
							// Code 2 closes the screen with RESULT_OK only when the server string
							// is "1"; any other string shows a failure toast.
							msg.what = 2;
							msg.obj = result.getResultStr();
						}else{
							msg.what = -1;
							msg.obj = result.getErrMsg().getExcType();
						}
						mHandler.sendMessage(msg);
				}
			};
			t.start();
			UIHelper.showCustomWaitDialog(this, "删除中...", false, false);
	}
		/**
		 * 修改资料后
		 */
		@Override
		protected void onActivityResult(int requestCode,int resultCode,Intent data){
			// After a successful edit the record is reloaded from the server and the change is
			// remembered for the return result.
			if(requestCode == 99 && resultCode == RESULT_OK){
					getDataForNet();
					isChange = true;
			}
		}
		
		/**iniViewPagerContext
		 * 根据条件增加ViewPager的conetxt
		 */
		private void iniViewPagerContext(){
			mViews = new ArrayList<View>();
			View v;
			if (list != null){
				// Page 0 holds the previous record, page 1 the current one and page 2 the next;
				// the text views of each are kept for later refills.
				for ( int i = 0 ;i < 3; i++){
					v = getLayoutInflater().inflate(R.layout.workeva_detail_vp_context, null);
					if (i == 1){
						contentText = (TextView) v.findViewById(R.id.we_detail_txt);
						title = (TextView) v.findViewById(R.id.we_detail_title);
					}
					if (i == 0){
						previousContentText = (TextView) v.findViewById(R.id.we_detail_txt);
						previousTitle = (TextView) v.findViewById(R.id.we_detail_title);
						}
					if (i == 2){
						nextContentText = (TextView) v.findViewById(R.id.we_detail_txt);
						nextTitle = (TextView) v.findViewById(R.id.we_detail_title);
					}
					mViews.add(v);
				}
			}else{
				// Without a list, a single page holds the current record and no paging occurs.
				v = getLayoutInflater().inflate(R.layout.workeva_detail_vp_context, null);
				contentText = (TextView) v.findViewById(R.id.we_detail_txt);
				title = (TextView) v.findViewById(R.id.we_detail_title);
				mViews.add(v);
			}
			mViewPager.setAdapter(new MyPagerAdapter());
			mViewPager.setCurrentItem(1);
		}
		/**
		 * Serves the fixed views in mViews: each page is added to the pager when instantiated and
		 * removed when destroyed.
		 */
		private class MyPagerAdapter extends PagerAdapter{

			@Override
			public void destroyItem(View v, int position, Object obj) {
				((ViewPager) v).removeView(mViews.get(position));
			}

			@Override
			public void finishUpdate(View arg0) {
				
			}

			@Override
			public int getCount() {
				return mViews.size();
			}

		
			@Override
			public Object instantiateItem(View v, int position) {
				((ViewPager)v).addView(mViews.get(position));
				return mViews.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Identity works because instantiateItem returns the page view itself as its key.
				return arg0 == arg1;
			}

			@Override
			public void restoreState(Parcelable arg0, ClassLoader arg1) {
				
			}

			@Override
			public Parcelable saveState() {
				// Nothing is saved, so the pager keeps no state of its own across recreation.
				return null;
			}

			@Override
			public void startUpdate(View arg0) {
				
			}
			
		}
		/**
		 * Swipes move myPosition in onPageSelected; the pages are refilled only when scrolling
		 * stops, so the text does not change mid-animation.
		 */
		private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener{
			@Override
			public void onPageScrollStateChanged(int pState) {
				// Waiting for SCROLL_STATE_IDLE lets the swipe animation finish before the
				// contents are rebuilt.
				if ((pState==ViewPager.SCROLL_STATE_IDLE) && (mIsChanged)){ //在屏幕翻转的时候执行
					mIsChanged = false;
					currentWorkeva = list.get(myPosition);
					title.setText(currentWorkeva.getDocName());
					contentText.setText(currentWorkeva.getDocText());
					//重新建立
					mViewPager.setCurrentItem(1,false);
					// The neighbours are recomputed as in getRequestData, and a page is blanked
					// when its neighbour does not exist.
					if (myPosition>0){
						previousWorkeva = list.get(myPosition-1);
						previousTitle.setText(previousWorkeva.getDocName());
						previousContentText.setText(previousWorkeva.getDocText());
					}else{
						//重置前项Context
						previousWorkeva = null;
						previousTitle.setText("");
						previousContentText.setText("");
					}
					if (myPosition<list.size()-1){
						nextWorkeva = list.get(myPosition+1);
						nextTitle.setText(nextWorkeva.getDocName());
						nextContentText.setText(nextWorkeva.getDocText());
					}else{
						nextTitle.setText("");
						nextContentText.setText("");
						//重置后项Context
						nextWorkeva = null;
					}
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				if (list != null){//有列表时才翻页处理
					// Landing on page 0 means the user swiped back to the previous record, and
					// landing on page 2 means forward to the next.
					if (position == 0){
						myPosition--;
					}else if (position ==2){
						myPosition++;
					}
					// Example: with two entries and myPosition 1, a swipe to page 2 gives 2, which
					// equals the size, so it is clamped back to 1, the pager returns to page 1 and
					// a toast is shown.
					if(myPosition == list.size()){
						myPosition = list.size() - 1;
						mViewPager.setCurrentItem(1);
						//没有下一条数据了
						UIHelper.showCustomTost(WorkevaDetailActivity.this, 3, "没有下一条数据。", Toast.LENGTH_SHORT);
						}else if (myPosition < 0){
							myPosition = 0;
							mViewPager.setCurrentItem(1);
							UIHelper.showCustomTost(WorkevaDetailActivity.this, 3, "没有上一条数据。", Toast.LENGTH_SHORT);
						}else{
							// Only a valid move sets the flag, so the clamped cases do not refill
							// the pages.
							mIsChanged = true;
						}
				}
			}
			
		}
}
