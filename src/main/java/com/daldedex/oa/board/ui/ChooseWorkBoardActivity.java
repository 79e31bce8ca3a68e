/*
 * Lets the user pick one board and returns its number as the BoardNo extra with RESULT_OK. The
 * boards come from a serialized BoardList extra when the caller supplies one; otherwise
 * getDataByNet fetches them on a worker thread and mHandler passes them to the adapter. A failed
 * fetch shows an error and reveals a refresh button that retries the load.
 */
package com.daldedex.oa.board.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.board.adapter.ChooseWorkBoardAdapter;
import com.daldedex.oa.board.entity.Board;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 布置工作中选择看板Activity：
 * 用于布置工作时选择Board，所选看板编号以BoardNo返回
 */
public class ChooseWorkBoardActivity extends BaseActivity implements View.OnClickListener{
	
	private Handler mHandler;
	private BaseActivity ctx;
	
	private ListView mListView;
	
	private RelativeLayout refreshRel;
	
	private ChooseWorkBoardAdapter mAdapter;
	
	private List<Board> mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.board_choose_publish_board);
		ctx = this;
		iniView();
		iniData();
	}
	
	private void iniView(){
		refreshRel = (RelativeLayout)findViewById(R.id.board_res_btn);
		refreshRel.setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.board_list);							
		mList = new ArrayList<Board>();
		mAdapter = new ChooseWorkBoardAdapter(mList, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The Board is read from the row view's data_object tag rather than by position in
				// mList.
				Board bo = (Board) view.getTag(R.id.data_object);
				Intent intent = new Intent();
				intent.putExtra("BoardNo", bo.lookBoardNo);				
				// -1 is RESULT_OK; the caller reads the chosen number from the BoardNo extra.
				ctx.setResult(-1,intent);
				ctx.finish();
			}
		});
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// 1 carries a loaded list; -1 carries an ExceptionType and shows the refresh
				// button so the user can retry.
				int resutl = msg.what;
				switch(resutl){
				case -1:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					refreshRel.setVisibility(View.VISIBLE);
					break;
				case 1:
					mAdapter.setNewDatas(mList);
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}
	/**
	 * 从intet中获得看板数据，如果没有则通过网络获取
	 */
	private void iniData(){
		// A non-null extra skips the network completely; the list is shown exactly as the caller
		// passed it.
		mList=(List<Board>)getIntent().getSerializableExtra("BoardList");
		if(mList!=null){
			mAdapter.setNewDatas(mList);
		}else{
			getDataByNet();
		}	
	}
	
	/**
	 * 退出功能，无弹出对话框
	 * @param v
	 */
	public void doExit(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.board_res_btn:
			getDataByNet();
			break;
		}
	}

	private void getDataByNet() {
		// The retry button stays hidden while a fetch is running and comes back only on failure.
		refreshRel.setVisibility(View.GONE);
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				HttpTools ht = new HttpTools(((InfoApplication)getApplication()),
						"GetEmpPublishBoardList", param);

				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.DataSet);
				if (resutl.isIsSuccess()) {
					DataSet ds = resutl.getResultDs();
					// mList is replaced here on the worker thread, and the handler then passes it
					// to the adapter on the main thread.
					mList = fillBoardData(ds);

					msg.what = 1;
				} else {
					msg.what = -1;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", false, false);

	}
		
	/**
	 * 填充看板数据
	 * @param dataset
	 * @return
	 */
	private List<Board> fillBoardData(DataSet dataset) {
		List<Board> alist = new ArrayList<Board>();
		if (dataset != null) {
			// Rewinds the DataSet before iterating; a null DataSet gives an empty list.
			dataset.first();
			while (dataset.eof() == false) {
				Board b = new Board();
				b.lookBoardNo = dataset.getFieldValue("LookBoardNo");
				b.lookBoardTitle = dataset.getFieldValue("LookBoardTitle");
				alist.add(b);
				dataset.next();
			}
		}
		return alist;
	}
}
