/*
 * Registers each activity with the shared manager after super.onCreate and unregisters it before
 * super.onDestroy. Every subclass is tracked without extra code.
 */
package com.daldedex.oa.base.widget;

import android.app.Activity;
import android.os.Bundle;

import com.daldedex.oa.base.MyManager;

/**
 * 界面基类：创建时加入 MyManager 的界面记录，销毁时移出，
 * 以便退出程序或切换用户时一次关闭所有界面。
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyManager.getMyManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		MyManager.getMyManager().removeActivity(this);
		super.onDestroy();
	}
}
