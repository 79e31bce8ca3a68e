/*
 * Lets the user pick a completion state and edit a summary of the work, then hands both back to
 * the activity that started it. The extras IfSetState, State and Sumup set up the screen. The
 * three state rows act as mutually exclusive choices that store "0", "1" or "2". doSave returns
 * State and Sumup with result code 100, and doExit closes the screen without a result.
 */
package com.daldedex.oa.schedule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.widget.BaseActivity;
import com.valbenor.oa.R;

/**
 * 设置完结状态的Activity
 */
public class ScheduleSetFinishActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout stateRel;
	private RelativeLayout finishRel;
	private RelativeLayout partfinishRel;
	private RelativeLayout unstartRel;
	private CheckBox finishCB;
	private CheckBox partfinishCB;
	private CheckBox unstartCB;
	private EditText sumupEdt;
	private TextView mtxtTitle;
	private String sumup;//完结情况总结
	private String state;//完结状态
	/**
	 * Becomes true on the first edit. The watcher is attached only after the initial setText, so
	 * loading Sumup does not count as a change.
	 */
	private boolean ifChangeSumup = false; //是否更改完结总结
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_set_finish);
		iniView();
		//获取传递过来的值
		Intent intent = getIntent();
		Boolean ifSetState = intent.getBooleanExtra("IfSetState",true);
		state = intent.getStringExtra("State");
		sumup = intent.getStringExtra("Sumup");
		if(ifSetState){
			stateRel.setVisibility(View.VISIBLE);
			mtxtTitle.setText("设置完结");
			// A missing state or "-1" defaults to "2". Any other unknown value also shows the
			// third box checked but keeps its own value.
			if(state == null || state.equals("-1")){
				state = "2";
			}
			if(state.equals("0")){
				finishCB.setChecked(false);
				partfinishCB.setChecked(false);
				unstartCB.setChecked(true);
			}else if(state.equals("1")){
				finishCB.setChecked(false);
				partfinishCB.setChecked(true);
				unstartCB.setChecked(false);
			}else{
				finishCB.setChecked(true);
				partfinishCB.setChecked(false);
				unstartCB.setChecked(false);
			}
		}else{
			// The state rows are made visible only in the branch above; here they keep their
			// visibility from the layout.
			mtxtTitle.setText("完成情况说明");
		}
		sumupEdt.setText(sumup);
		sumupEdt.addTextChangedListener(new EditChangedListener());
	}
	
	/**
	 * 初始化界面上的控件
	 */
	private void iniView(){
		mtxtTitle = (TextView)findViewById(R.id.sc_data_text);
		stateRel = (RelativeLayout)findViewById(R.id.sc_set_finish_state_rel);
		unstartRel = (RelativeLayout)findViewById(R.id.sc_is_unstart_rel);
		unstartRel.setOnClickListener(this);
		partfinishRel = (RelativeLayout)findViewById(R.id.sc_is_partfinish_rel);
		partfinishRel.setOnClickListener(this);
		finishRel = (RelativeLayout)findViewById(R.id.sc_is_finish_rel);
		finishRel.setOnClickListener(this);
		unstartCB = (CheckBox)findViewById(R.id.sc_is_unstart_cb);
		partfinishCB = (CheckBox)findViewById(R.id.sc_is_partfinish_cb);
		finishCB = (CheckBox)findViewById(R.id.sc_is_finish_cb);
		sumupEdt = (EditText)findViewById(R.id.sc_set_finish_sumup);
	}

	@Override
	public void onClick(View v) {
		// Each row checks only its own box and records the matching code, so exactly one box stays
		// checked.
		switch(v.getId()){
		case R.id.sc_is_unstart_rel:
			finishCB.setChecked(false);
			partfinishCB.setChecked(false);
			unstartCB.setChecked(true);
			state = "0";//未开始
			break;
		case R.id.sc_is_partfinish_rel:
			finishCB.setChecked(false);
			partfinishCB.setChecked(true);
			unstartCB.setChecked(false);
			state = "1";//部分完成
			break;
		case R.id.sc_is_finish_rel:
			finishCB.setChecked(true);
			partfinishCB.setChecked(false);
			unstartCB.setChecked(false);
			state = "2";//全部完成
			break;
		}
	}
	
	/**
	 * 返回按钮的点击事件
	 * @param v
	 */
	public void doExit(View v){
		finish();
	}
	
	/**
	 * 保存按钮的点击事件
	 * @param v
	 */
	public void doSave(View v){
		// state is null only when IfSetState is false and no State was passed. Then a result is
		// returned only if the text was edited; otherwise code 100 is returned even with nothing
		// changed.
		if(ifChangeSumup || state!= null){ //完结总结已更改或存在完结状态时返回结果
			Intent data = new Intent();
			data.putExtra("State", state);
			data.putExtra("Sumup", sumupEdt.getText().toString());//完结情况说明
			setResult(100, data);
		}
		finish();
	}
	
	/**
	 * 编辑框文字改变的监听器类
	 */
	class EditChangedListener implements TextWatcher {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit, even one that restores the original text, marks the summary as changed.
			ifChangeSumup = true;
		}

		public void afterTextChanged(Editable s) {
			
		}

	}
}
