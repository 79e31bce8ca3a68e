/*
 * Schedule start menu. One row opens the user's own month schedule in ScheduleMonthActivity,
 * another opens ScheduleOtherActivity, and the return row closes the screen.
 */
package com.daldedex.oa.schedule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbenor.oa.R;

public class ScheduleMainActivity extends Activity implements View.OnClickListener {
	private RelativeLayout scheduleSelf = null;
	private RelativeLayout scheduleOther = null;
	private RelativeLayout returnBtn = null;

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.sc_main_return:
			finish();
			break;
		case R.id.sc_self_rel:
			Intent intentSelf = new Intent(ScheduleMainActivity.this,
					ScheduleMonthActivity.class);
			startActivity(intentSelf);
			break;
		case R.id.sc_org_rel:
			Intent intentOther = new Intent(ScheduleMainActivity.this,
					ScheduleOtherActivity.class);
			startActivity(intentOther);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_main);

		iniView();
	}

	/**
	 * Binds the three rows and routes their taps to onClick, which chooses the action by view id.
	 * Any other id does nothing.
	 */
	private void iniView() {
		scheduleSelf = (RelativeLayout) findViewById(R.id.sc_self_rel);
		scheduleSelf.setOnClickListener(this);

		scheduleOther = (RelativeLayout) findViewById(R.id.sc_org_rel);
		scheduleOther.setOnClickListener(this);

		returnBtn = (RelativeLayout) findViewById(R.id.sc_main_return);
		returnBtn.setOnClickListener(this);
	}
}
