/*
 * Shows the pending approval bills of one bill kind (RatifyVar.BLKINDNO) and lets the user tick
 * rows to add them to a review pool or to reject them. mutual fetches a DataSet with the
 * "GetUnExDataByBlKindNo" call on a worker thread and posts a result code to mHandler, which runs
 * on the UI thread and rebuilds the rows through iniAllData, so dataSet must be filled before a
 * what=1 message is handled. Each row's raw text is parsed by dispose into keyword/value pairs
 * that drive the sort and query popup and the keyword filter. The ticked rows, review pool, filter
 * selections and keyword values all live in static RatifyVar maps shared with the filtration,
 * review pool, disagree and detail screens.
 */
package com.daldedex.oa.ratify.ui;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.ratify.adapter.InvoicesAdapter;
import com.daldedex.oa.ratify.adapter.RatifyListSortPwAdapter;
import com.daldedex.oa.ratify.comparator.RatifyComparator;
import com.daldedex.oa.ratify.entity.RatifyLookType;
import com.daldedex.oa.ratify.entity.RatifyObject;
import com.daldedex.oa.ratify.utils.RatifyVar;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RatifyListAcvitity extends BaseActivity implements OnClickListener,OnItemClickListener{
	
	private LinearLayout returnBtn;
	private RelativeLayout listNull;
	private TextView headBar;
	private Button headBarBtn;
	private ListView raListView;
	/**
	 * Rows given to the adapter; static, so it outlives this instance, and the sort popup reorders
	 * it in place.
	 */
	private static List<RatifyObject> allDatas;
	
	
	/**
	 * Once true, onRestart rebuilds from the cached dataSet instead of fetching again.
	 */
	private boolean isFiltration = false;
	
	private RelativeLayout addReviewPool = null;
	private RelativeLayout ratifyDisagree = null;
	private PopupWindow pw;
	private PopupWindow pwSort;
	
	private Handler mHandler;
	private DataSet dataSet;
	
	
	private RelativeLayout ratifysort;
	
	private RelativeLayout ratifyOperate;
	
	private InvoicesAdapter iAdapter;
	
	private ListView sortListView = null;
	
	private RatifyListSortPwAdapter pwAdapter = null;

	/**
	 * Request code for the review pool screen; isRatify marks a return with RESULT_OK, so an empty
	 * refetch closes this screen with RESULT_OK and a non-empty one clears the flag.
	 */
	private final int OPEN_REVIEW_POOL = 11;
	private boolean isRatify = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ratify_list);			
		// Keyword values are gathered again by dispose for this list only, so the sort and query
		// options match these rows.
		RatifyVar.KEYWORLD.clear();
		iniView();
		mutual();
		
	}
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		// Request code 2 is shared with the query-by-kind screen; either return triggers a
		// refetch.
		case R.id.head_switch_btn:
			Intent intent = new Intent(RatifyListAcvitity.this,FiltrationActivity.class);
			startActivityForResult(intent,2);
			break;
		case R.id.ratify_sort_lly:
			showSortSelView(ratifysort, ratifysort);
			break;
		case R.id.ratify_operate_rellayout:
			showOperateSelView(ratifyOperate, ratifyOperate);
			break;
		case R.id.ratify__list_return_llayout:
			// Ticked rows are static; clearing them keeps them from outliving this list.
			if(RatifyVar.CHECKBLNO != null)RatifyVar.CHECKBLNO.clear();
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.ratify_list_add_pool_llayout:
			// The popup closes before the check, so with nothing ticked only the warning toast
			// remains.
			pw.dismiss();
    		if(checkIsChoose()){
    			// addReviewPool rebuilds the list while CHECKVALUES still holds the filter;
    			// clearing it afterwards means later rebuilds show every bill not in the pool.
    			RatifyVar.ISCHECK_BLKINDNO = true;
    			addReviewPool();
    			RatifyVar.CHECKVALUES.clear();
    			intent = new Intent(RatifyListAcvitity.this,ReviewPoolListAcvitity.class);
    			startActivityForResult(intent, OPEN_REVIEW_POOL);
    		}
			break;
		case R.id.ratify_list_disagree_llayout:
			pw.dismiss();
    		if(checkIsChoose()){
    			RatifyVar.ISCHECK_BLKINDNO = true;
    			RatifyVar.BLNO = ""; // the ticked rows, not the bill read last
    			intent = new Intent(RatifyListAcvitity.this,DisagreeRatifyAcvitity.class);
    			startActivityForResult(intent, 1);
    		}
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int vid = parent.getId();
		switch (vid) {
		case R.id.ratify_list_context:
			TextView blKindNo = (TextView)view.findViewById(R.id.ratify_list_item_BlNo);
			// The bill number is taken from the row view's text, not from allDatas by position, so
			// it matches what is shown even after sorting; the detail screen reads RatifyVar.BLNO.
			RatifyVar.BLNO = blKindNo.getText().toString();
			RatifyVar.ISCHECK_BLNO = false;
			Intent intent = new Intent(RatifyListAcvitity.this,RatifyDetailMainAcvitity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1 is the disagree screen and 2 the filter or query screen; both refetch whatever the
		// result code.
		if(requestCode == 2 || requestCode == 1){
			mutual();
		}else if(requestCode == OPEN_REVIEW_POOL && resultCode == 0){
			RatifyVar.REVIEWPOOL.clear();
			RatifyVar.CHECKBLNO.clear();
			mHandler.sendEmptyMessage(1);
		}else if(requestCode == OPEN_REVIEW_POOL && resultCode == RESULT_OK){
			isRatify = true;
			mutual();
		}else{
			isFiltration = true;
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs on every return, including from the detail screen, which is opened without a result
		// code.
		if(!isFiltration){
			mutual();
		}else{
			// what=1 only rebuilds from dataSet, so it needs an earlier successful fetch.
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}
	
	private void iniView(){
		headBar = (TextView)findViewById(R.id.head_left_text);
		returnBtn = (LinearLayout)findViewById(R.id.ratify__list_return_llayout);		
		ratifysort = (RelativeLayout)findViewById(R.id.ratify_sort_lly);
		raListView = (ListView)findViewById(R.id.ratify_list_context);
		listNull = (RelativeLayout)findViewById(R.id.ratify_list_content_null_rlayout);
		// The list shows listNull by itself whenever its adapter holds no rows.
		raListView.setEmptyView(listNull);
		headBarBtn = (Button)findViewById(R.id.head_switch_btn);
		ratifyOperate = (RelativeLayout)findViewById(R.id.ratify_operate_rellayout);
		ratifyOperate.setOnClickListener(this);
		iniEvent();
	}
	
	@SuppressLint("HandlerLeak")
	private void iniEvent(){
		headBarBtn.setVisibility(View.GONE);
		headBar.setText(this.getResources().getString(R.string.ratify_head_ds, RatifyVar.BLKINDNAME));
		returnBtn.setOnClickListener(this);
		ratifysort.setOnClickListener(this);
		headBarBtn.setOnClickListener(this);
		// Created on the main thread, so handleMessage runs there. Codes: -1 network error with an
		// ExceptionType in obj, 0 no DataSet, 1 data ready, 2 approval success.
		mHandler = new Handler()
		{
			public void handleMessage(Message msg) {
				// Cancelled for every code, including a what=1 sent without a wait dialog shown.
				UIHelper.cancelCustomWaitDialog();
				int result = msg.what;
				switch (result) {
				case -1:
					UIHelper.showConnetionErrorTost(RatifyListAcvitity.this, (ExceptionType)msg.obj);
					break;
				case 0:
					// With isRatify set, an empty result after approving from the pool returns
					// RESULT_OK to the caller and closes.
					listNull.setVisibility(View.VISIBLE);
					raListView.setVisibility(View.GONE);
					ratifyOperate.setVisibility(View.GONE);
					ratifysort.setVisibility(View.GONE);
					if(isRatify){
						setResult(RESULT_OK);
						finish();
					}
					break;
				case 1:
					// iniAllData replaces allDatas with a new list, so a new adapter is built on
					// it each time.
					iniAllData();
					iAdapter = new InvoicesAdapter(RatifyListAcvitity.this,allDatas);
					raListView.setAdapter(iAdapter);
					raListView.setOnItemClickListener(RatifyListAcvitity.this);
					raListView.setVisibility(View.VISIBLE);
					ratifyOperate.setVisibility(View.VISIBLE);
					ratifysort.setVisibility(View.VISIBLE);
					if(isRatify)isRatify = false;
					break;
				case 2:
					// Drops the ticks and the last opened bill, then refetches.
					UIHelper.showCustomTost(RatifyListAcvitity.this, 1, "审批成功", Toast.LENGTH_SHORT);
					RatifyVar.CHECKBLNO.clear();
					RatifyVar.BLNO = "";
					mutual();
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void mutual() {
		// dataSet is written on this thread and read later on the UI thread when the message is
		// handled.
		Thread t = new Thread(){
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",((InfoApplication)getApplication()).getUserMarkNo());
				param.put("BlKindNo", RatifyVar.BLKINDNO);
				HttpTools ht = new HttpTools((InfoApplication)getApplication(),"GetUnExDataByBlKindNo",param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				// A successful call with a null DataSet gives 0; an empty but non-null one still
				// gives 1 and the list's empty view appears.
				if(result.isIsSuccess()){
					dataSet = result.getResultDs();
					if(dataSet == null){
						msg.what = 0;
					}else{
						msg.what = 1;
					}
				}else{
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();					
				}
				mHandler.sendMessage(msg);
			};
		};		
		t.start();
		// Shown after the thread starts; the handler cancels it when any result arrives.
		UIHelper.showCustomWaitDialog(this, "", true, false);
	}
	
		
	
	private void iniAllData() {
		// Fresh maps on every rebuild, so any ticks from the previous build are dropped.
		RatifyVar.CHECKBLNO = new HashMap<String, String>();
		RatifyVar.ALLBILLSNO = new ArrayList<String>();
		RatifyVar.ALLBILLS = new HashMap<String, String>();
		RatifyVar.ALLDATAS.clear(); // the filter below looks up each bill's text in ALLBILLS
		allDatas = new ArrayList<RatifyObject>();
		dataSet.first();
		int index = 0;
		while(!dataSet.eof()){
			// Each row's text becomes "BlNo*-*display text", e.g. bill "A01" shown as "x 5" gives
			// "A01*-*x 5"; the same string is stored in ALLBILLS under "A01".
			StringBuffer sb = new StringBuffer();
			String no = dataSet.getFieldValue("BlNo");
			sb.append(no);
			sb.append("*-*");
			String showKeyWorld = dataSet.getFieldValue("MasterField");
			RatifyObject tempResources = dispose(dataSet.getFieldValue("ShowText"),no,showKeyWorld);
			sb.append(tempResources.showText);
			tempResources.showText = sb.toString();
			// Keeps the row's position in the DataSet, before any removal or sort.
			tempResources.index = index;
			allDatas.add(tempResources);
			
			RatifyVar.ALLBILLSNO.add(no);
			
			RatifyVar.ALLBILLS.put(no, tempResources.showText);
			dataSet.next();
			++index;
		}
		// Pooled rows are removed by building a RatifyObject with the pooled text, so the match
		// depends on how RatifyObject defines equals; the bill number key is removed from
		// ALLBILLSNO directly.
		if(RatifyVar.REVIEWPOOL.size()>0){
			Set<String> set = RatifyVar.REVIEWPOOL.keySet();
			for(String keys:set){
				RatifyObject o = new RatifyObject();
				o.showText = RatifyVar.REVIEWPOOL.get(keys);
				allDatas.remove(o);
				RatifyVar.ALLBILLSNO.remove(keys); 
			}
		}
		
		// A row survives only if, for each of its keywords that has a non-empty selection in
		// CHECKVALUES, its value is in that selection; keywords without a selection pass. E.g.
		// selection {k: {IT}}: a row with k=HR is removed, a row without k is kept.
		Iterator<String> it = RatifyVar.ALLDATAS.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			Map<String,String> keyworlds = RatifyVar.ALLDATAS.get(key);
			Iterator<String> itKey = keyworlds.keySet().iterator();
			boolean conform = true;
			while (itKey.hasNext()) {
				String keyworld = itKey.next();
				String keyValue = keyworlds.get(keyworld);
				if(RatifyVar.CHECKVALUES.get(keyworld) != null && RatifyVar.CHECKVALUES.get(keyworld).size()>0){
					conform = RatifyVar.CHECKVALUES.get(keyworld).contains(keyValue);
					if(!conform){
						break;
					}
				}else{
					conform = true;
				}
			}
			if(!conform){
				String values = RatifyVar.ALLBILLS.get(key);
				RatifyObject o = new RatifyObject();
				o.showText = values;
				allDatas.remove(o);
			}
		}
	}
	
	private void addReviewPool(){
		// Ticked entries enter the pool with the same keys and values as CHECKBLNO.
		RatifyVar.REVIEWPOOL.putAll(RatifyVar.CHECKBLNO);
		Set<String> set = RatifyVar.CHECKBLNO.keySet();
		for(String str:set){
			int i = RatifyVar.ALLBILLSNO.indexOf(str);
			RatifyVar.ALLBILLSNO.remove(i);
		}
		// The rebuild hides the pooled rows and, by replacing CHECKBLNO, clears every tick.
		iniAllData();
		InvoicesAdapter iAdapter = new InvoicesAdapter(RatifyListAcvitity.this,allDatas);
		raListView.setAdapter(iAdapter);
	}
	
	
	/**
	 * True when at least one row is ticked; otherwise shows a warning toast and returns false.
	 */
	private boolean checkIsChoose(){
		boolean z = false;
		if(RatifyVar.CHECKBLNO.size()>0){
			z = true;
		}else{
			UIHelper.showCustomTost(this, 3, "请先勾选需审批列表", Toast.LENGTH_SHORT);
		}
		return z;
	}
	
	/**
	 * Parses "[|key|]value" pairs out of res, keeping those whose key is listed in the
	 * comma-separated showKeyWorld. A value runs from after "|]" to the first space left in the
	 * text, or to its end. E.g. res "[|A|]1 [|B|]2" with "A": pass one reads A=1 and leaves
	 * "[|B|]2", pass two reads B=2 and leaves "", so only A=1 is kept.
	 */
	private RatifyObject dispose(String res,String keyValue,String showKeyWorld){
		String temp = res;
		RatifyObject ro = new RatifyObject();
		String[] keyWorlds = showKeyWorld.split(",");
		List<String> list = new ArrayList<String>();
		for(String kw:keyWorlds){
			list.add(kw);
		}
		Map<String,String> ms = new LinkedHashMap<String,String>();
		String m = "\\[\\|[\\u4E00-\\u9FA5]*\\|\\]";
		while (true) {
			int start = temp.indexOf("[|");
			int end = temp.indexOf("|]");
			int sp = temp.indexOf(" ");
			if(start == -1){
				break;
			}
			String key = temp.substring(start+2, end);
			
			String value;
			if(sp != -1){
				value = temp.substring(end+2, sp);
			}else{
				value = temp.substring(end+2);
			}
				
			// Skips past the value; for an empty value indexOf("") is 0 and the text would not
			// advance, so the next line moves past the marker instead.
			int subIndex = temp.indexOf(value)+value.length();
			if(value == null || value.equals("")) subIndex = end+2;
			temp = temp.substring(subIndex).trim();
			if(list.contains(key)){
				ms.put(key, value);
				// Collects each kept keyword's distinct values across all rows in first-seen
				// order; its keys become the sort and query options.
				if(!RatifyVar.KEYWORLD.containsKey(key)){
					Set<String> set = new LinkedHashSet<String>();
					set.add(value);
					RatifyVar.KEYWORLD.put(key, set);
				}else{
					Set<String> set = RatifyVar.KEYWORLD.get(key);
					set.add(value);
				} 
			}
		}
		// Bill number to its kept keyword values, read by the filter in iniAllData.
		RatifyVar.ALLDATAS.put(keyValue, ms);
		// Only markers whose key is empty or all in the CJK range U+4E00 to U+9FA5 are stripped;
		// values stay, and a marker like "[|A|]" is left in the text.
		String showText = res.replaceAll(m, "");
		ro.showText = showText;
		ro.fieldTexts = ms;
		return ro;
	}
	@Override
	protected void onDestroy() {
		// Closes the wait dialog if the screen is destroyed while a fetch is running.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
	
	/**
	 * 弹出操作选择窗口（加入审批池、不同意）
	 * 
	 * @param anchor
	 * @param button
	 */
	private void showOperateSelView(View anchor, View button) {
		View view;
		// The popup is inflated once and reused; its click targets are looked up and bound again
		// on every show.
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.ratify_list_operate_pw, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		addReviewPool = (RelativeLayout)view.findViewById(R.id.ratify_list_add_pool_llayout);
		addReviewPool.setOnClickListener(this);
		ratifyDisagree = (RelativeLayout)view.findViewById(R.id.ratify_list_disagree_llayout);
		ratifyDisagree.setOnClickListener(this);
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		int w = UIHelper.dip2px(this, 10);
		// Bottom-centred, shifted 10dp right and raised by the button's height.
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, w, button.getHeight());
	}
	
	/**
	 * 弹出排序、查询方式选择窗口
	 * 
	 * @param anchor
	 * @param button
	 */
	private void showSortSelView(View anchor, View button) {
		View view;
		if (pwSort == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.ratify_list_search_sort_pw, null);
			pwSort = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		} else {
			view = pwSort.getContentView();
		}
		// Lists one sort option (type 1) for each keyword, then one query option (type 2) for
		// each, so n keywords give 2n rows.
		List<RatifyLookType> kindDatas = new ArrayList<RatifyLookType>();
		for(String v: RatifyVar.KEYWORLD.keySet()){
			RatifyLookType rt = new RatifyLookType();
			rt.ShowText = "按"+v+"排序";
			rt.type = 1 ;
			rt.field = v;
			kindDatas.add(rt);
		}
		
		for(String v: RatifyVar.KEYWORLD.keySet()){
			RatifyLookType rt = new RatifyLookType();
			rt.ShowText = "按"+v+"查询";
			rt.type = 2 ;
			rt.field = v;
			kindDatas.add(rt);
		}
		// The list and its click handler are set up on the first show only; later shows just swap
		// the options into the adapter.
		if(sortListView==null){
			sortListView = (ListView) view.findViewById(R.id.ratify_sort_lv);
			pwAdapter = new RatifyListSortPwAdapter(this, kindDatas);
			sortListView.setAdapter(pwAdapter);
			sortListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The option comes from the row view's tag, not from kindDatas by position.
					RatifyLookType rlt = (RatifyLookType)view.getTag(R.id.data_object);
					pwSort.dismiss();
					if(rlt.type==1){
						// Sorts allDatas in place by the chosen keyword; a query instead opens the
						// kind filter with request code 2, so its return refetches.
						Collections.sort(allDatas, new RatifyComparator(rlt.field));//排序的字段
						iAdapter.setDatas(allDatas);
					}else{
						Intent intent = new Intent(RatifyListAcvitity.this,FiltrationByKindActivity.class);
						intent.putExtra("key",rlt.field);
						startActivityForResult(intent,2);
					}
					
				}
			});
		}else{
			pwAdapter.setNewDatas(kindDatas);
		}
		RelativeLayout.LayoutParams rel=(RelativeLayout.LayoutParams)sortListView.getLayoutParams();
		//此为自适应屏幕
		rel.width = LayoutParams.MATCH_PARENT;
		//得到item整体高度
		Resources resources = getResources();
		// Height is 46dp per row minus one 1dp divider; at density 2 with 3 keywords that is
		// 6*92-2 = 550px. With no options the previous height is kept.
		float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46,resources.getDisplayMetrics());
		float templine = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,resources.getDisplayMetrics());
		int iPx = Math.round(fPx);
		int itempline = Math.round(templine);
		//设置列表的高度
		if(kindDatas.size()>0){
			rel.height = kindDatas.size()*iPx-itempline;
		}
		sortListView.setLayoutParams(rel);
		
		pwSort.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pwSort.setOutsideTouchable(true);
		pwSort.setBackgroundDrawable(new BitmapDrawable());
		int w = UIHelper.dip2px(this, 10);
		// Bottom-left with a 10dp inset, raised by the button's height.
		pwSort.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w, button.getHeight());
	}

}
