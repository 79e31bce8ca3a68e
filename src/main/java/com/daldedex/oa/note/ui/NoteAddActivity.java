/*
 * Screen for writing a new note. The user picks a type through NoteTypeSelectActivity and fills in
 * a title and content; saving posts them to the NewEmpDoc service. Network work runs on plain
 * threads that report through mHandler: what=1 carries the save reply, -1 an error type, and 2 the
 * end of a type-list load. The saving flag makes a type-list reply that arrives during a save
 * leave the wait dialog open. A reply of "1" sets result -1 (RESULT_OK) and finishes.
 */
package com.daldedex.oa.note.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.note.entity.NoteType;
import com.daldedex.oa.note.util.NoteUtil;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteAddActivity extends Activity implements View.OnClickListener {

	private EditText titleEdt, contextEdt;
	private TextView txtDocCls;
	private RelativeLayout addBtn, returnBtn,titlerel,mSelCls;		
	private Handler mHandler = null;
	private List<NoteType> list = null;
	private NoteType checkType = null;	
	private boolean saving = false;
	/**
	 * Request code for the type picker; a reply counts as a pick only when it also carries
	 * SELECTTYPE_RESULT_CODE.
	 */
	private final int SELECTTYPE_REQUEST_CODE = 0x63;
	private final int SELECTTYPE_RESULT_CODE = 0x62;
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.note_return_rel:
			finish();
			break;
		case R.id.note_add_rel:
			// The type list is reloaded right after the save starts; while the save is pending
			// only the save reply cancels the wait dialog.
			if (checkContext()) {
				saving = true;
				doAdd();
				getNoteType(true);
			} else {
				UIHelper.showCustomTost(this, 3, "请补全内容", 0);
			}
			break;
		case R.id.note_type_sp:
			Intent typeIntent = new Intent(this, NoteTypeSelectActivity.class);
			startActivityForResult(typeIntent, SELECTTYPE_REQUEST_CODE);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECTTYPE_REQUEST_CODE && resultCode == SELECTTYPE_RESULT_CODE) {
			// Picking type "B" hides the title row, and checkContext then skips the title check
			// for it.
			checkType = (NoteType)data.getSerializableExtra("result");
			this.txtDocCls.setText(this.checkType.gettName());
			if (this.checkType.getTid().equalsIgnoreCase("B"))
			{
				titlerel.setVisibility(View.GONE);
			}
			else
			{
				titlerel.setVisibility(View.VISIBLE);
			}
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.note_add);
		// Until a type is picked the note goes to the class the list was showing ("Type"/"Name"),
		// or to "未分类" with tid "999999" from the recent (-2) and followed (-1) groups.
		checkType = new NoteType();
		checkType.setTid("999999");
		checkType.settName("未分类");
		String type = getIntent().getStringExtra("Type");
		if (type != null && !type.startsWith("-")) {
			checkType.setTid(type);
			checkType.settName(getIntent().getStringExtra("Name"));
		}
		iniView();
		txtDocCls.setText(checkType.gettName());
		// This load fills list, and its what=2 reply, with no save pending, closes the wait dialog
		// that getNoteType shows.
		getNoteType(true);
	}

	@SuppressLint("HandlerLeak") private void iniView() {
		titleEdt = (EditText) findViewById(R.id.note_title_edt);
		contextEdt = (EditText) findViewById(R.id.note_context_edt);		
		mSelCls = (RelativeLayout) findViewById(R.id.note_type_sp);
		mSelCls.setOnClickListener(NoteAddActivity.this);
		addBtn = (RelativeLayout) findViewById(R.id.note_add_rel);
		addBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout) findViewById(R.id.note_return_rel);
		returnBtn.setOnClickListener(this);
		titlerel = (RelativeLayout) findViewById(R.id.note_title_rel);
		txtDocCls = (TextView) findViewById(R.id.note_cls_lbl);
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int resultCode = msg.what;
				Object resultObj = msg.obj;
				// Example: tapping save sets saving to true. If the type load finishes first, its
				// what=2 message returns here and the dialog stays open. The later save reply
				// clears saving and closes the dialog.
				if (resultCode == 2 && saving)
					return;
				saving = false;
				switch (resultCode) {
				case 1:
					String saveResult = resultObj.toString();
					// A reply other than "1" or "0" shows no toast but still closes the dialog
					// below.
					if (saveResult.equalsIgnoreCase("1")) {
						UIHelper.showCustomTost(NoteAddActivity.this, 1, "添加成功", 0);
						NoteAddActivity.this.setResult(-1);
						NoteAddActivity.this.finish();
					}else if (saveResult.equalsIgnoreCase("0")) {
						UIHelper.showCustomTost(NoteAddActivity.this, 1, "添加失败", 0);
					}
					break;
				case -1:
					UIHelper.showConnetionErrorTost(NoteAddActivity.this,
							(ExceptionType) msg.obj);
					break;
				}
				// Runs for every message except what=2 while a save is pending; what=2 from
				// getNoteType has no case here.
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}

	/**
	 * Rebuilds list from a fresh NoteUtil fetch on a background thread, reusing the existing list
	 * object. The wait dialog is shown after the thread starts.
	 */
	private void getNoteType(final boolean isRefresh){
		Thread t = new Thread(){
			public void run(){
				final Message msg = new Message();
				List<NoteType> temp = NoteUtil.getNoteTypes(NoteAddActivity.this, true, isRefresh);
				if (list != null) {
					list.clear();
				} else {
					list = new ArrayList<NoteType>();
				}
				// temp is null when the request failed.
				if (temp != null)
					for (int i = 0; i < temp.size(); i++) {
						list.add(temp.get(i));
					}
				
				msg.what = 2;
				// obj is "1" when at least one type arrived, and "0" when none did or the fetch
				// failed.
				if(list.size() == 0){
					msg.obj = "0";
				} else {
					msg.obj = "1";
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(NoteAddActivity.this,
				"数据加载中", false, false);
	}
	
	/**
	 * Returns false, so nothing is sent, when the type has an empty tid or name, the content is
	 * empty, or a type other than "B" has no title. For type "B" the title field is set to three
	 * spaces, so the request's DocName is not empty.
	 */
	private boolean checkContext() {
		boolean isFull = true;
		if (checkType.getTid().equalsIgnoreCase("")
				|| checkType.gettName().equalsIgnoreCase(""))
			isFull = false;
		else if (contextEdt.getText().toString().equalsIgnoreCase(""))
			isFull = false;		
		else if (!checkType.getTid().equalsIgnoreCase("B")) {
			if (titleEdt.getText().toString().equalsIgnoreCase(""))
				isFull = false;
		}
		else
			titleEdt.setText("   ");
		return isFull;
	}

	private void doAdd() {
		Thread t = new Thread(){
			public void run(){
				Message msg = new Message();

				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("DocName", titleEdt.getText().toString());
				param.put("DocText", contextEdt.getText().toString());
				// DocClsNo carries checkType's tid, which keeps the default set in onCreate until
				// a type is picked.
				param.put("DocClsNo", checkType.getTid());

				HttpTools ht = new HttpTools((InfoApplication)getApplication(), "NewEmpDoc", param,
						HttpTools.RequsetType.POST);
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);

				// A successful call posts the raw reply string as what=1. A failed one posts the
				// exception type as what=-1, which the handler shows as a connection error.
				if (resutl.isIsSuccess()) {
					String resultStr = resutl.getResultStr();
					msg.what = 1;
					msg.obj = resultStr;
				} else {
					msg.what = -1;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(NoteAddActivity.this,
				"数据加载中", false, false);
	}

	protected void onDestroy() {
		// Closes a wait dialog left open, for example when the user leaves through the return
		// button while a load is pending.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}

}
