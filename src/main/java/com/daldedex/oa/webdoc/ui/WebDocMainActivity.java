/*
 * Hosts the web-digest screen. It hands the embedded WebDocMainView two title callbacks and a mode
 * flag taken from the launching intent. It then relays edit results and long-press menu choices
 * back to that view, which owns the data and the selected row.
 */
package com.daldedex.oa.webdoc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.webdoc.widget.WebDocMainView;
import com.valbenor.oa.R;

public class WebDocMainActivity extends Activity {
	private TextView mtxtTitle;
	private WebDocMainView mWebDocMainView;
	private PublicImpl SetTitleSelf = null;
	private PublicImpl SetTitlePublic = null;
	private static final int MENU_EDIT = 101;
	private static final int MENU_VIEW = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_main);
		// 定义标题作为内部内直接调用
		mtxtTitle = (TextView) findViewById(R.id.web_title_text);
		// Both callbacks are stored on the view before setActivity is called, because setActivity
		// invokes one of them while starting the first load.
		SetTitleSelf = new PublicImpl() {
			@Override
			public void publicMethod() {
				mtxtTitle.setText(getResources().getString(
						R.string.web_self_title));
			}
		};
		SetTitlePublic = new PublicImpl() {
			@Override
			public void publicMethod() {
				mtxtTitle.setText(getResources().getString(
						R.string.web_public_title));
			}
		};

		mWebDocMainView = (WebDocMainView) findViewById(R.id.web_main_content);
		mWebDocMainView.SetSelfTitle = SetTitleSelf;
		mWebDocMainView.SetPublicTitle = SetTitlePublic;
		// A missing extra defaults to false, so the public list opens first; the false passed as
		// isNotRV keeps the return button visible.
		boolean isSelf = getIntent().getBooleanExtra("isSelf", false);
		mWebDocMainView.setActivity(this, false, isSelf);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 99 is the request code openEditView uses when it starts the detail screen.
		if (requestCode == 99 && resultCode == RESULT_OK) {
			// 新编辑文摘后刷新本人文摘列表
			mWebDocMainView.refreshSelfData();
		}
	}

	/**
	 * 长按菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// mSelectItem is set by the view's item click; with no row selected, the menu gets no
		// entries.
		if (mWebDocMainView.mSelectItem != null) {
			menu.add(0, MENU_VIEW, 0, "浏览网页");
			menu.add(0, MENU_EDIT, 0, "编辑文摘");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_EDIT:
			mWebDocMainView.openEditView(mWebDocMainView.mSelectItem);
			break;
		case MENU_VIEW:
			mWebDocMainView.openIEBrower(mWebDocMainView.mSelectItem);
		}
		return true;
	}
}
