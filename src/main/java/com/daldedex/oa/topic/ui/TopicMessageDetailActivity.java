/*
 * Shows the text of one topic message passed in the intent and lets the user reply to it. An OK
 * result from the reply screen is passed up as this screen's own OK result.
 */
package com.daldedex.oa.topic.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.topic.entity.TopicInfo;
import com.valbenor.oa.R;

public class TopicMessageDetailActivity extends Activity implements
		View.OnClickListener {
	private TopicInfo ti;
	private String topicNo;
	private TextView topicMsgTXT;//内容
	private RelativeLayout returnRel;
	private RelativeLayout reSendRel;//回复

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_message_detail);
		// getData must run first, because iniView reads ti and a missing extra would fail there.
		getData();
		iniView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
			// Only records the result for whoever opened this screen; this screen stays open.
			setResult(Activity.RESULT_OK);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_md_return_rel:
			finish();
			break;
		case R.id.topic_md_re_rel:
			//回复
			Intent intent = new Intent(this, TopicReplyActivity.class);
			// The reply screen receives the topic number and this message's number as its parent.
			intent.putExtra("TOPICNO", topicNo);
			intent.putExtra("TOPICPNO", ti.getTopicInfoNo());
			startActivityForResult(intent, 99);
			break;
		}
	}

	private void getData() {
		Intent intent = getIntent();
		ti = (TopicInfo) intent.getSerializableExtra("TOPICINFO");
		topicNo = intent.getStringExtra("TOPICNO");
	}

	private void iniView() {
		topicMsgTXT = (TextView) findViewById(R.id.topic_msg_detail_value);
		topicMsgTXT.setText(ti.getTopicInfoText());
		returnRel = (RelativeLayout) findViewById(R.id.topic_md_return_rel);
		returnRel.setOnClickListener(this);
		reSendRel = (RelativeLayout) findViewById(R.id.topic_md_re_rel);
		reSendRel.setOnClickListener(this);
	}

}
