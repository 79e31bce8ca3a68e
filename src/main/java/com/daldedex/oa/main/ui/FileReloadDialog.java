/*
 * A two-choice dialog for a file that already exists: download it again or open it now. Either
 * button first cancels the dialog and then calls the PublicImpl callback set for it. Callers must
 * set both callbacks before the user can tap, because neither has a default.
 */
package com.daldedex.oa.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daldedex.oa.base.inteface.PublicImpl;
import com.valbenor.oa.R;

/**
 * 查看文件是否存在的弹出框
 * 
 */
public class FileReloadDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private TextView mtvReload;
	private TextView mtvOpen;
	private PublicImpl implReload;
	private PublicImpl implOpen;

	public FileReloadDialog(Context context) {
		// Uses the app's custom dialog theme instead of the default dialog frame.
		super(context, R.style.Theme_CustomDialog);
		this.mContext = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.file_redownload_dialog);
		// Views are bound in onCreate, which runs the first time the dialog is shown.
		iniView();
	}

	private void iniView() {
		mtvReload = (TextView) findViewById(R.id.file_reload_btn);
		mtvReload.setOnClickListener(this);
		mtvOpen = (TextView) findViewById(R.id.file_opennow_btn);
		mtvOpen.setOnClickListener(this);
	}

	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.file_reload_btn:
			// Cancelling first means the dialog is already gone when the callback runs.
			this.cancel();
			implReload.publicMethod();
			break;
		case R.id.file_opennow_btn:
			this.cancel();
			implOpen.publicMethod();
			break;
		}
	}

	/**
	 * Must be set before the reload button is tapped; implReload starts unset.
	 */
	public void setImplReload(PublicImpl implReload) {
		this.implReload = implReload;
	}

	public void setImplOpen(PublicImpl implOpen) {
		this.implOpen = implOpen;
	}
}
