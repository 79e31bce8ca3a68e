/*
 * Shows one board entry passed in the intent: the employee name as title and the entry text. The
 * completed row appears only when State is the check mark. The work time row gets an hours suffix
 * when StringUtils.isNotZero accepts the WorkTime text.
 */
package com.daldedex.oa.board.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.util.StringUtils;
import com.valbenor.oa.R;

/**
 * 查看看板详细
 */
public class EmpBoardItemViewActivity extends Activity{
	private TextView contextEdt =null;
	private TextView stateTxt = null;
	private TextView mtxtTitle;
	private RelativeLayout whourRel;
	private TextView whourTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.board_emp_item_view_activity);
		iniView();
	}
	
	private void iniView(){
		Intent intent = this.getIntent();
		mtxtTitle = (TextView)this.findViewById(R.id.sc_data_text);
		mtxtTitle.setText(intent.getStringExtra("EmpName"));
		contextEdt = (TextView)this.findViewById(R.id.sc_view_context);
		contextEdt.setText(intent.getStringExtra("Context"));
		stateTxt = (TextView) this.findViewById(R.id.sc_view_state_txt);
		if("√".equalsIgnoreCase(intent.getStringExtra("State"))){
			stateTxt.setText("已完成");
		}else{
			this.findViewById(R.id.sc_view_state_rel).setVisibility(View.GONE);
		}
		whourRel = (RelativeLayout) this.findViewById(R.id.sc_view_whour_rel);
		whourTxt =  (TextView)this.findViewById(R.id.sc_view_whour_txt);
		whourTxt.setText(intent.getStringExtra("WorkTime"));
		// Otherwise the work time row keeps the visibility set in its layout.
		if(StringUtils.isNotZero(whourTxt.getText().toString())){
			whourTxt.setText(intent.getStringExtra("WorkTime")+"小时");
			whourRel.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Closes the screen; the View parameter lets it serve as a click handler.
	 */
	public void onFinish(View view) {
		this.finish();
	}

}
