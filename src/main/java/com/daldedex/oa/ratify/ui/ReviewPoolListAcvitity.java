/*
 * Lists the bills staged in the shared review pool, narrowed by the shared filter selections, and
 * sends approval requests for them to the server. The list is rebuilt from the static RatifyVar
 * maps on creation, on restart, after the user confirms approval and after each approval outcome.
 * The same pass fills the list of bill numbers that the approval workers read. Approval runs on a
 * background thread, either one request per bill behind a cancellable progress dialog, or in
 * batches of ten after a filter screen returns. The workers report only through the Handler, which
 * removes approved bills from the pool on the main thread. Sorting and per-field filtering are
 * reached through a popup that lists each keyword field twice.
 */
package com.daldedex.oa.ratify.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.ratify.adapter.RatifyListSortPwAdapter;
import com.daldedex.oa.ratify.adapter.ReviewPoolAdapter;
import com.daldedex.oa.ratify.comparator.RatifyComparator;
import com.daldedex.oa.ratify.entity.RatifyLookType;
import com.daldedex.oa.ratify.entity.RatifyObject;
import com.daldedex.oa.ratify.utils.RatifyVar;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReviewPoolListAcvitity extends BaseActivity implements OnClickListener, OnItemClickListener {
	
	private ReviewPoolAdapter iAdapter;
	private Handler mHandler;
	private RelativeLayout nullLayout;
	private RelativeLayout contextLayout;
	private Button headBtn;
	private LinearLayout returnBtn;
	private RelativeLayout operateBtn;
	/**
	 * Bill numbers that are in the review pool and pass every active filter; iniData replaces this
	 * list on each call, and the approval threads read it by index.
	 */
	private List<String> filtrationNo;
	private RelativeLayout sortBtn;
	private ListView reviewPoolDatas;
	private TextView headTxt;
	/**
	 * Rows shown in the list: one per pool entry, minus the bills that fail a filter; the sort
	 * popup sorts this list in place.
	 */
	private List<RatifyObject> allDatas=null;
	private PopupWindow pwSort;
	private ListView sortListView=null;
	private RatifyListSortPwAdapter pwAdapter=null;
	
    private Button ok;
    private Button cancel;
    private TextView msgTxt;
    private Dialog dialog;
    
    /**
     * Handler code for one finished bill, kept apart from the 0, -1, 4 and default outcome codes.
     */
    private static final int AGREEPROGRESS = 3;
    private int agree_Count = 0; //同意申请的总数
    private int agree_currentNum = 0; //当前进度的完成情况
    private String agree_numMsg=""; //进度提示信息
    private TextView agree_num_msg; //进度提示信息
    private ProgressBar agree_pro; //进度条
    private TextView agree_cancel; //进度取消
    private Dialog agree_dialog; //进度提示框
    /**
     * Set by the progress dialog's cancel button and read by the worker before each bill; a bill
     * whose request is already under way is still sent.
     */
    private boolean IFCancelAgree; //是否取消申请
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_pool_list);
		
		iniView();
		iniEvent();
		iniData();
	}
	/**
	 * The dialog is kept in a field so the ok and cancel branches of onClick can close it.
	 */
	private void agreeAlert(){
		View view = getLayoutInflater().inflate(R.layout.base_dialog, null);
		String msg = getResources().getString(R.string.agree_alert_msg);
		msgTxt = (TextView) view.findViewById(R.id.base_alert_msg);
		msgTxt.setText(msg);
		cancel = (Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(this); 
		ok = (Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(this);
		dialog = UIHelper.showCustomDialog(view, this, true);
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch(vid){
		case R.id.review_pool_return_llayout:
			finish();
			break;
		case R.id.review_operate_llayout:
			// Checks the whole pool, not the filtered list; the filtered count is checked again
			// after the user confirms.
			if(RatifyVar.REVIEWPOOL.size()!=0){
				agreeAlert();
			}else{
				UIHelper.showCustomTost(ReviewPoolListAcvitity.this, 2, getResources().getString(R.string.review_is_null), 10);
			}
			break;
		case R.id.head_switch_btn:
			Intent intent = new Intent(ReviewPoolListAcvitity.this,FiltrationActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.review_sort_llayout:
			showSortSelView(sortBtn,sortBtn);
			break;
		case R.id.base_cancel:
			dialog.cancel();
			break;
		case R.id.base_ok:
			dialog.cancel();
			iniData(); // the pool as it is now: rows may have been deleted since it was listed
			if(filtrationNo.size() != 0){
				AgreeByProgress();
			}else{
				UIHelper.showCustomTost(ReviewPoolListAcvitity.this, 2, getResources().getString(R.string.review_is_null), 10);
			}
			break;
		// Only raises the flag; the worker finishes the bill in flight and records the remaining
		// ones as unsent.
		case R.id.ratify_agree_progress_cancel: //进度界面的取消按钮
			IFCancelAgree = true;
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int viewId = parent.getId();
		switch (viewId) {
		case R.id.review_pool_list_context:
			// The bill number is read from the row's text view and handed to the detail screen
			// through static RatifyVar fields.
			TextView blKindNo = (TextView) view.findViewById(R.id.review_pool_list_item_BlNo);
			RatifyVar.BLNO = blKindNo.getText().toString();
			RatifyVar.ISCHECK_BLNO = false;
			UIHelper.showReviewPoolDetail(ReviewPoolListAcvitity.this);
			break;
		}		
	}
	@Override
	protected void onRestart() {
		// Rebuilds the list from the shared maps each time the activity returns to the foreground,
		// so changes made to them elsewhere show up.
		iniData();
		super.onRestart();
	}
	
	private void iniView(){
		returnBtn = (LinearLayout)findViewById(R.id.review_pool_return_llayout);
		operateBtn = (RelativeLayout)findViewById(R.id.review_operate_llayout);
		sortBtn = (RelativeLayout)findViewById(R.id.review_sort_llayout);
		sortBtn.setVisibility(View.GONE);
		contextLayout = (RelativeLayout)findViewById(R.id.review_pool_context_rlayout);
		nullLayout = (RelativeLayout)findViewById(R.id.review_pool_content_null_rlayout);
		reviewPoolDatas = (ListView)findViewById(R.id.review_pool_list_context);
		headBtn = (Button)findViewById(R.id.head_switch_btn);
		headTxt = (TextView)findViewById(R.id.head_left_text);
	}
	
	@SuppressLint("HandlerLeak")
	private void iniEvent(){
		headBtn.setOnClickListener(this);
		operateBtn.setOnClickListener(this);
		sortBtn.setOnClickListener(this);
		returnBtn.setOnClickListener(this);
		headBtn.setVisibility(View.GONE);
		reviewPoolDatas.setOnItemClickListener(this);
		// The list shows nullLayout whenever its adapter is empty.
		reviewPoolDatas.setEmptyView(nullLayout);
		headTxt.setText(getResources().getString(R.string.ratify_head_ys,RatifyVar.BLKINDNAME));
		// Created on the main thread, so every branch runs on the UI thread, and every branch,
		// including the no-op case 1, ends by closing the wait dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					break;
				// Full success: every filtered bill leaves the pool, filters are cleared, the
				// caller receives -1 (RESULT_OK) and the screen closes.
				case 0:
					//过滤审核通过的单号
					RatifyVar.CHECKVALUES.clear();
					for(int index=0;index<filtrationNo.size();index++){
						RatifyVar.REVIEWPOOL.remove(filtrationNo.get(index));
					}
					//过滤申请审批通过刷新列表
					UIHelper.showCustomTost(ReviewPoolListAcvitity.this, 1, getResources().getString(R.string.ratify_true), 100);
					iniData();
					setResult(-1);
					finish();
					break;
				case -1:
					//网络异常处理
					UIHelper.showConnetionErrorTost(ReviewPoolListAcvitity.this, (ExceptionType) msg.obj);
					break;
				// Each message marks one more bill done, so the third of eight reads "(3/8)" and
				// moves the bar to 3 of a maximum of 8.
				case AGREEPROGRESS: //进度完成情况
					agree_currentNum = agree_currentNum + 1;
					agree_numMsg = "(" + agree_currentNum + "/" + agree_Count + ")";
					agree_num_msg.setText(agree_numMsg); //设置当前进度状态
					agree_pro.setProgress(agree_currentNum); //设置进度条
					break;
				// msg.obj holds the bills approved before the cancel; only those leave the pool,
				// so unsent and failed bills stay listed.
				case 4: //取消了部分数据的审批
					List<String> UnblNoList = (ArrayList<String>) msg.obj;
					for(int i = 0; i < UnblNoList.size(); i++){
						RatifyVar.REVIEWPOOL.remove(UnblNoList.get(i));
					}
					iniData();
					break;
				// Reached with 999 from either worker; obj holds the bills that succeeded, which
				// are removed, while failed bills stay in the pool for another try.
				default: //其余情况都算是审批失败
					List<String> blNoList = (ArrayList<String>) msg.obj;
					for(int i = 0; i < blNoList.size(); i++){
						RatifyVar.REVIEWPOOL.remove(blNoList.get(i));
					}
					UIHelper.showCustomTost(ReviewPoolListAcvitity.this, 2, "服务器审批失败~！", 0);
					iniData();
					break;
				}
				//取消WaitDialog
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}
	
	/**
	 * 读取所有的审核数据和筛选条件进行过滤
	 */
	private void iniData(){
		filtrationNo = new ArrayList<String>();
		allDatas = new ArrayList<RatifyObject>();
		// Every pool entry becomes a row regardless of filters; fieldTexts is null for a bill that
		// has no ALLDATAS entry.
		if(RatifyVar.REVIEWPOOL.keySet().size() != 0){
			Set<String> keys = RatifyVar.REVIEWPOOL.keySet();
			for(String key : keys){
				RatifyObject o = new RatifyObject();
				o.showText = RatifyVar.REVIEWPOOL.get(key);
				o.fieldTexts = RatifyVar.ALLDATAS.get(key);
				allDatas.add(o);
			}			
		}
		//条件筛选
		for(Iterator<String> it = RatifyVar.ALLDATAS.keySet().iterator(); it.hasNext(); ) {
			String key = it.next();//key为BlNo
			Map<String, String> keyworlds = RatifyVar.ALLDATAS.get(key);
			Iterator<String> itKey = keyworlds.keySet().iterator();
			boolean conform = true;//筛选条件中该单据是否符合筛选条件
			while(itKey.hasNext()){
				String keyworld = itKey.next(); //当前单据的筛选字段key
				String keyValue = keyworlds.get(keyworld); //筛选字段value值
				if(RatifyVar.CHECKVALUES.get(keyworld) == null ||
						(RatifyVar.CHECKVALUES.get(keyworld)).size() <= 0){
					conform = true;
					continue;
				}else{
					conform = RatifyVar.CHECKVALUES.get(keyworld).contains(keyValue);//判断符合条件的List集合中是否有当前单据的该筛选字段的keyValue
					if(!conform)
						break;
				}
			}
			//判断单据是否是符合筛选条件的
			if(!conform){
				// The remove drops a row only if RatifyObject's equality matches this object,
				// which carries just the showText taken from ALLBILLS.
				RatifyObject o = new RatifyObject();
				o.showText = RatifyVar.ALLBILLS.get(key);
				allDatas.remove(o);
			}else{
				// Bills in ALLDATAS but not in the pool pass the filter but are not queued for
				// approval.
				if(RatifyVar.REVIEWPOOL.get(key) != null) //筛选后的审批池（可审批池）中存在该单号
				filtrationNo.add(key);
			}
		}
		// A new adapter is set on every call, so the list returns to key-set order and any sort
		// done through the popup is lost.
		iAdapter = new ReviewPoolAdapter(this, allDatas);
		reviewPoolDatas.setAdapter(iAdapter);
		contextLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sends SPAgree requests for the filtered bills in batches of ten on a worker thread, and
	 * reports only after the last batch.
	 */
	private void agree(){
		Thread t = new Thread(){
			@Override
			public void run() {
				int i=0;
				String error="";
				while(i < filtrationNo.size()){
					int count=0;
					String blNos="";
					// Example with 23 bills: batches start at 0, 10 and 20, with counts of 10, 10
					// and 3.
					if(i+10>filtrationNo.size()){
						count = filtrationNo.size() -i;
					}else{
						count =10;
					}
					Message msg = new Message();
					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
					param.put("BlKindNo", RatifyVar.BLKINDNO);
					for(int j = 0; j < count; j ++){
						blNos = blNos + filtrationNo.get(j+i)+",";
					}
					// Drops the trailing separator, so "A,B,C," becomes "A,B,C".
					blNos = blNos.substring(0, blNos.length()-1);
					param.put("BlNoList", blNos);
					HttpTools ht = new HttpTools((InfoApplication)getApplication(), "SPAgree", param);
					Result resutl = ht.getResult(GetResultType.String);
					// The -1 branch only shows a network-error toast, so bills from batches
					// already sent stay in the pool.
					if (!resutl.isIsSuccess()) {
						msg.what = -1;
						msg.obj = resutl.getErrMsg().getExcType();
						mHandler.sendMessage(msg);
						return;
					}
					String resultStr = resutl.getResultStr();
					i=i+10;
					// "0" means the whole batch was accepted; any other response is added to error
					// and later split on commas as bill numbers.
					if(!resultStr.equals("0")){
						error = error + resultStr+",";
					}
					blNos.substring(0, blNos.length()-1);
					//得到非正常审批的数据内容，然后将其从审批列表中剔除
					List<String> blNoLists = new ArrayList<String>(filtrationNo); //clone making a new blno objects
					if(!error.equals("")){
						error = error.substring(0, error.length() - 1); //get rid of last object ","
						String[] errors = error.split(","); //the bill numbers the server could not agree
						for(int j = 0; j < errors.length; j ++){
							blNoLists.remove(errors[j]);
						}
					}
					if(error.equals("")){
						msg.what = 0;
					}else{
						msg.what = 999;
						msg.obj = blNoLists;
					}
					if(i >= filtrationNo.size()){
						mHandler.sendMessage(msg);
					}
				}
				
			}
		};
		// The wait dialog opens after the thread starts and is closed by the Handler whichever
		// message arrives.
		t.start();
		//创建WaitDialog
		UIHelper.showCustomWaitDialog(this,"",true,false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both filter screens are started with request code 2; a result code of 1 from either
		// starts the batched approval, and the request code is not checked.
		if(resultCode == 1){
			agree();
		}
	}
	
	@Override
	protected void onDestroy() {
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
	/**
	 * The popup is created once and reused, but its entries are rebuilt on every call. Keys {Dept,
	 * Date} give four entries: sort by Dept, sort by Date, query by Dept, query by Date, in
	 * key-set order.
	 */
	private void showSortSelView(View anchor,View button){
		View view;
		if(pwSort == null){
			LayoutInflater mInflater = (LayoutInflater)getSystemService
				      (Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.ratify_list_search_sort_pw, null);
			pwSort = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);	
		}else
			view = pwSort.getContentView();
		//数据构建
		List<RatifyLookType> kindDatas = new ArrayList<RatifyLookType>();
		Set<String> datas = RatifyVar.KEYWORLD.keySet();
		for(String v : datas){
			RatifyLookType rt = new RatifyLookType();
			rt.ShowText = "按"+v+"排序";
			rt.type = 1;
			rt.field = v;
			kindDatas.add(rt);
		}
		datas = RatifyVar.KEYWORLD.keySet();
		for(String v : datas){
			RatifyLookType rt = new RatifyLookType();
			rt.ShowText = "按"+v+"查询";
			rt.type = 2;
			rt.field = v;
			kindDatas.add(rt);
		}
		// The item listener is attached only once; later calls swap in fresh entries through
		// setNewDatas.
		if(sortListView==null){
			sortListView = (ListView)view.findViewById(R.id.ratify_sort_lv);
			pwAdapter = new RatifyListSortPwAdapter(ReviewPoolListAcvitity.this, kindDatas);
			sortListView.setAdapter(pwAdapter);
			sortListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each entry is read from the row's tag stored under R.id.data_object.
					RatifyLookType rlt = (RatifyLookType)view.getTag(R.id.data_object);
					pwSort.dismiss();
					if(rlt.type == 1){
						// Sorts the shown rows in place; the order lasts until the next iniData
						// call.
						Collections.sort(allDatas, new RatifyComparator(rlt.field));
						iAdapter.setDatas(allDatas);
					}
					else{
						// Type 2 opens the per-field filter screen for this field under the "key"
						// extra; a result code of 1 from it starts approval in onActivityResult.
						Intent intent = new Intent(ReviewPoolListAcvitity.this,FiltrationByKindActivity.class);
						intent.putExtra("key", rlt.field);
						startActivityForResult(intent, 2);
					}
				}
			});
		}else
			pwAdapter.setNewDatas(kindDatas);
		//设置ListView整体布局高度
		android.widget.RelativeLayout.LayoutParams rel = (LayoutParams) sortListView.getLayoutParams();
        rel.width=LayoutParams.MATCH_PARENT;
        Resources resources = getResources();
        float fPx=TypedValue.applyDimension(
        		TypedValue.COMPLEX_UNIT_DIP, 46, resources.getDisplayMetrics());
        float templine=TypedValue.applyDimension(
        		TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
        int iPx = Math.round(fPx);
        int itempline = Math.round(templine);
        // Each row is 46dp, and 1dp is taken off the total once; at density 2 with 3 entries that
        // gives 92*3-2 = 274px. The height is left unchanged when there are no entries.
        if(kindDatas.size() >0)
        	rel.height = iPx*kindDatas.size()-itempline;
        sortListView.setLayoutParams(rel);
		pwSort.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pwSort.setOutsideTouchable(true);
		// On older platform versions a PopupWindow dismisses on an outside touch only if it has a
		// background drawable.
		pwSort.setBackgroundDrawable(new BitmapDrawable());
		int w = UIHelper.dip2px(ReviewPoolListAcvitity.this, 10);
		int h = button.getHeight();
		// Placed at the bottom-left of the anchor's window, offset 10dp horizontally and by the
		// button's height vertically.
		pwSort.showAtLocation(anchor, Gravity.LEFT|Gravity.BOTTOM, w, h);
	}
	
	/**
	 * 审批进度开始动作
	 */
	private void AgreeByProgress(){
		// Callers start this only with a non-empty filtered list; the loop's last index is what
		// closes the progress dialog.
		IFCancelAgree = false; //默认不取消
		
		agree_Count = filtrationNo.size(); //总数是筛选后的单号数
		agree_currentNum = 0; //当前完成数
		View view = getLayoutInflater().inflate(R.layout.ratify_agree_progress, null);
		//进度提示文字信息
		agree_numMsg = "(0/"+agree_Count+")";
		agree_num_msg = (TextView) view.findViewById(R.id.ratify_agree_progress_num);
		agree_num_msg.setText(agree_numMsg);
		//进度条
		agree_pro = (ProgressBar) view.findViewById(R.id.ratify_agree_progress_bar);
		agree_pro.setMax(agree_Count);
		agree_pro.setProgress(0);
		
		agree_cancel = (TextView) view.findViewById(R.id.ratify_agree_progress_cancel);
		agree_cancel.setOnClickListener(this);
		
		agree_dialog = UIHelper.showCustomDialog(view, this, false);
		// Outside touches cannot close the progress dialog, so its cancel text is the only way to
		// stop early.
		agree_dialog.setCanceledOnTouchOutside(false);
		agree_dialog.show();
		
		Thread t = new Thread(){
			@Override
			public void run() {
				String error="";
				String ungreeblno ="";
				//逐条进行审批
				for(int i = 0; i < agree_Count; i ++){
					String blNO  = filtrationNo.get(i);
					if(!IFCancelAgree){
						//发送到服务端进行单笔审批
						String resultStr = agreeSingle(blNO);
						if(!resultStr.equals("0")){
							error = error + resultStr+","; //审批不成功则返回的每条记录均不为0，则将其添加被error
						}
						Message msgpro = new Message();
						msgpro.what = AGREEPROGRESS;
						mHandler.sendMessage(msgpro);
					}else{ //如果取消了审批，纪录未审批的单号
						ungreeblno = ungreeblno + blNO + ",";
					}
					// Runs on the last index whether the bills finished or were cancelled, so the
					// dialog always closes once the loop ends.
					if(i == agree_Count - 1){
						agree_dialog.cancel(); //审批完成或者取消审批后取消进度条
					}else{
						continue;
					}
				}
				Message msg = new Message();
				// Starts from all filtered bills and removes failed and unsent ones, leaving those
				// that succeeded. Example: [A, B, C, D], B fails and cancel comes after C, so
				// error is "B", unsent is "D" and obj is [A, C].
				List<String> blNoLists = new ArrayList<String>(filtrationNo); //从列表中删除审批失败的数据
				if(!error.equals("")){
					error = error.substring(0, error.length() - 1); //delete the last separator  ","
					String[] errors = error.split(","); 
					for(int j = 0; j <= errors.length - 1; j ++){
						blNoLists.remove(errors[j]);
					}
				}						
				if(!ungreeblno.equals("")){
					ungreeblno = ungreeblno.substring(0, ungreeblno.length() - 1);
					String[] ungreeblnos = ungreeblno.split(",");
					for(int j = 0; j <= ungreeblnos.length - 1; j ++){
						blNoLists.remove(ungreeblnos[j]);
					}
				}
				// A failure outranks a cancel: if both happen the code is 999, so the failure
				// toast is shown.
				if(error.equals("") && ungreeblno.equals(""))
					msg.what = 0;
				else if(!error.equals("")){//如果错误
					msg.what = 999;
					msg.obj = blNoLists;
				}else if(!ungreeblno.equals("")){ //是否取消审批
					msg.what = 4;
					msg.obj = blNoLists;
				}
				mHandler.sendMessage(msg);
				
			}
		};
		t.start();
	}
	
	/**
	 * 运用一条条审批方式进行审批
	 */
	private String agreeSingle(String blNos){
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
		param.put("BlKindNo", RatifyVar.BLKINDNO);
		param.put("BlNoList", blNos);
		HttpTools ht = new HttpTools((InfoApplication)getApplication(), "SPAgree", param);
		Result resutl = ht.getResult(GetResultType.String);
		String resultStr;
		if (!resutl.isIsSuccess()) {
			resultStr = blNos; //请求失败时将该单号视为审批失败
		}else{
			resultStr = resutl.getResultStr();
		}
		return resultStr;
	}
	
}
