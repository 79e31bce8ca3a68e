/*
 * Lists the attachments of one mail, whose number arrives as the 'MailNo' intent extra, and lets
 * the user download the selected ones. onCreate binds the views, then starts a worker thread that
 * calls GetMailAttach. That thread builds Adjunct rows with download URLs and posts a result code
 * to mHandler. The handler runs on the main thread, closes the wait dialog and hands the rows to
 * the adapter. A popup from the operate button offers the download action, which passes the
 * adapter's data to DownloadProgressDialog.
 */
package com.daldedex.oa.email.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldedex.oa.base.adapter.FileDownloadAdapter;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.DownloadProgressDialog;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.entity.Adjunct;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邮件附件列表类
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class EmailAttachActivity  extends Activity implements OnClickListener {
	private List<Adjunct> list;
	private FileDownloadAdapter aAdapter;
	private ListView aList;
	/**
	 * Created in getRequestData on the main thread, so its messages are handled there; the worker
	 * thread only sends to it.
	 */
	private Handler mHandler;
	private InfoApplication infoApplication;
	private Context ctx;
	private RelativeLayout returnBtn;
	private RelativeLayout operateBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.message_accessory_list);
		infoApplication=(InfoApplication) getApplication();
		ctx=this;
		iniView();
		getRequestData();
	}

	private void iniView() {
		returnBtn=(RelativeLayout) findViewById(R.id.msg_accaccessory_return);
		returnBtn.setOnClickListener(this);
		operateBtn=(RelativeLayout) findViewById(R.id.msg_accaccessory_operate);
		operateBtn.setOnClickListener(this);
		mBottomRel=(RelativeLayout) findViewById(R.id.message_main_foot);
		aList = (ListView) findViewById(R.id.accaccessory_lv);
	}

	private void getRequestData() {
		list=new ArrayList<Adjunct>();
		MailNo=this.getIntent().getStringExtra("MailNo");
		aAdapter=new FileDownloadAdapter(this,list);
		aList.setAdapter(aAdapter);
		mHandler=new Handler(){
			public void handleMessage(Message msg) {
				// Every result code closes the wait dialog first. Code 0 means no attachments,
				// needs nothing more and leaves the list empty.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case -1:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				case 1:
					aAdapter.setNewDatas(list);
					break;
				default:
					break;
				}
			}
		};
		Thread t=new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				Map<String, String> param=new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("MailNo", MailNo);
				HttpTools ht=new HttpTools(infoApplication,"GetMailAttach", param);
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess()){
					DataSet dataSet=res.getResultDs();
					if(dataSet.getRecordCount()==0){
						msg.what=0;
					}else{
						// list is replaced on the worker thread before message 1 is sent, and the
						// handler then hands the new list to the adapter.
						fillListView(dataSet);
						msg.what=1;
					}
				}else{
					msg.what=-1;
					msg.obj=res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};t.start();
		// Shown after start, yet always before the handler runs: the handler's message is queued
		// on the main thread and cannot be handled until this onCreate call returns.
		UIHelper.showCustomWaitDialog(EmailAttachActivity.this, "加载中",false, false);
	}
	/**
	 * Resets the cursor and fills a new list, so the list the adapter holds is not changed from
	 * this worker thread.
	 */
	private void fillListView(DataSet dataSet) {
		dataSet.first();
		List<Adjunct> rows=new ArrayList<Adjunct>();
		while (!dataSet.eof()) {
			Adjunct ad=new Adjunct();
			// Each row stores a DownLoadMailAttach request URL built from the user mark, the
			// attachment number and the row's own MailNo field.
			ad.setInfoNo(dataSet.getFieldValue("MailNo"));
			ad.setAttachNo(dataSet.getFieldValue("AttachNo"));
			ad.setAttachName(dataSet.getFieldValue("AttachName"));
			ad.setFileSize(dataSet.getFieldValue("FileSize"));
			Map<String, String> param=new HashMap<String, String>();
			param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
			param.put("AttachNo", ad.getAttachNo());
			param.put("MailNo", ad.getInfoNo());
			HttpTools ht=new HttpTools(infoApplication,"DownLoadMailAttach", param);
			ad.setHttpTools(ht.getRequestURL());
			rows.add(ad);
			// next must run on every pass, or eof never turns true and the loop does not end.
			dataSet.next();
		}
		list=rows;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_accaccessory_return:
			this.finish();
			break;
		case R.id.msg_accaccessory_operate:
			// The footer is both the anchor and the height source, so the popup sits just above
			// it.
			showOperateView(mBottomRel,mBottomRel);
			break;
			
			// The popup's buttons use this same listener, so popup clicks arrive here.
			case R.id.file_download:
				pw.dismiss();
				aAdapter.notifyDataSetChanged();
				            // With selCount above zero, the adapter's list goes under 'data' to
				            // DownloadProgressDialog with request code 98. With nothing selected,
				            // a toast asks the user to pick files first.
				            if(aAdapter!=null&&aAdapter.selCount>0){
								Intent intent=new Intent(this,DownloadProgressDialog.class);
								intent.putExtra("data", (Serializable) aAdapter.getListDatas());
								startActivityForResult(intent, 98);
							}else{
								UIHelper.showCustomTost(this, 3, "请先选择需下载的文件！",Toast.LENGTH_LONG);
							}
				
				break;
			default:
				break;
		}
	}
	
	private PopupWindow pw;
	
		private void showOperateView(View anchor, View button) {
			View view;
			// The popup is built once and reused. The common-setting buttons are hidden only on
			// that first build, while the listeners and the hidden delete button are reapplied on
			// every call.
			if(pw==null){
				LayoutInflater inflater = (LayoutInflater)this.getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
				view=inflater.inflate(R.layout.filedownload_operate_pw, null);
				view.findViewById(R.id.file_set_common).setVisibility(View.GONE);
				view.findViewById(R.id.folder_set_common).setVisibility(View.GONE);
				pw=new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}else{
				view=pw.getContentView();
			}
			view.findViewById(R.id.file_delete).setOnClickListener(this);
			view.findViewById(R.id.file_download).setOnClickListener(this);
			view.findViewById(R.id.file_delete).setVisibility(View.GONE);
			pw.setFocusable(true);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			pw.setOutsideTouchable(true);
			// A background drawable together with outside touchable lets a tap outside the popup
			// dismiss it.
			pw.setBackgroundDrawable(new BitmapDrawable());
			// x is 10dp converted to pixels from the left edge; y lifts the popup by the button's
			// height from the bottom.
			int w=UIHelper.dip2px(EmailAttachActivity.this, 10);
			pw.showAtLocation(anchor, Gravity.BOTTOM|Gravity.LEFT,w, button.getHeight());
		}
		private RelativeLayout mBottomRel;
		private String MailNo;
}
