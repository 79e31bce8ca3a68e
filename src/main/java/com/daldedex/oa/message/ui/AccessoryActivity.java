/*
 * Lists the attachments of one record and lets the user pick some and hand them to a download
 * dialog. onCreate binds the views. Then getRequestData reads the record number, sender and type
 * from the Intent and starts a worker thread that requests the attachment rows. The worker turns
 * each row into an Adjunct that carries a prebuilt download URL and fills the shared list with
 * them. It reports back through mHandler on the main thread, which closes the wait dialog and then
 * shows an error, shows an empty notice or refreshes the adapter. The operate button opens a small
 * popup whose download entry passes the adapter's list data on.
 */
package com.daldedex.oa.message.ui;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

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

public class AccessoryActivity extends Activity implements View.OnClickListener {

	private Context ctx;// 上下文对象
	private InfoApplication ia;
	private String InfoNo;
	private RelativeLayout returnBtn;
	private RelativeLayout operateBtn;
	private ListView aList;
	private List<Adjunct> list;
	private FileDownloadAdapter aAdapter;
	/**
	 * Created in getRequestData on the UI thread, so messages sent by the worker thread are
	 * handled on the UI thread.
	 */
	private Handler mHandler;

	private String sendMan, sendTime;
	// 0-全部附件 2-沟通附件 3-草稿箱 其他-消息附件
	private int mTypeNo;

	/**
	 * Operate popup, built on the first showOperateView call and reused afterwards.
	 */
	private PopupWindow pw;
	private RelativeLayout mBottomRel;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.file_download:
			// The popup is dismissed and the adapter redrawn before the selection check. Only a
			// positive selCount opens the download dialog; otherwise a toast asks the user to pick
			// files first.
			aAdapter.notifyDataSetChanged();
			pw.dismiss();
			if (aAdapter != null && aAdapter.selCount > 0) {
				Intent intent = new Intent(this, DownloadProgressDialog.class);
				// The list is cast to Serializable so it fits in the extra, so getListDatas must
				// return a serializable list at runtime. Request code 98 marks this launch in any
				// result callback.
				intent.putExtra("data", (Serializable) aAdapter.getListDatas());
				startActivityForResult(intent, 98);
			} else {
				UIHelper.showCustomTost(this, 3,
						"请先选择需下载的文件！", 1);
			}
			break;

		case R.id.msg_accaccessory_return:
			this.finish();
			break;

		case R.id.msg_accaccessory_operate:
			// The footer serves as both anchor and height reference, so the popup opens just above
			// it.
			showOperateView(mBottomRel, mBottomRel);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_accessory_list);
		ctx = this; // 将AccessoryActivity上下文对象赋值给context变量
		ia = (InfoApplication) getApplication();
		// iniView must run before getRequestData, because getRequestData sets the adapter on
		// aList.
		iniView();
		getRequestData();
	}

	private void iniView() {
		returnBtn = (RelativeLayout) findViewById(R.id.msg_accaccessory_return);
		returnBtn.setOnClickListener(this);

		operateBtn = (RelativeLayout) findViewById(R.id.msg_accaccessory_operate);
		operateBtn.setOnClickListener(this);

		mBottomRel = (RelativeLayout) findViewById(R.id.message_main_foot);
		aList = (ListView) findViewById(R.id.accaccessory_lv);
	}

	private void getRequestData() {
		list = new ArrayList<Adjunct>();
		Intent intent = this.getIntent();
		InfoNo = intent.getStringExtra("InfoNo");
		sendMan = intent.getStringExtra("SendMan");
		sendTime = intent.getStringExtra("SendTime");
		// A missing TypeNo defaults to 1, which falls through to the plain message-attachment
		// request below.
		mTypeNo = intent.getIntExtra("TypeNo", 1);

		// The adapter starts bound to the empty list, and the worker later fills this same list
		// object.
		aAdapter = new FileDownloadAdapter(this, list);
		aList.setAdapter(aAdapter);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every outcome closes the wait dialog opened at the end of this method.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case -1: // 有异常--显示加载出错并弹出错误信息
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					break;
				case 0:
					UIHelper.showCustomTost(AccessoryActivity.this,
							3, "没有附件", 0);
					break;
				case 1:
					aAdapter.setNewDatas(list);
					break;
				default:
					break;
				}
			}
		};
		// Runs the network call off the UI thread. For example, TypeNo 2 requests
		// GetGouTongInfoAttach with SpeakNo set to the passed number. TypeNo 1, or any value not
		// listed, requests GetInfoAttach with InfoNo. Every branch also adds UserMark.
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				String url;
				if (mTypeNo == 0) { // 全部附件
					url = "GetAllAttach";
					param.put("InfoNo", InfoNo);
				} else if (mTypeNo == 2) { // 沟通附件
					url = "GetGouTongInfoAttach";
					param.put("SpeakNo", InfoNo);
				} else if (mTypeNo == 3) { // 草稿箱
					url = "GetDraftAttachByNo";
					param.put("InfoNo", InfoNo);
				} else {
					url = "GetInfoAttach";
					param.put("InfoNo", InfoNo);
				}
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, url, param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					// 请求结果没有错误
					DataSet dataSet = res.getResultDs();
					// Zero records become what 0 and the empty notice. Otherwise the rows are
					// converted here, on the worker thread, before what 1 is sent.
					if (dataSet.getRecordCount() == 0) {
						// 连接正常，但是无数据
						msg.what = 0;
					} else {
						fillListView(dataSet);
						msg.what = 1;
					}
				} else {
					msg.what = -1;
					// On failure the exception type travels in msg.obj for the error toast.
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			};
		};
		t.start();
		// The dialog opens after the thread starts and is closed by whichever message the handler
		// receives.
		UIHelper.showCustomWaitDialog(this, "加载中", false, false);
	}

	/**
	 * Walks the DataSet from its first row to eof and rebuilds list with one Adjunct per row. The
	 * record number defaults to the one from the Intent. For type 0 it is taken from the row's
	 * InfoNo, and for type 2 from the row's SpeakNo, so each download URL names the row's own
	 * record.
	 */
	private void fillListView(DataSet dataSet) {
		dataSet.first();
		list.clear();
		while (!dataSet.eof()) {
			Adjunct ad = new Adjunct();
			ad.setAttachName(dataSet.getFieldValue("AttachName"));
			ad.setInfoNo(InfoNo);
			if (mTypeNo == 0) {
				ad.setInfoNo(dataSet.getFieldValue("InfoNo"));
			} else if (mTypeNo == 2) {
				ad.setInfoNo(dataSet.getFieldValue("SpeakNo"));
			}
			ad.setFileSize(dataSet.getFieldValue("FileSize"));
			ad.setAttachNo(dataSet.getFieldValue("AttachNo"));
			ad.setSendMan(sendMan);
			// setSendTime shortens the server time to yy-MM-dd, so the SendTime parameter below
			// carries that shortened form.
			ad.setSendTime(dataSet.getFieldValue("SendTime"));
			// Builds this row's download request. HttpTools is used here only for its request URL,
			// which is stored on the Adjunct for the download dialog.
			Map<String, String> param = new HashMap<String, String>();
			param.put("UserMark", ia.getUserMarkNo());
			String url = "DownLoadInfoAttach";
			if (mTypeNo == 2) {// 沟通附件
				url = "DownLoadGouTongInfoAttach";
				param.put("UserMark", ia.getUserMarkNo());
				param.put("AttachNo", ad.getAttachNo());
				param.put("SpeakNo", ad.getInfoNo());
			} else if (mTypeNo == 3) { // 草稿箱
				url = "DownLoadDraftAttach";
				param.put("AttachNo", ad.getAttachNo());
				param.put("InfoNo", ad.getInfoNo());
			} else {
				// HashMap keeps the last value per key, so the later InfoNo put from the Adjunct
				// replaces this one. The two differ only for type 0.
				param.put("InfoNo", InfoNo);
				param.put("UserMark", ia.getUserMarkNo());
				param.put("AttachNo", ad.getAttachNo());
				param.put("InfoNo", ad.getInfoNo());
				param.put("SendTime", ad.getSendTime());
			}
			HttpTools ht = new HttpTools(ia, url, param);
			ad.setHttpTools(ht.getRequestURL());
			list.add(ad);
			dataSet.next();
		}
	}

	/**
	 * 弹出文件操作层
	 * 
	 * @param anchor
	 * @param button
	 */
	private void showOperateView(View anchor, View button) {
		View view;
		// The view is inflated once, with both common-folder rows hidden at build time. The popup
		// is 80dp wide and wraps its content vertically.
		if (pw == null) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.filedownload_operate_pw, null);

			RelativeLayout relCommonFolder = (RelativeLayout) view
					.findViewById(R.id.file_set_common);
			relCommonFolder.setVisibility(View.GONE);
			RelativeLayout relCancelCommon = (RelativeLayout) view
					.findViewById(R.id.folder_set_common);
			relCancelCommon.setVisibility(View.GONE);
			int w = UIHelper.dip2px(this, 80);
			pw = new PopupWindow(view, w, LayoutParams.WRAP_CONTENT);
		} else
			view = pw.getContentView();

		RelativeLayout relDelete = (RelativeLayout) view
				.findViewById(R.id.file_delete);
		relDelete.setOnClickListener(this);
		RelativeLayout relDownload = (RelativeLayout) view
				.findViewById(R.id.file_download);
		relDownload.setOnClickListener(this);

		// Delete is hidden on every show, so only the download row is usable, although both rows
		// get this activity as their listener.
		relDelete.setVisibility(View.GONE);

		// 设置该窗口可以获取焦点
		pw.setFocusable(true);
		view.setFocusable(true);
		// 设置Context菜单响应OnKey事件
		view.setFocusableInTouchMode(true);
		// 允许该popwindow响应外界的触摸事件
		pw.setOutsideTouchable(true);
		// popwindow背景全透明
		pw.setBackgroundDrawable(new BitmapDrawable());

		// The popup is placed 10dp from the left and raised from the bottom edge by the button's
		// height.
		int w = UIHelper.dip2px(this, 10);
		pw.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, w,
				button.getHeight());
	}
}
