/*
 * Shows the implementation screen, whose single wired button opens LoginActivity with IsImpl set
 * to true. The base_ok branch cancels dialog only when it is non-null, then exits the app through
 * MyManager.
 */
package com.daldedex.oa.main.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.daldedex.oa.base.MyManager;
import com.daldedex.oa.base.widget.BaseActivity;
import com.valbenor.oa.R;

public class RegisterIsImplActivity extends BaseActivity implements OnClickListener{
	private Button btnimpl;
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_isimpl);
		btnimpl=(Button)findViewById(R.id.reg_impl_btn);
		btnimpl.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.base_cancel:
			dialog.cancel();
			break;
		case R.id.base_ok:
			if(dialog!=null)
				dialog.cancel();
			MyManager.getMyManager().AppExit(RegisterIsImplActivity.this, true);
			break;
		case R.id.reg_impl_btn:
			// Passes the same IsImpl flag that RegisterBeforeIsImpl sent to this screen, so the
			// login screen also gets it.
			Intent intent=new Intent(RegisterIsImplActivity.this,LoginActivity.class);
			intent.putExtra("IsImpl", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
