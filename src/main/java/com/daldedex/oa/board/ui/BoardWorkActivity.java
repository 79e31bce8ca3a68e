/*
 * Lists the work items of a single board, whose number, name and edit permission arrive as Intent
 * extras. getlookBoardListForNet fetches the items on a worker thread; fillBoardDataSet replaces
 * mlist, and mHandler then gives mlist to the expandable list's adapter on the main thread. When
 * the board is editable, a popup opened from the footer leads to the board edit screen. A separate
 * button leads to the add-work-item screen. Both screens return with request code OPEN_ADD and are
 * handled in onActivityResult.
 */
package com.daldedex.oa.board.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.board.adapter.BoardWorkItemAdapter;
import com.daldedex.oa.board.entity.WorkItem;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 看板工作事项列表
 */
public class BoardWorkActivity extends Activity implements View.OnClickListener{
	private final int MESSAGE_ERROR = -1;
	private final int MESSAGE_REFRESH_BOARD = 1;
	
	private final int OPEN_ADD = 20;
	
	private RelativeLayout mrelAdd,mrelExit,mrelnull;
	private RelativeLayout mrelOperate,mrelBottom;
	
	private ExpandableListView mlvData;
	
	private TextView mtvTitle;
	
	private BoardWorkItemAdapter mAdapter;
	
	/**
	 * Current work items. This field is replaced, not mutated, on each load, and the adapter only
	 * sees the new list through setNewDatas.
	 */
	private List<WorkItem> mlist;
	
	private InfoApplication ia;
	
	private Handler mHandler;
	
	private String mLookBoardNo,mLookBoardName;
	
	/**
	 * Whether the board may be edited; it defaults to false when the extra is absent and decides
	 * whether the operate button is shown.
	 */
	private Boolean mIfCanEdit;
	
	/**
	 * Popup holding the board-edit action; it is created on first use and reused after that.
	 */
	private PopupWindow pw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ia = (InfoApplication) getApplication();
		Intent intent = getIntent();
		mLookBoardNo=intent.getStringExtra("No");
		mLookBoardName = intent.getStringExtra("Name");
		mIfCanEdit = intent.getBooleanExtra("IfCanEdit", false);
		setContentView(R.layout.board_work_activity);
		iniView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from either child screen reloads the items.
		if(requestCode==OPEN_ADD&&resultCode==-1){
			getlookBoardListForNet();
		}
		// A result code of 100 from a child screen is passed up to this screen's caller as
		// RESULT_OK, and this screen then closes.
		if(requestCode==OPEN_ADD&&resultCode==100){
			setResult(-1);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.board_main_return_llayout:
			finish();
			break;
		case R.id.board_operate:
			// The popup is closed before navigating, so it is not left showing when the user comes
			// back.
			pw.dismiss();//隐藏
			intent = new Intent(this,BoardAddActivity.class);
			intent.putExtra("No", mLookBoardNo);
			// Both screens are launched with the same OPEN_ADD code, so onActivityResult cannot
			// tell which one returned.
			intent.putExtra("ifCanEdit", true);
			startActivityForResult(intent, OPEN_ADD);
			break;
		case R.id.board_main_operate_llayout:
			showMoreView(mrelBottom, mrelBottom);
			break;
		case R.id.board_main_add_llayout:
			intent = new Intent(this,BoardAddWorkItemActivity.class);
			intent.putExtra("BoardNo", mLookBoardNo);
			intent.putExtra("ifCanEdit", true);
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
		mrelOperate = (RelativeLayout)findViewById(R.id.board_main_operate_llayout);
		// The operate button is hidden, not disabled, so a read-only board shows no way to open
		// the popup.
		if(!mIfCanEdit){
			mrelOperate.setVisibility(View.GONE);
		}
		mrelOperate.setOnClickListener(this);
		mrelBottom = (RelativeLayout)findViewById(R.id.board_main_foot);
		
		mtvTitle = (TextView)findViewById(R.id.board_main_title);
		mtvTitle.setText("看板："+mLookBoardName);
		
		mlist = new ArrayList<WorkItem>();
		
		mrelnull = (RelativeLayout)findViewById(R.id.board_main_body_list_null);
		mlvData = (ExpandableListView)findViewById(R.id.board_main_body_list);
		mlvData.setEmptyView(mrelnull);	
		mAdapter = new BoardWorkItemAdapter(this, mlist);
		// Removing the default group indicator leaves any expand or collapse marker to the
		// adapter's own views.
		mlvData.setGroupIndicator(null);
		mlvData.setAdapter(mAdapter);
		
		iniData();
	}
	
	//异步处理器更新
	private void iniData(){	
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int rMsg = msg.what;	
				switch (rMsg) {
				case MESSAGE_ERROR:
					UIHelper.showConnetionErrorTost(BoardWorkActivity.this, (ExceptionType)msg.obj);
					break;
				case MESSAGE_REFRESH_BOARD:	
					// Passes the list that fillBoardDataSet built on the worker thread to the
					// adapter.
					mAdapter.setNewDatas(mlist);
					break;
				}
				// Runs after every message, whether success or error, so the wait dialog never
				// stays open.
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
				// Asks for the proceedings of this one board, identified by the number taken from
				// the Intent.
				param.put("LookBoardNo", mLookBoardNo);				
				HttpTools ht = new HttpTools(ia, "GetLookBoardProceedingByNo",
						(Map<String, String> )param);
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
		// The dialog is opened on the UI thread just after the thread starts; the handler closes
		// it.
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}
		
	private void fillBoardDataSet(DataSet ds){
		List<WorkItem> list = new ArrayList<WorkItem>();
		if(ds!=null){
			while (ds.eof()==false) {
				WorkItem w = new WorkItem();
				w.lookBoardNo = mLookBoardNo;
				w.proceedingNo = ds.getFieldValue("ProceedingNo");
				w.proceedingText= ds.getFieldValue("ProceedingText");;
				w.proceedingExp = ds.getFieldValue("ProceedingExp");
				w.chargeManNo = ds.getFieldValue("ChargeManNo");
				w.chargeManName = ds.getFieldValue("ChargeManNm");
				w.courseType = ds.getFieldValue("CourseType");
				w.closeDt = ds.getFieldValue("CloseDt");
				w.coopManList = ds.getFieldValue("CoopManList");
				w.coopManNm = ds.getFieldValue("CoopManNm");
				w.ifComp = ds.getFieldValue("ifComp").equalsIgnoreCase("1");
				w.regTime = ds.getFieldValue("RegTime");
				// Each flag is true only when its field reads "1", ignoring case.
				w.ifCanEdit = ds.getFieldValue("IfCanEdit").equalsIgnoreCase("1");
				
				list.add(w);
				ds.next();
			}
		}
		mlist=null;
		mlist = list;		
	}	
	private void showMoreView(View anchor,View button){
			View view = null;
			// The popup layout is inflated only once; later calls reuse its content view and
			// attach the click listener again.
			if(pw==null){
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
				view = inflater.inflate(R.layout.board_operate_pw, null);
				pw = new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
			}else{
				view = pw.getContentView();
			}
			
			RelativeLayout ChangeBgLin = (RelativeLayout) view.findViewById(R.id.board_operate);  
			
			ChangeBgLin.setOnClickListener(this);

			pw.setFocusable(true);
			/**
			 * 在获取焦点后很点其他地方时弹出框会消失
			 */
			view.setFocusable(true);  
			view.setFocusableInTouchMode(true);
			pw.setOutsideTouchable(true);
			// A background drawable is set together with outside-touch so that a tap outside the
			// popup closes it.
			pw.setBackgroundDrawable(new BitmapDrawable());
			int w = UIHelper.dip2px(this, 10);
			// Anchored at the bottom left, 10dp in from the edge and lifted by the footer's
			// height, so the popup sits just above the footer.
			pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w, button.getHeight());
	}
}
