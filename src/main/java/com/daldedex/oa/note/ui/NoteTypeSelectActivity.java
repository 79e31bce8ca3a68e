/*
 * Lets the user pick one note category and returns it to the caller. onCreate binds the list, then
 * getNoteType fills the shared mTypeList on a worker thread and posts code 1. The handler closes
 * the wait dialog and hands the list to the adapter. A tap returns the tapped NoteType under
 * "result" with result code 98.
 */
package com.daldedex.oa.note.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.note.adapter.SpinnerAdapter;
import com.daldedex.oa.note.entity.NoteType;
import com.daldedex.oa.note.util.NoteUtil;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class NoteTypeSelectActivity extends BaseActivity implements
		View.OnClickListener {
	
	private SpinnerAdapter mTypeAdapter;
	/**
	 * Shared with the adapter; the worker thread fills it before the handler pushes it to the
	 * adapter.
	 */
	private List<NoteType> mTypeList;
	private ListView mlvType;
	
	private RelativeLayout mReturnRel;
	
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.note_type_select_list);
		
		iniView();
	}
	
	@SuppressLint("HandlerLeak")
	private void iniView(){
		mReturnRel = (RelativeLayout)findViewById(R.id.note_type_return_rel);
		mReturnRel.setOnClickListener(this);
		
		mTypeList = new ArrayList<NoteType>();
		mTypeAdapter = new SpinnerAdapter(this, mTypeList);
		mlvType = (ListView)findViewById(R.id.note_type_list);
		mlvType.setAdapter(mTypeAdapter);
		mlvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each row's view carries its NoteType as its view tag.
				NoteType checkType = (NoteType) arg1.getTag();
				Intent data = new Intent();
				data.putExtra("result", checkType);
				// The chosen type goes back under the "result" extra with result code 98, and the
				// screen closes at once.
				setResult(98, data);
				finish();
			}
		});
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The dialog is closed first, so it closes for any message code, not just code 1.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case 1:
					mTypeAdapter.setNewDatas(mTypeList);
					break;

				default:
					break;
				}
			}
		};
		
		iniData();
	}
	
	private void iniData(){
		getNoteType();
	}
	
	/**
	 * 查询笔记类型
	 */
	private void getNoteType() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				List<NoteType> temp = NoteUtil.getNoteTypes(
						NoteTypeSelectActivity.this, false, false);
				// Cleared instead of replaced, so a reload reuses the same list object the adapter
				// was given.
				if (mTypeList != null) {
					mTypeList.clear();
				} else {
					mTypeList = new ArrayList<NoteType>();
				}
				// A null result leaves the list empty; code 1 is still sent, so the adapter just
				// shows no rows.
				if (temp != null)
					for (int i = 0; i < temp.size(); i++)
						mTypeList.add(temp.get(i));
				msg.what = 1;
				if (mTypeList.size() == 0) {
					msg.obj = "0";
				} else {

					msg.obj = "1";
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", false, false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.note_type_return_rel:
			finish();
			break;

		default:
			break;
		}

	}

}
