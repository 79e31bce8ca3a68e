/*
 * Adds, renames or deletes a note category through the server. The "type" extra picks the mode:
 * true (the default) means add, and false means edit, where the "NoteType" extra fills the form
 * and the delete button stays visible. Each action runs an HttpTools request on a worker thread
 * and posts code 1 (add), 2 (edit), 3 (delete) or -1 (request failed) to mHandler. The handler
 * shows the outcome as a toast and closes the wait dialog. On a "1" reply it also finishes with
 * result 1 so the caller reloads.
 */
package com.daldedex.oa.note.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.note.adapter.SpinnerTypeAdapter;
import com.daldedex.oa.note.entity.NoteType;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class NoteTypeOperateActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout relReturn,relOk,relDelete;
	private EditText edtTypeName;
	private Spinner docType;
	private Context ctx;
	private InfoApplication ia;
	private SpinnerTypeAdapter spinnerAdapter;
	/**
	 * True means add mode; set from the "type" extra in iniView.
	 */
	private boolean type=true;
	/**
	 * The category being edited or deleted; set only in edit mode.
	 */
	private NoteType bean;
	private TextView txtTitle;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_add_type);
		ctx=NoteTypeOperateActivity.this;
		ia=(InfoApplication)getApplication();
		iniView();
	}
	@SuppressLint("HandlerLeak")
	private void iniView() {
		docType=(Spinner)findViewById(R.id.type_affiliation_edt);
		spinnerAdapter=new SpinnerTypeAdapter(this);
		docType.setAdapter(spinnerAdapter);
		edtTypeName=(EditText)findViewById(R.id.type_name_edt);
		relReturn=(RelativeLayout)findViewById(R.id.nat_return_llayout);
		relReturn.setOnClickListener(this);
		relOk=(RelativeLayout)findViewById(R.id.nat_add_llayout);
		relOk.setOnClickListener(this);
		relDelete=(RelativeLayout)findViewById(R.id.nat_delete_llayout);
		relDelete.setOnClickListener(this);
		txtTitle=(TextView)findViewById(R.id.add_type_text);
		Intent intent=getIntent();
		type=intent.getBooleanExtra("type", true);
		if(type){
			txtTitle.setText("新增笔记分类");
			// A new category starts at spinner position 2, which is sent to the server as DocType
			// "3".
			docType.setSelection(2);
			// Delete needs an existing category, so the button is hidden in add mode.
			relDelete.setVisibility(View.GONE);
		}else{
			txtTitle.setText("修改笔记分类");
			bean=(NoteType)intent.getSerializableExtra("NoteType");
			if(bean!=null){
				edtTypeName.setText(bean.gettName());
				// DocType is stored 1-based and spinner positions are 0-based, so "2" selects
				// position 1; the value must parse as an integer.
				docType.setSelection(Integer.parseInt(bean.gettDocType())-1);
			}
			
		}
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int result=msg.what;
				Object resultObj = msg.obj;
				String saveResult;
				switch (result) {
				case -1:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
					break;
				case 1:
					// The reply body is "1" for success and "0" for failure; any other text shows
					// no toast, and the dialog still closes below.
					saveResult = resultObj.toString();
					if (saveResult.equalsIgnoreCase("1")) {
						UIHelper.showCustomTost(NoteTypeOperateActivity.this, 1,"添加成功", 0);
						// Result 1 is the value NoteTypeManage checks before reloading its list.
						setResult(1);
						finish();
					} else if (saveResult.equalsIgnoreCase("0")){
						UIHelper.showCustomTost(NoteTypeOperateActivity.this, 1,"添加失败", 0);
					}
					break;
				case 2:
					saveResult=resultObj.toString();
					if (saveResult.equalsIgnoreCase("1")) {
						UIHelper.showCustomTost(NoteTypeOperateActivity.this, 1,"修改成功", 0);
						setResult(1);
						finish();
					} else if (saveResult.equalsIgnoreCase("0")){
						UIHelper.showCustomTost(NoteTypeOperateActivity.this, 1,"修改失败", 0);
					}
					break;
				case 3:
					saveResult=resultObj.toString();
					if (saveResult.equalsIgnoreCase("1")) {
						UIHelper.showCustomTost(NoteTypeOperateActivity.this, 1,"删除成功", 0);
						setResult(1);
						finish();
					} else if (saveResult.equalsIgnoreCase("0")){
						UIHelper.showCustomTost(NoteTypeOperateActivity.this, 1,"删除失败", 0);
					}
					break;
				default:
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.nat_delete_llayout:
			deleteNoteType();
			break;
		case R.id.nat_return_llayout:
			// Result 0 tells the caller nothing changed.
			setResult(0);
			finish();
			break;
		case R.id.nat_add_llayout:
			// The same OK button saves either a new category or the edited one, depending on the
			// mode.
			if(type){
				addNoteType();
			}else{
				updateNoteType();
			}
			break;
		default:
			break;
		}
	}
	
	private void deleteNoteType(){
		Thread t=new Thread(){
			public void run(){
				Message msg=new Message();
				Map<String, String> param=new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				// DocClsNo is the tid of the category being deleted.
				param.put("DocClsNo", bean.getTid());
				HttpTools ht=new HttpTools(ia, "DeleteDocCls", param);
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess()){
					String value=res.getResultStr();
					msg.what=3;
					msg.obj=value;
				}else{
					msg.what=-1;
					msg.obj=res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", false, false);
	}
	
	private void updateNoteType(){
		Thread t=new Thread(){
			public void run(){
				Message msg=new Message();
				Map<String, String> param=new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("DocClsNo", bean.getTid());
				param.put("DocClsNm", edtTypeName.getText().toString());
				// Sends the 1-based DocType, so spinner position 0 becomes "1".
				param.put("DocType", (docType.getSelectedItemPosition()+1)+"");
				HttpTools ht=new HttpTools(ia, "UpdateDocCls", param);
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess()){
					String value=res.getResultStr();
					msg.what=2;
					msg.obj=value;
				}else{
					msg.what=-1;
					msg.obj=res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", false, false);
	}
	
	private void addNoteType(){
		Thread t=new Thread(){
			public void run(){
				Message msg=new Message();
				Map<String, String> param=new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("DocClsNm", edtTypeName.getText().toString());
				param.put("DocType", (docType.getSelectedItemPosition()+1)+"");
				// Unlike the edit request, this one sends no DocClsNo, only the name and DocType.
				HttpTools ht=new HttpTools(ia, "NewDocCls", param);
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess()){
					String value=res.getResultStr();
					msg.what=1;
					msg.obj=value;
				}else{
					msg.what=-1;
					// On failure obj carries the ExceptionType that the handler turns into a
					// connection-error toast.
					msg.obj=res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", false, false);
	}
}
