/*
 * Lists the SMS send sites fetched from the server and opens the detail screen for the site the
 * user taps. getSiteListFromNet runs the request on a background thread, fills smsList from the
 * DataSet rows, and posts code 1 (rows found), 0 (none) or -1 (error) to mHandler, which switches
 * between the hint view and the list. When the detail screen returns RESULT_OK, the list is
 * fetched again. The add button opens a web page in an external viewer.
 */
package com.daldedex.oa.config.ui.sendsite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.config.adapter.SmsSiteAdapter;
import com.daldedex.oa.config.entity.SmsSite;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class IniSendsiteManageActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private InfoApplication ia;
	private Handler mHandler;
	private TextView txtTitle;
	RelativeLayout exitBtn = null;
	RelativeLayout addsTxt = null;// 添加按钮
	private ScrollView hintRel;
	private RelativeLayout titleRel;
	private RelativeLayout listRel;
	private ListView smsSiteList;
	private List<SmsSite> smsList;
	private SmsSiteAdapter ssAdapter;

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.ini_snd_dld_adds:
			OpenNet();
			break;
		case R.id.ini_snd_return_btn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The SmsSite is read from the tapped row view's tag, not looked up in smsList by
		// position.
		SmsSite ss = (SmsSite) view.getTag();
		Intent intent = new Intent(this, IniSendsiteDetailActivity.class);
		intent.putExtra("Bean", ss);
		// Request code 99 is the one onActivityResult checks to trigger a reload.
		startActivityForResult(intent, 99);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ia = (InfoApplication) getApplication();
		
		// iniView sets the layout and creates mHandler before the fetch thread can post to it.
		iniView();
		getSiteListFromNet();
	}

	private void getSiteListFromNet() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "GetSendSiteList",
						param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					if (dataSet.getRecordCount() != 0) {
						dataSet.first();
						// A new list is built on every fetch and handed to the adapter in handler
						// case 1.
						smsList = new ArrayList<SmsSite>();
						while (!dataSet.eof()) {
							SmsSite ss = new SmsSite();
							ss.setSmsName(dataSet.getFieldValue("SendSiteName"));
							ss.setSmsNo(dataSet.getFieldValue("SendSiteNo"));
							// AuditState becomes the site status, which the detail screen treats
							// as audited when it is "1".
							ss.setStatus(dataSet.getFieldValue("AuditState"));
							ss.setPhone(dataSet.getFieldValue("RelevancyMobileNo"));
							smsList.add(ss);
							dataSet.next();
						}
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "获取列表中...", false, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen returns RESULT_OK after a status change, a department change or a
		// delete.
		if (requestCode == 99 && resultCode == RESULT_OK ) {
			getSiteListFromNet();
		}
	}
	private void iniView() {
		setContentView(R.layout.ini_sendsite);
		txtTitle = (TextView) findViewById(R.id.ini_snd_head_txt);
		// 返回图标
		exitBtn = (RelativeLayout) findViewById(R.id.ini_snd_return_btn);
		exitBtn.setOnClickListener(this);
		titleRel=(RelativeLayout) findViewById(R.id.ini_snd_head);
		addsTxt = (RelativeLayout) findViewById(R.id.ini_snd_dld_adds);
		addsTxt.setOnClickListener(this);
		hintRel=(ScrollView) findViewById(R.id.ini_snd_hint);
		listRel=(RelativeLayout) findViewById(R.id.ini_snd_list);
		smsSiteList=(ListView)findViewById(R.id.ini_snd_lv);
		// smsList is still null at this point, so the adapter starts without data and gets its
		// rows later through setNewDatas.
		ssAdapter=new SmsSiteAdapter(this,smsList);
		smsSiteList.setAdapter(ssAdapter);
		smsSiteList.setOnItemClickListener(this);
		
		// Code -1 only shows an error toast and leaves the views as they are. Codes 0 and 1 both
		// hide the title bar and switch between the empty hint with the add button and the filled
		// list.
		mHandler=new Handler(){
			public void handleMessage(Message msg){
				UIHelper.cancelCustomWaitDialog();
				switch(msg.what){
					case -1:
						UIHelper.showConnetionErrorTost(IniSendsiteManageActivity.this, (ExceptionType)msg.obj);
						break;
					case 0:
						txtTitle.setText("短信发送站");
						hintRel.setVisibility(View.VISIBLE);
						listRel.setVisibility(View.GONE);
						addsTxt.setVisibility(View.VISIBLE);
						titleRel.setVisibility(View.GONE);
						break;
					case 1:
						txtTitle.setText("短信发送站");
						hintRel.setVisibility(View.GONE);
						titleRel.setVisibility(View.GONE);
						listRel.setVisibility(View.VISIBLE);
						addsTxt.setVisibility(View.GONE);
						ssAdapter.setNewDatas(smsList);
						break;
				}
			}
		};
	}

	private void OpenNet() {
		Uri uir = Uri.parse("http://download.example");
		// ACTION_VIEW hands the page to whatever app on the device handles web links.
		Intent intent = new Intent(Intent.ACTION_VIEW, uir);
		startActivity(intent);
	}
}
