/*
 * Edits one saved web entry (a WebDoc passed in the intent) or creates a new one when none is
 * passed, opens its address in the browser, and from a popup menu lets the user set its private
 * class, share it to a public class or delete it. Each network call runs on a new thread and posts
 * a Message to mHandler, whose what code picks the reaction on the main thread. The handler
 * cancels the wait dialog after every message it handles. Both spinners in the popup depend on
 * pClsList and sClsList, which arrive from the server after onCreate and each end with a "null"
 * placeholder class.
 */
package com.daldedex.oa.webdoc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.webdoc.adapter.ClsSpinnerAdapter;
import com.daldedex.oa.webdoc.entity.WebCls;
import com.daldedex.oa.webdoc.entity.WebDoc;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebDocDetailActivity extends Activity implements OnClickListener {
	private RelativeLayout mainRel;
	private LinearLayout buttomRel;
	private EditText titleEdt;
	private EditText addrEdt;
	/**
	 * Created in iniView; every worker thread posts its result here, so iniView has to run before
	 * any request is started.
	 */
	private Handler mHandler = null;
	/**
	 * Null when the screen was opened to add an entry; non-null makes save call EditWeb and adds
	 * the share and delete items to the popup.
	 */
	private WebDoc web;
	private RelativeLayout cancelBtn;
	private RelativeLayout saveBtn;
	private RelativeLayout ieBtn;
	private RelativeLayout menuBtn;
	private RelativeLayout setClsRel;
	private RelativeLayout shareRel;
	private RelativeLayout deleteRel;
	private TextView title;
	
	//dialog
	private Button cancel;
	private Button ok;
	private TextView msgTxt;
	private Dialog dialog;
	private PopupWindow pw;
	
	/**
	 * Both lists are filled on a worker thread and stay null until their request succeeds; each
	 * ends with a placeholder whose class number is the text "null".
	 */
	private List<WebCls> pClsList = null;
	private List<WebCls> sClsList = null;
	private ClsSpinnerAdapter pcAdapter;
	private ClsSpinnerAdapter scAdapter;
	private Spinner shareSp;
	private Spinner setClsSp;
	
	/**
	 * When true, cancel reports RESULT_OK to the caller before finishing.
	 */
	private boolean isChange = false;
	/**
	 * The text "null" (not a Java null) means no class; requests compare it case-insensitively and
	 * then leave out ClsNo.
	 */
	private String clsNo = "null";
	private String publicClsNo = "null";
	
	/**
	 * Values for msg.what; they only need to differ, since mHandler switches on them. Sharing and
	 * setting the class both report as NET_ALTER_CLS.
	 */
	private final byte NET_RESULT_ERROR = -1;
	private final byte NET_SAVE_EDIT = 1;
	private final byte NET_DELET = 2;
	private final byte NET_RESULT_PUBLIC_INI = 3;
	private final byte NET_RESULT_SELF_INI = 5;
	private final byte NET_ALTER_CLS =4;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("DefaultLocale")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_edit_cancel_rel:
			// The caller only sees RESULT_OK here if isChange was raised; a finished save reports
			// RESULT_OK from the handler instead.
			if(isChange){
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.web_edit_save_rel:
			// Empty title or address stops the save with a toast and no request is sent.
			if(titleEdt.getText().toString().equals("")){
				UIHelper.showCustomTost(this,3,"请输入文摘标题",Toast.LENGTH_SHORT);
				break;
			}
			if(addrEdt.getText().toString().equals("")){
				UIHelper.showCustomTost(this,3,"请输入网址",Toast.LENGTH_SHORT);
				break;
			}
			
			// An existing entry is updated by its WebNo; without one a new entry is created,
			// carrying any class already chosen in the popup.
			if (web != null) {
				doEdit();
			} else {
				doAdd();
			}
			break;
		case R.id.web_edit_menu_rel:
			showPopMenu(mainRel, buttomRel);
			break;
		case R.id.web_edit_ie_rel:
			if(addrEdt.getText().toString().equals("")){
				UIHelper.showCustomTost(this,3,"请输入网址",Toast.LENGTH_SHORT);
				break;
			}
			//缺少协议头时补上 http://，再用系统浏览器打开网址
			//HTTP:// 注释:必须为大写字母
			String urlstr = addrEdt.getText().toString().toUpperCase();
			if(urlstr.indexOf("HTTP://") == -1 && urlstr.indexOf("HTTPS://") == -1){
					 urlstr="http://"+addrEdt.getText().toString();
			}else {
					 urlstr=addrEdt.getText().toString();
			}
			Uri uri = Uri.parse(urlstr);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.web_set_share:
			pw.dismiss();
			// shareSp exists only if the public list was non-empty when the popup was first built,
			// so it can still be null here even after the list arrives.
			if(pClsList == null || pClsList.size() == 0){
				pw.dismiss();
				UIHelper.showCustomTost(this,3,"还未存在社区分类，无法分享!",Toast.LENGTH_SHORT);
			}else if(shareSp != null){
				shareSp.performClick();
			}
			break;
		case R.id.web_set_cls:
			pw.dismiss();
			// This item lives inside the popup, so showPopMenu has already created setClsSp before
			// it can be clicked.
			setClsSp.performClick();
			break;
		case R.id.web_set_delete:
			pw.dismiss();
			deleteAlert();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// iniView must come first: iniData writes into the views and starts a thread that posts to
		// mHandler.
		setContentView(R.layout.web_detail);
		iniView();
		iniData();
	}
	
	@SuppressLint("HandlerLeak")
	private void iniView(){
		mainRel = (RelativeLayout) findViewById(R.id.web_edit_main);
		buttomRel = (LinearLayout) findViewById(R.id.web_edit_bottom);
		title = (TextView) findViewById(R.id.web_edit_title);
		cancelBtn = (RelativeLayout) findViewById(R.id.web_edit_cancel_rel);
		cancelBtn.setOnClickListener(this);

		saveBtn = (RelativeLayout) findViewById(R.id.web_edit_save_rel);
		saveBtn.setOnClickListener(this);
		
		ieBtn = (RelativeLayout) findViewById(R.id.web_edit_ie_rel);
		ieBtn.setOnClickListener(this);
		
		menuBtn = (RelativeLayout) findViewById(R.id.web_edit_menu_rel);
		menuBtn.setOnClickListener(this);
		
		titleEdt = (EditText) findViewById(R.id.web_edit_title_edt);
		addrEdt = (EditText) findViewById(R.id.web_edit_addr_edt);
		
		pcAdapter = new ClsSpinnerAdapter(this, null);
		scAdapter = new ClsSpinnerAdapter(this,null);

		// Built with no looper argument during onCreate, so messages are handled on the main
		// thread, where the adapters, views and finish() can be touched.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				int resultCode = msg.what;
				switch (resultCode) {

				case NET_RESULT_ERROR:
					UIHelper.showConnetionErrorTost(
							WebDocDetailActivity.this, (ExceptionType) msg.obj);
					break;
				case NET_SAVE_EDIT:

					// The server answers with the string "1" on success; any other text is shown
					// as a failure and the screen stays open.
					if (msg.obj.toString().equals("1")) {
						UIHelper.showCustomTost(WebDocDetailActivity.this, 1, "保存成功!", Toast.LENGTH_SHORT);
						setResult(RESULT_OK);
						finish();
					}else{
						UIHelper.showCustomTost(WebDocDetailActivity.this, 2, "保存失败!", Toast.LENGTH_SHORT);
					}
					break;
				case NET_DELET:

					if (msg.obj.toString().equals("1")) {
						setResult(RESULT_OK);
						finish();
					}else{
						UIHelper.showCustomTost(WebDocDetailActivity.this, 2, "删除失败!", Toast.LENGTH_SHORT);
					}
					break;
				case NET_ALTER_CLS:

					if (msg.obj.toString().equals("1")) {
						// Both share and set-class results arrive under this code, and both were
						// started from the popup, so it is closed only when the change took
						// effect.
						pw.dismiss();
						UIHelper.showCustomTost(WebDocDetailActivity.this, 1, "设置成功!", Toast.LENGTH_SHORT);
						setResult(RESULT_OK);
					}else{
						UIHelper.showCustomTost(WebDocDetailActivity.this, 2, "设置失败!", Toast.LENGTH_SHORT);
					}
					break;
				case NET_RESULT_PUBLIC_INI:
					// The share spinner needs no reselection here because it is only built once
					// the public list is already non-empty.
					pcAdapter.setNewDatas(pClsList);
					break;
				case NET_RESULT_SELF_INI:
					scAdapter.setNewDatas(sClsList);
					// A menu opened before this list arrived gets the digest's class now, with the
					// listener held off so that the selection is not sent as a change.
					if(setClsSp != null){
						OnItemSelectedListener l = setClsSp.getOnItemSelectedListener();
						setClsSp.setOnItemSelectedListener(null);
						setSSpinnerSelection();
						setClsSp.setOnItemSelectedListener(l);
					}
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}

		};
	}
	
	private void iniData(){
		// Null when no "WebBean" extra was passed, which puts the screen in add mode.
		web = (WebDoc) getIntent().getSerializableExtra("WebBean");
		if (web != null) {
			titleEdt.setText(web.getWebTitle());
			addrEdt.setText(web.getWebAddr());
			clsNo = web.getWebCls();
			title.setText("修改文摘");
		}else{
			title.setText("新增文摘");
		}
		// One thread loads the public list and then the private list in turn, so the public result
		// is normally handled first; since the handler cancels the wait dialog on every message,
		// the first result to arrive already removes it.
		Thread t = new Thread() {
			public void run() {
				getPublicCls();
				getSelfCls();
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(WebDocDetailActivity.this, "数据加载中...",false,false);
	}
	
	private void doEdit(){
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
		        Map<String,String> param = new HashMap<String,String>();
		        param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
		        param.put("WebNo", web.getWebNo());
		        param.put("WebTitle", titleEdt.getText().toString());
		        param.put("WebAddress", addrEdt.getText().toString());
		        HttpTools ht = new HttpTools((InfoApplication) getApplication(),
						"EditWeb", param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();
					msg.what = NET_SAVE_EDIT;
					msg.obj = resultStr;
				} else {
					msg.what = NET_RESULT_ERROR;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(WebDocDetailActivity.this, "保存中...", false, false);
	}
	
	private void doAdd(){
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
		        Map<String,String> param = new HashMap<String,String>();
		        param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
		        param.put("WebTitle", titleEdt.getText().toString());
		        param.put("WebAddress", addrEdt.getText().toString());
		        // An empty or "null" class leaves ClsNo out, so the entry is created without a
		        // class.
		        if(!clsNo.equalsIgnoreCase("") && !clsNo.equalsIgnoreCase("null"))
		        	param.put("ClsNo", clsNo);
		        HttpTools ht = new HttpTools((InfoApplication) getApplication(),
						"NewWeb", param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();
					msg.what = NET_SAVE_EDIT;
					msg.obj = resultStr;
				} else {
					msg.what = NET_RESULT_ERROR;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(WebDocDetailActivity.this, "保存中...", false, false);
	}
	
	@SuppressLint("InflateParams") 
	private void showPopMenu(View anchor, View button) {
		View view;
	    // The popup is built once and reused, so its contents reflect the lists as they stood on
	    // the first open; later calls only show it again.
	    if (pw == null) { 
	    	view = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.web_edit_set_pw, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			setClsRel = (RelativeLayout) view.findViewById(R.id.web_set_cls);
			setClsRel.setOnClickListener(this);
			setClsSp = (Spinner) view.findViewById(R.id.web_set_cls_sp);
			setClsSp.setAdapter(scAdapter);
			// The stored class is selected before the listener is attached; if sClsList has not
			// arrived yet, this returns early and the handler applies the selection later.
			setSSpinnerSelection();
			setClsSp.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
						long id) {
					// Relies on the adapter's item views carrying their WebCls as the view tag.
					WebCls cls = (WebCls) selectedView.getTag();
					clsNo = cls.getCNo();
					// For a new entry the choice is only remembered in clsNo and sent later by
					// doAdd; an existing entry is updated at once.
					if(web != null){
						doSetCls();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Share and delete need a WebNo, so they are added only for an existing entry.
			if(web != null){
				shareRel = (RelativeLayout) view.findViewById(R.id.web_set_share);
				shareRel.setOnClickListener(this);
				shareRel.setVisibility(View.VISIBLE);
				if(pClsList != null && pClsList.size() != 0){
					shareSp = (Spinner) view.findViewById(R.id.web_set_share_sp);
					shareSp.setAdapter(pcAdapter);
					setPSpinnerSelection();
					shareSp.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
								long id) {
							WebCls cls = (WebCls) selectedView.getTag();
							publicClsNo = cls.getCNo();
							doShare();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				}else{
					// With no public classes the share row has no spinner; its click shows a toast
					// in onClick instead.
					shareRel.setOnClickListener(this);
				}
				deleteRel = (RelativeLayout) view.findViewById(R.id.web_set_delete);
				deleteRel.setVisibility(View.VISIBLE);
				deleteRel.setOnClickListener(this);
			}
	    } else {
	    	view = pw.getContentView();
	    }
	    
	    pw.setFocusable(true);
	    view.setFocusable(true);
	    view.setFocusableInTouchMode(true);
	    pw.setOutsideTouchable(true); 
	    // PopupWindow needs a background drawable before outside touches dismiss it.
	    pw.setBackgroundDrawable(new BitmapDrawable());
	    int w = UIHelper.dip2px(this, 10);
	    // Shown at the bottom-left of mainRel, 10dp from the left edge and raised by the bottom
	    // bar's height so it sits just above that bar.
	    pw.showAtLocation(anchor, Gravity.BOTTOM|Gravity.LEFT, w,button.getHeight() );
	}

	/**
	 * Blank or "null" selects the last item, the placeholder: with [A, B, placeholder] and clsNo
	 * "" the selection becomes index 2 and clsNo is normalised to "null". A class number with no
	 * match leaves the selection as it was.
	 */
	private void setSSpinnerSelection(){
		if(sClsList == null){
			return;
		}
		if(clsNo.equals("") || clsNo.equalsIgnoreCase("null")){
			clsNo="null";
			setClsSp.setSelection(sClsList.size()-1,true);
			return;
		}
		for(int i=0;i<sClsList.size();i++){
			if(sClsList.get(i).getCNo().equalsIgnoreCase(clsNo)){
				setClsSp.setSelection(i, true);
				break;
			}
		}
	}
	
	/**
	 * No null check on pClsList: the only caller runs it after checking that the list is
	 * non-empty.
	 */
	private void setPSpinnerSelection(){
		if(publicClsNo.equals("") || publicClsNo.equalsIgnoreCase("null")){
			publicClsNo="null";
			shareSp.setSelection(pClsList.size()-1,true);
			return;
		}
		for(int i=0;i<pClsList.size();i++){
			if(pClsList.get(i).getCNo().equalsIgnoreCase(publicClsNo)){
				shareSp.setSelection(i, true);
				break;
			}
		}
	}
	
	@SuppressLint("InflateParams") 
	private void deleteAlert() {
		View view = getLayoutInflater().inflate(R.layout.base_dialog, null);
		String msg = getResources().getString(R.string.web_delete_hint);
		msgTxt = (TextView) view.findViewById(R.id.base_alert_msg);
		msgTxt.setText(msg);
		cancel = (Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok = (Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				doDelete();
			}
		});
		// Kept in a field because both button listeners dismiss this same dialog.
		dialog = UIHelper.showCustomDialog(view, this, true);
		dialog.show();
	}

	private void doDelete(){
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
		        Map<String,String> param = new HashMap<String,String>();
		        param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
		        param.put("WebNo", web.getWebNo());
		        HttpTools ht = new HttpTools((InfoApplication) getApplication(),
						"DeleteWeb", param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();
					msg.what = NET_DELET;
					msg.obj = resultStr;
				} else {
					msg.what = NET_RESULT_ERROR;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(WebDocDetailActivity.this, "删除中...", false, false);
	}
	
	/**
	 * Runs on the worker thread and fills pClsList before the message is posted, so the handler
	 * reads a complete list. On failure the list keeps its previous state and the error is
	 * reported instead.
	 */
	private void getPublicCls() {
		Message msg = new Message();
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ((InfoApplication)getApplication())
				.getUserMarkNo());
		HttpTools ht = new HttpTools((InfoApplication) getApplication(),
				"GetPublicClsList", param);
		HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
		if (result.isIsSuccess()) {
			DataSet ds = result.getResultDs();
			msg.what = NET_RESULT_PUBLIC_INI;
			fillPublicClsData(ds);
		} else {
			msg.what = NET_RESULT_ERROR;
			msg.obj = result.getErrMsg().getExcType();
		}
		mHandler.sendMessage(msg);

	}
	
	private void getSelfCls() {
		Message msg = new Message();
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ((InfoApplication)getApplication())
				.getUserMarkNo());
		HttpTools ht = new HttpTools((InfoApplication) getApplication(),
				"GetPrivateClsList", param);
		HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
		if (result.isIsSuccess()) {
			DataSet ds = result.getResultDs();
			msg.what = NET_RESULT_SELF_INI;
			fillSelfClsData(ds);
		} else {
			msg.what = NET_RESULT_ERROR;
			msg.obj = result.getErrMsg().getExcType();
		}
		mHandler.sendMessage(msg);

	}
	
	/**
	 * Reuses the existing list object when there is one. A null DataSet leaves the list empty,
	 * without the placeholder.
	 */
	private void fillPublicClsData(DataSet cdataSet){
		if (pClsList == null) {
			pClsList = new ArrayList<WebCls>();
		} else {
			pClsList.clear();
		}
		if (cdataSet == null) {
			return;
		} else {
			// Walks the rows from the first to the end, turning each ClsNo and ClsName pair into
			// one WebCls.
			cdataSet.first();
			while (!cdataSet.eof()) {
				WebCls cls = new WebCls();
				cls.setCNo(cdataSet.getFieldValue("ClsNo"));
				cls.setCName(cdataSet.getFieldValue("ClsName"));
				pClsList.add(cls);
				cdataSet.next();
			}
			// The placeholder goes last, which is what setPSpinnerSelection expects when no public
			// class is set.
			WebCls cls = new WebCls();
			cls.setCNo("null");
			cls.setCName("不分享");
			pClsList.add(cls);
		}

	}
	
	private void fillSelfClsData(DataSet cdataSet){
		if (sClsList == null) {
			sClsList = new ArrayList<WebCls>();
		} else {
			sClsList.clear();
		}
		if (cdataSet == null) {
			return;
		} else {
			cdataSet.first();
			while (!cdataSet.eof()) {
				WebCls cls = new WebCls();
				cls.setCNo(cdataSet.getFieldValue("ClsNo"));
				cls.setCName(cdataSet.getFieldValue("ClsName"));
				sClsList.add(cls);
				cdataSet.next();
			}
			// Must stay the last item: setSSpinnerSelection selects index size-1 for an entry with
			// no class.
			WebCls cls = new WebCls();
			cls.setCNo("null");
			cls.setCName("待分类");
			sClsList.add(cls);
		}

	}

	private void doSetCls(){
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
		        Map<String,String> param = new HashMap<String,String>();
		        param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
		        param.put("WebNo", web.getWebNo());
		        // Choosing the placeholder sends the request without ClsNo.
		        if(!clsNo.equalsIgnoreCase("null"))
		        	param.put("ClsNo", clsNo);
		        HttpTools ht = new HttpTools((InfoApplication) getApplication(),
						"SetWebCls", param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();
					msg.what = NET_ALTER_CLS;
					msg.obj = resultStr;
				} else {
					msg.what = NET_RESULT_ERROR;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// Shown with an empty message; the handler cancels it when the result arrives.
		UIHelper.showCustomWaitDialog(WebDocDetailActivity.this, "", false, false);
	}
	
	private void doShare(){
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
		        Map<String,String> param = new HashMap<String,String>();
		        param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
		        param.put("WebNo", web.getWebNo());
		        // Choosing the placeholder sends SetShareState without ClsNo.
		        if(!publicClsNo.equalsIgnoreCase("null"))
		        	param.put("ClsNo", publicClsNo);
		        HttpTools ht = new HttpTools((InfoApplication) getApplication(),
						"SetShareState", param);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();
					// Reported under the same code as setting a class, so the handler shows the
					// same toast and returns RESULT_OK.
					msg.what = NET_ALTER_CLS;
					msg.obj = resultStr;
				} else {
					msg.what = NET_RESULT_ERROR;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(WebDocDetailActivity.this, "", false, false);
	}

}
