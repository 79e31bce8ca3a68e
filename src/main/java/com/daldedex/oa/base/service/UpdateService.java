/*
 * Each start that carries a non-empty filename opens a download dialog that cannot be cancelled.
 * The dialog is hosted on the current activity if there is one, or on the service context as a
 * system alert window if none is recorded. The service then stops itself at once and leaves the
 * dialog to do the work.
 */
package com.daldedex.oa.base.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

import com.daldedex.oa.base.MyManager;
import com.daldedex.oa.base.widget.DownloadDialog;

/**
 * 应用更新（UpdateDialog 点"立即更新"启动）：用 DownloadDialog 下载 extra "filename" 指定的安装包，
 * 显示进度，下载完成且签名一致时打开安装界面。
 * 对话框显示在当前界面上；没有登记的界面（如启动页）时以系统提示窗显示。
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String fileName = intent == null ? null : intent.getStringExtra("filename");
		if (fileName != null && !fileName.equals("")) {
			Activity current = MyManager.getMyManager().currentActivity();
			Context host = current != null ? current : this;
			DownloadDialog dialog = new DownloadDialog(host, fileName);
			dialog.setCancelable(false);
			if (current == null) {
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			dialog.show();
		}
		// stopSelf(startId) stops the service only if no newer start request has arrived since.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
