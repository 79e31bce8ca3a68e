/*
 * Entry screen of the mail module; its handlers open the user's own mail list or the undealt list,
 * or close the screen.
 */
package com.daldedex.oa.email.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valbenor.oa.R;

public class EmailMainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_main);
	}

	public void openMineMailBox(View view) {
		Intent intent = new Intent(this, EmailListForMineActivity.class);
		startActivity(intent);
	}

	public void openManageMailBox(View view) {
		Intent intent = new Intent(this, EmailListForUndealActivity.class);
		// FromMainView lets the undealt list redirect to the mailbox screen if its first load is
		// empty.
		intent.putExtra("FromMainView", true);
		startActivity(intent);
	}

	public void onReturnClick(View view) {
		finish();
	}
}
