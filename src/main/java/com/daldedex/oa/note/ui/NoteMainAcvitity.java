/*
 * Shows the list of note categories and sends taps on to other note screens. onCreate binds the
 * views, then getDataForNet fetches categories on a worker thread. That thread stores them in the
 * shared list field and posts code 0 (none) or 1 (some) to mHandler. The handler runs on the UI
 * thread, pushes the list into the adapter and closes the wait dialog. Taps on the two fixed rows,
 * on a category or on the add button open the list or add screens, and the error row reruns the
 * load.
 */
package com.daldedex.oa.note.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.MyException;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.note.adapter.NoteTypeAdapter;
import com.daldedex.oa.note.entity.NoteType;
import com.daldedex.oa.note.util.NoteUtil;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class NoteMainAcvitity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener{
	
	private RelativeLayout attentionBtn;
	private RelativeLayout recentlyBtn;
	private RelativeLayout addBtn;
	private RelativeLayout returnBtn;
	private RelativeLayout errorBtn;
	// 列表为空的时候显示的view
	private RelativeLayout emptyRel;
	private ListView typeLv;
	
	private Handler mHandler = null;
	
	private List<NoteType> list = null;
	private NoteTypeAdapter ntAdapter = null;
	
	/**
	 * Request code for the add screen; onActivityResult only forwards to super, so a result from
	 * that screen starts no reload.
	 */
	private final int OPENDETAIL = 99;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_main);
        
        // Views and mHandler must exist before the load starts, since the worker thread posts to
        // mHandler and the handler touches emptyRel and ntAdapter.
        iniView();
        // 网络上面获取数据
        getDataForNet();
        
    }
    
    @SuppressLint("HandlerLeak")
	private void iniView(){
        recentlyBtn = (RelativeLayout)findViewById(R.id.note_main_recently_rel);
        recentlyBtn.setOnClickListener(this);
        
        attentionBtn = (RelativeLayout)findViewById(R.id.note_main_attention_rel);
        attentionBtn.setOnClickListener(this);
        
        addBtn = (RelativeLayout)findViewById(R.id.note_add_rel);
        addBtn.setOnClickListener(this);
        
        returnBtn = (RelativeLayout)findViewById(R.id.note_return_rel);
        returnBtn.setOnClickListener(this);
        
        errorBtn = (RelativeLayout)findViewById(R.id.note_main_list_error);
        errorBtn.setOnClickListener(this);
        
        emptyRel = (RelativeLayout)findViewById(R.id.note_main_type_ls_empty);
        typeLv = (ListView)findViewById(R.id.note_main_type_ls);
        typeLv.setOnItemClickListener(this);
        typeLv.setEmptyView(emptyRel);
        
        list = new ArrayList<NoteType>();
        ntAdapter = new NoteTypeAdapter(this, list); 
        typeLv.setAdapter(ntAdapter);
        
        // Created on the UI thread, so handleMessage runs there and may touch views; code -1
        // expects a MyException in obj and shows it as a toast.
        mHandler = new Handler(){
			public void handleMessage(Message msg){
				int resultCode = msg.what;
				Object resultObj = msg.obj;
				switch (resultCode) {
				case -1:
					((MyException)resultObj).showToast(NoteMainAcvitity.this);
					break;
				case 0:
					// Code 0 means a null or empty result, so the empty-state view that
					// getDataForNet hid before loading is shown again.
					emptyRel.setVisibility(View.VISIBLE);
					ntAdapter.setNewDatas(list);
					break;
				case 1:
					ntAdapter.setNewDatas(list);
					break;
				default:
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
        };
        
    }
    
    /**
     * 从网络上获取笔记类型
     */
    private void getDataForNet(){
    	emptyRel.setVisibility(View.GONE);
    	Thread t = new Thread(){
    		public void run(){
    			Message msg = new Message();
    			// Replaces the field with the fetched list, which the handler then reads; it may
    			// be null when code 0 is sent.
    			list = NoteUtil.getNoteTypes(NoteMainAcvitity.this,false,true);
    			if (list == null || list.size() == 0) {
					msg.what = 0;
				}else {
					msg.what = 1;
				}
    			mHandler.sendMessage(msg);
    		}
    	};
    	t.start();
    	// Showing the dialog after start() still works, because the reply is handled on this same
    	// UI thread and cannot run before this method returns.
    	UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
    }
 
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.note_return_rel:
			finish();
			break;
		case R.id.note_add_rel:
			Intent intent = new Intent(NoteMainAcvitity.this, NoteAddActivity.class);
			startActivityForResult(intent, OPENDETAIL);
			break;
		case R.id.note_main_list_error:
			getDataForNet();
			break;
		case R.id.note_main_attention_rel:
			// "-1" and "-2" act as type codes for the followed and recent lists and are passed in
			// the same extra as a category's tid.
			openListForType("-1","关注笔记");
			break;
		case R.id.note_main_recently_rel:
			openListForType("-2", "最近笔记");
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Each row's view carries its NoteType as the untagged view tag.
		NoteType nt = (NoteType) arg1.getTag();
		openListForType(nt.getTid(), nt.gettName());
	}
	
	/**
	 * 打开笔记列表界面
	 * @param type
	 */
	private void openListForType(String type, String name){
		Intent intent = new Intent(NoteMainAcvitity.this, NoteListActivity.class);
		intent.putExtra("Type", type);
		intent.putExtra("Name", name);
		startActivity(intent);
	}
	
	protected void onDestroy(){
		// Closes a wait dialog that is still showing if the activity ends before the load
		// finishes.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
	
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}

}
