/*
 * Lists note categories for editing. onCreate builds the handler, then iniListView fetches
 * categories on a worker thread and posts code 0 (empty), 1 (non-empty) or 2 (failed). The handler
 * updates the adapter, or creates it on first use, and closes the wait dialog. Tapping a row or
 * the add button opens NoteTypeOperateActivity with request code 1, and a result of 1 from it
 * starts a new fetch.
 */
package com.daldedex.oa.note.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.note.adapter.NoteTypeManageAdapter;
import com.daldedex.oa.note.entity.NoteType;
import com.daldedex.oa.note.util.NoteUtil;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class NoteTypeManage extends BaseActivity implements View.OnClickListener {
	private ListView lvNoteType;
	private RelativeLayout relReturn,relAdd;
	private List<NoteType> listType;
	private NoteTypeManageAdapter manageadapter;
	/**
	 * Created in iniView on the UI thread, so iniListView must run after it is assigned.
	 */
	protected Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_type_manage);
		iniView();
	}
	@SuppressLint("HandlerLeak")
	private void iniView() {
		lvNoteType=(ListView) findViewById(R.id.note_type_list);
		relReturn=(RelativeLayout) findViewById(R.id.note_type_return_rel);
		relReturn.setOnClickListener(this);
		relAdd=(RelativeLayout)findViewById(R.id.note_type_add_rel);
		relAdd.setOnClickListener(this);
		mHandler=new Handler(){
			public void handleMessage(Message msg){
				int result=msg.what;
				switch (result) {
				case -1:
					// Code -1 shows a connection-error toast built from the ExceptionType in obj;
					// iniListView itself never sends -1.
					UIHelper.showConnetionErrorTost(NoteTypeManage.this,(ExceptionType)msg.obj);
					break;
				case 0:
					listType = (List<NoteType>) msg.obj;
					if (manageadapter != null)
						manageadapter.setNewDataSet(listType);
					break;
                case 1:
                	listType = (List<NoteType>) msg.obj;
                	// The adapter and the row click listener are made only on the first non-empty
                	// result; later results just swap the data.
                	if(manageadapter==null){
                		manageadapter=new NoteTypeManageAdapter(NoteTypeManage.this,listType);
                		lvNoteType.setAdapter(manageadapter);
                		lvNoteType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        					@Override
        					public void onItemClick(AdapterView<?> arg0, View arg1,
        							int arg2, long arg3) {
        						// Each row's NoteType is stored under the data_object tag key;
        						// type=false tells the operate screen to edit this category
        						// instead of adding one.
        						NoteType nt = (NoteType) arg1.getTag(R.id.data_object);
        						Intent intent=new Intent(NoteTypeManage.this,NoteTypeOperateActivity.class);
        						intent.putExtra("NoteType", nt);
        						intent.putExtra("type", false);
        						startActivityForResult(intent,1);
        					}
        				});
                	}else{
                		manageadapter.setNewDataSet(listType);
                	}
                	break;
				}
				// Code 0, an empty result, empties any existing adapter; with no adapter yet it
				// only closes the dialog.
				UIHelper.cancelCustomWaitDialog();
				super.handleMessage(msg);
			}
		};
		iniListView();
	}

	private void iniListView() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				List<NoteType> temp ;
				temp = NoteUtil.getNoteTypes(NoteTypeManage.this, false, true);
				if (temp == null) {
					// The request failed: the rows shown stay and only the wait dialog closes.
					mHandler.sendEmptyMessage(2);
					return;
				}
				// A fresh list is built here and handed to the UI thread, which swaps it into
				// the adapter.
				List<NoteType> fresh = new ArrayList<NoteType>();
				for (int i = 0; i < temp.size(); i++)
					fresh.add(temp.get(i));
				msg.obj = fresh;
				if (fresh.size() == 0) {
					msg.what = 0;
				} else {
					msg.what = 1;

				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", false, false);
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.note_type_return_rel:
			// -1 equals Activity.RESULT_OK, the value handed back to the caller.
			setResult(-1);
			finish();
			break;
		case R.id.note_type_add_rel:
			// No "type" extra is set, so the operate screen falls back to its default of true and
			// opens in add mode.
			Intent intent=new Intent(NoteTypeManage.this,NoteTypeOperateActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Only a result of 1 reloads; the operate screen sends it after a successful add, edit or
		// delete, and its return button sends 0.
		if(resultCode==1&&requestCode==1){
			iniListView();
		}
	}
}
