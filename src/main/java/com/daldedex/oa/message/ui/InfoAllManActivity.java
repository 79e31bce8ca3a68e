/*
 * Shows a contact picker with three views (common, recent and all contacts), switched from a popup
 * and narrowed by a search box. When the shared message number is still "0", onCreate waits on a
 * worker thread for the common-contacts download, then parses it and the recent-contacts JSON from
 * the intent into static lists. If the all-contacts list is empty, it also loads that list in the
 * background. A polling thread checks the application's newest message number against mInfoNo once
 * per second while the screen is resumed, downloads new-message rows and posts UPDATE_UI, so
 * MainHandler merges them into the recent and common lists on the main thread. Tapping a row
 * either returns that person's number and name to the caller or opens InfoManActivity.
 */
package com.daldedex.oa.message.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.adapter.InfoAllManAdapter;
import com.daldedex.oa.message.adapter.InfoSelectManListAdapter;
import com.daldedex.oa.message.helper.ZipHelper;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class InfoAllManActivity extends Activity implements View.OnClickListener {
	 
	/**
	 * Message code for merging new-message data; GetAllManInfo posts 2 on success and -1 on
	 * failure.
	 */
	private final int UPDATE_UI = 0;
	private RelativeLayout returnBtn;
	private TextView titletxt ;
	private RelativeLayout filtBtn;
	private RelativeLayout commonBtn;
	private RelativeLayout recentlyBtn;
	private LinearLayout classifyLin;
	private RelativeLayout allBtn;
	
	/**
	 * Decompressed JSON text of the common contacts, filled by GetmComManInfo and parsed by
	 * InitData.
	 */
	private String mComManInfo;
	/**
	 * Written by RemoteGata on the polling thread and read by the handler's UPDATE_UI case; null
	 * after a failed request, which makes UpdateData do nothing.
	 */
	private String mNewManInfo;
	
	private Context ctx;
	
	private String mUserMark;
	/**
	 * Passed on unchanged to InfoManActivity.
	 */
	private String NearManNos;
	private ListView mListview;
	private EditText editMan1;
	private PopupWindow pw;
	
	/**
	 * These lists are static, so they outlive one instance of the screen; onCreate reuses them and
	 * clears only the common and recent lists when mInfoNo is "0".
	 */
	public static List<Map<String, String>> Nearlist ;
	public static List<Map<String, String>> Comlist ;
	public static List<Map<String, String>> Alllist ;

	private InfoAllManAdapter Nearadapter = null;
	private InfoAllManAdapter Comadapter  = null;
	private InfoAllManAdapter Alladapter = null;
	/**
	 * Number of the newest message already merged; RemoteGata sends it as MinInfoNo, and InitData
	 * and UpdateData set it from the InfoNo of row 0.
	 */
	public  static String mInfoNo  = "0";
	private DataSet allDataSet;
	private InfoApplication ia;
	private String mNearManInfo;
	
	/**
	 * Set by onResume and onPause and read by the polling thread, so requests happen only while
	 * the screen is in front.
	 */
	private Boolean IsActive = false;
	
	/**
	 * Volatile so the polling thread sees the flag set in onDestroy and leaves its loop within
	 * about one sleep period.
	 */
	private volatile boolean mDestroyed = false;
	
	private Handler mHandler = new MainHandler();
	
	/**
	 * Picks the adapter restored in onCreate, onClick and the search reset, and which popup button
	 * gets the selected mark.
	 */
	private int nowType = 1 ;//1为常用，2为最近，3为全部
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_info_all_man);
		ctx = this;
		
		// Kept in a field because the GetAllManInfo worker thread uses it.
		ia = (InfoApplication) this.getApplication();
		
		iniView();
		
	}

	/**
	 * 初始化控件
	 */
	private void iniView() {
		titletxt = (TextView) findViewById(R.id.TextinfoType);
		returnBtn =(RelativeLayout) findViewById(R.id.msg_all_man_return_llayout);
		returnBtn.setOnClickListener(this);
		filtBtn = (RelativeLayout)findViewById(R.id.msg_all_man_filt_llayout);
		filtBtn.setOnClickListener(this);
		mListview = (ListView) findViewById(R.id.listView1);
		
		if (Nearlist == null){
			Nearlist =  new ArrayList<Map<String, String>>(); 
		}
		if (Comlist == null){
			Comlist =  new ArrayList<Map<String, String>>(); 
		}
		if (Alllist == null){
			Alllist =  new ArrayList<Map<String, String>>(); 
		} else 	if (Alllist != null && Alllist.size() == 0){
			mInfoNo = "0";
		}
		
		Intent intent = this.getIntent();
		// Decides whether a row tap returns a result or opens the detail screen.
		OnlySelect = intent.getBooleanExtra("OnlySelect", false); 
		mUserMark = intent.getStringExtra("UserMark");
		NearManNos = intent.getStringExtra("NearManNos");
		mNearManInfo = intent.getStringExtra("mNearManInfo");
		
		if (mInfoNo == "0"){
		    Comlist.clear();
		    Nearlist.clear();
		    // The worker is joined, so mComManInfo is set before InitData runs on the next line;
		    // the UI thread is blocked for the whole request.
		    Thread_GetInitInfomait();

		    // Both calls set mInfoNo from their row 0, so when the recent data has rows, its
		    // newest number is the one kept.
		    InitData(mComManInfo,Comlist);
		    InitData(mNearManInfo,Nearlist);
		}

		
	
		// The adapters wrap the same list objects, so later in-place edits show after
		// notifyDataSetChanged.
		Initadapter();
		
		if (Alllist.size() == 0){
			// Asynchronous: the list fills later, and the handler's case 2 gives it to Alladapter.
			GetAllManInfo();
		}
		
		if (nowType == 1){
			titletxt.setText("常用联系人");
			mListview.setAdapter(Comadapter);
		}else if (nowType == 2){
			titletxt.setText("最近联系人");
			mListview.setAdapter(Nearadapter);
		}else {
			titletxt.setText("全部联系人");
			mListview.setAdapter(Alladapter);
		}
		
		mListview.setSelection(0);
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>)
				mListview.getAdapter().getItem(arg2);
				
				String mManNo = map.get("ManNo") ;
				String mManNm = map.get("ManNm");
				// Result code 1 carries ManNo and ManNm back to the caller.
				if (OnlySelect){
					Intent data=new Intent();
					data.putExtra("ManNo", mManNo);
					data.putExtra("ManNm", mManNm);
					setResult(1, data);
					finish();
				}else {
					Intent intentEx = new Intent(InfoAllManActivity.this,InfoManActivity.class);
					intentEx.putExtra("UserMark", mUserMark);
					intentEx.putExtra("ManNo",mManNo);
					intentEx.putExtra("ManNm",mManNm);
					intentEx.putExtra("NearManNos",NearManNos);
					startActivity(intentEx);	
				}
				
			}
			
		});
		
		editMan1 = (EditText)findViewById(R.id.editMan1);
		
		MyTextWatcher filterTextWatcher = new MyTextWatcher();
		editMan1.addTextChangedListener(filterTextWatcher);
		
    	// Polling starts last because UPDATE_UI handling calls notifyDataSetChanged on adapters
    	// built above.
    	Thread_GetRemoveData();
		
		
	}
	
	@Override
	public void onResume(){
	    super.onResume();
	    IsActive = true;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		IsActive = false;
 	}

	@Override
	protected void onDestroy(){
		// Set before super so the poll loop ends.
		mDestroyed = true;
		super.onDestroy();
	}

	/**
	 * Starts a background loop that runs until the screen is destroyed. Once per second, and only while the screen is in
	 * the foreground (IsActive), it checks whether the application holds a newer message number
	 * than this screen.
	 */
	public void Thread_GetRemoveData(){
		Thread t1 = new Thread(new Runnable(){

			@Override
			public void run() {
				//循环取数据
				while(!mDestroyed){
					try {
						if (IsActive){
						    GetRemoveData();
						}
						//每1秒刷新一次
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupted sleep is only printed and the loop goes on; only
						// mDestroyed ends it.
						e.printStackTrace();
					}
				}
				
			}
			
		});
		
		t1.start();
	
	}
	
	/**
	 * Runs on the polling thread and compares numbers through strToInt, so unreadable values count
	 * as 0. Example: mInfoNoNew "57" and mInfoNo "50" gives 57 > 50, so it fetches and posts
	 * UPDATE_UI; "50" against "50" does nothing.
	 */
	public void GetRemoveData(){
		InfoApplication myApplication=(InfoApplication)getApplication();
		String mInfoNoNew = myApplication.mInfoNoNew;
		if (strToInt(mInfoNoNew,0) > strToInt(mInfoNo,0)){
			RemoteGata();
			// The handler runs on the main thread and reads mNewManInfo set by RemoteGata just
			// before.
			mHandler.sendEmptyMessageDelayed(UPDATE_UI, 0);
		}	
	}
	
	 public void RemoteGata(){
    	
    	// An empty number would be sent as an empty MinInfoNo, so it is changed to "0".
    	if (mInfoNo.equalsIgnoreCase(""))
    		mInfoNo = "0";
    	
    	InfoApplication ia = (InfoApplication)this.getApplication();
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark",ia.getUserMarkNo());
		// At most 100 rows are asked for per request.
		param.put("MaxCount","100");
		param.put("MinInfoNo",mInfoNo);
		HttpTools ht = new HttpTools(ia,"GetManNewInfo",param); 
		HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
		
		//成功时解压新消息数据
		// mInfoNo moves to the application's number only on success, so a failed request is
		// asked again on the next poll.
		if (res.isIsSuccess()){
			mInfoNo = ia.mInfoNoNew;
 			// The reply is Base64 text of compressed bytes, which is decoded and then unzipped
 			// into a JSON string.
 			byte[] data = Base64.decode( res.getResultStr() ,Base64.DEFAULT);
			mNewManInfo = ZipHelper.unZipByteToString(data);
        } else {
        	mNewManInfo = null;
        }
    }
	 
	 
	 public void Initadapter() {
			Comadapter = new InfoAllManAdapter(InfoAllManActivity.this, Comlist);
			Nearadapter = new InfoAllManAdapter(InfoAllManActivity.this, Nearlist);
			Alladapter = new InfoAllManAdapter(InfoAllManActivity.this, Alllist);
			
			
	}
	 
	 /**
	  * Reads a JSON object whose "TABLE" array holds rows with fields F0 to F8 and appends one map
	  * per row. F1, F5 and F6 are Base64-decoded, and new String uses the platform default
	  * charset. Null text or the text "null" leaves the list as it is. A JSON error stops at the
	  * failing row and keeps the rows already added. It returns the same list it was given.
	  */
	 private List<Map<String, String>> InitData(String mText,List<Map<String, String>> alist ) {
		 
			
			if ((mText != null) && !(mText.equalsIgnoreCase("null"))){
		 	        try {
		 	        	JSONObject jo = new JSONObject(mText);
		 				
		 				JSONArray ja = jo.getJSONArray("TABLE");
		 				for (int i = 0; i <= ja.length() - 1; i++) {
		 					JSONObject jr = ja.getJSONObject(i);
		                    
		
		 	                String ManNo = jr.getString("F0");
		 	                String ManNm = jr.getString("F1");
		 	                byte[] b2 = Base64.decode(ManNm, Base64.DEFAULT);
		 	                String ManNm1 =new String(b2) ;
		 	                String InfoCount =  jr.getString("F2");
		 	                String UnDealCount =  jr.getString("F3");
		 	                String InfoNo =  jr.getString("F4");
		 	                String SendTimeText =  jr.getString("F5");
		 	                byte[] b6 = Base64.decode(SendTimeText, Base64.DEFAULT);
		 	                String SendTimeText1 =new String(b6) ;
		 	                String InfoText =  jr.getString("F6");
			 	               
		 	                byte[] b7 = Base64.decode(InfoText, Base64.DEFAULT);
		 	                String InfoText1 =new String(b7) ;
		 	                String UnReadCount =  jr.getString("F7");
		 	                String EmpCode =  jr.getString("F8");
		 	                
		 					Map<String, String> map = new HashMap<String, String>();
		 					map.put("ManNo", ManNo);
		 					map.put("ManNm", ManNm1);
		 					map.put("InfoCount",InfoCount);
		 					map.put("UnDealCount",UnDealCount);
		 					map.put("InfoNo",InfoNo);
		 					map.put("SendTimeText",SendTimeText1);
		 					map.put("InfoText",InfoText1);
		 	                map.put("UnReadCount",UnReadCount);
		 	                map.put("EmpCode",EmpCode);
		 	                
		 					alist.add(map);
		 					
		 					// Only row 0 sets mInfoNo, so rows are taken to come newest first.
		 					if (i == 0)
		 					   mInfoNo = InfoNo;
		 				}
		 				
		 				
		 			} catch (JSONException e) {
		 				e.printStackTrace();
		 			}
		 	}	
			return alist;
			
		}
	 
	 /**
	  * Walks the rows from last to first and pushes each one onto the front of Nearlist, so row 0
	  * ends on top: rows [A, B, C] are inserted as C, then B, then A, and the list starts A, B, C.
	  * An existing recent entry with the same number and name (case-insensitive) is removed first,
	  * so each person appears once. Common entries are updated in place, matched by number only,
	  * and keep their InfoNo and EmpCode. Senders who are not in the common list are not added to
	  * it.
	  */
	 private void UpdateData(String mText) {
			
			if ((mText != null) && !mText.equalsIgnoreCase("null")){
		 	        try {
		 	        	JSONObject jo = new JSONObject(mText);
		 				
		 				JSONArray ja = jo.getJSONArray("TABLE");
		 				for (int i = ja.length() - 1; i >= 0 ; i--) {
		 					JSONObject jr = ja.getJSONObject(i);
		
		 	                String ManNo = jr.getString("F0");
		 	                String ManNm = jr.getString("F1");
		 	                byte[] b2 = Base64.decode(ManNm, Base64.DEFAULT);
		 	                String ManNm1 =new String(b2) ;
		 	                String InfoCount =  jr.getString("F2");
		 	                String UnDealCount =  jr.getString("F3");
		 	                String InfoNo =  jr.getString("F4");
		 	                String SendTimeText =  jr.getString("F5");
		 	                byte[] b6 = Base64.decode(SendTimeText, Base64.DEFAULT);
		 	                String SendTimeText1 =new String(b6) ;
		 	                String InfoText =  jr.getString("F6");
			 	               
		 	                byte[] b7 = Base64.decode(InfoText, Base64.DEFAULT);
		 	                String InfoText1 =new String(b7) ;
		 	                String UnReadCount =  jr.getString("F7");
		 	                String EmpCode =  jr.getString("F8");
		 	                
		 	                
		 	                for (Map<String, String> p:Nearlist) {
		                    	if (p.get("ManNo").equalsIgnoreCase(ManNo) && p.get("ManNm").equalsIgnoreCase(ManNm1)){
		                    		// Breaking right after the remove stops the for-each from
		                    		// going on over a list changed during iteration, which would
		                    		// throw ConcurrentModificationException.
		                    		Nearlist.remove(p);
		                    		break;
		                    	}
		                    	
		                    }
		 					Map<String, String> map = new HashMap<String, String>();
		 					map.put("ManNo", ManNo);
		 					map.put("ManNm", ManNm1);
		 					map.put("InfoCount",InfoCount);
		 					map.put("UnDealCount",UnDealCount);
		 					map.put("InfoNo",InfoNo);
		 					map.put("SendTimeText",SendTimeText1);
		 					map.put("InfoText",InfoText1);
		 	                map.put("UnReadCount",UnReadCount);
		 	                map.put("EmpCode",EmpCode);
		 					if (Nearlist.size() > 0)
		 					    Nearlist.add(0,map);
		 					else 
		 						Nearlist.add(map);
		 					
		 					for (Map<String, String> p:Comlist) {
		                    	if (p.get("ManNo").equalsIgnoreCase(ManNo)){
		                    		p.put("ManNo", ManNo);
			 					    p.put("ManNm", ManNm1);
			 					    p.put("InfoCount",InfoCount);
			 					    p.put("UnDealCount",UnDealCount);
			 					    p.put("SendTimeText",SendTimeText1);
			 					    p.put("InfoText",InfoText1);
			 	                    p.put("UnReadCount",UnReadCount);
		                    		break;
		                    	}
		                    }
		 					
			 					
		 					if (i == 0)
		 					   mInfoNo = InfoNo;
		 				}
		 				
		 				
		 			} catch (JSONException e) {
		 				e.printStackTrace();
		 			}
			    
			    // The adapters are refreshed once after all rows, and only when there was text to
			    // parse.
			    Comadapter.notifyDataSetChanged();
			    Nearadapter.notifyDataSetChanged();        
			}	
			
		}
	 
	 /**
	  * Starts the download and joins it at once, so the caller waits for it. On interruption the
	  * exception is printed and the caller goes on with whatever mComManInfo holds.
	  */
	 public void Thread_GetInitInfomait(){
		 Thread t1 = new Thread(new Runnable(){

				@Override
				public void run() {
					//取数据
					GetmComManInfo();
					
				}
				
			});
			
			t1.start();
			
			try {
				t1.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 
	}
	 
	 /**
	  * Asks "GetComManInfo" from message number "0". On success it decodes Base64 and unzips. On
	  * failure the field keeps its earlier value, null on a fresh screen, so InitData then adds
	  * nothing.
	  */
	 public void GetmComManInfo(){
	    	InfoApplication ia = (InfoApplication)this.getApplication();
			Map<String, String> param = new HashMap<String, String>();
			param.put("UserMark",mUserMark);
			param.put("MaxCount","100");
			param.put("MaxCount","100");
			param.put("MinInfoNo","0");
			HttpTools ht = new HttpTools(ia,"GetComManInfo",param); 
			HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
			
			if (res.isIsSuccess()){
				mComManInfo = res.getResultStr();
				
				byte[] data = Base64.decode( mComManInfo,Base64.DEFAULT);
				mComManInfo = ZipHelper.unZipByteToString(data);
            }
	 }
	 
	/**
	 * A worker thread queries "QueryEmp" as a DataSet and copies EmpNo, EmpNm and EmpCode into
	 * ManNo, ManNm and EmpCode maps. It posts 2 on success, even with zero records, and -1 with
	 * the error type on failure. The handler takes no action on -1.
	 */
	public void GetAllManInfo() {

		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();

				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", mUserMark);
				param.put("MaxCount", "100");
				param.put("MaxCount", "100");
				param.put("MinInfoNo", "0");
				HttpTools ht = new HttpTools(ia, "QueryEmp",
						param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				
				if (Alllist == null) {
					Alllist = new ArrayList<Map<String, String>>();
					mInfoNo = "0";
				}

				if (res.isIsSuccess()) {
					allDataSet = res.getResultDs();

					if (allDataSet.getRecordCount() != 0) {
						// Cursor style: first() positions on the first record, getFieldValue reads
						// it, and next() moves on until eof().
						allDataSet.first();

						while (!allDataSet.eof()) {

							Map<String, String> p = new HashMap<String, String>();
							
							p.put("ManNo", allDataSet.getFieldValue("EmpNo"));
							p.put("ManNm", allDataSet.getFieldValue("EmpNm"));
							p.put("EmpCode", allDataSet.getFieldValue("EmpCode"));
							Alllist.add(p);
							 
		 					allDataSet.next();
						}
									 
					}
					msg.what = 2;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);

			}

		};
		t.start();
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
        // Handles both the screen's buttons and the popup's buttons; the popup ones dismiss pw,
        // which showAddSelView created before they could be shown.
        switch (vid){
		case R.id.msg_common_btn:
			titletxt.setText("常用联系人");
			mListview.setAdapter(Comadapter);
			nowType = 1;
			pw.dismiss();
			break;
		case R.id.msg_recently_btn:
			titletxt.setText("最近联系人");
			mListview.setAdapter(Nearadapter);
			nowType = 2;
			pw.dismiss();
			break;
		case R.id.msg_all_linkman_btn:
			titletxt.setText("全部联系人");
			mListview.setAdapter(Alladapter);
			nowType = 3;
			pw.dismiss();
			break;
		case R.id.msg_all_man_filt_llayout:
			showAddSelView(filtBtn);
			break;
		case R.id.msg_all_man_return_llayout:
			finish();
			break;
			default:
				break;
        }
	}
	
	class MyTextWatcher implements TextWatcher {
		InfoSelectManListAdapter adapter = null;

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Empty text clears the filter and puts back the adapter of the current view; for view
			// 3, Alladapter is already set.
			if (s.toString().equals("")) {
				Alladapter.getFilter().filter(s);
				if (nowType == 1){
					titletxt.setText("常用联系人");
				    mListview.setAdapter(Comadapter);
				}else if (nowType == 2){
					titletxt.setText("最近联系人");
					mListview.setAdapter(Nearadapter);
				}else {
					titletxt.setText("全部联系人");
				}  
			} else {
				// Any non-empty query searches all contacts whatever view is chosen. nowType is
				// not changed, so clearing the box returns to the earlier view.
				titletxt.setText("搜索" + "\"" + s + "\"");
				if (nowType != 3){
				    mListview.setAdapter(Alladapter);
				}
				Alladapter.getFilter().filter(s);
				
			}

		}

	}
	
	/**
	 * Any failure, such as null, empty, non-numeric or out of int range, gives the default; for
	 * example "12a" with default 0 returns 0.
	 */
	public static int strToInt(String value, int defaultValue) {
		try {
			return Integer.valueOf(value);
		} catch (Exception e) {
			return defaultValue;
		}

	}
	
	/**
	 * Read from the intent in iniView.
	 */
	private boolean OnlySelect = false;
	
	
	/**
	 * The popup is inflated once and reused. Listeners are attached again on each show, only the
	 * current view's button shows the selected mark, and the department button and a divider are
	 * hidden.
	 */
	private void showAddSelView(View button) {
		View view;
		if (pw == null){
		    LayoutInflater inflater = (LayoutInflater) getSystemService
		            (Activity.LAYOUT_INFLATER_SERVICE);
	        view = inflater.inflate(R.layout.msg_sel_send_man_pw,null);
	        
	        pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        
		}else {
			view = pw.getContentView();
		}
		
		commonBtn = (RelativeLayout) view.findViewById(R.id.msg_common_btn);
		commonBtn.setOnClickListener(this);
		recentlyBtn = (RelativeLayout) view.findViewById(R.id.msg_recently_btn);
		recentlyBtn.setOnClickListener(this);
		allBtn  = (RelativeLayout) view.findViewById(R.id.msg_all_linkman_btn);
		allBtn.setOnClickListener(this);
		allBtn.setVisibility(View.VISIBLE);
		classifyLin = (LinearLayout) view.findViewById(R.id.msg_group);
		classifyLin.setVisibility(View.GONE);
		
		if (nowType == 1){
			commonBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			recentlyBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			allBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
		}
		
		view.findViewById(R.id.msg_dept_btn).setVisibility(View.GONE);
		view.findViewById(R.id.temp_line_2).setVisibility(View.GONE);
		
		if (nowType == 2){
			commonBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			recentlyBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			allBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
		}
		if (nowType == 3){
			commonBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			recentlyBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			allBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
		}

	    pw.setFocusable(true);
	    view.setFocusable(true);
	    view.setFocusableInTouchMode(true);
	    pw.setOutsideTouchable(true);
	    // A background drawable together with outside-touchable lets a touch outside the popup
	    // close it.
	    pw.setBackgroundDrawable(new BitmapDrawable());
	    
	    // Drops the popup 1 dp below the button, converted to pixels for this screen.
	    int H = UIHelper.dip2px(this, 1);
	    pw.showAsDropDown(button,0,H);
	}
	
	
	
	/**
	 * Created in a field initializer on the main thread, so it is bound to the main looper and
	 * messages sent from worker threads are handled on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) { 
			    case UPDATE_UI:
				    // Merges the new rows, then scrolls to the top, where the newest recent
				    // contact now is.
				    UpdateData(mNewManInfo);
				    mListview.setSelection(0);
				    break;
				case 2:
					Alladapter.setNewDatas(Alllist);
					break;
				default:
					break;
			}
		}
	}

}
