/*
 * Creates, edits, views or deletes one work item of a meeting board. onCreate builds the views and
 * the Handler, then reads the launching Intent, whose item number and edit flag pick add, edit or
 * read-only mode. Save, delete and the staff lookup run on worker threads that post a Message to
 * mHandler. The handler dismisses the wait dialog and then shows a toast, finishes the screen, or
 * opens SelectActivity. The staff list is fetched once into convenerMap and reused; picker results
 * come back in onActivityResult and are kept in the person views, with names as text and numbers
 * as the view tag.
 */
package com.daldedex.oa.board.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SelectActivity;
import com.daldedex.oa.board.entity.WorkItem;
import com.daldedex.oa.meeting.adapter.SpinnerTypeAdapter;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 会议白板 -- 新建工作项
 */
@SuppressLint("HandlerLeak")
public class BoardAddWorkItemActivity extends Activity implements View.OnClickListener
{
	//GUI
	/**保存*/
	private RelativeLayout mrelAdd;
	/**删除*/
	private RelativeLayout mrelDelete;
	/**取消*/
	private RelativeLayout mrelCancel;
	/**标题*/
	private TextView mtxtTitle;
	/**配合人*/
	private TextView medtPaticipateMan;
	/**标题内容*/
	private EditText medtProceedingText;
	/**负责人*/
	private TextView medtChargeMan;
	/**详细说明*/
	private EditText medtContent;
	/**下拉框*/
	private Spinner mspChooseMan;

	//DATA
	/**人员集合*/
	private HashMap<String, SelItem> convenerMap;
	/**适配器*/
	private SpinnerTypeAdapter mAdapter;
	/**Handler*/
	private Handler mHandler;
	/**选择下拉框位置*/
	private int mPos;
	/**事项号*/
	private String mProceedingNo;
	/**工作事项实体*/
	private WorkItem workItem;
	/**是否可编辑*/
	boolean ifCanEdit;

	//CONST
	/**刷新数据*/
	protected final int MESSAGE_REFRESH_BOARD = 2;
	/**保存数据*/
	protected static final int MESSAGE_EDIT_BOARD = 14;
	/**打开配合人*/
	private final int OPENPATISIPATE = 1;
	/**获取人员返回*/
	private final int MESSAGE_GETEMP = 3;
	/**获取人名多选返回*/
	private final int MESSAGE_GETEMP_notSingle = 4;
	
	/**会议白板主键*/
	private String mLookBoardNo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.board_add_work_item_activity);
		// ia must be set before iniView, because iniData reads the current user name and code from
		// it when a new item is being added.
		ia = (InfoApplication) getApplication();
		iniView();
	}

	/**
	 * 初始化控件
	 */
	private void iniView()
	{
		mrelAdd = (RelativeLayout) findViewById(R.id.board_add_save);
		mrelAdd.setOnClickListener(this);
		mrelCancel = (RelativeLayout) findViewById(R.id.board_add_cansel);
		mrelCancel.setOnClickListener(this);
		mrelDelete = (RelativeLayout) findViewById(R.id.board_add_delete);
		mrelDelete.setOnClickListener(this);
		mtxtTitle = (TextView) findViewById(R.id.board_add_head_txt);
		
		medtPaticipateMan = (TextView) findViewById(R.id.board_add_orderman_edt);
		medtPaticipateMan.setOnClickListener(this);
		
		medtProceedingText = (EditText) findViewById(R.id.board_add_title_edt);
		
		medtChargeMan = (TextView) findViewById(R.id.board_add_chargeman_edt);
		medtChargeMan.setOnClickListener(this);
		medtContent = (EditText) findViewById(R.id.board_add_context);
		mspChooseMan = (Spinner) findViewById(R.id.spinner_boardadd_convener);
		// Selecting position 0 does nothing. Selecting position 3, for example, stores mPos 2,
		// which doAdd later sends as CourseType 3; it also opens the multi-select picker, loading
		// the staff list first if it has not been fetched.
		mspChooseMan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if(position != 0)
				{
					mPos = position-1;
					if(convenerMap == null){
						doGetUnselMan(false);
					}else{
						showSelectPatisipateDialog();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
		
		mAdapter = new SpinnerTypeAdapter(this);
		mspChooseMan.setAdapter(mAdapter);
		
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The wait dialog is dismissed for every message, including what 0 from an empty
				// staff list, which matches no case.
				UIHelper.cancelCustomWaitDialog();
				int resutl = msg.what;
				switch (resutl) {
	            case -1:// 连接异常
	                UIHelper.showConnetionErrorTost(BoardAddWorkItemActivity.this,(ExceptionType)msg.obj);
	                break;
					// OPENPATISIPATE carries the add result here, reusing the number 1, and
					// MESSAGE_EDIT_BOARD covers edit and delete. The server string must parse as
					// an integer: 1 reports success, returns RESULT_OK and closes the screen, 0
					// reports failure and keeps the form, and other values only hide the dialog.
					case OPENPATISIPATE:
					case MESSAGE_EDIT_BOARD:
						int code = Integer.parseInt(msg.obj.toString());
						switch (code) {
						case 0:
							UIHelper.showCustomTost(BoardAddWorkItemActivity.this, 3, "保存失败", 0);
							break;
						case 1:
							UIHelper.showCustomTost(BoardAddWorkItemActivity.this, 1, "保存成功", 0);
							setResult(RESULT_OK);
							finish();
							break;
						}
						break;
					// The staff list arrived for the charge-person field, so the single-select
					// picker opens; the notSingle case opens the multi-select picker for
					// cooperating people.
					case MESSAGE_GETEMP:
						showLinkmanDialog();
						break;
					case MESSAGE_GETEMP_notSingle:
						showSelectPatisipateDialog();
						break;
				}
			}
		};
		iniData();
	}

	/**
	 * 初始化数据
	 */
	private void iniData()
	{
		Intent intent = getIntent();
		
		// Reads the extras No, WorkItem, BoardNo and ifCanEdit; ifCanEdit defaults to false when
		// it is missing.
		mProceedingNo = intent.getStringExtra("No");
		workItem = (WorkItem) intent.getSerializableExtra("WorkItem");
		mLookBoardNo = intent.getStringExtra("BoardNo");;
		
		ifCanEdit = intent.getBooleanExtra("ifCanEdit", false);
			// Prefills the form from the given item. The cooperating list counts as empty when it
			// is blank or the literal text null, and only otherwise is mPos taken from courseType,
			// which must then parse as an integer.
			if (workItem != null) {
    			if (StringUtils.isNotNullEmpty(workItem.chargeManName))
    			{
    				medtChargeMan.setText(workItem.chargeManName);
    				medtChargeMan.setTag(workItem.chargeManNo);
    			}
    			if (StringUtils.isNotNullEmpty(workItem.proceedingText))
    			{
    				medtProceedingText.setText(workItem.proceedingText);
    			}
    			if(workItem.coopManList!=null && !workItem.coopManList.equalsIgnoreCase("")&& !workItem.coopManList.equalsIgnoreCase("null")){
    			    medtPaticipateMan.setText(workItem.coopManNm);
                    medtPaticipateMan.setTag(workItem.coopManList);
                    mPos=Integer.parseInt(workItem.courseType);
    			}
    			if (StringUtils.isNotNullEmpty(workItem.proceedingExp))
    			{
    				medtContent.setText(workItem.proceedingExp);
    			}
    		}
			// A non-empty item number means an existing item: edit mode when editable, otherwise
			// read-only with save and delete hidden. Without a number the screen adds a new item,
			// forces editing on and defaults the charge person to the application's current user
			// name and code.
			if (mProceedingNo != null && !mProceedingNo.equalsIgnoreCase("")&&ifCanEdit)
			{
				mtxtTitle.setText("修改事项");
	    	}else if (mProceedingNo != null && !mProceedingNo.equalsIgnoreCase("")&&!ifCanEdit)
	    	{
	    		mtxtTitle.setText("查看事项");
	    		mrelAdd.setVisibility(View.GONE);
	    		mrelDelete.setVisibility(View.GONE);
	    	}else
			{
				ifCanEdit=true;
				mrelDelete.setVisibility(View.GONE);
				medtChargeMan.setText(ia.getUserName());
				medtChargeMan.setTag(ia.getUserCode());
	    	}
	}

	/** 选择配合人 */
	private void showSelectPatisipateDialog()
	{
		Intent intent = new Intent(BoardAddWorkItemActivity.this,SelectActivity.class);
		// Request code OPENPATISIPATE ties the multi-select result back to the cooperating-people
		// field in onActivityResult.
		intent.putExtra("Datas", convenerMap);
		startActivityForResult(intent, OPENPATISIPATE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 99 comes from showLinkmanDialog and fills the charge person. Both results
		// carry names in SelNms and numbers in SelNos, which go to text and tag so that saving can
		// send the numbers.
		if(requestCode == 99 && resultCode == RESULT_OK)
		{
			medtChargeMan.setText(data.getStringExtra("SelNms"));
			medtChargeMan.setTag(data.getStringExtra("SelNos"));
		}
		if(requestCode == OPENPATISIPATE && resultCode == RESULT_OK)
		{
			medtPaticipateMan.setText(data.getStringExtra("SelNms"));
			medtPaticipateMan.setTag(data.getStringExtra("SelNos"));
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.board_add_cansel:
				finish();
				break;
			case R.id.board_add_delete:
				doDelete();
				break;
			case R.id.board_add_save:
				// The same non-empty number test as in iniData picks update versus create.
				if (mProceedingNo != null && !mProceedingNo.equalsIgnoreCase(""))
				{
					doEdit();
				}else
				{
					doAdd();
				}
				break;
			// The charge-person picker opens regardless of ifCanEdit, while the cooperating-people
			// picker below opens only when editing is allowed.
			case R.id.board_add_chargeman_edt:
				if(convenerMap == null){
					doGetUnselMan(true);
				}else{
					showLinkmanDialog();
				}
				break;
				
			case R.id.board_add_orderman_edt:
			    if(ifCanEdit){
    				if(convenerMap == null){
    					doGetUnselMan(false);
    				}else{
    					showSelectPatisipateDialog();
    				}
			    }
				break;
		}
	}
	
	/** 选择联系人 */
	private void showLinkmanDialog()
	{
		Intent intent = new Intent(BoardAddWorkItemActivity.this,SelectActivity.class);
		intent.putExtra("Datas", convenerMap);
		// singleSel true limits the picker to one person; its result returns under request code
		// 99.
		intent.putExtra("singleSel", true);
		startActivityForResult(intent, 99);
	}
	/**
	 * 删除数据
	 */
	private void doDelete()
	{
		// Sends DeleteLookBoardProceeding with the item and board numbers. The reply goes through
		// MESSAGE_EDIT_BOARD, so a success closes the screen just like a save.
		Thread t = new Thread(){
			public void run()
			{
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("ProceedingNo", mProceedingNo);
				param.put("LookBoardNo", mLookBoardNo);
				
				HttpTools ht = new HttpTools(((InfoApplication) getApplication()),"DeleteLookBoardProceeding",param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess())
				{
					String value = res.getResultStr();
					msg.what = MESSAGE_EDIT_BOARD;
					msg.obj = value;
				}else
				{
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The wait dialog is shown right after the thread starts and is closed by mHandler on any
		// reply.
		UIHelper.showCustomWaitDialog(BoardAddWorkItemActivity.this, "保存中...",false,false);
	}
	/**
     * 获取选择人员列表
     */
    private void doGetUnselMan(final boolean isSingle){
    	Thread t = new Thread(){
    		public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia,"QueryEmp",param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess()){
					DataSet ds = res.getResultDs();
					// The map is replaced even when the result is empty, so later taps go straight
					// to the picker without fetching again. An empty result sends what 0, and no
					// picker opens.
					convenerMap = new HashMap<String, SelItem>();
					if (ds.getRecordCount()!=0)
					{
						ds.first();
						while(!ds.eof()){
							SelItem selItem = new SelItem();
							// Each EmpNo becomes the map key, so a repeated EmpNo keeps the last
							// row. selCode is the value from getFirstPinYin for Chinese names and
							// the unchanged name otherwise.
							selItem.setselNo(ds.getFieldValue("EmpNo"));
							selItem.setselName(ds.getFieldValue("EmpNm"));
							String temp = selItem.getselName();
							if(HanziUtil.isChineseChar(temp))
								temp = HanziUtil.getFirstPinYin(temp);
							selItem.setselCode(temp);
							ds.next();
							convenerMap.put(selItem.getselNo(), selItem);
						}
						// isSingle picks which picker the handler opens once loading ends.
						if(isSingle){
							msg.what = MESSAGE_GETEMP;
						}else{
							msg.what = MESSAGE_GETEMP_notSingle;
						}
					}else
					{
						msg.what = 0;
					}
				}else{
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
    	};
    	t.start();
		UIHelper.showCustomWaitDialog(BoardAddWorkItemActivity.this, "数据加载中", true, false);
    }
	/**
	 * 添加数据
	 */
	private void doAdd(){
		// A blank or whitespace-only title stops the save with a prompt, and no request is sent.
		if(medtProceedingText.getText().toString().trim().equalsIgnoreCase("")){
			UIHelper.showCustomTost(this,3, "请填写标题！", 0);
		}else{
			Thread t = new Thread(){
				public void run() {
					Message msg = new Message();
					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
					// The charge person and cooperating people are sent as the numbers held in the
					// view tags, not as the names shown.
					param.put("ChargeManNo", medtChargeMan.getTag().toString());
					param.put("LookBoardNo", mLookBoardNo);
					param.put("ProceedingText", medtProceedingText.getText().toString());
					param.put("ProceedingExp", medtContent.getText().toString());
					// CoopManList and CourseType are sent only when the cooperating field shows
					// text. CourseType is mPos plus one, which restores the spinner position.
					if(!medtPaticipateMan.getText().toString().trim().equalsIgnoreCase("")){
						param.put("CoopManList", medtPaticipateMan.getTag().toString());
						param.put("CourseType", String.valueOf(mPos+1));
					}
					HttpTools ht = new HttpTools(((InfoApplication) getApplication()),"AddLookBoardProceeding",param);
					HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
					if (res.isIsSuccess())
					{
						String value = res.getResultStr();
						// Posts under OPENPATISIPATE, which the handler treats the same as
						// MESSAGE_EDIT_BOARD.
						msg.what = OPENPATISIPATE;
						msg.obj = value;
					}else
					{
						msg.what = -1;
						msg.obj = res.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
				}
			};
			t.start();
			UIHelper.showCustomWaitDialog(BoardAddWorkItemActivity.this, "保存中...",false,false);
		}
	}
	 /**
     * 编辑数据
     */
    private void doEdit(){
		if(medtProceedingText.getText().toString().trim().equalsIgnoreCase("")){
			UIHelper.showCustomTost(this,3, "请填写标题！", 0);
		}else{
			Thread t = new Thread(){
				public void run() {
					Message msg = new Message();
					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
					param.put("LookBoardNo", mLookBoardNo);
					param.put("ProceedingNo", mProceedingNo);
					// Unlike add, a missing charge-person tag is sent as an empty string, and
					// CourseType is not sent on edit.
					param.put("ChargeManNo", medtChargeMan.getTag() == null ? "" : medtChargeMan.getTag().toString());
					param.put("ProceedingText", medtProceedingText.getText().toString());
					param.put("ProceedingExp", medtContent.getText().toString());
					if(!medtPaticipateMan.getText().toString().trim().equalsIgnoreCase("")){
						param.put("CoopManList", medtPaticipateMan.getTag().toString());
					}
					HttpTools ht = new HttpTools(((InfoApplication) getApplication()),"EditLookBoardProceeding",param);
					HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
					if (res.isIsSuccess())
					{
						String value = res.getResultStr();
						msg.what = MESSAGE_EDIT_BOARD;
						msg.obj = value;
					}else
					{
						msg.what = -1;
						msg.obj = res.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
				}
			};
			t.start();
			UIHelper.showCustomWaitDialog(BoardAddWorkItemActivity.this, "保存中...",false,false);
		}
	}
    /**
     * Application object that supplies the user mark, name and code for requests; it is set in
     * onCreate.
     */
    private InfoApplication ia;
}
