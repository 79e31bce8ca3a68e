/*
 * Lets the user proceed with implementation or leave the app. The implementation button opens
 * RegisterIsImplActivity with the IsImpl extra set to true. The exit button builds a confirm
 * dialog whose two buttons report back to the same onClick: cancel closes the dialog, OK exits the
 * app through MyManager.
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

public class RegisterBeforeIsImpl extends BaseActivity implements OnClickListener{
	private Button btnExit,btnimpl;
	private Dialog dialog;
	private TextView msgTxt;
	private Button cancel, ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_before_isimpl);
		btnimpl=(Button)findViewById(R.id.reg_impl_btn);
		btnimpl.setOnClickListener(this);
		btnExit=(Button)findViewById(R.id.reg_impl_exit_btn);
		btnExit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		// Only the dialog built in exitAlert carries base_cancel, so dialog has already been
		// assigned when this case runs.
		case R.id.base_cancel:
			dialog.cancel();
			break;
		case R.id.base_ok:
			// Closes the dialog before AppExit so it is not left attached to a finishing activity.
			if(dialog!=null)
				dialog.cancel();
			MyManager.getMyManager().AppExit(RegisterBeforeIsImpl.this, true);
			break;
		case R.id.reg_impl_btn:
			Intent intent=new Intent(RegisterBeforeIsImpl.this,RegisterIsImplActivity.class);
			intent.putExtra("IsImpl", true);
			startActivity(intent);
			break;
		case R.id.reg_impl_exit_btn:
			exitAlert();
			break;
		}
	}
	private void exitAlert(){
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.base_dialog, null);
		String msg = getResources().getString(R.string.oa_main_return_msg);
		msgTxt = (TextView)view.findViewById(R.id.base_alert_msg);
		msgTxt.setText(msg);
		cancel = (Button)view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(this);
		ok = (Button)view.findViewById(R.id.base_ok);
		ok.setOnClickListener(this);
		// Each call inflates a new view and overwrites dialog, so onClick always cancels the most
		// recent one.
		dialog = UIHelper.showCustomDialog(view, this, true);
		dialog.show();
	}
}
