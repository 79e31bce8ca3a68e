/*
 * Shows a registration hint screen with two buttons. Exit closes this screen, and the register
 * button opens RegisterActivity.
 */
package com.daldedex.oa.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.daldedex.oa.base.widget.BaseActivity;
import com.valbenor.oa.R;

public class RegisterHintActivity extends BaseActivity implements OnClickListener{
	private Button exitBtn;
	private Button registerBtn;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.reg_exit_btn://exit button onclick
			// Closes only this screen and returns to the one below it, unlike the AppExit used by
			// the other register screens.
			finish();
			break;
		case R.id.reg_register_btn://to offical register
			// No extras are sent, and this screen stays on the back stack beneath
			// RegisterActivity.
			Intent intent = new Intent(RegisterHintActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_hint);
        iniView();
    }
    
    private void iniView(){
		exitBtn = (Button)findViewById(R.id.reg_exit_btn);
		exitBtn.setOnClickListener(this);
		registerBtn = (Button)findViewById(R.id.reg_register_btn);
		registerBtn.setOnClickListener(this);
    }

}
