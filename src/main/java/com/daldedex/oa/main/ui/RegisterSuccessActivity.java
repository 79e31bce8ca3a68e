/*
 * Shows the registration success screen with two buttons. Enter closes the activities that
 * MyManager tracks, then opens WelcomeMainActivity with Type set to 1. Exit opens a confirm dialog
 * whose buttons also report to onClick: cancel closes the dialog and OK exits the app.
 */
package com.daldedex.oa.main.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.daldedex.oa.base.MyManager;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.valbenor.oa.R;

public class RegisterSuccessActivity extends BaseActivity implements OnClickListener {
	private Button exitBtn, enterBtn;
	private Dialog dialog;
	private TextView msgTxt;
	private Button cancel, ok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_success);
        iniView();
    }
    
    /** 登出弹出框
	 */ 
	private void logoutAlert(){
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.base_dialog, null);
		String msg = getResources().getString(R.string.oa_main_return_msg);
		msgTxt = (TextView)view.findViewById(R.id.base_alert_msg);
		msgTxt.setText(msg);
		cancel = (Button)view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(this);
		ok = (Button)view.findViewById(R.id.base_ok);
		ok.setOnClickListener(this);
		// The dialog is kept in a field because the base_cancel case in onClick closes it later.
		dialog = UIHelper.showCustomDialog(view, this, true);
		dialog.show();
	}
    
    private void iniView(){
		exitBtn = (Button)findViewById(R.id.reg_success_exit_btn);
		exitBtn.setOnClickListener(this);
		
		enterBtn = (Button)findViewById(R.id.reg_success_enter_btn);
		enterBtn.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch(vid){
		case R.id.base_cancel:
			// Reached only from the dialog built in logoutAlert, so dialog is set by then.
			dialog.cancel();
			break;
		case R.id.base_ok:
			MyManager.getMyManager().AppExit(RegisterSuccessActivity.this, true);
			break;
		case R.id.reg_success_exit_btn:
			logoutAlert();
			break;
		case R.id.reg_success_enter_btn:
			Intent intent = new Intent();
			// Called before startActivity, so the finishAllActivity call runs before
			// WelcomeMainActivity is opened and the new screen is started afterwards.
			MyManager.getMyManager().finishAllActivity();
			intent.setClass(RegisterSuccessActivity.this, WelcomeMainActivity.class);
			// Type is sent as the int 1, so it must be read back as an int.
			intent.putExtra("Type", 1);
			startActivity(intent);
			break;
		}
	}

}
