/*
 * An activity that downloads each selected attachment passed in its intent and tracks progress
 * against their summed sizes. Its thread starts one more thread for each selected file, and all of
 * them add to the shared byte counter mProcess. Each message carries the running byte total in
 * what, or -1 for an error; arg1 is 1 when a file has finished. The handler moves the bar and the
 * done/total text and closes the activity once the total reaches maxSize. On an error it returns
 * result code -2 with the number of files already finished.
 */
package com.daldedex.oa.base.widget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldedex.oa.base.util.FileUtil;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.entity.Adjunct;
import com.valbenor.oa.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/*
 * 附件多个文件批量下载弹框
 */
public class DownloadProgressDialog extends BaseActivity {

	// 下载文件列表
	private List<Adjunct> fileList;
	// 已下载的文件数
	private int fileIndex;
	// 下载的文件总数
	private int fileCount;
	//最大下载的容量
	private int maxSize;

	// 下载进度条
	private ProgressBar progressbar;
	// 进度文本
	private TextView progresstxt;

	// handler
	private Handler mHandler;
	// 下载进度
	private int mProcess;

	// 下载异常
	private final int DOWNLOAD_ERROR = -1;

	private InfoApplication ia;

	// 文件尺寸
	private int fileSize = 0;
	// 下载文件尺寸
	private int downloadSize = 0;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_download_dialog);

		// The caller must put a serializable List<Adjunct> under "data".
		fileList = (List<Adjunct>) this.getIntent().getSerializableExtra("data");

		iniView();
		iniData();
	}

	private void iniView() {
		fileCount = 0;
		maxSize = 0;
		// Only selected files count: sizes "300" and "700" give maxSize 1000 and fileCount 2.
		for (Adjunct file : fileList) {
			if (file.isSel()) {
				maxSize += Integer.parseInt(file.getFileSize());
				fileCount++;
			}
		}
		if(fileCount==0){
			UIHelper.showCustomTost(this, 3, "没有可以下载的文件！",1);
			this.finish();
		}
		progresstxt = (TextView) this.findViewById(R.id.progress_txt);
		progresstxt.setText("0/"+fileCount);
		progressbar = (ProgressBar) this.findViewById(R.id.progress_bar);
		progressbar.setMax(maxSize);
		progressbar.setProgress(0);
	}

	private void iniData() {
		mProcess = 0;
		fileIndex = 0;

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int progress = msg.what;// 当前下载进度
				// arg1 is 0 on progress messages and 1 on each file's final message, so fileIndex
				// counts completed files.
				fileIndex += msg.arg1;

				if (progress == DOWNLOAD_ERROR) {// 说明文件已经下载失败
					Intent intent = new Intent();
					intent.putExtra("data", fileIndex);
					// The caller receives -2 and, under "data", how many files finished before the
					// failure.
					DownloadProgressDialog.this.setResult(-2, intent);

					DownloadProgressDialog.this.finish();
				} else {
					// With maxSize 1000, the message that takes mProcess to 1000 or more closes
					// the activity.
					if (mProcess >= maxSize) {// 当进度达到总容量时
						progressbar.setProgress(maxSize);
						progresstxt.setText(fileIndex+"/"+fileCount);
						DownloadProgressDialog.this.finish();
					} else {
						progressbar.setProgress(mProcess);
						progresstxt.setText(fileIndex+"/"+fileCount);
					}
				}
			}
		};

		uploadFileList();
	}

	private void uploadFileList() {
		Thread t = new Thread() {
			public void run() {
				// Each call returns at once after starting its own thread, so the selected files
				// download side by side.
				for (Adjunct f : fileList) {
					if (f.isSel()) {
						downloadFile(f);
					}
				}
			}
		};
		t.start();
	}

	private void sendMessage(int what) {
		Message m = new Message();
		m.what = what;
		mHandler.sendMessage(m);
	}

	public void downloadFile(final Adjunct ad) {
		Thread t = new Thread() {
			public void run() {
				String urlPath = ad.getHttpTools();
				try {
					URL url = new URL(urlPath);
					URLConnection conn = url.openConnection();
					// The connect and read timeouts here are 2 seconds each.
					conn.setConnectTimeout(2000);
					conn.setReadTimeout(2000);
					InputStream is = conn.getInputStream();
					// fileSize and downloadSize are fields shared by every file thread.
					fileSize = 0;
					downloadSize = 0;
					fileSize = conn.getContentLength();

					if (fileSize < 1 || is == null) {
						sendMessage(DOWNLOAD_ERROR);
						return;
					} else {
						// 下载文件
						String path = FileUtil
								.getFilePath(
										DownloadProgressDialog.this,
										ad.getAttachNo() + "_"
												+ ad.getSendMan() + "_"
												+ ad.getSendTime() + "_"
												+ ad.getAttachName());
						FileOutputStream fos = new FileOutputStream(path);
						byte[] bytes = new byte[1024];
						int len = 0;
						while (true) {
							len = is.read(bytes);
							// 判断是否下载完成
							if (len == -1) {
								break;
							}

							fos.write(bytes, 0, len);
							fos.flush();
							downloadSize += len;
							// mProcess is the total across all files, matching maxSize as the
							// progress bar's scale.
							mProcess += len;
							Message m = new Message();
							m.what = mProcess;
							mHandler.sendMessage(m);
						}

						// The final message for a file sets arg1=1, which raises the done count
						// shown as fileIndex/fileCount.
						Message m = new Message();
						m.what = mProcess;
						m.arg1 = 1;
						mHandler.sendMessage(m);

						is.close();
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(DOWNLOAD_ERROR);
				}
			}
		};
		t.start();
	}
}
