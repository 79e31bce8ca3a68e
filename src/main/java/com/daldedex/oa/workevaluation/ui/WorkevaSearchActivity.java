/*
 * Shows a filter dialog for plan and summary searches. It reads the current kind and period
 * selections from the launching intent and pre-checks the matching boxes and radio buttons. Search
 * returns the user's choices as result extras. Cancel closes without setting a result, so the
 * caller receives RESULT_CANCELED.
 */
package com.daldedex.oa.workevaluation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.valbenor.oa.R;

public class WorkevaSearchActivity extends Activity implements View.OnClickListener {
	private String cCondition = "";
	private String kCondition = "";
	private CheckBox planCB;
	private CheckBox summaryCB;
	private RadioButton typeYear, typeJd, typeMonth, typeWeek, typeDay;
	private Button searchBtn, cancelBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workeva_search_dialog);
		iniView();
	}
	private void iniView() {
		this.cCondition = getIntent().getStringExtra("C_CONDITION");
		this.kCondition = getIntent().getStringExtra("K_CONDITION");
		planCB = (CheckBox) findViewById(R.id.we_rl_paln_cb);
		summaryCB = (CheckBox) findViewById(R.id.we_rl_summary_cb);
		typeYear = (RadioButton) findViewById(R.id.we_atype_year_cb);
		typeJd = (RadioButton) findViewById(R.id.we_atype_jd_cb);
		typeMonth = (RadioButton) findViewById(R.id.we_atype_month_cb);
		typeWeek = (RadioButton) findViewById(R.id.we_atype_week_cb);
		typeDay = (RadioButton) findViewById(R.id.we_atype_day_cb);
		searchBtn = (Button) findViewById(R.id.we_search_btn);
		searchBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.we_cancel_btn);
		cancelBtn.setOnClickListener(this);
		// An empty or "AB" kind checks both boxes, "A" checks only plan and "B" only summary; any
		// other value leaves both unchecked.
		if(kCondition.equals("AB")||kCondition.equals(""))
		{
			planCB.setChecked(true);
			summaryCB.setChecked(true);
		}
		else
		{
			if(kCondition.equals("A")){
				planCB.setChecked(true);
			}
			else if(kCondition.equals("B"))
			{
				summaryCB.setChecked(true);
			}
		}
		if(!cCondition.equals("")){
			// Period codes map 0 day, 1 week, 2 month, 3 quarter and 4 year, the same codes
			// doPackData writes back; any other number checks nothing.
			switch(Integer.parseInt(cCondition)){
				case 0:
					typeDay.setChecked(true);
					break;
				case 1:
					typeWeek.setChecked(true);
					break;
				case 2:
					typeMonth.setChecked(true);
					break;
				case 3:
					typeJd.setChecked(true);
					break;
				case 4:
					typeYear.setChecked(true);
					break;
			}
		}
		else
		{
			// With no period given, month is the default.
			typeMonth.setChecked(true);
		}
	}
	
	private void doPackData() {
		Intent intent = new Intent();
		// Both boxes checked give "AB", neither gives an empty string.
		String k = planCB.isChecked()?"A":"";
		k+=summaryCB.isChecked()?"B":"";
		intent.putExtra("KindNos", k);//A为计划，B为总结
		String c="";
		// Codes are appended in year-to-day order, so with only month checked the result is "2";
		// the result keys differ from the incoming C_CONDITION and K_CONDITION keys.
		c+=typeYear.isChecked()?"4":"";
		c=c+(typeJd.isChecked()?"3":"");
		c=c+(typeMonth.isChecked()?"2":"");
		c=c+(typeWeek.isChecked()?"1":"");
		c=c+(typeDay.isChecked()?"0":"");
		intent.putExtra("PlanTypes", c);//4年，3季度，2月，1周，0日
		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.we_search_btn:
			doPackData();
			break;
		case R.id.we_cancel_btn:
			finish();
			break;
			
		}
		
	}
}
