/*
 * Shows a confirmation dialog built from a hint string and a yes/no button pair. The text is
 * captured by the constructor and put on screen only in onCreate, when the layout is inflated.
 * Either button first runs its optional callback and then cancels the dialog. Callbacks must be
 * set before the user clicks, or that click runs nothing.
 */
package com.daldedex.oa.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldedex.oa.base.inteface.PublicImpl;
import com.valbenor.oa.R;

/*
 * 确定对话框
 */
public class BaseDialog extends Dialog implements android.view.View.OnClickListener {

	private String hintStr="";
	private TextView hintTxt=null;
	private Button cancelBtn=null;
	private Button okBtn=null;
	private PublicImpl pi4Yes=null;
	private PublicImpl pi4No=null;
	
	public BaseDialog(Context context,String str) {
		// The custom theme controls how the dialog window looks.
		super(context,R.style.Theme_CustomDialog);
		this.hintStr=str;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_alert_dialog);    
		iniView();
	}
	
	/**
	 * Must run after setContentView; before that, findViewById finds none of these views.
	 */
	private void iniView(){
		hintTxt=(TextView)findViewById(R.id.base_alert_hint_context_txt);
		hintTxt.setText(hintStr);
		cancelBtn=(Button)findViewById(R.id.base_alert_no_btn);
		cancelBtn.setOnClickListener(this);
		okBtn=(Button)findViewById(R.id.base_alert_yes_btn);
		okBtn.setOnClickListener(this);
	}

	public void setOnDialogYesClickListener(PublicImpl pi){
		this.pi4Yes=pi;
	}
	
	public void setOnDialogNoClickListener(PublicImpl pi){
		this.pi4No=pi;
	}
	
	@Override
	public void onClick(View v) {
		// A callback that throws skips cancel, so the dialog stays open.
		switch(v.getId()){
		case R.id.base_alert_no_btn:
			if(null!=pi4No){
				pi4No.publicMethod();
			}
			BaseDialog.this.cancel();
			break;
		case R.id.base_alert_yes_btn:
			if(null!=pi4Yes){
				pi4Yes.publicMethod();
			}
			BaseDialog.this.cancel();
			break;
		}
	}
}
