/*
 * Shows the user's boards as a flat list in which each board row can be expanded to show its work
 * items directly beneath it. The board list loads on a worker thread: fillBoardDataSet rebuilds
 * mlistDisplay, and mHandler then hands that list to the adapter on the main thread. Expanding a
 * board goes through the expend callback, which reads work items from the mmapBoard cache or
 * fetches them with getLookBoardProceedingByNo. When that fetch finishes, the handler calls expend
 * again, and this time the cache answers. Collapsing filters a board's child rows back out of
 * mlistDisplay.
 */
package com.daldedex.oa.board.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.board.adapter.BoardDisplayAdapter;
import com.daldedex.oa.board.entity.Board;
import com.daldedex.oa.board.entity.BoardDisplayItem;
import com.daldedex.oa.board.entity.WorkItem;
import com.daldedex.oa.board.impl.ExpendFunction;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardMainActivity extends Activity implements View.OnClickListener{
	/**
	 * What-codes that the worker threads put in the Messages they send to mHandler; OPEN_ADD is
	 * the request code for the add screen.
	 */
	private final int MESSAGE_ERROR = -1;
	private final int MESSAGE_REFRESH_BOARD = 1;
	private final int MESSAGE_REFRESH_WORKITEM = 2;
	private final int OPEN_ADD = 20;
	
	private RelativeLayout mrelAdd,mrelExit,mrelnull;
	
	private ListView mlvData;
	
	private BoardDisplayAdapter mAdapter;
	
	private List<Board> mlistBoard;
	
	/**
	 * Cache of work items keyed by board number. A board found here expands without another
	 * network call.
	 */
	private Map<String, List<WorkItem>> mmapBoard;
	
	/**
	 * Rows as the adapter shows them: board rows, each followed directly by its child rows while
	 * it is expanded. expend and unexpend both replace this list and hand it to the adapter.
	 */
	private List<BoardDisplayItem> mlistDisplay;
	
	private InfoApplication ia;
	
	private Handler mHandler;
	
	private ExpendFunction expend;
	private ExpendFunction unexpend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.board_main_activity);
		iniView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. The board list is reloaded and the work-item cache is
		// replaced, so the next expand of any board fetches fresh items.
		if(requestCode==OPEN_ADD&&resultCode==-1){
			getlookBoardListForNet();
			mmapBoard = new HashMap<String, List<WorkItem>>();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.board_main_return_llayout:
			finish();
			break;
		case R.id.board_main_add_llayout:
			intent = new Intent(this,BoardAddActivity.class);
			startActivityForResult(intent, OPEN_ADD);
			break;

		default:
			break;
		}
		
	}
	
	private void iniView(){
		mrelAdd = (RelativeLayout) findViewById(R.id.board_main_add_llayout);
		mrelAdd.setOnClickListener(this);
		mrelExit = (RelativeLayout)findViewById(R.id.board_main_return_llayout);
		mrelExit.setOnClickListener(this);
		
		mmapBoard = new HashMap<String, List<WorkItem>>();
		mlistBoard = new ArrayList<Board>();
		mlistDisplay = new ArrayList<BoardDisplayItem>();
		
		ia = (InfoApplication)getApplication();
		
		// Expand callback passed to the adapter: a cached list is spliced in at once, otherwise
		// the items are fetched and the handler calls this again when they arrive.
		expend = new ExpendFunction() {
			
			@Override
			public void function(BoardDisplayItem item) {
				List<WorkItem> mlist = mmapBoard.get(item.no);
				if (mlist != null) {
					fillDisplayItem(item, mlist);
				} else
					getLookBoardProceedingByNo(item);
			}
		};
		
		// Collapse callback: keeps every row except those whose parentNo matches the board's no,
		// ignoring case. The "no items" placeholder row carries parentNo too, so it is removed as
		// well.
		unexpend = new ExpendFunction() {
			
			@Override
			public void function(BoardDisplayItem item) {
				List<BoardDisplayItem> itemlist = new ArrayList<BoardDisplayItem>();
				for (BoardDisplayItem i : mlistDisplay) {
					if (i.parentNo != null
							&& i.parentNo.equalsIgnoreCase(item.no)) {

					} else
						itemlist.add(i);
				}
				mlistDisplay = itemlist;
				mAdapter.setNewDatas(itemlist);
				
			}
		};
		
		mrelnull = (RelativeLayout)findViewById(R.id.board_main_body_list_null);
		mlvData = (ListView)findViewById(R.id.board_main_body_list);
		mlvData.setEmptyView(mrelnull);	
		mAdapter = new BoardDisplayAdapter(this, mlistDisplay,expend,unexpend);
		mlvData.setAdapter(mAdapter);
		
		iniData();
	}
	//添加工作事项
	protected void fillDisplayItem(BoardDisplayItem item, List<WorkItem> list) {
		List<BoardDisplayItem> itemlist = new ArrayList<BoardDisplayItem>();
		for (BoardDisplayItem i : mlistDisplay) {
			itemlist.add(i);
			if (i.no != null && i.no.equalsIgnoreCase(item.no)) {
				// An empty list adds one placeholder row that has only a title and parentNo, so an
				// expanded empty board still shows something beneath it.
				if (list.size() == 0) {
					BoardDisplayItem b = new BoardDisplayItem();
					b.parentNo = item.no;
					b.title = "暂无工作事项";
					itemlist.add(b);
				} else
					for (WorkItem w : list) {
						BoardDisplayItem b = new BoardDisplayItem();
						b.title = w.proceedingText;
						b.man = w.chargeManName;
						b.no = w.proceedingNo;
						b.parentNo = w.lookBoardNo;
						b.isParent = false;
						b.isExpend = false;
						b.isCanEdit = w.ifCanEdit;
						b.workitem = w;
						itemlist.add(b);
					}
			}
		}
		mlistDisplay= itemlist;
		mAdapter.setNewDatas(itemlist);
	}
	//异步处理器更新
	private void iniData(){	
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread, so adapter updates happen here and not on the worker
				// threads that filled the data.
				int rMsg = msg.what;	
				switch (rMsg) {
				case MESSAGE_ERROR:
					UIHelper.showConnetionErrorTost(BoardMainActivity.this, (ExceptionType)msg.obj);
					break;
				case MESSAGE_REFRESH_BOARD:
					mAdapter.setNewDatas(mlistDisplay);
					break;
				// The fetch has already stored this board's list in mmapBoard, so this call
				// splices the rows in and does not fetch again.
				case MESSAGE_REFRESH_WORKITEM:	
					BoardDisplayItem item = (BoardDisplayItem) msg.obj;
					expend.function(item);
				}
				// Runs for every message, closing the wait dialog that either loader opened.
				UIHelper.cancelCustomWaitDialog();
			}
		};
		getlookBoardListForNet();	
	}
	private void getlookBoardListForNet(){
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "GetLookBoardList",
						(Map<String, String> )param);
				// Blocking network call; it is allowed only because it runs on this worker thread.
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess()){
					DataSet dataSet = res.getResultDs();
					fillBoardDataSet(dataSet);
					msg.what=MESSAGE_REFRESH_BOARD;					
				}else{
					msg.what=MESSAGE_ERROR;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
			
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}
	
	private void getLookBoardProceedingByNo(final BoardDisplayItem item){
		Thread t = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("LookBoardNo", item.no);
				HttpTools ht = new HttpTools(ia, "GetLookBoardProceedingByNo",
						(Map<String, String> )param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess()){
					DataSet dataSet = res.getResultDs();
					fillBoardWorkItemDataSet(item.no,dataSet);
					msg.what=MESSAGE_REFRESH_WORKITEM;	
					msg.obj=item;
				}else{
					msg.what=MESSAGE_ERROR;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	/**
	 * Turns each row of the proceeding DataSet into a WorkItem tied to parentNo.
	 */
	private void fillBoardWorkItemDataSet(String parentNo,DataSet ds) {
		List<WorkItem> list = new ArrayList<WorkItem>();
		if(ds!=null){
			while (ds.eof()==false) {
				WorkItem w = new WorkItem();
				w.lookBoardNo = parentNo;
				w.proceedingNo = ds.getFieldValue("ProceedingNo");
				w.proceedingText= ds.getFieldValue("ProceedingText");;
				w.chargeManNo = ds.getFieldValue("ChargeManNo");
				w.chargeManName = ds.getFieldValue("ChargeManNm");
				w.courseType = ds.getFieldValue("CourseType");
				w.closeDt = ds.getFieldValue("CloseDt");
				w.coopManList = ds.getFieldValue("CoopManList");
				w.coopManNm = ds.getFieldValue("CoopManNm");
				// The flag is true only when the field reads "1", ignoring case.
				w.ifComp = ds.getFieldValue("ifComp").equalsIgnoreCase("1");
				
				w.regTime = ds.getFieldValue("RegTime");
				w.ifCanEdit = ds.getFieldValue("IfCanEdit").equalsIgnoreCase("1");
				
				list.add(w);
				ds.next();
			}

		}
		// A list is stored even when ds is null (an empty list), so the handler's follow-up expend
		// always finds an entry.
		mmapBoard.put(parentNo, list);
	}
	
	private void fillBoardDataSet(DataSet ds){
		// Builds a new list in place of the old rows, so a reload also drops any expanded children.
		// mlistBoard is not cleared and keeps growing with each load.
		List<BoardDisplayItem> itemlist = new ArrayList<BoardDisplayItem>();
		if(ds!=null){
			while (ds.eof()==false) {
				BoardDisplayItem item = new BoardDisplayItem();
				item.isExpend = false;
				item.title = ds.getFieldValue("LookBoardTitle");
				item.no = ds.getFieldValue("LookBoardNo");
				item.isParent = true;
				
				Board b = new Board();
				// The edit flag is kept on both the Board and its display row, so the adapter can
				// read it from the row.
				b.ifCanEdit = ds.getFieldValue("IfCanEdit").equalsIgnoreCase("1");
				item.isCanEdit = b.ifCanEdit;
				b.lookBoardNo = item.no;
				b.lookBoardText = item.title;
				mlistBoard.add(b);
				itemlist.add(item);
				ds.next();
			}
		}
		mlistDisplay = itemlist;
	}
	
}
