/*
 * Full-screen editor for a single text value; onCreate fills the edit box from the "val" extra.
 * Clicking either row closes the screen. Only the OK row returns the edited text as "val" with
 * result -1; the back row finishes without setting a result.
 */
package com.daldedex.oa.schedule.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valbenor.oa.R;

public class ScheduleDetailActivity extends Activity implements View.OnClickListener{
	private RelativeLayout returnBtn,sureBtn;
	private EditText context;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.sc_detail_ok_rel:
				Intent intent=new Intent();
				intent.putExtra("val", context.getText().toString());
				setResult(-1, intent);
				break;
		}
		// Hides the soft keyboard while a view still has focus, before finish() closes the screen.
		if(getCurrentFocus()!=null){
		    InputMethodManager inputManger=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		    inputManger.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);				
		}
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.schedule_detail_edit);
	    iniView();//初始化窗体
	    String val = getIntent().getStringExtra("val");
	    context.setText(val);
	}
	
	private void iniView(){
		returnBtn = (RelativeLayout) findViewById(R.id.sc_detail_return_rel);
		returnBtn.setOnClickListener(this);
		sureBtn = (RelativeLayout) findViewById(R.id.sc_detail_ok_rel);
		sureBtn.setOnClickListener(this);

		context = (EditText) findViewById(R.id.sc_detail_edit);
	}
}
