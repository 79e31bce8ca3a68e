/*
 * Edits an existing note passed in through the intent extra "NoteEntity": iniData fills the title,
 * content and type fields, onClick validates with checkContext and then calls doModify, which
 * posts the edit as "UpdateEmpDoc" on a worker thread. The worker reports back through mHandler.
 * On a "1" reply, mHandler copies the edited fields into bean and returns it to the caller with
 * RESULT_OK. The chosen type is held in checkType, which starts from the note's own type and is
 * replaced by the type picker's result; both the save check and the request read it.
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
import com.daldedex.oa.note.entity.Note;
import com.daldedex.oa.note.entity.NoteType;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 笔记详情Activity
 * 
 */
@SuppressLint("NewApi")
public class NoteDetailActivity extends Activity implements View.OnClickListener {
	
	/**
	 * 变量声明
	 */
	private RelativeLayout returnBtn;
	private RelativeLayout saveBtn;
	private RelativeLayout mrelSelectCls;
	private Handler mHandler = null;
	private Note bean = null;
	private TextView txtDocCls = null;
	private EditText titleEdt = null;
	private EditText contextEdt = null;
	private NoteType checkType = null;
	
	/**
	 * The type picker must answer this request with SELECTTYPE_RESULT_CODE and a NoteType under
	 * the extra "result", or onActivityResult ignores the reply.
	 */
	private final int SELECTTYPE_REQUEST_CODE = 0x63;//NoteTypeSelectActivity
	private final int SELECTTYPE_RESULT_CODE = 0x62;
	
	/**
	 * 实现部分
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_detail);
		iniView();
		iniData();
	}
	
	@SuppressLint("HandlerLeak")
	private void iniView(){
		returnBtn = (RelativeLayout) this.findViewById(R.id.note_return_rel);
		returnBtn.setOnClickListener(this);
		saveBtn = (RelativeLayout) this.findViewById(R.id.note_save_rel);
		saveBtn.setOnClickListener(this);
		mrelSelectCls = (RelativeLayout) this.findViewById(R.id.note_cls_rel);
		mrelSelectCls.setOnClickListener(this);
		
		titleEdt = (EditText) this.findViewById(R.id.sc_edit_data_edt);
		txtDocCls = (TextView) this.findViewById(R.id.note_cls_lbl);
		contextEdt = (EditText) this.findViewById(R.id.sc_edit_context);
		
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				int resultCode = msg.what;
				Object resultObj = msg.obj;
				switch (resultCode) {
				// A what of -1 carries an ExceptionType in obj, which doModify sets when the
				// request fails.
				case -1:
					UIHelper.showConnetionErrorTost(NoteDetailActivity.this, (ExceptionType)msg.obj);
					break;
				case 1:
					String updateRe = resultObj.toString();
					// The server replies "1" for success and "0" for failure; any other text shows
					// no toast, though the wait dialog below is still dismissed.
					if (updateRe.equalsIgnoreCase("1")){
						UIHelper.showCustomTost(NoteDetailActivity.this, 1, "更新成功", 0);
						//返回更新后的数据实体并跳转到主界面
						Intent intent = new Intent();
						// 用编辑框内容更新实体
						bean.setnTitle(titleEdt.getText().toString());
						bean.setnContext(contextEdt.getText().toString());
						// Keeps the note's own type string when it matches the chosen id ignoring
						// case, so only a real type change replaces it; doModify applies the same
						// rule to DocClsNo.
						bean.setnType(bean.getnType().equalsIgnoreCase(checkType.getTid())?
								bean.getnType():checkType.getTid());
						bean.setnTypeName(checkType.gettName());
						intent.putExtra("NoteEntity", bean);
						setResult(RESULT_OK, intent);
						finish();
					}else if (updateRe.equalsIgnoreCase("0")){
						UIHelper.showCustomTost(NoteDetailActivity.this, 2, "更新失败", 0);
					}
					break;
				}
				// Runs for every message, so the dialog opened in doModify closes after success,
				// failure and unknown replies alike.
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a pick from the type chooser with its agreed result code is accepted; a back press
		// leaves checkType as it was.
		if (requestCode==SELECTTYPE_REQUEST_CODE && resultCode==SELECTTYPE_RESULT_CODE){
			checkType = (NoteType) data.getSerializableExtra("result");
			txtDocCls.setText(checkType.gettName());
		}
	}
	
	private void iniData(){
		// get bean
		bean = (Note) this.getIntent().getSerializableExtra("NoteEntity");
		// show info
		titleEdt.setText(bean.getnTitle());
		contextEdt.setText(bean.getnContext());
		// 设置当前编辑doc的类型
		checkType = new NoteType();
		checkType.setTid(bean.getnType());
		checkType.settName(bean.getnTypeName());
		txtDocCls.setText(bean.getnTypeName());
	}
	
	/**
	 * 执行修改笔记
	 */
	private void doModify(){
		Thread t = new Thread(){
			public void run(){
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("DocNo", bean.getNid());
				param.put("DocName", titleEdt.getText().toString());
				param.put("DocText", contextEdt.getText().toString());
				param.put("DocClsNo", bean.getnType().equalsIgnoreCase(checkType.getTid())?
						bean.getnType():checkType.getTid());
				//创建HttpTools对象
				HttpTools ht = new HttpTools(
						(InfoApplication)getApplication(),
						"UpdateEmpDoc", param, HttpTools.RequsetType.POST);
				//请求数据
				HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
				//判断是否正常执行
				if (resutl.isIsSuccess()){
					String resultStr = resutl.getResultStr();
					msg.what = 1;
					msg.obj = resultStr;
				}else{
					msg.what = -1;
					msg.obj = resutl.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		// The wait dialog opens right after the thread starts; mHandler dismisses it when the
		// reply arrives.
		t.start();
		UIHelper.showCustomWaitDialog(this, "更新中", false, false);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.note_return_rel:
			this.finish();
			break;
		case R.id.note_save_rel:
			//必填项检查
			if (checkContext()){
				doModify();
			}else{
				UIHelper.showCustomTost(this, 3, "请补全内容", 0);
			}
			break;
		case R.id.note_cls_rel:
			Intent typeIntent = new Intent(this, NoteTypeSelectActivity.class);
			this.startActivityForResult(typeIntent, SELECTTYPE_REQUEST_CODE);
			break;
		default:
			break;
		}
	}
	
	/** 检查必填项 */
	private boolean checkContext(){
		boolean isFull = true;
		// Checks run in order: the type id and name must be non-empty, then the content, then the
		// title unless the type id is "B" ignoring case. Example: type "b", content "x" and an
		// empty title pass, and the title becomes three spaces so the posted DocName is not empty.
		// Whitespace-only text counts as filled, since only "" is rejected.
		if (checkType.getTid().equalsIgnoreCase("") ||
				checkType.gettName().equalsIgnoreCase("")){
			isFull = false;
		}else{
			if (contextEdt.getText().toString().equalsIgnoreCase("")){
				isFull = false;
			}else{
				// 日志不需要输入标题
				if (!checkType.getTid().equalsIgnoreCase("B")){
					if (titleEdt.getText().toString().equalsIgnoreCase("")){
						isFull = false;
					}
				}else{
					titleEdt.setText("   ");
				}
			}
		}
		return isFull;
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses any dialog still showing, so it does not outlive the activity when the screen
		// closes mid-request.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}

}
