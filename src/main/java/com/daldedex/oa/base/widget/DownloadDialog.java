/*
 * Downloads an update package on a background thread while a dialog shows progress, then decides
 * what to do with the file. The worker thread sends status codes through a Handler made in init.
 * The handler runs on the UI thread and reads fileSize and downloadSize, which both threads share.
 * When the download ends, the dialog either exits the app (after a cancel), deletes the file (if
 * its signature differs from the installed app's), or starts the package installer and exits.
 * Cancel sets a flag that the read loop checks between chunks.
 */
package com.daldedex.oa.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldedex.oa.base.MyManager;
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.FileUtil;
import com.valbenor.oa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

/*
 * 应用更新下载弹框
 */
public class DownloadDialog extends Dialog implements android.view.View.OnClickListener {

	// 文件服务地址
	private static final String urlPath = "http://updates.example:83/APPUpdateManage/";
	// 超时
	private static final int TIMEOUT = 10 * 1000;

	// 保存下载文件的全路径
	private String filePath;

	// 下载的状态信息
	private TextView tv;
	// 下载进度条
	private ProgressBar pb;
	// 取消下载按钮
	private Button cencalDowloadBtn;
	// 取消下载后的操作
	private PublicImpl pi;

	// 下载状态常量
	private final static int DOWNLOAD_PREPARE = 0;
	/**
	 * These are the msg.what codes that sendMessage passes to the handler.
	 */
	private final static int DOWNLOAD_WORK = 1;
	private final static int DOWNLOAD_OK = 2;
	private final static int DOWNLOAD_ERROR = 3;

	// 下载状态handler
	private Handler handler;

	// 下载是否继续（取消后为false）
	private boolean canDow = true;
	
	/**
	 * filePath is fixed at construction; the thread writes there and the signature check reads it.
	 */
	public DownloadDialog(Context context,String fileName) {
		super(context, R.style.Theme_CustomDialog);
		this.mContext = context;
		this.downloadFileName=fileName;
		filePath = FileUtil.getPath(mContext, downloadFileName);
	}

	/**
	 * The constructor overwrites this default before it is used.
	 */
	public String downloadFileName = "APP001_XX.apk";
	private Context mContext;

	/**
	 * Both counters are written by the download thread and read by the handler.
	 */
	int fileSize = 0;
	int downloadSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_dialog);
		this.init();
		// init must come first because the thread's first sendMessage needs the handler.
		this.start();
	}

	// 启动线程下载
	private void start() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				downloadFile();
			}
		});
		thread.start();
	}

	private void init() {
		final String connHint = mContext.getResources().getString(
				R.string.dowload_con);
		final String dowHint = mContext.getResources().getString(
				R.string.dowload_dow);
		cencalDowloadBtn = (Button) findViewById(R.id.dowload_alert_cencal);
		cencalDowloadBtn.setOnClickListener(this);

		tv = (TextView) findViewById(R.id.dowload_alert_status);
		tv.setText(connHint);

		pb = (ProgressBar) findViewById(R.id.dowload_alert_progress_bar);

		cencalDowloadBtn.setOnClickListener(this);

		// 处理下载方法
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOAD_PREPARE:
					pb.setVisibility(View.VISIBLE);
					pb.setMax(fileSize);
					break;
				case DOWNLOAD_WORK:
					pb.setProgress(downloadSize);
					// The percentage is taken from the shared counters, not the message: 512000 of
					// 1024000 bytes gives 50.
					int res = (int) (downloadSize * 100 / fileSize);
					tv.setText(dowHint + res + "%");
					break;
				case DOWNLOAD_OK:

					// A cancelled download still reaches this case, because the loop breaks and
					// DOWNLOAD_OK is sent.
					if (!canDow) {
						MyManager.getMyManager().AppExit(mContext, true);
						cancel();
					} else if (!hasSameSignature(filePath)) {
						// 清空数据
						downloadSize = 0;
						fileSize = 0;
						new File(filePath).delete();
					} else {
						// 清空数据
						downloadSize = 0;
						fileSize = 0;
						// 执行apk
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 这句话必须加上才能开启下载完成后的apk
						intent.setAction(Intent.ACTION_VIEW);
						File file = new File(filePath);
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						mContext.startActivity(intent);
						// The app exits once the installer has been started.
						MyManager.getMyManager().AppExit(mContext, true);
					}
					break;
				case DOWNLOAD_ERROR:
					// 清空数据
					downloadSize = 0;
					fileSize = 0;
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	// 校验下载的apk与当前应用签名一致
	private boolean hasSameSignature(String apkPath) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		// An unreadable archive or one without signatures counts as a mismatch.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals matches the signature arrays element by element and in order.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 下载文件
	private void downloadFile() {
		try {
			String path = urlPath + downloadFileName;
			URL url = new URL(path);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			InputStream is = conn.getInputStream();
			// An unknown length comes back as -1 and is sent as DOWNLOAD_ERROR.
			fileSize = conn.getContentLength();

			if (fileSize < 1 || is == null) {
				sendMessage(DOWNLOAD_ERROR);
				return;
			} else {
				sendMessage(DOWNLOAD_PREPARE);

				FileOutputStream fos = new FileOutputStream(filePath);
				byte[] bytes = new byte[1024];
				int len = 0;
				while (true) {
					len = is.read(bytes);
					// 判断是否下载完成
					if (len == -1) {
						break;
					}
					// 判断是否取消下载
					if (!canDow) {
						break;
					}
					fos.write(bytes, 0, len);
					fos.flush();
					downloadSize += len;

					sendMessage(DOWNLOAD_WORK);
				}

				// Sent after a cancel as well; the handler uses canDow to tell the cases apart.
				sendMessage(DOWNLOAD_OK);

                is.close();
                fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(DOWNLOAD_ERROR);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dowload_alert_cencal:
			// The flag is cleared before cancel so the worker stops at its next chunk.
			canDow = false;
			this.cancel();
			if (null != pi) {
				pi.publicMethod();
			}
			break;
		}
	}

	public void setPublicImp(PublicImpl pi) {
		this.pi = pi;
	}

	/**
	 * May be called from the worker thread; the handler passes the work to the thread that created
	 * it.
	 */
	private void sendMessage(int what) {
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}

	@Override
	public void show() {
		super.show();
	}
}
