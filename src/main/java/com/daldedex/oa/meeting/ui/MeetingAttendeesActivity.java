/*
 * Shows the participants of one meeting in a list, with a button that closes the screen. The
 * meeting arrives as the Serializable "bean" extra. When it is missing, a toast is shown and the
 * activity finishes before any view is set up.
 */
package com.daldedex.oa.meeting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.meeting.adapter.AttendeesAdapter;
import com.daldedex.oa.meeting.entity.Meeting;
import com.valbenor.oa.R;

public class MeetingAttendeesActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout closeBtn;
	private ListView attendessLv;
	private AttendeesAdapter aAdapter;
	private Meeting mt;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.attendees_close_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_attendees);
		mt = (Meeting) getIntent().getSerializableExtra("bean");
		// The return stops iniView from running with a null meeting.
		if (mt == null) {
			UIHelper.showCustomTost(this, 3, "没有参与人!", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		iniView();
	}

	private void iniView() {
		attendessLv = (ListView) this.findViewById(R.id.minutes_attendees_lv);
		// Splits the participant string on commas: "A,B,C" gives three rows. A string with no
		// commas gives one row.
		aAdapter = new AttendeesAdapter(this, mt.getParticMan().split(","));
		attendessLv.setAdapter(aAdapter);
		closeBtn = (RelativeLayout) findViewById(R.id.attendees_close_btn);
		closeBtn.setOnClickListener(this);
	}

}
