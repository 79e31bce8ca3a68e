/*
 * Shows the summary of the Meeting passed as the "bean" extra, with a close button that finishes
 * the activity.
 */
package com.daldedex.oa.meeting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.meeting.entity.Meeting;
import com.valbenor.oa.R;

public class MeetingMinutesActivity extends Activity implements View.OnClickListener{
	
	private TextView mettingMinutesTxt;
	private RelativeLayout closeBtn;
	private Meeting mt;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.minutes_close_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_minutes);
		// The meeting must be read before iniView, which puts mt.getSummary() into the text view.
		mt = (Meeting) getIntent().getSerializableExtra("bean");
		iniView();
	}

	private void iniView() {
		mettingMinutesTxt = (TextView) findViewById(R.id.minutes_txt);
		closeBtn = (RelativeLayout) findViewById(R.id.minutes_close_btn);
		closeBtn.setOnClickListener(this);
		mettingMinutesTxt.setText(mt.getSummary());
	}
}
