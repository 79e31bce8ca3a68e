/*
 * Hosts BulletinMainView and gives it this activity plus three callbacks, each setting the header
 * to one list title: all, unread or collected announcements. When a started screen returns
 * RESULT_OK, such as the detail screen after a change, the view reloads through iniData(1).
 */
package com.daldedex.oa.bulletin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.bulletin.widget.BulletinMainView;
import com.valbenor.oa.R;

@SuppressLint("HandlerLeak")
public class BulletinMainAcvitity extends Activity {

	private BulletinMainView mBulletinMainView;
	private PublicImpl implClassy;
	private PublicImpl implAll;
	private PublicImpl implNoRead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bulletin_main);
		iniView();
	}

	private TextView headTypeTxt = null;

	private void iniView() {
		// Looked up before the callbacks are handed over, since each one writes to it.
		headTypeTxt = (TextView) findViewById(R.id.bulletin_text);
		implAll = new PublicImpl() {

			@Override
			public void publicMethod() {
				headTypeTxt.setText("全部公告");
			}
		};
		implNoRead = new PublicImpl() {
			@Override
			public void publicMethod() {
				headTypeTxt.setText("未阅公告");
			}
		};
		implClassy = new PublicImpl() {
			@Override
			public void publicMethod() {
				headTypeTxt.setText("收藏公告");
			}
		};
		mBulletinMainView = (BulletinMainView) findViewById(R.id.bulletin_main_content);
		mBulletinMainView.setPublicImplAll(implAll);
		mBulletinMainView.setPublicImplNoRead(implNoRead);
		mBulletinMainView.setPublicImplClassy(implClassy);
		mBulletinMainView.setActivity(this, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted. Only the result code decides whether to reload.
		if (resultCode == RESULT_OK) {
			mBulletinMainView.iniData(1);
		}
	}
}
