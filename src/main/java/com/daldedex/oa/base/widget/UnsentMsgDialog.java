/*
 * Shows how many messages are unsent by replacing the "{count}" placeholder in the layout's hint
 * text with the count passed to the constructor; a count of 3 turns "{count} unsent" into "3
 * unsent". Tapping the hint opens UnSendListActivity and cancels the dialog. Touching outside does
 * not close it.
 */
package com.daldedex.oa.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.sms.ui.UnSendListActivity;
import com.valbenor.oa.R;

public class UnsentMsgDialog extends Dialog implements View.OnClickListener {
	private RelativeLayout contentRel;
	private TextView hintTxt;
	
	private Context mContext;	
	private int mCount;
	
	public UnsentMsgDialog(Context context,int count) {	
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		mCount = count;
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.unsent_msg_dialog);
		
		iniView();
		this.setCanceledOnTouchOutside(false);
	}

	private void iniView() {
		contentRel = (RelativeLayout)findViewById(R.id.unsent_msg_hint_rel);
		contentRel.setOnClickListener(this);	
		
		hintTxt = (TextView)findViewById(R.id.unsent_msg_hint);
		hintTxt.setText(hintTxt.getText().toString().replace("{count}", mCount+""));		
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		switch (vid) {
		case R.id.unsent_msg_hint_rel:
			//导航至待发送短信列表
			Intent intent = new Intent(mContext,UnSendListActivity.class);
			mContext.startActivity(intent);
			this.cancel();
			break;

		default:
			break;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches return false, so this method handles no key press itself, the back key
		// included.
		if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			return false;
		} else {
			return false;
		}
	}
}
