/*
 * Edits a search keyword for a subject query and hands it back to the caller in the keywords
 * extra. The field starts with the keywords the caller passed in. Search returns the trimmed text
 * with RESULT_OK, while the cancel button and the back key both return it with RESULT_CANCELED.
 */
package com.daldedex.oa.expense.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valbenor.oa.R;

public class QuerySubjectActivity extends Activity implements View.OnClickListener {
	private String keywords = "";
	private Button searchBtn = null;
	private RelativeLayout cancelBtn = null;
	private EditText searchEdt = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_query_subject);
		iniView();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.subject_cancel_btn:
			doCancel();
			break;
		case R.id.subject_search_btn:
			doFinish();
			break;
		}
	}

	private void iniView() {
		keywords = this.getIntent().getStringExtra("keywords");

		searchBtn = (Button) findViewById(R.id.subject_search_btn);
		cancelBtn = (RelativeLayout) findViewById(R.id.subject_cancel_btn);
		searchEdt = (EditText) findViewById(R.id.subject_search_edt);
		searchBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		searchEdt.setText(keywords);
		// Places the cursor at the end of the prefilled text.
		searchEdt.setSelection(searchEdt.getText().toString().length());
	}

	private void doFinish() {
		Intent intent = new Intent();
		intent.putExtra("keywords", searchEdt.getText().toString().trim());
		// -1 is Activity.RESULT_OK.
		setResult(-1, intent);
		finish();
	}

	private void doCancel() {
		Intent intent = new Intent();
		intent.putExtra("keywords", searchEdt.getText().toString().trim());
		// 0 is Activity.RESULT_CANCELED; the current text is still returned, so the caller can
		// keep it.
		setResult(0, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监视/拦截/屏蔽返回键
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){  
			// Acts only on the first press of back; key repeats are ignored.
			doCancel();			 
		}	
		// Returning false leaves the key event unconsumed, so the framework's default back
		// handling also runs.
		return false;
	}

}
